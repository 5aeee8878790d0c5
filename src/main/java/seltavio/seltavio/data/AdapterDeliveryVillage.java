package seltavio.seltavio.data;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner adapter for the villages of one regency; the row's android:id/text1 shows each name.
 * A null list, as for a restaurant without delivery areas, gives an empty spinner.
 */
public class AdapterDeliveryVillage extends ArrayAdapter<Village> {

    public AdapterDeliveryVillage(Context context, int resource, ArrayList<Village> villages) {
        super(context, resource, android.R.id.text1, villages != null ? villages : new ArrayList<Village>());
    }
}
