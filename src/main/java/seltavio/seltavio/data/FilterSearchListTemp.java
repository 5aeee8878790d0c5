/*
 * Has the same structure as FilterSearchList but its own static map, so the object returned for a
 * category here is separate from the one FilterSearchList returns for that category. getInstance
 * creates the map and the entry on first use, and later calls reuse them.
 */
package seltavio.seltavio.data;

import java.util.HashMap;

public class FilterSearchListTemp {
    HashMap<String, FilterSearch> filterSearchMap;
    protected String category;
    protected boolean test = true ;

    public static HashMap<String, FilterSearchListTemp> instance = null;

    public static FilterSearchListTemp getInstance(String category) {
        if (FilterSearchListTemp.instance == null) {
            FilterSearchListTemp.instance = new HashMap<>();
        }
        // Also replaces a category that was mapped to null, so the method never returns null.
        if (FilterSearchListTemp.instance.get(category) == null) {
            FilterSearchListTemp.instance.put(category, new FilterSearchListTemp());
        }
        return FilterSearchListTemp.instance.get(category);
    }

    public FilterSearchListTemp() {
        this.filterSearchMap = new HashMap<>();
    }

    public HashMap<String, FilterSearch> getFilterSearchMap() {
        return filterSearchMap;
    }

    public void setFilterSearchMap(HashMap<String, FilterSearch> filterSearchMap) {
        this.filterSearchMap = filterSearchMap;
    }

    /**
     * An existing entry with the same key is overwritten.
     */
    public void addFilterSearchMap(String key, FilterSearch  filterSearch) {
        this.filterSearchMap.put(key,filterSearch);
    }
}
