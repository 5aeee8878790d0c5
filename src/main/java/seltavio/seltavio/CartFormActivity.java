/*
 * Runs the checkout form for the current cart. It collects contact details and, for "menu" carts,
 * a delivery, dine-in or pick-up choice with a date and time; a "voucher" cart hides that section.
 * Totals come from CartMenu. On submit, the fields are checked and copied into a CartMenuForm,
 * which is stored on the cart. A background CartFormRequest then calls the "Sell" API, saves the
 * fee and grand total the server returns, and opens PaymentActivity. The activeDialog field links
 * each picker icon to the date or time text it fills, because the two picker callbacks only know
 * the value that was chosen.
 */
package seltavio.seltavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import seltavio.seltavio.api.Api;
import seltavio.seltavio.api.ApiException;
import seltavio.seltavio.component.MTextInputEditText;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.AdapterDeliveryRegency;
import seltavio.seltavio.data.AdapterDeliveryVillage;
import seltavio.seltavio.data.AppData;
import seltavio.seltavio.data.CartMenu;
import seltavio.seltavio.data.CartMenuForm;
import seltavio.seltavio.data.DeliveryRegency;
import seltavio.seltavio.data.Regency;
import seltavio.seltavio.data.Restaurant;
import seltavio.seltavio.data.Village;
import seltavio.seltavio.dialog.DetailFeeDialog;
import seltavio.seltavio.helpers.Font;
import seltavio.seltavio.helpers.MNumber;
import seltavio.seltavio.helpers.Style;
import seltavio.seltavio.helpers.Validation;

/**
 * Acts as the listener for both material date and time pickers, so every picker result arrives in
 * onDateSet or onTimeSet and is routed by activeDialog.
 */
public class CartFormActivity extends AppCompatActivity implements
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    /**
     * Tags naming which eat method's date/time pair a picker edits; they are stored in
     * activeDialog and compared against it.
     */
    public static final String DIALOG_DELIVERY = "delivery";
    public static final String DIALOG_DINE_IN = "dine_in";
    public static final String DIALOG_PICK_UP = "pick_up";

    private RadioButton radioDeliveryOrder, radioOrderNow, radioOrderLater;
    private LinearLayout llDeliveryOrderContainer, llDineInContainer, llPickUpContainer;

    private Spinner spinnerRegency, spinnerVillage;
    private AdapterDeliveryVillage villageAdapter;
    private AdapterDeliveryRegency regencyAdapter;

    private Toolbar mToolbar;

    /**
     * Captured once in onCreate; it seeds the initial date/time texts and is reused at submit time
     * for an immediate delivery's date-time.
     */
    private Calendar calendar;

    /**
     * Set by a picker icon's click handler just before the dialog opens and read again when the
     * result comes back. It only ever holds one of the three DIALOG_ constants, so the identity
     * comparisons below match them.
     */
    private String activeDialog;

    private MTextView tvDeliveryDate, tvDeliveryTime, tvDineInDate, tvDineInTime, tvPickUpDate, tvPickUpTime;

    /**
     * Villages listed in the village spinner; starts with the first delivery regency's villages
     * and is replaced when a regency is selected.
     */
    private ArrayList<Village> villageArrayList = null;

    private Activity activity;

    private ActionBar mActionBar;

    private MTextInputEditText inputFirstName, inputLastName, inputMobileNumber, inputEmail;

    private Restaurant restaurant;

    private ImageView btnShowDetailFee, icCalendarDelivery, icTimepickerDelivery;

    /**
     * Created once per activity and filled on each submit, so values set by an earlier submit (for
     * example a delivery address) stay on it if a later submit takes another branch.
     */
    private CartMenuForm cartMenuForm;

    private MTextView tvFee, tvFeeLbl, tvMinOrder, tvMinOrderLbl, tvSubTotal, tvSubTotalLbl, tvGrandTotal, tvGrandTotalLbl;

    private static final String TAG = CartFormActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds every section in order: toolbar, eat-method radios with their containers,
        // regency/village spinners, date/time defaults, totals, contact inputs and the submit
        // handler. After that it hides options the restaurant disallows and prefills member data.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_form);

        activity = this;

        calendar = Calendar.getInstance();

        // The cart's restaurant id selects the Restaurant whose delivery areas and allowed eat
        // methods drive the rest of the screen.
        CartMenu cartMenu = CartMenu.getInstance(activity.getBaseContext());

        String restaurant_id = cartMenu.getRestaurantId();

        restaurant = Restaurant.getInstance(activity.getBaseContext(), restaurant_id);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mActionBar = getSupportActionBar();

        mActionBar.setDisplayHomeAsUpEnabled(true);

        MTextView tb_title = (MTextView) findViewById(R.id.tb_title);
        Style.toolbarTitle(this, tb_title);

        tb_title.setText("Checkout");

        MTextView tvContactLbl = (MTextView) findViewById(R.id.tvContactLbl);
        Style.checkoutSubTitle(this, tvContactLbl);

        MTextView tvEatMethodLbl = (MTextView) findViewById(R.id.tvEatMethodLbl);
        Style.checkoutSubTitle(this, tvEatMethodLbl);

        radioDeliveryOrder = (RadioButton) findViewById(R.id.radioDeliveryOrder);
        // Delivery starts checked. Further down, if the restaurant disallows delivery, the first
        // allowed option is checked instead.
        radioDeliveryOrder.setChecked(true);
        radioDeliveryOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eatMethodListener(v);
            }
        });

        llDeliveryOrderContainer = (LinearLayout) findViewById(R.id.llDeliveryOrderContainer);

        // Collects each delivery regency for the spinner. Only index 0 also seeds
        // villageArrayList, so the village spinner first shows the first regency's villages. With
        // no delivery regencies the list stays null.
        ArrayList<Regency> regencyArrayList = new ArrayList<>();

        for (int i = 0; i < restaurant.getDeliveryRegencyArrayList().size(); i++) {
            DeliveryRegency deliveryRegency = restaurant.getDeliveryRegencyArrayList().get(i);
            regencyArrayList.add(deliveryRegency.getRegency());

            if (i == 0) {
                villageArrayList = deliveryRegency.getVillageArrayList();
            }
        }

        spinnerRegency = (Spinner) findViewById(R.id.spinnerRegency);

        regencyAdapter = new AdapterDeliveryRegency(this,R.layout.adapter_delivery_area, regencyArrayList);
        regencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRegency.setAdapter(regencyAdapter);

        spinnerRegency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int myItemPosition, long myLong) {
                    // Looks up the selected regency's villages by matching regency id,
                    // case-insensitively, against the restaurant's delivery regencies. The village
                    // spinner then gets a new adapter over that list.
                    Regency selectedRegency = regencyArrayList.get(myItemPosition);
                    for (int n = 0; n < restaurant.getDeliveryRegencyArrayList().size(); myItemPosition++) {
                        DeliveryRegency dr = restaurant.getDeliveryRegencyArrayList().get(myItemPosition);
                        if (selectedRegency.getId().equalsIgnoreCase(dr.getRegency().getId())) {
                            villageArrayList = dr.getVillageArrayList();
                            break;
                        }
                    }
                    villageAdapter = new AdapterDeliveryVillage(activity, R.layout.adapter_delivery_area, villageArrayList);
                    spinnerVillage.setAdapter(villageAdapter);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
        });

        spinnerVillage = (Spinner) findViewById(R.id.spinnerVillage);
        // Initial village adapter over the first regency's villages, matching the regency
        // spinner's first item.
        villageAdapter = new AdapterDeliveryVillage(this, R.layout.adapter_delivery_area, villageArrayList);
        spinnerVillage.setAdapter(villageAdapter);

        radioOrderNow = (RadioButton) findViewById(R.id.radioOrderNow);
        // "Order now" is the default delivery timing, which is why the delivery date/time controls
        // are disabled further down.
        radioOrderNow.setChecked(true);
        radioOrderNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                radioDeliveryOrderTime(v);
            }
        });

        radioOrderLater = (RadioButton) findViewById(R.id.radioOrderLater);
        radioOrderLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                radioDeliveryOrderTime(v);
            }
        });


        // Date text is day-month-year with no zero padding; Calendar months are zero-based, hence
        // the +1. For example, day 5 with month index 2 gives "5-3-" followed by the year.
        // onDateSet writes the same form, so the today check in timePickerOnClick can compare
        // strings.
        String deliveryDate = String.valueOf(calendar.get(Calendar.DATE))+"-"+String.valueOf(calendar.get(Calendar.MONTH) + 1)+"-"+String.valueOf(calendar.get(Calendar.YEAR));
        tvDeliveryDate = (MTextView) findViewById(R.id.tvDeliveryDate);
        tvDeliveryDate.setText(deliveryDate);

        icCalendarDelivery = (ImageView) findViewById(R.id.icCalendarDelivery);
        icCalendarDelivery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activeDialog = DIALOG_DELIVERY;
                datePickerOnClick(v);
            }
        });

        String deliveryHour;
        String deliveryMinute;

        // Pads hour and minute to two digits, so 9 hours and 5 minutes becomes "09:05". This is
        // the "HH:mm" form that timePickerOnClick parses back.
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            deliveryHour = "0"+calendar.get(Calendar.HOUR_OF_DAY);
        } else {
            deliveryHour = ""+calendar.get(Calendar.HOUR_OF_DAY);
        }

        if (calendar.get(Calendar.MINUTE) < 10) {
            deliveryMinute = "0"+calendar.get(Calendar.MINUTE);
        } else {
            deliveryMinute = ""+calendar.get(Calendar.MINUTE);
        }

        String deliveryTime = deliveryHour+":"+deliveryMinute;

        tvDeliveryTime = (MTextView) findViewById(R.id.tvDeliveryTime);
        tvDeliveryTime.setText(deliveryTime);

        icTimepickerDelivery = (ImageView) findViewById(R.id.icTimepickerDelivery);
        icTimepickerDelivery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activeDialog = DIALOG_DELIVERY;
                timePickerOnClick(v);
            }
        });

        // Delivery date/time stay read-only until "order later" is chosen; radioDeliveryOrderTime
        // toggles all four controls together.
        tvDeliveryDate.setEnabled(false);
        tvDeliveryTime.setEnabled(false);
        icCalendarDelivery.setEnabled(false);
        icTimepickerDelivery.setEnabled(false);

        RadioButton radioDineIn = (RadioButton) findViewById(R.id.radioDineIn);
        radioDineIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eatMethodListener(v);
            }
        });

        llDineInContainer = (LinearLayout) findViewById(R.id.llDineInContainer);

        String dineInDate = String.valueOf(calendar.get(Calendar.DATE))+"-"+String.valueOf(calendar.get(Calendar.MONTH) + 1)+"-"+String.valueOf(calendar.get(Calendar.YEAR));
        tvDineInDate = (MTextView) findViewById(R.id.tvDineInDate);
        tvDineInDate.setText(dineInDate);

        ImageView icCalendarDineIn = (ImageView) findViewById(R.id.icCalendarDineIn);
        icCalendarDineIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activeDialog = DIALOG_DINE_IN;
                datePickerOnClick(v);
            }
        });

        // Dine-in and pick-up times reuse the padded hour and minute computed for delivery, so all
        // three start at the same current time.
        String dineInTime = deliveryHour+":"+deliveryMinute;

        tvDineInTime = (MTextView) findViewById(R.id.tvDineInTime);
        tvDineInTime.setText(dineInTime);

        ImageView icTimepickerDineIn = (ImageView) findViewById(R.id.icTimepickerDineIn);
        icTimepickerDineIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activeDialog = DIALOG_DINE_IN;
                timePickerOnClick(v);
            }
        });

        RadioButton radioPickUp = (RadioButton) findViewById(R.id.radioPickUp);
        radioPickUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                eatMethodListener(v);
            }
        });

        llPickUpContainer = (LinearLayout) findViewById(R.id.llPickUpContainer);

        String pickUpDate = String.valueOf(calendar.get(Calendar.DATE))+"-"+String.valueOf(calendar.get(Calendar.MONTH) + 1)+"-"+String.valueOf(calendar.get(Calendar.YEAR));
        tvPickUpDate = (MTextView) findViewById(R.id.tvPickUpDate);
        tvPickUpDate.setText(pickUpDate);

        ImageView icCalendarPickUp = (ImageView) findViewById(R.id.icCalendarPickUp);
        icCalendarPickUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activeDialog = DIALOG_PICK_UP;
                datePickerOnClick(v);
            }
        });

        String pickUpTime = deliveryHour+":"+deliveryMinute;

        tvPickUpTime = (MTextView) findViewById(R.id.tvPickUpTime);
        tvPickUpTime.setText(pickUpTime);

        ImageView icTimepickerPickUp = (ImageView) findViewById(R.id.icTimepickerPickUp);
        icTimepickerPickUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activeDialog = DIALOG_PICK_UP;
                timePickerOnClick(v);
            }
        });

        // Recalculates the cart before its subtotal, fee and grand total are read for display.
        cartMenu.calculateOrder(true);

        Typeface opensansSemibold = Font.opensansSemibold(this);

        tvSubTotalLbl = (MTextView) findViewById(R.id.tvSubTotalLbl);
        tvSubTotal = (MTextView) findViewById(R.id.tvSubTotal);

        Style.cartSummaryLbl(this, tvSubTotalLbl);
        Style.cartSummaryLbl(this, tvSubTotal);

        // Amounts are shown as "Rp " plus the number with thousand separators, applied to the
        // string form of the cart value.
        tvSubTotal.setText("Rp " + MNumber.thousandSeparator(String.valueOf(cartMenu.getTotalBeforeFee())));

        tvFeeLbl = (MTextView) findViewById(R.id.tvFeeLbl);
        tvFee = (MTextView) findViewById(R.id.tvFee);

        Style.cartSummaryLbl(this, tvFeeLbl);
        Style.cartSummaryLbl(this, tvFee);

        tvFee.setText("Rp " + MNumber.thousandSeparator(String.valueOf(cartMenu.getFee())));

        tvGrandTotal = (MTextView) findViewById(R.id.tvGrandTotal);
        tvGrandTotalLbl = (MTextView) findViewById(R.id.tvGrandTotalLbl);

        Style.restaurantMenuPrice(this, tvGrandTotal);
        Style.cartSummaryLbl(this, tvGrandTotalLbl);

        tvGrandTotalLbl.setTypeface(opensansSemibold);
        tvGrandTotalLbl.setTextSize(18);

        tvGrandTotal.setTypeface(opensansSemibold);
        tvGrandTotal.setTextSize(18);

        tvGrandTotal.setText("Rp " + MNumber.thousandSeparator(String.valueOf(cartMenu.getGrandTotal())));

        inputFirstName = (MTextInputEditText) findViewById(R.id.inputFirstName);
        inputLastName = (MTextInputEditText) findViewById(R.id.inputLastName);
        inputMobileNumber = (MTextInputEditText) findViewById(R.id.inputMobileNumber);
        inputEmail = (MTextInputEditText) findViewById(R.id.inputEmail);

        btnShowDetailFee = (ImageView) findViewById(R.id.btnShowDetailFee);
        btnShowDetailFee.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the fee breakdown dialog with a custom style; nothing here passes data to
                // it.
                DetailFeeDialog detailFeeDialog = new DetailFeeDialog(activity, R.style.cust_ext_dialog);
                detailFeeDialog.setContentView(R.layout.dialog_detail_fee);
                detailFeeDialog.show();
            }
        });

        // Reused across submit clicks; see the field note above.
        cartMenuForm = new CartMenuForm();

        Button btnNextPayment = (Button) findViewById(R.id.btnNextPayment);

        Style.buttonSubmit(this, btnNextPayment);

        btnNextPayment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Counts failed checks. Every check runs, so each empty or invalid field gets its
                // own error message, and any nonzero count blocks the request.
                int errCode = 0;

                if (String.valueOf(inputFirstName.getText()).trim().length() == 0) {
                    errCode++;
                    inputFirstName.setError("Nama depan harus diisi");
                    inputFirstName.setFocusable(true);
                }

                if (String.valueOf(inputLastName.getText()).trim().length() == 0) {
                    errCode++;
                    inputLastName.setError("Nama belakang harus diisi");
                    if (errCode == 0) {
                        inputLastName.setFocusable(true);
                    }
                }

                if (String.valueOf(inputMobileNumber.getText()).trim().length() == 0) {
                    errCode++;
                    inputMobileNumber.setError("No Handphone harus diisi");
                    if (errCode == 0) {
                        inputMobileNumber.setFocusable(true);
                    }
                }

                if (String.valueOf(inputEmail.getText()).trim().length() == 0) {
                    errCode++;
                    inputEmail.setError("Email harus diisi");
                    if (errCode == 0) {
                        inputEmail.setFocusable(true);
                    }
                } else {
                    // Format is checked only when the email is non-empty, so a blank email gets
                    // exactly one error rather than two.
                    if (!Validation.isValidEmail(inputEmail.getText())) {
                        errCode++;
                        inputEmail.setError("Email tidak valid");
                        if (errCode == 0) {
                            inputEmail.setFocusable(true);
                        }
                    }
                }

                // Only "menu" carts collect an eat method, address and schedule; other products
                // skip straight to the contact fields and notes check.
                String product = cartMenu.getProduct();
                String eatMethod = null;

                if (product.equalsIgnoreCase("menu")) {
                    if (radioDeliveryOrder.isChecked()) {
                        eatMethod = "delivery";

                        // The address is required only for delivery; the notes field below it is
                        // optional and copied as is.
                        MTextInputEditText inputAddress = (MTextInputEditText) findViewById(R.id.inputAddress);

                        if (String.valueOf(inputAddress.getText()).trim().length() == 0) {
                            errCode++;
                            inputAddress.setError("Alamat Kirim harus diisi");
                            if (errCode == 0) {
                                inputAddress.setFocusable(true);
                            }
                        }

                        MTextInputEditText inputAddressNotes = (MTextInputEditText) findViewById(R.id.inputAddressNotes);

                        MTextView tvDeliveryDate = (MTextView) findViewById(R.id.tvDeliveryDate);
                        MTextView tvDeliveryTime = (MTextView) findViewById(R.id.tvDeliveryTime);

                        // The spinners' selected items are cast to Regency and Village, so their
                        // adapters must hold those types.
                        Regency selectedRegency = (Regency) spinnerRegency.getSelectedItem();
                        Village selectedVillage = (Village) spinnerVillage.getSelectedItem();

                        // Address, area and notes are written to the form before the final error
                        // check. A failed submit still changes cartMenuForm, but the cart is not
                        // updated.
                        cartMenuForm.setAddress(String.valueOf(inputAddress.getText()));
                        cartMenuForm.setRegencyId(selectedRegency.getId());
                        cartMenuForm.setVillageId(selectedVillage.getId());
                        cartMenuForm.setAddressNotes(String.valueOf(inputAddressNotes.getText()));

                        // An immediate delivery is stamped with the calendar captured in onCreate,
                        // formatted like the on-screen texts, e.g. "5-3-<year> 14:07". That
                        // reflects when the screen opened, not the moment of submission.
                        String deliveryDate = String.valueOf(calendar.get(Calendar.DATE))+"-"+String.valueOf(calendar.get(Calendar.MONTH) + 1)+"-"+String.valueOf(calendar.get(Calendar.YEAR));

                        String deliveryHour;
                        String deliveryMinute;

                        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                            deliveryHour = "0"+calendar.get(Calendar.HOUR_OF_DAY);
                        } else {
                            deliveryHour = ""+calendar.get(Calendar.HOUR_OF_DAY);
                        }

                        if (calendar.get(Calendar.MINUTE) < 10) {
                            deliveryMinute = "0"+calendar.get(Calendar.MINUTE);
                        } else {
                            deliveryMinute = ""+calendar.get(Calendar.MINUTE);
                        }

                        String deliveryTime = deliveryHour+":"+deliveryMinute;

                        String deliveryDateTime = deliveryDate + " " + deliveryTime;

                        // "1" means deliver now; it is overwritten with "0" when "order later" is
                        // checked, and the picked date and time texts are used instead.
                        cartMenuForm.setIsDeliveryNow("1");

                        // jika ingin diantar nanti
                        if (radioOrderLater.isChecked()) {
                            // The later delivery uses the text views exactly as the pickers last
                            // wrote them: "d-M-yyyy HH:mm".
                            deliveryDateTime = tvDeliveryDate.getText() + " " + tvDeliveryTime.getText();
                            cartMenuForm.setIsDeliveryNow("0");
                        }

                        cartMenuForm.setDeliveryDateTime(deliveryDateTime);
                    } else if (radioDineIn.isChecked()) {
                        eatMethod = "dine_in";

                        MTextView tvDineInDate = (MTextView) findViewById(R.id.tvDineInDate);
                        MTextView tvDineInTime = (MTextView) findViewById(R.id.tvDineInTime);

                        // Dine-in and pick-up always use their date and time texts, which start at
                        // the screen's opening time unless changed through the pickers.
                        String dineInDateTime = tvDineInDate.getText() + " " + tvDineInTime.getText();

                        cartMenuForm.setDineInDateTime(dineInDateTime);
                    } else if (radioPickUp.isChecked()) {
                        eatMethod = "pick_up";

                        MTextView tvPickUpDate = (MTextView) findViewById(R.id.tvPickUpDate);
                        MTextView tvPickUpTime = (MTextView) findViewById(R.id.tvPickUpTime);

                        String pickUpDateTime = tvPickUpDate.getText() + " " + tvPickUpTime.getText();

                        cartMenuForm.setPickUpDateTime(pickUpDateTime);
                    }
                }

                MTextInputEditText inputNotes = (MTextInputEditText) findViewById(R.id.inputNotes);

                // The form is completed and stored, and the request started, only when no check
                // failed.
                if (errCode == 0) {
                    cartMenuForm.setProduct(product);
                    cartMenuForm.setFirstName(String.valueOf(inputFirstName.getText()));
                    cartMenuForm.setLastName(String.valueOf(inputLastName.getText()));
                    cartMenuForm.setMobileNumber(String.valueOf(inputMobileNumber.getText()));
                    cartMenuForm.setEmail(String.valueOf(inputEmail.getText()));

                    // Notes and eat method are set only for "menu" carts, matching the section
                    // that is hidden for vouchers.
                    if (product.equalsIgnoreCase("menu")) {
                        cartMenuForm.setNotes(String.valueOf(inputNotes.getText()));
                        cartMenuForm.setEatMethod(eatMethod);
                    }

                    // The filled form is handed to the cart before the request starts.
                    cartMenu.setCartMenuForm(cartMenuForm);

                    CartFormRequest cartFormRequest = new CartFormRequest();
                    cartFormRequest.execute();
                }
            }
        });

        // Each eat-method flag equal to "0" hides that radio; any other value shows it. A missing
        // key would leave the value null.
        String allowDeliveryOrder = restaurant.getEatMethod().get("deliveryOrder");
        String allowDineIn = restaurant.getEatMethod().get("dineIn");
        String allowPickUp = restaurant.getEatMethod().get("pickUp");

        if (allowDeliveryOrder.equalsIgnoreCase("0")) {
            radioDeliveryOrder.setVisibility(View.GONE);
        } else {
            radioDeliveryOrder.setVisibility(View.VISIBLE);
        }

        if (allowDineIn.equalsIgnoreCase("0")) {
            radioDineIn.setVisibility(View.GONE);
        } else {
            radioDineIn.setVisibility(View.VISIBLE);
        }

        if (allowPickUp.equalsIgnoreCase("0")) {
            radioPickUp.setVisibility(View.GONE);
        } else {
            radioPickUp.setVisibility(View.VISIBLE);
        }

        // All containers are hidden first, then only the first visible option's container is
        // shown (its radio checked), in the order delivery, dine-in, pick-up.
        llDeliveryOrderContainer.setVisibility(View.GONE);
        llDineInContainer.setVisibility(View.GONE);
        llPickUpContainer.setVisibility(View.GONE);

        if (radioDeliveryOrder.getVisibility() == View.VISIBLE) {
            llDeliveryOrderContainer.setVisibility(View.VISIBLE);
        } else if (radioDineIn.getVisibility() == View.VISIBLE) {
            llDineInContainer.setVisibility(View.VISIBLE);
            radioDineIn.setChecked(true);
        } else if (radioPickUp.getVisibility() == View.VISIBLE) {
            llPickUpContainer.setVisibility(View.VISIBLE);
            radioPickUp.setChecked(true);
        }

        // Delivery's fee label is the default, matching delivery being the initially checked
        // option. eatMethodListener changes it on later selection.
        tvFeeLbl.setText("Biaya Pengiriman");

        // A logged-in member's stored name, email and mobile prefill the contact inputs; they can
        // still be edited before submit.
        AppData appData = AppData.getInstance(this);

        if (appData.getBoolean("member_login")) {
            inputFirstName.setText(appData.get("member_first_name"));
            inputLastName.setText(appData.get("member_last_name"));
            inputEmail.setText(appData.get("member_email1"));
            inputMobileNumber.setText(appData.get("member_mobile"));
        }

        CardView llEatMethodTitleWrappper = (CardView) findViewById(R.id.llEatMethodTitleWrappper);
        LinearLayout llEatMethodWrappper = (LinearLayout) findViewById(R.id.llEatMethodWrappper);
        LinearLayout llNotesWrapper = (LinearLayout) findViewById(R.id.llNotesWrapper);
        LinearLayout llFee = (LinearLayout) findViewById(R.id.llFee);

        // A voucher cart hides the eat-method title, options, notes and fee rows. A menu cart
        // shows them. Any other product leaves them as the layout declares.
        if (cartMenu.getProduct().equalsIgnoreCase("voucher")) {
            llEatMethodWrappper.setVisibility(View.GONE);
            llEatMethodTitleWrappper.setVisibility(View.GONE);
            llNotesWrapper.setVisibility(View.GONE);
            llFee.setVisibility(View.GONE);
        } else if (cartMenu.getProduct().equalsIgnoreCase("menu")) {
            llEatMethodWrappper.setVisibility(View.VISIBLE);
            llEatMethodTitleWrappper.setVisibility(View.VISIBLE);
            llNotesWrapper.setVisibility(View.VISIBLE);
            llFee.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only the chosen option's container and sets the fee label. Delivery gets its own
     * label; dine-in and pick-up share another. The switch is keyed on the clicked radio's id.
     */
    public void eatMethodListener(View view) {
        // Is the view now checked?
        boolean checked = ((RadioButton) view).isChecked();

        switch(view.getId()) {
            case R.id.radioDeliveryOrder:
                llDeliveryOrderContainer.setVisibility(View.VISIBLE);
                llDineInContainer.setVisibility(View.GONE);
                llPickUpContainer.setVisibility(View.GONE);
                tvFeeLbl.setText("Biaya Pengiriman");
                break;
            case R.id.radioDineIn:
                llDeliveryOrderContainer.setVisibility(View.GONE);
                llDineInContainer.setVisibility(View.VISIBLE);
                llPickUpContainer.setVisibility(View.GONE);
                tvFeeLbl.setText("Biaya Pemesanan");
                break;
            case R.id.radioPickUp:
                llDeliveryOrderContainer.setVisibility(View.GONE);
                llDineInContainer.setVisibility(View.GONE);
                llPickUpContainer.setVisibility(View.VISIBLE);
                tvFeeLbl.setText("Biaya Pemesanan");
                break;
        }
    }

    /**
     * Keeps "now" and "later" mutually exclusive by setting both radios explicitly. It enables the
     * delivery date/time texts and picker icons only for "later".
     */
    public void radioDeliveryOrderTime(View view) {
        switch(view.getId()) {
            case R.id.radioOrderNow:
                radioOrderNow.setChecked(true);
                radioOrderLater.setChecked(false);
                tvDeliveryDate.setEnabled(false);
                tvDeliveryTime.setEnabled(false);
                icCalendarDelivery.setEnabled(false);
                icTimepickerDelivery.setEnabled(false);
                break;
            case R.id.radioOrderLater:
                radioOrderNow.setChecked(false);
                radioOrderLater.setChecked(true);
                tvDeliveryDate.setEnabled(true);
                tvDeliveryTime.setEnabled(true);
                icCalendarDelivery.setEnabled(true);
                icTimepickerDelivery.setEnabled(true);
                break;
        }
    }

    /**
     * Opens a date picker preset to the date currently shown for the active eat method, titled for
     * that method. Earlier days cannot be picked.
     */
    public void datePickerOnClick(View view) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

        String date = "";
        String title = "";

        if (activeDialog == DIALOG_DELIVERY) {
            date = String.valueOf(tvDeliveryDate.getText());
            title = "Tanggal Pengiriman";
        } else if (activeDialog == DIALOG_DINE_IN) {
            date = String.valueOf(tvDineInDate.getText());
            title = "Tanggal Makan";
        } else if (activeDialog == DIALOG_PICK_UP) {
            date = String.valueOf(tvPickUpDate.getText());
            title = "Tanggal Ambil";
        }

        // The texts are parsed leniently as "dd-MM-yyyy", so the unpadded "5-3-<year>" form is
        // accepted. On failure a toast is shown and cal keeps the current date.
        try {
            cal.setTime(formatter.parse(date));
        } catch (ParseException e) {
            Toast.makeText(this, "Error Parse Date", Toast.LENGTH_SHORT).show();
        }

        // Both the picker and Calendar use zero-based months, so cal's values pass through
        // unchanged.
        DatePickerDialog dpd = DatePickerDialog.newInstance(CartFormActivity.this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        Calendar minDate = Calendar.getInstance();
        // The minimum date is the moment the dialog opens.
        dpd.setMinDate(minDate);
        dpd.setTitle(title);
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Opens a 24-hour time picker preset to the active method's shown time. The matching date text
     * is read too, for the lower bound set below.
     */
    public void timePickerOnClick(View view) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

        String time = "";
        String date = "";
        String title = "";

        if (activeDialog == DIALOG_DELIVERY) {
            time = String.valueOf(tvDeliveryTime.getText());
            date = String.valueOf(tvDeliveryDate.getText());
            title = "Waktu Pengiriman";
        } else if (activeDialog == DIALOG_DINE_IN) {
            time = String.valueOf(tvDineInTime.getText());
            date = String.valueOf(tvDineInDate.getText());
            title = "Waktu Makan";
        } else if (activeDialog == DIALOG_PICK_UP) {
            time = String.valueOf(tvPickUpTime.getText());
            date = String.valueOf(tvPickUpDate.getText());
            title = "Waktu Ambil";
        }

        try {
            // Only hour and minute of the parsed time are used below. If parsing fails, cal keeps
            // the current time and a toast is shown.
            cal.setTime(formatter.parse(time));
        } catch (ParseException e) {
            Toast.makeText(this, "Error Parse Time", Toast.LENGTH_SHORT).show();
        }

        TimePickerDialog tpd = TimePickerDialog.newInstance(CartFormActivity.this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
        Calendar currentDate = Calendar.getInstance();
        // Only a time on today's date (in the d-M-yyyy form the dates are shown in) has a lower
        // bound: the clock's current time, so a time already past cannot be picked.
        String today = currentDate.get(Calendar.DATE)+"-"+(currentDate.get(Calendar.MONTH) + 1)+"-"+currentDate.get(Calendar.YEAR);
        if (date.equals(today)) {
            tpd.setMinTime(currentDate.get(Calendar.HOUR_OF_DAY),currentDate.get(Calendar.MINUTE),currentDate.get(Calendar.SECOND));
        }
        // Picker options: vibration on, seconds hidden, minute selection enabled. The title names
        // the active method.
        tpd.vibrate(true);
        tpd.enableSeconds(false);
        tpd.enableMinutes(true);
        tpd.setTitle(title);
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Builds the same unpadded day-month-year text as onCreate, adding 1 to the zero-based
        // month. For example, monthOfYear 11 and dayOfMonth 31 give "31-12-" followed by the year.
        String fullDate = dayOfMonth+"-"+(monthOfYear+1)+"-"+year;

        // The text view written depends on which icon last set activeDialog. If none has, the
        // result is dropped.
        if (activeDialog == DIALOG_DELIVERY) {
            tvDeliveryDate.setText(fullDate);
        } else if (activeDialog == DIALOG_DINE_IN) {
            tvDineInDate.setText(fullDate);
        } else if (activeDialog == DIALOG_PICK_UP) {
            tvPickUpDate.setText(fullDate);
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        String hour = "";
        String min = "";

        if (hourOfDay < 10) {
            hour = "0"+hourOfDay;
        } else {
            hour = ""+hourOfDay;
        }

        if (minute < 10) {
            min = "0"+minute;
        } else {
            min = ""+minute;
        }

        String fullTime = hour+":"+min;

        if (activeDialog == DIALOG_DELIVERY) {
            tvDeliveryTime.setText(fullTime);
        } else if (activeDialog == DIALOG_DINE_IN) {
            tvDineInTime.setText(fullTime);
        } else if (activeDialog == DIALOG_PICK_UP) {
            tvPickUpTime.setText(fullTime);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button; other items go to the default
            // handling.
            case android.R.id.home:
                onBackPressed();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    /**
     * Sends the sell request off the UI thread while a progress dialog is shown. The dialog is
     * created in the constructor, so the task must be constructed on the activity's thread.
     */
    class CartFormRequest extends AsyncTask<String, String, String> {

        private ProgressDialog progress;
        /**
         * Set when the API call throws; onPostExecute then shows the error text instead of parsing
         * the result.
         */
        private Boolean error;

        public CartFormRequest() {
            progress = new ProgressDialog(CartFormActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before each run, then the progress dialog is shown until onPostExecute
            // dismisses it.
            this.error = false;
            progress.setTitle("Harap Tunggu...");
            progress.setMessage("Mengirimkan data permintaan...");
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String res = "";
            try {
                Api apiSell = new Api(getBaseContext(), "Sell");
                apiSell.execute();
                res = apiSell.getResult().toString();
            } catch (ApiException e) {
                this.error = true;
                res = e.getMessage();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String result) {

            // The raw result is saved on the cart in both cases, so after a failure the saved
            // response is the error message.
            CartMenu cartMenu = CartMenu.getInstance(getBaseContext());
            cartMenu.setResponseSell(result);

            progress.dismiss();

            if (this.error) {
                Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
            } else {
                int errCode = 0;
                JSONObject dataOfTransaction;
                try {
                    // Expects a "data" object whose "delivery_fee" and "channel_sell_price" are
                    // numeric strings. For example, "15000" and "85000" are stored as the server
                    // fee 15000 and the server grand total 85000.
                    dataOfTransaction = new JSONObject(result).getJSONObject("data");

                    String feeServer = dataOfTransaction.getString("delivery_fee");
                    String grandTotalServer = dataOfTransaction.getString("channel_sell_price");

                    if (grandTotalServer != null) {
                        cartMenu.setFeeServer(Integer.parseInt(feeServer));
                        cartMenu.setGrandTotalServer(Integer.parseInt(grandTotalServer));
                    } else {
                        errCode++;
                        Toast.makeText(getBaseContext(), "Error calculation", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    errCode++;
                    Toast.makeText(getBaseContext(), "Parser Error", Toast.LENGTH_SHORT).show();
                }

                // Payment opens only after both server amounts are stored on the cart.
                if (errCode == 0) {
                    Intent i = new Intent(activity, PaymentActivity.class);
                    startActivity(i);
                }
            }
        }
    }
}
