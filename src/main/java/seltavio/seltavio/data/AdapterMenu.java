/*
 * Builds an expandable restaurant menu: each group is a menu category and each child is a dish row
 * showing its name, sell price, original price when discounted, and a quantity stepper. Plus and
 * minus taps go to updateCart. updateCart uses the row's quantity text as the current count,
 * changes the shared CartMenu singleton, and refreshes the row, the activity's badge, the cart
 * message bar and the info and total lines. If the cart raises CartMenuException, a dialog asks to
 * reset the cart to this dish's restaurant and then repeats the same update. The context must be a
 * MainActivity for every activity-level lookup.
 */
package seltavio.seltavio.data;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import seltavio.seltavio.MainActivity;
import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.component.ResizableImageView;
import seltavio.seltavio.helpers.MNumber;
import seltavio.seltavio.helpers.Style;

public class AdapterMenu extends BaseExpandableListAdapter {

    /**
     * Used for inflating rows, styling text, reaching the Restaurant and CartMenu singletons, and,
     * cast to MainActivity, for finding activity-level views.
     */
    private Context _context;
    /**
     * Categories back the groups, and each category's menu list backs that group's children; the
     * same list is handed to the cart on every update.
     */
    private ArrayList<RestaurantMenuCategory> _restaurantMenuCategoryArrayList;

    public AdapterMenu(Context context, ArrayList<RestaurantMenuCategory> restaurantMenuCategoryArrayList){
        this._context = context;
        this._restaurantMenuCategoryArrayList = restaurantMenuCategoryArrayList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Group index picks the category and child index picks the dish inside it, so both must be
        // in range for the current list.
        return this._restaurantMenuCategoryArrayList.get(groupPosition).getRestaurantMenuArrayList().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Final copy of the row view, so the click listeners below can pass it to updateCart.
        final View _convertView;

        final RestaurantMenu restaurantMenu = (RestaurantMenu) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.adapter_menu_item, null);
        }

        _convertView = convertView;

        // Only the last dish of a group gets 20 px of bottom padding, to separate it from the next
        // category; with 3 dishes, child 2 gets 20 and children 0 and 1 get 0.
        if (childPosition == _restaurantMenuCategoryArrayList.get(groupPosition).getRestaurantMenuArrayList().size() - 1) {
            convertView.setPadding(20, 10, 20, 20);
        } else{
            convertView.setPadding(20, 10, 20, 0);
        }

        MTextView tvMenuName = (MTextView) convertView.findViewById(R.id.tv_menu_name);
        Style.restaurantMenu(_context, tvMenuName);

        tvMenuName.setText(restaurantMenu.getName());

        MTextView tvMenuPrice = (MTextView) convertView.findViewById(R.id.tv_menu_price);
        tvMenuPrice.setText("Rp " + MNumber.thousandSeparator(restaurantMenu.getSellPrice()));
        Style.restaurantMenuPrice(_context, tvMenuPrice);

        // The discount arrives as a string, and only its integer value matters here: anything
        // above 0 counts as discounted.
        int disc = Integer.parseInt(restaurantMenu.getDisc());

        MTextView tvMenuDisc = (MTextView) convertView.findViewById(R.id.tv_menu_disc);
        Style.restaurantMenuDiscount(_context, tvMenuDisc);

        // With a discount, the second price line shows the original price next to the sell price;
        // otherwise it is blanked so a recycled row does not keep an earlier dish's price.
        if (disc > 0) {
            tvMenuDisc.setText("Rp " + MNumber.thousandSeparator(restaurantMenu.getPrice()));
        } else {
            tvMenuDisc.setText("");
        }

        Restaurant restaurant = Restaurant.getInstance(_context, restaurantMenu.getRestaurantId());

        LinearLayout llButtonTransaction = (LinearLayout) convertView.findViewById(R.id.llButtonTransaction);

        // The stepper is shown only when haveTransaction equals "1" (case ignored) and the
        // restaurant is open; otherwise GONE removes it from the layout.
        String haveTransaction = restaurant.getHaveTransaction();
        boolean isOpen = restaurant.getOpen();

        if(haveTransaction.equalsIgnoreCase("1") && isOpen){
            llButtonTransaction.setVisibility(View.VISIBLE);
        }else{
            llButtonTransaction.setVisibility(View.GONE);
        }

        // The quantity comes from the cart singleton keyed by menu id, so a recycled row shows
        // this dish's count and not the previous one's.
        final CartMenu cartMenu = CartMenu.getInstance(_context);

        int currentQty = cartMenu.getOrder(restaurantMenu.getId());

        final MTextView tvQty = (MTextView) convertView.findViewById(R.id.tv_qty);
        // The quantity text is display-only, yet updateCart parses it back as the current count,
        // so it must always hold a plain integer.
        tvQty.setEnabled(false);
        tvQty.setText(String.valueOf(currentQty));

        ResizableImageView ivMenuPlus = (ResizableImageView) convertView.findViewById(R.id.iv_menu_plus);

        // The listeners are set again on each bind, so a recycled row acts on the dish it now
        // shows.
        ivMenuPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCart(_convertView, restaurantMenu, "plus");
            }
        });

        final ResizableImageView ivMenuMinus = (ResizableImageView) convertView.findViewById(R.id.iv_menu_minus);

        ivMenuMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCart(_convertView, restaurantMenu, "minus");
            }
        });

        // A count of 0 shows black text and the disabled minus icon; updateCart applies the same
        // rule after each change.
        if(currentQty == 0){
            tvQty.setTextColor(_convertView.getResources().getColor(R.color.colorBlack));
            ivMenuMinus.setImageDrawable(_convertView.getResources().getDrawable(R.drawable.ic_minus_circle_disabled));
        } else{
            tvQty.setTextColor(_convertView.getResources().getColor(R.color.colorPrimaryDark));
            ivMenuMinus.setImageDrawable(_convertView.getResources().getDrawable(R.drawable.ic_minus_circle));
        }

        return convertView;
    }

    /**
     * Applies one plus or minus step to a dish. Example: the row shows 2 and minus is tapped, so
     * qty = 2, the text becomes 1, the cart's minusOrder runs, the text stays in the dark primary
     * colour, and the badge and total are refreshed from the cart. Minus at 0 and any unknown
     * action do nothing.
     */
    public void updateCart(final View view, final RestaurantMenu restaurantMenu, final String action){

        final ResizableImageView ivMenuMinus = (ResizableImageView) view.findViewById(R.id.iv_menu_minus);
        final MTextView tvQty = (MTextView) view.findViewById(R.id.tv_qty);

        // The count is read from the row's text, not from the cart, so the text and the cart must
        // stay in step.
        final int qty = Integer.parseInt(String.valueOf(tvQty.getText()));

        // Plus is always allowed; minus only when the count is above 0, so the count never goes
        // negative.
        boolean doAction = false;
        if(action.equalsIgnoreCase("plus")){
            doAction = true;
        } else if(action.equalsIgnoreCase("minus")){

            if(qty > 0){
                doAction = true;
            }

        }

        // Looked up before the try, so both the direct path and the dialog callback can write to
        // them.
        final MTextView tvMenuInfo = (MTextView) ((MainActivity)_context).findViewById(R.id.tv_menu_info);
        final MTextView tvMenuTotal = (MTextView) ((MainActivity)_context).findViewById(R.id.tv_menu_total);

        if (doAction) {

            final CartMenu cartMenu = CartMenu.getInstance(_context);

            try {
                // The restaurant id and the category list are passed to the cart before the order
                // changes; a CartMenuException from any call in this block moves control to the
                // dialog below.
                cartMenu.setRestaurantId(restaurantMenu.getRestaurantId());
                cartMenu.setRestaurantMenuCategoryArrayList(_restaurantMenuCategoryArrayList);

                int currentQty = qty;

                if(action.equalsIgnoreCase("plus")){
                    currentQty = qty + 1;
                    tvQty.setText(String.valueOf(qty + 1));
                    cartMenu.addOrder(restaurantMenu.getId());
                } else if(action.equalsIgnoreCase("minus")){
                    currentQty = qty - 1;
                    tvQty.setText(String.valueOf(qty - 1));
                    cartMenu.minusOrder(restaurantMenu.getId());
                }

                // The same colour and icon rule as in getChildView, applied to the new count.
                if(currentQty == 0){
                    tvQty.setTextColor(view.getResources().getColor(R.color.colorBlack));
                    ivMenuMinus.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_minus_circle_disabled));
                } else{
                    tvQty.setTextColor(view.getResources().getColor(R.color.colorPrimaryDark));
                    ivMenuMinus.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_minus_circle));
                }

                // The badge shows the total quantity across the cart, not this dish's count.
                if (view.getContext() instanceof MainActivity) {
                    MTextView tvBadge = (MTextView)((MainActivity) view.getContext()).findViewById(R.id.badge);
                    tvBadge.setText(String.valueOf(cartMenu.getTotalQty()));
                }

                // The cart message bar stays visible while the cart holds any item and is hidden
                // once its total drops to 0.
                if(cartMenu.getTotalQty() > 0){
                    SlideToUp(view);
                } else{
                    SlideToDown(view);
                }

                // calculateOrder runs before getSubtotal is read; the info line shows the dish
                // name followed by its new count.
                cartMenu.calculateOrder();
                tvMenuInfo.setText(restaurantMenu.getName() + " " + tvQty.getText());
                tvMenuTotal.setText("Total " + MNumber.thousandSeparator(String.valueOf(cartMenu.getSubtotal())));

            } catch (CartMenuException e) {
                // The cart holds another restaurant's order: ask before replacing it
                new AlertDialog.Builder(view.getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.ask_overwrite_cart_title)
                        .setMessage(R.string.really_ask_overwrite_cart)
                        .setPositiveButton(R.string.ask_overwrite_cart_yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // On confirm, resetRestaurantId switches the cart to this
                                // restaurant, and then the same steps as above run. qty and
                                // action are the values captured when the button was pressed.
                                cartMenu.resetRestaurantId(restaurantMenu.getRestaurantId());
                                // From here the callback repeats the try block step by step; if
                                // the user declines, nothing runs and the row keeps its old count.
                                cartMenu.setRestaurantMenuCategoryArrayList(_restaurantMenuCategoryArrayList);

                                int currentQty = qty;

                                if(action.equalsIgnoreCase("plus")){
                                    currentQty = qty + 1;
                                    tvQty.setText(String.valueOf(qty + 1));
                                    cartMenu.addOrder(restaurantMenu.getId());
                                } else if(action.equalsIgnoreCase("minus")){
                                    currentQty = qty - 1;
                                    tvQty.setText(String.valueOf(qty - 1));
                                    cartMenu.minusOrder(restaurantMenu.getId());
                                }

                                if(currentQty == 0){
                                    tvQty.setTextColor(view.getResources().getColor(R.color.colorBlack));
                                    ivMenuMinus.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_minus_circle_disabled));
                                } else{
                                    tvQty.setTextColor(view.getResources().getColor(R.color.colorPrimaryDark));
                                    ivMenuMinus.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_minus_circle));
                                }

                                if (view.getContext() instanceof MainActivity) {
                                    MTextView tvBadge = (MTextView)((MainActivity) view.getContext()).findViewById(R.id.badge);
                                    tvBadge.setText(String.valueOf(cartMenu.getTotalQty()));
                                }

                                if(cartMenu.getTotalQty() > 0){
                                    SlideToUp(view);
                                } else{
                                    SlideToDown(view);
                                }

                                cartMenu.calculateOrder();
                                tvMenuInfo.setText(restaurantMenu.getName() + " " + tvQty.getText());
                                tvMenuTotal.setText("Total " + MNumber.thousandSeparator(String.valueOf(cartMenu.getSubtotal())));

                            }

                        })
                        .setNegativeButton(R.string.ask_overwrite_cart_no, null)
                        .show();
            }

        }

    }

    /**
     * Shows the activity's cart message bar by switching visibility only; it changes nothing
     * unless the bar is currently GONE, so an INVISIBLE bar stays as it is.
     */
    public void SlideToUp(View view) {
        RelativeLayout rlCartMessage = (RelativeLayout)((MainActivity)_context).findViewById(R.id.rl_cart_message);
        if(rlCartMessage.getVisibility() == View.GONE){
            rlCartMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the cart message bar, but only when it is currently VISIBLE.
     */
    public void SlideToDown(View view) {
        RelativeLayout rlCartMessage = (RelativeLayout)((MainActivity)_context).findViewById(R.id.rl_cart_message);
        if(rlCartMessage.getVisibility() == View.VISIBLE){
            rlCartMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are the dishes of the category at this group position.
        return this._restaurantMenuCategoryArrayList.get(groupPosition).getRestaurantMenuArrayList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._restaurantMenuCategoryArrayList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._restaurantMenuCategoryArrayList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions as well.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        RestaurantMenuCategory restaurantMenuCategory = (RestaurantMenuCategory) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.adapter_menu_category_item, null);
        }

        // Expanded groups get no bottom padding, so their dishes sit right below them. Collapsed
        // groups get a 10 px gap, except the last one; with 4 categories, collapsed group 3 gets 0
        // and groups 0 to 2 get 10.
        if(isExpanded){
            convertView.setPadding(0, 0,0, 0);
        } else{
            if(groupPosition != _restaurantMenuCategoryArrayList.size() - 1){
                convertView.setPadding(0, 0,0, 10);
            } else{
                convertView.setPadding(0, 0,0, 0);
            }
        }

        MTextView tvCategoryName = (MTextView) convertView.findViewById(R.id.tv_category_name);
        Style.restaurantMenu(_context, tvCategoryName);
        tvCategoryName.setText(restaurantMenuCategory.getName());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because the ids are positions and change when the list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows report as selectable; quantity changes still go only through the plus and minus
        // listeners.
        return true;
    }
}
