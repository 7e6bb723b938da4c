/*
 * Shows a company's logo, name, address and signing text in one header row, and opens
 * CompanyInfoViewActivity for that company when the row is tapped. The constructor inflates the
 * layout and wires the click, while setData supplies the company later. Both share beanCompanyEO:
 * a tap before any setData call does nothing.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.tools.Common;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 档案头部信息视图
 */
public class CellCompanyHeader extends LinearLayout {
    public LinearLayout layoutCompany;
    public ImageView imageViewHeader;
    public TextView textViewTitle;
    public TextView textViewDetails;
    public TextView textViewSign;
    public ImageView imageViewMore;

    /**
     * Null until setData runs. It is public, so a caller can also set it directly to change which
     * company a tap opens.
     */
    public BeanCompanyEO beanCompanyEO;

    public CellCompanyHeader(final Context context) {
        super(context);
        // Inflating into this view must come before the findViewById calls below, which look only
        // among this view's children.
        inflate(context, R.layout.layout_header_companyview, this);
        layoutCompany = (LinearLayout)findViewById(R.id.layoutCompany);
        imageViewHeader = (ImageView)findViewById(R.id.imageViewHeader);
        textViewTitle = (TextView)findViewById(R.id.textViewTitle);
        textViewDetails = (TextView)findViewById(R.id.textViewDetails);
        textViewSign = (TextView)findViewById(R.id.textViewSign);
        imageViewMore = (ImageView)findViewById(R.id.imageViewMore);

        layoutCompany.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes a tap before setData a no-op instead of starting the
                // activity with no company.
                if (beanCompanyEO != null) {
                    Intent intent = new Intent(context,CompanyInfoViewActivity.class);
                    // The whole bean travels in the intent under the key "Key_CompanyEO".
                    intent.putExtra("Key_CompanyEO",beanCompanyEO);
                    context.startActivity(intent);
                }
            }
        });

    }

    public void setData(BeanCompanyEO beanItem){
        // Storing the bean first means the click handler always opens the most recently bound
        // company.
        beanCompanyEO = beanItem;
        // beanItem must be non-null, because its image URL is read here. The logo loads
        // asynchronously and shows defaultimglogo until then.
        ImageLoader.getInstance().displayImage(Common.getImageUrlForSmall(beanItem.getImgUrl()),
                imageViewHeader,
                Common.getDefaultImageOptions(R.drawable.defaultimglogo));
        textViewTitle.setText(beanItem.getCnName());
        textViewDetails.setText(beanItem.getAddress());
        textViewSign.setText(beanItem.getSigning());
    }
}
