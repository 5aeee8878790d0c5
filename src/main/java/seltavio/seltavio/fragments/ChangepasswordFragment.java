/*
 * Shows a form for a new password and its confirmation, checks both on the UI thread, and when
 * they pass sends them to the "changepassword" API call through the inner Changepassword task. The
 * task shows a progress dialog and runs the call on a background thread. Back on the UI thread it
 * shows the transport error, the server's err_message, or the server's success message. On success
 * it asks the fragment tagged "AccountTabFragment" to put MemberFragment into the account
 * container, so a fragment must be registered under that tag before a change can succeed.
 */
package seltavio.seltavio.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import seltavio.seltavio.component.MTextInputEditText;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.helpers.Style;

public class ChangepasswordFragment extends AccountFragment {

    /**
     * Both fields are bound in onCreateView and read later by the button's click listener, so they
     * are null until the view has been created.
     */
    MTextInputEditText  password, cpassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View chpass = inflater.inflate(R.layout.fragment_changepassword, container, false);
        // The toolbar must be installed as the support action bar before getSupportActionBar() is
        // called further down, or that call would not act on this layout's toolbar.
        Toolbar mToolbar = (Toolbar)chpass.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);

        MTextView TitleBar = (MTextView)chpass.findViewById(R.id.TitleBar);
        Style.toolbarTitle(getContext(), TitleBar);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        password = (MTextInputEditText) chpass.findViewById(R.id.edtPass);
        cpassword = (MTextInputEditText) chpass.findViewById(R.id.edtCpass);
        Button btn_chpass = (Button)chpass.findViewById(R.id.btnDoChangepassword);
        btn_chpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass = password.getText().toString();
                String cpass = cpassword.getText().toString();

                // Both checks always run, so both fields can show an error at once; for example,
                // an empty password with a non-empty confirmation flags both fields.
                Boolean error = false;
                if(pass.length()==0){
                    password.setError("Password harus di isi!");
                    error = true;
                }
                // An empty password with an empty confirmation passes this equality check, but the
                // length check above still sets error and blocks the request.
                if(!cpass.equals(pass)){
                    cpassword.setError("Confirm Password tidak cocok!");
                    error = true;
                }
                if (!error){
                    HashMap<String, String> params = new HashMap<>();
                    params.put("password", pass);
                    params.put("confirm_password", cpass);
                    // A new task is built for every click because an AsyncTask instance can be
                    // executed only once.
                    Changepassword chpassRequest = new Changepassword(getContext(), params);
                    chpassRequest.execute();
                }
            }
        });

        return chpass;
    }

    /**
     * Holds one request. err records that doInBackground caught an ApiException, which tells
     * onPostExecute that the result string is a plain message to toast and not JSON to parse.
     */
    class Changepassword extends AsyncTask<String, String, String> {
        ProgressDialog progress;
        HashMap<String, String> sendData;
        Context context;
        Boolean err = false;

        public Changepassword(Context context, HashMap<String, String> sendData){
            // The dialog is created here, on the UI thread where the task is constructed, and is
            // only shown in onPreExecute.
            this.progress = new ProgressDialog(context);
            this.sendData = sendData;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progress.setTitle("Please wait");
            this.progress.setMessage("Sending your request...");
            this.progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String s;

            try {
                Api chpass;
                chpass = new Api("changepassword");
                chpass.setData(sendData);
                chpass.execute();
                // Only the raw response text is returned from the background thread; all parsing
                // and UI work happen in onPostExecute.
                s = chpass.getResult().toString();

            }catch (ApiException e){
                // The exception message becomes the task result and err flags it, so onPostExecute
                // shows it directly instead of parsing it.
                s = e.getMessage(); err=true;
            }

            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // The screen was left (e.g. the device rotated) while the request ran: nothing to show.
            if(getActivity() == null) return;
            if(this.progress.isShowing()){
                this.progress.dismiss();
            }

            if(err){
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            }else{
                try{
                    JSONObject resp = new JSONObject(result);
                    // getString throws JSONException if either key is missing, and that case ends
                    // in the generic "Server error..." toast.
                    String err_code = resp.getString("err_code");
                    String err_message = resp.getString("err_message");

                    // err_code is compared as text, ignoring case. Only "0" counts as success; any
                    // other value shows err_message.
                    if(err_code.equalsIgnoreCase("0")){
                        String dataMessage = resp.getJSONObject("data").getString("message");

                        Toast.makeText(context,dataMessage, Toast.LENGTH_LONG).show();
                        // This relies on the account tab container having been added under the tag
                        // "AccountTabFragment".
                        MyFragment myFragment = (MyFragment) getActivity().getSupportFragmentManager().findFragmentByTag("AccountTabFragment");
                        // Replaces this form in fragment_container with MemberFragment, which
                        // takes the user back to the member screen after a successful change.
                        myFragment.replaceFragment(R.id.fragment_container, new MemberFragment());

                    }else{
                        Toast.makeText(context,err_message, Toast.LENGTH_LONG).show();
                    }

                }catch (JSONException e){
                    Toast.makeText(context,"Server error...", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
