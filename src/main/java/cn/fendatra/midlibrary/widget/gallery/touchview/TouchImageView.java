/*
 * Keeps all geometry in mMatrix, which is applied through ScaleType.MATRIX, plus mScale, the zoom
 * relative to the fitted size. Every touch goes to a ScaleGestureDetector, whose pinch calls
 * zoomBy, and to a GestureDetector for drag, double tap and long press. Both zooming and dragging
 * end in keepInView, which corrects the translation so the picture stays centred or fills the
 * view. resetScale rebuilds the fit from scratch when the picture or the view size changes.
 * GalleryViewPager reads isZoomed and canScrollHorizontally to decide who gets a drag.
 */
package cn.fendatra.midlibrary.widget.gallery.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its picture fitted and centred, and lets the user zoom it (pinch, or a
 * double tap that zooms in and back out) up to MAX_SCALE and pan it while zoomed. A long press
 * goes to the view's OnLongClickListener. A new picture or resetScale shows it fitted again.
 */
public class TouchImageView extends ImageView {

	/**
	 * Zoom limits relative to the fitted size; zoomBy keeps mScale between 1 and MAX_SCALE.
	 */
	private static final float MAX_SCALE = 3F;
	private static final float DOUBLE_TAP_SCALE = 2F;

	private Matrix mMatrix;
	/** Zoom over the fitted size; 1 means not zoomed. */
	private float mScale = 1F;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		// With MATRIX, ImageView draws the picture through setImageMatrix only, so nothing else
		// rescales it.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Pinch factors are relative to the previous event, so they are multiplied into
				// mScale as they arrive.
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown is what lets the detector go on to report scroll,
				// double tap and long press.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Pans only while zoomed and not during a pinch; distanceX and distanceY are the
				// previous position minus the current one, so negating them moves the picture with
				// the finger.
				if (isZoomed() && !mScaleDetector.isInProgress()) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					keepInView();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					// Double tap toggles: any zoom goes back to the fit; otherwise it zooms 2x
					// around the tapped point.
					resetScale();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
		// The view has no size yet, so this applies the identity matrix; the real fit comes in
		// onSizeChanged.
		resetScale();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor may set a drawable before init has run.
		if (mMatrix != null) {
			resetScale();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Any size change, such as a rotation, drops the zoom and fits the picture again.
		resetScale();
	}

	/** Shows the picture unzoomed again: fitted into the view and centred. */
	public void resetScale() {
		mScale = 1F;
		mMatrix.reset();
		Drawable d = getDrawable();
		// With no picture, a picture without an intrinsic size such as a color drawable, or before
		// layout, the matrix stays the identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			float w = d.getIntrinsicWidth();
			float h = d.getIntrinsicHeight();
			// The smaller ratio fits the whole picture: a 2000x1000 picture in a 1000x1000 view
			// gets a fit of 0.5, becomes 1000x500, and is moved 250 px down to centre it.
			float fit = Math.min(getWidth() / w, getHeight() / h);
			mMatrix.postScale(fit, fit);
			mMatrix.postTranslate((getWidth() - w * fit) / 2F, (getHeight() - h * fit) / 2F);
		}
		setImageMatrix(mMatrix);
		invalidate();
	}

	public boolean isZoomed() {
		return mScale > 1F;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// Example: with mScale at 2.5 and a pinch factor of 1.5, the result would be 3.75, which
		// is clamped to 3, so the factor actually applied becomes 3 / 2.5 = 1.2.
		float scale = Math.max(1F, Math.min(MAX_SCALE, mScale * factor));
		factor = scale / mScale;
		mScale = scale;
		// Scaling about the focus keeps the point under the fingers still; keepInView then moves
		// the picture back within bounds.
		mMatrix.postScale(factor, factor, focusX, focusY);
		keepInView();
	}

	/**
	 * Centres the picture on an axis where it is smaller than the view; where it is larger, no
	 * gap is left at its edges.
	 */
	private void keepInView() {
		RectF rect = getImageRect();
		if (rect != null) {
			mMatrix.postTranslate(edgeDelta(rect.left, rect.right, getWidth()), edgeDelta(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(mMatrix);
		invalidate();
	}

	private static float edgeDelta(float start, float end, int viewSize) {
		float size = end - start;
		// Example: in a view 1000 wide, a picture 600 wide starting at 100 returns 400 / 2 - 100 =
		// 100, which moves it to start at 200.
		if (size <= viewSize) {
			return (viewSize - size) / 2F - start;
		} else if (start > 0) {
			// A larger picture that leaves a gap at its start is shifted back until its edge meets
			// the view's edge; the next branch does the same at the far end.
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	/** The picture's bounds on screen, or null without a picture. */
	private RectF getImageRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		// The intrinsic bounds mapped through the matrix give where the picture is currently
		// drawn.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * A zoomed picture can still be panned towards a side that lies outside the view. The pager
	 * asks this before it turns the page.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = getImageRect();
		if (!isZoomed() || rect == null) {
			return false;
		}
		if (direction < 0) {
			// The half-pixel tolerance absorbs float error once keepInView has put an edge exactly
			// at 0 or at the view width, so a picture resting at its edge lets the page turn.
			return rect.left < -0.5F;
		}
		return rect.right > getWidth() + 0.5F;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Every event is consumed so this view receives the rest of each gesture; the pager can
		// still take a drag by intercepting it.
		return true;
	}
}
