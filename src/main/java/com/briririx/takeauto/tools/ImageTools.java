/*
 * Thin wrappers: two forward to Common, and one builds the file URL that Universal Image Loader
 * reads for local paths.
 */
package com.briririx.takeauto.tools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image URL and display helpers for Universal Image Loader.
 */
public class ImageTools {

	/**
	 * The small (thumbnail) form of a server image URL; null or empty is returned unchanged.
	 */
	public static String getThumbnailUrl(String imageUrl) {
		return Common.getImageUrlForSmall(imageUrl);
	}

	/**
	 * A local file path in the form the image loader reads, e.g. "/sdcard/a.jpg" gives
	 * "file:///sdcard/a.jpg".
	 */
	public static String getLoaderUrl(String filePath) {
		return "file://" + filePath;
	}

	public static DisplayImageOptions getDefaultImageOptions(int intResID) {
		return Common.getDefaultImageOptions(intResID);
	}
}
