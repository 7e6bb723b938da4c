/*
 * PtrFrameLayout writes the position on each move and the height on each measure; it and its UI
 * handlers read them back. The refresh offset is not stored but worked out from height and ratio
 * on every call.
 */
package cn.fendatra.midlibrary.widget.pull.indicator;

/**
 * Where the header of a PtrFrameLayout stands: the current and previous pull distance in pixels,
 * the header height, and the distance at which a release starts a refresh.
 */
public class PtrIndicator {

    private int mCurrentPos = 0;
    private int mLastPos = 0;
    private int mHeaderHeight = 0;
    private float mRatioOfHeaderHeightToRefresh = 1.2f;

    public void setCurrentPos(int current) {
        // Keeps the replaced value so readers can compare it with the previous position.
        mLastPos = mCurrentPos;
        mCurrentPos = current;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public int getLastPosY() {
        return mLastPos;
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
    }

    public int getOffsetToRefresh() {
        // Truncates: height 100 and ratio 1.25 give 125. Height 0 gives 0, so
        // isOverOffsetToRefresh is then true at any position.
        return (int) (mHeaderHeight * mRatioOfHeaderHeightToRefresh);
    }

    public boolean isOverOffsetToRefresh() {
        return mCurrentPos >= getOffsetToRefresh();
    }
}
