/*
 * Receives a pull frame's UI stages (reset, prepare, begin and complete) plus position changes
 * carrying touch state, a status byte and the indicator.
 */
package cn.fendatra.midlibrary.widget.pull;

import cn.fendatra.midlibrary.widget.pull.indicator.PtrIndicator;

public interface PtrUIHandler {

    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
