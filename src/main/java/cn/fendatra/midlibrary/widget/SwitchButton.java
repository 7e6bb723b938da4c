/*
 * CompoundButton drawn entirely in onDraw from isChecked and isEnabled. The base class toggles the
 * checked state on click, and setChecked invalidates, so every change repaints. onMeasure asks for
 * 50 by 30 dp unless the parent's measure spec decides otherwise.
 */
package cn.fendatra.midlibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import cn.fendatra.midlibrary.CommonBase;

/**
 * On/off switch: a rounded track, blue when checked and grey when not, with a white thumb at the
 * matching end. A click toggles it (CompoundButton), a disabled switch is drawn faded.
 */
public class SwitchButton extends CompoundButton {

	private static final int ColorOn = 0xFF1E64F0;
	private static final int ColorOff = 0xFFCCCCCC;
	private static final int ColorThumb = 0xFFFFFFFF;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mTrackRect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize takes an EXACTLY size as given, caps the wanted size at an AT_MOST limit,
		// and keeps it under UNSPECIFIED.
		setMeasuredDimension(resolveSize(CommonBase.dipToPx(getContext(), 50), widthMeasureSpec),
				resolveSize(CommonBase.dipToPx(getContext(), 30), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The track's height is the padded content height, and its corner radius is half of that,
		// which makes the ends fully round.
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		mTrackRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getPaddingTop() + height);
		int alpha = isEnabled() ? 255 : 128;
		mPaint.setColor(isChecked() ? ColorOn : ColorOff);
		// setColor also replaces the alpha, so the alpha is set again after each color change.
		mPaint.setAlpha(alpha);
		canvas.drawRoundRect(mTrackRect, height / 2, height / 2, mPaint);
		// The thumb's radius is 2 dp less than half the track's height, and its centre sits half a
		// height in from the chosen end; a 30 dp track gives roughly a 13 dp radius centred 15 dp
		// from the edge.
		float radius = height / 2 - CommonBase.dipToPx(getContext(), 2);
		float cx = isChecked() ? mTrackRect.right - height / 2 : mTrackRect.left + height / 2;
		mPaint.setColor(ColorThumb);
		mPaint.setAlpha(alpha);
		canvas.drawCircle(cx, mTrackRect.centerY(), radius, mPaint);
	}
}
