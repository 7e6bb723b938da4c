/*
 * Displays one car listing as a list cell: the constructor inflates the cell layout into this
 * LinearLayout and keeps its child views in public fields, and setData fills them from a
 * BeanCarInfoDetails. The IsMe flag switches between two arrangements of the same views. The
 * caller's own listing puts colours and VIN on the type line and supply details on the order line.
 * Any other listing moves those details to the order line and turns the type line into a coloured
 * pill. setCheckVisible shows the selection button, whose selected state setData copies from the
 * bean.
 */
package com.briririx.takeauto.CarManager;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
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
import com.briririx.takeauto.jsonbean.BeanCarInfoDetails;

public class CellCarManager extends LinearLayout {
    public Button buttonCheck;
    /**
     * Bean last passed to setData, kept so callers can read which listing the cell shows.
     */
    public BeanCarInfoDetails beanCarManagerItem;
    public TextView textViewTitle, textViewPrice,textViewPriceRemark, textViewCarType, textViewDetails, textViewCarOrder, textViewCarCompany, textViewTime, textViewDailiNum;

    public TextView textViewState;
    public ImageView imageViewMore;

    public CellCarManager(Context context) {
        super(context);
        //构造方法
        inflate(context, R.layout.layout_cell_carmanager, this);
        buttonCheck = (Button) findViewById(R.id.buttonCheck);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewPrice = (TextView) findViewById(R.id.textViewPrice);
        textViewPriceRemark = (TextView) findViewById(R.id.textViewPriceRemark);

        textViewCarType = (TextView) findViewById(R.id.textViewCarType);
        textViewDetails = (TextView) findViewById(R.id.textViewDetails);
        textViewCarOrder = (TextView) findViewById(R.id.textViewCarOrder);
        textViewCarCompany = (TextView) findViewById(R.id.textViewCarCompany);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        textViewDailiNum = (TextView) findViewById(R.id.textViewDailiNum);

        textViewState=(TextView)findViewById(R.id.textViewState);

        imageViewMore = (ImageView) findViewById(R.id.imageViewMore);
        // The check button starts hidden; callers show it with setCheckVisible.
        buttonCheck.setVisibility(View.GONE);
    }

    public void setCheckVisible(int intVisible){
        buttonCheck.setVisibility(intVisible);
    }

    public void setData(BeanCarInfoDetails beanItem, boolean IsMe) {
        // Shows company info by default.
        setData(beanItem,IsMe,true);
    }
    //isShowCompany:是否显示车商信息
    public void setData(BeanCarInfoDetails beanItem, boolean IsMe,boolean isShowCompany) {
        beanCarManagerItem = beanItem;
        buttonCheck.setSelected(beanItem.isSelected());

        textViewTitle.setText(beanItem.getAutoType());
        // The price is shown in its string form followed by the unit string.
        textViewPrice.setText(String.valueOf(beanItem.getPrice()) + getResources().getString(R.string.price_unit_text));
        textViewPriceRemark.setText(beanItem.getPriceRemark());

        // Only status 1 shows the badge; any other value hides it but keeps its space, since it is
        // set INVISIBLE rather than GONE.
        if (beanItem.getStatusCheck() == 1) {
            textViewState.setVisibility(View.VISIBLE);

            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setColor(getResources().getColor(R.color.navbartextcolor));

            textViewState.setText(R.string.carmanager_status_checked);
            textViewState.setBackgroundDrawable(shapeDrawable);
        }
        else {
            textViewState.setVisibility(View.INVISIBLE);
        }

        // Own listing: colours and an optional VIN go on the type line; supply type, the stock
        // label and an optional proce go on the order line; there is no details line.
        if (IsMe) {
            StringBuilder sb3=new StringBuilder();
            sb3.append(beanItem.getColor1()).append("/").append(beanItem.getColor2());
            if(!TextUtils.isEmpty(beanItem.getVin())) {
                sb3.append(" | ").append(String.format(getResources().getString(R.string.carmanager_cell_vin_formatstring),beanItem.getVin()));
            }
            textViewCarType.setText(sb3.toString());

            StringBuilder sb4 = new StringBuilder();
            sb4.append(beanItem.getSupplyTypeShow());
            // Type 0 gets the xianchetitle label; any other type gets the qihuotitle label.
            if (beanItem.getType() == 0) {
                sb4.append(getResources().getString(R.string.releasenewcar_cartype_xianchetitle));
            } else {
                sb4.append(getResources().getString(R.string.releasenewcar_cartype_qihuotitle));
            }
            if(!TextUtils.isEmpty(beanItem.getProce())){
                sb4.append(" | ").append(beanItem.getProce());
            }

            textViewCarOrder.setText(sb4.toString());
            textViewDetails.setVisibility(View.GONE);
        } else {

            StringBuilder sb3=new StringBuilder();
            sb3.append(beanItem.getColor1()).append("/").append(beanItem.getColor2());

            if(!TextUtils.isEmpty(beanItem.getProce())) {
                sb3.append(" | ").append(beanItem.getProce());
            }

            if(!TextUtils.isEmpty(beanItem.getVin())) {
                sb3.append(" | ").append(String.format(getResources().getString(R.string.carmanager_cell_vin_formatstring), beanItem.getVin()));
            }

            textViewCarOrder.setText(sb3.toString());

            StringBuilder sb4 = new StringBuilder();
            sb4.append(beanItem.getSupplyTypeShow());

            GradientDrawable shapeDrawable = new GradientDrawable();
            // A radius far larger than a single line's height rounds the ends fully into a pill;
            // the fill colour follows the same type 0 test.
            shapeDrawable.setCornerRadius(99);

            if (beanItem.getType() == 0) {
                sb4.append(getResources().getString(R.string.releasenewcar_cartype_xianchetitle));
                shapeDrawable.setColor(getResources().getColor(R.color.authstate_1));
            } else {
                sb4.append(getResources().getString(R.string.releasenewcar_cartype_qihuotitle));
                shapeDrawable.setColor(getResources().getColor(R.color.navbartextcolor));
            }
            textViewCarType.setBackgroundDrawable(shapeDrawable);
            textViewCarType.setTextColor(getResources().getColor(R.color.white));

            // 10dp converted to pixels for the screen density.
            int intSize10=CommonBase.dipToPx(getContext(),10);
            textViewCarType.setPadding(intSize10, 0, intSize10, 0);
            textViewCarType.setText(sb4.toString());

            // Only a null conf hides details; an empty string still shows an empty line.
            if (beanItem.getConf() == null) textViewDetails.setVisibility(View.GONE);
            else {
                textViewDetails.setVisibility(View.VISIBLE);
                textViewDetails.setText(beanItem.getConf());
            }
        }

        // Company is hidden for own listings and whenever the caller turns it off.
        if (IsMe||!isShowCompany) {textViewCarCompany.setVisibility(View.GONE);}
        else {
            textViewCarCompany.setText(beanItem.getCompanyShow());
            textViewCarCompany.setVisibility(View.VISIBLE);
        }

        textViewTime.setText(CommonBase.getFriendlyDateString(beanItem.getOperTime()));

        // The agent count line shows only for own listings without a supplyKey.
        if(TextUtils.isEmpty(beanItem.getSupplyKey())&&IsMe){
            String strDailiValue = new StringBuilder(getResources().getString(R.string.carmanager_dailinum_title)).append(String.valueOf(beanItem.getAgentCount())).toString();

            SpannableStringBuilder sp=new SpannableStringBuilder(strDailiValue);
            ForegroundColorSpan span=new ForegroundColorSpan(getResources().getColor(R.color.celldetailtextcolor));
            // The spans colour characters 0 to 2, and 4 to the end, in different colours, leaving
            // character 3 in the default colour, so the title string must be at least 4 characters
            // long or setSpan throws. Example: a 4-character title and count 12 give a 6-character
            // string whose last two characters, the count, get the second colour.
            sp.setSpan(span, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            ForegroundColorSpan span1=new ForegroundColorSpan(getResources().getColor(R.color.navbartextcolor));
            sp.setSpan(span1, 4, strDailiValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            textViewDailiNum.setText(sp);

            textViewDailiNum.setVisibility(View.VISIBLE);
        }else{
            textViewDailiNum.setVisibility(View.GONE);
        }

    }
}
