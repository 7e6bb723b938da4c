/*
 * Lets the user pick one of four price types from a row of mutually exclusive buttons, type a
 * numeric amount, and hand both back to the calling screen. A single BeanPriceTypeItem created in
 * initFormStyle is the shared state: the type listener writes its type code, and the OK listener
 * writes the amount and returns the bean as a result extra. onCreate must run initFormStyle before
 * any click, because both listeners dereference the bean and the view fields that method assigns.
 */
package com.briririx.takeauto.app.companystorage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import cn.fendatra.midlibrary.widget.controls.JYHButton;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanPriceTypeItem;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.Util;

public class PriceTypeEditActivity extends BaseFormActivity {
    /**
     * Extra key under which the OK button puts the filled BeanPriceTypeItem into the result
     * intent.
     */
    public static final String Key_ResultPriceType = "Key_ResultPriceType";
    
    private BeanPriceTypeItem mPriceType;
    
    private JYHButton buttonDianshu;
    private JYHButton buttonYouhui;
    private JYHButton buttonJiajia;
    private JYHButton buttonZhijie;
    
    private EditText editText;
    private TextView textViewUnit;
    
    
    /**
     * Shared by all four type buttons, so selection stays exclusive: every button is cleared and
     * only the clicked view is selected again. Type codes map 1 to buttonDianshu, 2 to
     * buttonYouhui and 3 to buttonJiajia. Code 4 goes to any other view, which here can only be
     * buttonZhijie, since only these four get this listener.
     */
    private OnClickListener buttonTypeClick = new OnClickListener(){
        @Override
        public void onClick(View arg0) {
            buttonDianshu.setSelected(false);
            buttonYouhui.setSelected(false);
            buttonJiajia.setSelected(false);
            buttonZhijie.setSelected(false);
            
            arg0.setSelected(true);
            // The generic unit and the decimal number input are reset on every click, so switching
            // away from buttonDianshu restores them; only the buttonDianshu branch below overrides
            // the unit label.
            textViewUnit.setText(R.string.price_unit_text);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            if (buttonDianshu.equals(arg0)){
                textViewUnit.setText(R.string.releasenewcar_price_youhuidianshu_unit);
                mPriceType.setPriceType(1);
            }else{
                if (buttonYouhui.equals(arg0)){
                    mPriceType.setPriceType(2);
                }else if (buttonJiajia.equals(arg0)){
                    mPriceType.setPriceType(3);
                }else{
                    mPriceType.setPriceType(4);
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_pricetypeditactivity);
        Util.MyLog("Activity_Name", "-----------------PriceTypeEditActivity----------------", true);
        
        setFormTitle(R.string.releasenewcar_price_title);
        setLeftButtonVisible(View.VISIBLE);
        setLeftButtonOnDefaultClickListen();
        setRightButtonVisible(View.INVISIBLE);
        
        initFormStyle();
    }

    private void initFormStyle(){
        // Starts at code 1 so the bean agrees with buttonDianshu being preselected and with its
        // unit label set below. Without this, pressing OK before any type click would return
        // whatever type the bean holds by default.
        mPriceType = new BeanPriceTypeItem();
        mPriceType.setPriceType(1);
        int nNavBarTextColor = getResources().getColor(R.color.navbartextcolor);
        int nButtonStrokeOutColor = nNavBarTextColor;
        int nButtonFillInColor= Color.WHITE;
        int nButtonFillOutColor = nNavBarTextColor;
        int nButtonTextColor = nButtonFillInColor;
        
        buttonDianshu = (JYHButton)findViewById(R.id.buttonDianshu);
        // The corner arrays differ only in where the 5.0 values sit: buttonDianshu has them in the
        // first two and last two slots, buttonZhijie in the middle four, and the two middle
        // buttons have none.
        buttonDianshu.setButtonStyle(1, nButtonStrokeOutColor,
            nButtonStrokeOutColor, nButtonFillInColor,  nNavBarTextColor,
            nButtonFillOutColor, nButtonTextColor,
            new float[]{5.0f, 5.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 5.0f, 5.0f });
        buttonDianshu.setOnClickListener(buttonTypeClick);
        buttonDianshu.setSelected(true);
        
        buttonYouhui = (JYHButton)findViewById(R.id.buttonYouhui);
        buttonYouhui.setButtonStyle(1, nButtonStrokeOutColor,
            nButtonStrokeOutColor, nButtonFillInColor,  nNavBarTextColor,
            nButtonFillOutColor, nButtonTextColor,
            new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        buttonYouhui.setOnClickListener(buttonTypeClick);
        
        buttonJiajia = (JYHButton)findViewById(R.id.buttonJiajia);
        buttonJiajia.setButtonStyle(1, nButtonStrokeOutColor,
            nButtonStrokeOutColor, nButtonFillInColor,  nNavBarTextColor,
            nButtonFillOutColor, nButtonTextColor,
            new float[]{0, 0, 0, 0, 0, 0, 0, 0});

        buttonJiajia.setOnClickListener(buttonTypeClick);
        
        buttonZhijie = (JYHButton)findViewById(R.id.buttonZhijie);
        buttonZhijie.setButtonStyle(1, nButtonStrokeOutColor,
            nButtonStrokeOutColor, nButtonFillInColor,  nNavBarTextColor,
            nButtonFillOutColor, nButtonTextColor,
            new float[]{0.0f, 0.0f, 5.0f, 5.0f, 5.0f,
                5.0f, 0.0f, 0.0f });
        buttonZhijie.setOnClickListener(buttonTypeClick);
        
        editText = (EditText)findViewById(R.id.editText);
        textViewUnit = (TextView)findViewById(R.id.textViewUnit);
        // Matches the preselected buttonDianshu; the type listener replaces this label on later
        // clicks.
        textViewUnit.setText(R.string.releasenewcar_price_youhuidianshu_unit);
        
        JYHButton buttonOK = (JYHButton)findViewById(R.id.buttonOK);
        buttonOK.setButtonStyle(1, nButtonStrokeOutColor,
            nButtonStrokeOutColor, nButtonStrokeOutColor,  nButtonStrokeOutColor,
            nButtonFillInColor, Color.YELLOW,
            new float[]{0, 0, 5.0f, 5.0f, 5.0f,
                5.0f, 0, 0 });
        buttonOK.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Empty text does nothing and the screen stays open. Text such as "." makes
                // Double.valueOf throw NumberFormatException, which is caught to show the
                // data-error dialog instead of returning. Text "12.5" is stored as 12.5, and the
                // bean is returned with RESULT_OK.
                try {
                    if (!TextUtils.isEmpty(editText.getText().toString())){
                        mPriceType.setPriceRel(Double.valueOf(editText.getText().toString()));
                        Intent i=new Intent();
                        i.putExtra(Key_ResultPriceType, mPriceType);
                        PriceTypeEditActivity.this.setResult(RESULT_OK,i);
                        PriceTypeEditActivity.this.finish();
                    }
                } catch (Exception e) {
                    DialogTools.alertDialog(PriceTypeEditActivity.this, R.string.dialog_message_dataerrortip, null);
                }
            }
        });
    }
    
}
