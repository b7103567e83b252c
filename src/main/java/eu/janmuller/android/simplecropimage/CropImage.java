/*
 * onCreate reads the options from the intent and decodes the image, wires the four buttons, shows
 * the bitmap, and then starts a thread for face detection. Static accessors let runnables and
 * listeners in another package read and change this screen's state; setBitmap replaces the bitmap
 * that save later cuts from. save takes the focused box, or the first one, and overwrites the
 * input file.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.test.R;

import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.CropBitmapSyncRunnable;
import unnamed.CropCancelClickListener;
import unnamed.CropHighlight;
import unnamed.CropRotateLeftClickListener;
import unnamed.CropRotateRightClickListener;
import unnamed.CropSaveClickListener;
import unnamed.CropSetBitmapRunnable;
import unnamed.FaceDetectionRunnable;

/**
 * Crop screen: shows the photo at extra image-path with a crop box (one per face found, else a
 * centred default box), rotates it, and on Save writes the box, scaled to outputX x outputY when
 * scale is set, back to image-path as JPEG and returns RESULT_OK with image-path.
 */
public class CropImage extends Activity {

    public final FaceDetectionRunnable faceDetection = new FaceDetectionRunnable(this);
    /**
     * Handler on the main looper, so work posted from the detection thread runs on the thread that
     * may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CropImageView imageView;
    /**
     * save cuts from this bitmap using the box's image-pixel rectangle, so it must be the bitmap
     * the boxes were placed on.
     */
    private Bitmap bitmap;
    private String imagePath;
    /**
     * scale defaults to true. circleCrop is read from outside only through isCircleCrop, and save
     * writes a rectangle either way.
     */
    private boolean scale, circleCrop;
    /**
     * All four default to 0; an outputX or outputY of 0 skips scaling in save.
     */
    private int aspectX, aspectY, outputX, outputY;

    /**
     * Returns the bitmap it stores, so a caller can assign it and use it in one expression.
     */
    public static Bitmap setBitmap(CropImage cropImage, Bitmap bitmap) {
        cropImage.bitmap = bitmap;
        return bitmap;
    }

    public static Bitmap getBitmap(CropImage cropImage) {
        return cropImage.bitmap;
    }

    public static CropImageView getImageView(CropImage cropImage) {
        return cropImage.imageView;
    }

    public static Handler getHandler(CropImage cropImage) {
        return cropImage.handler;
    }

    public static boolean isCircleCrop(CropImage cropImage) {
        return cropImage.circleCrop;
    }

    public static int getAspectX(CropImage cropImage) {
        return cropImage.aspectX;
    }

    public static int getAspectY(CropImage cropImage) {
        return cropImage.aspectY;
    }

    public static void save(CropImage cropImage) throws IOException {
        cropImage.save();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        imageView = (CropImageView) findViewById(R.id.crop_image);

        Intent intent = getIntent();
        // The same path is read here and overwritten by save.
        imagePath = intent.getStringExtra("image-path");
        scale = intent.getBooleanExtra("scale", true);
        circleCrop = intent.getBooleanExtra("circleCrop", false);
        aspectX = intent.getIntExtra("aspectX", 0);
        aspectY = intent.getIntExtra("aspectY", 0);
        outputX = intent.getIntExtra("outputX", 0);
        outputY = intent.getIntExtra("outputY", 0);

        // A missing path or a file that cannot be decoded ends the screen at once with
        // RESULT_CANCELED, before any listener or thread is set up.
        Bitmap decoded = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        if (decoded == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        findViewById(R.id.crop_save).setOnClickListener(new CropSaveClickListener(this));
        findViewById(R.id.crop_cancel).setOnClickListener(new CropCancelClickListener(this));
        findViewById(R.id.crop_rotate_left).setOnClickListener(new CropRotateLeftClickListener(this));
        findViewById(R.id.crop_rotate_right).setOnClickListener(new CropRotateRightClickListener(this));

        // run() is called directly on the main thread inside onCreate, not posted, and it finishes
        // before the detection thread starts.
        new CropSetBitmapRunnable(this, decoded).run();
        // waits for the main thread to show the bitmap, then looks for faces
        new Thread(new CropBitmapSyncRunnable(this)).start();
    }

    /**
     * Expects at least one box. If writing fails, the IOException reaches the caller and neither
     * setResult nor finish runs.
     */
    private void save() throws IOException {
        CropHighlight crop = imageView.highlightViews.get(0);
        // The last focused box wins; if none has focus, the first box is used.
        for (CropHighlight highlight : imageView.highlightViews) {
            if (highlight.hasFocus()) {
                crop = highlight;
            }
        }
        Rect r = crop.getCropRect();
        // Cuts out the box's pixels; for example, box (100,50)-(700,650) gives a 600x600 bitmap.
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        // Scales only when all three conditions hold. Example: the default scale with outputX 600
        // and outputY 600 stretches any box to 600x600.
        if (scale && outputX > 0 && outputY > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        // Overwrites the input file in place, as JPEG at quality 90.
        FileOutputStream out = new FileOutputStream(imagePath);
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        // The result carries the same path the caller passed in, which now holds the crop.
        setResult(RESULT_OK, new Intent().putExtra("image-path", imagePath));
        finish();
    }
}
