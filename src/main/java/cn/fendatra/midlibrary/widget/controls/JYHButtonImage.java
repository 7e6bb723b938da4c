package cn.fendatra.midlibrary.widget.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.R;

/**
 * A LinearLayout that pairs an ImageView and a TextView as one pressable control. It has a
 * transparent background that takes a resource colour while pressed. createLayoutView builds the
 * children from the image style, size and margin fields. setImageStyle rebuilds everything, while
 * the size and margin setters adjust the existing children's layout params. replace swaps this
 * control in for an existing view of a layout.
 */
public class JYHButtonImage extends LinearLayout {
	/**
	 * The size is in dip. A value of zero or less is used as-is, so layout constants such as
	 * MATCH_PARENT (-1) or WRAP_CONTENT (-2) pass through unconverted.
	 */
	private Point mImageSize   = new Point(25, 25);
	private int   mMargin      = 5;
	private Context context;
	/**
	 * The style picks the orientation and child order. It is read only by createLayoutView.
	 */
	private ImageStyle mImageStyle = ImageStyle.ImageLeft;
	
	public enum ImageStyle {
	    ImageTop,                                // 图片在顶部
		ImageBottom,                            // 图片在底部
		ImageLeft,
	    ImageRight                                // 图片在右
	};
	
	public JYHButtonImage(Context context) {
		super(context);	
		if (!isInEditMode()) {
			this.context = context;
			createLayoutView();
		}
	}

	public JYHButtonImage(Context context, AttributeSet attrs) {		
		super(context, attrs);
		if (!isInEditMode()) {
			this.context = context;
			createLayoutView();
		}
	}
	
	@SuppressLint("NewApi") 
	public JYHButtonImage(Context context, AttributeSet attrs, int defStyleAttr) {		
		super(context, attrs, defStyleAttr);
		if (!isInEditMode()) {
			this.context = context;
			createLayoutView();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
	    super.onRestoreInstanceState(state);
	}
	@Override
	protected Parcelable onSaveInstanceState() {	    
	    return super.onSaveInstanceState();
	}
	
	@SuppressLint("NewApi") 
	private void createLayoutView() {
		// Clearing first lets setImageStyle rebuild without duplicating children.
		removeAllViews();
		setGravity(Gravity.CENTER);
		setFocusable(true);	
		
		// Left and right images need a horizontal row, and top and bottom need a vertical column.
		if (mImageStyle == ImageStyle.ImageLeft || mImageStyle == ImageStyle.ImageRight) {
			setOrientation(HORIZONTAL);
		}
		else if (mImageStyle == ImageStyle.ImageTop || mImageStyle == ImageStyle.ImageBottom) {
			setOrientation(VERTICAL);
		}
		
		
		// The negative state entry means "not pressed": transparent then, and the resource colour
		// while pressed.
		StateListDrawable drawable = new StateListDrawable();
    	drawable.addState(new int[]{-android.R.attr.state_pressed},
    			new ColorDrawable(0)
    			);
    	drawable.addState(new int[]{android.R.attr.state_pressed},
    			new ColorDrawable(getResources().getColor(R.color.navbartextcolor))
    			);
    	
    	if(Build.VERSION.SDK_INT >= 16) {
			this.setBackground(drawable);		
		}
		else {
			this.setBackgroundDrawable(drawable);
		}
		
		// New child views are created on every build. References taken earlier from getImageView
		// or getTextView then point at removed views, and their image and text are not carried
		// over.
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);		
		// For example, the default 25x25 dip becomes 50x50 pixels on a display that has two pixels
		// per dip.
		LayoutParams paramsImage = new LayoutParams(
				mImageSize.x > 0 ? CommonBase.dipToPx(context, mImageSize.x) : mImageSize.x, 
				mImageSize.y > 0 ? CommonBase.dipToPx(context, mImageSize.y) : mImageSize.y
				);
		
		// The same margin is applied on all four sides of both children, so the gap between image
		// and text is twice the margin.
		int margins = CommonBase.dipToPx(context, mMargin);
		paramsImage.setMargins(margins, margins, margins, margins);
		
		mTextView = new TextView(context);
		LayoutParams paramsText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsText.setMargins(margins, margins, margins, margins);
		
		// The image comes first for left and top, and the text first for right and bottom. The
		// orientation set above decides which axis they lie on.
		if (mImageStyle == ImageStyle.ImageLeft || mImageStyle == ImageStyle.ImageTop) {
			addView(mImageView, paramsImage);
			addView(mTextView, paramsText);
		}
		else if (mImageStyle == ImageStyle.ImageRight || mImageStyle == ImageStyle.ImageBottom){
			addView(mTextView, paramsText);
			addView(mImageView, paramsImage);
		} 		
		
	}
	
	
	/**
     * 绘制的图片 及二个控件
     */
    private ImageView   mImageView;
    private TextView    mTextView;
    
    // ===========================================================
    // Getter & Setter
    // ===========================================================
    
    public ImageView getImageView() {
    	return mImageView;
    }
    
    public TextView getTextView() {
    	return mTextView;
    }
	
	/**
	 * 设置子项图片大小 单位： dip
	 */
	public void setImageSizeOfDip(int width, int height) {
		mImageSize = new Point(width, height);
		
		// The child views are null only in edit mode, where createLayoutView is skipped.
		if (mImageView != null) {
			// The cast holds because both children were added with LinearLayout.LayoutParams.
			LayoutParams params = (LayoutParams)(mImageView.getLayoutParams());
			params.width = width > 0 ? CommonBase.dipToPx(context, width) : width;
			params.height = height > 0 ? CommonBase.dipToPx(context, height) : height;
			mImageView.setLayoutParams(params);
		}
	}
	
	/**
	 * 子组件的间距，dip
	 * @param margin
	 */
	public void setMarginOfSubView(int margin) {
		mMargin = margin;
		
		// The margin is stored in dip, so a later setImageStyle rebuild applies it again.
		int margins = CommonBase.dipToPx(context, mMargin);
		if (mImageView != null) {
			LayoutParams params = (LayoutParams)(mImageView.getLayoutParams());
			params.setMargins(margins, margins, margins, margins);
			mImageView.setLayoutParams(params);
		}
		if (mTextView != null) {
			LayoutParams params = (LayoutParams)(mTextView.getLayoutParams());
			params.setMargins(margins, margins, margins, margins);
			mTextView.setLayoutParams(params);
		}		
	}
	
	/**
	 * Puts a JYHButtonImage in the place of a view of a shared layout (there a plain Button), with
	 * its id and layout params, and returns it.
	 */
	public static JYHButtonImage replace(View view) {
		// The view must already have a parent. The new control keeps the view's id, index and
		// layout params, but not its text, listeners or other properties, and it starts with the
		// ImageLeft style.
		ViewGroup parent = (ViewGroup) view.getParent();
		JYHButtonImage button = new JYHButtonImage(view.getContext());
		button.setId(view.getId());
		int index = parent.indexOfChild(view);
		// The old view is removed before the add, so the same index puts the new control exactly
		// where the old view was.
		parent.removeViewAt(index);
		parent.addView(button, index, view.getLayoutParams());
		return button;
	}

	/**
	 * 设置按钮样式
	 */
	public void setImageStyle(ImageStyle style) {
		// This rebuilds the whole layout, so the image, text and any listeners set on the old
		// children are lost.
		mImageStyle = style;
		createLayoutView();
	}
}
