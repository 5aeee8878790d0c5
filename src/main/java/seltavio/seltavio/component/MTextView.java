package seltavio.seltavio.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import seltavio.seltavio.helpers.Font;

/**
 * TextView in the app's regular font. A textStyle given in the layout is kept.
 */
public class MTextView extends TextView {

    public MTextView(Context context) {
        super(context);
        setTypeface(Font.opensans(context));
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Font.opensans(context), getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
    }
}
