/*
 * Portrait screen with four filter tabs whose content comes from the server's data/filter
 * endpoint. PrefetchFilterData calls getFilter, which queues a Volley POST with the session id.
 * When err_code is 0, the response is given to one FilterFragment per entry in tabKeys, inside a
 * pager wrapped by a TabLayout. Selections live in per-key FilterSearchList singletons. Done
 * copies each item's selected flag into its added flag, registers every list with RestaurantSearch
 * and returns RESULT_OK. Reset clears every added flag and RestaurantSearch's filters, then
 * finishes without setting a result. Results for request code 1 are passed on to the fragment
 * whose key arrives in keyFragment.
 */
package seltavio.seltavio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.FilterSearch;
import seltavio.seltavio.data.FilterSearchList;
import seltavio.seltavio.data.RestaurantSearch;
import seltavio.seltavio.fragments.FilterFragment;
import seltavio.seltavio.fragments.MyFragment;
import seltavio.seltavio.fragments.SearchTabFragment;
import seltavio.seltavio.helpers.Style;

public class FilterActivity extends AppCompatActivity{

    private static final String TAG = FilterActivity.class.getSimpleName();
    ViewPagerAdapter adapter;
    MainViewPager viewPager;
    TabLayout tabLayout;
    /**
     * The order of these keys fixes each tab's position, the order in which fragments are
     * inserted, the labels array in getFilter, and the lookup by index in onActivityResult.
     */
    ArrayList<String> tabKeys;
    /**
     * Shown from onCreate until the filter request answers, whether it succeeds or fails.
     */
    ProgressBar spinner;
    /**
     * The filter request's queue, stopped when this screen is destroyed.
     */
    RequestQueue queue;
    /**
     * Sent back as the stateFrom extra when Done is pressed.
     */
    public static String state = "Filter";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        tabKeys = new ArrayList<String>();
        // The keys must be filled before the prefetch starts, because setupViewPager and the
        // button handlers iterate over them.
        tabKeys.add(0, "cuisine");
        tabKeys.add(1, "food");
        tabKeys.add(2, "restaurant_types");
        tabKeys.add(3, "facilities");

        MTextView tvToolbarTitle = (MTextView) findViewById(R.id.tvToolbarTitle);
        Style.toolbarTitle(this, tvToolbarTitle);

        spinner  = (ProgressBar) findViewById(R.id.progressBar);
        spinner.setVisibility(View.VISIBLE);

        ImageView btnBack = (ImageView ) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterActivity.this.finish();
            }
        });

        // The task only calls getFilter off the main thread. getFilter merely queues the request,
        // and Volley delivers the response and error callbacks on the main thread, where the views
        // are changed.
        PrefetchFilterData prefetchData = new PrefetchFilterData();
        prefetchData.execute();

        MTextView btnReset = (MTextView ) findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For each key, sets added to false on every top-level entry and, for entries with
                // isMoreItem, on every detail entry. The selected flags are left as they are.
                for(int i = 0; i < tabKeys.size(); i++) {

                    HashMap<String, FilterSearch> filterSearchHashMap = FilterSearchList.getInstance(tabKeys.get(i)).getFilterSearchMap();
                    Iterator it = filterSearchHashMap.entrySet().iterator();
                    while(it.hasNext()) {
                        Map.Entry<String, FilterSearch> pair = (Map.Entry<String, FilterSearch>)it.next();
                        String key = pair.getKey();
                        FilterSearch filterSearch = pair.getValue();
                        FilterSearchList.getInstance(tabKeys.get(i)).getFilterSearchMap().get(key).setAdded(false);
                        if(filterSearch.isMoreItem()) {
                            HashMap<String, FilterSearch> filterSearchHashMapDetail = filterSearch.getDetails();
                            Iterator itDetail = filterSearchHashMapDetail.entrySet().iterator();
                            while(itDetail.hasNext()) {
                                Map.Entry<String, FilterSearch> pairDetail = (Map.Entry<String, FilterSearch>) itDetail.next();
                                String keyDetail = pairDetail.getKey();
                                FilterSearch filterSearchDetail = pairDetail.getValue();
                                FilterSearchList.getInstance(tabKeys.get(i)).getFilterSearchMap().get(key).getDetails().get(keyDetail).setAdded(false);
                            }
                        }

                    }
                }
                // Clears the filter lists held by RestaurantSearch as well, so a later search
                // carries none of them.
                RestaurantSearch.getInstance().resetFilterSearchList();
                FilterActivity.this.finish();
            }
        });

        ImageView btnDone = (ImageView ) findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets each entry's added flag to its current selected flag, with detail entries
                // treated the same way. For example, an entry with selected true and added false
                // ends with added true, and a deselected entry ends with added false.
                for (int i = 0; i < tabKeys.size(); i++) {
                    HashMap<String, FilterSearch> filterSearchHashMap = FilterSearchList.getInstance(tabKeys.get(i)).getFilterSearchMap();
                    Iterator it = filterSearchHashMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, FilterSearch> pair = (Map.Entry<String, FilterSearch>) it.next();
                        FilterSearch f = pair.getValue();
                        String key = pair.getKey();
                        FilterSearchList.getInstance(tabKeys.get(i)).getFilterSearchMap().get(key).setAdded(f.isSelected());
                        if(f.isMoreItem()) {
                            HashMap<String, FilterSearch> filterSearchHashMapDetail = f.getDetails();
                            Iterator itDetail = filterSearchHashMapDetail.entrySet().iterator();
                            while(itDetail.hasNext()) {
                                Map.Entry<String, FilterSearch> pairDetail = (Map.Entry<String, FilterSearch>) itDetail.next();
                                String keyDetail = pairDetail.getKey();
                                FilterSearch filterSearchDetail = pairDetail.getValue();
                                FilterSearchList.getInstance(tabKeys.get(i)).getFilterSearchMap().get(key).getDetails().get(keyDetail).setAdded(filterSearchDetail.isSelected());
                            }
                        }
                    }
                    // Each key's list is registered with RestaurantSearch only after all of its
                    // flags have been synced.
                    RestaurantSearch.getInstance().addFilterSearchList(tabKeys.get(i), FilterSearchList.getInstance(tabKeys.get(i)));
                }
                Intent intent = new Intent();
                // The caller gets the fragment id of SearchTabFragment and the state name along
                // with RESULT_OK.
                intent.putExtra("fragmentId", SearchTabFragment.fragmentID);
                intent.putExtra("stateFrom", state);
                setResult(RESULT_OK, intent);
                FilterActivity.this.finish();
            }
        });
    }

    /**
     * Builds one FilterFragment per key, in tabKeys order. Each fragment gets the whole response
     * plus its own key as arguments.
     */
    private void setupViewPager(ViewPager viewPager, String response) {
        adapter = new FilterActivity.ViewPagerAdapter(getSupportFragmentManager());
        for(int i = 0; i < tabKeys.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putString("response", response);
            bundle.putString("key", tabKeys.get(i));
            FilterFragment myFragment = new FilterFragment();
            myFragment.setArguments(bundle);
            adapter.insertNewFragment(myFragment);
        }
        viewPager.setAdapter(adapter);
    }

    public void getFilter() {
        Api api = new Api();
        // The endpoint is the server base URL from Api followed by "data/filter".
        final String url = api.getUrlServer() + "data/filter";
        queue = Volley.newRequestQueue(getBaseContext());
        // A form-style body holding only the session id. getBody below sends it as UTF-8 bytes.
        String request = "session_id=" + Api.sessionId;

        final String mRequest = request;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    int err_code = resp.getInt("err_code");
                    String err_message = resp.getString("err_message");
                    // An err_code of 0 is the only case that builds the tabs. The progress spinner
                    // is hidden after any answer, and after a failed request too.
                    if (err_code == 0) {
                        // Matched to tabKeys by index. setupWithViewPager creates one tab per
                        // adapter page, so getTabAt(0) to getTabAt(3) exist once the four
                        // fragments are added.
                        String[] labels = new String[]{"Masakan", "Makanan", "Kuliner", "Fasilitas"};
                        tabLayout = (TabLayout) FilterActivity.this.findViewById(R.id.tabs);
                        viewPager = (MainViewPager) FilterActivity.this.findViewById(R.id.view_pager);
                        // Paging is switched off on the custom pager before the adapter is set.
                        viewPager.setPagingEnabled(false);
                        setupViewPager(viewPager, response);
                        tabLayout.setupWithViewPager(viewPager);
                        for (int i = 0; i < labels.length; i++) {
                            tabLayout.getTabAt(i).setText(labels[i]);
                        }
                        tabLayout.getTabAt(0).select();
                    } else {
                        // A non-zero err_code only prints the message. No tabs are built, and the
                        // spinner below is still hidden.
                        System.out.print(err_message);
                    }

                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                    Toast.makeText(getBaseContext(), "Parser Error", Toast.LENGTH_SHORT).show();
                }
                spinner.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.getMessage());
                Toast.makeText(getBaseContext(), "Error Connection", Toast.LENGTH_SHORT).show();
                spinner.setVisibility(View.GONE);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // mRequest is built by string concatenation, so the null branch is not taken
                    // here.
                    return mRequest == null ? null : mRequest.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequest, "utf-8");
                    return null;
                }
            }
        };

        queue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Stops the dispatcher threads of the queue created by getFilter. The null check
            // covers the case where getFilter never ran.
            queue.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from request code 1 are passed on. The keyFragment extra names a tab key,
        // and its index in tabKeys picks the fragment from the adapter; for example, "food" picks
        // position 1.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            Bundle b = data.getExtras();
            if (b != null) {
                String keyFragment = (String) b.getSerializable("keyFragment");
                int fragmentId = tabKeys.indexOf(keyFragment);
                MyFragment myFragment = adapter.getItem(fragmentId);
                FilterFragment filterFragment = (FilterFragment) myFragment;
                filterFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Keeps the fragments in the order they were inserted and uses tabKeys as their titles, so
     * position i belongs to tabKeys.get(i).
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<MyFragment> mFragmentList = new ArrayList<MyFragment>();
        ArrayList<String> titles = tabKeys;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public MyFragment getItem(int position) {
            // Returns the stored instance rather than a new one, and stamps it with the key at
            // that position, which getItemPosition reads back later.
            MyFragment currFragment = mFragmentList.get(position);
            currFragment.setTitle(titles.get(position));
            return currFragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public int getItemPosition (Object item){
            int position;
            MyFragment fragment = (MyFragment )item;
            String title = fragment.getTitle();
            // Finds the position by looking up the fragment's title in tabKeys. A title not in the
            // list gives -1, which becomes POSITION_NONE so the pager drops that page.
            position = titles.indexOf(title);
            Log.d(TAG, String.valueOf(position));
            return position >= 0 ? position : POSITION_NONE;
        }

        public void insertNewFragment(MyFragment fragment) {
            mFragmentList.add(fragment);
        }
    }

    /**
     * Exists only to start getFilter from a background thread. It returns nothing, and the
     * request's own listeners handle the outcome.
     */
    private class PrefetchFilterData extends AsyncTask<String, Void, Void>{
        @Override
        protected Void doInBackground(String... params) {
            getFilter();
            return null;
        }
    }
}
