/*
 * Full-screen pager over a list of images passed in the starting Intent, either remote URLs or
 * local file paths depending on the imageType extra. onCreate reads the extras, picks
 * UrlPagerAdapter or FilePagerAdapter, then jumps to the page whose entry matches the imageUrl
 * extra.
 */
package com.briririx.takeauto.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.fendatra.midlibrary.widget.gallery.BasePagerAdapter;
import cn.fendatra.midlibrary.widget.gallery.FilePagerAdapter;
import cn.fendatra.midlibrary.widget.gallery.GalleryViewPager;
import cn.fendatra.midlibrary.widget.gallery.UrlPagerAdapter;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;

import java.util.ArrayList;

public class DragImageViewActivity extends BaseFormActivity {

	/**
	 * Intent extra keys: callers put the selected entry under imageUrl, the whole list under
	 * imageList, and Type_Url or Type_File under imageType.
	 */
	public static final String Key_CurImageUrl = "imageUrl";
	public static final String Key_ImageList = "imageList";
	public static final String Key_ImageType = "imageType";
	public static final int Type_Url = 0;
	public static final int Type_File = 1;

	private ArrayList<String> imageMemberList;

	private LayoutInflater mInflater;
	private Context context;

	private String mCurImageUrl = "";
	private int mImageType = Type_Url;

	private TextView textViewPageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.MyLog("Activity_Name", "-----------------DragImageViewActivity----------------", true);
		setContentView(R.layout.layout_dragimageviewactivity);

		mInflater = LayoutInflater.from(getApplicationContext());
		// A missing imageType defaults to Type_Url; any value other than Type_Url takes the file
		// branch below.
		mImageType = getIntent().getIntExtra(Key_ImageType, Type_Url);
		imageMemberList = getIntent().getStringArrayListExtra(Key_ImageList);

		mCurImageUrl = getIntent().getStringExtra(Key_CurImageUrl);// 选中图片的路径
		context = getApplicationContext();

		setFormTitle(R.string.dragimageview_form_title);
		
		setLeftButtonOnClickListen(new View.OnClickListener() {
			public void onClick(View v) {
				DragImageViewActivity.this.finish();
			}
		});

		textViewPageNum = (TextView) findViewById(R.id.textViewPageNum);

		viewPager = (GalleryViewPager) findViewById(R.id.galleryViewPager);
		// Keeps up to three pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(3);
		if (mImageType == Type_Url) {
			UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, imageMemberList);
			pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				public void onItemChange(int currentPosition) {
					// Shows a 1-based counter: position 0 of 5 images gives "1/5".
					textViewPageNum.setText(String.valueOf((currentPosition + 1)) + "/" + imageMemberList.size());
				}
			});
			viewPager.setAdapter(pagerAdapter);
		} else {
			FilePagerAdapter pagerAdapter = new FilePagerAdapter(this, imageMemberList);
			pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				public void onItemChange(int currentPosition) {
				}
			});
			viewPager.setAdapter(pagerAdapter);
		}

		// The first case-insensitive match wins; with no match, including a null imageUrl, the
		// pager stays on the first page.
		for (int i = 0; i < imageMemberList.size(); i++) {
			if (imageMemberList.get(i).equalsIgnoreCase(mCurImageUrl)) {
				viewPager.setCurrentItem(i);
				break;
			}
		}

		setRightButtonVisible(View.INVISIBLE);
	}

	GalleryViewPager viewPager;

	protected void onDestroy() {
		super.onDestroy();
	}
}
