package seltavio.seltavio.data;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner adapter for the delivery regencies; the row's android:id/text1 shows each name.
 */
public class AdapterDeliveryRegency extends ArrayAdapter<Regency> {

    public AdapterDeliveryRegency(Context context, int resource, ArrayList<Regency> regencies) {
        super(context, resource, android.R.id.text1, regencies);
    }
}
