/*
 * Builds a dialog with a title bar, a date picker, an optional replacement content view and up to
 * two buttons, configured through the nested Builder. Setters store text, listeners and a start
 * date; create() picks a theme, then settingDialog() inflates the layout, starts the picker at the
 * stored date and wires the title and buttons. The picker's change listener keeps mYear, mMonth,
 * mDay and mDate on the Builder in step with the selection. Both button handlers pass those values
 * to the caller's CustomDateListener before dismissing. Months are zero-based throughout and
 * become one-based only inside the parsed date string.
 */
package cn.fendatra.midlibrary.widget.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.datepicker.DatePicker;

import com.briririx.takeauto.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Name: 自定义Dialog对话框 <br/>
 * Description: 带日期选择控件的对话框，可定制标题，按钮，内容
 * 
 */
public class CustomDateDialog extends Dialog  {

	/**
	 * Used by create() when a theme id is found; the no-theme constructor below is the fallback
	 * when the lookup gives 0.
	 */
	public CustomDateDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDateDialog(Context context) {
		super(context);
	}
	
	/**
	 * Name: Builder <br/>
	 * Description: 创建Dialog的类工厂 <br/>
	 */
	public static class Builder {
		/**
		 * Context used for string lookups, layout inflation, the theme lookup and the window
		 * service.
		 */
		private Context context;
		/**
		 * Base title text; after the picker changes, the title shows this text followed by a space
		 * and the selected date.
		 */
		String title;
		CustomDateListener positiveButtonClickListener;
		CustomDateListener negativeButtonClickListener;

		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		
		// 日历日期
		Date mDate;
		/**
		 * Selected year, zero-based month and day, seeded by setCurDate, overwritten on each
		 * picker change and passed to both button listeners. Every dialog created from one Builder
		 * shares these fields.
		 */
		int mYear;
        int mMonth;
        int mDay;
        
        /**
         * The view fields from here down are filled by createDefaultLayout() and point at the
         * views of the most recently inflated layout.
         */
        TextView textViewTitle;
        private LinearLayout contentRootView;
        
        private JYHButton buttonPositive;
        private JYHButton buttonNegative;
        private TextView textViewTip;

		// 颜色相关
		private int colorTitleBackground = 0xFF808080;
		private int colorTitleText = 0xFFFFFFFF;

		private int colorEditText = 0xFF000000;
		private int colorEditBackground = 0xFFFFFFFF;

		private int colorTipText = 0xFF808080;

		private int colorButtonBackground = 0xFFFFFFFF;
		private int colorButtonPress = 0xFF808080;
		private int colorButtonText = 0xFF000000;
		/**
		 * Picker from the inflated layout; it is null until createDefaultLayout() runs, so
		 * settingDialog() must inflate before calling init on it.
		 */
		private DatePicker mDatePicker;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}
		
		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		/**
		 * 设置选中的时间
		 * @param year 当前选中的时间 年
		 * @param month	当前选中的时间 月
		 * @param day	当前选中的时间
		 * @return
		 */
		public Builder setCurDate(int year, int month, int day) {
			mYear = year;
			mMonth = month;
			mDay = day;
			// The month is stored as given and shifted by one only for this string, so month 0
			// becomes "01" and month 11 becomes "12".
			String curDate = String.format("%04d-%02d-%02d", year, month + 1, day);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// A parse failure is printed and leaves mDate at its previous value, which is null if
			// no date was ever parsed.
			try {
				mDate = sdf.parse(curDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return this;
		}
		
		/**
		 * Set Dialog content view
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}
		
		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText, CustomDateListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}
		
		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
				CustomDateListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}
		
		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				CustomDateListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText,
				CustomDateListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		/**
		 * Create the custom dialog
		 */
		public CustomDateDialog create() {
			// Looks up a style resource named "Dialog"; a result of 0 makes create() fall back to
			// the platform's default dialog theme.
			int dialogTheme = CommonBase.getIdByName(context, "style", "Dialog");
			
			CustomDateDialog dialog = null;
			if(dialogTheme == 0){
				dialog = new CustomDateDialog(context);
			}else {
				dialog = new CustomDateDialog(context, dialogTheme);
			}
			
			settingDialog(dialog);
			
			return dialog;
		}
		
		/**
		 * Create the custom dialog
		 */
		public CustomDateDialog create(int themeIndex) {
			// themeIndex goes straight to Dialog as a theme resource id, with no lookup or
			// fallback.
			CustomDateDialog dialog = new CustomDateDialog(context,
					themeIndex);
			settingDialog(dialog);

			return dialog;
		}
		
		/*
		 * 处理Dialog的控件和事件响应
		 */
		private void settingDialog(final CustomDateDialog dialog) {
			// Inflation must come first: it assigns mDatePicker, textViewTitle, both buttons and
			// contentRootView, which every later step uses.
			View layout = createDefaultLayout();

			// 初始化时间
			mDatePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener(){

				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// Each change rebuilds mDate the same way setCurDate does and stores the raw
					// values, so a button click reports the last date the picker reported.
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					final String curDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try {
						mDate = sdf.parse(curDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The title update is queued on the title view instead of set inline; the text
					// becomes the base title, a space and the yyyy-MM-dd string.
					textViewTitle.post(new Runnable() {
						
						@Override
						public void run() {
							textViewTitle.setText(new StringBuilder(String.valueOf(title)).append(" ").append(curDate).toString());
						}
					});
				}
			});
			
			// 对Dialog的布局设置
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rect_background);

			Window window = dialog.getWindow();  
		    // Centres the window vertically and stretches it horizontally; with the width set
		    // below, the dialog spans the whole screen width.
		    window.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);  
		    WindowManager.LayoutParams lp = window.getAttributes();  
		    /** 
		     * lp.x与lp.y表示相对于原始位置的偏移. 
		     */  
		    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		    DisplayMetrics dm = new DisplayMetrics();
			manager.getDefaultDisplay().getMetrics(dm);
			// Width of the default display in pixels, e.g. 1080 on a 1080-pixel-wide screen, which
			// becomes the window width.
			int window_width = dm.widthPixels;
			
		    // Zero offsets keep the window at the position chosen by the gravity.
		    lp.x = 0;  
		    lp.y = 0;  
		   /** 
		    *  宽度全满  
		    */  
		    lp.width = window_width;  
		    window.setAttributes(lp); 
		    
			// 标题赋值
			textViewTitle.setText(title);

			/**
			 * 确定 取消 按钮赋值
			 * 如果不给按钮赋值text 那么按钮不显示
			 */
			if (positiveButtonText!=null) {
				buttonPositive.setText(positiveButtonText);
				buttonPositive.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The listener is optional; without one, a click only dismisses the
						// dialog.
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener
							.onClick(
									dialog,
									DialogInterface.BUTTON_POSITIVE,
									mDate,
									mYear,
									mMonth,
									mDay);
						}
						// Dismissal always follows the callback, so the callback runs before the
						// dialog closes.
						dialog.dismiss();
					}
				});
			}else {
				// A button is hidden whenever its text is null, even if a listener was given with
				// it.
				buttonPositive.setVisibility(View.GONE);
			}

			if (negativeButtonText!=null) {
				buttonNegative.setText(negativeButtonText);
				buttonNegative.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener
									.onClick(
											dialog,
											DialogInterface.BUTTON_NEGATIVE,
											mDate,
											mYear,
											mMonth,
											mDay);
						}
						dialog.dismiss();
					}
				});
			}else {
				buttonNegative.setVisibility(View.GONE);
			}
			
			if (contentView!=null) {
				// A supplied content view replaces everything in the content container and is
				// sized to wrap its content.
				contentRootView.removeAllViews();
				contentRootView.addView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			
		}
		
		/**
		 * 构建Dialog默认的view
		 * @return
		 */
		public View createDefaultLayout() {
			// Inflated with no parent, so the root's own layout params are not applied;
			// settingDialog supplies them through setContentView. Each call creates new views and
			// repoints the Builder's view fields at them.
			View layoutRoot = LayoutInflater.from(context).inflate(R.layout.customdatedialoglayout, null);
			
			textViewTitle = (TextView) layoutRoot
					.findViewById(R.id.title);
			contentRootView = (LinearLayout) layoutRoot
					.findViewById(R.id.content);
			
			mDatePicker = (DatePicker) layoutRoot
					.findViewById(R.id.datePicker);
			textViewTip = (TextView) layoutRoot
					.findViewById(R.id.textViewTip);

			buttonPositive = (JYHButton) layoutRoot
					.findViewById(R.id.positiveButton);
			buttonNegative  = (JYHButton) layoutRoot
					.findViewById(R.id.negativeButton);
			
			return layoutRoot;
		}
	}
	
	/**
	 * 定义对话框的点击事件回调接口
	 *
	 */
	public interface CustomDateListener {
		/**
		 * month is zero-based, as kept by the Builder; date is null if no date was ever parsed;
		 * which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
		 */
		void onClick(Dialog dialog, int which, Date date, int year, int month, int day);
	}
}
