/*
 * Four tutorial screens, each carrying the layout resource id for its page, which getLayoutRes
 * returns.
 */
package com.beldetec.handy;

import com.drhanadi.R;

public enum TutorialPage {

    FIRST(R.layout.tutorial_first_screen), SECOND(R.layout.tutorial_second_screen),
    THIRD(R.layout.tutorial_third_screen), FOURTH(R.layout.tutorial_four_screen);

    private int layoutRes;

    TutorialPage(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
