package seltavio.seltavio.data;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner adapter for the eat options; the row's android:id/text1 shows each option's text.
 */
public class AdapterOptionEat extends ArrayAdapter<Option> {

    public AdapterOptionEat(Context context, int resource, ArrayList<Option> options) {
        super(context, resource, android.R.id.text1, options);
    }
}
