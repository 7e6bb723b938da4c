/*
 * Zoom callbacks: scale with its focus point, then completion.
 */
package cn.fendatra.midlibrary.widget.camera.polits;

public interface ZoomAnimationListener {
    public void onZoom(float scale, float focusX, float focusY);
    public void onComplete();
}
