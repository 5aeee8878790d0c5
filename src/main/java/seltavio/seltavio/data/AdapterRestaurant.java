/*
 * Binds restaurants to cards showing their id, name, address and logo. Tapping a card reads the id
 * back from that card's id text view, builds a RestaurantDetailFragment keyed by it, and hands it
 * to the fragment tagged "SearchTabFragment" for the search container. clearAll empties the shared
 * list with one range notification.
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

public class AdapterRestaurant extends RecyclerView.Adapter<AdapterRestaurant.RestaurantViewHolder> {
    /**
     * The inner holder also reads this field, to style the name when each holder is created.
     */
    private Context mContext;
    private List<Restaurant> restaurantList;

    public class RestaurantViewHolder extends RecyclerView.ViewHolder {

        public MTextView restaurant_id, restaurant_name, restaurant_address;
        public ImageView restaurant_logo;

        private CardView restaurant_card_view;

        public RestaurantViewHolder(View view) {
            super(view);
            restaurant_card_view = (CardView) view.findViewById(R.id.restaurant_card_view);

            restaurant_id = (MTextView) view.findViewById(R.id.restaurant_id);

            restaurant_name = (MTextView) view.findViewById(R.id.restaurant_name);
            restaurant_address = (MTextView) view.findViewById(R.id.restaurant_address);
            restaurant_logo = (ImageView) view.findViewById(R.id.restaurant_logo);

            // The style is applied once per holder, at creation; recycled holders keep it across
            // binds.
            Style.restaurantName(mContext, restaurant_name);
        }
    }

    public AdapterRestaurant(Context mContext, List<Restaurant> restaurantList) {
        this.mContext = mContext;
        this.restaurantList = restaurantList;
    }

    /**
     * Same front-first removal as in the other restaurant adapter: n removals, then one
     * notifyItemRangeRemoved(0, n); does nothing for an empty list.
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
                .inflate(R.layout.restaurant_card, parent, false);

        return new RestaurantViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder holder, int position) {
        final Restaurant restaurant = restaurantList.get(position);

        // The id is written into the card because the click listener reads it back from this view.
        holder.restaurant_id.setText(restaurant.getId());
        holder.restaurant_name.setText(restaurant.getName());
        holder.restaurant_address.setText(restaurant.getAddress());

        Glide.clear(holder.restaurant_logo);
        Glide.with(mContext.getApplicationContext())
                .load(restaurant.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(holder.restaurant_logo);

        holder.restaurant_card_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // v is the tapped card, and findViewById searches that card's own subtree, so this
                // is the id bound to that card.
                TextView txtview_restaurant_id = (TextView) v.findViewById(R.id.restaurant_id);

                String restaurant_id = txtview_restaurant_id.getText().toString();

                // With id "7", the key is "stateSearchTab_7".
                RestaurantDetailFragment restaurantDetailFragment = RestaurantDetailFragment.getInstance("stateSearchTab_" + restaurant_id);

                Bundle bundle = new Bundle();

                bundle.putString("restaurant_id", restaurant_id);
                bundle.putString("state_fragment", "SearchTabFragment");

                restaurantDetailFragment.setArguments(bundle);

                MainActivity mainActivity;

                // Opens the detail only when the context is MainActivity and a fragment tagged
                // "SearchTabFragment" exists; otherwise the tap does nothing.
                if (mContext instanceof MainActivity) {
                    mainActivity = (MainActivity) mContext;
                    MyFragment searchTabFragment = (MyFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("SearchTabFragment");

                    if(searchTabFragment != null) {
                        searchTabFragment.replaceFragment(R.id.search_fragment_container, restaurantDetailFragment);
                    }
                }

            }

        });

    }

    @Override
    public int getItemCount() {
        return restaurantList.size();
    }
}
