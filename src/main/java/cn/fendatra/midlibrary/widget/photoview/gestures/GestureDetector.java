/*
 * Contract for a touch gesture detector that reports drags, flings and scales to a listener.
 */
package cn.fendatra.midlibrary.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();
 
    boolean onTouchEvent(MotionEvent ev);
 
    void setOnGestureListener(OnGestureListener listener);
}
