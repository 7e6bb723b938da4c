/*
 * Draws the usual ImageView picture and then a stroked border. The paint is set up once and
 * changed only by the setters, each of which redraws. onDraw picks the shape from mRoundedType and
 * insets the border by half its width.
 */
package cn.fendatra.midlibrary.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with a border of setRoundedWidth pixels in setRoundedColor. With RoundedImageType.Oval
 * the picture is cut to the oval of the view and the border is that oval; with Rect (the default)
 * the border runs along the view's edges.
 */
public class RoundedImageView extends ImageView {

	public enum RoundedImageType {
		Rect, Oval
	}

	private RoundedImageType mRoundedType = RoundedImageType.Rect;
	private int mRoundedWidth = 0;
	/**
	 * Its stroke width always equals mRoundedWidth, because setRoundedWidth sets both together.
	 */
	private final Paint mBorderPaint = new Paint();

	public RoundedImageView(Context context) {
		super(context);
		initPaint();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setColor(0x00000000);
	}

	public void setRoundedType(RoundedImageType type) {
		mRoundedType = type;
		invalidate();
	}

	public void setRoundedWidth(int width) {
		mRoundedWidth = width;
		mBorderPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setRoundedColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The border is drawn inside the view, half a stroke in from its edges.
		float half = mRoundedWidth / 2F;
		RectF bounds = new RectF(half, half, getWidth() - half, getHeight() - half);
		if (mRoundedType == RoundedImageType.Oval) {
			Path path = new Path();
			path.addOval(new RectF(0, 0, getWidth(), getHeight()), Path.Direction.CW);
			canvas.save();
			// The clip covers only the picture; it is restored before the border is drawn, so the
			// border is not clipped.
			canvas.clipPath(path);
			super.onDraw(canvas);
			canvas.restore();
			// A width of 0 draws no border at all.
			if (mRoundedWidth > 0)
				canvas.drawOval(bounds, mBorderPaint);
		} else {
			super.onDraw(canvas);
			if (mRoundedWidth > 0)
				canvas.drawRect(bounds, mBorderPaint);
		}
	}
}
