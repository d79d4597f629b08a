/*
 * Chooses a camera preview size from a device's list by one of three scoring rules, and turns a
 * tap in the preview view into a focus or metering rectangle. Each picker starts from the first
 * size and switches only on a strictly better score, so ties keep the earlier size and an empty
 * list throws.
 */
package com.elvimex.mpi.elvimex.utils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.List;

public class CameraPreviewSizeUtil {

    /**
     * Scores by ratio alone. Example: target 1.333 with 1920x1080 (1.778) then 640x480 (1.333)
     * returns 640x480.
     */
    public static Camera.Size getBestPreviewSize(List<Camera.Size> sizes, float imageAspectRatio) {
        Camera.Size bestSize = sizes.get(0);
        float previousAspectRatio = (float)bestSize.width / (float)bestSize.height;

        for (Camera.Size s : sizes) {

            float aspectRatio = (float)s.width / (float)s.height;
            if (Math.abs(aspectRatio - imageAspectRatio) < Math.abs(previousAspectRatio - imageAspectRatio)) {
                bestSize = s;
                previousAspectRatio = aspectRatio;
            }
        }

        return bestSize;
    }

    /**
     * A size wins only if it is closer both in aspect ratio and in summed width and height
     * difference; being better on just one count is not enough.
     */
    public static Camera.Size getBestPreviewSizeOld(List<Camera.Size> sizes, float desiredWidth, float desiredHeight) {
        Camera.Size bestSize = sizes.get(0);
        float desiredRatio = desiredWidth / desiredHeight;
        float largestDifference =
                Math.abs(bestSize.width - desiredWidth) +
                        Math.abs(bestSize.height - desiredHeight);

        float previousAspectRatio = (float)bestSize.width / (float)bestSize.height;

        for (Camera.Size s : sizes) {
            float currentWidth = s.width;
            float currentHeight = s.height;

            float aspectRatio = currentWidth / currentHeight;
            float suitabilityDifference = Math.abs(currentWidth - desiredWidth) + Math.abs(currentHeight - desiredHeight);

            if (Math.abs(aspectRatio - desiredRatio) < Math.abs(previousAspectRatio - desiredRatio) &&
                    (suitabilityDifference < largestDifference)) {
                bestSize = s;
                largestDifference = suitabilityDifference;
                previousAspectRatio = currentWidth / currentHeight;
            }
        }

        return bestSize;
    }

    /**
     * Scores how far a size's height is from the height matching the desired ratio at its width;
     * only scores under 1000 count, and the size must reach the desired width or height. Example:
     * desired 1920x1080, 1280x720 scores 0 but is smaller both ways and is skipped, while
     * 1920x1080 scores 0 and wins.
     */
    public static Camera.Size getBestPreviewSize(List<Camera.Size> sizes, float desiredWidth, float desiredHeight) {
        Camera.Size bestSize = sizes.get(0);
        float previousFormattedHeight = 1000;

        for (Camera.Size s : sizes) {
            float currentWidth = s.width;
            float currentHeight = s.height;

            float currentFormattedHeight = CameraPreviewSizeUtil.getEquivalentHeight(s, desiredWidth, desiredHeight);
            float formattedHeightDifference = Math.abs(currentHeight - currentFormattedHeight);

            if(formattedHeightDifference < previousFormattedHeight && (currentWidth / desiredWidth >= 1 || currentHeight / desiredHeight >=1) ){
                previousFormattedHeight = formattedHeightDifference;
                bestSize = s;
            }
        }

        return bestSize;
    }

    private static float getEquivalentHeight(Camera.Size size, float desiredWidth, float desiredHeight){
        return (desiredHeight / desiredWidth) * size.width;
    }

    /**
     * A square of boxSize px centred on a tap in the preview, as a camera focus or metering area:
     * camera areas use -1000..1000 in sensor orientation, so the box is mapped back from view
     * coordinates and clamped to that range.
     */
    public static Rect getCameraArea(int x, int y, int boxSize, int viewWidth, int viewHeight, boolean frontFacing, int displayOrientation) {
        // Example: tap 500,1000, box 100, view 1000x2000, back camera, orientation 0 gives
        // 450..550 by 950..1050, which maps to -100,-50,100,50.
        RectF area = new RectF(x - boxSize / 2, y - boxSize / 2, x + boxSize / 2, y + boxSize / 2);
        Matrix matrix = new Matrix();
        // These steps build the camera-to-view mapping in order (mirror, rotate, scale 2000 units
        // to the view, move to the centre); inverting it in place gives the view-to-camera
        // mapping.
        matrix.setScale(frontFacing ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
        matrix.invert(matrix);
        matrix.mapRect(area);
        // Only outer edges are clamped, so a box near the border shrinks rather than shifts.
        return new Rect(Math.max(-1000, Math.round(area.left)), Math.max(-1000, Math.round(area.top)), Math.min(1000, Math.round(area.right)), Math.min(1000, Math.round(area.bottom)));
    }
}
