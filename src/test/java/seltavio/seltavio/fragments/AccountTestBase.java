/*
 * Gives the account tests their shared steps: launching the app onto the Account tab, finding the
 * tab's current child screen and its views, typing, clicking and collecting the resulting toast,
 * submitting member page dialogs and driving the date picker. Every view lookup goes through
 * screen(), so a helper only works once openAccountTab has set main and the wanted screen has a
 * view, which waitForScreen makes sure of.
 */
package seltavio.seltavio.fragments;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import seltavio.seltavio.MainActivity;
import seltavio.seltavio.R;
import seltavio.seltavio.ShopServerTestBase;

import static org.junit.Assert.assertFalse;

/**
 * The steps the account tests share: the Account tab's screens reached from the launcher, their
 * views, dialogs, toasts and date pickers.
 */
public abstract class AccountTestBase extends ShopServerTestBase {
    /**
     * The seeded member's login, used by tests that need an existing account.
     */
    protected static final String EMAIL = "budi@example.com", PASSWORD = "rahasia123";
    protected MainActivity main;

    private MyFragment accountTab() {
        // The Account tab is the fragment held under this tag in the main activity's support
        // fragment manager; its screens are its child fragments.
        return (MyFragment) main.getSupportFragmentManager().findFragmentByTag("AccountTabFragment");
    }

    /** The screen the Account tab shows now. */
    protected Fragment screen() {
        return accountTab().getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected View view(int id) {
        // Throws NullPointerException if the screen has no view yet, which is why tests wait for a
        // screen before touching its views.
        return screen().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void type(int id, String value) {
        ((EditText) view(id)).setText(value);
    }

    protected void waitForScreen(Class<?> kind) throws Exception {
        // Both conditions matter: a screen swap adds the fragment before its view exists.
        waitFor(() -> kind.isInstance(screen()) && screen().getView() != null);
    }

    /** Clicks a button and waits for the toast with which the screen reports the answer. */
    protected String clickForToast(View button) throws Exception {
        // Counting before the click means an older toast with the same text cannot satisfy the
        // wait.
        int toasts = ShadowToast.shownToastCount();
        button.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    protected void openAccountTab() throws Exception {
        main = launchApp();
        ((FragmentTabHost) main.findViewById(R.id.tabHost)).setCurrentTabByTag("AccountTabFragment");
        waitForScreen(LoginFragment.class);
    }

    protected String login(String email, String password) throws Exception {
        type(R.id.inpEmail, email);
        type(R.id.inpPassword, password);
        return clickForToast(view(R.id.btnDoSignin));
    }

    protected void openAsMember(String email, String password) throws Exception {
        openAccountTab();
        login(email, password);
        waitForScreen(MemberFragment.class);
    }

    /** Opens a member screen from its entry on the member page. */
    protected void open(int entry, Class<?> kind) throws Exception {
        view(entry).performClick();
        waitForScreen(kind);
    }

    /** Types into the dialog a member page entry opens, submits it, returns the toast. */
    protected String submitDialog(int entry, int field, String value) throws Exception {
        view(entry).performClick();
        // Takes the latest dialog shown, on the assumption that the entry's click just opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        String toast = clickForToast(dialog.findViewById(R.id.dialogButtonOK));
        // Submitting closes the dialog whether the server accepts the value or not.
        assertFalse(dialog.isShowing());
        return toast;
    }

    protected DatePickerDialog picker() {
        // The picker is a platform fragment, so it lives in getFragmentManager and not in the
        // support manager used for the tab.
        return (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Datepickerdialog");
    }

    protected DatePickerDialog openPicker(int button) throws Exception {
        view(button).performClick();
        waitFor(() -> picker() != null && picker().getDialog() != null);
        return picker();
    }

    /** Chooses a day in the open picker and presses its OK button. */
    protected void pick(DatePickerDialog picker, Calendar day) throws Exception {
        // Selects the day through the picker's own callback and then confirms; the wait ends once
        // the picker fragment is removed.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        waitFor(() -> picker() == null);
    }

    protected static Calendar daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over months and years, so three days back from the 2nd lands on the
        // last days of the previous month.
        day.add(Calendar.DATE, days);
        return day;
    }

    protected JSONObject profile() throws Exception {
        // Reads the logged-in member's profile straight from the server, to check what the server
        // stored.
        return new JSONObject(run("getprofile").getResult()).getJSONObject("data");
    }

    protected void register(String first, String email, String password, String confirm, String reference) {
        type(R.id.edtFName, first);
        // Last name and mobile are fixed; only the fields a test varies are parameters.
        type(R.id.edtLName, "Dewi");
        type(R.id.edtEmail, email);
        type(R.id.edtMobile, "81299990000");
        type(R.id.edtPass, password);
        type(R.id.edtCpass, confirm);
        type(R.id.edit_text_reference_code, reference);
    }
}
