package cc.dornelia.cloudterrace;

import android.app.Application;

import cc.dornelia.cloudterracelibary.ble.client.MessageClient;
import cc.dornelia.cloudterracelibary.util.OrientationManager;

/**
 * The application: builds the BLE connection and starts the orientation sensor once at start.
 */
public class RigietApp extends Application {
    private static RigietApp instance;

    public static RigietApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MessageClient.getInstance().init(this);
        OrientationManager.getInstance().startOrientationListening(this);
    }
}
