/*
 * Shows restaurant logos as cards in a RecyclerView. Tapping a card builds a
 * RestaurantDetailFragment for that restaurant and hands it to the fragment tagged
 * "HomeTabFragment", which places it in the home container. clearAll empties the shared list and
 * tells the RecyclerView about the removed range.
 */
package seltavio.seltavio.data;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import seltavio.seltavio.MainActivity;
import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.component.ResizableImageView;
import seltavio.seltavio.fragments.MyFragment;
import seltavio.seltavio.fragments.RestaurantDetailFragment;

public class AdapterNewRestaurant extends RecyclerView.Adapter<AdapterNewRestaurant.RestaurantViewHolder> {

    private Context mContext;
    private List<Restaurant> restaurantList;

    public class RestaurantViewHolder extends RecyclerView.ViewHolder {

        public MTextView restaurant_id;
        public ResizableImageView restaurant_logo;

        /**
         * The whole card is the tap target for opening the restaurant's detail.
         */
        private CardView container;

        public RestaurantViewHolder(View view) {
            super(view);
            container = (CardView) view.findViewById(R.id.newfood_card_view);
            restaurant_logo = (ResizableImageView) view.findViewById(R.id.imageView);
            restaurant_id = (MTextView) view.findViewById(R.id.restaurant_id);
        }

    }

    public AdapterNewRestaurant(Context mContext, List<Restaurant> restaurantList) {
        this.mContext = mContext;
        this.restaurantList = restaurantList;
    }

    /**
     * Removes items from the front, one per original element, then sends a single range
     * notification. Example: 5 items give 5 removals and notifyItemRangeRemoved(0, 5). An empty
     * list sends nothing. The list must allow removal.
     */
    public void clearAll(){
        int size = restaurantList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                restaurantList.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.newrestaurant_card, parent, false);

        return new RestaurantViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder holder, int position) {

        final Restaurant restaurant = restaurantList.get(position);

        Glide.clear(holder.restaurant_logo);
        // The application context ties the load to the app's lifetime rather than the activity's;
        // clear cancels a pending load on a recycled holder.
        Glide.with(mContext.getApplicationContext())
                .load(restaurant.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(holder.restaurant_logo);

        // Set again on each bind, so the listener holds the restaurant now shown in this holder.
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The key joins a prefix with the restaurant id; id "12" gives "stateHomeTab_12".
                RestaurantDetailFragment restaurantDetailFragment = RestaurantDetailFragment.getInstance("stateHomeTab_" + restaurant.getId());

                Bundle bundle = new Bundle();

                bundle.putString("restaurant_id", restaurant.getId());
                // Records the tag of the hosting tab fragment, the same tag that is looked up
                // below.
                bundle.putString("state_fragment", "HomeTabFragment");

                restaurantDetailFragment.setArguments(bundle);

                MainActivity mainActivity;

                // Navigation happens only when the context is MainActivity; in any other context
                // the tap does nothing.
                if (mContext instanceof MainActivity) {
                    mainActivity = (MainActivity) mContext;
                    MyFragment homeTabFragment = (MyFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("HomeTabFragment");
                    homeTabFragment.replaceFragment(R.id.home_fragment_container, restaurantDetailFragment);

                }

            }

        });

    }

    @Override
    public int getItemCount() {
        return restaurantList.size();
    }

}
