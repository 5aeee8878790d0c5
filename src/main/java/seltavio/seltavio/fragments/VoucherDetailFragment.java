/*
 * Shows one voucher from a restaurant's voucher list and lets the user change how many of it are
 * in the cart. onCreateView reads restaurantId and restaurantVoucherId from the arguments, finds
 * the matching voucher, stores it as the Restaurant's selected voucher, fills price, discount, end
 * date and image, and builds two tabs that read that selected voucher back. The plus and minus
 * buttons call updateCart, which changes the shown quantity, the CartMenu and the main activity's
 * badge. On a CartMenuException it asks before resetting the cart to this voucher's restaurant.
 */
package seltavio.seltavio.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import seltavio.seltavio.MainActivity;
import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.component.MViewPager;
import seltavio.seltavio.data.CartMenu;
import seltavio.seltavio.data.CartMenuException;
import seltavio.seltavio.data.Restaurant;
import seltavio.seltavio.data.RestaurantMenu;
import seltavio.seltavio.helpers.MDate;
import seltavio.seltavio.helpers.MNumber;
import seltavio.seltavio.helpers.Style;

public class VoucherDetailFragment extends MyFragment {

    public static final String TAG = "VoucherDetailFragment";

    private Button tvBtnMinus;
    private Button tvBtnPlus;
    private LinearLayout llVoucherDetail;
    private MViewPager viewPagerVoucherDetail;
    private TabLayout tabsVoucherDetail;
    private MTextView toolbarTitle;
    private MTextView tvVoucherName;
    private MTextView tvQty;
    private Activity activity;
    /**
     * The restaurant's full voucher list; updateCart hands it to CartMenu together with the
     * voucher's restaurant id before each change.
     */
    private ArrayList<RestaurantMenu> voucherArrayList;


    private String restaurantId;
    private String restaurantVoucherId;
    /**
     * Set in onCreateView when a voucher id matches; all voucher views and both button listeners
     * are set up only when it is true.
     */
    private Boolean found = false;

    private Toolbar mToolbar;
    private ActionBar mActionBar;
    /**
     * The matched voucher, null unless found is true; updateCart and its dialog callback read its
     * id and restaurant id.
     */
    private RestaurantMenu selectedVoucher = null;
    /**
     * Created on first use by getInstance. A cached fragment stays until it is destroyed, when
     * onDestroy removes it.
     */
    public static HashMap<String, VoucherDetailFragment> voucherDetailFragmentHashMap = null;

    /**
     * The same key returns the same instance until it is destroyed, so a second call reuses its
     * fields and arguments.
     */
    public static VoucherDetailFragment getInstance(String key) {
        if (voucherDetailFragmentHashMap == null) {
            voucherDetailFragmentHashMap = new HashMap<>();
        }

        if (voucherDetailFragmentHashMap.get(key) == null) {
            voucherDetailFragmentHashMap.put(key, new VoucherDetailFragment());
        }

        return voucherDetailFragmentHashMap.get(key);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A destroyed fragment leaves the cache, so its activity and views can be freed.
        if (voucherDetailFragmentHashMap != null) {
            voucherDetailFragmentHashMap.values().remove(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View viewVoucher = inflater.inflate(R.layout.fragment_voucher_detail, container, false);

        // Kept as a field so updateCart can reach the activity's badge view later, outside this
        // call.
        activity = getActivity();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Both ids stay null when no arguments were set, and are passed on as they are to the
            // tab fragments.
            restaurantId        = this.getArguments().getString("restaurantId");
            restaurantVoucherId = this.getArguments().getString("restaurantVoucherId");

        }

        // The toolbar from this layout becomes the activity's action bar with an up arrow, so the
        // host must be an AppCompatActivity or the cast throws.
        mToolbar = (Toolbar) viewVoucher.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        Restaurant restaurant =  Restaurant.getInstance(activity.getBaseContext(), restaurantId);
        voucherArrayList = restaurant.getVoucherArrayList();
        // The loop does not stop at a match, so if several vouchers share the id (compared
        // ignoring case), the last one becomes selectedVoucher. Storing it on the Restaurant
        // matters because VoucherDetailTabFragment reads the voucher through getSelectedVoucher,
        // not through its id.
        for(int i=0; i<voucherArrayList.size(); i++) {
            if (voucherArrayList.get(i).getId().equalsIgnoreCase(restaurantVoucherId)) {
                found = true;
                selectedVoucher = voucherArrayList.get(i);
                restaurant.setSelectedVoucher(selectedVoucher);
            }
        }

        llVoucherDetail = (LinearLayout) viewVoucher.findViewById(R.id.llVoucherDetail);
        viewPagerVoucherDetail = (MViewPager) viewVoucher.findViewById(R.id.viewPagerVoucherDetail);
        viewPagerVoucherDetail.setDynamicHeight(true);

        tabsVoucherDetail = (TabLayout) viewVoucher.findViewById(R.id.tabsVoucherDetail);

        toolbarTitle = (MTextView) viewVoucher.findViewById(R.id.toolbarTitle);
        Style.toolbarTitle(activity, toolbarTitle);

        if (found) {

            toolbarTitle.setText("Voucher "+selectedVoucher.getName());

            tvVoucherName = (MTextView) viewVoucher.findViewById(R.id.tvVoucherName);
            tvVoucherName.setText(selectedVoucher.getName());
            Style.restaurantName(activity, tvVoucherName);

            MTextView tvPrice = (MTextView) viewVoucher.findViewById(R.id.tvPrice);
            tvPrice.setText("Rp " + MNumber.thousandSeparator(selectedVoucher.getSellPrice()));
            Style.restaurantMenuPrice(activity, tvPrice);

            // getDisc is a string parsed as an integer; only a positive value fills the old-price
            // view, otherwise that view keeps its layout text while still being styled.
            int disc = Integer.parseInt(selectedVoucher.getDisc());

            MTextView tvPriceBefore = (MTextView) viewVoucher.findViewById(R.id.tvPriceBefore);
            Style.restaurantMenuDiscount(activity, tvPriceBefore);
            if (disc > 0) {
                tvPriceBefore.setText("Rp " + MNumber.thousandSeparator(selectedVoucher.getPrice()));
            }

            MTextView tvTimeLbl = (MTextView) viewVoucher.findViewById(R.id.tvTimeLbl);
            tvTimeLbl.setText("Penawaran berakhir pada ");

            MTextView tvPercentDiscount = (MTextView) viewVoucher.findViewById(R.id.tvPercentDiscount);
            tvPercentDiscount.setText("-" + selectedVoucher.getPercentDiscount() + "%");
            Style.percentageDiscount(activity, tvPercentDiscount);


            MTextView tvTime = (MTextView) viewVoucher.findViewById(R.id.tvTime);
            // endDate starts as the raw string so that, if parsing with the yyyy-MM-dd HH:mm:ss
            // pattern fails, the unformatted value is shown instead of the dd-MM-yyyy form.
            String endDate = selectedVoucher.getEndDate();
            try {
                endDate = MDate.formatDateFromstring("yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy", selectedVoucher.getEndDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            tvTime.setText(endDate);

            // Image
            ImageView imgViewVoucher = (ImageView) viewVoucher.findViewById(R.id.imgViewVoucher);
            // Any earlier Glide request on this view is cleared before the new load; the no_image
            // drawable shows while loading and when loading fails.
            Glide.clear(imgViewVoucher);
            Glide.with(activity.getBaseContext())
                    .load(selectedVoucher.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .into(imgViewVoucher);

            // The tabs are built only after the selected voucher has been stored on the Restaurant
            // above, since each tab reads it when its view is created.
            setupViewPager(viewPagerVoucherDetail);
            tabsVoucherDetail.setupWithViewPager(viewPagerVoucherDetail);


            CartMenu cartMenu = CartMenu.getInstance(viewVoucher.getContext());
            // The starting count comes from the cart, so reopening a voucher shows how many are
            // already ordered; from here on updateCart reads the count back from tvQty, not from
            // the cart.
            final int qtyOrder = cartMenu.getOrder(selectedVoucher.getId());

            tvQty = (MTextView) viewVoucher.findViewById(R.id.tvQty);
            tvQty.setText(String.valueOf(qtyOrder));

            tvBtnMinus = (Button) viewVoucher.findViewById(R.id.tvBtnMinus);
            tvBtnMinus.setTextSize(16);

            tvBtnPlus = (Button) viewVoucher.findViewById(R.id.tvBtnPlus);
            tvBtnPlus.setTextSize(16);

            tvBtnMinus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    updateCart(v, "minus");

                }
            });

            tvBtnPlus.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    updateCart(v, "plus");

                }
            });

        }

        return viewVoucher;
    }

    /**
     * Applies one step of "plus" or "minus" to this voucher's quantity, parsing the current count
     * from tvQty. Minus does nothing at zero: from 0 nothing changes, while from 2 the view shows
     * 1 and minusOrder is called once. Plus has no upper limit, and any other action string does
     * nothing.
     */
    private void updateCart(final View view, final String action)
    {
        boolean do_action = false;
        int qty = Integer.parseInt(tvQty.getText().toString());

        if (action.equalsIgnoreCase("plus")) {
            do_action = true;
        } else if (action.equalsIgnoreCase("minus")) {
            if (qty > 0) {
                do_action = true;
            }
        }
        if (do_action) {
            final CartMenu cartMenu = CartMenu.getInstance(view.getContext());

            try {

                // The cart's restaurant and voucher list are set before every change; a
                // CartMenuException thrown by any cart call in this block leads to the overwrite
                // dialog below.
                cartMenu.setVoucherRestaurantId(selectedVoucher.getRestaurantId());
                cartMenu.setRestaurantVouchers(voucherArrayList);

                int currentQty = qty;
                if (action.equalsIgnoreCase("plus")) {
                    currentQty = qty + 1;
                    tvQty.setText(String.valueOf(qty + 1));
                    cartMenu.addOrder(selectedVoucher.getId());
                } else if (action.equalsIgnoreCase("minus")) {
                    currentQty = qty - 1;
                    tvQty.setText(String.valueOf(qty - 1));
                    cartMenu.minusOrder(selectedVoucher.getId());
                }

                // Zero is shown in black and any other count in the dark primary colour; for
                // example, minus from 1 turns the number black, plus from 0 turns it dark primary.
                if (currentQty == 0) {
                    tvQty.setTextColor(view.getResources().getColor(R.color.colorBlack));
                } else {
                    tvQty.setTextColor(view.getResources().getColor(R.color.colorPrimaryDark));
                }

                // The badge update runs only when the host is MainActivity; the badge shows the
                // cart's total quantity over all items, not this voucher's count.
                if (activity instanceof MainActivity) {
                    MTextView tvBadge = (MTextView) activity.findViewById(R.id.badge);
                    tvBadge.setText(String.valueOf(cartMenu.getTotalQty()));
                }

                // calculateOrder runs last, after the add or minus has changed the cart.
                cartMenu.calculateOrder();
            } catch (CartMenuException e) {
                // Asks whether to overwrite the cart. Yes resets the cart to this voucher's
                // restaurant with the "voucher" type and then repeats the same quantity, colour
                // and badge steps; no closes the dialog with nothing further done.
                new AlertDialog.Builder(view.getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.ask_overwrite_cart_title)
                        .setMessage(R.string.really_ask_overwrite_cart)
                        .setPositiveButton(R.string.ask_overwrite_cart_yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                cartMenu.resetRestaurantId(selectedVoucher.getRestaurantId(), "voucher");
                                cartMenu.setRestaurantVouchers(voucherArrayList);

                                // qty is the count read when the button was pressed, so the
                                // confirmed step applies to that value; for example, plus on 3
                                // shows 4.
                                int currentQty = qty;
                                if (action.equalsIgnoreCase("plus")) {
                                    currentQty = qty + 1;
                                    tvQty.setText(String.valueOf(qty + 1));
                                    cartMenu.addOrder(selectedVoucher.getId());
                                } else if (action.equalsIgnoreCase("minus")) {
                                    currentQty = qty - 1;
                                    tvQty.setText(String.valueOf(qty - 1));
                                    cartMenu.minusOrder(selectedVoucher.getId());
                                }


                                if (currentQty == 0) {
                                    tvQty.setTextColor(view.getResources().getColor(R.color.colorBlack));
                                } else {
                                    tvQty.setTextColor(view.getResources().getColor(R.color.colorPrimaryDark));
                                }

                                if (activity instanceof MainActivity) {
                                    MTextView tvBadge = (MTextView) activity.findViewById(R.id.badge);
                                    tvBadge.setText(String.valueOf(cartMenu.getTotalQty()));
                                }

                                cartMenu.calculateOrder();
                            }

                        })
                        .setNegativeButton(R.string.ask_overwrite_cart_no, null)
                        .show();
            }
        }
    }

    /**
     * Builds two pages of VoucherDetailTabFragment that differ only in the "tab" argument:
     * position 0 gets "description" titled Deskripsi, position 1 gets "term_cond" titled Syarat
     * Ketentuan.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        VoucherDetailTabFragment voucherDetailTabFragment = new VoucherDetailTabFragment();
        Bundle bundle = new Bundle(); // Set up bundle arguments
        bundle.putString("restaurantId", restaurantId);
        bundle.putString("restaurantVoucherId", restaurantVoucherId);
        bundle.putString("tab", "description");
        voucherDetailTabFragment.setArguments(bundle);
        adapter.addFragment(voucherDetailTabFragment, "Deskripsi");

        VoucherDetailTabFragment voucherDetailTabFragment1 = new VoucherDetailTabFragment();
        Bundle bundle1 = new Bundle(); // Set up bundle arguments
        bundle1.putString("restaurantId", restaurantId);
        bundle1.putString("restaurantVoucherId", restaurantVoucherId);
        bundle1.putString("tab", "term_cond");
        voucherDetailTabFragment1.setArguments(bundle1);
        adapter.addFragment(voucherDetailTabFragment1, "Syarat Ketentuan");

        viewPager.setAdapter(adapter);
    }

    /**
     * Pager adapter backed by two parallel lists; addFragment appends to both, so one position
     * indexes a fragment and its title together, and the order of calls is the tab order.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private final List<MyFragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public MyFragment getItem(int position) {
            // Returns the same pre-built instance for a position each time; a position outside 0
            // to count minus one throws from the list.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(MyFragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
