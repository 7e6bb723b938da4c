/*
 * Lists the signed-in user's company roles and, depending on the launch extras, either manages
 * them or picks one for a user. onCreate reads the extras in initData, sets up the title bar and
 * list listeners for the chosen mode, and builds the shared details request. onResume then posts
 * the role search every time the screen comes to the front, and refreshHttpData fills dataList and
 * redraws the adapter. In manage mode the title-bar button creates a role and opens
 * PurviewActivity for it, a tap opens PurviewActivity for that role, and a long press offers
 * deletion. In choose mode a confirmed tap returns the role as the result and posts the user's new
 * role to the server.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.main.LoginActivity;
import com.briririx.takeauto.bean.BeanRoleEO;
import com.briririx.takeauto.bean.SearchBean;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 用户角色选择和编辑类
 */
public class RoleActivity extends BaseFormActivity {
	/** 操作类型KEY */
	public final static String Key_OperType = "Key_OperType";
	/** 参数键值：角色KEY，表示当前用户当前角色【查看时：红色弱显示】 */
	public final static String Key_RoleKey = "Key_RoleKey";
	/** 参数键值：用户KEY */
	public final static String Key_UserKey = "Key_UserKey";
	/** 选择模式 */
	public final static int OperType_Choose = 1;

	/**
	 * Role-list request, created once in onCreate and reused by every searchHttpData call;
	 * refreshHttpData reads its response back from this same object.
	 */
	private HttpJsonDomain details = null;
	/**
	 * Replaced by a new request for each create, delete or role-change command; the delete
	 * callback reads this field rather than its own argument.
	 */
	private HttpJsonDomain detailsCmd = null;
	/**
	 * Null until the first successful search, and the adapter reports zero rows while it is null;
	 * each refresh replaces it wholesale with the server's list.
	 */
	private List<BeanRoleEO> dataList;
	private PinnedSectionListView listView;
	private LayoutInflater mInflater;
	private Context context;
	/** 操作类型 */
	private int operType = 0;
	/** 角色KEY */
	private String roleKey = null;
	/** 用户KEY */
	private String userKey = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_pulllistviewactivity);
		Util.MyLog("Activity_Name",
				"-----------------RoleActivity----------------", true);
		// initData must run before the switch, because operType decides both the title-bar setup
		// here and the listeners chosen in initListView.
		initData();
		setInitPullHeaderView();
		mInflater = LayoutInflater.from(this);
		context = this;

		// Only value 1 is choose mode, where the right button is hidden so no role can be created;
		// any other value, including the default 0 when no extras were passed, gives manage mode
		// with an add button.
		switch (operType) {
		case OperType_Choose: {
			setFormTitle(R.string.role_list_title);
			setRightButtonVisible(View.GONE);
		}
			break;
		default: {
			setFormTitle(R.string.role_list_title);
			setRightButtonVisible(View.VISIBLE);
			setRightButtonText(R.string.role_list_rightBtn);
			setRightButtonOnClickListen(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					addBtnOnClick();
				}
			});
		}
			break;
		}

		setLeftButtonOnDefaultClickListen();
		// details must exist before onResume, which runs after onCreate and posts the search
		// through it.
		details = getDetails();
		initListView();
	}

	/**
	 * Key_OperType defaults to 0; the role and user keys are read only in choose mode, so in
	 * manage mode roleKey stays null and no row is marked.
	 */
	private void initData() {
		if (getIntent().getExtras() != null) {
			this.operType = getIntent().getExtras().getInt(Key_OperType, 0);
			if (operType == OperType_Choose) {
				roleKey = getIntent().getExtras().getString(Key_RoleKey);
				userKey = getIntent().getExtras().getString(Key_UserKey);
			}
		}

	}

	/**
	 * 新建角色控制
	 */
	protected void addBtnOnClick() {
		// The adapter is notified even when the text is empty; dataList itself only changes on the
		// next search.
		DialogTools.textDialog(context, R.string.role_list_add_title,
				R.string.role_list_add_msg, "",
				1,
				new InputDialog.OnFinishListener() {
					@Override
					public void onFinish(View v, String text) {
						if (!TextUtils.isEmpty(text)) {
							addRole(text);
						}
						listAdpter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * 新建角色
	 * 
	 * @param roleName
	 *            角色名称
	 */
	protected void addRole(String roleName) {
		// On success the server's returned role is parsed and handed to updateRole, so creating a
		// role leads straight to its PurviewActivity screen; a failed status check stops there
		// with no navigation.
		detailsCmd = new HttpJsonDomain(context,
				new HttpJsonDomainListener() {
					@Override
					public void onProgress(long currentSize, long totalSize) {
					}

					@Override
					public void onFinish(boolean isSuccess,
							HttpJsonDomain httpRspnInfo) {
						if (!checkHttpResponseStatus(httpRspnInfo)) {
							return;
						}
						BeanRoleEO role = (BeanRoleEO) httpRspnInfo
								.getBeanObject(BeanRoleEO.class);
						updateRole(role);
					}
				});

		RequestParams params = URLManager.getDefaultParams();

		params.setUseJsonStreamer(true);
		params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());
		params.put("cnName", roleName);

		detailsCmd.postJson(URLManager.getURL(URLManager.URL_Role_Insert),
				params);
	}

	/**
	 * Reads dataList directly, and every item id is 0; rows are RoleListViewLayout views recycled
	 * through convertView and re-bound with setData on every call.
	 */
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int index) {
			return dataList == null ? null : dataList.get(index);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A new row view is built only when the list has no recycled view to hand back.
			if (convertView == null) {
				convertView = new RoleListViewLayout(context);
			}

			RoleListViewLayout fl = (RoleListViewLayout) convertView;
			fl.setData(dataList.get(position));

			return convertView;
		}
	};

	/**
	 * Shared by role creation and by a manage-mode tap; the role travels to PurviewActivity under
	 * the "role" extra.
	 */
	protected void updateRole(BeanRoleEO role) {
		Intent intent = new Intent(getApplicationContext(),
				PurviewActivity.class);
		intent.putExtra("role", role);
		startActivity(intent);
	}

	/**
	 * The callback posts refreshHttpData to the UI thread whatever isSuccess is; success is judged
	 * there through checkHttpResponseStatus.
	 */
	private HttpJsonDomain getDetails() {

		HttpJsonDomain returnInfo = new HttpJsonDomain(this,
				new HttpJsonDomainListener() {

					@Override
					public void onProgress(long currentSize, long totalSize) {

					}

					@Override
					public void onFinish(boolean isSuccess,
							HttpJsonDomain rspn) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								refreshHttpData();
							}
						};
						RoleActivity.this.runOnUiThread(runnable);
					}
				});
		return returnInfo;
	}

	private void initListView() {
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);// 分割线高度
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setAdapter(listAdpter);
		// Manage mode gets tap-to-edit and long-press-to-delete; choose mode gets only the
		// confirm-and-assign tap.
		if (operType != OperType_Choose) {
			listView.setOnItemLongClickListener(listViewItemLongClick);
			listView.setOnItemClickListener(listViewItemClick);
		} else {
			listView.setOnItemClickListener(listViewItemClickChoose);
		}

		// With pulling disabled, the list reloads only in onResume or after a deletion.
		setIsPullEnabled(false);
		setInitPullHeaderView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Searching here, not in onCreate, reloads the list each time the screen returns, for
		// example from PurviewActivity.
		searchHttpData(true);
	}

	@Override
	protected void searchHttpData(boolean isFirstSearch) {
		SearchBean searchBean = new SearchBean();
		searchBean.addExp("userKey", SelfPersonInfo.PersonUserEO().getKey());
		searchBean.addExp("companyKey", SelfPersonInfo.PersonUserEO()
				.getCompanyKey());
		details.postData(URLManager.getURL(URLManager.URL_Role_Select),
				searchBean);
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();

		if (checkHttpResponseStatus(details)) {
			dataList = (List<BeanRoleEO>) details
					.getBeanList(BeanRoleEO.class);
			// 选择模式：标记当前角色
			if (roleKey != null) {
				// Marks every row whose key equals roleKey with status 9, which RoleListViewLayout
				// draws in red. For example, with roleKey "R1" and rows R1 and R2, only R1 gets
				// status 9. This runs only when roleKey came in with choose mode.
				for (BeanRoleEO eo : dataList) {
					if (eo.getKey().equals(roleKey)) {
						eo.setStatus(9);
					}
				}
			}
			listAdpter.notifyDataSetChanged();
		}
	}

	// 单击
	private AdapterView.OnItemClickListener listViewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// position indexes dataList directly because the adapter adds no header or section
			// rows.
			BeanRoleEO role = dataList.get(position);
			updateRole(role);
		}
	};
	// 单击
	private AdapterView.OnItemClickListener listViewItemClickChoose = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Nothing is sent until the user confirms. The result is set before the request, so it
			// is already in place when finish runs after a successful update.
			DialogTools.alertDialog(context, R.string.user_role_update,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							BeanRoleEO role = dataList.get(position);
							// 返回选择结果
							Intent intent = new Intent();
							intent.putExtra("Key_Result", role);
							setResult(RESULT_OK, intent);

							// 更新到用户数据中
							detailsCmd = new HttpJsonDomain(context,
									new HttpJsonDomainListener() {
										@Override
										public void onProgress(long bytesWritten,
												long totalSize) {
										}

										@Override
										public void onFinish(boolean isSuccess,
												HttpJsonDomain rspn) {
											// Only a successful status shows the alert; on its
											// dismissal the screen either logs out or simply
											// finishes.
											if (checkHttpResponseStatus(rspn)) {
												DialogTools.alertDialog(
														context,
														R.string.alert_success,
														new View.OnClickListener() {

															@Override
															public void onClick(
																	View arg0) {
																// 特定角色：强制退出，并且删除自动登录信息
																if (role.getKey()
																		.equals("BRO2015900")) {
																	CommonBase
																			.delValueInPrefences(
																					RoleActivity.this,
																					"App_IsAutoLogin_Key");
																	CommonBase
																			.delValueInPrefences(
																					RoleActivity.this,
																					"App_UserPassword_Key");

																	Intent logoutIntent = new Intent(
																			RoleActivity.this,
																			LoginActivity.class);
																	logoutIntent
																			.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
																					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
																	startActivity(logoutIntent);
																	finish();
																} else {
																	// 关闭
																	finish();
																}
															}
														});
											}
										}
									});

							RequestParams params = URLManager.getDefaultParams();
							params.setUseJsonStreamer(true);
							// userKey comes from the launch extras and roleKey from the tapped
							// row.
							params.put("key", userKey);
							params.put("roleKey", role.getKey());

							detailsCmd.postData(
									URLManager.getURL(URLManager.URL_User_updateRole),
									params);
						}
					}, null);
		}
	};

	// 长按
	private AdapterView.OnItemLongClickListener listViewItemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Offers a single delete action; returning true consumes the long press so no ordinary
			// click follows.
			ListDialog builder = DialogTools.listDialog(RoleActivity.this,
					R.string.choose_to_perform_operation);
			builder.addItem(R.string.role_list_tip_delete,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BeanRoleEO role = dataList.get(position);
							// The progress indicator is shown before the request and hidden in the
							// UI-thread callback whatever the outcome.
							ProgressShow(R.string.baseform_progress_waittip);
							detailsCmd = new HttpJsonDomain(
									RoleActivity.this,
									new HttpJsonDomainListener() {

										@Override
										public void onProgress(long bytesWritten,
												long totalSize) {

										}

										@Override
										public void onFinish(boolean isSuccess,
												HttpJsonDomain rspn) {
											Runnable runnable = new Runnable() {
												@Override
												public void run() {
													ProgressHide();
													// On success the search is re-run so the deleted
													// role leaves the list, and then the confirmation
													// alert is shown.
													if (checkHttpResponseStatus(detailsCmd)) {
														searchHttpData(false);
														DialogTools
																.alertDialog(
																		RoleActivity.this,
																		R.string.role_list_tip_delete_y);
													}
												}
											};
											RoleActivity.this
													.runOnUiThread(runnable);
										}
									});

							RequestParams params = URLManager.getDefaultParams();
							params.setUseJsonStreamer(true);
							params.put("key", role.getKey());

							detailsCmd.postData(
									URLManager.getURL(URLManager.URL_Role_Delete),
									params);
						}
					});
			builder.show();

			return true;
		}
	};
}
