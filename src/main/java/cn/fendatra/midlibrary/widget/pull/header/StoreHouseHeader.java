/*
 * mProgress is the only state: each PtrUIHandler callback that matters sets it and invalidates,
 * and onDraw turns it into the length of a centred horizontal line. The view always measures 40 dp
 * high at the width the parent offers, and the frame uses that height for its refresh offset.
 */
package cn.fendatra.midlibrary.widget.pull.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.widget.pull.PtrFrameLayout;
import cn.fendatra.midlibrary.widget.pull.PtrUIHandler;
import cn.fendatra.midlibrary.widget.pull.indicator.PtrIndicator;

/**
 * A pull header drawn as one line from the middle outwards: it grows with the pull until the
 * refresh offset and stays full while refreshing.
 */
public class StoreHouseHeader extends View implements PtrUIHandler {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress = 0;

    public StoreHouseHeader(Context context) {
        super(context);
        mPaint.setColor(0xFF1E64F0);
        mPaint.setStrokeWidth(CommonBase.dipToPx(context, 2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 40 dp whatever the spec asks; the frame adds the margins to get its
        // header height.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), CommonBase.dipToPx(getContext(), 40));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The half-length is a quarter of the width times the progress, so full progress covers
        // the middle half. Example: width 400 and progress 0.5 draw from 150 to 250.
        float half = getWidth() * mProgress / 4;
        canvas.drawLine(getWidth() / 2 - half, getHeight() / 2, getWidth() / 2 + half, getHeight() / 2, mPaint);
    }

    private void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setProgress(0);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setProgress(1);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Only PREPARE changes the progress, so through LOADING and COMPLETE the line stays full
        // until reset. The > 0 check avoids dividing by zero before the header is measured.
        // Example: offset 120 at position 60 gives 0.5.
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE && ptrIndicator.getOffsetToRefresh() > 0) {
            setProgress(Math.min(1f, ptrIndicator.getCurrentPosY() / (float) ptrIndicator.getOffsetToRefresh()));
        }
    }
}
