package seltavio.seltavio.data;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner adapter for the transfer banks; the row's android:id/text1 shows Bank.toString.
 */
public class AdapterBankTransfer extends ArrayAdapter<Bank> {

    public AdapterBankTransfer(Context context, int resource, ArrayList<Bank> banks) {
        super(context, resource, android.R.id.text1, banks);
    }
}
