/*
 * Builds the home screen from the JSON string held in Api.homeData. fill_data parses it into three
 * lists: slide image URLs, new foods and new restaurants. onCreateView then attaches those lists
 * to an image ViewPager with a circle indicator and to two horizontal RecyclerViews. The root view
 * is inflated once and cached, so parsing and adapter setup happen only on the first onCreateView.
 * getInstance keeps one shared HomeFragment in a static field.
 */
package seltavio.seltavio.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import seltavio.seltavio.R;
import seltavio.seltavio.api.Api;
import seltavio.seltavio.data.AdapterNewFood;
import seltavio.seltavio.data.AdapterNewRestaurant;
import seltavio.seltavio.data.NewFood;
import seltavio.seltavio.data.Restaurant;
import seltavio.seltavio.helpers.AndroidUtil;

public class HomeFragment extends MyFragment {
    public static final String fragmentName = "HomeFragment";

    private static final String TAG = HomeFragment.class.getSimpleName();


    /**
     * Created lazily by getInstance, which returns the same object on every later call.
     */
    public static HomeFragment instance = null;


    public static HomeFragment getInstance() {
        if (instance == null) {
            instance = new HomeFragment();
        }

        return instance;
    }


    /**
     * Filled by fill_data and read by ImagePagerAdapter for both its page count and each page's
     * URL.
     */
    private ArrayList<String> _images = new ArrayList<String>();

    protected List<NewFood> newfoodList;
    protected List<Restaurant> newrestaurantList;
    protected AdapterNewFood newfoodAdapter;
    protected AdapterNewRestaurant newRestaurantAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView restaurant_rv;

    protected View home;
    protected FragmentActivity activity;

    /**
     * The lists are created here so that fill_data and the adapters built later share the same
     * list objects.
     */
    public HomeFragment() {
        super();
        newfoodList = new ArrayList<>();
        newrestaurantList = new ArrayList<>();
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured in onCreate and later used for the tablet check and as the base context for
        // each Restaurant.
        activity = getActivity();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned untouched. This avoids parsing the data again, which would
        // append duplicate entries to the lists.
        if (home != null) {
            return home;
        }


        home = inflater.inflate(R.layout.fragment_home, container, false);


        /*
                Load Data On Home Page
         */
        String home_data = Api.homeData;
        this.getArguments().getString("session_id");
        // Parsing runs before the adapters are created, so the lists are already full when they
        // are attached and no change notification is needed.
        fill_data(home_data);


        ViewPager viewPager = (ViewPager) home.findViewById(R.id.img_slideshow_view_pager);

        // The pager height is only changed on tablets. On other devices it keeps its height from
        // the layout.
        if (AndroidUtil.isTablet(activity.getBaseContext())){
            ViewGroup.LayoutParams params = viewPager.getLayoutParams();
            // Changes the height to the specified *pixels*
            params.height = 520;
            viewPager.setLayoutParams(params);
        }

        PagerAdapter adapter = new ImagePagerAdapter(getActivity().getApplicationContext());
        viewPager.setAdapter(adapter);



        PageIndicator mIndicator = (CirclePageIndicator) home.findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);




        recyclerView = (RecyclerView) home.findViewById(R.id.newfoodRV);
        restaurant_rv = (RecyclerView) home.findViewById(R.id.newrestaurantRV);

        newfoodAdapter = new AdapterNewFood(getActivity().getApplicationContext(), newfoodList);
        newRestaurantAdapter = new AdapterNewRestaurant(getContext(), newrestaurantList);


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // With spanCount 1 and includeEdge true, every item gets spacing on the left, right and
        // bottom, and only position 0 gets it on top. For example, at density 2.0, dpToPx(1) is 2,
        // so left = 2 - 0 and right = 1 * 2 / 1 = 2.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(newfoodAdapter);


        RecyclerView.LayoutManager rLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        restaurant_rv.setLayoutManager(rLayoutManager);
        restaurant_rv.setHasFixedSize(true);
        restaurant_rv.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(1), true));
        restaurant_rv.setItemAnimator(new DefaultItemAnimator());
        restaurant_rv.setAdapter(newRestaurantAdapter);

        return home;
    }

    /**
     * Expects err_code 0 and then a data object holding the arrays slides, new_foods and
     * new_restaurants, appending one entry per element. A nonzero code logs err_message and adds
     * nothing. A missing key throws, which stops parsing at that point, but entries added before
     * it stay in their lists.
     */
    public void fill_data(String homedata){
        try {
            JSONObject jsonObj = new JSONObject(homedata);

            int err_code = jsonObj.getInt("err_code");
            String err_message = jsonObj.getString("err_message");

            if (err_code == 0){
                String image, title, description;
                JSONObject data = jsonObj.getJSONObject("data");

                // Slides Fetching
                JSONArray slides = data.getJSONArray("slides");
                for (int i = 0; i < slides.length(); i++){
                    JSONObject itemObj = slides.getJSONObject(i);
                    image = itemObj.getString("image_url");
                    _images.add(image);
                }

                // New Foods fetching
                JSONArray new_foods = data.getJSONArray("new_foods");
                // Each food needs image_url, title and description. If any one is absent, the
                // catch below ends the whole parse.
                for (int i = 0; i < new_foods.length(); i++){
                    JSONObject itemObj = new_foods.getJSONObject(i);
                    image = itemObj.getString("image_url");
                    title = itemObj.getString("title");
                    description = itemObj.getString("description");

                    NewFood newfood = new NewFood(image, title, description);
                    newfoodList.add(newfood);
                }


                // New Restaurants fetching
                JSONArray new_restaurant = data.getJSONArray("new_restaurants");
                for (int i = 0; i < new_restaurant.length(); i++){
                    JSONObject itemObj = new_restaurant.getJSONObject(i);
                    image = itemObj.getString("image_url");
                    String restaurant_id = itemObj.getString("restaurant_id");

                    // Only the image and id are set on each Restaurant built from this data.
                    Restaurant restaurant = new Restaurant(activity.getBaseContext());
                    restaurant.setImage(image);
                    restaurant.setId(restaurant_id);
                    newrestaurantList.add(restaurant);
                }


            }else{
                Log.i(TAG, "[err_1]===>"+err_message);
            }

        }catch (Exception e){
            Log.i(TAG, "[err_2]===>"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * One page per slide URL. instantiateItem adds the inflated view to the container itself and
     * returns that view as the page key, which is why isViewFromObject can compare by identity and
     * destroyItem can remove the key directly.
     */
    class ImagePagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater _inflater;

        public ImagePagerAdapter(Context context) {
            this.context = context;
            this._inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return _images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View viewItem = _inflater.inflate(R.layout.home_slideshow, container, false);
            ((ViewPager) container).addView(viewItem);

            ImageView imageView = (ImageView) viewItem.findViewById(R.id.imageView);

            // Loads the URL with full disk caching and shows the same fallback drawable while
            // loading and when the load fails.
            Glide.with(context)
                    .load(_images.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .placeholder(R.drawable.no_image_seltavio)
                    .error(R.drawable.no_image_seltavio)
                    .into(imageView);

            return viewItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * Converts using the screen's display metrics, then rounds. For example, 1 dp at density 3.0
     * gives 3, and at density 1.5 gives 1.5, which rounds to 2.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    /**
     * Splits one spacing value across the columns with integer arithmetic, so that each gap
     * between neighbouring items adds up to the full spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // For example, with spanCount 3 and spacing 9, column 0 gets left 9 and right 3,
                // column 1 gets 6 and 6, and column 2 gets 3 and 9. Each inner gap is therefore 3
                // + 6 = 9, and the outer edges get 9.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the same numbers give column 0 left 0 and right 6, column 1 left
                // 3 and right 3, and column 2 left 6 and right 0. Inner gaps are still 9, and
                // there is no outer margin.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Only rows after the first get top spacing, so nothing sits above the first row.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


}
