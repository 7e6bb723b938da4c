/*
 * Builds the TabHost of a TabActivity in code: a RelativeLayout holds a vertical LinearLayout with
 * the tab content frame, a one-dip white divider and the TabWidget, ordered so the tabs sit at the
 * bottom or the top. Subclasses call the three-argument onCreate to choose that position and
 * whether to add a horizontally centred home container over the tab strip's edge.
 * setHomeContentView then fills that container and names a tab, and a tab-change listener marks
 * the container selected while that tab is current.
 */
package cn.fendatra.midlibrary.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import cn.fendatra.midlibrary.CommonBase;

public class TabCustomActivity extends TabActivity {
	
	private Context context;
	
	protected TabHost tabHost;
	private LinearLayout layoutHomeTabView;
	private ImageView imageViewDivder;
	private boolean isCreateHomeButton = false;
	private boolean isTabBottom = true;
	private String strHomeTabTag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Default setup: no home container and tabs at the bottom.
		onCreate(savedInstanceState, false, true);
	}
	
	protected void onCreate(Bundle savedInstanceState, boolean paramIsCreateHomeButton, boolean paramIsTabBottom) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which this method calls last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// context and both flags are set before createDefaultLayout, which reads all three.
		context = this;
		isCreateHomeButton = paramIsCreateHomeButton;
		isTabBottom = paramIsTabBottom;
		tabHost = createDefaultLayout();
		this.setContentView(tabHost);
	}
	
	/**
	 * 
	 * <p>Description: Setting custom layout
	 * @param view
	 * @param strTabTag
	 */
	public void setHomeContentView(View view, String strTabTag) {
		// The tag is kept even without a home container; the view is replaced only when the
		// three-argument onCreate created one, and passing null just empties it.
		strHomeTabTag = strTabTag;
		if(layoutHomeTabView != null) {
			this.layoutHomeTabView.removeAllViewsInLayout();
			if(view != null) {
				this.layoutHomeTabView.addView(view);
			}
		}
	}
	
	/**
	 * 
	 * <p>Description: Initialize TabHost layout
	 */
	@SuppressLint("NewApi")
	private TabHost createDefaultLayout() {
		// Divider height in pixels, from CommonBase.dipToPx for a value of 1.0.
		int intSize1 = CommonBase.dipToPx(context, 1.0F);
		
		TabHost tabHostRoot = new TabHost(context);
		// TabActivity finds the host, tab strip and content frame by these android ids, so each of
		// the three must keep its id.
		tabHostRoot.setId(android.R.id.tabhost);

		LinearLayout.LayoutParams paramsTabHostRoot = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tabHostRoot.setLayoutParams(paramsTabHostRoot);

		RelativeLayout layoutRelativeRoot = new RelativeLayout(context);
		
		LinearLayout.LayoutParams paramsRelativeRoot = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tabHostRoot.addView(layoutRelativeRoot, paramsRelativeRoot);
		
		LinearLayout layoutRoot = new LinearLayout(context);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout.LayoutParams paramsLayoutRoot = new RelativeLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutRelativeRoot.addView(layoutRoot, paramsLayoutRoot);				
		
		FrameLayout layoutFrame = new FrameLayout(context);
		layoutFrame.setId(android.R.id.tabcontent);
		LinearLayout.LayoutParams paramsFrame = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 gives the content frame all the height the divider and tab strip leave, in
		// either order.
		paramsFrame.weight = 1;
		
		TabWidget layoutTabWidget = new TabWidget(context);
		layoutTabWidget.setId(android.R.id.tabs);
		// setShowDividers exists from API level 11, so older devices skip the call.
		if(Build.VERSION.SDK_INT >= 11){
			layoutTabWidget.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		}
		LinearLayout.LayoutParams paramsTabWidget = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		imageViewDivder = new ImageView(context);
		imageViewDivder.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams paramsImageViewdivder = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, intSize1);		
		
		// The divider always sits between the frame and the tab strip; only the order of those two
		// flips.
		if(isTabBottom) {
			layoutRoot.addView(layoutFrame, paramsFrame);
			layoutRoot.addView(imageViewDivder, paramsImageViewdivder);
			layoutRoot.addView(layoutTabWidget, paramsTabWidget);
		} else {
			layoutRoot.addView(layoutTabWidget, paramsTabWidget);
			layoutRoot.addView(imageViewDivder, paramsImageViewdivder);
			layoutRoot.addView(layoutFrame, paramsFrame);		
		}

		
		if(isCreateHomeButton) {
			layoutHomeTabView = new LinearLayout(context);
			layoutHomeTabView.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams paramsHomeButton = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			if(isTabBottom) {
				paramsHomeButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			} else {
				paramsHomeButton.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			}
			paramsHomeButton.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutRelativeRoot.addView(layoutHomeTabView, paramsHomeButton);
			
			// Only one tab-change listener is held, so a subclass that later sets its own on
			// tabHost stops the home container from tracking selection.
			tabHostRoot.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
				@Override
				public void onTabChanged(String strTabTag) {
					// Until setHomeContentView supplies a non-empty tag, tab changes leave the
					// home container's selected state alone.
					if(strHomeTabTag != null && !strHomeTabTag.equals("")) {
						if(strHomeTabTag.equals(strTabTag)) {
							layoutHomeTabView.setSelected(true);
						}else{
							layoutHomeTabView.setSelected(false);
						}						
					}
				}
			});
		}
		
		return tabHostRoot;
	}
	
	/**
	 * Adds nothing to RelativeLayout beyond the constructor; as an inner class it needs an
	 * enclosing TabCustomActivity instance.
	 */
	public class TabHome extends RelativeLayout{

		public TabHome(Context context) {
			super(context);
		}
	}
}
