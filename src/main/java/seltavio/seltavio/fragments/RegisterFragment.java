/*
 * Shows the sign-up form, checks it on the device and submits it to the memberregister endpoint in
 * a background task. onCreateView installs the layout's toolbar as the activity's action bar with
 * an up arrow, wires the sign-in link and the sign-up button, and keeps the input fields in
 * members for onClick. onClick marks every failing field before deciding, and only a form with no
 * failed check starts SignupRequest. The reply either sends the user to LoginFragment with the
 * server's message or shows the server's error text.
 */
package seltavio.seltavio.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.R;
import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.helpers.Style;

public class RegisterFragment extends AccountFragment implements View.OnClickListener {

    /**
     * Held as fields because onClick, which runs after onCreateView, reads them; they are set only
     * once the view has been created.
     */
    TextInputEditText edt_firstname, edt_lastname, edt_email, edt_mobile, edt_password, edt_cpassword, editTextReferenceCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View signup = inflater.inflate(R.layout.fragment_register, container, false);

        // The host activity is cast to AppCompatActivity, so it must be one;
        // setDisplayHomeAsUpEnabled works on the action bar that setSupportActionBar has just
        // installed, which is why that call comes second.
        Toolbar mToolbar = (Toolbar) signup.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        MTextView TitleBar = (MTextView) signup.findViewById(R.id.TitleBar);
        Style.toolbarTitle(getContext(), TitleBar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button MoveSignin = (Button) signup.findViewById(R.id.btnMoveSignin);
        MoveSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going to sign-in uses the fragment registered as AccountTabFragment, the same
                // tag MemberFragment keeps in fragmentName.
                MyFragment myFragment = ((MyFragment)getActivity().
                        getSupportFragmentManager().findFragmentByTag("AccountTabFragment"));
                myFragment.replaceFragment(R.id.fragment_container, new LoginFragment());
            }

        });

        Button SignUp = (Button) signup.findViewById(R.id.btnDoSignup);
        // The fragment itself is the listener, so onClick below must switch on the view id.
        SignUp.setOnClickListener(this);

        edt_firstname   = (TextInputEditText) signup.findViewById(R.id.edtFName);
        edt_lastname    = (TextInputEditText) signup.findViewById(R.id.edtLName);
        edt_email       = (TextInputEditText) signup.findViewById(R.id.edtEmail);
        edt_mobile      = (TextInputEditText) signup.findViewById(R.id.edtMobile);
        edt_password    = (TextInputEditText) signup.findViewById(R.id.edtPass);
        edt_cpassword   = (TextInputEditText) signup.findViewById(R.id.edtCpass);
        editTextReferenceCode   = (TextInputEditText) signup.findViewById(R.id.edit_text_reference_code);
        return signup;
    }

    @Override
    public void onClick(View view) {
        // Only btnDoSignup is handled; any other id does nothing.
        switch (view.getId()){
            case R.id.btnDoSignup:
                String firstname = edt_firstname.getText().toString();
                String lastname = edt_lastname.getText().toString();
                String email = edt_email.getText().toString();
                String mobile_number = edt_mobile.getText().toString();
                String password = edt_password.getText().toString();
                String cpassword = edt_cpassword.getText().toString();

                // The payload is built before the checks and reads each field again. The reference
                // code is sent as typed, possibly empty, because no check covers it.
                HashMap<String, String> sendData = new HashMap<String, String>();
                sendData.put("first_name",edt_firstname.getText().toString());
                sendData.put("last_name",edt_lastname.getText().toString());
                sendData.put("email",edt_email.getText().toString());
                sendData.put("mobile_number",edt_mobile.getText().toString());
                sendData.put("password",edt_password.getText().toString());
                sendData.put("confirm_password",edt_cpassword.getText().toString());
                sendData.put("reference_code",editTextReferenceCode.getText().toString());

                // Every check runs even after one fails, so all bad fields show errors together.
                // Example: an empty email with password "abc" and confirmation "abd" flags both
                // the email and confirm fields. Two empty passwords pass the match check, so only
                // the empty-password error appears.
                Boolean error = false;
                if (firstname.length() == 0){
                    edt_firstname.setError("Nama depan harus di isi!");
                    error = true;
                }

                if (lastname.length() == 0){
                    edt_lastname.setError("Nama belakang harus di isi!");
                    error = true;
                }
                if (email.length() == 0){
                    edt_email.setError("Email harus di isi!");
                    error = true;
                }

                if (mobile_number.length() == 0){
                    edt_mobile.setError("Handphone harus di isi!");
                    error = true;
                }

                if (password.length() == 0){
                    edt_password.setError("Password harus di isi!");
                    error = true;
                }
                if (!password.equals(cpassword)){
                    edt_cpassword.setError("Confirm Password tidak cocok!");
                    error = true;
                }

                // The request starts only when no check failed; otherwise nothing is sent and the
                // field errors stay visible.
                if (!error){
                    SignupRequest signupRequest = new SignupRequest(getContext(), sendData);
                    signupRequest.execute();
                }

                break;
        }
    }

    /**
     * Posts sendData to memberregister and reports the outcome on the UI thread.
     */
    class SignupRequest extends AsyncTask<String,String,String> {

        Boolean err = false;
        ProgressDialog progress;
        HashMap<String, String> sendData;
        Context context;

        public SignupRequest(Context context,HashMap<String, String> sendData){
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
                Api signup = new Api("memberregister");
                signup.setData(sendData);
                signup.execute();
                s = signup.getResult().toString();
            }catch (ApiException e){
                // A failed call stores the exception's message as the result so onPostExecute can
                // show it directly.
                err = true;
                s = e.getMessage();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result){
            // The screen was left (e.g. the device rotated) while the request ran: nothing to show.
            if (getActivity() == null) return;

            if (progress.isShowing()){progress.dismiss();}

            if (err) {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject resp = new JSONObject(result);
                    // err_code is read as an int here, unlike the string comparison in
                    // MemberFragment, so a code that cannot be read as a number throws
                    // JSONException and shows the server error toast.
                    int err_code = resp.getInt("err_code");
                    String err_message = resp.getString("err_message");

                    if (err_code == 0){
                        // The success text comes from data.message. If data or message is missing,
                        // the JSONException path runs instead, so the generic error toast shows
                        // and the form stays on screen.
                        String dataMessage = resp.getJSONObject("data").getString("message");
                        Toast.makeText(context, dataMessage, Toast.LENGTH_LONG).show();

                        MyFragment myFragment = ((MyFragment)getActivity().
                                getSupportFragmentManager().findFragmentByTag("AccountTabFragment"));
                        myFragment.replaceFragment(R.id.fragment_container, new LoginFragment());
                    } else {
                        Toast.makeText(context, err_message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "Server error!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
