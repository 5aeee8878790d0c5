/*
 * Variant of MessageDialog whose init loads a password layout and binds the inherited message and
 * button fields plus a password input. Both button rows start hidden, and callers read the typed
 * text through getInputPassword.
 */
package seltavio.seltavio.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextInputEditText;
import seltavio.seltavio.component.MTextView;

public class VoucherPasswordDialog extends MessageDialog {
    protected MTextInputEditText inputPassword;

    public VoucherPasswordDialog(Context context) {
        super(context);
    }

    public VoucherPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void init(){
        setContentView(R.layout.dialog_voucher_password);

        llBtnOk = (LinearLayout) findViewById(R.id.llBtnOk);
        llBtnYesNo = (LinearLayout) findViewById(R.id.llBtnYesNo);
        tvMessageDialog = (MTextView) findViewById(R.id.tvMessageDialog);
        inputPassword = (MTextInputEditText) findViewById(R.id.inputPassword);

        // The message size is set to 20 here and again to 16 at the end of init, so 16 is the size
        // that holds.
        tvMessageDialog.setTextSize(20);
        tvMessageDialog.setTextColor(getContext().getResources().getColor(R.color.colorBlack));

        inputPassword.setTextSize(20);
        inputPassword.setTextColor(getContext().getResources().getColor(R.color.colorBlack));

        btnOk = (Button) findViewById(R.id.btnOk);
        btnYes = (Button) findViewById(R.id.btnYes);
        btnNo = (Button) findViewById(R.id.btnNo);

        // Both the single OK row and the yes/no row start hidden; any code that wants buttons must
        // make a row visible again.
        llBtnOk.setVisibility(View.GONE);
        llBtnYesNo.setVisibility(View.GONE);

        tvMessageDialog.setTextSize(16);
    }

    /**
     * Returns the field assigned in init, so it is null until init has run.
     */
    public MTextInputEditText getInputPassword() {
        return inputPassword;
    }
}
