/*
 * Main-thread last step of face detection: it reads faceCount and faces from the
 * FaceDetectionRunnable it was given, asks that runnable to add the boxes to the crop view, and
 * redraws.
 */
package unnamed;

import eu.janmuller.android.simplecropimage.CropImage;
import eu.janmuller.android.simplecropimage.CropImageView;

/**
 * Runs on the main thread after face detection: one crop box per face found, else the default
 * box. A single box becomes the crop box and takes focus.
 */
public class FaceDetectionDoneRunnable implements Runnable {

    final FaceDetectionRunnable detection;

    public FaceDetectionDoneRunnable(FaceDetectionRunnable detection) {
        super();
        this.detection = detection;
    }

    @Override
    public void run() {
        CropImageView view = CropImage.getImageView(detection.cropImage);
        // Only the first faceCount entries of faces are used.
        for (int i = 0; i < detection.faceCount; i++) {
            detection.highlightFace(detection.faces[i]);
        }
        if (detection.faceCount == 0) {
            detection.addDefaultHighlight();
        }
        view.invalidate();
        // With several faces no box has focus until one is touched, and save then falls back to
        // the first box.
        if (view.highlightViews.size() == 1) {
            view.highlightViews.get(0).setFocus(true);
        }
    }

}
