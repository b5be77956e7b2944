/*
 * RadioButton subclass that adds nothing beyond the two standard constructors, so it can be
 * created in code or inflated from XML.
 */
package com.cyvivia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 分类标签用的RadioButton
 */
public class MRadioButton extends RadioButton {

    public MRadioButton(Context context) {
        super(context);
    }

    public MRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
