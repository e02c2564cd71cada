package cc.dornelia.cloudterrace.ui.main;

import static cc.dornelia.cloudterrace.ui.main.MainScreenTest.icon;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterracelibary.ble.client.MessageClient;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.ActionType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInGimbal;
import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class GimbalOnMainScreenTest {

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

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

    /** Taps menu_ble with Bluetooth off, grants the request, picks the gimbal from the dialog. */
    static void connect(Activity activity) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        activity.findViewById(R.id.menu_ble).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.listdevice);
        TestHost.until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 800);
            return list.getChildCount() > 0;
        });
        TextView name = list.getChildAt(0).findViewById(R.id.device_name);
        assertEquals(StandInGimbal.NAME, name.getText().toString());
        name.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout_progress).getVisibility());
        TestHost.until(() -> CaptureState.getInstance().isLocked());
        TestHost.until(() -> icon(activity, R.id.menu_ble) == R.mipmap.bluetooth_h);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_layout_progress).getVisibility());
    }

    @Test
    public void connectsAndDisconnectsFromTheBluetoothButton() throws Exception {
        Activity activity = TestHost.startApp();
        connect(activity);
        TestHost.until(() -> !StandInGimbal.get().received(8).isEmpty());
        activity.findViewById(R.id.menu_ble).performClick();
        TestHost.until(() -> !MessageClient.getInstance().isConnected());
        TestHost.until(() -> icon(activity, R.id.menu_ble) == R.mipmap.bluetooth);
        assertFalse(CaptureState.getInstance().isLocked());
    }

    @Test
    public void traceNeedsTheGimbalAndTogglesTracking() throws Exception {
        Activity activity = TestHost.startApp();
        View trace = activity.findViewById(R.id.menu_trace);
        trace.performClick();
        assertEquals(activity.getString(R.string.notice),
                ((TextView) activity.findViewById(R.id.main_toast_view)).getText().toString());
        connect(activity);
        trace.performClick();
        assertEquals(R.mipmap.follow_h, icon(activity, R.id.menu_trace));
        TestHost.until(() -> StandInGimbal.get().received(1).size() == 1);
        trace.performClick();
        assertEquals(R.mipmap.follow, icon(activity, R.id.menu_trace));
        TestHost.until(() -> StandInGimbal.get().received(1).size() == 2);
        assertArrayEquals(new byte[]{1}, StandInGimbal.get().received(1).get(0).getContent());
        assertArrayEquals(new byte[]{2}, StandInGimbal.get().received(1).get(1).getContent());
        assertFalse(CaptureState.getInstance().isRecording());
    }

    @Test
    public void anUnansweredToggleTurnsTrackingOff() throws Exception {
        Activity activity = TestHost.startApp();
        connect(activity);
        StandInGimbal.get().setMuted(true);
        activity.findViewById(R.id.menu_trace).performClick();
        assertTrue(CaptureState.getInstance().isRecording());
        TestHost.until(() -> !CaptureState.getInstance().isRecording()
                && icon(activity, R.id.menu_trace) == R.mipmap.follow);
    }

    @Test
    public void theGimbalsZoomButtonsZoomTheCamera() throws Exception {
        Activity activity = TestHost.startApp();
        connect(activity);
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
        connect(activity);
        activity.findViewById(R.id.menu_trace).performClick();
        StandInGimbal.get().dropLink();
        TestHost.until(() -> events.contains(ActionType.ACTION_CONNECT_ERROR));
        TestHost.until(() -> icon(activity, R.id.menu_ble) == R.mipmap.bluetooth);
        assertEquals(R.mipmap.follow, icon(activity, R.id.menu_trace));
        assertFalse(CaptureState.getInstance().isLocked());
        assertFalse(CaptureState.getInstance().isRecording());
    }
}
