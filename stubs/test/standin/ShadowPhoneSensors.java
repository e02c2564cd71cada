/*
 * Stand-in for the phone's accelerometer (a device, not had here): Robolectric's SensorManager has
 * no sensors, so nothing could tell the app how the phone is held. hold() reports gravity for the
 * phone turned to the given orientation (0, 90, 180 or 270 degrees) to every listener.
 */
package standin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@Implements(SensorManager.class)
public class ShadowPhoneSensors extends ShadowSensorManager {
    private static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Implementation
    @Override
    protected Sensor getDefaultSensor(int type) {
        return type == Sensor.TYPE_ACCELEROMETER ? ACCELEROMETER : super.getDefaultSensor(type);
    }

    public static void hold(int orientation) {
        double angle = Math.toRadians(orientation);
        float[] gravity = {(float) (-SensorManager.GRAVITY_EARTH * Math.sin(angle)),
                (float) (SensorManager.GRAVITY_EARTH * Math.cos(angle)), 0};
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = Shadow.extract(manager);
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ACCELEROMETER).setValues(gravity)
                .setTimestamp(System.nanoTime()).build());
    }
}
