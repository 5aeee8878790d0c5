/*
 * Lets the user pick a start and an end date, then fetches and lists balance history entries for
 * that range. Each date button sets ActiveDialog and opens a DatePickerDialog bounded by
 * datePickerOnClick; onDateSet reads ActiveDialog to decide which field receives the chosen
 * dd-MM-yyyy date. Search checks that both fields are filled, converts them to yyyy-MM-dd and
 * starts a BalanceHistory task. That task calls the "balanceHistory" API off the UI thread and,
 * when err_code is "0", refills saldoMutationArrayList, the list the adapter was built on.
 * ActiveDialog is the state shared by the click handlers, the picker setup and onDateSet.
 */
package seltavio.seltavio.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.R;
import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.component.MTextInputEditText;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.AdapterSaldoMutation;
import seltavio.seltavio.data.SaldoMutation;
import seltavio.seltavio.helpers.MDate;
import seltavio.seltavio.helpers.MNumber;
import seltavio.seltavio.helpers.Style;

public class SaldoMutationFragment extends AccountFragment implements DatePickerDialog.OnDateSetListener {
    ImageView date_start_btn, date_end_btn;
    private Activity activity;
    MTextInputEditText date_start_txt, date_end_txt;
    /**
     * Backing list given to the adapter in onCreateView; BalanceHistory appends to it and then
     * notifies the adapter.
     */
    private ArrayList<SaldoMutation> saldoMutationArrayList;
    private ListView listView;
    private AdapterSaldoMutation adapterSaldoMutation;
    /**
     * Empty until a date button is pressed; it then names the field that the open picker will
     * fill.
     */
    private String ActiveDialog = "";
    private static String DATE_START = "date_start";
    private static String DATE_END = "date_end";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View saldoMutation = inflater.inflate(R.layout.fragment_saldo_mutation, container, false);
        activity = getActivity();

        Toolbar mToolbar = (Toolbar) saldoMutation.findViewById(R.id.toolbar);

        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        MTextView TitleBar = (MTextView)saldoMutation.findViewById(R.id.TitleBar);
        Style.toolbarTitle(getContext(),TitleBar);

        date_start_txt = (MTextInputEditText) saldoMutation.findViewById(R.id.date_start_txt);
        date_end_txt = (MTextInputEditText) saldoMutation.findViewById(R.id.date_end_txt);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        date_start_btn = (ImageView) saldoMutation.findViewById(R.id.date_start_btn);
        date_start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before datePickerOnClick runs, because both that method and
                // onDateSet decide their branch from it.
                ActiveDialog = DATE_START;
                datePickerOnClick(view);
            }
        });

        date_end_btn = (ImageView) saldoMutation.findViewById(R.id.date_end_btn);
        date_end_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActiveDialog = DATE_END;
                datePickerOnClick(view);
            }
        });

        Button btnSearch = (Button) saldoMutation.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String start_date = date_start_txt.getText().toString();
                String end_date = date_end_txt.getText().toString();
                Boolean error = false;

                // Both fields are checked independently, so both error messages can show at once.
                if (start_date.length() == 0) {
                    error = true;
                    date_start_txt.setError("Tanggal Awal harus diisi");
                }

                if (end_date.length() == 0) {
                    error = true;
                    date_end_txt.setError("Tanggal Akhir harus diisi");
                }

                if (!error) {
                    try {
                        // If a conversion throws, that assignment is skipped and the value keeps
                        // its dd-MM-yyyy text when it is sent.
                        start_date = MDate.formatDateFromstring("dd-MM-yyyy", "yyyy-MM-dd", start_date);
                        end_date = MDate.formatDateFromstring("dd-MM-yyyy", "yyyy-MM-dd", end_date);
                    } catch (ParseException pe) {
                        pe.printStackTrace();
                    }

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("start_date", start_date);
                    params.put("end_date", end_date);

                    // A new task is created for every search, because an AsyncTask instance can be
                    // executed only once.
                    BalanceHistory balanceHistory = new BalanceHistory(getContext(), params);
                    balanceHistory.execute();
                }
            }
        });

        // The list starts empty and is filled only by a successful BalanceHistory result.
        saldoMutationArrayList = new ArrayList<SaldoMutation>();
        adapterSaldoMutation = new AdapterSaldoMutation(getContext(), R.layout.adapter_saldo_mutation, saldoMutationArrayList);

        listView = (ListView) saldoMutation.findViewById(R.id.listview);
        listView.setAdapter(adapterSaldoMutation);

        return saldoMutation;
    }

    /**
     * Seeds the picker with the date already in the field being edited, falling back to today, and
     * then limits the selectable range. The start picker is capped at today. The end picker spans
     * from the start date to seven days after it, with both ends clipped to today. If the start
     * date was ten days ago, the window is start to start plus 7; if it was three days ago, the
     * maximum becomes today.
     */
    public void datePickerOnClick(View view) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String dateString = "";
        String title = "";

        if(ActiveDialog.equalsIgnoreCase(DATE_START)){
            dateString = String.valueOf(date_start_txt.getText());
            title = "Tanggal Mulai";
        } else if(ActiveDialog.equalsIgnoreCase(DATE_END)){
            dateString = String.valueOf(date_end_txt.getText());
            title = "Tanggal Akhir";
        }

        try {
            // An empty or unparsable field throws ParseException, which is ignored, so cal stays
            // at the current date and time.
            cal.setTime(simpleDateFormat.parse(dateString));
        } catch (ParseException e) {}

        // Calendar.MONTH is zero-based, and the picker takes and returns months in that same form;
        // onDateSet adds one.
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                cal.get(Calendar.YEAR), // Initial year selection
                cal.get(Calendar.MONTH), // Initial month selection
                cal.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );

        dpd.setTitle(title);
        //restrict user to change date
        if(ActiveDialog.equalsIgnoreCase(DATE_END)){
            String _date_start = date_start_txt.getText().toString();
            if(_date_start.length() > 0) {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Calendar calendar = Calendar.getInstance();
                    long now = calendar.getTimeInMillis();

                    Calendar calendar_min = Calendar.getInstance();
                    // The parsed start date has a midnight time, while calendar holds the current
                    // time; both are compared as milliseconds.
                    calendar_min.setTime(dateFormat.parse(_date_start));
                    long min = calendar_min.getTimeInMillis();

                    Calendar calendar_max = Calendar.getInstance();
                    calendar_max.setTime(dateFormat.parse(_date_start));
                    calendar_max.add(Calendar.DATE, 7);
                    long max = calendar_max.getTimeInMillis();

                    // The maximum is the earlier of now and start plus seven days.
                    if (now < max) {
                        dpd.setMaxDate(calendar);
                    }
                    else {
                        dpd.setMaxDate(calendar_max); //send max/min date
                    }

                    // The minimum is the later of the start date and now, so now is used only when
                    // the start date lies in the future.
                    if (now < min) {
                        dpd.setMinDate(calendar);
                    }
                    else {
                        dpd.setMinDate(calendar_min); //send max/min date
                    }
                } catch (ParseException e) {
                    // Reached when the start field text is not dd-MM-yyyy; it fails before any
                    // bound is set, so the end picker then opens with no limits.
                    Toast.makeText(getContext(), "Error Parse Date", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without a start date, the end date is only capped at today.
                Calendar calendar = Calendar.getInstance();
                dpd.setMaxDate(calendar);
            }
        } else if(ActiveDialog.equalsIgnoreCase(DATE_START)){
            Calendar calendar = Calendar.getInstance();
            // The start date cannot be later than today.
            dpd.setMaxDate(calendar);
        }

        dpd.show(activity.getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker gives a zero-based month, so one is added; for day 5 and monthOfYear 2, the
        // padded text becomes "05-03-" followed by the year.
        monthOfYear = monthOfYear + 1;
        String dateText = dayOfMonth+"-"+monthOfYear+"-"+year;

        String strDate = Integer.toString(dayOfMonth);
        if(strDate.length() == 1) {
            strDate = "0" + strDate;
        }
        String strMonth = Integer.toString(monthOfYear);
        if(strMonth.length() == 1) {
            strMonth = "0" + strMonth;
        }
        String strYear = Integer.toString(year);

        if (ActiveDialog.equalsIgnoreCase(DATE_START)) {
            date_start_txt.setText(strDate+"-"+strMonth+"-"+strYear);
            // Picking a start clears the end date, so the end must be chosen again inside the new
            // window. Cancelling the picker keeps it.
            date_end_txt.setText("");
        } else {
            date_end_txt.setText(strDate+"-"+strMonth+"-"+strYear);
        }
    }

    /**
     * Runs one balance history request. The progress dialog is shown before the background call
     * and dismissed after it. err is set in the background step when the API throws, and
     * onPostExecute reads it to choose between showing the error text and parsing the response.
     */
    class BalanceHistory extends AsyncTask<String, String, String> {
        ProgressDialog progress;
        Context context;
        HashMap<String, String> sendData;
        Boolean err = false;

        public BalanceHistory(Context context, HashMap<String, String> sendData) {
            // The progress dialog is created with the caller's context at construction, before
            // execute is called.
            progress = new ProgressDialog(context);
            this.sendData = sendData;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setTitle("Please wait");
            progress.setMessage("Sending your request...");
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response;
            try {
                Api balanceHistory = new Api("balanceHistory");
                balanceHistory.setData(sendData);
                balanceHistory.execute();
                response = balanceHistory.getResult().toString();
            } catch (ApiException e) {
                err = true;
                response = e.getMessage();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed first, so it closes on every outcome, including errors.
            if (progress.isShowing()) {
                progress.dismiss();
            }
            if(err){
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // The response must contain err_code and err_message; a missing key falls to
                    // the generic "Server error..." toast.
                    JSONObject resp = new JSONObject(result);
                    final String err_code = resp.getString("err_code");
                    final String err_message = resp.getString("err_message");
                    Log.d("Balance", result);
                    if (err_code.equalsIgnoreCase("0")) {
                        JSONObject data = resp.getJSONObject("data");
                        JSONArray histories = data.getJSONArray("histories");
                        // The adapter is cleared before new rows are appended to the backing list,
                        // so each successful search replaces the earlier results.
                        adapterSaldoMutation.clear();
                        Log.d("AccountFragment", String.valueOf(histories.length()));
                        for(int key = 0; key < histories.length(); key++){
                            JSONObject history = histories.getJSONObject(key);
                            final String history_date = history.getString("history_date");
                            final String balance_in = history.getString("balance_in");
                            final String balance_out = history.getString("balance_out");
                            final String balance_current = history.getString("balance_current");
                            final String description = history.getString("description");

                            SaldoMutation saldoMutation = new SaldoMutation();
                            try {
                                // Dates are converted from yyyy-MM-dd HH:mm:ss to dd-MM-yyyy; text
                                // that does not parse is shown as received.
                                saldoMutation.setDate(MDate.formatDateFromstring("yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy", history_date));
                            } catch (ParseException pe) {
                                saldoMutation.setDate(history_date);
                            }
                            saldoMutation.setDescription(description);

                            // balance_in "-" marks a row with no movement: its amount is
                            // balance_current without the "Rp" prefix, and its type is empty.
                            // Otherwise a positive balance_in gives a CR row, and a zero or
                            // negative one gives a DB row showing balance_out; for example,
                            // balance_in "0" with balance_out "25000" becomes DB, "Rp " plus 25000
                            // with thousand separators.
                            if(!balance_in.equalsIgnoreCase("-")){
                                //if balance_in greater than 0 then set type is Credit as CR
                                if(Integer.parseInt(balance_in) > 0){
                                    saldoMutation.setAmount("Rp "+MNumber.thousandSeparator(balance_in));
                                    saldoMutation.setType("CR");
                                } else {
                                    //otherwise set type is Debit as DB
                                    saldoMutation.setAmount("Rp "+MNumber.thousandSeparator(balance_out));
                                    saldoMutation.setType("DB");
                                }
                            } else {
                                saldoMutation.setAmount(MNumber.thousandSeparator(balance_current));
                                saldoMutation.setType("");
                            }

                            saldoMutation.setBalanceCurrent(balance_current);
                            saldoMutation.setBalanceIn(balance_in);
                            saldoMutation.setBalanceOut(balance_out);

                            saldoMutationArrayList.add(saldoMutation);
                        }
                        adapterSaldoMutation.notifyDataSetChanged();

                        Log.d("AccountFragment", saldoMutationArrayList.toString());
                    } else {
                        Toast.makeText(context, err_message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, "Server error...",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
