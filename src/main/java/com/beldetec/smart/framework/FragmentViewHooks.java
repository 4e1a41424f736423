/*
 * Hooks that BaseFragment calls to choose its root view and then set it up, configure it and fill
 * it.
 */
package com.beldetec.smart.framework;

import android.view.View;

public interface FragmentViewHooks {

    void setupViews(View view);

    int getLayoutResId();

    void configureView(View view);

    View getCustomView();

    void loadContent(View view);
}
