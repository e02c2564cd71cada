/*
 * Defines the contract for the capture-mode screen. CameraModeFragment implements ModeView and
 * passes menu actions, wheel positions, lifecycle calls and ActionType events to a Presenter. The
 * view side offers scrolling, mode highlighting, wheel locking, opening the gallery and showing
 * messages.
 */
package cc.dornelia.cloudterrace.ui.main.fragment.mode;

import cc.dornelia.cloudterrace.ui.main.fragment.mode.widget.ModeMenuAverageView;
import cc.dornelia.cloudterracelibary.data.model.ActionType;
import cc.dornelia.cloudterracelibary.data.model.CameraMode;

public interface ModeContract {

    interface ModeView {
        void scrollToNext();

        void openGallery();

        void highlightMode(CameraMode mode);

        void setWheelEnabled(boolean enabled);

        void showMessage(int resId);
    }

    interface Presenter {

        void selectMenuItem(ModeMenuAverageView.Action action);


        void handleEvent(ActionType event);

        void switchMode(CameraMode mode);

        void shootPanorama();

        void takePicture();

        void toggleVideo();

        void toggleTimeLapse();

        void toggleMotionTimeLapse();

        void resume();

        void pause();

        void setCurrentMode(CameraMode mode);

        void initMode(CameraMode mode);
    }

}
