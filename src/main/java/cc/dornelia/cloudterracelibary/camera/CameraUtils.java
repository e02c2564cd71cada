/*
 * Static helpers that turn a touch on the preview view into a focus or metering rectangle, and
 * that choose a supported preview size to match an image or picture size. The two finders that
 * take a picture size sort the list widest first with PreviewSizeComparator. Because their
 * comparisons are strict, the wider size wins ties.
 */
package cc.dornelia.cloudterracelibary.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class CameraUtils {

	/**
	 * Clamps each edge separately, so the square shrinks at the right or bottom border. In a
	 * 1000x1000 view, a touch at (500,500) with coefficient 1 gives Rect(-150,-150,150,150). A y
	 * of 1000 gives left 850 and right 1000.
	 */
	public static Rect getTouchRect(View view, float x, float y,
			float coefficient) {
		// The touch axes are swapped: y gives the horizontal area coordinate,
		// the mirrored x the vertical one.
		float invertedX = view.getHeight() - x;
		Float f1 = coefficient * 300;
		int touchSize = f1.intValue();
		int centerX = (int) (y / view.getWidth() * 2000.0f - 1000.0f);
		int centerY = (int) (invertedX / view.getHeight() * 2000.0f - 1000.0f);
		int left = clamp(centerX - touchSize / 2, -1000, 1000);
		int right = clamp(left + touchSize, -1000, 1000);
		int top = clamp(centerY - touchSize / 2, -1000, 1000);
		int bottom = clamp(top + touchSize, -1000, 1000);
		Rect rect = new Rect(left, top, right, bottom);
		return rect;
	}

	/**
	 * Returns an exact match first, otherwise the size with the nearest width/height ratio, taking
	 * the first one on ties. For 1000x750, 640x480 beats 1280x720. The result is null only for an
	 * empty list.
	 */
	public static Camera.Size findPreviewSizeByRatio(int imageWidth,
			int imageHeight, Camera.Parameters parameters) {
		List<Camera.Size> supportedPreviewSizes = parameters
				.getSupportedPreviewSizes();
		for (Camera.Size size : supportedPreviewSizes) {
			if (size.width == imageWidth && size.height == imageHeight) {
				return size;
			}
		}
		float ratio = (float) imageWidth / imageHeight;
		float minRatio = Float.MAX_VALUE;
		Camera.Size targetSize = null;
		for (Camera.Size size : supportedPreviewSizes) {
			float currentRatio = (float) size.width / size.height;
			float currentMinRatio = Math.abs(ratio - currentRatio);
			if (currentMinRatio < minRatio) {
				minRatio = currentMinRatio;
				targetSize = size;
			}
		}
		return targetSize;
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
	 * Among sizes within 0.05 of the picture's ratio, keeps the one whose height is closest to the
	 * picture's height. Once a size is held, the scan stops at the first size taller than
	 * textureViewHeight. If none match the ratio, it takes the closest height of all. For a
	 * 1600x1200 picture, 1440x1080 beats 1280x960.
	 */
	public static Camera.Size findClosestPreviewSize(Camera.Parameters parameters, Camera.Size pictureSize, int textureViewHeight) {
		Camera.Size cameraSize = null;
		if (parameters != null && pictureSize != null) {
			List<Camera.Size> cameraSizes = parameters.getSupportedPreviewSizes();
			Collections.sort(cameraSizes, new PreviewSizeComparator());
			double targetRatio = (double) pictureSize.width / pictureSize.height;
			if (cameraSizes != null) {
				double ratio;
				double minRatio = Double.MAX_VALUE;
				int targetHeight = pictureSize.height;

				for (Camera.Size size : cameraSizes) {
					ratio = (double) size.width / size.height;
					if (Math.abs(ratio - targetRatio) > 0.05) {
						continue;
					}
					if (cameraSize != null && size.height > textureViewHeight) {
						break;
					}
					if (Math.abs(size.height - targetHeight) < minRatio) {
						minRatio = Math.abs(size.height - targetHeight);
						cameraSize = size;
					}
				}

				if (cameraSize == null) {
					minRatio = Double.MAX_VALUE;
					for (Camera.Size size : cameraSizes) {
						if (Math.abs(size.height - targetHeight) < minRatio) {
							minRatio = Math.abs(size.height - targetHeight);
							cameraSize = size;
						}
					}
				}
			}
		}
		return cameraSize;
	}

	/**
	 * Tries the exact size, then the widest size whose height/width is within 0.001 of the
	 * requested ratio, then the size with the largest height/width. The last two steps accept only
	 * heights of 480 or more.
	 */
	public static Camera.Size findPreviewSizeMinHeight(Camera.Parameters parameters, Camera.Size pictureSize, int minPicWidth, int minPicHeight) {
		Camera.Size cameraSize = null;
		if (parameters != null && pictureSize != null) {
			List<Camera.Size> cameraSizes = parameters.getSupportedPreviewSizes();
			Collections.sort(cameraSizes, new PreviewSizeComparator());
			if (cameraSizes != null) {
				float ratio = (float) minPicHeight / minPicWidth;
				for (Camera.Size size : cameraSizes) {
					if (minPicWidth == size.width && minPicHeight == size.height) {
						cameraSize = size;
						break;
					}
				}
				if (cameraSize == null) {
					for (Camera.Size size : cameraSizes) {
						if (Math.abs((float) size.height / size.width - ratio) < 0.001 && size.height >= 480 && size.height >= 320) {
							cameraSize = size;
							break;

						}
					}
				}

				if (cameraSize == null) {
					float currentRatio = 0.001f;
					for (Camera.Size size : cameraSizes) {
						if ((float) size.height / size.width > currentRatio && size.height >= 480 && size.height >= 320) {
							currentRatio = (float) size.height / size.width;
							cameraSize = size;
						}
					}
				}
			}
		}
		return cameraSize;
	}
}
