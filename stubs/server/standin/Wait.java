package standin;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Part of a Robolectric run: lets the main looper run what other threads (network, downloads,
 * timers) post to it until a condition holds.
 */
public final class Wait {

    private Wait() {
    }

    /**
     * Lets time pass (100 ms of the main looper's clock per step) until the condition holds; false
     * when the real time ran out.
     */
    public static boolean until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
