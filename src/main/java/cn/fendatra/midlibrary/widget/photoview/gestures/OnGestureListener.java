/*
 * Callbacks a gesture detector fires with drag offsets, fling start point and velocity, and a
 * scale factor around a focus point.
 */
package cn.fendatra.midlibrary.widget.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
 
}
