/*
 * Called by BaseDrawerActivity's layout check when the soft keyboard is judged shown or hidden.
 */
package com.beldetec.smart.framework;

public interface KeyboardListener {

    void onKeyboardShown();
    void onKeyboardHidden();
}
