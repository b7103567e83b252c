/*
 * Image view drawn with a matrix set by hand: fit scales the bitmap to lie inside the view,
 * centred, whenever a bitmap is set or layout runs. Each CropHighlight maps its image-pixel box
 * through that matrix to draw itself and to test hits. On ACTION_DOWN the first box that reports a
 * hit takes focus, and it then receives each later move as a delta from the previous point until
 * the finger lifts.
 */
package eu.janmuller.android.simplecropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

import unnamed.CropHighlight;

/**
 * Shows the bitmap being cropped, fitted to the view, draws its crop boxes over it and lets a
 * finger move a box or resize it from an edge or corner.
 */
public class CropImageView extends ImageView {

    /**
     * Public because CropImage.save and FaceDetectionDoneRunnable read it directly; boxes are
     * drawn in list order.
     */
    public final ArrayList<CropHighlight> highlightViews = new ArrayList<CropHighlight>();
    private RotateBitmap rotateBitmap;
    /**
     * Box being dragged, null between gestures; motionEdge holds the edge bits getHit returned for
     * it.
     */
    private CropHighlight motionHighlight;
    private int motionEdge;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the matrix that fit builds the one that is drawn.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows a new bitmap fitted to the view; with clearHighlights the boxes of the former one go.
     */
    public void setImageRotateBitmapResetBase(RotateBitmap bitmap, boolean clearHighlights) {
        rotateBitmap = bitmap;
        if (clearHighlights) {
            highlightViews.clear();
        }
        setImageBitmap(bitmap.getBitmap());
        // Does nothing until the view has a size; onLayout fits again once it has one.
        fit();
    }

    public void add(CropHighlight highlight) {
        highlightViews.add(highlight);
        invalidate();
    }

    /**
     * The smaller ratio wins so the whole bitmap fits. Example: a 1000x600 view and a 600x600
     * bitmap give min(1.67, 1.0) = 1.0, which leaves 200 px of margin left and right and none
     * above or below.
     */
    private void fit() {
        Bitmap bitmap = rotateBitmap == null ? null : rotateBitmap.getBitmap();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2F,
                (getHeight() - bitmap.getHeight() * scale) / 2F);
        setImageMatrix(matrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fitting again after every layout keeps the image and its boxes aligned when the view's
        // size changes.
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CropHighlight highlight : highlightViews) {
            highlight.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The first box in list order that reports a hit takes the gesture; boxes later in the
            // list are not tried.
            for (CropHighlight highlight : highlightViews) {
                int edge = highlight.getHit(event.getX(), event.getY());
                if (edge != CropHighlight.NONE) {
                    motionHighlight = highlight;
                    motionEdge = edge;
                    lastX = event.getX();
                    lastY = event.getY();
                    // the touched box becomes the crop box
                    for (CropHighlight other : highlightViews) {
                        other.setFocus(other == highlight);
                    }
                    invalidate();
                    break;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (motionHighlight != null) {
                // Deltas are view pixels since the last event; handleMotion converts them to image
                // pixels.
                motionHighlight.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Ends the drag, so moves without a new down are ignored.
            motionHighlight = null;
            break;
        default:
            break;
        }
        // Always claims the event so the view keeps getting the gesture, even when no box was hit.
        return true;
    }
}
