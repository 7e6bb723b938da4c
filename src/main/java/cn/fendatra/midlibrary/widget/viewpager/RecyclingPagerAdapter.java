/*
 * A stack of removed page views: destroyItem pushes the view it takes off the pager, and
 * instantiateItem pops the newest one for getView to fill for any position. Pages are not sorted
 * by kind, so subclasses must accept any earlier page as convertView.
 */
package cn.fendatra.midlibrary.widget.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * PagerAdapter that builds its pages like a list adapter: getView gets a page that was removed
 * from the pager earlier (or null) to fill again. The page view itself is the page's object.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/**
	 * Holds only views destroyed and not yet reused, so it never grows past the largest number of
	 * pages removed at once.
	 */
	private final ArrayList<View> mScrapViews = new ArrayList<View>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mScrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
