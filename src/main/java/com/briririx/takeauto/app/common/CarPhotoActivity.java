/*
 * Lets the user collect car photos, up to a limit, from the camera, the gallery or a default-image
 * page, and returns their URI strings when the OK button is pressed. imageList is the shared
 * state. The camera manager callback, the default-image result, long-press deletion and the grid
 * adapter all read or change it. The grid shows one extra "add" cell after the photos while the
 * limit is not reached. A request sent at creation asks the server for default images for the car
 * type, and the link to them is shown only if some come back.
 */
package com.briririx.takeauto.app.common;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.companystorage.DefaultImgActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.multipic.CameraManager;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageViewPagerActivity;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 车照片列表选择页面<br>
 */
public class CarPhotoActivity extends BaseFormActivity {
	
	static final public String Key_FormTitle = "formTitleKey";
	static final public String Key_ImageList = "imageListKey"; 
	static final public String Key_MaxImageNum = "maxImageNumKey";
	static final public String Key_ResultKey = "resultKey";
	static final public String Key_AutoType3Key = "Key_AutoType3Key"; // 车型id
	static final public String Key_IsAgent = "Key_IsAgent";
	private int imageSize;
	private GridView gridView;
	/**
	 * Replaced by Key_MaxImageNum when the caller supplies it.
	 */
	private int mMaxImageNum = 12;
	private ArrayList<String> imageList; // 图片列表，图片中的string为Uri能处理的该图片的url
	private CameraManager cameraManager;
	private String autoType3Key;
	private TextView addDefaultImg;
	/**
	 * Holds the latest list returned by DefaultImgActivity.
	 */
	private List<String> imageList_bottom = new ArrayList<String>();
	
	HttpJsonDomain details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gridviewactivity);
		Util.MyLog("Activity_Name","-----------------CarPhotoActivity----------------",true);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.VISIBLE);
		setRightButtonText(R.string.dialog_button_ok);
		setRightButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The list may be empty; it is returned as is, without a limit check.
				intent.putStringArrayListExtra(Key_ResultKey, imageList);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Key_FormTitle)) {
			setFormTitle(getIntent().getStringExtra(Key_FormTitle));	
		} else {
			setFormTitle(R.string.carphoto_form_title);
		}
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Key_ImageList)) {
			imageList = getIntent().getExtras().getStringArrayList(Key_ImageList);
		}
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Key_AutoType3Key)) {
			autoType3Key = getIntent().getExtras().getString(Key_AutoType3Key);
		}
		// Guarantees a non-null list for the adapter, which is used whether or not the caller
		// passed images.
		if (imageList == null) {
			imageList = new ArrayList<String>();
		}
		
		mMaxImageNum = getIntent().getIntExtra(Key_MaxImageNum, mMaxImageNum);
		// 初始化图片选择管理器
		cameraManager = new CameraManager(this, 1, new CameraManager.CameraManagerListener() {
			@Override
			public void onResult(Uri uri, File file, List<String> strSelect) {
				if (strSelect == null) {
					// 照的照片
					imageList.add("file://" + file.getAbsolutePath());
				} else {
					// 选的照片，因为是多选，所有都加入
					imageList.addAll(strSelect);
				}
				for (int i=0;i<imageList.size();i++) {
					Log.e("","imageList===" + imageList.get(i));
				}
				adapter.notifyDataSetChanged();				
			}
		});
		
		addDefaultImg = (TextView) findViewById(R.id.addDefaultImage);
		addDefaultImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarPhotoActivity.this, DefaultImgActivity.class);
				intent.putExtra(Key_AutoType3Key, autoType3Key);
				// Request code 100 is the one onActivityResult matches to merge the returned
				// default images.
				startActivityForResult(intent, 100);
			}
		});
		
		// The response is handled on the UI thread because refreshHttpData changes view
		// visibility.
		details = new HttpJsonDomain(this,new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten,long totalSize) {}
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain json) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		}); 
		 
		SearchBean searchBean = new SearchBean();
		searchBean.addExp("autoType3Key", autoType3Key);
		// Sent once per creation, before the grid is set up; the reply only affects the
		// default-image link.
		details.postData(URLManager.getURL(URLManager.URL_AddDefaultImg), searchBean);
		 
		
		gridView = (GridView) findViewById(R.id.gridView);
		Point sp = CommonBase.getScreenSize(this);
		// The cell side is the screen width minus 10dp, split over 4 columns. For example, 1080px
		// at density 3 gives (1080-30)/4 = 262px after integer division.
		imageSize = (sp.x - CommonBase.dipToPx(this,10)) / 4;
		gridView.setNumColumns(4);
		gridView.setCacheColorHint(0); 
		gridView.setSelector(R.drawable.selector_listview_style);
		gridView.setAdapter(adapter);
		gridView.setOnItemLongClickListener(itemLongClick);
		gridView.setOnItemClickListener(itemClick);
	}
	
	@Override
	protected void refreshHttpData() {
		if (checkHttpResponseStatus(details)) {
			List<DBCarTypeOfCommon> list = details.getBeanList(DBCarTypeOfCommon.class);
			if (list != null && list.size() > 0) {
				// The link is made visible only here; nothing in this class hides it again.
				addDefaultImg.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 交给图片选择管理器处理
		cameraManager.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 100 && resultCode == RESULT_OK){
			// 返回更新图片url集合
			imageList_bottom = (List<String>) data.getStringArrayListExtra("Key_ResultList");
			// Default images are appended with no limit check. Once the count reaches
			// mMaxImageNum, getCount stops adding the "add" cell.
			imageList.addAll(imageList_bottom);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(Key_ImageList, imageList);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the list built in onCreate with the saved one, so photos survive recreation.
		imageList = savedInstanceState.getStringArrayList(Key_ImageList);
	}

	/* 图片长按删除 */
	private AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			boolean isDeal = false;
			// Positions at or beyond the list size are the "add" cell; returning false leaves that
			// long press unconsumed.
			if (position < imageList.size()) {
				isDeal = true;
				DialogTools.listDialog(CarPhotoActivity.this, R.string.dialog_title_buttonlistselected)
					.addItem(getResources().getString(R.string.dialog_button_delete),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Uses the position captured at long-press time to pick the entry to
							// remove.
							imageList.remove(position);
							adapter.notifyDataSetChanged();
						}
					}).show();			
			}
			return isDeal;
		}
	};
	/* 图片点击事件或者添加图片控制按钮 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The viewer receives the whole list plus the tapped URL.
			if (position < imageList.size()) {
				Intent intent = new Intent(CarPhotoActivity.this, ImageViewPagerActivity.class);
				intent.putStringArrayListExtra("imageList", imageList);
				intent.putExtra("imageUrl", imageList.get(position));
				startActivity(intent);
				Log.e("","");
			} else {
				// The free slot count is passed to the picker; for example, a limit of 12 with 9
				// photos allows 3 more.
				if (mMaxImageNum - imageList.size() == 0) {
					DialogTools.alertDialog(CarPhotoActivity.this, R.string.alert_multiimage_maxnumber);
				} else {
					cameraManager.showPhoneTypeSelectDialog(mMaxImageNum - imageList.size());
				}
			}
		}
	};
	
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				ImageView imageView;
				imageView = new ImageView(CarPhotoActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(imageSize, imageSize);
				imageView.setLayoutParams(param);
				v = imageView;
			}
			// Recycled cells may still have a pending load for an earlier position, so it is
			// cancelled before rebinding.
			ImageLoader.getInstance().cancelDisplayTask((ImageView) v); // 取消该View上之前的图片加载任务
			if (position < imageList.size()) {
				ImageLoader.getInstance().displayImage(imageList.get(position), (ImageView) v, getDefaultImageOptions(R.drawable.pictures_no));
			} else {
				((ImageView) v).setImageResource(R.drawable.addlogoimg);
			}
			return v;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			// With 5 photos and a limit of 12 there are 6 cells; at 12 photos the "add" cell
			// disappears.
			return imageList.size() < mMaxImageNum ? imageList.size() + 1 : imageList.size();
		}
	};
}
