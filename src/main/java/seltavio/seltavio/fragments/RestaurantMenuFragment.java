/*
 * Builds an expandable menu for one restaurant from the menu JSON held by the Restaurant found
 * with the "restaurant_id" argument. onCreateView sets up the toolbar and title, then turns each
 * top-level JSON value into a RestaurantMenuCategory whose "products" array becomes RestaurantMenu
 * items. It binds the categories to an AdapterMenu, or shows the no_menu panel if parsing fails.
 * setMenuVisibility depends on that adapter: once it exists, making the fragment's menu visible
 * refreshes the list and writes the cart subtotal into a total view owned by the host activity.
 */
package seltavio.seltavio.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.AdapterMenu;
import seltavio.seltavio.data.CartMenu;
import seltavio.seltavio.data.Restaurant;
import seltavio.seltavio.data.RestaurantMenu;
import seltavio.seltavio.data.RestaurantMenuCategory;
import seltavio.seltavio.helpers.MNumber;
import seltavio.seltavio.helpers.Style;

public class RestaurantMenuFragment extends MyFragment {
    private static final String TAG = RestaurantMenuFragment.class.getSimpleName();
    /**
     * Reassigned for each category while parsing, so after onCreateView it holds only the last
     * category's products; each category keeps its own list.
     */
    private ArrayList<RestaurantMenu> restaurantMenuArrayList;
    private ArrayList<RestaurantMenuCategory> restaurantMenuCategoryArrayList;
    private AdapterMenu adapterMenu;
    /**
     * Stays null when the fragment has no arguments, and is then passed as null to
     * Restaurant.getInstance and into every menu item.
     */
    private String restaurant_id;
    private RelativeLayout rlErrorConnection;
    private Button btnTryAgain;
    private MTextView tvErrorConnectionMessage;
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    private View viewFragment;

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // The adapter exists only once the view is built and the menu has parsed.
        if (visible && adapterMenu != null) {
            adapterMenu.notifyDataSetChanged();
            CartMenu cartMenu = CartMenu.getInstance(getActivity().getBaseContext());
            // The total view is looked up on the activity, not on this fragment's view, so the
            // activity layout must contain tv_menu_total; findViewById returns null otherwise and
            // setText would throw.
            MTextView tvMenuTotal = (MTextView) getActivity().findViewById(R.id.tv_menu_total);
            tvMenuTotal.setText("Total " + MNumber.thousandSeparator(String.valueOf(cartMenu.getSubtotal())));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewFragment = inflater.inflate(R.layout.fragment_restaurant_menu, container, false);
        Bundle bundle = getArguments();
        if(bundle != null) {
            restaurant_id = getArguments().getString("restaurant_id");
        }

        mToolbar = (Toolbar) viewFragment.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        MTextView tb_title = (MTextView) viewFragment.findViewById(R.id.tb_title);
        Style.toolbarTitle(getContext(), tb_title);

        Restaurant restaurant = Restaurant.getInstance(getActivity().getBaseContext(),  restaurant_id);
        tb_title.setText("Menu "+restaurant.getName());

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        ExpandableListView lvMenu = (ExpandableListView) viewFragment.findViewById(R.id.lv_menu);
        // Puts the group expand indicator near the right edge, between 50dp and 10dp from it; at
        // 1080 px wide and density 3 the bounds are 930 to 1050 px.
        lvMenu.setIndicatorBounds(width - GetPixelFromDips(50), width - GetPixelFromDips(10));
        lvMenu.setChildDivider(getResources().getDrawable(R.color.colorLightGreyLayout));

        rlErrorConnection = (RelativeLayout) viewFragment.findViewById(R.id.rlErrorConnection);
        btnTryAgain = (Button) viewFragment.findViewById(R.id.btnTryAgain);
        tvErrorConnectionMessage = (MTextView) viewFragment.findViewById(R.id.tvErrorConnectionMessage);
        // The shared error panel is reused to say there is no menu; it stays hidden unless parsing
        // fails, and the retry button is never shown here.
        tvErrorConnectionMessage.setText(getResources().getString(R.string.no_menu));
        rlErrorConnection.setVisibility(View.GONE);
        btnTryAgain.setVisibility(View.GONE);

        // A fresh category list each time the view is created, so recreating the view does not
        // duplicate categories.
        restaurantMenuCategoryArrayList = new ArrayList<RestaurantMenuCategory>();
        String menuString = restaurant.getMenues();

        try {
            JSONObject menues = new JSONObject(menuString);
            Iterator<String> iter = menues.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                JSONObject menuCategory = (JSONObject) menues.get(key);

                // A missing "name" or "products" key throws JSONException, which drops every
                // category parsed so far and shows the error panel instead.
                String categoryName = menuCategory.getString("name");
                JSONArray products = menuCategory.getJSONArray("products");

                RestaurantMenuCategory restaurantMenuCategory = new RestaurantMenuCategory();
                restaurantMenuCategory.setName(categoryName);

                restaurantMenuArrayList = new ArrayList<RestaurantMenu>();
                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = (JSONObject) products.get(i);
                    String restaurantProductId = product.getString("restaurant_product_id");
                    String productName = product.getString("name");
                    String productPrice = product.getString("price");
                    // getString also accepts numeric JSON values and returns their text, so price
                    // and discount stay strings whatever their JSON type.
                    String productDiscount = product.getString("discount");

                    RestaurantMenu restaurantMenu = new RestaurantMenu();
                    restaurantMenu.setId(restaurantProductId);
                    restaurantMenu.setName(productName);
                    restaurantMenu.setPrice(productPrice);
                    restaurantMenu.setDisc(productDiscount);
                    restaurantMenu.setRestaurantId(restaurant_id);

                    restaurantMenuArrayList.add(restaurantMenu);
                }

                restaurantMenuCategory.setRestaurantMenuArrayList(restaurantMenuArrayList);
                restaurantMenuCategoryArrayList.add(restaurantMenuCategory);
            }

            // Reached only when all categories parsed; an empty object "{}" gives an empty adapter
            // and no error panel, while a parse failure leaves adapterMenu null so
            // setMenuVisibility does nothing.
            adapterMenu = new AdapterMenu(getContext(), restaurantMenuCategoryArrayList);

            lvMenu.setAdapter(adapterMenu);
        }
        catch (JSONException e) {
            rlErrorConnection.setVisibility(View.VISIBLE);
            lvMenu.setVisibility(View.GONE);
        }

        return viewFragment;
    }

    /**
     * Converts density-independent pixels to pixels, adding 0.5 before truncation to round to the
     * nearest pixel: 50dp at density 2.625 gives 131.25 + 0.5, truncated to 131.
     */
    public int GetPixelFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

}
