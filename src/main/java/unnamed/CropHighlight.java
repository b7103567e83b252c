/*
 * State of one box, kept in image pixels in cropRect within the bounds imageRect. screenRect maps
 * it through the view's image matrix each time it is needed, so drawing and hit tests follow any
 * refit. getHit turns a touch into edge bits or MOVE; handleMotion applies a drag in that mode,
 * converting view pixels to image pixels, keeping the aspect ratio when asked, and rejecting sizes
 * outside MIN_SIZE and the image. setup must run before any other method, since they all read
 * cropRect.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;
import android.widget.ImageView;

/**
 * One crop box: its rectangle in image pixels, drawn through the view's current image matrix as an
 * outline (oval when circle) with the outside dimmed while it has focus, and moved or resized by
 * the finger within the image.
 */
public class CropHighlight {

    /**
     * The edge flags are separate bits, so a corner hit combines two, for example GROW_LEFT |
     * GROW_TOP = 5; MOVE is only ever used alone.
     */
    public static final int NONE = 0;
    public static final int GROW_LEFT = 1;
    public static final int GROW_RIGHT = 2;
    public static final int GROW_TOP = 4;
    public static final int GROW_BOTTOM = 8;
    public static final int MOVE = 16;
    // how near an edge, in view pixels, a touch grabs it
    private static final float HIT_SLOP = 20F;
    // the smallest box side, in image pixels
    private static final float MIN_SIZE = 25F;

    /**
     * Must be an ImageView, since screenRect casts it to read the image matrix.
     */
    final View view;
    private Rect imageRect;
    private RectF cropRect;
    private boolean circle;
    private boolean maintainAspectRatio;
    /**
     * Set at setup as the box's width over its height; for example, 300x200 gives 1.5.
     */
    private float aspectRatio;
    private boolean focus;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();

    public CropHighlight(View view) {
        super();
        this.view = view;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3F);
        // Translucent fill laid over everything outside the focused box.
        dimPaint.setColor(0x99000000);
    }

    /**
     * The box is always drawn through the view's image matrix as it is now, so m, read when
     * detection started, is not kept.
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
        this.imageRect = imageRect;
        this.cropRect = cropRect;
        this.circle = circle;
        this.maintainAspectRatio = maintainAspectRatio;
        aspectRatio = cropRect.width() / cropRect.height();
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    public boolean hasFocus() {
        return focus;
    }

    /**
     * The box in image pixels.
     */
    public Rect getCropRect() {
        // Each float edge is truncated toward zero; for example, 10.7 becomes 10.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    private RectF screenRect() {
        RectF r = new RectF(cropRect);
        ((ImageView) view).getImageMatrix().mapRect(r);
        return r;
    }

    public void draw(Canvas canvas) {
        Path path = new Path();
        if (circle) {
            path.addOval(screenRect(), Path.Direction.CW);
        } else {
            path.addRect(screenRect(), Path.Direction.CW);
        }
        // Only the focused box dims its surroundings: the clip removes the box's own shape, oval
        // or rectangle, and drawPaint fills the rest. save and restore lift the clip before the
        // outline is drawn.
        if (focus) {
            canvas.save();
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPaint(dimPaint);
            canvas.restore();
        }
        // Focused and unfocused boxes get different outline colours.
        outlinePaint.setColor(focus ? 0xFFFF8A00 : 0xFFFFFFFF);
        canvas.drawPath(path, outlinePaint);
    }

    /**
     * What a touch at (x, y) in view pixels takes: edges to grow, MOVE inside, or NONE.
     */
    public int getHit(float x, float y) {
        // An edge counts only within HIT_SLOP of the box's span on the other axis. Example: box
        // 100..300 across and 100..200 down; a touch at (110,105) gives GROW_LEFT | GROW_TOP = 5,
        // while (200,150) is at least 20 from every edge and inside, so it gives MOVE.
        RectF r = screenRect();
        boolean vertical = y >= r.top - HIT_SLOP && y < r.bottom + HIT_SLOP;
        boolean horizontal = x >= r.left - HIT_SLOP && x < r.right + HIT_SLOP;
        int edge = NONE;
        if (vertical && Math.abs(r.left - x) < HIT_SLOP) {
            edge |= GROW_LEFT;
        }
        if (vertical && Math.abs(r.right - x) < HIT_SLOP) {
            edge |= GROW_RIGHT;
        }
        if (horizontal && Math.abs(r.top - y) < HIT_SLOP) {
            edge |= GROW_TOP;
        }
        if (horizontal && Math.abs(r.bottom - y) < HIT_SLOP) {
            edge |= GROW_BOTTOM;
        }
        // MOVE only when no edge was hit and the touch is inside; a touch outside every slop zone
        // gives NONE.
        if (edge == NONE && r.contains(x, y)) {
            edge = MOVE;
        }
        return edge;
    }

    /**
     * Moves the box, or the edges that getHit gave, by a finger's move of (dx, dy) view pixels.
     */
    public void handleMotion(int edge, float dx, float dy) {
        // fit scales both axes alike, so the width ratio serves for dy too. Example: a box 400
        // image px wide drawn 200 px wide gives scale 0.5, so a 10 px finger move becomes 20 image
        // px.
        float scale = screenRect().width() / cropRect.width();
        dx /= scale;
        dy /= scale;
        if (edge == MOVE) {
            moveBy(dx, dy);
        } else {
            // Edits a copy, so a rejected size leaves cropRect untouched.
            RectF r = new RectF(cropRect);
            if ((edge & GROW_LEFT) != 0) {
                r.left += dx;
            }
            if ((edge & GROW_RIGHT) != 0) {
                r.right += dx;
            }
            if ((edge & GROW_TOP) != 0) {
                r.top += dy;
            }
            if ((edge & GROW_BOTTOM) != 0) {
                r.bottom += dy;
            }
            if (maintainAspectRatio) {
                // the dragged side leads; the other follows around the box's centre
                if ((edge & (GROW_LEFT | GROW_RIGHT)) != 0) {
                    float centerY = r.centerY();
                    // Example: ratio 1.5 and a width dragged to 330 give height 220, split evenly
                    // about the centre.
                    float height = r.width() / aspectRatio;
                    r.top = centerY - height / 2F;
                    r.bottom = centerY + height / 2F;
                } else {
                    float centerX = r.centerX();
                    float width = r.height() * aspectRatio;
                    r.left = centerX - width / 2F;
                    r.right = centerX + width / 2F;
                }
            }
            // A size below MIN_SIZE or larger than the image is dropped whole; an accepted one is
            // shifted back inside the image by moveBy(0, 0).
            if (r.width() >= MIN_SIZE && r.height() >= MIN_SIZE
                    && r.width() <= imageRect.width() && r.height() <= imageRect.height()) {
                cropRect.set(r);
                moveBy(0F, 0F);
            }
        }
        view.invalidate();
    }

    // moves the box, then back inside the image
    private void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        // First pushes the box right or down when it is past the left or top bound, then left or
        // up when past the right or bottom. Example: left -15 with image left 0 shifts it by +15.
        // The box must fit inside the image for both to hold, and handleMotion's size check keeps
        // that true.
        cropRect.offset(Math.max(0F, imageRect.left - cropRect.left), Math.max(0F, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0F, imageRect.right - cropRect.right),
                Math.min(0F, imageRect.bottom - cropRect.bottom));
    }
}
