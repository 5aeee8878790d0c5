/*
 * Shows one text tab for the voucher that VoucherDetailFragment stored as the Restaurant's
 * selected voucher. It reads restaurantId and tab from the arguments, looks up the Restaurant by
 * that id, and renders either the description or the terms as HTML. The parent must have set the
 * selected voucher before this view is created.
 */
package seltavio.seltavio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.Restaurant;
import seltavio.seltavio.data.RestaurantMenu;

public class VoucherDetailTabFragment extends MyFragment {

    public static final String TAG = "VoucherDetailTabFragment";

    private Activity activity;
    private String restaurantId;
    private String tab;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewVoucherTab = inflater.inflate(R.layout.fragment_voucher_detail_tab, container, false);

        activity = getActivity();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            restaurantId        = this.getArguments().getString("restaurantId");
            tab                 = this.getArguments().getString("tab");
        }

        Restaurant restaurant =  Restaurant.getInstance(activity.getBaseContext(), restaurantId);
        RestaurantMenu selectedVoucher = restaurant.getSelectedVoucher();

        MTextView tvVoucherDetail = (MTextView) viewVoucherTab.findViewById(R.id.tvVoucherDetail);
        // The text scrolls inside the view itself rather than relying on an outer scroll
        // container.
        tvVoucherDetail.setMovementMethod(new ScrollingMovementMethod());

        // Only "description" and "term_cond", compared ignoring case, fill the text; any other tab
        // value leaves the layout's text.
        if (tab.equalsIgnoreCase("description")) {
            tvVoucherDetail.setText(Html.fromHtml(selectedVoucher.getDescription()));
        } else if(tab.equalsIgnoreCase("term_cond")) {
            tvVoucherDetail.setText(Html.fromHtml(selectedVoucher.getTermCond()));
        }

        return viewVoucherTab;
    }
}
