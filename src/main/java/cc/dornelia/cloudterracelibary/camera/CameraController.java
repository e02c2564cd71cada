/*
 * Keeps one shared android.hardware.Camera for the whole process and builds the instance on first
 * use. It opens the camera on a preview SurfaceTexture, picks a 4:3 picture size, and exposes
 * focus, flash, zoom, exposure, white-balance, preview and capture controls. Callers choose an id
 * with detectCameras or setCameraId, then open, then call applyPreviewSize and startPreview; every
 * open path first releases a camera that is still held. Most camera access goes through mLock. A
 * tap focus switches to auto mode, and onAutoFocus posts a delayed main-looper message that
 * handleMessage uses to return to continuous focus.
 */
package cc.dornelia.cloudterracelibary.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cc.dornelia.cloudterracelibary.util.ExifUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraController implements Camera.AutoFocusCallback,
		Camera.ErrorCallback, MessageHandler {
	/**
	 * Action of the broadcast sent when an open fails. Its int extra under openErrorTypeExtra is
	 * errorTypePermission when the exception message contains "permission" (case-sensitive), and
	 * errorTypeGeneric otherwise, including a null or empty message.
	 */
	private static final String openErrorAction = "CameraController.BROADCAST_ACTION_OPEN_CAMERA_ERROR";
	private static final String openErrorTypeExtra = "CameraController.TYPE_OPEN_CAMERA_ERROR_TYPE";
	private static final int errorTypeGeneric = 1000;
	private static final int errorTypePermission = 1001;

	/**
	 * Volatile so that the double-checked lock in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile CameraController instance;
	/**
	 * updatePictureSize keeps only sizes whose float width/height equals this exactly: 1600x1200
	 * qualifies, 1920x1080 does not.
	 */
	private static final float targetAspectRatio = 4.0f / 3.0f;

	private Camera camera = null;
	private int cameraCount = 0;
	/**
	 * Stays -1 until detectCameras or setCameraId runs. It is read by every open path and by
	 * getFrameFormat and getImageOrientation, which treat id 0 differently from every other id.
	 */
	private int cameraId = -1;
	private boolean hasFrontCamera = false;
	private boolean hasBackCamera = false;
	private boolean isFrontFacing = false;
	private final Object mLock = new Object();
	/**
	 * True while a tap-started autofocus is pending, so focusOnTouch ignores further taps.
	 * onAutoFocus or a failed request clears it, and setFixedFocus and applyPreviewSize also reset
	 * it.
	 */
	private boolean isFocusing = false;
	/**
	 * Together with continuousFocusSupported, this gates focusOnTouch and autoFocusIfContinuous.
	 * Both flags are set when focus parameters are applied.
	 */
	private boolean autoFocusSupported = false;
	private boolean continuousFocusSupported = false;
	/**
	 * Becomes false after setDisplayOrientation with any non-zero angle, which selects the 16/17
	 * codes and the Down orientations.
	 */
	private boolean isUpright = true;
	/**
	 * Chosen by updatePictureSize during open and written by applyPreviewSize. It keeps its
	 * previous value when no size matches.
	 */
	private Camera.Size pictureSize;
	private PictureSizeComparator pictureSizeComparator = new PictureSizeComparator();
	/**
	 * Bound to the main looper, so the focus restore in handleMessage runs on the main thread.
	 */
	private final CameraHandler handler = new CameraHandler(this);
	/**
	 * onAutoFocus posts this message id 3000 ms after each tap focus ends, which puts continuous
	 * focus back.
	 */
	private static final int focusRestoreWhat = 301;
	private static final int focusRestoreDelay = 3000;

	/**
	 * Static, holding its owner through MessageHandler, so the handler keeps no implicit reference
	 * to an outer instance.
	 */
	private static class CameraHandler extends Handler {

		private MessageHandler owner;

		public CameraHandler(MessageHandler owner) {
			super(Looper.getMainLooper());
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			owner.handleMessage(msg);
		}

	}

	private CameraController() {

	}

	/**
	 * The first test skips the lock once the instance exists. The second test, inside the lock,
	 * stops two racing threads from both constructing one.
	 */
	public static CameraController getInstance() {
		if (instance == null) {
			synchronized (CameraController.class) {
				if (instance == null) {
					instance = new CameraController();
				}
			}
		}
		return instance;
	}

	/**
	 * Chooses FIXED when fixed is true; otherwise it takes continuous-picture, then auto,
	 * whichever the camera lists first. Any exception is printed and swallowed, and isFocusing is
	 * cleared either way.
	 */
	public void setFixedFocus(boolean fixed) {
		try {
			Camera.Parameters parameters = getParameters();
			// Does nothing while no camera is open, because getParameters returns null then.
			if (parameters == null || camera == null) {
				return;
			}
			List<String> focusModes;
			synchronized (mLock) {
				focusModes = parameters.getSupportedFocusModes();
				if (fixed) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
					continuousFocusSupported = false;
					autoFocusSupported = false;
				} else if (focusModes
						.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					continuousFocusSupported = true;
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else if (focusModes
						.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					autoFocusSupported = true;
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				} else {
					// No focus mode is set in this branch, so the camera keeps its current mode
					// while both flags are cleared.
					continuousFocusSupported = false;
					autoFocusSupported = false;
				}
				camera.setParameters(parameters);
				camera.setErrorCallback(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		isFocusing = false;
	}

	/**
	 * Opens cameraId, or the default camera when the device reports none, and binds the preview
	 * texture and frame callback. It then picks a picture size with a side of at least
	 * textureViewWidth. Display orientation is set to 0 without resetting isUpright.
	 */
	public void openCamera(SurfaceTexture surfaceTexture, Context context,
			int textureViewWidth, Camera.PreviewCallback previewCallback) {
		if (camera != null) {
			release();
		}
		synchronized (mLock) {
			try {
				if (Camera.getNumberOfCameras() > 0)
					camera = Camera.open(cameraId);
				else
					camera = Camera.open();
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(cameraId, info);
				isFrontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
				camera.setDisplayOrientation(0);
				camera.setPreviewTexture(surfaceTexture);
				camera.setPreviewCallback(previewCallback);
			} catch (Exception e) {
				e.printStackTrace();
				camera = null;

				e.printStackTrace();
				Intent intent = new Intent(CameraController.openErrorAction);
				String errorMsg = e.getMessage();
				int errorType;
				int typeGeneric = CameraController.errorTypeGeneric;
				if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("permission"))
					errorType = CameraController.errorTypePermission;
				else
					errorType = typeGeneric;
				intent.putExtra(openErrorTypeExtra, errorType);
				context.sendBroadcast(intent);
			}

			if (camera != null) {
				try {
					// Caught on its own, so an opened camera is kept even when its picture sizes
					// can't be read.
					updatePictureSize(textureViewWidth);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same as openCamera, except that frames arrive through setPreviewCallbackWithBuffer. They
	 * keep arriving only while buffers are handed back with addCallbackBuffer.
	 */
	public void openCameraWithBuffer(SurfaceTexture surfaceTexture,
			Context context, int textureViewWidth, byte[] buffer,
			Camera.PreviewCallback previewCallback) {
		if (camera != null) {
			release();
		}
		synchronized (mLock) {
			try {
				if (Camera.getNumberOfCameras() > 0)
					camera = Camera.open(cameraId);
				else
					camera = Camera.open();
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(cameraId, info);
				isFrontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
				camera.setDisplayOrientation(0);
				camera.setPreviewTexture(surfaceTexture);
				camera.addCallbackBuffer(buffer);
				camera.setPreviewCallbackWithBuffer(previewCallback);
			} catch (Exception e) {
				e.printStackTrace();
				camera = null;

				e.printStackTrace();
				Intent intent = new Intent(CameraController.openErrorAction);
				String errorMsg = e.getMessage();
				int errorType;
				int typeGeneric = CameraController.errorTypeGeneric;
				if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("permission"))
					errorType = CameraController.errorTypePermission;
				else
					errorType = typeGeneric;
				intent.putExtra(openErrorTypeExtra, errorType);
				context.sendBroadcast(intent);
			}

			if (camera != null) {
				try {
					updatePictureSize(textureViewWidth);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A null previewSize keeps the current preview size, and a null pictureSize, when
	 * updatePictureSize found none during open, keeps the current picture size.
	 */
	public void applyPreviewSize(Camera.Size previewSize) {
		// Focus mode and sizes are written in one setParameters call, so a size the camera rejects
		// also drops the focus change; the exception is printed.
		try {
			Camera.Parameters parameters = getParameters();
			if (parameters == null || camera == null) {
				return;
			}
			List<String> focusModes;
			synchronized (mLock) {
				focusModes = parameters.getSupportedFocusModes();
				if (focusModes
						.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					continuousFocusSupported = true;
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else if (focusModes
						.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					autoFocusSupported = true;
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				} else {
					continuousFocusSupported = false;
					autoFocusSupported = false;
				}

				if (previewSize != null) {
					parameters.setPreviewSize(previewSize.width,
							previewSize.height);
				}

				if (pictureSize != null) {
					parameters.setPictureSize(pictureSize.width, pictureSize.height);
				}
				camera.setParameters(parameters);
				camera.setErrorCallback(this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		isFocusing = false;
	}

	/**
	 * Runs only one tap focus at a time. The focus area is a 300-unit square at the touch and the
	 * metering area a 450-unit square (coefficient 1.5), both with weight 1000. The mode switches
	 * to auto, and handleMessage later restores continuous focus.
	 */
	public void focusOnTouch(View textureView, MotionEvent motionEvent) {
		if ((autoFocusSupported || continuousFocusSupported) && camera != null
				&& !isFocusing) {
			try {
				isFocusing = true;
				Rect rect;
				Camera.Parameters parameters = getParameters();
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				if (parameters.getMaxNumFocusAreas() > 0) {
					rect = CameraUtils.getTouchRect(textureView,
							motionEvent.getX(), motionEvent.getY(), 1.0f);
					List<Camera.Area> list = new ArrayList<>();
					list.add(new Camera.Area(rect, 1000));
					parameters.setFocusAreas(list);
				}

				if (parameters.getMaxNumMeteringAreas() > 0) {
					rect = CameraUtils.getTouchRect(textureView,
							motionEvent.getX(), motionEvent.getY(), 1.5f);
					List<Camera.Area> list = new ArrayList<>();
					list.add(new Camera.Area(rect, 1000));
					parameters.setMeteringAreas(list);
				}
				camera.setParameters(parameters);
				camera.autoFocus(this);
			} catch (Exception e) {
				e.printStackTrace();
				isFocusing = false;
			}
		}
	}

	/**
	 * Point is in preview-size pixels, and the result goes to the caller's callback, not to this
	 * class's onAutoFocus. Returns false when parameters can't be read or written. With no focus
	 * areas, it starts autofocus in the current mode.
	 */
	public boolean focusAtPoint(Point point,
			Camera.AutoFocusCallback autoFocusCallback) {
		boolean success = false;

		if (camera != null) {
			Camera.Parameters parameters;
			try {
				parameters = camera.getParameters();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			// Below API 14, parameters are left untouched and autofocus simply starts.
			if (Build.VERSION.SDK_INT >= 14) {
				if (parameters.getMaxNumFocusAreas() <= 0) {
					return startAutoFocus(autoFocusCallback);
				}

				List<Camera.Area> focusAreas = new ArrayList<>();
				Camera.Size previewSize = parameters.getPreviewSize();
				Rect point2 = calculateFocusRect(point.x, point.y, 1.0f, previewSize);
				focusAreas.add(new Camera.Area(point2, 1000));
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				parameters.setFocusAreas(focusAreas);

				try {
					camera.setParameters(parameters);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			success = startAutoFocus(autoFocusCallback);
		}

		return success;
	}

	/**
	 * Maps a preview-pixel point to a square of 300*screenSize units, clamping its top-left corner
	 * so the square stays whole inside -1000..1000. With a 640x480 preview, (320,240) gives
	 * Rect(-150,-150,150,150), and (0,0) gives (-1000,-1000,-700,-700).
	 */
	private Rect calculateFocusRect(float x, float y, float screenSize,
			Camera.Size previewSize) {
		Float f1 = screenSize * 300f;
		int totalFocusArea = f1.intValue();
		float normalizedX = (x / previewSize.width) * 2000 - 1000;
		float normalizedY = (y / previewSize.height) * 2000 - 1000;
		int i = (int) normalizedX;
		int i1 = (int) normalizedY;
		int j = totalFocusArea / 2;
		int k = clamp(i - j, -1000, 1000 - totalFocusArea);
		int l = clamp(i1 - j, -1000, 1000 - totalFocusArea);

		RectF rectF = new RectF(k, l, k + totalFocusArea, l + totalFocusArea);
		return new Rect(Math.round(rectF.left), Math.round(rectF.top),
				Math.round(rectF.right), Math.round(rectF.bottom));
	}

	private static int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}

	/**
	 * Starts autofocus only when the current mode is continuous-picture and returns true. With no
	 * camera, any other mode or an error, it does nothing and returns false.
	 */
	public boolean autoFocusIfContinuous(Camera.AutoFocusCallback autoFocusCallback) {
		boolean result = false;
		if ((autoFocusSupported || continuousFocusSupported) && camera != null) {
			try {
				Camera.Parameters parameters = getParameters();
				String focusMode = parameters.getFocusMode();
				if (!TextUtils.isEmpty(focusMode) && focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					camera.autoFocus(autoFocusCallback);
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Turns an exception from autoFocus into a false result.
	 */
	private boolean startAutoFocus(
			Camera.AutoFocusCallback autoFocusCallback) {
		boolean success = true;
		try {
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Sorts sizes widest first and keeps the last 4:3 size seen before the first size whose sides
	 * are both below textureViewWidth. With width 1080 and sizes 4000x3000, 1920x1080, 1600x1200,
	 * 640x480, the scan stops at 640x480 and keeps 1600x1200. The returned list is reordered in
	 * place.
	 */
	private void updatePictureSize(int textureViewWidth) {
		List<Camera.Size> pictureSizes = getParameters()
				.getSupportedPictureSizes();
		float currentRatio = 0.0f;
		if (pictureSizes != null && !pictureSizes.isEmpty()) {
			Collections.sort(pictureSizes, pictureSizeComparator);

			for (Camera.Size size : pictureSizes) {
				if (size.width >= textureViewWidth
						|| size.height >= textureViewWidth) {
					currentRatio = (float) size.width / size.height;
					if (currentRatio == targetAspectRatio) {
						pictureSize = size;
					}
				} else {
					break;
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Affects only the next open or reopen; an open camera is not switched.
	 */
	public void setCameraId(int camerId) {
		cameraId = camerId;
	}

	/**
	 * Values 0 to 4 map to off, on, auto, torch and red-eye. Any other value writes the parameters
	 * back unchanged. An exception from setParameters reaches the caller.
	 */
	public void setFlashMode(int flashMode) {
		synchronized (mLock) {
			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();
				if (parameters != null) {
					parameters.getSupportedFlashModes();
					switch (flashMode) {
					case 0:
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						break;
					case 1:
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						break;
					case 2:
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						break;
					case 3:
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						break;
					case 4:
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_RED_EYE);
						break;
					}
					camera.setParameters(parameters);
				}
			}
		}
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * cameraId is the scanned index: the first back camera's when any back camera exists, the first
	 * front one's when only a front one does, and -1 when neither exists. The has* flags are only
	 * ever set, never cleared.
	 */
	public int detectCameras() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		int backIndex = -1, frontIndex = -1;
		// One CameraInfo is reused for every index, and only the first index of each facing is
		// kept.
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				hasFrontCamera = true;
				if (frontIndex < 0) frontIndex = i;
			} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				hasBackCamera = true;
				if (backIndex < 0) backIndex = i;
			}

		}
		if (hasBackCamera) {
			cameraId = backIndex;
		}
		if (!hasBackCamera && hasFrontCamera) {
			cameraId = frontIndex;
		}
		if (!hasFrontCamera && !hasBackCamera) {
			cameraId = -1;
		}
		return cameraCount;
	}

	/**
	 * Reopens without a texture or callbacks and runs detectCameras first when no id is chosen. On
	 * failure camera stays null and no broadcast is sent.
	 */
	public void reopenCamera() {
		if (camera != null) {
			release();
		}
		synchronized (mLock) {
			try {
				if (cameraId == -1) {
					detectCameras();
				}
				camera = Camera.open(cameraId);
			} catch (Exception e) {
				e.printStackTrace();
				camera = null;
			}
		}
	}

	/**
	 * In continuous mode, cancelAutoFocus after starting the preview lets continuous focusing
	 * resume.
	 */
	public boolean startPreview() {
		if (camera != null) {
			synchronized (mLock) {
				try {
					camera.startPreview();
					if (continuousFocusSupported) {
						camera.cancelAutoFocus();
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public boolean stopPreview() {
		if (camera != null) {
			synchronized (mLock) {
				try {
					camera.stopPreview();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public int getCameraId() {
		return cameraId;
	}

	/**
	 * Reports whether detectCameras found any front camera, not whether the open camera faces
	 * front; isFrontFacing holds the latter.
	 */
	public boolean isFrontCamera() {
		return hasFrontCamera;
	}

	/**
	 * Id 0 gives 0 when upright and 16 after a non-zero angle. Every other id gives 1 or 17.
	 */
	public Byte getFrameFormat() {
		if (cameraId == 0) {
			if (isUpright) {
				return (byte) 0;
			} else {
				return (byte) 16;
			}
		} else if (isUpright) {
			return (byte) 1;
		} else {
			return (byte) 17;
		}
	}

	/**
	 * Returns null with no camera or when reading fails, so callers must check the result.
	 */
	public Camera.Parameters getParameters() {
		if (camera != null) {
			synchronized (mLock) {
				try {
					return camera.getParameters();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Skipped while a tap focus is pending or no camera is open. Otherwise it drops queued
	 * duplicates, restores continuous-picture when supported, and cancels autofocus.
	 */
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case focusRestoreWhat:
			if (camera == null || isFocusing) {
				break;
			}
			handler.removeMessages(focusRestoreWhat);
			try {
				if (continuousFocusSupported) {
					Camera.Parameters parameters = getParameters();
					if (parameters != null) {
						parameters
								.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
						camera.setParameters(parameters);
					}
				}
				camera.cancelAutoFocus();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Same id-and-angle split as getFrameFormat, with the mirrored variants for any id other than
	 * 0.
	 */
	public ExifUtils.Orientation getImageOrientation() {
		if (cameraId == 0) {
			if (isUpright) {
				return ExifUtils.Orientation.OrientationUp;
			} else {
				return ExifUtils.Orientation.OrientationDown;
			}
		} else if (isUpright) {
			return ExifUtils.Orientation.OrientationUpMirrored;
		} else {
			return ExifUtils.Orientation.OrientationDownMirrored;
		}
	}

	/**
	 * Runs after every tap focus, successful or not. It schedules the restore 3000 ms later and
	 * unblocks further taps.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		handler.sendEmptyMessageDelayed(focusRestoreWhat, focusRestoreDelay);
		isFocusing = false;
	}

	@Override
	public void onError(int error, Camera camera) {

	}

	/**
	 * Clears the preview callback before stopping. The finally block nulls camera even when
	 * stopping or releasing throws.
	 */
	public void release() {
		if (camera != null) {
			synchronized (mLock) {
				try {
					camera.setPreviewCallback(null);
					camera.stopPreview();
					camera.release();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					camera = null;
				}
			}
		}
	}

	/**
	 * isUpright changes only while a camera is open.
	 */
	public void setDisplayOrientation(int angle) {
		synchronized (mLock) {
			if (camera != null) {
				camera.setDisplayOrientation(angle);
				if (angle == 0) {
					isUpright = true;
				} else {
					isUpright = false;
				}
			}
		}
	}

	/**
	 * setParameters can throw for a value outside the camera's exposure range, and that exception
	 * reaches the caller.
	 */
	public void setExposureCompensation(int value) {
		synchronized (mLock) {
			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setExposureCompensation(value);
				camera.setParameters(parameters);
			}
		}
	}

	public void setWhiteBalance(String whiteBalance) {
		synchronized (mLock) {
			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setWhiteBalance(whiteBalance);
				camera.setParameters(parameters);
			}
		}
	}

	/**
	 * Zoom is expected to lie between 0 and getMaxZoom(); an exception from setParameters reaches
	 * the caller.
	 */
	public void setZoom(int value) {
		synchronized (mLock) {
			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setZoom(value);
				camera.setParameters(parameters);
			}
		}
	}

	/**
	 * Called without mLock; it does nothing when no camera is open.
	 */
	public void takePicture(Camera.ShutterCallback shutterCallback,
			Camera.PictureCallback rawCallback, Camera.PictureCallback jpeg) {
		if (camera != null) {
			camera.takePicture(shutterCallback, rawCallback, jpeg);
		}
	}

	/**
	 * Needs an open camera, because with none the dereference throws NullPointerException; getZoom
	 * is the same.
	 */
	public int getMaxZoom() {
		synchronized (mLock) {
			return camera.getParameters().getMaxZoom();
		}
	}

	public int getZoom() {
		synchronized (mLock) {
			return camera.getParameters().getZoom();
		}
	}
}
