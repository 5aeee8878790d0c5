/*
 * Fills the rows of a voucher list with the name, the sell price, the original price when a
 * discount is set, the percent discount, the end date and an image. A tap on a row opens a detail
 * fragment inside the search tab. Views are recycled through convertView. Because of that, each
 * call rewrites every text, clears the image load and sets a new click listener, so no row keeps
 * data from the item it showed before.
 */
package seltavio.seltavio.data;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import seltavio.seltavio.MainActivity;
import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.fragments.MyFragment;
import seltavio.seltavio.fragments.VoucherDetailFragment;
import seltavio.seltavio.helpers.MDate;
import seltavio.seltavio.helpers.MNumber;
import seltavio.seltavio.helpers.Style;

public class AdapterVoucher extends ArrayAdapter<RestaurantMenu> {

    private static final String TAG = AdapterVoucher.class.getSimpleName();

    private Context _context;

    public AdapterVoucher(Context context, ArrayList<RestaurantMenu> restaurantVoucherList) {
        super(context, 0, restaurantVoucherList);
        this._context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final RestaurantMenu restaurantMenu = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_voucher, parent, false);
        }

        MTextView tvName = (MTextView) convertView.findViewById(R.id.tvName);
        tvName.setText(restaurantMenu.getName());
        Style.restaurantName(_context, tvName);

        MTextView tvPrice = (MTextView) convertView.findViewById(R.id.tvPrice);
        tvPrice.setText("Rp " + MNumber.thousandSeparator(restaurantMenu.getSellPrice()));
        Style.restaurantMenuPrice(_context, tvPrice);

        // The discount is read only to decide whether to show the original price. A value that is
        // not numeric makes parseInt throw NumberFormatException.
        int disc = Integer.parseInt(restaurantMenu.getDisc());
        MTextView tvPriceBefore = (MTextView) convertView.findViewById(R.id.tvPriceBefore);
        Style.restaurantMenuDiscount(_context, tvPriceBefore);

        if (disc > 0) {
            tvPriceBefore.setText("Rp " + MNumber.thousandSeparator(restaurantMenu.getPrice()));
        } else {
            // The text is cleared explicitly because a recycled row may still show the struck
            // price of a discounted item.
            tvPriceBefore.setText("");
        }

        MTextView tvTimeLbl = (MTextView) convertView.findViewById(R.id.tvTimeLbl);
        tvTimeLbl.setText("Penawaran berakhir pada ");

        MTextView tvPercentDiscount = (MTextView) convertView.findViewById(R.id.tvPercentDiscount);
        tvPercentDiscount.setText("-" + restaurantMenu.getPercentDiscount() + "%");
        Style.percentageDiscount(_context, tvPercentDiscount);

        MTextView tvTime = (MTextView) convertView.findViewById(R.id.tvTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();

        String hour, minute, second;
        if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
            hour = "0" + cal.get(Calendar.HOUR_OF_DAY);
        } else {
            hour = "" + cal.get(Calendar.HOUR_OF_DAY);
        }
        if (cal.get(Calendar.MINUTE) < 10) {
            minute = "0" + cal.get(Calendar.MINUTE);
        } else {
            minute = "" + cal.get(Calendar.MINUTE);
        }
        if (cal.get(Calendar.SECOND) < 10) {
            second = "0" + cal.get(Calendar.SECOND);
        } else {
            second = "" + cal.get(Calendar.SECOND);
        }

        String currentDateTimeString = "" +
                String.valueOf(cal.get(Calendar.YEAR)) + "-" +
                String.valueOf(cal.get(Calendar.MONTH) + 1) + "-" +
                String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + " " +
                hour + ":" +
                minute + ":" +
                second;

        // The raw end date stays as the fallback. If it does not match "yyyy-MM-dd HH:mm:ss", the
        // ParseException is only printed and the unformatted string is shown. Otherwise the text
        // is rewritten as "dd-MM-yyyy".
        String endDate = restaurantMenu.getEndDate();
        try {
            endDate = MDate.formatDateFromstring("yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy", restaurantMenu.getEndDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvTime.setText(endDate);

        ImageView imageViewVoucher = (ImageView) convertView.findViewById(R.id.imageViewVoucher);
        // Clearing first cancels any load still pending for this recycled ImageView, so a late
        // image from another item cannot land here. The no_image drawable covers both the wait and
        // a failed load.
        Glide.clear(imageViewVoucher);
        Glide.with(_context)
                .load(restaurantMenu.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(imageViewVoucher);

        // The ids are copied into final locals so the click listener below captures this row's
        // values, not whatever item the view shows after it is recycled.
        final String restaurantId = restaurantMenu.getRestaurantId();
        final String restaurantVoucherId = restaurantMenu.getId();

        LinearLayout llVoucherWrapper = (LinearLayout) convertView.findViewById(R.id.llVoucherWrapper);
        llVoucherWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag string combines both ids, so each restaurant and voucher pair asks
                // getInstance for its own key.
                VoucherDetailFragment voucherDetailFragment = VoucherDetailFragment.getInstance("stateSearchTab_" + restaurantId + "_" + restaurantVoucherId);
                Bundle bundle = new Bundle();
                bundle.putString("restaurantId", restaurantId);
                bundle.putString("restaurantVoucherId", restaurantVoucherId);
                bundle.putString("state_fragment", "RestaurantVoucherFragment");
                voucherDetailFragment.setArguments(bundle);

                // The detail opens only when the adapter was built with a MainActivity and a
                // fragment tagged "SearchTabFragment" is attached. In any other case the click
                // does nothing.
                if(_context instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) _context;
                    MyFragment myFragment = (MyFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("SearchTabFragment");

                    if(myFragment != null) {
                        myFragment.replaceFragment(R.id.search_fragment_container, voucherDetailFragment);
                    }
                }
            }
        });

        return convertView;
    }

}
