package cc.dornelia.cloudterrace.ui.main;

import static standin.TestHost.icon;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.widget.TrackView;
import cc.dornelia.cloudterracelibary.ble.client.MessageClient;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.util.OrientationManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ShadowPhoneCamera;
import standin.ShadowPhoneSensors;
import standin.StandInGimbal;
import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class GimbalOnMainScreenTest {

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /**
     * Records every ActionType posted on the default EventBus.
     */
    public static class EventSpy {
        private final List<Object> events;

        EventSpy(List<?> events) {
            this.events = (List<Object>) events;
        }

        @Subscribe
        public void on(ActionType event) {
            events.add(event);
        }
    }

    @Test
    public void connectsAndDisconnectsFromTheBluetoothButton() throws Exception {
        Activity activity = TestHost.startApp();
        TestHost.connect(activity);
        // Waits for a first message in group 8 as a sign that the link is fully up.
        TestHost.until(() -> !StandInGimbal.get().received(8).isEmpty());
        // The closed device dialog no longer hears the phone turn; the preview still does.
        assertEquals(1, ReflectionHelpers.<List<?>>getField(OrientationManager.getInstance(), "rotationListeners").size());
        // A second press of the Bluetooth button disconnects; the icon goes back to plain and the
        // lock is released.
        activity.findViewById(R.id.menu_ble).performClick();
        TestHost.until(() -> !MessageClient.getInstance().isConnected());
        TestHost.until(() -> icon(activity, R.id.menu_ble) == R.mipmap.bluetooth);
        assertFalse(CaptureState.getInstance().isLocked());
    }

    @Test
    public void traceNeedsTheGimbalAndTogglesTracking() throws Exception {
        Activity activity = TestHost.startApp();
        View trace = activity.findViewById(R.id.menu_trace);
        // Without a gimbal, trace only shows a notice toast.
        trace.performClick();
        assertEquals(activity.getString(R.string.notice),
                ((TextView) activity.findViewById(R.id.main_toast_view)).getText().toString());
        TestHost.connect(activity);
        trace.performClick();
        assertEquals(R.mipmap.follow_h, icon(activity, R.id.menu_trace));
        TestHost.until(() -> StandInGimbal.get().received(1).size() == 1);
        trace.performClick();
        assertEquals(R.mipmap.follow, icon(activity, R.id.menu_trace));
        TestHost.until(() -> StandInGimbal.get().received(1).size() == 2);
        // Turning tracking on sends {1} and turning it off sends {2}, in group 1.
        assertArrayEquals(new byte[]{1}, StandInGimbal.get().received(1).get(0).getContent());
        assertArrayEquals(new byte[]{2}, StandInGimbal.get().received(1).get(1).getContent());
        assertFalse(CaptureState.getInstance().isTracking());
    }

    @Test
    public void anUnansweredToggleTurnsTrackingOff() throws Exception {
        Activity activity = TestHost.startApp();
        TestHost.connect(activity);
        // A muted gimbal receives messages but doesn't answer them.
        StandInGimbal.get().setMuted(true);
        activity.findViewById(R.id.menu_trace).performClick();
        // Tracking turns on at once and is expected to be turned off again when no answer comes.
        assertTrue(CaptureState.getInstance().isTracking());
        TestHost.until(() -> !CaptureState.getInstance().isTracking()
                && icon(activity, R.id.menu_trace) == R.mipmap.follow);
    }

    @Test
    public void theGimbalsZoomButtonsZoomTheCamera() throws Exception {
        Activity activity = TestHost.startApp();
        TestHost.connect(activity);
        // Key 13 with value 1 zooms in one step; value 2 zooms back out.
        StandInGimbal.get().press(13, (byte) 1);
        TestHost.until(() -> CameraManager.getInstance().getZoom() == 1);
        StandInGimbal.get().press(13, (byte) 2);
        TestHost.until(() -> CameraManager.getInstance().getZoom() == 0);
    }

    @Test
    public void aDroppedLinkResetsTheScreen() throws Exception {
        Activity activity = TestHost.startApp();
        List<ActionType> events = new CopyOnWriteArrayList<>();
        EventBus.getDefault().register(new EventSpy(events));
        TestHost.connect(activity);
        activity.findViewById(R.id.menu_trace).performClick();
        StandInGimbal.get().dropLink();
        // A dropped link is expected to post ACTION_CONNECT_ERROR and reset the Bluetooth icon,
        // trace icon, lock and tracking.
        TestHost.until(() -> events.contains(ActionType.ACTION_CONNECT_ERROR));
        TestHost.until(() -> icon(activity, R.id.menu_ble) == R.mipmap.bluetooth);
        assertEquals(R.mipmap.follow, icon(activity, R.id.menu_trace));
        assertFalse(CaptureState.getInstance().isLocked());
        assertFalse(CaptureState.getInstance().isTracking());
    }

    @Test
    public void aBoxDrawnWhileTracingIsFollowedAndTheGimbalAimed() throws Exception {
        Activity activity = TestHost.startApp();
        // The phone is held at 90 degrees, and rotateRect leaves rectangles unturned at that
        // orientation.
        ShadowPhoneSensors.hold(90);
        TestHost.connect(activity);
        activity.findViewById(R.id.menu_trace).performClick();
        View surface = activity.findViewById(R.id.fragment_camera_preview_camera_surface_view);
        TrackView track = activity.findViewById(R.id.fragment_camera_preview_track_view);
        MainScreenTest.touch(surface, MotionEvent.ACTION_DOWN, 0, 500, 300);
        MainScreenTest.touch(surface, MotionEvent.ACTION_MOVE, 50, 560, 360);
        MainScreenTest.touch(surface, MotionEvent.ACTION_MOVE, 100, 900, 700);
        MainScreenTest.touch(surface, MotionEvent.ACTION_UP, 150, 900, 700);
        // The box spans from the first move point (560,360) to the last (900,700), not from the
        // down point; the array is left, right, top, bottom.
        assertArrayEquals(new int[]{560, 900, 360, 700}, track.getTrackPosition());

        ShadowPhoneCamera.feed(ShadowPhoneCamera.frame(1920, 1080, 630, 430, 200));
        ShadowPhoneCamera.feed(ShadowPhoneCamera.frame(1920, 1080, 670, 450, 200));
        TestHost.until(() -> track.getTrackStatus() == TrackView.TrackStatus.TRACK_SUCCESS);
        // The target moves by 40 and 20 between the two frames (670-630, 450-430), and the box
        // follows by the same amount.
        assertArrayEquals(new int[]{600, 940, 380, 720}, track.getTrackPosition());
        TestHost.until(() -> !StandInGimbal.get().received(2).isEmpty());
        byte[] aim = StandInGimbal.get().received(2).get(0).getContent();
        assertEquals(1, aim[4]);
        // Little-endian shorts: x in bytes 0-1 and y in bytes 2-3, with byte 4 set to 1 while the
        // target is found.
        int x = (aim[0] & 0xFF) | (aim[1] & 0xFF) << 8;
        int y = (aim[2] & 0xFF) | (aim[3] & 0xFF) << 8;
        // The box centre is (770,550), from (600+940)/2 and (380+720)/2; x is sent as per-mille of
        // the view width counted from the right edge, and y as per-mille of the height.
        assertEquals((track.getWidth() - 770) * 1000 / track.getWidth(), x);
        assertEquals(550 * 1000 / track.getHeight(), y);

        // An empty frame loses the target, so an aim message with byte 4 equal to 0 follows.
        ShadowPhoneCamera.feed(ShadowPhoneCamera.frame(1920, 1080, 0, 0, 0));
        TestHost.until(() -> track.getTrackStatus() == TrackView.TrackStatus.TRACK_FAIL);
        TestHost.until(() -> StandInGimbal.get().received(2).stream().anyMatch(m -> m.getContent()[4] == 0));

        // Turning trace off sends the second group-1 message and clears the track view's status.
        activity.findViewById(R.id.menu_trace).performClick();
        assertEquals(R.mipmap.follow, icon(activity, R.id.menu_trace));
        TestHost.until(() -> StandInGimbal.get().received(1).size() == 2);
        assertEquals(TrackView.TrackStatus.NONE, track.getTrackStatus());
    }
}
