/*
 * Changes two decisions of ViewPager, both based on mCurrentView, the page the adapter last made
 * primary. Touch events with more than one pointer are never intercepted, so pinches reach the
 * TouchImageView. For a single-finger drag, ViewPager's canScroll check is answered by the zoomed
 * image instead of by the child views.
 */
package cn.fendatra.midlibrary.widget.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.fendatra.midlibrary.widget.gallery.touchview.TouchImageView;

/**
 * ViewPager of TouchImageViews. While the current image is zoomed, a drag pans the image and only
 * turns the page once the image has reached its edge on that side; a pinch always goes to the
 * image. Unzoomed, a drag turns the page.
 */
public class GalleryViewPager extends ViewPager {

	/** The image on screen, set by the adapter in setPrimaryItem. */
	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// A second finger means a pinch; returning false leaves the event to the image.
		if (event.getPointerCount() > 1) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	/** Asked by the pager before it takes a drag of dx pixels. */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (mCurrentView != null && mCurrentView.isZoomed()) {
			// A positive dx is a finger moving right, which uncovers the image's left side, hence
			// -dx as the direction; true makes the pager leave the drag to the image.
			return mCurrentView.canScrollHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
