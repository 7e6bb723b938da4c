/*
 * A LinearLayout that inflates the discountitem layout into itself and shows one ad image. setData
 * passes the BeanAd's image URL to the shared ImageLoader, with pictures_no shown while loading,
 * for an empty URI and on failure.
 */
package com.briririx.takeauto.app.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广告条自作控件
 */
public class DiscountItem extends LinearLayout {

	ImageView imageView;

	public DiscountItem(Context context) {
		super(context);
		// inflate attaches the layout as this view's children, so discountImage can be found right
		// after.
		inflate(context, R.layout.discountitem, this);

		imageView = (ImageView)findViewById(R.id.discountImage);

	}

	public void setData(BeanAd beanItem) {
		//加载广告图片
		ImageLoader.getInstance().displayImage(beanItem.getAdImgUrl(),
		                                       imageView,
		                                       getDefaultImageOptions(R.drawable.pictures_no));
	}

	/**
	 * 初始化显示参数
	 *
	 * @param intResID
	 *            加载时显示的图片番号
	 */
	private DisplayImageOptions getDefaultImageOptions(int intResID) {

		// Built anew on each setData call; memory and disk caching let repeated URLs come from
		// cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder() //
				.showImageOnLoading(intResID) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(intResID) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(intResID) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565) //
				.build();
		return options;
	}

}
