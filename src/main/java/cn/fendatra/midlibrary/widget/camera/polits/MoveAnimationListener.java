/*
 * A single callback that receives the offset of each move step.
 */
package cn.fendatra.midlibrary.widget.camera.polits;

public interface MoveAnimationListener {
    public void onMove(float offsetX, float offsetY);
}
