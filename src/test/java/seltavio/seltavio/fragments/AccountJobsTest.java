/*
 * Runs each member account job end to end and checks both the member page and the server's stored
 * profile. The jobs covered are logging in, registering, redeeming a voucher, linking a referrer,
 * changing the password and the profile, listing balance history, topping up and logging out. Each
 * test opens the app and the Account tab through AccountTestBase, acts through the views, and
 * waits for the toast or screen change that reports the answer. The last group holds back a
 * screen's background request, destroys the activity, then runs the request, to show the job still
 * completes and the stored login state follows the answer.
 */
package seltavio.seltavio.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import seltavio.seltavio.R;
import seltavio.seltavio.TopupActivity;
import seltavio.seltavio.data.AppData;
import seltavio.seltavio.data.CartMenu;
import seltavio.seltavio.data.CartMenuForm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The member account jobs, each run from the launcher through the Account tab's own views
 * against the replacement shop server.
 */
public class AccountJobsTest extends AccountTestBase {
    @Test
    public void loggingInShowsTheMemberPage() throws Exception {
        openAccountTab();
        // The seeded member's login answers with a welcome toast, after which the tab swaps to the
        // member page.
        assertEquals("Welcome, Budi", login(EMAIL, PASSWORD));
        waitForScreen(MemberFragment.class);
        assertEquals("Budi Santoso", text(R.id.member_username));
        assertEquals(EMAIL, text(R.id.member_email));
        // The balance is shown with a dot as thousands separator, so 250000 becomes "Rp 250.000".
        assertEquals("Saldo : Rp 250.000", text(R.id.member_saldo));
        // The category line is built for every member; the screen shows it only for "level2".
        assertEquals("Regular ( Kode Referensi MB00001 )", text(R.id.member_category));
        // No referrer yet: the page offers the reference code entry instead of a referrer line.
        assertEquals(View.VISIBLE, view(R.id.btn_reference).getVisibility());
        assertEquals(View.GONE, view(R.id.member_reference).getVisibility());
    }

    @Test
    public void registeringThenLoggingInWithTheNewAccount() throws Exception {
        openAccountTab();
        open(R.id.btnMoveSignup, RegisterFragment.class);
        register("Sari", "sari@example.com", "sari-pass1", "sari-pass1", "");
        // A successful registration sends the user back to the login screen instead of logging in.
        assertEquals("Registration succeeded, please log in", clickForToast(view(R.id.btnDoSignup)));
        waitForScreen(LoginFragment.class);

        login("sari@example.com", "sari-pass1");
        waitForScreen(MemberFragment.class);
        assertEquals("Sari Dewi", text(R.id.member_username));
        // A new account starts with a zero balance and gets member code MB00002, since the seeded
        // member has MB00001.
        assertEquals("Saldo : Rp 0", text(R.id.member_saldo));
        assertEquals("MB00002", profile().getString("member_code"));
    }

    @Test
    public void redeemingAPromoCodeGrowsTheBalanceShown() throws Exception {
        openAsMember(EMAIL, PASSWORD);
        // The code is typed in lower case and is still accepted.
        assertEquals("Voucher telah masuk", submitDialog(R.id.btnVoucher, R.id.edtVoucher, "hemat50"));
        // The member page refreshes its balance after the voucher: 250.000 + 50.000 = 300.000, and
        // the server's profile holds the plain number 300000.
        waitFor(() -> text(R.id.member_saldo).equals("Saldo : Rp 300.000"));
        assertEquals("300000", profile().getString("balance_idr"));
    }

    @Test
    public void linkingAReferrerByReferenceCode() throws Exception {
        // Registers the second member directly through the app's Api call instead of the form, so
        // the test starts as a member with no referrer.
        run("memberregister", "first_name", "Sari", "last_name", "Dewi", "email", "sari@example.com",
                "mobile_number", "81299990000", "password", "sari-pass1", "confirm_password", "sari-pass1",
                "reference_code", "");
        openAsMember("sari@example.com", "sari-pass1");
        assertEquals("Kode referensi telah terhubung", submitDialog(R.id.btn_reference, R.id.edtReference, "MB00001"));
        waitFor(() -> view(R.id.member_reference).getVisibility() == View.VISIBLE);
        assertEquals("Referensi : MB00001", text(R.id.member_reference));
        // Once a referrer is linked, the reference entry is hidden and the referrer line is shown
        // in its place, and the server's parent id is set.
        assertEquals(View.GONE, view(R.id.reference_container).getVisibility());
        assertEquals("1", profile().getString("member_parent_id"));
    }

    @Test
    public void changingThePasswordLetsTheNewOneInAndRefusesTheOldOne() throws Exception {
        openAsMember(EMAIL, PASSWORD);
        open(R.id.btnChangePassword, ChangepasswordFragment.class);
        type(R.id.edtPass, "baru-pass2");
        type(R.id.edtCpass, "baru-pass2");
        assertEquals("Password changed", clickForToast(view(R.id.btnDoChangepassword)));
        waitForScreen(MemberFragment.class);

        // Logging out returns to the login form; after that the old password is refused and the
        // new one is accepted.
        clickForToast(view(R.id.btnLogout));
        waitForScreen(LoginFragment.class);
        assertEquals("Wrong email or password", login(EMAIL, PASSWORD));
        assertTrue(screen() instanceof LoginFragment);
        login(EMAIL, "baru-pass2");
        waitForScreen(MemberFragment.class);
    }

    @Test
    public void changingTheProfileWithABirthdateFromThePickerShowsOnTheMemberPage() throws Exception {
        openAsMember(EMAIL, PASSWORD);
        open(R.id.btnChangeProfile, ChangeprofileFragment.class);
        // The birthdate field opens filled from the profile in dd-MM-yyyy form.
        assertEquals("17-05-1990", text(R.id.bdateText));
        type(R.id.edtFName, "Bambang");
        type(R.id.edtLName, "Wijaya");
        type(R.id.edtEmail, "bambang@example.com");
        ((android.widget.RadioButton) view(R.id.Female)).setChecked(true);
        Calendar birthday = Calendar.getInstance();
        // Calendar months count from zero, so MARCH is index 2; pick passes the year, month and
        // day to the picker exactly as the Calendar holds them.
        birthday.set(1992, Calendar.MARCH, 4);
        pick(openPicker(R.id.icCalendarBDate), birthday);
        // The date is shown as dd-MM-yyyy on the device and sent as yyyy-MM-dd, as the server's
        // birthdate below shows.
        assertEquals("04-03-1992", text(R.id.bdateText));

        assertEquals("Ganti Profile Sukses!", clickForToast(view(R.id.btnDoChangeprofile)));
        waitFor(() -> screen() instanceof MemberFragment && text(R.id.member_username).equals("Bambang Wijaya"));
        assertEquals("bambang@example.com", text(R.id.member_email));
        JSONObject profile = profile();
        assertEquals("1992-03-04", profile.getString("birthdate"));
        // The Female radio button is stored by the server as "woman".
        assertEquals("woman", profile.getString("gender"));
    }

    @Test
    public void balanceHistoryBetweenTwoDatesListsCreditsAndDebits() throws Exception {
        // The current default zone is kept so the finally block can restore it for later tests.
        TimeZone zone = TimeZone.getDefault();
        // The device keeps the shop's time (Asia/Jakarta), so "today" is the server's today.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        try {
            openAsMember(EMAIL, PASSWORD);
            submitDialog(R.id.btnVoucher, R.id.edtVoucher, "HEMAT50");
            waitForScreen(MemberFragment.class);
            // A debit: an order of voucher 1091 (Rp 80.000) paid from the balance, through the
            // app's own Sell and Payment calls.
            CartMenu cart = CartMenu.getInstance(context);
            cart.resetRestaurantId("101", "voucher");
            cart.addOrder("1091");
            CartMenuForm form = new CartMenuForm();
            form.setFirstName("Budi");
            form.setLastName("Santoso");
            form.setEmail(EMAIL);
            form.setMobileNumber("81234567890");
            cart.setCartMenuForm(form);
            // Sell registers the order first; Payment then charges it to the balance, and
            // Payment's answer carries the reservation code that the debit row names.
            run("Sell");
            cart.setPaymentMethod("balance");
            cart.setBank("");
            String reservation = new JSONObject(run("Payment").getResult()).getJSONObject("data").getString("reservation_code");

            open(R.id.btnMyTransaction, SaldoMutationFragment.class);
            // A three-day window ending today covers the opening balance, the voucher credit and
            // the payment debit, so the list should reach three rows.
            pick(openPicker(R.id.date_start_btn), daysFromToday(-3));
            pick(openPicker(R.id.date_end_btn), daysFromToday(0));
            view(R.id.btnSearch).performClick();
            ListView list = (ListView) view(R.id.listview);
            waitFor(() -> list.getAdapter().getCount() == 3);
            // A ListView creates its row views only during layout, so it is measured and laid out
            // by hand; the 4000-pixel height leaves room for all three rows to be created.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                rows.add(((TextView) row.findViewById(R.id.mutationDesc)).getText() + " | "
                        + ((TextView) row.findViewById(R.id.mutationType)).getText());
            }
            // Rows come in this order: the opening balance has no type, the voucher is a credit
            // (CR) and the payment is a debit (DB).
            assertEquals("Saldo awal\n250.000 | ", rows.get(0));
            assertEquals("Voucher HEMAT50\nRp 50.000 | CR", rows.get(1));
            assertEquals("Pembayaran pesanan " + reservation + "\nRp 80.000 | DB", rows.get(2));
            String today = new java.text.SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
            // The payment row is dated today in the device's zone, which the test set to match the
            // server's.
            assertEquals(today, ((TextView) list.getChildAt(2).findViewById(R.id.mutationDate)).getText().toString());
        } finally {
            // Restoring the zone in finally keeps a failed assertion from leaking the changed zone
            // into other tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void toppingUpSendsTheRequestForTheChosenBank() throws Exception {
        openAsMember(EMAIL, PASSWORD);
        view(R.id.btnAddSaldo).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The member page starts the top-up activity instead of swapping a fragment, so the
        // started intent is taken and the activity is built from it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TopupActivity.class.getName(), next.getComponent().getClassName());
        TopupActivity topup = Robolectric.buildActivity(TopupActivity.class, next).setup().get();

        Spinner banks = (Spinner) topup.findViewById(R.id.spinnerBankTransfer);
        // The bank spinner has two entries; choosing index 1 selects the second bank, whose name
        // the success toast repeats in upper case.
        assertEquals(2, banks.getAdapter().getCount());
        assertTrue(banks.getAdapter().getItem(1).toString().startsWith("mandiri "));
        banks.setSelection(1);
        ((EditText) topup.findViewById(R.id.inpBankName)).setText("BNI");
        ((EditText) topup.findViewById(R.id.inpAccName)).setText("Budi Santoso");
        ((EditText) topup.findViewById(R.id.inpNominal)).setText("50000");
        String toast = clickForToast(topup.findViewById(R.id.btnDoTopup));
        assertTrue(toast, toast.startsWith("Top-up request of Rp 50000 received; transfer it to MANDIRI"));
        // On success the top-up screen finishes itself.
        assertTrue(topup.isFinishing());
    }

    @Test
    public void loggingOutShowsTheLoginFormAgain() throws Exception {
        openAsMember(EMAIL, PASSWORD);
        assertEquals("Logout Success", clickForToast(view(R.id.btnLogout)));
        waitForScreen(LoginFragment.class);
        assertNotNull(view(R.id.btnDoSignin));
        // The stored login flag is cleared; AppData is read through its existing instance, with
        // null as the context argument.
        assertFalse(AppData.getInstance(null).getBoolean("member_login"));
    }

    /** Clicks the button, closes the app while its request runs, then lets the answer arrive. */
    private void closeTheAppBeforeTheAnswer(View button) throws Exception {
        List<Runnable> requests = new ArrayList<>();
        // The AsyncTask executor is replaced with one that only records each task, so the click's
        // request is held back instead of run.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        try {
            button.performClick();
        } finally {
            // The executor is restored in finally so that later tasks run normally even if the
            // click throws.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The activity is paused, stopped and destroyed while the request is still waiting.
        app.pause().stop().destroy();
        // Runs the first recorded request on its own thread and waits for it to end;
        // requests.get(0) fails when the click started no task.
        Thread request = new Thread(requests.get(0));
        request.start();
        request.join();
        // The always-true condition runs waitFor once, so work the finished task posted back gets
        // its turn before the test's checks.
        waitFor(() -> true);
    }

    @Test
    public void closingTheAppWhileLoggingInOrRegistering() throws Exception {
        openAccountTab();
        open(R.id.btnMoveSignup, RegisterFragment.class);
        register("Sari", "sari@example.com", "sari-pass1", "sari-pass1", "");
        // The registration answer arrives with the activity gone; the test fails only if something
        // throws along the way.
        closeTheAppBeforeTheAnswer(view(R.id.btnDoSignup));

        // A fresh launch shows the login screen, and the account registered while the app was
        // closed is used to log in.
        openAccountTab();
        type(R.id.inpEmail, "sari@example.com");
        type(R.id.inpPassword, "sari-pass1");
        closeTheAppBeforeTheAnswer(view(R.id.btnDoSignin));
        // The login flag is stored even though no screen was there to take the answer.
        assertTrue(AppData.getInstance(null).getBoolean("member_login"));
    }

    @Test
    public void closingTheAppWhileChangingThePassword() throws Exception {
        openAsMember(EMAIL, PASSWORD);
        open(R.id.btnChangePassword, ChangepasswordFragment.class);
        type(R.id.edtPass, "baru-pass2");
        type(R.id.edtCpass, "baru-pass2");
        // No assertion follows: the test checks only that a password answer arriving after the
        // activity is destroyed does not fail.
        closeTheAppBeforeTheAnswer(view(R.id.btnDoChangepassword));
    }

    @Test
    public void closingTheAppWhileChangingTheProfile() throws Exception {
        openAsMember(EMAIL, PASSWORD);
        open(R.id.btnChangeProfile, ChangeprofileFragment.class);
        type(R.id.edtFName, "Bambang");
        closeTheAppBeforeTheAnswer(view(R.id.btnDoChangeprofile));
        // The server applied the change although the profile screen was gone.
        assertEquals("Bambang", profile().getString("first_name"));
    }

    @Test
    public void closingTheAppWhileLoggingOut() throws Exception {
        openAsMember(EMAIL, PASSWORD);
        closeTheAppBeforeTheAnswer(view(R.id.btnLogout));
        // The login flag is cleared even though the member page was destroyed before the logout
        // answer came.
        assertFalse(AppData.getInstance(null).getBoolean("member_login"));
    }
}
