/*
 * Robolectric tests of the main camera screen. Each test starts the app through TestHost.startApp,
 * and TestHost.reset runs after every test. The tests check the launch state: full screen, the
 * back camera previewing and the preview fragment resumed. They also check that recreating the
 * activity leaves the listener counts of the orientation and BLE singletons unchanged, that the
 * flash button cycles through three modes, and how long the posted toast stays up. The rest drive
 * touch handling on the preview surface: touch builds multi-pointer MotionEvents from flat
 * coordinate lists, so taps, swipes and pinches replay with explicit event times. Timed effects
 * are reached by advancing the main looper's clock by hand.
 */
package cc.dornelia.cloudterrace.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.event.message.IntMessage;
import cc.dornelia.cloudterrace.ui.main.fragment.preview.CameraPreviewFragment;
import cc.dornelia.cloudterrace.widget.VerticalSeekBar;
import cc.dornelia.cloudterracelibary.ble.client.MessageClient;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.util.OrientationManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import standin.ShadowPhoneCamera;
import standin.ShadowPhoneSensors;
import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs after each test, whether it passed or failed, so every test begins from TestHost's
     * starting state.
     */
    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void startsFullScreenWithTheBackCameraPreviewing() throws Exception {
        Activity activity = TestHost.startApp();
        assertTrue(activity instanceof MainActivity);
        // FLAG_FULLSCREEN is one bit of the window's flags, so a non-zero AND means the window was
        // made full screen.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(CameraManager.Facing.BACK, CameraManager.getInstance().getFacing());
        assertNotNull(ShadowPhoneCamera.previewing());
        // The fragment is looked up by its container id in the support fragment manager, so a
        // wrong type or a missing fragment fails the test here.
        CameraPreviewFragment preview = (CameraPreviewFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.camera_preview);
        assertTrue(preview.isResumed());
        assertEquals(View.VISIBLE, preview.getView().getVisibility());
    }

    @Test
    public void aPhoneThatListsItsFrontCameraFirstStillStartsOnTheBackOne() throws Exception {
        // Set before startApp so the camera the app opens during launch already sees the back
        // camera at id 1. previewing() then returns the instance the app opened, and its id field
        // is read by reflection.
        ShadowPhoneCamera.backId = 1;
        TestHost.startApp();
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(ShadowPhoneCamera.previewing(), "id"));
    }

    /** How many listeners the orientation and BLE singletons hold. */
    private static int listeners() {
        // The three lists are private fields read by reflection, so a renamed field makes this
        // throw instead of counting zero.
        Object orientation = OrientationManager.getInstance();
        Object client = MessageClient.getInstance();
        return ReflectionHelpers.<List<?>>getField(orientation, "axisListeners").size()
                + ReflectionHelpers.<List<?>>getField(orientation, "rotationListeners").size()
                + ReflectionHelpers.<List<?>>getField(client, "connectionListeners").size();
    }

    @Test
    public void aRecreatedScreenLeavesNoListenerOfTheOldOneBehind() throws Exception {
        // setup() drives the activity through create, start, resume and visible, so all its
        // listeners are registered before the first count.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        int registered = listeners();
        // recreate() destroys this instance and builds a new one. An equal count means the old
        // instance removed as many listeners as the new one added.
        controller.recreate();
        assertEquals(registered, listeners());
    }

    @Test
    public void flashCyclesOffTorchAutoOff() throws Exception {
        Activity activity = TestHost.startApp();
        View flash = activity.findViewById(R.id.menu_flash);
        Camera camera = CameraManager.getInstance().getCamera();
        // Three clicks cycle torch, auto, then off, and the icon changes with each. The parameters
        // are re-read after every click, so each check sees the mode the app last set.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.mipmap.flashlampon, TestHost.icon(activity, R.id.menu_flash));
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera.getParameters().getFlashMode());
        assertEquals(R.mipmap.flashlampauto, TestHost.icon(activity, R.id.menu_flash));
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.mipmap.flashlampoff, TestHost.icon(activity, R.id.menu_flash));
    }

    @Test
    public void aPostedToastShowsForThreeSeconds() throws Exception {
        Activity activity = TestHost.startApp();
        TextView toast = activity.findViewById(R.id.main_toast_view);
        // Posting on the default EventBus shows the toast and its text at once, with no looper
        // idling.
        EventBus.getDefault().post(new IntMessage(R.string.notice));
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals(activity.getString(R.string.notice), toast.getText().toString());
        // After 2.9 s of looper time the toast is still up, and 0.2 s later (3.1 s in all) it is
        // gone. It therefore hides between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, toast.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, toast.getVisibility());
    }

    /**
     * Sends one touch event to the view, with one pointer per x,y pair in xy and pointer ids 0, 1
     * and so on in order; an odd last value is dropped by the integer division. Each event uses
     * down time 0 and the given event time, so a gesture is one call per action with rising times.
     */
    static void touch(View view, int action, long time, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Zero meta state, button state, device, edge flags, source and flags, with precision 1;
        // dispatchTouchEvent routes the event to the view's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aTapFocusesAndMetersThereAndTheBarsSetExposureAndZoom() throws Exception {
        Activity activity = TestHost.startApp();
        // Called before any touch; each test in this class that touches the preview holds the
        // sensors at 90 first.
        ShadowPhoneSensors.hold(90);
        View surface = activity.findViewById(R.id.fragment_camera_preview_camera_surface_view);
        View focus = activity.findViewById(R.id.fragment_camera_preview_focus_rotate_layout);
        Camera.Parameters parameters = CameraManager.getInstance().getCamera().getParameters();
        // A tap at (960, 540) puts both focus and metering at a 300-unit box around 0, the middle
        // of Camera.Area's -1000..1000 space. The tap also shows the focus indicator.
        touch(surface, MotionEvent.ACTION_DOWN, 0, 960, 540);
        touch(surface, MotionEvent.ACTION_UP, 100, 960, 540);
        assertEquals(new Rect(-150, -150, 150, 150), parameters.getFocusAreas().get(0).rect);
        assertEquals(new Rect(-150, -150, 150, 150), parameters.getMeteringAreas().get(0).rect);
        assertEquals(View.VISIBLE, focus.getVisibility());
        // A tap near the far corner, (1900, 1060), still gives a 300-unit box, but one that ends
        // at the 1000 bound: (700, 700) to (1000, 1000).
        touch(surface, MotionEvent.ACTION_DOWN, 150, 1900, 1060);
        touch(surface, MotionEvent.ACTION_UP, 160, 1900, 1060);
        assertEquals(new Rect(700, 700, 1000, 1000), parameters.getFocusAreas().get(0).rect);

        VerticalSeekBar brightness = activity.findViewById(R.id.fragment_camera_preview_bright_seek_bar);
        // The exposure bar spans 0..24, and progress 20 reads back as compensation 8.
        assertEquals(24, brightness.getMax());
        brightness.setProgress(20);
        assertEquals(8, parameters.getExposureCompensation());
        // A one-finger drag upward by 120 px (y 540 to 420) over two moves raises compensation by
        // one, from 8 to 9, instead of focusing.
        touch(surface, MotionEvent.ACTION_DOWN, 200, 960, 540);
        touch(surface, MotionEvent.ACTION_MOVE, 250, 960, 480);
        touch(surface, MotionEvent.ACTION_MOVE, 300, 960, 420);
        touch(surface, MotionEvent.ACTION_UP, 350, 960, 420);
        assertEquals(9, parameters.getExposureCompensation());
        // Five seconds of looper time hide the focus indicator the taps showed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, focus.getVisibility());

        SeekBar zoom = activity.findViewById(R.id.fragment_camera_preview_zoom_seek_bar);
        // Zoom progress maps straight to the camera's zoom index: progress 10 gives zoom 10.
        assertEquals(30, zoom.getMax());
        zoom.setProgress(10);
        assertEquals(10, parameters.getZoom());
        // A second finger lands 100 px to the right of the first. Spreading the two fingers to 260
        // px apart raises zoom from 10 to 14. That change is applied only once the main looper
        // runs, hence the idle before the check.
        touch(surface, MotionEvent.ACTION_DOWN, 400, 900, 540);
        touch(surface, MotionEvent.ACTION_POINTER_2_DOWN, 410, 900, 540, 1000, 540);
        touch(surface, MotionEvent.ACTION_MOVE, 450, 820, 540, 1080, 540);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(14, parameters.getZoom());
    }
}
