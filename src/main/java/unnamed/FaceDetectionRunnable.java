/*
 * Finds faces in the crop bitmap and places crop highlights for them. run captures the image
 * view's matrix and shrinks a copy of the bitmap to 256 pixels wide when it is wider. It then
 * turns scale into its inverse, runs FaceDetector for up to three faces and posts
 * FaceDetectionDoneRunnable to the crop handler. highlightFace and addDefaultHighlight read the
 * stored imageMatrix and scale to build a CropHighlight on the image view, so run has to come
 * before them.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;

import eu.janmuller.android.simplecropimage.CropImage;

public class FaceDetectionRunnable implements Runnable {

    final CropImage cropImage;
    /**
     * Number of faces from the last findFaces call; it is left unchanged when there is no bitmap.
     */
    int faceCount;
    /**
     * Detector output buffer; its length of 3 caps how many faces findFaces reports.
     */
    FaceDetector.Face[] faces;
    /**
     * The image view's matrix as read at the start of run, passed to every highlight's setup.
     */
    Matrix imageMatrix;
    /**
     * Before detection, the factor from bitmap to detection copy; after run, its inverse, from
     * copy back to bitmap pixels. A width of 1024 gives 0.25, then 4.
     */
    float scale;

    public FaceDetectionRunnable(CropImage cropImage) {
        super();
        this.cropImage = cropImage;
        this.scale = 1F;
        this.faces = new FaceDetector.Face[3];
    }

    /**
     * Builds one highlight from a detected face: a square centred on the eyes' midpoint, mapped
     * back to bitmap pixels, then shrunk to fit inside the bitmap.
     */
    final void highlightFace(FaceDetector.Face f) {
        PointF mid = new PointF();
        // r is the half-side: an eye distance of 20 with scale 4 gives 80, so r is 160 and the box
        // is 320 across.
        int r = ((int) (f.eyesDistance() * scale)) * 2;
        f.getMidPoint(mid);
        mid.x *= scale;
        mid.y *= scale;
        
        int midx = (int) mid.x;
        int midy = (int) mid.y;
        
        final CropHighlight hv = new CropHighlight(CropImage.getImageView(cropImage));
        int width = CropImage.getBitmap(cropImage).getWidth();
        int height = CropImage.getBitmap(cropImage).getHeight();
        
        Rect imageRect = new Rect(0, 0, width, height);            
        RectF faceRect = new RectF(midx, midy, midx, midy);        
        // A negative inset grows the zero-size rect by r on every side.
        faceRect.inset(-r, -r);
        // shrink the face rectangle until it fits inside the image
        if (faceRect.left < 0) {
            // Insetting all four sides by the overflow keeps the box centred and square; a left of
            // -30 pulls each side in by 30.
            faceRect.inset(-faceRect.left, -faceRect.left);
        }
        
        if (faceRect.top < 0) {
            faceRect.inset(-faceRect.top, -faceRect.top);
        }
        
        // Right and bottom are measured against the bitmap size, using the rect as already shrunk
        // by the earlier checks.
        if (faceRect.right > imageRect.right) {
            faceRect.inset(faceRect.right - imageRect.right, faceRect.right - imageRect.right);
        }
        
        if (faceRect.bottom > imageRect.bottom) {
            faceRect.inset(faceRect.bottom - imageRect.bottom, faceRect.bottom - imageRect.bottom);
        }
        
        // The aspect ratio is locked only when both aspect values are non-zero; either one at 0
        // means free resizing.
        boolean maintainAspectRatio = CropImage.getAspectX(cropImage) != 0 && CropImage.getAspectY(cropImage) != 0;
        hv.setup(imageMatrix, imageRect, faceRect, CropImage.isCircleCrop(cropImage), maintainAspectRatio);
        // This does not clear highlightViews, so repeated calls add more boxes.
        CropImage.getImageView(cropImage).add(hv);
    }
    
    /**
     * Fallback highlight centred on the bitmap; it replaces any existing highlights.
     */
    final void addDefaultHighlight() {
        final CropHighlight hv = new CropHighlight(CropImage.getImageView(cropImage));
        int width = CropImage.getBitmap(cropImage).getWidth();
        int height = CropImage.getBitmap(cropImage).getHeight();
        
        Rect imageRect = new Rect(0, 0, width, height);
        // The default box covers 80% of the shorter side, so 1000x600 gives 480. When aspectX and
        // aspectY are both set, the longer side is kept and the other follows aspectX:aspectY, so
        // 4 and 3 give 480x360.
        int t = Math.min(width, height) * 4 / 5;
        int w = t;
        int h = t;
        
        if (CropImage.getAspectX(cropImage) != 0 && CropImage.getAspectY(cropImage) != 0) {
            if (CropImage.getAspectX(cropImage) > CropImage.getAspectY(cropImage)) {
                h = h * CropImage.getAspectY(cropImage) / CropImage.getAspectX(cropImage);
            } else {
                w = w * CropImage.getAspectX(cropImage) / CropImage.getAspectY(cropImage);
            }
        }
        
        // For 1000x600 with a 480x360 box, x is 260 and y is 120.
        int y = (height - h) / 2;
        int x = (width - w) / 2;
        RectF cropRect = new RectF(x, y, x + w, y + h);        
        boolean maintainAspectRatio = CropImage.getAspectX(cropImage) != 0 && CropImage.getAspectY(cropImage) != 0;
        hv.setup(imageMatrix, imageRect, cropRect, CropImage.isCircleCrop(cropImage), maintainAspectRatio);
        // Clearing first leaves this box as the only highlight.
        CropImage.getImageView(cropImage).highlightViews.clear();
        CropImage.getImageView(cropImage).add(hv);
    }
    
    /**
     * Returns a detection copy of the crop bitmap, or null when there is none. scale changes only
     * for widths over 256: 1024x768 gives 0.25 and a 256x192 copy, while narrower bitmaps keep the
     * current scale.
     */
    private Bitmap scaledSourceBitmap() {

        Bitmap faceBitmap;
        if (CropImage.getBitmap(cropImage) == null) {
            faceBitmap = null;
        } else {
            int regionWidth = CropImage.getBitmap(cropImage).getWidth();
            if (regionWidth > 256) {
                scale = 256F / CropImage.getBitmap(cropImage).getWidth();
            }
    
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            
            // With a scale of 1, createBitmap may return the source bitmap itself, which is why
            // run compares before recycling.
            faceBitmap = Bitmap.createBitmap(
                    CropImage.getBitmap(cropImage),
                    0, 0,
                    CropImage.getBitmap(cropImage).getWidth(),
                    CropImage.getBitmap(cropImage).getHeight(),
                    matrix,
                    true);
        }
        
        return faceBitmap;
    }
    
    @Override
    public void run() {
        imageMatrix = CropImage.getImageView(cropImage).getImageMatrix();
        
        Bitmap faceBitmap = scaledSourceBitmap();

        // Inverting here lets highlightFace multiply detection coordinates back to bitmap pixels,
        // so 0.25 becomes 4.
        scale = 1F / scale;
        if (faceBitmap != null) {
        	// The detector is sized to the exact copy, and faces.length caps the results at 3.
        	FaceDetector detector = new FaceDetector(
        			faceBitmap.getWidth(), faceBitmap.getHeight(), faces.length);
            faceCount = detector.findFaces(faceBitmap, faces);
        }
        
        // Only a separate copy is recycled; the crop bitmap itself is never freed here.
        if (faceBitmap != null && faceBitmap != CropImage.getBitmap(cropImage)) {
            faceBitmap.recycle();
        }
        
        // Results are handed to the crop handler, so the follow-up work runs on that handler's
        // thread.
        CropImage.getHandler(cropImage).post(new FaceDetectionDoneRunnable(this));
    }

}
