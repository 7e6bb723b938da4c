/*
 * Builds three NumberPickers in code and keeps them consistent through setDate, which every path
 * uses: construction with today's date, init, and each wheel change. A wheel change runs setDate
 * again with the current year and month so that the day wheel's maximum follows them, then reports
 * the clamped date. Months cross the public methods 0-based and are stored on the wheel as 1 to
 * 12.
 */
package cn.fendatra.midlibrary.widget.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Year, month and day wheels side by side. Months are 0-based as in Calendar (the wheel shows 1 to
 * 12); the day wheel follows the length of the chosen month. Every change is reported to the
 * OnDateChangedListener given to init.
 */
public class DatePicker extends LinearLayout {

	public interface OnDateChangedListener {
		void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	/**
	 * Bounds of the year wheel.
	 */
	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private final NumberPicker mYearPicker;
	private final NumberPicker mMonthPicker;
	private final NumberPicker mDayPicker;
	private OnDateChangedListener mOnDateChangedListener;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// The order of adding sets the left-to-right order: year, month, day.
		mYearPicker = addPicker(context, START_YEAR, END_YEAR);
		mMonthPicker = addPicker(context, 1, 12);
		mDayPicker = addPicker(context, 1, 31);

		Calendar today = Calendar.getInstance();
		// The listener is still null here, so the starting date reaches no one.
		setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
	}

	private NumberPicker addPicker(Context context, int min, int max) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Applying the date again clamps the day: moving the month from 31 March to April
				// gives 30 April. All three wheels share this handler.
				setDate(getYear(), getMonth(), mDayPicker.getValue());
				if (mOnDateChangedListener != null) {
					mOnDateChangedListener.onDateChanged(DatePicker.this, getYear(), getMonth(), getDayOfMonth());
				}
			}
		});
		// Zero width with weight 1 shares the row equally among the three wheels.
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/** Shows the date and sets who hears the changes. */
	public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener onDateChangedListener) {
		// Setting a wheel's value in code does not fire its change listener, so init reports
		// nothing, and the listener hears only later user changes.
		setDate(year, monthOfYear, dayOfMonth);
		mOnDateChangedListener = onDateChangedListener;
	}

	/** Sets the wheels; a day past the month's end becomes its last day. */
	private void setDate(int year, int monthOfYear, int dayOfMonth) {
		mYearPicker.setValue(year);
		mMonthPicker.setValue(monthOfYear + 1);
		Calendar month = Calendar.getInstance();
		// clear resets every field first, so getActualMaximum depends only on the year and month:
		// February of a leap year gives 29.
		month.clear();
		month.set(year, monthOfYear, 1);
		int maxDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The maximum is set before the value, so the wheel's range already matches the month when
		// the day is placed.
		mDayPicker.setMaxValue(maxDay);
		mDayPicker.setValue(Math.min(dayOfMonth, maxDay));
	}

	private int getYear() {
		return mYearPicker.getValue();
	}

	private int getMonth() {
		return mMonthPicker.getValue() - 1;
	}

	private int getDayOfMonth() {
		return mDayPicker.getValue();
	}
}
