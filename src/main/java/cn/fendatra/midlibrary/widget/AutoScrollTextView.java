/*
 * TextView whose init decides once, from the text present at that call, whether to scroll as a
 * marquee or end with an ellipsis; after a text change, init must be called again.
 */
package cn.fendatra.midlibrary.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * One-line title that scrolls sideways without end when its text is wider than it can show.
 */
public class AutoScrollTextView extends TextView {

	public AutoScrollTextView(Context context) {
		super(context);
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Measures the current text against the view's width (the screen's before layout) and starts
	 * the scroll when the text is wider; a text that fits stands still.
	 */
	public void init(WindowManager windowManager) {
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Before layout getWidth is 0, so the screen width stands in, and padding is then ignored.
		int width = getWidth() > 0 ? getWidth() - getPaddingLeft() - getPaddingRight() : dm.widthPixels;
		boolean scroll = getPaint().measureText(getText().toString()) > width;
		setSingleLine(true);
		setEllipsize(scroll ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
		// -1 repeats the marquee without limit; the marquee only runs while the view is selected,
		// which setSelected(scroll) decides.
		setMarqueeRepeatLimit(-1);
		setSelected(scroll);
	}
}
