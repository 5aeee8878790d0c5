/*
 * Lets the user confirm a bank-transfer payment for the current reservation. onCreate takes the
 * reservation code, email and grand total from the Transaction singleton, and fills the bank
 * spinner from the payment JSON held by CartMenu. The confirm button puts the chosen bank id and
 * the typed fields into a map and runs ConfirmPaymentRequest with it. That task shows a progress
 * dialog and posts the map through Api off the main thread. It then reads status_payment, resets
 * Transaction on CONFIRM, and shows a MessageDialog whose OK button or dismissal restarts
 * MainActivity with the reservation details.
 */
package seltavio.seltavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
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
import seltavio.seltavio.data.Transaction;
import seltavio.seltavio.dialog.MessageDialog;
import seltavio.seltavio.helpers.Style;

public class ConfirmPaymentActivity extends AppCompatActivity {

    /**
     * Tag for logging the raw confirmation response in doInBackground.
     */
    private static final String TAG = ConfirmPaymentActivity.class.getSimpleName();
    private MTextView tvBankTransferLbl;
    private Spinner spinnerBankTransfer;
    private ArrayList<Bank> arrayListBankTransfer;
    private AdapterBankTransfer adapterBankTransfer;
    private MTextInputEditText inputBankName, inputAccountName, inputTotalTransfer;
    private Button btnConfirm;
    private CartMenu cartMenu;
    /**
     * Read once in onCreate, then used both in the request map and in the extras passed to
     * MainActivity after the dialog closes.
     */
    private String reservationCode, email;
    /**
     * Holds this Activity so the anonymous click listener can hand it to the task as its Context.
     */
    private Activity activity;
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_payment);
        activity = this;
        MTextView tbTitleConfirmPayment = (MTextView ) findViewById(R.id.tbTitleConfirmPayment);
        Style.toolbarTitle(this, tbTitleConfirmPayment);

        mToolbar = (Toolbar) findViewById(R.id.toolbarDetailOrder);
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        // The action bar exists only after setSupportActionBar, so this call must come after it;
        // the up arrow's click arrives in onOptionsItemSelected as android.R.id.home.
        mActionBar.setDisplayHomeAsUpEnabled(true);

        Transaction transaction = Transaction.getInstance();
        reservationCode = transaction.getReservationCode();
        email = transaction.getEmail();
        tvBankTransferLbl = (MTextView) findViewById(R.id.tvBankTransferLbl);
        tvBankTransferLbl.setTextColor(getResources().getColor(R.color.colorPrimary));

        arrayListBankTransfer = new ArrayList<Bank>();
        cartMenu = CartMenu.getInstance(getBaseContext());
        // The payment data is expected to be a JSON object whose bank_transfer.items array holds
        // objects with bank, bank_id, account_number and account_holder strings.
        String paymentData = cartMenu.getPaymentData();
        Bank bank;
        try {
            JSONObject objPayment = new JSONObject(paymentData);
            JSONObject bankTransfer = objPayment.getJSONObject("bank_transfer");
            JSONArray bankTransferItems = bankTransfer.getJSONArray("items");
            String bankName;
            String bankId;
            String accountNumber;
            String accountHolder;
            // Builds one Bank per item. The holder name is stored with the prefix "A.n ", so an
            // account_holder of "Budi" is shown as "A.n Budi".
            for (int i = 0; i < bankTransferItems.length(); i++){
                JSONObject item = bankTransferItems.getJSONObject(i);
                bankName = item.getString("bank");
                bankId = item.getString("bank_id");
                accountNumber = item.getString("account_number");
                accountHolder    = item.getString("account_holder");
                bank = new Bank();
                bank.setBankName(bankName);
                bank.setBankId(bankId);
                bank.setAccountName("A.n " + accountHolder);
                bank.setAccountNumber(accountNumber);
                arrayListBankTransfer.add(bank);
            }
        } catch (JSONException e) {
            // A missing key or malformed JSON lands here, and the banks added before the failing
            // item stay in the list. For example, if the second of three items lacks bank_id, only
            // the first bank is offered.
            Toast.makeText(getBaseContext(), "Parse Error", Toast.LENGTH_SHORT).show();
        }
        spinnerBankTransfer = (Spinner) findViewById(R.id.spinnerBankTransfer);
        // The adapter gets the list as it stands after parsing, which is empty when parsing failed
        // at the start.
        adapterBankTransfer = new AdapterBankTransfer(this, R.layout.adapter_delivery_area, arrayListBankTransfer);
        adapterBankTransfer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBankTransfer.setAdapter(adapterBankTransfer);

        inputBankName = (MTextInputEditText) findViewById(R.id.inputBankName);
        inputAccountName = (MTextInputEditText) findViewById(R.id.inputAccountName);
        inputTotalTransfer = (MTextInputEditText) findViewById(R.id.inputTotalTransfer);
        // Pre-fills the amount with the grand total as text. The user may edit it, and the edited
        // text is what gets sent.
        inputTotalTransfer.setText(transaction.getGrandTotal().toString());

        btnConfirm = (Button) findViewById(R.id.btnConfirm) ;
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the bank id comes from the spinner, and it is empty when the payment data
                // gave no bank. Bank name and account name are read from the text fields as typed.
                Bank selectedBank = (Bank) spinnerBankTransfer.getSelectedItem();
                String bankId = selectedBank == null ? "" : selectedBank.getBankId();
                String bankName = inputBankName.getText().toString();
                String accountName = inputAccountName.getText().toString();
                String totalTransfer = inputTotalTransfer.getText().toString();
                // Each key here becomes a field of the confirmationPayment request. The bank id is
                // the only value taken from the spinner.
                HashMap sendData = new HashMap<String, String>();
                sendData.put("email", email);
                sendData.put("reservationCode", reservationCode);
                sendData.put("bankId", bankId);
                sendData.put("bankName", bankName);
                sendData.put("accountName", accountName);
                sendData.put("totalTransfer", totalTransfer);
                // Each click builds and runs a new task with a new map.
                ConfirmPaymentRequest confirmPaymentRequest = new ConfirmPaymentRequest(activity, sendData);
                confirmPaymentRequest.execute();

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button. Other items go to the default
        // handling.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Its String params are unused. The String result is either the server response or an
     * exception message, and the error flag tells onPostExecute which one it is.
     */
    class ConfirmPaymentRequest extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog progress;
        /**
         * Set on the background thread in doInBackground. It is read in onPostExecute, which
         * AsyncTask runs only after doInBackground returns.
         */
        Boolean error = false;
        HashMap sendData;
        public ConfirmPaymentRequest(Context context, HashMap sendData){
            // The dialog is built on the Context given here, which is the activity.
            this.progress = new ProgressDialog(context);
            this.context = context;
            this.sendData = sendData;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.error = false;
            this.progress.setTitle("Harap tunggu");
            this.progress.setMessage("Mengirim data...");
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Api is used synchronously here: getResult is read right after execute returns,
                // still on the background thread.
                Api confirmationPayment = new Api("confirmationPayment");
                confirmationPayment.setData(sendData);
                confirmationPayment.execute();
                String response = confirmationPayment.getResult().toString();
                Log.d(TAG, response);
                return response;
            } catch (ApiException e) {
                e.printStackTrace();
                // On failure the exception message becomes the result, and onPostExecute shows it
                // as a long toast.
                this.error = true;
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result){
            // The progress dialog is closed first, whatever the outcome.
            if(this.progress.isShowing()){this.progress.dismiss();}
            if(this.error) {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // A successful response must contain data.status_payment. Without it a
                    // JSONException is thrown and only the parser toast is shown.
                    JSONObject resultObj = new JSONObject(result);
                    JSONObject data = resultObj.getJSONObject("data");
                    String statusPayment = data.getString("status_payment");
                    String message;

                    // The comparison ignores case, so "confirm" counts too. Any other status gets
                    // the failure message, but still shows the same dialog and leads to the same
                    // navigation.
                    if(statusPayment.equalsIgnoreCase("CONFIRM")) {
                        // Only a confirmed payment replaces the Transaction singleton. The fresh
                        // instance keeps the raw response JSON as its result.
                        Transaction.resetInstance();
                        Transaction transaction = Transaction.getInstance();
                        transaction.setResult(result);
                        message = "Terima kasih, Konfirmasi Berhasil. Admin shop.example akan segera memproses pesanan anda.";

                    } else {
                        message = "Konfirmasi Gagal. Harap hubungi CS Kami.";
                    }
                    final MessageDialog messageDialog = new MessageDialog(context, R.style.cust_ext_dialog);
                    messageDialog.setMessage(message);

                    messageDialog.getBtnOk().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dismiss listener would start MainActivity a second time.
                            messageDialog.setOnDismissListener(null);
                            messageDialog.dismiss();
                            // The three flags clear the existing task, so MainActivity starts as
                            // its root. checkOrder "1", the email and the reservation code go with
                            // it.
                            Intent i = new Intent(ConfirmPaymentActivity.this, MainActivity.class);
                            i.putExtra("checkOrder", "1");
                            i.putExtra("email", email);
                            i.putExtra("reservationCode", reservationCode);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                    });
                    // Handles every dismissal other than the OK button, such as the dialog being
                    // closed without pressing it. It navigates the same way the OK button does.
                    messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            messageDialog.dismiss();
                            Intent i = new Intent(ConfirmPaymentActivity.this, MainActivity.class);
                            i.putExtra("checkOrder", "1");
                            i.putExtra("email", email);
                            i.putExtra("reservationCode", reservationCode);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                    });
                    messageDialog.show();

                } catch (JSONException e){
                    // When parsing fails, no dialog is shown and the screen stays open.
                    Toast.makeText(context, "JSON Parser Error", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

}
