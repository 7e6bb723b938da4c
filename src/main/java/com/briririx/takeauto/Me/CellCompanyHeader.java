/*
 * Header view for one company that shows its logo, name, address and signing text. setData binds a
 * company and keeps it, so that a tap on the company area opens CompanyInfoViewActivity with that
 * company passed under "Key_CompanyEO".
 */
package com.briririx.takeauto.Me;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briririx.takeauto.Common.Common;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanCompanyEO;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CellCompanyHeader extends LinearLayout {

  public BeanCompanyEO beanCompanyEO;

  public LinearLayout layoutCompany;
  public ImageView imageViewHeader;
  public TextView textViewTitle;
  public TextView textViewDetails;
  public TextView textViewSign;
  public ImageView imageViewMore;

  public CellCompanyHeader(Context context) {
    super(context);
    inflate(context, R.layout.layout_header_companyview, this);

    layoutCompany = (LinearLayout) findViewById(R.id.layoutCompany);
    imageViewHeader = (ImageView) findViewById(R.id.imageViewHeader);
    textViewTitle = (TextView) findViewById(R.id.textViewTitle);
    textViewDetails = (TextView) findViewById(R.id.textViewDetails);
    textViewSign = (TextView) findViewById(R.id.textViewSign);
    imageViewMore = (ImageView) findViewById(R.id.imageViewMore);
    layoutCompany.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Until setData has run, beanCompanyEO is null and taps on the company area do nothing.
        if (beanCompanyEO != null) {
          Intent intent = new Intent(context, CompanyInfoViewActivity.class);
          intent.putExtra("Key_CompanyEO", beanCompanyEO);
          context.startActivity(intent);
        }
      }
    });
  }

  /**
   * beanItem must not be null, since its fields are read right away; the logo URL is converted to
   * its small-image form before it is loaded.
   */
  public void setData(BeanCompanyEO beanItem) {
    beanCompanyEO = beanItem;
    ImageLoader.getInstance().displayImage(Common.getImageUrlForSmall(beanItem.getImgUrl()), imageViewHeader,
        Common.getDefaultImageOptions(R.drawable.defaultimglogo));
    textViewTitle.setText(beanItem.getCnName());
    textViewDetails.setText(beanItem.getAddress());
    textViewSign.setText(beanItem.getSigning());
  }
}
