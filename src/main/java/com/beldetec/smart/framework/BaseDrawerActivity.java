/*
 * Base screen that builds a fixed shell of drawer, child content and snackbar area in onCreate,
 * then fills it through the BaseDrawerContract hooks that subclasses supply. Two broadcast
 * receivers follow the screen's lifecycle: one finishes the activity on a clear-stack broadcast
 * from creation until destruction, and the other refreshes the offline banner while the screen is
 * resumed. A global layout listener on the child container guesses whether the keyboard is open.
 * It then notifies the KeyboardListeners and, while the keyboard is open, raises a transparent
 * overlay that catches touches.
 */
package com.beldetec.smart.framework;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drhanadi.R;
import com.beldetec.smart.customViews.NetworkInfoView;

import java.util.ArrayList;

public abstract class BaseDrawerActivity extends AppCompatActivity implements BaseDrawerContract {

    /**
     * Registered in onCreate and unregistered in onDestroy, so a clear-stack broadcast finishes
     * this screen even while it is in the background.
     */
    private FinishReceiver finishReceiver;
    /**
     * A new instance is registered in each onResume and unregistered in onPause; between those
     * calls the offline banner is not refreshed.
     */
    private NetworkReceiver networkReceiver;
    public DrawerLayout drawerLayout;
    private FrameLayout drawerContainer;
    private FrameLayout childContainer;
    public LinearLayout tabContainer;
    public Toolbar toolbar;
    private LayoutInflater layoutInflater;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerCallback drawerListener;
    private CoordinatorLayout snackbarContainer;
    private Snackbar snackbar;
    private NetworkInfoView networkInfoView;
    /**
     * Each entry is notified on every keyboard check; null entries are skipped.
     */
    private ArrayList<KeyboardListener> keyboardListeners = new ArrayList<KeyboardListener>();

    private final class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    public interface DrawerCallback {

        void onDrawerOpened(View drawerView);
        void onDrawerClosed(View drawerView);
    }

    /**
     * A drawer layout id of 0 means the screen has no drawer, so the drawer is locked closed
     * instead of inflated. onCreate runs this after the drawer toggle is created, because
     * lockDrawer does nothing while the toggle is null.
     */
    private void inflateDrawerContent() {

        if (getDrawerLayoutId() != 0) {
            layoutInflater.inflate(getDrawerLayoutId(), drawerContainer);
        } else {
            lockDrawer();
        }
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetworkState();
        }
    }

    /**
     * Shows the banner only while AppUtils reports no network and hides it otherwise. It does
     * nothing when no txtNetworkInfo view was found.
     */
    private void updateNetworkState() {

        if (networkInfoView != null) {

            networkInfoView.setVisibility(AppUtils.isNetworkAvailable() ? View.GONE : View.VISIBLE);
            networkInfoView.setText(getString(R.string.network_not_available));

        }
    }

    /**
     * In onCreate this runs after setupChildContainer, so as the last FrameLayout child the
     * snackbar area draws above both the content and the transparent frame.
     */
    protected void inflateSnackbarContainer() {
        layoutInflater.inflate(R.layout.snackbar_container, childContainer);
        snackbarContainer = (CoordinatorLayout) findViewById(R.id.snackBarPosition);
    }

    protected void closeLeftDrawer() {
        drawerLayout.closeDrawer(drawerContainer);
    }

    /**
     * Closes this screen. Screens close through here after starting the next one or handing back
     * a result.
     */
    public void finishScreen() {
        finish();
    }

    /**
     * Whether a network is up; when none is, says so in a snackbar.
     */
    public boolean isNetworkAvailable() {
        boolean available = AppUtils.isNetworkAvailable();
        if (!available) {
            AppUtils.showMessage(this, getString(R.string.network_not_available), Snackbar.LENGTH_SHORT);
        }
        return available;
    }

    /**
     * drawerToggle exists only when the layout has a toolbar, so without one the drawer is never
     * locked here.
     */
    protected void lockDrawer() {
        if (drawerLayout != null && drawerToggle != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    /**
     * Uses the header view when one is given, and otherwise inflates getChildLayoutId. The
     * transparent frame is inflated after the content so it stacks above it and can catch touches
     * while the keyboard is open.
     */
    public void setupChildContainer() {
        if (getHeaderView() != null) {
            childContainer.addView(getHeaderView());
        } else {
            layoutInflater.inflate(getChildLayoutId(), childContainer);
        }

        // Looked up after the child content is added, since the banner may be part of that
        // content; the result can be null.
        networkInfoView = (NetworkInfoView) findViewById(R.id.txtNetworkInfo);
        updateNetworkState();
        layoutInflater.inflate(R.layout.smart_transparent_frame, childContainer);

        // The listener runs on every layout pass of the child container, not only when the
        // keyboard changes, so listeners can be told the same state repeatedly.
        childContainer.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onGlobalLayout() {
            Rect r = new Rect();
            childContainer.getRootView().getWindowVisibleDisplayFrame(r);
            int screenHeight = childContainer.getRootView().getHeight();

            View.OnTouchListener onTouchListener = null;

            // This is the height hidden below the visible frame. Example: a 2000 px root with a
            // visible bottom of 1200 gives 800, which is above the 300 px (15%) threshold, so the
            // keyboard counts as open. A bottom of 1900 gives only 100, so the keyboard counts as
            // closed.
            int keypadHeight = screenHeight - r.bottom;

            FrameLayout lytTransparentFrame = (FrameLayout) findViewById(R.id.lytTransparentFrame);

            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is opened
                lytTransparentFrame.setVisibility(View.VISIBLE);

                for (int i = 0; i < keyboardListeners.size(); ++i) {

                    if (keyboardListeners.get(i) != null) {
                        keyboardListeners.get(i).onKeyboardShown();
                    }
                }

                // While the keyboard is open, a touch on the overlay hides the keyboard and is
                // consumed only when shouldConsumeTouch returns true; otherwise the touch goes on
                // to the views beneath.
                onTouchListener = new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (shouldConsumeTouch()) {
                            AppUtils.hideKeyboard(BaseDrawerActivity.this);

                            return true;
                        }
                        return false;
                    }
                };

            } else {

                for (int i = 0; i < keyboardListeners.size(); ++i) {

                    if (keyboardListeners.get(i) != null) {
                        keyboardListeners.get(i).onKeyboardHidden();
                    }
                }
                // keyboard is closed

                lytTransparentFrame.setVisibility(View.GONE);
            }

            // When the keyboard is closed, the listener is cleared to null.
            lytTransparentFrame.setOnTouchListener(onTouchListener);
        }
    };

    public View getSnackbarContainer() {
        return snackbarContainer;
    }

    protected void openLeftDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    public void setSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and leaves the screen only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(drawerContainer)) {
            closeLeftDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate, and only on Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarStyle();
        }

        super.onCreate(savedInstanceState);

        // Runs after super.onCreate but before setContentView, so none of the shell views exist
        // yet.
        initBeforeContent();

        setContentView(R.layout.smart_activity);

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerContainer = (FrameLayout) findViewById(R.id.drawerContainer);
        childContainer = (FrameLayout) findViewById(R.id.lytChildViewContainer);
        tabContainer = (LinearLayout) findViewById(R.id.lytTabViewContainer);

        finishReceiver = new FinishReceiver();
        // This filter matches only broadcasts with action clearStackActivity and MIME type
        // text/plain; a sender that sets no type does not reach this receiver.
        registerReceiver(finishReceiver, IntentFilter.create("clearStackActivity", "text/plain"));

        setupChildContainer();

        inflateSnackbarContainer();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // Created only when the layout has a toolbar; otherwise drawerToggle stays null and
            // setupActionBar is skipped.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                    if (drawerListener != null) {
                        drawerListener.onDrawerOpened(drawerView);
                    }
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    // Slides the content along with the drawer: a 300 px wide drawer at
                    // slideOffset 0.5 shifts the content by 150 px.
                    childContainer.setTranslationX(slideOffset * drawerView.getWidth());
                    // Keeps the drawer above the shifted content, then requests a layout so the
                    // new child order takes effect.
                    drawerLayout.bringChildToFront(drawerView);
                    drawerLayout.requestLayout();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);

                    if (drawerListener != null) {
                        drawerListener.onDrawerClosed(drawerView);
                    }
                }
            };

            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }

        inflateDrawerContent();

        initViews();
        initListeners();
        initData();

        if (toolbar != null) {
            setupActionBar(getSupportActionBar(), toolbar, drawerToggle);
        }

        onPostInit();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Tints every item icon and the overflow button with textSecondary at full alpha (0xFF).
        ToolbarTinter.tintMenu(this, menu, getResources().getColor(R.color.textSecondary), 0xFF);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the field always holds the instance that was
        // registered there.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, new IntentFilter("NetworkState"));
    }
}
