/*
 * Callback asked whether a pull frame may start refreshing, then told when it begins.
 */
package cn.fendatra.midlibrary.widget.pull;

import android.view.View;

public interface PtrHandler {

    void onRefreshBegin(PtrFrameLayout frame);

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

}
