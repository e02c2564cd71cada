/*
 * Stand-in for the phone's video recorder (a device, not had here), over Robolectric's
 * ShadowMediaRecorder, which writes nothing: when recording stops, the file it recorded to is
 * left at its output path, and carries the recording's length as a phone's mp4 does: the time
 * from start() to stop(), or for a time lapse the frames it caught at its capture rate, played
 * at its frame rate. The length is read back through Robolectric's ShadowMediaMetadataRetriever.
 * A test can make it busy, as when another app records, so that start() fails.
 */
package standin;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class ShadowPhoneRecorder extends ShadowMediaRecorder {

    /** Set by a test while another app holds the phone's recorder: start() then fails. */
    public static boolean busy;

    private String path;
    private double captureRate;
    private long started;

    @Implementation
    @Override
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        this.path = path;
    }

    @Implementation
    protected void setCaptureRate(double fps) {
        captureRate = fps;
    }

    @Implementation
    @Override
    protected void start() {
        if (busy) {
            throw new IllegalStateException("recorder busy");
        }
        super.start();
        started = SystemClock.elapsedRealtime();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (path != null) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            long length = SystemClock.elapsedRealtime() - started;
            if (captureRate > 0) {
                length = (long) (length * captureRate / getVideoFrameRate());
            }
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(length));
        }
    }
}
