/*
 * Shows a grid of up to a maximum number of photos, lets the user add one with the camera manager,
 * view them in a pager or delete one by long press, and returns the final list of image URIs. The
 * list starts from the launching intent, is saved and restored across instance state, and is read
 * by the adapter, both click listeners and the camera callback, so each change is followed by
 * notifyDataSetChanged.
 */
package com.briririx.takeauto.CarManager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.widget.camera.CameraManager;
import cn.fendatra.midlibrary.widget.customdialog.CustomButtonListDialog;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.ImageViewPagerActivity;
import com.briririx.takeauto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class CarPhotoActivity extends BaseFormActivity {
	/**
	 * Intent extra keys: the caller may pass a title, a starting list and a maximum count, and the
	 * result list comes back under Key_ResultKey; Key_ImageList also names the list in saved
	 * state.
	 */
	public final static String Key_FormTitle = "formTitleKey";
	public final static String Key_ImageList="imageListKey";
	public final static String Key_MaxImageNum="maxImageNumKey";
	public final static String Key_ResultKey="resultKey";

	private GridView gridView;
	private ArrayList<String> imageList;
	/**
	 * Used when the intent has no Key_MaxImageNum extra.
	 */
	private int mMaxImageNum=20;
	private int imageSize;
	private CameraManager cameraManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_gridviewactivity);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.VISIBLE);
		setRightButtonText(R.string.dialog_button_ok);
		// Confirming returns the current list as is, including photos added or deleted here.
		setRightButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent data=new Intent();
				data.putStringArrayListExtra(Key_ResultKey,imageList);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		if (getIntent().getExtras()!=null&&getIntent().getExtras().containsKey(Key_FormTitle)){
			setFormTitle(getIntent().getStringExtra(Key_FormTitle));
		}else{
			setFormTitle(R.string.carphoto_form_title);
		}
		// Falls back to an empty list when the extra is missing or null, so the adapter and
		// listeners never meet a null list.
		if (getIntent().getExtras()!=null&&getIntent().getExtras().containsKey(Key_ImageList)){
			imageList=getIntent().getExtras().getStringArrayList(Key_ImageList);
		}
		if (imageList==null){
			imageList=new ArrayList<String>();
		}
		mMaxImageNum=getIntent().getIntExtra(Key_MaxImageNum, mMaxImageNum);

		cameraManager=new CameraManager(this, 1,new CameraManager.CameraManagerListener() {
			@Override
			public void onResult(Uri imageUriPath,File imageFilePath) {
				imageList.add("file://"+imageFilePath.getAbsolutePath());
				adapter.notifyDataSetChanged();
			}
		});

		int intNumColumns=4;
		gridView=(GridView)findViewById(R.id.gridView);

		// Cell side is screen width minus a 10dp margin, split over 4 columns with integer
		// division; for example 1080px width and a 30px margin give (1080-30)/4 = 262px.
		imageSize=(CommonBase.getScreenSize(this).x-CommonBase.dipToPx(this, 10))/intNumColumns;
		gridView.setNumColumns(intNumColumns);
		gridView.setBackgroundColor(getResources().getColor(R.color.white));
		gridView.setCacheColorHint(0);
		gridView.setSelector(R.drawable.selector_listview_style);

		// The adapter and listener fields are set by field initializers when the activity is
		// constructed, so they already exist here.
		gridView.setAdapter(adapter);
		gridView.setOnItemLongClickListener(itemLongClick);
		gridView.setOnItemClickListener(itemClick);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding is needed for the camera manager to receive the captured photo and call
		// onResult.
		cameraManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(Key_ImageList,imageList);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the list built in onCreate; the adapter reads the field on each call, so it
		// picks up the restored list.
		imageList=savedInstanceState.getStringArrayList(Key_ImageList);
	}

	private AdapterView.OnItemLongClickListener itemLongClick=new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View view,
				final int position, long arg3) {
			// Positions at or past the list size are the add cell, which has no delete menu;
			// returning false leaves the long press unhandled.
			if (position<imageList.size()){
				CustomButtonListDialog.Builder customBuilder = new CustomButtonListDialog.Builder(CarPhotoActivity.this);
				customBuilder.setTitle(R.string.dialog_title_buttonlistselected);
				customBuilder.addButtonList(getResources().getString(R.string.dialog_button_delete), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// position is the captured index of the long-pressed cell, so this removes
						// that image.
						imageList.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
				customBuilder.setPositiveButton(R.string.dialog_button_cancel, null);
				customBuilder.create().show();
				return true;
			}
			return false;
		}
	};
	private AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view,
				int position, long arg3) {
			if (position<imageList.size()){
				Intent go = new Intent(CarPhotoActivity.this,ImageViewPagerActivity.class);
				// The viewer gets the whole list plus the tapped URI, presumably to start at that
				// image.
				go.putStringArrayListExtra("imageList", imageList);
				go.putExtra("imageUrl", imageList.get(position));
				startActivity(go);
			}else{
				cameraManager.showPhoneTypeSelectDialog();
			}
		}
	};
	private BaseAdapter adapter=new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (convertView==null){
				ImageView imageView=new ImageView(CarPhotoActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				AbsListView.LayoutParams params=new AbsListView.LayoutParams(imageSize,imageSize);
				imageView.setLayoutParams(params);
				convertView=imageView;
			}
			// A recycled view may still have a load pending for its old position; cancelling stops
			// that image from landing in the reused cell.
			ImageLoader.getInstance().cancelDisplayTask((ImageView)convertView);
			if (position<imageList.size()){
				ImageLoader.getInstance().displayImage(imageList.get(position),(ImageView)convertView,getDefaultImageOptions(R.drawable.defaultpersonlogo));
			}else{
				((ImageView)convertView).setImageResource(R.drawable.addlogoimg);
			}
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		// With a maximum of 20, 3 images give 4 cells, with index 3 as the add cell; 20 images
		// give 20 cells and no add cell.
		@Override
		public int getCount() {
			//未达到上限时多出一格作为添加按钮
			return imageList.size()<mMaxImageNum?imageList.size()+1:imageList.size();
		}
	};
}
