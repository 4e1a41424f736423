/*
 * Hooks that BaseDrawerActivity calls while building its screen. A drawer layout id of 0 locks the
 * drawer, and shouldConsumeTouch decides whether the keyboard overlay consumes a touch.
 */
package com.beldetec.smart.framework;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

public interface BaseDrawerContract {

    void initBeforeContent();

    void setupActionBar(ActionBar actionBar, Toolbar toolbar, ActionBarDrawerToggle drawerToggle);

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
