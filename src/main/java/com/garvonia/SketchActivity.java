/*
 * Lets the user bring in a photo from the camera or gallery, crop it to a square, lay a chosen
 * sketch texture over it, and then show, save or share the result. onCreate picks the photo source
 * from the launching intent. onActivityResult chains the picker, then the cropper, then a
 * SketchPhotoLoadTask, and that task and the resolution listener reach the activity's bitmaps,
 * views and dialog through the static accessors. Clicking a thumb or releasing the alpha bar
 * redraws resultBitmap by copying bottomBitmap and painting textureBitmap over it. tempFile is the
 * file handed from the picker to the cropper.
 */
package com.garvonia;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.base.BaseActivity;
import com.test.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.ResolutionSelectListener;
import unnamed.SketchPhotoLoadTask;

/**
 * Sketch photo activity
 * User takes photo from camera or gallery and applies sketch texture to it.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SketchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		SeekBar.OnSeekBarChangeListener {
	
	private static final String logTag = SketchActivity.class.getSimpleName();
	/**
	 * A 4x5 row-major ColorMatrix in which each of R, G and B becomes 0.3 times the sum of the
	 * input R, G and B, and alpha is kept. A pixel (100, 50, 10) gives 0.3 × 160 = 48 in every
	 * channel, which is grey. It is handed out through getSketchMatrix.
	 */
	private static float[] sketchMatrix = new float[] { 0.3f, 0.3f, 0.3f, 0f, 0f, 0.3f, 0.3f, 0.3f, 0f,
			0f, 0.3f, 0.3f, 0.3f, 0f, 0f, 0f, 0f, 0f, 1f, 0f };

	// thumbs
	private HorizontalListView thumbList;	
	/**
	 * Thumb drawables in adapter order. List row i + 1 selects both thumbIds[i] and
	 * textureNames[i], because row 0 is the unfiltered photo.
	 */
	private static final int[] thumbIds = { R.drawable.sketch_thumb_1, R.drawable.sketch_thumb_10,
			R.drawable.sketch_thumb_11, R.drawable.sketch_thumb_12, R.drawable.sketch_thumb_13,
			R.drawable.sketch_thumb_14, R.drawable.sketch_thumb_15, R.drawable.sketch_thumb_16,
			R.drawable.sketch_thumb_17, R.drawable.sketch_thumb_18, R.drawable.sketch_thumb_19,
			R.drawable.sketch_thumb_2, R.drawable.sketch_thumb_20, R.drawable.sketch_thumb_21,
			R.drawable.sketch_thumb_22, R.drawable.sketch_thumb_23, R.drawable.sketch_thumb_24,
			R.drawable.sketch_thumb_25, R.drawable.sketch_thumb_26, R.drawable.sketch_thumb_27,
			R.drawable.sketch_thumb_28, R.drawable.sketch_thumb_29, R.drawable.sketch_thumb_3,
			R.drawable.sketch_thumb_30, R.drawable.sketch_thumb_31, R.drawable.sketch_thumb_32,
			R.drawable.sketch_thumb_33, R.drawable.sketch_thumb_34, R.drawable.sketch_thumb_35,
			R.drawable.sketch_thumb_36, R.drawable.sketch_thumb_4, R.drawable.sketch_thumb_5,
			R.drawable.sketch_thumb_6, R.drawable.sketch_thumb_7, R.drawable.sketch_thumb_8,
			R.drawable.sketch_thumb_9 };
	private SketchAdapter thumbAdapter;
	
	// alpha seek bar
	private SeekBar alphaSeekBar;
	/**
	 * Upper bound of the alpha bar. It is 255 on platforms newer than GINGERBREAD_MR1, which is
	 * the same test that turns on OVERLAY blending, and 80 otherwise.
	 */
	int maxAlpha;
	
	// bitmaps
	private Bitmap originalBitmap, bottomBitmap, resultBitmap, textureBitmap;
	
	// buttons
	private Button backButton, saveButton, shareButton;
	
	// image view
	private ImageView sketchImage;
	
	// request codes
	private final int cameraRequest = 1;
	private final int galleryRequest = 2;
	private final int shareRequest = 3;
	private final int cropRequest = 4;
	
	// Crop extras
	protected final int outputX = 600;
	protected final int outputY = 600;
	protected final int aspectX = 1;
	protected final int aspectY = 1;
	protected final boolean scale = true;
	protected final boolean circleCrop = false;
	
	/**
	 * Photo file at the external storage root. The camera writes into it, gallery picks are copied
	 * into it, and its path is what startCrop hands to the cropper.
	 */
	private File tempFile;
	private Uri tempUri;
	
	/**
	 * Asset file names under texture/ as listed by AssetManager. The field stays null if listing
	 * throws.
	 */
	private String[] textureNames;
	
	/**
	 * Shown while the share chooser is open, and dismissed when the shareRequest result comes
	 * back.
	 */
	private ProgressDialog progressDialog;

	// accessors used by the load task and the resolution dialog listener
	public static ProgressDialog setProgressDialog(SketchActivity activity, ProgressDialog dialog) {
		activity.progressDialog = dialog;
		return dialog;
	}

	public static Bitmap getOriginalBitmap(SketchActivity activity) {
		return activity.originalBitmap;
	}

	public static Bitmap setOriginalBitmap(SketchActivity activity, Bitmap bitmap) {
		activity.originalBitmap = bitmap;
		return bitmap;
	}

	/**
	 * Lets outside callers run the private applyColorMatrix, for example with getSketchMatrix() as
	 * the values.
	 */
	public static Bitmap filterBitmap(SketchActivity activity, Bitmap bitmap, ColorMatrix cm, float[] values) {
		return activity.applyColorMatrix(bitmap, cm, values);
	}

	public static SketchAdapter setThumbAdapter(SketchActivity activity, SketchAdapter adapter) {
		activity.thumbAdapter = adapter;
		return adapter;
	}

	public static Bitmap setBottomBitmap(SketchActivity activity, Bitmap bitmap) {
		activity.bottomBitmap = bitmap;
		return bitmap;
	}

	public static SketchAdapter getThumbAdapter(SketchActivity activity) {
		return activity.thumbAdapter;
	}

	public static int[] getThumbIds() {
		return thumbIds;
	}

	public static HorizontalListView getThumbList(SketchActivity activity) {
		return activity.thumbList;
	}

	public static float[] getSketchMatrix() {
		return sketchMatrix;
	}

	public static ImageView getSketchImage(SketchActivity activity) {
		return activity.sketchImage;
	}

	public static String getLogTag() {
		return logTag;
	}

	public static SeekBar getAlphaSeekBar(SketchActivity activity) {
		return activity.alphaSeekBar;
	}

	public static Bitmap getResultBitmap(SketchActivity activity) {
		return activity.resultBitmap;
	}

	public static ProgressDialog getProgressDialog(SketchActivity activity) {
		return activity.progressDialog;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initialize layout
		setContentView(R.layout.sketch_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// initialize asset manager
		AssetManager iAssetManager = getAssets();

		// List texture names
		try {
			textureNames = iAssetManager.list("texture");
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		// Set the seek bar layout variables
		alphaSeekBar = (SeekBar) findViewById(R.id.alpha_seek);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			maxAlpha = 255;
		} else {
			maxAlpha = 80;
		}
		alphaSeekBar.setMax(maxAlpha);
		
		// Set the buttons layout variables
		backButton = (Button) findViewById(R.id.back_btn);
		saveButton = (Button) findViewById(R.id.save_btn);
		shareButton = (Button) findViewById(R.id.share_btn);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		
		// Set the list layout variables
		thumbList = (HorizontalListView) findViewById(R.id.sketch_lst);
		thumbList.setOnItemClickListener(this);
		
		// Set the image layout variables
		sketchImage = (ImageView) findViewById(R.id.sketch_img);
		alphaSeekBar.setOnSeekBarChangeListener(this);
		
		// tempFile must exist before any picker launches. Without mounted external storage, the
		// activity closes before it reads the intent.
		if (isSdCardMounted()) {
			tempFile = new File(Environment.getExternalStorageDirectory(), "tempPhoto.jpg");
			tempUri = Uri.fromFile(tempFile);
		} else {
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// The first listed texture is the default until a thumb is clicked.
		textureBitmap = loadTexture(0);
		
		Intent intent = getIntent();
		String imageLocation = intent.getStringExtra("ImageLocation");
		
		// Any other or missing ImageLocation value launches neither picker.
		if ("from_camera".equals(imageLocation)) {
			launchCamera();
		} else if ("from_gallery".equals(imageLocation)) {
			pickFromGallery();
		}
	
	}
	
	private Bitmap loadTexture(int position) {
		InputStream iStream;
		Bitmap iBmp = null;
		try {
			// position indexes textureNames directly. If an IOException occurs, it is printed and
			// null is returned.
			iStream = getAssets().open("texture/" + textureNames[position]);
			iBmp = BitmapFactory.decodeStream(iStream);
			iStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return iBmp;

	}
	
	private void launchCamera() {
		// EXTRA_OUTPUT makes the camera write the image into tempFile, which startCrop then passes
		// to the cropper by path.
		tempUri = Uri.fromFile(tempFile);
		Intent getImageFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		getImageFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
		getImageFromCameraIntent.putExtra("return-data", true);
		startActivityForResult(getImageFromCameraIntent, cameraRequest);
	}
	
	private void pickFromGallery() {
		Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_PICK);
		getImageFromGalleryIntent.setType("image/*");
		startActivityForResult(getImageFromGalleryIntent, galleryRequest);	
	}
	
	/**
	 * Asks the cropper for a 1:1 crop of tempFile, scaled to 600 x 600. The cropper's output path
	 * comes back in the image-path extra, which is handled under cropRequest.
	 */
	private void startCrop() {
		// Starts a cropping intent
		Intent CropIntent = new Intent(this, CropImage.class);
		CropIntent.putExtra("image-path", tempFile.getPath());
		CropIntent.putExtra("scale", scale);
		CropIntent.putExtra("aspectX", aspectX);
		CropIntent.putExtra("aspectY", aspectY);
		CropIntent.putExtra("outputX", outputX);
		CropIntent.putExtra("outputY", outputY);
		CropIntent.putExtra("circleCrop", circleCrop);

		startActivityForResult(CropIntent, cropRequest);
	}
		
	private boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery results lead to startCrop, and a crop result leads to processImage. A
		// cancelled pick or crop closes the activity, since there is then no photo to work on.
		switch (requestCode) {
		case cameraRequest:
			if (resultCode == RESULT_OK) {
				startCrop();
			} else {
				finish();
			}
			break;
		case galleryRequest:
			// The picked content is copied into tempFile because the cropper takes a file path. If
			// copying throws, the error is logged and the activity stays open without cropping.
			if (resultCode == RESULT_OK && data.getData() != null) {
				try {
					// open input stream from intent
					InputStream tempInputStream = this.getContentResolver().openInputStream(data.getData());
					// copy it to the file we prepared before
					FileOutputStream fos = new FileOutputStream(tempFile);
					copyStream(tempInputStream, fos);
					// close streams
					fos.close();
					tempInputStream.close();
					startCrop();
				} catch (Exception ex) {
					Log.e(logTag, "Error while creating temp file", ex);
				}
			} else {
				finish();
			}
			break;
		case shareRequest:
			// Closes the dialog that onClick opened before starting the chooser.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			break;
		case cropRequest:
			if (resultCode != RESULT_OK) {
				finish();
			} else {
	            // The cropper's output file, not tempFile, is what gets loaded.
	            String path = data.getStringExtra("image-path");                
	            if (path != null) {
	            	processImage(new File(path));
	            }
			}
		default:
			break;
		}
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
	 * caller closes both.
	 */
	private static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
	
	private void processImage(File imagePath) {
		// Hands the cropped file to SketchPhotoLoadTask, which reaches back into this activity
		// through the static accessors.
		new SketchPhotoLoadTask(this).execute(imagePath);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// nothing to do
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		// nothing to do
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		// Rebuilds from bottomBitmap on every release, so earlier overlays never stack. With
		// maxAlpha 255 and the thumb at 200, the texture is drawn at about 78% opacity.
		int alphaValue = seekBar.getProgress();
		
		resultBitmap = bottomBitmap.copy(Bitmap.Config.RGB_565, true);
		
		Log.d(getClass().getSimpleName(), "resultSize: " + resultBitmap.getWidth() + " X " + resultBitmap.getHeight());
		Log.d(getClass().getSimpleName(), "TopBmpresultSize: " + resultBitmap.getWidth() + " X " + resultBitmap.getHeight());
		
		Paint mPaint = new Paint();
		int version = Build.VERSION.SDK_INT;
		Log.d(getClass().getSimpleName(),""+version);
		
		// OVERLAY blending is used only on platforms newer than GINGERBREAD_MR1. Older ones keep
		// the paint's default source-over drawing, faded by the alpha.
		if (version > Build.VERSION_CODES.GINGERBREAD_MR1)
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
		
		mPaint.setShader(new BitmapShader(textureBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		mPaint.setAlpha(alphaValue);
		Canvas canvas = new Canvas();
		canvas.setBitmap(resultBitmap);
		// Only the rectangle the texture covers from the top-left corner is painted. A 600 x 600
		// photo under a 400 x 300 texture keeps its right and lower parts untouched.
		canvas.drawRect(0, 0, textureBitmap.getWidth(), textureBitmap.getHeight(), mPaint);

		
		sketchImage.setImageBitmap(resultBitmap);
	}

	/**
	 * Applies a color matrix to an RGB_565 copy of the given bitmap.
	 * 
	 * @param originalBitmap Original bitmap to apply filter
	 * @param cm Color matrix object that receives the values
	 * @param sketchMatrix Float array that is used to set the color matrix
	 * @return Filtered copy of the bitmap
	 */
	private Bitmap applyColorMatrix(Bitmap originalBitmap, ColorMatrix cm, float[] sketchMatrix){
		// cm is overwritten with the values, so the caller's ColorMatrix changes too. The RGB_565
		// copy is then drawn onto itself through the filter, and it has no alpha channel.
		cm.set(sketchMatrix);
		ColorMatrixColorFilter cm_filter = new ColorMatrixColorFilter(cm);
		Bitmap workingBitmap = originalBitmap.copy(Bitmap.Config.RGB_565, true);
		Paint paint = new Paint();
		paint.setColorFilter(cm_filter);
		Canvas canvas = new Canvas(workingBitmap);
		canvas.drawBitmap(workingBitmap, 0, 0, paint);
		
		return workingBitmap;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the first item shows the unfiltered photo
		position = position - 1;
		
		// Row 0 restores the unfiltered photo and disables the alpha bar. createShareIntent checks
		// that enabled state to choose which bitmap to share.
		if (position==-1){
			sketchImage.invalidate();
	     	sketchImage.setImageBitmap(originalBitmap);
	     	alphaSeekBar.setVisibility(View.INVISIBLE);
	     	alphaSeekBar.setEnabled(false);
			
		} else{
			// Row n loads textureNames[n - 1] and draws it at half strength. With maxAlpha 255,
			// the paint uses 127 while the bar is left at 128.
			textureBitmap = loadTexture(position);
			alphaSeekBar.setProgress(maxAlpha/2);
			alphaSeekBar.setProgress(maxAlpha/2 + 1);
			alphaSeekBar.setVisibility(View.VISIBLE);
	     	alphaSeekBar.setEnabled(true);
			
			if (bottomBitmap == null) {
				Toast.makeText(this, "bottomBmp is null", Toast.LENGTH_SHORT).show();
			}

			resultBitmap = bottomBitmap.copy(Bitmap.Config.RGB_565, true);
			
			Log.d(getClass().getSimpleName(), "resultSize: " + resultBitmap.getWidth() + " X " + resultBitmap.getHeight());
			Log.d(getClass().getSimpleName(), "TopBmpresultSize: " + resultBitmap.getWidth() + " X " + resultBitmap.getHeight());
			

			Paint mPaint = new Paint();
			int version = Build.VERSION.SDK_INT;
			
			Log.d(getClass().getSimpleName(),""+version);
			if (version > Build.VERSION_CODES.GINGERBREAD_MR1)
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
			mPaint.setShader(new BitmapShader(textureBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			mPaint.setAlpha(maxAlpha/2);
			Canvas canvas = new Canvas();
			canvas.setBitmap(resultBitmap);
			canvas.drawRect(0, 0, textureBitmap.getWidth(), textureBitmap.getHeight(), mPaint);

			
			sketchImage.setImageBitmap(resultBitmap);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == saveButton) {
			System.gc();				
			showResolutionDialog();
		} else if (v == shareButton) {
			// The dialog stays up while the chooser is open. The shareRequest result dismisses it.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.cargando));
			startActivityForResult(Intent.createChooser(createShareIntent(), getString(R.string.compartir_con)), shareRequest);
		}
	}
	
	private Intent createShareIntent() {
		System.gc();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	     // The composed result is shared while a texture is selected, and the unfiltered photo
	     // otherwise. Both are encoded as JPEG at quality 100.
	     if (alphaSeekBar.isEnabled()) { 
	        resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
	     } else {
	    	originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
	     }

		 FileOutputStream fOut = null;
		 File file = null;
		 try {
			 // Written to a fresh sharedImage*.jpg in the external cache directory, so the share
			 // target can read it through a file Uri.
			 file = File.createTempFile("sharedImage", ".jpg", getExternalCacheDir());
			 file.createNewFile();
			 fOut = new FileOutputStream(file);
			 fOut.write(baos.toByteArray());
			 fOut.close();
		 } catch (IOException e) {
			 e.printStackTrace();
		 }

		 Intent shareIntent = new Intent(Intent.ACTION_SEND);
		 shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		 shareIntent.setType("image/*");
		 shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

		 return shareIntent;
	}
	
	private void showResolutionDialog() {
		// Free heap in decimal megabytes; for example, 12,500,000 bytes gives 12.5. It is passed
		// to ResolutionSelectListener together with the size labels.
		float freeMemory = Runtime.getRuntime().freeMemory() / 1000000f;
		String[] values = {"800", "1200", "1600", "2000"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_resolution);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setItems(values, new ResolutionSelectListener(this, values, freeMemory));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
