/*
 * Callback through which CameraController's main-looper handler passes each Message to its owner.
 */
package cc.dornelia.cloudterracelibary.camera;

import android.os.Message;

public interface MessageHandler {
    void handleMessage(Message message);
}
