/*
 * Shows the sub-options of one filter entry and commits their selection when the user taps Done.
 * The entry is looked up in the shared FilterSearchList instance for the intent's keyFragment, by
 * the intent's id, and its details fill a ListView through AdapterFilterSearch. On Done, each
 * detail's selected flag is copied into its added flag. The activity then returns RESULT_OK with
 * the same keyFragment and id so the caller can find the same entry again.
 */
package seltavio.seltavio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import seltavio.seltavio.data.AdapterFilterSearch;
import seltavio.seltavio.data.FilterSearch;
import seltavio.seltavio.data.FilterSearchList;

public class FilterDetailActivity extends AppCompatActivity {

    private static final String TAG = FilterDetailActivity.class.getSimpleName();
    String id;
    ListView filterList;

    ArrayList<FilterSearch> filterItems;
    ArrayAdapter <FilterSearch> adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // Both extras must be present and match an existing entry, because filterSearch is
        // dereferenced below with no null check.
        id = getIntent().getStringExtra("id");
        keyFragment = getIntent().getStringExtra("keyFragment");
        final FilterSearch filterSearch = FilterSearchList.getInstance(keyFragment).getFilterSearchMap().get(id);

        TextView txtTitle   =   (TextView)  findViewById(R.id.toolbar_title);
        txtTitle.setText(filterSearch.getLabel());

        ImageView btnBack   =   (ImageView)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter wraps this very list, so rows added to filterItems appear only after
        // notifyDataSetChanged.
        filterItems =   new ArrayList<FilterSearch>();

        filterList  =   (ListView)  findViewById(R.id.list_filter);
        adapter     =   new AdapterFilterSearch(getBaseContext(),filterItems);
        filterList.setAdapter(adapter);

        // Entries without more items have no details to show, and the list stays empty.
        if (filterSearch.isMoreItem() == true) {
            System.out.println(filterSearch.toString());
            HashMap<String,FilterSearch>   filterSearchHashMap    =   filterSearch.getDetails();
            // The details come from a HashMap, so the rows appear in whatever order its iteration
            // gives, not in a fixed order.
            Iterator it = filterSearchHashMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String,FilterSearch> pair = (Map.Entry)it.next();
                filterItems.add(pair.getValue());
            }

            adapter.notifyDataSetChanged();
        }


        ImageView btnDone   =   (ImageView)findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is fetched again from the shared list at click time rather than
                // reusing filterSearch, so the flags are written to whatever the map holds now.
                HashMap<String,FilterSearch>   filterSearchHashMap    =   FilterSearchList.getInstance(keyFragment).getFilterSearchMap().get(id).getDetails();
                Iterator it = filterSearchHashMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String,FilterSearch> pair = (Map.Entry)it.next();

                    FilterSearch    f   =   pair.getValue();
                    String  keyDetailStr    =   pair.getKey();

                    // Selection becomes the committed added state only here; leaving through the
                    // back button finishes without copying, so added keeps its earlier values.
                    FilterSearchList.getInstance(keyFragment).getFilterSearchMap().get(id).getDetails().get(keyDetailStr).setAdded(f.isSelected());

                }

                // The caller receives only the two lookup keys; it reads the updated flags from
                // the shared FilterSearchList itself.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("keyFragment", keyFragment);
                returnIntent.putExtra("id", id);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }
    /**
     * Declared after onCreate but assigned there before either click handler can read it.
     */
    String keyFragment;
}
