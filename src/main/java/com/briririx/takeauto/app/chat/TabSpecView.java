/*
 * Builds one tab cell entirely in code. A centred vertical column holds an icon and, for titled
 * tabs, a title under it. A small badge text is pinned to the top-right corner and starts
 * invisible. isHaveTitle decides the layout: titled tabs get a 25dp icon with a title, untitled
 * ones a 45dp icon and no title view. The setters skip null views, so title calls on an untitled
 * tab do nothing.
 */
package com.briririx.takeauto.app.chat;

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

import com.briririx.takeauto.R;

public class TabSpecView extends RelativeLayout {

	private ImageView imageViewIcon;
	private TextView textViewTitle;
	private TextView textViewTip;
	private Context context;
	/**
	 * setDefaultStyle reads this flag, so it must be assigned before that method runs.
	 */
	private boolean isHaveTitle = true;

	public TabSpecView(Context _context, boolean isTitle) {
		super(_context);

		context = _context;
		this.isHaveTitle = isTitle;

		// context and isHaveTitle are set first because setDefaultStyle reads both.
		setDefaultStyle();
	}

	public TabSpecView(Context _context, boolean isTitle, boolean msgTab) {
		super(_context);

		context = _context;
		this.isHaveTitle = isTitle;

		setDefaultStyle();
	}

	/**
	 * Each call creates and adds a new set of child views; the constructors call it exactly once.
	 */
	public void setDefaultStyle() {

		int intMargin = CommonBase.dipToPx(context, 10);
		int intMarginRight = CommonBase.dipToPx(context, 10);
		int intIconSize = CommonBase.dipToPx(context, 25);
		int intMiddleIconSize = CommonBase.dipToPx(context, 45);
		LinearLayout.LayoutParams paramRoot;

		// The weight only takes effect inside a LinearLayout parent; with weight 1 on every tab,
		// sibling tabs share the row's space equally.
		paramRoot = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramRoot.weight = 1;
		setLayoutParams(paramRoot);
		setBackgroundColor(getResources().getColor(R.color.navbarbackcolor));

		LinearLayout layoutImageTextRoot = new LinearLayout(context);
		layoutImageTextRoot.setOrientation(LinearLayout.VERTICAL);
		layoutImageTextRoot.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams paramImageTextRoot = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The 10dp margins above and below the column, plus the icon and title, set the tab's
		// height.
		paramImageTextRoot.setMargins(0, intMargin, 0, intMargin);
		paramImageTextRoot.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(layoutImageTextRoot, paramImageTextRoot);

		imageViewIcon = new ImageView(context);
		if (isHaveTitle) {
			LinearLayout.LayoutParams paramImageViewIcon = new LinearLayout.LayoutParams(intIconSize, intIconSize);
			layoutImageTextRoot.addView(imageViewIcon, paramImageViewIcon);
		} else {

			LinearLayout.LayoutParams paramImageViewIcon = new LinearLayout.LayoutParams(intMiddleIconSize, intMiddleIconSize);
			layoutImageTextRoot.addView(imageViewIcon, paramImageViewIcon);

		}

		// textViewTitle is created only here, so for an untitled tab it stays null and the title
		// setters skip it.
		if (isHaveTitle) {
			textViewTitle = new TextView(context);
			textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);
			textViewTitle.setTextSize(14);
			// The minus sign on state_selected makes that spec match when the view is not
			// selected. The title is grey when unselected and blue when selected.
			ColorStateList colorStateTitle = new ColorStateList(
					new int[][] { new int[] { -android.R.attr.state_selected }, new int[] { android.R.attr.state_selected } }, new int[] {
							0xff7d8393, 0xff0f8adf });
			textViewTitle.setTextColor(colorStateTitle);
			LinearLayout.LayoutParams paramTextViewTitle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutImageTextRoot.addView(textViewTitle, paramTextViewTitle);
		}

		textViewTip = new TextView(context);

		RelativeLayout.LayoutParams paramTextViewTip = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramTextViewTip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		paramTextViewTip.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		// The right inset is 10/2 + 10 = 15dp, which keeps the badge 15dp in from the right edge
		// and 10dp below the top.
		paramTextViewTip.setMargins(0, intMargin, intMarginRight / 2 + intMargin, 0);
		// A minimum of 16dp on each side keeps a one-character badge from shrinking below that
		// size.
		textViewTip.setMinHeight(CommonBase.dipToPx(context, 16));
		textViewTip.setMinWidth(CommonBase.dipToPx(context, 16));
		textViewTip.setTextSize(11);
		textViewTip.setGravity(Gravity.CENTER);
		textViewTip.setBackgroundResource(R.drawable.shape_rect_tabtip);
		textViewTip.setTextColor(Color.WHITE);
		// INVISIBLE keeps the badge's layout slot; callers show it through setTabTipVisibility or
		// the returned view.
		textViewTip.setVisibility(View.INVISIBLE);

		addView(textViewTip, paramTextViewTip);

	}

	/**
	 * Returns the badge view so callers can set its text, for example a count, directly.
	 */
	public TextView getTextViewTip() {
		return textViewTip;
	}

	public void setTabIcon(Drawable drawable) {
		if (imageViewIcon != null)
			imageViewIcon.setImageDrawable(drawable);
	}

	public void setTabTitleText(String strTitle) {
		if (textViewTitle != null)
			textViewTitle.setText(strTitle);
	}

	public void setTabTitleColor(ColorStateList color) {
		if (textViewTitle != null)
			textViewTitle.setTextColor(color);
	}

	public void setTabTipBackground(Drawable drawable) {
		if (textViewTip != null)
			textViewTip.setBackgroundDrawable(drawable);
	}

	public void setTabTipColor(ColorStateList color) {
		if (textViewTip != null)
			textViewTip.setTextColor(color);
	}

	public void setTabTipVisibility(int visibility) {
		if (textViewTip != null)
			textViewTip.setVisibility(visibility);
	}

}
