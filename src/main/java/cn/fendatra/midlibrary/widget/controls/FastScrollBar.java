/*
 * Finds its data through the bound ListView's adapter, which must implement FastScrollBarAdapter
 * and may be wrapped by the list for headers or footers. The height between the paddings is split
 * evenly into one slot per keyword. onDraw puts a centred label in each slot. onTouchEvent maps
 * the touch Y to a slot, asks the adapter for that keyword's row and selects it. mTouchIndex links
 * the two methods: it highlights the touched label and shades the bar until the gesture ends.
 */
package cn.fendatra.midlibrary.widget.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.fendatra.midlibrary.CommonBase;

/**
 * Index bar beside a list: draws the list adapter's keywords from top to bottom; touching or
 * dragging over a keyword scrolls the list to the row the adapter gives for it.
 */
public class FastScrollBar extends View {

	/** Implemented by the bound list's adapter. */
	public interface FastScrollBarAdapter {
		/**
		 * Adapter row, not counting list headers, where the keyword's section starts.
		 */
		int getPosition(String keyword);

		String getKeyword(int index);

		int getKeywordLength();
	}

	private ListView mListView;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 when no finger is on the bar.
	 */
	private int mTouchIndex = -1;

	public FastScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void bindView(ListView listView) {
		mListView = listView;
		invalidate();
	}

	/** The list's adapter, unwrapped from the header/footer wrapper; null if it has no keywords. */
	private FastScrollBarAdapter getBarAdapter() {
		if (mListView == null) {
			return null;
		}
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// ListView wraps its adapter once headers or footers are added, so the real adapter is
			// taken out of the wrapper.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof FastScrollBarAdapter ? (FastScrollBarAdapter) adapter : null;
	}

	private float getItemHeight(FastScrollBarAdapter adapter) {
		// Example: 520 px of content and 26 keywords give 20 px per slot; callers check for zero
		// keywords before calling this.
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) adapter.getKeywordLength();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		FastScrollBarAdapter adapter = getBarAdapter();
		if (adapter == null || adapter.getKeywordLength() == 0) {
			return;
		}
		if (mTouchIndex >= 0) {
			canvas.drawColor(0x33000000);
		}
		float itemHeight = getItemHeight(adapter);
		// Text is 80% of a slot's height but never larger than 12 dp, so a short list keeps a
		// normal text size.
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, CommonBase.dipToPx(getContext(), 12)));
		for (int i = 0; i < adapter.getKeywordLength(); i++) {
			mPaint.setColor(i == mTouchIndex ? 0xFF1E64F0 : 0xFF666666);
			// The baseline sits at the slot's top plus half of (slot height + text size): with 20
			// px slots and 16 px text, it is 18 px below the slot's top.
			float y = getPaddingTop() + itemHeight * i + (itemHeight + mPaint.getTextSize()) / 2;
			canvas.drawText(adapter.getKeyword(i), getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		FastScrollBarAdapter adapter = getBarAdapter();
		if (adapter == null || adapter.getKeywordLength() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Slot under the finger, with a Y above or below the bar clamped to the first or last
			// keyword; with no top padding and 20 px slots, Y 45 gives slot 2.
			int index = (int) ((event.getY() - getPaddingTop()) / getItemHeight(adapter));
			index = Math.max(0, Math.min(adapter.getKeywordLength() - 1, index));
			// Only a change of slot scrolls the list, so moving within one slot does not select
			// the row again.
			if (index != mTouchIndex) {
				mTouchIndex = index;
				// setSelection counts header rows, which the adapter's position leaves out.
				mListView.setSelection(mListView.getHeaderViewsCount() + adapter.getPosition(adapter.getKeyword(index)));
				invalidate();
			}
			break;
		default:
			// Up, cancel and every other action end the gesture and clear the highlight.
			mTouchIndex = -1;
			invalidate();
			break;
		}
		// Consuming every event keeps the later MOVE and UP events coming to this view.
		return true;
	}
}
