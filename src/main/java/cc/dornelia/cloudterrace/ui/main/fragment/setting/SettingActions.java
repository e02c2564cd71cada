package cc.dornelia.cloudterrace.ui.main.fragment.setting;

import android.hardware.Camera;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterracelibary.data.model.GridType;
import cc.dornelia.cloudterracelibary.data.model.MenuItemType;
import cc.dornelia.cloudterracelibary.data.model.PanoramaType;
import cc.dornelia.cloudterracelibary.data.model.QualityLevel;

/**
 * The settings menu's tables. Icons are drawables or mipmaps; where an item shows its label as
 * text (a disabled radio, a wheel title) the entry is a string id.
 */
public class SettingActions {

    /** The bar's actions, in the order of its icons; the fifth is never built. */
    public static final MenuItemType[] menuActions = {MenuItemType.MENU_EXTENSION, MenuItemType.MENU_SETTINGS,
            MenuItemType.MENU_GRID, MenuItemType.MENU_CAMERA_SETTINGS, MenuItemType.MENU_FILTER};

    public static final MenuItemType[] PANO_MODE_MODELS = {MenuItemType.GRAND_PANO_MODE, MenuItemType.GRAND_PANO_QUALITY};

    /** The self-timer row. */
    public static final int[] PICTURE_MODE_ICONS = {R.mipmap.self_timer};
    public static final MenuItemType[] PICTURE_MODE_MODELS = {MenuItemType.GRAND_DELAY_TIME};

    public static final MenuItemType[] VIDEO_MODE_MODELS = {MenuItemType.GRAND_VIDEO_QUALITY};

    /** The timelapse row; its icon serves the motion timelapse row too. */
    public static final int[] TIME_LAPSE_MODE_ICONS = {R.mipmap.timelapse_setting};
    public static final MenuItemType[] TIME_LAPSE_MODE_MODELS = {MenuItemType.GRAND_TIME_LAPSE};

    public static final MenuItemType[] MOTION_TIME_LAPSE_MODE_MODELS = {MenuItemType.GRAND_MOTION_TIME_LAPSE};

    /** ISO, then white balance. */
    public static final int[] WHITE_BALANCE_ICONS = {R.mipmap.iso, R.mipmap.white_balance};
    public static final MenuItemType[] WHITE_BALANCE_MODELS = {MenuItemType.GRAND_ISO, MenuItemType.GRAND_WB};

    /** None, square, X, square and X: the order the grid menu checks them in. */
    public static final int[] GRID_ICONS = {R.mipmap.grid_none, R.mipmap.grid_square, R.mipmap.grid_x, R.mipmap.grid_square_x};
    public static final GridType[] GRID_TYPES = {GridType.GRID_NONE, GridType.GRID_SQUARE, GridType.GRID_X, GridType.GRID_SQUARE_X};

    /** Gimbal settings, app info. */
    public static final int[] EXTENSION_ICONS = {R.mipmap.gimbal_settings, R.mipmap.app_info};
    public static final MenuItemType[] EXTENSION_MODELS = {MenuItemType.GRAND_TO_CLOUD_TERRACE, MenuItemType.GRAND_SHOW_APP_INFO};

    public static final int[] PANO_ICONS = {R.mipmap.quanjing180, R.mipmap.quanjing330, R.mipmap.quanjing12};
    public static final PanoramaType[] PANO_TYPES = {PanoramaType.PANO_180, PanoramaType.PANO_330, PanoramaType.PANO_12};

    public static final int[] PANO_QUALITY_LABELS = {R.string.s23, R.string.s24, R.string.s25};
    public static final QualityLevel[] PANO_QUALITY_LEVELS = {QualityLevel.QUALITY_HIGH, QualityLevel.QUALITY_MEDIUM, QualityLevel.QUALITY_LOW};

    /** The self-timer's choices, in seconds. */
    public static final int[] DELAY_TIME_LABELS = {R.string.off, R.string.three_seconds, R.string.five_seconds, R.string.ten_seconds};
    public static final Integer[] DELAY_TIME_VALUES = {0, 3, 5, 10};

    public static final int[] TIME_LAPSE_TITLES = {R.string.interval, R.string.duration};

    /** Seconds between frames; value k stands at index k, with 0.5 s first. */
    public static final String[] INTERVAL_LABELS = {"", "0.5s", "1s", "2s", "3s", "4s", "5s", "6s", "7s", "8s", "9s", "10s", ""};
    public static final double[] INTERVAL_VALUES = {0.5, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    /** Total shooting time, in seconds. */
    public static final String[] DURATION_LABELS = {"", "30s", "1m", "5m", "10m", "30m", "1h", "2h", "3h", ""};
    public static final double[] DURATION_VALUES = {30, 60, 5 * 60, 10 * 60, 30 * 60, 60 * 60, 120 * 60, 180 * 60};

    /** Auto (shown as text), cloudy, fluorescent, daylight, incandescent. */
    public static final int[] WHITE_BALANCE_CHOICE_ICONS = {R.string.auto, R.mipmap.wb_cloudy, R.mipmap.wb_fluorescent,
            R.mipmap.wb_daylight, R.mipmap.wb_incandescent};
    public static final String[] WHITE_BALANCE_CHOICE_VALUES = {Camera.Parameters.WHITE_BALANCE_AUTO,
            Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT, Camera.Parameters.WHITE_BALANCE_FLUORESCENT,
            Camera.Parameters.WHITE_BALANCE_DAYLIGHT, Camera.Parameters.WHITE_BALANCE_INCANDESCENT};
}
