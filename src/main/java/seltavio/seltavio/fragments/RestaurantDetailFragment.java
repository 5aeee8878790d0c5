/*
 * Shows a restaurant's detail screen: an image slider, name and open state, delivery terms and
 * five info sections, filled from one JSON reply fetched by restaurant_id. onCreateView inflates a
 * fresh view, builds empty info sections, then either starts PrefetchRestaurantData, which sends a
 * Volley POST through getRestaurantData, or feeds the already stored response straight to
 * processResult. processResult parses the reply, fills the views, the image list behind
 * ImagePagerAdapter and the Restaurant object for this id. Instances and their stored response are
 * shared per key through a static map until destroyed. The menu and voucher tiles hand off to the
 * hosting tab fragment, and the map button starts a separate activity.
 */
package seltavio.seltavio.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.MainActivity;
import seltavio.seltavio.R;
import seltavio.seltavio.RestaurantMapActivity;
import seltavio.seltavio.api.Api;
import seltavio.seltavio.component.MLinearLayout;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.DeliveryRegency;
import seltavio.seltavio.data.Regency;
import seltavio.seltavio.data.Restaurant;
import seltavio.seltavio.data.Village;
import seltavio.seltavio.helpers.Font;
import seltavio.seltavio.helpers.MNumber;
import seltavio.seltavio.helpers.Style;

/**
 * Each view built here is rebuilt in every onCreateView, while restaurant_id, _images and response
 * live on the fragment instance, so a cached instance can redraw without a new request.
 */
public class RestaurantDetailFragment extends MyFragment {

    private static final String TAG = RestaurantDetailFragment.class.getSimpleName();
    /**
     * Headings for the five info sections, matched by index: prepareLayoutRestaurantInfo gives
     * section i the title at index i, and processResult fills section i by the same index, so
     * order and count must stay in step with those two methods.
     */
    private String[] restaurantInfoTitles = {
            "Informasi Umum",
            "Kontak",
            "Alamat",
            "Waktu Operasional",
            "Fasilitas"
    };
    /**
     * Read from the "restaurant_id" argument, then used in the request body, in the menu and
     * voucher fragment arguments, in the map intent and to look up the Restaurant object.
     */
    private String restaurant_id;
    /**
     * Read from the "state_fragment" argument; "HomeTabFragment" (any case) sends menu and voucher
     * screens into the home container, any other non-null value into the search container, and
     * null makes those tiles do nothing.
     */
    private String stateFragment;
    private String menues;
    private Activity activity;
    /**
     * Image URLs read by ImagePagerAdapter on each call; processResult swaps in a new list object,
     * which the adapter sees because it reads this field rather than keeping its own copy.
     */
    private ArrayList<String> _images = new ArrayList<>();
    /**
     * Cache of fragments keyed by the string passed to getInstance. An entry and its cached
     * response stay until the fragment is destroyed, when onDestroy removes it.
     */
    public static HashMap<String, RestaurantDetailFragment> restaurantDetailFragmentHashMap = null;
    /**
     * Kept so the retry button and onCreateView can start a fresh task; each assignment replaces
     * the earlier task object.
     */
    private PrefetchRestaurantData prefetchRestaurantData;

    private PagerAdapter adapter = null;

    private AppBarLayout appBarLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    private TextView tvToolbarTitle;
    private LinearLayout layoutInfoDelivery;
    private MTextView tvInfoDeliveryTitle;
    private MTextView tvInfoDeliveryBy;
    private MTextView tvInfoDeliveryTime;
    private MTextView tvInfoDeliveryMinOrder;
    private RelativeLayout layoutMenu;
    private RelativeLayout layoutVoucher;
    private View viewFragment = null;
    private RelativeLayout layout_name;
    /**
     * Raw body of the last successful reply; null means no reply has arrived yet, which is what
     * makes onCreateView send a request.
     */
    public String response = null;
    private ProgressBar spinner;
    private NestedScrollView nestedScrollView;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private RelativeLayout progressBarWrapper;
    private RelativeLayout rlErrorConnection;
    private Button btnTryAgain;
    private LinearLayout llRestaurantInfo;
    /**
     * The five section containers created in prepareLayoutRestaurantInfo; processResult appends
     * content to them and only then attaches them to llRestaurantInfo.
     */
    private ArrayList<MLinearLayout> mLinearLayoutRestaurantInfo;
    private Button btnShowMap;

    /**
     * Returns one shared instance per key, creating it on first use or once the last one is
     * destroyed. Because the same instance comes back, a non-null response from an earlier load
     * makes onCreateView reuse that response instead of sending a new request.
     */
    public static RestaurantDetailFragment getInstance(String key) {
        // The map is created lazily on the first call and then kept for the life of the process.
        if (RestaurantDetailFragment.restaurantDetailFragmentHashMap == null) {
            restaurantDetailFragmentHashMap = new HashMap<String, RestaurantDetailFragment>();
        }
        // A missing key, including one removed by onDestroy, gets a new instance whose response is
        // still null, so its first view will trigger a request.
        if (restaurantDetailFragmentHashMap.get(key) == null) {
            restaurantDetailFragmentHashMap.put(key, new RestaurantDetailFragment());
        }
        return restaurantDetailFragmentHashMap.get(key);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A destroyed fragment leaves the cache, so its activity and views can be freed.
        if (restaurantDetailFragmentHashMap != null) {
            // Removing through values() deletes the entry whose value is this instance, whatever
            // its key, so the next getInstance for that key builds a new fragment.
            restaurantDetailFragmentHashMap.values().remove(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The request decision is taken before anything else so a stored reply from an earlier
        // view of this same instance is reused.
        Boolean doRequest = false;
        activity = getActivity();
        // A new view tree is inflated on every call, which is why every view field below is looked
        // up again rather than reused.
        viewFragment = inflater.inflate(R.layout.fragment_restaurant_detail, container, false);

        if(response==null){
            doRequest = true;
        }

        // Arguments are optional here; without them restaurant_id and stateFragment keep whatever
        // values this instance already had.
        Bundle bundle = getArguments();
        if (bundle != null) {
            restaurant_id = getArguments().getString("restaurant_id");
            stateFragment = getArguments().getString("state_fragment");
        }

        appBarLayout = (AppBarLayout) viewFragment.findViewById(R.id.app_bar_layout);

        layout_name = (RelativeLayout) viewFragment.findViewById(R.id.layout_name);
        layoutMenu = (RelativeLayout) viewFragment.findViewById(R.id.layoutMenu);
        layoutVoucher = (RelativeLayout) viewFragment.findViewById(R.id.layoutVoucher);

        // The app bar stays hidden until processResult reaches a reply with err_code 0 and shows
        // it.
        appBarLayout.setVisibility(View.GONE);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.height = 630;
        appBarLayout.setLayoutParams(params);

        viewPager = (ViewPager) viewFragment.findViewById(R.id.vp_image_slide);
        // The adapter starts with whatever _images holds; on a first load that list is empty, so
        // the pager shows no pages until processResult fills it.
        adapter = new ImagePagerAdapter(getActivity().getBaseContext());
        viewPager.setAdapter(adapter);

        PageIndicator mIndicator = (CirclePageIndicator) viewFragment.findViewById(R.id.indicator);
        // The circle indicator follows the pager, so its dot count follows getCount, which is the
        // size of _images.
        mIndicator.setViewPager(viewPager);

        // Starting state is loading: spinner and its wrapper shown, content and error panel
        // hidden; PrefetchRestaurantData.onPreExecute sets the same state again.
        spinner = (ProgressBar) viewFragment.findViewById(R.id.progressBar);
        spinner.setVisibility(View.VISIBLE);

        nestedScrollView = (NestedScrollView) viewFragment.findViewById(R.id.nestedScrollView);
        nestedScrollView.setVisibility(View.GONE);

        progressBarWrapper = (RelativeLayout) viewFragment.findViewById(R.id.progressBarWrapper);
        progressBarWrapper.setVisibility(View.VISIBLE);

        rlErrorConnection = (RelativeLayout) viewFragment.findViewById(R.id.rlErrorConnection);
        rlErrorConnection.setVisibility(View.GONE);

        btnTryAgain = (Button) viewFragment.findViewById(R.id.btnTryAgain);
        // A new task is built on every tap because an AsyncTask instance can be executed only
        // once.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefetchRestaurantData = new PrefetchRestaurantData();
                prefetchRestaurantData.execute();
            }
        });

        MTextView tvRestaurantName = (MTextView) viewFragment.findViewById(R.id.tv_restaurant_name);
        Style.restaurantName(getContext(), tvRestaurantName);

        TextView tvMenu = (TextView) viewFragment.findViewById(R.id.tv_menu);
        tvMenu.setTextSize(20);

        TextView tvVoucher = (TextView) viewFragment.findViewById(R.id.tvVoucher);
        tvVoucher.setTextSize(20);

        layoutInfoDelivery = (LinearLayout) viewFragment.findViewById(R.id.layoutInfoDelivery);
        tvInfoDeliveryTitle = (MTextView) viewFragment.findViewById(R.id.tvInfoDeliveryTitle);
        tvInfoDeliveryBy = (MTextView) viewFragment.findViewById(R.id.tvInfoDeliveryBy);
        tvInfoDeliveryTime = (MTextView) viewFragment.findViewById(R.id.tvInfoDeliveryTime);
        tvInfoDeliveryMinOrder = (MTextView) viewFragment.findViewById(R.id.tvInfoDeliveryMinOrder);
        Style.titleRestaurantInfo(getContext(), tvInfoDeliveryTitle);

        // The menu screen gets this restaurant_id and is placed by asking the tab fragment found
        // by tag to replace its own container, so it stays inside that tab.
        layoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestaurantMenuFragment restaurantMenuFragment = new RestaurantMenuFragment();
                Bundle bundle = new Bundle();
                bundle.putString("restaurant_id", restaurant_id);
                restaurantMenuFragment.setArguments(bundle);

                MainActivity mainActivity = ((MainActivity)getActivity());

                if(stateFragment != null){
                    if(stateFragment.equalsIgnoreCase("HomeTabFragment")){
                        MyFragment fragment = (MyFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("HomeTabFragment");
                        fragment.replaceFragment(R.id.home_fragment_container, restaurantMenuFragment);
                    }else{
                        MyFragment fragment = (MyFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("SearchTabFragment");
                        fragment.replaceFragment(R.id.search_fragment_container, restaurantMenuFragment);
                    }
                }
            }
        });

        // Same hand-off as the menu tile, but for the voucher screen: it gets restaurant_id and
        // goes into the container of the tab chosen by stateFragment.
        layoutVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestaurantVoucherFragment restaurantVoucherFragment = new RestaurantVoucherFragment();
                Bundle bundle = new Bundle();
                bundle.putString("restaurant_id", restaurant_id);
                restaurantVoucherFragment.setArguments(bundle);

                MainActivity mainActivity = ((MainActivity)getActivity());

                if(stateFragment != null){
                    if(stateFragment.equalsIgnoreCase("HomeTabFragment")){
                        MyFragment fragment = (MyFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("HomeTabFragment");
                        fragment.replaceFragment(R.id.home_fragment_container, restaurantVoucherFragment);
                    }else{
                        MyFragment fragment = (MyFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("SearchTabFragment");
                        fragment.replaceFragment(R.id.search_fragment_container, restaurantVoucherFragment);
                    }
                }
            }
        });

        btnShowMap = (Button) viewFragment.findViewById(R.id.btnShowMap);
        // The map activity receives the id under "restaurantId", a key spelled differently from
        // the fragment argument "restaurant_id".
        btnShowMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), RestaurantMapActivity.class);
                i.putExtra("restaurantId", restaurant_id);
                startActivity(i);
            }
        });

        // Must run before processResult in both branches below, since processResult appends to the
        // sections this creates and then attaches them.
        prepareLayoutRestaurantInfo();

        // First view: fetch over the network. Later views of the same cached instance: redraw from
        // the stored reply with no request.
        if(doRequest){
            prefetchRestaurantData = new PrefetchRestaurantData();
            prefetchRestaurantData.execute();
        }else {
            // The stored reply is parsed synchronously on the UI thread, so the loading state set
            // here is replaced before this method returns and the user does not see it.
            spinner.setVisibility(View.VISIBLE);
            progressBarWrapper.setVisibility(View.VISIBLE);
            nestedScrollView.setVisibility(View.GONE);
            rlErrorConnection.setVisibility(View.GONE);

            // Goes through the one-argument overload, so recreate is false and the image list is
            // rebuilt from the stored reply as well.
            processResult(response);

            spinner.setVisibility(View.GONE);
            progressBarWrapper.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.VISIBLE);
        }

        return viewFragment;
    }

    /**
     * Builds five empty vertical sections, each starting with its title from restaurantInfoTitles;
     * they are not added to the screen here, only held in mLinearLayoutRestaurantInfo.
     */
    private void prepareLayoutRestaurantInfo() {
        llRestaurantInfo = (LinearLayout) viewFragment.findViewById(R.id.llRestaurantInfo);
        mLinearLayoutRestaurantInfo = new ArrayList<>();
        mLinearLayoutRestaurantInfo.add(new MLinearLayout(getContext()));
        mLinearLayoutRestaurantInfo.add(new MLinearLayout(getContext()));
        mLinearLayoutRestaurantInfo.add(new MLinearLayout(getContext()));
        mLinearLayoutRestaurantInfo.add(new MLinearLayout(getContext()));
        mLinearLayoutRestaurantInfo.add(new MLinearLayout(getContext()));

        // The loop bound is the list size, so restaurantInfoTitles must hold at least as many
        // entries as sections are added above.
        for (int i = 0; i < mLinearLayoutRestaurantInfo.size(); i++) {
            MLinearLayout mLinearLayout = mLinearLayoutRestaurantInfo.get(i);
            MTextView tvTitle = new MTextView(getContext());
            tvTitle.setText(restaurantInfoTitles[i]);
            tvTitle.setPadding(0,0,0,15);
            Style.titleRestaurantInfo(getContext(), tvTitle);
            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParam.gravity = Gravity.CENTER_VERTICAL;
            mLinearLayout.setLayoutParams(linearLayoutParam);
            mLinearLayout.addView(tvTitle);

            mLinearLayout.setPadding(0,15,0,25);
            mLinearLayout.setOrientation(LinearLayout.VERTICAL);

            // Every section except the last gets a bottom border drawable; with five sections,
            // indices 0 to 3 get it and index 4 does not.
            if(i!=mLinearLayoutRestaurantInfo.size()-1) {
                mLinearLayout.setBackground(getResources().getDrawable(R.drawable.border_bottom_d0d1d1));
            }
        }
    }

    /**
     * Pager adapter over _images: one inflated slide with an ImageView per URL, loaded through
     * Glide.
     */
    class ImagePagerAdapter extends PagerAdapter {

        Context context;
        LayoutInflater _inflater;

        public ImagePagerAdapter(Context context) {
            this.context = context;
            _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflated slide is added to the pager by hand and returned as the page key, which
            // isViewFromObject then matches by identity.
            View viewItem = _inflater.inflate(R.layout.restaurant_slideshow, container, false);
            ViewPager vp = (ViewPager) container;
            vp.addView(viewItem);
            ImageView imageView = (ImageView) viewItem.findViewById(R.id.imageView);
            // Clearing first stops any earlier Glide load still aimed at this ImageView before the
            // new URL is requested.
            Glide.clear(imageView);
            // Loads run under the application context, and DiskCacheStrategy.ALL keeps both source
            // and resized images on disk for later slides.
            Glide.with(context.getApplicationContext())
                    .load(_images.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(imageView);

            return viewItem;
        }

        @Override
        public int getCount() {
            // Zero pages while _images is empty; the count changes when processResult swaps in the
            // parsed list.
            return _images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager vp = (ViewPager) container;
            View viewItem = (View) object;
            vp.removeView(viewItem);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes notifyDataSetChanged drop and rebuild
            // all pages, so a new image list shows even when the count stays the same.
            return POSITION_NONE;
        }

    }

    /**
     * Both onCreateView and the network callback use this form, so images are always re-read from
     * the reply on those paths.
     */
    public void processResult(String response) {
        processResult(response, false);
    }

    /**
     * Expects an object with err_code, err_message and, when err_code is 0, a data object. For any
     * other err_code only the spinner is hidden and the rest of the screen stays as it was. A
     * JSONException at any key stops parsing there, leaving earlier view changes in place, and
     * shows a toast.
     */
    public void processResult(String response, Boolean recreate) {
        try {
            JSONObject resp = new JSONObject(response);
            int err_code = resp.getInt("err_code");
            String err_message = resp.getString("err_message");
            // The spinner is hidden as soon as the envelope parses, before err_code is checked.
            spinner.setVisibility(View.GONE);

            if(err_code==0){
                JSONObject data = resp.getJSONObject("data");
                progressBarWrapper.setVisibility(View.GONE);
                nestedScrollView.setVisibility(View.VISIBLE);
                appBarLayout.setVisibility(View.VISIBLE);

                // The fragment's toolbar becomes the activity's support action bar each time a
                // reply is drawn, and its up indicator is set to the round back icon.
                mToolbar = (Toolbar) viewFragment.findViewById(R.id.toolbar);
                ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
                mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                collapsingToolbarLayout = (CollapsingToolbarLayout) viewFragment.findViewById(R.id.collapse_toolbar);
                // A transparent expanded title keeps the name off the large header; the title only
                // shows in white once the toolbar collapses.
                collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
                collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.colorWhite));

                Drawable backButton = getResources().getDrawable(R.drawable.ic_arrow_back_circle);

                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setHomeAsUpIndicator(backButton);


                ImageView imgViewRestaurantLogo = (ImageView) viewFragment.findViewById(R.id.img_logo);
                Glide.with(getContext()).load(data.getString("image_url")).into(imgViewRestaurantLogo);
                String restaurant_name = data.getString("restaurant_name");
                TextView tvRestaurantName = (TextView) viewFragment.findViewById(R.id.tv_restaurant_name);
                tvRestaurantName.setText(restaurant_name);

                String latitude = data.getString("latitude");
                String longitude = data.getString("longitude");
                String menues = data.getString("menues");
                String vouchers = data.getString("vouchers");

                // The Restaurant object for this id receives the parsed menus, vouchers, name and
                // coordinates, the latter parsed from strings into doubles.
                Restaurant restaurant = Restaurant.getInstance(getActivity().getBaseContext(), restaurant_id);
                restaurant.setMenues(menues);
                restaurant.setVouchers(vouchers);
                restaurant.setName(restaurant_name);
                restaurant.setLatitude(Double.parseDouble(latitude));
                restaurant.setLongitude(Double.parseDouble(longitude));

                String deliveryOrder = data.getString("delivery_order");
                String reservationRoom = data.getString("reservation_room");
                String pickUp = data.getString("pick_up");
                String dineIn = data.getString("dine_in");
                String haveTransaction = data.getString("have_transaction");

                // The four eat methods are stored under fixed keys with their raw string values;
                // "1" is the value the delivery check below treats as enabled.
                restaurant.addEatMethod("deliveryOrder",deliveryOrder);
                restaurant.addEatMethod("reservationRoom",reservationRoom);
                restaurant.addEatMethod("pickUp",pickUp);
                restaurant.addEatMethod("dineIn",dineIn);
                restaurant.setHaveTransaction(haveTransaction);

                // Any delivery_order value other than "1" (case-insensitive) hides the delivery
                // info block; the block starts visible in each freshly inflated view.
                if(!deliveryOrder.equalsIgnoreCase("1")){
                    layoutInfoDelivery.setVisibility(View.GONE);
                }
                // Each delivery_area entry becomes one DeliveryRegency holding its Regency and all
                // its villages, in reply order; an empty villages array still adds the regency.
                JSONArray deliveryArea = data.getJSONArray("delivery_area");
                for(int i = 0;i<deliveryArea.length();i++){
                    JSONObject itemObj = deliveryArea.getJSONObject(i);
                    String deliveryRegencyId = itemObj.getString("regency_id");
                    String deliveryRegencyName = itemObj.getString("regency_name");
                    JSONArray villages = itemObj.getJSONArray("villages");

                    DeliveryRegency deliveryRegency = new DeliveryRegency();
                    Regency regency = new Regency();

                    regency.setId(deliveryRegencyId);
                    regency.setName(deliveryRegencyName);

                    for(int j=0;j<villages.length();j++){
                        JSONObject villageObj = villages.getJSONObject(j);
                        String deliveryVillageId = villageObj.getString("village_id");
                        String deliveryVillageName = villageObj.getString("village_name");
                        Village village = new Village();

                        village.setId(deliveryVillageId);
                        village.setName(deliveryVillageName);

                        deliveryRegency.addVillageArrayList(village);
                    }

                    deliveryRegency.setRegency(regency);
                    restaurant.addDeliveryRegencyArrayList(deliveryRegency);
                }

                collapsingToolbarLayout.setTitle(restaurant_name);

                // With recreate true the existing image list and pager are left untouched.
                if(!recreate) {
                    // A new list replaces the old one instead of clearing it, so the URLs come
                    // only from this reply; each images entry supplies image_url_show.
                    _images = new ArrayList<String>();
                    JSONArray images = data.getJSONArray("images");
                    for (int i = 0; i < images.length(); i++) {
                        JSONObject itemObj = images.getJSONObject(i);
                        String image = itemObj.getString("image_url_show");
                        _images.add(image);
                    }
                    adapter.notifyDataSetChanged();
                }

                String address = data.getString("address");
                String province_name = data.getString("province_name");
                String regency_name = data.getString("regency_name");
                String district_name = data.getString("district_name");
                String full_phone1 = data.getString("full_phone1");
                String full_phone2 = data.getString("full_phone2");
                String full_mobile1 = data.getString("full_mobile1");
                String full_mobile2 = data.getString("full_mobile2");
                // Contact fields are later shown only when non-empty; open_now "1" (any case)
                // marks the restaurant open.
                String open_now = data.getString("open_now");

                TextView tvOpenClose = (TextView) viewFragment.findViewById(R.id.tv_open_close);
                tvOpenClose.setTypeface(Font.opensansSemibold(getContext()));
                tvOpenClose.setTextSize(14);
                // Green is the default colour; only the closed branch below switches to the error
                // colour.
                tvOpenClose.setTextColor(getResources().getColor(R.color.LightGreen));

                if (open_now.equalsIgnoreCase("1")) {
                    tvOpenClose.setText("Open");
                    restaurant.setOpen(true);
                } else {
                    tvOpenClose.setText("Close");
                    restaurant.setOpen(false);
                    tvOpenClose.setTextColor(getResources().getColor(R.color.colorError));
                }

                // Each cuisine adds one label to the first section, picked by the slug check
                // below, and the labels are joined with ", ".
                JSONArray cuisines = data.getJSONArray("cuisines");
                ArrayList<String> arrCuisine = new ArrayList<>();
                for (int i = 0; i < cuisines.length(); i++) {
                    JSONObject cuisine = cuisines.getJSONObject(i);
                    String cuisine_slug = cuisine.getString("cuisine_slug");
                    String cuisine_name = cuisine.getString("cuisine_name");
                    String cuisine_type_name = cuisine.getString("cuisine_type_name");

                    if (cuisine_slug == "null") {
                        arrCuisine.add(cuisine_type_name);
                    } else {
                        arrCuisine.add(cuisine_name);
                    }
                }

                // Food entries follow the same pattern as cuisines, choosing between
                // food_category_name and food_name by the slug check.
                JSONArray foods = data.getJSONArray("food");
                ArrayList<String> arrFood = new ArrayList<>();
                for (int i = 0; i < foods.length(); i++) {
                    JSONObject food = foods.getJSONObject(i);
                    String food_slug = food.getString("food_slug");
                    String food_name = food.getString("food_name");
                    String food_category_name = food.getString("food_category_name");

                    if (food_slug == "null") {
                        arrFood.add(food_category_name);
                    } else {
                        arrFood.add(food_name);
                    }
                }

                JSONArray restaurantTypes = data.getJSONArray("restaurant_type");
                ArrayList<String> arrRestaurantType = new ArrayList<>();
                for (int i = 0; i < restaurantTypes.length(); i++) {
                    JSONObject restaurantType = restaurantTypes.getJSONObject(i);
                    String restaurant_type_name = restaurantType.getString("restaurant_type_name");

                    arrRestaurantType.add(restaurant_type_name);
                }

                // Sections are filled by index and attached to llRestaurantInfo in list order, so
                // the on-screen order is the index order 0 to 4.
                for (int i = 0; i < mLinearLayoutRestaurantInfo.size(); i++) {
                    MLinearLayout mLinearLayout = mLinearLayoutRestaurantInfo.get(i);

                    // Section 0 always gets three lines; an empty array still yields its label
                    // followed by nothing, e.g. "Makanan: ".
                    if(i == 0){
                        MTextView tvCuisine = new MTextView(getContext());
                        tvCuisine.setText("Masakan: " + TextUtils.join(", ", arrCuisine));
                        Style.contentRestaurantInfo(getContext(), tvCuisine);
                        mLinearLayout.addView(tvCuisine);

                        MTextView tvFood = new MTextView(getContext());
                        tvFood.setText("Makanan: " + TextUtils.join(", ", arrFood));
                        Style.contentRestaurantInfo(getContext(), tvFood);
                        mLinearLayout.addView(tvFood);

                        MTextView tvRestaurantType = new MTextView(getContext());
                        tvRestaurantType.setText("Jenis Kuliner: " + TextUtils.join(", ", arrRestaurantType));
                        Style.contentRestaurantInfo(getContext(), tvRestaurantType);
                        mLinearLayout.addView(tvRestaurantType);
                    } else if(i == 1){

                        // Each of the four numbers gets its own line only when its string is
                        // non-empty, so section 1 can hold anywhere from zero to four lines under
                        // its title.
                        if(full_phone1.length() > 0){
                            MTextView tvPhone1 = new MTextView(getContext());
                            tvPhone1.setText(full_phone1);
                            Style.contentRestaurantInfo(getContext(), tvPhone1);
                            mLinearLayout.addView(tvPhone1);
                        }

                        if(full_phone2.length() > 0){
                            MTextView tvPhone2 = new MTextView(getContext());
                            tvPhone2.setText(full_phone2);
                            Style.contentRestaurantInfo(getContext(), tvPhone2);
                            mLinearLayout.addView(tvPhone2);
                        }

                        if(full_mobile1.length() > 0){
                            MTextView tvMobile1 = new MTextView(getContext());
                            tvMobile1.setText(full_mobile1);
                            Style.contentRestaurantInfo(getContext(), tvMobile1);
                            mLinearLayout.addView(tvMobile1);
                        }

                        if(full_mobile2.length() > 0){
                            MTextView tvMobile2 = new MTextView(getContext());
                            tvMobile2.setText(full_mobile2);
                            Style.contentRestaurantInfo(getContext(), tvMobile2);
                            mLinearLayout.addView(tvMobile2);
                        }
                    } else if (i == 2){
                        // Address is one line for the street text and one line built from district
                        // and province, e.g. "D, P".
                        MTextView tvAddress = new MTextView(getContext());
                        tvAddress.setText(address);
                        Style.contentRestaurantInfo(getContext(), tvAddress);
                        mLinearLayout.addView(tvAddress);

                        MTextView tvAddress2 = new MTextView(getContext());
                        tvAddress2.setText(district_name + ", " + province_name);
                        Style.contentRestaurantInfo(getContext(), tvAddress2);
                        mLinearLayout.addView(tvAddress2);
                    } else if (i == 3) {

                        /*
                        "all_day":"1",
                        "open_time":"08:00",
                        "closed_time":"20:00",
                        "operation_time": [
                            {
                                "day":"Minggu",
                                "open_time":"08:00",
                                "close_time":"20:00"
                            }]
                            */
                        String all_day = data.getString("all_day");
                        // operation_time is read before all_day is checked, so the reply must
                        // contain that array even when all_day is "1".
                        String open_time = data.getString("open_time");
                        String closed_time = data.getString("closed_time");
                        JSONArray operation_time = data.getJSONArray("operation_time");

                        String operationHourStr = "";
                        // all_day "1" gives one line, e.g. "Setiap Hari 08:00 - 20:00"; otherwise
                        // one line per entry joined with <br/>, so two entries give "A 08:00 -
                        // 20:00<br/>B 09:00 - 17:00".
                        if (all_day.equalsIgnoreCase("1")) {
                            operationHourStr = "Setiap Hari " + open_time + " - " + closed_time;
                        } else {
                            ArrayList<String> arrOperationHour = new ArrayList<>();
                            for (int j = 0; j < operation_time.length(); j++) {
                                JSONObject time = operation_time.getJSONObject(j);
                                String day = time.getString("day");
                                String day_open_time = time.getString("open_time");
                                String day_close_time = time.getString("close_time");
                                if (j > 0) {
                                    operationHourStr += "<br/>";
                                }
                                operationHourStr += day + " " + day_open_time + " - " + day_close_time;
                            }

                        }

                        MTextView tvOperationHour = new MTextView(getContext());
                        // The text goes through Html.fromHtml so the <br/> separators become line
                        // breaks in a single view.
                        tvOperationHour.setText(Html.fromHtml(operationHourStr));
                        Style.contentRestaurantInfo(getContext(), tvOperationHour);
                        mLinearLayout.addView(tvOperationHour);

                    } else if (i == 4) { // FASILITAS

                        // Facilities are split into two columns by index: even indices go left,
                        // odd right, so five facilities put 0, 2 and 4 on the left and 1 and 3 on
                        // the right.
                        LinearLayout ll_facility = new LinearLayout(getContext());
                        LinearLayout ll_left = new LinearLayout(getContext());
                        LinearLayout ll_right = new LinearLayout(getContext());

                        JSONArray facilities = data.getJSONArray("facilities");
                        ArrayList<String> arrFacility = new ArrayList<>();
                        for (int j = 0; j < facilities.length(); j++) {
                            JSONObject facility = facilities.getJSONObject(j);
                            String facility_name = facility.getString("facility_name");

                            MTextView tmpTvFacility = new MTextView(getContext());
                            tmpTvFacility.setText(facility_name);
                            Style.contentRestaurantInfo(getContext(), tmpTvFacility);

                            if(j%2 == 0){
                                ll_left.addView(tmpTvFacility);
                            } else {
                                ll_right.addView(tmpTvFacility);
                            }
                        }

                        // Zero width with weight 0.5 makes each column take half of the row's
                        // width; the same params object is set on both columns.
                        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,0.5f);
                        LinearLayout.LayoutParams llFacilityParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        ll_facility.setLayoutParams(llFacilityParam);
                        ll_facility.setOrientation(LinearLayout.HORIZONTAL);

                        ll_left.setLayoutParams(linearLayoutParam);
                        ll_left.setOrientation(LinearLayout.VERTICAL);

                        ll_right.setLayoutParams(linearLayoutParam);
                        ll_right.setOrientation(LinearLayout.VERTICAL);

                        ll_facility.addView(ll_left);
                        ll_facility.addView(ll_right);

                        mLinearLayout.addView(ll_facility);
                    }

                    llRestaurantInfo.addView(mLinearLayout);
                }

                // Every key of info_transaction is copied into the Restaurant object; a value
                // matching the "null" check is stored as "0", and a key whose getString fails is
                // skipped without stopping the loop.
                JSONObject infoTransaction = data.getJSONObject("info_transaction");
                Iterator<?> iter = infoTransaction.keys();

                /* ADDING INFO TRANSACTION */
                String key;
                while(iter.hasNext()) {
                    key = (String) iter.next();

                    try {
                        String value = infoTransaction.getString(key);
                        if (value == "null") {
                            value = "0";
                        }
                        restaurant.addInfoTransaction(key, value);
                    } catch (JSONException ignore) {

                    }
                }
                /* ADDING INFO TRANSACTION */

                String deliveryBy = restaurant.getInfoTransaction().get("delivery_by");
                // These two values come from the keys chosen by the delivery_by branch below, read
                // back from the map just filled.
                String estTime;
                String minOrder;

                // delivery_by equal to "seltavio" (any case) selects the _seltavio time and
                // minimum-order keys. Any other value is shown as "merchant" and uses the plain
                // keys.
                if (deliveryBy.equalsIgnoreCase("seltavio")) {
                    deliveryBy = "seltavio.com";
                    estTime = restaurant.getInfoTransaction().get("delivery_time_seltavio");
                    minOrder = restaurant.getInfoTransaction().get("min_order_seltavio");
                } else {
                    deliveryBy = "merchant";
                    estTime = restaurant.getInfoTransaction().get("delivery_time");
                    minOrder = restaurant.getInfoTransaction().get("min_order");
                }
                // The minimum order is formatted with thousands separators before being shown
                // after the "Rp. " prefix.
                minOrder = MNumber.thousandSeparator(minOrder);

                tvInfoDeliveryBy.setText("Dikirim oleh " + deliveryBy);
                tvInfoDeliveryTime.setText("Estimasi Waktu " + estTime + " menit");
                tvInfoDeliveryMinOrder.setText("Minimal Pemesanan Rp. " + minOrder);

            }
        } catch (JSONException e) {
            // The toast is shown for any parse failure, whether from the envelope or from a
            // missing key deep in data.
            Toast.makeText(getContext(), "Parse Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onPreExecute sets the loading state on the UI thread; doInBackground only queues the Volley
     * request, whose callbacks later arrive on the main thread, so the task ends long before the
     * reply does.
     */
    private class PrefetchRestaurantData extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spinner.setVisibility(View.VISIBLE);
            progressBarWrapper.setVisibility(View.VISIBLE);
            nestedScrollView.setVisibility(View.GONE);
            rlErrorConnection.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... strings) {
            getRestaurantData();
            return null;
        }
    }

    /**
     * Posts restaurant_id together with the current session id. On success the raw body is stored
     * in response before parsing, so a later view can reuse it. Each call creates its own
     * RequestQueue and stops it once it answers.
     */
    public void getRestaurantData() {
        // The endpoint path is appended to the server base URL supplied by Api.
        Api api = new Api();
        String url = api.getUrlServer() + "data/restaurantDetail";
        // A fresh queue per call; each callback stops it, so queues do not pile up across retries.
        final RequestQueue queue = Volley.newRequestQueue(getContext());

        // The body is form-style key=value pairs joined with &, sent as-is by getBody below.
        final String mRequest = "session_id=" + Api.sessionId + "&restaurant_id=" + restaurant_id;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String _response) {
                        // The reply is stored before the activity check, so it is kept for reuse
                        // even when the screen has been left.
                        queue.stop();
                        response = _response;
                        // Nothing is drawn for a screen the user has already left.
                        if (getActivity() != null) {
                            processResult(_response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the loading state is replaced by the retry panel; the content
                        // stays hidden from onPreExecute, and response stays null so the next view
                        // requests again.
                        queue.stop();
                        spinner.setVisibility(View.GONE);
                        progressBarWrapper.setVisibility(View.GONE);
                        rlErrorConnection.setVisibility(View.VISIBLE);
                        System.out.println("Volley"+error.getMessage());
                    }
                }
        ){
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return mRequest == null ? null : mRequest.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequest, "utf-8");
                    return null;
                }
            }
        };
        // Queueing starts the request; onCreateView and the retry button return without waiting,
        // and the screen changes only in the callbacks.
        queue.add(stringRequest);
    }
}
