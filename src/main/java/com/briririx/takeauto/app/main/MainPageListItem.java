/*
 * Shows one bottom ad on the home screen as a row holding an image, a title and content text. The
 * constructor inflates the row layout and finds its child views, and then setData fills them from
 * a BeanAd.
 */
package com.briririx.takeauto.app.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页的广告位条目
 */
public class MainPageListItem extends LinearLayout {

	TextView mainpage_listviewitem_textview_title;
	TextView ad_content;
	ImageView ad_ImageVIew;

	BeanAd beanItem;

	public MainPageListItem(Context context) {
		super(context);
		// Inflates the row layout into this LinearLayout and attaches it, so the child views can
		// be looked up right after.
		inflate(context, R.layout.mainpage_listitem, this);
		ad_content = (TextView) findViewById(R.id.mainpage_listviewitem_textview);
		ad_ImageVIew = (ImageView) findViewById(R.id.mainpage_listviewitem_imageview);
		mainpage_listviewitem_textview_title = (TextView) findViewById(R.id.mainpage_listviewitem_textview_title);
	}

	public void setData(BeanAd beanAd) {// 每个item的内容
		beanItem = beanAd;
		// With an empty URL no image is requested, so the image view keeps whatever it showed
		// before.
		if (!TextUtils.isEmpty(beanAd.getAdImgUrl())) {
			

			ImageLoader.getInstance().displayImage(beanAd.getAdImgUrl(),
					ad_ImageVIew, getDefaultImageOptions(R.drawable.pictures_no));

		}

		// Empty title or content is set to "" so no earlier text stays in the view.
		if (!TextUtils.isEmpty(beanAd.getAdContent())) {

			ad_content.setText(beanAd.getAdContent());
		} else {

			ad_content.setText("");
		}
		if (!TextUtils.isEmpty(beanAd.getAdTitle())) {

			mainpage_listviewitem_textview_title.setText(beanAd.getAdTitle());
		} else {

			mainpage_listviewitem_textview_title.setText("");
		}
	}

	/**
	 * Shows the same drawable while loading, on empty URL and on failure, caches in memory and on
	 * disk, and decodes to RGB_565.
	 */
	protected DisplayImageOptions getDefaultImageOptions(int intResID) {
		DisplayImageOptions options;
		options = new DisplayImageOptions.Builder().showImageOnLoading(
				intResID) // resource or
							// drawable
				.showImageForEmptyUri(intResID) // resource or drawable
				.showImageOnFail(intResID) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		return options;
	}

}
