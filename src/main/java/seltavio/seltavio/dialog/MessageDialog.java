package seltavio.seltavio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;

/**
 * A message with either an OK row or a Yes/No row; the OK row shows until setButtonType says
 * otherwise. OK dismisses unless the caller sets its own listener. Subclasses that override init()
 * set their own content view and must fill the same fields from it.
 */
public class MessageDialog extends Dialog {
    public static final int BTN_OK = 1;
    public static final int BTN_YESNO = 2;

    protected LinearLayout llBtnOk;
    protected LinearLayout llBtnYesNo;
    protected MTextView tvMessageDialog;
    protected Button btnOk;
    protected Button btnYes;
    protected Button btnNo;

    public MessageDialog(Context context) {
        super(context);
        setUp();
    }

    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
        setUp();
    }

    private void setUp() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void init() {
        setContentView(R.layout.dialog_message);

        llBtnOk = (LinearLayout) findViewById(R.id.llBtnOk);
        llBtnYesNo = (LinearLayout) findViewById(R.id.llBtnYesNo);
        tvMessageDialog = (MTextView) findViewById(R.id.tvMessageDialog);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnYes = (Button) findViewById(R.id.btnYes);
        btnNo = (Button) findViewById(R.id.btnNo);

        setButtonType(BTN_OK);
    }

    public void setButtonType(int buttonType) {
        llBtnOk.setVisibility(buttonType == BTN_OK ? View.VISIBLE : View.GONE);
        llBtnYesNo.setVisibility(buttonType == BTN_YESNO ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String message) {
        tvMessageDialog.setText(message);
    }

    public Button getBtnOk() {
        return btnOk;
    }

    public Button getBtnYes() {
        return btnYes;
    }

    public Button getBtnNo() {
        return btnNo;
    }
}
