/*
 * Shows a form for looking up an order by email and reservation code. On submit it checks that
 * both fields are filled and runs GetTransactionRequest, which shows a progress dialog and calls
 * the "getTransaction" API off the main thread. On success the raw response goes into a freshly
 * reset Transaction singleton, and the fragment tagged "CheckOrderFragment" swaps
 * DetailOrderFragment into flCheckOrderContainer. If the arguments carry checkOrder "1",
 * onActivityCreated makes that same swap straight away, without a request.
 */
package seltavio.seltavio.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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

import seltavio.seltavio.MainActivity;
import seltavio.seltavio.R;
import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.component.MTextInputEditText;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.Transaction;
import seltavio.seltavio.helpers.Style;

public class FormCheckOrderFragment extends MyFragment {

    public static final String fragmentName = "FormCheckOrderFragment";
    private static final String TAG = FormCheckOrderFragment.class.getSimpleName();

    /**
     * Inflated only on the first onCreateView and returned again on later calls, so the form's
     * view objects are reused.
     */
    private View viewFormCheckOrder;

    private MTextInputEditText inputEmail, inputReservationCode;
    private Button btnCheckOrder;
    /**
     * Refreshed on every onCreateView and read in onPostExecute to reach the support fragment
     * manager.
     */
    private Activity mainActivity;

    /**
     * Runs one lookup: the dialog is shown in onPreExecute, the API call runs in doInBackground,
     * and the result is handled back on the UI thread in onPostExecute.
     */
    class GetTransactionRequest extends AsyncTask<String, String, String>{

        /**
         * Set in the background when the API throws, and read in onPostExecute to decide whether
         * the returned string is data or an error message.
         */
        private Boolean error;
        /**
         * Built when the task object is constructed, using the fragment's context at that moment.
         */
        private ProgressDialog progress = new ProgressDialog(getContext());
        private HashMap<String, String> postData;



        public GetTransactionRequest(HashMap<String, String> data){
            postData = data;
        }



        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Cleared before every run, so a failure in an earlier run cannot mark this one as
            // failed.
            error = false;
            progress.setTitle("Harap Tunggu...");
            progress.setMessage("Mendapatkan data pesanan...");
            progress.show();
        }



        @Override
        protected String doInBackground(String... strings){
            String hasil;

            try{
                // The call order is setData, then execute, then getResult. On an ApiException, the
                // exception message takes the place of the result.
                Api getOrder = new Api("getTransaction");
                getOrder.setData(postData);
                getOrder.execute();
                hasil = getOrder.getResult().toString();
            }catch (ApiException e){
                error = true;
                hasil = e.getMessage();
            }

            return hasil;
        }


        @Override
        protected void onPostExecute(String hasil){
            progress.dismiss();

            if(error){
                Toast.makeText(getContext(), hasil, Toast.LENGTH_LONG).show();
            }else{
                // Resetting first means getInstance returns a new Transaction, so nothing from a
                // previously viewed order is kept alongside the new result.
                Transaction.resetInstance();
                Transaction transaction = Transaction.getInstance();
                transaction.setResult(hasil);


                // The keyboard opened for the form is closed before the form is replaced.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);


                DetailOrderFragment detailOrderFragment = new DetailOrderFragment();
                // The swap goes through the parent fragment tagged "CheckOrderFragment", which
                // owns flCheckOrderContainer, and tags the new fragment "DetailOrderFragment".
                MyFragment myFragment = (MyFragment) ((MainActivity) mainActivity).getSupportFragmentManager().findFragmentByTag("CheckOrderFragment");
                myFragment.replaceFragment(R.id.flCheckOrderContainer, detailOrderFragment, "DetailOrderFragment");
            }
        }



    }



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null){
            String checkOrder = getArguments().getString("checkOrder");

            // The compare ignores case, but the expected value is the digit "1". Any other value
            // leaves the form on screen.
            if (checkOrder.equalsIgnoreCase("1")){
                DetailOrderFragment detailOrderFragment = new DetailOrderFragment();
                MyFragment myFragment = (MyFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CheckOrderFragment");
                myFragment.replaceFragment(R.id.flCheckOrderContainer, detailOrderFragment, "DetailOrderFragment");
            }
        }
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (viewFormCheckOrder == null) {
            viewFormCheckOrder = inflater.inflate(R.layout.fragment_form_check_order, container, false);
        }

        mainActivity = getActivity();

        /*
                Change Toolbar Style
         */
        MTextView tbTitleCheckOrder = viewFormCheckOrder.findViewById(R.id.tbTitleCheckOrder);
        Style.toolbarTitle(getContext(), tbTitleCheckOrder);




        inputEmail = viewFormCheckOrder.findViewById(R.id.inputEmail);
        inputReservationCode = viewFormCheckOrder.findViewById(R.id.inputReservationCode);
        btnCheckOrder = viewFormCheckOrder.findViewById(R.id.btnCheckOrder);




        btnCheckOrder.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view){
                // Both values are trimmed, so a field holding only spaces counts as empty and gets
                // the error.
                String email = inputEmail.getText().toString().trim();
                String reservationCode = inputReservationCode.getText().toString().trim();
                Boolean error = false;



                // The two checks are independent, so both fields can show an error at once. The
                // request is only sent when neither check fails.
                if(reservationCode.length() == 0){
                    error = true;
                    inputReservationCode.setError("Kode Pesanan harus diisi");
                }

                if(email.length() == 0){
                    error = true;
                    inputEmail.setError("Email harus diisi");
                }

                if(!error){
                    HashMap<String, String> sendData = new HashMap<>();
                    sendData.put("email", email);
                    sendData.put("reservationCode", reservationCode);

                    // A new task is made for each click, because a single AsyncTask instance can
                    // only be executed once.
                    GetTransactionRequest getTransactionRequest = new GetTransactionRequest(sendData);
                    getTransactionRequest.execute();
                }
            }

        });



        inputEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled=false;

                // Pressing the keyboard's Next action on the email field submits the form just
                // like the button. Other actions return false, so default handling still applies.
                if (actionId== EditorInfo.IME_ACTION_NEXT) {
                    btnCheckOrder.performClick();
                    handled = true;
                }

                return handled;
            }
        });



        return viewFormCheckOrder;
    }

}
