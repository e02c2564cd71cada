/*
 * Stand-in for a phone's two cameras (devices, not had here), over Robolectric's ShadowCamera,
 * which has no 720p/1080p sizes and hands takePicture an empty JPEG. Camera 0 faces back, 1
 * front, or the other way round when a test sets backId; their parameters are a phone's
 * (preview and picture sizes, zoom, exposure compensation, ISO, white balance, flash and focus
 * modes). takePicture hands over a real JPEG of the picture size; feed() delivers an NV21
 * preview frame, and frame() draws one with a bright square in it.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
    private static final String COMMON = "standin=1;preview-size=1280x720;preview-size-values=1920x1080,1280x720,640x480;"
            + "picture-size=1920x1080;picture-size-values=3840x2160,1920x1080,1280x720,640x480;picture-format=jpeg;"
            + "video-size-values=3840x2160,1920x1080,1280x720;preview-fps-range=15000,30000;"
            + "preview-fps-range-values=(15000,30000),(30000,60000);preview-format=yuv420sp;"
            + "zoom-supported=true;zoom=0;max-zoom=30;zoom-ratios=100,110,120,130,140,150,160,170,180,190,200,"
            + "220,240,260,280,300,320,340,360,380,400,450,500,550,600,650,700,750,800,900,1000;"
            + "exposure-compensation=0;max-exposure-compensation=12;min-exposure-compensation=-12;"
            + "exposure-compensation-step=0.166667;iso=auto;iso-values=auto,ISO100,ISO200,ISO400,ISO800,ISO1600;"
            + "whitebalance=auto;whitebalance-values=auto,incandescent,fluorescent,daylight,cloudy-daylight;"
            + "focus-mode=auto;focus-mode-values=auto,macro,continuous-picture,continuous-video;"
            + "max-num-focus-areas=1;max-num-metering-areas=1;";
    private static final String BACK = COMMON + "flash-mode=off;flash-mode-values=off,on,auto,torch";
    private static final String FRONT = COMMON;

    static ShadowPhoneCamera current;
    /** Set by a test for a phone that lists its front camera first (id 0) and its back one as 1. */
    public static int backId;

    @RealObject
    private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == backId ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = cameraId == backId ? 90 : 270;
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("standin") == null) {
            int id = ReflectionHelpers.getField(this, "id");
            parameters.unflatten(id == backId ? BACK : FRONT);
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        current = this;
    }

    @Implementation
    @Override
    protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        final byte[] data = out.toByteArray();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(data, camera);
            }
        });
    }

    /** The camera that is previewing, or null. */
    public static ShadowPhoneCamera previewing() {
        return current != null && current.isPreviewing() ? current : null;
    }

    /** Delivers one NV21 preview frame to the app's preview callback. */
    public static void feed(byte[] nv21) {
        current.invokePreviewCallback(nv21);
    }

    /** An NV21 frame: dark, with a bright square of the given side at (x, y). */
    public static byte[] frame(int width, int height, int x, int y, int side) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 30);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        for (int row = y; row < y + side; row++) {
            Arrays.fill(nv21, row * width + x, row * width + x + side, (byte) 220);
        }
        return nv21;
    }
}
