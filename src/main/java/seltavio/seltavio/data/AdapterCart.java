package seltavio.seltavio.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.helpers.MNumber;
import seltavio.seltavio.helpers.Style;

/**
 * Cart rows: quantity, name and the line price (sell price times quantity). CartFragment sets the
 * product each time it builds its view, so it matches the cart's current kind.
 */
public class AdapterCart extends ArrayAdapter<RestaurantMenu> {
    protected String product;

    public AdapterCart(Context context, ArrayList<RestaurantMenu> restaurantMenus) {
        super(context, 0, restaurantMenus);
    }

    /**
     * "menu" or "voucher", as CartMenu.getProduct gives it.
     */
    public void setProduct(String product) {
        this.product = product;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_cart, parent, false);
        }

        RestaurantMenu restaurantMenu = getItem(position);

        MTextView tvCartQty = (MTextView) convertView.findViewById(R.id.tvCartQty);
        tvCartQty.setText(restaurantMenu.getQty() + "x");

        MTextView tvCartName = (MTextView) convertView.findViewById(R.id.tvCartName);
        // Vouchers are named as on their detail screen.
        if ("voucher".equalsIgnoreCase(product)) {
            tvCartName.setText("Voucher " + restaurantMenu.getName());
        } else {
            tvCartName.setText(restaurantMenu.getName());
        }
        Style.restaurantMenu(getContext(), tvCartName);

        int price = Integer.parseInt(restaurantMenu.getSellPrice()) * restaurantMenu.getQty();
        MTextView tvCartPrice = (MTextView) convertView.findViewById(R.id.tvCartPrice);
        tvCartPrice.setText("Rp " + MNumber.thousandSeparator(String.valueOf(price)));
        Style.restaurantMenuPrice(getContext(), tvCartPrice);

        return convertView;
    }
}
