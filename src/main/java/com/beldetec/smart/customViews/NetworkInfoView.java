/*
 * A text view for the network notice whose setVisibility, after the normal change, puts the
 * horizontal offset back to 0 and the opacity back to full whenever the resulting visibility is
 * VISIBLE.
 */
package com.beldetec.smart.customViews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class NetworkInfoView extends AppCompatTextView{

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Undo any leftover hide animation once the view is shown again
        if(getVisibility() == VISIBLE){
            setTranslationX(0f);
            setAlpha(1f);
        }
    }

    public NetworkInfoView(Context context) {
        super(context);
    }

    public NetworkInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
