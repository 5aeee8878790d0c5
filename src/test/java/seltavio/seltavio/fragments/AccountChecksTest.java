/*
 * Drives the Account tab's screens into their refusals and asserts what each one shows. A check
 * made on the device is recognised by a field error with no new dialog or toast, which
 * clickRefusedLocally verifies. A refusal from the server arrives as a toast, read through the
 * base class's clickForToast. After each refusal the test confirms the screen stayed where it was,
 * and several tests also read the server's profile to show that nothing was stored.
 */
package seltavio.seltavio.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import seltavio.seltavio.R;
import seltavio.seltavio.TopupActivity;
import seltavio.seltavio.data.CartMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checks the account screens make before they send, and the server's refusals they show,
 * reached through the same views as the jobs in AccountJobsTest.
 */
public class AccountChecksTest extends AccountTestBase {
    /**
     * Returns the field's error text, or null when the field carries none, so a missing error
     * fails assertEquals with a readable null instead of throwing.
     */
    private String error(int id) {
        CharSequence error = ((TextView) view(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Clicks a button whose checks fail: no request goes out (no progress dialog, no toast). */
    private void clickRefusedLocally(View button) throws Exception {
        // Both counts are taken before the click so that only what this click shows is compared;
        // equal counts afterwards mean neither a progress dialog nor an answer toast appeared.
        int dialogs = ShadowDialog.getShownDialogs().size(), toasts = ShadowToast.shownToastCount();
        button.performClick();
        // The always-true condition still runs waitFor once, giving anything the click queued a
        // chance to show up before the counts are compared.
        waitFor(() -> true);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersRefusal() throws Exception {
        openAccountTab();
        // With both fields empty, the login form sets an error on each field and sends nothing.
        clickRefusedLocally(view(R.id.btnDoSignin));
        assertEquals("Email harus di isi!", error(R.id.inpEmail));
        assertEquals("Password harus di isi!", error(R.id.inpPassword));

        // Filled fields pass the local check, so the wrong password reaches the server; its
        // refusal comes back as a toast and the login screen stays.
        assertEquals("Wrong email or password", login(EMAIL, "salah-sandi"));
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void registerRefusesEmptyFieldsDifferentPasswordsAndShowsTheServersRefusal() throws Exception {
        openAccountTab();
        open(R.id.btnMoveSignup, RegisterFragment.class);
        // An empty form gets errors on first name, email, mobile and password.
        clickRefusedLocally(view(R.id.btnDoSignup));
        assertEquals("Nama depan harus di isi!", error(R.id.edtFName));
        assertEquals("Email harus di isi!", error(R.id.edtEmail));
        assertEquals("Handphone harus di isi!", error(R.id.edtMobile));
        assertEquals("Password harus di isi!", error(R.id.edtPass));

        // Filled fields with a mismatched password and confirmation put an error only on the
        // confirmation field, and the click still sends nothing.
        register("Sari", "sari@example.com", "sari-pass1", "sari-pass2", "");
        clickRefusedLocally(view(R.id.btnDoSignup));
        assertEquals("Confirm Password tidak cocok!", error(R.id.edtCpass));

        // These two cases pass the device's checks and reach the server. One reuses the seeded
        // member's email, the other gives a reference code the server does not know. Each refusal
        // is a toast, and the register screen stays.
        register("Sari", EMAIL, "sari-pass1", "sari-pass1", "");
        assertEquals("The email budi@example.com is already registered", clickForToast(view(R.id.btnDoSignup)));
        register("Sari", "sari@example.com", "sari-pass1", "sari-pass1", "MB09999");
        assertEquals("Unknown reference code: MB09999", clickForToast(view(R.id.btnDoSignup)));
        assertTrue(screen() instanceof RegisterFragment);
    }

    @Test
    public void voucherAndReferenceCodesTheServerRefusesAreShown() throws Exception {
        openAsMember(EMAIL, PASSWORD);
        // An unknown code is refused by the server, and the dialog still closes, which
        // submitDialog asserts.
        assertEquals("Unknown voucher code: NGAWUR", submitDialog(R.id.btnVoucher, R.id.edtVoucher, "NGAWUR"));
        submitDialog(R.id.btnVoucher, R.id.edtVoucher, "SELAMATDATANG");
        waitForScreen(MemberFragment.class);
        // The lower-case form of the code just redeemed is refused as already used, so the server
        // matches voucher codes without regard to case.
        assertEquals("Voucher code SELAMATDATANG has already been used",
                submitDialog(R.id.btnVoucher, R.id.edtVoucher, "selamatdatang"));
        // Entering the member's own reference code is refused.
        assertEquals("You cannot use your own reference code", submitDialog(R.id.btn_reference, R.id.edtReference, "MB00001"));
        // Worked balance: 250.000 at login plus 25.000 from the one accepted voucher gives
        // 275.000; the refused codes added nothing.
        assertEquals("Saldo : Rp 275.000", text(R.id.member_saldo));
        // A parent id of "0" shows that the refused reference code linked no referrer.
        assertEquals("0", profile().getString("member_parent_id"));
    }

    @Test
    public void changePasswordRefusesEmptyAndDifferentPasswordsAndShowsTheServersRefusal() throws Exception {
        openAsMember(EMAIL, PASSWORD);
        open(R.id.btnChangePassword, ChangepasswordFragment.class);
        // With both fields empty, only the password field's error is checked.
        clickRefusedLocally(view(R.id.btnDoChangepassword));
        assertEquals("Password harus di isi!", error(R.id.edtPass));

        type(R.id.edtPass, "baru-pass2");
        type(R.id.edtCpass, "baru-pass3");
        clickRefusedLocally(view(R.id.btnDoChangepassword));
        assertEquals("Confirm Password tidak cocok!", error(R.id.edtCpass));

        // Short but matching passwords pass the device's checks; the server applies the length
        // rule and refuses them.
        type(R.id.edtPass, "abc");
        type(R.id.edtCpass, "abc");
        assertEquals("The password needs at least 6 characters", clickForToast(view(R.id.btnDoChangepassword)));
        assertTrue(screen() instanceof ChangepasswordFragment);
    }

    @Test
    public void changeProfileRefusesEmptyFieldsAndShowsTheServersRefusal() throws Exception {
        openAsMember(EMAIL, PASSWORD);
        open(R.id.btnChangeProfile, ChangeprofileFragment.class);
        // The profile form opens filled from the member's data, so each required field is emptied
        // first.
        for (int id : new int[]{R.id.edtFName, R.id.edtLName, R.id.edtEmail, R.id.edtMobile}) {
            type(id, "");
        }
        clickRefusedLocally(view(R.id.btnDoChangeprofile));
        assertEquals("Nama depan harus di isi!", error(R.id.edtFName));
        assertEquals("Nama belakang harus di isi!", error(R.id.edtLName));
        assertEquals("Email harus di isi!", error(R.id.edtEmail));
        assertEquals("Handphone harus di isi!", error(R.id.edtMobile));

        type(R.id.edtFName, "Budi");
        type(R.id.edtLName, "Santoso");
        // An address without an at-sign is still non-empty, so the device sends it and the server
        // rejects it.
        type(R.id.edtEmail, "budi-at-example");
        type(R.id.edtMobile, "81234567890");
        assertEquals("A valid email is required", clickForToast(view(R.id.btnDoChangeprofile)));
        assertTrue(screen() instanceof ChangeprofileFragment);
        // The server still holds the original email, so the refused change was not applied.
        assertEquals(EMAIL, profile().getString("email1"));
    }

    @Test
    public void balanceHistoryNeedsBothDatesAndKeepsTheEndWithinAWeekOfTheStartAndToday() throws Exception {
        openAsMember(EMAIL, PASSWORD);
        open(R.id.btnMyTransaction, SaldoMutationFragment.class);
        // With both date fields empty, each gets its own error and no search goes out.
        clickRefusedLocally(view(R.id.btnSearch));
        assertEquals("Tanggal Awal harus diisi", error(R.id.date_start_txt));
        assertEquals("Tanggal Akhir harus diisi", error(R.id.date_end_txt));

        DatePickerDialog start = openPicker(R.id.date_start_btn);
        // The start date cannot be tomorrow or later.
        assertTrue(start.isOutOfRange(daysFromToday(1)));
        pick(start, daysFromToday(-10));
        DatePickerDialog end = openPicker(R.id.date_end_btn);
        // Worked range with a start ten days back: the end may run from that day (-10) through
        // seven days later (-3). The day before the start (-11) and the day after that limit (-2)
        // are both out of range.
        assertTrue(end.isOutOfRange(daysFromToday(-11)));
        assertFalse(end.isOutOfRange(daysFromToday(-10)));
        assertFalse(end.isOutOfRange(daysFromToday(-3)));
        assertTrue(end.isOutOfRange(daysFromToday(-2)));
        pick(end, daysFromToday(-3));

        // A start three days back: the end may reach today but not tomorrow.
        pick(openPicker(R.id.date_start_btn), daysFromToday(-3));
        // Changing the start clears the end already chosen, so a new end must be picked within the
        // new range.
        assertEquals("", text(R.id.date_end_txt));
        end = openPicker(R.id.date_end_btn);
        // Here seven days after the start would be +4, but the range is cut at today, so today is
        // allowed and tomorrow is not.
        assertFalse(end.isOutOfRange(daysFromToday(0)));
        assertTrue(end.isOutOfRange(daysFromToday(1)));
    }

    @Test
    public void topUpRefusesEmptyFieldsAndShowsTheServersRefusal() throws Exception {
        openAsMember(EMAIL, PASSWORD);
        view(R.id.btnAddSaldo).performClick();
        // The top-up screen is a separate activity that the member page only starts, so the test
        // builds it from the started intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        TopupActivity topup = Robolectric.buildActivity(TopupActivity.class, next).setup().get();
        EditText bank = topup.findViewById(R.id.inpBankName), name = topup.findViewById(R.id.inpAccName),
                amount = topup.findViewById(R.id.inpNominal);
        // All three empty fields get their own errors, without any request.
        clickRefusedLocally(topup.findViewById(R.id.btnDoTopup));
        assertEquals("Nama bank harus di isi", bank.getError().toString());
        assertEquals("Nama account harus di isi", name.getError().toString());
        assertEquals("Nominal harus di isi", amount.getError().toString());

        bank.setText("BNI");
        name.setText("Budi Santoso");
        amount.setText("5000");
        // An amount below the server's minimum passes the device's checks and is refused by the
        // server; the screen stays open instead of finishing.
        assertEquals("The smallest top-up is 10000", clickForToast(topup.findViewById(R.id.btnDoTopup)));
        assertFalse(topup.isFinishing());
    }

    @Test
    public void topUpWithNoBankInThePaymentDataShowsTheServersRefusal() throws Exception {
        openAsMember(EMAIL, PASSWORD);
        // Replaces the cached payment data with a bank-transfer entry that lists no banks, before
        // the top-up screen is opened, so the screen has no bank to choose.
        CartMenu.getInstance(context).setPaymentData("{\"bank_transfer\":{\"items\":[]}}");
        view(R.id.btnAddSaldo).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        TopupActivity topup = Robolectric.buildActivity(TopupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) topup.findViewById(R.id.inpBankName)).setText("BNI");
        ((EditText) topup.findViewById(R.id.inpAccName)).setText("Budi Santoso");
        ((EditText) topup.findViewById(R.id.inpNominal)).setText("50000");
        // With no bank chosen the request still goes out, and the server's refusal names no bank
        // id after the colon.
        assertEquals("Unknown bank_id: ", clickForToast(topup.findViewById(R.id.btnDoTopup)));
        assertFalse(topup.isFinishing());
    }
}
