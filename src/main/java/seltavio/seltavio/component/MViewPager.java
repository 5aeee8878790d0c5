/*
 * ViewPager that, with dynamic height on, measures each attached page with no height limit and
 * then sizes itself to exactly the tallest one. With it off, the ViewPager measures itself as
 * usual.
 */
package seltavio.seltavio.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that, with dynamic height on, takes the height of its tallest page, so it can sit
 * inside a scroll view.
 */
public class MViewPager extends ViewPager {
    private boolean dynamicHeight;

    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDynamicHeight(boolean dynamicHeight) {
        this.dynamicHeight = dynamicHeight;
        // Without a new layout pass the height would not change until something else requested
        // one.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dynamicHeight) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // An UNSPECIFIED height lets each page report its full natural height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // For example, pages of 300 and 450 pixels give an exact height of 450. Only pages
            // currently attached as children count.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
