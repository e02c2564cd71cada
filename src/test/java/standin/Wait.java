package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cc.dornelia.cloudterracelibary.ble.client.MessageClient;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** Test helpers: wait for the app's threads, and a fresh MessageClient singleton per test. */
public final class Wait {
    private Wait() {
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void freshMessageClient() throws Exception {
        Field field = MessageClient.class.getDeclaredField("instance");
        field.setAccessible(true);
        Object old = field.get(null);
        if (old != null) {
            for (Field f : MessageClient.class.getDeclaredFields()) {
                if (ExecutorService.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    ((ExecutorService) f.get(old)).shutdownNow();
                }
            }
        }
        field.set(null, null);
    }
}
