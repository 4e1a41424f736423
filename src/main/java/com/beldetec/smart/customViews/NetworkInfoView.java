package com.beldetec.smart.customViews;

import android.support.v7.widget.w;

/**
 * Showing this view always puts it back in place and fully opaque.
 */
public class NetworkInfoView extends w{

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Undo any leftover hide animation once the view is shown again
        if(getVisibility() == VISIBLE){
            setTranslationX(0f);
            setAlpha(1f);
        }
    }

    protected NetworkInfoView() {
        super(null);
    }
}
