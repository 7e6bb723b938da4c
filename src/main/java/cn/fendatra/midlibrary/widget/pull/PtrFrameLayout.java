/*
 * Touch input and a per-frame animator share one position store: dispatchTouchEvent and
 * ScrollRunner never move views themselves but call movePos. movePos offsets header and content by
 * the change in PtrIndicator's current position and advances the status. Status changes only in
 * prepare, beginRefresh, refreshComplete and resetStatus, and each of them notifies every
 * PtrUIHandler in the order they were added. onLayout places children again using the stored
 * position, so offsets made by movePos survive a relayout. Header and content must both be found
 * in onFinishInflate before touches are handled; with either missing, events pass straight to the
 * children.
 */
package cn.fendatra.midlibrary.widget.pull;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.fendatra.midlibrary.widget.pull.indicator.PtrIndicator;

import com.briririx.takeauto.R;

/**
 * Pull to refresh: holds a header and a content child. Pulling the content down (when the
 * PtrHandler allows it) shows the header above it; releasing past the refresh offset (or reaching
 * it, with pull-to-refresh on) starts a refresh, which PtrHandler.onRefreshBegin carries out.
 * refreshComplete closes the header again. The UI handlers follow every stage:
 * INIT -> PREPARE (header leaves the top) -> LOADING -> COMPLETE -> INIT (header back at the top).
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * Status values passed to PtrUIHandler.onUIPositionChange; movePos, onRelease, autoRefresh and
     * refreshComplete branch on them.
     */
    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    /**
     * movePos moves this from INIT to PREPARE the first time the header leaves 0. It goes back to
     * INIT when the header returns to 0, unless a refresh is loading.
     */
    private byte mStatus = PTR_STATUS_INIT;
    private View mHeaderView;
    private View mContent;
    private int mHeaderId;
    private int mContainerId;
    /**
     * Divisor applied to finger travel. With the default 1.7, a 17 px move shifts the header by
     * Math.round(17 / 1.7) = 10 px.
     */
    private float mResistance;
    /**
     * Milliseconds ScrollRunner takes to open the header to its height, or to close it after an
     * ordinary release; closing after refreshComplete uses mDurationToCloseHeader instead.
     */
    private int mDurationToClose;
    private int mDurationToCloseHeader;
    /**
     * When true, movePos starts the refresh while the finger is still down, as soon as the refresh
     * offset is reached; when false, only onRelease starts it.
     */
    private boolean mPullToRefresh;
    /**
     * When true, a running refresh holds the header open at its full height. When false, onRelease
     * and autoRefresh leave it to scroll back to 0 while loading goes on.
     */
    private boolean mKeepHeaderWhenRefresh;

    private PtrHandler mPtrHandler;
    private List<PtrUIHandler> mPtrUIHandlers = new ArrayList<PtrUIHandler>();
    private PtrIndicator mPtrIndicator = new PtrIndicator();
    /**
     * One animator shared by release, autoRefresh and refreshComplete; each start cancels the
     * animation already running.
     */
    private ScrollRunner mScrollRunner = new ScrollRunner();

    private boolean mAutoRefresh = false;
    /**
     * True from ACTION_DOWN until UP or CANCEL. While it is set, refreshComplete and onLayout
     * start no animation, so the finger keeps control of the header.
     */
    private boolean mUnderTouch = false;
    /**
     * Set once a move passes the slop and the gesture is taken over; while set, moves are consumed
     * here and never reach the children.
     */
    private boolean mPulling = false;
    /**
     * The slop test measures from mDownY, the press point, while mLastY gives the travel of each
     * single move.
     */
    private float mDownY;
    private float mLastY;
    private int mTouchSlop;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes missing from XML fall back to these defaults; the ratio 1.2 makes the refresh
        // offset 1.2 times the header height.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PtrFrameLayout);
        mHeaderId = a.getResourceId(R.styleable.PtrFrameLayout_ptr_header, 0);
        mContainerId = a.getResourceId(R.styleable.PtrFrameLayout_ptr_content, 0);
        mResistance = a.getFloat(R.styleable.PtrFrameLayout_ptr_resistance, 1.7f);
        mPtrIndicator.setRatioOfHeaderHeightToRefresh(a.getFloat(R.styleable.PtrFrameLayout_ptr_ratio_of_header_height_to_refresh, 1.2f));
        mDurationToClose = a.getInt(R.styleable.PtrFrameLayout_ptr_duration_to_close, 200);
        mDurationToCloseHeader = a.getInt(R.styleable.PtrFrameLayout_ptr_duration_to_close_header, 1000);
        mPullToRefresh = a.getBoolean(R.styleable.PtrFrameLayout_ptr_pull_to_fresh, false);
        mKeepHeaderWhenRefresh = a.getBoolean(R.styleable.PtrFrameLayout_ptr_keep_header_when_refresh, true);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Puts the header in place of the current one. */
    protected void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        // Full width and its own height; onMeasure and onLayout read the margins from these
        // MarginLayoutParams.
        addView(header, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A header found by the inflated id replaces one set earlier through setHeaderView, which
        // is removed from the layout.
        if (mHeaderId != 0 && findViewById(mHeaderId) != null) {
            if (mHeaderView != null) {
                removeView(mHeaderView);
            }
            mHeaderView = findViewById(mHeaderId);
        }
        if (mContainerId != 0) {
            mContent = findViewById(mContainerId);
        }
        // Without ids: the first of two children is the header, the other child the content.
        if (mHeaderView == null && getChildCount() > 1 && getChildAt(0) != mContent) {
            mHeaderView = getChildAt(0);
        }
        // Takes the first child that is not the header. With one child and no ids, that child
        // becomes the content and no header is set, so touches are never taken over.
        for (int i = 0; i < getChildCount() && mContent == null; i++) {
            if (getChildAt(i) != mHeaderView) {
                mContent = getChildAt(i);
            }
        }
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler ptrUIHandler) {
        mPtrUIHandlers.add(ptrUIHandler);
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    public boolean isPullToRefresh() {
        return mPullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        mKeepHeaderWhenRefresh = keepOrNot;
    }

    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    /** True from autoRefresh until that refresh completes. */
    public boolean isAutoRefresh() {
        return mAutoRefresh;
    }

    public void autoRefresh() {
        autoRefresh(false);
    }

    /**
     * Starts a refresh without a pull: onRefreshBegin runs at once and the header opens, at once
     * or animated. A refresh already running begins again (callers cancel their request first);
     * a header still closing is reset first.
     */
    public void autoRefresh(boolean atOnce) {
        // Stopping the runner first keeps an earlier close animation from moving the header after
        // this call.
        mScrollRunner.stop();
        if (mStatus == PTR_STATUS_COMPLETE) {
            resetStatus();
        }
        // prepare is skipped when already PREPARE or LOADING, so handlers get onUIRefreshPrepare
        // only when a cycle starts from INIT.
        if (mStatus == PTR_STATUS_INIT) {
            prepare();
        }
        mAutoRefresh = true;
        beginRefresh();
        if (mStatus == PTR_STATUS_LOADING && mKeepHeaderWhenRefresh) {
            // atOnce passes duration 0, which ScrollRunner.run turns into t = 1, so the header
            // opens in a single jump.
            mScrollRunner.start(mPtrIndicator.getHeaderHeight(), atOnce ? 0 : mDurationToClose);
        }
    }

    /** Ends the running refresh and closes the header. */
    public void refreshComplete() {
        // Calls made outside LOADING are ignored, so a second call, or one with no refresh
        // running, does nothing.
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        mAutoRefresh = false;
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIRefreshComplete(this);
        }
        // With the header already at 0, no later movePos will reset the status, so it is reset
        // here. Under touch the header stays where the finger holds it; onRelease then closes it
        // with mDurationToCloseHeader, because the status is COMPLETE.
        if (mPtrIndicator.getCurrentPosY() == 0) {
            mScrollRunner.stop();
            resetStatus();
        } else if (!mUnderTouch) {
            mScrollRunner.start(0, mDurationToCloseHeader);
        }
    }

    private void prepare() {
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIRefreshPrepare(this);
        }
    }

    /**
     * UI handlers hear of the refresh before PtrHandler.onRefreshBegin starts the work. If the
     * handler calls refreshComplete from inside that call, the status is already LOADING, so the
     * call takes effect.
     */
    private void beginRefresh() {
        mStatus = PTR_STATUS_LOADING;
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIRefreshBegin(this);
        }
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    /**
     * Also clears mAutoRefresh, so isAutoRefresh turns false once the header is back at rest or a
     * completed refresh is reset.
     */
    private void resetStatus() {
        mStatus = PTR_STATUS_INIT;
        mAutoRefresh = false;
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIReset(this);
        }
    }

    /** Moves header and content so that the header shows pos pixels. */
    private void movePos(int pos) {
        int from = mPtrIndicator.getCurrentPosY();
        // Negative targets clamp to 0, so an upward drag never lifts the header above its rest
        // position; an unchanged target returns before any handler is called.
        pos = Math.max(0, pos);
        if (pos == from || mHeaderView == null || mContent == null) {
            return;
        }
        // The first move off 0 in INIT announces PREPARE before the handlers see the new position.
        if (from == 0 && mStatus == PTR_STATUS_INIT) {
            prepare();
        }
        mPtrIndicator.setCurrentPos(pos);
        // Both views move by the difference, not to an absolute position, so layout top plus
        // stored position stays in step for header and content.
        mHeaderView.offsetTopAndBottom(pos - from);
        mContent.offsetTopAndBottom(pos - from);
        invalidate();
        // Example: header 100 px and ratio 1.2 give an offset of 120. With pull-to-refresh on, the
        // first touch move that reaches 120 starts the refresh.
        if (mPullToRefresh && mUnderTouch && mStatus == PTR_STATUS_PREPARE && mPtrIndicator.isOverOffsetToRefresh()) {
            beginRefresh();
        }
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIPositionChange(this, mUnderTouch, mStatus, mPtrIndicator);
        }
        // Reset runs after the handlers have seen position 0. While LOADING the header can reach 0
        // (keep header off) without ending the refresh.
        if (pos == 0 && mStatus != PTR_STATUS_LOADING) {
            resetStatus();
        }
    }

    private void onRelease() {
        // Example with offset 120: a release at 130 starts loading and scrolls to the header
        // height; a release at 90 stays PREPARE and scrolls back to 0.
        if (mStatus == PTR_STATUS_PREPARE && mPtrIndicator.isOverOffsetToRefresh()) {
            beginRefresh();
        }
        if (mStatus == PTR_STATUS_LOADING && mKeepHeaderWhenRefresh) {
            mScrollRunner.start(mPtrIndicator.getHeaderHeight(), mDurationToClose);
        } else {
            // COMPLETE here means the refresh ended while the finger held the header, so it closes
            // with the header's own close duration.
            mScrollRunner.start(0, mStatus == PTR_STATUS_COMPLETE ? mDurationToCloseHeader : mDurationToClose);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // When disabled, or without header or content, the layout behaves as a plain ViewGroup.
        if (!isEnabled() || mHeaderView == null || mContent == null) {
            return super.dispatchTouchEvent(e);
        }
        float y = e.getY();
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = mLastY = y;
            mUnderTouch = true;
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // dy is measured from the last event, not the press point, so each move adds only its
            // own travel.
            float dy = y - mLastY;
            mLastY = y;
            // A pull starts past the touch slop: down from the top when the handler allows it, or
            // any way while the header shows. The content then gets a cancel and no more moves.
            if (!mPulling && Math.abs(y - mDownY) > mTouchSlop
                    && (mPtrIndicator.getCurrentPosY() > 0 || (y > mDownY && mPtrHandler != null
                            && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)))) {
                mPulling = true;
                mScrollRunner.stop();
                // The cancel is a copy of this event sent once to the children so they drop
                // pressed or scrolling state; recycle hands the copy back to the MotionEvent pool.
                MotionEvent cancel = MotionEvent.obtain(e);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            if (mPulling) {
                // Example: resistance 1.7 and a finger moving 34 px down give +20 px; moving up
                // subtracts, and movePos clamps at 0.
                movePos(mPtrIndicator.getCurrentPosY() + Math.round(dy / mResistance));
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mUnderTouch = false;
            // A header left partly open is settled on every release, whether or not this gesture
            // moved it.
            if (mPtrIndicator.getCurrentPosY() > 0) {
                onRelease();
            }
            if (mPulling) {
                // A consumed pull also keeps the UP from the children, which already got a cancel.
                mPulling = false;
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super fixes this view's size before the children are measured with their margins; the
        // header height found here sets the refresh offset through PtrIndicator.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        if (mHeaderView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            mPtrIndicator.setHeaderHeight(mHeaderView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child is shifted down by the stored position, and the header sits its own height
        // above that. Example: header 100 px at position 40 gives header top -60 and content top
        // 40, plus padding and margins.
        int pos = mPtrIndicator.getCurrentPosY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin + pos;
            if (child == mHeaderView) {
                top -= mPtrIndicator.getHeaderHeight();
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // An autoRefresh before the first layout could not open the header yet.
        if (mAutoRefresh && mStatus == PTR_STATUS_LOADING && mKeepHeaderWhenRefresh && pos == 0
                && mPtrIndicator.getHeaderHeight() > 0 && !mUnderTouch && !mScrollRunner.mRunning) {
            mScrollRunner.start(mPtrIndicator.getHeaderHeight(), mDurationToClose);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No frames are posted after detach, so run no longer moves views.
        mScrollRunner.stop();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // onMeasure and onLayout cast each child's params to MarginLayoutParams; these overrides
        // make that cast hold for children added from XML or from code.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /** Moves the header to a position over a duration, easing out, one step per frame. */
    private class ScrollRunner implements Runnable {
        private int mFrom;
        private int mTo;
        private int mDuration;
        private long mStart;
        /**
         * Read by onLayout, so that a running animation is not restarted there.
         */
        private boolean mRunning;

        void start(int to, int duration) {
            stop();
            // Starts from wherever the header is now, so restarting mid-animation continues
            // without a jump.
            mFrom = mPtrIndicator.getCurrentPosY();
            mTo = to;
            mDuration = duration;
            mStart = SystemClock.uptimeMillis();
            mRunning = true;
            // The first frame runs at once rather than after a post.
            run();
        }

        void stop() {
            removeCallbacks(this);
            mRunning = false;
        }

        @Override
        public void run() {
            // t is the elapsed fraction clamped to 1, and t * (2 - t) eases out. Example: 200 ms
            // from 0 to 100, at 100 ms t = 0.5 gives factor 0.75 and position 75.
            float t = mDuration <= 0 ? 1 : Math.min(1f, (SystemClock.uptimeMillis() - mStart) / (float) mDuration);
            movePos(mFrom + Math.round((mTo - mFrom) * t * (2 - t)));
            if (t < 1) {
                // About one frame at 60 Hz; removeCallbacks in stop drops the pending post.
                postDelayed(this, 16);
            } else {
                mRunning = false;
            }
        }
    }
}
