/*
 * Wraps a MediaRecorder that records from the camera held by CameraManager, in normal or
 * time-lapse mode. It also passes filter and frame updates to a VideoRenderer. A session runs
 * prepareRecorder or prepareTimelapse, then startRecording, then stopRecording. Each prepare
 * unlocks the camera for the recorder, and every release locks it again. The recorder and output
 * file sit in fields of the shared instance, so a new prepare replaces the previous recorder
 * reference.
 */
package cc.dornelia.cloudterracelibary.util;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;

import cc.dornelia.cloudterracelibary.camera.CameraManager;
import cc.dornelia.cloudterracelibary.data.model.VideoQuality;
import cc.dornelia.cloudterracelibary.filter.FilterFactory;
import cc.dornelia.cloudterracelibary.video.VideoEncoder;
import cc.dornelia.cloudterracelibary.video.VideoRenderer;

import java.io.File;
import java.io.IOException;

public class VideoRecorder {
	public static VideoRecorder instance;

	/**
	 * Codes returned by prepareRecorder, where 0 means success.
	 */
	public static int ERROR_IO = -1, ERROR_NULL_POINTER = -2;
	private MediaRecorder mediaRecorder;
    private File outputFile = null;
	public long startTime = 0;
	public long pauseTime = 0;
	public long stopTime = 0;
	
	public static VideoRecorder getInstance(){
		if (instance == null) {
			synchronized (CameraManager.class) {
				if (instance == null)
					instance = new VideoRecorder();
			}
		}
		return instance;
	}

	/**
	 * Calls reset before release; if either throws, release is tried again and the field is
	 * cleared anyway. Locking the camera afterwards takes it back from the recorder, matching the
	 * unlock in the prepare methods.
	 */
	private void releaseRecorder() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.setOnErrorListener(null);
                mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
            } catch (Exception ignored) {
				try {
					mediaRecorder.release();
				}catch (Exception e){

				}
				mediaRecorder = null;
			}
		}
		if(CameraManager.getInstance().getCamera() != null)
			CameraManager.getInstance().getCamera().lock();
	}

	/**
	 * Creating and configuring recorder for camera
	 * 
	 * @return 0 if all correct or VideoRecorder.ERROR_IO or
	 *         ERROR_NULL_POINTER if any error happens on process
	 */
	public int prepareRecorder(VideoQuality videoQuality, int orientation) {

		// The camera must be unlocked before setCamera. Sources must be set before setProfile, and
		// prepare must come last. NullPointerException maps to ERROR_NULL_POINTER; IOException and
		// any other runtime error, such as a refused microphone, map to ERROR_IO.
		int result=0;
		try {
			mediaRecorder = new MediaRecorder();
			if(CameraManager.getInstance().getCamera() != null)
				CameraManager.getInstance().getCamera().unlock();
			mediaRecorder.setCamera(CameraManager.getInstance().getCamera());
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// A null videoQuality throws NullPointerException at the switch, which returns
			// ERROR_NULL_POINTER; a value with no case here sets no profile.
			switch (videoQuality) {
			case QUALITY_720_30:
				mediaRecorder.setProfile(CamcorderProfile
						.get(CamcorderProfile.QUALITY_720P));
				break;
			case QUALITY_1080_30:
				mediaRecorder.setProfile(CamcorderProfile
						.get(CamcorderProfile.QUALITY_1080P));
				break;
			case QUALITY_4K:
				mediaRecorder.setProfile(CamcorderProfile
						.get(CamcorderProfile.QUALITY_2160P));
				break;
			}

            // The hint is written into the output file for players to apply; the frames themselves
            // are not rotated.
            mediaRecorder.setOrientationHint(orientation);
            // The output is a new VID_<stamp>.mp4 path under the DCIM folder, and getOutputFile
            // returns it afterwards.
            outputFile = FileUtil.getOutputMediaFile(FileUtil.MEDIA_TYPE_VIDEO);

            // Now that output format has been set, we can set the output file.
            mediaRecorder.setOutputFile(outputFile.getPath());

			mediaRecorder.prepare();
		} catch (IOException e) {
		    e.printStackTrace();
            releaseRecorder();
            result =ERROR_IO;
		} catch (NullPointerException e) {
		    e.printStackTrace();
            releaseRecorder();
			 result = ERROR_NULL_POINTER;
		} catch (RuntimeException e) {
		    e.printStackTrace();
            releaseRecorder();
			 result = ERROR_IO;
		}
		return result;

	}

    /**
     * Sets no audio source, so the clip is silent. The capture rate is in frames per second, so
     * seconds = 5 gives 0.2. Played at 30 fps, each 5 s of real time becomes one frame lasting
     * 1/30 s. Only a failing prepare is caught; it releases the recorder and reports nothing back.
     * Errors in the earlier setup calls reach the caller.
     */
    public void prepareTimelapse(double seconds, int orientation) {
        mediaRecorder= new MediaRecorder();
        if(CameraManager.getInstance().getCamera() != null)
            CameraManager.getInstance().getCamera().unlock();
        mediaRecorder.setCamera(CameraManager.getInstance().getCamera());
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_TIME_LAPSE_720P));
        mediaRecorder.setCaptureRate((double) 1 / seconds);
        mediaRecorder.setVideoFrameRate(30);

        outputFile = FileUtil.getOutputMediaFile(FileUtil.MEDIA_TYPE_VIDEO);
        mediaRecorder.setOutputFile(outputFile.getPath());
        mediaRecorder.setOrientationHint(orientation);
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException | IOException e) {
            releaseRecorder();
        }
    }

    public void configure(int quality, int timelapseSignal, int timelapseInterval, boolean isTimelapse) {
    }

	/**
	 * Filter calls go straight to the renderer created with this object and do not touch the
	 * MediaRecorder.
	 */
	public void addFilter(FilterFactory.FilterType filterType) {
        videoRenderer.addFilter(filterType);
    }

    public void setFilterMode(int mode){
        videoRenderer.setFilterMode(mode);
        // Scale is reset to 1 by 1 after every mode change.
        videoRenderer.setScale(1.0F, 1.0F);
    }

	public void removeFilter(FilterFactory.FilterType filterType) {
        videoRenderer.removeFilter(filterType);
    }

	public void updateFrame(float[] matrix, long timestamp){
        videoRenderer.updateFrame(matrix, timestamp);
	}

	/**
	 * Starting video capture
	 * 
	 * @return true if starting was successful or false if any error occurs
	 */
	public boolean startRecording() {
		// Needs a successful prepare first. On any failure, including a missing recorder, it
		// releases the recorder, resets the camera settings and returns false.
		try {
			mediaRecorder.start(); // Recording is now started
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
			CameraManager.getInstance().resetSettings();
			return false;
		}
		return true;
	}
	
	/**
	 * Return current media file
	 * 
	 * @return the file the recorder writes to
	 */
	public File getOutputFile() {
		return outputFile;
	}
	
	/**
	 * Stops video capturing and release media recorder
	 */
	public void stopRecording() {
		// Listeners and preview are detached before stop. Anything stop throws is only logged, and
		// release plus a camera reset always follow.
		try {
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.setOnInfoListener(null);
			mediaRecorder.setPreviewDisplay(null);
			mediaRecorder.stop();
		} catch (IllegalStateException e) {
			Log.i("Exception", android.util.Log.getStackTraceString(e));
		} catch (RuntimeException e) {
			Log.i("Exception", android.util.Log.getStackTraceString(e));
		} catch (Exception e) {
			Log.i("Exception", android.util.Log.getStackTraceString(e));
		}
		releaseRecorder();
		CameraManager.getInstance().resetSettings();
	}

	private VideoRenderer videoRenderer = new VideoRenderer();
    private VideoEncoder videoEncoder;
}
