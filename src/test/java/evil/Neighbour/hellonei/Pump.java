package evil.Neighbour.hellonei;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, in real and in looper time, until a condition holds or the time is up. */
public final class Pump {

    private Pump() {
    }

    /**
     * True as soon as condition holds, else its value at the deadline. Each round moves looper
     * time 20 ms and sleeps 20 ms for other threads.
     */
    public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
