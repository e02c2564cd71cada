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
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.event.message.IntMessage;
import cc.dornelia.cloudterrace.ui.main.fragment.preview.CameraPreviewFragment;
import cc.dornelia.cloudterracelibary.camera.CameraManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.ShadowPhoneCamera;
import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    @Test
    public void startsFullScreenWithTheBackCameraPreviewing() throws Exception {
        Activity activity = TestHost.startApp();
        assertTrue(activity instanceof MainActivity);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(CameraManager.Facing.BACK, CameraManager.getInstance().getFacing());
        assertNotNull(ShadowPhoneCamera.previewing());
        CameraPreviewFragment preview = (CameraPreviewFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.camera_preview);
        assertTrue(preview.isResumed());
        assertEquals(View.VISIBLE, preview.getView().getVisibility());
    }

    @Test
    public void flashCyclesOffTorchAutoOff() throws Exception {
        Activity activity = TestHost.startApp();
        View flash = activity.findViewById(R.id.menu_flash);
        Camera camera = CameraManager.getInstance().getCamera();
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
        EventBus.getDefault().post(new IntMessage(R.string.notice));
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals(activity.getString(R.string.notice), toast.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, toast.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, toast.getVisibility());
    }
}
