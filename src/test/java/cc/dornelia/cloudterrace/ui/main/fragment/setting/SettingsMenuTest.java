/*
 * Robolectric tests of the settings bar and its sub-menus on the main screen. The helpers find the
 * bar's four slots, the sub-menu on top of SubMenuContainer and that sub-menu's rows. They then
 * tap buttons, pick radio rows or scroll wheel rows. The tests check the values read back from the
 * mode singletons, CaptureState, the camera's parameters and the messages StandInGimbal received.
 * Rows exist only after the list is laid out, so rows() forces a fixed 1080×900 layout before
 * reading them. The last test covers FilterActivity on its own.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.data.PanoramaMode;
import cc.dornelia.cloudterrace.data.PictureMode;
import cc.dornelia.cloudterrace.data.TimelapseMode;
import cc.dornelia.cloudterrace.data.VideoMode;
import cc.dornelia.cloudterrace.data.actionlock.ActionLockManager;
import cc.dornelia.cloudterrace.ui.filter.FilterActivity;
import cc.dornelia.cloudterrace.ui.main.lock.LockType;
import cc.dornelia.cloudterrace.ui.terrace.CloudTerraceSettingActivity;
import cc.dornelia.cloudterrace.widget.DrawGridView;
import cc.dornelia.cloudterrace.widget.SubMenuContainer;
import cc.dornelia.cloudterrace.widget.SubMenuView;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.data.model.GridType;
import cc.dornelia.cloudterracelibary.data.model.MenuItemType;
import cc.dornelia.cloudterracelibary.data.model.QualityLevel;
import cc.dornelia.cloudterracelibary.data.model.VideoQuality;
import cc.dornelia.cloudterracelibary.data.model.VideoSize;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.ShadowPhoneSensors;
import standin.StandInGimbal;
import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    private static void tapBar(Activity activity, int slot) {
        // Waits for all four bar buttons before tapping one; tapping the slot whose panel is open
        // closes that panel.
        ViewGroup bar = activity.findViewById(R.id.fragment_setting_menu_list);
        TestHost.until(() -> bar.getChildCount() == 4);
        bar.getChildAt(slot).performClick();
    }

    private static SubMenuView top(Activity activity) {
        return ((SubMenuContainer) activity.findViewById(R.id.sub_menu_container)).getTopSubMenu();
    }

    /** The rows of the sub-menu on top, laid out as the panel shows them. */
    private static List<View> rows(Activity activity) {
        RecyclerView list = top(activity).getSubList();
        List<View> rows = new ArrayList<>();
        TestHost.until(() -> {
            // The list is measured and laid out at a fixed 1080×900 on each poll, because its row
            // views exist only after layout. Only the rows that fit in those 900 px are returned.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 900);
            // Cleared on each poll, so a retried poll does not collect the same rows twice.
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
            }
            return !rows.isEmpty();
        });
        return rows;
    }

    private static void choose(Activity activity, int row) {
        ((RadioButton) rows(activity).get(row).findViewById(R.id.content_sub_menu_radio_button)).performClick();
    }

    /** Turns the wheel of the given row on by the given number of items, as a finger's fling would. */
    private static void turnWheel(Activity activity, int row, int items) {
        RecyclerView wheel = rows(activity).get(row).findViewById(R.id.recycle_wheel_recycle);
        // The first child's width is taken as one item, so items × width scrolls the wheel by that
        // many items.
        int step = wheel.getChildAt(0).getWidth();
        wheel.smoothScrollBy(items * step, 0);
        // Waits until the smooth scroll has settled before the caller checks the chosen value.
        TestHost.until(() -> wheel.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
    }

    private static boolean panelShown(Activity activity) {
        return activity.findViewById(R.id.setting_rotate_layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theBarOpensAndClosesItsMenusUnlessACaptureHoldsItsLock() throws Exception {
        Activity activity = TestHost.startApp();
        // Slot 2 opens the grid menu, and a second tap on it closes the panel.
        tapBar(activity, 2);
        assertTrue(panelShown(activity));
        assertEquals(MenuItemType.MENU_GRID, top(activity).getType());
        tapBar(activity, 2);
        assertFalse(panelShown(activity));
        tapBar(activity, 1);
        // The settings menu's first row opens video quality as a new sub-menu on top, and its back
        // button returns to the settings menu.
        rows(activity).get(0).performClick();
        assertEquals(MenuItemType.GRAND_VIDEO_QUALITY, top(activity).getType());
        top(activity).getSubBackButton().performClick();
        assertEquals(MenuItemType.MENU_SETTINGS, top(activity).getType());
        tapBar(activity, 1);
        // With the gallery lock pushed, tapping slot 3 leaves the panel closed.
        ActionLockManager.getInstance().pushLock(LockType.GALLERY_LOCK);
        tapBar(activity, 3);
        assertFalse(panelShown(activity));
    }

    @Test
    public void theExtensionOpensTheGimbalSettingsUnderTheirLockAndShowsAppInfo() throws Exception {
        Activity activity = TestHost.startApp();
        tapBar(activity, 0);
        // Slot 0's first row starts CloudTerraceSettingActivity and pushes its lock on top. The
        // test frees that lock itself before tapping row 1, which shows a dialog with content.
        rows(activity).get(0).performClick();
        assertEquals(CloudTerraceSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LockType.CLOUD_TERRACE_SETTING_LOCK, ActionLockManager.getInstance().getTopLock());
        ActionLockManager.getInstance().releaseLock(LockType.CLOUD_TERRACE_SETTING_LOCK);
        rows(activity).get(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(android.R.id.content));
    }

    @Test
    public void eachGridChoiceDrawsItsStyleOverTheWholePreview() throws Exception {
        Activity activity = TestHost.startApp();
        DrawGridView grid = activity.findViewById(R.id.fragment_camera_preview_draw_grid_view);
        GridType[] types = {GridType.GRID_NONE, GridType.GRID_SQUARE, GridType.GRID_X, GridType.GRID_SQUARE_X};
        int[] styles = {DrawGridView.STYLE_NONE, DrawGridView.STYLE_GRID, DrawGridView.STYLE_DIAGONAL, DrawGridView.STYLE_DIAGONAL_GRID};
        // Walks the grid choices from last to first, reopening the menu for each and closing it
        // after. Row i must set types[i] on CaptureState and styles[i] on the grid view, and the
        // walk ends on GRID_NONE.
        for (int i = types.length - 1; i >= 0; i--) {
            tapBar(activity, 2);
            choose(activity, i);
            assertEquals(types[i], CaptureState.getInstance().getGridType());
            assertEquals(styles[i], (int) ReflectionHelpers.getField(grid, "style"));
            tapBar(activity, 2);
        }
        // The grid covers the whole display, checked through its private width and height fields.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, (int) ReflectionHelpers.getField(grid, "width"));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, (int) ReflectionHelpers.getField(grid, "height"));
    }

    @Test
    public void panoramaKindAndQualityAreReadBackByTheShot() throws Exception {
        Activity activity = TestHost.startApp();
        ShadowPhoneSensors.hold(90);
        TestHost.dragWheel(activity, -2);
        tapBar(activity, 1);
        // In panorama mode, row 0 picks the kind, and its row 1 gives PANO_330_SHOTS. Row 1 picks
        // quality, and its row 2 gives QUALITY_LOW.
        rows(activity).get(0).performClick();
        choose(activity, 1);
        assertEquals(PanoramaMode.PANO_330_SHOTS, PanoramaMode.getInstance().getShotCount());
        top(activity).getSubBackButton().performClick();
        rows(activity).get(1).performClick();
        choose(activity, 2);
        assertEquals(QualityLevel.QUALITY_LOW, PanoramaMode.getInstance().getQuality());
        // The shot then uses these settings: the first message under 3 that the gimbal receives
        // has content {2}.
        TestHost.connect(activity);
        ViewGroup modeMenu = activity.findViewById(R.id.fragment_mode_menu_list);
        modeMenu.getChildAt(2).performClick();
        TestHost.until(() -> !StandInGimbal.get().received(3).isEmpty());
        assertArrayEquals(new byte[]{2}, StandInGimbal.get().received(3).get(0).getContent());
    }

    @Test
    public void photoSelfTimerAndVideoQualityAreReadBack() throws Exception {
        Activity activity = TestHost.startApp();
        tapBar(activity, 1);
        rows(activity).get(0).performClick();
        // Video quality lists three rows. Row 2 gives QUALITY_720_30, which switches the preview
        // to 720P and the camera's preview width to 1280.
        assertEquals(3, rows(activity).size());
        choose(activity, 2);
        assertEquals(VideoQuality.QUALITY_720_30, VideoMode.getInstance().getQuality());
        assertEquals(VideoSize.SIZE_720P, CameraManager.getInstance().getPreviewSize());
        assertEquals(1280, CameraManager.getInstance().getCamera().getParameters().getPreviewSize().width);

        // In picture mode the same slot's first row is the self-timer, and its row 2 gives 5 s.
        TestHost.dragWheel(activity, -1);
        tapBar(activity, 1);
        rows(activity).get(0).performClick();
        choose(activity, 2);
        assertEquals(5, PictureMode.getInstance().getDelaySeconds());
    }

    @Test
    public void timelapseWheelsSetIntervalAndDuration() throws Exception {
        Activity activity = TestHost.startApp();
        TestHost.dragWheel(activity, 1);
        tapBar(activity, 1);
        rows(activity).get(0).performClick();
        // Two items on the first wheel give ratio 2.0, and one item on the second gives interval
        // 60. until is used because each value changes only after the scroll.
        turnWheel(activity, 0, 2);
        TestHost.until(() -> TimelapseMode.getInstance().getRatio() == 2.0);
        turnWheel(activity, 1, 1);
        TestHost.until(() -> TimelapseMode.getInstance().getInterval() == 60);
    }

    @Test
    public void motionPointsAreAddedEditedAndDeletedOnTheGimbal() throws Exception {
        Activity activity = TestHost.startApp();
        ShadowPhoneSensors.hold(90);
        TestHost.dragWheel(activity, 2);
        tapBar(activity, 1);
        // Without a gimbal, the first row only shows the notice toast.
        rows(activity).get(0).performClick();
        assertEquals(activity.getString(R.string.notice),
                ((TextView) activity.findViewById(R.id.main_toast_view)).getText().toString());

        TestHost.connect(activity);
        rows(activity).get(0).performClick();
        // Once connected, the same row homes the gimbal and pauses capture before points are
        // added.
        TestHost.until(() -> StandInGimbal.get().homed && CaptureState.getInstance().isPaused());
        for (int point = 0; point < 2; point++) {
            // A copy of point, because the lambdas below need an effectively final variable.
            int count = point;
            List<View> rows = rows(activity);
            // The add button sits in the second-to-last row. Each add sends one point to the
            // gimbal and grows the list: 3 rows after the first add and 5 after the second.
            rows.get(rows.size() - 2).findViewById(R.id.motion_time_lapse_preview_add_layout).performClick();
            TestHost.until(() -> StandInGimbal.get().motionPoints.size() == count + 1);
            TestHost.until(() -> rows(activity).size() == 2 * count + 3);
        }
        // The first row shows a thumbnail, and a message under 7 whose first byte is 3 has been
        // sent.
        ImageView thumbnail = rows(activity).get(0).findViewById(R.id.motion_time_lapse_preview_img);
        assertNotNull(thumbnail.getDrawable());
        assertTrue(StandInGimbal.get().received(7).stream().anyMatch(m -> m.getContent()[0] == 3));

        // Row 1's time button opens the time editor. One item on its second wheel sends a message
        // under 7 with 3 at index 0 and 60 at index 2.
        rows(activity).get(1).findViewById(R.id.motion_time_lapse_preview_time_button).performClick();
        assertEquals(MenuItemType.GRAND_EDIT_MOTION_TIME, top(activity).getType());
        turnWheel(activity, 1, 1);
        TestHost.until(() -> StandInGimbal.get().received(7).stream()
                .anyMatch(m -> m.getContent()[0] == 3 && m.getContent()[2] == 60));
        top(activity).getSubBackButton().performClick();

        // Deleting from row 2 leaves one point on the gimbal and sends a message under 7 whose
        // content is {2, 1}.
        rows(activity).get(2).findViewById(R.id.motion_time_lapse_preview_delete).performClick();
        TestHost.until(() -> StandInGimbal.get().motionPoints.size() == 1);
        assertArrayEquals(new byte[]{2, 1}, StandInGimbal.get().received(7).stream()
                .filter(m -> m.getContent()[0] == 2).findFirst().get().getContent());
    }

    @Test
    public void cameraSettingsSetIsoAndWhiteBalance() throws Exception {
        Activity activity = TestHost.startApp();
        Camera.Parameters parameters = CameraManager.getInstance().getCamera().getParameters();
        tapBar(activity, 3);
        rows(activity).get(0).performClick();
        // Two items on the ISO wheel set the camera's ISO key to ISO200. White balance then lists
        // five rows: row 1 gives cloudy daylight and row 4 incandescent.
        turnWheel(activity, 0, 2);
        TestHost.until(() -> "ISO200".equals(parameters.get(CameraManager.KEY_ISO)));
        top(activity).getSubBackButton().performClick();
        rows(activity).get(1).performClick();
        assertEquals(5, rows(activity).size());
        choose(activity, 1);
        assertEquals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT, parameters.getWhiteBalance());
        choose(activity, 4);
        assertEquals(Camera.Parameters.WHITE_BALANCE_INCANDESCENT, parameters.getWhiteBalance());
    }

    @Test
    public void theFilterScreenReturnsTheChosenFilter() {
        // Built on its own, outside the main screen; all nine filter buttons must be visible.
        FilterActivity filters = Robolectric.buildActivity(FilterActivity.class).setup().get();
        int[] ids = {R.id.id_filter_toaster, R.id.id_filter_amaro, R.id.id_filter_kelvin, R.id.id_filter_beautify,
                R.id.id_filter_normal, R.id.id_filter_1977, R.id.id_filter_hefe, R.id.id_filter_sutro, R.id.id_filter_inkwell};
        for (int id : ids) {
            assertEquals(View.VISIBLE, filters.findViewById(id).getVisibility());
        }
        // Tapping kelvin sets result code 1, puts filterType 2 in the result intent and finishes
        // the screen.
        filters.findViewById(R.id.id_filter_kelvin).performClick();
        ShadowActivity shadow = shadowOf(filters);
        assertEquals(1, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(2, result.getIntExtra("filterType", -1));
        assertTrue(filters.isFinishing());
    }
}
