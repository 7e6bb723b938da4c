/*
 * Builds the main filter row: a weighted text block holding a centred title above a smaller
 * details line, then a count label and a small arrow image on the right. setCellData fills title,
 * count and details from a JYHFilterMenuItem and switches layout by isSingleView. In single mode
 * the details line is removed and the arrow hidden; otherwise the details show and the row gets a
 * selection background.
 */
package cn.fendatra.midlibrary.widget.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.R;

public class JYHFilterMenuCellMain extends JYHFilterMenuCellBase {

	public JYHFilterMenuCellMain(Context context) {
		super(context);
		
		initLinearLayout(context);
	}
	
	@SuppressWarnings("deprecation")
	private void initLinearLayout(Context context) {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		AbsListView.LayoutParams paramsRoot = new  AbsListView.LayoutParams(
                  AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(paramsRoot);
		
		// The text block takes weight 1 so it absorbs all width left after the count and arrow;
		// children are added in row order: text block, count, arrow.
		LinearLayout layoutText = new LinearLayout(context);
		layoutText.setOrientation(LinearLayout.VERTICAL);
		layoutText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(CommonBase.dipToPx(context, 10),
        		CommonBase.dipToPx(context, 10),
        		CommonBase.dipToPx(context, 10),
        		CommonBase.dipToPx(context, 10));
        params.weight = 1;
		this.addView(layoutText, params);
		
		mTextViewNum = new TextView(context);
		mTextViewNum.setTextSize(10);
		mTextViewNum.setTextColor(0xff000000);
		mTextViewNum.setGravity(Gravity.RIGHT);
		mTextViewNum.setMinWidth(CommonBase.dipToPx(context, 30));
		// The count label starts GONE; setCellData updates its text without changing that.
		mTextViewNum.setVisibility(View.GONE);
		
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
        this.addView(mTextViewNum, params1);
        
        mImageViewMore = new ImageView(context);
        mImageViewMore.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageViewMore.setImageResource(R.drawable.cell_more);
        
        // Fixed 7 by 13 dp arrow, scaled with FIT_XY to fill that box exactly.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
        		CommonBase.dipToPx(context, 7),
        		CommonBase.dipToPx(context, 13)
        		);
        params2.setMargins(CommonBase.dipToPx(context, 10),
        		0,
        		CommonBase.dipToPx(context, 10),
        		0);
        this.addView(mImageViewMore, params2);
		
		mTextViewTitle = new TextView(context);
		mTextViewTitle.setGravity(Gravity.CENTER);
		mTextViewTitle.setTextSize(14);
		mTextViewTitle.setTextColor(0xff000000);
		
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Title and details go into the text block, which is already placed in the row, so they
        // stack vertically inside it.
        layoutText.addView(mTextViewTitle, params3);
        
        mTextViewDetails = new TextView(context);
        mTextViewDetails.setGravity(Gravity.CENTER);
        // Long detail text is shortened in the middle with an ellipsis.
        mTextViewDetails.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mTextViewDetails.setTextSize(10);
        mTextViewDetails.setTextColor(0xff8a8a8a);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutText.addView(mTextViewDetails, params4);
        
	}
	
	public void setCellData(JYHFilterMenuItem menuItem, Boolean isSingleView) {
		mTextViewTitle.setText(menuItem.getItemTitle());
		mTextViewNum.setText(menuItem.getItemCount());
		// With no current child the details show the fixed label "全部"; otherwise they show the
		// child's title.
		mTextViewDetails.setText(menuItem.getCurChild() == null? "全部": menuItem.getCurChild().getItemTitle());
		
		// isSingleView is unboxed here, so a null value throws NullPointerException. INVISIBLE
		// hides the arrow but keeps its space.
		if (isSingleView) {
			mTextViewDetails.setVisibility(View.GONE);
			mImageViewMore.setVisibility(View.INVISIBLE);
		} else {
			mTextViewDetails.setVisibility(View.VISIBLE);
			mImageViewMore.setVisibility(View.GONE);
			
			// Only the selected state maps to white; in any other state no drawable matches, so
			// the background is empty.
			StateListDrawable drawable = new StateListDrawable();  
			drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.WHITE));
			this.setBackgroundDrawable(drawable);
		}
	}
}
