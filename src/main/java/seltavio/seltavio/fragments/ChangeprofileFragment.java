/*
 * Edits the member's profile. The form is prefilled from values cached in AppData, a date picker
 * writes the birthdate as dd-mm-yyyy, and the save button validates the fields before starting the
 * Changeprofile task. The task sends the form to the "changeprofile" API. Only when that call
 * returns err_code "0" does it also call "getprofile" and pass that response on instead. On the UI
 * thread the result becomes either an error toast, or a success toast followed by hiding the
 * keyboard and replacing the account container with MemberFragment through the fragment tagged
 * "AccountTabFragment". The birthdate is displayed day-first, while the cached value and the value
 * sent are in the opposite order, so each direction reverses the three dash-separated parts.
 */
package seltavio.seltavio.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.R;
import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.component.MTextInputEditText;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.AppData;
import seltavio.seltavio.helpers.Style;

public class ChangeprofileFragment extends AccountFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Stored here so the date-picker click listener can reach the activity's framework
     * FragmentManager, which the picker's show() takes.
     */
    private Activity activity;

    /**
     * Bound in onCreateView, then read again by the save listener and, for bdateText, written by
     * onDateSet.
     */
    MTextInputEditText edtFName, edtLName, edtEmail, bdateText;
    EditText edtPhone, edtMobile, edtPhoneArea, edtMobileArea;
    RadioButton male,female;
    ImageView icCalendarBDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View chprofile = inflater.inflate(R.layout.fragment_changeprofile, container, false);
        Toolbar mToolbar = (Toolbar)chprofile.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        activity = getActivity();
        AppData appData = AppData.getInstance(getContext());

        MTextView TitleBar = (MTextView)chprofile.findViewById(R.id.TitleBar);
        Style.toolbarTitle(getContext(), TitleBar);

        edtFName = (MTextInputEditText) chprofile.findViewById(R.id.edtFName);
        edtFName.setText(appData.get("member_first_name", null));

        edtLName = (MTextInputEditText) chprofile.findViewById(R.id.edtLName);
        edtLName.setText(appData.get("member_last_name", null));

        edtEmail = (MTextInputEditText) chprofile.findViewById(R.id.edtEmail);
        edtEmail.setText(appData.get("member_email1", null));

        edtMobile = (EditText) chprofile.findViewById(R.id.edtMobile);
        // The cached mobile number is shown only when it is non-empty and is not the literal text
        // "null" (compared ignoring case).
        if(appData.get("member_mobile", "").length()!=0 && !appData.get("member_mobile","").equalsIgnoreCase("null")){
            edtMobile.setText(appData.get("member_mobile", ""));
        }

        // Only a cached "man" changes the radio buttons; any other value leaves the checked state
        // the layout starts with.
        if(appData.get("member_gender","").equalsIgnoreCase("man")){
            ((RadioButton) chprofile.findViewById(R.id.Male)).setChecked(true);
            ((RadioButton) chprofile.findViewById(R.id.Female)).setChecked(false);
        }

        bdateText = (MTextInputEditText) chprofile.findViewById(R.id.bdateText);
        String bdate = appData.get("member_birthdate", "");
        if(bdate.length()>0 || !bdate.equalsIgnoreCase("null")){
            // The cached date is split on '-' and shown reversed only when there are exactly three
            // parts; for example, "1990-05-21" is shown as "21-05-1990". Any other value leaves
            // the field's initial text.
            String[] birthdate = bdate.split("-");
            if (birthdate.length==3){
                bdateText.setText(birthdate[2]+"-"+birthdate[1]+"-"+birthdate[0]);
            }
        }

        icCalendarBDate = (ImageView) chprofile.findViewById(R.id.icCalendarBDate);
        icCalendarBDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date, not on the date already in the field.
                Calendar cal = Calendar.getInstance();

                // This fragment is passed as the listener, so the chosen date arrives in
                // onDateSet.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        ChangeprofileFragment.this,
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setTitle(title);
                // DatePickerDialog is shown through the activity's framework getFragmentManager(),
                // not the support manager.
                dpd.show(activity.getFragmentManager(), "Datepickerdialog");
            }
        });

        male = (RadioButton) chprofile.findViewById(R.id.Male);
        female = (RadioButton) chprofile.findViewById(R.id.Female);

        Button btnChangeprofile = (Button) chprofile.findViewById(R.id.btnDoChangeprofile);
        btnChangeprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String firstname = edtFName.getText().toString();
                String lastname = edtLName.getText().toString();
                String email = edtEmail.getText().toString();
                String mobile = edtMobile.getText().toString();
                // birthdate stays empty while the field still shows the "dd-mm-yyyy" placeholder.
                // gender stays "woman" unless Male is checked.
                String birthdate = "";
                String gender = "woman";

                // All four required-field checks run, so every empty field shows its error at
                // once; the request goes out only if none of them failed.
                Boolean err = false;

                if(firstname.length() == 0){
                    err=true; edtFName.setError("Nama depan harus di isi!");
                }
                if(lastname.length() == 0){
                    err=true; edtLName.setError("Nama belakang harus di isi!");
                }
                if(email.length() == 0){
                    err=true; edtEmail.setError("Email harus di isi!");
                }
                if(mobile.length() == 0){
                    err=true; edtMobile.setError("Handphone harus di isi!");
                }
                if(male.isChecked()){
                    gender="man";
                }

                // The day-first field text is reversed to year-first for the request; for example,
                // "21-05-1990" is sent as "1990-05-21".
                if(!bdateText.getText().toString().equalsIgnoreCase("dd-mm-yyyy")){
                    String[] birthdateParts = bdateText.getText().toString().split("-");
                    birthdate = birthdateParts[2]+"-"+birthdateParts[1]+"-"+birthdateParts[0];
                }

                HashMap<String, String> params = new HashMap<>();
                // Both area-code prefixes are always sent as the fixed value "+62", whatever is
                // typed in the form.
                params.put("prefix_phone_area_code", "+62");
                params.put("prefix_mobile_area_code", "+62");
                params.put("first_name", firstname);
                params.put("last_name", lastname);
                params.put("email", email);
                params.put("gender", gender);
                params.put("birthdate", birthdate);
                params.put("mobile_number", mobile);
                // The parameter map is filled even when validation fails, but the task is started
                // only when err is false.
                if(!err) {
                    Changeprofile changeprofile = new Changeprofile(getContext(), params);
                    changeprofile.execute();
                }
            }
        });

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return chprofile;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Day and month are zero-padded to two digits so the text matches the dd-mm-yyyy pattern
        // that the save listener splits and reverses.
        String strDate = Integer.toString(dayOfMonth);
        if(strDate.length() == 1){
            strDate = "0"+strDate;
        }

        // monthOfYear is zero-based, as in Calendar, hence the +1; for example, May arrives as 4
        // and is shown as "05".
        String strMonth = Integer.toString(monthOfYear + 1);
        if(strMonth.length() == 1){
            strMonth = "0"+strMonth;
        }

        String strYear = Integer.toString(year);

        bdateText.setText(strDate+"-"+strMonth+"-"+strYear);
    }

    /**
     * Follows the same flow as the password task, but doInBackground chains two API calls and also
     * treats a JSON parse failure as an error.
     */
    class Changeprofile extends AsyncTask<String, String, String> {
        ProgressDialog progress;
        HashMap<String, String> sendData;
        Context context;
        Boolean err = false;

        public Changeprofile(Context context, HashMap<String, String> sendData){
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
                Api chprofile;
                // The changeprofile response is parsed here, on the background thread, only to
                // decide whether the profile should be fetched again.
                chprofile = new Api("changeprofile");
                chprofile.setData(sendData);
                chprofile.execute();
                // Created up front, but executed only after a successful change.
                Api reloadData = new Api("getprofile");
                String result = chprofile.getResult().toString();
                JSONObject resp = new JSONObject(result);
                String err_code = resp.getString("err_code");
                String err_message = resp.getString("err_message");

                // On success the getprofile response is handed to onPostExecute, so its err_code
                // decides whether the success toast appears. On failure the changeprofile response
                // is passed on and its err_message is shown.
                if(err_code.equalsIgnoreCase("0")){
                    reloadData.execute();
                    s = reloadData.getResult().toString();
                }else {
                    s = chprofile.getResult().toString();
                }

            }catch (ApiException e){
                s = e.getMessage(); err=true;
            }catch (JSONException e){
                s = e.getMessage(); err=true;
            }


            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // The screen was left (e.g. the device rotated) while the request ran: nothing to show.
            if(getView() == null) return;
            if(this.progress.isShowing()){
                this.progress.dismiss();
            }

            if(err){
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            }else{
                try{
                    JSONObject resp = new JSONObject(result);
                    String err_code = resp.getString("err_code");
                    String err_message = resp.getString("err_message");

                    if(err_code.equalsIgnoreCase("0")){
                        Toast.makeText(context,"Ganti Profile Sukses!", Toast.LENGTH_LONG).show();
                        MyFragment myFragment = (MyFragment) getActivity().getSupportFragmentManager().findFragmentByTag("AccountTabFragment");
                        // The soft keyboard is hidden using this fragment's window token before
                        // the view is replaced. getView() is non-null here because of the early
                        // return at the top of this method.
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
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
