/*
 * Shows every permission the server offers and marks those already held by the role passed in the
 * intent. An operator can switch rows on or off and save the result back to the server.
 * initViewList fetches the full permission list and sets each item's status to 1 or 0 from the
 * role's current purview. The adapter then binds rows that write switch changes back into those
 * same dataList objects. saveRole calls tranRole to turn the status-1 items into the role's new
 * purview, posts the role as JSON, and closes the screen once the user acknowledges success.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanPurviewEO;
import com.briririx.takeauto.bean.BeanRoleEO;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class PurviewActivity extends BaseFormActivity {
	/**
	 * Intent extra key for a serializable BeanRoleEO; onCreate reads it without a null check, so
	 * callers must always supply it.
	 */
	public static final String Key_RoleEO = "role";

	private LayoutInflater mInflater;
	private PinnedSectionListView listView;
	/**
	 * Null until the permission query succeeds; getCount treats null as empty and saveRole returns
	 * early on it.
	 */
	private List<BeanPurviewEO> dataList;
	private BeanRoleEO role;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listviewactivity);
		Util.MyLog("Activity_Name", "----------------PurviewActivity----------------", true);
		mInflater = LayoutInflater.from(this);
		context = this;

		role = (BeanRoleEO) this.getIntent().getSerializableExtra(Key_RoleEO);

		setFormTitle(role.getCnName());
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		// 当前用户角色是否管理权限决定显示哪个右按钮
		if (role.isCanOper()) {
			setRightButtonVisible(View.VISIBLE);
			setRightButtonText(R.string.role_rightBtn);
			setRightButtonOnClickListen(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					saveRole();
				}
			});
		} else {
			setRightButtonVisible(View.GONE);
		}

		initViewList();
		initListView();
	}

	private void initViewList() {
		HttpJsonDomain details = new HttpJsonDomain(context, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				// Marks each fetched item as held when its key matches any key in the role's
				// purview: fetched A, B, C with purview {B} gives statuses 0, 1, 0.
				if (checkHttpResponseStatus(domain)) {
					dataList = domain.getBeanList(BeanPurviewEO.class);
					for (BeanPurviewEO veo : dataList) {
						veo.setStatus(0);
						if (role != null && role.getPurview() != null) {
							for (BeanPurviewEO eo : role.getPurview()) {
								if (veo.getKey().equals(eo.getKey())) {
									veo.setStatus(1);
								}
							}
						}
					}
					// The adapter is already attached by initListView, so this redraws the list
					// with the new statuses.
					listAdpter.notifyDataSetChanged();
				}
			}
		});

		SearchBean searchBean = new SearchBean();
		details.postData(URLManager.getURL(URLManager.URL_Purview_Select),
				searchBean);
	}

	private void initListView() {
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setAdapter(listAdpter);
	}

	/**
	 * Field initializer, so the adapter exists before initListView attaches it and before the
	 * query callback notifies it.
	 */
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int index) {
			return dataList != null ? dataList.get(index) : null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are built once and recycled, so switch enablement is fixed at creation from
				// the role's flag.
				convertView = new PurviewViewLayout(context, role.isCanOper());
			}
			PurviewViewLayout fl = (PurviewViewLayout) convertView;
			// Binds the row to the live dataList object, so toggling the switch changes the data
			// tranRole later reads.
			fl.setData(dataList.get(position));
			return convertView;
		}
	};

	// 保存权限设置
	protected void saveRole() {
		// Nothing has been fetched yet, so there is no selection to save.
		if (dataList == null) {
			return;
		}
		HttpJsonDomain details = new HttpJsonDomain(context, new HttpJsonDomainListener() {
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}
			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				if (checkHttpResponseStatus(domain)) {
					DialogTools.alertDialog(context, R.string.role_save_success,
							new View.OnClickListener() {
								@Override
								public void onClick(View paramView) {
									// The screen closes only after the success dialog is
									// dismissed.
									PurviewActivity.this.finish();
								}
							});
				}
			}
		});

		StringEntity s = null;
		try {
			// Must run before serialization because it replaces the role's purview with the
			// current selection.
			tranRole();
			// The whole role object, including the rebuilt purview, becomes the UTF-8 JSON request
			// body.
			s = new StringEntity(JSONObject.toJSONString(role), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		details.postData(URLManager.getURL(URLManager.URL_Role_Update), s);
	}

	// 筛选需要保存的权限
	private void tranRole() {
		// Keeps only switched-on items; statuses 0, 1, null, 1 keep the second and fourth, and a
		// null status counts as off.
		List<BeanPurviewEO> re = new ArrayList<BeanPurviewEO>();
		for (BeanPurviewEO eo : dataList) {
			if (eo.getStatus() != null && eo.getStatus() == 1) {
				re.add(eo);
			}
		}
		role.setPurview(re);
	}

}
