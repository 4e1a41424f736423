package com.beldetec.smart.customViews;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A Button in the app's fonts: the bold one when the text style asks for bold, else the normal one.
 */
public class SmartButton extends AppCompatButton {

    public SmartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        SmartTextView.applyFont(this);
    }
}
