/*
 * A checkbox carrying one extra boolean for its owner's listener. The class never reads or resets
 * the flag itself, so whoever sets it decides when to clear it.
 */
package com.jaltara.invitation.utilities;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * The "select all" box of a checked list. When a row uncheck clears it in code, the flag tells its
 * listener to leave the other rows as they are.
 */
public class SelectAllCheckbox extends AppCompatCheckBox {

    /**
     * False by default, so a tap on the box is handled normally until the flag is set.
     */
    private boolean selfUncheckFlag = false;

    public SelectAllCheckbox(Context context) {
        super(context);
    }

    public SelectAllCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectAllCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isSelfUncheckFlag() {
        return selfUncheckFlag;
    }

    public void setSelfUncheckFlag(boolean selfUncheckFlag) {
        this.selfUncheckFlag = selfUncheckFlag;
    }
}
