/*
 * LinearLayout subclass with no behaviour of its own; both constructors pass straight through, so
 * it can be built in code or inflated from XML.
 */
package seltavio.seltavio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MLinearLayout extends LinearLayout {

    public MLinearLayout(Context context) {
        super(context);
    }

    public MLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
