/*
 * Loads each page synchronously with two BitmapFactory passes: the first reads only the image
 * bounds, the second decodes with the chosen inSampleSize.
 */
package cn.fendatra.midlibrary.widget.gallery;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import cn.fendatra.midlibrary.widget.gallery.touchview.TouchImageView;

import java.util.List;

/**
 * Pages images from files on disk. Each file is decoded scaled down by a power of two until it is
 * no larger than the screen.
 */
public class FilePagerAdapter extends BasePagerAdapter {

	public FilePagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	protected void loadImage(TouchImageView view, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
		// returned; for a file that cannot be read they are -1, so the loop below stops at 1.
		BitmapFactory.decodeFile(path, options);

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int sampleSize = 1;
		// Example: a 4000x3000 image on a 1080x1920 screen. 4000 and 2000 exceed 1080, while
		// 4000/4 = 1000 and 3000/4 = 750 fit, so sampleSize is 4.
		while (options.outWidth / sampleSize > dm.widthPixels || options.outHeight / sampleSize > dm.heightPixels) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		view.setImageBitmap(BitmapFactory.decodeFile(path, options));
	}
}
