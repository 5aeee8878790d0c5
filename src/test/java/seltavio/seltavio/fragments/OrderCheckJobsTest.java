/*
 * Drives the Check order tab and the screens it leads to, against the replacement server. Each
 * test first places an order through placeOrder, which fills the cart singleton, runs the same
 * Sell and Payment calls as the checkout screens, then resets the cart and transaction singletons.
 * The app is then launched and the order looked up by email and reservation code. The test reads
 * the detail rows, started activities and dialogs, and uses serverOrder to compare what the server
 * holds. next() follows each started activity by building it from its intent, because Robolectric
 * only records the intent and does not start the activity.
 */
package seltavio.seltavio.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import seltavio.seltavio.ConfirmPaymentActivity;
import seltavio.seltavio.MainActivity;
import seltavio.seltavio.R;
import seltavio.seltavio.ShopServerTestBase;
import seltavio.seltavio.UnvalidateVoucherRestoActivity;
import seltavio.seltavio.data.CartMenu;
import seltavio.seltavio.data.CartMenuForm;
import seltavio.seltavio.data.Transaction;
import seltavio.seltavio.dialog.MessageDialog;
import seltavio.seltavio.dialog.VoucherPasswordDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order check jobs, run from the launcher against the replacement server: checking an order
 * by email and reservation code, opening on the paid order, confirming a bank transfer and
 * validating vouchers at the restaurant.
 */
public class OrderCheckJobsTest extends ShopServerTestBase {

    private static final String EMAIL = "sari+dewi@example.com";

    /**
     * Places an order at restaurant 101 through the app's Api as the cart and payment screens do,
     * and returns Payment's answer. "balance" buys voucher 1091 and any further vouchers given as
     * the logged-in member Budi; other methods order 1011 and 1014 for delivery.
     */
    private JSONObject placeOrder(String method, String bank, String... vouchers) throws Exception {
        // The cart singleton is the one the app's screens read, so it must be filled before Sell
        // runs.
        CartMenu cart = CartMenu.getInstance(context);
        CartMenuForm form = new CartMenuForm();
        form.setFirstName("Sari");
        form.setLastName("Dewi");
        form.setEmail(EMAIL);
        form.setMobileNumber("81299990000");
        // A balance payment needs a logged-in member, so the seeded member logs in first and the
        // cart is reset for restaurant 101 with "voucher".
        if (method.equals("balance")) {
            run("memberlogin", "email", "budi@example.com", "password", "rahasia123");
            cart.resetRestaurantId("101", "voucher");
            cart.addOrder("1091");
            for (String voucher : vouchers) {
                cart.addOrder(voucher);
            }
        } else {
            // Other methods order two menu items for delivery, so the form carries an address,
            // regency, village and a delivery-now flag of "1".
            cart.setRestaurantId("101");
            cart.addOrder("1011");
            cart.addOrder("1014");
            form.setEatMethod("delivery");
            form.setAddress("Jl. Kenari 1");
            form.setRegencyId("rg_3578");
            form.setVillageId("v_357801");
            form.setIsDeliveryNow("1");
        }
        cart.setCartMenuForm(form);
        run("Sell");
        cart.setPaymentMethod(method);
        cart.setBank(bank);
        String paid = run("Payment").getResult();
        // Both singletons are reset so the activities launched later do not see this order's cart
        // or payment result.
        CartMenu.resetInstance();
        Transaction.resetInstance();
        return new JSONObject(paid);
    }

    private void idle() {
        // Runs every task queued on the main looper, so fragment swaps and clicks settle before
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the Check order tab and sends its form with the given email and code. */
    private void checkOrder(MainActivity main, String email, String code) throws Exception {
        ((FragmentTabHost) main.findViewById(R.id.tabHost)).setCurrentTabByTag("CheckOrderFragment");
        // Lets the tab switch create the check form before its fields are looked up.
        idle();
        ((EditText) main.findViewById(R.id.inputEmail)).setText(email);
        ((EditText) main.findViewById(R.id.inputReservationCode)).setText(code);
        main.findViewById(R.id.btnCheckOrder).performClick();
    }

    /** Checks the order from the Check order tab and waits for its detail. */
    private MainActivity openDetail(String code) throws Exception {
        final MainActivity main = launchApp();
        checkOrder(main, EMAIL, code);
        // The detail has loaded once its general section exists.
        waitFor(() -> main.findViewById(R.id.llGeneral) != null);
        return main;
    }

    /** The label/value rows of the detail's general section. */
    private static Map<String, String> rows(MainActivity main) {
        // Each child of the general section is one row, with a label view first and a value view
        // second.
        ViewGroup general = (ViewGroup) main.findViewById(R.id.llGeneral);
        // A LinkedHashMap keeps the rows in screen order; a repeated label would keep only its
        // last value.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < general.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) general.getChildAt(i);
            rows.put(text(row.getChildAt(0)), text(row.getChildAt(1)));
        }
        return rows;
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // A view that is neither text nor a group gives an empty string. A group joins its
        // children's text with " | ", so a product row made of a name and a price reads "name |
        // price"; nested groups are read the same way.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(all.length() == 0 ? "" : " | ").append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static String text(MainActivity main, int id) {
        return text(main.findViewById(id));
    }

    /** The order as the server now holds it. */
    private JSONObject serverOrder(String code) throws Exception {
        // Fetches the order with this file's email, for checks that do not depend on what the
        // screen shows.
        return new JSONObject(run("getTransaction", "email", EMAIL, "reservationCode", code).getResult()).getJSONObject("data");
    }

    /** Opens the screen that the given one starts (the first, when it starts several). */
    private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // peekNextStartedActivity waits without consuming; getNextStartedActivity then takes the
        // intent off the queue, so a later call sees the next activity started.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the activity that was started is not the expected screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the voucher validation screen from the detail of a paid voucher order. */
    private UnvalidateVoucherRestoActivity openVouchers(String code) throws Exception {
        MainActivity main = openDetail(code);
        // The voucher section appears only on a voucher order's detail.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlVoucher).getVisibility());
        main.findViewById(R.id.btnUseVoucher).performClick();
        return next(main, UnvalidateVoucherRestoActivity.class);
    }

    /** The checkbox of the order's one voucher, as the list shows it. */
    private static CheckBox voucherBox(UnvalidateVoucherRestoActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listViewVoucher);
        // Fails unless the list has exactly one row laid out.
        assertEquals(1, list.getChildCount());
        return (CheckBox) list.getChildAt(0).findViewById(R.id.checkbox_voucher);
    }

    /** Ticks the voucher, taps the button and types the password into the dialog. */
    private VoucherPasswordDialog askPassword(UnvalidateVoucherRestoActivity screen, String password) {
        // The voucher is ticked first, because the button refuses with a toast when none is
        // ticked.
        voucherBox(screen).performClick();
        screen.findViewById(R.id.button_voucher_unvalidate).performClick();
        // The password dialog is the latest one shown after the button click.
        VoucherPasswordDialog dialog = (VoucherPasswordDialog) ShadowDialog.getLatestDialog();
        dialog.getInputPassword().setText(password);
        dialog.getBtnOk().performClick();
        return dialog;
    }

    @Test
    public void anOrderCheckedByEmailAndCodeShowsItsDetailAndGoesBackToTheForm() throws Exception {
        // A virtual account payment gives a payment code and a deadline, both of which the detail
        // must show.
        JSONObject order = placeOrder("virtual_account", "atm_bca").getJSONObject("data");
        String code = order.getString("reservation_code");
        String paymentCode = order.getJSONObject("payment").getString("payment_code");
        // The deadline is parsed in the server's yyyy-MM-dd HH:mm:ss form and reformatted to the
        // screen's dd-MM-yyyy HH:mm.
        String deadline = new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .parse(order.getJSONObject("payment").getString("max_payment_date")));

        MainActivity main = openDetail(code);
        Map<String, String> rows = rows(main);
        assertEquals(code, rows.get("Kode Pesanan"));
        assertEquals(paymentCode, rows.get("Kode Pembayaran"));
        // Worked total: 30.000 + 8.000 of food, 12.000 added for the minimum order, tax 5.000,
        // service 2.750, fee 10.000 and payment charge 5.000 make 72.750.
        assertEquals("Rp 72.750", rows.get("Total Pemesanan"));
        assertEquals("Virtual Account BCA", rows.get("Metode Pembayaran"));
        assertEquals("Menunggu Pembayaran", rows.get("Status"));
        assertEquals("Pesan Antar", rows.get("Metode Makan"));
        // The delivery time depends on when the test runs, so only its format is checked.
        assertTrue(rows.get("Waktu Pengiriman").matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
        String products = text(main, R.id.llProducts);
        assertTrue(products, products.contains("Ayam Bakar Madu (x1) | Rp 30.000") && products.contains("Es Teh Manis (x1) | Rp 8.000"));
        assertEquals("(+) Rp 12.000", text(main, R.id.tvMinOrder));
        assertEquals("Rp 5.000", text(main, R.id.tvPpn));
        assertEquals("Rp 2.750", text(main, R.id.tvServiceCharge));
        assertEquals("Rp 10.000", text(main, R.id.tvFee));
        assertEquals("Rp 5.000", text(main, R.id.tvPaymentCharge));
        assertEquals("Rp 72.750", text(main, R.id.tvGrandTotal));
        assertEquals("Kode Pembayaran Anda " + paymentCode, text(main, R.id.tvOrderMessage));
        // The server stores the mobile number with a +62 area code, though the form sent only the
        // local digits.
        assertEquals("+62", serverOrder(code).getString("mobile_area_code1"));
        assertEquals("Lakukan pembayaran sebelum " + deadline, text(main, R.id.tvOrderLimit));
        assertEquals(View.VISIBLE, main.findViewById(R.id.llOrderMessage).getVisibility());

        // Going back returns the tab to an empty form: the detail's general section is gone and
        // the check button is present again.
        main.findViewById(R.id.btnBackFormOrder).performClick();
        idle();
        assertNull(main.findViewById(R.id.llGeneral));
        assertNotNull(main.findViewById(R.id.btnCheckOrder));
    }

    @Test
    public void afterPayingTheAppOpensOnThatOrdersDetail() throws Exception {
        JSONObject answer = placeOrder("bank_transfer", "");
        String code = answer.getJSONObject("data").getString("reservation_code");
        // The launcher runs first; the activity a paid order opens is then built separately with
        // the check order extras.
        launchApp();
        // What PaymentActivity does with the payment's answer.
        Transaction.getInstance().setResult(answer.toString());
        // These extras make MainActivity open on the Check order tab and look up this order.
        Intent paid = new Intent(context, MainActivity.class).putExtra("checkOrder", "1")
                .putExtra("email", EMAIL).putExtra("reservationCode", code);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, paid).setup().get();
        idle();

        // The tab switch itself is checked, then the rows show the order found from the extras.
        assertEquals("CheckOrderFragment", ((FragmentTabHost) main.findViewById(R.id.tabHost)).getCurrentTabTag());
        assertEquals(code, rows(main).get("Kode Pesanan"));
        assertEquals("Transfer Bank", rows(main).get("Metode Pembayaran"));
        // A bank transfer order offers the transfer confirmation button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnConfirmationTransfer).getVisibility());
    }

    @Test
    public void aConfirmedBankTransferShowsTheOrderAsConfirmed() throws Exception {
        String code = placeOrder("bank_transfer", "").getJSONObject("data").getString("reservation_code");
        MainActivity main = openDetail(code);
        main.findViewById(R.id.btnConfirmationTransfer).performClick();
        ConfirmPaymentActivity confirm = next(main, ConfirmPaymentActivity.class);

        Spinner banks = (Spinner) confirm.findViewById(R.id.spinnerBankTransfer);
        // The spinner lists two banks, and the second is chosen.
        assertEquals(2, banks.getCount());
        banks.setSelection(1);
        ((EditText) confirm.findViewById(R.id.inputBankName)).setText("Bank Mandiri");
        ((EditText) confirm.findViewById(R.id.inputAccountName)).setText("Sari Dewi");
        // The transfer amount arrives filled in from the order, so the test only reads it.
        assertEquals("67750", ((EditText) confirm.findViewById(R.id.inputTotalTransfer)).getText().toString());
        confirm.findViewById(R.id.btnConfirm).performClick();
        // The confirmation answer is shown in a message dialog, whose OK button goes back to the
        // main activity.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);

        MessageDialog done = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) done.findViewById(R.id.tvMessageDialog)).getText().toString().contains("Konfirmasi Berhasil"));
        done.getBtnOk().performClick();
        MainActivity back = next(confirm, MainActivity.class);
        idle();
        assertEquals(code, rows(back).get("Kode Pesanan"));
        // After confirmation the status moves to awaiting verification, the confirm button is
        // hidden and the server holds CONFIRM.
        assertEquals("Menunggu Verifikasi Pembayaran", rows(back).get("Status"));
        assertEquals(View.GONE, back.findViewById(R.id.btnConfirmationTransfer).getVisibility());
        assertEquals("CONFIRM", serverOrder(code).getString("status_payment"));
    }

    @Test
    public void aTransferIsConfirmedAlsoWhenThePaymentDataListsNoBank() throws Exception {
        String code = placeOrder("bank_transfer", "").getJSONObject("data").getString("reservation_code");
        // An empty bank list leaves the spinner with no entries, yet the confirmation still goes
        // through to the server.
        CartMenu.getInstance(context).setPaymentData("{\"bank_transfer\":{\"items\":[]}}");
        MainActivity main = openDetail(code);
        main.findViewById(R.id.btnConfirmationTransfer).performClick();
        ConfirmPaymentActivity confirm = next(main, ConfirmPaymentActivity.class);
        assertEquals(0, ((Spinner) confirm.findViewById(R.id.spinnerBankTransfer)).getCount());
        ((EditText) confirm.findViewById(R.id.inputBankName)).setText("Bank Mandiri");
        ((EditText) confirm.findViewById(R.id.inputAccountName)).setText("Sari Dewi");
        confirm.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("CONFIRM", serverOrder(code).getString("status_payment"));
    }

    @Test
    public void staffValidateAPaidVoucherWhichThenShowsAsUsed() throws Exception {
        // A balance order of a single voucher.
        String code = placeOrder("balance", "").getJSONObject("data").getString("reservation_code");
        UnvalidateVoucherRestoActivity screen = openVouchers(code);
        assertTrue(voucherBox(screen).isEnabled());
        assertFalse(voucherBox(screen).isChecked());

        askPassword(screen, "kenari-101");
        // A successful validation starts a new voucher screen and finishes the old one, so the new
        // copy is the one read.
        UnvalidateVoucherRestoActivity reloaded = next(screen, UnvalidateVoucherRestoActivity.class);
        assertTrue(screen.isFinishing());
        // The used voucher shows ticked and locked, and with no voucher left the button is
        // disabled and says so.
        assertTrue(voucherBox(reloaded).isChecked());
        assertFalse(voucherBox(reloaded).isEnabled());
        Button button = (Button) reloaded.findViewById(R.id.button_voucher_unvalidate);
        assertFalse(button.isEnabled());
        assertEquals("Seluruh Voucher Telah Terpakai", button.getText().toString());
        // The server marks the voucher line VALIDATED.
        assertEquals("VALIDATED", serverOrder(code).getJSONArray("products").getJSONObject(0).getString("status_validate"));
    }

    @Test
    public void aRecycledVoucherRowShowsTheVoucherItIsReusedFor() throws Exception {
        run("memberlogin", "email", "budi@example.com", "password", "rahasia123");
        run("getvoucher", "voucher_code", "HEMAT50"); // enough balance for both vouchers
        // Orders voucher 1092 besides 1091, so the list has two rows; voucherBox, which expects
        // exactly one row, is not used.
        String code = placeOrder("balance", "", "1092").getJSONObject("data").getString("reservation_code");
        UnvalidateVoucherRestoActivity screen = openVouchers(code);
        ((ListView) screen.findViewById(R.id.listViewVoucher)).getChildAt(0).findViewById(R.id.checkbox_voucher).performClick();
        screen.findViewById(R.id.button_voucher_unvalidate).performClick();
        VoucherPasswordDialog dialog = (VoucherPasswordDialog) ShadowDialog.getLatestDialog();
        dialog.getInputPassword().setText("kenari-101");
        dialog.getBtnOk().performClick();
        ListView list = (ListView) next(screen, UnvalidateVoucherRestoActivity.class).findViewById(R.id.listViewVoucher);

        // the list hands the used voucher's row back for the voucher still to be used
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals("Paket Keluarga 4 Orang", text(row.findViewById(R.id.tv_voucher_name)));
        assertEquals("1 x Rp 200.000", text(row.findViewById(R.id.tv_voucher_info)));
        assertEquals("Rp 200.000", text(row.findViewById(R.id.tv_voucher_price)));
        CheckBox box = (CheckBox) row.findViewById(R.id.checkbox_voucher);
        assertFalse(box.isChecked());
        assertTrue(box.isEnabled());
    }

    @Test
    public void theCheckFormNeedsEmailAndCodeAndReportsAnUnknownOrder() throws Exception {
        MainActivity main = launchApp();
        // A code of a single space counts as empty, like the empty email; both fields get errors
        // and no dialog is shown.
        checkOrder(main, "", " ");
        assertEquals("Email harus diisi", ((EditText) main.findViewById(R.id.inputEmail)).getError().toString());
        assertEquals("Kode Pesanan harus diisi", ((EditText) main.findViewById(R.id.inputReservationCode)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        checkOrder(main, EMAIL, "ZZZZ9999");
        // An unknown order comes back as a toast, and the form stays in place of a detail.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No order with that email and reservation code", ShadowToast.getTextOfLatestToast());
        assertNull(main.findViewById(R.id.llGeneral));
        assertNotNull(main.findViewById(R.id.btnCheckOrder));
    }

    @Test
    public void validationNeedsATickedVoucherAndTheRestaurantsPassword() throws Exception {
        String code = placeOrder("balance", "").getJSONObject("data").getString("reservation_code");
        UnvalidateVoucherRestoActivity screen = openVouchers(code);
        // With nothing ticked, the button refuses with a toast and opens no password dialog.
        screen.findViewById(R.id.button_voucher_unvalidate).performClick();
        assertEquals("Voucher belum dipilih", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof VoucherPasswordDialog);

        // An empty password leaves the dialog open with an error on the field.
        VoucherPasswordDialog dialog = askPassword(screen, "");
        assertEquals("Password harus diisi", dialog.getInputPassword().getError().toString());
        assertTrue(dialog.isShowing());

        dialog.getInputPassword().setText("telaga-102");
        dialog.getBtnOk().performClick();
        // A wrong password reaches the server, whose refusal opens a new message dialog; the
        // condition skips the password dialog itself.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Wrong validation password", ((TextView) refused.findViewById(R.id.tvMessageDialog)).getText().toString());
        // The refused validation leaves the voucher's status at DEFAULT on the server.
        assertEquals("DEFAULT", serverOrder(code).getJSONArray("products").getJSONObject(0).getString("status_validate"));
    }
}
