package com.beldetec.smart.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beldetec.smart.framework.SmartApplication;

/**
 * A TextView in the app's fonts: the bold one when the text style asks for bold, else the normal one.
 */
public class SmartTextView extends AppCompatTextView {

    public SmartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    /**
     * Gives a text view (also an edit text or a button) the app's font of its style.
     */
    static void applyFont(TextView view) {
        Typeface current = view.getTypeface();
        boolean bold = current != null && current.isBold();
        view.setTypeface(bold ? SmartApplication.instance.fontBold : SmartApplication.instance.fontNormal);
    }
}
