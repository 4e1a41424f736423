package com.beldetec.handy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.beldetec.smart.framework.AppUtils;
import com.beldetec.smart.framework.BaseDrawerActivity;
import com.beldetec.smart.framework.SmartApplication;
import com.drhanadi.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * Waits and look-ups shared by the shop tests.
 */
final class ShopTestSupport {

    private ShopTestSupport() {
    }

    /** Runs the main looper until condition holds (the server's answers arrive on it). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** Waits until no request is in flight (none holds the progress dialog up). */
    static void settle() throws Exception {
        waitUntil(() -> {
            ProgressDialog progress = ReflectionHelpers.getStaticField(AppUtils.class, "progressDialog");
            return progress == null || !progress.isShowing();
        });
    }

    /** The state SplashActivity leaves behind (the default country image), location granted. */
    static void afterSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SmartApplication.instance.putString("getImage",
                SmartApplication.instance.getString(R.string.domain_name_image) + "Image_from_Skype.png");
    }

    static void logIn(String userId) {
        SmartApplication.instance.putString("getUserId", userId);
    }

    /** The laid-out row at position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits for a toast with this text. */
    static void waitForToast(final String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity has started another screen and returns its intent. */
    static Intent waitForStart(final Activity activity) throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the toolbar's navigation (back or close) button. */
    static void tapBack(BaseDrawerActivity activity) {
        for (int i = 0; i < activity.toolbar.getChildCount(); i++)
            if (activity.toolbar.getChildAt(i) instanceof ImageButton)
                activity.toolbar.getChildAt(i).performClick();
    }

    /** Taps the view with this id in the latest dialog. */
    static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }
}
