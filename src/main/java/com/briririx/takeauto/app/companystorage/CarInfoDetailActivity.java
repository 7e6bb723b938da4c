/*
 * Shows the full details of one car listing loaded from the server by its key, as a sectioned list
 * with an optional swipeable image header and a bar of four action buttons. onCreate reads the
 * intent extras, starts the load, and the load's finish callback hops to the UI thread to call
 * refreshHttpData. refreshHttpData parses the listing, sets up the image header and adapter, then
 * calls createCellList to rebuild the rows and rewire the buttons. The list adapter and the row
 * click listener both read cellList by position. Follow-up commands (delete, favorite, inspection
 * request) all go through the shared detailsCmd field and show a progress dialog until their
 * result is handled on the UI thread.
 */
package com.briririx.takeauto.app.companystorage;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.chat.ChatActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.me.CompanyMainActivity;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;
import com.briririx.takeauto.app.others.WebViewActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.dialog.widget.ListDialog;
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
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CarInfoDetailActivity extends BaseFormActivity {
	/**
	 * Intent extra names callers use to pass the listing key, operation type, agent flag and
	 * company key; onCreate reads them.
	 */
	public static final String Key_JsonKey = "jsonKey";
	public static final String Key_OperType = "Key_OperType";
	public static final String Key_IsDaiLi = "Key_IsDaiLi";
	public static final String key_CompanyKey = "Key_CompanyKey";
	public static final String Key_IsMine = "Key_IsMine";
	/**
	 * When the operation type equals 2, createCellList always ends the list with a seller row,
	 * whether or not the listing carries a seller record.
	 */
	public static final int OperType_SearchCar = 2;
	/**
	 * Kinds of list rows. The adapter maps Group, CarPhoto, CarSetting/CarMemo, CarHeader,
	 * CarCompany/CarUser, CarCheck and CarImageHeader to view types 1 to 7. Every other kind falls
	 * to type 0, the plain title/value layout.
	 */
	private enum CellType {
		CarImageHeader,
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
	/**
	 * One list row. cellType picks the layout and the click action. cellTitle is a string resource
	 * id, and 0 means an empty title. cellValue is shown through toString for text rows, but photo
	 * rows cast it to a list of image items.
	 */
	private class CellValue implements Serializable {
		private static final long serialVersionUID = 1L;
		public CellType cellType;
		public int cellTitle;
		public Object cellValue;
		public boolean isVisible = true;
		public int inputType = 1;
		public CellValue() {
			super();
		}
		public CellValue(CellType value) {
			super();
			cellType = value;
		}
		public CellValue(CellType value, int title) {
			super();
			cellType = value;
			this.cellTitle = title;
		}
		public CellValue(CellType value, int title, Object cellValue) {
			super();
			cellType = value;
			this.cellTitle = title;
			this.cellValue = cellValue;
		}
	}
	/**
	 * Pager header, inflated once in onCreate. refreshHttpData adds it as a list header only while
	 * the listing has images and removes it otherwise. The pager and dot row are looked up inside
	 * it.
	 */
	private View topAutoLayout;
	private Context mContext;
	private Button buttonImage1;
	private Button buttonImage2;
	private Button buttonImage3;
	private Button buttonImage4;
	/**
	 * Replaced wholesale by createCellList. The adapter reads this field on every call, so
	 * swapping the reference and notifying is enough to show the new rows.
	 */
	private List<CellValue> cellList = new ArrayList<CellValue>();
	private PinnedSectionListView listView;
	/**
	 * details loads the listing itself. detailsCmd is recreated for each follow-up command, and
	 * its IsLoading check stops showFavorites and showYanChe from starting a second request while
	 * one is pending.
	 */
	private HttpJsonDomain details;
	private HttpJsonDomain detailsCmd;
	private String autoKey;
	private String companyKey;
	private LayoutInflater mInflater;
	private BeanCarInfoDetails mcarItem;
	/**
	 * Boxed operation type; createCellList unboxes it in a switch, and it defaults to 0 when the
	 * extra is absent.
	 */
	private Integer operType = 0;
	private boolean isDaiLi = false;
	/**
	 * Set when this screen was opened from a chat, so the message button just closes this screen
	 * instead of starting a new chat screen.
	 */
	private boolean isFromChat = false;
	//viewpager
	private LinearLayout layoutDots;
	/**
	 * One dot view per pager page, indexed like vpImageList; setCurrentDot highlights one of them.
	 */
	private ImageView mDots[];
	private int width;
	private int newWidth;
	private int padding;
	ViewPagerAdapter viewPagerAdapter;
	private ViewPager viewPager;
	/**
	 * Image URLs for the pager pages, parallel by index to imageViewList; instantiateItem
	 * downloads vpImageList.get(position) into imageViewList.get(position).
	 */
	private ArrayList<String> vpImageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_carinfodetailactivity);
		Util.MyLog("Activity_Name",
				"-----------------CarInfoDetailActivity----------------", true);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		// The boolean and int extras fall back to false and 0 when missing. The next three reads
		// go through getExtras(), so they require the intent to carry an extras bundle.
		isDaiLi = this.getIntent().getBooleanExtra(Key_IsDaiLi, false);
		operType = this.getIntent().getIntExtra(Key_OperType, 0);
		autoKey = this.getIntent().getExtras().getString(Key_JsonKey);
		isFromChat = this.getIntent().getExtras().getBoolean("isFromChat");
		companyKey = this.getIntent().getExtras().getString(key_CompanyKey);
		setFormTitle(R.string.carmanager_carinfo_formtitle);
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.INVISIBLE);
		// onFinish may run off the main thread, so it posts refreshHttpData to the UI thread.
		// isSuccess is not checked here because refreshHttpData checks the response status itself.
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long currentSize, long totalSize) {
			}
			@Override
			public void onFinish(boolean isSuccess, final HttpJsonDomain JsonDomain) {
				final Runnable updateThread = new Runnable() {
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(updateThread);
			}
		});
		// The pull gesture is turned off, but postAutoRefresh still triggers the pull frame's
		// autoRefresh after an inspection request.
		setIsPullEnabled(false);
		setInitPullHeaderView();
		cellList = new ArrayList<CellValue>();
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));// 设置分隔线颜色
		listView.setDividerHeight(1);// 设置间隔宽度
		listView.setSelector(R.drawable.selector_listview_style);// 点击效果
		listView.setOnItemClickListener(listItemClick);
		// Auto 显示图片相关
		topAutoLayout = getLayoutInflater().inflate(R.layout.viewpager_listhead_layout, null);
		buttonImage1 = (Button) findViewById(R.id.buttonImage1);
		buttonImage2 = (Button) findViewById(R.id.buttonImage2);
		buttonImage3 = (Button) findViewById(R.id.buttonImage3);
		buttonImage4 = (Button) findViewById(R.id.buttonImage4);
		// The button bar becomes visible now, but the button labels and handlers are only assigned
		// in createCellList once listing data exists.
		findViewById(R.id.layoutButtonRoot).setVisibility(View.VISIBLE);
		vpImageList = new ArrayList<String>();
		// mcarItem is still null here, so this call builds no rows. The list fills when the
		// response from searchHttpData reaches refreshHttpData.
		createCellList();
		searchHttpData(true);
	}

	/**
	 * True only when a non-empty company key came in the intent and it matches the logged-in
	 * user's company key, ignoring case. For example "ab12" against "AB12" is true, and a missing
	 * extra is false.
	 */
	private boolean checkIsSelfCompany( ) {
    	return !TextUtils.isEmpty( companyKey )&&companyKey.equalsIgnoreCase( SelfPersonInfo.PersonUserEO().getCompanyKey() );
    }
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops the pending AUTO message. The pager loop reschedules itself every 4 seconds and
		// would otherwise keep touching viewPager after the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void searchHttpData(boolean isFirst) {
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		if (!isDaiLi) {
			params.put("key", autoKey);
			details.postData(URLManager.getURL(URLManager.URL_LoadXianChe),
					params);
		} else {
			params.put("key", autoKey);
			details.postData(URLManager.getURL(URLManager.URL_LoadAgent2),
					params);
		}
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if (checkHttpResponseStatus(details)) {
			mcarItem = details.getBeanObject(BeanCarInfoDetails.class);
			// 保存用户数据至数据库
			try {
				for (int i = 0; i < mcarItem.getCompanyeo().getBuserList()
						.size(); i++) {
					DBManager.saveUserData(mcarItem.getCompanyeo()
							.getBuserList().get(i));
				}
			} catch (Exception e) {
			}
			if (mcarItem.getImgUrlList() != null
					&& mcarItem.getImgUrlList().size() > 0) {
				// The header-count guards keep a reload from adding the same header twice or
				// removing one that is absent. Header changes happen before setAdapter is called
				// again.
				if (listView.getHeaderViewsCount() == 0) {
					listView.addHeaderView(topAutoLayout);
				}
			} else {
				if (listView.getHeaderViewsCount() > 0) {
					listView.removeHeaderView(topAutoLayout);
				}
			}
			listView.setAdapter(listAdpter);
			if (mcarItem.getImgUrlList() != null
					&& mcarItem.getImgUrlList().size() > 0) {
				// Both lists are cleared so a reload does not append pages. Only the first image
				// URL is added, so the pager holds one page and initDots hides the dots. Tapping
				// that page opens the full gallery with every listing image.
				vpImageList.clear();
				imageViewList.clear();
				viewPager = (ViewPager) topAutoLayout.findViewById(R.id.mainPageViewPager);
				vpImageList.add(mcarItem.getImgUrlList().get(0)
						.getImgUrl());
				ImageView imageView = new ImageView(
						CarInfoDetailActivity.this);
				LinearLayout.LayoutParams paramButton = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(paramButton);
				imageViewList.add(imageView);
				viewPagerAdapter = new ViewPagerAdapter(imageViewList);
				viewPager.setAdapter(viewPagerAdapter);
				initDots();
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						// The modulo keeps the dot index inside the dot array; with the single
						// page built above it is always 0.
						setCurrentDot(arg0 % vpImageList.size());
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
				// Removing any pending AUTO message first keeps repeated reloads from stacking
				// several scroll loops.
				mHandler.removeMessages(AUTO);
				mHandler.sendEmptyMessageDelayed(AUTO, delay);
			}
			createCellList();
		}
	}
	
	/**
	 * Builds the rows in a fixed order: spacer, header, spacer, then each detail row only when its
	 * field is set, then a spacer plus a company or seller row. It then labels and wires the four
	 * buttons for the owner or visitor case. It does nothing while no listing has been loaded.
	 */
	private void createCellList() {
		if (mcarItem != null) {
			cellList = new ArrayList<CellValue>();
			cellList.add(new CellValue(CellType.Group));
			cellList.add(new CellValue(CellType.CarHeader));
			cellList.add(new CellValue(CellType.Group));
			if (!TextUtils.isEmpty(mcarItem.getZoneShow())) {
				cellList.add(new CellValue(CellType.CarZone, R.string.releasenewcar_carzone_title, mcarItem.getZoneShow()));
			}
			// The inspection row appears only when the check status is 1 (finished); tapping it
			// calls showYanChe.
			if (mcarItem.getStatusCheck() == 1) {
				cellList.add(new CellValue(CellType.CarCheck, R.string.releasenewcar_carcheck_title));
			}
			// The row is shown when either color is non-empty, and both values are joined with a
			// slash. For example "Red" and "" display as "Red/".
			if (!TextUtils.isEmpty(mcarItem.getColor1()) || !TextUtils.isEmpty(mcarItem.getColor2())) {
				CellValue cellValue = new CellValue(CellType.CarColor, R.string.releasenewcar_carcolor_title);
				cellValue.cellValue = mcarItem.getColor1() + "/" + mcarItem.getColor2();
				cellList.add(cellValue);
			}
			if (!TextUtils.isEmpty(mcarItem.getSupplyTypeShow())) {
				CellValue cellValue = new CellValue(CellType.CarType, R.string.releasenewcar_cartype_title);
				// The supply type is followed by one of two suffix strings: the first when the
				// type is 0, the second for any other type value.
				cellValue.cellValue = mcarItem.getSupplyTypeShow() + (mcarItem.getType() == 0 ? getResources().getString(R.string.releasenewcar_cartype_xianchetitle) : getResources().getString(R.string.releasenewcar_cartype_qihuotitle));
				cellList.add(cellValue);
			}
			if (!TextUtils.isEmpty(mcarItem.getVin())) {
				cellList.add(new CellValue(CellType.CarVIM, R.string.releasenewcar_carvim_title, mcarItem.getVin()));
			}
			if (!TextUtils.isEmpty(mcarItem.getProce())) {
				cellList.add(new CellValue(CellType.CarProcedures, R.string.releasenewcar_carprocedures_title, mcarItem.getProce()));
			}
			// The value is always the ETA remark. Only the title differs: two specific supply-type
			// labels get the arrive-at-shop title, and every other type gets the arrival-time
			// title.
			if ("国产".equals(mcarItem.getSupplyTypeShow()) || "中规".equals(mcarItem.getSupplyTypeShow())) {
				if (!TextUtils.isEmpty(mcarItem.getEtaRemark())) {
					cellList.add(new CellValue(CellType.CarArrivalTime, R.string.releasenewcar_arriveshoptime_title, mcarItem.getEtaRemark()));
				}
			} else {
				if (!TextUtils.isEmpty(mcarItem.getEtaRemark())) {
					cellList.add(new CellValue(CellType.CarArrivalTime, R.string.releasenewcar_cararrivaltime_title, mcarItem.getEtaRemark()));
				}
			}
			if (!TextUtils.isEmpty(mcarItem.getConf())) {
				cellList.add(new CellValue(CellType.CarSetting, R.string.releasenewcar_carsetting_title, mcarItem.getConf()));
			}
			if (!TextUtils.isEmpty(mcarItem.getRemark())) {
				cellList.add(new CellValue(CellType.CarMemo, R.string.releasenewcar_carmemo_title, mcarItem.getRemark()));
			}
			if (mcarItem.getLocation() != null) {
				cellList.add(new CellValue(CellType.CarLocation, R.string.releasenewcar_carlocation_title, mcarItem.getLocation()));
			}
			// Search mode always ends with a seller row. Otherwise agent listings end with the
			// source-company row, and regular listings end with a seller row only when a seller
			// record exists.
			switch (operType) {
			case OperType_SearchCar:
				cellList.add(new CellValue(CellType.Group));
				cellList.add(new CellValue(CellType.CarUser));
				break;
			default:
				if (isDaiLi) {
					cellList.add(new CellValue(CellType.Group));
					cellList.add(new CellValue(CellType.CarCompany));
				} else {
					if (mcarItem.getBusereo() != null) {
						cellList.add(new CellValue(CellType.Group));
						cellList.add(new CellValue(CellType.CarUser));
					}
				}
				break;
			}
			// cellList was replaced above. The adapter reads the field directly, so notifying is
			// enough for the list to show the new rows.
			listAdpter.notifyDataSetChanged();
			// 我的车源则不显示以下按钮
			if (checkIsSelfCompany( ) || isDaiLi) {
				setRightButtonVisible(View.INVISIBLE);
				buttonImage1.setText(R.string.carinfo_button_edit_title);
				buttonImage2.setText(R.string.carinfo_button_share_title);
				buttonImage3.setText(R.string.carinfo_button_delete_title);
				buttonImage4.setText("拷贝");
				// 删除车源
				buttonImage3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Agent listings can always be deleted. Regular listings need the
						// operation permission check to pass; otherwise a permission dialog is
						// shown instead.
						if (isDaiLi || user.isCanOper("", "")) {
							DialogTools.alertDialog(
									CarInfoDetailActivity.this,
									isDaiLi ? R.string.carinfo_message_deletedailitip
											: R.string.dialog_message_deletetip,
									new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											ProgressShow(R.string.baseform_progress_waittip);
											// A new command object is created per delete. On
											// success a confirmation dialog closes this screen
											// with RESULT_OK and a fresh intent, so the opener can
											// react to the removal.
											detailsCmd = new HttpJsonDomain(
													CarInfoDetailActivity.this,
													new HttpJsonDomainListener() {
														@Override
														public void onProgress(
																long currentSize,
																long totalSize) {
														}
														@Override
														public void onFinish(
																boolean isSuccess,
																final HttpJsonDomain JsonDomain) {
															final Runnable updateThread = new Runnable() {
																public void run() {
																	ProgressHide();
																	if (checkHttpResponseStatus(detailsCmd)) {
																		DialogTools
																				.alertDialog(
																						CarInfoDetailActivity.this,
																						R.string.dialog_message_deletesuccess,
																						new View.OnClickListener() {
																							@Override
																							public void onClick(
																									View v) {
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
															};
															runOnUiThread(updateThread);
														}
													});
											RequestParams params = URLManager
													.getDefaultParams();
											params.setUseJsonStreamer(true);
											params.put("key",
													mcarItem.getKey());
											// The endpoint choice mirrors searchHttpData, and both
											// endpoints receive only the listing key.
											if (!isDaiLi) {
												detailsCmd.postData(
														URLManager
																.getURL(URLManager.URL_DeleteCarInfo),
														params);
											} else {
												detailsCmd.postData(
														URLManager
																.getURL(URLManager.URL_DeleteAgent),
														params);
											}
										}
									}, null);
						} else {
							DialogTools
									.purviewDialog(mContext, R.string.purviewdialog_title, R.string.purviewdialog_msg);
						}
					}
				});
				// 编辑车源
				buttonImage1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Every edit goes through a confirmation dialog first. Agent listings open
						// the agent editor without a permission check, and regular listings need
						// the permission. Request code 100 is what onActivityResult reloads on.
						DialogTools.alertDialog(
								CarInfoDetailActivity.this,
								R.string.carinfo_message_mycar_tip,
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
									    if( isDaiLi ) {
									        Intent intent = new Intent(CarInfoDetailActivity.this, EditAgentCarActivity.class);
									        intent.putExtra("carItemKey", mcarItem);
									        startActivityForResult(intent, 100);
									    }else {
									        if( user.isCanOper( "", "" ) ) {
									            Intent intent = new Intent(CarInfoDetailActivity.this, EditReleasedCarActivity.class);
									            intent.putExtra("carItemKey", mcarItem);
									            startActivityForResult(intent, 100);
									        }else {
									            DialogTools.purviewDialog(mContext, R.string.purviewdialog_title, R.string.purviewdialog_msg );
									        }
									    }
									}
								}, null);
					}
				});
				// 车源分享
				buttonImage2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listing's company is replaced by the user's own company before
						// sharing, so showShare takes that company's logo as the share image. The
						// change stays on mcarItem for later rendering.
						mcarItem.setCompanyeo( SelfPersonInfo.PersonUserEO( ).getCompanyeo() );
						showShare();
					}
				});
				buttonImage4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showCopyToDialog();
					}
				});
			} else {
				// Visitors get a favorite toggle in the title bar. Its icon is the plain star when
				// the favorite status is 0 and the lit star for any other value.
				setRightButtonVisible(View.VISIBLE);
				if (mcarItem.getStatusFavorite() == 0) {
					setRightButtonBackground(R.drawable.homeme_myfavorites);
				} else {
					setRightButtonBackground(R.drawable.homeme_myfavorites_light);
				}
				setRightButtonOnClickListen(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showFavorites();
					}
				});
				buttonImage1.setText(R.string.carinfo_button_call_title);
				buttonImage2.setText(R.string.carinfo_button_message_title);
				// The agent button reads "apply" for status 0 and the fixed "already agent" label
				// for any other status.
				if (mcarItem.getStatusAgent() == 0) {
					buttonImage3.setText(R.string.carinfo_button_daili_title);
				} else {
					buttonImage3.setText("已代理");
				}
				// Maps the check status to the button label: 1 finished, 0 apply, 4 refused, and
				// any other value, such as 2, in progress.
				switch (mcarItem.getStatusCheck()) {
				case 1:
					buttonImage4.setText(R.string.carinfo_button_yanche_finish_title);
					break;
				case 0:
					buttonImage4.setText(R.string.carinfo_button_yanche_title);
					break;
				case 4:
					buttonImage4.setText(R.string.carinfo_button_yanche_refuse_title);
					break;
				default:
					buttonImage4.setText(R.string.carinfo_button_yanche_doing_title);
					break;
				}
				// 拨号
				buttonImage1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					    // The dialog opens only when a seller or a company record exists. It lists
					    // up to three numbers (seller phone, seller second phone, company
					    // telephone) and skips each empty one, so it can open with no items.
					    if( mcarItem.getBusereo() != null || mcarItem.getCompanyeo() != null ) {
	                        ListDialog builder = DialogTools.listDialog(mContext, R.string.carinfo_button_call_title);
	                        // Each dialog item keeps its own phone number, so tapping an entry
	                        // dials exactly the number shown beside it.
	                        class TelOnClickListener implements OnClickListener {
	                            private String phone;
	                            TelOnClickListener( String value ) {
	                                this.phone = value;
	                            }
	                            @Override
	                            public void onClick(View v) {
	                                DialogTools.phoneDialog(mContext, phone);
	                            }
	                        }
	                        if( mcarItem.getBusereo() != null ) {
	                            if( !TextUtils.isEmpty( mcarItem.getBusereo().getPhone() ) ) {
	                                builder.addItem(String.format("%s %s", mcarItem.getBusereo().getCnName(), mcarItem.getBusereo().getPhone()),
	                                                new TelOnClickListener( mcarItem.getBusereo().getPhone() ));
	                             }
	                             if( !TextUtils.isEmpty( mcarItem.getBusereo().getPhone2() ) ) {
	                                 builder.addItem(String.format("%s %s", mcarItem.getBusereo().getCnName(), mcarItem.getBusereo().getPhone2()),
	                                                 new TelOnClickListener( mcarItem.getBusereo().getPhone2() ));
	                             }
	                        }
	                        if( mcarItem.getCompanyeo() != null ) {
	                            if( !TextUtils.isEmpty( mcarItem.getCompanyeo().getTelephone() ) ) {
	                                builder.addItem(String.format("%s %s", mContext.getText(R.string.dialog_companyphone_title), mcarItem.getCompanyeo().getTelephone()),
	                                                new TelOnClickListener( mcarItem.getCompanyeo().getTelephone() ));
	                            }
	                        }
	                        builder.show();
					    }
					}
				});
				// 发送消息
				buttonImage2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// When this screen was opened from a chat, finishing returns to that
						// conversation instead of stacking a second chat screen.
						if (isFromChat) {
							finish();
						} else {
							int msg = R.string.dialog_message_sendautomsg;
							// The first listener opens a chat with the seller and also passes the
							// listing key, model text and company key. The second listener opens a
							// plain chat with the same seller. Both do nothing when no seller
							// record exists.
							DialogTools.alertDialog(
									CarInfoDetailActivity.this,
									msg,
									new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											if (mcarItem.getBusereo() != null) {
												BeanUserEO userEO = mcarItem
														.getBusereo();
												Intent intent = new Intent(
														mContext,
														ChatActivity.class);
												intent.putExtra("sendAccount",
														userEO.getKey());
												intent.putExtra("sendName",
														userEO.getCnName());
												intent.putExtra("sendHeaderImg",
														userEO.getImgUrl());
												intent.putExtra("sendCompanyShow",
														userEO.getCompanyShow());
												intent.putExtra("Key_AutoKey",
														mcarItem.getKey());
												intent.putExtra("Key_AutoContent",
														mcarItem.getAutoType());
												intent.putExtra("Key_CompanyKey", mcarItem.getCompanyKey());
												startActivity(intent);
											}
										}
									}, new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											if (mcarItem.getBusereo() != null) {
												BeanUserEO userEO = mcarItem
														.getBusereo();
												Intent intent = new Intent(
														mContext,
														ChatActivity.class);
												intent.putExtra("sendAccount",
														userEO.getKey());
												intent.putExtra("sendName",
														userEO.getCnName());
												intent.putExtra("sendHeaderImg",
														userEO.getImgUrl());
												intent.putExtra("sendCompanyShow",
														userEO.getCompanyShow());
												startActivity(intent);
											}
										}
									});
						}
					}
				});
				// 申请验车,
				buttonImage4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showYanChe();
					}
				});
				// 申请代理
				buttonImage3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Nothing happens once the agent status is 1. Otherwise, after
						// confirmation, the agent editor opens without a request code, so
						// returning from it does not reload this screen.
						if (mcarItem.getStatusAgent() != 1) {
							int msg = R.string.carinfo_message_mycar_tip;
							DialogTools.alertDialog(CarInfoDetailActivity.this,
									msg, new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = new Intent(
													CarInfoDetailActivity.this,
													EditAgentCarActivity.class);
											intent.putExtra("carItemKey",
													mcarItem);
											startActivity(intent);
										}
									}, null);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				searchHttpData(true);
			}
			break;
		}
	}

	/**
	 * Shares the listing with the company name as title and the model text as body. The image is
	 * the company logo if one exists, otherwise the first listing image. The link is the share URL
	 * with the listing key formatted in; agent listings use the agent share URL.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(mcarItem.getCompanyShow());
		oks.setText(mcarItem.getAutoType());
		String imgUrl = null;
		if( mcarItem.getCompanyeo()!=null && !android.text.TextUtils.isEmpty( mcarItem.getCompanyeo().getImgUrl() ) ) {
			imgUrl = mcarItem.getCompanyeo().getImgUrl();
		}else {
			if( mcarItem.getImgUrlList()!=null&&mcarItem.getImgUrlList().size()>0 )
				imgUrl = mcarItem.getImgUrlList().get(0).getImgUrl();
		}
		// The opened connection is not kept. Any exception, including a null or malformed imgUrl,
		// only prints a line, and the same imgUrl is still passed to the share sheet.
		try {
			URL url = new URL(imgUrl);
			url.openConnection();
		} catch (Exception e) {
			System.out.println("没有");
		}
		oks.setImageUrl(imgUrl);
		// 装w信用
		if (isDaiLi) {
			oks.setUrl(String.format(URLManager.getURL(URLManager.URL_WeiXinShareDaili), mcarItem.getKey()));
		} else {
			oks.setUrl(String.format(URLManager.getURL(URLManager.URL_WeiXinShare), mcarItem.getKey()));
		}
		// 启动分享GUI
		oks.show(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The loaded listing is stored as a Serializable. After a restore its rows can be rebuilt
		// at once, while onCreate still requests fresh data.
		super.onSaveInstanceState(outState);
		outState.putSerializable("CarItemData", mcarItem);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring runs after onCreate, so rows rebuilt here can be shown before the new load
		// finishes; a saved state without a listing leaves the list empty.
		mcarItem = (BeanCarInfoDetails) savedInstanceState.getSerializable("CarItemData");
		if (mcarItem != null) {
			createCellList();
		}
	}

	/**
	 * Fetches the image on a background thread with getHttpBitmap and sets it as the view's
	 * background, not its image source. A null bitmap or view only logs an error. The path is
	 * taken from the closure, not from task arguments.
	 */
	public static void downloadAsyncTask(final ImageView imageview,
			final String path) {
		AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... arg0) {
				return getHttpBitmap(path);
			}
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (result != null && imageview != null) {
					Drawable drawable = new BitmapDrawable(result);
					imageview.setBackground(drawable);
				} else {
					Log.e("", "在downloadAsyncTask里异步加载图片失败！");
				}
			}
		};
		task.execute();
	}

	/**
	 * Opens the URL with a 6000 ms connect timeout and caching off, then decodes the stream into a
	 * bitmap. Any failure, such as a bad URL, timeout or undecodable data, prints the stack trace
	 * and returns null.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			myFileURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static String encodeBase64File(String path) throws Exception {
		String pathFile = path.replaceFirst("file://", "");
		File file = new File(pathFile);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	/**
	 * Ignored while a command is still loading. Status 0 asks to add a favorite; any other status
	 * asks to remove it. On success the status flips and the icon follows it. For example, status
	 * 0 posts to the insert endpoint, becomes 1, and shows the lit star.
	 */
	public void showFavorites() {
		if( detailsCmd == null ||!detailsCmd.IsLoading() ) {
		    int msg = R.string.dialog_message_favoritestip;
            if( mcarItem.getStatusFavorite() == 0 ) {
                msg = R.string.dialog_message_favoritestip;
            }else {
                msg = R.string.dialog_message_deletefavoritestip;
            }
		    DialogTools.alertDialog(this, msg , new View.OnClickListener( ) {
                @Override
                public void onClick(View v) {
                    ProgressShow( R.string.baseform_progress_waittip );
                    detailsCmd = new HttpJsonDomain(CarInfoDetailActivity.this, new HttpJsonDomainListener(){
                        @Override
                        public void onProgress(long currentSize,
                                long totalSize) {
                        }
                        @Override
                        public void onFinish(boolean isSuccess,
                                final HttpJsonDomain JsonDomain) {
                            final Runnable updateThread = new Runnable(){ 
                                public void run(){
                                    ProgressHide( );
                                    if( checkHttpResponseStatus( detailsCmd )) {
                                        int msg = R.string.dialog_message_favoritessuccess;
                                        if( mcarItem.getStatusFavorite() == 0 ) {
                                            mcarItem.setStatusFavorite(1);
                                            msg = R.string.dialog_message_favoritessuccess;
                                        }else {
                                            mcarItem.setStatusFavorite(0);
                                            msg = R.string.dialog_message_deletefavoritessuccess;
                                        }
                                        if( mcarItem.getStatusFavorite() == 0 ) {
                                            setRightButtonBackground(R.drawable.homeme_myfavorites);
                                        }else {
                                            setRightButtonBackground(R.drawable.homeme_myfavorites_light);
                                        }
                                        DialogTools.alertDialog( CarInfoDetailActivity.this , msg , null);
                                    }
                                }
                            };
                            runOnUiThread(updateThread);  
                        }
                    });
                    RequestParams params = URLManager.getDefaultParams();
                    params.setUseJsonStreamer(true);
                    params.put("userKey", SelfPersonInfo.PersonUserEO().getKey() ); // 登陆用户key
                    params.put("supplyKey", mcarItem.getKey() ); // 车源Key
                    // The endpoint is chosen from the status before the request; the status itself
                    // only changes in the success callback above.
                    if( mcarItem.getStatusFavorite() == 0 ) {
                        detailsCmd.postData( URLManager.getURL( URLManager.URL_InsertFavoriteSupply ) , params);
                    }else {
                        detailsCmd.postData( URLManager.getURL( URLManager.URL_DelectFavoriteSupplybysupplyuserkey ) , params);
                    }

                }
            } , null );
		}
    }
	
	/**
	 * With check status 1 the inspection report opens in a web view. Agent listings use supplyKey
	 * and others use their own key, and the key is formatted into the path before getURL builds
	 * the full URL. Separately, only status 0 offers a remark dialog that submits an inspection
	 * request.
	 */
	public void showYanChe() {
		if (mcarItem.getStatusCheck() == 1) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("Key_FormTitle", mcarItem.getAutoType());
			String url = null;
			if (isDaiLi) {
				url = String.format(URLManager.URL_CheckView,
						mcarItem.getSupplyKey());
			} else {
				url = String
						.format(URLManager.URL_CheckView, mcarItem.getKey());
			}
			intent.putExtra("Key_LoadUrl",
					URLManager.getURL(url));
			startActivity(intent);
		}
		if (detailsCmd == null || !detailsCmd.IsLoading()) {
			int msg = R.string.carinfo_message_yanchetip;
			if (mcarItem.getStatusCheck() == 0) {
				DialogTools.textDialog(this, -1, msg, null,
						new InputDialog.OnFinishListener() {
							@Override
							public void onFinish(View v, String text) {
								ProgressShow(R.string.baseform_progress_waittip);
								detailsCmd = new HttpJsonDomain(
										CarInfoDetailActivity.this,
										new HttpJsonDomainListener() {
											@Override
											public void onProgress(
													long currentSize,
													long totalSize) {
											}
											@Override
											public void onFinish(
													boolean isSuccess,
													final HttpJsonDomain JsonDomain) {
												final Runnable updateThread = new Runnable() {
													public void run() {
														ProgressHide();
														if (checkHttpResponseStatus(detailsCmd)) {
															DialogTools
																	.alertDialog(
																			CarInfoDetailActivity.this,
																			R.string.carinfo_message_yanchesuccess,
																			null);
															// After a successful request the listing is
															// refreshed through the pull frame, so the new check
															// status reaches the button label and rows.
															postAutoRefresh();
														}
													}
												};
												runOnUiThread(updateThread);
											}
										});
								RequestParams params = URLManager
										.getDefaultParams();
								params.setUseJsonStreamer(true);
								params.put("supplyKey", mcarItem.getKey());
								params.put("remark", text);
								detailsCmd
										.postData(
												URLManager
														.getURL(URLManager.URL_ApplyAutoCheck),
												params);
							}
						});
			}
		}
	}
	/**
	 * Posted to the pull frame's queue so autoRefresh runs after the current UI work, such as the
	 * success dialog, has been handled.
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
	 * Offers two copy targets, the search hall and the query-edition library. Each target screen
	 * receives the whole listing bean.
	 */
	private void showCopyToDialog() {
		ListDialog builder = DialogTools.listDialog(this,
				"您需要讲该车源拷贝到哪里");
		builder.addItem("车源搜索大厅", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarInfoDetailActivity.this,
						CopyToAutoSourceActivity.class);
				intent.putExtra("carItemKey", mcarItem);
				startActivity(intent);
			}
		});
		builder.addItem("查询版车源库", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarInfoDetailActivity.this,
						CopyToAutoShowActivity.class);
				intent.putExtra("carItemKey", mcarItem);
				startActivity(intent);
			}
		});
		builder.show();
	}

	/**
	 * Translates a list position into a cellList index and runs the action for that row type. Rows
	 * of any other type do nothing on tap.
	 */
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// List positions count the pager header when present. For example, with one header,
			// position 1 becomes index 0, and a tap on the header itself becomes -1 and is ignored
			// below.
			position = position - listView.getHeaderViewsCount();
			if (position < 0 || position >= cellList.size()) {
				return;
			}
			CellValue curCellValue = cellList.get(position);
			if (curCellValue.cellType == CellType.CarImageHeader) {
				
			} else if (curCellValue.cellType == CellType.CarPhoto) {
				
			} else if (curCellValue.cellType == CellType.CarCompany) {
				// For agent listings the company page opens for the source company. For regular
				// listings it opens for the listing's own company key. Both pass the seller key
				// and the whole listing.
				if (isDaiLi) {
					if (mcarItem.getSupplyCompanyeo() != null) {
						Intent intent = new Intent(CarInfoDetailActivity.this,
								CompanyMainActivity.class);
						intent.putExtra("companyKey",
								mcarItem.getSupplyCompanyeo().getKey());
						intent.putExtra("userKey",
								mcarItem.getUserKey());
						intent.putExtra("Key_CompanyBeanKey", mcarItem);
						startActivity(intent);
					}
				} else {
					if (mcarItem.getCompanyKey() != null) {
						Intent intent = new Intent(CarInfoDetailActivity.this,
								CompanyMainActivity.class);
						intent.putExtra("companyKey",
								mcarItem.getCompanyKey());
						intent.putExtra("userKey",
								mcarItem.getUserKey());
						intent.putExtra("Key_CompanyBeanKey", mcarItem);
						startActivity(intent);
					}
				}
			} else if (curCellValue.cellType == CellType.CarUser) {
				Intent intent = new Intent(mContext,
						ShowPersonInfoActivity.class);
				intent.putExtra("Key_UserKey",
						mcarItem.getUserKey());
				startActivity(intent);
			} else if (curCellValue.cellType == CellType.CarHeader) {
				// The header row opens the agent list only for the user's own company listing that
				// is not an agent listing.
				if( checkIsSelfCompany( )&&!isDaiLi) {
					Intent intent = new Intent( CarInfoDetailActivity.this , AgentListActivity.class );
					intent.putExtra( "Key_CarInfo" , mcarItem);
					startActivity( intent );
				}
			} else if (curCellValue.cellType == CellType.CarCheck) {
				showYanChe();
			}
		}
	};

	/**
	 * Adapter over cellList. The view type reported for each row must match the layout getView
	 * inflates, because the list recycles convertView only among rows of the same type.
	 */
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {
		@Override
		public int getViewTypeCount() {
			// Eight types cover the values 0 to 7 returned by getItemViewType.
			return 8;
		}

		@Override
		public int getItemViewType(int position) {
			int type = 0;
			CellValue curCell = cellList.get(position);
			switch (curCell.cellType) {
			case Group:
				type = 1;
				break;
			case CarPhoto:
				type = 2;
				break;
			case CarSetting:
			case CarMemo:
				type = 3;
				break;
			case CarHeader:
				type = 4;
				break;
			case CarCompany:
			case CarUser:
				type = 5;
				break;
			case CarCheck:
				type = 6;
				break;
			case CarImageHeader:
				type = 7;
				break;
			}
			return type;
		}

		@Override
		public int getCount() {
			return cellList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Items and ids are unused placeholders; the click listener reads cellList directly
			// instead of calling getItem.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			CellValue cellValue = cellList.get(position);
			// A new view is inflated only when nothing is recycled. Everything below rebinds every
			// field, because a recycled view still shows the previous row's content.
			if (convertView == null) {
				switch (cellList.get(position).cellType) {
				case CarHeader:
					convertView = mInflater.inflate(
							R.layout.layout_cell_carinfo_header, null);
					break;
				case CarSetting:
				case CarMemo:
					convertView = mInflater.inflate(
							R.layout.layout_cell_titledetail, null);
					break;
				case CarCompany:
					convertView = mInflater.inflate(
							R.layout.layout_cell_companyinfo, null);
					break;
				case CarUser:
					convertView = mInflater.inflate(
							R.layout.layout_cell_userinfo, null);
					break;
				case CarPhoto:
					convertView = mInflater.inflate(
							R.layout.layout_cell_titleimages, null);
					break;
				case CarCheck:
					convertView = mInflater.inflate(
							R.layout.layout_carcheck_item, null);
					break;
				case CarImageHeader:
					convertView = mInflater.inflate(
							R.layout.layout_cell_carimgaeheader, null);
					break;
				case Group:
					convertView = mInflater.inflate(
							R.layout.layout_cell_group, null);
					break;
				default:
					convertView = mInflater.inflate(
							R.layout.layout_cell_titlevalue, null);
					break;
				}
			}
			if (cellList.get(position).cellType == CellType.CarImageHeader) {
				
			}else if (cellList.get(position).cellType == CellType.CarCompany) {
				ImageView imageViewMore = (ImageView) convertView
						.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				TextView textViewDetails = (TextView) convertView
						.findViewById(R.id.textViewDetails);
				// Agent listings show the source company's logo, address and name, or blanks when
				// it is missing. Regular listings show their company's logo and address, falling
				// back to the user's own company, and always take the title from the listing's
				// company text.
				if (isDaiLi) {
					if (mcarItem.getSupplyCompanyeo() != null) {
						ImageLoader.getInstance()
								.displayImage(
										ImageTools.getThumbnailUrl(mcarItem
												.getSupplyCompanyeo()
												.getImgUrl()), imageView,
										getDefaultImageOptions(R.drawable.pictures_no));
						textViewDetails.setText(mcarItem.getSupplyCompanyeo()
								.getAddress());
						textViewTitle.setText(mcarItem.getSupplyCompanyeo()
								.getCnName());
					} else {
						imageView.setImageResource(R.drawable.pictures_no);
						textViewDetails.setText("");
						textViewTitle.setText("");
					}

				} else {
					if (mcarItem.getCompanyeo() != null) {
						ImageLoader.getInstance()
								.displayImage(
										ImageTools.getThumbnailUrl(mcarItem
												.getCompanyeo().getImgUrl()),
										imageView,
										getDefaultImageOptions(R.drawable.pictures_no));
						textViewDetails.setText(mcarItem.getCompanyeo()
								.getAddress());
					} else {
						ImageLoader.getInstance()
								.displayImage(
										ImageTools.getThumbnailUrl(SelfPersonInfo
												.PersonUserEO().getCompanyeo()
												.getImgUrl()),
										imageView,
										getDefaultImageOptions(R.drawable.pictures_no));
						textViewDetails.setText(SelfPersonInfo.PersonUserEO()
								.getCompanyeo().getAddress());
					}
					textViewTitle.setText(mcarItem.getCompanyShow());
				}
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
				// With no seller record the views keep whatever they held before, which is the
				// inflated layout on first use.
				if (mcarItem.getBusereo() != null) {
					ImageLoader.getInstance()
							.displayImage(
									ImageTools.getThumbnailUrl(mcarItem
											.getBusereo().getImgUrl()),
									imageView,
									getDefaultImageOptions(R.drawable.defaultpersonlogo));
					textViewTitle.setText(mcarItem.getBusereo().getCnName());
					textViewDetails.setText(mcarItem.getCompanyShow());
				}
			} else if (cellList.get(position).cellType == CellType.CarHeader) {
				ImageView imageViewRealAuto = (ImageView) convertView
						.findViewById(R.id.imageViewRealAuto);
				// The real-car badge shows only when the real type is 1.
				if( mcarItem.getRealType() == 1 ) {
				    imageViewRealAuto.setVisibility( View.VISIBLE );
				}else {
				    imageViewRealAuto.setVisibility( View.GONE );
				}
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				textViewTitle.setText(mcarItem.getAutoType());
				TextView textViewPrice = (TextView) convertView
						.findViewById(R.id.textViewPrice);
				TextView textViewPriceRemark = (TextView) convertView
						.findViewById(R.id.textViewPriceRemark);
				// A zero price shows the "no price" text. Otherwise a price text ending in ".00"
				// has that part removed before the unit is added, so "12.00" shows as "12" plus
				// the unit. Any other price shows as printed.
				if (mcarItem.getPrice() == 0.00) {
					textViewPrice.setText(R.string.price_no_text);
					textViewPriceRemark.setText(mcarItem.getPriceRemark());
				} else {
					// 处理价格显示带两位小数点
					if (String.valueOf(mcarItem.getPrice()).endsWith(".00")) {
						textViewPrice.setText(String.valueOf(mcarItem
								.getPrice()).replaceAll("\\.00", "")
								+ getResources().getString(R.string.price_unit_text));
					} else {
						textViewPrice
								.setText(String.valueOf(mcarItem.getPrice())
										+ getResources().getString(
												R.string.price_unit_text));
					}
					textViewPriceRemark.setText(mcarItem.getPriceRemark());
				}
				TextView textViewTime = (TextView) convertView
						.findViewById(R.id.textViewTime);
				textViewTime.setText(CommonBase.getFriendlyDateString(mcarItem
						.getOperTime()));
				ImageView imageViewMore = (ImageView) convertView
						.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.INVISIBLE);
				// 代理数据
				TextView textViewDailiNum = (TextView) convertView
						.findViewById(R.id.textViewDailiNum);
				textViewDailiNum.setVisibility(View.VISIBLE);
				// The agent count is filled only for the user's own company listing that is not an
				// agent listing; everyone else sees an empty text.
				if (!isDaiLi && mcarItem.getCompanyKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey())) {
					String strDailiValue = getResources().getString(R.string.carmanager_dailinum_title)
							+ String.valueOf(mcarItem.getAgentCount());
					SpannableStringBuilder build = new SpannableStringBuilder(
							strDailiValue);
					ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(
							getResources()
									.getColor(R.color.celldetailtextcolor));
					// The first three characters get the detail color and the text from index 4 to
					// the end gets the bar color, leaving index 3 uncolored. This assumes the
					// resource title is at least four characters long before the count.
					build.setSpan(foregroundColorSpan1, 0, 3,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(
							getResources().getColor(R.color.navbartextcolor));
					build.setSpan(foregroundColorSpan2, 4, strDailiValue.length(),
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					textViewDailiNum.setText(build);
				} else {
					textViewDailiNum.setText("");
				}
			} else if (cellValue.cellType == CellType.CarPhoto) {
				ImageView imageViewMore = (ImageView) convertView
						.findViewById(R.id.imageViewMore);
				imageViewMore.setVisibility(View.VISIBLE);
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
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
				// All four thumbnails are hidden first because the view may be recycled. Then one
				// is shown per image for the first four images of the list stored in cellValue.
				imageView1.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
				imageView4.setVisibility(View.GONE);
				if (cellValue.cellValue != null) {
					List<BeanImageItem> imageList = (List<BeanImageItem>) cellValue.cellValue;
					if (imageList.size() >= 1) {
						imageView1.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								ImageTools.getThumbnailUrl(imageList.get(0)
										.getImgUrl()), imageView1,
								getDefaultImageOptions(R.drawable.pictures_no));
					}
					if (imageList.size() >= 2) {
						imageView2.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								ImageTools.getThumbnailUrl(imageList.get(1)
										.getImgUrl()), imageView2,
								getDefaultImageOptions(R.drawable.pictures_no));
					}
					if (imageList.size() >= 3) {
						imageView3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								ImageTools.getThumbnailUrl(imageList.get(2)
										.getImgUrl()), imageView3,
								getDefaultImageOptions(R.drawable.pictures_no));
					}
					if (imageList.size() >= 4) {
						imageView4.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								ImageTools.getThumbnailUrl(imageList.get(3)
										.getImgUrl()), imageView4,
								getDefaultImageOptions(R.drawable.pictures_no));
					}
				}
			} else if (cellList.get(position).cellType == CellType.CarCheck) {
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				// The inspection row shows its title in red with an empty detail text.
				textViewTitle.setText(cellValue.cellTitle);
				textViewTitle.setTextColor( CarInfoDetailActivity.this.getResources().getColor(R.color.red ) );
				TextView textViewDetails = (TextView) convertView
						.findViewById(R.id.textViewDetails);
				textViewDetails.setText("");
			} else {
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				// Group rows only get a title, empty when the resource id is 0. Other rows also
				// get their value text and have the more-arrow hidden.
				if (cellValue.cellTitle == 0) {
					textViewTitle.setText("");
				} else {
					textViewTitle.setText(cellValue.cellTitle);
				}
				if (cellValue.cellType != CellType.Group) {
					// Memo and setting rows use the title/detail layout, so the state text and
					// icon are only hidden in the plain title/value layout.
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
						textViewDetails.setText(cellValue.cellValue.toString());
					}
					ImageView imageViewMore = (ImageView) convertView
							.findViewById(R.id.imageViewMore);
					imageViewMore.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	};

	//viewpager相关的定义
	private List<View> imageViewList = new ArrayList<View>();
	/**
	 * Last page index read by the auto-scroll handler.
	 */
	int index = 0;
	/** 延迟时间 */
	private final long delay = 4000;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case AUTO:
				index = viewPager.getCurrentItem();
				if (index >= vpImageList.size() - 1) {
					index = 0;
					viewPager.setCurrentItem(index);
				} else {
					viewPager.setCurrentItem(index + 1);
				}
				mHandler.sendEmptyMessageDelayed(AUTO, delay);
				break;
			}
		}
	};

	/**
	 * Message code for the auto-scroll loop, shared by refreshHttpData and the handler.
	 */
	private final int AUTO = 0;
		
	/**
	 * Pager adapter over prebuilt views. Each view is attached to the pager when its page is
	 * instantiated and removed when it is destroyed.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		List<View> viewLists;
		public ViewPagerAdapter(List<View> view) {
			viewLists = view;
		}
		@Override
		public int getCount() {
			return viewLists.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(viewLists.get(position));
		}
		/**
		 * Each time a page is created, its image is downloaded again and a tap handler is
		 * attached. The handler opens the gallery with every image URL of the listing, not just
		 * the pager's list.
		 */
		public Object instantiateItem(View view, int position) {
			downloadAsyncTask((ImageView) viewLists.get(position),
					vpImageList.get(position));
			viewLists.get(position).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					List<BeanImageItem> imageListSource = mcarItem
							.getImgUrlList();
					ArrayList<String> imageList = new ArrayList<String>();
					for (int i = 0; i < imageListSource.size(); i++) {
						imageList.add(imageListSource.get(i).getImgUrl());
					}
					Intent intent = new Intent(CarInfoDetailActivity.this,
							ImageViewPagerActivity.class);
					intent.putStringArrayListExtra(
							"imageList", imageList);
					startActivity(intent);
				}
			});
			((ViewPager) view).addView(viewLists.get(position), 0);
			return viewLists.get(position);
		}
	}
	// 初始化小圆点
	private void initDots() {
		// Sizes scale from a 1080-pixel-wide design. A 1080-pixel screen gives 34-pixel dots with
		// 9-pixel margins. A 720-pixel screen gives a ratio of 0.666667, so dots are 22 pixels and
		// margins 6.
		width = getResources().getDisplayMetrics().widthPixels;
		newWidth = (int) (34 * divideWidth(width, 1080, 6));// 像素转换
		padding = (int) (9 * divideWidth(width, 1080, 6));
		layoutDots = (LinearLayout) topAutoLayout.findViewById(R.id.dotLayout);
		layoutDots.removeAllViews();
		// One dot is added per pager URL. The row is cleared first so a reload does not duplicate
		// dots.
		mDots = new ImageView[vpImageList.size()];
		for (int i = 0; i < vpImageList.size(); i++) {
			ImageView iv = new ImageView(mContext);
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(newWidth, newWidth);
			lp.leftMargin = padding;
			lp.rightMargin = padding;
			lp.topMargin = padding;
			lp.bottomMargin = padding;
			iv.setLayoutParams(lp);
			iv.setImageResource(R.drawable.dot_normal);
			layoutDots.addView(iv);
			mDots[i] = iv;
		}
		// 设置当前页面为选中
		mDots[0].setImageResource(R.drawable.dot_selected);
		if (vpImageList.size() == 1) {
			layoutDots.setVisibility(View.INVISIBLE);
		}
	}
	// 精确浮点数除法运算
	public double divideWidth(int screenWidth, int picWidth, int retainValue) {
		// Exact division rounded half-up to retainValue decimal places. For example, 720 over 1080
		// with 6 places gives 0.666667.
		BigDecimal screenBD = new BigDecimal(Double.toString(screenWidth));
		BigDecimal picBD = new BigDecimal(Double.toString(picWidth));
		return screenBD.divide(picBD, retainValue, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}
	// 切换小圆点状态
	private void setCurrentDot(int currentPosition) {
		// Highlights only the dot at currentPosition and resets every other dot, so exactly one is
		// selected when the index is in range.
		for (int i = 0; i < mDots.length; i++) {
			if (i == currentPosition) {
				mDots[i].setImageResource(R.drawable.dot_selected);
			} else {
				mDots[i].setImageResource(R.drawable.dot_normal);
			}
		}
	}
}
