/*
 * Row view for the search list, inflating its layout into itself and showing an item's name with a
 * thumbnail. The thumbnail is loaded asynchronously by the shared Universal Image Loader, and one
 * placeholder image covers loading, a missing URL and a failed load.
 */
package com.briririx.takeauto.app.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanSearchCarAndCompanyItem;
import com.briririx.takeauto.tools.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchCarSearchCompanyItem extends LinearLayout {
    TextView content;
    ImageView imageView;

    public SearchCarSearchCompanyItem(Context context) {
        super(context);

        inflate(context, R.layout.service_search_carcompany_item, this);
        content = (TextView) findViewById(R.id.textViewTitle);
        imageView = (ImageView) findViewById(R.id.imageViewIcon);
    }

    public void setData(BeanSearchCarAndCompanyItem beanItem) {
        content.setText(beanItem.getCnName());
        // Each call starts a new load into the same ImageView, so a recycled row shows the
        // placeholder until the current item's thumbnail arrives.
        ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(beanItem.getImgUrl()), imageView, getDefaultImageOptions(R.drawable.pictures_no));
    }

    /**
     * Builds a new options object on every call; images are cached in memory and on disk, and
     * RGB_565 uses 2 bytes per pixel instead of 4, at the cost of alpha.
     */
    private DisplayImageOptions getDefaultImageOptions(int intResID) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(intResID) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(intResID) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(intResID) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }
}
