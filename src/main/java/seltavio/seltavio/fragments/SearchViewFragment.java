/*
 * Shows the search tab's start screen: a text search box, a spinner with two options and a list of
 * recommended restaurants loaded from the server. Each search path writes its parameters into the
 * shared RestaurantSearch singleton and then has the fragment tagged "SearchTabFragment" replace
 * search_fragment_container with a newly reset SearchFragment. The recommendation list comes from
 * doSearchRequest, which posts the current RestaurantSearch state through Volley and passes the
 * reply to showResultQuery. A failure shows an error panel whose retry button runs the request
 * again. The "nearme" option first checks location providers and permission, registers
 * locationListener for GPS updates, and reads coordinates from the last known network or GPS fix;
 * onDestroy removes that listener.
 */
package seltavio.seltavio.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.MainActivity;
import seltavio.seltavio.R;
import seltavio.seltavio.api.Api;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.AdapterOptionEat;
import seltavio.seltavio.data.AdapterRestaurantList;
import seltavio.seltavio.data.Option;
import seltavio.seltavio.data.Restaurant;
import seltavio.seltavio.data.RestaurantSearch;
import seltavio.seltavio.data.SearchLocationListener;
import seltavio.seltavio.dialog.MessageDialog;

/**
 * Kept as one shared fragment through instance, and its inflated layout is cached in view, so the
 * widgets, listeners and loaded list survive when the fragment is detached and attached again.
 */
public class SearchViewFragment extends MyFragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Passed to requestPermissions by the nearby search and matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSION_REQUEST_LOCATION = 1;

    public static int fragmentID = 1;
    public static final String fragmentName = "SearchViewFragment";
    private Activity activity;
    private View headerView;
    /**
     * Backs adapterRestaurantList. showResultQuery appends to it, and item clicks index it at
     * position minus one because of the header row.
     */
    private ArrayList<Restaurant> restaurantArrayList;
    public static SearchViewFragment instance = null;

    // Request Query
    private RequestQueue queue = null;
    public static final String TAG = "SearchViewFragment";

    /**
     * Holds the SearchFragment created by the latest search. It is reset before each search so the
     * new fragment starts with fresh arguments.
     */
    protected Fragment searchFragment;

    protected View view;

    /**
     * Id of the chosen spinner option, "whatever" or "nearme". It is set to the first option while
     * the view is built, so click handlers never see it null.
     */
    private String selectedOptionEatId;

    private Location currLocation;

    /**
     * The one listener every nearby search registers, so a repeated tap renews its updates instead
     * of adding more; onDestroy removes it.
     */
    private final LocationListener locationListener = new SearchLocationListener();

    private SearchView searchQuery;
    private Spinner spinnerOptionEat;
    private MTextView tvOptionEat;

    private Button btnWhatEver;
    private ListView listSuggest;
    private ProgressBar progressBarSuggest;

    private AdapterOptionEat adapterOptionEat;
    private AdapterRestaurantList adapterRestaurantList;

    private RelativeLayout rlErrorConnection;
    private Button btnTryAgain;

    private MTextView tvErrorConnectionMessage;

    /**
     * Creates the shared instance lazily. Until resetInstance clears it, every caller gets the
     * same fragment, together with its cached view and list.
     */
    public static SearchViewFragment getInstance() {
        if(instance == null) {
            instance = new SearchViewFragment();
        }

        return instance;
    }

    /**
     * Clears the shared reference so the next getInstance builds a new fragment. A fragment that
     * is already attached keeps running.
     */
    public static void resetInstance(){
        instance = null;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the layout only on the first call. Later calls return the cached view unchanged,
        // so doSearchRequest runs once per fragment instance, not each time the view is shown.
        if(view == null){
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_search_view, container, false);
            activity = getActivity();

            // ==== Option Eat =====
            tvOptionEat = (MTextView) view.findViewById(R.id.tvOptionEat);
            tvOptionEat.setTextSize(16);

            // The two spinner entries. Their ids drive the button handler: "nearme" triggers the
            // location checks, and any other id is passed to RestaurantSearch as it is.
            final ArrayList<Option> optionArrayList = new ArrayList<>();
            Option option = new Option();
            option.setId("whatever");
            option.setText("Apa Saja");
            optionArrayList.add(option);

            Option option1 = new Option();
            option1.setId("nearme");
            option1.setText("Apa Saja di sekitar saya");
            optionArrayList.add(option1);

            spinnerOptionEat = (Spinner) view.findViewById(R.id.spinnerOptionEat);
            spinnerOptionEat.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

            // Spinner adapter with the default dropdown layout
            adapterOptionEat = new AdapterOptionEat(getActivity(), R.layout.adapter_option, optionArrayList);
            adapterOptionEat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerOptionEat.setAdapter(adapterOptionEat);
            spinnerOptionEat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Index i maps straight into optionArrayList because the adapter was built
                    // from that same list.
                    selectedOptionEatId = optionArrayList.get(i).getId();



                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Sets the selection before any spinner callback fires, so a click that comes before
            // the first selection event still searches with "whatever".
            selectedOptionEatId = optionArrayList.get(0).getId();

            btnWhatEver = (Button) view.findViewById(R.id.btnWhatEver);

            // Click button Whatever
            btnWhatEver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The query text is cleared so that the option alone defines this search.
                    RestaurantSearch restaurantSearch = RestaurantSearch.getInstance();
                    restaurantSearch.setQueryOption(selectedOptionEatId);
                    restaurantSearch.setQuery("");

                    // doSearch gates three stages: provider checks, location lookup, then
                    // navigation. A stage that sets it to false stops the search, and a message
                    // appears only where a dialog or toast is shown.
                    Boolean doSearch = true;

                    Boolean isGPSEnabled = false;
                    Boolean isNetworkEnabled = false;

                    LocationManager locationManager = null;

                    // With GPS off, the dialog offers the location settings and no search runs.
                    // For "whatever", none of the location steps run and doSearch stays true.
                    if(selectedOptionEatId.equalsIgnoreCase("nearme")){
                        locationManager  = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        if(!isGPSEnabled){
                            doSearch = false;
                            buildAlertMessageNoGps();
                        } else {
                            doSearch = true;
                        }
                    }

                    if(doSearch){
                        if(selectedOptionEatId.equalsIgnoreCase("nearme")){
                            // locationManager is non-null here because this branch is reached only
                            // for "nearme". A disabled network provider stops the search without
                            // any message.
                            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                            // getting network status
                            if (!isNetworkEnabled) {
                                doSearch = false;
                            } else {
                                doSearch = true;
                            }

                        }
                    }

                    if(doSearch) {
                        if(selectedOptionEatId.equalsIgnoreCase("nearme")){

                            // Asks for permission only when neither fine nor coarse location is
                            // granted. The handler then returns, and onRequestPermissionsResult
                            // does not restart the search, so the user has to tap again after
                            // granting.
                            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                    PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                        android.Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSION_REQUEST_LOCATION);
                                return;
                            }

                            // Requests GPS updates at most every 5000 ms or every 10 m.
                            // Registering the same listener again replaces its earlier request.
                            // The coordinates used below come from last known fixes, not from
                            // these updates.
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    5000,
                                    10, locationListener);


                            if (!isNetworkEnabled && !isGPSEnabled) {
                                doSearch = false;
                                Toast toast = Toast.makeText(activity.getBaseContext(), "GPS not detected", Toast.LENGTH_SHORT);
                                toast.show();
                            } else {

                                // The network provider's last fix is tried first, with GPS as the
                                // fallback. Coordinates are stored as strings, and if neither
                                // provider has a cached fix the user is asked to wait.
                                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


                                if (location != null) {

                                    restaurantSearch.setLatitude(String.valueOf(location.getLatitude()));
                                    restaurantSearch.setLongitude(String.valueOf(location.getLongitude()));


                                } else{
                                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                    if(location != null){
                                        restaurantSearch.setLatitude(String.valueOf(location.getLatitude()));
                                        restaurantSearch.setLongitude(String.valueOf(location.getLongitude()));
                                    } else {
                                        doSearch = false;
                                        Toast toast = Toast.makeText(activity.getBaseContext(), "Cant find location. Please wait a while.", Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                }


                            }

                        }
                    }

                    if(doSearch) {

                        // The reset makes getInstance return a new SearchFragment rather than one
                        // still holding an earlier result.
                        SearchFragment.resetInstance();
                        searchFragment = SearchFragment.getInstance();

                        MyFragment myFragment = (MyFragment) getActivity()
                                .getSupportFragmentManager()
                                .findFragmentByTag("SearchTabFragment");

                        // If the tab container fragment is not found, no navigation happens,
                        // although RestaurantSearch has already been updated.
                        if (myFragment != null) {
                            Bundle bundle = new Bundle();
                            // The searchRestaurant flag is set only on this path. The text search
                            // below sets no arguments.
                            bundle.putBoolean("searchRestaurant", true);

                            searchFragment.setArguments(bundle);

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keyboard using this fragment's own window token before
                            // swapping the content.
                            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                            myFragment.replaceFragment(R.id.search_fragment_container, searchFragment, "SearchFragment");
                        }

                    }

                }
            });
            // ========================

            searchQuery = (SearchView) view.findViewById(R.id.searchQuery);

            searchQuery.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {

                    // Mirrors the button path the other way round: the typed text defines the
                    // search and the option is cleared.
                    RestaurantSearch restaurantSearch = RestaurantSearch.getInstance();
                    restaurantSearch.setQuery(s);
                    restaurantSearch.setQueryOption("");

                    SearchFragment.resetInstance();
                    searchFragment = SearchFragment.getInstance();

                    MyFragment myFragment = (MyFragment) getActivity()
                            .getSupportFragmentManager()
                            .findFragmentByTag("SearchTabFragment");

                    if (myFragment != null) {

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                        myFragment.replaceFragment(R.id.search_fragment_container, searchFragment, "SearchFragment");
                    }

                    // Returning false lets SearchView also run its default submit handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Typing does nothing; a search starts only on submit.
                    return false;
                }
            });

            progressBarSuggest = (ProgressBar) view.findViewById(R.id.progressBarSuggest);
            progressBarSuggest.setVisibility(View.GONE);

            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent. showResultQuery adds it to listSuggest only after results
            // arrive.
            headerView = layoutInflater.inflate(R.layout.adapter_restaurant_list_header, null, false);
            MTextView restaurantListHeader = (MTextView) headerView.findViewById(R.id.restaurantListHeader);
            restaurantListHeader.setText("Rekomendasi");

            restaurantArrayList = new ArrayList<>();

            listSuggest = (ListView) view.findViewById(R.id.listSuggest);
            adapterRestaurantList = new AdapterRestaurantList(activity.getBaseContext(), restaurantArrayList);
            listSuggest.setAdapter(adapterRestaurantList);


            // Click Item
            listSuggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    // Position 0 is the list header
                    if (position < 1) {
                        return;
                    }

                    // Positions count the header row, so item n in restaurantArrayList sits at
                    // position n+1. For example, tapping position 3 opens
                    // restaurantArrayList.get(2).
                    Restaurant restaurant = restaurantArrayList.get(position-1);

                    String restaurantId = restaurant.getId();
                    // Open Profile Restaurant
                    RestaurantDetailFragment restaurantDetailFragment = RestaurantDetailFragment.getInstance("stateSearchTab_" + restaurantId);
                    Bundle bundle = new Bundle();
                    bundle.putString("restaurant_id", restaurantId);
                    bundle.putString("state_fragment", "SearchTabFragment");
                    restaurantDetailFragment.setArguments(bundle);


                    // Replace fragment
                    if(activity instanceof MainActivity){
                        MainActivity mainActivity = ((MainActivity) activity);

                        MyFragment myFragment = (MyFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("SearchTabFragment");
                        if (myFragment != null) {
                            myFragment.replaceFragment(R.id.search_fragment_container, restaurantDetailFragment);
                        }

                    }

                }
            });


            // Hidden until a request fails or the reply reports an error. The retry button hides
            // it again and repeats doSearchRequest.
            rlErrorConnection = (RelativeLayout) view.findViewById(R.id.rlErrorConnection);
            rlErrorConnection.setVisibility(View.GONE);



            btnTryAgain = (Button) view.findViewById(R.id.btnTryAgain);
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rlErrorConnection.setVisibility(View.GONE);

                    // Do request search
                    doSearchRequest();
                }
            });

            // Do request search
            doSearchRequest();
        }

        return view;
    }

    /**
     * Handles only the location request code. A grant does nothing further, so the user repeats
     * the nearby search. A denial, or a cancelled request (which gives empty arrays), shows a
     * toast. Only the first result is checked, which is the fine-location permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){


                } else {
                    Toast toast = Toast.makeText(activity.getBaseContext(), "Permission required to find nearby", Toast.LENGTH_SHORT);
                    toast.show();
                }
                return;
            }

        }
    }

    /**
     * Asks the user to enable GPS and offers to open the location settings.
     * */
    private void buildAlertMessageNoGps() {
        // The No button just closes the dialog. Yes opens the system location settings.
        final MessageDialog dialog = new MessageDialog(activity, R.style.cust_ext_dialog);
        dialog.setMessage("Fitur ini membutuhkan GPS, apakah anda ingin mengaktifkan GPS ?");
        dialog.setButtonType(MessageDialog.BTN_YESNO);
        dialog.getBtnNo().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.getBtnYes().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the location settings while the dialog stays open. The user has to tap the
                // search button again after returning.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

        dialog.show();
    }

    /**
     * Parses a reply of the form {err_code, err_message, data:{q, restaurants, total}}. When
     * err_code is 0 and total is non-zero, each restaurant is appended to the list and the header
     * is shown. Any other err_code, or any JSON error, shows the error panel with a toast.
     */
    public void showResultQuery(String response){
        try {
            JSONObject resp = new JSONObject(response);
            int err_code = resp.getInt("err_code");
            String err_message = resp.getString("err_message");
            if (err_code == 0) {

                JSONObject data = resp.getJSONObject("data");
                String q = data.getString("q");
                JSONArray restaurants = data.getJSONArray("restaurants");

                int total_data = data.getInt("total");

                // The total field, not the array length, decides whether anything is shown; a
                // total of 0 leaves the list as it was.
                if(total_data != 0){
                    int total_restaurant = restaurants.length();

                    for(int i = 0; i < restaurants.length(); i++){
                        JSONObject restaurant = restaurants.getJSONObject(i);

                        // Every one of these keys must be present. A missing one throws
                        // JSONException, and the whole reply is then reported as a parser error.
                        String rest_id = restaurant.getString("restaurant_id");
                        String rest_code = restaurant.getString("restaurant_code");
                        String rest_name = restaurant.getString("restaurant_name");
                        String rest_logo = restaurant.getString("image_url");
                        String latitude = restaurant.getString("latitude");
                        String longitude = restaurant.getString("longitude");

                        Restaurant rest = new Restaurant(activity.getBaseContext(), rest_id, rest_code, rest_name);
                        rest.setImage(rest_logo);
                        rest.setAddress(restaurant.getString("address"));

                        // Entries are appended, not replaced, so the list accumulates whatever
                        // earlier replies added.
                        restaurantArrayList.add(rest);
                    }

                    adapterRestaurantList.notifyDataSetChanged();

                    // The header is added only after data has arrived, so an empty result shows no
                    // header.
                    listSuggest.addHeaderView(headerView);
                    listSuggest.setHeaderDividersEnabled(false);
                }
            } else {
                rlErrorConnection.setVisibility(View.VISIBLE);
                Toast toast = Toast.makeText(getContext(), "System Error", Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (JSONException e) {
            rlErrorConnection.setVisibility(View.VISIBLE);
            Toast toast = Toast.makeText(getContext(), "Parser Error", Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    // Form-encodes a request parameter value
    private static String encodeParam(Object value) {
        // String.valueOf turns null into the text "null" before encoding. UTF-8 is always
        // supported by Java, so the fallback that returns the raw text is not reached in practice.
        // Example: "nasi goreng" becomes "nasi+goreng".
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException uee) {
            return text;
        }
    }

    /**
     * Posts the current RestaurantSearch state to data/search and fills the recommendation list
     * from the reply. A new RequestQueue is created on every call and stopped once it answers.
     */
    public void doSearchRequest(){

        // The spinner stays visible until either listener below hides it.
        progressBarSuggest.setVisibility(View.VISIBLE);

        RestaurantSearch restaurantSearch = RestaurantSearch.getInstance();

        Api api = new Api();
        String url = api.getUrlServer() + "data/search";
        // The listeners below stop this queue through the queue field once the request completes.
        queue = Volley.newRequestQueue(getActivity().getBaseContext());

        // Builds a form body. q goes through encodeParam, while loc and sord are appended in their
        // plain string form. Example: the query "sate" gives "...&q=sate&sord=...&p=1".
        String request = "session_id=" + api.sessionId + "&loc=" + restaurantSearch.getLocation_id() + "&q=" + encodeParam(restaurantSearch.getQuery()) + "&sord=" + restaurantSearch.getSort();

        // Always asks for the first page of results.
        request += "&p=" + 1;

        // Log the parameters without the session id
        Log.d(TAG, request.substring(request.indexOf("&loc=")));

        // A final copy so that the anonymous getBody can read it.
        final String mRequest = request;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops the queue before parsing. showResultQuery then fills the list or shows the
                // error panel.
                queue.stop();
                showResultQuery(response);
                progressBarSuggest.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                // On a network or server failure, the error is printed and the retry panel is
                // shown instead of the list.
                queue.stop();
                System.out.println(err);

                Toast toast = Toast.makeText(activity.getBaseContext(), "Error Connection", Toast.LENGTH_SHORT);
                toast.show();

                progressBarSuggest.setVisibility(View.GONE);
                rlErrorConnection.setVisibility(View.VISIBLE);
            }
        }) {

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
        // The tag lets pending requests be cancelled as a group by TAG.
        stringRequest.setTag(TAG);

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Uses the cached view's window token, so the keyboard is hidden whenever this screen
        // pauses.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The nearby search's location updates end with the screen.
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }
}
