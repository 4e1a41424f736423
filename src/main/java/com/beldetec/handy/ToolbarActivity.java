/*
 * Base activity that fills ImageCaptureActivity's setup hooks with defaults: content transitions
 * whose enter and return overlap, no drawer layout or header view, touches consumed, and the
 * action bar title hidden when a support action bar exists. Subclasses override only the hooks
 * they need.
 */
package com.beldetec.handy;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;

import com.beldetec.smart.framework.ImageCaptureActivity;

public abstract class ToolbarActivity extends ImageCaptureActivity {
    @Override
    public void setStatusBarStyle() {
        // Window.requestFeature must be called before content is set, so this hook has to run
        // ahead of setContentView.
        getWindow().
                requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().
                setAllowEnterTransitionOverlap(true);
        getWindow().
                setAllowReturnTransitionOverlap(true);
    }

    @Override
    public void initBeforeContent() {

    }

    @Override
    public void setupActionBar(android.support.v7.app.ActionBar actionBar, Toolbar toolbar, android.support.v7.app.ActionBarDrawerToggle drawerToggle) {

    }

    @Override
    public boolean shouldConsumeTouch() {
        return true;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public void onPostInit() {

    }

    @Override
    public int getDrawerLayoutId() {
        return 0;
    }

    @Override
    public void initViews() {
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void initListeners() {

    }
}
