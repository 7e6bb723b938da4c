/*
 * A list row that inflates the friend cell layout into itself and fills in the name, avatar
 * thumbnail and company text from a BeanUserEO. FriendListActivity creates one for each new row
 * and calls setData again whenever the row is recycled.
 */
package com.briririx.takeauto.app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.tools.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class FriendListViewLayout extends LinearLayout {
	private Context context;
	private ImageView imageViewlogo;
	private TextView textViewName;
	private TextView textViewRemark;
	private ImageView imageViewCompanyVip;
	private TextView textViewCompany;

	public FriendListViewLayout(Context context) {
		super(context);
		this.context = context;
		inflate(context, R.layout.layout_cell_frientlist, this);
		this.imageViewlogo = (ImageView) findViewById(R.id.imageLogoView);
		this.textViewName = (TextView) findViewById(R.id.textViewName);
		this.textViewRemark = (TextView) findViewById(R.id.textViewRemark);
		// The remark and company fields start hidden; only the company text is shown later, when
		// setData gets a non-null company.
		textViewRemark.setVisibility(View.INVISIBLE);

		this.textViewCompany = (TextView) findViewById(R.id.textViewCompany);
		textViewCompany.setVisibility(View.INVISIBLE);
		this.imageViewCompanyVip = (ImageView) findViewById(R.id.imageViewCompanyVip);
	}

	public void setData(BeanUserEO eo) {
		// A null bean leaves the row showing whatever it held before.
		if (eo != null) {
			textViewName.setText(eo.getCnName());
			// The avatar is only loaded when an image URL exists; otherwise the image view is left
			// as it was.
			if (eo.getImgUrl() != null) {
				ImageLoader.getInstance().displayImage(
						ImageTools.getThumbnailUrl(eo.getImgUrl()),
						imageViewlogo,
						ImageTools
								.getDefaultImageOptions(R.drawable.defaultpersonlogo));
			}

			// Visibility is set in both branches because rows are reused and may still carry the
			// previous friend's state.
			if (eo.getCompanyShow() == null) {
				textViewCompany.setVisibility(View.INVISIBLE);
			} else {
				textViewCompany.setVisibility(View.VISIBLE);
				textViewCompany.setText(eo.getCompanyShow());
			}
		}
	}

	/**
	 * Builds options that show intResID while loading, for an empty URI and on failure, with
	 * caching in memory and on disk, exact scaling, and rounded corners of intCornerSize drawn on
	 * an RGB_565 bitmap.
	 */
	private DisplayImageOptions getDefaultImageOptions(int intResID,
													   int intCornerSize) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(intResID)
				.showImageForEmptyUri(intResID).showImageOnFail(intResID)
				.cacheInMemory(true).cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.EXACTLY)// 设置图片的缩放方式
				.displayer(new RoundedBitmapDisplayer(intCornerSize))// 是否图像加载前设置为圆角弧度
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置最低配置
				.build();

		return options;
	}
}
