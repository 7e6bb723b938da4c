/*
 * Fetches default images for a vehicle type key, shows them as thumbnails with checkboxes, and
 * returns the checked image URLs to the caller. onCreate reads the key, installs the OK and back
 * handlers and starts the request through searchHttpData. The HTTP listener moves back to the UI
 * thread and calls refreshHttpData, which flattens the image URLs into imageList_bottom, sets
 * isCBSelected to false for each index and attaches the adapter. The adapter and the OK handler
 * share imageList_bottom and isCBSelected, keyed by list position, so the checkbox state at index
 * i belongs to the URL at index i.
 */
package com.briririx.takeauto.app.companystorage;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.multipic.SelectImageDetailsActivity;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultImgActivity extends BaseFormActivity {
	/**
	 * 传递：自动车型第3级key
	 */
	public static final String Key_AutoType3Key = "Key_AutoType3Key";
	/**
	 * 返回值：返回图片列表
	 */
	public static final String Key_ResultList = "Key_ResultList";
	/**
	 * Stays null if the caller leaves out Key_AutoType3Key; it is still sent as the request's
	 * autoType3Key expression.
	 */
	private String autoType3Key;

	private PinnedSectionListView listView;

	private LayoutInflater mInflater;
	/**
	 * Single request object; the IsLoading check in searchHttpData keeps a second post from
	 * starting while one is running.
	 */
	private HttpJsonDomain details;

	/**
	 * Flat list of image URLs in response order; its indexes are the keys of isCBSelected and
	 * isSelected.
	 */
	private List<String> imageList_bottom = new ArrayList<String>();

	public ViewHolder holder;

	// 复选框状态
	public HashMap<Integer, Boolean> isCBSelected = new HashMap<Integer,Boolean>();
	// 选中的图片地址
	public HashMap<Integer, String>	isSelected = new HashMap<Integer, String>();
	// 选中的对象值
	public HashMap<Integer, Boolean>	isSelected_true = new HashMap<Integer, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.informationcircle_carmodelselection);
		Util.MyLog("Activity_Name", "-----------------DefaultImgActivity----------------", true);
		setIsPullEnabled(false);
		setInitPullHeaderView();
		if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey(Key_AutoType3Key)){
			autoType3Key=getIntent().getExtras().getString(Key_AutoType3Key);
		}
		setFormTitle(getResources().getString(R.string.releasecar_defaultimg_title));
		mInflater = LayoutInflater.from(this);
		setLeftButtonOnClickListen(new View.OnClickListener() {
			public void onClick(View v) {
				DefaultImgActivity.this.finish();
			}
		});
		setRightButtonVisible(View.VISIBLE);
		setRightButtonText(R.string.dialog_button_ok);
		setRightButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				List<String> result=new ArrayList<String>();
				// An empty map means no response rows were loaded, so the activity closes without
				// setting a result. Once rows are loaded, OK returns RESULT_OK even when nothing
				// is checked, with an empty list.
				if(isCBSelected.size()>0){
					Iterator iter = isCBSelected.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer,Boolean> entry = (Map.Entry<Integer,Boolean>) iter.next();
						int key = entry.getKey();
						boolean val = entry.getValue();
						if(val){
							if(imageList_bottom.size()>0){
								// Each checked index copies its URL into isSelected and into the
								// result, in the map's iteration order. For example, checks at 0
								// and 2 of three URLs return those two URLs.
								isSelected.put(key, imageList_bottom.get(key));
								result.add(imageList_bottom.get(key));
							}
						}
					}
					Intent intent=new Intent();
					// The cast holds because result is created as an ArrayList above.
					intent.putStringArrayListExtra(Key_ResultList, (ArrayList<String>)(result));
					setResult(RESULT_OK, intent);
					finish();
				}else {
					DefaultImgActivity.this.finish();
				}
			}
		});
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long current, long total) {
			}
			@Override
			public void onFinish(boolean isOk, HttpJsonDomain domain) {
				// The callback's thread is not assumed to be the UI thread, so the list update is
				// posted with runOnUiThread. isOk is ignored here because refreshHttpData checks
				// the response status itself.
				Runnable r = new Runnable() {
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(r);
			}
		});
		listView = (PinnedSectionListView) this.findViewById(R.id.listView);
		// 去黑边
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		// Starts the single load; this override does not read bIsRefresh.
		searchHttpData(true);

	}

	@Override
	protected void searchHttpData(boolean bIsRefresh) {
		if (!details.IsLoading()) {
			SearchBean sb = new SearchBean();
			sb.addExp("autoType3Key", autoType3Key);
			details.postData(URLManager.getURL(URLManager.URL_AddDefaultImg), sb);
		}
		
	}

	@Override
	protected void refreshHttpData() {
		// Only a response that passes the status check fills the list. Otherwise the adapter is
		// never attached and the list stays empty.
		if (checkHttpResponseStatus(details)) {
			//加载图片
			List<DBCarTypeOfCommon> beanList = details.getBeanList(DBCarTypeOfCommon.class);
			if (beanList != null) {
				List<DBCarTypeOfCommon> list = new ArrayList<DBCarTypeOfCommon>();
				for(int i=0; i<beanList.size();i++){
					list.add(beanList.get(i));
				}
				
				List<BeanImageItem> list1=new ArrayList<BeanImageItem>();
				// Each bean has its own image list, and the nested loops flatten them in order.
				// For example, beans with 2 and 3 images give URLs 0–1 from the first bean and 2–4
				// from the second.
				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j < list.get(i).getImgUrlList().size(); j++) {
						list1.add(list.get(i).getImgUrlList().get(j));
					}
				}
				for (int i = 0; i < list1.size(); i++) {
					imageList_bottom.add(list1.get(i).getImgUrl());
				}
				
				// Every index starts unchecked, so isCBSelected.get(position) in getView has a
				// value for each row shown.
				for (int i = 0; i < imageList_bottom.size(); i++) {
					isCBSelected.put(i, false);
				}
				// The adapter is attached only here, after the data exists.
				listView.setAdapter(listAdpter);
			}
		}
		super.refreshHttpData();
	}
	
	private BaseAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {
		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public int getCount() {
			return imageList_bottom.size();
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return imageList_bottom.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// holder is a field that is reassigned for each row bound. The click listeners capture
		// position, not holder, so each one acts on the row it was bound to.
		public View getView(final int position, View convertView, ViewGroup arg2) {
			String item = imageList_bottom.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.default_image_listview_item, null);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_op);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Loads the URL into the thumbnail with options built from the pictures_no drawable.
			ImageLoader.getInstance().displayImage(item, holder.imageView, getDefaultImageOptions(R.drawable.pictures_no));
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the thumbnail opens a full view of that URL, which is passed as a
					// network image.
					Intent showIntent = new Intent(DefaultImgActivity.this, SelectImageDetailsActivity.class);
					showIntent.putExtra("Key_ImgType", "net");
					showIntent.putExtra("Key_ImgPath", imageList_bottom.get(position));
					showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(showIntent);
				}
			});
			// A recycled checkbox is reset from the map for this position, so a reused view shows
			// this row's state and not another row's.
			holder.checkBox.setChecked(isCBSelected.get(position));
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the stored state for this position; the map, not the checkbox, holds
					// the value that the OK handler reads.
					if (isCBSelected.get(position)) {
						isCBSelected.put(position, false);
						Iterator iter = isCBSelected.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) iter.next();
							int key = entry.getKey();
							boolean val = entry.getValue();
							if (val) {
								isSelected_true.put(key, isCBSelected.get(key));
							}
						}
						isSelected_true.clear();

					} else {
						isCBSelected.put(position, true);
						Iterator iter = isCBSelected.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) iter.next();
							int key = entry.getKey();
							boolean val = entry.getValue();
							if (val) {
								isSelected_true.put(key, isCBSelected.get(key));
							}
						}
						isSelected_true.clear();

					}
				}
			});
			return convertView;
		}
	};

	/**
	 * Holds the row's two child views in its tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		ImageView imageView;
		CheckBox checkBox;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity without setting a result; other keys (volume...) do not.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}
}
