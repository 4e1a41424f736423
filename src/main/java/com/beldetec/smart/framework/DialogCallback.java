/*
 * Callback for a dialog's positive and negative choices, each given the dialog and an int
 * position.
 */
package com.beldetec.smart.framework;

import android.content.DialogInterface;

public interface DialogCallback {

    void onPositiveClick(DialogInterface dialog, int position);
    void onNegativeClick(DialogInterface dialog, int position);
}
