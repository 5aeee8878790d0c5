/*
 * Each SaldoMutation in the list becomes one row that shows its date, its description with the
 * amount on a second line, and its type.
 */
package seltavio.seltavio.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;

public class AdapterSaldoMutation extends ArrayAdapter<SaldoMutation> {
    Context context;
    ArrayList<SaldoMutation> saldoMutations;
    /**
     * The same raw list is handed to ArrayAdapter and kept in saldoMutations, so getView reads the
     * list the adapter holds rather than a separate copy.
     */
    public AdapterSaldoMutation(Context context, int resources, ArrayList objects) {
        super(context, resources, objects);
        this.context = context;
        this.saldoMutations = objects;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        SaldoMutation saldoMutation = saldoMutations.get(position);

        // A new row is inflated on every call, so no text from an earlier row can carry over.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_saldo_mutation, parent, false);
        MTextView mutationDate = (MTextView) view.findViewById(R.id.mutationDate);
        mutationDate.setText(saldoMutation.getDate());
        MTextView mutationDesc = (MTextView) view.findViewById(R.id.mutationDesc);
        mutationDesc.setText(saldoMutation.getDescription() + "\n" + saldoMutation.getAmount());
        MTextView mutationType = (MTextView) view.findViewById(R.id.mutationType);
        mutationType.setText(saldoMutation.getType());


        return view;
    }
}
