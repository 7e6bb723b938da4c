/*
 * Shows another user's profile as a sectioned list, loaded from the server by user key, with
 * message, call, follow and, in some cases, kick or role-edit actions. onResume calls
 * searchHttpData, which posts the load request through details. Its callback runs refreshHttpData
 * on the UI thread. That method rebuilds cellList in createCellList, sets up the bottom buttons
 * and notifies the adapter, which draws each row by its CellType. Following or unfollowing goes
 * through a separate request, detailsCmd, and a role change made in RoleActivity comes back
 * through onActivityResult with request code 900.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.chat.ChatActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanRoleEO;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息
 */
public class ShowPersonInfoActivity extends BaseFormActivity {
	/**
	 * Intent extra keys for the caller; Key_Result is read from the Intent that the role editor
	 * returns.
	 */
	public static final String Key_UserKey = "Key_UserKey";
	public static final String Key_IsAllowClickHeader = "Key_IsAllowClickHeader";
	public static final String Key_IsAdmin = "Key_IsAdmin";
	public static final String Key_SearchContent = "Key_SearchContent";
	public static final String Key_Result = "Key_Result";

	private boolean isAllowClickHeader = true;
	/**
	 * When true, the bottom action bar stays hidden and a Role section is appended to the list.
	 */
	private boolean isAdmin = false;
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * A non-empty search text makes isCanKick return false, so the kick button never appears for a
	 * user reached by search.
	 */
	private String searchContent;
	/**
	 * Key of the shown user: sent as "key" when loading, as "targetKey" when kicking, and compared
	 * with the own key before following.
	 */
	private String userKey;
	private LayoutInflater mInflater;
	/**
	 * 列表
	 */
	private PinnedSectionListView listView;
	private LinearLayout layoutButtonRoot;
	/**
	 * Bottom bar buttons: 1 opens chat, 2 offers a call, 3 toggles follow, 4 is hidden whenever
	 * the bar is set up.
	 */
	private Button buttonImage1, buttonImage2, buttonImage3, buttonImage4;
	/**
	 * 客户信息
	 */
	private BeanUserEO userEO = null;
	/**
	 * Row model the adapter reads directly; after any change to it, notifyDataSetChanged must be
	 * called for the list to redraw.
	 */
	private List<CellValue> cellList = new ArrayList<CellValue>();
	/**
	 * 列表适配器
	 */
	private PinnedSectionListView.PinnedSectionListAdapter listAdapter = new PinnedSectionListView.PinnedSectionListAdapter() {

		@Override
		public int getCount() {
			return cellList.size();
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
		public int getViewTypeCount() {
			// Three layouts: group header, header logo and the plain left-aligned row; this must
			// match the range returned by getItemViewType.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Group maps to 0, HeaderLogo to 1, every other type to 2, so recycled views always
			// come from the same layout.
			return cellList.get(position).cellType == CellType.Group ? 0
					: cellList.get(position).cellType == CellType.HeaderLogo ? 1
							: 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is inflated only when none is recycled; the list reuses views only within one
			// view type, so the layout already fits.
			if (convertView == null) {
				if (cellList.get(position).cellType == CellType.Group) {
					convertView = mInflater
							.inflate(R.layout.layout_cell_group, null);
				} else if (cellList.get(position).cellType == CellType.HeaderLogo) {
					convertView = mInflater.inflate(
							R.layout.layout_cell_my_companyheaderinfo, null);
				} else {
					convertView = mInflater.inflate(R.layout.layout_cell_left,
							null);
				}
			}
			CellValue cellValue = cellList.get(position);

			// The user is read from the last response held by details, not from the userEO field.
			BeanUserEO userEO = details.getBeanObject(BeanUserEO.class);
			if (cellValue.cellType == CellType.HeaderLogo) {
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.imageViewHeader);
				// Loads the small version of the avatar, with the default person image as
				// placeholder.
				ImageLoader.getInstance().displayImage(
						Common.getImageUrlForSmall(userEO.getImgUrl()),
						imageView, getDefaultImageOptions(R.drawable.defaultpersonlogo));

				TextView textView = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				// Falls back to the account name when the Chinese name is empty.
				if (TextUtils.isEmpty(userEO.getCnName())) {
					textView.setText(userEO.getAccount());
				} else {
					textView.setText(userEO.getCnName());
				}
				textView = (TextView) convertView
						.findViewById(R.id.textViewDetails);
				// A company status of 0 shows the "no company" tip instead of the company text.
				if (userEO.getStatusCompany() == 0) {
					textView.setText(R.string.homeme_companyinfo_nonetip);
				} else {
					textView.setText(userEO.getCompanyShow());
				}
				ImageView imageView2 = (ImageView) convertView
						.findViewById(R.id.imageViewAuth);
				// The header row hides the auth icon and shows the arrow, since clicking it opens
				// the company screen.
				imageView2.setVisibility(View.GONE);
				imageView2 = (ImageView) convertView
						.findViewById(R.id.imageViewMore);
				imageView2.setVisibility(View.VISIBLE);
			} else if (cellValue.cellType != CellType.Group) {
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				textViewTitle.setText(cellValue.cellTitle);

				TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
				// Detail and state texts are reset first because a recycled view may still hold
				// another row's values.
				textViewDetails.setText("");

				TextView textViewState = (TextView) convertView.findViewById(R.id.textViewState);
				textViewState.setText("");
				textViewState.setVisibility(View.GONE);

				ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
				// The arrow starts hidden; the branches below show it only where a row is
				// clickable.
				imageViewMore.setVisibility(View.INVISIBLE);

				if (cellList.get(position).cellType == CellType.Sex) {
					// The cell value must print as an integer, for example "1", or Integer.valueOf
					// throws NumberFormatException.
					textViewDetails.setText(SelfPersonInfo.getfPersonSexName(mContext,	Integer.valueOf(cellValue.cellValue.toString()).intValue()));
				} else if (cellList.get(position).cellType == CellType.CardNoAuth) {
					textViewDetails.setText("");

					textViewState.setVisibility(View.VISIBLE);
					// The pill background is built in code; a radius of 99 is larger than the
					// badge height, so both ends come out fully round.
					GradientDrawable background = new GradientDrawable();
					background.setCornerRadius(99);// 设置xml没有效果时，用代码设置圆角
					// ID card states 0, 1 and 2 each get their own colour and label; any other
					// value uses the authstate_9 pair.
					switch (userEO.getStatusIdCard()) {
					case 0:
						background.setColor(getResources().getColor(R.color.authstate_0));
						textViewState.setText(R.string.selfpersoninfo_authstate_0);
						imageViewMore.setVisibility(View.VISIBLE);
						break;
					case 1:
						background.setColor(getResources().getColor(R.color.authstate_1));
						textViewState.setText(R.string.selfpersoninfo_authstate_1);
						imageViewMore.setVisibility(View.INVISIBLE);
						break;
					case 2:
						background.setColor(getResources().getColor(R.color.authstate_2));
						textViewState.setText(R.string.selfpersoninfo_authstate_2);
						imageViewMore.setVisibility(View.INVISIBLE);
						break;
					default:
						background.setColor(getResources().getColor(R.color.authstate_9));
						textViewState.setText(R.string.selfpersoninfo_authstate_9);
						imageViewMore.setVisibility(View.VISIBLE);
						break;
					}
					imageViewMore.setVisibility(View.INVISIBLE);
					textViewState.setBackgroundDrawable(background);
				} else {
					// Null values, such as a missing WeChat number, show as empty text rather than
					// "null".
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						textViewDetails.setText(cellValue.cellValue.toString());
					}
					switch (cellList.get(position).cellType) {
					case RegPhoneNum:
						if (userEO != null && SelfPersonInfo.PersonUserEO().getKey().equals(userEO.getKey())) {
							imageViewMore.setVisibility(View.INVISIBLE);
						}
						break;
					case Role:
						// Role level 9 hides the arrow; any other level shows it.
						if (userEO.getRoleLv() == 9) {
							imageViewMore.setVisibility(View.INVISIBLE);
						} else {
							imageViewMore.setVisibility(View.VISIBLE);
						}
						break;

					default:
						imageViewMore.setVisibility(View.INVISIBLE);
						break;
					}
				}
			} else {
				if (cellList.get(position).cellType == CellType.Role) {
					TextView textView = (TextView) convertView
							.findViewById(R.id.textViewTitle);
					textView.setText(userEO.getRoleShow());
				} else {
					TextView textView = (TextView) convertView
							.findViewById(R.id.textViewTitle);
					// A title of 0 means none; groups made with CellValue(CellType) keep the
					// default 0 and so show empty text.
					if (cellValue.cellTitle != 0) {
						textView.setText(cellValue.cellTitle);
					} else {
						textView.setText("");
					}
				}
			}
			return convertView;
		}
	};
	/**
	 * 列表点击事件
	 */
	private AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CellValue cellValue = cellList.get(position);
			if (cellValue.cellType != CellType.Group) {
				BeanUserEO userEO = details.getBeanObject(BeanUserEO.class);
				// Opens the company screen with the company key, the user key and the user's
				// company bean.
				if (cellValue.cellType == CellType.HeaderLogo) {
					// 点击头像进入企业界面
					Intent intent = new Intent(ShowPersonInfoActivity.this,
							CompanyMainActivity.class);
					intent.putExtra("companyKey", userEO.getCompanyKey());
					intent.putExtra("userKey", userEO.getKey());
					intent.putExtra("Key_CompanyBeanKey", userEO.getCompanyeo());
					startActivity(intent);
				} else if (cellValue.cellType == CellType.RegPhoneNum) {
					// The phone dialog opens only for someone else's profile and only when the
					// number is not null.
					if ((userEO == null || !SelfPersonInfo.PersonUserEO().getKey().equals(userEO.getKey())) && cellValue.cellValue != null) {
						DialogTools.phoneDialog(ShowPersonInfoActivity.this, userEO);
					}
				} else if (cellValue.cellType == CellType.Role) {
					// 跳转到角色维护
					if (!userEO.getKey().equals(user.getKey())&& SelfPersonInfo.PersonUserEO().getRoleKey()!=null && SelfPersonInfo.PersonUserEO().getRoleKey().equals("BRO2015900")) {
						Intent intent = new Intent(ShowPersonInfoActivity.this,	RoleActivity.class);
						intent.putExtra("Key_OperType", 1);
						intent.putExtra("Key_RoleKey", userEO.getRoleKey());
						intent.putExtra("Key_UserKey", userEO.getKey());
						startActivityForResult(intent, 900);
					}
				}
			}
		}
	};
	/**
	 * Load request for the profile. Its listener hands every finish, success or not, to
	 * refreshHttpData, which checks the status itself.
	 */
	private HttpJsonDomain details;
	/**
	 * Follow or unfollow request. It stays null until first use and is checked in showFriend so
	 * that two requests never overlap.
	 */
	private HttpJsonDomain detailsCmd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_carinfodetailactivity);
		Util.MyLog("Activity_Name", "-----------------ShowPersonInfoActivity----------------", true);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		userKey = getIntent().getStringExtra(Key_UserKey);
		// The header click defaults to allowed and admin mode defaults to off when the extras are
		// missing.
		isAllowClickHeader = getIntent().getBooleanExtra(Key_IsAllowClickHeader, true);
		isAdmin = getIntent().getBooleanExtra(Key_IsAdmin, false);
		setLeftButtonOnDefaultClickListen();
		searchContent = getIntent().getStringExtra(Key_SearchContent);
		setRightButtonVisible(View.INVISIBLE);
		setFormTitle(getResources().getString(
				R.string.personinfoform_title));
		
		// 创建查询对象
		details = new HttpJsonDomain(ShowPersonInfoActivity.this,new HttpJsonDomainListener() {
					@Override
					public void onFinish(boolean onSuccess, HttpJsonDomain domain) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								ShowPersonInfoActivity.this.refreshHttpData();
							}
						};
						runOnUiThread(runnable);
					}
					@Override
					public void onProgress(long current, long total) {
					}
				});

		// 加载列表
		// 隐藏ListView顶部的ProText框,传入FALSE进行隐藏
		cellList = new ArrayList<CellValue>();
		setIsPullEnabled(false);
		setInitPullHeaderView();
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		// A cache colour hint of 0 is transparent, which stops the list background flashing dark
		// while scrolling.
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(listClick);
		// The bar stays hidden until createCellList decides, from the loaded user, whether to show
		// it.
		findViewById(R.id.layoutButtonRoot).setVisibility(View.GONE);
		buttonImage1 = (Button) findViewById(R.id.buttonImage1);
		buttonImage2 = (Button) findViewById(R.id.buttonImage2);
		buttonImage3 = (Button) findViewById(R.id.buttonImage3);
		buttonImage4 = (Button) findViewById(R.id.buttonImage4);
	}
	/**
	 * After the user confirms, posts a delete with the own key and the shown user's key taken from
	 * the field, not the parameter, and closes the screen when the server status checks out.
	 */
	protected void kickUser(String userKey) {// 踢出公司
		DialogTools.alertDialog(mContext, R.string.personinfoform_rightBtn_alert, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpJsonDomain djd = new HttpJsonDomain(mContext,new HttpJsonDomainListener() {
							@Override
							public void onFinish(boolean onSuccess, HttpJsonDomain domain) {
								if (checkHttpResponseStatus(domain)) {
									finish();
								}
							}
							@Override
							public void onProgress(long current, long total) {
							}
						});
				RequestParams params = URLManager.getDefaultParams();
				params.setUseJsonStreamer(true);
				params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
				params.put("targetKey", ShowPersonInfoActivity.this.userKey);
				djd.postData(URLManager.getURL(URLManager.URL_DeleteBuser),params);
			}
		}, null);
	}

	/**
	 * All four conditions must hold: the target has no company or the same company as the current
	 * user, is not a company admin, is not the inherited user, and was not reached by search. The
	 * method reads userEO, so it must run after createCellList.
	 */
	private boolean isCanKick() {// 1.不能踢自己 2.不能踢公司管理者
		if ((userEO.getCompanyKey() == null || userEO.getCompanyKey().equals(SelfPersonInfo.PersonUserEO().getCompanyKey()))
				&& (!userEO.isCompanyAdmin())
				&& (!userEO.getKey().equals(user.getKey())) // 非自己
				&& (TextUtils.isEmpty(searchContent)) // 非搜索的人
		) {
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the profile is fresh after returning from chat, the role
		// editor or the company screen.
		searchHttpData(true);
	}
	@Override
	protected void searchHttpData(boolean isFrist) {
		// 防止重复提交数据
		if (!details.IsLoading())// 判断是否在加载
		{
			super.searchHttpData(isFrist);
			RequestParams params = URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
			params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
			params.put("key", userKey);
			details.postData(URLManager.getURL(URLManager.URL_LoadBuser),
					params);
		}
	}
	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		// createCellList runs first because it assigns the userEO that isCanKick reads.
		if (checkHttpResponseStatus(details)) {
			createCellList();
			// The kick button appears only when the caller passed Key_isFromPersonManager as true.
			if (isCanKick() && getIntent().getBooleanExtra("Key_isFromPersonManager", false)) {
				setRightButtonText(R.string.personinfoform_rightBtn);
				setRightButtonOnClickListen(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						kickUser(userKey);
					}
				});
				setRightButtonVisible(View.VISIBLE);// 显示踢出按钮
			}
		}
	}
	/**
	 * 生成列表数据
	 */
	private void createCellList() {
		// Cleared first so that each reload replaces the rows instead of adding to them.
		cellList.clear();
		userEO = details.getBeanObject(BeanUserEO.class);
		// The bar is hidden on the own profile and in admin mode; otherwise it is filled and its
		// handlers are bound.
		if (userEO != null && SelfPersonInfo.PersonUserEO().getKey().equals(userEO.getKey())) {
			findViewById(R.id.layoutButtonRoot).setVisibility(View.GONE);
		} else {
			if (isAdmin) {
				findViewById(R.id.layoutButtonRoot).setVisibility(View.GONE);
			} else {
				findViewById(R.id.layoutButtonRoot).setVisibility(View.VISIBLE);
				buttonImage1.setText(R.string.carinfo_button_message_title);
				buttonImage1.setVisibility(View.VISIBLE);
				buttonImage2.setText(R.string.carinfo_button_call_title);
				buttonImage2.setVisibility(View.VISIBLE);
				// The label and colour of the follow button reflect the current friend state;
				// showFriend swaps the same pairs after a toggle.
				if(userEO.isFriend()){// 设置关注按钮的title和背景
					buttonImage3.setText(R.string.personinfoform_attention_button_title);
					buttonImage3.setBackgroundColor(getResources().getColor(R.color.gray_normal));
				}else{
					buttonImage3.setText(R.string.personinfoform_attention_button_title_un);
					buttonImage3.setBackgroundColor(getResources().getColor(R.color.navbartextcolor));
				}
				buttonImage3.setVisibility(View.VISIBLE);
				buttonImage4.setVisibility(View.GONE);
				
				buttonImage1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								ShowPersonInfoActivity.this,
								ChatActivity.class);
						intent.putExtra("sendAccount", userEO.getKey());
						intent.putExtra("sendName", userEO.getCnName());
						intent.putExtra("sendHeaderImg", userEO.getImgUrl());
						intent.putExtra("Key_IsFromPersonInfo", true);
						startActivity(intent);
					}
				});
				
				buttonImage2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogTools.phoneDialog(ShowPersonInfoActivity.this,userEO);
					}
				});
				
				buttonImage3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 添加好友
						if(SelfPersonInfo.PersonUserEO().getKey().equals(userKey)){
							DialogTools.purviewDialog(ShowPersonInfoActivity.this, R.string.purviewdialog_title, R.string.cannot_add_self);
						}else{
							showFriend();
						}
					}
				});
			}
		}
		
		// Row order: header, group, phone, optional backup phone, WeChat, QQ, then group and role
		// in admin mode. A non-admin user with no backup phone gets 5 rows; an admin view with a
		// backup phone gets 8.
		CellValue cellValue = new CellValue();
		cellValue.cellType = CellType.HeaderLogo;
		cellValue.cellTitle = R.string.selfpersoninfo_headerlogo_title;
		cellValue.cellValue = userEO;
		cellList.add(cellValue);
		
		//---------------CellType.Group
		cellList.add(new CellValue(CellType.Group));
		cellValue = new CellValue();
		cellValue.cellType = CellType.RegPhoneNum;
		cellValue.cellTitle = R.string.selfpersoninfo_phonenum_title;
		cellValue.cellValue = userEO.getPhone();
		cellList.add(cellValue);

		// The backup phone is added only when it is non-empty, and it uses the RegPhoneNum type,
		// so it renders and clicks like the main phone.
		if (!TextUtils.isEmpty(userEO.getPhone2())) {
			cellValue = new CellValue();
			cellValue.cellType = CellType.RegPhoneNum;
			cellValue.cellTitle = R.string.selfpersoninfo_bakphonenum_title;
			cellValue.cellValue = userEO.getPhone2();
			cellList.add(cellValue);
		}
		
		cellValue = new CellValue();
		cellValue.cellType = CellType.WeiXinNum;
		cellValue.cellTitle = R.string.selfpersoninfo_weixinnum_title;
		cellValue.cellValue = userEO.getWeixin();
		cellList.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType = CellType.QQNum;
		cellValue.cellTitle = R.string.selfpersoninfo_qqnum_title;
		cellValue.cellValue = userEO.getQq();
		cellList.add(cellValue);
		
		if (isAdmin) {
			cellList.add(new CellValue(CellType.Group));
			cellValue = new CellValue();
			cellValue.cellType = CellType.Role;
			cellValue.cellTitle = R.string.selfpersoninfo_role_title;
			cellValue.cellValue = userEO.getRoleShow();
			cellList.add(cellValue);
		}

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * The row kind picks both the layout in getView and the action in listClick.
	 */
	private enum CellType {
		HeaderLogo(), // 头像
		Name(), //姓名
		Sign(), // 签名
		Job(), // 职位
		City(), // 城市
		Sex, // 性别
		RegPhoneNum(), // 联系方式-手机号码
		CompnayInfo(), // 公司信息
		CardNoAuth(), // 身份认证
		QQNum(), WeiXinNum(), // 个人信息
		Role(), // 个人角色
		Group(); // 分组头部
	}

	/**
	 * 单元格内容
	 */
	private class CellValue {
		public CellType cellType;
		public int cellTitle;
		public Object cellValue;

		/**
		 * Leaves cellTitle at 0 and cellValue null until the caller sets them.
		 */
		CellValue() {
		};

		/**
		 * Used for section headers, which need only a type; the title stays 0 and the value null.
		 */
		CellValue(CellType cellType) {
			this.cellType = cellType;

		}
	}

	/**
	 * 关注或取消关注
	 */
	protected void showFriend() {
		// A new confirm dialog opens only when no follow request is pending.
		if (detailsCmd == null || !detailsCmd.IsLoading()) {
			int msg = 0;
			// The prompt asks to unfollow when already a friend and to follow otherwise.
			if (userEO.isFriend()) {
				msg = R.string.dialog_message_attentiondelete_tip;
			} else {
				msg = R.string.dialog_message_attention_tip;
			}
			DialogTools.alertDialog(this, msg,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The progress indicator stays up until the callback hides it on the UI
					// thread.
					ProgressShow(R.string.baseform_progress_waittip);
					detailsCmd = new HttpJsonDomain(mContext,
							new HttpJsonDomainListener() {
								@Override
								public void onFinish(boolean onSuccess,
										HttpJsonDomain domain) {
									Runnable runnable = new Runnable() {
										@Override
										public void run() {
											ProgressHide();
											// On success the friend flag is flipped locally
											// instead of reloading: 1 becomes 0 with the
											// unfollowed label, and 0 becomes 1 with the followed
											// label and grey background.
											if (checkHttpResponseStatus(detailsCmd)) {
												int msg =0;
												if(userEO.isFriend()){// 设置关注按钮的title和背景
													userEO.setStatusFriend(0);
													msg = R.string.dialog_message_attentiondelete_success;
													buttonImage3.setText(R.string.personinfoform_attention_button_title_un);
													buttonImage3.setBackgroundColor(getResources().getColor(R.color.navbartextcolor));
												}else{
													userEO.setStatusFriend(1);
													msg = R.string.dialog_message_attention_success;
													buttonImage3.setText(R.string.personinfoform_attention_button_title);
													buttonImage3.setBackgroundColor(getResources().getColor(R.color.gray_normal));
												}
												DialogTools.alertDialog(mContext, msg);// 提示成功
											}
										}
									};
									runOnUiThread(runnable);
								}

								@Override
								public void onProgress(long current, long total) {
								}
							});
					RequestParams params = URLManager.getDefaultParams();
					params.setUseJsonStreamer(true);
					// Unlike the load request, "userKey" here carries the key of the shown user,
					// not the own key.
					params.put("userKey", userEO.getKey());
					// The endpoint is chosen by the friend state before the request, which the
					// callback flips only after success.
					if (userEO.isFriend()) {
						detailsCmd.postData(URLManager.getURL(URLManager.URL_Friend_Delete),params);
					} else {
						detailsCmd.postData(URLManager.getURL(URLManager.URL_Friend_Insert),params);
					}
				}
			}, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the role editor opened from the Role row, with request code 900, and only
		// when it returned RESULT_OK.
		if (requestCode == 900 && resultCode== RESULT_OK) {
			BeanRoleEO roleEO = (BeanRoleEO) data.getSerializableExtra(Key_Result);
			if (roleEO != null) {// 修改成功
				// Updates the role key and name on the userEO field locally, then asks the list to
				// redraw.
				userEO.setRoleKey(roleEO.getKey());
				userEO.setRoleShow(roleEO.getCnName());
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
