/*
 * Runs a restaurant search screen: it posts the query, location, sort order and filter choices
 * held in the shared RestaurantSearch singleton to the server's data/search endpoint and lists the
 * results in a two-column grid. Query submits, sort changes and returns from the location or
 * filter screens first call resetSearch to empty the list and paging state, then doSearchRequest;
 * scrolling near the end asks for the next page instead. Each response goes through
 * showResultQuery, which appends restaurants and advances currentPage, showItemCount and
 * isLastPage, while onLoading keeps scrolling from starting a second page load before the first
 * one ends. All requests share one Volley queue tagged with TAG, which resetSearch cancels and
 * onDestroy stops.
 */
package seltavio.seltavio.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.FilterActivity;
import seltavio.seltavio.LocationActivity;
import seltavio.seltavio.R;
import seltavio.seltavio.api.Api;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.AdapterRestaurant;
import seltavio.seltavio.data.FilterSearch;
import seltavio.seltavio.data.FilterSearchList;
import seltavio.seltavio.data.Restaurant;
import seltavio.seltavio.data.RestaurantSearch;
import seltavio.seltavio.helpers.Style;

/**
 * The whole view tree is built once and kept in search, so the field state below (paging counters,
 * list, queue) carries over when the view is requested again.
 */
public class SearchFragment extends MyFragment implements OnMapReadyCallback {

    /**
     * TAG doubles as the log tag and as the tag on every queued request, which is what
     * cancelAll(TAG) matches.
     */
    public final static String fragmentName = "SearchFragment";
    private final static float TOOLBAR_ELEVATION = 14f;
    public final static String TAG = "SearchFragment";

    /**
     * Shared instance handed out by getInstance; resetInstance clears it so the next call builds a
     * new fragment.
     */
    public static SearchFragment instance = null;

    private Activity activity;
    private MapView mMapView;
    private GoogleMap mMap;
    private Boolean isCreateView;
    private RelativeLayout rlSearchBottom;
    private TextView txtViewSelectLocation;
    private RelativeLayout rlErrorConnection;
    private MTextView tvErrorConnectionMessage;
    private Button btnTryAgain;
    private ProgressBar spinner;

    private Toolbar mToolbar;
    private MTextView toolbarTitle;
    private ActionBar mActionBar;

    private RelativeLayout rlMapView;
    private LinearLayout btnMap;
    private MTextView btnMapLabel;
    private boolean isMap;

    /**
     * Static, so the chosen location label outlives this fragment object; it keeps two leading
     * spaces, and onActivityResult adds the same prefix when it replaces the label.
     */
    private static String location_name = "  Surabaya";
    /**
     * True when a scroll may start a page load; set false when one starts and back to true when
     * its answer or error arrives.
     */
    private boolean onLoading = true;
    /**
     * Running count of restaurants received for the current search, compared with the server's
     * total to detect the last page.
     */
    private int showItemCount = 0;
    /**
     * Next page to request; page 1 is sent without a p parameter.
     */
    private int currentPage = 1;
    private boolean isLastPage = false;
    /**
     * Created lazily by the first doSearchRequest and reused by every later one.
     */
    private RequestQueue queue = null;

    /**
     * Non-null after the first onCreateView, which is how later calls know to reuse the view
     * instead of inflating again.
     */
    private View search = null;
    private SearchFragment thisClass;

    private ProgressDialog progressDialog;
    private SearchView searchQuery;
    private SearchView.OnQueryTextListener queryTextListener;

    private AdapterRestaurant adapterRestaurant;
    private RecyclerView recyclerView;
    private List<Restaurant> restaurantList;
    private GridLayoutManager mLayoutManager;

    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;

    private String location_id;

    /**
     * Returns single instance of this class, creating it if necessary.
     */
    public static SearchFragment getInstance() {
        // Lazy creation without locking, so it is meant to be called from the main thread.
        if (instance == null) {
            instance = new SearchFragment();
        }
        return instance;
    }

    /**
     * Reset the single instance of this fragment.
     */
    public static void resetInstance() {
        instance = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the first creation; onCreateOptionsMenu uses it to decide whether to replay the
        // stored query.
        isCreateView = true;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // Full setup runs only on the first call; later calls take the else branch and reuse the
        // existing view and listeners.
        if (search == null) {
            search = inflater.inflate(R.layout.fragment_search, container, false);
            Bundle bundle = getArguments();
            activity = getActivity();
            thisClass = this;

            // toolbar init
            mToolbar = (Toolbar)search.findViewById(R.id.toolbar);
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            // The support action bar exists only after setSupportActionBar above has installed the
            // toolbar, so these two steps cannot be swapped.
            mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            mActionBar.setDisplayHomeAsUpEnabled(true);

            // set title toolbar
            toolbarTitle = (MTextView) search.findViewById(R.id.toolbarTitle);
            Style.toolbarTitle(activity,toolbarTitle);
            toolbarTitle.setText("Pencarian");

            // show hide progress on scrolling
            rlSearchBottom = (RelativeLayout)search.findViewById(R.id.rlSearchBottom);
            // Bottom spinner stays hidden until a scroll-triggered page load starts.
            rlSearchBottom.setVisibility(View.GONE);

            // select location
            txtViewSelectLocation = (TextView) search.findViewById(R.id.txtview_select_location);

            // error connection
            btnTryAgain = (Button)search.findViewById(R.id.btnTryAgain);
            btnTryAgain.setVisibility(View.GONE);

            tvErrorConnectionMessage = (MTextView)search.findViewById(R.id.tvErrorConnectionMessage);
            tvErrorConnectionMessage.setText("Kuliner yang anda cari tidak ditemukan");
            rlErrorConnection = (RelativeLayout)search.findViewById(R.id.rlErrorConnection);
            rlErrorConnection.setVisibility(View.GONE);
            // Try again repeats the search without calling resetSearch, so the page counter and
            // the items already listed are kept.
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlErrorConnection.setVisibility(View.GONE);
                    btnTryAgain.setVisibility(View.GONE);
                    doSearchRequest("textSubmit");
                }
            });

            // select location
            TextView txtViewSelectLocation = (TextView) search.findViewById(R.id.txtview_select_location);
            // Shows the static label, so a location picked earlier is still displayed when the
            // view is rebuilt.
            txtViewSelectLocation.setText(location_name);
            LinearLayout btnLocation = (LinearLayout) search.findViewById(R.id.btn_select_location);
            btnLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent locationIntent = new Intent(getActivity(),LocationActivity.class);
                    // Started through the host activity with request code 1, so the result is
                    // delivered to the activity's onActivityResult.
                    getActivity().startActivityForResult(locationIntent, 1);
                }
            });

            // sorting data
            LinearLayout btnSort = (LinearLayout) search.findViewById(R.id.btn_sort);
            btnSort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRadioButtonDialog();
                }
            });

            // filtering data
            LinearLayout btnFilter = (LinearLayout) search.findViewById(R.id.btn_filter);
            btnFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent filterIntent = new Intent(getActivity(),FilterActivity.class);
                    // Same request code 1 as the location picker; onActivityResult tells the two
                    // apart by the stateFrom extra, not by the code.
                    getActivity().startActivityForResult(filterIntent, 1);
                }
            });

            // get text search
            RestaurantSearch restaurantSearch = RestaurantSearch.getInstance();
            restaurantSearch.getQuery();

            // recyclerView
            recyclerView = (RecyclerView) search.findViewById(R.id.restaurant_recycler_view);
            recyclerView.setHasFixedSize(true);

            // using a 2 column GridLayoutManager
            mLayoutManager = new GridLayoutManager(getActivity(), 2);
            // The span count of 2 must match the one given to GridSpacingItemDecoration, because
            // the decoration derives each item's column as position % spanCount.
            recyclerView.setLayoutManager(mLayoutManager);

            // padding 10dp
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            restaurantList = new ArrayList<>();
            adapterRestaurant = new AdapterRestaurant(getActivity(), restaurantList);
            recyclerView.setAdapter(adapterRestaurant);

            // Loads the next page when the user scrolls to the end of the grid.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    // Only downward scrolls are checked; upward scrolls and the layout pass that
                    // reports dy = 0 never trigger a load.
                    if (dy > 0) {
                        // Recycle view scrolling downwards...
                        // this if statement detects if user has reached the bottom of their recycler view
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        // Example: 6 children on screen with the first at position 14 and 20 items
                        // in all gives 6 + 14 = 20 >= 20, so the next page is fetched unless a
                        // load is running or the last page is in.
                        if (onLoading && (visibleItemCount + pastVisiblesItems) >= totalItemCount && !isLastPage) {
                            // Cleared before sending so further scroll events during the request
                            // do not queue the same page again.
                            onLoading = false;
                            // get what text
                            RestaurantSearch restaurantSearch = RestaurantSearch.getInstance();
                            // Copies the text now in the search box into the shared state, because
                            // doSearchRequest reads the query only from RestaurantSearch.
                            restaurantSearch.setQuery(searchQuery.getQuery().toString());
                            doSearchRequest("onscroll");
                        }
                    }
                }
            });

            rlMapView = (RelativeLayout)search.findViewById(R.id.rlMapView);
            rlMapView.setVisibility(View.GONE);
            isMap = false;

            if (bundle != null) {
                // getBoolean returns false when the key is absent, so only callers that set
                // searchRestaurant get an immediate search.
                Boolean searchRestaurant = bundle.getBoolean("searchRestaurant");
                if(searchRestaurant) {
                    doSearchRequest("reset_search");
                }
            }
        }
        else {
            // On a reused view the toolbar is installed again as the activity's action bar, and
            // the stored query will not be resubmitted.
            isCreateView = false;
            mToolbar = (Toolbar)search.findViewById(R.id.toolbar);
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        }

        return search;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_search, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null) {
            // searchQuery stays null if the menu has no action_search item, and then none of the
            // setup below runs.
            searchQuery = (SearchView) searchItem.getActionView();
        }

        if (searchQuery != null) {

            searchQuery.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // save query search
                    RestaurantSearch restaurantSearch = RestaurantSearch.getInstance();
                    restaurantSearch.setQuery(query);

                    // Clears the old results and paging before the new query is sent, so page 1 of
                    // the new search is not appended to the old list.
                    resetSearch();
                    doSearchRequest("textSubmit");
                    // Returning false lets the SearchView also carry out its default submit
                    // action.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            };
            searchQuery.setOnQueryTextListener(queryTextListener);
            searchQuery.setQueryHint(getResources().getString(R.string.searchquery_hint));

            EditText searchEditText = (EditText) searchQuery.findViewById(R.id.search_src_text);
            // The search box text and hint are drawn white.
            searchEditText.setTextColor(getResources().getColor(R.color.colorWhite));
            searchEditText.setHintTextColor(getResources().getColor(R.color.colorWhite));

            RestaurantSearch restaurantSearch = RestaurantSearch.getInstance();
            String query = restaurantSearch.getQuery();

            if(query != null) {
                if(query.length() > 0) {
                    if(isCreateView) {
                        // Passing true submits the query, which runs onQueryTextSubmit and so a
                        // full reset and search; it happens only on the first view creation, so
                        // rebuilding the menu later does not repeat the search.
                        searchQuery.setQuery(query, true);
                    }
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the started activity returns without a result
        Bundle b = data != null ? data.getExtras() : null;
        if (b != null) {
            // The location screen puts its state constant under stateFrom; any other sender only
            // gets the reset and search below.
            String stateFrom = (String) b.getSerializable("stateFrom");
            if(stateFrom.equalsIgnoreCase(LocationActivity.state)) {
                RestaurantSearch restaurantSearch = RestaurantSearch.getInstance();
                String location_id = restaurantSearch.getLocation_id();
                // The location name is taken from RestaurantSearch, not from the result extras, so
                // the location screen has to store it there before returning.
                location_name = "  " + restaurantSearch.getLocation_name();
                txtViewSelectLocation.setText(location_name);
            }
        }

        // Every result reaching here, from the location picker, the filter screen or a result
        // without data, restarts the search from page 1.
        resetSearch();
        doSearchRequest("reset_search");
    }

    /**
     * Returns paging to its start so the next doSearchRequest asks for page 1 of a fresh list;
     * searchQuery must already be set by onCreateOptionsMenu, since its focus is cleared and its
     * text copied.
     */
    public void resetSearch() {
        if(adapterRestaurant != null) {
            adapterRestaurant.clearAll();
        }
        currentPage = 1;
        onLoading = true;
        showItemCount = 0;
        searchQuery.clearFocus();
        isLastPage = false;

        RestaurantSearch restaurantSearch = RestaurantSearch.getInstance();
        // Stores the text currently in the box, so a sort, location or filter change reruns the
        // query the user sees.
        restaurantSearch.setQuery(searchQuery.getQuery().toString());

        // The screen's one queue holds every pending request, so all of them are cancelled. A
        // cancelled request runs neither listener, so a pending page load's spinner is hidden here.
        if (queue != null) {
            queue.cancelAll(TAG);
        }
        rlSearchBottom.setVisibility(View.GONE);
    }

    /**
     * Expects a JSON object with err_code, err_message and data holding q, restaurants and total;
     * a missing field or malformed text raises JSONException and shows Parser Error instead.
     */
    public void showResultQuery(String stateFrom, String response) {
        try {
            // change the string to JsonObject
            JSONObject resp = new JSONObject(response);
            int err_code = resp.getInt("err_code");
            String err_message = resp.getString("err_message");

            // Only err_code 0 reads results and sets onLoading back to true; any other code shows
            // a toast and leaves the paging state as it was.
            if (err_code == 0) {
                JSONObject data = resp.getJSONObject("data");
                String q = data.getString("q");
                JSONArray restaurants = data.getJSONArray("restaurants");

                // get total data from search
                int total_data = data.getInt("total");

                // A total of 0 shows the not-found panel without the retry button and leaves the
                // list and page counter untouched.
                if(total_data == 0) {

                    rlErrorConnection.setVisibility(View.VISIBLE);
                    tvErrorConnectionMessage.setText(getResources().getString(R.string.cullinary_not_found));
                    btnTryAgain.setVisibility(View.GONE);

                }
                else
                {
                    // hide error message
                    rlErrorConnection.setVisibility(View.GONE);

                    // get total restaurant per page
                    int total_restaurant = restaurants.length();

                    // Each restaurant is added to restaurantList, the list given to the adapter at
                    // creation, and announced with notifyItemInserted at its new last index.
                    for (int i = 0; i < restaurants.length(); i++) {
                        JSONObject item = restaurants.getJSONObject(i);

                        String rest_id = item.getString("restaurant_id");
                        String rest_code = item.getString("restaurant_code");
                        String rest_name = item.getString("restaurant_name");
                        String rest_logo = item.getString("image_url");
                        String latitude = item.getString("latitude");
                        String longitude = item.getString("longitude");

                        Restaurant rest = new Restaurant(getActivity().getBaseContext(), rest_id, rest_code, rest_name);
                        rest.setImage(rest_logo);
                        rest.setAddress(item.getString("address"));

                        restaurantList.add(rest);
                        // Inserting at size - 1 right after add marks just the new row as changed.
                        adapterRestaurant.notifyItemInserted(restaurantList.size() - 1);
                    }

                    // Example: total 25 with pages of 10 gives 10, 20, then 30 >= 25 after the
                    // third page, so isLastPage stops further scroll loads.
                    showItemCount += total_restaurant;
                    if (showItemCount >= total_data) {
                        isLastPage = true;
                    }

                    // Advances only when results arrived, so the next scroll asks for the
                    // following page.
                    currentPage++;
                }

                onLoading = true;
            }
            else {
                // The server's err_message is read but the toast shows a fixed text.
                Toast.makeText(getContext(), "System Error", Toast.LENGTH_SHORT).show();
            }

        }
        catch (JSONException e) {

            // show toast
            Toast.makeText(getContext(), "Parser Error", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * stateFrom picks the progress display: onscroll uses the bottom spinner and keeps the list,
     * while any other value opens a blocking ProgressDialog; the same value later tells the
     * listeners which display to hide.
     */
    public void doSearchRequest(final String stateFrom) {

        if (stateFrom.equalsIgnoreCase("onscroll")) {
            rlSearchBottom.setVisibility(View.VISIBLE);
        } else {
            // display progress dialog
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Sedang mencari...");
            progressDialog.show();
        }

        RestaurantSearch restaurantSearch = RestaurantSearch.getInstance();

        // get url server api
        Api api = new Api();
        String url = api.getUrlServer() + "data/search";
        // One queue serves every request of this screen, and onDestroy stops it.
        if (queue == null) {
            // The application context from getBaseContext backs the queue.
            queue = Volley.newRequestQueue(getActivity().getBaseContext());
        }

        // add parameter post to server api
        String request = "session_id=" + Api.sessionId + "&loc=" + restaurantSearch.getLocation_id() + "&q=" + encodeParam(restaurantSearch.getQuery()) + "&sord=" + restaurantSearch.getSort();
        // The body so far is session_id, loc, q and sord; only q goes through encodeParam, so a
        // query holding & or = stays a single parameter.
        if (restaurantSearch.getQueryOption() != null) {
            request += "&qopts=" + restaurantSearch.getQueryOption();
            // The nearme option, matched without regard to case, also sends the stored latitude
            // and longitude.
            if(restaurantSearch.getQueryOption().equalsIgnoreCase("nearme")) {
                request += "&lat=" + restaurantSearch.getLatitude();
                request += "&long=" + restaurantSearch.getLongitude();
            }
        }

        // default page 1
        if (currentPage > 1) {
            // Example: on the third page &p=3 is appended; page 1 sends no p.
            request += "&p=" + String.valueOf(currentPage);
        }

        // log the parameters without the session id
        Log.d(TAG, request.substring(request.indexOf("&loc=")));

        // Each filter category becomes one parameter whose value is a comma list of the chosen
        // slugs, e.g. category c with a and b chosen adds &c=a,b.
        if (restaurantSearch.getFilterSearchList().size() > 0) {

            Iterator itCategory = restaurantSearch.getFilterSearchList().entrySet().iterator();

            while (itCategory.hasNext()) {

                Map.Entry pairCategory = (Map.Entry) itCategory.next();
                String category = (String) pairCategory.getKey();
                FilterSearchList filterSearchList = (FilterSearchList) pairCategory.getValue();

                // Built per category, so slugs never spill across categories.
                String filterSearchStr = "";
                HashMap<String, FilterSearch> filterSearchHashMap = filterSearchList.getFilterSearchMap();

                Iterator it = filterSearchHashMap.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    FilterSearch f = (FilterSearch) pair.getValue();
                    String key = (String) pair.getKey();

                    // Top-level entries contribute their slug when isAdded is true.
                    if (f.isAdded()) {
                        if (filterSearchStr.length() > 0) {
                            filterSearchStr += ",";
                        }
                        filterSearchStr += f.getSlug();
                    }
                    // Entries with more items also contribute each chosen detail slug to the same
                    // list, even when the parent entry itself is not chosen.
                    if (f.isMoreItem()) {
                        HashMap<String, FilterSearch> filterSearchHashMapDetail = f.getDetails();

                        // HashMap iteration order is unspecified, so the order of slugs in the
                        // list can vary.
                        Iterator itDetail = filterSearchHashMapDetail.entrySet().iterator();

                        while (itDetail.hasNext()) {
                            Map.Entry pairDetail = (Map.Entry) itDetail.next();
                            String key1 = (String) pairDetail.getKey();
                            FilterSearch filterSearchDetail = (FilterSearch) pairDetail.getValue();
                            if (filterSearchDetail.isAdded()) {
                                if (filterSearchStr.length() > 0) {
                                    filterSearchStr += ",";
                                }
                                filterSearchStr += filterSearchDetail.getSlug();
                            }
                        }
                    }
                }

                // A category with nothing chosen sends no parameter at all.
                if (filterSearchStr.length() > 0) {
                    request += "&" + category + "=" + filterSearchStr;
                }
            }
        }

        // The body is copied to a final variable so the anonymous request below can read it in
        // getBody.
        final String mRequest = request;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response) {

                    // Parsing runs before the progress display is hidden, for scroll loads and
                    // fresh searches alike.
                    showResultQuery(stateFrom, response);

                    if (stateFrom.equalsIgnoreCase("onscroll")) {
                        rlSearchBottom.setVisibility(View.GONE);
                    }
                    else {
                        progressDialog.dismiss();
                    }

                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(activity.getBaseContext(), "Error Connection", Toast.LENGTH_SHORT).show();

                    // Reopens scroll loading so the same page can be asked for again by scrolling.
                    onLoading = true;
                    if (stateFrom.equalsIgnoreCase("onscroll")) {
                        rlSearchBottom.setVisibility(View.GONE);
                    }
                    else {
                        progressDialog.dismiss();

                        // Only non-scroll failures replace the grid with the error panel and retry
                        // button; a failed page load just hides its spinner.
                        tvErrorConnectionMessage.setText(getResources().getString(R.string.error_connection));
                        rlErrorConnection.setVisibility(View.VISIBLE);
                        btnTryAgain.setVisibility(View.VISIBLE);
                    }
                }
            }
        ) {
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

        // The tag lets resetSearch and onDestroy cancel this request through cancelAll(TAG).
        stringRequest.setTag(TAG);
        queue.add(stringRequest);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Answers still pending are dropped with the screen, and the queue's threads end here.
        if (queue != null) {
            queue.cancelAll(TAG);
            queue.stop();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
    }

    /**
     * Adds spacing around each grid cell so that, with includeEdge, outer margins and inner gaps
     * all come out equal.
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
            // Items fill rows left to right, so the column is the adapter position modulo the span
            // count.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Multiplying before dividing keeps integer division from truncating to 0; with 2
                // spans and 20 px, column 0 gets left 20 and right 10 and column 1 gets left 10
                // and right 20, so each gap totals 20.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                // Only the first row gets top spacing; the other rows take their gap from the
                // bottom spacing of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, with 2 spans and 20 px, column 0 gets left 0 and right 10 and
                // column 1 gets left 10 and right 0, leaving a 20 px inner gap and no outer
                // margin.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Here the gap between rows comes from top spacing on every row after the first.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Convert DP to PX value
     *
     * @param dp
     * @return px in integer
     */
    private int dpToPx(int dp) {
        // Multiplies by the display density and rounds, e.g. 10 dp on a density 2.0 screen gives
        // 20 px.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Form-encode a request parameter value; null is returned unchanged.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException uee) {
            // Falls back to the raw value, so the request is still sent.
            return value;
        }
    }

    /**
     * Offers the sort choices as radio buttons; picking one stores its index in RestaurantSearch
     * and restarts the search.
     */
    private void showRadioButtonDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_search_sort_radio);

        RestaurantSearch restaurantSearch = RestaurantSearch.getInstance();
        List<String> stringList = restaurantSearch.getSortList();

        RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radio_group);
        // One button per sort label, in list order, so a button's index matches its position in
        // getSortList.
        for (int i = 0; i < stringList.size(); i++) {
            RadioButton rb = new RadioButton(getActivity());
            rb.setText(stringList.get(i));
            // Preselects the current sort; checking a button before it is added makes the group
            // record it as the checked one.
            if(i == restaurantSearch.getSortId()) {
                rb.setChecked(true);
            }
            rg.addView(rb);
        }

        // The listener is attached after the buttons are added, so the preselection does not fire
        // it and start a search.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton selectedRadio = (RadioButton) dialog.findViewById(i);
                RestaurantSearch restaurantSearch = RestaurantSearch.getInstance();
                // Maps the checked button back to its sort index by matching its label in the sort
                // list.
                int sortId = restaurantSearch.getSortList().indexOf(selectedRadio.getText());
                restaurantSearch.setSortId(sortId);

                // Reset comes first so the newly sorted results start at page 1 in an empty list.
                resetSearch();
                doSearchRequest("change_sort");

                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
