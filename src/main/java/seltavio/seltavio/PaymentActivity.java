/*
 * Lets the user pick a payment method for the current cart and then submits the payment. onCreate
 * binds the views, builds the numbered guide texts from the PaymentData singleton and shows the
 * cart's server grand total. It then either starts PaymentDataRequest or, when the cart already
 * holds payment data, calls drawPaymentMethod directly, which reveals only the bank panels the
 * data lists. radioOnClick and radioVirtualAccountOnClick keep the radio buttons exclusive by
 * hand, switch the detail panels and recompute the shown total with the chosen method's fee. The
 * pay button stores the chosen method and bank on the shared CartMenu and runs PaymentRequest,
 * which on a parsed success resets the cart and transaction singletons and opens MainActivity.
 */
package seltavio.seltavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.AppData;
import seltavio.seltavio.data.CartMenu;
import seltavio.seltavio.data.PaymentData;
import seltavio.seltavio.data.Transaction;
import seltavio.seltavio.dialog.DetailFeeDialog;
import seltavio.seltavio.helpers.Font;
import seltavio.seltavio.helpers.MNumber;
import seltavio.seltavio.helpers.Style;

public class PaymentActivity extends AppCompatActivity {
    private static final String TAG = PaymentActivity.class.getSimpleName();
    /**
     * These radios are not kept exclusive by a group, so the click handlers check one and uncheck
     * the others themselves. The pay button reads which ones are checked to build the payment and
     * bank strings.
     */
    private RadioButton radioMyBalance, radioBankTransfer, radioVABCA, radioVAMandiri, radioVABNI, radioFinpay, radioVirtualAccount;
    private MTextView tvTransferMandiriAccountHolder, tvTransferMandiriAccountNumber, tvTransferBCAAccountHolder, tvTransferBCAAccountNumber, tvVirtualAtmBCAGuide, tvVirtualMandiriGuide, tvVirtualMandiriIBGuide, tvVirtualBNIGuide, tvVirtualMandiriIBTitle, tvTotalOrder, tvTotalPayment, tvTotalPaymentLbl, tvTotalOrderLbl, tvFinpayGuideTitle, tvFinpayGuide;
    private LinearLayout llBankTransfer, llVirtualAccount, llVirtualMandiri, llVirtualAtmBCA, llTransferBCA, llTransferMandiri, llVirtualBNI, llPaymentMethod, llSpaceRadioBalance, llRadioBalance;
    private ProgressBar progress;
    private Button btnPayment;
    private ActionBar mActionBar;
    private Toolbar mToolbar;
    private Typeface opensansSemibold;
    /**
     * Taken once in onCreate; radioOnClick and radioVirtualAccountOnClick read the base grand
     * total from it on every click.
     */
    private CartMenu cartMenu;
    private ImageView btnShowDetailFee;
    /**
     * Holds this Activity so the anonymous listeners and PaymentDataRequest can reach it, since
     * inside an anonymous class "this" is the listener, not the Activity.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_payment);

        // get Activity for dialog fee
        activity = this;

        opensansSemibold = Font.opensansSemibold(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mActionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar; the up arrow it enables is handled in onOptionsItemSelected.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        MTextView tb_title = (MTextView) findViewById(R.id.tb_title);
        Style.toolbarTitle(this, tb_title);

        tb_title.setText("Pilih Cara Pembayaran");

        llPaymentMethod     = (LinearLayout) findViewById(R.id.llPaymentMethod);
        llBankTransfer      = (LinearLayout) findViewById(R.id.llBankTransfer);
        llVirtualAccount    = (LinearLayout) findViewById(R.id.llVirtualAccount);
        progress            = (ProgressBar) findViewById(R.id.progressBar);

        llTransferBCA           = (LinearLayout) findViewById(R.id.llTransferBCA);
        llTransferMandiri       = (LinearLayout) findViewById(R.id.llTransferMandiri);
        // Both transfer panels start hidden; drawPaymentMethod shows a panel only when the payment
        // data lists that bank.
        llTransferBCA.setVisibility(View.GONE);
        llTransferMandiri.setVisibility(View.GONE);

        llVirtualAtmBCA = (LinearLayout) findViewById(R.id.llVirtualAtmBCA);
        llVirtualMandiri = (LinearLayout) findViewById(R.id.llVirtualMandiri);
        llVirtualBNI = (LinearLayout) findViewById(R.id.llVirtualBNI);
        // The virtual account panels also start hidden, and drawPaymentMethod reveals the first
        // two only when their keys are present in the data.
        llVirtualAtmBCA.setVisibility(View.GONE);
        llVirtualMandiri.setVisibility(View.GONE);
        llVirtualBNI.setVisibility(View.GONE);

        PaymentData paymentData = PaymentData.getInstance();
        tvVirtualAtmBCAGuide = (MTextView) findViewById(R.id.tvVirtualAtmBCAGuide);
        // Builds a numbered list with one step per line, for example steps ["A", "B"] become "1.
        // A\r\n2. B\r\n"; an empty guide list leaves the text empty.
        String guide = "";
        for (int i = 0; i < paymentData.getGuideVaAtmBCA().size(); i++) {
            guide += (i + 1) + ". " + paymentData.getGuideVaAtmBCA().get(i) + "\r\n";
        }
        tvVirtualAtmBCAGuide.setText(guide);

        tvVirtualMandiriGuide = (MTextView) findViewById(R.id.tvVirtualMandiriGuide);
        guide = "";
        for (int i = 0; i < paymentData.getGuideVaMandiri().size(); i++) {
            guide += (i + 1) + ". " + paymentData.getGuideVaMandiri().get(i) + "\r\n";
        }
        tvVirtualMandiriGuide.setText(guide);

        tvVirtualMandiriIBGuide = (MTextView) findViewById(R.id.tvVirtualMandiriIBGuide);
        guide = "";
        for (int i = 0; i < paymentData.getGuideVaMandiriInternetBanking().size(); i++) {
            guide += (i + 1) + ". " + paymentData.getGuideVaMandiriInternetBanking().get(i) + "\r\n";
        }
        tvVirtualMandiriIBGuide.setText(guide);

        tvVirtualMandiriIBTitle = (MTextView) findViewById(R.id.tvVirtualMandiriIBTitle);
        tvVirtualMandiriIBTitle.setText("Bagi pengguna Internet Banking Mandiri ikuti langkah-langkah berikut:");

        tvVirtualBNIGuide = (MTextView) findViewById(R.id.tvVirtualBNIGuide);

        tvTransferBCAAccountNumber      = (MTextView) findViewById(R.id.tvTransferBCAAccountNumber);
        tvTransferBCAAccountHolder      = (MTextView) findViewById(R.id.tvTransferBCAAccountHolder);
        tvTransferMandiriAccountNumber  = (MTextView) findViewById(R.id.tvTransferMandiriAccountNumber);
        tvTransferMandiriAccountHolder  = (MTextView) findViewById(R.id.tvTransferMandiriAccountHolder);

        Style.bankAccount(this, tvTransferBCAAccountNumber);
        Style.bankAccount(this, tvTransferBCAAccountHolder);
        Style.bankAccount(this, tvTransferMandiriAccountNumber);
        Style.bankAccount(this, tvTransferMandiriAccountHolder);

        radioVABCA = (RadioButton) findViewById(R.id.radioVABCA);
        // Both virtual account sub-options go to radioVirtualAccountOnClick, which swaps the guide
        // texts and adds that option's fee to the shown total.
        radioVABCA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioVirtualAccountOnClick(view);
            }
        });

        radioVAMandiri = (RadioButton) findViewById(R.id.radioVAMandiri);
        radioVAMandiri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioVirtualAccountOnClick(view);
            }
        });

        radioVABNI = (RadioButton) findViewById(R.id.radioVABNI);

        // Default sub-option, matching what radioOnClick sets when the virtual account method is
        // chosen.
        radioVABCA.setChecked(true);

        cartMenu = CartMenu.getInstance(getBaseContext());

        // Base amount without any method fee. Both totals start with it, and only tvTotalPayment
        // later gets a fee added. For example 150000 is shown as "Rp " plus
        // thousandSeparator("150000").
        int totalPayment = cartMenu.getGrandTotalServer();

        tvTotalOrder = (MTextView) findViewById(R.id.tvTotalOrder);
        Style.cartSummaryLbl(this, tvTotalOrder);
        tvTotalOrder.setText("Rp " + MNumber.thousandSeparator(String.valueOf(totalPayment)));

        tvTotalOrderLbl = (MTextView) findViewById(R.id.tvTotalOrderLbl);
        Style.cartSummaryLbl(this, tvTotalOrderLbl);

        tvTotalPayment = (MTextView) findViewById(R.id.tvTotalPayment);
        Style.cartSummaryLbl(this, tvTotalPayment);
        tvTotalPayment.setText("Rp " + MNumber.thousandSeparator(String.valueOf(totalPayment)));

        tvTotalPaymentLbl = (MTextView) findViewById(R.id.tvTotalPaymentLbl);
        Style.restaurantMenuPrice(getBaseContext(), tvTotalPaymentLbl);

        tvTotalPayment.setTypeface(opensansSemibold);
        tvTotalPayment.setTextSize(18);

        tvTotalPaymentLbl.setTypeface(opensansSemibold);
        tvTotalPaymentLbl.setTextSize(18);

        btnPayment = (Button) findViewById(R.id.btnPayment);
        Style.buttonSubmit(this, btnPayment);
        // The radio fields read here are assigned further down in onCreate; a click can only
        // arrive after onCreate returns, so they are set by then.
        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CartMenu cm = CartMenu.getInstance(getBaseContext());
                String payment = "";
                String bank = "";

                // The first checked radio in this order decides the method. bank stays empty
                // unless the virtual account method is chosen, and payment stays empty if no radio
                // is checked. Example: virtual account with radioVAMandiri checked gives payment
                // "virtual_account" and bank "mandiri".
                if (radioBankTransfer.isChecked()) {
                    payment = "bank_transfer";
                } else if (radioMyBalance.isChecked()) {
                    payment = "balance";
                } else if (radioVirtualAccount.isChecked()) {
                    if (radioVABCA.isChecked()) {
                        bank = "atm_bca";
                    }
                    else if (radioVAMandiri.isChecked()) {
                        bank = "mandiri";
                    }
                    else if (radioVABNI.isChecked()) {
                        bank = "bniva";
                    }
                    payment = "virtual_account";
                }
                else if (radioFinpay.isChecked()) {
                    payment = "finpay";
                }

                // The choice is written to the shared cart before the request starts.
                cm.setPaymentMethod(payment);
                cm.setBank(bank);

                PaymentRequest paymentRequest = new PaymentRequest();
                paymentRequest.execute();
            }
        });

        // Payment data cached on the cart is drawn at once; otherwise the request is created, and
        // its constructor shows the progress bar until onPostExecute hides it. drawPaymentMethod
        // only touches views already bound above this point.
        if (cartMenu.getPaymentData() == null) {
            PaymentDataRequest paymentDataRequest = new PaymentDataRequest();
            paymentDataRequest.execute();
        }
        else {
            drawPaymentMethod();
        }

        radioMyBalance = (RadioButton) findViewById(R.id.radioMyBalance);
        radioMyBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioOnClick(view);
            }
        });

        radioBankTransfer = (RadioButton) findViewById(R.id.radioBankTransfer);
        radioBankTransfer.setChecked(true);
        radioBankTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioOnClick(view);
            }
        });

        radioVirtualAccount = (RadioButton) findViewById(R.id.radioVirtualAccount);
        radioVirtualAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioOnClick(view);
            }
        });

        tvFinpayGuideTitle = (MTextView) findViewById(R.id.tvFinpayGuideTitle);
        tvFinpayGuideTitle.setText("Tata Cara Pembayaran FINPAY via Alfamart, Alfa Midi & Indomaret");

        tvFinpayGuide = (MTextView) findViewById(R.id.tvFinpayGuide);
        guide = "";
        for (int i = 0; i < paymentData.getGuideFinpay().size(); i++) {
            guide += (i + 1) + ". " + paymentData.getGuideFinpay().get(i) + "\r\n";
        }
        tvFinpayGuide.setText(guide);

        radioFinpay = (RadioButton) findViewById(R.id.radioFinpay);
        radioFinpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioOnClick(view);
            }
        });

        // Resets the defaults after all radios are bound: bank transfer checked with its panel
        // shown, and the virtual account panel, the balance radio and the finpay guide hidden.
        llBankTransfer.setVisibility(View.VISIBLE);
        llVirtualAccount.setVisibility(View.GONE);

        radioMyBalance.setVisibility(View.GONE);
        llVirtualBNI.setVisibility(View.GONE);

        tvFinpayGuideTitle.setVisibility(View.GONE);
        tvFinpayGuide.setVisibility(View.GONE);

        radioMyBalance.setChecked(false);
        radioBankTransfer.setChecked(true);
        radioVirtualAccount.setChecked(false);
        radioFinpay.setChecked(false);

        llSpaceRadioBalance = (LinearLayout) findViewById(R.id.llSpaceRadioBalance);
        llRadioBalance = (LinearLayout) findViewById(R.id.llRadioBalance);
        AppData appData = AppData.getInstance(this);
        // A logged-in member gets the balance option preselected, labelled with the
        // "member_balance" value from AppData in thousand-separated form, so the bank transfer
        // panel is hidden to match.
        if (appData.getBoolean("member_login")) {
            String myBalance = "Rp " + MNumber.thousandSeparator(appData.get("member_balance"));
            radioMyBalance.setVisibility(View.VISIBLE);
            radioMyBalance.setText(getResources().getString(R.string.payment_my_balance) + " (" + myBalance +")");
            radioMyBalance.setChecked(true);
            radioBankTransfer.setChecked(false);
            llBankTransfer.setVisibility(View.GONE);
            llSpaceRadioBalance.setVisibility(View.VISIBLE);
            llRadioBalance.setVisibility(View.VISIBLE);
        }
        else {
            llSpaceRadioBalance.setVisibility(View.GONE);
            llRadioBalance.setVisibility(View.GONE);
        }

        btnShowDetailFee = (ImageView) findViewById(R.id.btnShowDetailFee);
        btnShowDetailFee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the stored Activity, because "this" here is the click listener; setShowFee
                // is applied before show.
                DetailFeeDialog dialog = new DetailFeeDialog(activity, R.style.cust_ext_dialog);
                dialog.setContentView(R.layout.dialog_detail_fee);
                dialog.setShowFee(true);
                dialog.show();
            }
        });
    }

    /**
     * For each top-level radio: checks it, unchecks the other three, shows its panel or guide,
     * hides the rest and rewrites tvTotalPayment. Balance and bank transfer show the base total,
     * while virtual account and finpay add a fee. Fee strings go through Integer.parseInt, so a
     * non-numeric fee throws NumberFormatException. An id not listed leaves the screen unchanged.
     */
    public void radioOnClick(View view) {
        PaymentData paymentData = PaymentData.getInstance();
        // Each click starts again from the base total, so fees never pile up. Example: base 100000
        // with an atm fee of "4000" shows 104000, and switching back to bank transfer shows 100000
        // again.
        int totalPayment = cartMenu.getGrandTotalServer();
        switch (view.getId()) {
            case R.id.radioMyBalance:
                radioMyBalance.setChecked(true);
                radioBankTransfer.setChecked(false);
                radioVirtualAccount.setChecked(false);
                radioFinpay.setChecked(false);
                llBankTransfer.setVisibility(View.GONE);
                llVirtualAccount.setVisibility(View.GONE);
                tvFinpayGuideTitle.setVisibility(View.GONE);
                tvFinpayGuide.setVisibility(View.GONE);
                tvTotalPayment.setText("Rp " + MNumber.thousandSeparator(String.valueOf(totalPayment)));
                break;
            case R.id.radioBankTransfer:
                radioMyBalance.setChecked(false);
                radioBankTransfer.setChecked(true);
                radioVirtualAccount.setChecked(false);
                radioFinpay.setChecked(false);
                llBankTransfer.setVisibility(View.VISIBLE);
                llVirtualAccount.setVisibility(View.GONE);
                tvFinpayGuideTitle.setVisibility(View.GONE);
                tvFinpayGuide.setVisibility(View.GONE);
                tvTotalPayment.setText("Rp " + MNumber.thousandSeparator(String.valueOf(totalPayment)));
                break;
            case R.id.radioVirtualAccount:
                radioMyBalance.setChecked(false);
                radioBankTransfer.setChecked(false);
                radioVirtualAccount.setChecked(true);
                radioFinpay.setChecked(false);
                llBankTransfer.setVisibility(View.GONE);
                llVirtualAccount.setVisibility(View.VISIBLE);
                tvFinpayGuideTitle.setVisibility(View.GONE);
                tvFinpayGuide.setVisibility(View.GONE);
                // Entering the virtual account method always resets the sub-choice to radioVABCA
                // and its guide, so the fee added here matches the checked sub-radio.
                radioVABCA.setChecked(true);
                radioVAMandiri.setChecked(false);
                totalPayment+=Integer.parseInt(paymentData.getFeeAtmBCA());
                tvTotalPayment.setText("Rp " + MNumber.thousandSeparator(String.valueOf(totalPayment)));
                tvVirtualAtmBCAGuide.setVisibility(View.VISIBLE);
                tvVirtualMandiriGuide.setVisibility(View.GONE);
                tvVirtualMandiriIBTitle.setVisibility(View.GONE);
                tvVirtualMandiriIBGuide.setVisibility(View.GONE);
                tvVirtualBNIGuide.setVisibility(View.GONE);
                break;
            case R.id.radioFinpay:
                radioMyBalance.setChecked(false);
                radioBankTransfer.setChecked(false);
                radioVirtualAccount.setChecked(false);
                radioFinpay.setChecked(true);
                llBankTransfer.setVisibility(View.GONE);
                llVirtualAccount.setVisibility(View.GONE);
                tvFinpayGuideTitle.setVisibility(View.VISIBLE);
                tvFinpayGuide.setVisibility(View.VISIBLE);
                totalPayment+=Integer.parseInt(paymentData.getFeeFinpay());
                tvTotalPayment.setText("Rp " + MNumber.thousandSeparator(String.valueOf(totalPayment)));
                break;
        }
    }

    /**
     * Switches between the two virtual account sub-options, checks one and unchecks the other,
     * adds that option's fee to the base total and shows only the guides for that option.
     */
    public void radioVirtualAccountOnClick(View view) {
        int totalPayment = cartMenu.getGrandTotalServer();
        PaymentData paymentData = PaymentData.getInstance();
        switch (view.getId()) {
            case R.id.radioVABCA:
                radioVABCA.setChecked(true);
                radioVAMandiri.setChecked(false);
                totalPayment+=Integer.parseInt(paymentData.getFeeAtmBCA());
                tvVirtualAtmBCAGuide.setVisibility(View.VISIBLE);
                tvVirtualMandiriGuide.setVisibility(View.GONE);
                tvVirtualMandiriIBTitle.setVisibility(View.GONE);
                tvVirtualMandiriIBGuide.setVisibility(View.GONE);
                tvVirtualBNIGuide.setVisibility(View.GONE);
                break;
            case R.id.radioVAMandiri:
                radioVABCA.setChecked(false);
                radioVAMandiri.setChecked(true);
                totalPayment+=Integer.parseInt(paymentData.getFeeVaMandiri());
                tvVirtualAtmBCAGuide.setVisibility(View.GONE);
                tvVirtualMandiriGuide.setVisibility(View.VISIBLE);
                tvVirtualMandiriIBTitle.setVisibility(View.VISIBLE);
                tvVirtualMandiriIBGuide.setVisibility(View.VISIBLE);
                tvVirtualBNIGuide.setVisibility(View.GONE);
                break;
        }

        // Runs after the switch, so a view id not listed in it shows the base total with no fee.
        tvTotalPayment.setText("Rp " + MNumber.thousandSeparator(String.valueOf(totalPayment)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                response = true;
                break;
            default:
                response = super.onOptionsItemSelected(item);
        }

        return response;
    }

    /**
     * Parses the cart's cached payment data text. bank_transfer.items is an array of objects with
     * bank, account_number and account_holder fields, while virtual_account.items is an object
     * keyed by option code. A missing key or field throws JSONException and shows a toast, but
     * panels made visible before the failure stay visible.
     */
    public void drawPaymentMethod() {
        CartMenu cartMenu = CartMenu.getInstance(getBaseContext());
        String paymentData = cartMenu.getPaymentData();
        try
        {
            JSONObject objPayment                       = new JSONObject(paymentData);

            JSONObject bankTransfer                     = objPayment.getJSONObject("bank_transfer");
            JSONArray  bankTransferItems                = bankTransfer.getJSONArray("items");

            String accountNumberlbl = "No Rekening : ";
            String accountHolderlbl = "Atas Nama : ";

            for (int i = 0; i < bankTransferItems.length(); i++)
            {
                JSONObject item = bankTransferItems.getJSONObject(i);
                String bank = item.getString("bank");
                String accountNumber = item.getString("account_number");
                String accountHolder = item.getString("account_holder");
                // Bank names match without regard to case, and other bank values are skipped. If
                // one bank appears twice, the later entry overwrites the earlier text.
                if (bank.equalsIgnoreCase("bca")) {
                    tvTransferBCAAccountNumber.setText(accountNumberlbl+accountNumber);
                    tvTransferBCAAccountHolder.setText(accountHolderlbl+accountHolder);
                    llTransferBCA.setVisibility(View.VISIBLE);
                }
                else if (bank.equalsIgnoreCase("mandiri")) {
                    tvTransferMandiriAccountNumber.setText(accountNumberlbl+accountNumber);
                    tvTransferMandiriAccountHolder.setText(accountHolderlbl+accountHolder);
                    llTransferMandiri.setVisibility(View.VISIBLE);
                }
            }

            JSONObject virtualAccount                   = objPayment.getJSONObject("virtual_account");
            JSONObject virtualAccountItems              = virtualAccount.getJSONObject("items");

            // Only the presence of the key decides visibility; the guide texts themselves come
            // from PaymentData in onCreate. A key without a guide_content string still throws and
            // goes to the catch.
            if (virtualAccountItems.has("atm_bca")) {
                JSONObject jsonObject = virtualAccountItems.getJSONObject("atm_bca");
                String guideContent = jsonObject.getString("guide_content");
                llVirtualAtmBCA.setVisibility(View.VISIBLE);
            }
            if (virtualAccountItems.has("mandiri")) {
                JSONObject jsonObject = virtualAccountItems.getJSONObject("mandiri");
                String guideContent = jsonObject.getString("guide_content");
                llVirtualMandiri.setVisibility(View.VISIBLE);
            }
        }
        catch (JSONException e)
        {
            Toast.makeText(getBaseContext(), "Parse Error", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Loads the payment method data off the UI thread. The constructor runs on the creating thread
     * and shows the progress bar; onPreExecute clears the error flag before doInBackground can set
     * it, and onPostExecute reads that flag back on the UI thread.
     */
    class PaymentDataRequest extends AsyncTask<String, String, String> {

        private Boolean error;
        private CartMenu cartMenu;

        public PaymentDataRequest() {
            progress.setVisibility(View.VISIBLE);
            cartMenu = CartMenu.getInstance(getBaseContext());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            error = false;

        }

        @Override
        protected String doInBackground(String... strings) {
            String response = "";
            // The API is called only when the cart still has no cached data; otherwise the cached
            // text is returned as is.
            if (cartMenu.getPaymentData() == null) {
                try {
                    // Passes the Activity's base context, unlike PaymentRequest, which builds its
                    // Api from the name alone.
                    Api apiPaymentData = new Api(activity.getBaseContext(), "PaymentData");
                    apiPaymentData.execute();
                    response = apiPaymentData.getResult().toString();

                } catch (ApiException e) {
                    error = true;
                    // On failure, the exception message becomes the result that onPostExecute
                    // shows as a toast.
                    response = e.getMessage();
                }
            }
            else {
                response = cartMenu.getPaymentData();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            if (error) {
                Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
            }
            else {
                try {
                    // The response must be a JSON object with a string "data"; if the field is
                    // missing, the cart is left without cached data and a toast is shown.
                    JSONObject jsonObject = new JSONObject(result);
                    // The "data" value is kept on the cart as text, and drawPaymentMethod parses
                    // it again. Without it there is nothing to draw.
                    cartMenu.setPaymentData(jsonObject.getString("data"));
                    drawPaymentMethod();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Parser Error", Toast.LENGTH_SHORT).show();
                }
            }
            // Runs whatever the outcome, so after a failed load the method list still appears,
            // with the bank panels hidden as onCreate left them.
            llPaymentMethod.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Submits the payment. A modal progress dialog shows while the "Payment" API call runs, and on
     * a parsed success the cart and transaction singletons are reset and MainActivity is opened.
     */
    class PaymentRequest extends AsyncTask<String, String, String> {
        private Boolean error;
        private ProgressDialog progressDialog;

        public PaymentRequest() {
            // Built with the outer Activity, since a dialog needs an Activity context and not the
            // task object.
            progressDialog = new ProgressDialog(PaymentActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            error = false;
            progressDialog.setTitle("Harap Tunggu...");
            progressDialog.setMessage("Melakukan pembayaran...");
            // Shown on the UI thread before the background call, and dismissed in onPostExecute
            // whether or not the call failed.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = "";

            try {
                Api apiPayment = new Api("Payment");
                apiPayment.execute();
                response = apiPayment.getResult().toString();

            } catch (ApiException e) {
                // The exception message replaces the response, and the error flag sends
                // onPostExecute to the toast branch.
                error = true;
                response = e.getMessage();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            CartMenu cartMenu = CartMenu.getInstance(getBaseContext());
            // The raw text is stored on the cart first, even when it is only an error message,
            // before the result is checked.
            cartMenu.setResponseSell(result);
            progressDialog.dismiss();
            if (error) {
                Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
            }
            else {
                // Success requires that data.reservation_code and data.email both parse; any
                // JSONException bumps errCode, and MainActivity is then not started.
                int errCode = 0;
                String email = "", reservationCode ="";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    reservationCode = data.getString("reservation_code");
                    email = data.getString("email");
                } catch (JSONException e) {
                    errCode++;
                    Toast.makeText(getBaseContext(), "Parser Error, Harap hubungi customer service kami", Toast.LENGTH_LONG).show();
                }

                if (errCode == 0) {
                    // Both singletons are reset first, and setResult is then called on the new
                    // Transaction instance, so the full response is stored there. The extras carry
                    // the order check flag, the email and the reservation code to MainActivity.
                    CartMenu.resetInstance();
                    Transaction.resetInstance();
                    Transaction transaction = Transaction.getInstance();
                    transaction.setResult(result);
                    Intent i = new Intent(PaymentActivity.this, MainActivity.class);
                    i.putExtra("checkOrder", "1");
                    i.putExtra("email", email);
                    i.putExtra("reservationCode", reservationCode);
                    // start MainActivity in a new task, clearing the activity stack
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
        }
    }
}
