/*
 * Feeds a RecyclerView with restaurant cards built from a list of Restaurant objects and opens a
 * restaurant's detail screen when a card is tapped. onCreateViewHolder inflates restaurant_card
 * and the holder looks up its views once; onBindViewHolder fills them for a position and loads the
 * logo with Glide. The list passed to the constructor is used directly, so clearAll empties the
 * caller's list too, and a tap hands a RestaurantDetailFragment to the fragment tagged
 * SearchTabFragment inside MainActivity.
 */
package seltavio.seltavio.data;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import seltavio.seltavio.MainActivity;
import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.fragments.MyFragment;
import seltavio.seltavio.fragments.RestaurantDetailFragment;
import seltavio.seltavio.helpers.Style;

public class _AdapterRestaurant extends RecyclerView.Adapter<_AdapterRestaurant.RestaurantViewHolder> {

    /**
     * Used for styling in each holder and for the activity lookup on click; taps only open details
     * when this is a MainActivity.
     */
    private Context mContext;
    private List<Restaurant> restaurantList;
    /**
     * Inner rather than static, so its constructor can read the adapter's mContext when styling
     * the name view.
     */
    public class RestaurantViewHolder extends RecyclerView.ViewHolder {
        private CardView restaurant_card_view;
        public MTextView restaurant_id;
        public MTextView restaurant_name;
        public MTextView restaurant_address;

        public ImageView restaurant_logo;
        public RestaurantViewHolder(View view){
            super(view);
            restaurant_card_view = (CardView) view.findViewById(R.id.restaurant_card_view);
            restaurant_id = (MTextView) view.findViewById((R.id.restaurant_id));
            restaurant_name = (MTextView) view.findViewById((R.id.restaurant_name));
            restaurant_address = (MTextView) view.findViewById(R.id.restaurant_address);

            restaurant_logo = (ImageView) view.findViewById(R.id.restaurant_logo);
            // Styling is applied once when the holder is created, not on each bind.
            Style.restaurantName(mContext, restaurant_name);
        }
    }

    public _AdapterRestaurant(Context mContext, List<Restaurant> restaurantList){
        this.mContext = mContext;
        this.restaurantList = restaurantList;
    }

    /**
     * Removes index 0 size times, emptying the shared list, then sends one range-removed
     * notification covering all former positions; an empty list sends nothing.
     */
    public void clearAll(){
        int size = restaurantList.size();
        if (size > 0){
            for (int i=0; i<size; i++)
                restaurantList.remove(0);
            this.notifyItemRangeRemoved(0, size);
        }
    }
    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.restaurant_card, parent, false);

        return new RestaurantViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder holder, int position){
        Restaurant restaurant = restaurantList.get(position);
        holder.restaurant_id.setText(restaurant.getId());
        holder.restaurant_name.setText(restaurant.getName());
        holder.restaurant_address.setText(restaurant.getAddress());
        // Cancels any pending load on this recycled image view, so a slow request for a row it
        // showed before cannot land in it.
        Glide.clear(holder.restaurant_logo);
        // Loads through the application context, so requests follow the app's lifecycle rather
        // than the activity's; no_image shows while loading and when the load fails.
        Glide.with(mContext.getApplicationContext())
                .load(restaurant.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(holder.restaurant_logo);


        // A new listener is set on each bind, replacing the one left from the row this holder
        // showed before.
        holder.restaurant_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the id back from the card's own text view, which onBindViewHolder filled,
                // instead of using the adapter position.
                TextView txtview_restaurant_id = (TextView) v.findViewById(R.id.restaurant_id);
                String restaurant_id = txtview_restaurant_id.getText().toString();
                // The key joins a fixed prefix with the restaurant id, so id "12" gives
                // "stateSearchTab_12".
                RestaurantDetailFragment restaurantDetailFragment =RestaurantDetailFragment.getInstance("stateSearchTab_"+restaurant_id);
                Bundle bundle = new Bundle();
                bundle.putString("restaurant_id",restaurant_id);
                bundle.putString("state_fragment","SearchTabFragment");
                restaurantDetailFragment.setArguments(bundle);
                // With any other context type the tap only builds the fragment and its arguments.
                if (mContext instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) mContext;
                    MyFragment myFragment = (MyFragment)mainActivity.getSupportFragmentManager().findFragmentByTag("SearchTabFragment");
                    System.out.println(myFragment);
                    // When no fragment is tagged SearchTabFragment the detail fragment is not
                    // shown and only diagnostic output is printed.
                    if (myFragment != null) {

                        myFragment.replaceFragment(R.id.search_fragment_container,restaurantDetailFragment);
                    } else {
                        System.out.println(restaurantDetailFragment.toString());
                        System.out.println(mainActivity.getSupportFragmentManager() == null ? true : false);

                    }

                }

            }
        });
    }

    @Override
    public int getItemCount(){
        return restaurantList.size();
    }



}
