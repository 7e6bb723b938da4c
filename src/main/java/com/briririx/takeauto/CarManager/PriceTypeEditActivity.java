/*
 * Lets the user pick one of four price kinds from a row of buttons and type a number, then returns
 * them as a BeanPriceTypeItem with RESULT_OK. The kind buttons share one listener that keeps
 * exactly one selected and writes a type code from 1 to 4 into mPriceType. The OK button reads the
 * same mPriceType, adds the parsed amount to it and finishes. The first button and type 1 are
 * preset so that a result is valid even if no kind is tapped.
 */
package com.briririx.takeauto.CarManager;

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
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanPriceTypeItem;

/*
 * 设置价格Activity
 * 
 */
public class PriceTypeEditActivity extends BaseFormActivity {
    // 透传参数
    public static final String Key_ResultPriceType = "Key_ResultPriceType";

    private EditText editText;
    private TextView textViewUnit;

    private JYHButton buttonDianshu;
    private JYHButton buttonYouhui;
    private JYHButton buttonJiajia;
    private JYHButton buttonZhijie;

    /**
     * This is created in initFormStyle, so the button listeners and OK must not run before
     * onCreate has called it.
     */
    private BeanPriceTypeItem mPriceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pricetypeditactivity);

        setFormTitle(R.string.releasenewcar_price_title);

        setLeftButtonVisible(View.VISIBLE);
        setLeftButtonOnDefaultClickListen();

        setRightButtonVisible(View.INVISIBLE);

        initFormStyle();
    }

    private void initFormStyle() {
        mPriceType = new BeanPriceTypeItem();
        // Type 1 matches the first button being preselected and the unit text set below.
        mPriceType.setPriceType(1);

        int color1 = getResources().getColor(R.color.navbartextcolor);
        int color2 = Color.WHITE;
        buttonDianshu = (JYHButton) findViewById(R.id.buttonDianshu);
        buttonDianshu.setButtonStyle(1, color1, color1, color2, color1, color1, color2,new float[]{5,5,0,0,0,0,5,5});
        buttonDianshu.setOnClickListener(buttonTypeClick);
        buttonDianshu.setSelected(true);

        buttonYouhui = (JYHButton) findViewById(R.id.buttonYouhui);
        buttonYouhui.setButtonStyle(1, color1, color1, color2, color1, color1, color2,new float[]{0,0,0,0,0,0,0,0});
        buttonYouhui.setOnClickListener(buttonTypeClick);

        buttonJiajia = (JYHButton) findViewById(R.id.buttonJiajia);
        buttonJiajia.setButtonStyle(1, color1, color1, color2, color1, color1, color2,new float[]{0,0,0,0,0,0,0,0});
        buttonJiajia.setOnClickListener(buttonTypeClick);

        buttonZhijie = (JYHButton) findViewById(R.id.buttonZhijie);
        buttonZhijie.setButtonStyle(1, color1, color1, color2, color1, color1, color2,new float[]{0,0,5,5,5,5,0,0});
        buttonZhijie.setOnClickListener(buttonTypeClick);

        editText = (EditText) findViewById(R.id.editText);

        textViewUnit = (TextView) findViewById(R.id.textViewUnit);
        // This is the unit for the preselected first kind. The other kinds switch to the general
        // price unit in buttonTypeClick.
        textViewUnit.setText(R.string.releasenewcar_price_youhuidianshu_unit);

        // 确定
        JYHButton buttonOK = (JYHButton) findViewById(R.id.buttonOK);
        buttonOK.setButtonStyle(1, color1, color1, color1, color1, color2, 0xFFFFFF00,new float[]{0,0,5,5,5,5,0,0});
        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // With empty input the tap does nothing: no result is set and no tip is shown.
                    if (TextUtils.isEmpty(editText.getText().toString()) == false) {
                        // Text such as "12.5" becomes 12.5. Text that is not a number, such as
                        // "1.2.3", makes Double.valueOf throw, which goes to the catch below.
                        mPriceType.setPriceRel(Double.valueOf(editText.getText().toString()));

                        Intent intent = new Intent();
                        // Passing the bean as an extra requires BeanPriceTypeItem to be
                        // Serializable or Parcelable.
                        intent.putExtra(Key_ResultPriceType, mPriceType);
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                } catch (Exception e) {
                    Log.e("PriceType Error", e.toString());
                    CustomDialog.Builder b = new CustomDialog.Builder(PriceTypeEditActivity.this);
                    b.setTitle(R.string.dialog_title_tip);
                    b.setMessage(R.string.dialog_message_dataerrortip);
                    b.setNegativeButton(R.string.dialog_button_okknow, null);
                    b.create().show();
                }
            }
        });
    }

    private View.OnClickListener buttonTypeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing all four buttons before selecting the tapped one keeps exactly one kind
            // selected.
            buttonDianshu.setSelected(false);
            buttonYouhui.setSelected(false);
            buttonJiajia.setSelected(false);
            buttonZhijie.setSelected(false);
            v.setSelected(true);

            // This general unit applies to kinds 2 to 4. The first kind overrides it below with
            // its own unit.
            textViewUnit.setText(R.string.price_unit_text);

            // Each kind change allows decimal numbers only.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            // The final else gives code 4 to buttonZhijie, and to any other view that used this
            // listener.
            if (buttonDianshu.equals(v)) {
                textViewUnit.setText(R.string.releasenewcar_price_youhuidianshu_unit);
                mPriceType.setPriceType(1);
            } else if (buttonYouhui.equals(v)) {
                mPriceType.setPriceType(2);
            } else if (buttonJiajia.equals(v)) {
                mPriceType.setPriceType(3);
            } else{
                mPriceType.setPriceType(4);
            }
        }
    };
}
