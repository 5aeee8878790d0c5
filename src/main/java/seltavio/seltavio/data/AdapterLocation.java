package seltavio.seltavio.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each location's label. It wraps the caller's list, so items the caller adds appear after
 * notifyDataSetChanged.
 */
public class AdapterLocation extends ArrayAdapter<Location> {

    public AdapterLocation(Context context, ArrayList<Location> locations) {
        super(context, android.R.layout.simple_list_item_1, locations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getLabel());
        return view;
    }
}
