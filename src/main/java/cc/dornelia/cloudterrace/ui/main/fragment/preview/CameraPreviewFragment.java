/*
 * Shows the live camera preview with its overlays (focus marker with a brightness bar, zoom bar,
 * grid, tracking box and test image) and acts as the view a CameraPreviewPresenter drives. Touches
 * on the surface and EventBus ActionType events received between onStart and onStop go to the
 * presenter. Bar changes reach the presenter or CameraManager directly. Overlays shown by zoom,
 * focus or brightness changes hide 5 seconds later through one shared Handler. Device rotation
 * updates CaptureState and turns the focus layout and zoom bar to match.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.preview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import cc.dornelia.cloudterrace.R;
import cc.dornelia.cloudterrace.data.CaptureState;
import cc.dornelia.cloudterrace.ui.main.listener.EnableListener;
import cc.dornelia.cloudterrace.widget.CameraRenderer;
import cc.dornelia.cloudterrace.widget.CameraSurfaceView;
import cc.dornelia.cloudterrace.widget.DrawGridView;
import cc.dornelia.cloudterrace.widget.RotateLayout;
import cc.dornelia.cloudterrace.widget.TrackView;
import cc.dornelia.cloudterrace.widget.VerticalSeekBar;
import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.GridType;
import cc.dornelia.cloudterracelibary.util.OrientationManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Preview fragment
 * Camera preview
 */
public class CameraPreviewFragment extends Fragment implements PreviewContract.PreviewView, OrientationManager.RotationListener {
    private final static String TAG = "CameraPreviewFragment";
    private CameraSurfaceView surfaceView;

    private ImageView focusImage;
    private VerticalSeekBar brightSeekBar;
    private SeekBar zoomSeekBar;
    private RotateLayout focusLayout;
    private ImageView testImage;
    private TrackView trackView;

    private CameraPreviewPresenter presenter;
    private DrawGridView gridView;

    /**
     * True from the moment adjustZoom posts its Runnable until that Runnable runs; adjustZoom
     * calls arriving in that gap are dropped, not queued.
     */
    private boolean zoomPending = false;

    /**
     * Bound to the looper of the thread that builds the fragment. Hide timers use focusImage or
     * zoomSeekBar as the token, so removeCallbacksAndMessages(token) cancels one group without
     * touching the other.
     */
    private Handler mHandler = new Handler();

    private EnableListener listener;

    /**
     * Each new fragment overwrites the static instance, so getInstance returns the most recently
     * constructed one, or null if none has been built yet.
     */
    public CameraPreviewFragment() {
        instance = this;
    }

    private static CameraPreviewFragment instance;

    public static CameraPreviewFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, so a new presenter is built and the rotation listener is
        // added again each time the view is recreated; onDestroyView removes it.
        setRetainInstance(true);
        presenter = new CameraPreviewPresenter(this);
        View view = inflater.inflate(R.layout.fragment_camera_preview, container, false);
        // The presenter must already exist here, because initViews hands it to the renderer and
        // calls refreshZoomMax and refreshBrightnessMax on it.
        initViews(view);
        OrientationManager.getInstance().addRotationListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * EventBus calls this on the main thread for each posted ActionType, but only while the
     * fragment is registered between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionType event) {
        presenter.onEvent(event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause stops the camera preview before telling the presenter. Resume runs the reverse
        // order: it starts the preview, resumes the presenter, then refreshes the camera state.
        CameraManager.getInstance().stopPreview();
        presenter.onPauseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        CameraManager.getInstance().startPreview();
        presenter.onResumeCamera();
        presenter.refreshCameraState();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OrientationManager.getInstance().removeRotationListener(this);
    }

    /**
     * Init preview view
     *
     * @param view
     */
    private void initViews(View view) {
        surfaceView = (CameraSurfaceView) view.findViewById(R.id.fragment_camera_preview_camera_surface_view);
        // The renderer gets the application context rather than the fragment's, together with the
        // surface view's listener and the presenter it calls back into.
        surfaceView.setCameraRenderer(new CameraRenderer(getContext().getApplicationContext(), surfaceView.getListener(), presenter));
        focusImage = (ImageView) view.findViewById(R.id.fragment_camera_preview_focus_img);
        brightSeekBar = (VerticalSeekBar) view.findViewById(R.id.fragment_camera_preview_bright_seek_bar);
        gridView = (DrawGridView) view.findViewById(R.id.fragment_camera_preview_draw_grid_view);
        // The grid is sized from the screen dimensions stored in CaptureState, not from this
        // view's measured size.
        gridView.setWidth(CaptureState.getInstance().getScreenWidth());
        gridView.setHeight(CaptureState.getInstance().getScreenHeight());
        zoomSeekBar = (SeekBar) view.findViewById(R.id.fragment_camera_preview_zoom_seek_bar);
        trackView = (TrackView) view.findViewById(R.id.fragment_camera_preview_track_view);
        focusLayout = (RotateLayout) view.findViewById(R.id.fragment_camera_preview_focus_rotate_layout);
        // Both overlays start hidden. The zoom bar appears through adjustZoom and the focus layout
        // through showFocusAt.
        zoomSeekBar.setVisibility(View.GONE);

        focusLayout.setVisibility(View.GONE);
        presenter.refreshZoomMax();
        presenter.refreshBrightnessMax();

        testImage = (ImageView) view.findViewById(R.id.img_test);

        brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is centred so the middle of the bar means zero compensation. For
                // example, with max 12, progress 6 gives 0, progress 0 gives -6 and progress 12
                // gives +6. fromUser is ignored, so programmatic changes from setBrightnessMax and
                // adjustBrightness also set the exposure.
                presenter.setExposureCompensation(brightSeekBar.getProgress() - brightSeekBar.getMax() / 2);
                // Cancels the pending hide and schedules a new one 5 s later, so the focus layout
                // stays up while brightness keeps changing. It shares the focusImage token with
                // showFocusAt.
                mHandler.removeCallbacksAndMessages(focusImage);
                mHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        focusLayout.setVisibility(View.GONE);
                    }
                }, focusImage, SystemClock.uptimeMillis() + 5000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Zoom goes straight to CameraManager here, and this also fires for programmatic
                // setProgress calls such as the ones in setZoomMax and adjustZoom.
                CameraManager.getInstance().setZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the thumb is held, no hide is pending; releasing it arms a fresh 5 s hide.
                mHandler.removeCallbacksAndMessages(zoomSeekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        zoomSeekBar.setVisibility(View.GONE);
                    }
                }, zoomSeekBar, SystemClock.uptimeMillis() + 5000);
            }
        });

        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                presenter.handleTouch(event);
                // Returning true consumes the whole gesture, so every later event of it is
                // delivered here too.
                return true;
            }
        });
    }

    @Override
    public void setZoomMax(int max) {
        if (zoomSeekBar != null) {
            zoomSeekBar.setMax(max);
            // Each new maximum resets the zoom progress to 0.
            zoomSeekBar.setProgress(0);
        }
    }

    @Override
    public void adjustZoom(final int delta) {
        if (!zoomPending) {
            zoomPending = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // SeekBar clamps progress to 0..max, so a large delta stops at the end of the
                    // bar. For example, progress 3 with max 10 and delta 9 gives 10, and that
                    // clamped value is what the presenter receives.
                    zoomSeekBar.setProgress(zoomSeekBar.getProgress() + delta);
                    zoomSeekBar.setVisibility(View.VISIBLE);
                    // Clears any earlier zoom hide so that only the one scheduled below remains.
                    mHandler.removeCallbacksAndMessages(zoomSeekBar);
                    presenter.setZoom(zoomSeekBar.getProgress());
                    zoomPending = false;
                    mHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            zoomSeekBar.setVisibility(View.GONE);
                        }
                    }, zoomSeekBar, SystemClock.uptimeMillis() + 5000);
                }
            });
        }
    }

    @Override
    public void setBrightnessMax(int max) {
        // The focusLayout check stands in for "views exist" before brightSeekBar is used. The
        // thumb starts at max/2, which the change listener maps to zero exposure compensation.
        if (focusLayout != null) {
            focusLayout.setVisibility(View.GONE);
            brightSeekBar.setMax(max);
            brightSeekBar.setProgress(brightSeekBar.getMax() / 2);
            brightSeekBar.refreshThumb();
        }
    }

    /**
     * When the mobile phone rotates, get the angle value and change the orientation of each view
     *
     * @param rotate
     */
    @Override
    public void onRotationChanged(int rotate) {
        // The stored device rotation is written only when it differs from the reported value.
        if (CaptureState.getInstance().getDeviceRotation() != rotate) {
            CaptureState.getInstance().setDeviceRotation(rotate);
        }
        // Animated values between right angles fail this test, so rotation changes that arrive
        // mid-animation are ignored unless the animated angle happens to sit on one of these
        // values.
        if (focusLayout.getAngle() == 90 || focusLayout.getAngle() == 0 || focusLayout.getAngle() == 180 || focusLayout.getAngle() == 270) {
            // The layout's target angle is rotate + 90. For rotate 270 that target is 360, which
            // is held as 0, so a layout already at 0 needs no change.
            if (rotate == 270 && focusLayout.getAngle() == 0) {
                return;
            }
            if (focusLayout.getAngle() == rotate + 90) {
                return;
            }
            // Target 360 becomes 0. From 90 the layout then animates 90→0 instead of 90→360;
            // the device rotation still holds 270.
            if (rotate + 90 == 360) {
                rotate = -90;
            }
            // Animates from the current angle to rotate + 90 over 800 ms. For example, rotate 90
            // moves the layout from 90 to 180, and rotate 0 moves it from 180 back to 90.
            ValueAnimator animator = ValueAnimator.ofInt(focusLayout.getAngle(), rotate + 90);
            animator.setDuration(800);
            animator.start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int angle = (int) animation.getAnimatedValue();
                    focusLayout.setAngle(angle);
                }
            });

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomSeekBar.getLayoutParams();
            // Each case pins the zoom bar to one parent edge, centres it along that edge, clears
            // every other edge and centring rule, and sets a matching rotation. For example, 0
            // puts it vertically centred on the right edge and rotated 270°. Any other rotation
            // value leaves the params as they were.
            switch (CaptureState.getInstance().getDeviceRotation()) {
                case 0:
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    zoomSeekBar.setRotation(270f);
                    break;
                case 90:
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.removeRule(RelativeLayout.CENTER_VERTICAL);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    zoomSeekBar.setRotation(180f);
                    break;
                case 180:
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    zoomSeekBar.setRotation(90f);
                    break;
                case 270:
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.removeRule(RelativeLayout.CENTER_VERTICAL);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    zoomSeekBar.setRotation(0f);
                    break;
            }
            // Setting the params again applies the changed rules.
            zoomSeekBar.setLayoutParams(params);

        }
    }

    @Override
    public void notifySwipe(boolean next) {
        // Swipes are dropped while no listener is set.
        if (listener != null) {
            listener.onSwipe(next);
        }
    }

    @Override
    public void showFocusAt(int x, int y) {
        focusLayout.setVisibility(View.VISIBLE);
        // Centres the focus layout on the touch point using focusImage's size. For example, with a
        // 100 px wide image and x = 500, X becomes 450.
        focusLayout.setX(x - focusImage.getWidth() / 2);
        focusLayout.setY(y - focusImage.getHeight() / 2);
        // Shares the focusImage token with the brightness listener, so either one restarts the 5 s
        // hide.
        mHandler.removeCallbacksAndMessages(focusImage);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                focusLayout.setVisibility(View.GONE);
            }
        }, focusImage, SystemClock.uptimeMillis() + 5000);
    }

    public void setListener(EnableListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateTrack(TrackView.TrackStatus status, int[] position) {
        trackView.setTrackState(status, position);
    }

    @Override
    public void setGridStyle(GridType style) {
        switch (style) {
            case GRID_NONE:
                // Each grid type has its overlay style; any other value leaves the style
                // unchanged.
                gridView.setStyle(DrawGridView.STYLE_NONE);
                break;
            case GRID_X:
                gridView.setStyle(DrawGridView.STYLE_DIAGONAL);
                break;
            case GRID_SQUARE:
                gridView.setStyle(DrawGridView.STYLE_GRID);
                break;
            case GRID_SQUARE_X:
                gridView.setStyle(DrawGridView.STYLE_DIAGONAL_GRID);
                break;
        }
    }

    @Override
    public void setTestImage(Bitmap bitmap) {
        testImage.setImageBitmap(bitmap);
    }

    @Override
    public boolean isFocusVisible() {
        return focusLayout.getVisibility() == View.VISIBLE;
    }

    //adjust brightness
    @Override
    public void adjustBrightness(boolean up) {
        // At layout angles 0 and 270 "up" raises progress; at 90 and 180 it lowers it; at any
        // other angle nothing changes. The strict bounds keep each step inside 1..max-1. For
        // example, with max 12, an increase from 11 is refused because 12 < 12 is false. Each
        // accepted step fires the bar's listener, which sets the exposure and re-arms the hide.
        if (focusLayout.getAngle() == 0 || focusLayout.getAngle() == 270) {
            if (up) {
                if (brightSeekBar.getProgress() + 1 < brightSeekBar.getMax()) {
                    brightSeekBar.setProgress(brightSeekBar.getProgress() + 1);
                }
            } else {
                if (brightSeekBar.getProgress() - 1 > 0) {
                    brightSeekBar.setProgress(brightSeekBar.getProgress() - 1);
                }
            }
        } else {
            if (focusLayout.getAngle() == 180 || focusLayout.getAngle() == 90) {
                if (up) {
                    if (brightSeekBar.getProgress() - 1 > 0) {
                        brightSeekBar.setProgress(brightSeekBar.getProgress() - 1);
                    }
                } else {
                    if (brightSeekBar.getProgress() + 1 < brightSeekBar.getMax()) {
                        brightSeekBar.setProgress(brightSeekBar.getProgress() + 1);
                    }
                }
            }
        }
        brightSeekBar.refreshThumb();
    }

    @Override
    public void resetSurface() {
        surfaceView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getTrackWidth() {
        // Like getTrackHeight, this returns 0 until the track view has been laid out.
        return trackView.getWidth();
    }

    @Override
    public int getTrackHeight() {
        return trackView.getHeight();
    }

    @Override
    public Surface getSurface() {
        // The returned Surface is usable only while the holder's surface exists, that is, between
        // its created and destroyed callbacks.
        return surfaceView.getHolder().getSurface();
    }

    @Override
    public int[] getTrackPosition() {
        return trackView.getTrackPosition();
    }

    @Override
    public TrackView.TrackStatus getTrackStatus() {
        return trackView.getTrackStatus();
    }
}
