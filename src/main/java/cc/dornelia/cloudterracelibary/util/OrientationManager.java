/*
 * Turns the orientation sensor's angle into snapped values and sends them to registered listeners.
 * startOrientationListening installs one OrientationEventListener. On each sensor event it calls
 * the vertical-axis, horizontal-axis and rotation dispatchers in that order, and each maps the
 * angle to its own values. Angles between the bands are skipped. When the angle is in a band, an
 * axis listener gets two callbacks per event and a rotation listener gets one.
 */
package cc.dornelia.cloudterracelibary.util;

import android.content.Context;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.List;

public class OrientationManager {

    public interface AxisListener{
        void onHorizontalAxisChanged(int axisMode);
        void rotateMenu(int angle);
    }

    public interface RotationListener{
        void onRotationChanged(int rotation);
    }

    private static OrientationManager instance;

    private List<AxisListener> axisListeners;
    private OrientationEventListener orientationEventListener;

    List<RotationListener> rotationListeners;

    public OrientationManager(){
        this.axisListeners = new ArrayList<AxisListener>();
        this.rotationListeners = new ArrayList<RotationListener>();
    }

    /**
     * Bands: within 10 degrees of 0 gives 0, 80-100 gives 90, 170-190 gives 180 and 260-280 gives
     * 270. An angle such as 45 leaves snapped at -1, and nothing is sent. ORIENTATION_UNKNOWN (-1)
     * fails orient > 10 and so reports 0. Listeners are called on every event in a band, even when
     * the value has not changed.
     */
    private void dispatchRotation(int orient){
        int snapped = -1;

        if (orient<350 && orient>10){
            if (orient>=80 && orient<=100)
                snapped = 90;
            else if (orient>=170 && orient<=190)
                snapped = 180;
            else if (orient>=260 && orient<=280)
                snapped = 270;
        }
        else{
            snapped = 0;
        }

            if (rotationListeners.size()>0 && snapped>-1){
                for (RotationListener listener:
                    rotationListeners) {
                    listener.onRotationChanged(snapped);
                }
            }
    }

    /**
     * Same bands, different mapping: near 0 or near 90 gives 180, and near 180 or near 270 gives
     * 0.
     */
    private void dispatchHorizontalAxis(int orient){
        int snapped = -1;
        if (orient<350 && orient>10){
            if (orient>=80 && orient<=100)
                snapped = 180;
            else if (orient>=170 && orient<=190)
                snapped = 0;
            else if (orient>=260 && orient<=280)
                snapped = 0;
        }
        else{
            snapped = 180;
        }
        if (axisListeners.size()>0 && snapped>-1){

            for (AxisListener listener: axisListeners) {
                listener.onHorizontalAxisChanged(snapped);
            }
        }
    }

    /**
     * Near 0 or near 180 sends 90 to rotateMenu; near 90 or near 270 sends 0.
     */
    private void dispatchVerticalAxis(int orient){
        int snapped = -1;

        if (orient<350 && orient>10){
            if (orient>=170 && orient<=190)
                snapped = 90;
            else if (orient>=80 && orient<=100)
                snapped = 0;
            else if (orient>=260 && orient<=280)
                snapped = 0;
        }
        else{
            snapped = 90;
        }

        if (axisListeners.size()>0 && snapped>-1){
            for (AxisListener listener: axisListeners) {
                listener.rotateMenu(snapped);
            }

        }

    }

    /**
     * Creates the shared instance on first use and takes the lock only while it is still null.
     */
    public static OrientationManager getInstance(){
        if (instance==null){
            synchronized (OrientationManager.class){
                if (instance==null)
                    instance  = new OrientationManager();
            }
        }
        return instance;
    }

    public void addRotationListener(RotationListener rotationListener){
        rotationListeners.add(rotationListener);
    }

    public void addAxisListener(AxisListener axisListener){
        axisListeners.add(axisListener);
    }

    public boolean removeRotationListener(RotationListener rotationListener){
        return rotationListeners.remove(rotationListener);
    }

    public boolean removeAxisListener(AxisListener axisListener){
        return axisListeners.remove(axisListener);
    }

    public void clearAxisListeners(AxisListener listener) {
        axisListeners.clear();
    }

    public void clearRotationListeners(AxisListener listener) {
        rotationListeners.clear();
    }

    /**
     * Disables any listener from an earlier call before replacing it, so repeated calls leave one
     * active sensor listener.
     */
    public void startOrientationListening(Context context){
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        orientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int i) {
                dispatchVerticalAxis(i);
                dispatchHorizontalAxis(i);
                dispatchRotation(i);
            }
        };
        orientationEventListener.enable();
    }
}
