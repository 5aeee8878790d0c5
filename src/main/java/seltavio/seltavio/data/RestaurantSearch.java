/*
 * Keeps one lazily created object holding the current restaurant search: location, query text,
 * sort choice, coordinates, and a map from category to FilterSearchList. The sort is chosen by the
 * index sortId into two parallel lists, one of labels and one of keys. getSort derives the key
 * from sortId each time it is called, instead of returning a stored value.
 */
package seltavio.seltavio.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RestaurantSearch {
    public static RestaurantSearch instance = null;


    protected String location_id;
    protected String location_name;
    protected String queryOption;
    protected String sort;
    protected int sortId;
    protected String longitude;
    protected String latitude;
    protected String query;
    List<String> sortList;
    List<String> sortListKey;

    protected HashMap<String, FilterSearchList> filterSearchList;

    public static RestaurantSearch getInstance() {
        if (RestaurantSearch.instance == null) {
            RestaurantSearch.instance = new RestaurantSearch();
        }
        return RestaurantSearch.instance;
    }

    public RestaurantSearch() {
        // The constructor sets a fixed default location id. location_name, query and the
        // coordinates start null.
        this.location_id = "r_139";
        this.sortId = 0;
        // sortList and sortListKey are parallel lists: index 0 pairs "A-Z" with "az", and index 1
        // pairs "Z-A" with "za". To add an option, add it to both lists at the same index.
        this.sortList = new ArrayList<>();
        this.sortList.add("A-Z");
        this.sortList.add("Z-A");

        this.sortListKey = new ArrayList<>();
        this.sortListKey.add("az");
        this.sortListKey.add("za");

        this.filterSearchList = new HashMap<>();
    }

    public String getLocation_id() {
        return this.location_id;
    }

    public void setLocation_id(String id) {
        this.location_id = id;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getSort() {
        // Overwrites sort with the key at sortId, so a value passed to setSort is lost on the next
        // call. For example, sortId 1 returns "za". A sortId outside 0 to 1 throws
        // IndexOutOfBoundsException.
        this.sort = this.sortListKey.get(this.sortId);
        return this.sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getQuery() {
        // A null query is returned as "", so callers never receive null here.
        return this.query == null ? "" : this.query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getSortId() {
        return sortId;
    }

    /**
     * The index is stored without a range check. A bad value fails only later, in getSort.
     */
    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public List<String> getSortList() {
        return sortList;
    }

    public List<String> getSortListKey() {
        return sortListKey;
    }

    public HashMap<String, FilterSearchList> getFilterSearchList() {
        return filterSearchList;
    }

    public void setFilterSearchList(HashMap<String, FilterSearchList> filterSearchList) {
        this.filterSearchList = filterSearchList;
    }

    /**
     * put replaces any FilterSearchList already stored for the category. This map is separate from
     * the static cache in FilterSearchList unless the caller adds the same object.
     */
    public void addFilterSearchList(String category,FilterSearchList  filterSearchList) {
        this.filterSearchList.put(category,filterSearchList);
    }

    public void resetFilterSearchList() {
        // Replaces the map with a new empty one. A map obtained earlier from getFilterSearchList
        // keeps its old entries.
        this.filterSearchList = new HashMap<>();
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getQueryOption() {
        return queryOption;
    }

    public void setQueryOption(String queryOption) {
        this.queryOption = queryOption;
    }

    @Override
    public String toString() {
        // Prints the stored sort field, which stays null until getSort or setSort is called.
        // Coordinates and queryOption are not included.
        return "RestaurantSearch{" +
                "location_id='" + location_id + '\'' +
                ", location_name='" + location_name + '\'' +
                ", sort='" + sort + '\'' +
                ", sortId=" + sortId +
                ", query='" + query + '\'' +
                ", sortList=" + sortList +
                ", sortListKey=" + sortListKey +
                ", filterSearchList=" + filterSearchList +
                '}';
    }
}
