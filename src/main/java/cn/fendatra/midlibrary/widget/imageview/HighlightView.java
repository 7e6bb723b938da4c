/*
 * Keeps one crop rectangle in bitmap coordinates and turns touches in screen coordinates into
 * changes of it. mMatrix, set by setup and replaced by CropImageView, maps the rectangle to
 * mDrawRect for drawing and hit tests. getHit classifies a touch as an edge, a move or nothing.
 * handleMotion converts screen deltas to bitmap units and passes them to moveBy or growBy. Both
 * clamp the rectangle to mImageRect and invalidate the host view. setup must run before any other
 * call, since every other call reads the matrix and the rectangles it sets.
 */
package cn.fendatra.midlibrary.widget.imageview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * The crop box drawn over a CropImageView. The box is kept in bitmap coordinates (mCropRect) and
 * mapped to the screen with the image matrix; touches move it or grow it from an edge, and it
 * always stays inside the image.
 */
public class HighlightView {

	/**
	 * Edge values are single bits, so a corner hit combines two of them, e.g. left plus top gives
	 * 5.
	 */
	public static final int GROW_NONE = 0;
	public static final int GROW_LEFT_EDGE = 1;
	public static final int GROW_RIGHT_EDGE = 2;
	public static final int GROW_TOP_EDGE = 4;
	public static final int GROW_BOTTOM_EDGE = 8;
	/**
	 * MOVE is never combined with edge bits; handleMotion checks for it by equality.
	 */
	public static final int MOVE = 16;

	/** Smallest box side, in bitmap pixels. */
	private static final float MIN_SIZE = 25F;

	/**
	 * The host view supplies the area to dim and is invalidated after each move or grow.
	 */
	private View mContext;
	/**
	 * Package-private so CropImageView can replace it; invalidate must follow, or mDrawRect stays
	 * at the old mapping.
	 */
	Matrix mMatrix;
	/**
	 * mCropRect mapped to the screen and rounded to whole pixels; draw uses it as the box outline.
	 */
	private Rect mDrawRect;
	private RectF mCropRect;
	private RectF mImageRect;
	private boolean mCircle;
	private boolean mMaintainAspect;
	private float mInitialAspectRatio;
	private boolean mIsFocused;

	private final Paint mDimPaint = new Paint();
	private final Paint mOutlinePaint = new Paint();
	private final Paint mHandlePaint = new Paint();

	public HighlightView(View ctx) {
		mContext = ctx;
	}

	/**
	 * @param m image matrix of the view, bitmap to screen
	 * @param imageRect bounds of the bitmap
	 * @param cropRect first box, in bitmap coordinates
	 * @param circle draws and hits the box as a circle
	 * @param maintainAspect keeps the ratio of cropRect while growing
	 */
	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspect) {
		mMatrix = new Matrix(m);
		// The caller's RectF is stored itself, so later moves and grows change that same object.
		mCropRect = cropRect;
		mImageRect = new RectF(imageRect);
		mCircle = circle;
		mMaintainAspect = circle || maintainAspect;
		// A 200 x 100 box gives ratio 2, which growBy keeps for as long as aspect is held.
		mInitialAspectRatio = mCropRect.width() / mCropRect.height();
		mDrawRect = computeLayout();

		mDimPaint.setARGB(125, 50, 50, 50);
		mOutlinePaint.setStrokeWidth(3F);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setAntiAlias(true);
		mOutlinePaint.setColor(0xFFFF8A00);
		mHandlePaint.setColor(0xFFFF8A00);
		mHandlePaint.setAntiAlias(true);
	}

	public void setFocus(boolean focus) {
		mIsFocused = focus;
	}

	/** Maps the box again after the image matrix changed. */
	public void invalidate() {
		mDrawRect = computeLayout();
	}

	private Rect computeLayout() {
		RectF r = new RectF(mCropRect);
		mMatrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	/** The box in bitmap coordinates. */
	public Rect getCropRect() {
		// The int casts drop the fractional part, so 10.7 becomes 10.
		return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
	}

	/**
	 * Darkens the picture outside the box, then draws the outline and, while focused, the four
	 * grow handles.
	 */
	protected void draw(Canvas canvas) {
		Path path = new Path();
		RectF r = new RectF(mDrawRect);
		if (mCircle) {
			path.addOval(r, Path.Direction.CW);
		} else {
			path.addRect(r, Path.Direction.CW);
		}
		Rect viewDrawingRect = new Rect();
		mContext.getDrawingRect(viewDrawingRect);

		canvas.save();
		// Clipping out the box dims everything in the view except the box itself.
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.drawRect(viewDrawingRect, mDimPaint);
		canvas.restore();
		canvas.drawPath(path, mOutlinePaint);

		if (mIsFocused) {
			float radius = 8F;
			canvas.drawCircle(r.left, r.centerY(), radius, mHandlePaint);
			canvas.drawCircle(r.right, r.centerY(), radius, mHandlePaint);
			canvas.drawCircle(r.centerX(), r.top, radius, mHandlePaint);
			canvas.drawCircle(r.centerX(), r.bottom, radius, mHandlePaint);
		}
	}

	/**
	 * Which part of the box a touch at (x, y) in view coordinates takes: within 20 pixels of an
	 * edge it grows the box from there, inside it moves the box.
	 */
	public int getHit(float x, float y) {
		Rect r = computeLayout();
		final float slop = 20F;
		if (mCircle) {
			float distX = x - r.centerX();
			float distY = y - r.centerY();
			float distance = (float) Math.sqrt(distX * distX + distY * distY);
			float radius = r.width() / 2F;
			// Example: radius 100 with a touch 110 from the centre is in the ring; a touch at (0,
			// -110) from the centre has the larger vertical part and grows from the top.
			if (Math.abs(distance - radius) <= slop) {
				if (Math.abs(distY) > Math.abs(distX))
					return distY < 0 ? GROW_TOP_EDGE : GROW_BOTTOM_EDGE;
				return distX < 0 ? GROW_LEFT_EDGE : GROW_RIGHT_EDGE;
			}
			return distance < radius ? MOVE : GROW_NONE;
		}
		boolean inY = y >= r.top - slop && y < r.bottom + slop;
		boolean inX = x >= r.left - slop && x < r.right + slop;
		int edge = 0;
		// Example: a box from (100, 100) to (300, 300) touched at (105, 105) is near both left and
		// top and returns 5, so the drag grows from that corner.
		if (inY && Math.abs(x - r.left) < slop)
			edge |= GROW_LEFT_EDGE;
		if (inY && Math.abs(x - r.right) < slop)
			edge |= GROW_RIGHT_EDGE;
		if (inX && Math.abs(y - r.top) < slop)
			edge |= GROW_TOP_EDGE;
		if (inX && Math.abs(y - r.bottom) < slop)
			edge |= GROW_BOTTOM_EDGE;
		if (edge != 0)
			return edge;
		// The int casts and the open right and bottom sides of Rect.contains decide points on the
		// far edges.
		return r.contains((int) x, (int) y) ? MOVE : GROW_NONE;
	}

	/**
	 * Moves or grows the box by a finger move of (dx, dy) screen pixels, taken from the edge
	 * given by getHit.
	 */
	public void handleMotion(int edge, float dx, float dy) {
		Rect r = computeLayout();
		// A zero-size screen box would make the scales below divide by zero.
		if (edge == GROW_NONE || r.width() == 0 || r.height() == 0) {
			return;
		}
		// Example: a crop 200 bitmap pixels wide drawn 100 pixels wide gives xScale 2, so a
		// 10-pixel drag moves the box by 20 in the bitmap.
		float xScale = mCropRect.width() / r.width();
		float yScale = mCropRect.height() / r.height();
		if (edge == MOVE) {
			moveBy(dx * xScale, dy * yScale);
		} else {
			// Zeroing the axis the edge does not own keeps, for example, a top-edge drag from
			// widening the box.
			if (((GROW_LEFT_EDGE | GROW_RIGHT_EDGE) & edge) == 0)
				dx = 0;
			if (((GROW_TOP_EDGE | GROW_BOTTOM_EDGE) & edge) == 0)
				dy = 0;
			// Dragging the left edge leftwards gives a negative dx, and the sign flip turns it
			// into growth.
			float xDelta = dx * xScale * ((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1);
			float yDelta = dy * yScale * ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1);
			growBy(xDelta, yDelta);
		}
	}

	private void moveBy(float dx, float dy) {
		mCropRect.offset(dx, dy);
		// Pushed back inside the image.
		mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left), Math.max(0, mImageRect.top - mCropRect.top));
		mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right), Math.min(0, mImageRect.bottom - mCropRect.bottom));
		mDrawRect = computeLayout();
		mContext.invalidate();
	}

	/** Grows both opposite sides by (dx, dy), so the edge under the finger follows it. */
	private void growBy(float dx, float dy) {
		if (mMaintainAspect) {
			if (dx != 0) {
				// With ratio 2, dx 10 gives dy 5; a drag on the width always wins over one on the
				// height.
				dy = dx / mInitialAspectRatio;
			} else if (dy != 0) {
				dx = dy * mInitialAspectRatio;
			}
		}

		// Never wider or higher than the image.
		RectF r = new RectF(mCropRect);
		if (dx > 0F && r.width() + 2 * dx > mImageRect.width()) {
			// Example: image 400 wide and box 380, dx 20 would make it 420, so dx becomes 10 and
			// the box exactly fills the width.
			dx = (mImageRect.width() - r.width()) / 2F;
			if (mMaintainAspect)
				dy = dx / mInitialAspectRatio;
		}
		if (dy > 0F && r.height() + 2 * dy > mImageRect.height()) {
			dy = (mImageRect.height() - r.height()) / 2F;
			if (mMaintainAspect)
				dx = dy * mInitialAspectRatio;
		}

		// Negative insets widen each side by dx and heighten each side by dy.
		r.inset(-dx, -dy);

		// Never smaller than MIN_SIZE.
		if (r.width() < MIN_SIZE) {
			// Example: a width of 15 is widened by 5 on each side to reach 25.
			r.inset(-(MIN_SIZE - r.width()) / 2F, 0F);
		}
		// With aspect held, the minimum height follows the ratio: ratio 2 gives 12.5.
		float minHeight = mMaintainAspect ? (MIN_SIZE / mInitialAspectRatio) : MIN_SIZE;
		if (r.height() < minHeight) {
			r.inset(0F, -(minHeight - r.height()) / 2F);
		}

		// Shifted back inside the image where a side went over.
		if (r.left < mImageRect.left) {
			// Growth around the centre may push one side past the image; shifting the box keeps
			// its size and moves it back inside.
			r.offset(mImageRect.left - r.left, 0F);
		} else if (r.right > mImageRect.right) {
			r.offset(-(r.right - mImageRect.right), 0);
		}
		if (r.top < mImageRect.top) {
			r.offset(0F, mImageRect.top - r.top);
		} else if (r.bottom > mImageRect.bottom) {
			r.offset(0F, -(r.bottom - mImageRect.bottom));
		}

		mCropRect.set(r);
		mDrawRect = computeLayout();
		mContext.invalidate();
	}
}
