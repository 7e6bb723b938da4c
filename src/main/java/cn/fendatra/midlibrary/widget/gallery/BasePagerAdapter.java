/*
 * ViewPager adapter that creates a new TouchImageView for each page it instantiates, removes it on
 * destroy, and leaves the loading to loadImage. setPrimaryItem ties it to GalleryViewPager: it
 * casts the container to that class, so this adapter only works inside that pager. It also keeps
 * the pager's mCurrentView pointing at the page on screen, which the pager needs to decide whether
 * a drag pans the image or turns the page.
 */
package cn.fendatra.midlibrary.widget.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.fendatra.midlibrary.widget.gallery.touchview.TouchImageView;

import java.util.List;

/**
 * Pages one TouchImageView per entry of the list; subclasses load the entry into the view. When
 * another page becomes the current one, the old page is shown unzoomed again, the pager's
 * mCurrentView is set and the OnItemChangeListener is told the new position.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	public static interface OnItemChangeListener {
		public void onItemChange(int currentPosition);
	}

	protected final Context mContext;
	protected final List<String> mResources;
	/**
	 * Starts at -1, so the first setPrimaryItem call, for position 0, counts as a change and
	 * notifies the listener.
	 */
	private int mCurrentPosition = -1;
	private OnItemChangeListener mOnItemChangeListener;

	public BasePagerAdapter(Context context, List<String> resources) {
		mContext = context;
		mResources = resources;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	/** Shows the entry (a URL or a file path) in the page's view. */
	protected abstract void loadImage(TouchImageView view, String resource);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView view = new TouchImageView(mContext);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		loadImage(view, mResources.get(position));
		return view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// ViewPager calls setPrimaryItem on every update, so repeated calls for the same position
		// are ignored.
		if (mCurrentPosition == position) {
			return;
		}
		GalleryViewPager pager = (GalleryViewPager) container;
		if (pager.mCurrentView != null) {
			pager.mCurrentView.resetScale();
		}
		mCurrentPosition = position;
		pager.mCurrentView = (TouchImageView) object;
		if (mOnItemChangeListener != null) {
			mOnItemChangeListener.onItemChange(position);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Views are not reused: a page that scrolls back into range is created and loaded again.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity check is enough.
		return view == object;
	}
}
