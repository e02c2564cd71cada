/*
 * Robolectric tests of the capture flow on the main screen: the mode wheel, the shutter in each
 * mode, the camera switch, the gallery button and the gimbal's buttons. Each test starts the app
 * through TestHost, often connects StandInGimbal, then drives the five-slot mode menu. It then
 * waits with TestHost.until for a visible effect: the toast text, the shutter icon, rows in the
 * media DAO, messages the gimbal received, or the ActionLockManager lock a capture holds while it
 * runs. Counted from the starting video mode, the wheel offsets used here reach panorama at -2,
 * picture at -1, timelapse at +1 and motion timelapse at +2. blockStorage makes the save folder
 * unwritable, to check that failed saves add no record and free the lock.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.mode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dornelia.cloudterrace.DO.MediaFileInfo;
import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.RigietApp;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.data.MotionTimelapseData;
import cc.dornelia.cloudterrace.data.PanoramaMode;
import cc.dornelia.cloudterrace.data.PictureMode;
import cc.dornelia.cloudterrace.data.TimelapseMode;
import cc.dornelia.cloudterrace.data.actionlock.ActionLockManager;
import cc.dornelia.cloudterrace.ui.gallery.GalleryActivity;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.data.model.RecordState;
import cc.dornelia.cloudterracelibary.data.model.VideoSize;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import standin.ShadowPhoneCamera;
import standin.ShadowPhoneRecorder;
import standin.ShadowPhoneSensors;
import standin.StandInGimbal;
import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /**
     * Waits until the mode menu has all five children, then returns one slot. The tests use slot 0
     * for the gallery, 2 for the shutter and 4 for the camera switch.
     */
    private static View menu(Activity activity, int slot) {
        ViewGroup menu = activity.findViewById(R.id.fragment_mode_menu_list);
        TestHost.until(() -> menu.getChildCount() == 5);
        return menu.getChildAt(slot);
    }

    /** Waits until the main screen's toast shows the given text. */
    private static void untilToast(Activity activity, int text) {
        TextView toast = activity.findViewById(R.id.main_toast_view);
        // contentEquals compares the resolved string with whatever CharSequence the view holds, so
        // any text type in the view matches.
        TestHost.until(() -> activity.getString(text).contentEquals(toast.getText()));
    }

    private static List<MediaFileInfo> records() {
        // Loads every row of the media table, so each count includes records from all earlier
        // captures in the same test.
        return RigietApp.getInstance().getDaoSession().getMediaFileInfoDao().loadAll();
    }

    private static int shutterDrawable(Activity activity) {
        // The shutter icon is identified by the resource id Robolectric recorded when its drawable
        // was created.
        return shadowOf(((ImageView) menu(activity, 2)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theWheelChoosesTheModeUnlessACaptureHoldsItsLock() throws Exception {
        Activity activity = TestHost.startApp();
        // The app starts in video mode, with a 1080P preview and the plain video shutter icon.
        assertEquals(CameraMode.MODE_VIDEO, CaptureState.getInstance().getMode());
        assertEquals(VideoSize.SIZE_1080P, CameraManager.getInstance().getPreviewSize());
        assertEquals(R.mipmap.takevideo, shutterDrawable(activity));
        // One step forward reaches timelapse, which switches the preview to 720P and the shutter
        // to its timelapse icon.
        TestHost.dragWheel(activity, 1);
        assertEquals(CameraMode.MODE_TIMELAPSE, CaptureState.getInstance().getMode());
        assertEquals(VideoSize.SIZE_720P, CameraManager.getInstance().getPreviewSize());
        assertEquals(R.mipmap.record_delay, shutterDrawable(activity));
        TestHost.dragWheel(activity, -2);
        assertEquals(CameraMode.MODE_PICTURE, CaptureState.getInstance().getMode());
        assertEquals(R.drawable.take_pic_button_click, shutterDrawable(activity));
        // With a 3 s self-timer the shutter starts a countdown that holds the capture lock. The
        // wheel drag that follows therefore leaves the mode on picture.
        PictureMode.getInstance().setDelaySeconds(3);
        menu(activity, 2).performClick();
        TestHost.dragWheel(activity, 1);
        assertEquals(CameraMode.MODE_PICTURE, CaptureState.getInstance().getMode());
        // The countdown's timer outlives the test unless its picture is taken here.
        TestHost.until(() -> records().size() == 1);
    }

    @Test
    public void aSwipeOnThePreviewMovesToTheNextMode() throws Exception {
        Activity activity = TestHost.startApp();
        ShadowPhoneSensors.hold(90);
        View preview = activity.findViewById(R.id.fragment_camera_preview_camera_surface_view);
        // All four events share one down time and a single pointer; the finger moves 120 px down
        // the preview within 100 ms.
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 300, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 900, 360, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, 900, 420, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 900, 420, 0));
        // The swipe advances one mode, from video to timelapse.
        assertEquals(CameraMode.MODE_TIMELAPSE, CaptureState.getInstance().getMode());
    }

    @Test
    public void photoCountsDownThenSavesAJpegAndItsRecord() throws Exception {
        Activity activity = TestHost.startApp();
        TestHost.dragWheel(activity, -1);
        PictureMode.getInstance().setDelaySeconds(3);
        menu(activity, 2).performClick();
        TextView delay = activity.findViewById(R.id.main_time_delay);
        // The delay label shows 3 first and reaches 1 before the picture's record appears.
        TestHost.until(() -> "3".contentEquals(delay.getText()));
        TestHost.until(() -> "1".contentEquals(delay.getText()));
        TestHost.until(() -> records().size() == 1);
        MediaFileInfo photo = records().get(0);
        // The record holds the camera_pic type, a .jpg path under DCIM/Rigiet and the full 3840 px
        // width. The saved file must also decode to a bitmap.
        assertEquals("camera_pic", photo.getMediaType());
        assertTrue(photo.getFilePath().contains("DCIM/Rigiet") && photo.getFileName().endsWith(".jpg"));
        assertEquals(3840, photo.getWidth());
        assertTrue(BitmapFactory.decodeFile(photo.getFilePath()).getWidth() > 0);
        TestHost.until(() -> !ActionLockManager.getInstance().hasLock());

        // With the folder blocked, the second shot still takes and then frees the lock, but the
        // record count stays at 1.
        blockStorage();
        menu(activity, 2).performClick();
        TestHost.until(() -> ActionLockManager.getInstance().hasLock());
        TestHost.until(() -> !ActionLockManager.getInstance().hasLock());
        assertEquals(1, records().size());
    }

    /** Storage that can't be written: a plain file stands where the app's folder should be. */
    private static void blockStorage() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Rigiet");
        // mkdirs makes sure the folder exists, so the rename below has something to move even when
        // no capture has run yet.
        dir.mkdirs();
        // Moving the folder aside keeps its files and frees the path; a false result fails the
        // test at once.
        assertTrue(dir.renameTo(new File(dir.getParent(), "Rigiet.old")));
        // A plain file at the folder's path makes writes under DCIM/Rigiet fail.
        assertTrue(dir.createNewFile());
    }

    @Test
    public void videoRecordsWhileTheClockCountsUpAndTheGalleryShowsItsLength() throws Exception {
        Activity activity = TestHost.startApp();
        // Read before the shutter, so the later idle can top the looper's clock up to 3.2 s from
        // this point.
        long started = SystemClock.elapsedRealtime();
        menu(activity, 2).performClick();
        TextView clock = activity.findViewById(R.id.record_time);
        // The record clock must be shown and reach one second, and the shutter must show its
        // recording icon.
        TestHost.until(() -> clock.getVisibility() == View.VISIBLE && "00:00:01".contentEquals(clock.getText()));
        assertEquals(R.mipmap.takevideo_h, shutterDrawable(activity));
        // 3.2 s of the looper's clock in all, however much of it the wait above took.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200 - (SystemClock.elapsedRealtime() - started)));
        // A second click stops recording. The saved record is a 1920×1080 camera_video, and its
        // file is not empty.
        menu(activity, 2).performClick();
        TestHost.until(() -> records().size() == 1);
        MediaFileInfo video = records().get(0);
        assertEquals("camera_video", video.getMediaType());
        assertEquals(1920, video.getWidth());
        assertEquals(1080, video.getHeight());
        assertTrue(new File(video.getFilePath()).length() > 0);

        menu(activity, 0).performClick();
        // The gallery is built from the intent that slot 0 started, so it opens with whatever
        // extras the app passed.
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().visible().get();
        // The length label may not exist until the gallery has loaded, hence the null check; 3.2 s
        // of recording shows as 00:00:03.
        TestHost.until(() -> {
            TextView length = gallery.findViewById(R.id.videotime);
            return length != null && "00:00:03".contentEquals(length.getText());
        });
    }

    @Test
    public void timelapseNeedsTheGimbalAndRunsItsCountdown() throws Exception {
        Activity activity = TestHost.startApp();
        TestHost.dragWheel(activity, 1);
        // In timelapse without a gimbal, the shutter only shows the notice toast.
        menu(activity, 2).performClick();
        untilToast(activity, R.string.notice);
        TestHost.connect(activity);
        TimelapseMode.getInstance().setInterval(2);
        menu(activity, 2).performClick();
        // After connecting with a 2 s interval, starting sends one message under 5 with content
        // {1}. A time_lapse record is saved, and then a second message under 5 carries {2}.
        TestHost.until(() -> StandInGimbal.get().received(5).size() == 1);
        assertArrayEquals(new byte[]{1}, StandInGimbal.get().received(5).get(0).getContent());
        TestHost.until(() -> records().size() == 1);
        assertEquals("time_lapse", records().get(0).getMediaType());
        TestHost.until(() -> StandInGimbal.get().received(5).size() == 2);
        assertArrayEquals(new byte[]{2}, StandInGimbal.get().received(5).get(1).getContent());

        // With the recorder busy the start fails: the record_permission toast shows and the mode's
        // state returns to RECORD_OFF.
        ShadowPhoneRecorder.busy = true;
        menu(activity, 2).performClick();
        untilToast(activity, R.string.record_permission);
        TestHost.until(() -> TimelapseMode.getInstance().getRecordState() == RecordState.RECORD_OFF);
    }

    @Test
    public void motionTimelapseNeedsTwoPointsThenRecordsOnTheGimbalsYes() throws Exception {
        Activity activity = TestHost.startApp();
        TestHost.dragWheel(activity, 2);
        TestHost.connect(activity);
        menu(activity, 2).performClick();
        // With the gimbal connected but no points added, the motion timelapse shutter only shows
        // the move_less toast.
        untilToast(activity, R.string.move_less);
        // Two snapshots, with index 0 and 1, and one segment at position 0 with a 2 s interval
        // make a path the shutter accepts.
        for (int i = 0; i < 2; i++) {
            MotionTimelapseData.Snapshot point = new MotionTimelapseData.Snapshot();
            point.setIndex(i);
            MotionTimelapseData.getInstance().addSnapshot(point);
        }
        MotionTimelapseData.Segment segment = new MotionTimelapseData.Segment();
        segment.setInterval(2);
        MotionTimelapseData.getInstance().setSegment(segment, 0);
        menu(activity, 2).performClick();
        // Starting sends a message under 7 with content {4}. The run then saves a
        // motion_time_lapse record and frees the lock.
        TestHost.until(() -> StandInGimbal.get().received(7).size() == 1);
        assertArrayEquals(new byte[]{4}, StandInGimbal.get().received(7).get(0).getContent());
        TestHost.until(() -> records().size() == 1);
        assertEquals("motion_time_lapse", records().get(0).getMediaType());
        TestHost.until(() -> !ActionLockManager.getInstance().hasLock());

        // With the gimbal muted, the click takes the lock at once. The lock is later freed with
        // the state back at RECORD_OFF, so a gimbal that never answers does not leave the capture
        // holding it.
        StandInGimbal.get().setMuted(true);
        menu(activity, 2).performClick();
        assertTrue(ActionLockManager.getInstance().hasLock());
        TestHost.until(() -> !ActionLockManager.getInstance().hasLock());
        assertEquals(RecordState.RECORD_OFF, MotionTimelapseData.getInstance().getRecordState());

        StandInGimbal.get().setMuted(false);
        // A busy recorder ends the start the same way, with the record_permission toast, a freed
        // lock and the state at RECORD_OFF.
        ShadowPhoneRecorder.busy = true;
        menu(activity, 2).performClick();
        untilToast(activity, R.string.record_permission);
        TestHost.until(() -> !ActionLockManager.getInstance().hasLock());
        assertEquals(RecordState.RECORD_OFF, MotionTimelapseData.getInstance().getRecordState());
    }

    /**
     * Shoots one panorama, then waits until the record count reaches expected and the lock is
     * free, so the next shot can start.
     */
    private static void panorama(Activity activity, int expected) {
        menu(activity, 2).performClick();
        TestHost.until(() -> records().size() == expected);
        TestHost.until(() -> !ActionLockManager.getInstance().hasLock());
    }

    @Test
    public void panoramaShootsEachStepAndStitchesTwiceInARow() throws Exception {
        Activity activity = TestHost.startApp();
        ShadowPhoneSensors.hold(90);
        TestHost.dragWheel(activity, -2);
        assertEquals(CameraMode.MODE_PANO, CaptureState.getInstance().getMode());
        TestHost.connect(activity);
        panorama(activity, 1);
        int shots = PanoramaMode.PANO_180_SHOTS;
        // One message under 3 starts the run, and one more message under 4 than the shot count
        // follows; StandInGimbal counts PANO_180_SHOTS shots.
        assertEquals(1, StandInGimbal.get().received(3).size());
        assertEquals(shots + 1, StandInGimbal.get().received(4).size());
        assertEquals(shots, StandInGimbal.get().panoShots);
        MediaFileInfo pano = records().get(0);
        assertEquals("pano_pic", pano.getMediaType());
        // The stitched image is more than three times as wide as it is tall.
        assertTrue(pano.getWidth() > pano.getHeight() * 3);
        // Runs work the first panorama left posted on the main looper before the second shot
        // begins.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        panorama(activity, 2);

        // With the folder blocked, stitching fails: compose_pano_error shows, the lock is freed
        // and the count stays at 2.
        blockStorage();
        menu(activity, 2).performClick();
        untilToast(activity, R.string.compose_pano_error);
        TestHost.until(() -> !ActionLockManager.getInstance().hasLock());
        assertEquals(2, records().size());
    }

    @Test
    public void theGimbalsAbortEndsAPanoramaThatHangs() throws Exception {
        Activity activity = TestHost.startApp();
        ShadowPhoneSensors.hold(90);
        TestHost.dragWheel(activity, -2);
        TestHost.connect(activity);
        // Muted, the gimbal never answers. After the start message under 3 the capture keeps its
        // lock until press(26) ends it, leaving the state at PANO_PREPARE.
        StandInGimbal.get().setMuted(true);
        menu(activity, 2).performClick();
        TestHost.until(() -> StandInGimbal.get().received(3).size() == 1);
        assertTrue(ActionLockManager.getInstance().hasLock());
        StandInGimbal.get().press(26);
        TestHost.until(() -> !ActionLockManager.getInstance().hasLock());
        assertEquals(PanoramaMode.PanoState.PANO_PREPARE, PanoramaMode.getInstance().getState());
    }

    /** The id of the camera that is previewing, or -1. */
    private static int previewingCamera() {
        ShadowPhoneCamera camera = ShadowPhoneCamera.previewing();
        return camera == null ? -1 : ReflectionHelpers.<Integer>getField(camera, "id");
    }

    @Test
    public void theSwitchPreviewsTheOtherCameraAndPanoramaRefusesTheFront() throws Exception {
        Activity activity = TestHost.startApp();
        ShadowPhoneSensors.hold(90);
        TestHost.dragWheel(activity, -2);
        // The back camera previews with id 0 at start. Slot 4 switches to the front camera, whose
        // preview with id 1 begins after the switch, hence the wait.
        assertEquals(0, previewingCamera());
        menu(activity, 4).performClick();
        assertEquals(CameraManager.Facing.FRONT, CameraManager.getInstance().getFacing());
        TestHost.until(() -> previewingCamera() == 1);
        // The front camera sets the flash button to INVISIBLE, and the panorama shutter refuses it
        // with take_pano_error. Switching back restores id 0 and a visible flash button.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.menu_flash).getVisibility());
        menu(activity, 2).performClick();
        untilToast(activity, R.string.take_pano_error);
        menu(activity, 4).performClick();
        assertEquals(CameraManager.Facing.BACK, CameraManager.getInstance().getFacing());
        TestHost.until(() -> previewingCamera() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_flash).getVisibility());
    }

    @Test
    public void theGalleryButtonOpensTheGalleryAndBackFreesTheWheel() throws Exception {
        Activity activity = TestHost.startApp();
        menu(activity, 0).performClick();
        // Slot 0 starts GalleryActivity. While it is open, the wheel drag leaves the mode on
        // video.
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestHost.dragWheel(activity, 1);
        assertEquals(CameraMode.MODE_VIDEO, CaptureState.getInstance().getMode());
        // A separate gallery instance is built, backed out of and destroyed. After that, the wheel
        // moves to timelapse again.
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup();
        gallery.get().onBackPressed();
        gallery.pause().stop().destroy();
        TestHost.dragWheel(activity, 1);
        assertEquals(CameraMode.MODE_TIMELAPSE, CaptureState.getInstance().getMode());
    }

    @Test
    public void theGimbalsButtonsShootSwitchAndMoveOn() throws Exception {
        Activity activity = TestHost.startApp();
        TestHost.connect(activity);
        // Each press's effect is read from the app. A press of 15 starts video recording with the
        // lock held, and a second 15 stops it and saves a record. Then 14 switches to the front
        // camera, 17 moves to timelapse, 12 shows the limit toast and 25 the lowpower toast, with
        // the lock free at the end.
        StandInGimbal.get().press(15);
        TestHost.until(() -> CaptureState.getInstance().getMode() == CameraMode.MODE_VIDEO
                && ActionLockManager.getInstance().hasLock());
        StandInGimbal.get().press(15);
        TestHost.until(() -> records().size() == 1);
        TestHost.until(() -> !ActionLockManager.getInstance().hasLock());
        StandInGimbal.get().press(14);
        TestHost.until(() -> CameraManager.getInstance().getFacing() == CameraManager.Facing.FRONT);
        StandInGimbal.get().press(17);
        TestHost.until(() -> CaptureState.getInstance().getMode() == CameraMode.MODE_TIMELAPSE);
        StandInGimbal.get().press(12);
        untilToast(activity, R.string.limit);
        StandInGimbal.get().press(25);
        untilToast(activity, R.string.lowpower);
        assertFalse(ActionLockManager.getInstance().hasLock());
    }
}
