package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** Test helpers: wait for the app's threads; forget the app's singletons after each test. */
public final class TestHost {
    private static final String[] SINGLETONS = {
            "cc.dornelia.cloudterracelibary.ble.client.MessageClient",
            "cc.dornelia.cloudterracelibary.camera.CameraManager",
            "cc.dornelia.cloudterracelibary.camera.CameraController",
            "cc.dornelia.cloudterracelibary.util.OrientationManager",
            "cc.dornelia.cloudterracelibary.util.VideoRecorder",
            "cc.dornelia.cloudterrace.data.CaptureState",
            "cc.dornelia.cloudterrace.data.PictureMode",
            "cc.dornelia.cloudterrace.data.VideoMode",
            "cc.dornelia.cloudterrace.data.TimelapseMode",
            "cc.dornelia.cloudterrace.data.PanoramaMode",
            "cc.dornelia.cloudterrace.data.MotionTimelapseData",
            "cc.dornelia.cloudterrace.data.actionlock.ActionLockManager",
    };

    private TestHost() {
    }

    /** Starts the launcher activity from the manifest's launcher intent, as a phone does. */
    public static Activity startApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launch).setup().get();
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

    /** Forgets the app's singletons (stopping MessageClient's threads), so the next test starts anew. */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            Object old = field.get(null);
            if (old != null) {
                for (Field f : old.getClass().getDeclaredFields()) {
                    if (ExecutorService.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        ((ExecutorService) f.get(old)).shutdownNow();
                    }
                }
            }
            field.set(null, null);
        }
        StandInGimbal.reset();
        ShadowPhoneCamera.current = null;
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
