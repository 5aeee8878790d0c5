/*
 * Shows Restaurant items as list rows with name, address and a Glide-loaded logo, reusing convert
 * views. The restaurants are held by the ArrayAdapter base class, which supplies getItem.
 */
package seltavio.seltavio.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.helpers.Style;

public class AdapterRestaurantList extends ArrayAdapter<Restaurant> {

    /**
     * Used for styling the name and for the application context that Glide loads with.
     */
    private Context _context;

    public static final String TAG = "SearchViewFragment";

    public AdapterRestaurantList(Context context, ArrayList<Restaurant> restaurantArrayList){
        // Resource id 0 is passed because the overridden getView inflates its own row layout.
        super(context, 0, restaurantArrayList);
        this._context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        Restaurant restaurant = getItem(position);

        // Inflates only when no view is recycled; passing the parent with attachToRoot false gives
        // correct layout params without adding the row twice.
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_restaurant_list, parent, false);
        }

        MTextView restaurantName = (MTextView) convertView.findViewById(R.id.restaurantName);
        MTextView restaurantAddress = (MTextView) convertView.findViewById(R.id.restaurantAddress);
        ImageView restaurantLogo = (ImageView) convertView.findViewById(R.id.restaurantLogo);

        restaurantName.setText(restaurant.getName());
        restaurantAddress.setText(restaurant.getAddress());

        // Reapplied on each bind, so recycled rows keep the list style.
        Style.restaurantNameOnList(this._context, restaurantName);

        // Cancels any pending load on a reused row before starting the new one; no_image covers
        // both loading and failure.
        Glide.clear(restaurantLogo);
        Glide.with(_context.getApplicationContext())
                .load(restaurant.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(restaurantLogo);

        return convertView;

    }
}
