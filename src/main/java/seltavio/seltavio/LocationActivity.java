/*
 * Shows a paged, searchable list of locations fetched from the server and hands the tapped one
 * back to the caller. The first page is requested through PrefetchLocationData, and every page
 * goes through getLocation, which queues a tagged Volley POST. processResult parses each reply,
 * appends its rows to locationItems, advances page and clears flag_loading. Scrolling to the
 * bottom then fetches the next page for submittedQuery while page does not exceed total_page. A
 * submitted search cancels pending requests and restarts the list at page 1. A tap stores the
 * location in the RestaurantSearch singleton and finishes with RESULT_OK.
 */
package seltavio.seltavio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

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

import seltavio.seltavio.api.Api;
import seltavio.seltavio.data.AdapterLocation;
import seltavio.seltavio.data.Location;
import seltavio.seltavio.data.RestaurantSearch;
import seltavio.seltavio.fragments.SearchTabFragment;

public class LocationActivity extends AppCompatActivity {
    private static final String TAG = LocationActivity.class.getSimpleName();
    private ProgressBar spinner;
    /**
     * Sent back as the "stateFrom" extra so the receiver can tell which screen produced the
     * result.
     */
    public static String state  =   "Location";
    /**
     * Starts true so scroll callbacks cannot request a page before the first reply arrives. It is
     * cleared only by a successful processResult or by the error listener.
     */
    boolean flag_loading    =   true;
    /**
     * The next page to request. total_page stays 0 until the first reply, so until then the scroll
     * check page <= total_page fails.
     */
    int page    =   1;
    int total_page  =   0;

    ArrayList<Location>  locationItems;
    ArrayAdapter<Location> adapter;
    ListView listLocation;
    SearchView searchLocation;
    SwipeRefreshLayout swipeListLocation;
    /**
     * The last submitted search text, which later pages are loaded for.
     */
    String submittedQuery  =   "";
    /**
     * One request queue for this screen, stopped when it is destroyed.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        spinner = (ProgressBar)findViewById(R.id.progressBar);
        spinner.setVisibility(View.VISIBLE);

        locationItems       =   new ArrayList<>();
        listLocation        =   (ListView)findViewById(R.id.listLocation);
        adapter             =   new AdapterLocation(this,locationItems);
        listLocation.setAdapter(adapter);
        queue               =   Volley.newRequestQueue(getBaseContext());
        listLocation.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen. For example, with firstVisibleItem 12 and
                // visibleItemCount 8 out of 20 rows, 12 + 8 = 20. An empty list is excluded.
                if (((firstVisibleItem+visibleItemCount)==totalItemCount) && (totalItemCount!=0)) {
                    if (flag_loading == false) {
                        // For example, after two pages page is 3. With total_page 3 one more
                        // request is sent; after it page becomes 4 and loading stops.
                        if (page <= total_page) {
                            // Set before the request because onScroll fires repeatedly while the
                            // bottom is visible, and each call would otherwise send a duplicate
                            // request.
                            flag_loading =  true;
                            loadMoreLocation();
                        }
                    }
                }
            }
        });
        listLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes locationItems directly because the adapter was built over that
                // same list.
                Location selectedLocation = locationItems.get(position);
                String location_name    =   selectedLocation.getLabel();
                String location_id  =   selectedLocation.getId();

                // The chosen location travels through the singleton; the result intent carries
                // only fragmentId and stateFrom.
                RestaurantSearch    rsInit  =   RestaurantSearch.getInstance();
                rsInit.setLocation_id(location_id);
                rsInit.setLocation_name(location_name);

                Intent returnIntent = new Intent();
                returnIntent.putExtra("fragmentId", SearchTabFragment.fragmentID);
                returnIntent.putExtra("stateFrom", state);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // The task only queues a Volley request. Volley does the network work, and its listeners
        // run on the main thread, where they touch views.
        PrefetchLocationData task = new PrefetchLocationData();
        task.execute("start");

        ImageView btnClose  =   (ImageView)findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchLocation        =   (SearchView)findViewById(R.id.search_location);
        searchLocation.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new search starts again at page 1 and empties the list before results arrive;
                // the answers still pending for the earlier list are dropped, so the initial
                // load's spinner goes too. Returning false lets the SearchView do its default
                // handling.
                queue.cancelAll(TAG);
                spinner.setVisibility(View.GONE);
                page    =   1;
                adapter.clear();
                adapter.notifyDataSetChanged();

                submittedQuery  =   query;
                getLocation("on_query",query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false on each keystroke means only a submitted query reloads the list.
                return false;
            }
        });
    }
    /**
     * Builds a form-encoded body from the session id, the current page and an optional q, then
     * queues a POST. state only decides whether the reply hides the initial spinner.
     */
    public void getLocation(final String state,final String query){
        Api api = new Api();
        String url = api.getUrlServer() + "data/location";

        // page is read at build time, so callers must set it first; a new search resets it to 1
        // before calling.
        String  request     =   "session_id="+Api.sessionId+"&page="+String.valueOf(page);
        // An empty query leaves q out entirely, as for the initial load and for paging before any
        // search.
        if (query.length() > 0) {
            // the query is user input, so it is form-encoded before being appended
            try {
                request +=  "&q="+URLEncoder.encode(query, "utf-8");
            } catch (UnsupportedEncodingException uee) {
                request +=  "&q="+query;
            }
        }
        final String    mRequest    =   request;
        // StringRequest sends getBody as the POST body, and Volley's default body content type is
        // form-urlencoded UTF-8, matching the string built above.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        processResult(response);
                        // Only the "start" load showed the spinner, so only its reply hides it.
                        if (state.equalsIgnoreCase("start")) {
                            spinner.setVisibility(View.GONE);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the page is not advanced, and flag_loading is cleared so the
                        // next scroll to the bottom asks for the same page again.
                        System.out.println(error.getMessage());
                        flag_loading = false;
                        if (state.equalsIgnoreCase("start")) {
                            spinner.setVisibility(View.GONE);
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
        // The tag lets onQueryTextSubmit cancel every pending request from this screen with
        // cancelAll(TAG).
        stringRequest.setTag(TAG);
        queue.add(stringRequest);
    }
    public void loadMoreLocation(){
        // Paging continues the current search. Before any search submittedQuery is "", so pages of
        // the unfiltered list are fetched.
        getLocation("load_more",submittedQuery);
    }
    /**
     * Expects JSON with err_code, err_message and data holding items (each with id and text) and
     * total_page; err_code 0 means success. A missing key or malformed text throws JSONException,
     * which is only printed. Then nothing is appended, page is not advanced and flag_loading stays
     * true, so scrolling sends no further requests.
     */
    public void processResult(String response){
        try{
            JSONObject  resp    =   new JSONObject(response);
            int err_code        =   resp.getInt("err_code");
            String err_message  =   resp.getString("err_message");

            if (err_code == 0) {
                JSONObject data         =    resp.getJSONObject("data");

                JSONArray items         =   data.getJSONArray("items");
                int     total_data      =   data.getInt("total_data");
                // Overwritten by every reply, so the latest response decides how many pages exist.
                total_page              =   data.getInt("total_page");

                for (int i=0;i<items.length();i++) {
                    JSONObject item     =   items.getJSONObject(i);

                    Location    locTemp =   new Location();
                    locTemp.setId(item.getString("id"));
                    locTemp.setLabel(item.getString("text"));
                    locationItems.add(locTemp);
                }

                // page advances only after the rows were added, so a failed or rejected reply
                // leaves the same page to request.
                page++;
                adapter.notifyDataSetChanged();
                flag_loading = false;
            }else {
                // A non-zero err_code only prints the message; page and flag_loading stay as they
                // were.
                System.out.print(err_message);
            }
        }catch (JSONException e){
            System.out.println(e.getMessage());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch threads so no further queued requests are sent after the
        // screen is gone.
        queue.stop();
    }

    /**
     * Receives the load state as params[0], "start" here, and passes an empty query.
     */
    private class PrefetchLocationData extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String state    =   params[0];
            getLocation(state,"");
            return null;
        }

    }
}
