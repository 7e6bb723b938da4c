/*
 * Builds a section header row: a light grey background with one 14sp grey title that wraps to its
 * text, inset by side and top margins. setCellData only sets that title and ignores isSingleView.
 */
package cn.fendatra.midlibrary.widget.filter;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

public class JYHFilterMenuCellGroup extends JYHFilterMenuCellBase {

	public JYHFilterMenuCellGroup(Context context) {
		super(context);
		
		initLinearLayout(context);
	}
	
	@SuppressWarnings("deprecation")
	private void initLinearLayout(Context context) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setBackgroundColor(0xfff0f0f0);
		
		AbsListView.LayoutParams paramsRoot = new  AbsListView.LayoutParams(
                  AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(paramsRoot);
		
		// The title is the only child view added to this row.
		mTextViewTitle = new TextView(context);
		mTextViewTitle.setTextSize(14);
		mTextViewTitle.setTextColor(0xff5a5a5a);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
        params.setMargins(CommonBase.dipToPx(context, 10),
        		CommonBase.dipToPx(context, 2),
        		CommonBase.dipToPx(context, 10),
        		CommonBase.dipToPx(context, 2));
        this.addView(mTextViewTitle, params);

	}
	
	/**
	 * Only the title is filled; the other base-class views stay null for this cell, so callers
	 * must not rely on them.
	 */
	public void setCellData(JYHFilterMenuItem menuItem, Boolean isSingleView){
		mTextViewTitle.setText(menuItem.getItemTitle());
	}
}
