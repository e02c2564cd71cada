/*
 * Builds a five-slot menu bar with gallery at slot 0, the shutter at slot 2 and camera switch at
 * slot 4; slots 1 and 3 carry ACTION_NULL and no image. The shutter image depends on the camera
 * mode, so setMode must be called before getViews builds the views. Later, updateModeIcon redraws
 * only the shutter. For video and timelapse, it picks the plain or highlighted image from the
 * singleton's record state.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.mode.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.TimelapseMode;
import cc.dornelia.cloudterrace.data.VideoMode;
import cc.dornelia.cloudterrace.widget.BaseAverageView;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;
import cc.dornelia.cloudterracelibary.data.model.RecordState;

public class ModeMenuAverageView extends BaseAverageView {
    /**
     * Must equal the lengths of defaultIcons and the actions array in getViews, because slot i of
     * each is matched by index.
     */
    public static final int size = 5;
    private CameraMode mode;

    public void updateModeIcon(CameraMode cameraMode) {
        // Does nothing before the child views exist; afterwards it relies on child 2 being the
        // shutter slot built by getViews.
        if (getChildCount() > 0) {
            ImageView imageView = (ImageView) getChildAt(2);
            switch (cameraMode) {
                // Panorama and picture share the same shutter drawable.
                case MODE_PANO:
                    imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.take_pic_button_click));
                    break;
                case MODE_PICTURE:
                    imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.take_pic_button_click));
                    break;
                case MODE_VIDEO:
                    // Any state other than RECORD_OFF, including RECORD_ON before recording
                    // begins, shows the highlighted video image.
                    if (VideoMode.getInstance().getRecordState() == RecordState.RECORD_OFF) {
                        imageView.setImageResource(R.mipmap.takevideo);
                    } else {
                        imageView.setImageResource(R.mipmap.takevideo_h);
                    }
                    break;
                case MODE_TIMELAPSE:
                    if (TimelapseMode.getInstance().getRecordState() == RecordState.RECORD_OFF) {
                        imageView.setImageResource(R.mipmap.record_delay);
                    } else {
                        imageView.setImageResource(R.mipmap.record_delay_h);
                    }
                    break;
                case MODE_MOTION_TIMELAPSE:
                    // The motion timelapse shutter image does not change with record state.
                    imageView.setImageResource(R.mipmap.record_movedelay);

                    break;
            }
        }
    }


    public ModeMenuAverageView(Context context) {
        super(context);
    }

    public ModeMenuAverageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ModeMenuAverageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ModeMenuAverageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public enum Action {
        ACTION_TO_GALLERY, ACTION_TAKE_PICTURE, ACTION_SWITCH_CAMERA, ACTION_NULL
    }

    /**
     * An entry of -1 means the slot gets no default image; the shutter slot's -1 is then filled
     * from the mode.
     */
    private int[] defaultIcons = new int[]{
            R.drawable.gallery_button_click,
            -1,
            -1,
            -1,
            R.drawable.switch_camera_button_click
    };

    @Override
    protected View[] getViews() {
        // Action i belongs to view i, so this order must match defaultIcons and the slot-2 shutter
        // check below.
        setActions(new Action[]{
                Action.ACTION_TO_GALLERY,
                Action.ACTION_NULL,
                Action.ACTION_TAKE_PICTURE,
                Action.ACTION_NULL,
                Action.ACTION_SWITCH_CAMERA
        });

        ImageView[] imageViews = new ImageView[size];
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i] = new ImageView(getContext());

            // The check skips the -1 entries, leaving slots 1 and 3 without an image.
            if (defaultIcons[i] > 0) {
                imageViews[i].setImageDrawable(getContext().getResources().getDrawable(defaultIcons[i]));
            }

            // Slot 2 shows the idle image for the mode; recording-state images come only from
            // updateModeIcon.
            if (i == 2) {
                switch (mode) {
                    case MODE_PANO:
                        imageViews[i].setImageDrawable(getContext().getResources().getDrawable(R.drawable.take_pic_button_click));
                        break;
                    case MODE_PICTURE:
                        imageViews[i].setImageDrawable(getContext().getResources().getDrawable(R.drawable.take_pic_button_click));
                        break;
                    case MODE_VIDEO:
                        imageViews[i].setImageResource(R.mipmap.takevideo);
                        break;
                    case MODE_TIMELAPSE:
                        imageViews[i].setImageResource(R.mipmap.record_delay);
                        break;
                    case MODE_MOTION_TIMELAPSE:
                        imageViews[i].setImageResource(R.mipmap.record_movedelay);

                        break;
                }
            }

            // Every slot is centered unscaled, including the empty ones.
            imageViews[i].setScaleType(ImageView.ScaleType.CENTER);
        }

        return imageViews;
    }

    public void setMode(CameraMode cameraMode) {
        this.mode = cameraMode;
    }
}
