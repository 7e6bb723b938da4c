/*
 * Contract for list widgets that expose two ways of setting an empty view.
 */
package cn.fendatra.midlibrary.widget.listview.pull.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyViewInternal(View emptyView);

    void setEmptyView(View emptyView);
}
