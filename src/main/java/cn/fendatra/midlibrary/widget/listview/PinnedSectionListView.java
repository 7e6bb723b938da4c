/*
 * Draws a copy of the nearest section row above the first visible row on top of the list. The
 * internal scroll listener calls updatePinnedView on every scroll. updatePinnedView finds that
 * section, builds or reuses a view for it through the adapter's getView, measures and lays it out
 * by hand, and works out how far the next section row pushes it up. dispatchDraw paints it after
 * the rows. A data set observer on the adapter clears the cached position so the next scroll
 * rebuilds the view.
 */
package cn.fendatra.midlibrary.widget.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the row of the current section (a view type the PinnedSectionListAdapter
 * pins) drawn at its top while scrolling; the next section pushes it up. The list watches its own
 * scrolling and hands every scroll event on to the listener set with setOnScrollListener.
 */
public class PinnedSectionListView extends ListView {

	/** Adapter whose pinned view types stay at the top; none unless isItemViewTypePinned says so. */
	public static abstract class PinnedSectionListAdapter extends BaseAdapter {
		public boolean isItemViewTypePinned(int viewType) {
			return false;
		}
	}

	/**
	 * The outside listener; every scroll event is passed on to it before the pinned row is
	 * updated.
	 */
	private OnScrollListener mDelegateScrollListener;
	private View mPinnedView;
	/**
	 * Adapter position of the section shown in mPinnedView; -1 forces the next update to call
	 * getView again.
	 */
	private int mPinnedPosition = -1;
	private int mPinnedType = -1;
	/**
	 * Zero or negative; the pinned row is drawn this many pixels above the top padding.
	 */
	private int mPinnedOffset = 0;

	private final OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mDelegateScrollListener != null) {
				mDelegateScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mDelegateScrollListener != null) {
				mDelegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			updatePinnedView(firstVisibleItem, visibleItemCount);
		}
	};

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mPinnedPosition = -1;
		}

		@Override
		public void onInvalidated() {
			mPinnedPosition = -1;
		}
	};

	public PinnedSectionListView(Context context) {
		super(context);
		// Calls the parent method directly, because the override below only stores a delegate;
		// this keeps the internal listener installed for the list's lifetime.
		super.setOnScrollListener(mScrollListener);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(mScrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mDelegateScrollListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (getPinnedAdapter() != null) {
			// Unregisters from the old adapter before super replaces it, since getAdapter returns
			// the new one afterwards.
			getPinnedAdapter().unregisterDataSetObserver(mDataObserver);
		}
		mPinnedView = null;
		mPinnedPosition = -1;
		super.setAdapter(adapter);
		if (getPinnedAdapter() != null) {
			getPinnedAdapter().registerDataSetObserver(mDataObserver);
		}
	}

	private PinnedSectionListAdapter getPinnedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// Rows passed through a header wrapper still reach the section adapter this way.
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
	}

	/** Header and footer rows have a negative type and are never pinned. */
	private boolean isPinned(int position) {
		int type = getAdapter().getItemViewType(position);
		return type >= 0 && getPinnedAdapter().isItemViewTypePinned(type);
	}

	private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
		int section = -1;
		if (getPinnedAdapter() != null && visibleItemCount > 0) {
			// Walks backwards from the first visible row, so the row pinned is the last section at
			// or above the top.
			for (int i = firstVisibleItem; i >= 0 && section < 0; i--) {
				if (isPinned(i)) {
					section = i;
				}
			}
		}
		if (section < 0) {
			if (mPinnedView != null) {
				mPinnedView = null;
				mPinnedPosition = -1;
				invalidate();
			}
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// A width change rebuilds the view, because the view was laid out for the old width.
		if (section != mPinnedPosition || mPinnedView == null || mPinnedView.getWidth() != width) {
			int type = getAdapter().getItemViewType(section);
			// The old view is passed as the view to reuse only when it has the same view type,
			// since getView may recycle it.
			mPinnedView = getAdapter().getView(section, type == mPinnedType ? mPinnedView : null, this);
			mPinnedType = type;
			mPinnedPosition = section;
			ViewGroup.LayoutParams lp = mPinnedView.getLayoutParams();
			if (lp == null) {
				// The view is used again for the next section, and a view without params cannot relayout.
				lp = generateDefaultLayoutParams();
				mPinnedView.setLayoutParams(lp);
			}
			// A fixed height in the params is kept; otherwise the row takes the height it needs.
			int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
		}
		// The next section's row pushes the pinned row up as it reaches it.
		mPinnedOffset = 0;
		for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount; i++) {
			if (isPinned(i)) {
				int top = getChildAt(i - firstVisibleItem).getTop() - getPaddingTop();
				// Example: a pinned row 40 high and the next section 30 below the top padding give
				// -10, so the pinned row is drawn 10 pixels higher; at 40 or more the offset stays
				// 0.
				mPinnedOffset = Math.min(0, top - mPinnedView.getHeight());
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the pinned row lies over the list rows.
		super.dispatchDraw(canvas);
		if (mPinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
			mPinnedView.draw(canvas);
			canvas.restore();
		}
	}
}
