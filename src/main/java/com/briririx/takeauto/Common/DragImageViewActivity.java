/*
 * Full-screen pager for a list of images passed in the launching intent, either as URLs or as file
 * names depending on the image-type extra. onCreate reads the extras and picks the matching
 * adapter from the gallery library. It then moves the pager to the entry equal to the requested
 * current image. Only the URL adapter updates the "n/total" page counter.
 */
package com.briririx.takeauto.Common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.fendatra.midlibrary.widget.gallery.BasePagerAdapter;
import cn.fendatra.midlibrary.widget.gallery.FilePagerAdapter;
import cn.fendatra.midlibrary.widget.gallery.GalleryViewPager;
import cn.fendatra.midlibrary.widget.gallery.UrlPagerAdapter;

import com.briririx.takeauto.R;

import java.util.ArrayList;

/** 
 * 
 * @ClassName: DragImageViewActivity 
 * @Description: 图片拖放缩放查看类
 *  
 */
public class DragImageViewActivity extends BaseFormActivity
{
	//传递过来的参数名
	/* "imageType"(int), "imageList"(ArrayList<string>),"imageUrl"(string) */
	public final static String Key_ImageType = "imageType";
	public final static String Key_ImageList = "imageList";
	public final static String Key_CurImageUrl = "imageUrl";
	private String mCurImageUrl = "";
	
	/** imageURL=0,fileName=1 */
	private int mImageType = 0;
	private LayoutInflater mInflater;
	private ArrayList<String> imageMemberList;
	private Context context;
	private TextView textViewPageNum;
	GalleryViewPager viewPager;
	
	public final static int Type_Url = 0;
	public final static int Type_File = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.layout_dragimageviewactivity);
		
		mInflater = LayoutInflater.from(getApplicationContext());		
		
		mImageType = this.getIntent().getIntExtra(Key_ImageType, 0);
		// The list extra must be present, because the initial-selection loop calls size() on it.
		imageMemberList = this.getIntent().getStringArrayListExtra(Key_ImageList);
		mCurImageUrl = this.getIntent().getStringExtra(Key_CurImageUrl);
		context = getApplicationContext();		
		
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
		
		viewPager = (GalleryViewPager)this.findViewById(R.id.galleryViewPager);
		// Keeps three pages on each side of the visible one alive, so nearby images are not
		// rebuilt when swiping back.
		viewPager.setOffscreenPageLimit(3);
		if (mImageType == Type_Url)
		{
			UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, imageMemberList);
			pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				@Override
				public void onItemChange(int currentPosition) {
					// The counter is one-based: position 0 in a list of 5 shows "1/5".
					textViewPageNum.setText(String.valueOf(currentPosition + 1) + "/" + imageMemberList.size());
				}
			});
			viewPager.setAdapter(pagerAdapter);
			
		}else {
			FilePagerAdapter pagerAdapter = new FilePagerAdapter(this,imageMemberList);
			pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				@Override
				public void onItemChange(int currentPosition) {
				}
			});
			viewPager.setAdapter(pagerAdapter);
		}
		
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

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
