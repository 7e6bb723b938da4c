/*
 * Builds a dialog that is anchored to the bottom of the screen at full width and is made entirely
 * in code. From top to bottom it shows a title, a divider, a scrolling area with an optional
 * custom view and a stack of list buttons, then up to two footer buttons. Builder collects the
 * texts and listeners. create() picks a theme and calls settingDialog, which first runs
 * createDefaultLayout to build fresh views into Builder fields and then fills them in. Each click
 * on any of these buttons calls its listener, if there is one, and then dismisses the dialog.
 */
package cn.fendatra.midlibrary.widget.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.widget.controls.JYHButton;

import java.util.ArrayList;
import java.util.List;

public class CustomButtonListDialog extends Dialog {
	public CustomButtonListDialog(Context context, int theme) {
        super(context, theme);
    }
     
    public CustomButtonListDialog(Context context) {
        super(context);
    }
    
    public static class Builder {
    	/**
    	 * Pairs a list button's text with its click listener until the dialog is built.
    	 */
    	class ButtonListStruct {
	    	public String Title;
	    	public View.OnClickListener ButtonClickListener;
	    	
	    	public ButtonListStruct(String strTitle, View.OnClickListener listener) {
	    		Title = strTitle;
	    		ButtonClickListener = listener;
	    	}
	    }
    	
        private String title;
        /**
         * These view fields are null until createDefaultLayout runs; each build replaces them, so
         * the views belong to the most recently built dialog.
         */
        private TextView textViewTitle;
        private ImageView imageViewTitleDivider;
        private String positiveButtonText;
        private String negativeButtonText;
        DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;
        private JYHButton buttonNegative;
        private JYHButton buttonPositive;
        private View contentView;
        private LinearLayout contentRootView;
        /**
         * Fixed ARGB colours: grey for the title and divider, and white buttons with black text
         * that turn grey when pressed.
         */
        private int colorTitleBackground = 0xFF808080;
        private int colorTitleText = 0xFFFFFFFF;
        private int colorDivider = 0xFF808080;
        private int colorButtonBackground = 0xFFFFFFFF;
        private int colorButtonPress = 0xFF808080;
        private int colorButtonText = 0xFF000000;

        /**
         * Kept in insertion order, which becomes the top-to-bottom order of the buttons.
         */
        private List<ButtonListStruct> buttonList = new ArrayList<ButtonListStruct>();
     
        private Context context;
     
        public Builder(Context context) {
            this.context = context;
        }
        
        /**
         * Set the Dialog title from resource
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
        	// The resource is resolved now, so the Builder's context must be able to read it.
        	this.title = context.getText(title).toString();
        	return this;
        }
        
        /**
         * Set the Dialog title from String
         * @param title
         * @return
         */
     
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        
        public Builder addButtonList(String title, View.OnClickListener listener) {
        	ButtonListStruct button = new ButtonListStruct(title, listener);
        	buttonList.add(button);
        	return this;
        }
        
        public Builder addButtonList(int resID, View.OnClickListener listener) {
        	// The resource is resolved when the button is added, not when the dialog is built.
        	ButtonListStruct button = new ButtonListStruct(context.getResources().getString(resID), listener);
        	buttonList.add(button);
        	return this;
        }
     
        /**
         * Set the Dialog content view
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            // When the dialog is built, the view is moved out of any parent and placed above the
            // list buttons.
            this.contentView = v;
            return this;
        }
     
        /**
         * Null text hides this footer button; a null listener still leaves a button that
         * dismisses.
         */
        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = context
                    .getText(positiveButtonText).toString();
            this.positiveButtonClickListener = listener;
            return this;
        }
     
        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }
     
        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = context
                    .getText(negativeButtonText).toString();
            this.negativeButtonClickListener = listener;
            return this;
        }
     
        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }
     
        public CustomButtonListDialog create() {
        	 /***
        	  * 首先获取themes里具体配置, 如果有则启用配置样式
        	  */
        	 int id = CommonBase.getIdByName(context, "style", "ButtonListDialog");
        	 CustomButtonListDialog dialog;
        	 if (id == 0) {
        		 dialog = new CustomButtonListDialog(context);
             } else {
            	 dialog = new CustomButtonListDialog(context, id);
             } 
        	 settingDialog(dialog);
        	 return dialog;
        }
        
        /**
         * Uses the given theme with no lookup.
         */
        public CustomButtonListDialog create(int theme) {
            CustomButtonListDialog dialog = new CustomButtonListDialog(context, theme);
            settingDialog(dialog);
            return dialog;
        }
        
        private void settingDialog(final CustomButtonListDialog dialog) {
        	// Must come first, because it creates the title, buttons and container that the rest
        	// of this method uses.
        	View layout = createDefaultLayout();
        	
        	// set the dialog content
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            // Sits at the bottom edge and stretches horizontally.
            window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
            // 对话框铺满屏幕宽度
            WindowManager.LayoutParams lp = window.getAttributes();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics dm = new DisplayMetrics();
	        manager.getDefaultDisplay().getMetrics(dm);
	        int window_width = dm.widthPixels;
	        lp.x = 0;
            lp.y = 0;
            // The width is the screen's pixel width read from the default display, with zero
            // offsets, so the dialog spans the full width.
            lp.width = window_width;
            window.setAttributes(lp);
            
            // A null or empty title hides the title view; the divider below it stays.
            if (this.title != null && !this.title.equals("")) {
            	textViewTitle.setVisibility(View.VISIBLE);
            	textViewTitle.setText(this.title);
            } else {
            	textViewTitle.setVisibility(View.GONE);
            }
            
            // Footer buttons are hidden when they have no text.
            if (this.positiveButtonText != null) {
            	buttonPositive.setText(positiveButtonText);
            	buttonPositive.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
            	buttonPositive.setVisibility(View.GONE);
            }
            
            if (this.negativeButtonText != null) {
            	buttonNegative.setText(negativeButtonText);
            	buttonNegative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
            	buttonNegative.setVisibility(View.GONE);
            }
            
            // The custom view goes in before the loop below, so it appears above the list buttons.
            if (this.contentView != null) {
        		contentRootView.removeAllViews();
        		// A view may have only one parent, and adding one that still has a parent throws,
        		// so it is detached first.
        		if (contentView.getParent() instanceof ViewGroup) {
        			((ViewGroup) contentView.getParent()).removeView(contentView);
        		}
                contentRootView.addView(contentView,new ViewGroup.LayoutParams( 
                        ViewGroup.LayoutParams.FILL_PARENT,  
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            
            // Each list button is 40dp tall with a 3dp gap above it.
            int intSize = CommonBase.dipToPx(context, 40);
            int intTopMargin = CommonBase.dipToPx(context, 3);
            int intButtonSize = 16;
            for(int i = 0 ;i < buttonList.size();i ++) {
            	final ButtonListStruct buttonStruct = buttonList.get(i);
            	
            	final JYHButton button = new JYHButton(context);
            	button.setText(buttonStruct.Title);
            	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, intSize);
				layoutParams.topMargin = intTopMargin;
            	button.setLayoutParams(layoutParams);
            	
            	// Four x,y radius pairs in the order top-left, top-right, bottom-right,
            	// bottom-left. The 5s are raw values, not dp. Example: with a title and three
            	// buttons, only the last button's bottom corners are rounded; with no title and
            	// one button, all corners are rounded.
            	float[] floatCorner = new float[]{0,0,0,0,0,0,0,0};
            	if (i == 0) {
            		// With a visible title, whose own top corners are already rounded, the first
            		// button keeps square top corners.
            		if (textViewTitle.getVisibility() == View.VISIBLE) {
            			if (i + 1 == buttonList.size()) {
	            			floatCorner = new float[]{0,0, 0,0, 5,5, 5,5};
	            		}
	            	} else {
	            		if (i + 1 == buttonList.size()) {
	            			floatCorner = new float[]{5,5, 5,5, 5,5, 5,5};
	            		} else {
	            			floatCorner = new float[]{5,5, 5,5, 0,0, 0,0};
	            		}
	            	}
            	} else {
            		if (i + 1 == buttonList.size()) {
            			floatCorner = new float[]{0,0, 0,0, 5,5, 5,5};
            		}
            	}
            	button.setButtonStyle(0, colorButtonBackground, colorButtonPress,
	            		colorButtonBackground, colorButtonPress,
	            		colorButtonText,colorButtonText, floatCorner);
            	button.setTextSize(intButtonSize);
            	
            	// The listener receives the button itself, and the dialog closes afterwards
            	// whether or not a listener is set.
            	button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (buttonStruct.ButtonClickListener != null) {
                        	buttonStruct.ButtonClickListener.onClick(button);
                        }
                        dialog.dismiss();
                    }
                });
            	contentRootView.addView(button);
            }
        }
        
        /**
         * Public, but calling it again replaces the stored views that settingDialog fills.
         */
        public View createDefaultLayout() {
        	int intMargins = CommonBase.dipToPx(context, 10);
        	int intCornerSize = CommonBase.dipToPx(context, 5);
        	// Example: on a 1080-pixel-wide screen the root is at least 864 pixels wide.
        	int intMinWidth = CommonBase.getScreenSize(context).x * 4 / 5;
        	
			LinearLayout layoutRoot = new LinearLayout(context);
			layoutRoot.setOrientation(LinearLayout.VERTICAL);
			layoutRoot.setPadding(intMargins, intMargins, intMargins, intMargins );
			// Color 0 is fully transparent, so only the title and the buttons draw backgrounds.
			layoutRoot.setBackgroundColor(0);
			layoutRoot.setMinimumWidth(intMinWidth);
			LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			paramsRoot.gravity = Gravity.CENTER_VERTICAL;
			layoutRoot.setLayoutParams(paramsRoot);
			
			
			int intTitleSize = 16;
			int intTitlePadding = CommonBase.dipToPx(context, 5);
			int intTitleMinHeight = CommonBase.dipToPx(context, 40);
			
			GradientDrawable gdTitle = new GradientDrawable();
    		gdTitle.setShape(GradientDrawable.RECTANGLE);
    		// Only the top two corners are rounded, by 5dp converted to pixels, so the title caps
    		// the stack.
    		gdTitle.setCornerRadii(new float[] { intCornerSize, intCornerSize, intCornerSize, intCornerSize, 
    				0, 0, 0, 0});
    		gdTitle.setColor(colorTitleBackground);
			
			textViewTitle = new TextView(context);
			textViewTitle.setBackgroundDrawable(gdTitle);
			textViewTitle.setTextColor(colorTitleText);
			
			textViewTitle.getPaint().setFakeBoldText(true);
			textViewTitle.setTextSize(intTitleSize);
			textViewTitle.setMinHeight(intTitleMinHeight);
			textViewTitle.setGravity(Gravity.CENTER_VERTICAL);
			textViewTitle.setPadding(intTitlePadding, intTitlePadding, 
					intTitlePadding, intTitlePadding);
			// settingDialog sets the text again and hides the view when the title is empty.
			if (this.title != null) {
				textViewTitle.setText(this.title);
			} else {
				textViewTitle.setText("");
			}
			
			LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(
	    	        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutRoot.addView(textViewTitle, paramsTitle);
			
			imageViewTitleDivider = new ImageView(context);
			imageViewTitleDivider.setBackgroundColor(colorDivider);
			LinearLayout.LayoutParams layoutDivider = new LinearLayout.LayoutParams (
	    	        ViewGroup.LayoutParams.FILL_PARENT, 1);
			layoutRoot.addView(imageViewTitleDivider, layoutDivider);
			
			ScrollView scrollView = new ScrollView(context);
			
			LinearLayout.LayoutParams paramsScrollView = new LinearLayout.LayoutParams(
	    	        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			layoutRoot.addView(scrollView, paramsScrollView);
			int intMsgMinHeight = CommonBase.dipToPx(context, 40);
			
			contentRootView = new LinearLayout(context);
			contentRootView.setOrientation(LinearLayout.VERTICAL);
			// The content area is at least 40dp tall, even when it is empty.
			contentRootView.setMinimumHeight(intMsgMinHeight);
			LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(
	    	        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			scrollView.addView(contentRootView, paramsContent);
			
			int intButtonSize = 16;
			int intButtonMargins = CommonBase.dipToPx(context, 5);
			int intButtonHeight = CommonBase.dipToPx(context, 40);
			
			// Footer buttons stand apart, so all four corners are rounded.
			float[] floatCorner = new float[]{5,5, 5,5, 5,5, 5,5};
			buttonPositive = new JYHButton(context);
			buttonPositive.setButtonStyle(0, colorButtonBackground, colorButtonPress,
		    		colorButtonBackground, colorButtonPress,
		    		colorButtonText,colorButtonText, floatCorner);
			buttonPositive.setTextSize(intButtonSize);
			LinearLayout.LayoutParams paramsButtonPositive = new LinearLayout.LayoutParams(
	    	        ViewGroup.LayoutParams.FILL_PARENT,  intButtonHeight, 0f);
			paramsButtonPositive.setMargins(0, intButtonMargins, 0, 0);
			// The positive button is added before the negative one, so it sits above it.
			layoutRoot.addView(buttonPositive, paramsButtonPositive);
			
			buttonNegative = new JYHButton(context);
			buttonNegative.setButtonStyle(0, colorButtonBackground, colorButtonPress,
		    		colorButtonBackground, colorButtonPress,
		    		colorButtonText,colorButtonText, floatCorner);
			buttonNegative.setTextSize(intButtonSize);
			LinearLayout.LayoutParams paramsButtonNegative = new LinearLayout.LayoutParams(
	    	        ViewGroup.LayoutParams.FILL_PARENT, intButtonHeight, 0f);
			paramsButtonNegative.setMargins(0, intButtonMargins, 0, 0);
			layoutRoot.addView(buttonNegative, paramsButtonNegative);
        	
        	return layoutRoot;
        } 
    }
}
