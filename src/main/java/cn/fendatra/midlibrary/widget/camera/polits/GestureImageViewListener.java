/*
 * Callbacks carrying a view's position, scale and touch coordinates as floats.
 */
package cn.fendatra.midlibrary.widget.camera.polits;

public interface GestureImageViewListener {
    public void onPosition(float x, float y);
    public void onScale(float scale);
    public void onTouch(float x, float y);
}
