/*
 * Saving runs in two stages. ImageLoader loads the image asynchronously, and on success its
 * callback writes the bitmap to a new JPEG in the public Pictures directory, then registers the
 * file with the media scanner in the way the ScannerType chooses. Every outcome ends in a Toast,
 * so the context passed in must still be able to show one when the callback runs later.
 */
package com.briririx.takeauto.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves an image into the public Pictures folder and makes it known to the media store, so it
 * shows up in the gallery.
 */
public class ScannerUtils {

	/**
	 * RECEIVER asks the media scanner by broadcast; MEDIA scans through MediaScannerConnection.
	 */
	public enum ScannerType {
		RECEIVER, MEDIA
	}

	/**
	 * Loads imageUrl through the image loader (its caches first, so a shown image is not fetched
	 * again), writes it as JPEG and tells the user the result with a Toast.
	 */
	public static void saveImageToGallery(final Context context, String imageUrl, final ScannerType type) {
		// Returns at once and the listener runs when loading ends, so the caller never gets the
		// result back.
		ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				File file = saveBitmap(bitmap);
				// A null file means writing failed. The same failure Toast as a failed load is
				// shown, and the scanner is not asked.
				if (file == null) {
					Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if (type == ScannerType.RECEIVER) {
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				} else {
					// The MIME type is given as JPEG because saveBitmap always writes JPEG. No
					// completion callback is passed.
					MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() },
							new String[] { "image/jpeg" }, null);
				}
				Toast.makeText(context, "图片已保存到" + file.getParent(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns the written file, or null when it could not be written.
	 */
	private static File saveBitmap(Bitmap bitmap) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The result of mkdirs is ignored. If the directory is still missing, opening the stream
		// throws and null is returned.
		dir.mkdirs();
		// Named by the current time in milliseconds with a .jpg suffix.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// 100 is the highest JPEG quality.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}
}
