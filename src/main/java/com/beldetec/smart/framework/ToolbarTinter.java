/*
 * Static helpers that tint menu icons and the action bar overflow button with a colour filter and
 * an optional alpha. tintMenu tints each item and each first-level submenu item directly. It then
 * posts a task that searches the view tree depth-first for the overflow button and tints it. An
 * alpha of 0 or less leaves the alpha unchanged.
 */
package com.beldetec.smart.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class ToolbarTinter {

    /**
     * Depth-first search that returns the first matching button. With no parent given, it starts
     * from the platform action_bar view or, if that id is unknown, from the window's root view.
     */
    private static ImageButton findOverflowButton(Activity activity, ViewGroup... parentMenuView) {
        ViewGroup parentView;
        if (parentMenuView == null || parentMenuView.length == 0) {
            final int id = activity.getResources().getIdentifier("action_bar", "id", "android");
            if (id != 0) {
                parentView = (ViewGroup) activity.findViewById(id);
            } else {
                parentView = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
            }
        } else {
            parentView = parentMenuView[0];
        }

        final int childCount = parentView.getChildCount();
        ImageButton imageButton = null;

        for (int i = 0; i < childCount; ++i) {
            final View childAt = parentView.getChildAt(i);

            // Matched by simple class name, so any ImageButton whose class is named
            // OverflowMenuButton counts, whatever its package.
            if (childAt instanceof ImageButton && childAt.getClass().getSimpleName().equals("OverflowMenuButton")) {
                imageButton = (ImageButton) childAt;
            } else if (childAt instanceof ViewGroup) {
                // A null result from a subtree lets the loop go on to the next sibling.
                imageButton = findOverflowButton(activity, (ViewGroup) childAt);
            }
            if (imageButton != null) {
                return imageButton;
            }
        }
        return imageButton;
    }

    @SuppressLint("NewApi")
    public static void tintOverflowButton(Activity activity, int color, int alpha) {
        final ImageButton overflowButton = findOverflowButton(activity);
        if (overflowButton != null) {
            overflowButton.setColorFilter(color);
            if (alpha > 0) {
                // setImageAlpha is used from Jelly Bean on, and the older setAlpha before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    overflowButton.setImageAlpha(alpha);
                } else {
                    overflowButton.setAlpha(alpha);
                }
            }
        }
    }

    public static void tintMenu(final Activity activity, Menu menu, final int color, final int alpha) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            tintMenuItem(item, color, alpha);

            if (item.hasSubMenu()) {
                // Only one level of submenu is tinted; deeper nested submenus are left as they
                // are.
                SubMenu subMenu = item.getSubMenu();
                for (int j = 0; j < subMenu.size(); ++j) {
                    tintMenuItem(subMenu.getItem(j), color, alpha);
                }
            }
        }

        final View home = activity.findViewById(android.R.id.home);
        if (home != null) {
            // Posted rather than run now, so the overflow search happens on a later main-thread
            // pass after this call returns. It is skipped entirely when no android.R.id.home view
            // is found.
            home.post(new Runnable() {
                @Override
                public void run() {
                    ToolbarTinter.tintOverflowButton(activity, color, alpha);
                }
            });
        }
    }

    public static void tintMenuItem(MenuItem menuItem, int color, int alpha) {
        Drawable icon = menuItem.getIcon();
        if (icon != null) {
            // mutate gives this icon its own state, so the filter and alpha do not spread to other
            // drawables loaded from the same resource.
            icon.mutate();
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            if (alpha > 0) {
                icon.setAlpha(alpha);
            }
        }
    }
}
