/*
 * A Button whose background and text colour change when it is pressed or selected. initButtonAttrs
 * loads colours from resources into the default fields, but it builds nothing. setButtonStyle, or
 * setDefaultStyle which reads those fields back, builds two rounded rectangles with strokes, a
 * StateListDrawable over them, and a matching ColorStateList. The per-property setters update the
 * stored values and patch the existing drawables in place. They affect the background only after
 * one of the style methods has run. Sizes are given in dip and converted to pixels through
 * CommonBase.dipToPx.
 */
package cn.fendatra.midlibrary.widget.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.R;

public class JYHButton extends Button {
	private Context mContext;
	/**
	 * This is the normal-state background, created by setButtonStyle. It is null until then, so
	 * the border and fill setters only store their values.
	 */
	GradientDrawable gdBgNormal;
	GradientDrawable gdBgHighlighted;
    private StateListDrawable bgStateList = new StateListDrawable();
    /**
     * The text colours for pressed, selected and other states. It is rebuilt as a whole whenever a
     * text colour changes.
     */
    private ColorStateList colorStateList;
    
    	// 设置默认的按钮样式
    private int strokeDefualtWidth = 1;
    /**
     * These fields hold both the defaults and the current style. setButtonStyle and each setter
     * write them, and setDefaultStyle reads them back. initButtonAttrs replaces these colour
     * literals with resource colours.
     */
    private int colorDefualtStrokeNormal = 0xFF1E64F0;
    private int colorDefualtStrokeHighlighted = 0xFF1E64F0;
    private int colorDefualtFillNormal = 0xFFFFFFFF;
    private int colorDefualtFillHighlighted = 0xFF1E64F0;
    private int colorDefualtTextNormal = 0xFF1E64F0;
    private int colorDefualtTextHighlighted = 0xFFFFFFFF;
    /**
     * There are eight values, two radii for each corner in the order
     * GradientDrawable.setCornerRadii takes them, all in dip.
     */
    private float[] cornerRadiusDefualtSize = new float[]{5, 5, 5, 5, 5, 5, 5, 5};

    public JYHButton(Context context) {
        super(context);
        // In the layout editor, initialisation is skipped, so mContext stays null and the literal
        // defaults stand.
        if (!isInEditMode()) {
            mContext = context;
        	initButtonAttrs(null);
        }

    }

  
    public JYHButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
        	mContext = context;
        	initButtonAttrs(attrs);
        }
    }


    public JYHButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
        	mContext = context;
        	initButtonAttrs(attrs);
        }
    }
    
    /**
     * Padding is cleared, and the stroke, highlighted fill and normal text all take one resource
     * colour. The normal fill and highlighted text take the other resource colour, so the two
     * states invert each other.
     */
    private void initButtonAttrs(AttributeSet attrs) {
    	setPadding(0, 0, 0, 0);
		
		colorDefualtStrokeNormal=getResources().getColor(R.color.navbarbackcolor);
		colorDefualtStrokeHighlighted=colorDefualtStrokeNormal;
		colorDefualtFillNormal=getResources().getColor(R.color.navbartextcolor);
		colorDefualtFillHighlighted=colorDefualtStrokeNormal;
		colorDefualtTextNormal=colorDefualtStrokeNormal;
		colorDefualtTextHighlighted=getResources().getColor(R.color.navbartextcolor);
    }
    
    // 添加背景样式
    public void addBackgroundState(int[] stateSet, Drawable drawable) {
    	// This adds to the current list. setButtonStyle replaces the list, so states added before
    	// it are lost. StateListDrawable uses the first matching entry, so an entry added after
    	// the empty catch-all never shows.
    	bgStateList.addState(stateSet, drawable);
    }
    // 添加字体样式
    public void addTextgroundState(int[] stateSet, Drawable drawable) {
    	bgStateList.addState(stateSet, drawable);
    }
    
    /**
	 * 设置按钮的样式
	 * 
	 */
	@SuppressLint("NewApi")
	public void setButtonStyle(int strokeWidth, int colorStrokeNormal, int colorStrokeHighlighted, int colorFillNormal, int colorFillHighlighted, int colorTextNormal, int ColorTextHighlighted, float[] cornerRadiusSize) {
		
		// 保存。试置为默认值
		strokeDefualtWidth = strokeWidth;
	    // Storing every argument lets the later single-property setters and setDefaultStyle
	    // rebuild with the same values.
	    colorDefualtStrokeNormal = colorStrokeNormal;
	    colorDefualtStrokeHighlighted = colorStrokeHighlighted;
	    colorDefualtFillNormal = colorFillNormal;
	    colorDefualtFillHighlighted = colorFillHighlighted;
	    colorDefualtTextNormal = colorTextNormal;
	    colorDefualtTextHighlighted = ColorTextHighlighted;
	    // This keeps the caller's array itself, not a copy.
	    cornerRadiusDefualtSize = cornerRadiusSize;
	
		int strokeWidthTmp = CommonBase.dipToPx(mContext, strokeWidth);
        // The pixel array always has eight slots. A shorter input leaves the remaining corners at
        // 0, and a longer one throws ArrayIndexOutOfBoundsException.
        float[] cornerRadiusSizeTmp = new float[8];
        for (int i = 0 ; i < cornerRadiusSize.length; i ++) {
        	cornerRadiusSizeTmp[i] = CommonBase.dipToPx(mContext, cornerRadiusSize[i]);
        }
        
        // Both drawables share the converted stroke width and radii. They differ only in colours.
        gdBgNormal  = new GradientDrawable();//外面的框
        gdBgNormal.setShape(GradientDrawable.RECTANGLE);
        gdBgNormal.setStroke(strokeWidthTmp, colorStrokeNormal);//改变外框的大小和颜色
        gdBgNormal.setCornerRadii(cornerRadiusSizeTmp);//设置圆角
        gdBgNormal.setColor(colorFillNormal); //颜色

	            
		gdBgHighlighted  = new GradientDrawable();//外面的框
		gdBgHighlighted.setShape(GradientDrawable.RECTANGLE);
		gdBgHighlighted.setStroke(strokeWidthTmp, colorStrokeHighlighted);//改变外框的大小和颜色
		gdBgHighlighted.setCornerRadii(cornerRadiusSizeTmp);//设置圆角
		gdBgHighlighted.setColor(colorFillHighlighted); //颜色
	
        // A fresh list is used each time. Order matters because the first match wins: pressed,
        // then selected, then the empty set that matches every other state.
        bgStateList = new StateListDrawable();
		bgStateList.addState(new int[]{android.R.attr.state_pressed}, gdBgHighlighted);
		bgStateList.addState(new int[]{android.R.attr.state_selected}, gdBgHighlighted);
		bgStateList.addState(new int[]{}, gdBgNormal);
			

		// The text states are in the same order as the background, so the highlighted text pairs
		// with the highlighted background.
		colorStateList = new ColorStateList(
				new int[][] {
						new int[]{android.R.attr.state_pressed},
						new int[]{android.R.attr.state_selected},
						new int[] {}},
	            new int[] {
	            		colorDefualtTextHighlighted,
	            		colorDefualtTextHighlighted,
	            		colorDefualtTextNormal
	            		});

		// setBackground exists from API 16. Older versions use the deprecated
		// setBackgroundDrawable, which does the same thing.
		if(Build.VERSION.SDK_INT >= 16) {
			this.setBackground(bgStateList);		
		}
		else {
			this.setBackgroundDrawable(bgStateList);
		}
		
	            
		this.setTextColor(colorStateList);
	}
	
	/**
	 * 设置默认的按钮样式
	 * 
	 */
	public void setDefaultStyle() {
		// Right after construction, this gives a 1 dip stroke, 5 dip corners and the resource
		// colours from initButtonAttrs.
		setButtonStyle(strokeDefualtWidth, colorDefualtStrokeNormal, colorDefualtStrokeHighlighted, colorDefualtFillNormal, colorDefualtFillHighlighted, colorDefualtTextNormal, colorDefualtTextHighlighted, cornerRadiusDefualtSize);
	}
	
	
	/**
     * 设置圆角
     */
    public void setCornerRadii(float[] cornerRadiusSize) {
    	// This converts the caller's array to pixels in place and leaves cornerRadiusDefualtSize
    	// unchanged. The array is passed to the drawables, so it should hold eight values.
    	for (int i = 0 ; i < cornerRadiusSize.length; i ++) {
    		cornerRadiusSize[i] = CommonBase.dipToPx(mContext, cornerRadiusSize[i]);
        }
    	
    	// The drawables are null until setButtonStyle has run. Before that, this call only
    	// converts the array.
    	if (gdBgNormal != null) {
    		gdBgNormal.setCornerRadii(cornerRadiusSize);
    	}
    	
    	if (gdBgHighlighted != null) {
    		gdBgHighlighted.setCornerRadii(cornerRadiusSize);
    	}
	}
    
	/**
     * 设置按钮边框的宽度
     */
    public void setStrokeWidth(int strokeWidth) {
    	// The width is stored in dip and converted on each use. The stroke colours come from the
    	// stored fields, so each state keeps its own colour.
    	strokeDefualtWidth = strokeWidth;
    	int strokeWidthTmp = CommonBase.dipToPx(mContext, strokeWidth);
    	if (gdBgNormal != null) {
    		gdBgNormal.setStroke(strokeWidthTmp, colorDefualtStrokeNormal);
    	}
    	
    	if (gdBgHighlighted != null) {
    		gdBgHighlighted.setStroke(strokeWidthTmp, colorDefualtStrokeHighlighted);
    	}
	}
	
	/**
     * 设置正常状态的边框色
     */
	public void setColorStrokeNormal(int strokeColor) {
		// The stored width in dip is reused, so a colour change keeps the current stroke width.
		// Only the normal drawable is touched.
		colorDefualtStrokeNormal = strokeColor;
		int strokeWidthTmp = CommonBase.dipToPx(mContext, strokeDefualtWidth);
		if (gdBgNormal != null) {
    		gdBgNormal.setStroke(strokeWidthTmp, colorDefualtStrokeNormal);
    	}
	}
	
	/**
     * 设置选中状态的边框色
     */
	public void setColorStrokeHighlighted(int strokeColor) {
		colorDefualtStrokeHighlighted = strokeColor;
		int strokeWidthTmp = CommonBase.dipToPx(mContext, strokeDefualtWidth);
		if (gdBgHighlighted != null) {
    		gdBgHighlighted.setStroke(strokeWidthTmp, colorDefualtStrokeHighlighted);
    	}
	}
	
	/**
     * 设置正常状态的背景色
     */
	public void setColorNormal(int strokeColor) {
		// Only the fill of the normal drawable changes. The stroke and corners stay.
		colorDefualtFillNormal = strokeColor;
		if (gdBgNormal != null) {
    		gdBgNormal.setColor(colorDefualtFillNormal);
    	}
	}
	
	/**
     * 设置选中状态的背景色
     */
	public void setColorHighlighted(int strokeColor) {
		colorDefualtFillHighlighted = strokeColor;
		if (gdBgHighlighted != null) {
    		gdBgHighlighted.setColor(colorDefualtFillHighlighted);
    	}
	}
	
	/**
     * 设置正常状态的文本色
     */
	public void setTextColorNormal(int strokeColor) {
		colorDefualtTextNormal = strokeColor;

		// Same list as setButtonStyle: pressed or selected gives the highlighted text color, and any
		// other state gives the normal one.
		colorStateList = new ColorStateList(
				new int[][] {
						new int[]{android.R.attr.state_pressed},
						new int[]{android.R.attr.state_selected},
						new int[] {}},
	            new int[] {
	            		colorDefualtTextHighlighted,
	            		colorDefualtTextHighlighted,
	            		colorDefualtTextNormal
	            		});
		
		this.setTextColor(colorStateList);
	}
	
	/**
     * 设置选中状态的文本色
     */
	public void setTextColorHighlighted(int strokeColor) {
		colorDefualtTextHighlighted = strokeColor;
		
		// Same list as setTextColorNormal, so this color shows while the button is pressed or
		// selected.
		colorStateList = new ColorStateList(
				new int[][] {
						new int[]{android.R.attr.state_pressed},
						new int[]{android.R.attr.state_selected},
						new int[] {}},
	            new int[] {
	            		colorDefualtTextHighlighted,
	            		colorDefualtTextHighlighted,
	            		colorDefualtTextNormal
	            		});
		
		this.setTextColor(colorStateList);
	}
	
}
