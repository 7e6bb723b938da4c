/*
 * One animation step: update advances by elapsed trace and returns whether to continue.
 */
package cn.fendatra.midlibrary.widget.camera.polits;

public interface Animation {
    public boolean update(GestureImageView view, long trace);
}
