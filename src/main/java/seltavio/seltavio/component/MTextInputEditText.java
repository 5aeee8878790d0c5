/*
 * TextInputEditText subclass with only the layout inflation constructor, which passes straight
 * through and adds nothing.
 */
package seltavio.seltavio.component;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

public class MTextInputEditText extends TextInputEditText {

    public MTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
