/*
 * A list cell that shows one car listing. The constructor inflates the cell layout into this
 * LinearLayout, keeps references to its child views and hides the check button. setData fills them
 * from a BeanCarInfoDetails bean. isMe selects the owner's view, which hides the configuration
 * details and company line and can show the agent count, while isShowCompany can also hide the
 * company line for other users' listings.
 */
package com.briririx.takeauto.app.searchcar;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanCarInfoDetails;

public class CellCarManager_SearchCarResult extends LinearLayout {
	/**
	 * The child views are public so that callers can change them directly after setData.
	 */
	public Button buttonCheck;
	public TextView textViewTitle;
	public TextView textViewPrice;
	public TextView textViewPriceRemark;
	public TextView textViewCarType;
	public ImageView textViewState;
	public TextView textViewDetails;
	public TextView textViewCarCompany; // 公司名称
	public TextView textViewCarOrder_red; // 车源现车/期货
	public TextView textViewCarOrder;
	public TextView textViewTime;
	public TextView textViewDailiNum;
	public ImageView imageViewRealType;
	public ImageView imageViewVip;
	public ImageView imageViewMore;
	public ImageView imageViewIsHasPic; // 是否有图片标识
	public ImageView imageViewSpecialType; // 是否是特价车
	public ImageView imageViewSold; // 是否已售车源标识

	public CellCarManager_SearchCarResult(Context context) {
		super(context);
		// inflate attaches the layout as this view's children, so every findViewById below depends
		// on the ids in that layout.
		inflate(context, R.layout.layout_cell_carmanager, this);

		buttonCheck = (Button) findViewById(R.id.buttonCheck);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewPrice = (TextView) findViewById(R.id.textViewPrice);
		textViewPriceRemark = (TextView) findViewById(R.id.textViewPriceRemark);
		textViewCarType = (TextView) findViewById(R.id.textViewCarType);
		textViewDetails = (TextView) findViewById(R.id.textViewDetails);
		textViewCarOrder_red = (TextView) findViewById(R.id.textViewCarOrder_red);
		textViewCarOrder = (TextView) findViewById(R.id.textViewCarOrder);
		textViewCarCompany = (TextView) findViewById(R.id.textViewCarCompany);
		imageViewVip = (ImageView) findViewById(R.id.imageViewComVip);
		imageViewIsHasPic = (ImageView) findViewById(R.id.imageViewIsHasPic);
		textViewTime = (TextView) findViewById(R.id.textViewTime);
		textViewDailiNum = (TextView) findViewById(R.id.textViewDailiNum);
		textViewState = (ImageView) findViewById(R.id.textViewState);
		imageViewMore = (ImageView) findViewById(R.id.imageViewMore);
		imageViewSold = (ImageView) findViewById(R.id.mainPageImageViewSold);
		imageViewRealType = (ImageView) findViewById(R.id.companyMainPageRealType);
		imageViewSpecialType = (ImageView) findViewById(R.id.imageViewIsSpecialType);

		buttonCheck.setVisibility(View.GONE);
	}

	/**
	 * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
	 */
	public void setCheckVisible(int intVisible) {
		buttonCheck.setVisibility(intVisible);
	}

	public void setData(BeanCarInfoDetails beanItem, boolean isMe) {
		// The company line is shown by default.
		setData(beanItem, isMe, true);
	}

	public void setData(BeanCarInfoDetails beanItem, boolean isMe,
			boolean isShowCompany) {
		buttonCheck.setSelected(beanItem.isSelected());
		textViewTitle.setText(beanItem.getAutoType());

		// A price of 0 means no price is set: a placeholder text appears, and a nonzero reference
		// price replaces the remark with a "配置价:" label.
		if (beanItem.getPrice() == 0) {
			textViewPrice.setText(R.string.price_no_text);
			textViewPriceRemark.setText(beanItem.getPriceRemark());
			if (beanItem.getPriceReference() != 0) {
				textViewPriceRemark.setText("配置价:" + beanItem.getPriceReference());
			}
		} else {
			// Removes the ".0" of a whole price before the unit is added, e.g. "100.0" becomes
			// "100".
			if (String.valueOf(beanItem.getPrice()).endsWith(".0")) {
				String newPrice = String.valueOf(beanItem.getPrice()).replaceAll("\\.0$", "");
				textViewPrice.setText(newPrice + getResources().getString(R.string.price_unit_text));
			} else {
				// Prices with a fractional part are shown exactly as String.valueOf gives them,
				// e.g. 12.5 followed by the unit text.
				textViewPrice.setText(String.valueOf(beanItem.getPrice())+ getResources().getString(R.string.price_unit_text));
			}
			textViewPriceRemark.setText(beanItem.getPriceRemark());
		}
		
		// The status mark appears only when statusCheck is exactly 1.
		if(beanItem.getStatusCheck() == 1){
			textViewState.setVisibility(View.VISIBLE);
		}else{
			textViewState.setVisibility(View.GONE);
		}

		// Both branches build the same color, supply and purchase lines; they differ only in how
		// textViewDetails is handled.
		if (isMe) {
			// 颜色
			StringBuilder stringColorBuilder = new StringBuilder();
			// color1 is appended without a check, so a null value shows as the text "null".
			// Example: colors 白 and 黑 at location 上海 give "白/黑 | 车在上海".
			stringColorBuilder.append(beanItem.getColor1());
			if (!TextUtils.isEmpty(beanItem.getColor2())) {
				stringColorBuilder.append("/");
				stringColorBuilder.append(beanItem.getColor2());
			}
			if (!TextUtils.isEmpty(beanItem.getVin())) {
				stringColorBuilder.append(" | ");
				stringColorBuilder.append(String.format(getResources().getString(R.string.carmanager_cell_vin_formatstring), beanItem.getVin()));
			}
			if (!TextUtils.isEmpty(beanItem.getLocation())) { 
				stringColorBuilder.append(" | ");
				stringColorBuilder.append("车在");
				stringColorBuilder.append(beanItem.getLocation());
			}
			// This part is shown only when a zone key is set, but it displays the zone's show
			// text.
			if(!TextUtils.isEmpty(beanItem.getZoneKey())){
				stringColorBuilder.append(" | ");
				stringColorBuilder.append("销");
				stringColorBuilder.append(beanItem.getZoneShow());
			}
			textViewCarType.setText(stringColorBuilder.toString());
			
			
			// 供应类型
			StringBuilder stringOrderBuilder = new StringBuilder();
			stringOrderBuilder.append(beanItem.getSupplyTypeShow());
			// Type 0 appends the spot-car title; any other value appends the futures title.
			if (beanItem.getType() == 0) {
				stringOrderBuilder.append(getResources().getString(R.string.releasenewcar_cartype_xianchetitle));
			} else {
				stringOrderBuilder.append(getResources().getString(R.string.releasenewcar_cartype_qihuotitle));
			}
			textViewCarOrder_red.setText(stringOrderBuilder.toString());

			// 采购方式 / ETA
			StringBuilder stringLineBuilder = new StringBuilder();
			
			// Each part begins with " | ", so a non-empty line always starts with a separator; if
			// both parts are empty the text is cleared.
			if (!TextUtils.isEmpty(beanItem.getProce())) {
				stringLineBuilder.append(" | ");
				stringLineBuilder.append(beanItem.getProce());
			}
			if (!TextUtils.isEmpty(beanItem.getEtaRemark())) { 
				stringLineBuilder.append(" | ");
				stringLineBuilder.append(beanItem.getEtaRemark());
			}
			
			textViewCarOrder.setText(stringLineBuilder.toString());

			textViewDetails.setVisibility(View.GONE);
		} else {
			// 颜色
			StringBuilder stringColorBuilder = new StringBuilder();
			stringColorBuilder.append(beanItem.getColor1());
			if (!TextUtils.isEmpty(beanItem.getColor2())) {
				stringColorBuilder.append("/");
				stringColorBuilder.append(beanItem.getColor2());
			}
			if (!TextUtils.isEmpty(beanItem.getVin())) {
				stringColorBuilder.append(" | ");
				stringColorBuilder.append(String.format(getResources().getString(R.string.carmanager_cell_vin_formatstring), beanItem.getVin()));
			}
			if (!TextUtils.isEmpty(beanItem.getLocation())) { 
				stringColorBuilder.append(" | ");
				stringColorBuilder.append("车在");
				stringColorBuilder.append(beanItem.getLocation());
			}
			if(!TextUtils.isEmpty(beanItem.getZoneKey())){
				stringColorBuilder.append(" | ");
				stringColorBuilder.append("销");
				stringColorBuilder.append(beanItem.getZoneShow());
			}
			textViewCarType.setText(stringColorBuilder.toString());

			
		
			// 供应类型
			StringBuilder stringOrderBuilder = new StringBuilder();
			stringOrderBuilder.append(beanItem.getSupplyTypeShow());
			
			if (beanItem.getType() == 0) {
				stringOrderBuilder.append(getResources().getString(R.string.releasenewcar_cartype_xianchetitle));
			} else {
				stringOrderBuilder.append(getResources().getString(R.string.releasenewcar_cartype_qihuotitle));
			}
			textViewCarOrder_red.setText(stringOrderBuilder.toString());

			// 采购方式 / ETA
			StringBuilder stringLineBuilder = new StringBuilder();
			
			if (!TextUtils.isEmpty(beanItem.getProce())) {
				stringLineBuilder.append(" | ");
				stringLineBuilder.append(beanItem.getProce());
			}
			if (!TextUtils.isEmpty(beanItem.getEtaRemark())) { 
				stringLineBuilder.append(" | ");
				stringLineBuilder.append(beanItem.getEtaRemark());
			}
			
			textViewCarOrder.setText(stringLineBuilder.toString());
			
			textViewCarOrder.setText(stringLineBuilder.toString());
			// Only a null conf hides the details; an empty string leaves an empty view visible.
			if (beanItem.getConf() == null) {
				textViewDetails.setVisibility(View.GONE);
			} else {
				textViewDetails.setVisibility(View.VISIBLE);
				textViewDetails.setText(beanItem.getConf());
			}
		}

		// Own listings never show the company, and callers can hide it for other users' listings
		// too.
		if (isMe || !isShowCompany) {
			textViewCarCompany.setVisibility(View.GONE);
			imageViewVip.setVisibility(View.GONE);
		} else {
			String companyName = beanItem.getCompanyShow();

			// Every occurrence of 有限公司 is removed; a null company name passes the guard and shows
			// as "null" after the user name.
			if(!TextUtils.isEmpty(companyName) && companyName.contains("有限公司")){
				companyName = companyName.replaceAll("有限公司", "");
			}
			
			textViewCarCompany.setText(beanItem.getUserName() + "  | "+ companyName);
			textViewCarCompany.setVisibility(View.VISIBLE);
			if (beanItem.isCompanyVip()) {
				imageViewVip.setVisibility(View.VISIBLE);
			}else{
				imageViewVip.setVisibility(View.GONE);
			}
		}
		
		// getImgUrlList() is dereferenced directly, so the bean must return a non-null list.
		if(beanItem.getImgUrlList().size()> 0){
			imageViewIsHasPic.setVisibility(View.VISIBLE);
		}else{
			imageViewIsHasPic.setVisibility(View.GONE);
		}

		textViewTime.setText(CommonBase.getFriendlyDateString(beanItem.getOperTime()));

		// The agent count is shown only for the user's own listings that have no supply key.
		if (TextUtils.isEmpty(beanItem.getSupplyKey()) && isMe) {
			String strDailiValue = getResources().getString(R.string.carmanager_dailinum_title) + String.valueOf(beanItem.getAgentCount());
			SpannableStringBuilder ssb = new SpannableStringBuilder(strDailiValue);
			ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.celldetailtextcolor));
			// setSpan takes an exclusive end, so characters 0 to 2 get the detail color and
			// everything from index 4 gets the nav-bar color, leaving index 3 in the default
			// color. With a four-character title and a count of 5, only the digit gets the second
			// color.
			ssb.setSpan(fcs, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ForegroundColorSpan fcs2 = new ForegroundColorSpan(getResources().getColor(R.color.navbartextcolor));
			ssb.setSpan(fcs2, 4, strDailiValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			textViewDailiNum.setText(ssb);
			textViewDailiNum.setVisibility(View.VISIBLE);
		} else {
			textViewDailiNum.setVisibility(View.GONE);
		}
		// The real-name mark appears only when realType is 1.
		if(beanItem.getRealType()==1){
			imageViewRealType.setVisibility(View.VISIBLE);
		}else{
			imageViewRealType.setVisibility(View.GONE);
		}
		
		if(beanItem.getSpecialType()==1){
			imageViewSpecialType.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE, so the special-price mark keeps its space in the layout
			// when hidden.
			imageViewSpecialType.setVisibility(View.INVISIBLE);
		}
	}
}
