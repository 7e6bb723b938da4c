/*
 * Builds a list-row cell with a multi-line title and a grey right-aligned remark, splitting the
 * row width 3:1 between them. setCellData copies the item's title and remark into these two views.
 */
package cn.fendatra.midlibrary.widget.filter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

public class JYHFilterMenuCellDetail extends JYHFilterMenuCellBase {

	public JYHFilterMenuCellDetail(Context context) {
		super(context);
		
		initLinearLayout(context);
	}
	
	@SuppressWarnings("deprecation")
	private void initLinearLayout(Context context) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		AbsListView.LayoutParams paramsRoot = new  AbsListView.LayoutParams(
                  AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// With weightSum 4 and zero base widths, the space left after margins is split by weight,
		// 3 for the title and 1 for the remark, e.g. 400px gives 300 and 100.
		this.setWeightSum(4f);
		this.setLayoutParams(paramsRoot);
		
		
		mTextViewTitle = new TextView(context);
		// setTextSize without a unit takes sp; the margins below are passed through
		// CommonBase.dipToPx.
		mTextViewTitle.setTextSize(10);
		mTextViewTitle.setTextColor(0xFF000000);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);  
		params.weight = 3;
        params.setMargins(CommonBase.dipToPx(context, 20),
        		CommonBase.dipToPx(context, 10),
        		CommonBase.dipToPx(context, 10),
        		CommonBase.dipToPx(context, 10));
        mTextViewTitle.setSingleLine(false);
        this.addView(mTextViewTitle, params);
        
        mTextViewNum = new TextView(context);
		mTextViewNum.setGravity(Gravity.RIGHT);
		mTextViewNum.setTextSize(10);
		mTextViewNum.setTextColor(0xff8a8a8a);
		
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);  
		params1.weight = 1;
        params1.setMargins(0, 0,
        		CommonBase.dipToPx(context, 10),
        		0);
        mTextViewNum.setSingleLine(true);
        this.addView(mTextViewNum, params1);

	}
	
	public void setCellData(JYHFilterMenuItem menuItem, Boolean isSingleView){
		mTextViewTitle.setText(menuItem.getItemTitle());
		// An empty or null remark is written as an empty string so no earlier text stays on the
		// cell.
		if (TextUtils.isEmpty(menuItem.getRemark()) || menuItem.getRemark().equals(null)) {
			mTextViewNum.setText("");
		} else {
			mTextViewNum.setText(menuItem.getRemark());
		}
	}
}
