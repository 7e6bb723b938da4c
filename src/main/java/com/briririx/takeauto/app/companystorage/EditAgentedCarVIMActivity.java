/*
 * Edits a vehicle frame-number entry made of a text field plus up to nine photos, and returns both
 * to the caller as an activity result. onCreate reads the starting photo URIs and text from the
 * launching intent. It builds a four-column grid whose adapter always draws the shared imageList
 * field, and it wires the confirm button to a dialog that packs the list and text into the result.
 * Photos picked through the camera come back via onActivityResult, which hands them to the
 * CameraManager; its listener appends them to imageList and refreshes the grid. A long press
 * deletes a photo, and a tap previews it or, on the trailing add tile, asks for more photos.
 */
package com.briririx.takeauto.app.companystorage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.multipic.CameraManager;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageViewPagerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加车架号
 */
public class EditAgentedCarVIMActivity extends BaseFormActivity {
	public static final String Key_IsUpdate = "Key_IsUpdate";
	public static final String Key_FormTitle = "Key_FormTitle";
	public static final String Key_AutoKey = "Key_AutoKey";
	public static final String Key_AutoType3Key = "Key_AutoType3Key";
	public static final String Key_CarVIMContent = "Key_CarVIMContent";
	
	public static final String Key_ImageList = "imageListKey";
	private EditText edit_car_vim_content;
	private TextView releaseVIMbottom;
	private GridView gridView;
	private int imageSize;
	/**
	 * Upper bound on photos; both the add tile in getCount and the remaining count passed to the
	 * camera dialog are derived from it.
	 */
	private int mMaxImageNum = 9;
	private ArrayList<String> imageList;
	private CameraManager cameraManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_car_vim_edite);
		setRightButtonVisible(View.VISIBLE);
		setRightButtonText("确定");
		
		setLeftButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		releaseVIMbottom = (TextView)findViewById(R.id.releaseVIMbottom);
		releaseVIMbottom.setVisibility(View.INVISIBLE);
		
		// An intent without this extra, or with a null list, leaves imageList null until the
		// fallback below creates an empty one.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Key_ImageList)) {
			imageList = getIntent().getExtras().getStringArrayList(Key_ImageList);
		}

		String editTextContent = getIntent().getStringExtra(Key_CarVIMContent);

		if (imageList == null) {
			imageList = new ArrayList<String>();
		}
		
		cameraManager = new CameraManager(this, 1, new CameraManager.CameraManagerListener() {
			@Override
			public void onResult(Uri imageUriPath, File imageFilePath, List<String> multiPic) {
				if (multiPic == null) {
					imageList.add("file://" + imageFilePath.getAbsolutePath());
				} else {
					imageList.addAll(multiPic);
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		gridView = (GridView) findViewById(R.id.release_car_vim_gridView);
		int clums = 4;
		// Each cell is a quarter of the screen width after a 10dp margin; a 1080-pixel screen with
		// the margin as 30 pixels gives (1080 - 30) / 4 = 262 pixels, since integer division drops
		// the remainder.
		imageSize = (CommonBase.getScreenSize(EditAgentedCarVIMActivity.this).x - CommonBase.dipToPx(EditAgentedCarVIMActivity.this, 10)) / clums;
		gridView.setNumColumns(clums);
		gridView.setCacheColorHint(0);
		gridView.setSelector(R.drawable.selector_listview_style);
		// adapter is a field initializer, so it already exists when onCreate runs.
		gridView.setAdapter(adapter);
		
		gridView.setOnItemLongClickListener(itemLongClick);
		gridView.setOnItemClickListener(itemClick);
		gridView.setVisibility(View.GONE);
		
		edit_car_vim_content = (EditText) findViewById(R.id.release_car_vim);
		edit_car_vim_content.setText(editTextContent);
		setFormTitle("车架号");
		setRightButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int msg = R.string.ReleaseNewCar_VIM;
				DialogTools.alertDialog(EditAgentedCarVIMActivity.this, msg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Key_IsFromAgented is always false in this result, and the photo list
						// goes back under the same key it was received under.
						Intent intent = new Intent();
						intent.putExtra("Key_IsFromAgented", false);
						intent.putStringArrayListExtra(Key_ImageList, imageList);
						intent.putExtra(Key_CarVIMContent, edit_car_vim_content.getText().toString());
						setResult(RESULT_OK, intent);
						finish();
					}
				}, null);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The CameraManager listener set in onCreate receives picked photos only because each
		// result is forwarded here.
		cameraManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("imageListKey", imageList);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This replaces the list read from the intent in onCreate, so photos added before the
		// activity was recreated survive; the adapter reads the field on every call, so it sees
		// the restored list.
		imageList = savedInstanceState.getStringArrayList("imageListKey");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the activity; repeated events from a held key go to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			// Positions at or past the list size are the add tile, which has nothing to delete;
			// returning false leaves that long press unconsumed.
			if (position < imageList.size()) {
				DialogTools.listDialog(EditAgentedCarVIMActivity.this, R.string.dialog_title_buttonlistselected)
				.addItem(getResources().getString(R.string.dialog_button_delete), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is captured when the dialog opens, and that index is
						// removed when Delete is tapped.
						imageList.remove(position);
						adapter.notifyDataSetChanged();
					}
				})
				.show();
				return true;
			}
			return false;
		}
	};

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < imageList.size()) {
				// 查看大图
				Intent intent = new Intent(EditAgentedCarVIMActivity.this, ImageViewPagerActivity.class);
				intent.putStringArrayListExtra("imageList", imageList);
				intent.putExtra("imageUrl", imageList.get(position));
				startActivity(intent);
			} else {
				if (mMaxImageNum - imageList.size() == 0) {
					DialogTools.alertDialog(EditAgentedCarVIMActivity.this, R.string.alert_multiimage_maxnumber);
				} else {
					// The request is capped at the remaining room: with 7 photos, at most 9 - 7 =
					// 2 more are asked for.
					cameraManager.showPhoneTypeSelectDialog(mMaxImageNum - imageList.size());
				}
			}
		}
	};

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new ImageView(EditAgentedCarVIMActivity.this);
				((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(imageSize, imageSize);
				convertView.setLayoutParams(params);
			}
			// A recycled cell may still have a load pending for an earlier position; cancelling it
			// stops that image from landing over this one.
			ImageLoader.getInstance().cancelDisplayTask((ImageView) convertView);
			if (position < imageList.size()) {
				ImageLoader.getInstance().displayImage(imageList.get(position), (ImageView) convertView, getDefaultImageOptions(R.drawable.pictures_no));
			} else {
				((ImageView) convertView).setImageResource(R.drawable.addlogoimg);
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
		@Override
		public int getCount() {
			// While under the limit there is one extra cell for the add tile: 3 photos give 4
			// cells with the tile at position 3, and 9 photos give exactly 9 cells and no tile.
			return imageList.size() < mMaxImageNum ? imageList.size() + 1 : imageList.size();
		}
	};
}
