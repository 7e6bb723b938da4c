/*
 * Base row view for the filter menu: it holds references to a title, details, count and arrow view
 * that subclasses create, and exposes them through getters and setters. setCellData is an empty
 * hook that each subclass overrides to fill its views from a JYHFilterMenuItem.
 */
package cn.fendatra.midlibrary.widget.filter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JYHFilterMenuCellBase extends LinearLayout {
	/**
	 * Subclasses create only the views they need, e.g. the group cell sets only the title, so any
	 * of these may be null.
	 */
	protected TextView mTextViewTitle;
	protected TextView mTextViewDetails;
	protected TextView mTextViewNum;
	protected ImageView mImageViewMore;

	public JYHFilterMenuCellBase(Context context) {
		super(context);
	}

	public void setCellData(JYHFilterMenuItem menuItem, Boolean isSingleView) {
	}

	/**
	 * 标题
	 * 
	 * @return
	 */
	public TextView getTextViewTitle() {
		return mTextViewTitle;
	}

	/**
	 * 标题
	 */
	public void setTextViewTitle(TextView mTextViewTitle) {
		this.mTextViewTitle = mTextViewTitle;
	}

	/**
	 * 属性值
	 * 
	 * @return
	 */
	public TextView getTextViewDetails() {
		return mTextViewDetails;
	}

	/**
	 * 属性值
	 */
	public void setTextViewDetails(TextView mTextViewDetails) {
		this.mTextViewDetails = mTextViewDetails;
	}

	/**
	 * 数量
	 * 
	 * @return
	 */
	public TextView getTextViewNum() {
		return mTextViewNum;
	}

	/**
	 * 数量
	 */
	public void setTextViewNum(TextView mTextViewNum) {
		this.mTextViewNum = mTextViewNum;
	}

	/**
	 * 更多
	 * 
	 * @return
	 */
	public ImageView getImageViewMore() {
		return mImageViewMore;
	}

	/**
	 * 更多
	 */
	public void setImageViewMore(ImageView mImageViewMore) {
		this.mImageViewMore = mImageViewMore;
	}
}
