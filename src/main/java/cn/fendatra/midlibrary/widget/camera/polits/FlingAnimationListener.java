/*
 * Fling callbacks: onMove gives each step's offset, and onComplete comes on the final step.
 */
package cn.fendatra.midlibrary.widget.camera.polits;

public interface FlingAnimationListener {
    public void onMove(float offsetX, float offsetY);
    public void onComplete();
}
