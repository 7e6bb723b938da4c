/*
 * Fills one reusable list row from a BeanCarInfoDetails: an image on the left plus price, colour,
 * supply type, management number, configuration, remark and model text. The constructor inflates
 * the row layout into this LinearLayout and caches its child views. setData is called for every
 * bind, including recycled rows, so each field is overwritten or cleared there.
 */
package com.briririx.takeauto.app.me.displayarea;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.tools.Common;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DisplayAreaListItem extends LinearLayout {

    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;
    private TextView textView_Left;
    private ImageView imageViewLeft;

    /**
     * Inflates displayarea_list_item with this view as the parent, so the found children belong to
     * this row.
     */
    public DisplayAreaListItem(Context context) {
        super(context);

        inflate(context, R.layout.displayarea_list_item, this);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);
        textView5 = (TextView) findViewById(R.id.textView5);
        textView6 = (TextView) findViewById(R.id.textView6);
        textView_Left = (TextView) findViewById(R.id.textView_Left);
        imageViewLeft = (ImageView) findViewById(R.id.itemImageView_Left);
    }

    public void setData(BeanCarInfoDetails beanCarInfo) {

        // Image source order: the first entry of getImgUrlList, then getType3Url. With neither,
        // the image view shows the placeholder.
        if (beanCarInfo.getImgUrlList().size()>0){
            ImageLoader.getInstance().displayImage(((BeanImageItem) beanCarInfo.getImgUrlList().get(0)).getImgUrl(), imageViewLeft, Common.getDefaultImageOptions(R.drawable.pictures_no));
            imageViewLeft.setScaleType(ImageView.ScaleType.FIT_XY);
        }else if (beanCarInfo.getType3Url() != null){
            ImageLoader.getInstance().displayImage(beanCarInfo.getType3Url(), imageViewLeft, Common.getDefaultImageOptions(R.drawable.pictures_no));
            imageViewLeft.setScaleType(ImageView.ScaleType.FIT_XY);
        }else {
            // Recycled rows may still have an image load pending from earlier data; cancelling it
            // stops that image from arriving after the placeholder is set.
            ImageLoader.getInstance().cancelDisplayTask(imageViewLeft);
            imageViewLeft.setImageResource(R.drawable.pictures_no);
        }

        textView1.setText("价格    " + beanCarInfo.getPrice() + "万");

        // Empty or null colours become empty strings, so a missing second colour shows as "颜色
        // 白/" rather than the text null.
        String color1 = "";
        String color2 = "";
        if (!TextUtils.isEmpty(beanCarInfo.getColor1()))
            color1 = beanCarInfo.getColor1();
        if (!TextUtils.isEmpty(beanCarInfo.getColor2()))
            color2 = beanCarInfo.getColor2();
        textView2.setText("颜色    " + color1 + "/" + color2);

        // Each optional field is cleared when absent, because a recycled row would otherwise keep
        // the previous vehicle's text.
        if (!TextUtils.isEmpty(beanCarInfo.getSupplyTypeShow()))
            textView3.setText("类型    " + beanCarInfo.getSupplyTypeShow());
        else
            textView3.setText("");

        if (beanCarInfo.getManageNo() != null)
            textView4.setText("管理编号    " + beanCarInfo.getManageNo());
        else
            textView4.setText("");

        if (beanCarInfo.getConf() != null)
            textView5.setText("车辆配置    " + beanCarInfo.getConf());
        else
            textView5.setText("");

        if (beanCarInfo.getRemark() != null)
            textView6.setText("详细描述    " + beanCarInfo.getRemark());
        else
            textView6.setText("");

        // Set on every bind with no check, so whatever getAutoType returns replaces the old text.
        textView_Left.setText(beanCarInfo.getAutoType());
    }
}
