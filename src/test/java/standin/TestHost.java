/*
 * Shared helpers for the Robolectric tests: they open the app as a launcher would, connect to
 * StandInGimbal through the main screen's Bluetooth menu and device dialog, drag the mode wheel,
 * wait on conditions while advancing the main looper, and reset shared state between tests. until
 * is the waiting step the other helpers and the tests rely on, since the app's replies come from
 * other threads and through posted main-thread work. reset must run after each test: it stops the
 * executors held by the listed singletons, clears their instance fields, and clears StandInGimbal,
 * the shadow camera and recorder statics and the default EventBus.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.widget.wheel.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** Test helpers: wait for the app's threads; forget the app's singletons after each test. */
public final class TestHost {
    /**
     * Fully qualified names of classes that each hold a static field named instance; reset fails
     * with NoSuchFieldException if a listed class lacks it.
     */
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
        // The activity class comes from the launch intent's component, so the tests open whatever
        // the manifest marks as launcher.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Lets 200 ms of main-looper time pass, so work the activity posted during startup runs
        // before the caller continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    /** The resource the image view's drawable was made from. */
    public static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps menu_ble with Bluetooth off, grants the request, picks the gimbal from the dialog. */
    public static void connect(Activity activity) {
        // Bluetooth starts disabled so that tapping menu_ble must ask to enable it; the request is
        // checked, then the adapter is switched on and the request is answered with RESULT_OK.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        activity.findViewById(R.id.menu_ble).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.listdevice);
        // The list is measured and laid out at 800 by 800 on every poll, since RecyclerView
        // creates child views only during layout; a child appears once a found device is in its
        // adapter.
        TestHost.until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 800);
            return list.getChildCount() > 0;
        });
        TextView name = list.getChildAt(0).findViewById(R.id.device_name);
        assertEquals(StandInGimbal.NAME, name.getText().toString());
        name.performClick();
        // Picking a device closes the dialog and shows the progress view, which must be hidden
        // again once the connection locks CaptureState and the menu icon turns to bluetooth_h.
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout_progress).getVisibility());
        TestHost.until(() -> CaptureState.getInstance().isLocked());
        TestHost.until(() -> icon(activity, R.id.menu_ble) == R.mipmap.bluetooth_h);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_layout_progress).getVisibility());
    }

    /** Drags the wheel by the given number of items (positive: towards later modes). */
    public static void dragWheel(Activity activity, int items) {
        WheelView wheel = activity.findViewById(R.id.fragment_camera_mode_weel);
        // One item's height is the step; a positive count moves the finger up by items * step in
        // two halves 500 ms apart, then lifts there: with items 2 and 100-pixel items, the drag
        // ends 200 pixels above the centre.
        float step = wheel.getItemsLayout().getChildAt(0).getHeight();
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 20, y - items * step / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 20, y - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 20, y - items * step, 0));
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds, for at most 10 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Advances the main looper's clock by 10 ms and runs work due by then before each
            // check, so even a condition that already holds costs one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is wall-clock time, not looper time, since progress also depends on the
            // app's background threads.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A real sleep gives those threads time to run between checks.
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
                // Only fields declared on the instance's own class are searched; each
                // ExecutorService found is stopped with shutdownNow before the instance is
                // dropped.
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
        ShadowPhoneCamera.backId = 0;
        ShadowPhoneRecorder.busy = false;
        // Clearing EventBus's default instance drops every subscriber registered during the test;
        // EventBus.getDefault builds a new bus when it is null.
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
