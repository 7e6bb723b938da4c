/*
 * Binds one car listing record onto the layout_cell_carmanager_deleteautos row, using the same
 * steps as the regular car-manager row but with fewer indicators. The constructor inflates the
 * layout and stores each child view in public fields. setData then sets title, price, colors,
 * order state, company, time, agent count and in-stock mark from the record. Each call sets text
 * or visibility on both sides of every condition, so one instance can be rebound to another
 * record. Unlike the regular row, it has no picture or special-price indicator and no fallback to
 * a reference or supply price remark.
 */
package com.briririx.takeauto.app.companystorage;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

/**
 * 车源
 */
public class CellCarManager_DeleteAutos extends LinearLayout {

    /**
     * Check button tied to the record's selection flag; it stays hidden until setCheckVisible
     * changes it.
     */
    public Button buttonCheck;
    public TextView textViewTitle;
    public TextView textViewPrice;
    public TextView textViewPriceRemark;//车辆配置价格

    public ImageView textViewState;//个人车中心审核状态

    /**
     * Holds the joined color, VIN, location and zone segments.
     */
    public TextView textViewCarType;//颜色，位置，去向
    public TextView textViewCarOrder;//车状态
    public TextView textViewCarCompany;
    public TextView textViewDetails;
    public ImageView imageViewVip;
    public TextView textViewTime;

    public TextView textViewDailiNum;
    public ImageView imageViewMore;
    public TextView textViewCarOrder_red;

    public ImageView imageViewSold;
    /**
     * 现车标记
     **/
    public ImageView imageViewRealType;

    /**
     * The view lookups depend on the inflate call placing the layout's children inside this view
     * first.
     */
    public CellCarManager_DeleteAutos(Context context) {
        super(context);

        inflate(context, R.layout.layout_cell_carmanager_deleteautos, this);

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
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        textViewDailiNum = (TextView) findViewById(R.id.textViewDailiNum);
        textViewState = (ImageView) findViewById(R.id.textViewState);
        imageViewMore = (ImageView) findViewById(R.id.imageViewMore);
        imageViewSold= (ImageView) findViewById(R.id.mainPageImageViewSold);
        imageViewRealType  = (ImageView) findViewById(R.id.companyMainPageRealType);
        buttonCheck.setVisibility(View.GONE);
    }

    /**
     * Passes any View visibility constant straight through to the check button.
     */
    public void setCheckVisible(int intVisible) {
        buttonCheck.setVisibility(intVisible);
    }

    /**
     * Defaults isShowCompany to true, so the company line depends only on isMe.
     */
    public void setData(BeanCarInfoDetails beanItem, boolean isMe) {
        setData(beanItem, isMe, true);
    }

    public void setData(BeanCarInfoDetails beanItem, boolean isMe, boolean isShowCompany) {

        buttonCheck.setSelected(beanItem.isSelected());

        textViewTitle.setText(beanItem.getAutoType());

        // A zero price shows the no-price text; in both branches the remark is always taken from
        // the record itself.
        if (beanItem.getPrice() == 0) {
            textViewPrice.setText(R.string.price_no_text);
            textViewPriceRemark.setText(beanItem.getPriceRemark());
        } else {

            // A text form such as "100.00" loses its literal ".00" and becomes "100" before the
            // unit string is appended; any other text form is kept whole.
            if (String.valueOf(beanItem.getPrice()).endsWith(".00")) {
                textViewPrice.setText(String.valueOf(beanItem.getPrice()).replaceAll("\\.00", "")
                        + getResources().getString(R.string.price_unit_text));
            } else {
                textViewPrice.setText(String.valueOf(beanItem.getPrice())
                        + getResources().getString(R.string.price_unit_text));
            }

            textViewPriceRemark.setText(beanItem.getPriceRemark());
        }

        // The review-state image is visible only for a status of 1.
        if (beanItem.getStatusCheck() == 1) {
            textViewState.setVisibility(View.VISIBLE);
        } else {
            textViewState.setVisibility(View.GONE);
        }

        // The two branches fill the same lines; the only difference is that the owner's view
        // always hides the details text.
        if (isMe) {
            StringBuilder stringBuilderCarType = new StringBuilder();

            // The second color is joined with "/" only when it is non-empty; each later segment is
            // added only when its own value is non-empty.
            stringBuilderCarType.append(beanItem.getColor1());
            if (!TextUtils.isEmpty(beanItem.getColor2())) {
                stringBuilderCarType.append("/");
                stringBuilderCarType.append(beanItem.getColor2());
            }

            if (!TextUtils.isEmpty(beanItem.getVin())) {
                stringBuilderCarType.append(" | ");
                stringBuilderCarType.append(String.format(getResources().getString(R.string.carmanager_cell_vin_formatstring), beanItem.getVin()));
            }

            if (!TextUtils.isEmpty(beanItem.getLocation())) {
                stringBuilderCarType.append(" | ");
                stringBuilderCarType.append("车在" + beanItem.getLocation());
            }

            // Presence is tested on the zone key, while the displayed text is the "销" prefix plus
            // getZoneShow.
            if (!TextUtils.isEmpty(beanItem.getZoneKey())) {
                stringBuilderCarType.append(" | ");

                stringBuilderCarType.append("销" + beanItem.getZoneShow());
            }
            textViewCarType.setText(stringBuilderCarType.toString());

            StringBuilder stringBuilderCarOrder2 = new StringBuilder();

            stringBuilderCarOrder2.append(beanItem.getSupplyTypeShow());

            // Any type other than 0 falls through to the qihuo title string.
            if (beanItem.getType() == 0) {
                stringBuilderCarOrder2.append(getResources().getString(R.string.releasenewcar_cartype_xianchetitle));
            } else {
                stringBuilderCarOrder2.append(getResources().getString(R.string.releasenewcar_cartype_qihuotitle));
            }
            textViewCarOrder_red.setText(stringBuilderCarOrder2.toString());

            // Segments start with " | ", so a record with only an ETA remark "B" shows " | B".
            StringBuilder stringBuilderCarOrder = new StringBuilder();
            if (!TextUtils.isEmpty(beanItem.getProce())) {
                stringBuilderCarOrder.append(" | ");
                stringBuilderCarOrder.append(beanItem.getProce());
            }

            if (!TextUtils.isEmpty(beanItem.getEtaRemark())) {
                stringBuilderCarOrder.append(" | ");
                stringBuilderCarOrder.append(beanItem.getEtaRemark());
            }
            textViewCarOrder.setText(stringBuilderCarOrder.toString());

            textViewDetails.setVisibility(View.GONE);
        } else {
            StringBuilder stringBuilderCarType = new StringBuilder();
            stringBuilderCarType.append(beanItem.getColor1());
            if (!TextUtils.isEmpty(beanItem.getColor2())) {
                stringBuilderCarType.append("/");
                stringBuilderCarType.append(beanItem.getColor2());
            }

            if (!TextUtils.isEmpty(beanItem.getVin())) {
                stringBuilderCarType.append(" | ");
                stringBuilderCarType.append(String.format(getResources().getString(R.string.carmanager_cell_vin_formatstring), beanItem.getVin()));
            }

            if (!TextUtils.isEmpty(beanItem.getLocation())) {
                stringBuilderCarType.append(" | ");
                stringBuilderCarType.append("车在" + beanItem.getLocation());
            }

            if (!TextUtils.isEmpty(beanItem.getZoneKey())) {
                stringBuilderCarType.append(" | ");

                stringBuilderCarType.append("销" + beanItem.getZoneShow());
            }
            textViewCarType.setText(stringBuilderCarType.toString());

            StringBuilder stringBuilderCarOrder2 = new StringBuilder();

            stringBuilderCarOrder2.append(beanItem.getSupplyTypeShow());

            if (beanItem.getType() == 0) {
                stringBuilderCarOrder2.append(getResources().getString(R.string.releasenewcar_cartype_xianchetitle));
            } else {
                stringBuilderCarOrder2.append(getResources().getString(R.string.releasenewcar_cartype_qihuotitle));
            }
            textViewCarOrder_red.setText(stringBuilderCarOrder2.toString());

            StringBuilder stringBuilderCarOrder = new StringBuilder();
            if (!TextUtils.isEmpty(beanItem.getProce())) {
                stringBuilderCarOrder.append(" | ");
                stringBuilderCarOrder.append(beanItem.getProce());
            }

            if (!TextUtils.isEmpty(beanItem.getEtaRemark())) {
                stringBuilderCarOrder.append(" | ");
                stringBuilderCarOrder.append(beanItem.getEtaRemark());
            }
            textViewCarOrder.setText(stringBuilderCarOrder.toString());

            textViewCarOrder.setText(stringBuilderCarOrder.toString());

            // A null configuration hides the details view; any non-null value shows it.
            if (beanItem.getConf() == null) {
                textViewDetails.setVisibility(View.GONE);
            } else {
                textViewDetails.setVisibility(View.VISIBLE);
                textViewDetails.setText(beanItem.getConf());
            }
        }


        // For the viewer's own car, or when isShowCompany is false, both the company name and the
        // VIP badge are hidden.
        if (isMe || !isShowCompany) {
            textViewCarCompany.setVisibility(View.GONE);
            imageViewVip.setVisibility(View.GONE);
        } else {
            textViewCarCompany.setText(beanItem.getCompanyShow());
            textViewCarCompany.setVisibility(View.VISIBLE);

            if (beanItem.isCompanyVip()) {
                imageViewVip.setVisibility(View.VISIBLE);
            } else {
                imageViewVip.setVisibility(View.GONE);
            }
        }

        // The time text is produced by CommonBase.getFriendlyDateString from the record's
        // operation time.
        textViewTime.setText(CommonBase.getFriendlyDateString(beanItem.getOperTime()));

        // The agent-count line needs both an empty supply key and the owner's view; otherwise it
        // is hidden and its old text is left untouched.
        if (TextUtils.isEmpty(beanItem.getSupplyKey()) && isMe) {

            String strDailiValue = getResources().getString(R.string.carmanager_dailinum_title) + String.valueOf(beanItem.getAgentCount());

            SpannableStringBuilder style = new SpannableStringBuilder(strDailiValue);

            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.celldetailtextcolor));
            // The first three characters get one color and the rest from index 4 gets another, so
            // the combined string must have at least four characters for both setSpan calls.
            style.setSpan(span, 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            span = new ForegroundColorSpan(getResources().getColor(R.color.navbartextcolor));
            style.setSpan(span, 4, strDailiValue.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            textViewDailiNum.setText(style);

            textViewDailiNum.setVisibility(View.VISIBLE);
        } else {
            textViewDailiNum.setVisibility(View.GONE);
        }


        // Here a non-1 value uses INVISIBLE, so the in-stock mark keeps its space in the row.
        if(beanItem.getRealType()==1){//1 是现车
            imageViewRealType.setVisibility(View.VISIBLE);
        }else{
            imageViewRealType.setVisibility(View.INVISIBLE);
        }

    }
}
