/*
 * Builds a tab indicator in code: a RelativeLayout with a one-pixel divider along its top, a
 * centered column holding an icon above a title, and a small tip badge at the top right that
 * starts hidden. The constructor calls setDefaultStyle, so every child view exists before any
 * setter runs. The title's text color switches between two colors according to the selected state,
 * which the tab host sets on its indicators. The setters only swap the icon, the title text, and
 * the tip's colors, background and visibility.
 */
package com.briririx.takeauto;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

public class TabSpecView extends RelativeLayout {

	private ImageView imageViewIcon = null;
	private TextView textViewTitle = null;
	private TextView textViewTip = null;

	private Context context = null;

	public TabSpecView(Context context) {
		super(context);
		this.context = context;
		this.setDefaultStyle();
	}

	public void setDefaultStyle() {

		// dipToPx turns dp into pixels for this screen; the second value is 25 dp, and it gives
		// the icon's width and height.
		final int intSize10 = CommonBase.dipToPx(context, 10);
		final int intSize32 = CommonBase.dipToPx(context, 25);

		LinearLayout.LayoutParams params = null;

		// Weight 1 lets every tab take an equal share of the width when the parent is a
		// LinearLayout, as the TabWidget is.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		this.setLayoutParams(params);

		this.setBackgroundColor(this.getResources().getColor(R.color.navbarbackcolor));

		ImageView imageLine = new ImageView(context);
		imageLine.setBackgroundColor(this.getResources().getColor(R.color.listviewdividercolor));

		RelativeLayout.LayoutParams paramsRelative = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		paramsRelative.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		paramsRelative.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		this.addView(imageLine, paramsRelative);

		LinearLayout layoutImageTextRoot = new LinearLayout(context);
		layoutImageTextRoot.setOrientation(LinearLayout.VERTICAL);
		layoutImageTextRoot.setGravity(Gravity.CENTER_HORIZONTAL);

		paramsRelative = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsRelative.setMargins(0, intSize10, 0, intSize10);
		paramsRelative.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.addView(layoutImageTextRoot, paramsRelative);

		imageViewIcon = new ImageView(context);
		params = new LinearLayout.LayoutParams(intSize32, intSize32);
		layoutImageTextRoot.addView(imageViewIcon, params);

		textViewTitle = new TextView(context);
		textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		textViewTitle.setTextSize(14);

		// The first matching state set wins: idle tabs get the first color and the selected tab
		// the second.
		ColorStateList cslTextColor = new ColorStateList(new int[][] {
				new int[] { -android.R.attr.state_selected }, new int[] { android.R.attr.state_selected } },
				new int[] { 0xff7d8393, 0xff96c9da });

		textViewTitle.setTextColor(cslTextColor);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutImageTextRoot.addView(textViewTitle, params);

		textViewTip = new TextView(context);
		paramsRelative = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsRelative.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		paramsRelative.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		// The right margin is intSize10/2 + intSize10 in integer math; for example 30 px gives 15
		// + 30 = 45 px, and 25 px gives 12 + 25 = 37 px.
		paramsRelative.setMargins(0, intSize10, intSize10 / 2 + intSize10, 0);
		// The minimum size of 6 dp keeps the badge visible even with tiny text or none.
		textViewTip.setMinHeight(CommonBase.dipToPx(context, 6));
		textViewTip.setMinWidth(CommonBase.dipToPx(context, 6));
		textViewTip.setTextSize(5);
		textViewTip.setBackgroundResource(R.drawable.shape_rect_tabtip);
		textViewTip.setTextColor(Color.WHITE);
		// The badge is hidden at first and appears only after setTabTipVisibility is called.
		textViewTip.setVisibility(View.INVISIBLE);
		this.addView(textViewTip, paramsRelative);
	}

	public void setTabIcon(Drawable drawable) {
		if (imageViewIcon != null)
			imageViewIcon.setImageDrawable(drawable);
	}

	public void setTabTitleText(String strTitle) {
		if (textViewTitle != null)
			textViewTitle.setText(strTitle);
	}

	public void setTabTitleColor(ColorStateList cslColor) {
		if (textViewTitle != null)
			textViewTitle.setTextColor(cslColor);
	}

	public void setTabTipBackground(Drawable drawable) {
		if (textViewTip != null)
			textViewTip.setBackgroundDrawable(drawable);
	}

	public void setTabTipColor(ColorStateList cslColor) {
		if (textViewTip != null)
			textViewTip.setTextColor(cslColor);
	}

	public void setTabTipVisibility(int visibility) {
		if (textViewTip != null)
			textViewTip.setVisibility(visibility);
	}
}
