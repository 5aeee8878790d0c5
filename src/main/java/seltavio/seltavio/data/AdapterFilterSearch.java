package seltavio.seltavio.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import seltavio.seltavio.FilterDetailActivity;
import seltavio.seltavio.R;

/**
 * Filter rows: the tick sets the entry's selected flag. An entry with more items also opens its
 * details when the row is tapped, and txtSelected lists the details already added. Each row stores
 * its position in the entry's positionItem.
 */
public class AdapterFilterSearch extends ArrayAdapter<FilterSearch> {

    public AdapterFilterSearch(Context context, ArrayList<FilterSearch> filterSearches) {
        super(context, 0, filterSearches);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_filter_search, parent, false);
        }

        final FilterSearch filterSearch = getItem(position);
        filterSearch.setPositionItem(String.valueOf(position));

        TextView txtLabel = (TextView) convertView.findViewById(R.id.txtLabel);
        txtLabel.setText(filterSearch.getLabel());

        TextView txtSelected = (TextView) convertView.findViewById(R.id.txtSelected);
        if (filterSearch.isMoreItem()) {
            // Same text as FilterFragment.onActivityResult writes: the added details' labels.
            String selectedItems = "";
            Iterator<FilterSearch> it = filterSearch.getDetails().values().iterator();
            while (it.hasNext()) {
                FilterSearch detail = it.next();
                if (detail.isAdded()) {
                    if (selectedItems.length() > 0) {
                        selectedItems += ", ";
                    }
                    selectedItems += detail.getLabel();
                }
            }
            txtSelected.setText(selectedItems);
            txtSelected.setVisibility(View.VISIBLE);
        } else {
            txtSelected.setVisibility(View.GONE);
        }

        final CheckBox cbSelected = (CheckBox) convertView.findViewById(R.id.cbSelected);
        cbSelected.setChecked(filterSearch.isSelected());
        cbSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterSearch.setSelected(cbSelected.isChecked());
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterSearch.isMoreItem()) {
                    // The result goes to the activity (request code 1), which hands it to the
                    // FilterFragment of this keyFragment.
                    Intent intent = new Intent(getContext(), FilterDetailActivity.class);
                    intent.putExtra("id", filterSearch.getId());
                    intent.putExtra("keyFragment", filterSearch.getKeyFragment());
                    ((Activity) getContext()).startActivityForResult(intent, 1);
                } else {
                    cbSelected.toggle();
                    filterSearch.setSelected(cbSelected.isChecked());
                }
            }
        });

        return convertView;
    }
}
