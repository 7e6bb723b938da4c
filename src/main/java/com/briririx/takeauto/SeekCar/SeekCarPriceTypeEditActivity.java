/*
 * Lets the user pick one of four price types for a car-seeking item, enter an amount, and hand the
 * choice back to the caller as an activity result along with a remark and a contact phone. The
 * caller must start it with a BeanSeekCarItem under Key_SeekCarEO, because initFormStyle reads
 * that item's title and reference price straight away. One BeanPriceTypeItem is shared: the type
 * buttons' listener changes its type code, and the OK handler fills in the amount. The OK handler
 * fills it only when parsing succeeds, then returns it with the remark and phone under the three
 * result keys.
 */
package com.briririx.takeauto.SeekCar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanPriceTypeItem;
import com.briririx.takeauto.jsonbean.BeanSeekCarItem;

public class SeekCarPriceTypeEditActivity extends BaseFormActivity {

	/**
	 * Extra keys: the first is read from the starting intent, and the other three are written into
	 * the result intent when OK succeeds.
	 */
	public static final String Key_SeekCarEO = "Key_SeekCarEO";
    public static final String Key_ResultPriceType = "Key_ResultPriceType";
    public static final String Key_ResultPriceRemark = "Key_ResultPriceRemark";
    public static final String Key_ResultPhoneNum = "Key_ResultPhoneNum";

    private BeanSeekCarItem mSeekCar;
    private JYHButton buttonDianshu,buttonYouhui,buttonJiajia,buttonZhijie;
    private EditText editText,editTextRemark,editTextPhoneNum;
    private TextView textViewUnit;
    /**
     * Holds the selected type code, from 1 to 4, and after a successful OK the entered amount;
     * this object is returned under Key_ResultPriceType.
     */
    private BeanPriceTypeItem mPriceType;
    private TextView textViewSeekCarTitle,textViewSeekCarPricePrefrence;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_seekcarpricetypeedit);
		this.setFormTitle(R.string.releasenewcar_price_title);
		this.setLeftButtonVisible(View.VISIBLE);
		this.setLeftButtonOnDefaultClickListen();
        this.setRightButtonVisible(View.INVISIBLE);

        // Must be read before initFormStyle runs, since that method dereferences mSeekCar, so the
        // starting intent has to carry this extra.
        mSeekCar = (BeanSeekCarItem)getIntent().getSerializableExtra(Key_SeekCarEO);
        initFormStyle();
	}

    private void initFormStyle()
    {
        // Starts as type 1 to match buttonDianshu being marked selected below; the two must stay
        // in step because the type only changes when a button is tapped.
        mPriceType = new BeanPriceTypeItem();
        mPriceType.setPriceType(1);

        int nNav = this.getResources().getColor(R.color.navbartextcolor);
        int nWhtie = Color.WHITE;
        buttonDianshu = (JYHButton)this.findViewById(R.id.buttonDianshu);
        // Only the first and last radius pairs are 5 here, and only the middle pairs are 5 on
        // buttonZhijie, so the four-button row is rounded at its outer ends while the two inner
        // buttons stay square.
        float radiusDianshu[] ={5f,5f, 0f,0f, 0f,0f, 5f,5f };
        buttonDianshu.setButtonStyle(1, nNav, nNav, nWhtie, nNav, nNav, nWhtie, radiusDianshu);
        buttonDianshu.setOnClickListener(buttonTypeClick);
        buttonDianshu.setSelected(true);

        buttonYouhui = (JYHButton)this.findViewById(R.id.buttonYouhui);
        float radiusYouHui[] ={0f,0f, 0f,0f, 0f,0f, 0f,0f };
        buttonYouhui.setButtonStyle(1, nNav, nNav, nWhtie, nNav, nNav, nWhtie, radiusYouHui);
        buttonYouhui.setOnClickListener(buttonTypeClick);

        buttonJiajia = (JYHButton)this.findViewById(R.id.buttonJiajia);
        float radiusJiaFen[] ={0f,0f, 0f,0f, 0f,0f, 0f,0f };
        buttonJiajia.setButtonStyle(1, nNav, nNav, nWhtie, nNav, nNav, nWhtie, radiusJiaFen);
        buttonJiajia.setOnClickListener(buttonTypeClick);

        buttonZhijie = (JYHButton)this.findViewById(R.id.buttonZhijie);
        float radiusZhijie[] ={0f,0f, 5f,5f, 5f,5f, 0f,0f };
        buttonZhijie.setButtonStyle(1, nNav, nNav, nWhtie, nNav, nNav, nWhtie, radiusZhijie);
        buttonZhijie.setOnClickListener(buttonTypeClick);


        editText = (EditText)findViewById(R.id.editText);
        textViewUnit = (TextView)this.findViewById(R.id.textViewUnit);
        textViewUnit.setText(R.string.releasenewcar_price_youhuidianshu_unit);
        textViewSeekCarTitle = (TextView)this.findViewById(R.id.textViewSeekCarTitle);
        textViewSeekCarPricePrefrence = (TextView)this.findViewById(R.id.textViewSeekCarPricePerfrence);
        editTextRemark = (EditText)this.findViewById(R.id.editTextSeekCarRemark);
        editTextPhoneNum  = (EditText)this.findViewById(R.id.editTextPhoneNum);
        // The phone field is prefilled from the signed-in user's profile and may be edited before
        // it is returned.
        editTextPhoneNum.setText(SelfPersonInfo.PersonUserEO().getPhone());
        textViewSeekCarTitle.setText(mSeekCar.getTitleShow());
        // A reference price of 0 or less hides the line instead of showing a formatted zero.
        if(mSeekCar.getPriceReference()>0)
        {
            textViewSeekCarPricePrefrence.setText(String.format(this.getResources().getString(R.string.price_zhidao_text), mSeekCar.getPriceReference()));
            textViewSeekCarPricePrefrence.setVisibility(View.VISIBLE);
        }
        else{
            textViewSeekCarPricePrefrence.setVisibility(View.GONE);
        }

        JYHButton buttonOK = (JYHButton)this.findViewById(R.id.buttonOK);
        float radiusOK[] ={0f,0f, 5f,5f, 5f,5f, 0f,0f };
        buttonOK.setButtonStyle(1, nNav, nNav, nNav, nNav, nWhtie, 0xffffff00, radiusOK);
        buttonOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Example: "12.5" is stored as 12.5 and the form closes with RESULT_OK; an empty
                // field does nothing and leaves the form open; text such as "abc" makes
                // Double.valueOf throw, which lands in the catch and shows the data-error dialog
                // instead of returning.
                try {
                    if(!TextUtils.isEmpty(editText.getText().toString())) {
                        mPriceType.setPriceRel(Double.valueOf(editText.getText().toString()));
                        Intent intent = new Intent();
                        intent.putExtra(Key_ResultPriceType, mPriceType);
                        intent.putExtra(Key_ResultPriceRemark, editTextRemark.getText().toString());
                        intent.putExtra(Key_ResultPhoneNum, editTextPhoneNum.getText().toString());
                        setResult(Activity.RESULT_OK, intent);
                        SeekCarPriceTypeEditActivity.this.finish();
                    }
                }
                catch (Exception ex)
                {
                    Log.e("PriceType Error",ex.toString());
                    CustomDialog.Builder customBuilder = new CustomDialog.Builder(SeekCarPriceTypeEditActivity.this);
                    customBuilder.setTitle(R.string.dialog_title_tip);
                    customBuilder.setMessage(R.string.dialog_message_dataerrortip);
                    customBuilder.setNegativeButton(R.string.dialog_button_okknow,null);
                    customBuilder.create().show();
                }
            }

        });

    }

    /**
     * Works as a radio group: it clears all four selections, marks the tapped view, and maps it to
     * type 1 to 4, with any view other than the first three treated as type 4.
     */
    private View.OnClickListener buttonTypeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            buttonDianshu.setSelected(false);
            buttonYouhui.setSelected(false);
            buttonJiajia.setSelected(false);
            buttonZhijie.setSelected(false);
            v.setSelected(true);

            // The general price unit and decimal input are applied first and then overridden only
            // for buttonDianshu. For example, tapping buttonJiajia ends with type 3 and the
            // price_unit_text unit.
            textViewUnit.setText(R.string.price_unit_text);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            if(buttonDianshu.equals(v))
            {
                textViewUnit.setText(R.string.releasenewcar_price_youhuidianshu_unit);
                mPriceType.setPriceType(1);
            }
            else if(buttonYouhui.equals(v))
            {
                mPriceType.setPriceType(2);
            }
            else if(buttonJiajia.equals(v))
            {
                mPriceType.setPriceType(3);

            }
            else
            {
                mPriceType.setPriceType(4);
            }
        }
    };

}
