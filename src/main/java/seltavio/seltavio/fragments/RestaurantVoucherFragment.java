/*
 * Shows one restaurant's vouchers as a flat list. onCreateView reads the "restaurant_id" argument,
 * finds the Restaurant and titles the toolbar with its name. It then parses the restaurant's
 * voucher JSON array into RestaurantMenu objects that carry the voucher fields. The resulting list
 * is stored back on the Restaurant with setVoucherArrayList and bound to an AdapterVoucher. An
 * empty array or a parse error shows the no_voucher panel in place of the list.
 */
package seltavio.seltavio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.AdapterVoucher;
import seltavio.seltavio.data.Restaurant;
import seltavio.seltavio.data.RestaurantMenu;
import seltavio.seltavio.helpers.Style;

public class RestaurantVoucherFragment extends MyFragment {
    private static final String TAG = RestaurantVoucherFragment.class.getSimpleName();
    /**
     * Captured in onCreateView and used for the Restaurant lookup, the title style and the
     * adapter's context.
     */
    private Activity activity;
    private ListView lvVoucherList;
    /**
     * The same list object is handed to both the Restaurant and the adapter; it is recreated each
     * time the view is built.
     */
    private ArrayList<RestaurantMenu> restaurantVoucherList;
    private AdapterVoucher adapterVoucher;
    /**
     * Null when no arguments were given; it is then passed as null to Restaurant.getInstance and
     * into each voucher.
     */
    private String restaurant_id;
    private RelativeLayout rlErrorConnection;
    private Button btnTryAgain;
    private MTextView tvErrorConnectionMessage;
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    private View viewFragment;

    private MTextView toolbarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_restaurant_voucher, container, false);
        activity = getActivity();

        Bundle bundle = getArguments();
        if(bundle != null) {
            restaurant_id = getArguments().getString("restaurant_id");
        }

        mToolbar = (Toolbar) viewFragment.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        Restaurant restaurant = Restaurant.getInstance(activity.getBaseContext(),  restaurant_id);

        toolbarTitle = (MTextView) viewFragment.findViewById(R.id.toolbarTitle);
        Style.toolbarTitle(activity, toolbarTitle);
        toolbarTitle.setText("Voucher "+restaurant.getName());

        // Created before parsing, so the log at the end always has a list to print, even after a
        // parse error.
        restaurantVoucherList = new ArrayList<RestaurantMenu>();
        lvVoucherList = (ListView) viewFragment.findViewById(R.id.lvVoucherList);

        rlErrorConnection = (RelativeLayout) viewFragment.findViewById(R.id.rlErrorConnection);
        btnTryAgain = (Button) viewFragment.findViewById(R.id.btnTryAgain);
        tvErrorConnectionMessage = (MTextView) viewFragment.findViewById(R.id.tvErrorConnectionMessage);
        // The shared error panel is reused for the no-voucher message and starts hidden; the retry
        // button is never shown here.
        tvErrorConnectionMessage.setText(getResources().getString(R.string.no_voucher));
        rlErrorConnection.setVisibility(View.GONE);
        btnTryAgain.setVisibility(View.GONE);

        String voucherString = restaurant.getVouchers();
        try {
            // The voucher text must be a JSON array; any other text throws JSONException and goes
            // to the catch below.
            JSONArray vouchers = new JSONArray(voucherString);
            // An empty array shows the no_voucher panel, but execution continues, so an empty list
            // is still stored on the Restaurant and bound to an adapter.
            if (vouchers.length() == 0) {
                rlErrorConnection.setVisibility(View.VISIBLE);
                lvVoucherList.setVisibility(View.GONE);
            }

            for (int i = 0; i < vouchers.length(); i++) {
                JSONObject voucher = (JSONObject) vouchers.get(i);
                // All ten keys are required for every voucher; one missing key throws
                // JSONException and abandons the remaining vouchers.
                String restaurantProductId = voucher.getString("restaurant_product_id");
                String productName = voucher.getString("name");
                String productPrice = voucher.getString("price");
                String productDiscount = voucher.getString("discount");
                String imageUrl = voucher.getString("image_url");
                String startDate = voucher.getString("start_date");
                String endDate = voucher.getString("end_date");
                String percentage = voucher.getString("percentage");
                String description = voucher.getString("description");
                String termCond = voucher.getString("term_cond");

                RestaurantMenu restaurantMenu = new RestaurantMenu();
                restaurantMenu.setId(restaurantProductId);
                restaurantMenu.setName(productName);
                restaurantMenu.setPrice(productPrice);
                restaurantMenu.setDisc(productDiscount);
                restaurantMenu.setRestaurantId(restaurant_id);
                restaurantMenu.setImage(imageUrl);
                restaurantMenu.setStartDate(startDate);
                restaurantMenu.setEndDate(endDate);
                restaurantMenu.setPercentDiscount(percentage);
                restaurantMenu.setDescription(description);
                restaurantMenu.setTermCond(termCond);

                restaurantVoucherList.add(restaurantMenu);
            }
            // Runs only after every voucher has parsed, so after a parse error the Restaurant's
            // voucher list is not set here.
            restaurant.setVoucherArrayList(restaurantVoucherList);

            adapterVoucher = new AdapterVoucher(activity, restaurantVoucherList);
            lvVoucherList.setAdapter(adapterVoucher);
        }
        catch (JSONException e) {
            // On a parse error the no_voucher panel is shown in place of the list, which keeps no
            // adapter.
            e.printStackTrace();
            rlErrorConnection.setVisibility(View.VISIBLE);
            lvVoucherList.setVisibility(View.GONE);
        }

        // After a parse error this prints only the vouchers read before the failure.
        Log.d(TAG, restaurantVoucherList.toString());

        return viewFragment;
    }

}
