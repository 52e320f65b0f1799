package com.midenix.numberschallenge;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app hands work to its own threads (Thread.sleep, then runOnUiThread): a test waits for
 * them in real time and then runs what they posted to the main looper.
 */
public class TestSupport {

    public static void waitForMainLooper(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        fail("condition not reached in 5 s");
    }
}
