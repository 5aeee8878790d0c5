/*
 * Declares a single no-argument callback, onLoadMore, with no return value.
 */
package seltavio.seltavio.data;

public interface AdapterRestaurantInterface {
    void onLoadMore();
}
