/*
 * Hands each page to the ImageLoader singleton, which loads in the background; the singleton must
 * be configured before the first page is shown.
 */
package cn.fendatra.midlibrary.widget.gallery;

import android.content.Context;

import cn.fendatra.midlibrary.widget.gallery.touchview.TouchImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pages images from URLs, loaded through the app's Universal Image Loader.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	protected void loadImage(TouchImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view);
	}
}
