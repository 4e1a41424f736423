package com.beldetec.smart.customViews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An EditText in the app's fonts: the bold one when the text style asks for bold, else the normal one.
 */
public class SmartEditText extends AppCompatEditText {

    public SmartEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        SmartTextView.applyFont(this);
    }
}
