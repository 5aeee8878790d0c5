/*
 * Runs the member sign-in form. The button's onClick checks that email and password are not empty,
 * then starts SigninRequest, which posts both to the "memberlogin" API in the background. The JSON
 * reply is read in onPostExecute. When err_code is "0", the server's message is shown and the
 * fragment tagged "AccountTabFragment" swaps MemberFragment into fragment_container. Otherwise
 * err_message is shown, or a generic toast if the reply cannot be parsed. A second button swaps
 * RegisterFragment into the same container.
 */
package seltavio.seltavio.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.R;
import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.helpers.Style;

public class LoginFragment extends AccountFragment implements View.OnClickListener {
    private Button SignIn;
    private TextInputEditText edt_email, edt_password;

    /**
     * Holds the credentials as they were at click time, so editing the fields afterwards does not
     * change the request.
     */
    class SigninRequest extends AsyncTask<String, String, String> {
        Context context;
        /**
         * Set when the API throws, so that onPostExecute treats the returned string as an error
         * message and not as JSON.
         */
        Boolean err = false;
        ProgressDialog progress;
        String email, password;

        public SigninRequest(Context c, String email, String password){
            // The dialog is bound to the context passed in, which is the fragment's context when
            // the button was clicked.
            progress = new ProgressDialog(c);
            this.context = c;
            this.email = email;
            this.password = password;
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
        protected String doInBackground(String... params){
            String hasil;
            HashMap<String, String> sendData = new HashMap<String, String>();

            sendData.put("email", email);
            sendData.put("password", password);

            try{
                // Same order as every call in this document: setData, then execute, then
                // getResult. An ApiException's message is returned in place of the result.
                Api signin = new Api("memberlogin");
                signin.setData(sendData);
                signin.execute();
                hasil = signin.getResult().toString();
            }catch (ApiException e){
                err = true;
                hasil = e.getMessage();
            }


            return hasil;
        }

        @Override
        protected void onPostExecute(String hasil){
            // The screen was left (e.g. the device rotated) while the request ran: nothing to show.
            if (getView() == null) return;
            // The dialog is dismissed only if it is still showing.
            if (progress.isShowing()){
                progress.dismiss();
            }

            if (err){
                Toast.makeText(context, hasil, Toast.LENGTH_LONG).show();
            }else{
                try{
                    JSONObject resp = new JSONObject(hasil);
                    // The code is read as text and compared with "0", ignoring case.
                    String err_code = resp.getString("err_code");
                    String err_message = resp.getString("err_message");


                    if (err_code.equalsIgnoreCase("0")){

                        JSONObject data = resp.getJSONObject("data");
                        String dataMessage = data.getString("message");
                        Toast.makeText(context, dataMessage, Toast.LENGTH_LONG).show();

                        // The container fragment is looked up by tag, because it owns
                        // fragment_container and performs the replacement.
                        MyFragment myFragment = (MyFragment) getActivity().getSupportFragmentManager().findFragmentByTag("AccountTabFragment");

                        // For Hide Keyboard
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                        myFragment.replaceFragment(R.id.fragment_container, new MemberFragment());

                    }else{
                        Toast.makeText(context, err_message, Toast.LENGTH_LONG).show();
                    }

                }catch (JSONException e){
                    Toast.makeText(context, "Server error...", Toast.LENGTH_LONG).show();
                }


            }
        }
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new view is inflated on every call. The button and field references below are
        // reassigned from that view each time.
        View signin = inflater.inflate(R.layout.fragment_login, container, false);

        /*
                Change Toolbar Style
         */
        MTextView TitleBar = signin.findViewById(R.id.TitleBar);
        Style.toolbarTitle(getContext(), TitleBar);




        SignIn = signin.findViewById(R.id.btnDoSignin);
        SignIn.setOnClickListener(this);


        Button MoveSignup = signin.findViewById(R.id.btnMoveSignup);

        // Closes the keyboard, then asks the tagged container fragment to show RegisterFragment in
        // place of this form.
        MoveSignup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyFragment myFragment = (MyFragment) getActivity().getSupportFragmentManager().findFragmentByTag("AccountTabFragment");


                // For Hide Keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                myFragment.replaceFragment(R.id.fragment_container, new RegisterFragment());
            }
        });

        edt_email = signin.findViewById(R.id.inpEmail);
        edt_password = signin.findViewById(R.id.inpPassword);


        edt_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled=false;

                // Pressing Next on the password field submits the form through the same click path
                // as the button.
                if (actionId== EditorInfo.IME_ACTION_NEXT) {
                    SignIn.performClick();
                    handled = true;
                }

                return handled;
            }
        });

        return signin;
    }


    /**
     * Only btnDoSignin is handled here. Any other view id falls through the switch and does
     * nothing.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btnDoSignin:
                // The values are not trimmed, so a field holding only spaces passes the check and
                // is sent as typed.
                String email = edt_email.getText().toString();
                String password = edt_password.getText().toString();

                Boolean error = false;

                // Both fields are checked before deciding, so both can show an error at the same
                // time.
                if (email.length() == 0) {
                    error = true;
                    edt_email.setError("Email harus di isi!");
                }

                if (password.length() == 0) {
                    error = true;
                    edt_password.setError("Password harus di isi!");
                }

                if(!error){
                    // A new task is made for each attempt, because a single AsyncTask instance can
                    // only be executed once.
                    SigninRequest signinRequest = new SigninRequest(getContext(), email, password);
                    signinRequest.execute();
                }
                break;
        }
    }
}
