/*
 * Shows each selected voucher as a row with a checkbox, its name, a "qty x Rp price" line and a
 * subtotal. The checkbox state comes from the voucher's validation status. Rows are recycled
 * through convertView, so each call sets every field again.
 */
package seltavio.seltavio.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.helpers.MNumber;
import seltavio.seltavio.helpers.Style;

public class AdapterUnvalidateVoucher extends ArrayAdapter<RestaurantMenu> {

    private static final String TAG = AdapterUnvalidateVoucher.class.getSimpleName();

    private Context _context;

    public AdapterUnvalidateVoucher(Context context, ArrayList<RestaurantMenu> restaurantVoucherList) {
        super(context, 0, restaurantVoucherList);
        this._context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        RestaurantMenu restaurantMenu = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_unvalidate_voucher, parent, false);
        }

        CheckBox checkBoxVoucher = (CheckBox) convertView.findViewById(R.id.checkbox_voucher);

        // A recycled row may still hold the previous item's checkbox state, so both branches set
        // checked and enabled. A status of "default", in any case, stays open for the user to
        // tick. Any other status shows as ticked and locked.
        if (restaurantMenu.getStatusValidate().equalsIgnoreCase("default")) {
            checkBoxVoucher.setChecked(false);
            checkBoxVoucher.setEnabled(true);
        } else {
            checkBoxVoucher.setChecked(true);
            checkBoxVoucher.setEnabled(false);
        }

        MTextView tvVoucherName = (MTextView) convertView.findViewById(R.id.tv_voucher_name);
        tvVoucherName.setText(restaurantMenu.getName());
        Style.restaurantMenu(_context, tvVoucherName);

        String voucherInfo = String.valueOf(restaurantMenu.getQty()) + " x Rp "+ MNumber.thousandSeparator(restaurantMenu.getSellPrice());
        // The sell price must be a plain integer string, or parseInt throws NumberFormatException.
        // For example, a price of "25000" with qty 2 gives "50000", which is then passed through
        // thousandSeparator for display.
        String subtotal = String.valueOf(Integer.parseInt(restaurantMenu.getSellPrice()) * restaurantMenu.getQty());

        MTextView tvVoucherInfo = (MTextView) convertView.findViewById(R.id.tv_voucher_info);
        tvVoucherInfo.setText(voucherInfo);

        MTextView tvVoucherPrice = (MTextView) convertView.findViewById(R.id.tv_voucher_price);
        tvVoucherPrice.setText("Rp " + MNumber.thousandSeparator(subtotal));
        Style.restaurantMenuPrice(_context, tvVoucherPrice);

        return convertView;
    }
}
