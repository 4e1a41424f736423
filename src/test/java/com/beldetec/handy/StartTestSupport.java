package com.beldetec.handy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Lets the main looper run, 10 ms of its clock at a time, until the server's answer has been
 * handled.
 */
class StartTestSupport {

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800 && !condition.call(); i++) {
            // Advancing the clock also lets Picasso's delayed batches through.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
