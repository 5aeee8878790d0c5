/*
 * Drives checkout end to end: each test opens the app, fills the cart through a restaurant's menu
 * or vouchers, opens CartFormActivity from the cart tab, then PaymentActivity from the form, and
 * finally reads back what the shop server stored for the order. Robolectric only records the
 * intents that activities start, so every step takes the intent the previous screen started and
 * builds the next activity from it. The inherited main and app fields hold the current
 * MainActivity and are replaced when the app reopens after a payment.
 */
package seltavio.seltavio;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checkout form (CartFormActivity) and the payment screen (PaymentActivity), reached from the
 * launcher through a restaurant's menu or vouchers and the cart tab, against the replacement shop
 * server.
 */
public class CheckoutPaymentTest extends OrderTestBase {
    /**
     * Guest delivery for later: the 57.750 subtotal plus the 10.000 fee gives the 67.750 grand
     * total, which the form, the fee dialog and the server's channel_sell_price must all agree on.
     */
    @Test
    public void checkoutSendsADeliveryForLaterToTheChosenRegencyWithTheServersFeeAndTotal() throws Exception {
        main = launchApp();
        orderMenu("101", "Ayam Bakar Madu", "Es Teh Manis");
        CartFormActivity form = checkout();
        assertEquals("Rp 57.750", text(form, R.id.tvSubTotal));
        assertEquals("Rp 10.000", text(form, R.id.tvFee));
        assertEquals("Rp 67.750", text(form, R.id.tvGrandTotal));
        // Delivery is preselected when the restaurant delivers, so its address block is open from
        // the start.
        assertTrue(((RadioButton) form.findViewById(R.id.radioDeliveryOrder)).isChecked());
        assertEquals(View.VISIBLE, form.findViewById(R.id.llDeliveryOrderContainer).getVisibility());

        fillContact(form, "Sari", "Wulandari", "81299990000", "sari@example.com");
        Spinner regency = (Spinner) form.findViewById(R.id.spinnerRegency);
        // Two regencies come from the server; index 1 is the one the stored order later names as
        // Kabupaten Sidoarjo.
        assertEquals(2, regency.getCount());
        regency.setSelection(1);
        // Idling lets the regency change refill the village spinner, whose selected entry is then
        // Waru.
        idle();
        Spinner village = (Spinner) form.findViewById(R.id.spinnerVillage);
        assertEquals("Waru", village.getSelectedItem().toString());
        type(form, R.id.inputAddress, "Jl. Raya Waru 5");
        type(form, R.id.inputAddressNotes, "Pagar hijau");
        type(form, R.id.inputNotes, "Tidak pedas");

        // Choosing later opens the date and time pickers below, and the order is then sent with
        // delivery_now 0.
        form.findViewById(R.id.radioOrderLater).performClick();
        // Tomorrow keeps the chosen delivery day in the future whenever the test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        form.findViewById(R.id.icCalendarDelivery).performClick();
        idle();
        // The picker dialogs are found in the platform fragment manager under the tags the library
        // uses.
        DatePickerDialog datePicker = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // Selecting the day only moves the picker; the form takes the date when OK is pressed.
        datePicker.onDayOfMonthSelected(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        datePicker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        form.findViewById(R.id.icTimepickerDelivery).performClick();
        idle();
        // The time is read before OK, so whatever the picker starts with is taken, and it must
        // survive the confirmation unchanged.
        String time = text(form, R.id.tvDeliveryTime);
        TimePickerDialog timePicker = (TimePickerDialog) form.getFragmentManager().findFragmentByTag("Timepickerdialog");
        timePicker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();
        // The form writes the day without zero padding and with a one-based month, since
        // Calendar.MONTH starts at 0; the 3rd of March reads 3-3- followed by the year.
        String date = tomorrow.get(Calendar.DATE) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.YEAR);
        assertEquals(date, text(form, R.id.tvDeliveryDate));
        assertEquals(time, text(form, R.id.tvDeliveryTime));

        // The payment screen repeats the grand total, and its fee dialog itemises the delivery fee
        // under its Indonesian label.
        PaymentActivity payment = send(form, PaymentActivity.class);
        assertEquals("Rp 67.750", text(payment, R.id.tvTotalOrder));
        payment.findViewById(R.id.btnShowDetailFee).performClick();
        Dialog fees = ShadowDialog.getLatestDialog();
        assertEquals("Biaya Pengiriman", dialogText(fees, R.id.tvFeeLbl));
        assertEquals("Rp 10.000", dialogText(fees, R.id.tvFee));
        assertEquals("Rp 67.750", dialogText(fees, R.id.tvGrandTotal));
        fees.dismiss();

        // pay returns the server's copy of the order, so these checks cover what the form actually
        // sent.
        JSONObject order = pay(payment);
        assertEquals("delivery", order.getString("eat_method"));
        assertEquals("Kabupaten Sidoarjo", order.getString("regency_name"));
        assertEquals("Waru", order.getString("village_name"));
        assertEquals("Jl. Raya Waru 5", order.getString("address"));
        assertEquals("Pagar hijau", order.getString("method_notes"));
        assertEquals("Tidak pedas", order.getString("notes"));
        assertEquals("0", order.getString("delivery_now"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The server holds the day as yyyy-MM-dd, then the time as shown with zero seconds
        // appended.
        assertEquals(day.format(tomorrow.getTime()) + " " + time + ":00", order.getString("delivery_time"));
        assertEquals("10000", order.getString("delivery_fee"));
        // Money reaches the server as plain digits, while the screens group thousands with dots.
        assertEquals("67750", order.getString("channel_sell_price"));
        assertEquals("Sari", order.getString("first_name"));
        assertEquals("sari@example.com", order.getString("email"));
    }

    /**
     * An empty form marks all five required fields and starts nothing; once they are filled, an
     * email without an @ still blocks the form.
     */
    @Test
    public void checkoutRequiresContactFieldsAValidEmailAndTheDeliveryAddress() throws Exception {
        main = launchApp();
        orderMenu("101", "Ayam Bakar Madu");
        CartFormActivity form = checkout();

        form.findViewById(R.id.btnNextPayment).performClick();
        idle();
        assertEquals("Nama depan harus diisi", error(form, R.id.inputFirstName));
        assertEquals("Nama belakang harus diisi", error(form, R.id.inputLastName));
        assertEquals("No Handphone harus diisi", error(form, R.id.inputMobileNumber));
        assertEquals("Email harus diisi", error(form, R.id.inputEmail));
        assertEquals("Alamat Kirim harus diisi", error(form, R.id.inputAddress));
        // No start request means the form stopped at validation instead of opening the payment
        // screen.
        assertNull(shadowOf(form).getNextStartedActivity());

        fillContact(form, "Sari", "Wulandari", "81299990000", "sari.example.com");
        type(form, R.id.inputAddress, "Jl. Raya Waru 5");
        form.findViewById(R.id.btnNextPayment).performClick();
        idle();
        assertEquals("Email tidak valid", error(form, R.id.inputEmail));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Restaurant 102 does not deliver, so both the restaurant screen and the form hide delivery,
     * dine-in is preselected and visible, and no fee enters the total.
     */
    @Test
    public void restaurantWithoutDeliveryStartsOnTheShownDineInAndSendsIt() throws Exception {
        main = launchApp();
        openFromSearch("102");
        assertEquals(View.GONE, main.findViewById(R.id.layoutInfoDelivery).getVisibility());
        main.findViewById(R.id.layoutMenu).performClick();
        idle();
        menuRow("Bakso Urat").findViewById(R.id.iv_menu_plus).performClick();
        CartFormActivity form = checkout();

        assertEquals(View.GONE, form.findViewById(R.id.radioDeliveryOrder).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.llDeliveryOrderContainer).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.llDineInContainer).getVisibility());
        assertTrue(((RadioButton) form.findViewById(R.id.radioDineIn)).isChecked());
        fillContact(form, "Sari", "Wulandari", "81299990000", "sari@example.com");

        PaymentActivity payment = send(form, PaymentActivity.class);
        // 25000 + 10% PPN, no fee for dine-in
        assertEquals("Rp 27.500", text(payment, R.id.tvTotalOrder));
        // The eat method is read back from the server's stored order.
        assertEquals("dine_in", pay(payment).getString("eat_method"));
    }

    /**
     * A logged-in member's profile fills the contact fields, balance payment is preselected with
     * the balance in its label, and paying returns to MainActivity on the check-order tab.
     */
    @Test
    public void memberPaysAPickUpWithBalanceAndTheOrderOpensInTheCheckOrderTab() throws Exception {
        main = launchApp();
        logIn();
        orderMenu("101", "Ayam Bakar Madu", "Ayam Bakar Madu");
        CartFormActivity form = checkout();
        assertEquals("Budi", text(form, R.id.inputFirstName));
        assertEquals("Santoso", text(form, R.id.inputLastName));
        assertEquals("81234567890", text(form, R.id.inputMobileNumber));
        assertEquals("budi@example.com", text(form, R.id.inputEmail));
        // Pick-up shows its own block and hides the delivery address block.
        form.findViewById(R.id.radioPickUp).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.llPickUpContainer).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.llDeliveryOrderContainer).getVisibility());

        PaymentActivity payment = send(form, PaymentActivity.class);
        RadioButton balance = (RadioButton) payment.findViewById(R.id.radioMyBalance);
        assertEquals(View.VISIBLE, balance.getVisibility());
        assertTrue(balance.isChecked());
        // The label ends with the member's 250.000 balance, which the payment is taken from.
        assertTrue(balance.getText().toString().endsWith("(Rp 250.000)"));
        assertEquals("Rp 69.300", text(payment, R.id.tvTotalPayment));

        payment.findViewById(R.id.btnPayment).performClick();
        Intent next = waitForStart(payment);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The payment screen's start intent, built into a new MainActivity, must select the
        // check-order tab and list the new reservation code.
        MainActivity checkOrder = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        assertEquals("CheckOrderFragment", ((FragmentTabHost) checkOrder.findViewById(R.id.tabHost)).getCurrentTabTag());
        String code = next.getStringExtra("reservationCode");
        assertTrue(allText(checkOrder.findViewById(R.id.llGeneral)).contains(code));

        JSONObject order = order("budi@example.com", code);
        assertEquals("pick_up", order.getString("eat_method"));
        assertEquals("success", order.getString("status_payment"));
        // The balance drops by exactly the total: 250.000 minus 69.300 leaves 180.700.
        assertEquals("180700", new JSONObject(run("getprofile").getResult()).getJSONObject("data").getString("balance_idr"));
    }

    /**
     * Each payment method shows its own block and changes the total: bank transfer keeps the
     * 80.000, while the virtual accounts and Finpay add a charge.
     */
    @Test
    public void paymentMethodsShowTheirAccountsFeesAndGuidesAndAVirtualAccountIsPaid() throws Exception {
        CartFormActivity form = voucherCheckout();
        assertEquals(View.GONE, form.findViewById(R.id.llEatMethodWrappper).getVisibility());
        PaymentActivity payment = send(form, PaymentActivity.class);
        // The bank accounts arrive from the server after setup, so the test waits for the BCA
        // block before reading any of them.
        waitFor(() -> payment.findViewById(R.id.llTransferBCA).getVisibility() == View.VISIBLE);

        // Sari never logs in here, so the balance option stays hidden and bank transfer is
        // preselected.
        assertEquals(View.GONE, payment.findViewById(R.id.llRadioBalance).getVisibility());
        assertTrue(((RadioButton) payment.findViewById(R.id.radioBankTransfer)).isChecked());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.llBankTransfer).getVisibility());
        assertEquals("No Rekening : 8880012345", text(payment, R.id.tvTransferBCAAccountNumber));
        assertEquals("Atas Nama : PT Kuliner Contoh Nusantara", text(payment, R.id.tvTransferBCAAccountHolder));
        assertEquals("No Rekening : 1400098765432", text(payment, R.id.tvTransferMandiriAccountNumber));
        assertEquals("Rp 80.000", text(payment, R.id.tvTotalPayment));

        payment.findViewById(R.id.radioVirtualAccount).performClick();
        assertEquals(View.VISIBLE, payment.findViewById(R.id.llVirtualAccount).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.llBankTransfer).getVisibility());
        // Choosing virtual account raises the total by 5.000 and shows the BCA ATM guide.
        assertEquals("Rp 85.000", text(payment, R.id.tvTotalPayment));
        assertTrue(text(payment, R.id.tvVirtualAtmBCAGuide).startsWith("1. Dari menu ATM"));
        payment.findViewById(R.id.radioVAMandiri).performClick();
        // Mandiri's charge is 3.000 (80.000 to 83.000), the value the stored order reports as
        // payment_charge_value; its two guides replace the BCA one.
        assertEquals("Rp 83.000", text(payment, R.id.tvTotalPayment));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.tvVirtualMandiriGuide).getVisibility());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.tvVirtualMandiriIBGuide).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.tvVirtualAtmBCAGuide).getVisibility());

        payment.findViewById(R.id.radioFinpay).performClick();
        // Finpay adds 4.900 and hides the virtual-account block.
        assertEquals("Rp 84.900", text(payment, R.id.tvTotalPayment));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.tvFinpayGuide).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.llVirtualAccount).getVisibility());

        // Mandiri is chosen again after Finpay, so the method paid is the one shown at 83.000.
        payment.findViewById(R.id.radioVirtualAccount).performClick();
        payment.findViewById(R.id.radioVAMandiri).performClick();
        JSONObject order = pay(payment);
        assertEquals("Virtual Account Mandiri", order.getString("payment_method_label"));
        assertEquals("3000", order.getString("payment_charge_value"));
        assertEquals("VO", order.getString("product_type"));
    }

    /**
     * If the payment data is not JSON, PaymentActivity shows a Parser Error toast, hides its
     * progress bar and keeps the method list visible.
     */
    @Test
    public void paymentDataThatIsNotJsonIsReportedAndTheMethodsStayShown() throws Exception {
        CartFormActivity form = voucherCheckout();
        form.findViewById(R.id.btnNextPayment).performClick();
        // The form's own request still goes to the API path; only the payment screen built
        // afterwards reads the changed URL.
        Intent started = waitForStart(form);
        // From here on the server's path answers with a picture, not with JSON.
        System.setProperty("seltavio.api.url", server.baseUrl().replace("/api/", "/img/"));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
        waitFor(() -> "Parser Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, payment.findViewById(R.id.llPaymentMethod).getVisibility());
        assertEquals(View.GONE, payment.findViewById(R.id.progressBar).getVisibility());
    }

    /**
     * Two refusals from the server, a restaurant without online orders at the form and a balance
     * below the total at payment; neither starts a screen, and the balance stays untouched.
     */
    @Test
    public void aRefusedOrderOrPaymentIsShownAndTheUserStays() throws Exception {
        main = launchApp();
        logIn();
        openFromSearch("104"); // takes no online orders
        openVoucher("Voucher Soto Rp 40.000");
        main.findViewById(R.id.tvBtnPlus).performClick();
        CartFormActivity form = checkout();
        form.findViewById(R.id.btnNextPayment).performClick();
        waitFor(() -> "Soto Lamongan Wijaya does not take online orders".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());

        // Back in the search tab, three back steps leave restaurant 104's screens before
        // restaurant 101 is opened.
        showTab("SearchTabFragment");
        back();
        back();
        back();
        openFromSearch("101");
        openVoucher("Paket Keluarga 4 Orang");
        main.findViewById(R.id.tvBtnPlus).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // replace the cart
        idle();
        main.findViewById(R.id.tvBtnPlus).performClick();
        PaymentActivity payment = send(checkout(), PaymentActivity.class);
        // The member's balance is preselected, so the 400.000 total is checked against the 250.000
        // balance.
        assertEquals("Rp 400.000", text(payment, R.id.tvTotalPayment));
        payment.findViewById(R.id.btnPayment).performClick();
        waitFor(() -> "Your balance (Rp 250000) is less than Rp 400000".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(payment).getNextStartedActivity());
        // The refused payment leaves the profile balance at 250.000.
        assertEquals("250000", new JSONObject(run("getprofile").getResult()).getJSONObject("data").getString("balance_idr"));
    }

    /**
     * After a paid order the app is rebuilt from the payment's start intent; the search and home
     * tabs must still open restaurants and take a second order, which then shows in the
     * check-order list.
     */
    @Test
    public void afterPayingTheReopenedAppOpensRestaurantsFromHomeAndSearchAndTakesASecondOrder() throws Exception {
        CartFormActivity form = voucherCheckout();
        // The first order is the voucher; its code is kept so the order can be looked up on the
        // server later.
        String first = payAndReopen(send(form, PaymentActivity.class));

        openFromSearch("101"); // opened before paying
        openVoucher("Voucher Makan Rp 100.000");
        assertEquals("Voucher Makan Rp 100.000", text(main, R.id.tvVoucherName));

        // Opens the restaurant at position 0 of the home screen's list.
        openFromHome(0);
        assertEquals("Depot Rawon Kalimas", text(main, R.id.tv_restaurant_name));
        main.findViewById(R.id.layoutMenu).performClick();
        idle();
        menuRow("Rawon Daging").findViewById(R.id.iv_menu_plus).performClick();
        form = checkout();
        fillContact(form, "Sari", "Wulandari", "81299990000", "sari@example.com");
        // Pick-up needs no delivery address, so the contact fields are enough to pass validation.
        form.findViewById(R.id.radioPickUp).performClick();
        String second = payAndReopen(send(form, PaymentActivity.class));

        // Both orders are stored under the same email with their own codes, each holding its own
        // product.
        assertEquals("Voucher Makan Rp 100.000", order("sari@example.com", first).getJSONArray("products").getJSONObject(0).getString("restaurant_product_name"));
        assertEquals("Rawon Daging", order("sari@example.com", second).getJSONArray("products").getJSONObject(0).getString("restaurant_product_name"));
        // The rebuilt MainActivity lists the latest reservation code.
        assertTrue(allText(main.findViewById(R.id.llGeneral)).contains(second));
    }

    // ---------------------------------------------------------------- steps

    /** Logs the seeded member in on the account tab. */
    private void logIn() throws Exception {
        showTab("AccountTabFragment");
        type(main, R.id.inpEmail, "budi@example.com");
        type(main, R.id.inpPassword, "rahasia123");
        main.findViewById(R.id.btnDoSignin).performClick();
        // Login finishes asynchronously; the welcome toast marks its end.
        waitFor(() -> "Welcome, Budi".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The cart tab's checkout button, and the form it opens. */
    private CartFormActivity checkout() {
        showTab("CartFragment");
        main.findViewById(R.id.btn_checkout).performClick();
        // The start is read without waiting, because the checkout button opens the form directly.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CartFormActivity.class, next).setup().get();
    }

    /** Sari's checkout form for one Voucher Makan of restaurant 101, her contact filled in. */
    private CartFormActivity voucherCheckout() throws Exception {
        main = launchApp();
        openFromSearch("101");
        openVoucher("Voucher Makan Rp 100.000");
        main.findViewById(R.id.tvBtnPlus).performClick();
        CartFormActivity form = checkout();
        fillContact(form, "Sari", "Wulandari", "81299990000", "sari@example.com");
        return form;
    }

    private void fillContact(Activity form, String first, String last, String mobile, String email) {
        type(form, R.id.inputFirstName, first);
        type(form, R.id.inputLastName, last);
        type(form, R.id.inputMobileNumber, mobile);
        type(form, R.id.inputEmail, email);
    }

    /** The form's next button: the order goes to the server, and the screen it opens. */
    private <T extends Activity> T send(CartFormActivity form, Class<T> next) throws Exception {
        // The next button sends the order, so the start request arrives only after the server
        // answers; hence the wait.
        form.findViewById(R.id.btnNextPayment).performClick();
        Intent started = waitForStart(form);
        // Fails when the form opens a different screen than the one expected.
        assertEquals(next.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(next, started).setup().get();
        idle();
        return screen;
    }

    /** Pays as chosen on the screen and returns the order the server then holds. */
    private JSONObject pay(PaymentActivity payment) throws Exception {
        payment.findViewById(R.id.btnPayment).performClick();
        Intent next = waitForStart(payment);
        // The start intent must carry checkOrder "1" along with the email and code used to look
        // the order up.
        assertEquals("1", next.getStringExtra("checkOrder"));
        return order(next.getStringExtra("email"), next.getStringExtra("reservationCode"));
    }

    /** Pays, and the app opens again as the payment starts it: a new MainActivity in a cleared task. */
    private String payAndReopen(PaymentActivity payment) throws Exception {
        payment.findViewById(R.id.btnPayment).performClick();
        Intent next = waitForStart(payment);
        // The old activity goes through pause, stop and destroy before the new one is built, as in
        // a cleared task; the new activity starts without saved state, so its tab roots create
        // fresh home and search screens.
        app.pause().stop().destroy();
        app = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = app.get();
        idle();
        return next.getStringExtra("reservationCode");
    }

    private JSONObject order(String email, String code) throws Exception {
        // getTransaction, keyed by email and reservation code, returns the order under data.
        return new JSONObject(run("getTransaction", "email", email, "reservationCode", code).getResult()).getJSONObject("data");
    }

    private Intent waitForStart(Activity activity) throws Exception {
        // A one-slot array lets the lambda store the intent, since a lambda may only use
        // effectively final locals.
        final Intent[] started = new Intent[1];
        // The condition both polls and records: getNextStartedActivity removes what it returns, so
        // the intent must be kept on its first non-null read.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        // Null when the field has no error, so assertNull can check a valid field.
        return error == null ? null : error.toString();
    }
}
