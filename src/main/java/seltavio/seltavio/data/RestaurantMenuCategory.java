/*
 * A named group of menu items; the list is set whole by the caller.
 */
package seltavio.seltavio.data;

import java.util.ArrayList;

/**
 * A named group of a restaurant's menu items.
 */
public class RestaurantMenuCategory {
    private String name;
    /**
     * Null until setRestaurantMenuArrayList is called; the getter hands back the same list that
     * was set.
     */
    private ArrayList<RestaurantMenu> restaurantMenuArrayList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<RestaurantMenu> getRestaurantMenuArrayList() {
        return restaurantMenuArrayList;
    }

    public void setRestaurantMenuArrayList(ArrayList<RestaurantMenu> restaurantMenuArrayList) {
        this.restaurantMenuArrayList = restaurantMenuArrayList;
    }
}
