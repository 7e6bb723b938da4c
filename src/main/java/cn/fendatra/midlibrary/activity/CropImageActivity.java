/*
 * Shows an image from a camera or gallery URI, lets the user drag a crop rectangle, rotate the
 * picture, retake or reselect it, and returns the cropped file's URI. onCreate builds the views
 * and reads the intent extras, then viewUriImage decodes a subsampled bitmap via getBitmapSize and
 * getBitmap and hands it to startFaceDetection. That method runs a background job behind a
 * progress dialog, which posts to the UI handler and then builds the default HighlightView through
 * mRunFaceDetection. Once mCrop is set, onSaveClicked cuts and scales the crop, writes it under
 * the external cache directory and finishes with RESULT_OK.
 */
package cn.fendatra.midlibrary.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.imageview.CropImageView;
import cn.fendatra.midlibrary.widget.imageview.HighlightView;

import com.briririx.takeauto.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Extends MonitoredActivity so BackgroundJob can register for lifecycle callbacks and hide,
 * re-show or dismiss its progress dialog as the activity stops, starts or is destroyed.
 */
public class CropImageActivity extends MonitoredActivity{

	private final String FormTitle = "图片剪裁";
	
	private JYHButton buttonNavTitle;
	private JYHButton buttonNavLeft;
	private JYHButton buttonNavRight;
	
	private LinearLayout layoutNavHeader;
	private CropImageView imageView;
	private JYHButton buttonRePhoto;
	private JYHButton buttonRotate;
	private JYHButton buttonOK;
	
	/**
	 * ARGB colour ints for the header; the two button-text colours feed the unpressed and pressed
	 * states of both nav buttons.
	 */
	private int colorNavBackground = 0xff7FBFD4;
	private int colorNavText = 0xffFFFFFF;
	private int colorNavLine = 0xffFFFFFF;
	private int colorButtonTextLeft = 0xffFFFFFF;
	private int colorButtonTextLeft_Press = 0xffFFFFFF;
	
	
	/**
	 * The decoded, subsampled image that is displayed and cropped; it is replaced by a rotation or
	 * a new source, recycled before every reload, and recycled and nulled on a successful save.
	 */
	private Bitmap mBitmap;
    /**
     * Set by the posted highlight runnable only when the view holds exactly one highlight; while
     * it is null, onSaveClicked does nothing.
     */
    HighlightView mCrop;

    private ContentResolver mContentResolver;
    /**
     * MediaStore row created just before the camera is launched, so the camera writes its photo
     * there; onActivityResult reads it back and it survives instance-state saving as a file path.
     */
    private Uri imageFilePath;
    
    //源文件类型及路径
    private int cropImageSource=0;
    /**
     * Current source image; onCreate takes it from the intent and the retake or reselect results
     * overwrite it before viewUriImage reloads.
     */
    private Uri cropImageSourceUri;
    
    /**
     * Created during field initialisation on the UI thread, so everything posted to it, including
     * the background job's cleanup, runs on the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Aspect values of 0 on either axis mean a free-ratio crop; output sizes bound the saved
     * image, and 0 means no bound (mOutputX 0 is turned into DEFAULT_WIDTH at save time).
     */
    private int mAspectX;
    private int mAspectY;
    private int mOutputX;
    private int mOutputY;
    /**
     * Stays true after a successful save because the activity finishes right away.
     */
    boolean mSaving;
    private boolean mScale;
    private boolean mScaleUp = true;
    private boolean mCircleCrop = false;
    private int width;
    private int height;
    /**
     * viewUriImage resets this to false before each decode, so getBitmap picks its sample size
     * from the width.
     */
    private boolean isBitmapRotate = false;//图片是否为旋转图片；
    private int rotation = 0;
    /**
     * Shared by getBitmap, which picks it for decoding, and initBitmap, which reuses it (and may
     * raise it to 2) as the shrink factor when a rotation runs out of memory.
     */
    private int sampleSize = 1;
    
	/**
	 * Serves both as the widest side allowed when decoding and as the output width used when the
	 * caller passes imageOutputX of 0.
	 */
	private static final int DEFAULT_WIDTH = 1024;
	private static final boolean RECYCLE_INPUT = true;
	
    /**
     * Subdirectory of the external cache directory that receives the saved crops.
     */
    public static final String Cache_Dir="CarmerCache";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before the lines below, because they and initViews use the button
        // fields it fills in.
        LinearLayout layoutRoot = (LinearLayout) createDefaultLayout();
        this.setContentView(layoutRoot);
        
        buttonNavTitle.setText(FormTitle);
        buttonNavRight.setVisibility(View.INVISIBLE);//右边按钮在图片剪裁界面不可见
        
        buttonNavLeft.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View arg0) {
				// Back leaves with RESULT_CANCELED and no data.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
        
        // Must be read before initViews, because the retake button's label and behaviour depend on
        // it: 0 selects the camera, anything else the gallery picker.
        cropImageSource = getIntent().getIntExtra("imageSource", 0);//获取传入源文件类型(Camer,File)
        cropImageSourceUri = getIntent().getParcelableExtra("imageSourceUrl"); //获取传入源文件路径
        initViews();
        
        // Defaults: free aspect, output width at most 640, no height limit.
        mAspectX = getIntent().getIntExtra("imageAspectX", 0);
        mAspectY = getIntent().getIntExtra("imageAspectY", 0);
        mOutputX = getIntent().getIntExtra("imageOutputX", 640);
        mOutputY = getIntent().getIntExtra("imageOutputY", 0);

        // getInputStream uses mContentResolver for non-file URIs, so it must be set before
        // viewUriImage decodes anything.
        mContentResolver = getContentResolver();
        viewUriImage();
    }

    private void initViews() {
        // Source 0 is the camera, so the button retakes a photo; otherwise it re-picks from the
        // gallery.
        if (cropImageSource==0) {
        	buttonRePhoto.setText("重 拍");
		}else {
			buttonRePhoto.setText("重 选");
		}
        
        buttonRePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cropImageSource!=0) {
					// The picker's chosen URI arrives in onActivityResult under request code
					// 52102.
					Intent in = new Intent(Intent.ACTION_GET_CONTENT);
					in.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(in, 52102);
				}else {
					Intent intentEnter = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					ContentValues values = new ContentValues(1);
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					// An empty JPEG row is inserted first so the camera has a URI to write to; the
					// camera result intent is not used to find the photo.
					imageFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					intentEnter.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
					startActivityForResult(intentEnter,52101);
				}
			}
		});

        buttonRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRotateClicked();
            }
        });
        
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
    }
    
    /**获取图片长宽
     * 
     */
    private void getBitmapSize(){
		InputStream is = null;  
        try {  
        	is = getInputStream(cropImageSourceUri);
        	
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inJustDecodeBounds = true;//只解码尺寸，不生成图片，宽高从options中获取
        	// Reads only the header, so width and height are known without allocating pixels; on a
        	// decode failure BitmapFactory reports -1, and the sample-size loop then stays at 1.
        	BitmapFactory.decodeStream(is, null, options);
        	
        	width = options.outWidth;
        	height = options.outHeight;
        	
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {
            if (is != null) {
                try {
					is.close();
				} catch (IOException e) {} 
            }
        }
    }
    
    /**获取图片
     * 
     */
    private void getBitmap() {
        InputStream is = null;  
        try {  
        	// A second stream is opened because the bounds pass in getBitmapSize has already
        	// consumed and closed the first.
        	try {
				is = getInputStream(cropImageSourceUri);
			} catch (IOException e) {
				e.printStackTrace();
			}

	        // Reset so a sample size left over from an earlier image does not carry into this
	        // decode.
	        sampleSize = 1;
	        
	        if (isBitmapRotate) {
	        	// Doubles until the chosen side fits DEFAULT_WIDTH; e.g. width 4000 gives 4000 >
	        	// 1024 → 2, 2000 > 1024 → 4, 1000 ≤ 1024, so sampleSize is 4.
	        	while(height / sampleSize > DEFAULT_WIDTH){
	        		sampleSize  *= 2;
	        	}
			}else {
				while(width / sampleSize > DEFAULT_WIDTH){ 
					sampleSize  *= 2;  
				}  
			}
        	
	        BitmapFactory.Options options = new BitmapFactory.Options();  
	        // Each side is divided by sampleSize, which the loop keeps a power of two.
	        options.inSampleSize = sampleSize;
	        
	        // Stays null when decoding fails, and viewUriImage then finishes the activity.
	        mBitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (Exception ex) {  
            ex.printStackTrace();  
        } finally {
            if (is != null) {
                try {
					is.close();
				} catch (Exception ex) {ex.printStackTrace();} 
            }
        }
    }
    
	/**判断图片是否旋转
	 * @param path
	 */
	private boolean isRotateImage(String path){
		boolean flag = false;
		try{
			// Only an orientation tag of 6 yields true; any other value, or a failure to read the
			// file, yields false.
			ExifInterface exif =new  ExifInterface(path); 
			int tag =exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (tag) {
			case 6:
				flag = true;
				break;
			default:
				flag = false;
			}
			
		}catch (IOException e){
			e.printStackTrace();
		}
		
		return flag;
		
	}
	
    private InputStream getInputStream(Uri mUri) throws IOException {
        InputStream stream = null;
        try {
            // File URIs are opened directly from their path; any other scheme goes through the
            // content resolver.
            if (mUri.getScheme().equals("file")) {
                stream = new FileInputStream(mUri.getPath());
            } else {
                stream = mContentResolver.openInputStream(mUri);
            }
        } catch (FileNotFoundException e) {
        }
        
        // A missing file is swallowed, so callers receive null rather than an exception.
        return stream;
    }
    
    /**显示图片界面
     * @param isRotate:图片是否需要旋转
     */
    private void startFaceDetection(boolean isRotate) {
    	// Skips work once the activity is finishing, for example after viewUriImage failed and
    	// called finish.
    	if (isFinishing()) return;
    	
    	// The rotate button passes true; a fresh load passes isBitmapRotate, which viewUriImage
    	// has just set to false, so it shows the image unrotated.
    	if (isRotate) {//旋转图片
			initBitmap();
		}

        imageView.setImageBitmapResetBase(mBitmap, true);

        // The job runs on a new thread behind an indeterminate progress dialog; BackgroundJob
        // posts the cleanup that dismisses the dialog when the job ends.
        startBackgroundJob(this, null, "请稍候...",new Runnable() {
            public void run() {
                // The latch makes the worker wait until the UI-thread step below has centred the
                // image, so the matrix read in mRunFaceDetection reflects the new bitmap.
                final CountDownLatch latch = new CountDownLatch(1);
                mHandler.post(new Runnable() {
                    public void run() {
                        Bitmap b = mBitmap;
                        if (b != mBitmap && b != null) {
                            imageView.setImageBitmapResetBase(b, true);
                            mBitmap.recycle();
                            mBitmap = b;
                        }
                        // Centering is done only at the base scale of 1, i.e. when the user has
                        // not zoomed.
                        if (imageView.getScale() == 1F) {
                            imageView.center(true, true);
                        }
                        latch.countDown();
                        
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // An interrupted wait is rethrown unchecked; BackgroundJob's finally still
                    // posts the cleanup.
                    throw new RuntimeException(e);
                }
                // Runs on the worker thread; its UI work is posted back, and that post is queued
                // before the cleanup, so the highlight is built before the dialog is dismissed.
                mRunFaceDetection.run();
            }
        }, mHandler);
    }
    
    /**图片旋转
     * 
     */
    private void initBitmap(){
    	// Each rotate press turns the current bitmap a further 90 degrees, so four presses return
    	// it to the start.
    	Matrix m = new Matrix(); 
		m.setRotate(90);
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		try{
	  		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, m, true); 
		}catch(java.lang.OutOfMemoryError e){
			// On OutOfMemoryError the rotation is retried with both sides divided by sampleSize,
			// at least 2: a 1024x768 bitmap with sampleSize 1 becomes 384x512.
			if (sampleSize == 1) sampleSize = 2;
			m.postScale((float)1/(float)sampleSize, (float)1/(float)sampleSize);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, m, true); 
		}
    }
    
    /**
     * Builds the default crop highlight; run() captures the image matrix on the worker thread and
     * posts the view changes to the UI thread.
     */
    Runnable mRunFaceDetection = new Runnable() {
        float mScale = 1F;
        Matrix mImageMatrix;
        
        // Create the default crop highlight in the center of the picture.
        private void makeDefault() {
            
            if (hv != null) {
                imageView.remove(hv);
            }
            // Any previous highlight is removed first, so the view holds one highlight and the
            // runnable below can set mCrop.
            hv = new HighlightView(imageView);
            
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            // make the default size about 4/5 of the shorter side
            float cropWidth = Math.min(width, height) * 4F / 5F;
            float cropHeight = cropWidth;
            
            // With an aspect, the longer axis keeps the 4/5 size: a 1000x800 bitmap with 16:9
            // gives cropWidth 640 and cropHeight 9*640/16 = 360.
            if (mAspectX != 0 && mAspectY != 0) {
                if (mAspectX > mAspectY) {
                    cropHeight = mAspectY * cropWidth / mAspectX;
                } else {
                    cropWidth = mAspectX * cropHeight / mAspectY;
                }
            }

            // Centers the box: for that example x = (1000-640)/2 = 180 and y = (800-360)/2 = 220.
            float x = (width - cropWidth) / 2F;
            float y = (height - cropHeight) / 2F;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            // The last argument keeps the user's resizing locked to the aspect only when both
            // aspect values are non-zero.
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop,
                    mAspectX != 0 && mAspectY != 0);
            imageView.add(hv);
        }

        public void run() {
            // Taken after the latched centering step, so the highlight is set up against the
            // image's current on-screen mapping.
            mImageMatrix = imageView.getImageMatrix();
            mScale = 1F / mScale;

            // HighlightView creation and the view's add and invalidate calls touch views, so they
            // are posted to the UI thread.
            mHandler.post(new Runnable() {
                public void run() {
        			makeDefault();
        			
        			imageView.invalidate();
        			if (imageView.mHighlightViews.size() == 1) {
        				mCrop = imageView.mHighlightViews.get(0);
        				mCrop.setFocus(true);
        			}
        			
                }
            });
        }
       
    };
    
    HighlightView hv;
    
	private static void startBackgroundJob(MonitoredActivity activity,
			String title, String message, Runnable job, Handler handler) {
		// The dialog cannot be cancelled by the user; it stays up until the cleanup runs.
		ProgressDialog dialog = ProgressDialog.show(activity, title, message,
				true, false);
		new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
	}
	
	/**
	 * Runs a job off the UI thread and owns its progress dialog, tying the dialog to the
	 * activity's lifecycle through the listener it registers.
	 */
	static class BackgroundJob extends MonitoredActivity.LifeCycleAdapter
			implements Runnable {
		final MonitoredActivity mActivity;
		final ProgressDialog mDialog;
		private final Runnable mJob;
		private final Handler mHandler;

		/**
		 * Unregisters the listener and dismisses the dialog only while it still has a window, so a
		 * dialog already torn down is left alone.
		 */
		private final Runnable mCleanupRunner = new Runnable() {
			public void run() {
				mActivity.removeLifeCycleListener(BackgroundJob.this);
				if (mDialog.getWindow() != null)
					mDialog.dismiss();
			}
		};

		public BackgroundJob(MonitoredActivity activity, Runnable job,
				ProgressDialog dialog, Handler handler) {
			mActivity = activity;
			mDialog = dialog;
			mJob = job;
			// Registered in the constructor, so stop, start and destroy events reach the job from
			// creation until the cleanup runs.
			mActivity.addLifeCycleListener(this);
			mHandler = handler;
		}

		public void run() {
			try {
				mJob.run();
			} finally {
				// The cleanup is posted even when the job throws, so the dialog never outlives the
				// job.
				mHandler.post(mCleanupRunner);
			}
		}

		@Override
		public void onActivityDestroyed(MonitoredActivity activity) {
			// We get here only when the onDestroyed being called before
			// the mCleanupRunner. So, run it now and remove it from the queue
			mCleanupRunner.run();
			// Removing the queued copy stops the cleanup from running a second time after the
			// destroy.
			mHandler.removeCallbacks(mCleanupRunner);
		}

		@Override
		public void onActivityStopped(MonitoredActivity activity) {
			// Hidden rather than dismissed, so onActivityStarted can show the same dialog again.
			mDialog.hide();
		}

		@Override
		public void onActivityStarted(MonitoredActivity activity) {
			mDialog.show();
		}
	}

    private void onRotateClicked() {
    	// Rotation reuses the display path with the rotate flag, which also rebuilds the default
    	// crop box for the new shape.
    	startFaceDetection(true);
    }
    
    private void onSaveClicked() {
    	// mSaving blocks a second tap from cropping and writing twice. It is cleared again only
    	// when the file could not be written.
    	if (mCrop == null || mSaving) {
            return;
        }
    	mSaving = true;

    	Bitmap croppedImage;
    	// The rectangle is in mBitmap's pixel coordinates and supplies the size that the output
    	// limits below scale.
    	Rect r = mCrop.getCropRect();

    	int width = r.width();
    	int height = r.height();

    	int width_out = width;
    	int height_out = height;
    	// The field itself is changed, so later saves in the same session also use 1024.
    	if (mOutputX == 0)//没有指定宽，使用规定的默认宽DEFAULT_WIDTH=1024
    		mOutputX = DEFAULT_WIDTH;
    	// Width is capped first while keeping the ratio: an 800x600 crop with a limit of 640 gives
    	// 640 x 640*600/800 = 480, using integer division.
    	if (mOutputX > 0 && width_out > mOutputX) {
    		width_out = mOutputX;
    		height_out = width_out * height / width;
    	}
    	// The height cap applies after the width cap: with mOutputY 400, 480 > 400 gives width
    	// 400*800/600 = 533 and height 400.
    	if (mOutputY > 0 && height_out > mOutputY) {
    		width_out = mOutputY * width / height;
    		height_out = mOutputY;
    	}

    	Matrix m = new Matrix();
    	// Separate x and y factors map the crop rectangle onto width_out by height_out in
    	// createBitmap.
    	m.setScale((float) width_out / width, (float) height_out / height);
   	 	int intWidth = r.width();
   	 	int intHeight = r.height();
   	 	// The crop is cut from mBitmap's own, already subsampled resolution and scaled to the
   	 	// output size.
   	 	croppedImage = Bitmap.createBitmap(mBitmap, r.left, r.top, intWidth, intHeight, m, true);   	 
    	
   	 	String imgPath = CommonBase.getFilePath(this, cropImageSourceUri);
   	 	File file = new File(imgPath);
    	file.getParent();
        
    	// A random UUID name keeps each save from overwriting an earlier crop in the cache
    	// directory.
    	String cropPath = getExternalCacheDir()+"/"+Cache_Dir+"/"+UUID.randomUUID().toString()+".png";
    	
    	File destDir = new File(getExternalCacheDir()+"/"+Cache_Dir);
    	    
	    // The cache subdirectory is created on demand because the file cannot be written without
	    // it.
	    if (!destDir.exists()) { 
	       destDir.mkdirs();
	    }
        
    	saveDrawableToCache(croppedImage,cropPath);
    	// saveDrawableToCache reports failure only by leaving no file, so existence is the success
    	// test here.
    	if (!new File(cropPath).exists()) {
    		croppedImage.recycle();
    		mSaving = false;
    		Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
    		return;
    	}
	    
    	// Callers receive a file URI in the extra "cropImageUrl" on an intent with action
    	// "inline-data".
    	Uri cropUri = Uri.fromFile(new File(cropPath));
    	Intent intent = new Intent("inline-data");
        intent.putExtra("cropImageUrl", cropUri);
        this.setResult(RESULT_OK, intent);
        
        // Clears the highlights and frees both bitmaps before finishing, since the result needs
        // only the saved file.
        imageView.clear();
        mBitmap.recycle();
        croppedImage.recycle();
        mBitmap = null;
        finish();
    }
    
    /**
     * On a write failure the file is deleted, so onSaveClicked returns no result. The bitmap is
     * encoded as JPEG at quality 100.
     */
    private void saveDrawableToCache(Bitmap bitmap,String filePath){
    	try{
    		// The file is created first so that FileOutputStream opens an existing empty file.
    		File file = new File(filePath);
    		file.createNewFile();
        	OutputStream stream = new FileOutputStream(file); 
        	boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); 
			stream.flush(); 
            stream.close(); 
			if (!ok) throw new IOException("JPEG compress failed");
		}catch(Exception ex){
			ex.printStackTrace();
			// Whatever was written before the failure is removed, so a partial file is never
			// handed back.
			new File(filePath).delete();
		}
	
	}
 
	@Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
    	// After a retake the camera has written into imageFilePath, which becomes the new source;
    	// a cancelled capture leaves the current image in place.
    	if (requestCode == 52101) {//重拍
			if (resultCode == RESULT_OK) {
				cropImageSourceUri = imageFilePath;
				viewUriImage();
			}
		}else if (requestCode == 52102) {//重选
			if (resultCode == RESULT_OK) {
				// The gallery returns its choice as the intent's data URI.
				Uri uri = data.getData();//原始图片URI
				cropImageSourceUri = uri;
				viewUriImage();
			}
		}
    }
    
    private void viewUriImage(){
    	try{
            // The previous image is recycled before decoding a new one, so only one full bitmap is
            // held during a reload.
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            
            isBitmapRotate = false;
            if(mBitmap==null){
            	getBitmapSize();
            	getBitmap();
            }

            // A source that cannot be decoded closes the activity; no result is set, so the caller
            // sees RESULT_CANCELED.
            if (mBitmap == null) {
            	finish();
            } else {
                startFaceDetection(isBitmapRotate);
            }
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);//保存最新相机图片路径
    	try {
    		// Stores the camera target's path so onActivityResult can still find the photo if the
    		// activity is recreated while the camera is open; failures are only logged.
    		outState.putString("SavePathFile", CommonBase.getFilePath(this, imageFilePath));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	try {
    		// The restored value is a file URI built from the saved path rather than the original
    		// MediaStore URI.
    		String strSavePath = savedInstanceState.getString("SavePathFile");
    		if (strSavePath!=null) {
    			imageFilePath = Uri.fromFile(new File(strSavePath));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    public View createDefaultLayout() {
    	LinearLayout.LayoutParams params = null;
    	RelativeLayout.LayoutParams paramsRelative = null;
    	
    	// Builds the whole view tree in code: a header, the crop view that takes the remaining
    	// height, and a bottom row of three equal-width buttons.
    	LinearLayout layoutRoot = new LinearLayout(this);
    	layoutRoot.setOrientation(LinearLayout.VERTICAL);
    	layoutRoot.setBackgroundColor(0xffffffff);
    	params = new LinearLayout.LayoutParams(
	        LinearLayout.LayoutParams.FILL_PARENT,
	        LinearLayout.LayoutParams.FILL_PARENT);
    	params.gravity = Gravity.CENTER_VERTICAL;
    	layoutRoot.setLayoutParams(params);
    	
    	//header
    	int intNavHeight = CommonBase.dipToPx(this, 44);
    	// The header is 44dp tall: the nav bar takes all but the bottom 1px, which is the divider
    	// line.
    	layoutNavHeader = new LinearLayout(this);
    	layoutNavHeader.setOrientation(LinearLayout.VERTICAL);
    	params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,intNavHeight);
    	layoutRoot.addView(layoutNavHeader, params);
    	
    	RelativeLayout layoutNav = new RelativeLayout(this);
    	layoutNav.setBackgroundColor(colorNavBackground);
    	params = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT,
    			LinearLayout.LayoutParams.FILL_PARENT,1);
    	layoutNavHeader.addView(layoutNav,params);
    	
    	LinearLayout layoutNavLine = new LinearLayout(this);
    	layoutNavLine.setOrientation(LinearLayout.VERTICAL);
    	layoutNavLine.setBackgroundColor(colorNavLine);
    	params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,1);
    	layoutNavHeader.addView(layoutNavLine, params);
    	
    	int intTitleWidth = CommonBase.getScreenSize(this).x*2/3;//菜单标题宽度，为屏幕宽的2/3
    	
    	buttonNavTitle = new JYHButton(this);
    	buttonNavTitle.setTextSize(20);
    	buttonNavTitle.setGravity(Gravity.CENTER);
    	buttonNavTitle.setBackgroundColor(colorNavBackground);
    	buttonNavTitle.setTextColor(colorNavText);
    	paramsRelative = new RelativeLayout.LayoutParams(intTitleWidth,RelativeLayout.LayoutParams.FILL_PARENT);
    	paramsRelative.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    	layoutNav.addView(buttonNavTitle, paramsRelative);
    	
    	int intPadding = CommonBase.dipToPx(this, 5);
    	int intButtonWidth = CommonBase.dipToPx(this, 70);
    	buttonNavLeft = new JYHButton(this);
    	buttonNavLeft.setTextSize(20);
    	buttonNavLeft.setText("返回");
    	buttonNavLeft.setPadding(intPadding, intPadding, intPadding, intPadding);
    	buttonNavLeft.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
    	try {
			// Drawable loading is wrapped so that a missing resource only logs, and the button
			// keeps its default look.
			Drawable bdButtonLeft = this.getResources().getDrawable(R.drawable.navleftback);
			Drawable bdButtonLeft_Press = this.getResources().getDrawable(R.drawable.navleftback_selected);
			
        	StateListDrawable sdButtonLeft = new StateListDrawable();
        	// The unpressed drawable is matched by the negated pressed state, so each state gets
        	// exactly one background.
        	sdButtonLeft.addState(new int[]{-android.R.attr.state_pressed}, bdButtonLeft);
        	sdButtonLeft.addState(new int[]{android.R.attr.state_pressed}, bdButtonLeft_Press);
        	
        	ColorStateList colorStateButtonLeft = new ColorStateList(new int[][]{
        			new int[]{-android.R.attr.state_pressed},
        			new int[]{android.R.attr.state_pressed}
        			}, new int[]{
        					colorButtonTextLeft,
        					colorButtonTextLeft_Press
        			});

        	buttonNavLeft.setBackgroundDrawable(sdButtonLeft);
        	buttonNavLeft.setTextColor(colorStateButtonLeft);
		} catch (Exception e) {
			Log.e("CropImageActivity.CreateLayout", e.toString());
		}
    	paramsRelative = new RelativeLayout.LayoutParams(intButtonWidth,RelativeLayout.LayoutParams.FILL_PARENT);
    	paramsRelative.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);//居左
    	paramsRelative.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);//垂直居中
    	layoutNav.addView(buttonNavLeft, paramsRelative);
    	
    	buttonNavRight = new JYHButton(this);
    	buttonNavRight.setTextSize(20);
    	buttonNavRight.setText("保存");
    	buttonNavRight.setPadding(intPadding, intPadding, intPadding, intPadding);
    	buttonNavRight.setGravity(Gravity.CENTER_VERTICAL);
    	
    	try {
			Drawable bdButtonRight = this.getResources().getDrawable(R.drawable.navrightback);
			Drawable bdButtonRight_Press = this.getResources().getDrawable(R.drawable.navrightback_selected);
			
        	StateListDrawable sdButtonRigth = new StateListDrawable();
        	sdButtonRigth.addState(new int[]{-android.R.attr.state_pressed}, bdButtonRight);
        	sdButtonRigth.addState(new int[]{android.R.attr.state_pressed}, bdButtonRight_Press);
        	
        	ColorStateList colorStateButtonRight = new ColorStateList(new int[][]{
        			new int[]{-android.R.attr.state_pressed},
        			new int[]{android.R.attr.state_pressed}
        			}, new int[]{
        					colorButtonTextLeft,
        					colorButtonTextLeft_Press
        			});

        	buttonNavRight.setBackgroundDrawable(sdButtonRigth);
        	buttonNavRight.setTextColor(colorStateButtonRight);
		} catch (Exception e) {
			Log.e("CropImageActivity.CreateLayout", e.toString());
		}
    	paramsRelative = new RelativeLayout.LayoutParams(intButtonWidth,RelativeLayout.LayoutParams.FILL_PARENT);
    	paramsRelative.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);//居右
    	paramsRelative.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);//垂直居中
    	layoutNav.addView(buttonNavRight, paramsRelative);
    	
    	// A weight of 1 makes the crop view take all the height the header and bottom row leave.
    	imageView = new CropImageView(this);
    	params = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT,
    			LinearLayout.LayoutParams.FILL_PARENT,1);
    	layoutRoot.addView(imageView,params);
    	
    	int intBottomPadding = CommonBase.dipToPx(this, 10);
    	LinearLayout layoutBottom = new LinearLayout(this);
    	layoutBottom.setOrientation(LinearLayout.HORIZONTAL);
    	layoutBottom.setPadding(intBottomPadding, intBottomPadding, intBottomPadding, intBottomPadding);
    	params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	layoutRoot.addView(layoutBottom,params);
    	
    	int intButtonSize = 14;
    	int intButtonMargins = CommonBase.dipToPx(this, 10);
    	int intButtonHeight = CommonBase.dipToPx(this, 35);
    	float[] fs = new float[]{5,5,5,5,5,5,5,5};
    	
    	// This button gets no text here; initViews sets it once the image source is known.
    	buttonRePhoto = new JYHButton(this);
    	buttonRePhoto.setDefaultStyle();
    	buttonRePhoto.setTextSize(intButtonSize);
    	buttonRePhoto.setMinHeight(intButtonHeight);
    	params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
    	layoutBottom.addView(buttonRePhoto,params);
    	
    	buttonRotate = new JYHButton(this);
    	buttonRotate.setDefaultStyle();
    	buttonRotate.setTextSize(intButtonSize);
    	buttonRotate.setText("旋 转");
    	buttonRotate.setMinHeight(intButtonHeight);
    	params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
    	params.setMargins(intButtonMargins, 0, 0, 0);
    	layoutBottom.addView(buttonRotate,params);
    	
    	buttonOK = new JYHButton(this);
    	buttonOK.setDefaultStyle();
    	buttonOK.setTextSize(intButtonSize);
    	buttonOK.setText("保 存");
    	buttonOK.setMinHeight(intButtonHeight);
    	params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
    	params.setMargins(intButtonMargins, 0, 0, 0);
    	layoutBottom.addView(buttonOK,params);

    	return layoutRoot;
    }

}
