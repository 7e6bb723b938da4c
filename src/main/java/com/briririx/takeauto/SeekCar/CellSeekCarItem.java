/*
 * Renders one seek-car demand row: the constructor inflates the cell layout and looks up its child
 * views once, and setData fills them from a BeanSeekCarItem each time the row is bound. The isMe
 * flag decides what the state badge means. In the all-listing view the badge marks the signed-in
 * user's own entries. In the mine view a red badge marks entries whose valid status is 0.
 */
package com.briririx.takeauto.SeekCar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanSeekCarItem;

public class CellSeekCarItem extends LinearLayout {
	
	
	public TextView textViewTitle;
	public TextView textViewCity;
	public TextView textViewDetails;
	public TextView textViewTime;
	public ImageView imageViewMore;
	public TextView textViewDemandPrice;
	public TextView textViewState;
	
	/**
	 * Replaced on every setData call, so a reused row always refers to the bean it currently
	 * shows.
	 */
	public BeanSeekCarItem beanSeekCarItem;

	
	public CellSeekCarItem(Context context) {
		super(context);

		inflate(context, R.layout.layout_cell_seekcar, this);

		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewCity = (TextView) findViewById(R.id.textViewCity);
		textViewDetails = (TextView) findViewById(R.id.textViewDetails);
		textViewTime = (TextView) findViewById(R.id.textViewTime);
		imageViewMore = (ImageView) findViewById(R.id.imageViewMore);
		textViewDemandPrice = (TextView) findViewById(R.id.textViewDemandPrice);
		textViewState = (TextView) findViewById(R.id.textViewState);
	}

	public void setData(BeanSeekCarItem beanItem, boolean isMe){
		this.beanSeekCarItem = beanItem;

		textViewTitle.setText(beanItem.getTitleShow());
		
		if (!isMe) {//全部
			// 判断是否是自己的
			if (this.beanSeekCarItem.getUserKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getKey())) {
				textViewState.setVisibility(View.VISIBLE);
				
				GradientDrawable localGradientDrawable2 = new GradientDrawable();
				// A large corner radius rounds the badge ends into a pill shape.
				localGradientDrawable2.setCornerRadius(99.0F);
				localGradientDrawable2.setColor(getResources().getColor(R.color.navbartextcolor));
				textViewState.setText(R.string.seekcar_isme_title);
				textViewState.setBackgroundDrawable(localGradientDrawable2);
			} else {
				// Hiding explicitly matters because list rows are reused; a row that once showed
				// the badge would keep showing it otherwise.
				textViewState.setVisibility(View.GONE);
			}
		}else{//我的
			if (beanItem.getStatusValid() == 0)
	         {
				 textViewState.setVisibility(View.VISIBLE);
				
				 GradientDrawable localGradientDrawable1 = new GradientDrawable();
				 localGradientDrawable1.setCornerRadius(99.0F);
				 localGradientDrawable1.setColor(getResources().getColor(R.color.red));
	        	 textViewState.setText(R.string.seekcar_infostate_title);
				 textViewState.setBackgroundDrawable(localGradientDrawable1);
	         } else
	         {
				 // Also hidden explicitly for reused rows, as in the all-listing branch.
				 textViewState.setVisibility(View.GONE);
	         }
			
		}

        textViewCity.setText(String.format(getResources().getString(R.string.seekcar_cityshow_title),beanItem.getZoneShow()));
        String strColor1 = beanItem.getColor1();
        String strColor2 = beanItem.getColor2();
        // Joins the two colour fields with a slash, e.g. "Black" and "Beige" give "Black/Beige".
        textViewDetails.setText(strColor1 +"/"+ strColor2);
        textViewTime.setText(CommonBase.getDefaultDateString(beanItem.getOperTime()));
        textViewDemandPrice.setText(String.format(getResources().getString(R.string.seekcar_demandprice_title),beanItem.getOfferCount()));

	}
	
	

}
