/*
 * Displays the cart held by the shared CartMenu: a list of ordered items, a total payment line, an
 * optional minimum order note, a checkout button and a button that opens the fee breakdown dialog.
 * onCreateView inflates the layout, binds the adapter to restaurantMenuArrayList, and then either
 * shows the empty state or calls updateCartView. updateCartView recalculates the order, refreshes
 * the title and totals, and refills the list from the cart's id-to-quantity map. It also runs
 * whenever setMenuVisibility reports the fragment visible, so the cart is redrawn each time it is
 * shown.
 */
package seltavio.seltavio.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import seltavio.seltavio.CartFormActivity;
import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.AdapterCart;
import seltavio.seltavio.data.CartMenu;
import seltavio.seltavio.data.Restaurant;
import seltavio.seltavio.data.RestaurantMenu;
import seltavio.seltavio.data.RestaurantMenuCategory;
import seltavio.seltavio.dialog.DetailFeeDialog;
import seltavio.seltavio.helpers.Font;
import seltavio.seltavio.helpers.MNumber;
import seltavio.seltavio.helpers.Style;

public class CartFragment extends MyFragment {
    public static final String TAG = "CartFragment";
    public static final String fragmentName = "CartFragment";

    public static int fragmentID = 2;

    protected View viewFragment;
    private Toolbar mToolbar;
    protected ListView lvCartList;
    protected AdapterCart restaurantMenuArrayAdapter;
    protected ArrayList<RestaurantMenu> restaurantMenuArrayList;
    private ImageView btnShowDetailFee;

    private LinearLayout llCartList;
    private RelativeLayout rlCartNoOrder;
    private RelativeLayout rlCartContent;

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            updateCartView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        viewFragment = inflater.inflate(R.layout.fragment_cart, container, false);

        mToolbar = (Toolbar)viewFragment.findViewById(R.id.toolbar_cart);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        MTextView tb_title = (MTextView) viewFragment.findViewById(R.id.tb_title_cart);
        Style.toolbarTitle(getContext(), tb_title);

        CartMenu cartMenu = CartMenu.getInstance(getContext());

        restaurantMenuArrayList = new ArrayList<>();
        lvCartList = (ListView) viewFragment.findViewById(R.id.lvCartList);
        // The adapter is built over restaurantMenuArrayList, which updateCartView clears and
        // refills before notifying the adapter. The product type is handed to the adapter once,
        // here.
        restaurantMenuArrayAdapter = new AdapterCart(getContext(), restaurantMenuArrayList);
        restaurantMenuArrayAdapter.setProduct(cartMenu.getProduct());
        lvCartList.setAdapter(restaurantMenuArrayAdapter);

        btnShowDetailFee   = (ImageView) viewFragment.findViewById(R.id.btnShowDetailFee);
        btnShowDetailFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setContentView must come before show, because DetailFeeDialog.show looks up its
                // views in that layout. setShowFee is not called, so the dialog keeps its default
                // and hides the fee and grand total rows.
                DetailFeeDialog dialog = new DetailFeeDialog(getActivity(), R.style.cust_ext_dialog);
                dialog.setContentView(R.layout.dialog_detail_fee);
                dialog.show();
            }
        });

        rlCartNoOrder = (RelativeLayout) viewFragment.findViewById(R.id.rlCartNoOrder);
        rlCartContent = (RelativeLayout) viewFragment.findViewById(R.id.rlCartContent);

        // With nothing ordered, only the empty-state layout is shown and updateCartView is skipped
        // here. A later visibility change can still run it.
        Integer totalQty = cartMenu.getTotalQty();
        if(totalQty > 0) {
            updateCartView();
        } else {
            rlCartNoOrder.setVisibility(View.VISIBLE);
            rlCartContent.setVisibility(View.GONE);
        }

        return viewFragment;
    }

    public void updateCartView() {
        CartMenu cartMenu = CartMenu.getInstance(getContext());
        Integer totalQty = cartMenu.getTotalQty();

        String restaurantId = cartMenu.getRestaurantId();
        // The restaurant is looked up from the cart's restaurant id even when the cart is empty,
        // although its name is used only in the non-empty title.
        Restaurant restaurant = Restaurant.getInstance(getActivity().getBaseContext(), restaurantId);

        MTextView tbTitleCart = (MTextView) viewFragment.findViewById(R.id.tb_title_cart);

        // A total quantity of 0 gives the empty state and the plain title. Any positive total
        // shows the content layout with the restaurant name appended to the title.
        if(totalQty == 0) {
            rlCartNoOrder.setVisibility(View.VISIBLE);
            rlCartContent.setVisibility(View.GONE);
            tbTitleCart.setText("Cart");
        } else {
            rlCartNoOrder.setVisibility(View.GONE);
            rlCartContent.setVisibility(View.VISIBLE);
            tbTitleCart.setText("Cart " + restaurant.getName());
        }

        Typeface opensansSemibold = Font.opensansSemibold(viewFragment.getContext());
        Button btnCheckout = (Button) viewFragment.findViewById(R.id.btn_checkout);
        btnCheckout.setTypeface(opensansSemibold);
        btnCheckout.setTextSize(18);

        // setOnClickListener replaces the listener from an earlier refresh, so repeated calls
        // leave a single checkout handler that opens CartFormActivity.
        btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), CartFormActivity.class);
                startActivity(i);
            }
        });
        MTextView tvMinOrderLbl = (MTextView) viewFragment.findViewById(R.id.tvMinOrderLbl);
        tvMinOrderLbl.setTextSize(14);

        MTextView tvTotalPaymentLbl = (MTextView) viewFragment.findViewById(R.id.tvTotalPaymentLbl);
        tvTotalPaymentLbl.setTypeface(opensansSemibold);
        tvTotalPaymentLbl.setTextColor(viewFragment.getResources().getColor(R.color.colorBlack));
        tvTotalPaymentLbl.setTextSize(18);

        // Must run before the getters below so that the min order addition and the grand total
        // match the current orders.
        cartMenu.calculateOrder();

        // The min order note applies only to the menu product and only while getAdditionOrder is
        // positive. For other products, or an addition of 0, it is hidden.
        if(cartMenu.getProduct().equalsIgnoreCase("menu")) {

            if(cartMenu.getAdditionOrder() > 0) {
                tvMinOrderLbl.setVisibility(View.VISIBLE);
                tvMinOrderLbl.setText("Min Order Rp "+MNumber.thousandSeparator(String.valueOf(cartMenu.getMinOrder())));
            }else{
                tvMinOrderLbl.setVisibility(View.GONE);
            }
        }else{
            tvMinOrderLbl.setVisibility(View.GONE);
        }

        MTextView tvTotalPayment = (MTextView) viewFragment.findViewById(R.id.tvTotalPayment);
        // Shows getGrandTotal after the recalculation above; the server figures that the fee
        // dialog can show are not used here.
        tvTotalPayment.setText("Rp " + MNumber.thousandSeparator(String.valueOf(cartMenu.getGrandTotal())));
        Style.restaurantMenuPrice(viewFragment.getContext(), tvTotalPayment);
        tvTotalPayment.setTypeface(opensansSemibold);
        tvTotalPayment.setTextSize(18);

        HashMap<String, Integer> orders = cartMenu.getOrders();

        // rebuild the list so repeated refreshes don't duplicate entries
        restaurantMenuArrayList.clear();

        // Each entry maps a menu or voucher id to its quantity. HashMap iteration order is
        // unspecified, so the list order need not follow the order in which items were added.
        Iterator it = orders.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            String restaurantMenuId = (String) pair.getKey();
            int qty = (int) pair.getValue();

            // For menu carts, every menu in every category is scanned and matched by id, ignoring
            // case. A match gets its quantity set and is added, while a quantity of 0 leaves it
            // out. For example, orders {A=2, B=0} yield a one-item list holding A with qty 2. An
            // id found in several categories is added once per match.
            if(cartMenu.getProduct().equalsIgnoreCase("menu")) {

                for (int i = 0; i < cartMenu.getRestaurantMenuCategoryArrayList().size(); i++) {
                    RestaurantMenuCategory restaurantMenuCategory = cartMenu.getRestaurantMenuCategoryArrayList().get(i);
                    for(int j=0; j < restaurantMenuCategory.getRestaurantMenuArrayList().size();j++) {
                        RestaurantMenu restaurantMenu = restaurantMenuCategory.getRestaurantMenuArrayList().get(j);
                        if (restaurantMenu.getId().equalsIgnoreCase(restaurantMenuId)) {
                            if (qty > 0) {
                                restaurantMenu.setQty(qty);
                                restaurantMenuArrayList.add(restaurantMenu);
                            }
                        }
                    }
                }
            }else{

                // Any other product type, such as voucher, matches the ids against the cart's
                // voucher list using the same quantity rule.
                for( int i = 0; i < cartMenu.getRestaurantVouchers().size(); i++){
                    RestaurantMenu restaurantMenu = cartMenu.getRestaurantVouchers().get(i);
                    if(restaurantMenu.getId().equalsIgnoreCase(restaurantMenuId)) {
                        if (qty > 0) {
                            restaurantMenu.setQty(qty);
                            restaurantMenuArrayList.add(restaurantMenu);
                        }
                    }
                }

            }
        }

        // Tells the ListView that the backing list changed so it redraws with the refilled items.
        restaurantMenuArrayAdapter.notifyDataSetChanged();
    }




}
