/*
 * A LinearLayout that sizes itself taller than wide: it measures normally, then replaces its
 * height with a value derived from its measured width.
 */
package com.jaltara.invitation.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super runs first so the children and the width are measured with the given specs, and
        // the height spec is then ignored. Width 305 gives 335.5, truncated to 335.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is 1.1 times the measured width
        setMeasuredDimension(getMeasuredWidth(), new Double(getMeasuredWidth() * 1.1).intValue());

    }
}
