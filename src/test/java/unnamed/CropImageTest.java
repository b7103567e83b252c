/*
 * Drives the crop screen the way the sketch screen opens it, on a two-colour photo, and checks the
 * crop box it places: its default size, corner resizing, dragging held inside the image, saving,
 * rotation, cancelling and placement around a face. setUp answers SketchActivity's camera request,
 * starts CropImage with the intent that produces and waits for the box. touch turns photo pixels
 * into screen touches. set writes private Face fields, so a face can be built without running
 * detection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.garvonia.SketchActivity;
import com.garvonia.SketchActivityTest;
import com.test.R;

import eu.janmuller.android.simplecropimage.CropImage;
import eu.janmuller.android.simplecropimage.CropImageView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

    CropImage cropImage;
    CropImageView view;

    /** CropImage opened as the sketch screen opens it, on an 800x500 photo: red left, blue right. */
    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap photo = SketchActivityTest.solid(800, 500, Color.RED);
        Canvas canvas = new Canvas(photo);
        // Clipping to the right half makes drawColor paint only x 400..800 blue, leaving the left
        // half red.
        canvas.clipRect(400, 0, 800, 500);
        canvas.drawColor(Color.BLUE);
        SketchActivity sketch = SketchActivityTest.start("from_camera");
        SketchActivityTest.answerCamera(sketch, Activity.RESULT_OK, photo);
        Intent crop = shadowOf(sketch).getNextStartedActivityForResult().intent;
        cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().visible().get();
        view = CropImage.getImageView(cropImage);
        // the box comes after the background step
        for (int i = 0; i < 500 && view.highlightViews.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void touch(int action, float[] point) {
        long now = SystemClock.uptimeMillis();
        // The point is copied so that mapping it through the image matrix leaves the caller's
        // photo-pixel array unchanged; the result is in view coordinates, as touches expect.
        float[] p = point.clone();
        view.getImageMatrix().mapPoints(p);
        MotionEvent event = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void defaultBoxResizesMovesWithinTheImageAndSaves() throws Exception {
        CropHighlight box = view.highlightViews.get(0);
        // A 400-pixel square centred on the 800x500 photo leaves 200 pixels on each side
        // horizontally and 50 vertically.
        assertEquals(new Rect(200, 50, 600, 450), box.getCropRect());
        assertTrue(box.hasFocus());

        // Dragging the bottom-right corner 100 pixels left shrinks the box from 400 to 300 wide,
        // and the next check shows that it stays square.
        touch(MotionEvent.ACTION_DOWN, new float[] { 600, 450 });
        touch(MotionEvent.ACTION_MOVE, new float[] { 500, 450 });
        touch(MotionEvent.ACTION_UP, new float[] { 500, 450 });
        Rect resized = box.getCropRect();
        assertEquals(300, resized.width(), 1);
        assertEquals(resized.width(), resized.height(), 1);

        touch(MotionEvent.ACTION_DOWN, new float[] { resized.centerX(), resized.centerY() });
        // The drag goes far past the top-right corner, so the box stops at the image edges without
        // changing its size.
        touch(MotionEvent.ACTION_MOVE, new float[] { resized.centerX() + 1000, resized.centerY() - 1000 });
        touch(MotionEvent.ACTION_UP, new float[] { resized.centerX() + 1000, resized.centerY() - 1000 });
        Rect moved = box.getCropRect();
        assertEquals(800, moved.right, 1);
        assertEquals(0, moved.top, 1);
        assertEquals(resized.width(), moved.width(), 1);

        cropImage.findViewById(R.id.crop_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropImage).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(cropImage).getResultIntent().getStringExtra("image-path"));
        assertEquals(600, saved.getWidth());
        assertEquals(600, saved.getHeight());
        // A 300-wide box against the right edge spans x 500..800, which is all blue, so the middle
        // of the 600x600 output is blue.
        SketchActivityTest.assertColor(Color.BLUE, saved.getPixel(300, 300), 8);
    }

    @Test
    public void rotateTurnsThePhotoAndCancelReturnsCanceled() throws Exception {
        cropImage.findViewById(R.id.crop_rotate_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap rotated = CropImage.getBitmap(cropImage);
        assertEquals(500, rotated.getWidth());
        assertEquals(800, rotated.getHeight());
        // turned left, the red half is at the bottom
        SketchActivityTest.assertColor(Color.RED, rotated.getPixel(250, 700), 8);
        // The default box is rebuilt for the new shape: a 400 square centred on 500x800 sits at 50
        // across and 200 down.
        assertEquals(new Rect(50, 200, 450, 600), view.highlightViews.get(0).getCropRect());

        cropImage.findViewById(R.id.crop_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropImage).getResultCode());
        assertTrue(cropImage.isFinishing());
    }

    @Test
    public void faceGivesASquareOfFourEyeDistancesAroundIt() throws Exception {
        // Face has no public constructor, so the private one is opened by reflection.
        Constructor<FaceDetector.Face> constructor = FaceDetector.Face.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        FaceDetector.Face face = constructor.newInstance();
        set(face, "mConfidence", 0.9f);
        set(face, "mMidPointX", 100f);
        set(face, "mMidPointY", 80f);
        set(face, "mEyesDist", 10f);
        // detection ran on the photo scaled to 256 wide, so 800 / 256 = 3.125 maps it back
        FaceDetectionRunnable detection = cropImage.faceDetection;
        detection.faces[0] = face;
        detection.faceCount = 1;
        // The list is cleared so that the single box checked afterwards can only come from the
        // face result.
        view.highlightViews.clear();
        new FaceDetectionDoneRunnable(detection).run();
        assertEquals(1, view.highlightViews.size());
        // The midpoint (100, 80) scales to (312.5, 250) and the eye distance to 31.25, so a square
        // four distances wide is 125 pixels, about 250..375 by 187.5..312.5 before rounding.
        assertEquals(new Rect(250, 188, 374, 312), view.highlightViews.get(0).getCropRect());
        assertTrue(view.highlightViews.get(0).hasFocus());
    }

    static void set(Object target, String name, float value) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.setFloat(target, value);
    }
}
