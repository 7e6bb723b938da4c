/*
 * Displays a bitmap through an image matrix built from two parts and keeps the crop boxes on top
 * of it in step with that matrix. applyMatrix rebuilds the base fit from the bitmap and view
 * sizes, multiplies it by the supplementary matrix and pushes the result into every HighlightView.
 * It runs on a new bitmap, on layout and after center. onDraw paints the boxes over the picture.
 * onTouchEvent picks one box at down and feeds it finger deltas until up or cancel.
 */
package cn.fendatra.midlibrary.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows a bitmap fitted and centred in the view, with crop boxes (HighlightView) drawn over it. A
 * touch on a box moves it, a touch on its edge resizes it.
 */
public class CropImageView extends ImageView {

	/**
	 * applyMatrix and onDraw walk this list in order, so a box added later is drawn over earlier
	 * ones.
	 */
	public ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();

	private Bitmap mBitmap;
	/** Fits the bitmap into the view. */
	private final Matrix mBaseMatrix = new Matrix();
	/** Zoom and shift on top of the fitted bitmap. */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Holds base followed by supp; center also reads it to find where the bitmap lies on screen.
	 */
	private final Matrix mDisplayMatrix = new Matrix();

	/**
	 * The box taken at the last ACTION_DOWN with its hit flags; null while nothing is being
	 * dragged.
	 */
	private HighlightView mMotionHighlightView;
	private int mMotionEdge;
	private float mLastX;
	private float mLastY;

	public CropImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows the bitmap fitted to the view; resetSupp also drops any zoom or shift. Before the view
	 * is laid out the fit is done in onLayout.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		// If the view has no size yet, the base stays identity here and the onLayout call below
		// fits the picture later.
		applyMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			applyMatrix();
		}
	}

	/**
	 * Sets base * supp as the image matrix and hands it to the crop boxes, so they stay on the
	 * same part of the picture.
	 */
	private void applyMatrix() {
		mBaseMatrix.reset();
		if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
			float w = mBitmap.getWidth();
			float h = mBitmap.getHeight();
			// Example: a 1000 x 500 bitmap in a 400 x 400 view gives scale min(0.4, 0.8) = 0.4, a
			// 400 x 200 picture and a shift of (0, 100).
			float scale = Math.min(getWidth() / w, getHeight() / h);
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((getWidth() - w * scale) / 2F, (getHeight() - h * scale) / 2F);
		}
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDisplayMatrix);
		for (HighlightView hv : mHighlightViews) {
			// The boxes get their own copy of the matrix; calling invalidate on each one remaps
			// its screen rectangle from its bitmap rectangle.
			hv.mMatrix.set(mDisplayMatrix);
			hv.invalidate();
		}
		invalidate();
	}

	/** Zoom of the picture over its fitted size; 1 when not zoomed. */
	public float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// Reads only the supplementary matrix, so the fit in mBaseMatrix never shows in this
		// value.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Centres the picture on the asked axes where it is smaller than the view; where it is larger,
	 * it closes any gap at its edges.
	 */
	public void center(boolean horizontal, boolean vertical) {
		if (mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		// Maps the whole bitmap to its current screen rectangle.
		mDisplayMatrix.mapRect(rect);
		float deltaX = 0;
		float deltaY = 0;
		if (horizontal) {
			deltaX = centerDelta(rect.left, rect.right, getWidth());
		}
		if (vertical) {
			deltaY = centerDelta(rect.top, rect.bottom, getHeight());
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
		applyMatrix();
	}

	private static float centerDelta(float start, float end, int viewSize) {
		float size = end - start;
		if (size < viewSize) {
			// Example: a 200-wide picture starting at 50 in a 400-wide view gives 100 - 50 = 50,
			// moving its left edge to 100; a wider picture starting at 20 gets -20.
			return (viewSize - size) / 2F - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	public void add(HighlightView hv) {
		mHighlightViews.add(hv);
		invalidate();
	}

	public void remove(HighlightView hv) {
		mHighlightViews.remove(hv);
		invalidate();
	}

	public void clear() {
		mHighlightViews.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (HighlightView hv : mHighlightViews) {
			hv.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only the first box in list order that reports a hit takes the gesture; a down that
			// hits no box keeps the box from the previous gesture, which was cleared at its up or
			// cancel.
			for (HighlightView hv : mHighlightViews) {
				int edge = hv.getHit(event.getX(), event.getY());
				if (edge != HighlightView.GROW_NONE) {
					mMotionEdge = edge;
					mMotionHighlightView = hv;
					mLastX = event.getX();
					mLastY = event.getY();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMotionHighlightView != null) {
				// Deltas run from the previous event, not from the down point, because the box has
				// already moved by the earlier steps.
				mMotionHighlightView.handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMotionHighlightView = null;
			break;
		}
		// All events are consumed, including downs that hit no box.
		return true;
	}
}
