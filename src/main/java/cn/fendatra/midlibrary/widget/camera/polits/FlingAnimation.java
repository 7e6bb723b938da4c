/*
 * Decaying fling: each update turns the current velocities and the elapsed trace into an offset
 * and hands it to the listener. It then shrinks both velocities by the factor. Once both are at or
 * below the threshold, it calls onComplete and returns false. The velocities must be set before
 * the first update, because they start at zero.
 */
package cn.fendatra.midlibrary.widget.camera.polits;

public class FlingAnimation implements Animation {

    private float velocityX, velocityY, factor = 0.95F;                    // 速度X、Y、边缘反弹阻尼
    private float threshold = 10;                                        // 速度临近值
    private FlingAnimationListener listener;                                    // 监听器

    public boolean update(GestureImageView view, long trace) {
        boolean animating = true;

        // The offset uses the velocity from before this step's decay, and trace is divided by
        // 1000; a velocity of 2000 with trace 16 gives an offset of 32.
        float offsetX = (trace / 1000F) * velocityX, offsetY = (trace / 1000F) * velocityY;

        // With the default 0.95, a velocity of 2000 first falls to 10 or below after 104 updates.
        velocityX *= factor;
        velocityY *= factor;

        // The fling stops once both axes have fallen to the threshold.
        if (Math.abs(velocityX) <= threshold && Math.abs(velocityY) <= threshold) {
            animating = false;
        }

        // Without a listener the velocities still decay, but the offsets go nowhere.
        if (listener != null) {
            listener.onMove(offsetX, offsetY);

            if (!animating) {
                listener.onComplete();
            }
        }

        return animating;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
