/*
 * Keeps a static, lazily created map from a category string to one FilterSearchList, and each
 * FilterSearchList holds FilterSearch entries by key. getInstance creates the outer map and the
 * category entry on first use, so every later call with the same category returns the same object.
 */
package seltavio.seltavio.data;

import java.util.HashMap;

public class FilterSearchList {
    HashMap<String, FilterSearch> filterSearchMap;
    protected String category;

    public static HashMap<String, FilterSearchList> instance = null;

    public static FilterSearchList getInstance(String category) {
        if (FilterSearchList.instance == null) {
            FilterSearchList.instance = new HashMap<>();
        }
        // This also replaces a category that was explicitly mapped to null, so getInstance never
        // returns null.
        if (FilterSearchList.instance.get(category) == null) {
            FilterSearchList.instance.put(category, new FilterSearchList());
        }
        return FilterSearchList.instance.get(category);
    }

    public FilterSearchList() {
        filterSearchMap = new HashMap<>();
    }

    public HashMap<String, FilterSearch> getFilterSearchMap() {
        return filterSearchMap;
    }

    public void setFilterSearchMap(HashMap<String, FilterSearch> filterSearchMap) {
        this.filterSearchMap = filterSearchMap;
    }

    /**
     * HashMap.put overwrites any entry that already has the same key.
     */
    public void addFilterSearchMap(String key, FilterSearch filterSearch) {
        this.filterSearchMap.put(key, filterSearch);
    }
}
