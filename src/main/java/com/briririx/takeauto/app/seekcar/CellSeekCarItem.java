/*
 * Shows one car-seeking request as a list row. The constructor inflates the row layout and binds
 * its child views once, and setData fills them from a BeanSeekCarItem each time the row is given
 * an item. The isMe flag chooses which view's badges are shown: the offer count and timeout marker
 * for the user's own requests, or the state label for the public list.
 */
package com.briririx.takeauto.app.seekcar;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanSeekCarItem;
import com.briririx.takeauto.tools.SelfPersonInfo;

public class CellSeekCarItem extends LinearLayout{

	/**
	 * Holds the item last passed to setData, so callers can read it back from the row.
	 */
	public BeanSeekCarItem beanSeekCarItem;
	
	private TextView textViewTitle;		//车型
	private TextView textViewCity;		//区域和经销商
	private TextView textViewDetails;	//颜色
	private TextView textViewTime;		//时长
	private ImageView imageViewMore;
	private TextView textViewDemandPrice;//报价数量
	private TextView textViewState;		//我要抄底
	private View textViewPastdue;		//超时（我的求购）

	public CellSeekCarItem(Context context) {
		super(context);

		inflate(context, R.layout.layout_cell_seekcar, this);
		textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		textViewCity = (TextView)findViewById(R.id.textViewCity);
		textViewDetails = (TextView)findViewById(R.id.textViewDetails);
		textViewTime = (TextView)findViewById(R.id.textViewTime);
		imageViewMore = (ImageView)findViewById(R.id.imageViewMore);
		textViewDemandPrice = (TextView)findViewById(R.id.textViewDemandPrice);
		textViewState = (TextView)findViewById(R.id.textViewState);
		textViewPastdue = findViewById(R.id.textViewPastdue);
		
		// The more arrow is made visible once here, and setData never changes it.
		imageViewMore.setVisibility(View.VISIBLE);
	}
	
	public void setData(BeanSeekCarItem beanItem , boolean isMe)
	{
		beanSeekCarItem = beanItem;
		
		// INVISIBLE rather than GONE keeps the offer count's space, so the row layout stays the
		// same in both lists.
		if(isMe)
			textViewDemandPrice.setVisibility(View.VISIBLE);
		else
			textViewDemandPrice.setVisibility(View.INVISIBLE);
		
		textViewTitle.setText(beanItem.getTitleShow()); 
		
		if(!isMe){
			textViewPastdue.setVisibility(View.GONE);
			// In the public list, the state label shows only when the item's user key matches the
			// logged-in user's key, ignoring case.
			if(beanSeekCarItem.getUserKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getKey()))
				textViewState.setVisibility(View.VISIBLE);
			else
				textViewState.setVisibility(View.INVISIBLE);
		}else{
			textViewState.setVisibility(View.INVISIBLE);
			// A statusValid of 0 marks one of the user's own requests as timed out.
			if(beanItem.getStatusValid()==0)
				textViewPastdue.setVisibility(View.VISIBLE);
			else
				textViewPastdue.setVisibility(View.GONE);
		}
		
		if(TextUtils.isEmpty(beanItem.getZoneShow()))
		{
			textViewCity.setText("");
		}
		else
		{			
			textViewCity.setText(String.format(getResources().getString(R.string.seekcar_cityshow_title), beanItem.getZoneShow()));
		}
	
		String color1 = beanItem.getColor1();
		String color2 = beanItem.getColor2();
		// Both colours are joined with a slash, for example "red" and "black" become "red/black".
		textViewDetails.setText(color1+"/"+color2);	
		
		textViewTime.setText(CommonBase.getFriendlyDateString(beanItem.getOperTime()));
		
		// The offer count and its description are joined into one string, for example 3 offers
		// give "3" followed by the description text.
		String priceVal = String.valueOf(beanItem.getOfferCount());
		String priceDesc = getResources().getString(R.string.seekcar_demandprice_title);
		String strDailiValue = priceVal + priceDesc;
		SpannableStringBuilder ssb = new SpannableStringBuilder(strDailiValue);
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.navbartextcolor));
		// The count digits are coloured separately from the description, using the count string's
		// length as the boundary.
		ssb.setSpan(span, 0, priceVal.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE ); 
		ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.celldetailtextcolor));
		ssb.setSpan(span1, priceVal.length()+1, strDailiValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE ); 
		textViewDemandPrice.setText(ssb);
	}
}
