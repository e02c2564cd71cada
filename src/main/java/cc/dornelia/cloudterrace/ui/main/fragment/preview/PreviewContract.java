/*
 * Defines the two sides of the camera preview screen. PreviewView lists what the presenter may do
 * to the screen: place the focus marker, tracking box, grid, test image and the zoom and
 * brightness bars, read the track geometry and output Surface, and report swipes. PreviewPresenter
 * lists the input it takes: touches, action events, pause and resume, bar values, opening the
 * preview on a SurfaceTexture, recording and per-frame callbacks.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.preview;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.Surface;

import cc.dornelia.cloudterrace.widget.TrackView;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.GridType;
import cc.dornelia.cloudterracelibary.filter.FilterFactory;

public interface PreviewContract {
    interface PreviewView {
        void showFocusAt(int x, int y);

        void updateTrack(TrackView.TrackStatus status, int[] position);

        void setGridStyle(GridType type);

        void setTestImage(Bitmap bitmap);

        boolean isFocusVisible();

        void adjustBrightness(boolean up);

        void resetSurface();

        int getTrackWidth();

        int getTrackHeight();

        Surface getSurface();

        int[] getTrackPosition();

        TrackView.TrackStatus getTrackStatus();

        void setZoomMax(int zoomMax);

        /**
         * delta is relative to the current zoom progress; CameraPreviewFragment clamps it to the
         * bar's range and drops calls that arrive while an earlier one is still queued.
         */
        void adjustZoom(int delta);

        void setBrightnessMax(int brightnessMax);

        void notifySwipe(boolean next);
    }

    interface PreviewPresenter {
        void handleTouch(MotionEvent event);

        int[] openPreview(SurfaceTexture surface);

        void onFrame(float[] transformMatrix, long timestamp);

        void startRecording(int mode, FilterFactory.FilterType filter);

        void onEvent(ActionType event);

        void onResumeCamera();

        void onPauseCamera();

        void refreshZoomMax();

        int refreshBrightnessMax();

        void refreshCameraState();

        void setZoom(int progress);

        void setExposureCompensation(int progress);
    }
}
