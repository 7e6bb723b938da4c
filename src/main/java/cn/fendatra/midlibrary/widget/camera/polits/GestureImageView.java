/*
 * Plain ImageView subclass with the two standard constructors, so it can be created in code or
 * inflated from layout XML; it adds no behaviour of its own.
 */
package cn.fendatra.midlibrary.widget.camera.polits;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that the animations of this package (Animation, FlingAnimation) update.
 */
public class GestureImageView extends ImageView {

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
