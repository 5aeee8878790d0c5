/*
 * Builds the member account screen from values stored in AppData (balance, name, email, category,
 * referral link) and wires its buttons to dialogs, other fragments and background requests.
 * Navigation goes through the MyFragment found under the tag in fragmentName, whose
 * replaceFragment swaps the content of R.id.fragment_container. Each server action runs in an
 * AsyncTask inner class. That class shows a ProgressDialog, calls an Api endpoint in
 * doInBackground, then reads err_code and err_message from the JSON reply to choose a toast and
 * possibly a new fragment. The voucher and reference tasks chain a getprofile call after a
 * successful first call, and top-up goes through PaymentDataAsyncTask only while CartMenu holds no
 * payment data.
 */
package seltavio.seltavio.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.R;
import seltavio.seltavio.TopupActivity;
import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.component.MTextInputEditText;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.AppData;
import seltavio.seltavio.data.CartMenu;
import seltavio.seltavio.helpers.MNumber;
import seltavio.seltavio.helpers.Style;

public class MemberFragment extends MyFragment {

    /**
     * Tag under which the hosting MyFragment is registered; every fragment swap in this file,
     * including those inside the tasks, looks the host up with findFragmentByTag using this value.
     */
    public static final String fragmentName = "AccountTabFragment";
    public static final String TAG = "MemberFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View member = inflater.inflate(R.layout.fragment_member, container, false);
        AppData appData = AppData.getInstance(getContext());

        // The balance defaults to "0" when the key is absent, but the stored value may also be
        // empty or the literal text "null". The check below treats both as zero and shows them
        // without the currency prefix, while any other value goes through
        // MNumber.thousandSeparator and gets "Rp".
        String saldo = appData.get("member_balance", "0");
        MTextView member_saldo = member.findViewById(R.id.member_saldo);
        if (saldo.length() == 0 || saldo.equalsIgnoreCase("null")) {
            member_saldo.setText("Saldo : 0");
        } else {
            String txt_saldo = MNumber.thousandSeparator(saldo);
            member_saldo.setText("Saldo : Rp " + txt_saldo);
        }

        String memberCode = appData.get("member_code", "");
        String memberCategoryCode = appData.get("member_category_code", "");
        String memberCategoryName = appData.get("member_category_name", "");
        // The category line joins the category name with the member code, and stays visible only
        // when the category code equals "level2" ignoring case; any other code, including the
        // empty default, hides it.
        MTextView member_category = member.findViewById(R.id.member_category);
        member_category.setText(memberCategoryName + " ( Kode Referensi " + memberCode + " )");
        if (!memberCategoryCode.equalsIgnoreCase("level2")){
            member_category.setVisibility(View.GONE);
        }

        MTextView member_reference = member.findViewById(R.id.member_reference);
        // A parent id of "null" or "0" means no referrer is linked, so the container for entering
        // a reference is shown and the reference text hidden. Any other value, including the empty
        // default when the key is missing, takes the else branch and shows the stored parent
        // reference instead.
        String reference_id = appData.get("member_parent_id","");
        if (reference_id.equalsIgnoreCase("null") || reference_id.equalsIgnoreCase("0")){
            LinearLayout reference_container = (LinearLayout) member.findViewById(R.id.reference_container);
            reference_container.setVisibility(View.VISIBLE);
            member_reference.setVisibility(View.GONE);
        }else {
            String member_parent_reference = appData.get("member_parent_reference");
            member_reference.setText("Referensi : "+member_parent_reference);
            LinearLayout reference_container = (LinearLayout) member.findViewById(R.id.reference_container);
            reference_container.setVisibility(View.GONE);
            member_reference.setVisibility(View.VISIBLE);
        }

        MTextView member_username = member.findViewById(R.id.member_username);
        // member_username is styled here through its MTextView type and filled below through a
        // TextView lookup of the same id; both lookups return the same view.
        Style.profileTitle(getContext(), member_username);
        MTextView TitleBar = member.findViewById(R.id.TitleBar);
        Style.toolbarTitle(getContext(), TitleBar);

        TextView username = member.findViewById(R.id.member_username);
        // First and last name are joined with a single space; the one-argument AppData.get is used
        // here, so what shows for a missing key depends on that method.
        username.setText(appData.get("member_first_name") + " " + appData.get("member_last_name"));

        TextView email = member.findViewById(R.id.member_email);
        email.setText(appData.get("member_email1"));

        Button btn_reference = (Button) member.findViewById(R.id.btn_reference);
        // The reference button follows the reverse of the category line's rule: it is hidden for
        // level2 members.
        if (memberCategoryCode.equalsIgnoreCase("level2")){
            btn_reference.setVisibility(View.GONE);
        }
        btn_reference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's OK listener is attached before show, and the code is read only when
                // OK is tapped, not when the dialog opens.
                final Dialog dialog = new Dialog(getContext(), R.style.cust_dialog);
                dialog.setContentView(R.layout.custom_reference);
                dialog.setTitle("Referensi");

                Button submit   = (Button)
                        dialog.findViewById(R.id.dialogButtonOK);
                MTextInputEditText reference_code   = (MTextInputEditText)
                        dialog.findViewById(R.id.edtReference);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The code is sent as typed, with no emptiness check here. The dialog is
                        // dismissed right after the task starts, and the task keeps running on its
                        // own.
                        final HashMap<String,String> params = new HashMap<>();
                        params.put("reference_code", reference_code.getText().toString());
                        ReferenceRequest referenceRequest = new ReferenceRequest(getContext(), params);
                        referenceRequest.execute();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        LinearLayout btnChangePassword = member.findViewById(R.id.btnChangePassword);
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the tag-registered MyFragment and asks it to swap
                // R.id.fragment_container; the profile and transaction buttons below use the same
                // pattern.
                MyFragment myFragment = ((MyFragment)getActivity().
                        getSupportFragmentManager().findFragmentByTag(fragmentName));
                myFragment.replaceFragment(R.id.fragment_container, new ChangepasswordFragment());
            }
        });

        LinearLayout btnChangeProfile = member.findViewById(R.id.btnChangeProfile);
        btnChangeProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyFragment myFragment = ((MyFragment)getActivity().
                        getSupportFragmentManager().findFragmentByTag(fragmentName));
                myFragment.replaceFragment(R.id.fragment_container, new ChangeprofileFragment());
            }
        });

        LinearLayout btnAddSaldo = member.findViewById(R.id.btnAddSaldo);
        btnAddSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cached payment data in CartMenu decides the path. With none cached, the task
                // fetches it and opens TopupActivity itself on success. With data present,
                // TopupActivity starts at once with no network call.
                CartMenu cartMenu = CartMenu.getInstance(getActivity().getBaseContext());
                if (cartMenu.getPaymentData() == null) {
                    MemberFragment.PaymentDataAsyncTask paymentDataAsyncTask = new MemberFragment.PaymentDataAsyncTask(getContext());
                    paymentDataAsyncTask.execute();
                } else {
                    Intent i = new Intent(getActivity(), TopupActivity.class);
                    startActivity(i);
                }
            }
        });

        LinearLayout btnMyTransaction = member.findViewById(R.id.btnMyTransaction);
        btnMyTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyFragment myFragment = ((MyFragment)getActivity().
                        getSupportFragmentManager().findFragmentByTag(fragmentName));
                myFragment.replaceFragment(R.id.fragment_container, new SaldoMutationFragment());
            }
        });

        LinearLayout btnLogout = member.findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout needs a server round trip; the screen switches to LoginFragment only
                // after the server answers err_code "0".
                SignoutRequest logout = new SignoutRequest(getContext());
                logout.execute();
            }
        });

        LinearLayout btnVoucher = member.findViewById(R.id.btnVoucher);
        btnVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same dialog flow as the reference button, but the typed text goes out under
                // voucher_code to GetVoucherRequest.
                final Dialog dialog = new Dialog(getContext(), R.style.cust_dialog);
                dialog.setContentView(R.layout.custom_voucher);
                dialog.setTitle("Promotion");

                Button submit   = (Button)
                        dialog.findViewById(R.id.dialogButtonOK);
                MTextInputEditText voucher   = (MTextInputEditText)
                        dialog.findViewById(R.id.edtVoucher);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final HashMap<String,String> params = new HashMap<>();
                        params.put("voucher_code", voucher.getText().toString());
                        GetVoucherRequest getVoucher = new GetVoucherRequest(getContext(), params);
                        getVoucher.execute();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        return member;
    }

    /**
     * Calls memberlogout with no parameters. An err_code of "0" replaces this screen with
     * LoginFragment, a different code shows err_message, and a reply that is not JSON or lacks
     * either key shows a generic server error.
     */
    class SignoutRequest extends AsyncTask<String,String,String> {

        /**
         * Set in doInBackground when the Api call throws; it tells onPostExecute that result holds
         * the exception message rather than a JSON reply.
         */
        Boolean err = false;
        ProgressDialog progress;
        Context context;

        public SignoutRequest(Context context){
            progress = new ProgressDialog(context);
            this.context = context;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            err = false;

            progress.setTitle("Please wait");
            progress.setMessage("Sending your request...");
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String s;
            try{
                Api signout = new Api("memberlogout");
                signout.execute();
                // The raw reply is passed on as text and parsed only in onPostExecute, on the UI
                // thread.
                s = signout.getResult().toString();
            }catch (ApiException e){
                err = true;
                s = e.getMessage();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result){
            // The screen was left (e.g. the device rotated) while the request ran: nothing to show.
            if (getActivity() == null) return;

            // Dismissed only if still showing, so a dialog already closed is not dismissed again.
            if (progress.isShowing()){
                progress.dismiss();
            }

            if (err) {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // getString throws JSONException when err_code or err_message is missing,
                    // which lands in the catch and shows the server error toast even if the other
                    // key was present.
                    JSONObject resp = new JSONObject(result);

                    String err_code = resp.getString("err_code");
                    String err_message = resp.getString("err_message");

                    // err_code is compared as text ignoring case, so only a value whose string
                    // form is "0" counts as success.
                    if (err_code.equalsIgnoreCase("0")){
                        Toast.makeText(context, "Logout Success", Toast.LENGTH_LONG).show();
                        MyFragment myFragment = ((MyFragment)getActivity().
                                getSupportFragmentManager().findFragmentByTag(fragmentName));
                        myFragment.replaceFragment(R.id.fragment_container, new LoginFragment());
                    } else {
                        Toast.makeText(context, err_message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "Server error...", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Redeems the code in sendData through getvoucher. On success it immediately calls getprofile
     * and passes that reply, not the voucher reply, to onPostExecute, so the success toast and the
     * rebuilt MemberFragment depend on getprofile's own err_code.
     */
    class GetVoucherRequest extends AsyncTask<String,String,String> {

        Boolean err = false;
        ProgressDialog progress;
        HashMap<String, String> sendData;
        Context context;

        public GetVoucherRequest(Context context, HashMap<String, String> sendData){
            progress = new ProgressDialog(context);
            this.sendData = sendData;
            this.context = context;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            err = false;

            progress.setTitle("Please wait");
            progress.setMessage("Sending your request...");
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String s;
            try{
                Api getvoucher = new Api("getvoucher");
                getvoucher.setData(sendData);
                getvoucher.execute();

                String ret = getvoucher.getResult().toString();
                JSONObject resp = new JSONObject(ret);

                String err_code = resp.getString("err_code");
                String err_message = resp.getString("err_message");

                // reloadData is constructed on every run but executed only when the voucher call
                // reports err_code "0"; otherwise the voucher reply is returned so its err_message
                // reaches the user.
                Api reloadData = new Api("getprofile");
                if (err_code.equalsIgnoreCase("0")){
                    reloadData.execute();
                    s = reloadData.getResult().toString();
                }else {
                    s = getvoucher.getResult().toString();
                }
            }catch (ApiException e){
                err = true;
                s = e.getMessage();
            } catch (JSONException e) {
                err = true;
                s = e.getMessage();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result){
            // The screen was left (e.g. the device rotated) while the request ran: nothing to show.
            if (getActivity() == null) return;

            if (progress.isShowing()){
                progress.dismiss();
            }

            if (err) {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject resp = new JSONObject(result);

                    String err_code = resp.getString("err_code");
                    String err_message = resp.getString("err_message");

                    if (err_code.equalsIgnoreCase("0")){
                        Toast.makeText(context, "Voucher telah masuk", Toast.LENGTH_LONG).show();
                        MyFragment myFragment = ((MyFragment)getActivity().
                                getSupportFragmentManager().findFragmentByTag(fragmentName));
                        // A new MemberFragment replaces this one, so every value on the screen is
                        // read again from AppData.
                        myFragment.replaceFragment(R.id.fragment_container, new MemberFragment());
                    } else {
                        Toast.makeText(context, err_message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "Server error...", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Links the entered reference code through memberReference, in the same two steps as
     * GetVoucherRequest: a successful link is followed by getprofile, whose reply decides the
     * toast and whether the screen is rebuilt.
     */
    class ReferenceRequest extends AsyncTask<String,String,String> {

        Boolean err = false;
        ProgressDialog progress;
        HashMap<String, String> sendData;
        Context context;

        public ReferenceRequest(Context context, HashMap<String, String> sendData){
            progress = new ProgressDialog(context);
            this.sendData = sendData;
            this.context = context;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            err = false;

            progress.setTitle("Please wait");
            progress.setMessage("Sending your request...");
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String s;
            try{
                Api member_reference = new Api("memberReference");
                member_reference.setData(sendData);
                member_reference.execute();

                String ret = member_reference.getResult().toString();
                JSONObject resp = new JSONObject(ret);

                String err_code = resp.getString("err_code");
                String err_message = resp.getString("err_message");

                Api reloadData = new Api("getprofile");
                if (err_code.equalsIgnoreCase("0")){
                    reloadData.execute();
                    s = reloadData.getResult().toString();
                }else {
                    // On a non-zero code the memberReference reply itself is returned, so
                    // onPostExecute shows its err_message.
                    s = member_reference.getResult().toString();
                }
            }catch (ApiException e){
                err = true;
                s = e.getMessage();
            } catch (JSONException e) {
                err = true;
                s = e.getMessage();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result){
            // The screen was left (e.g. the device rotated) while the request ran: nothing to show.
            if (getActivity() == null) return;

            if (progress.isShowing()){
                progress.dismiss();
            }

            if (err) {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject resp = new JSONObject(result);

                    String err_code = resp.getString("err_code");
                    String err_message = resp.getString("err_message");

                    Log.d("TAGGG", resp.toString());

                    if (err_code.equalsIgnoreCase("0")){
                        Toast.makeText(context, "Kode referensi telah terhubung", Toast.LENGTH_LONG).show();
                        MyFragment myFragment = ((MyFragment)getActivity().
                                getSupportFragmentManager().findFragmentByTag(fragmentName));
                        myFragment.replaceFragment(R.id.fragment_container, new MemberFragment());
                    } else {
                        Toast.makeText(context, err_message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "Server error...", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Loads the payment configuration for TopupActivity: the data field of the PaymentData reply
     * is stored as a string in the shared CartMenu instance, then TopupActivity is started.
     */
    class PaymentDataAsyncTask extends AsyncTask<String, String, String> {

        private Boolean error;
        private ProgressDialog progress;
        private CartMenu cartMenu;
        private Context context;

        public PaymentDataAsyncTask(Context context) {
            this.progress = new ProgressDialog(context);
            this.cartMenu = CartMenu.getInstance(context);
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            error = false;
            progress.setTitle("Harap Tunggu...");
            progress.setMessage("Mempersiapkan form pengisian saldo...");
            progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String s;
            // Rechecked because CartMenu is shared. If data is already cached by the time this
            // runs, the cached string is returned with no network call and still goes through the
            // JSON parsing in onPostExecute.
            if (cartMenu.getPaymentData() == null) {
                try {
                    Api apiPaymentData = new Api(context, "PaymentData");
                    apiPaymentData.execute();
                    s = apiPaymentData.getResult().toString();
                } catch (ApiException e) {
                    error = true;
                    s = e.getMessage();
                }
            } else {
                s = cartMenu.getPaymentData();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // The screen was left (e.g. the device rotated) while the request ran: nothing to show.
            if (getActivity() == null) return;
            progress.dismiss();

            if (error) {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // The data field is cached only after the reply parses and contains it. After
                    // a parse failure nothing is stored and the activity does not start, so the
                    // next top-up tap fetches again.
                    cartMenu.setPaymentData(jsonObject.getString("data"));

                    Intent myIntent = new Intent(getActivity(), TopupActivity.class);
                    getActivity().startActivity(myIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Parser Error", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
