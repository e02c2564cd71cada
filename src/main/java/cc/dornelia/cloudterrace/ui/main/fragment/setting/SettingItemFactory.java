/*
 * Builds the model objects for the settings menu and writes the user's picks back into shared
 * state. Each build method reads current values from singletons such as PanoramaMode, PictureMode,
 * VideoMode, TimelapseMode, CaptureState, CameraManager and MotionTimelapseData. It pairs them
 * with parallel arrays from SettingActions and marks the entry that matches the current value. The
 * setter methods store a chosen value into the same singletons, so a rebuilt list reflects it.
 * Motion time-lapse points go through a BLE exchange via MessageClient, where only a reply whose
 * first content byte is 1 leads on: requestMotionPointCapture, then takePicture, then
 * addMotionPoint, which stores the snapshot, reports the last segment and posts
 * ACTION_CHANGE_MOTION_POINT on EventBus.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.data.MotionTimelapseData;
import cc.dornelia.cloudterrace.data.PanoramaMode;
import cc.dornelia.cloudterrace.data.PictureMode;
import cc.dornelia.cloudterrace.data.TimelapseMode;
import cc.dornelia.cloudterrace.data.VideoMode;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.model.SettingArrayItem;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.model.SettingMultiItem;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.model.SettingSwitchItem;
import cc.dornelia.cloudterrace.ui.main.fragment.setting.model.SettingTextItem;
import cc.dornelia.cloudterracelibary.ble.client.MessageClient;
import cc.dornelia.cloudterracelibary.ble.message.Message;
import cc.dornelia.cloudterracelibary.ble.message.ReplyListener;
import cc.dornelia.cloudterracelibary.ble.message.base.BleMessageBase;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.GridType;
import cc.dornelia.cloudterracelibary.data.model.MenuItemType;
import cc.dornelia.cloudterracelibary.data.model.PanoramaType;
import cc.dornelia.cloudterracelibary.data.model.QualityLevel;
import cc.dornelia.cloudterracelibary.data.model.VideoQuality;
import cc.dornelia.cloudterracelibary.util.MediaUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置界面菜单项目对象生成工厂类
 */
public class SettingItemFactory {

    /**
     * Returns exactly two items, so PANO_MODE_MODELS needs at least two entries; the Context is
     * only used to resolve the quality string resource into text.
     */
    public List<SettingTextItem> buildPanoModeItems(Context context) {
        List<SettingTextItem> list = new ArrayList<>();

        // Only the first two PANO_MODE_MODELS are used. Item 0 shows the panorama type icon and
        // item 1 shows the quality.
        int count = 2;
        for (int i = 0; i < count; i++) {
            list.add(new SettingTextItem());
            list.get(i).setDataModel(SettingActions.PANO_MODE_MODELS[i]);
        }
        // The icon follows the current panorama type, so after applyPanoOption a rebuilt list
        // shows the new type.
        list.get(0).setResId(PanoramaMode.getInstance().getPanoIconRes());
        list.get(1).setResId(R.mipmap.quanjing_quality);
        list.get(1).setText(context.getString(PanoramaMode.getInstance().getQualityStringRes()));
        return list;
    }

    /**
     * Returns a single delay item whatever the length of PICTURE_MODE_ICONS, which only sizes the
     * list's initial capacity.
     */
    public List<SettingTextItem> buildPictureModeItems() {
        int count = SettingActions.PICTURE_MODE_ICONS.length;

        List<SettingTextItem> list = new ArrayList<>(count);

        list.add(new SettingTextItem());
        list.get(0).setResId(SettingActions.PICTURE_MODE_ICONS[0]);
        // The photo delay appears both as label text with an "s" suffix and as the raw object.
        list.get(0).setText(PictureMode.getInstance().getDelaySeconds() + "s");
        list.get(0).setObject(PictureMode.getInstance().getDelaySeconds());
        list.get(0).setDataModel(SettingActions.PICTURE_MODE_MODELS[0]);

        return list;
    }

    /**
     * One item whose icon follows the current video quality, so it changes when the list is
     * rebuilt after setVideoQuality.
     */
    public List<SettingTextItem> buildVideoModeItems() {
        List<SettingTextItem> list = new ArrayList<>();

        list.add(new SettingTextItem());
        list.get(0).setResId(VideoMode.getInstance().getQualityIconRes());
        list.get(0).setDataModel(SettingActions.VIDEO_MODE_MODELS[0]);

        return list;
    }

    public List<SettingTextItem> buildTimeLapseModeItems() {
        int count = SettingActions.TIME_LAPSE_MODE_ICONS.length;

        List<SettingTextItem> list = new ArrayList<>(count);

        list.add(new SettingTextItem());
        list.get(0).setResId(SettingActions.TIME_LAPSE_MODE_ICONS[0]);
        list.get(0).setDataModel(SettingActions.TIME_LAPSE_MODE_MODELS[0]);

        return list;
    }

    /**
     * Same layout and icon as buildTimeLapseModeItems; only the data model comes from
     * MOTION_TIME_LAPSE_MODE_MODELS instead.
     */
    public List<SettingTextItem> buildMotionTimeLapseModeItems() {
        int count = SettingActions.TIME_LAPSE_MODE_ICONS.length;

        List<SettingTextItem> list = new ArrayList<>(count);

        list.add(new SettingTextItem());
        list.get(0).setResId(SettingActions.TIME_LAPSE_MODE_ICONS[0]);
        list.get(0).setDataModel(SettingActions.MOTION_TIME_LAPSE_MODE_MODELS[0]);

        return list;
    }

    /**
     * Item 0 shows the current ISO and item 1 the white balance; WHITE_BALANCE_MODELS must be at
     * least as long as WHITE_BALANCE_ICONS, and both need two or more entries.
     */
    public List<SettingTextItem> buildWhiteBalanceItems() {
        int count = SettingActions.WHITE_BALANCE_ICONS.length;

        List<SettingTextItem> list = new ArrayList<>(count);
        for (int i = 0; i < SettingActions.WHITE_BALANCE_ICONS.length; i++) {
            list.add(new SettingTextItem());
            list.get(i).setResId(SettingActions.WHITE_BALANCE_ICONS[i]);
            list.get(i).setDataModel(SettingActions.WHITE_BALANCE_MODELS[i]);
        }

        // Each known white balance mode is shown as a label, either "Auto" or a colour temperature
        // such as 6800K for cloudy daylight. A mode outside these five leaves item 1 without text.
        if (CameraManager.getInstance().getWhiteBalance().equals(Camera.Parameters.WHITE_BALANCE_AUTO)) {
            list.get(1).setText("Auto");
        } else if (CameraManager.getInstance().getWhiteBalance().equals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT)) {
            list.get(1).setText("6800K");
        } else if (CameraManager.getInstance().getWhiteBalance().equals(Camera.Parameters.WHITE_BALANCE_FLUORESCENT)) {
            list.get(1).setText("4900K");
        } else if (CameraManager.getInstance().getWhiteBalance().equals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT)) {
            list.get(1).setText("6400K");
        } else if (CameraManager.getInstance().getWhiteBalance().equals(Camera.Parameters.WHITE_BALANCE_INCANDESCENT)) {
            list.get(1).setText("2500K");
        }
        // The texts are set by position before item 0 is removed. Removing first would shift the
        // white balance item to index 0 and leave list.get(1) out of range in a two-item list.
        list.get(0).setText(CameraManager.getInstance().getIso());
        // With no ISO values the ISO item is dropped, so the white balance item becomes index 0 of
        // the returned list.
        if (CameraManager.getInstance().getIsoValues().size() == 0)
            list.remove(0);
        return list;
    }

    /**
     * One switch item per grid icon, carrying the GridType from GRID_TYPES at the same position.
     * The switch below assumes that array runs NONE, SQUARE, X, SQUARE_X.
     */
    public List<SettingSwitchItem> buildGridItems() {
        int count = SettingActions.GRID_ICONS.length;

        List<SettingSwitchItem> list = new ArrayList<>(count);

        for (int i = 0; i < SettingActions.GRID_ICONS.length; i++) {
            list.add(new SettingSwitchItem());
            list.get(i).setResId(SettingActions.GRID_ICONS[i]);
            list.get(i).setObject(SettingActions.GRID_TYPES[i]);
        }

        // Example: a current grid of GRID_X checks item 2 only; a type not listed leaves every
        // item unchecked.
        switch (CaptureState.getInstance().getGridType()) {
            case GRID_NONE:
                list.get(0).setChecked(true);
                break;

            case GRID_SQUARE:
                list.get(1).setChecked(true);
                break;

            case GRID_X:
                list.get(2).setChecked(true);
                break;

            case GRID_SQUARE_X:
                list.get(3).setChecked(true);
                break;
            default:
                break;
        }

        return list;
    }

    public List<SettingTextItem> buildExtensionItems() {
        int count = SettingActions.EXTENSION_ICONS.length;

        List<SettingTextItem> list = new ArrayList<>(count);

        for (int i = 0; i < SettingActions.EXTENSION_ICONS.length; i++) {
            list.add(new SettingTextItem());
            list.get(i).setResId(SettingActions.EXTENSION_ICONS[i]);
            list.get(i).setDataModel(SettingActions.EXTENSION_MODELS[i]);
        }

        return list;
    }

    /**
     * Same pattern as buildGridItems. The switch assumes PANO_TYPES runs PANO_180, PANO_330,
     * PANO_12, so PANO_330 checks item 1.
     */
    public List<SettingSwitchItem> buildPanoItems() {
        int count = SettingActions.PANO_ICONS.length;

        List<SettingSwitchItem> list = new ArrayList<>(count);

        for (int i = 0; i < SettingActions.PANO_ICONS.length; i++) {
            list.add(new SettingSwitchItem());
            list.get(i).setResId(SettingActions.PANO_ICONS[i]);
            list.get(i).setObject(SettingActions.PANO_TYPES[i]);
        }

        switch (PanoramaMode.getInstance().getPanoType()) {
            case PANO_180:
                list.get(0).setChecked(true);
                break;
            case PANO_330:
                list.get(1).setChecked(true);
                break;
            case PANO_12:
                list.get(2).setChecked(true);
                break;
            default:
                break;
        }

        return list;
    }

    public List<SettingSwitchItem> buildPanoQualityItems() {
        int count = SettingActions.PANO_QUALITY_LABELS.length;

        List<SettingSwitchItem> list = new ArrayList<>(count);

        for (int i = 0; i < SettingActions.PANO_QUALITY_LABELS.length; i++) {
            list.add(new SettingSwitchItem());
            list.get(i).setResId(SettingActions.PANO_QUALITY_LABELS[i]);
            list.get(i).setObject(SettingActions.PANO_QUALITY_LEVELS[i]);
            // Every quality item is built with enabled set to false; the checked flag is the only
            // state that differs between them.
            list.get(i).setEnabled(false);
        }

        // PANO_QUALITY_LABELS must order high, medium and low at positions 0 to 2.
        switch (PanoramaMode.getInstance().getQuality()) {
            case QUALITY_HIGH:
                list.get(0).setChecked(true);
                break;
            case QUALITY_MEDIUM:
                list.get(1).setChecked(true);
                break;
            case QUALITY_LOW:
                list.get(2).setChecked(true);
                break;
            default:
                break;
        }

        return list;
    }

    public List<SettingSwitchItem> buildDelayTimeItems() {
        int count = SettingActions.DELAY_TIME_LABELS.length;

        List<SettingSwitchItem> list = new ArrayList<>(count);

        for (int i = 0; i < SettingActions.DELAY_TIME_LABELS.length; i++) {
            list.add(new SettingSwitchItem());
            list.get(i).setResId(SettingActions.DELAY_TIME_LABELS[i]);
            // The item object is the delay value itself, which setDelaySeconds can store. The
            // switch below assumes DELAY_TIME_VALUES holds 0, 3, 5 and 10 in that order.
            list.get(i).setObject(SettingActions.DELAY_TIME_VALUES[i]);
            list.get(i).setEnabled(false);
        }

        // Delays of 0, 3, 5 and 10 s check items 0 to 3. Any other delay leaves every item
        // unchecked.
        switch (PictureMode.getInstance().getDelaySeconds()) {
            case 0:
                list.get(0).setChecked(true);
                break;

            case 3:
                list.get(1).setChecked(true);
                break;

            case 5:
                list.get(2).setChecked(true);
                break;

            case 10:
                list.get(3).setChecked(true);
                break;
            default:
                break;
        }

        return list;
    }

    /**
     * Items follow the order of VideoMode's quality list, not a fixed array. A quality with no
     * case here still gets an item, but with no object or icon.
     */
    public List<SettingSwitchItem> buildVideoQualityItems() {
        List<SettingSwitchItem> list = new ArrayList<>();
        // When no quality is set the list stays empty.
        if (VideoMode.getInstance().getQuality() != null) {
            for (int i = 0; i < VideoMode.getInstance().getQualityList().size(); i++) {
                list.add(new SettingSwitchItem());
                switch (VideoMode.getInstance().getQualityList().get(i)) {
                    case QUALITY_4K:
                        list.get(i).setObject(VideoQuality.QUALITY_4K);
                        list.get(i).setResId(R.mipmap.p4kf30);
                        break;

                    case QUALITY_1080_60:
                        list.get(i).setObject(VideoQuality.QUALITY_1080_60);
                        list.get(i).setResId(R.mipmap.p1080f60);
                        break;

                    case QUALITY_1080_30:
                        list.get(i).setObject(VideoQuality.QUALITY_1080_30);

                        list.get(i).setResId(R.mipmap.p1080f30);
                        break;

                    case QUALITY_720_60:
                        list.get(i).setObject(VideoQuality.QUALITY_720_60);

                        list.get(i).setResId(R.mipmap.p720f60);
                        break;

                    case QUALITY_720_30:
                        list.get(i).setObject(VideoQuality.QUALITY_720_30);

                        list.get(i).setResId(R.mipmap.p720f30);
                        break;
                    default:
                        break;
                }
            }
        }
        // The checked item is the position of the current quality in the quality list. Example:
        // with 4K, 1080p60 and 720p30 and 1080p60 current, item 1 is checked. The bounds check
        // covers -1 and the empty list built when quality is null.
        int checkedIndex = VideoMode.getInstance().getQualityList().indexOf(VideoMode.getInstance().getQuality());
        if (checkedIndex >= 0 && checkedIndex < list.size())
            list.get(checkedIndex).setChecked(true);
        return list;
    }


    /**
     * Builds an interval item and a duration item for the time-lapse sliders; setIntervalValue and
     * setTimeLapseDuration write the picks back into TimelapseMode.
     */
    public List<SettingArrayItem> buildTimeLapseItems() {
        List<SettingArrayItem> list = new ArrayList<>();

        for (int i = 0; i < 2; i++)
            list.add(new SettingArrayItem());

        list.get(0).setTitleRes(SettingActions.TIME_LAPSE_TITLES[0]);
        list.get(1).setTitleRes(SettingActions.TIME_LAPSE_TITLES[1]);

        list.get(0).setLabels(SettingActions.INTERVAL_LABELS);
        list.get(1).setLabels(SettingActions.DURATION_LABELS);

        list.get(0).setValues(SettingActions.INTERVAL_VALUES);
        list.get(1).setValues(SettingActions.DURATION_VALUES);

        list.get(0).setDataModel(MenuItemType.GRAND_TIME_LAPSE_INTERVAL);
        list.get(1).setDataModel(MenuItemType.GRAND_TIME_LAPSE_DURATION);


        // A ratio of 0.5 selects index 0. Any other ratio is truncated and used as the index
        // directly, so 3.0 selects index 3 and 2.7 selects index 2.
        if (TimelapseMode.getInstance().getRatio() == 0.5)
            list.get(0).setSelection(0);
        else
            list.get(0).setSelection((int) TimelapseMode.getInstance().getRatio());

        // The duration selection is the first index whose value equals the stored interval; with
        // no match, setSelection is not called.
        for (int i = 0; i < SettingActions.DURATION_VALUES.length; i++)
            if (SettingActions.DURATION_VALUES[i] == TimelapseMode.getInstance().getInterval()) {
                list.get(1).setSelection(i);
                break;
            }

        double value = TimelapseMode.getInstance().getRatio();
        int duration = TimelapseMode.getInstance().getInterval();

        int range[] = new int[2];

        CameraManager.getInstance().getPreviewFpsRange(range);

        // Resulting clip length, assuming 30 fps playback
        int cFrameRate = 30;
        // Because value is a double, the division is in floating point. Example: an interval of
        // 3600 and a ratio of 2.0 give round(3600 / 2.0 / 30) = 60; an interval of 100 and a ratio
        // of 0.5 give round(6.67) = 7.
        int real = (int) Math.round(duration / value / cFrameRate);

        list.get(1).setText(MediaUtil.formatDuration(real));
        return list;
    }

    /**
     * Returns one aggregate item carrying totals, snapshots and segments from MotionTimelapseData,
     * rather than one item per point.
     */
    public List<SettingMultiItem> buildMotionPointItems() {
        List<SettingMultiItem> list = new LinkedList<>();

        SettingMultiItem state = new SettingMultiItem();

        state.setTotalInterval(MotionTimelapseData.getInstance().getTotalInterval());
        state.setAverageDuration(MotionTimelapseData.getInstance().getAverageDuration());
        state.setSnapshots(MotionTimelapseData.getInstance().getSnapshots());
        state.setSegments(MotionTimelapseData.getInstance().getSegments());

        list.add(state);

        return list;
    }

    /**
     * Mirrors buildTimeLapseItems but reads ratio and interval from the segment at the current
     * index, which must be a valid position in the segment list.
     */
    public List<SettingArrayItem> buildMotionEditItems() {
        List<SettingArrayItem> list = new ArrayList<>();

        for (int i = 0; i < 2; i++)
            list.add(new SettingArrayItem());

        list.get(0).setTitleRes(SettingActions.TIME_LAPSE_TITLES[0]);
        list.get(1).setTitleRes(SettingActions.TIME_LAPSE_TITLES[1]);

        list.get(0).setLabels(SettingActions.INTERVAL_LABELS);
        list.get(1).setLabels(SettingActions.DURATION_LABELS);

        list.get(0).setValues(SettingActions.INTERVAL_VALUES);
        list.get(1).setValues(SettingActions.DURATION_VALUES);

        list.get(0).setDataModel(MenuItemType.GRAND_MOTION_EDIT_TIME_LAPSE_INTERVAL);
        list.get(1).setDataModel(MenuItemType.GRAND_MOTION_EDIT_TIME_LAPSE_DURATION);

        int index = MotionTimelapseData.getInstance().getCurrentIndex();

        // Same selection rule as the time-lapse sliders: 0.5 maps to index 0, and other ratios are
        // truncated to an index.
        if (MotionTimelapseData.getInstance().getSegments().get(index).getRatio() == 0.5)
            list.get(0).setSelection(0);
        else
            list.get(0).setSelection((int) MotionTimelapseData.getInstance().getSegments().get(index).getRatio());

        for (int i = 0; i < SettingActions.DURATION_VALUES.length; i++)
            if (SettingActions.DURATION_VALUES[i] == MotionTimelapseData.getInstance().getSegments().get(index).getInterval()) {
                list.get(1).setSelection(i);
                break;
            }

        double value = MotionTimelapseData.getInstance().getSegments().get(index).getRatio();
        int duration = MotionTimelapseData.getInstance().getSegments().get(index).getInterval();

        int range[] = new int[2];

        CameraManager.getInstance().getPreviewFpsRange(range);

        // Resulting clip length, assuming 30 fps playback
        int cFrameRate = 30;
        // Same clip length calculation as buildTimeLapseItems, using this segment's interval and
        // ratio.
        int real = (int) Math.round(duration / value / cFrameRate);

        list.get(1).setText(MediaUtil.formatDuration(real));

        return list;
    }

    public List<SettingArrayItem> buildIsoItems() {
        List<SettingArrayItem> list = new ArrayList<>();
        List<String> mIsoValues = CameraManager.getInstance().getIsoValues();
        for (int i = 0; i < mIsoValues.size(); i++) {
            // "ISO_" is stripped before "ISO" so "ISO_100" becomes "100" and not "_100". The
            // stripped strings are written back with set into the list returned by getIsoValues.
            if (mIsoValues.get(i).contains("ISO_"))
                mIsoValues.set(i, mIsoValues.get(i).replaceAll("ISO_", ""));
            if (mIsoValues.get(i).contains("ISO"))
                mIsoValues.set(i, mIsoValues.get(i).replaceAll("ISO", ""));
        }

        list.add(new SettingArrayItem());

        list.get(0).setTitleRes(R.string.iso);

        // Labels get an empty entry at each end, so n ISO values give n + 2 labels. Example:
        // ISO100 and ISO200 give labels "", "100", "200", "" and values 0 and 1.
        String[] isoTexts = new String[mIsoValues.size() + 2];

        double[] isoValues = new double[mIsoValues.size()];

        for (int i = 0; i < mIsoValues.size(); i++) {
            isoTexts[i + 1] = mIsoValues.get(i);
            // Values are indexes, not ISO numbers; selectIsoValue turns the chosen index back into
            // an entry of getIsoValues.
            isoValues[i] = i;
        }
        isoTexts[0] = "";
        isoTexts[isoTexts.length - 1] = "";
        list.get(0).setLabels(isoTexts);

        list.get(0).setValues(isoValues);

        list.get(0).setDataModel(MenuItemType.GRAND_ISO);

        // The selection is the position of the current ISO in a fresh getIsoValues call, or -1
        // when it is not found.
        list.get(0).setSelection(CameraManager.getInstance().getIsoValues().indexOf(CameraManager.getInstance().getIso()));

        return list;
    }

    /**
     * Five switch items, checked by the current white balance. The switch assumes
     * WHITE_BALANCE_CHOICE_VALUES lists auto, cloudy daylight, fluorescent, daylight and
     * incandescent in that order.
     */
    public List<SettingSwitchItem> buildWhiteBalanceChoices() {
        int count = SettingActions.WHITE_BALANCE_CHOICE_ICONS.length;

        List<SettingSwitchItem> list = new ArrayList<>(count);

        for (int i = 0; i < SettingActions.WHITE_BALANCE_CHOICE_ICONS.length; i++) {
            list.add(new SettingSwitchItem());
            list.get(i).setResId(SettingActions.WHITE_BALANCE_CHOICE_ICONS[i]);
            list.get(i).setObject(SettingActions.WHITE_BALANCE_CHOICE_VALUES[i]);
        }
        // Only the first (auto) item is built with enabled set to false; the others keep their
        // default.
        list.get(0).setEnabled(false);
        switch (CameraManager.getInstance().getWhiteBalance()) {
            case Camera.Parameters.WHITE_BALANCE_AUTO:
                list.get(0).setChecked(true);
                break;
            case Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT:
                list.get(1).setChecked(true);
                break;
            case Camera.Parameters.WHITE_BALANCE_FLUORESCENT:
                list.get(2).setChecked(true);
                break;
            case Camera.Parameters.WHITE_BALANCE_DAYLIGHT:
                list.get(3).setChecked(true);
                break;
            case Camera.Parameters.WHITE_BALANCE_INCANDESCENT:
                list.get(4).setChecked(true);
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * The duration slider's value is stored as the time-lapse interval, truncated, so 7.9 becomes
     * 7. buildTimeLapseItems reads it back to pick the duration selection.
     */
    public void setTimeLapseDuration(double value) {
        TimelapseMode.getInstance().setInterval((int) value);
    }

    /**
     * Sends a start-homing request. Capture is paused only when the reply arrives with status
     * MSG_REPLY and a first content byte of 1; otherwise nothing changes.
     */
    public void enableMotionMode() {
        Message message = new Message();

        message.startHoming();
        message.setReplyListener(new ReplyListener() {
            @Override
            public void onResult(ReplyStatus status, BleMessageBase message) {
                if (status != ReplyStatus.MSG_REPLY) return;

                if (((Message) message).getContent()[0] != 1) return;
                CaptureState.getInstance().setPaused(true);
            }
        });

        MessageClient.getInstance().send(message);
    }

    public void clearMotionPoints() {
        MotionTimelapseData.getInstance().reset();
    }

    /**
     * Stores the thumbnail as a new snapshot numbered one past the current last index, then
     * reports the newest segment to the device and notifies listeners.
     */
    public void addMotionPoint(Bitmap thumbnail) {
        MotionTimelapseData.Snapshot snapshot = new MotionTimelapseData.Snapshot();
        snapshot.bitmap = thumbnail;
        snapshot.index = MotionTimelapseData.getInstance().getLastIndex() + 1;

        MotionTimelapseData.getInstance().addSnapshot(snapshot);

        // With no segments yet, nothing is sent. Otherwise the last segment is reported together
        // with the last index, read again after the snapshot was added.
        if (MotionTimelapseData.getInstance().getSegments().size() > 0) {
            int index = MotionTimelapseData.getInstance().getSegments().size();
            MotionTimelapseData.Segment segment = MotionTimelapseData.getInstance().getSegments().get(index - 1);
            sendMotionPointUpdate(MotionTimelapseData.getInstance().getLastIndex(), segment);
        }

        // Listeners are notified whether or not an update was sent.
        EventBus.getDefault().post(ActionType.ACTION_CHANGE_MOTION_POINT);
    }

    /**
     * setMotionPoints is called with 3, index - 1 and the segment's interval. Example: index 4
     * with an interval of 10 sends 3, 3 and 10.
     */
    public void sendMotionPointUpdate(int index, MotionTimelapseData.Segment segment) {
        Message msg = new Message();
        msg.setMotionPoints(3, index - 1, segment.getInterval());
        msg.setReplyListener(new ReplyListener() {
            @Override
            public void onResult(ReplyStatus status, BleMessageBase message) {
                if (status != ReplyStatus.MSG_REPLY) return;

                if (((Message) message).getContent()[0] != 1) return;

            }
        });

        MessageClient.getInstance().send(msg);
    }

    /**
     * Local removal only, with no message to the device; deleteMotionPoint calls it after the
     * device confirms.
     */
    public void removeMotionPointAt(int index) {
        MotionTimelapseData.getInstance().removeSnapshot(index);

        EventBus.getDefault().post(ActionType.ACTION_CHANGE_MOTION_POINT);
    }

    /**
     * index is the position in the snapshot list, while the message built with 2 carries the
     * snapshot's own stored index; the two can differ.
     */
    public void deleteMotionPoint(final int index) {
        MotionTimelapseData.Snapshot snapshot = MotionTimelapseData.getInstance().getSnapshots().get(index);

        Message msg = new Message();
        msg.setMotionPoints(2, snapshot.getIndex(), 0);
        msg.setReplyListener(new ReplyListener() {
            @Override
            public void onResult(ReplyStatus status, BleMessageBase message) {
                if (status != ReplyStatus.MSG_REPLY) return;

                if (((Message) message).getContent()[0] != 1) return;

                // The local snapshot is removed only after a confirmed reply, so a failed or
                // unconfirmed delete leaves the list unchanged.
                removeMotionPointAt(index);
            }
        });

        MessageClient.getInstance().send(msg);
    }

    /**
     * Unlike enableMotionMode, capture is unpaused right after sending, without waiting for the
     * reply.
     */
    public void disableMotionMode() {
        Message message = new Message();

        message.stopHoming();
        message.setReplyListener(new ReplyListener() {
            @Override
            public void onResult(ReplyStatus status, BleMessageBase message) {
                if (status != ReplyStatus.MSG_REPLY) return;

                if (((Message) message).getContent()[0] != 1) return;
            }
        });

        MessageClient.getInstance().send(message);

        CaptureState.getInstance().setPaused(false);
    }

    /**
     * First step of adding a point: setMotionPoints with 1 and the next point number is sent, and
     * only a confirmed reply triggers takePicture.
     */
    public void requestMotionPointCapture() {
        Message message = new Message();

        message.setMotionPoints(1, MotionTimelapseData.getInstance().getLastIndex() + 1, 0);
        message.setReplyListener(new ReplyListener() {
            @Override
            public void onResult(ReplyStatus status, BleMessageBase message) {
                if (status != ReplyStatus.MSG_REPLY) return;

                if (((Message) message).getContent()[0] != 1) return;
                takePicture();
            }
        });

        MessageClient.getInstance().send(message);
    }

    public void takePicture() {
        // The picture rotation is set before capture so the image follows the current device
        // orientation.
        CameraManager.getInstance().setRotation(computeRotationAngle());
        CameraManager.getInstance().takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The picture bytes are decoded into a bitmap that becomes the snapshot's
                // thumbnail through addMotionPoint.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);


                addMotionPoint(bitmap);

                // The android.hardware.Camera preview stops after a picture is taken, so it is
                // restarted here once the point is stored.
                CameraManager.getInstance().startPreview();
            }
        });
    }

    /**
     * Rotation is derived from the device rotation. For the back camera, 0, 90 and 180 map to 90,
     * 180 and 270, and 270 maps to 0. For the front camera, 180 maps to 90, 90 maps to 180, 270 maps
     * to 0 and any other value maps to 270. Any other facing gives 0.
     */
    public int computeRotationAngle() {
        // Starting at 0 covers a device rotation of 270 and any facing other than back or front.
        int rotation = 0;

        switch (CameraManager.getInstance().getFacing()) {
            case BACK:
                if (CaptureState.getInstance().getDeviceRotation() != 270)
                    rotation = CaptureState.getInstance().getDeviceRotation() + 90;
                break;

            case FRONT:
                if (CaptureState.getInstance().getDeviceRotation() != 270)
                    rotation = CaptureState.getInstance().getDeviceRotation() == 180 ? 90 : CaptureState.getInstance().getDeviceRotation() == 90 ? 180 : 270;
                break;
            default:
                break;
        }

        return rotation;
    }

    /**
     * Stores the slider value as the current segment's ratio and reports the segment, addressed by
     * the stored index of the snapshot after it. Snapshots must therefore hold at least current
     * index + 2 entries.
     */
    public void updateMotionPointInterval(double value) {
        int index = MotionTimelapseData.getInstance().getCurrentIndex();

        MotionTimelapseData.Segment segment = MotionTimelapseData.getInstance().getSegments().get(index);
        segment.setRatio(value);

        MotionTimelapseData.getInstance().setSegment(segment, index);

        // Example: current index 0 uses snapshot 1; if its stored index is 2,
        // sendMotionPointUpdate sends 1 with the segment's interval.
        sendMotionPointUpdate(MotionTimelapseData.getInstance().getSnapshots().get(index + 1).getIndex(), segment);
    }

    /**
     * Same flow as updateMotionPointInterval, but the slider value is truncated and stored as the
     * segment interval.
     */
    public void updateMotionPointDuration(double value) {
        int index = MotionTimelapseData.getInstance().getCurrentIndex();

        MotionTimelapseData.Segment segment = MotionTimelapseData.getInstance().getSegments().get(index);
        segment.setInterval((int) value);

        MotionTimelapseData.getInstance().setSegment(segment, index);

        sendMotionPointUpdate(MotionTimelapseData.getInstance().getSnapshots().get(index + 1).getIndex(), segment);
    }

    /**
     * The interval slider's value is the ratio that buildTimeLapseItems uses for both the interval
     * selection and the clip length.
     */
    public void setIntervalValue(double value) {
        TimelapseMode.getInstance().setRatio(value);
    }

    public void setDelaySeconds(int seconds) {
        PictureMode.getInstance().setDelaySeconds(seconds);
    }

    public void setGridType(GridType type) {
        CaptureState.getInstance().setGridType(type);
    }

    /**
     * value is an index from the ISO item values built in buildIsoItems. It is truncated and used
     * to pick the ISO string from getIsoValues.
     */
    public void selectIsoValue(double value) {
        CameraManager.getInstance().setIso(CameraManager.getInstance().getIsoValues().get((int) value));
    }

    public void setWhiteBalance(String type) {
        CameraManager.getInstance().setWhiteBalance(type);
    }

    public void setVideoQuality(VideoQuality quality) {
        VideoMode.getInstance().setQuality(quality);
    }

    public void applyPanoOption(PanoramaType type) {
        PanoramaMode.getInstance().setPanoType(type);
    }

    public void applyPanoLevelOption(QualityLevel quality) {
        PanoramaMode.getInstance().setQuality(quality);
    }

}
