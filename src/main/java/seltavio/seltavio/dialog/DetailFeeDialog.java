/*
 * Shows a breakdown of the cart's charges in a dialog, reading every figure from the shared
 * CartMenu instance when show() runs. show() first recalculates the order, then fills and styles
 * each labelled row, hides rows whose amounts are zero, and only then opens the dialog. The
 * content view must therefore be set before show, as CartFragment does with dialog_detail_fee.
 * setShowFee, called before show, decides whether the fee and grand total rows appear and whether
 * getFeeServer and getGrandTotalServer fill them.
 */
package seltavio.seltavio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.CartMenu;
import seltavio.seltavio.data.CartMenuForm;
import seltavio.seltavio.helpers.Font;
import seltavio.seltavio.helpers.MNumber;
import seltavio.seltavio.helpers.Style;

public class DetailFeeDialog extends Dialog {
    private Context context;
    /**
     * Read only inside show(), so setShowFee must be called before show() to take effect. The
     * default false hides the fee and grand total rows.
     */
    private boolean showFee = false;

    public DetailFeeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public DetailFeeDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void show() {
        // Recalculation comes first so that every getter read below reflects the current cart.
        // calculateOrder(true) is used when fees are shown, and the no-argument form otherwise.
        CartMenu cartMenu = CartMenu.getInstance(context);

        if(showFee) {
            cartMenu.calculateOrder(true);
        }else{
            cartMenu.calculateOrder();
        }

        MTextView tvTotalOrderLblDialog = findViewById(R.id.tvTotalOrderLblDialog);
        Style.cartSummaryLbl(context, tvTotalOrderLblDialog);

        MTextView tvTotalOrderDialog = findViewById(R.id.tvTotalOrderDialog);
        Style.restaurantMenuPrice(context, tvTotalOrderDialog);
        tvTotalOrderDialog.setText("Rp "+MNumber.thousandSeparator(String.valueOf(cartMenu.getSubtotal())));

        LinearLayout llMinOrder = findViewById(R.id.llMinOrder);
        MTextView tvMinOrderLbl = findViewById(R.id.tvMinOrderLbl);
        // The label carries the minimum order amount, while the value carries getAdditionOrder.
        // The row is visible only when that addition is above zero, so an addition of 0 hides the
        // whole row.
        tvMinOrderLbl.setText("Min Order (Rp "+MNumber.thousandSeparator(String.valueOf(cartMenu.getMinOrder()))+")");
        Style.cartSummaryLbl(context, tvMinOrderLbl);

        MTextView tvMinOrder = findViewById(R.id.tvMinOrder);
        Style.restaurantMenuPrice(context, tvMinOrder);
        tvMinOrder.setText("(+) Rp "+MNumber.thousandSeparator(String.valueOf(cartMenu.getAdditionOrder())));

        if(cartMenu.getAdditionOrder() > 0) {
            llMinOrder.setVisibility(View.VISIBLE);
        }else{
            llMinOrder.setVisibility(View.GONE);
        }

        MTextView tvPpnLbl = findViewById(R.id.tvPpnLbl);
        Style.cartSummaryLbl(context, tvPpnLbl);

        MTextView tvPpn = findViewById(R.id.tvPpn);
        Style.restaurantMenuPrice(context, tvPpn);
        tvPpn.setText("Rp "+MNumber.thousandSeparator(String.valueOf(cartMenu.getPpnValue())));


        LinearLayout llServiceCharge = findViewById(R.id.llServiceCharge);
        MTextView tvServiceChargeLbl = findViewById(R.id.tvServiceChargeLbl);
        Style.cartSummaryLbl(context, tvServiceChargeLbl);

        MTextView tvServiceCharge = findViewById(R.id.tvServiceCharge);
        Style.restaurantMenuPrice(context, tvServiceCharge);
        tvServiceCharge.setText("Rp "+MNumber.thousandSeparator(String.valueOf(cartMenu.getServiceChargeValue())));

        // Same zero rule as the min order row: a service charge value of 0 hides the row.
        if(cartMenu.getServiceChargeValue() > 0) {
            llServiceCharge.setVisibility(View.VISIBLE);
        }else{
            llServiceCharge.setVisibility(View.GONE);
        }

        MTextView tvSubTotalLbl = findViewById(R.id.tvSubTotalLbl);
        tvSubTotalLbl.setTypeface(Font.opensansSemibold(context));
        tvSubTotalLbl.setTextColor(context.getResources().getColor(R.color.colorBlack));
        tvSubTotalLbl.setTextSize(18);

        MTextView tvSubTotal = findViewById(R.id.tvSubTotal);
        Style.restaurantMenuPrice(context, tvSubTotal);
        tvSubTotal.setText("Rp "+MNumber.thousandSeparator(String.valueOf(cartMenu.getTotalBeforeFee())));
        tvSubTotal.setTypeface(Font.opensansSemibold(context));
        tvSubTotal.setTextSize(18);


        //FEE
        MTextView tvFeeLbl = findViewById(R.id.tvFeeLbl);
        Style.cartSummaryLbl(context, tvFeeLbl);

        MTextView tvFee = findViewById(R.id.tvFee);
        Style.restaurantMenuPrice(context, tvFee);
        // This text from getFee stays only when showFee is false, and in that case llFee is hidden
        // below. When showFee is true it is overwritten with getFeeServer.
        tvFee.setText("Rp "+MNumber.thousandSeparator(String.valueOf(cartMenu.getFee())));


        MTextView tvGrandTotalLbl = findViewById(R.id.tvGrandTotalLbl);
        tvGrandTotalLbl.setTypeface(Font.opensansSemibold(context));
        tvGrandTotalLbl.setTextColor(context.getResources().getColor(R.color.colorBlack));
        tvGrandTotalLbl.setTextSize(18);

        MTextView tvGrandTotal = findViewById(R.id.tvGrandTotal);
        Style.restaurantMenuPrice(context, tvGrandTotal);
        tvGrandTotal.setTypeface(Font.opensansSemibold(context));
        tvGrandTotal.setTextSize(18);

        LinearLayout llPpn = findViewById(R.id.llPpn);
        LinearLayout llFee = findViewById(R.id.llFee);
        LinearLayout llGrandTotal = findViewById(R.id.llGrandTotal);

        // With showFee on, fee and grand total take the getFeeServer and getGrandTotalServer
        // values. Otherwise both rows are hidden and the dialog ends at the subtotal from
        // getTotalBeforeFee.
        if(showFee) {
            tvFee.setText("Rp " + MNumber.thousandSeparator(String.valueOf(cartMenu.getFeeServer())));
            tvGrandTotal.setText("Rp "+MNumber.thousandSeparator(String.valueOf(cartMenu.getGrandTotalServer())));
            llFee.setVisibility(View.VISIBLE);
            llGrandTotal.setVisibility(View.VISIBLE);
        }else{
            llFee.setVisibility(View.GONE);
            llGrandTotal.setVisibility(View.GONE);
        }

        CartMenuForm cartMenuForm = cartMenu.getCartMenuForm();
        if(cartMenuForm != null) {

            // The fee label depends on the eat method, matched case-insensitively. Delivery gets
            // one text, and pick_up and dine_in share another. Any other value, or a null form or
            // null method, leaves the label from the layout.
            String eatMethod = cartMenuForm.getEatMethod();
            if(eatMethod != null) {

                if(eatMethod.equalsIgnoreCase("delivery")){
                    tvFeeLbl.setText("Biaya Pengiriman");
                }else if(eatMethod.equalsIgnoreCase("pick_up")) {
                    tvFeeLbl.setText("Biaya Pemesanan");
                }else if(eatMethod.equalsIgnoreCase("dine_in")){
                    tvFeeLbl.setText("Biaya Pemesanan");
                }

            }
        }


        // Runs after every per-row visibility choice above, so it overrides them. For a voucher
        // product the tax, service charge, min order and fee rows are hidden whatever their
        // amounts. The grand total row keeps the visibility chosen earlier.
        if(cartMenu.getProduct().equalsIgnoreCase("voucher")){
            llPpn.setVisibility(View.GONE);
            llServiceCharge.setVisibility(View.GONE);
            llMinOrder.setVisibility(View.GONE);
            llFee.setVisibility(View.GONE);
        }


        // A new listener is attached on each show and replaces the previous one. OK only dismisses
        // and leaves the cart untouched.
        Button ok_button = (Button) findViewById(R.id.dialogButtonOK);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });



        // The superclass show runs last, after every view is filled, so the dialog appears already
        // populated.
        super.show();
    }

    public void setShowFee(boolean showFee) {
        this.showFee = showFee;
    }
}
