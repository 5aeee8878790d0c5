/*
 * Lists the filter options for one category, chosen by the "key" argument, parsed from the JSON
 * "response" argument. Each entry under data.<key> becomes a FilterSearch row, and for "cuisine"
 * and "food" its nested "cuisines" or "foods" entries become detail items. The selected and added
 * flags are restored from the shared FilterSearchList for that key, and every rebuilt item is
 * stored back into it, so that list carries the user's choices between visits. When a detail
 * screen returns a result, onActivityResult reads that shared state again and writes the labels of
 * the added details into the matching visible row.
 */
package seltavio.seltavio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.R;
import seltavio.seltavio.data.AdapterFilterSearch;
import seltavio.seltavio.data.FilterSearch;
import seltavio.seltavio.data.FilterSearchList;

public class FilterFragment extends MyFragment {

    /**
     * Backs the adapter; rows appear once this list has been filled and notifyDataSetChanged has
     * run.
     */
    ArrayList<FilterSearch> filterItems;
    ArrayAdapter<FilterSearch> adapter;
    View viewFilter;
    ListView filterList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        viewFilter   = inflater.inflate(R.layout.fragment_filter, container, false);

        // get fragment arguments
        String key = getArguments().getString("key");
        String response = getArguments().getString("response");

        // A fresh list is built each time the view is created, so rows are not duplicated when the
        // fragment is shown again.
        filterItems = new ArrayList<>();

        filterList = (ListView) viewFilter.findViewById(R.id.list_filter);
        adapter = new AdapterFilterSearch(viewFilter.getContext(),filterItems);
        filterList.setAdapter(adapter);

        // set data to listview
        try {
            JSONObject resp = new JSONObject(response);
            JSONObject data = null;
            JSONObject items = null;

            data = resp.getJSONObject("data");
            items = data.getJSONObject(key);

            // Row order follows the iteration order of the JSON object's keys.
            Iterator<?> keyItems = items.keys();

            while( keyItems.hasNext() ){
                // The JSON key serves as the item's id and as its lookup key in FilterSearchList.
                String keyStr = (String)keyItems.next();
                JSONObject currItem = items.getJSONObject(keyStr);
                FilterSearch filterSearch = new FilterSearch();
                filterSearch.setId(keyStr);
                filterSearch.setSlug(currItem.getString("slug"));
                filterSearch.setLabel(currItem.getString("name"));
                filterSearch.setKeyFragment(key);

                // temporary data filter search
                boolean isSelected = false;
                boolean isAdded = false;
                // Looks up the entry saved for this id on an earlier pass; without it, rebuilding
                // the list would drop the user's selections.
                FilterSearch tempFilterSearch = FilterSearchList.getInstance(key).getFilterSearchMap().get(keyStr);
                if (tempFilterSearch != null){
                    isSelected = tempFilterSearch.isSelected();
                    isAdded = tempFilterSearch.isAdded();
                }
                filterSearch.setSelected(isSelected);
                filterSearch.setAdded(isAdded);

                JSONObject details =  null;
                boolean moreItem = false;
                // Only "cuisine" and "food" have sub-items. For any other key, details stays null
                // and moreItem stays false, so the detail loop below is skipped.
                if ("cuisine".equals(key)){
                    details = currItem.getJSONObject("cuisines");
                    if (details.length()>0){
                        moreItem = true;
                    }
                }
                else if ("food".equals(key)){
                    details = currItem.getJSONObject("foods");
                    if (details.length()>0){
                        moreItem = true;
                    }
                }
                filterSearch.setMoreItem(moreItem);

                // Each sub-item is marked as a detail, points to its parent through keyStr, and
                // restores its flags from the saved parent's details map.
                if (moreItem){
                    Iterator<?> keyDetailItems = details.keys();
                    while (keyDetailItems.hasNext()){
                        String keyDetailStr = (String)keyDetailItems.next();
                        JSONObject currDetailItem = details.getJSONObject(keyDetailStr);
                        FilterSearch filterSearchDetail = new FilterSearch();
                        filterSearchDetail.setKeyFragment(key);
                        filterSearchDetail.setId(keyDetailStr);
                        filterSearchDetail.setSlug(currDetailItem.getString("slug"));
                        filterSearchDetail.setLabel(currDetailItem.getString("name"));
                        filterSearchDetail.setDetail(true);
                        filterSearchDetail.setParentId(keyStr);

                        // temporary data
                        boolean isSelectedDetail = false;
                        boolean isAddedDetail = false;
                        if (tempFilterSearch != null){
                            FilterSearch tempFilterSearchDetail = tempFilterSearch.getDetails().get(keyDetailStr);
                            if (tempFilterSearchDetail != null){
                                isSelectedDetail = tempFilterSearchDetail.isSelected();
                                isAddedDetail = tempFilterSearchDetail.isAdded();
                            }
                        }
                        filterSearchDetail.setSelected(isSelectedDetail);
                        filterSearchDetail.setAdded(isAddedDetail);

                        filterSearch.addDetails(keyDetailStr, filterSearchDetail);
                    }
                }

                // Stores the rebuilt item under its id so that the next build and onActivityResult
                // find it.
                FilterSearchList.getInstance(key).addFilterSearchMap(keyStr, filterSearch);
                filterItems.add(filterSearch);
            }

            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            // On a parse error, the rows added so far stay in the list and the view is still
            // returned.
            System.out.println("Error"+e.getMessage());
        }

        return viewFilter;
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // The result extras carry the parent item's id and its category key, which together select
        // the stored entry.
        Bundle b = data.getExtras();

        String id = (String) b.getSerializable("id");
        String keyFragment = (String) b.getSerializable("keyFragment");

        FilterSearch filterSearch = FilterSearchList.getInstance(keyFragment).getFilterSearchMap().get(id);
        HashMap<String, FilterSearch> filterSearchHashMap = filterSearch.getDetails();

        // The row position is stored on the item as a string, and it must parse as an integer for
        // the child lookup below.
        String positionItem = filterSearch.getPositionItem();

        // Joins the labels of added details with ", ", in HashMap iteration order; for example,
        // added details A and C give "A, C". i counts the labels appended so the separator goes
        // only between them.
        int i = 0;
        String selectedItems = "";
        Iterator<Map.Entry<String, FilterSearch>> it = filterSearchHashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, FilterSearch> pair = it.next();
            FilterSearch currFilterSearch = pair.getValue();
            if (currFilterSearch.isAdded()){
                if (i!=0){
                    selectedItems += ", ";
                }
                selectedItems += currFilterSearch.getLabel();
                i++;
            }
        }

        // getChildAt indexes only the views on screen, so the first visible position is
        // subtracted; for example, item 7 with item 5 at the top gives child 2. A row that is off
        // screen gives null and is left unchanged.
        View view = filterList.getChildAt(Integer.parseInt(positionItem)-filterList.getFirstVisiblePosition());

        if(view != null){
            TextView txtSelected = (TextView) view.findViewById(R.id.txtSelected);
            txtSelected.setText(selectedItems);
        }
    }

}
