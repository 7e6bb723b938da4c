/*
 * Shows URL images in a swipeable, zoomable pager whose adapter is built here rather than taken
 * from the gallery library. onCreate reads the list and current-image extras, looks up the counter
 * and pager views, attaches the adapter and then selects the requested image. Each page is a
 * TouchImageView loaded through the shared ImageLoader. A long press offers to save that page's
 * drawing to the gallery. Each change of primary page updates the counter and resets the previous
 * page's zoom.
 */
package com.briririx.takeauto.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.fendatra.midlibrary.widget.customdialog.CustomButtonListDialog;
import cn.fendatra.midlibrary.widget.gallery.GalleryViewPager;
import cn.fendatra.midlibrary.widget.gallery.touchview.TouchImageView;
import cn.fendatra.midlibrary.widget.viewpager.RecyclingPagerAdapter;

import com.briririx.takeauto.R;
import com.briririx.takeauto.database.model.DBMsgList;
import com.briririx.takeauto.tools.ScannerUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** 
 * 
 * @ClassName: ImageViewPagerActivity 
 * @Description: 图片拖放缩放查看类
 *  
 */
public class ImageViewPagerActivity extends BaseFormActivity
{
	//传递过来的参数名
	/* "imageList"(ArrayList<string>),"imageUrl"(string) */
	public final static String Key_ImageList = "imageList";
	public final static String Key_CurImageUrl = "imageUrl";
	private String mCurImageUrl = "";
	
	
	private LayoutInflater mInflater;
	private ArrayList<String> imageMemberList;
	private List<DBMsgList> msgList;
	private Context context;
	private TextView textViewPageNum;
	GalleryViewPager viewPager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.layout_dragimageviewactivity);
		mInflater = LayoutInflater.from(getApplicationContext());		
		context = this;

		// A missing list extra becomes an empty list, so the page count and the selection loop
		// work with zero images.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Key_ImageList))
			imageMemberList = this.getIntent().getStringArrayListExtra(Key_ImageList);
		else {
			imageMemberList = new ArrayList<String>();
		}
		mCurImageUrl = this.getIntent().getStringExtra(Key_CurImageUrl);
		
		//初始化窗体键按钮
		setFormTitle(R.string.dragimageview_form_title);
		setLeftButtonOnClickListen(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 结束当前窗口
				finish();
			}
		});
		
		textViewPageNum = (TextView)this.findViewById(R.id.textViewPageNum);
		
		// Must run before the selection loop, because it assigns the viewPager field from the
		// layout; the method does not use the argument passed here.
		initViewPager(viewPager);
		
		// 选择初始显示图片
		for (int i=0;i<imageMemberList.size();i++)
		{
			if (imageMemberList.get(i).equalsIgnoreCase(mCurImageUrl))
			{
				viewPager.setCurrentItem(i);
				break;
			}
		}
		
		setRightButtonVisible(View.INVISIBLE); // 展示图片时不显示右上角按钮
	}
	
	
	
	
	private void initViewPager(GalleryViewPager viewPager2) {
		viewPager = (GalleryViewPager)this.findViewById(R.id.galleryViewPager);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(adpater);
	}

	/**
	 * This field initialiser runs before onCreate. getView and setPrimaryItem run only after the
	 * pager has the adapter, by which time context, the counter view and the list are set.
	 */
	private RecyclingPagerAdapter adpater = new RecyclingPagerAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			// Only newly created views get the long-press listener, and recycled views keep it.
			// Because the listener captures the view itself, it saves whatever image that view
			// shows at the moment.
			if (convertView == null) {
				final TouchImageView imageView = new TouchImageView(context);
				imageView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						CustomButtonListDialog.Builder customBuilder = new CustomButtonListDialog.Builder(ImageViewPagerActivity.this);  
	                    customBuilder.setTitle(R.string.choose_to_perform_operation);
	                    customBuilder.addButtonList(R.string.save_the_picture,new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The drawing cache holds the view as it is currently drawn,
								// including any zoom, rather than the downloaded image.
								imageView.setDrawingCacheEnabled(true);
								imageView.buildDrawingCache();
								Bitmap bitmap = imageView.getDrawingCache();
								ScannerUtils.saveImageToGallery(ImageViewPagerActivity.this, bitmap, ScannerUtils.ScannerType.RECEIVER);
							}
						});
	                    customBuilder.setPositiveButton(R.string.dialog_button_cancel, null);
	                    customBuilder.create().show();
						return true;
					}
				});
				convertView = imageView;
			}

			ImageLoader.getInstance().displayImage(imageMemberList.get(position), (TouchImageView) convertView,getDefaultImageOptions(R.drawable.defaultpersonlogo));
			return convertView;
		}

		@Override
		public int getCount() {
			return imageMemberList.size();
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, final int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Posting defers the text change to the UI message queue instead of setting it inside
			// the pager's own pass.
			textViewPageNum.post(new Runnable() {
				
				@Override
				public void run() {
					textViewPageNum.setText(String.valueOf(position + 1) + "/" + imageMemberList.size());
				}
			});
			// Resets the zoom of the view stored by the previous call, then stores the new one so
			// the next change can reset it.
			if (((GalleryViewPager)container).mCurrentView != null) {
				((GalleryViewPager)container).mCurrentView.resetScale();
			}
			((GalleryViewPager)container).mCurrentView = (TouchImageView)object;
		}
	};
	


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
