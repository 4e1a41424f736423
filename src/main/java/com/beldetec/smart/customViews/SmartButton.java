package com.beldetec.smart.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.beldetec.smart.framework.SmartApplication;

/**
 * A Button in the app's fonts: the bold one when the text style asks for bold, else the normal one.
 */
public class SmartButton extends AppCompatButton {

    public SmartButton(Context context) {
        super(context);
        applyFont();
    }

    public SmartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    private void applyFont() {
        Typeface current = getTypeface();
        boolean bold = current != null && current.isBold();
        setTypeface(bold ? SmartApplication.instance.fontBold : SmartApplication.instance.fontNormal);
    }
}
