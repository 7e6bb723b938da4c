/*
 * A feed screen that shows BeanFriendCircleActivity items in a pull-to-refresh list with a header
 * view. Each row is drawn by CellFriendCircleActivityItem. On resume the pull frame starts an auto
 * refresh unless one is already running, and searchHttpData and refreshHttpData both route to the
 * base-class refresh. The details listener replaces dataList with the parsed response and notifies
 * the adapter, which reports zero rows while dataList is null. The title bar's right button opens
 * ReleaseFriendCircle to write a new post.
 */
package com.briririx.takeauto.app.others;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanFriendCircleActivity;

import java.util.List;

public class FriendCircleActivity extends BaseFormActivity 
{
	private PinnedSectionListView listView;
	private HttpJsonDomain details;
	/**
	 * Null until the first good response. Each response replaces the whole list; nothing is
	 * appended.
	 */
	List<BeanFriendCircleActivity> dataList;
	ImageView friendCircleHeaderIcon;
	TextView friendCircleHeaderName;
	private LayoutInflater mInflater;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_pulllistviewactivity);
		// These lookups search the activity's content view, not the header that getheadView
		// inflates later.
		friendCircleHeaderIcon = (ImageView) findViewById(R.id.FriendCircleHeaderIcon);
		friendCircleHeaderName = (TextView) findViewById(R.id.FriendCircleHeaderName);
		this.mContext = this;
		mInflater = LayoutInflater.from(this);
		this.setLeftButtonOnDefaultClickListen();
		this.setRightButtonVisible(View.INVISIBLE);
		// The later VISIBLE call wins, so the right button ends up shown with the photo
		// background.
		setRightButtonVisible(View.VISIBLE);
		setRightButtonBackground(R.drawable.circlefriends_photo_imageme);
		this.setRightButtonOnClickListen(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(FriendCircleActivity.this, ReleaseFriendCircle.class);
				startActivity(intent);
			}
		});
		this.setInitPullHeaderView();
		this.setFormTitle(this.getResources().getString(R.string.FriendCircle));
	
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);        //设置分割线的高度
		listView.setSelector(R.drawable.selector_listview_style);
		// The header is added before setAdapter, the order older ListView versions require.
		listView.addHeaderView(getheadView());
		listView.setHeaderDividersEnabled(false);
		listView.setAdapter(adapter);
        this.setInitPullOfListView(listView);
		details = new HttpJsonDomain(this, new HttpJsonDomainListener()
		{
			@Override
			public void onProgress(long bytesWritten, long totalSize) {}

			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain httpJsonDomain)
			{
				// On a good status the list is swapped for the parsed beans and the adapter
				// redraws. On failure the previous list stays on screen.
				if(checkHttpResponseStatus(details))
				{
					dataList = details.<BeanFriendCircleActivity>getBeanList(BeanFriendCircleActivity.class);
					adapter.notifyDataSetChanged();
				}
				
			}
		});
		
	}
	
	private View getheadView() {
		// Inflated with a null parent, so layout params on the XML root are not applied to the
		// header.
		View viewNews = LayoutInflater.from(this).inflate(R.layout.friendcircleactivity_header, null);
		return viewNews;
	}

	private BaseAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter(){

		@Override
		public boolean isEnabled(int position) {return true;}

		@Override
		public int getCount() {return (dataList == null) ? 0 : dataList.size();}

		@Override
		public int getViewTypeCount() {return 1;}

		@Override
		public int getItemViewType(int position) {return 0;}

		@Override
		public Object getItem(int arg0) {return null;}

		@Override
		public long getItemId(int arg0) {return 0;}

		@Override
		public View getView(int position, View convertView, ViewGroup owner)
		{
			if(convertView == null)
			{
				convertView = new CellFriendCircleActivityItem(mContext);
			}
			((CellFriendCircleActivityItem)convertView).setData(dataList.get(position));
			return convertView;
		}		
		
	};
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Skipped when an auto refresh is already running. post queues the refresh on the frame's
		// message queue instead of starting it inside onResume.
		if(!this.pullFrame.isAutoRefresh())
		{
			this.pullFrame.post(new Runnable()
			{
				@Override
				public void run() 
				{
					pullFrame.autoRefresh();
				}
			});
		}
	}
	@Override 
	protected void searchHttpData(boolean isSearchNear)
	{
		// isSearchNear is ignored; both entry points do the same refresh.
		this.refreshHttpData();
	}
	@Override
	protected void refreshHttpData() 
	{
		super.refreshHttpData();
	}
	
}
