/*
 * Polls a condition in a Robolectric test, running the main looper's queued tasks before each
 * check so that work posted to it by background threads lands first.
 */
package testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public final class Await {
    /** Runs the main looper while background threads work, until done holds; fails after 10 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms sleeps make up the 10 s limit.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }
}
