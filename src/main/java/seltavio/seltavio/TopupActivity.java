/*
 * Lets the user request a balance top-up by bank transfer. onCreate reads the cached payment
 * configuration from the CartMenu singleton and turns its bank_transfer items into Bank entries
 * for a spinner. It then wires the submit button, whose handler checks the three text fields and
 * builds a request map. The map goes to the inner Topup task, which posts it through Api on a
 * background thread. Back on the UI thread, Topup reports the server's reply and closes the screen
 * when the top-up succeeds.
 */
package seltavio.seltavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.component.MTextInputEditText;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.AdapterBankTransfer;
import seltavio.seltavio.data.Bank;
import seltavio.seltavio.data.CartMenu;
import seltavio.seltavio.helpers.Style;

public class TopupActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    private Spinner spinnerBankTransfer;
    private AdapterBankTransfer adapterBankTransfer;
    private ArrayList<Bank> arrayListBankTransfer;
    private MTextInputEditText inpBankName;
    private MTextInputEditText inpNominal;
    private MTextInputEditText inpAccName;
    /**
     * Kept so the anonymous click listener, where this means the listener, can pass the activity
     * itself as the Context for Topup, whose ProgressDialog needs an activity window.
     */
    private Activity activity;
    private CartMenu cartMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        // Shows the up arrow; its taps arrive as android.R.id.home in onOptionsItemSelected.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        activity = this;

        cartMenu = CartMenu.getInstance(getBaseContext());
        String paymentData = cartMenu.getPaymentData();

        MTextView tbTitle = (MTextView) findViewById(R.id.tbTitle);
        Style.toolbarTitle(activity, tbTitle);

        //
        // Bank Transfer
        //

        arrayListBankTransfer = new ArrayList<>();
        // Expects paymentData shaped as {"bank_transfer": {"items": [...]}}; a missing key or
        // unparsable text throws JSONException and falls to the toast below, leaving the list with
        // whatever banks were added before the failure, possibly none.
        try {
            JSONObject objPayment = new JSONObject(paymentData);
            JSONObject bankTransfer = objPayment.getJSONObject("bank_transfer");
            JSONArray bankTransferItems = bankTransfer.getJSONArray("items");

            for (int i = 0; i < bankTransferItems.length(); i++) {
                JSONObject item = bankTransferItems.getJSONObject(i);
                // Each item must carry all four keys; getString throws when one is absent, which
                // ends the loop at that item.
                String bankName = item.getString("bank");
                String bankId = item.getString("bank_id");
                String accountNumber = item.getString("account_number");
                String accountHolder = item.getString("account_holder");

                Bank bank = new Bank();
                bank.setBankName(bankName);
                bank.setBankId(bankId);
                // The holder name is stored with the "A.n " prefix, so the account name shown is
                // not the raw account_holder value.
                bank.setAccountName("A.n " + accountHolder);
                bank.setAccountNumber(accountNumber);
                arrayListBankTransfer.add(bank);
            }
        } catch (JSONException e) {
            Toast.makeText(getBaseContext(), "Parse Error", Toast.LENGTH_SHORT).show();
        }

        spinnerBankTransfer = (Spinner) findViewById(R.id.spinnerBankTransfer);
        // The adapter reads the same list object the try block filled, so a failed or empty parse
        // gives an empty spinner rather than a crash here.
        adapterBankTransfer = new AdapterBankTransfer(this, R.layout.adapter_delivery_area, arrayListBankTransfer);
        adapterBankTransfer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBankTransfer.setAdapter(adapterBankTransfer);

        inpBankName = (MTextInputEditText) findViewById(R.id.inpBankName);
        inpNominal = (MTextInputEditText) findViewById(R.id.inpNominal);
        inpAccName = (MTextInputEditText) findViewById(R.id.inpAccName);

        Button doTopup = (Button) findViewById(R.id.btnDoTopup);
        doTopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts failed checks; every field is checked, not just the first, so each empty
                // one gets its own error mark in a single tap.
                int err = 0;

                // bank_id always comes from the spinner selection, or is empty when the payment
                // data gave no bank. The typed bank name is sent separately as bank_name.
                Bank selectedBank = (Bank) spinnerBankTransfer.getSelectedItem();
                String bankId = selectedBank == null ? "" : selectedBank.getBankId();

                String bankName = inpBankName.getText().toString();
                if (bankName.length() == 0) {
                    err++;
                    inpBankName.setError("Nama bank harus di isi");
                }

                String accountName = inpAccName.getText().toString();
                if (accountName.length() == 0) {
                    err++;
                    inpAccName.setError("Nama account harus di isi");
                }

                // Only emptiness is checked; the amount is sent as the raw typed text.
                String amount = inpNominal.getText().toString();
                if (amount.length() == 0) {
                    err++;
                    inpNominal.setError("Nominal harus di isi");
                }

                if (err == 0) {
                    // Keys sent to the topup endpoint are bank_id, bank_name, acc_name and amount,
                    // all as strings.
                    HashMap sendData = new HashMap();
                    sendData.put("bank_id", bankId);
                    sendData.put("bank_name", bankName);
                    sendData.put("acc_name", accountName);
                    sendData.put("amount", amount);

                    Topup topup = new Topup(activity, sendData);
                    topup.execute();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar up arrow acts like the back button; every other item goes to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Runs one top-up request; an AsyncTask instance can be executed only once, so each valid tap
     * builds a new one.
     */
    class Topup extends AsyncTask<String, String, String> {
        ProgressDialog progress;
        Context context;
        HashMap sendData;
        /**
         * Set on the worker thread when Api throws and read in onPostExecute to choose between
         * showing the exception message and parsing the reply as JSON.
         */
        Boolean error = false;

        public Topup(Context context, HashMap sendData) {
            this.progress = new ProgressDialog(context);
            this.context = context;
            this.sendData = sendData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            error = false;
            progress.setTitle("Harap tunggu");
            progress.setMessage("Mengirim data...");
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";

            try {
                Api topup = new Api("topup");
                topup.setData(sendData);
                topup.execute();
                // On success result holds the reply's JSON text; on ApiException it holds the
                // exception message instead, and only the error flag tells the two apart.
                result = topup.getResult().toString();
            } catch (ApiException e) {
                error = true;
                e.printStackTrace();
                result = e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progress.isShowing()) {
                progress.dismiss();
            }

            if (error) {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // All of err_code, err_message and data must be present; if any is missing, or
                    // the text is not JSON, the catch shows the generic server error even when
                    // err_code alone could be read.
                    JSONObject resp = new JSONObject(result);
                    String err_code = resp.getString("err_code");
                    String err_message = resp.getString("err_message");
                    JSONObject data = resp.getJSONObject("data");

                    // err_code "0" means success: data.message is shown and finish() closes the
                    // outer activity; any other code shows err_message and leaves the form open
                    // for another try.
                    if (err_code.equalsIgnoreCase("0")) {
                        Toast.makeText(context, data.getString("message").toString(), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(context, err_message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(context, "Server error...", Toast.LENGTH_LONG).show();
                }
            }

        }
    }
}
