/*
 * Shows one car listing that the signed-in user handles as an agent and lets the user edit, share
 * or delete it. onResume posts a load request keyed by the extra under Key_JsonKey. The reply
 * comes back through the details listener, which runs refreshHttpData on the UI thread. That
 * method parses mcarItem, stores the company's users locally and calls createCellList.
 * createCellList rebuilds cellList and rebinds the bottom buttons, and the list adapter and click
 * listener then read cellList and mcarItem by position. Follow-up actions (delete, top, favorite,
 * inspection) share the detailsCmd field, and a successful one either finishes with RESULT_OK or
 * triggers an automatic refresh.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.companystorage.EditReleasedCarActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.ImageViewPagerActivity;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CarInfoDetailFromMyAgentedActivity extends BaseFormActivity {
	public static final String Key_OperType = "Key_OperType";
	public static final String key_CompanyKey = "Key_CompanyKey";
	public static final int OperType_SearchCar = 2;
	public static final String Key_IsDaiLi = "Key_IsDaiLi"; // 代理按钮选择
	/**
	 * Extra holding the car's key; onCreate copies it to autoKey, which searchHttpData sends as
	 * the "key" parameter.
	 */
	public static final String Key_JsonKey = "jsonKey";
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Loads the car record; its listener hands the reply to refreshHttpData on the UI thread.
	 */
	private HttpJsonDomain details; // 数据获取
	/**
	 * Shared by the delete, top, favorite and inspection requests; each action replaces it with a
	 * new instance, and its callbacks check whatever instance the field holds when they run.
	 * showFavorites and showYanChe skip starting a request while it is still loading.
	 */
	private HttpJsonDomain detailsCmd;
	private Integer operType = 0; // 数据来源类型
	private PinnedSectionListView listView;
	/**
	 * Null until the first successful load or a state restore; createCellList returns without
	 * doing anything while it is null.
	 */
	private BeanCarInfoDetails mcarItem; // 车辆信息
	private String autoKey;
	private String companyKey;
	/**
	 * Ordered rows of the list; the adapter and click listener index it directly by list position,
	 * so it must be replaced as a whole and followed by notifyDataSetChanged.
	 */
	private List<CellValue> cellList = new ArrayList<CellValue>();
	private Button buttonImage1;
	private Button buttonImage2;
	private Button buttonImage3;
	private Button buttonImage4;
	/**
	 * Bundle.getBoolean returns false when the extra is absent, so the field stays false unless
	 * the caller sets it.
	 */
	private boolean isFromChat = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_carinfodetailactivity);
		Util.MyLog("Activity_Name",
				"-----------------CarInfoDetailFromMyAgentedActivity----------------",
				true);
		mContext = CarInfoDetailFromMyAgentedActivity.this;
		mInflater = LayoutInflater.from(this);
		operType = getIntent().getIntExtra(Key_OperType, 0);
		// getExtras() is dereferenced without a null check, so the starting Intent must carry at
		// least one extra or these lines throw.
		autoKey = getIntent().getExtras().getString(Key_JsonKey);
		isFromChat = getIntent().getExtras().getBoolean("isFromChat");
		companyKey = getIntent().getExtras().getString(key_CompanyKey);
		setFormTitle(R.string.carmanager_carinfo_formtitle);
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);

		// The success flag passed to onFinish is not used; refreshHttpData decides success itself
		// through checkHttpResponseStatus. Posting to the UI thread lets that method touch views
		// even if the callback arrives on another thread.
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long current, long count) {

			}

			@Override
			public void onFinish(boolean success, HttpJsonDomain currentObject) {
				CarInfoDetailFromMyAgentedActivity.this
						.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CarInfoDetailFromMyAgentedActivity.this
										.refreshHttpData();
							}
						});
			}
		});

		// Pull-to-refresh by the user is turned off, but the header is still set up because
		// postAutoRefresh later starts a refresh programmatically through pullFrame.
		setIsPullEnabled(false);
		setInitPullHeaderView();
		// The adapter reads the cellList field on every call, so reassigning the field here and in
		// createCellList is visible to it without setting a new adapter.
		cellList = new ArrayList<CellValue>();
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		// A cache color hint of 0 (transparent) avoids a solid background flashing behind rows
		// while scrolling.
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listItemClick);
		// The adapter is attached while cellList is empty, so the list starts with zero rows until
		// data arrives.
		listView.setAdapter(listAdpter);

		buttonImage1 = (Button) findViewById(R.id.buttonImage1);
		buttonImage2 = (Button) findViewById(R.id.buttonImage2);
		buttonImage3 = (Button) findViewById(R.id.buttonImage3);
		buttonImage4 = (Button) findViewById(R.id.buttonImage4);
		// The fourth button is hidden here, but createCellList still sets its label and click
		// handler.
		buttonImage4.setVisibility(View.GONE);
		findViewById(R.id.layoutButtonRoot).setVisibility(View.VISIBLE);
		// On a fresh start mcarItem is still null, so this call returns at once; rows appear only
		// after a load or a restore.
		createCellList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen returns to the foreground, so edits made in
		// EditReleasedCarActivity show up on return.
		searchHttpData(true);
	}

	@Override
	protected void searchHttpData(boolean isFirst) {
		// The isFirst flag is not used; every call sends the same two parameters, the signed-in
		// user's key and the car key from the Intent.
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("key", autoKey);
		details.postData(URLManager.getURL(URLManager.URL_PadMyAuto_Load),
				params);
	}

	/*
	 * 刷新UI数据
	 */

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		// Only a response that passes checkHttpResponseStatus replaces mcarItem; otherwise the
		// rows already shown stay as they are.
		if (checkHttpResponseStatus(details)) {
			mcarItem = (BeanCarInfoDetails) details
					.getBeanObject(BeanCarInfoDetails.class);

			// If the company or its user list is null, the resulting exception is swallowed and
			// the remaining users are not saved, but the rows are still rebuilt below.
			try {
				for (int i = 0; i < mcarItem.getCompanyeo().getBuserList()
						.size(); i++) {
					DBManager.saveUserData((BeanUserEO) mcarItem.getCompanyeo()
							.getBuserList().get(i));
				}
			} catch (Exception e) {

			}
			createCellList();
		}
	}

	/**
	 * Rebuilds every row from mcarItem, adding a row only when its field has content. For example,
	 * a record with a zone, a VIN, statusCheck 0 and nothing else yields CarHeader, Group, CarZone
	 * and CarVIM. It then refreshes the list and rebinds the four buttons, replacing any handlers
	 * set by an earlier call.
	 */
	private void createCellList() {
		if (mcarItem == null)
			return;
		cellList = new ArrayList<CellValue>();
		cellList.add(new CellValue(CellType.CarHeader));
		// The Group row has no title resource (cellTitle 0), so getView shows it with an empty
		// title and view type 1.
		cellList.add(new CellValue(CellType.Group));
		if (!TextUtils.isEmpty(mcarItem.getZoneShow()))
			cellList.add(new CellValue(CellType.CarZone,
					R.string.releasenewcar_carzone_title,
					mcarItem.getZoneShow())); // 地区
		// The inspection-report row appears only for statusCheck 1; tapping it calls showYanChe,
		// which opens the report page.
		if (mcarItem.getStatusCheck() == 1)
			cellList.add(new CellValue(CellType.CarCheck,
					R.string.releasenewcar_carcheck_title));// 验车报告
		if (!TextUtils.isEmpty(mcarItem.getColor1())
				|| !TextUtils.isEmpty(mcarItem.getColor2())) { // 车辆颜色
			CellValue cellValue = new CellValue(CellType.CarColor,
					R.string.releasenewcar_carcolor_title);
			// Both colors are joined with a slash, so "red" and "black" give "red/black".
			cellValue.cellValue = mcarItem.getColor1() + "/"
					+ mcarItem.getColor2();
			cellList.add(cellValue);
		}
		if (!TextUtils.isEmpty(mcarItem.getSupplyTypeShow())) { // 车辆类型
			CellValue cellValue = new CellValue(CellType.CarType,
					R.string.releasenewcar_cartype_title);
			// The supply-type text gets one of two suffixes: type 0 adds the in-stock title and
			// any other type adds the futures title.
			cellValue.cellValue = mcarItem.getSupplyTypeShow()
					+ (mcarItem.getType() == 0 ? getResources().getString(
							R.string.releasenewcar_cartype_xianchetitle)
							: getResources().getString(
									R.string.releasenewcar_cartype_qihuotitle));
			cellList.add(cellValue);
		}
		if (!TextUtils.isEmpty(mcarItem.getVin()))
			cellList.add(new CellValue(CellType.CarVIM,
					R.string.releasenewcar_carvim_title, mcarItem.getVin())); // 车架号
		if (!TextUtils.isEmpty(mcarItem.getProce()))
			cellList.add(new CellValue(CellType.CarProcedures,
					R.string.releasenewcar_carprocedures_title, mcarItem
							.getProce())); // 手续状态
		// For these two supply-type labels the arrival row uses the arrive-at-shop title; any
		// other label uses the expected-arrival title. In both cases the row appears only when the
		// ETA remark has text.
		if ("国产".equals(mcarItem.getSupplyTypeShow()) || "中规".equals(mcarItem.getSupplyTypeShow())) {
			if (!TextUtils.isEmpty(mcarItem.getEtaRemark()))
				cellList.add(new CellValue(CellType.CarArrivalTime,
					R.string.releasenewcar_arriveshoptime_title,
					mcarItem.getEtaRemark())); // 到店时间
		} else {
			if (!TextUtils.isEmpty(mcarItem.getEtaRemark()))
				cellList.add(new CellValue(CellType.CarArrivalTime,
					R.string.releasenewcar_cararrivaltime_title,
					mcarItem.getEtaRemark())); // 预计到货时间
		}
		if (!TextUtils.isEmpty(mcarItem.getConf()))
			cellList.add(new CellValue(CellType.CarSetting,
					R.string.releasenewcar_carsetting_title,
					mcarItem.getConf())); // 配置
		if (!TextUtils.isEmpty(mcarItem.getRemark()))
			cellList.add(new CellValue(CellType.CarMemo,
					R.string.releasenewcar_carmemo_title, mcarItem.getRemark())); // 备注
		// The row's value is the image list itself; getView and the click listener cast it back to
		// List<BeanImageItem>.
		if (mcarItem.getImgUrlList() != null
				&& mcarItem.getImgUrlList().size() > 0)
			cellList.add(new CellValue(CellType.CarPhoto,
					R.string.releasenewcar_carphoto_title, mcarItem
							.getImgUrlList()));
		// The location object is stored as is and shown by the default branch of getView through
		// its toString().
		if (mcarItem.getLocation() != null)
			cellList.add(new CellValue(CellType.CarLocation,
					R.string.releasenewcar_carlocation_title, mcarItem
							.getLocation()));

		// Must follow the reassignment of cellList so the adapter recounts rows against the new
		// list.
		listAdpter.notifyDataSetChanged();

		setRightButtonVisible(View.INVISIBLE);
		// Maps statusCheck to the fourth button's label: 0 means apply, 1 finished, 4 refused, and
		// any other value (such as 2 or 3) in progress.
		if (mcarItem.getStatusCheck() == 0)
			buttonImage4.setText(R.string.carinfo_button_yanche_title);
		else if (mcarItem.getStatusCheck() == 1)
			buttonImage4.setText(R.string.carinfo_button_yanche_finish_title);
		else if (mcarItem.getStatusCheck() == 4)
			buttonImage4.setText(R.string.carinfo_button_yanche_refuse_title);
		else
			buttonImage4.setText(R.string.carinfo_button_yanche_doing_title);

		buttonImage1.setText(R.string.carinfo_button_edit_title);
		buttonImage2.setText(R.string.carinfo_button_share_title);
		buttonImage3.setText(R.string.carinfo_button_delete_title);
		buttonImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit first shows a confirmation, then checks the user's permission, and only
				// then opens EditReleasedCarActivity with the whole record as a serializable extra
				// and a flag marking it as coming from the agent screen.
				int msg = R.string.carinfo_message_mycar_tip;
				DialogTools.alertDialog(CarInfoDetailFromMyAgentedActivity.this,
						msg, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!user.isCanOper("", "")) {
									DialogTools
											.purviewDialog(
													mContext,
													R.string.purviewdialog_title,
													R.string.purviewdialog_msg);

								} else {
									Intent intent = new Intent(
											CarInfoDetailFromMyAgentedActivity.this,
											EditReleasedCarActivity.class);
									intent.putExtra("carItemKey", mcarItem);
									intent.putExtra("Key_IsFromAgented", true);
									startActivity(intent);
								}
							}
						}, null);
			}
		});
		buttonImage2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before sharing, the record's company is overwritten in memory with the signed-in
				// user's company, so showShare prefers that company's image; the change lasts
				// until the next reload replaces mcarItem.
				mcarItem.setCompanyeo(SelfPersonInfo.PersonUserEO()
						.getCompanyeo());
				showShare(); // 分享
			}
		});

		buttonImage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete checks permission before the confirmation dialog, the reverse of the edit
				// flow above.
				if (!user.isCanOper("", "")) {
					DialogTools.purviewDialog(mContext,
							R.string.purviewdialog_title,
							R.string.purviewdialog_msg);
				} else {
					DialogTools.alertDialog(
							CarInfoDetailFromMyAgentedActivity.this,
							R.string.dialog_message_deletetip,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The progress indicator shown here is hidden in the response
									// callback whatever the outcome; only a passing status leads
									// to the success dialog.
									ProgressShow(R.string.baseform_progress_waittip);
									detailsCmd = new HttpJsonDomain(
											CarInfoDetailFromMyAgentedActivity.this,
											new HttpJsonDomainListener() {
												@Override
												public void onProgress(
														long current, long count) {
												}

												@Override
												public void onFinish(
														boolean success,
														HttpJsonDomain currentObject) {
													CarInfoDetailFromMyAgentedActivity.this
															.runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	ProgressHide();
																	if (checkHttpResponseStatus(detailsCmd)) {
																		DialogTools
																				.alertDialog(
																						CarInfoDetailFromMyAgentedActivity.this,
																						R.string.dialog_message_deletesuccess,
																						new View.OnClickListener() {

																							@Override
																							public void onClick(
																									View v) {
																								// Replaces this screen's own Intent with an empty
																								// one and returns that same empty Intent with
																								// RESULT_OK, so the caller learns only that
																								// something changed.
																								Intent intent = new Intent();
																								setIntent(intent);
																								setResult(
																										RESULT_OK,
																										intent);
																								finish();
																							}
																						});
																	}
																}
															});
												}

											});
									// The listener is attached before postData is called, so the
									// callback cannot fire before it is in place.
									RequestParams params = URLManager
											.getDefaultParams();
									params.setUseJsonStreamer(true);
									params.put("userKey", SelfPersonInfo
											.PersonUserEO().getKey());
									params.put("key", mcarItem.getKey());
									detailsCmd
											.postData(
													URLManager
													.getURL(URLManager.URL_PadMyAuto_Delete),
															params);
								}
							}, null);
				}
			}
		});

		buttonImage4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Putting the car on top asks for confirmation, then sends only the car key,
				// without the user key the other requests include.
				DialogTools.alertDialog(
						CarInfoDetailFromMyAgentedActivity.this,
						R.string.carinfo_message_top_tip,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ProgressShow(R.string.baseform_progress_waittip);
								detailsCmd = new HttpJsonDomain(
										CarInfoDetailFromMyAgentedActivity.this,
										new HttpJsonDomainListener() {
											@Override
											public void onProgress(long current,
													long count) {
											}

											@Override
											public void onFinish(
													boolean success,
													HttpJsonDomain currentObject) {
												CarInfoDetailFromMyAgentedActivity.this
														.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																ProgressHide();
																if (checkHttpResponseStatus(detailsCmd)) {
																	DialogTools
																			.alertDialog(
																					CarInfoDetailFromMyAgentedActivity.this,
																					R.string.carinfo_message_top_successtip,
																					new View.OnClickListener() {

																						@Override
																						public void onClick(
																								View v) {
																							// Success ends this screen with RESULT_OK, the same
																							// way delete does.
																							Intent intent = new Intent();
																							setIntent(intent);
																							setResult(
																									RESULT_OK,
																									intent);
																							finish();
																						}
																					});
																}
															}
														});
											}
										});
								RequestParams params = URLManager
										.getDefaultParams();
								params.setUseJsonStreamer(true);
								params.put("key", mcarItem.getKey());
								detailsCmd.postData(
										URLManager.getURL(URLManager.URL_TopCarInfo), params);
							}
						}, null);
			}
		});
	}

	/**
	 * Fills a one-click share panel: the title is the company name, the text is the car type, and
	 * the link comes from the share URL with the car key filled in.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setTitle(mcarItem.getCompanyShow());
		oks.setText(mcarItem.getAutoType());

		// The image is the company image when it has one, otherwise the first car photo; with
		// neither, imgUrl stays null.
		String imgUrl = null;
		if (mcarItem.getCompanyeo() != null
				&& !TextUtils.isEmpty(mcarItem.getCompanyeo().getImgUrl()))
			imgUrl = mcarItem.getCompanyeo().getImgUrl();
		else if (mcarItem.getImgUrlList() != null
				&& mcarItem.getImgUrlList().size() > 0)
			imgUrl = ((BeanImageItem) mcarItem.getImgUrlList().get(0)).getImgUrl();

		// openConnection only creates a connection object without connecting. A null or malformed
		// URL ends up in the catch block and is printed, and imgUrl is passed to the share panel
		// either way.
		try {
			URL url = new URL(imgUrl);
			url.openConnection();
		} catch (Exception e) {
			System.out.println("没有");
		}

		oks.setImageUrl(imgUrl);

		// The share URL is used as a format string with the car key as its only argument.
		oks.setUrl(String.format(URLManager.getURL(URLManager.URL_WeiXinShare),
				mcarItem.getKey()));
		// 启动分享GUI
		oks.show(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the whole record lets onRestoreInstanceState rebuild the rows without waiting for
		// the network.
		outState.putSerializable("CarItemData", mcarItem);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate; rebuilding here shows the saved record at once, and onResume still
		// reloads it afterwards.
		mcarItem = (BeanCarInfoDetails) savedInstanceState
				.getSerializable("CarItemData");
		if (mcarItem != null)
			createCellList();
	}

	public static String encodeBase64File(String pathString) throws Exception {
		pathString = pathString.replaceFirst("file://", "");
		File file = new File(pathString);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	public void showFavorites() {

		// Does nothing while a previous command is still running, so repeated taps cannot queue a
		// second request.
		if (detailsCmd != null && detailsCmd.IsLoading())
			return;
		int msg = 0;
		// The confirmation text follows the current favorite state: 0 offers to add, any other
		// value offers to remove.
		if (mcarItem.getStatusFavorite() == 0)
			msg = R.string.dialog_message_favoritestip;
		else
			msg = R.string.dialog_message_deletefavoritestip;
		DialogTools.alertDialog(CarInfoDetailFromMyAgentedActivity.this, msg,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ProgressShow(R.string.baseform_progress_waittip);
						detailsCmd = new HttpJsonDomain(
								CarInfoDetailFromMyAgentedActivity.this,
								new HttpJsonDomainListener() {
									@Override
									public void onProgress(long current,
											long count) {
									}

									@Override
									public void onFinish(
											boolean success,
											HttpJsonDomain currentObject) {
										CarInfoDetailFromMyAgentedActivity.this
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														ProgressHide();
														if (checkHttpResponseStatus(detailsCmd)) {
															int msg = 0;
															// After a successful reply the local flag is
															// flipped, so the next dialog shows the opposite
															// choice even before the reload finishes.
															if (mcarItem
																	.getStatusFavorite() == 0) {
																mcarItem.setStatusFavorite(1);
																msg = R.string.dialog_message_favoritessuccess;
															} else {
																mcarItem.setStatusFavorite(0);
																msg = R.string.dialog_message_deletefavoritessuccess;
															}

															DialogTools
																	.alertDialog(
																			CarInfoDetailFromMyAgentedActivity.this,
																			msg,
																			null);
															postAutoRefresh();
														}
													}
												});
									}
								});
						RequestParams params = URLManager.getDefaultParams();
						params.setUseJsonStreamer(true);
						params.put("userKey", SelfPersonInfo.PersonUserEO()
								.getKey());
						params.put("supplyKey", mcarItem.getKey());
						// The endpoint is chosen from the state at confirmation time, which is
						// before the callback flips it: 0 inserts the favorite and any other value
						// deletes it.
						if (mcarItem.getStatusFavorite() == 0) { // 添加收藏
							detailsCmd
									.postData(
											URLManager
													.getURL(URLManager.URL_InsertFavoriteSupply),
													params);
						} else { // 删除收藏
							detailsCmd
									.postData(
											URLManager
													.getURL(URLManager.URL_DelectFavoriteSupplybysupplyuserkey),
													params);
						}

					}
				}, null);
	}

	public void showYanChe() {
		// Status 1 opens the report page in a WebView. The key is formatted into the path before
		// getURL is applied, the reverse order of the share link. The method then falls through,
		// and because only status 0 opens the dialog below, nothing else happens.
		if (mcarItem.getStatusCheck() == 1) {
			Intent intent = new Intent(CarInfoDetailFromMyAgentedActivity.this,
					WebViewActivity.class);
			intent.putExtra("Key_FormTitle", mcarItem.getAutoType());
			intent.putExtra("Key_LoadUrl", URLManager.getURL(String.format(URLManager.URL_CheckView, mcarItem.getKey())));
			startActivity(intent);
		}
		// The loading guard comes after the report branch, so viewing a finished report works even
		// while a command is running.
		if (detailsCmd != null && detailsCmd.IsLoading())
			return;
		// Only status 0 offers to apply for an inspection; the text entered in the dialog is not
		// sent, only the user key and car key are.
		if (mcarItem.getStatusCheck() == 0)
			DialogTools.textDialog(CarInfoDetailFromMyAgentedActivity.this,
					-1, R.string.carinfo_message_yanchetip, null,
					new InputDialog.OnFinishListener() {
						@Override
						public void onFinish(View view, String text) {
							ProgressShow(R.string.baseform_progress_waittip);
							detailsCmd = new HttpJsonDomain(
									CarInfoDetailFromMyAgentedActivity.this,
									new HttpJsonDomainListener() {
										@Override
										public void onProgress(long current,
												long count) {
										}

										@Override
										public void onFinish(
												boolean success,
												HttpJsonDomain currentObject) {
											CarInfoDetailFromMyAgentedActivity.this
													.runOnUiThread(new Runnable() {

														@Override
														public void run() {
															ProgressHide();
															if (checkHttpResponseStatus(detailsCmd)) {
																DialogTools
																		.alertDialog(
																				CarInfoDetailFromMyAgentedActivity.this,
																				R.string.carinfo_message_yanchesuccess,
																				null);
																// A successful application triggers a refresh so the
																// new status label and rows are loaded.
																postAutoRefresh();
															}
														}
													});
										}
									});
							RequestParams params = URLManager
									.getDefaultParams();
							params.setUseJsonStreamer(true);
							params.put("userKey", SelfPersonInfo.PersonUserEO()
									.getKey());
							params.put("supplyKey", mcarItem.getKey());
							detailsCmd
									.postData(
											URLManager
													.getURL(URLManager.URL_ApplyAutoCheck),
											params);
						}
					});
	}

	/**
	 * Posting to pullFrame's queue runs autoRefresh after the current callback returns, on the UI
	 * thread.
	 */
	private void postAutoRefresh() {
		pullFrame.post(new Runnable() {
			@Override
			public void run() {
				pullFrame.autoRefresh();
			}
		});
	}

	/**
	 * Each value picks a row layout and view type in the adapter; types without their own case
	 * share the title-value layout and view type 0.
	 */
	private enum CellType {
		CarHeader,
		CarZone,
		CarColor,
		CarType,
		CarVIM,
		CarProcedures,
		CarArrivalTime,
		CarSetting,
		CarMemo,
		CarPhoto,
		CarCompany,
		CarUser,
		CarCheck,
		CarLocation,
		Group
	}

	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is used directly as an index into cellList, so rows and list entries
			// must stay in the same order.
			CellValue curCellValue = cellList.get(position);
			if (curCellValue.cellType == CellType.CarPhoto) {
				// Converts the photo row's items to plain URL strings for ImageViewPagerActivity,
				// which receives all of them, not just the four thumbnails.
				List<BeanImageItem> imageListSource = (List<BeanImageItem>) curCellValue.cellValue;
				ArrayList<String> imageList = new ArrayList<String>();
				for (int i = 0; i < imageListSource.size(); i++) {
					imageList.add(imageListSource.get(i).getImgUrl());
				}
				Intent intent = new Intent(CarInfoDetailFromMyAgentedActivity.this,
						ImageViewPagerActivity.class);
				intent.putStringArrayListExtra("imageList", imageList);
				startActivity(intent);
			} else if (curCellValue.cellType == CellType.CarCompany) {
				// The company screen opens only when the record has a company key; it also
				// receives the user key and the whole record.
				if (mcarItem.getCompanyKey() != null) {
					Intent intent = new Intent(CarInfoDetailFromMyAgentedActivity.this,
							CompanyMainActivity.class);
					intent.putExtra("companyKey",
							mcarItem.getCompanyKey());
					intent.putExtra("userKey",
							mcarItem.getUserKey());
					intent.putExtra("Key_CompanyBeanKey",
							mcarItem);

					startActivity(intent);
				}
			} else if (curCellValue.cellType == CellType.CarUser) {
				Intent intent = new Intent(mContext,
						ShowPersonInfoActivity.class);
				intent.putExtra("Key_UserKey",
						mcarItem.getUserKey());
				startActivity(intent);
			} else if (curCellValue.cellType == CellType.CarHeader) {

			} else if (curCellValue.cellType == CellType.CarCheck) {
				// Only the inspection-report row reaches this branch, and it exists only for
				// statusCheck 1, so showYanChe opens the report page.
				showYanChe();
			}
		}
	};

	/**
	 * Maps rows to view types: Group 1, CarPhoto 2, CarSetting and CarMemo 3, CarHeader 4,
	 * CarCompany and CarUser 5, and all others 0. These groups must match the inflate switch in
	 * getView, because a recycled convertView is reused only for rows of the same type.
	 */
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter () {
		@Override
		public int getItemViewType(int position) {
			switch (cellList.get(position).cellType) {
			case Group:
				return 1;
			case CarPhoto:
				return 2;
			case CarSetting:
			case CarMemo:
				return 3;
			case CarHeader:
				return 4;
			case CarCompany:
			case CarUser:
				return 5;
			}
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// Must be greater than the largest type returned above (5), so there are six types, 0
			// through 5.
			return 6;
		}

		@Override
		public int getCount() {
			return cellList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item and id 0; the click listener reads cellList itself instead of going
			// through the adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellValue cellValue = cellList.get(position);
			// A row is inflated only when no recycled view is offered; recycled views are rebound
			// below without checking their layout, relying on the view-type mapping.
			if (convertView == null) {
				switch (cellList.get(position).cellType) {
				case Group:
					convertView = mInflater.inflate(R.layout.layout_cell_group,
							null);
					break;
				case CarSetting:
				case CarMemo:
					convertView = mInflater.inflate(
							R.layout.layout_cell_titledetail, null);
					break;
				case CarPhoto:
					convertView = mInflater.inflate(
							R.layout.layout_cell_titleimages, null);
					break;
				case CarHeader:
					convertView = mInflater.inflate(
							R.layout.layout_cell_carinfo_header, null);
					break;
				case CarCompany:
					convertView = mInflater.inflate(
							R.layout.layout_cell_companyinfo, null);
					break;
				case CarUser:
					convertView = mInflater.inflate(
							R.layout.layout_cell_userinfo, null);
					break;
				default:
					convertView = mInflater.inflate(
							R.layout.layout_cell_titlevalue, null);
				}
			}
			// 数据填充显示
			if (cellList.get(position).cellType == CellType.CarCompany) {
				ImageView imageViewMore = (ImageView) convertView
						.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				TextView textViewDetails = (TextView) convertView
						.findViewById(R.id.textViewDetails);
				// When the record has no company, the image and address fall back to the signed-in
				// user's company.
				if (mcarItem.getCompanyeo() != null) {
					ImageLoader.getInstance().displayImage(
							ImageTools.getThumbnailUrl(mcarItem.getCompanyeo()
									.getImgUrl()), imageView,
							getDefaultImageOptions(R.drawable.pictures_no));
					textViewDetails.setText(mcarItem.getCompanyeo()
							.getAddress());
				} else {
					ImageLoader.getInstance().displayImage(
							ImageTools.getThumbnailUrl(SelfPersonInfo
									.PersonUserEO().getCompanyeo().getImgUrl()),
							imageView,
							getDefaultImageOptions(R.drawable.pictures_no));
					textViewDetails.setText(SelfPersonInfo.PersonUserEO()
							.getCompanyeo().getAddress());
				}
				textViewTitle.setText(mcarItem.getCompanyShow());
			} else if (cellList.get(position).cellType == CellType.CarUser) {
				ImageView imageViewMore = (ImageView) convertView
						.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				TextView textViewDetails = (TextView) convertView
						.findViewById(R.id.textViewDetails);
				if (mcarItem.getBusereo() != null) {
					ImageLoader.getInstance().displayImage(
							ImageTools.getThumbnailUrl(mcarItem.getBusereo()
									.getImgUrl()), imageView,
							getDefaultImageOptions(R.drawable.defaultpersonlogo));
					textViewTitle.setText(mcarItem.getBusereo().getCnName());
					textViewDetails.setText(mcarItem.getCompanyShow());
				}
			} else if (cellList.get(position).cellType == CellType.CarHeader) {
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				textViewTitle.setText(mcarItem.getAutoType());
				TextView textViewPrice = (TextView) convertView
						.findViewById(R.id.textViewPrice);
				TextView textViewPriceRemark = (TextView) convertView
						.findViewById(R.id.textViewPriceRemark);
				// Shows the price followed by the unit text from resources.
				textViewPrice.setText(String.valueOf(mcarItem.getPrice())
						+ getResources().getString(R.string.price_unit_text));
				textViewPriceRemark.setText(mcarItem.getPriceRemark());

				TextView textViewTime = (TextView) convertView
						.findViewById(R.id.textViewTime);
				textViewTime.setText(CommonBase.getFriendlyDateString(mcarItem
						.getOperTime()));

				ImageView imageViewMore = (ImageView) convertView
						.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.INVISIBLE);
				
				TextView textViewDailiNum = (TextView) convertView
						.findViewById(R.id.textViewDailiNum);
				// Hidden here; the text below is still filled, so visibility alone decides whether
				// the count is seen.
				textViewDailiNum.setVisibility(View.GONE);
				// The agent count is shown only when the car's company key matches the signed-in
				// user's company key, compared without case; a null company key shows no
				// count.
				if (mcarItem.getCompanyKey() != null
						&& mcarItem.getCompanyKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey())) {
					String strDailiValue = getResources().getString(
							R.string.carmanager_dailinum_title)
							+ String.valueOf(mcarItem.getAgentCount());
					// Colors two ranges: characters 0 to 2 take the detail color, and index 4 to
					// the end takes the nav-bar text color, leaving index 3 uncolored. The string
					// must have at least four characters for both ranges to be valid.
					SpannableStringBuilder builder = new SpannableStringBuilder(strDailiValue);
					ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.celldetailtextcolor));
					builder.setSpan(redSpan, 0, 3,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ForegroundColorSpan whiteSpan = new ForegroundColorSpan(
							getResources().getColor(R.color.navbartextcolor));
					builder.setSpan(whiteSpan, 4, strDailiValue.length(),
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					textViewDailiNum.setText(builder);
				} else {
					textViewDailiNum.setText("");
				}
			} else if (cellValue.cellType == CellType.CarPhoto) {
				ImageView imageViewMore = (ImageView) convertView
						.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				// A cellTitle of 0 means no title; it is handled separately because setText(0)
				// would look up resource id 0 and fail.
				if (cellValue.cellTitle == 0) {
					textViewTitle.setText("");
				} else {
					textViewTitle.setText(cellValue.cellTitle);
				}
				ImageView imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				ImageView imageView2 = (ImageView) convertView
						.findViewById(R.id.imageView2);
				ImageView imageView3 = (ImageView) convertView
						.findViewById(R.id.imageView3);
				ImageView imageView4 = (ImageView) convertView
						.findViewById(R.id.imageView4);
				// All four thumbnails are hidden first so a recycled row keeps no images from a
				// longer list; then one is shown per image, up to four. For example, two images
				// show imageView1 and imageView2 and leave the other two hidden.
				imageView1.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
				imageView4.setVisibility(View.GONE);
				if (cellValue.cellValue != null) {
					@SuppressWarnings("unchecked")
					List<BeanImageItem> imageList = (List<BeanImageItem>) cellValue.cellValue;
					if (imageList.size() >= 1) {
						imageView1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								ImageTools.getThumbnailUrl(imageList.get(0)
										.getImgUrl()),
								imageView1,
								getDefaultImageOptions(R.drawable.pictures_no));
					}
					if (imageList.size() >= 2) {
						imageView2.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								ImageTools.getThumbnailUrl(imageList.get(1)
										.getImgUrl()),
								imageView2,
								getDefaultImageOptions(R.drawable.pictures_no));
					}
					if (imageList.size() >= 3) {
						imageView3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								ImageTools.getThumbnailUrl(imageList.get(2)
										.getImgUrl()),
								imageView3,
								getDefaultImageOptions(R.drawable.pictures_no));
					}
					if (imageList.size() >= 4) {
						imageView4.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								ImageTools.getThumbnailUrl(imageList.get(3)
										.getImgUrl()),
								imageView4,
								getDefaultImageOptions(R.drawable.pictures_no));
					}
				}
			} else if (cellList.get(position).cellType == CellType.CarCheck) {
				// The check row uses the shared title-value layout with a red title and an empty
				// detail; it is always built with a title, so no 0 check is needed.
				TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				textViewTitle.setText(cellValue.cellTitle);
				textViewTitle.setTextColor(getResources().getColor(R.color.red));
				TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
				textViewDetails.setText("");
			} else {
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				if (cellValue.cellTitle == 0) {
					textViewTitle.setText("");
				} else {
					textViewTitle.setText(cellValue.cellTitle);
				}
				// Group rows only get a title; every other row also fills the detail text and
				// hides the arrow.
				if (cellValue.cellType != CellType.Group) {
					// Memo and setting rows use the title-detail layout; every other row here uses
					// the title-value layout, whose state text and icon are hidden.
					if (cellList.get(position).cellType != CellType.CarMemo
							&& cellList.get(position).cellType != CellType.CarSetting) {
						TextView textViewTip = (TextView) convertView
								.findViewById(R.id.textViewState);
						textViewTip.setVisibility(View.GONE);
						ImageView imageView = (ImageView) convertView
								.findViewById(R.id.imageView);
						imageView.setVisibility(View.GONE);
					}
					TextView textViewDetails = (TextView) convertView
							.findViewById(R.id.textViewDetails);
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						// String values show as they are; other objects, such as the location,
						// show their toString() text.
						textViewDetails.setText(cellValue.cellValue.toString());
					}
					ImageView imageViewMore = (ImageView) convertView
							.findViewById(R.id.imageViewMore);
					// INVISIBLE rather than GONE keeps the arrow's space, so detail text lines up
					// with rows that do show an arrow.
					imageViewMore.setVisibility(View.INVISIBLE);
				}

			}
			return convertView;
		}
	};

	/**
	 * One list row: its type, an optional value and a title resource id, where 0 means no title.
	 */
	private class CellValue implements Serializable {
		private static final long serialVersionUID = 1L;
		public CellType cellType;
		public Object cellValue;
		public int cellTitle;
		public boolean isVisible;
		public int inputType;

		/**
		 * Every constructor sets isVisible to true and inputType to plain text.
		 */
		public CellValue() {
			isVisible = true;
			inputType = InputType.TYPE_CLASS_TEXT;
		}

		public CellValue(CellType cellType) {
			this.cellType = cellType;
			isVisible = true;
			inputType = InputType.TYPE_CLASS_TEXT;
		}

		public CellValue(CellType cellType, int cellTitle) {
			this.cellType = cellType;
			this.cellTitle = cellTitle;
			isVisible = true;
			inputType = InputType.TYPE_CLASS_TEXT;
		}

		public CellValue(CellType cellType, int cellTitle, Object cellValue) {
			this.cellType = cellType;
			this.cellTitle = cellTitle;
			this.cellValue = cellValue;
			isVisible = true;
			inputType = InputType.TYPE_CLASS_TEXT;
		}
	}
}
