/*
 * Draws a grid of count x count circles, tracks which circles one finger passes over and checks
 * that sequence against an answer when the finger lifts. layoutBlocks turns the view size into
 * circle centres and a radius. onTouchEvent fills mChoose through blockAt and sets mMode. onDraw
 * paints the grid and the joining line from mChoose, mMode and the last finger point. Answer
 * checks and the count of tries left reach the host only through OnGestureLockViewListener, so
 * that listener must be set before any result can be seen.
 */
package cn.fendatra.midlibrary.widget.gesturelockview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.briririx.takeauto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A count x count grid of circles to draw a pattern on. The finger joins the circles it passes
 * over; when it lifts, the chosen blocks (ids 1 to count*count, row by row) are compared with the
 * answer. Each mismatch uses up one try; when none are left the listener hears
 * onUnmatchedExceedBoundary.
 */
public class GestureLockViewGroup extends RelativeLayout {

	public interface OnGestureLockViewListener {
		/** The finger reached block cId. */
		public void onBlockSelected(int cId);

		/** The finger lifted; matched tells whether the blocks equal the answer (false without one). */
		public void onGestureEvent(boolean matched);

		/** The tries are used up. */
		public void onUnmatchedExceedBoundary();
	}

	/**
	 * MODE_FINGER_ON colours the pattern with mColorFingerOn and draws a tail to the finger;
	 * MODE_FINGER_UP drops the tail and uses mColorFingerUp until the next down, setCount or
	 * resetLine.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_FINGER_ON = 1;
	private static final int MODE_FINGER_UP = 2;

	private int mColorNoFingerInner = 0xFF939090;
	private int mColorNoFingerOuter = 0xFFE0DBDB;
	private int mColorFingerOn = 0xFF378FC9;
	private int mColorFingerUp = 0xFFFF0000;
	private int mCount = 3;
	/**
	 * Counts down by one only on a mismatch against a set answer and is not reset here, so once it
	 * reaches zero every later mismatch fires onUnmatchedExceedBoundary again.
	 */
	private int mTryTimes = 5;

	/**
	 * Expected ids in order; checkAnswer compares it element by element, so both length and order
	 * must match.
	 */
	private int[] mAnswer;
	/**
	 * Ids in the order the finger reached them, each at most once; onDraw joins the centres in
	 * this order.
	 */
	private final List<Integer> mChoose = new ArrayList<Integer>();
	private int mMode = MODE_NONE;
	private float mFingerX;
	private float mFingerY;

	/** Centre of each block, by id - 1, and the circle radius; set from the view size. */
	private float[] mCentersX;
	private float[] mCentersY;
	private float mRadius;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnGestureLockViewListener mOnGestureLockViewListener;

	public GestureLockViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GestureLockViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GestureLockViewGroup, defStyle, 0);
		mColorNoFingerInner = a.getColor(R.styleable.GestureLockViewGroup_color_no_finger_inner_circle, mColorNoFingerInner);
		mColorNoFingerOuter = a.getColor(R.styleable.GestureLockViewGroup_color_no_finger_outer_circle, mColorNoFingerOuter);
		mColorFingerOn = a.getColor(R.styleable.GestureLockViewGroup_color_finger_on, mColorFingerOn);
		mColorFingerUp = a.getColor(R.styleable.GestureLockViewGroup_color_finger_up, mColorFingerUp);
		mCount = a.getInt(R.styleable.GestureLockViewGroup_count, mCount);
		mTryTimes = a.getInt(R.styleable.GestureLockViewGroup_tryTimes, mTryTimes);
		a.recycle();
		setWillNotDraw(false);
		// Builds the arrays for a zero size so blockAt and onDraw always have arrays; with radius
		// 0 no touch can hit a block until onSizeChanged lays out the real grid.
		layoutBlocks(0, 0);
	}

	public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
		mOnGestureLockViewListener = listener;
	}

	/** Rebuilds the grid with count x count blocks and clears the drawn pattern. */
	public void setCount(int count) {
		mCount = count;
		mChoose.clear();
		mMode = MODE_NONE;
		// Before the first layout getWidth is 0, so this grid has radius 0 until onSizeChanged
		// builds it again.
		layoutBlocks(getWidth(), getHeight());
		invalidate();
	}

	public void setAnswer(int[] answer) {
		mAnswer = answer;
	}

	/** Sets how many mismatches are left before onUnmatchedExceedBoundary. */
	public void setUnMatchExceedBoundary(int boundary) {
		mTryTimes = boundary;
	}

	/** The chosen block ids in order, as strings. */
	public String[] getMChoose() {
		String[] choose = new String[mChoose.size()];
		for (int i = 0; i < choose.length; i++) {
			choose[i] = String.valueOf(mChoose.get(i));
		}
		return choose;
	}

	/** Clears the drawn pattern. */
	public void resetLine() {
		mChoose.clear();
		mMode = MODE_NONE;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without a set height the grid takes a square as wide as the view.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// resolveSize returns the width under UNSPECIFIED, and the smaller of width and limit
			// under AT_MOST; a width of 300 with at most 250 gives 250.
			setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredWidth(), heightMeasureSpec));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutBlocks(w, h);
	}

	/** The grid is a square as large as the shorter side, centred in the view. */
	private void layoutBlocks(int width, int height) {
		// Example: a 300 x 400 view with count 3 gives side 300, cell 100, left 0, top 50, radius
		// 30; block 5 (i = 4) is centred at (150, 200).
		float side = Math.min(width, height);
		float cell = side / mCount;
		float left = (width - side) / 2F;
		float top = (height - side) / 2F;
		mRadius = cell * 0.3F;
		mCentersX = new float[mCount * mCount];
		mCentersY = new float[mCount * mCount];
		for (int i = 0; i < mCount * mCount; i++) {
			mCentersX[i] = left + cell * (i % mCount + 0.5F);
			mCentersY[i] = top + cell * (i / mCount + 0.5F);
		}
	}

	/** Id of the block under (x, y), or 0. */
	private int blockAt(float x, float y) {
		for (int i = 0; i < mCentersX.length; i++) {
			float dx = x - mCentersX[i];
			float dy = y - mCentersY[i];
			// Centres are a cell apart and the radius is 0.3 of a cell, so the circles never
			// overlap and at most one block can match.
			if (dx * dx + dy * dy <= mRadius * mRadius) {
				return i + 1;
			}
		}
		return 0;
	}

	private boolean checkAnswer() {
		if (mAnswer == null || mAnswer.length != mChoose.size()) {
			return false;
		}
		for (int i = 0; i < mAnswer.length; i++) {
			// The Integer unboxes to int here, so values are compared, not object identity.
			if (mAnswer[i] != mChoose.get(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture always starts from an empty pattern; the case falls through so the
			// down point itself can choose a block.
			mChoose.clear();
			// the down point may already be on a block
		case MotionEvent.ACTION_MOVE:
			mMode = MODE_FINGER_ON;
			mFingerX = x;
			mFingerY = y;
			int id = blockAt(x, y);
			// Skipping ids already chosen lets the finger cross a block again without adding it
			// twice or calling onBlockSelected again.
			if (id != 0 && !mChoose.contains(id)) {
				mChoose.add(id);
				if (mOnGestureLockViewListener != null) {
					mOnGestureLockViewListener.onBlockSelected(id);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mMode = MODE_FINGER_UP;
			// A lift that never touched a block leaves the pattern empty, so no callback runs and
			// no try is used.
			if (!mChoose.isEmpty()) {
				boolean matched = checkAnswer();
				// With no answer set, matched is always false, but no try is spent.
				if (mAnswer != null && !matched) {
					mTryTimes--;
				}
				if (mOnGestureLockViewListener != null) {
					mOnGestureLockViewListener.onGestureEvent(matched);
					// With tryTimes 5, the fifth mismatch brings it to 0 and fires
					// onUnmatchedExceedBoundary right after onGestureEvent(false).
					if (mAnswer != null && !matched && mTryTimes <= 0) {
						mOnGestureLockViewListener.onUnmatchedExceedBoundary();
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			resetLine();
			break;
		}
		invalidate();
		// Returning true for ACTION_DOWN is what makes the later MOVE and UP events of the gesture
		// arrive here.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int chosenColor = mMode == MODE_FINGER_UP ? mColorFingerUp : mColorFingerOn;
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < mCentersX.length; i++) {
			boolean chosen = mChoose.contains(i + 1);
			mPaint.setColor(chosen ? chosenColor : mColorNoFingerOuter);
			// The 0x40 alpha applies only to the outer circle, because the setColor below replaces
			// it with the colour's own alpha for the inner dot.
			mPaint.setAlpha(chosen ? 0x40 : 0xFF);
			canvas.drawCircle(mCentersX[i], mCentersY[i], mRadius, mPaint);
			mPaint.setColor(chosen ? chosenColor : mColorNoFingerInner);
			canvas.drawCircle(mCentersX[i], mCentersY[i], mRadius / 3F, mPaint);
		}

		if (mChoose.isEmpty()) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < mChoose.size(); i++) {
			int index = mChoose.get(i) - 1;
			if (i == 0) {
				path.moveTo(mCentersX[index], mCentersY[index]);
			} else {
				path.lineTo(mCentersX[index], mCentersY[index]);
			}
		}
		// Only while the finger is down does the line run on from the last chosen centre to the
		// finger.
		if (mMode == MODE_FINGER_ON) {
			path.lineTo(mFingerX, mFingerY);
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(chosenColor);
		mPaint.setAlpha(0x80);
		// The line width scales with the circles: a radius of 30 gives a stroke of 6.
		mPaint.setStrokeWidth(mRadius * 0.2F);
		canvas.drawPath(path, mPaint);
	}
}
