/*
 * Robolectric tests that drive CloudTerraceSettingActivity against StandInGimbal, which records
 * every message it receives by command id and holds the battery, switch, level, version and silent
 * state the screen reads and writes. Most tests first connect through the main screen with
 * openConnected, then click views and use TestHost.until to wait for the asynchronous round trip.
 * Each test then checks both the gimbal's recorded messages or state and what the screen shows.
 * Helpers read the latest toast, a view's text colour and the content of the last message of a
 * command, and tearDown resets shared state so each test starts disconnected.
 */
package cc.dornelia.cloudterrace.ui.terrace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.actionlock.ActionLockManager;
import cc.dornelia.cloudterrace.ui.main.lock.LockType;
import cc.dornelia.cloudterrace.widget.MySwitch;
import cc.dornelia.cloudterracelibary.ble.message.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInGimbal;
import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class GimbalSettingsTest {
    /**
     * Text colour a level view takes when chosen; choosing another view in the same row turns this
     * one back to white, as the level test checks.
     */
    private static final int HIGHLIGHT = Color.parseColor("#5FD2FF");

    @After
    public void tearDown() throws Exception {
        // Without this, the connected MessageClient, any pushed lock and StandInGimbal's recorded
        // messages would carry into the next test.
        TestHost.reset();
    }

    /** Connects the gimbal from the main screen, then opens the gimbal settings screen. */
    private static ActivityController<CloudTerraceSettingActivity> openConnected() throws Exception {
        TestHost.connect(TestHost.startApp());
        ActivityController<CloudTerraceSettingActivity> screen =
                Robolectric.buildActivity(CloudTerraceSettingActivity.class).setup().visible();
        // The screen queries the gimbal when it starts; waiting for at least one command 16 and
        // one command 22 means its opening queries have gone out before a test clicks anything.
        TestHost.until(() -> StandInGimbal.get().received(16).size() >= 1
                && StandInGimbal.get().received(22).size() >= 1);
        return screen;
    }

    private static String toast() {
        // Reads the R.id.message view inside the latest toast's own view, which the app's toasts
        // carry; it fails if no toast has been shown yet.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    private static int color(CloudTerraceSettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getCurrentTextColor();
    }

    private static byte[] last(int command) {
        List<Message> sent = StandInGimbal.get().received(command);
        // Throws IndexOutOfBoundsException when nothing of that command was received, so callers
        // wait for the message first.
        return sent.get(sent.size() - 1).getContent();
    }

    @Test
    public void opensWithWhatTheGimbalHolds() throws Exception {
        // Values are set on StandInGimbal before connecting, so its replies to the screen's
        // opening queries carry them.
        StandInGimbal.get().battery = 57;
        StandInGimbal.get().switches = 0x05;
        StandInGimbal.get().version = new byte[]{10, 1, (byte) 168, (byte) 192};
        CloudTerraceSettingActivity screen = openConnected().get();
        // These are asserted without waiting, so each must already have gone out by the time
        // openConnected has seen commands 16 and 22.
        for (int command : new int[]{9, 10, 30, 20, 19, 21, 22, 16}) {
            assertFalse("asks " + command, StandInGimbal.get().received(command).isEmpty());
        }
        TestHost.until(() -> "57%".contentEquals(((TextView) screen.findViewById(R.id.textView19)).getText()));
        // The four version bytes are shown in reverse order as unsigned decimals joined by dots:
        // {10, 1, 168, 192} becomes 192.168.1.10.
        TestHost.until(() -> "192.168.1.10".contentEquals(((TextView) screen.findViewById(R.id.textView15)).getText()));
        TestHost.until(() -> "4321:8765:163219".contentEquals(((TextView) screen.findViewById(R.id.textView31)).getText()));
        TestHost.until(() -> ((MySwitch) screen.findViewById(R.id.switch2)).isSwitchOn());
        assertFalse(((MySwitch) screen.findViewById(R.id.switch1)).isSwitchOn());
        assertTrue(((MySwitch) screen.findViewById(R.id.switch3)).isSwitchOn());
        // The highlights change only after the gimbal's replies arrive, so this waits rather than
        // asserting at once.
        TestHost.until(() -> color(screen, R.id.v1) == HIGHLIGHT && color(screen, R.id.v7) == HIGHLIGHT
                && color(screen, R.id.v13) == HIGHLIGHT && color(screen, R.id.v19) == HIGHLIGHT);
        assertEquals(StandInGimbal.NAME, ((TextView) screen.findViewById(R.id.DeviceName)).getText().toString());
    }

    @Test
    public void withoutTheGimbalNothingIsSentAndSilentAsksToConnect() {
        // The gimbal is never connected here; the screen is opened on its own.
        CloudTerraceSettingActivity screen = Robolectric.buildActivity(CloudTerraceSettingActivity.class).setup().get();
        screen.findViewById(R.id.cloud_terrace_setting_silent).performClick();
        assertEquals(screen.getString(R.string.notice), toast());
        // received holds every message of any command, so an empty list means the click sent
        // nothing at all.
        assertTrue(StandInGimbal.get().received.isEmpty());
    }

    @Test
    public void theJoystickSendsPanAndTiltAndTheCentreOnRelease() throws Exception {
        CloudTerraceSettingActivity screen = openConnected().get();
        View rocker = screen.findViewById(R.id.rocker);
        View window = screen.getWindow().getDecorView();
        // Forces one draw pass over the whole window before any touch reaches the rocker.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        float centre = rocker.getWidth() / 2f;
        float radius = centre;
        // A DOWN and then nine MOVEs, all at half a radius right of the centre and a quarter
        // radius above it.
        for (int i = 0; i < 10; i++) {
            rocker.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    centre + radius / 2, centre - radius / 4, 0));
        }
        TestHost.until(() -> !StandInGimbal.get().received(23).isEmpty());
        // Two little-endian 16-bit values, -250 then 500, matching the quarter-radius upward and
        // half-radius rightward offsets at 1000 per radius; -250 >> 8 is -1, so the high byte of
        // -250 is 0xFF.
        assertArrayEquals(new byte[]{(byte) (-250 & 0xFF), (byte) (-250 >> 8), (byte) (500 & 0xFF), (byte) (500 >> 8)}, last(23));
        // Lifting the finger must send one more command 23 with zero on both axes.
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, centre + radius / 2, centre, 0));
        TestHost.until(() -> StandInGimbal.get().received(23).size() == 2);
        assertArrayEquals(new byte[]{0, 0, 0, 0}, last(23));
        for (int i = 0; i < 10; i++) {
            rocker.dispatchTouchEvent(MotionEvent.obtain(0, 30 + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    centre + radius / 2, centre - radius / 4, 0));
        }
        TestHost.until(() -> StandInGimbal.get().received(23).size() == 3);
        // A cancelled gesture must end like a release, with a fourth command 23 that is all zeros.
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, centre + radius / 2, centre, 0));
        TestHost.until(() -> StandInGimbal.get().received(23).size() == 4);
        assertArrayEquals(new byte[]{0, 0, 0, 0}, last(23));
    }

    @Test
    public void silentModeCalibratesAndIsLeftWithTheScreen() throws Exception {
        ActivityController<CloudTerraceSettingActivity> controller = openConnected();
        CloudTerraceSettingActivity screen = controller.get();
        // Calibrating outside silent mode must fail with a toast and send no command 18.
        screen.findViewById(R.id.button2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.calibration_fail), toast());
        assertTrue(StandInGimbal.get().received(18).isEmpty());

        screen.findViewById(R.id.cloud_terrace_setting_silent).performClick();
        // Entering silent mode sets the gimbal's silent flag; the toast that follows confirms the
        // screen handled the reply.
        TestHost.until(() -> StandInGimbal.get().silent);
        TestHost.until(() -> screen.getString(R.string.enter_silent_success).equals(toast()));
        screen.findViewById(R.id.button2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Either condition ends the wait; the next line then checks that command 18 went out with
        // content {1}.
        TestHost.until(() -> screen.getString(R.string.calibration_success).equals(toast()) || !StandInGimbal.get().silent);
        assertArrayEquals(new byte[]{1}, last(18));
        // After calibrating, the gimbal is expected to leave silent mode.
        TestHost.until(() -> !StandInGimbal.get().silent);

        screen.findViewById(R.id.cloud_terrace_setting_silent).performClick();
        TestHost.until(() -> StandInGimbal.get().silent);
        TestHost.until(() -> screen.getString(R.string.enter_silent_success).equals(toast()));
        // Destroying the screen while the gimbal is silent must take it out of silent mode.
        controller.pause().stop().destroy();
        TestHost.until(() -> !StandInGimbal.get().silent);
    }

    @Test
    public void patrolUpdateSwitchesAndLevelsReachTheGimbal() throws Exception {
        CloudTerraceSettingActivity screen = openConnected().get();
        screen.findViewById(R.id.button3).performClick();
        // button3 must send a command 24 message.
        TestHost.until(() -> !StandInGimbal.get().received(24).isEmpty());
        screen.findViewById(R.id.button).performClick();
        // Checked without waiting, so the toast must be shown during the click itself.
        assertEquals(screen.getString(R.string.update_notice4), toast());

        // switch1 must read on before switch2 and switch3 are clicked.
        TestHost.until(() -> ((MySwitch) screen.findViewById(R.id.switch1)).isSwitchOn());
        screen.findViewById(R.id.switch2).performClick();
        screen.findViewById(R.id.switch3).performClick();
        // Each switch click sends its own command 16 with first byte 2, so two clicks give two
        // such messages; the gimbal's switch byte must then read 0x15.
        TestHost.until(() -> StandInGimbal.get().received(16).stream().filter(m -> m.getContent()[0] == 2).count() == 2);
        TestHost.until(() -> StandInGimbal.get().switches == 0x15);
        TestHost.until(() -> ((MySwitch) screen.findViewById(R.id.switch2)).isSwitchOn()
                && ((MySwitch) screen.findViewById(R.id.switch3)).isSwitchOn());

        // Clicking v9 must set level index 1 to 80 through a two-byte command 20 whose second byte
        // is 80, and move the highlight from v7 to v9.
        screen.findViewById(R.id.v9).performClick();
        TestHost.until(() -> StandInGimbal.get().levels[1] == 80);
        assertTrue(StandInGimbal.get().received(20).stream().anyMatch(m -> m.getContent().length == 2 && m.getContent()[1] == 80));
        TestHost.until(() -> color(screen, R.id.v9) == HIGHLIGHT && color(screen, R.id.v7) == Color.WHITE);
        screen.findViewById(R.id.v20).performClick();
        // v20 must set level index 3 to 100.
        TestHost.until(() -> StandInGimbal.get().levels[3] == 100);
        TestHost.until(() -> color(screen, R.id.v20) == HIGHLIGHT);
    }

    @Test
    public void backClosesTheScreenAndFreesItsLock() throws Exception {
        // A lock is pushed first so the test can show that closing the screen releases it.
        ActionLockManager.getInstance().pushLock(LockType.CLOUD_TERRACE_SETTING_LOCK);
        ActivityController<CloudTerraceSettingActivity> controller =
                Robolectric.buildActivity(CloudTerraceSettingActivity.class).setup();
        controller.get().findViewById(R.id.imageView10).performClick();
        // The back view only starts finishing; the lock is checked only after the activity is
        // destroyed.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertFalse(ActionLockManager.getInstance().hasLock());
    }
}
