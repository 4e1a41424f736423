package com.beldetec.smart.framework;

import android.support.v7.app.a;
import android.support.v7.app.b;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Hooks called by BaseDrawerActivity. shouldConsumeTouch decides whether taps on the keyboard
 * overlay are swallowed.
 */
public interface BaseDrawerContract {

    void initBeforeContent();

    void setupActionBar(a actionBar, Toolbar toolbar, b drawerToggle);

    int getChildLayoutId();

    View getHeaderView();

    int getDrawerLayoutId();

    void setStatusBarStyle();

    void initViews();

    void initListeners();

    void initData();

    void onPostInit();

    boolean shouldConsumeTouch();
}
