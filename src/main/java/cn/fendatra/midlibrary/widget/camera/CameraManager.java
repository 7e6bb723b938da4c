/*
 * Lets a screen get an image from the camera or the gallery, optionally crop it, and pass the
 * result to a listener. showPhoneTypeSelectDialog offers the two sources, and each starts an
 * external activity with a request code offset by resultIndex, from the Fragment if one was given
 * or else from the Activity. The host must forward its own onActivityResult to this object's
 * onActivityResult. That method either starts CropImageActivity and waits for a third code, or
 * writes a downscaled copy beside the source; both paths store imageResultPath and call the
 * listener. The camera's target Uri is held in a field between launch and result, so the same
 * instance must receive the result.
 */
package cn.fendatra.midlibrary.widget.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.fendatra.midlibrary.CommonBase;
import com.briririx.takeauto.R;
import cn.fendatra.midlibrary.activity.CropImageActivity;
import cn.fendatra.midlibrary.widget.customdialog.CustomButtonListDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

public class CameraManager {
	/**
	 * Subfolder of the external cache directory that recycle and recycleAll delete from.
	 */
	public final static String Cache_Dir = "CarmerCache";
	
	private Activity mContext;
	private Fragment mFragment;
	private CameraManagerListener listener;
	private int resultIndex;
	private int mContextType;
	private Uri imageFilePath;
	private Uri imageCropFilePath;
	private Uri imageResultPath;
	/**
	 * Read only when blIsCrop is true, where they are passed to CropImageActivity as the aspect
	 * values; only the five-argument constructors change them.
	 */
	private int mAspectX = 1024;
	private int mAspectY = 1024;
	private boolean blIsCrop = false;//是否列裁剪
	
	public CameraManager(Activity context, int paramResultIndex, CameraManagerListener paramListener) {
		this.mContext = context;
		// Scaling by 1000 keeps the request codes of several managers on one screen apart, e.g.
		// index 2 gives 54101, 54102 and 54103.
		this.resultIndex = paramResultIndex * 1000;
		this.mContextType = 0;
		this.listener = paramListener;
	}
	
	public CameraManager(Activity context, int paramResultIndex, CameraManagerListener paramListener,
			int intAspectX, int intAspectY) {
		this.mContext = context;
		this.resultIndex = paramResultIndex * 1000;
		this.mContextType = 0;
		this.listener = paramListener;
		this.blIsCrop = true;
		
		this.mAspectX = intAspectX;
		this.mAspectY = intAspectY;
	}
	
	public CameraManager(Fragment fragment, int paramResultIndex, CameraManagerListener paramListener) {
		this.mFragment = fragment;
		// The fragment must already be attached, because the Activity is read once here and later
		// used for the content resolver, the dialog and the crop intent.
		this.mContext = fragment.getActivity();
		this.resultIndex = paramResultIndex * 1000;
		this.mContextType = 1;
		this.listener = paramListener;
	}
	
	public CameraManager(Fragment fragment, int paramResultIndex, CameraManagerListener paramListener,
			int intAspectX, int intAspectY) {
		this.mFragment = fragment;
		this.mContext = fragment.getActivity();
		this.resultIndex = paramResultIndex * 1000;
		this.mContextType = 1;
		this.listener = paramListener;
		this.blIsCrop = true;
		
		this.mAspectX = intAspectX;
		this.mAspectY = intAspectY;
	}
	
	/***
	 * 拍照按钮点击事件
	 */
	private View.OnClickListener photoCamerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			ContentValues values = new ContentValues(1);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// Inserting an empty MediaStore row gives a Uri for the camera to write into; it is
			// kept so that onActivityResult can find the photo.
			imageFilePath = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);
			// With a Fragment the result goes to the fragment's onActivityResult, which must
			// forward it here.
			if (mContextType != 0) {
				mFragment.startActivityForResult(intent, 52101 + resultIndex);
			} else {
				mContext.startActivityForResult(intent, 52101 + resultIndex);
			}
		}
	};
	
	private View.OnClickListener photoSDContextClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);   
			openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			if (mContextType != 0) {
				mFragment.startActivityForResult(openAlbumIntent, 52102 + resultIndex);
			} else {
				mContext.startActivityForResult(openAlbumIntent, 52102 + resultIndex);
			}
		}
	};
	
	/**
	 * Builds the source picker: two list buttons plus a positive button labelled as cancel that
	 * only dismisses.
	 */
	public void showPhoneTypeSelectDialog() {
		CustomButtonListDialog.Builder customBuilder = new CustomButtonListDialog.Builder(mContext);
		customBuilder.setTitle(R.string.camera_dialog_title);
		customBuilder.addButtonList(R.string.camera_dialog_camera_title, photoCamerClick);
		customBuilder.addButtonList(R.string.camera_dialog_photo_title, photoSDContextClick);
		customBuilder.setPositiveButton("取消", null);
		customBuilder.create().show();
	}
	
	/**
	 * Null until a pick finishes; afterwards it holds either the resized copy or the Uri returned
	 * by the crop screen.
	 */
	public Uri getImageFilePath() {
		return imageResultPath;
	}
	
	/**
	 * Resolves the Uri to a file path through CommonBase and does nothing when there is no
	 * listener.
	 */
	private void resultImageFilePath(Uri paramImageUriPath) {
		if (listener != null) {
			String img_path = CommonBase.getFilePath(mContext, paramImageUriPath);
			listener.onResult(paramImageUriPath, new File(img_path));
		}
	}
	
	/***
	 * 释放资源
	 */
	public void recycle() {
		// Runs only once a result has been produced, since both result paths also set
		// imageCropFilePath.
		if (imageCropFilePath != null) {
			try {
				String cropPath = mContext.getExternalCacheDir() + "/" + Cache_Dir + "/" ;
				File delFile = new File(cropPath);
				delFile.delete();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes each direct child of the cache folder; does nothing when the folder does not exist.
	 */
	public static void recycleAll(Context context) {
		try {
			String cachePath = context.getExternalCacheDir() + "/" + Cache_Dir;
			File delFile = new File(cachePath);
			if (delFile.isDirectory()) {
				File[] childFile = delFile.listFiles();	   
				for (File f:childFile) {	        
					f.delete();	   
				}	   
			}	
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The three request codes are camera, gallery and crop, each offset by resultIndex.
			if (requestCode == 52101 + resultIndex) {
				if (resultCode == Activity.RESULT_OK) {
					if (blIsCrop) {
						// Source flag 0 marks a camera photo, and 1 marks a gallery pick.
						cropImage(imageFilePath, mAspectX, mAspectY,0, 52103 + resultIndex);
					} else {
						imageResultPath = resizeImage(imageFilePath, 1024);
						// Also set so that recycle() sees a result.
						imageCropFilePath = imageResultPath;
						resultImageFilePath(imageResultPath);
					}
				}
			}else if (requestCode == 52102 + resultIndex) {
				if (resultCode == Activity.RESULT_OK) {
					// The gallery returns the chosen Uri in the intent, and it replaces the camera
					// Uri.
					imageFilePath = data.getData();
					if (blIsCrop) {
						cropImage(imageFilePath, mAspectX, mAspectY, 1, 52103 + resultIndex);
					} else {
						imageResultPath = resizeImage(imageFilePath, 1024);
						imageCropFilePath = imageResultPath;
						resultImageFilePath(imageResultPath);
					}
				}
			} else if (requestCode == (52103 + resultIndex)) {
				if (resultCode == Activity.RESULT_OK) {
					// CropImageActivity returns its output Uri under this key.
					imageCropFilePath = data.getParcelableExtra("cropImageUrl");
				    imageResultPath = imageCropFilePath;
					resultImageFilePath(imageResultPath);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void cropImage(Uri uri, int outputX, int outputY, int intPhotoType, int requestCode) {
		Intent intent = new Intent(mContext, CropImageActivity.class);
		intent.putExtra("imageSource", intPhotoType);
        // The aspect values are sent as the output size; the result always returns on resultIndex
        // + 52103.
        intent.putExtra("imageSourceUrl", uri);
        intent.putExtra("imageAspectX", outputX);
        intent.putExtra("imageAspectY", outputY);
        if (mContextType != 0) {
        	mFragment.startActivityForResult(intent, resultIndex + 52103);
        } else {
        	mContext.startActivityForResult(intent, resultIndex + 52103);
        }
	}
	
	/**
	 * Writes a downscaled copy of the image beside the source file and returns its Uri, or null if
	 * any step throws.
	 */
	private Uri resizeImage(Uri mUri, int maxSize) {
		Uri uri = null;
		try {
			String imgPath = CommonBase.getFilePath(mContext, mUri);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
	        // A bounds-only decode reads the width and height without loading the pixels.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(imgPath, options);
	        int outWidth = options.outWidth;  
	        int outHeight = options.outHeight;  
	        options.inDither = false;  
	        options.inPreferredConfig = Bitmap.Config.ARGB_8888;  
	        options.inSampleSize = 1;  
	          
	        // If the size cannot be read, the image is decoded at full size.
	        if (outWidth != 0 && outHeight != 0 && maxSize != 0) {  
	            int intSize = Math.max(outWidth, outHeight);
	            // Example: 4000×3000 with maxSize 1024 gives 4000 / 1024 + 1 = 4, so about
	            // 1000×750; exactly 1024 wide still gives 2.
	            int sampleSize = intSize / maxSize + 1;  
	            options.inSampleSize = sampleSize;  
	        }
	          
	        options.inJustDecodeBounds = false;
	        Bitmap bitmap1 = BitmapFactory.decodeFile(imgPath, options);
	        
	        
			File file = new File(imgPath);
			// A random UUID name keeps the copy from overwriting the source or earlier results.
			String strCropFilePath = file.getParent() + "/" + UUID.randomUUID().toString() + ".png";
			File resultFile = new File(strCropFilePath);
			resultFile.createNewFile();
			OutputStream outStream;
			outStream = new FileOutputStream(resultFile);
			bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
            outStream.close();
            
            uri = Uri.fromFile(resultFile);
		} catch (Exception ex) {
			
		}
		return uri;
	}
	
	/**
	 * Called once per finished pick with the result Uri and the file resolved from it.
	 */
	public interface CameraManagerListener {
		void onResult(Uri paramImageUriPath,File paramImageFile);
	}
}
