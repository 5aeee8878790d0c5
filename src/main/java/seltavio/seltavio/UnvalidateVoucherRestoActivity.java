/*
 * Lets restaurant staff mark a reservation's vouchers as used. onCreate parses the reservation
 * held by the Transaction singleton and lists its menu vouchers with checkboxes. It disables the
 * submit button when no voucher has status DEFAULT. A tap collects the ids of enabled, checked
 * rows, asks for a validation password in a dialog and sends both through the
 * UnvalidateVoucherRequest task. On a success reply the activity finishes and restarts itself from
 * its own intent, so onCreate reads the refreshed Transaction data; a non-zero err_code shows a
 * message dialog whose OK button does the same restart.
 */
package seltavio.seltavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.AdapterUnvalidateVoucher;
import seltavio.seltavio.data.RestaurantMenu;
import seltavio.seltavio.data.Transaction;
import seltavio.seltavio.dialog.MessageDialog;
import seltavio.seltavio.dialog.VoucherPasswordDialog;
import seltavio.seltavio.helpers.Style;

public class UnvalidateVoucherRestoActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    private ListView listViewVoucher;
    private AdapterUnvalidateVoucher adapterUnvalidateVoucher;
    /**
     * Voucher id strings gathered on each tap; the password dialog's OK handler reads this list
     * later, so it is filled before that dialog is shown.
     */
    private ArrayList arrayListVoucher;
    private ArrayList<RestaurantMenu> restaurantMenuArrayList;
    private VoucherPasswordDialog voucherPasswordDialog;
    private static final String TAG = UnvalidateVoucherRestoActivity.class.getSimpleName();
    private Button buttonVoucherUnvalidate;
    private Activity activity;
    /**
     * Set from the Transaction in onCreate and overwritten from a successful reply just before the
     * restart.
     */
    private String reservationCode;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unvalidate_voucher_resto);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        MTextView tb_title = (MTextView) findViewById(R.id.tb_title);
        Style.toolbarTitle(this, tb_title);
        tb_title.setText("Validasi Voucher");

        activity = this;
        // Guards the rest of onCreate: if parsing fails, the list, button text and click listener
        // are never set up.
        Boolean error = false;

        Transaction transaction = Transaction.getInstance();
        try {
            // Called before the Transaction getters below are read; a JSONException skips all the
            // setup that depends on them.
            transaction.parseResult();
        } catch (JSONException e) {
            error = true;
            Toast.makeText(getBaseContext(), "Parser Error, Harap hubungi customer service kami", Toast.LENGTH_LONG).show();

        }

        if (!error) {
            email = transaction.getEmail();
            reservationCode = transaction.getReservationCode();
            restaurantMenuArrayList = transaction.getRestaurantMenuArrayList();

            adapterUnvalidateVoucher = new AdapterUnvalidateVoucher(getBaseContext(), restaurantMenuArrayList);

            listViewVoucher = (ListView) findViewById(R.id.listViewVoucher);
            listViewVoucher.setAdapter(adapterUnvalidateVoucher);

            // Stays true unless some item's status equals DEFAULT ignoring case; an empty list
            // also leaves it true, so the button is disabled. For statuses [USED, DEFAULT] the
            // second item sets it false and the button stays active.
            Boolean allUsed = true;
            for (int i = 0; i < restaurantMenuArrayList.size(); i++) {
                if (restaurantMenuArrayList.get(i).getStatusValidate().equalsIgnoreCase("DEFAULT")) {
                    allUsed = false;
                }
            }

            buttonVoucherUnvalidate = (Button) findViewById(R.id.button_voucher_unvalidate);
            if (allUsed) {
                buttonVoucherUnvalidate.setEnabled(false);
                buttonVoucherUnvalidate.setText("Seluruh Voucher Telah Terpakai");
            } else {
                buttonVoucherUnvalidate.setText(getResources().getString(R.string.btn_use_voucher));
            }

            buttonVoucherUnvalidate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    arrayListVoucher = new ArrayList<>();
                    for (int i = 0; i < adapterUnvalidateVoucher.getCount(); i++) {
                        // Reads checkbox state from the row views, pairing row i with
                        // restaurantMenuArrayList index i, which relies on the adapter listing
                        // items in that list's order.
                        CheckBox checkBoxVoucher = (CheckBox) getViewByPosition(i, listViewVoucher).findViewById(R.id.checkbox_voucher);
                        // A disabled checkbox is skipped even when checked, so rows the adapter
                        // has disabled are never sent.
                        if (checkBoxVoucher.isEnabled()) {
                            if (checkBoxVoucher.isChecked()) {
                                String voucherId = restaurantMenuArrayList.get(i).getId();
                                arrayListVoucher.add(voucherId);
                            }
                        }
                    }

                    // With nothing selected only a toast appears and no password dialog opens.
                    if (arrayListVoucher.size() == 0) {
                        Toast.makeText(getBaseContext(), "Voucher belum dipilih", Toast.LENGTH_LONG).show();
                    } else {
                        voucherPasswordDialog = new VoucherPasswordDialog(activity, R.style.cust_ext_dialog);
                        voucherPasswordDialog.setButtonType(VoucherPasswordDialog.BTN_OK);
                        voucherPasswordDialog.setMessage("Resto Area!!! Masukkan password validasi voucher");
                        voucherPasswordDialog.getBtnOk().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Boolean submit = true;
                                String password = voucherPasswordDialog.getInputPassword().getText().toString();

                                // An empty password keeps the dialog open with an error on its
                                // field; only a non-empty one dismisses it and starts the request.
                                if (password.length() == 0) {
                                    voucherPasswordDialog.getInputPassword().setError("Password harus diisi");
                                    submit = false;
                                }

                                if (submit) {
                                    HashMap data = new HashMap();
                                    data.put("password", password);

                                    voucherPasswordDialog.dismiss();
                                    // The request map holds the password and, under "vouchers",
                                    // the list of selected voucher ids.
                                    data.put("vouchers", arrayListVoucher);
                                    UnvalidateVoucherRequest unvalidateVoucherRequest = new UnvalidateVoucherRequest(data);
                                    unvalidateVoucherRequest.execute();
                                }
                            }
                        });

                        voucherPasswordDialog.show();
                    }


                }
            });


        }
    }

    /**
     * Returns the row view for adapter position pos. Rows on screen are ListView children counted
     * from the first visible position: with first visible 3 and 5 children, positions 3 to 7 map
     * to children 0 to 4, so pos 5 gives child 2. Any other position gets a new view from
     * adapter.getView with no recycled view, one not attached to the list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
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

    class UnvalidateVoucherRequest extends AsyncTask<String, String, String> {
        /**
         * Built with the outer activity as context, as the dialog needs an activity window.
         */
        private ProgressDialog progress = new ProgressDialog(UnvalidateVoucherRestoActivity.this);
        private HashMap data = new HashMap();
        /**
         * Cleared in onPreExecute and set on ApiException in the worker thread; onPostExecute
         * reads it after doInBackground finishes.
         */
        private Boolean error;

        public UnvalidateVoucherRequest(HashMap data) {
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            error = false;
            progress.setTitle("Harap Tunggu...");
            progress.setMessage("Mengirimkan data permintaan...");
            progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";

            try {
                // Sends the map to the UnvalidateVoucher endpoint; result becomes the reply's JSON
                // text, or the exception message when error is set.
                Api apiUnvalidateVoucher = new Api(activity.getBaseContext(), "UnvalidateVoucher");
                apiUnvalidateVoucher.setData(data);
                apiUnvalidateVoucher.execute();
                result = apiUnvalidateVoucher.getResult().toString();
            } catch (ApiException e) {
                error = true;
                result = e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();

            // On an Api failure the exception message in result is not shown; the user sees the
            // fixed toast instead.
            if (error) {
                Toast.makeText(getBaseContext(), "Parser Error, Harap hubungi customer service kami", Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String errCode = jsonObject.getString("err_code");
                    String errMessage = jsonObject.getString("err_message");
                    // err_code and err_message are both read before the code is checked, so a
                    // reply missing either one lands in the catch even when the request succeeded.
                    if (errCode.equalsIgnoreCase("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // A success reply must also carry data.reservation_code and data.email; a
                        // missing one throws into the catch before the restart.
                        reservationCode = data.getString("reservation_code");
                        email = data.getString("email");

                        Transaction transaction = Transaction.getInstance();
                        // Storing the whole reply makes it the data that the restarted activity's
                        // parseResult reads.
                        transaction.setResult(result);

                        // finish() followed by startActivity(getIntent()) replaces this screen
                        // with a fresh copy built from the same intent, which reloads the voucher
                        // list and the button state.
                        finish();
                        startActivity(getIntent());
                    } else {
                        MessageDialog messageDialog = new MessageDialog(activity);
                        messageDialog.setButtonType(MessageDialog.BTN_OK);
                        messageDialog.setMessage(errMessage);
                        // OK restarts the screen the same way as a success, so the list shows the
                        // server's current voucher states.
                        messageDialog.getBtnOk().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                                startActivity(getIntent());
                            }
                        });

                        messageDialog.show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(getBaseContext(), "Parser Error, Harap hubungi customer service kami", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
