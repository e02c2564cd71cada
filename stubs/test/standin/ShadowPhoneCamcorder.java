/*
 * Stand-in for the phone's recording profiles (a device's, not had here): Robolectric's
 * CamcorderProfile has none, so the back and front cameras get 720p, 1080p, 2160p and
 * timelapse-720p, as a phone has.
 */
package standin;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;

@Implements(CamcorderProfile.class)
public class ShadowPhoneCamcorder extends ShadowCamcorderProfile {

    @Implementation
    protected static boolean hasProfile(int cameraId, int quality) {
        return get(cameraId, quality) != null;
    }

    @Implementation
    protected static CamcorderProfile get(int cameraId, int quality) {
        switch (quality) {
            case CamcorderProfile.QUALITY_720P:
            case CamcorderProfile.QUALITY_TIME_LAPSE_720P:
                return profile(quality, 1280, 720, 12_000_000);
            case CamcorderProfile.QUALITY_1080P:
                return profile(quality, 1920, 1080, 20_000_000);
            case CamcorderProfile.QUALITY_2160P:
                return profile(quality, 3840, 2160, 48_000_000);
            default:
                return null;
        }
    }

    private static CamcorderProfile profile(int quality, int width, int height, int bitRate) {
        return createProfile(30, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                bitRate, 30, width, height, MediaRecorder.AudioEncoder.AAC, 128_000, 48_000, 2);
    }
}
