/*
 * Lets the user enter a price for a car item passed in through the Key_SeekCarEO extra, plus a
 * remark and a contact phone, and returns them to the caller as result extras. onCreate reads the
 * item and picks a mode from its reference price. initFormStyle then builds the screen for that
 * mode and wires the OK button, and in normal mode the four price-type buttons as well. mPriceType
 * is shared state: the mode sets its starting type, buttonTypeClick changes the type, and the OK
 * handler fills in the parsed amount and returns it.
 */
package com.briririx.takeauto.app.seekcar;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fendatra.midlibrary.widget.controls.JYHButton;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanPriceTypeItem;
import com.briririx.takeauto.bean.BeanSeekCarItem;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.Util;

public class SeekCarPriceTypeEditActivity extends BaseFormActivity {
	// 操作类型
	public static final String Key_OperType = "Key_OperType";
	// 0导入型;1修改型
	public static final int OperType_Import = 0;
	/**
	 * onCreate picks between these from the item's reference price: exactly 0 gives
	 * OperType_Import, and any other value, such as 35.8 or a negative number, gives
	 * OperType_Normal.
	 */
	public static final int OperType_Normal = 1;
	// 传入车源的参数
	public static final String Key_SeekCarEO = "Key_SeekCarEO";
	// 传出的参数
	// 传出价格类型信息
	public static final String Key_ResultPriceType = "Key_ResultPriceType";
	// 传出车源备注信息
	public static final String Key_ResultPriceRemark = "Key_ResultPriceRemark";
	// 传出联系电话
	public static final String Key_ResultPhoneNum = "Key_ResultPhoneNum";
	// 操作类型
	private int operType = 0;
	// 车源名字
	private TextView textViewSeekCarTitle;
	// 车源价格
	private EditText editText;
	// 车源备注
	private EditText editTextRemark;
	// 联系人电话
	private EditText editTextPhoneNum;
	// 车源价格转化的单位
	private TextView textViewUnit;
	// 参考价格
	private TextView textViewSeekCarPricePrefrence;
	// 车源选择按钮
	private JYHButton buttonDianshu;
	/**
	 * These four fields are assigned only in normal mode, and buttonTypeClick reads all of them,
	 * so that listener may be attached only in that branch.
	 */
	private JYHButton buttonYouhui;
	private JYHButton buttonJiajia;
	private JYHButton buttonZhijie;
	// 车源拷贝数据
	private BeanSeekCarItem mSeekCar;
	// 车源价格类型
	private BeanPriceTypeItem mPriceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seekcarpricetypeedit);

		Util.MyLog("Activity_Name",
				"-----------------SeekCarPriceTypeEditActivity----------------", true);

		// 弹出框标题显示
		setFormTitle(R.string.releasenewcar_price_title);
		// 左边按钮显示并使用默认点击行为
		this.setLeftButtonVisible(View.VISIBLE);
		this.setLeftButtonOnDefaultClickListen();
		// 右边按钮不显示
		this.setRightButtonVisible(View.INVISIBLE);
		// 获取到车源的信息
		mSeekCar = (BeanSeekCarItem) this.getIntent().getSerializableExtra(
				SeekCarPriceTypeEditActivity.Key_SeekCarEO);
		// The Key_SeekCarEO extra must be present, because a missing extra yields null and this
		// call would then throw before the screen is built.
		if (mSeekCar.getPriceReference() == 0) {
			operType = OperType_Import;
		} else {
			operType = OperType_Normal;
		}

		// UI界面初始化
		initFormStyle();
	}

	/**
	 * UI界面初始化
	 */
	private void initFormStyle() {
		// 初始化价格的格式
		mPriceType = new BeanPriceTypeItem();

		int navbarColor = getResources().getColor(R.color.navbartextcolor);
		int navtextColor = 0xffffffff;

		// 参考价格显示
		textViewSeekCarPricePrefrence = ((TextView) findViewById(R.id.textViewSeekCarPricePerfrence));
		// 车源价格转化的单位
		textViewUnit = (TextView) findViewById(R.id.textViewUnit);
		// 判断形式
		if (operType == OperType_Normal) {
			// 价格格式类型默认为“优惠点数/万”,1
			mPriceType.setPriceType(1);
			// 操作类型为，修改型，显示，价格格式填写部分
			((View) findViewById(R.id.layoutButton)).setVisibility(View.VISIBLE);
			// 点数按钮的配置
			buttonDianshu = (JYHButton) findViewById(R.id.buttonDianshu);
			buttonDianshu.setButtonStyle(1, navbarColor, navbarColor, navtextColor,
					navbarColor, navbarColor, navtextColor, new float[] { 5.0f,
							5.0f, 0f, 0f, 0, 0, 5, 5 });
			buttonDianshu.setOnClickListener(this.buttonTypeClick);
			// Selecting Dianshu at start matches the initial price type 1, so the highlighted
			// button and mPriceType agree before any click.
			buttonDianshu.setSelected(true);
			// 优惠金额按钮的配置
			buttonYouhui = (JYHButton) findViewById(R.id.buttonYouhui);
			buttonYouhui.setButtonStyle(1, navbarColor, navbarColor, navtextColor,
					navbarColor, navbarColor, navtextColor, new float[] { 0f,
							0f, 0f, 0f, 0, 0, 0, 0 });
			buttonYouhui.setOnClickListener(this.buttonTypeClick);
			// 加价金额按钮的配置
			buttonJiajia = (JYHButton) findViewById(R.id.buttonJiajia);
			buttonJiajia.setButtonStyle(1, navbarColor, navbarColor, navtextColor,
					navbarColor, navbarColor, navtextColor, new float[] { 0f,
							0f, 0F, 0f, 0, 0, 0, 0 });
			buttonJiajia.setOnClickListener(this.buttonTypeClick);
			// 直接价格按钮的配置
			buttonZhijie = (JYHButton) findViewById(R.id.buttonZhijie);
			buttonZhijie.setButtonStyle(1, navbarColor, navbarColor,navtextColor,
					navbarColor, navbarColor, navtextColor, new float[] { 0f,
							0f, 5, 5, 5, 5, 0, 0 });
			buttonZhijie.setOnClickListener(this.buttonTypeClick);
			
			textViewUnit.setText(R.string.releasenewcar_price_youhuidianshu_unit);
		} else {
			// 导入型:"直接输入价格"
			// 默认:直接价格
			mPriceType.setPriceType(4);
			// Import mode hides the reference price here, and the check below keeps it hidden,
			// since this mode is chosen only when the reference price is 0.
			textViewSeekCarPricePrefrence.setVisibility(View.GONE);
			// 操作类型为，导入型，隐藏，价格格式填写部分
			((View) findViewById(R.id.layoutButton)).setVisibility(View.GONE);
			// 单位转化为"万"
			textViewUnit.setText(R.string.price_unit_text);
		}
		// 车源价格
		editText = ((EditText) findViewById(R.id.editText));
		// 车源名字
		textViewSeekCarTitle = ((TextView) findViewById(R.id.textViewSeekCarTitle));
		// 车源备注信息
		editTextRemark = ((EditText) findViewById(R.id.editTextSeekCarRemark));
		// 联系电话,默认为本人电话
		editTextPhoneNum = ((EditText) findViewById(R.id.editTextPhoneNum));
		// The phone is only prefilled; whatever the user leaves in the field is returned as typed,
		// without checks.
		editTextPhoneNum.setText(SelfPersonInfo.PersonUserEO().getPhone());
		// 车源名字
		textViewSeekCarTitle.setText(mSeekCar.getTitleShow());
		// 如果参考车价存在,显示参考车价
		if (mSeekCar.getPriceReference() > 0) {
			// The reference price is passed as a double, so the format string from resources must
			// use a placeholder that accepts a floating-point value.
			textViewSeekCarPricePrefrence.setText(String.format(getResources()
					.getString(R.string.price_zhidao_text), mSeekCar
					.getPriceReference()));
			textViewSeekCarPricePrefrence.setVisibility(View.VISIBLE);
		} else {
			textViewSeekCarPricePrefrence.setVisibility(View.GONE);
		}
		// 设置确定按钮
		JYHButton buttonOK = (JYHButton) findViewById(R.id.buttonOK);
		buttonOK.setButtonStyle(1, navbarColor, navbarColor,
				navbarColor, navbarColor, 0xffffffff, 0xffffff00, new float[] {
						0f, 0f, 5.0f, 5.0f, 5.0f, 5.0f, 0f, 0f });
		buttonOK.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// An empty price field makes the click do nothing: no result and no message,
					// and the screen stays open. Other text goes to Double.valueOf, so "12.5"
					// becomes 12.5, while "abc" or only spaces throw NumberFormatException and
					// reach the catch below.
					if (!TextUtils.isEmpty(editText.getText().toString())) {
						// 传出有车价的信息
						mPriceType.setPriceRel(Double.valueOf(editText.getText().toString()));
						
						Intent intent = new Intent();
						intent.putExtra(SeekCarPriceTypeEditActivity.Key_ResultPriceType, mPriceType);
						intent.putExtra(
								SeekCarPriceTypeEditActivity.Key_ResultPriceRemark,
								editTextRemark.getText().toString());
						intent.putExtra(
								SeekCarPriceTypeEditActivity.Key_ResultPhoneNum,
								editTextPhoneNum.getText().toString());
						// setResult comes before finish so the caller receives RESULT_OK with
						// these extras; the chosen type and the amount travel together in
						// mPriceType.
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (Exception e) {
					// A parse or result failure is logged and shown as a data-error dialog, and
					// the screen stays open for correction.
					Log.e("PriceType Error", e.toString());
					DialogTools.alertDialog(SeekCarPriceTypeEditActivity.this,
							R.string.dialog_message_dataerrortip);
				}
			}
		});
	}

	/** 价格类型按钮的点击行为 */
	private View.OnClickListener buttonTypeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 设置一共四个按钮非点击状态
			buttonDianshu.setSelected(false);
			buttonYouhui.setSelected(false);
			buttonJiajia.setSelected(false);
			buttonZhijie.setSelected(false);
			// 设置点击按钮为点击状态
			v.setSelected(true);
			// 默认单位为"万"
			textViewUnit.setText(R.string.price_unit_text);
			// 默认输入法类型
			editText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);

			// The unit and input type are reset on every click, so only the points branch sets the
			// unit again. Any view other than the first three falls to type 4; clicking Jiajia,
			// for example, gives type 3 with the default unit.
			if (buttonDianshu.equals(v)) {
				// 点数
				textViewUnit.setText(R.string.releasenewcar_price_youhuidianshu_unit);
				// 价格类型为1
				mPriceType.setPriceType(1);
			} else if (buttonYouhui.equals(v)) {
				// 优惠金额类型
				mPriceType.setPriceType(2);
			} else if (buttonJiajia.equals(v)) {
				// 加价金额类型
				mPriceType.setPriceType(3);
			} else {
				// 直接值(默认的)
				mPriceType.setPriceType(4);
			}
		}
	};
}
