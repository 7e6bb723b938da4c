/*
 * List-row view for one person: it inflates a row layout into itself, looks up its child views
 * once, and setData fills the name, company and avatar from a BeanUserEO. Avatars load through the
 * shared Universal Image Loader instance, which must be initialised before setData runs.
 */
package com.briririx.takeauto.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briririx.takeauto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class WeiChatPersonListItem extends LinearLayout{

	private ImageView imageViewlogo;
	private TextView textViewName;
	private TextView textViewCompany;
	private ImageView imageViewCompanyVip;
	private TextView textViewRemark;
	public WeiChatPersonListItem(Context context) {
		super(context);
		inflate(context, R.layout.layout_cell_frientlist, this);
		imageViewlogo = (ImageView)findViewById(R.id.imageLogoView);
		textViewName = (TextView)findViewById(R.id.textViewName);
		textViewRemark = (TextView)findViewById(R.id.textViewRemark);
		// INVISIBLE hides the remark but keeps its space in the row, unlike GONE.
		textViewRemark.setVisibility(INVISIBLE);
		textViewCompany = (TextView)findViewById(R.id.textViewCompany);
		imageViewCompanyVip = (ImageView)findViewById(R.id.imageViewCompanyVip);
	}
	
	public void setData(BeanUserEO item){
		// A null item returns at once, leaving whatever the row showed before.
		if(item==null){
			return;
		}
		textViewName.setText(item.getCnName());
		// With a null URL no load starts, and imageViewlogo is cleared of any earlier image.
		if(item.getImgUrl()!=null){

	        ImageLoader.getInstance().displayImage(item.getImgUrl(),imageViewlogo);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(imageViewlogo);
			imageViewlogo.setImageDrawable(null);
		}
		textViewCompany.setText(item.getCompanyShow());
		
	}
	/**
	 * intCornerSize is the corner radius in pixels passed to RoundedBitmapDisplayer. RGB_565 takes
	 * 2 bytes per pixel instead of the 4 that ARGB_8888 needs, but it has no transparency, and
	 * EXACTLY decodes the image down to the target view size.
	 */
	private DisplayImageOptions getDefaultImageOptions(int intResID, int intCornerSize){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(intResID) // resource or drawable, 在加载中显示的图片
		.showImageForEmptyUri(intResID) // resource or drawable 在三种无图情况下都显示一样的图片
		.showImageOnFail(intResID) // resource or drawable, 在一些无效图片或者图片解码失败后显示的图片,set
		.cacheInMemory(true)// 是否在内存中cache图片
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(intCornerSize))
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build(); // 创建配置过得DisplayImageOption对象

		return options;
	}
}
