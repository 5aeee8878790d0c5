/*
 * Shows the details of one order held in the shared Transaction instance. onCreateView inflates
 * and styles the layout, then calls parseResult on the transaction and fills the charge summary, a
 * list of label/value rows, the delivery, restaurant and contact blocks and one row per ordered
 * menu item. The private set*Layout/set*Detail helpers each build and return a new, unattached
 * LinearLayout, and onCreateView adds it to its container. Which rows, the payment-pending
 * message, the transfer-confirmation button and the voucher panel show depends on transaction
 * fields. The confirmation button opens ConfirmPaymentActivity directly when CartMenu already
 * holds payment data; otherwise PaymentDataAsyncTask fetches that data, stores it in CartMenu and
 * then opens the activity.
 */
package seltavio.seltavio.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.ConfirmPaymentActivity;
import seltavio.seltavio.R;
import seltavio.seltavio.UnvalidateVoucherRestoActivity;
import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.CartMenu;
import seltavio.seltavio.data.RestaurantMenu;
import seltavio.seltavio.data.Transaction;
import seltavio.seltavio.helpers.Font;
import seltavio.seltavio.helpers.MDate;
import seltavio.seltavio.helpers.MNumber;
import seltavio.seltavio.helpers.Metric;
import seltavio.seltavio.helpers.Style;

public class DetailOrderFragment extends MyFragment {
    private static final String TAG = DetailOrderFragment.class.getSimpleName();

    public static final String fragmentName = "DetailOrderFragment";

    private ImageView btnBackFormOrder;
    private ActionBar mActionBar;
    private Toolbar mToolbar;

    /**
     * Shared Transaction singleton, assigned in onCreateView; parseResult is the only call on it
     * that isn't a getter.
     */
    private Transaction transaction;

    private Button btnConfirmationTransfer;

    private LinearLayout llOrderMessage;
    private MTextView tvOrderMessage;
    private MTextView tvOrderLimit;

    private MTextView tvProductTitle;
    private MTextView tvDeliveryTitle;
    private MTextView tvRestaurantTitle;
    private MTextView tvContactTitle;

    private LinearLayout llDeliveryContainer;
    private LinearLayout llGeneral;
    private LinearLayout llProducts;
    private LinearLayout llDeliveryDetail;
    private LinearLayout llRestaurantDetail;
    private LinearLayout llContactDetail;

    private LinearLayout llPpn;
    private LinearLayout llServiceCharge;
    private LinearLayout llMinOrderWrapper;
    private LinearLayout llFee;
    private LinearLayout llPaymentCharge;

    private MTextView tvPpnLbl;
    private MTextView tvPpn;
    private MTextView tvServiceChargeLbl;
    private MTextView tvServiceCharge;
    private MTextView tvMinOrderLbl;
    private MTextView tvMinOrder;
    private MTextView tvFeeLbl;
    private MTextView tvFee;
    private MTextView tvPaymentChargeLbl;
    private MTextView tvPaymentCharge;
    private MTextView tvGrandTotalLbl;
    private MTextView tvGrandTotal;

    private Button btnUseVoucher;
    private RelativeLayout rlVoucher;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Root of the inflated layout, kept in a field so the view lookups inside the try block and
     * the returned value refer to the same tree.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_detail_order, container, false);

        MTextView tbTitleDetailOrder = (MTextView)view.findViewById(R.id.tbTitleDetailOrder);
        Style.toolbarTitle(getContext(), tbTitleDetailOrder);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbarDetailOrder);

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        btnBackFormOrder = (ImageView)view.findViewById(R.id.btnBackFormOrder);
        btnBackFormOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh form fragment is made on every click.
                FormCheckOrderFragment formCheckOrderFragment = new FormCheckOrderFragment();

                // This assumes a fragment tagged "CheckOrderFragment" is attached.
                // The form replaces this fragment inside that fragment's container.
                MyFragment myFragment = (MyFragment)(getActivity().getSupportFragmentManager().findFragmentByTag("CheckOrderFragment"));
                myFragment.replaceFragment(R.id.flCheckOrderContainer, formCheckOrderFragment, "FormCheckOrderFragment", false);
            }
        });

        llGeneral = (LinearLayout)view.findViewById(R.id.llGeneral);
        llPaymentCharge = (LinearLayout)view.findViewById(R.id.llPaymentCharge);

        tvProductTitle = (MTextView)view.findViewById(R.id.tvProductTitle);
        tvProductTitle.setTypeface(Font.opensansSemibold(getContext()));
        tvProductTitle.setTextSize(18);
        llProducts = (LinearLayout)view.findViewById(R.id.llProducts);

        llDeliveryContainer = (LinearLayout)view.findViewById(R.id.llDeliveryContainer);
        // Hidden by default; only the "delivery" eat-method branch below makes it visible and
        // fills it.
        llDeliveryContainer.setVisibility(View.GONE);
        llDeliveryDetail = (LinearLayout)view.findViewById(R.id.llDeliveryDetail);
        tvDeliveryTitle = (MTextView)view.findViewById(R.id.tvDeliveryTitle);
        tvDeliveryTitle.setTypeface(Font.opensansSemibold(getContext()));
        tvDeliveryTitle.setTextSize(18);

        llRestaurantDetail = (LinearLayout)view.findViewById(R.id.llRestaurantDetail);
        tvRestaurantTitle = (MTextView)view.findViewById(R.id.tvRestaurantTitle);
        tvRestaurantTitle.setTypeface(Font.opensansSemibold(getContext()));
        tvRestaurantTitle.setTextSize(18);

        llContactDetail = (LinearLayout)view.findViewById(R.id.llContactDetail);
        tvContactTitle = (MTextView)view.findViewById(R.id.tvContactTitle);
        tvContactTitle.setTypeface(Font.opensansSemibold(getContext()));
        tvContactTitle.setTextSize(18);

        llPpn = (LinearLayout)view.findViewById(R.id.llPpn);
        tvPpn = (MTextView)view.findViewById(R.id.tvPpn);
        tvPpnLbl = (MTextView)view.findViewById(R.id.tvPpnLbl);
        Style.cartSummaryLbl(getContext(), tvPpnLbl);
        Style.cartSummaryLbl(getContext(), tvPpn);

        llServiceCharge = (LinearLayout)view.findViewById(R.id.llServiceCharge);
        tvServiceCharge = (MTextView)view.findViewById(R.id.tvServiceCharge);
        tvServiceChargeLbl = (MTextView)view.findViewById(R.id.tvServiceChargeLbl);
        Style.cartSummaryLbl(getContext(), tvServiceChargeLbl);
        Style.cartSummaryLbl(getContext(), tvServiceCharge);

        llMinOrderWrapper = (LinearLayout)view.findViewById(R.id.llMinOrderWrapper);
        tvMinOrder = (MTextView)view.findViewById(R.id.tvMinOrder);
        tvMinOrderLbl = (MTextView)view.findViewById(R.id.tvMinOrderLbl);
        Style.cartSummaryLbl(getContext(), tvMinOrder);
        Style.cartSummaryLbl(getContext(), tvMinOrderLbl);

        llFee = (LinearLayout)view.findViewById(R.id.llFee);
        tvFee = (MTextView)view.findViewById(R.id.tvFee);
        tvFeeLbl = (MTextView)view.findViewById(R.id.tvFeeLbl);
        Style.cartSummaryLbl(getContext(), tvFee);
        Style.cartSummaryLbl(getContext(), tvFeeLbl);

        tvPaymentCharge = (MTextView)view.findViewById(R.id.tvPaymentCharge);
        tvPaymentChargeLbl = (MTextView)view.findViewById(R.id.tvPaymentChargeLbl);
        Style.cartSummaryLbl(getContext(), tvPaymentCharge);
        Style.cartSummaryLbl(getContext(), tvPaymentChargeLbl);

        tvGrandTotal = (MTextView)view.findViewById(R.id.tvGrandTotal);
        tvGrandTotalLbl = (MTextView)view.findViewById(R.id.tvGrandTotalLbl);
        Style.cartSummaryLbl(getContext(), tvGrandTotal);
        Style.restaurantMenuPrice(getContext(), tvGrandTotalLbl);
        tvGrandTotalLbl.setTypeface(Font.opensansSemibold(getContext()));
        tvGrandTotalLbl.setTextSize(18);
        tvGrandTotal.setTypeface(Font.opensansSemibold(getContext()));
        tvGrandTotal.setTextSize(18);

        // parseResult runs before any getter is read. A JSONException anywhere in this block skips
        // the rest of the filling and goes to the catch at the end, which still returns the view.
        transaction = Transaction.getInstance();
        try {
            transaction.parseResult();

            // showMessageInfo and showPaymentCode are combined twice below: both must hold for the
            // payment-code row, and showMessageInfo alone decides whether the message box shows at
            // all.
            Boolean showMessageInfo = false;
            Boolean showBtnConfirm = false;
            Boolean showPaymentCode = false;

            // Status is matched case-insensitively, so "Pending" and "PENDING" both count.
            if (transaction.getStatusPayment().equalsIgnoreCase("pending")) {
                showMessageInfo = true;
            }
            // The literal text "null" is treated like an empty code. For example, "null" and ""
            // both leave showPaymentCode false, while any other non-empty code sets it true.
            if (!transaction.getPaymentCode().equalsIgnoreCase("null") && transaction.getPaymentCode().length() > 0) {
                showPaymentCode = true;
            }

            // The text is set before the visibility check, so a hidden row still holds a value.
            // The value must be integer text: Integer.parseInt throws NumberFormatException
            // otherwise, and the JSONException catch below does not handle it.
            tvPpn.setText("Rp " + MNumber.thousandSeparator(transaction.getPpn()));
            // Shown only when the tax is above zero. "0" hides the row, and any positive amount
            // shows it.
            if (Integer.parseInt(transaction.getPpn()) > 0) {
                llPpn.setVisibility(View.VISIBLE);
            } else {
                llPpn.setVisibility(View.GONE);
            }

            tvServiceCharge.setText("Rp " + MNumber.thousandSeparator(transaction.getServiceCharge()));
            if (Integer.parseInt(transaction.getServiceCharge()) > 0) {
                llServiceCharge.setVisibility(View.VISIBLE);
            } else {
                llServiceCharge.setVisibility(View.GONE);
            }

            // The extra charge for not reaching the minimum order is shown only when positive. The
            // label carries the basic fare in parentheses and the value is prefixed with "(+)".
            if (Integer.parseInt(transaction.getAdditionMinOrder()) > 0) {
                llMinOrderWrapper.setVisibility(View.VISIBLE);
                tvMinOrderLbl.setText("Min Order (" + MNumber.thousandSeparator(transaction.getBasicFare()) + ")");
                tvMinOrder.setText("(+) Rp " + MNumber.thousandSeparator(transaction.getAdditionMinOrder()));
            } else {
                llMinOrderWrapper.setVisibility(View.GONE);
            }

            // Fee label and amount are always filled; whether the fee row shows is decided later
            // by product type.
            tvFeeLbl.setText(transaction.getFeeLabel());
            tvFee.setText("Rp " + MNumber.thousandSeparator(transaction.getDeliveryFee()));

            // The grand total here and in the "Total Pemesanan" row both use the after-charge
            // total, so the two always match.
            tvPaymentCharge.setText("Rp " + MNumber.thousandSeparator(transaction.getPaymentCharge()));
            tvGrandTotal.setText("Rp " + MNumber.thousandSeparator(transaction.getGrandTotalAfterCharge()));
            // The row is only ever hidden here, when the charge is exactly zero; for any other
            // value it keeps whatever visibility the layout gives it.
            if (Integer.parseInt(transaction.getPaymentCharge()) == 0) {
                llPaymentCharge.setVisibility(View.GONE);
            }

            // Rows are appended to llGeneral in a fixed order: order code, payment code
            // (conditional), order date, total, payment method, status, eat method (not for "VO"),
            // and one time row chosen by eat method.
            LinearLayout llGeneralRow = setHorizontalLayout("Kode Pesanan", transaction.getReservationCode());
            llGeneral.addView(llGeneralRow);

            // The payment code row appears only while payment is pending and a real code exists.
            if (showMessageInfo && showPaymentCode) {
                llGeneralRow = setHorizontalLayout("Kode Pembayaran", transaction.getPaymentCode());
                llGeneral.addView(llGeneralRow);
            }

            // The raw text is the fallback; it is replaced only if it parses with the "yyyy-MM-dd
            // HH:mm:ss" pattern.
            String transactionDateTimeString = transaction.getTransactionDate();
            try {
                transactionDateTimeString = MDate.formatDateFromstring("yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm", transaction.getTransactionDate());
            } catch (ParseException pe) {
                // keep the unformatted value
            }
            llGeneralRow = setHorizontalLayout("Tanggal Pemesanan", transactionDateTimeString);
            llGeneral.addView(llGeneralRow);

            llGeneralRow = setHorizontalLayout("Total Pemesanan", "Rp " + MNumber.thousandSeparator(transaction.getGrandTotalAfterCharge()));
            llGeneral.addView(llGeneralRow);

            llGeneralRow = setHorizontalLayout("Metode Pembayaran", transaction.getPaymentMethodLabel());
            llGeneral.addView(llGeneralRow);

            llGeneralRow = setHorizontalLayout("Status", transaction.getStatus());
            llGeneral.addView(llGeneralRow);

            // The fee row is hidden first and shown again only for product types other than "VO",
            // so a "VO" order shows neither the eat-method row nor the fee.
            llFee.setVisibility(View.GONE);
            if (!transaction.getProductType().equalsIgnoreCase("VO")) {
                llGeneralRow = setHorizontalLayout("Metode Makan", transaction.getEatMethodLabel());
                llGeneral.addView(llGeneralRow);
                llFee.setVisibility(View.VISIBLE);
            }

            String dineInDateTimeString = transaction.getDineInDateTime();
            String pickUpDateTimeString = transaction.getPickUpDateTime();
            String deliveryDateTimeString = transaction.getDeliveryDateTime();
            // Each date has its own try, so one that fails to parse keeps only its own raw text.
            // For example, an empty dine-in date leaves pick-up and delivery formatted.
            try {
                dineInDateTimeString = MDate.formatDateFromstring("yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm", transaction.getDineInDateTime());
            } catch (ParseException pe) {
                // keep the unformatted value
            }
            try {
                pickUpDateTimeString = MDate.formatDateFromstring("yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm", transaction.getPickUpDateTime());
            } catch (ParseException pe) {
                // keep the unformatted value
            }
            try {
                deliveryDateTimeString = MDate.formatDateFromstring("yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm", transaction.getDeliveryDateTime());
            } catch (ParseException pe) {
                // keep the unformatted value
            }
            // At most one time row is added. An eat method outside these three values adds none.
            // Only "delivery" also reveals and fills the delivery block.
            if (transaction.getEatMethod().equalsIgnoreCase("dine_in")) {
                llGeneralRow = setHorizontalLayout("Waktu Makan", dineInDateTimeString);
                llGeneral.addView(llGeneralRow);
            } else if (transaction.getEatMethod().equalsIgnoreCase("pick_up")) {
                llGeneralRow = setHorizontalLayout("Waktu Ambil", pickUpDateTimeString);
                llGeneral.addView(llGeneralRow);
            } else if (transaction.getEatMethod().equalsIgnoreCase("delivery")) {
                llGeneralRow = setHorizontalLayout("Waktu Pengiriman", deliveryDateTimeString);
                llGeneral.addView(llGeneralRow);
                llDeliveryContainer.setVisibility(View.VISIBLE);
                llDeliveryDetail.addView(setDeliveryDetail(transaction));
            }

            // Restaurant and contact blocks are added for every order, whatever the eat method.
            tvRestaurantTitle.setText(transaction.getRestaurantName());
            llRestaurantDetail.addView(setRestaurantDetail(transaction));

            tvContactTitle.setText(transaction.getFirstName() + " " + transaction.getLastName());
            llContactDetail.addView(setContactDetail(transaction));

            // One row per menu item in list order. An empty list adds nothing.
            for(int i = 0; i < transaction.getRestaurantMenuArrayList().size(); i++) {
                RestaurantMenu restaurantMenu = transaction.getRestaurantMenuArrayList().get(i);

                Boolean lastRow = false;
                // Only the final item is flagged, so setProductLayout leaves the bottom border off
                // the last row.
                if (i == transaction.getRestaurantMenuArrayList().size() - 1) {
                    lastRow = true;
                }

                LinearLayout llProductRow = setProductLayout(restaurantMenu, lastRow);
                llProducts.addView(llProductRow);
            }

            // These views are looked up inside the try, so a JSONException earlier leaves them
            // unstyled and at their layout defaults.
            llOrderMessage = (LinearLayout)view.findViewById(R.id.llOrderMessage);
            tvOrderMessage = (MTextView) view.findViewById(R.id.tvOrderMessage);
            tvOrderMessage.setTypeface(Font.opensansSemibold(getContext()));
            tvOrderMessage.setTextColor(getContext().getResources().getColor(R.color.colorBlack));
            tvOrderMessage.setTextSize(16);
            tvOrderLimit = (MTextView) view.findViewById(R.id.tvOrderLimit);
            tvOrderLimit.setTypeface(Font.opensansSemibold(getContext()));
            tvOrderLimit.setTextColor(getContext().getResources().getColor(R.color.colorBlack));
            tvOrderLimit.setTextSize(16);


            btnConfirmationTransfer = (Button) view.findViewById(R.id.btnConfirmationTransfer);
            // Both start hidden, and each click of the view being recreated resets them; only a
            // pending payment reveals the message box and possibly the button.
            llOrderMessage.setVisibility(View.GONE);
            btnConfirmationTransfer.setVisibility(View.GONE);
            if (showMessageInfo) {
                llOrderMessage.setVisibility(View.VISIBLE);

                // Falls back to the raw text when parsing fails, the same as the other dates.
                String maxPaymentDateTime = transaction.getMaxPaymentDateTime();
                try {
                     maxPaymentDateTime = MDate.formatDateFromstring("yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm", transaction.getMaxPaymentDateTime());
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }

                // The message is built even without a payment code, but it is then hidden, leaving
                // only the payment deadline line inside the box.
                String message = "";
                message += "Kode Pembayaran Anda " + transaction.getPaymentCode();
                tvOrderMessage.setText(message);
                if (showPaymentCode) {
                    tvOrderMessage.setVisibility(View.VISIBLE);
                } else {
                    tvOrderMessage.setVisibility(View.GONE);
                }

                String limitPayment = "Lakukan pembayaran sebelum "+ maxPaymentDateTime;
                tvOrderLimit.setText(limitPayment);

                // The button needs both a pending payment and the "bank_transfer" method.
                if (transaction.getPaymentMethod().equalsIgnoreCase("bank_transfer")) {
                    showBtnConfirm = true;
                }
                if (showBtnConfirm) {
                    btnConfirmationTransfer.setVisibility(View.VISIBLE);
                }
            }


            // The listener is set whether or not the button is visible. CartMenu acts as a cache:
            // with no stored payment data the task fetches it, and otherwise the confirmation
            // screen opens at once.
            btnConfirmationTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartMenu cartMenu = CartMenu.getInstance(getActivity().getBaseContext());
                    if (cartMenu.getPaymentData() == null) {
                        // getContext is the host activity here, which the task uses for its
                        // ProgressDialog, its CartMenu lookup and its toasts.
                        PaymentDataAsyncTask paymentDataAsyncTask = new PaymentDataAsyncTask(getContext());
                        paymentDataAsyncTask.execute();
                    } else {
                        Intent i = new Intent(DetailOrderFragment.this.getActivity(), ConfirmPaymentActivity.class);
                        startActivity(i);
                    }
                }
            });

            btnUseVoucher = (Button)view.findViewById(R.id.btnUseVoucher);
            btnUseVoucher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(DetailOrderFragment.this.getActivity(), UnvalidateVoucherRestoActivity.class);
                    startActivity(i);
                }
            });
            rlVoucher = (RelativeLayout)view.findViewById(R.id.rlVoucher);
            // The voucher panel shows only when payment status and transaction status are both
            // "success", compared case-insensitively.
            if (transaction.getStatusPayment().equalsIgnoreCase("success") && transaction.getStatusTransaction().equalsIgnoreCase("success")) {
                rlVoucher.setVisibility(View.VISIBLE);
            } else {
                rlVoucher.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Parse Error", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Builds one label/value row: two text views of width 0 and weight 0.5 split the row in half.
     * The row has 10dp padding above and below and a bottom border, and the value wraps to at most
     * two lines. The caller attaches the returned row.
     */
    private LinearLayout setHorizontalLayout(String label, String value) {
        int top = Metric.GetPixelFromDips(getContext(), 10);
        int bottom = Metric.GetPixelFromDips(getContext(), 10);

        LinearLayout llGeneralRow;
        llGeneralRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llGeneralRow.setLayoutParams(linearLayoutParam);
        llGeneralRow.setOrientation(LinearLayout.HORIZONTAL);
        llGeneralRow.setPadding(0, top, 0, bottom);
        llGeneralRow.setBackground(getResources().getDrawable(R.drawable.border_bottom_d0d1d1));

        // One LayoutParams instance is shared by both text views, so their width rules stay
        // identical.
        LinearLayout.LayoutParams tvLinearLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);

        MTextView tvLabel;
        tvLabel = new MTextView(getContext());
        tvLabel.setTextSize(14);
        tvLabel.setLayoutParams(tvLinearLayout);
        tvLabel.setText(label);
        llGeneralRow.addView(tvLabel);

        MTextView tvValue;
        tvValue = new MTextView(getContext());
        Style.detailOrderValue(getContext(), tvValue);
        tvValue.setMaxLines(2);
        tvValue.setLayoutParams(tvLinearLayout);
        tvValue.setText(value);
        llGeneralRow.addView(tvValue);

        return llGeneralRow;
    }
    
    /**
     * Builds a vertical block of three lines: address, district plus regency, and phone area code
     * plus number. The block has 15dp vertical padding, with 5dp spacing between the lines.
     */
    private LinearLayout setRestaurantDetail(Transaction transaction) {
        int top = Metric.GetPixelFromDips(getContext(), 15);
        int bottom = Metric.GetPixelFromDips(getContext(), 15);
        int topTextView = Metric.GetPixelFromDips(getContext(), 5);
        int bottomTextView = Metric.GetPixelFromDips(getContext(), 5);

        LinearLayout llRestaurantRow;
        llRestaurantRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llRestaurantRow.setLayoutParams(linearLayoutParam);
        llRestaurantRow.setOrientation(LinearLayout.VERTICAL);
        llRestaurantRow.setPadding(0, top, 0, bottom);
        llRestaurantRow.setBackground(getResources().getDrawable(R.drawable.border_bottom_d0d1d1));

        LinearLayout.LayoutParams tvLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        MTextView tvInfo;
        tvInfo = new MTextView(getContext());
        tvInfo.setPadding(0, 0, 0, bottomTextView);
        tvInfo.setTextSize(14);
        tvInfo.setLayoutParams(tvLinearLayout);
        tvInfo.setText(transaction.getRestaurantAddress());
        llRestaurantRow.addView(tvInfo);

        // A district of literal "null" is dropped; otherwise it gets a trailing ", ". For example,
        // district "A" and regency "B" give "A, B", and district "null" gives just "B".
        String district = transaction.getRestaurantDistrict();
        if (district.equalsIgnoreCase("null")) {
            district = "";
        } else {
            district += ", ";
        }

        tvInfo = new MTextView(getContext());
        tvInfo.setPadding(0, topTextView, 0, bottomTextView);
        tvInfo.setTextSize(14);
        tvInfo.setLayoutParams(tvLinearLayout);
        tvInfo.setText(district + transaction.getRestaurantRegency());
        llRestaurantRow.addView(tvInfo);

        tvInfo = new MTextView(getContext());
        tvInfo.setPadding(0, topTextView, 0, 0);
        tvInfo.setTextSize(14);
        tvInfo.setLayoutParams(tvLinearLayout);
        tvInfo.setText(transaction.getRestaurantPhoneAreaCode() + " " + transaction.getRestaurantPhone());
        llRestaurantRow.addView(tvInfo);

        return llRestaurantRow;
    }

    /**
     * Builds a vertical block with the contact's email, then area code and mobile number, using
     * the same padding scheme as the restaurant block.
     */
    private LinearLayout setContactDetail(Transaction transaction) {
        int top = Metric.GetPixelFromDips(getContext(), 15);
        int bottom = Metric.GetPixelFromDips(getContext(), 15);
        int topTextView = Metric.GetPixelFromDips(getContext(), 5);
        int bottomTextView = Metric.GetPixelFromDips(getContext(), 5);

        LinearLayout llRow;
        llRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llRow.setLayoutParams(linearLayoutParam);
        llRow.setOrientation(LinearLayout.VERTICAL);
        llRow.setPadding(0, top, 0, bottom);
        llRow.setBackground(getResources().getDrawable(R.drawable.border_bottom_d0d1d1));

        LinearLayout.LayoutParams tvLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        MTextView tvInfo;
        tvInfo = new MTextView(getContext());
        tvInfo.setPadding(0, 0, 0, bottomTextView);
        tvInfo.setTextSize(14);
        tvInfo.setLayoutParams(tvLinearLayout);
        tvInfo.setText(transaction.getEmail());
        llRow.addView(tvInfo);

        tvInfo = new MTextView(getContext());
        tvInfo.setPadding(0, topTextView, 0, 0);
        tvInfo.setTextSize(14);
        tvInfo.setLayoutParams(tvLinearLayout);
        tvInfo.setText(transaction.getMobileAreaCode1() + " " + transaction.getMobile1());
        llRow.addView(tvInfo);

        return llRow;
    }

    /**
     * Builds the delivery block with the courier line and the delivery address, each with an
     * Indonesian prefix; only the "delivery" eat method calls it.
     */
    private LinearLayout setDeliveryDetail(Transaction transaction) {
        int top = Metric.GetPixelFromDips(getContext(), 15);
        int bottom = Metric.GetPixelFromDips(getContext(), 15);
        int topTextView = Metric.GetPixelFromDips(getContext(), 5);
        int bottomTextView = Metric.GetPixelFromDips(getContext(), 5);

        LinearLayout llRow;
        llRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llRow.setLayoutParams(linearLayoutParam);
        llRow.setOrientation(LinearLayout.VERTICAL);
        llRow.setPadding(0, top, 0, bottom);
        llRow.setBackground(getResources().getDrawable(R.drawable.border_bottom_d0d1d1));

        LinearLayout.LayoutParams tvLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        MTextView tvInfo;
        tvInfo = new MTextView(getContext());
        tvInfo.setPadding(0, 0, 0, bottomTextView);
        tvInfo.setTextSize(14);
        tvInfo.setLayoutParams(tvLinearLayout);
        tvInfo.setText("Dikirim Oleh: " + transaction.getDeliveryBy());
        llRow.addView(tvInfo);

        tvInfo = new MTextView(getContext());
        tvInfo.setPadding(0, topTextView, 0, 0);
        tvInfo.setTextSize(14);
        tvInfo.setLayoutParams(tvLinearLayout);
        tvInfo.setText("Alamat Pengiriman: " + transaction.getAddress());
        llRow.addView(tvInfo);

        return llRow;
    }

    /**
     * Builds one product row: name with "(xN)" quantity on the first line, and the right-aligned
     * price on the second.
     */
    private LinearLayout setProductLayout(RestaurantMenu restaurantMenu, Boolean lastRow) {
        int top = Metric.GetPixelFromDips(getContext(), 10);
        int bottom = Metric.GetPixelFromDips(getContext(), 10);

        LinearLayout llProductRow;
        llProductRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llProductRow.setLayoutParams(linearLayoutParam);
        llProductRow.setOrientation(LinearLayout.VERTICAL);
        llProductRow.setPadding(0, top, 0, bottom);
        // Every row except the last gets the bottom border, so the list has no trailing separator.
        if (!lastRow) {
            llProductRow.setBackground(getResources().getDrawable(R.drawable.border_bottom_d0d1d1));
        }

        LinearLayout.LayoutParams tvLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        MTextView tvLabel;
        tvLabel = new MTextView(getContext());
        Style.restaurantMenu(getContext(), tvLabel);
        tvLabel.setLayoutParams(tvLinearLayout);
        tvLabel.setText(restaurantMenu.getName() + " (x" + String.valueOf(restaurantMenu.getQty()) + ")");
        llProductRow.addView(tvLabel);

        // Price minus discount, both parsed as integers. The quantity is not multiplied in, so
        // "25000" with "5000" off shows 20000 for any quantity.
        int price = Integer.parseInt(restaurantMenu.getPrice()) - Integer.parseInt(restaurantMenu.getDisc());

        MTextView tvValue;
        tvValue = new MTextView(getContext());
        Style.restaurantMenuPrice(getContext(), tvValue);
        tvValue.setGravity(Gravity.RIGHT);
        tvValue.setLayoutParams(tvLinearLayout);
        tvValue.setText("Rp " + MNumber.thousandSeparator(String.valueOf(price)));
        llProductRow.addView(tvValue);

        return llProductRow;
    }

    /**
     * Fetches payment data off the UI thread, stores it in CartMenu and then opens
     * ConfirmPaymentActivity. As a non-static inner class it can call the fragment's startActivity
     * and getActivity in onPostExecute.
     */
    public class PaymentDataAsyncTask extends AsyncTask<String, String, String> {
        private ProgressDialog progress;
        private CartMenu cartMenu;
        private Context context;

        /**
         * A Boolean that tells onPostExecute whether the result string is an error message to
         * toast or JSON to parse.
         */
        private Boolean error;

        public PaymentDataAsyncTask(Context context) {
            // The dialog is built from the given context, which must be able to show a dialog; the
            // fragment passes its host activity.
            this.progress = new ProgressDialog(context);
            this.cartMenu = CartMenu.getInstance(context);
            this.context = context;
        }

        @Override
        protected void onPreExecute () {
            super.onPreExecute();

            // Set here because the Boolean field starts as null, and unboxing it in onPostExecute
            // would throw.
            this.error = false;

            this.progress.setTitle("Harap Tunggu...");
            this.progress.setMessage("Mempersiapkan form konfirmasi...");
            // Shown on the UI thread before the background work and dismissed in onPostExecute on
            // every path.
            this.progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String s;

            // The cache is checked again in case the payment data was stored after the click
            // handler checked it. The cached value is the response's "data" field, so it is
            // wrapped back in a "data" object for onPostExecute.
            if (this.cartMenu.getPaymentData() == null) {
                try {
                    // getResult is read right after execute, on this background thread.
                    Api apiPaymentData = new Api(this.context, "PaymentData");
                    apiPaymentData.execute();

                    s = apiPaymentData.getResult().toString();
                } catch (ApiException e) {
                    this.error = true;
                    // On failure the exception message becomes the result, and onPostExecute shows
                    // it as a toast.
                    s = e.getMessage();
                }
            } else {
                // JSONObject.quote turns the cached text into an escaped JSON string, so
                // getString("data") in onPostExecute gives back the same text. For example, cached
                // abc becomes {"data":"abc"}.
                s = "{\"data\":" + JSONObject.quote(this.cartMenu.getPaymentData()) + "}";
            }

            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before either branch, so neither error path leaves the dialog on screen.
            progress.dismiss();

            if (this.error) {
                Toast.makeText(this.context, result, Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Storing the "data" field in CartMenu lets later clicks on the button skip
                    // the fetch and open the confirmation screen directly.
                    cartMenu.setPaymentData(jsonObject.getString("data"));

                    Intent i = new Intent(DetailOrderFragment.this.getActivity(), ConfirmPaymentActivity.class);
                    startActivity(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this.context, "Parser Error", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
