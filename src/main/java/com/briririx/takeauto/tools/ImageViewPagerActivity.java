/*
 * Full-screen pager over image URLs from the Intent, loaded with Universal Image Loader into
 * zoomable TouchImageView pages. The adapter is a field created with the activity, but it reads
 * context and imageMemberList only when the pager asks for pages, so onCreate sets both before
 * initViewPager attaches it. As each page becomes primary, the adapter updates the page counter
 * and resets the zoom of the page left behind. Long-pressing any page offers to save that image to
 * the gallery.
 */
package com.briririx.takeauto.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fendatra.midlibrary.widget.gallery.GalleryViewPager;
import cn.fendatra.midlibrary.widget.gallery.touchview.TouchImageView;
import cn.fendatra.midlibrary.widget.viewpager.RecyclingPagerAdapter;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 使用专门的ImageLoader加载图片
 */
public class ImageViewPagerActivity extends BaseFormActivity {
	public static final String Key_CurImageUrl = "imageUrl";
	public static final String Key_ImageList = "imageList";

	private ArrayList<String> imageMemberList;

	private LayoutInflater mInflater;
	private Context context;

	private String mCurImageUrl = "";

	GalleryViewPager viewPager;
	private TextView textViewPageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dragimageviewactivity);

		Util.MyLog("Activity_Name", "-----------------ImageViewPagerActivity----------------", true);
		mInflater = LayoutInflater.from(getApplicationContext());
		context = this;

		// Without an imageList extra the list is empty, so the pager shows no pages and the
		// selection loop below does nothing.
		if (getIntent().getExtras().containsKey(Key_ImageList)) {
			imageMemberList = getIntent().getStringArrayListExtra(Key_ImageList);
		} else {
			imageMemberList = new ArrayList<String>();
		}
		mCurImageUrl = getIntent().getStringExtra(Key_CurImageUrl);// 选中图片的路径

		setFormTitle(R.string.dragimageview_form_title);
		setLeftButtonOnClickListen(new View.OnClickListener() {
			public void onClick(View v) {
				ImageViewPagerActivity.this.finish();
			}
		});

		textViewPageNum = (TextView) findViewById(R.id.textViewPageNum);

		// Must run after imageMemberList and context are set, because attaching the adapter makes
		// it read them.
		initViewPager(viewPager);

		// Same first-match selection as DragImageViewActivity; no match leaves page 0.
		for (int i = 0; i < imageMemberList.size(); i++) {
			if (imageMemberList.get(i).equalsIgnoreCase(mCurImageUrl)) {
				viewPager.setCurrentItem(i);
				break;
			}
		}
		setRightButtonVisible(View.INVISIBLE);
	}

	private RecyclingPagerAdapter adpater = new RecyclingPagerAdapter() {

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {
			TouchImageView view;
			// Every page, new or recycled, gets the long-press menu for saving its own image.
			if (convertView == null) {
				view = new TouchImageView(context);
			} else {
				view = (TouchImageView) convertView;
			}
			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					ListDialog builder = DialogTools.listDialog(ImageViewPagerActivity.this, R.string.choose_to_perform_operation);
					builder.addItem(R.string.save_the_picture, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// position is the final parameter captured when this listener was set,
							// so a recycled view saves the image it currently shows.
							ScannerUtils.saveImageToGallery(ImageViewPagerActivity.this, imageMemberList.get(position), ScannerUtils.ScannerType.RECEIVER);
						}
					});
					builder.show();
					return true;
				}
			});
			ImageLoader.getInstance().displayImage(imageMemberList.get(position), view, getDefaultImageOptions(R.drawable.pictures_no));
			return view;
		}

		@Override
		public int getCount() {
			return imageMemberList.size();
		}

		/**
		 * 更新页码，并重置上一页的缩放
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, final int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// The counter update is posted to the view's queue rather than set directly; with a
			// single image the counter is hidden instead of showing "1/1".
			textViewPageNum.post(new Runnable() {
				@Override
				public void run() {
					if (imageMemberList.size() > 1)
						textViewPageNum.setText(String.valueOf((position + 1)) + "/" + imageMemberList.size());
					else
						textViewPageNum.setVisibility(View.INVISIBLE);
				}
			});
			// mCurrentView still holds the previous primary page here, so its zoom is reset before
			// the new page object replaces it.
			if (((GalleryViewPager) container).mCurrentView != null) {
				((GalleryViewPager) container).mCurrentView.resetScale();
			}
			((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
		}

	};

	/**
	 * Keeps three offscreen pages on each side, as DragImageViewActivity does.
	 */
	private void initViewPager(GalleryViewPager pager) {
		viewPager = (GalleryViewPager) findViewById(R.id.galleryViewPager);
		viewPager.setOffscreenPageLimit(3);

		viewPager.setAdapter(adpater);
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
