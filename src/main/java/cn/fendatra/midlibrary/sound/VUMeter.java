/*
 * Reads the level from RecordHelper.getMaxAmplitude on every draw, scales it to the range 0 to 1,
 * and keeps a peak that decays by DROPOFF_STEP per frame. onDraw schedules the next frame itself
 * only while the helper is in RECORDING_STATE. After recording ends, the loop stops and the view
 * is redrawn only when something invalidates it. setRecorder triggers the first frame.
 */
package cn.fendatra.midlibrary.sound;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the microphone level of a RecordHelper as a row of rising bars, lit from the left as far as
 * the level reaches. While the helper records it redraws itself every ANIMATION_INTERVAL ms; the
 * level falls back slowly so the bars do not flicker.
 */
public class VUMeter extends View {

	private static final int BAR_COUNT = 10;
	private static final long ANIMATION_INTERVAL = 70;
	private static final float DROPOFF_STEP = 0.05F;

	private RecordHelper mRecorder;
	private float mLevel = 0F;
	private final Paint mOnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mOffPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public VUMeter(Context context) {
		super(context);
		initPaint();
	}

	public VUMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		mOnPaint.setColor(0xFF4CAF50);
		mOffPaint.setColor(0x40FFFFFF);
	}

	public void setRecorder(RecordHelper recorder) {
		mRecorder = recorder;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float level = 0F;
		if (mRecorder != null) {
			// Dividing by 32768 maps the largest amplitude, 32767, to just below 1.
			level = mRecorder.getMaxAmplitude() / 32768F;
		}
		// The level rises at once and falls by at most 0.05 per frame: from 0.8 in silence it
		// takes 16 frames, about 1.1 s at 70 ms, to reach 0.
		mLevel = level > mLevel ? level : Math.max(level, mLevel - DROPOFF_STEP);

		// The width is split into 30 equal units: each bar is 2 units wide with a 1-unit gap, and
		// half a gap is left at each end; bar i is (i + 1) / 10 of the view's height.
		float gap = getWidth() / (float) (BAR_COUNT * 3);
		float barWidth = gap * 2;
		for (int i = 0; i < BAR_COUNT; i++) {
			float left = gap / 2 + i * (barWidth + gap);
			float top = getHeight() - getHeight() * (i + 1) / (float) BAR_COUNT;
			// Bar i is lit when the level exceeds i / 10; a level of 0.35 lights bars 0 to 3.
			boolean lit = mLevel * BAR_COUNT > i;
			canvas.drawRect(left, top, left + barWidth, getHeight(), lit ? mOnPaint : mOffPaint);
		}

		if (mRecorder != null && mRecorder.state() == RecordHelper.RECORDING_STATE) {
			postInvalidateDelayed(ANIMATION_INTERVAL);
		}
	}
}
