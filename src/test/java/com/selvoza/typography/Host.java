package com.selvoza.typography;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** What the tests share: letting the app's asynchronous work finish on the host's main looper. */
public class Host {

    /** Idles the main looper until the condition holds (10 s at most); returns whether it held. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall time, and the loop body runs once before it is checked, so the
        // condition is always tested after at least one idle.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            // The pause gives background threads time to make progress between idles.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
