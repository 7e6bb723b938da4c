/*
 * The Builder collects an activity and an optional content view, and build runs the private
 * constructor. That constructor both styles the button and adds it to the activity's
 * android.R.id.content frame, so the button is on screen as soon as build returns. Each call to
 * build adds one more button.
 */
package cn.fendatra.midlibrary.widget.floatingactionbutton;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.fendatra.midlibrary.CommonBase;

/**
 * Round action button floating over the bottom right corner of an activity's content, holding
 * the given content view (usually an icon). Made with its Builder.
 */
public class FloatingActionButton extends FrameLayout {

	private FloatingActionButton(Activity activity, View contentView) {
		super(activity);
		// A 56 dp circle kept 16 dp from the corner, both converted to pixels for the current
		// density.
		int size = CommonBase.dipToPx(activity, 56);
		int margin = CommonBase.dipToPx(activity, 16);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(0xFF1E64F0);
		setBackgroundDrawable(background);
		setClickable(true);
		// The content fills the circle minus 12 dp on each side, leaving a 32 dp area inside a 56
		// dp button.
		if (contentView != null) {
			int contentMargin = CommonBase.dipToPx(activity, 12);
			LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
			contentParams.setMargins(contentMargin, contentMargin, contentMargin, contentMargin);
			addView(contentView, contentParams);
		}
		// These are FrameLayout params; their gravity places the button at the bottom right of the
		// content frame, which is a FrameLayout.
		LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
		params.setMargins(margin, margin, margin, margin);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(this, params);
	}

	public static class Builder {
		private Activity activity;
		private View contentView;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		/** Creates the button and attaches it to the activity's content. */
		public FloatingActionButton build() {
			return new FloatingActionButton(activity, contentView);
		}
	}
}
