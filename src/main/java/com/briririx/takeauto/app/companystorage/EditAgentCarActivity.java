/*
 * Runs an edit form for an agent's car-supply listing, built as a list of typed cells that the
 * user taps to change. The detail bean passed in the intent seeds the form and supplies the keys
 * for a details request; the response fills cell values and decides which cells are shown.
 * cellListSource holds every cell and is the only store of values, while cellList holds the
 * visible subset of the same objects, which the pinned-section adapter renders and the click
 * listener reads by position. Taps open text or list dialogs or start child activities, and
 * onActivityResult writes each result back into its cell by request code. Saving asks for
 * confirmation, turns every cell that has a postKey into JSON request parameters, posts them, and
 * finishes with RESULT_OK once the response passes the status check.
 */
package com.briririx.takeauto.app.companystorage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView.PinnedSectionListAdapter;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.common.CarPhotoActivity;
import com.briririx.takeauto.app.common.CitySelectedActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanCarSourceItem;
import com.briririx.takeauto.bean.BeanCityCodeItem;
import com.briririx.takeauto.bean.BeanPriceTypeItem;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.dialog.widget.InputDialog.OnFinishListener;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 车源发布或修改页面
 */
public class EditAgentCarActivity extends BaseFormActivity {
	/**
	 * Intent extra key for the BeanCarInfoDetails to edit. onCreate reads it into mCarInfo before
	 * anything else, and searchHttpData and createVisibleCellList dereference mCarInfo without a
	 * null check, so the extra must be present.
	 */
	public static final String Key_CarItem = "carItemKey";
	private PinnedSectionListView listView;
	private LayoutInflater mInflater;
	/**
	 * Visible rows, rebuilt by createVisibleCellList from cellListSource. It holds the same
	 * CellValue objects rather than copies, so a value set through either list shows in both. The
	 * adapter and listItemClick index it by list position.
	 */
	private List<CellValue> cellList = new ArrayList<EditAgentCarActivity.CellValue>();
	/**
	 * Every cell in a fixed order: 0 source, 1 brand, 2 type, 3 color, 4 interior color, 5 group,
	 * 6 VIN, 7 procedures, 8 arrival time, 9 location, 10 zone, 11 group, 12 setting price, 13
	 * price, 14 setting, 15 photo, 16 memo, 17 group. resetCellListValue clears values by index,
	 * so inserting or moving a cell changes what gets cleared.
	 */
	private List<CellValue> cellListSource = new ArrayList<EditAgentCarActivity.CellValue>();
	// 新车源的详情
	private BeanCarInfoDetails mCarInfo;
	/**
	 * Image list returned by the VIN editor (request 1000). It is handed back to that editor each
	 * time it is reopened, and postFormData does not send it.
	 */
	private ArrayList<String> vimImageList;
	// 提交Http封装
	private HttpJsonDomain details;
	// 车源详情
	private HttpJsonDomain getDetails;

	/**
	 * The order of steps matters here. mCarInfo is read first because createCellList copies its
	 * reference price and createVisibleCellList reads its supply area. Both HTTP wrappers are
	 * built before searchHttpData uses getDetails, and the cell lists exist before the adapter is
	 * attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		mInflater = LayoutInflater.from(this);
		// 接收传过来的数据
		mCarInfo = (BeanCarInfoDetails) getIntent().getSerializableExtra(Key_CarItem);
		// Pulling is turned off, so the form is filled only by the details request at the end of
		// onCreate and never by a pull gesture.
		setIsPullEnabled(false);
		setInitPullHeaderView();
		setFormTitle(R.string.carmanager_updatedaili_formtitle);

		setLeftButtonVisible(View.VISIBLE);
		this.setLeftButtonOnDefaultClickListen();

		setRightButtonVisible(View.VISIBLE);
		setRightButtonText(R.string.carmanager_release_savetitle);
		// Save goes through a confirmation dialog, and only its confirm button calls postFormData.
		// Null is passed as the dialog's other listener.
		setRightButtonOnClickListen(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int msg = R.string.carinfo_message_daili_release;
				DialogTools.alertDialog(EditAgentCarActivity.this, msg, new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						postFormData();
					}
				}, null);
			}
		});
		// Wrapper for the submit request. isHttpSuccess is ignored; postHttpDataFinish judges the
		// outcome with checkHttpResponseStatus(details).
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

			@Override
			public void onFinish(boolean isHttpSuccess, HttpJsonDomain httpDomain) {
				// The result is handled inside runOnUiThread so that hiding the progress view and
				// showing dialogs run on the main thread, whichever thread calls onFinish.
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						EditAgentCarActivity.this.postHttpDataFinish();
					}
				};
				runOnUiThread(runnable);
			}
		});

		// Wrapper for the details request sent by searchHttpData. Its completion goes through
		// runOnUiThread to refreshHttpData, which fills the cells from the response.
		getDetails = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

			@Override
			public void onFinish(boolean isHttpSuccess, HttpJsonDomain httpDomain) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						EditAgentCarActivity.this.refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});

		// 构建集合
		createCellList();
		// 设置listview样式
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		// The listener and the adapter both read cellList, which createCellList has already filled
		// with the cells visible before the details arrive.
		listView.setOnItemClickListener(listItemClick);
		listView.setAdapter(listAdpter);

		// 给数据赋值
		searchHttpData(true);
	}

	/**
	 * Posts the current user's key together with the company key and record key taken from
	 * mCarInfo. The reply arrives in the getDetails listener and ends in refreshHttpData.
	 */
	@Override
	protected void searchHttpData(boolean isFirst) {
		super.searchHttpData(isFirst);
		RequestParams params = URLManager.getDefaultParams();
		// With the JSON streamer on, loopj sends the parameters as a JSON body instead of form
		// fields.
		params.setUseJsonStreamer(true);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("companyKey", mCarInfo.getCompanyKey());
		params.put("key", mCarInfo.getKey());
		// 详情
		getDetails.postData(URLManager.getURL(URLManager.URL_LoadAll), params);
	}

	/*
	 * 提交表单
	 */
	private void postFormData() {
		// The progress view stays up until postHttpDataFinish hides it, whatever the response.
		ProgressShow(R.string.baseform_progress_waittip);
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		for (int i = 0; i < cellList.size(); i++) {
			// Only cells with a non-empty postKey and a non-null value are sent. Cells built
			// without a postKey (source, type, both colors and the groups) are skipped, and
			// clearing a cell leaves its field out of the request.
			if (!TextUtils.isEmpty(cellList.get(i).postKey) && cellList.get(i).cellValue != null) {
				switch (cellList.get(i).cellType) {
				case CarSource:
					BeanCarSourceItem carSource = (BeanCarSourceItem) cellList.get(i).cellValue;
					params.put(cellList.get(i).postKey, carSource.getKey());
					break;
				// The brand cell ignores its own postKey ("carBrand") and writes fixed keys: the
				// leaf's name plus the keys of its parent, grandparent and great-grandparent. The
				// three-level parent chain must exist, as refreshHttpData builds it, or a
				// NullPointerException is thrown.
				case CarBrand:
					DBCarTypeOfCommon carType = (DBCarTypeOfCommon) cellList.get(i).cellValue;
					params.put("autoType", carType.getCnName());
					params.put("autoType3Key", carType.getParentItem().getKey());
					params.put("autoType2Key", carType.getParentItem().getParentItem().getKey());
					params.put("autoType1Key", carType.getParentItem().getParentItem().getParentItem().getKey());
					// Adds the reference price only when the setting-price cell holds a value. The
					// price case below writes priceReference with the same rule.
					if (getCellListItem(CellType.CarSettingPrice).cellValue != null) {
						params.put("priceReference", getCellListItem(CellType.CarSettingPrice).cellValue);
					}
					break;
				case CarZone:
					BeanCityCodeItem cityItem = (BeanCityCodeItem) cellList.get(i).cellValue;
					params.put(cellList.get(i).postKey, cityItem.getKey());
					break;
				// The price cell's postKey ("price") is not used either. It always sends priceType
				// and priceRel from its BeanPriceTypeItem, and when a setting price exists it also
				// sends that price with referenceType 1.
				case CarPrice:
					CellValue settingPriceCell = getCellListItem(CellType.CarSettingPrice);
					if (settingPriceCell.cellValue != null) {
						params.put("priceReference", settingPriceCell.cellValue);
						params.put("referenceType", 1);
						BeanPriceTypeItem priceType = (BeanPriceTypeItem) cellList.get(i).cellValue;
						params.put("priceType", priceType.getPriceType());
						params.put("priceRel", priceType.getPriceRel());

					} else {
						BeanPriceTypeItem priceType = (BeanPriceTypeItem) cellList.get(i).cellValue;
						params.put("priceType", priceType.getPriceType());
						params.put("priceRel", priceType.getPriceRel());
					}
					break;
				// Photo entries are strings. Those beginning with "http" are sent as URLs, and any
				// other entry is treated as a local path whose file contents are Base64-encoded.
				case CarPhoto:

					try {
						List<String> carPhoto = (List<String>) cellList.get(i).cellValue;
						StringBuilder valueBuilder = new StringBuilder();
						valueBuilder.append("[");
						for (int j = 0; j < carPhoto.size(); j++) {
							int mark = valueBuilder.length();
							try {
								// A comma goes in only when something follows "[" (length 1), so
								// the first element that survives never gets a leading comma.
								if (mark > 1) {
									valueBuilder.append(",");
								}
								valueBuilder.append("{");
								if (carPhoto.get(j).substring(0, 4).equalsIgnoreCase("http")) {
									valueBuilder.append("url:\"");
									valueBuilder.append(carPhoto.get(j));
								} else {
									String fileBase64 = encodeBase64File(carPhoto.get(j));
									valueBuilder.append("contents:\"");
									valueBuilder.append(fileBase64);
								}
								valueBuilder.append("\"}");
							} catch (Exception e) {
								// If one entry throws, for instance a path shorter than four
								// characters or an unreadable file, the builder is cut back to its
								// length before that entry, so only that element is dropped and
								// the others remain.
								valueBuilder.setLength(mark);
							}
						}
						valueBuilder.append("]");
						// Parsing the text back into a JSONArray lets params send a real array. A
						// parse failure is caught by the outer catch, which leaves the photo field
						// out of the request entirely.
						JSONArray jsonArray = new JSONArray(valueBuilder.toString());
						params.put(cellList.get(i).postKey, jsonArray);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// The remaining keyed cells (VIN, procedures, arrival time, location, setting
				// price, setting, memo) are sent as the toString of their value.
				default:
					params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
					break;
				}
			}
		}
		// The user and company keys come from the logged-in user, not from mCarInfo. supplyKey
		// ties the submission to the record being edited.
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());
		params.put("supplyKey", mCarInfo.getKey());
		// postHttpDataFinish runs once this request completes.
		details.postJson(URLManager.getURL(URLManager.URL_InsertAgent), params);
	}

	/**
	 * Does nothing unless the response passes the status check and parses into a bean. The parsed
	 * bean then replaces mCarInfo, and every later read of the supply area uses the server's value
	 * instead of the intent's.
	 */
	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if (checkHttpResponseStatus(getDetails)) {
			BeanCarInfoDetails loaded = getDetails.getBeanObject(BeanCarInfoDetails.class);
			if (loaded != null) {
				mCarInfo = loaded;
				// 车源
				BeanCarSourceItem carSource = new BeanCarSourceItem();
				// A source item is rebuilt from the supply-type fields so that later area and
				// futures checks (resetCellListValue, procedures dialog, restore) find a non-null
				// BeanCarSourceItem.
				carSource.setKey(mCarInfo.getSupplyTypeKey());
				carSource.setCnName(mCarInfo.getSupplyTypeShow());
				carSource.setFutures(mCarInfo.getSupplyTypeFutures());
				carSource.setSupplyTypeArea(mCarInfo.getSupplyTypeArea());
				getCellListItem(CellType.CarSource).cellValue = carSource;
				// 品牌
				DBCarTypeOfCommon carType = new DBCarTypeOfCommon();
				// The brand value is rebuilt as a leaf with three ancestors (type keys 3, 2, 1).
				// postFormData, the VIN editor and the photo activity all read up this chain.
				carType.setCnName(mCarInfo.getAutoType());
				// The reference price is attached to the brand only for supply areas 0 and 1, the
				// same areas for which the adapter shows a second price line under the brand name.
				if (mCarInfo.getSupplyTypeArea() == 0 || mCarInfo.getSupplyTypeArea() == 1) {
					carType.setPrice(mCarInfo.getPriceReference());
				}
				// The parent stores the autoType3 key, which the VIN and photo screens receive as
				// Key_AutoType3Key.
				DBCarTypeOfCommon carTypeParent = new DBCarTypeOfCommon();
				carTypeParent.setKey(mCarInfo.getAutoType3Key());
				carTypeParent.setCnName(mCarInfo.getAutoType3Show());
				carType.setParentItem(carTypeParent);
				DBCarTypeOfCommon carTypeGrandParent = new DBCarTypeOfCommon();
				carTypeGrandParent.setKey(mCarInfo.getAutoType2Key());
				carTypeGrandParent.setCnName(mCarInfo.getAutoType2Show());
				carType.getParentItem().setParentItem(carTypeGrandParent);
				DBCarTypeOfCommon carTypeGreatGrandParent = new DBCarTypeOfCommon();
				carTypeGreatGrandParent.setKey(mCarInfo.getAutoType1Key());
				carTypeGreatGrandParent.setCnName(mCarInfo.getAutoType1Show());
				carType.getParentItem().getParentItem().setParentItem(carTypeGreatGrandParent);
				getCellListItem(CellType.CarBrand).cellValue = carType;
				// 颜色
				getCellListItem(CellType.CarColor).cellValue = mCarInfo.getColor1();
				// 内饰颜色
				getCellListItem(CellType.CarInteriorColor).cellValue = mCarInfo.getColor2();
				// 车架号
				if (!TextUtils.isEmpty(mCarInfo.getVin())) {
					getCellListItem(CellType.CarVIM).cellValue = mCarInfo.getVin();
				}
				// 现车期货
				getCellListItem(CellType.CarType).cellValue = mCarInfo.getType();
				// 价格
				BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
				// A price type of 0 or less leaves the price cell untouched, so any earlier value
				// stays.
				if (mCarInfo.getPriceType() > 0) {
					mPriceType = new BeanPriceTypeItem();
					mPriceType.setPriceType(mCarInfo.getPriceType());
					mPriceType.setPriceRel(mCarInfo.getPriceRel());
					getCellListItem(CellType.CarPrice).cellValue = mPriceType;
				}
				// 车辆所在地
				if (!TextUtils.isEmpty(mCarInfo.getLocation())) {
					getCellListItem(CellType.CarLocation).cellValue = mCarInfo.getLocation();
				}
				// 城市
				if (!TextUtils.isEmpty(mCarInfo.getZoneKey())) {
					BeanCityCodeItem cityItem = new BeanCityCodeItem();
					cityItem.setKey(mCarInfo.getZoneKey());
					cityItem.setCnName(mCarInfo.getZoneShow());
					getCellListItem(CellType.CarZone).cellValue = cityItem;
				}
				// 车辆配置
				if (!TextUtils.isEmpty(mCarInfo.getConf())) {
					getCellListItem(CellType.CarSetting).cellValue = mCarInfo.getConf();
				}
				// 手续
				if (!TextUtils.isEmpty(mCarInfo.getProce())) {
					// Both branches make the procedures row visible, but createVisibleCellList
					// later recomputes it from the type value.
					getCellListItem(CellType.CarProcedures).cellValue = mCarInfo.getProce();
					getCellListItem(CellType.CarProcedures).isVisible = true;
				} else {
					// With no procedures text the cell keeps its old value and is still shown.
					getCellListItem(CellType.CarProcedures).isVisible = true;
				}
				// 到港时间
				if (!TextUtils.isEmpty(mCarInfo.getEtaRemark())) {
					getCellListItem(CellType.CarArrivalTime).cellValue = mCarInfo.getEtaRemark();
					if (AreaType.isInter(mCarInfo.getSupplyTypeArea())) {
						getCellListItem(CellType.CarArrivalTime).isVisible = false;
					} else {
						getCellListItem(CellType.CarArrivalTime).isVisible = true;
					}
				} else {
					getCellListItem(CellType.CarArrivalTime).isVisible = false;
				}
				// 到港时间
				if (!TextUtils.isEmpty(mCarInfo.getEtaRemark())) {
					// This second block runs after the first and always hides the arrival-time
					// row. createVisibleCellList then shows it again when the type value is not 0.
					getCellListItem(CellType.CarArrivalTime).cellValue = mCarInfo.getEtaRemark();
					getCellListItem(CellType.CarArrivalTime).isVisible = false;
				} else {
					getCellListItem(CellType.CarArrivalTime).isVisible = false;
				}
				// 照片
				if (mCarInfo.getImgUrlList() != null && mCarInfo.getImgUrlList().size() > 0) {
					// Only the URL of each image item is kept. The resulting ArrayList of strings
					// is what the adapter, the photo activity and postFormData expect.
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < mCarInfo.getImgUrlList().size(); i++) {
						list.add(mCarInfo.getImgUrlList().get(i).getImgUrl());
					}
					getCellListItem(CellType.CarPhoto).cellValue = list;
				}
				// 备注
				if (!TextUtils.isEmpty(mCarInfo.getRemark())) {
					getCellListItem(CellType.CarMemo).cellValue = mCarInfo.getRemark();
				}
				// 对输入数据初始化
				this.resetCellListValue(CellType.CarType, false);
				// 再复制到适配器集合中
				createVisibleCellList();
			}

		}
	}

	/*
	 * 提交完成后的处理
	 */
	protected void postHttpDataFinish() {
		// Progress is hidden whatever the result. Only a successful response shows a message, and
		// closing it finishes the activity with RESULT_OK. A null mCarInfo picks the new-release message;
		// otherwise the save message is used.
		ProgressHide();
		if (checkHttpResponseStatus(details)) {
			int msg;
			if (mCarInfo == null) {
				msg = R.string.releasenewcar_release_success_message;
			} else {
				msg = R.string.dialog_info_savefinish;
			}
			DialogTools.alertDialog(this, msg, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}

	/*
	 * 创建cell集合
	 */
	private void createCellList() {
		// Creates a fresh source list each time. Cells are appended in the index order that
		// resetCellListValue depends on.
		cellListSource = new ArrayList<EditAgentCarActivity.CellValue>();
		// 车源,用于集合赋值
		cellListSource.add(new CellValue(CellType.CarSource, R.string.releasenewcar_carsource_title));
		// 品牌
		CellValue cellValue = new CellValue(CellType.CarBrand, R.string.releasenewcar_carbrand_title, "carBrand");
		cellValue.isVisible = true;
		cellListSource.add(cellValue);
		// 现车期货
		cellListSource.add(new CellValue(CellType.CarType, R.string.releasenewcar_cartype_title));
		cellListSource.add(new CellValue(CellType.CarColor, R.string.releasenewcar_carcolor_title));
		// 内饰颜色
		cellListSource.add(new CellValue(CellType.CarInteriorColor, R.string.releasenewcar_carinteriorcolor_title));
		// Group cells have no title and no postKey. They render as section separators and are
		// never sent.
		cellListSource.add(new CellValue(CellType.Group));
		// 车架号
		cellListSource.add(new CellValue(CellType.CarVIM, R.string.releasenewcar_carvim_title, "vin"));
		// 手续
		cellListSource.add(new CellValue(CellType.CarProcedures, R.string.releasenewcar_carprocedures_title, "proce"));
		// 到港时间
		CellValue arrivalTimeCell = new CellValue(CellType.CarArrivalTime, R.string.releasenewcar_cararrivaltime_title,
				"etaRemark");
		arrivalTimeCell.editTitle = R.string.releasenewcar_cararrivaltime_edittitle;
		cellListSource.add(arrivalTimeCell);

		// 添加车辆所在地
		cellListSource.add(new CellValue(CellType.CarLocation, R.string.releasenewcar_carlocation_title, "location"));
		// 城市
		cellListSource.add(new CellValue(CellType.CarZone, R.string.releasenewcar_carzone_title, "zoneKey"));

		cellListSource.add(new CellValue(CellType.Group));

		// 商家原车价
		CellValue settingPriceCell = new CellValue(CellType.CarSettingPrice, R.string.releasenewcar_settingprice_title,
				"priceReference");
		// The setting-price row starts hidden, and only resetVisibleCellList turns it on (areas 0
		// or 1 with an unlabelled brand). Its number input type is set, but showDefaultDialog,
		// which edits it, does not read inputType.
		settingPriceCell.isVisible = false;
		settingPriceCell.editTitle = R.string.releasenewcar_price_edittitle;
		settingPriceCell.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
		cellListSource.add(settingPriceCell);
		// The intent's reference price seeds this cell. refreshHttpData never overwrites it, so it
		// keeps the intent's value even after the details load.
		if (mCarInfo != null) {
			settingPriceCell.cellValue = mCarInfo.getPriceReference();
		}
		// 供应价
		CellValue priceCell = new CellValue(CellType.CarPrice, R.string.releasenewcar_price_title, "price");
		priceCell.editTitle = R.string.releasenewcar_price_edittitle;
		priceCell.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
		cellListSource.add(priceCell);
		// 车辆配置
		CellValue settingCell = new CellValue(CellType.CarSetting, R.string.releasenewcar_carsetting_title, "conf");
		settingCell.isVisible = true;
		settingCell.editTitle = R.string.releasenewcar_carsetting_edittitle;
		settingCell.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		cellListSource.add(settingCell);

		// Photo values are lists of URL or local-path strings, sent under "imgFileList".
		cellListSource.add(new CellValue(CellType.CarPhoto, R.string.releasenewcar_carphoto_title, "imgFileList"));
		CellValue memoCell = new CellValue(CellType.CarMemo, R.string.releasenewcar_carmemo_title, "remark");
		memoCell.editTitle = R.string.releasenewcar_carmemo_edittitle;
		memoCell.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		cellListSource.add(memoCell);
		cellListSource.add(new CellValue(CellType.Group));
		// Builds the first visible list before any details exist. This reads mCarInfo, so it
		// relies on the intent extra.
		createVisibleCellList();
	}

	/*
	 * 重构车源的筛选项
	 */
	private void resetVisibleCellList(int supplyTypeArea, int futures) {
		// 现车时显示手续
		boolean fVisible = false;
		// A futures value of 0 means an in-stock car, and only then is the procedures row shown.
		if (futures == 0) {
			fVisible = true;
		}
		getCellListItem(CellType.CarProcedures).setVisible(fVisible);
		getCellListItem(CellType.CarProcedures).setVisible(fVisible);

		// The interior-color row is made visible whatever the arguments.
		getCellListItem(CellType.CarInteriorColor).setVisible(true);

		// The switch has only a default branch, so this block runs for every supplyTypeArea value.
		switch (supplyTypeArea) {
		default:
			getCellListItem(CellType.CarSetting).setVisible(true);
			// When AreaType.isInter accepts the area: VIN is hidden, zone is shown, and setting
			// price may be shown. Otherwise VIN and setting are shown and zone is hidden.
			if (AreaType.isInter(supplyTypeArea)) {
				CellValue cellValue;
				// 代理品牌，未绑定
				if (AreaType.isAreaType(supplyTypeArea, 1)
						|| AreaType.isAreaType(supplyTypeArea, 0)) {
					// The setting-price row is turned on only for areas 0 or 1 (per
					// AreaType.isAreaType) when a brand is chosen and its label is null. It is
					// never turned off here.
					cellValue = getCellListItem(CellType.CarBrand);
					if (cellValue.cellValue != null) {
						CellValue brandCell = getCellListItem(CellType.CarBrand);
						DBCarTypeOfCommon brandType = (DBCarTypeOfCommon) brandCell.cellValue;
						// A brand rebuilt by refreshHttpData never has a label set, so after a
						// details load this test passes for areas 0 and 1.
						if (brandType.getLabel() == null) {
							cellValue = getCellListItem(CellType.CarSettingPrice);
							cellValue.cellTitle = R.string.releasenewcar_settingprice_title;
							cellValue.editTitle = R.string.releasenewcar_price_edittitle;
							cellValue.isVisible = true;
						}
					}
				}

				// 车架号
				cellValue = getCellListItem(CellType.CarVIM);
				// Visibility flags do nothing on their own. The caller must run
				// createVisibleCellList to rebuild cellList.
				cellValue.isVisible = false;
				// 城市
				getCellListItem(CellType.CarZone).isVisible = true;
			} else {
				// 国内品牌
				CellValue cellValue = getCellListItem(CellType.CarVIM);
				// The setting row is set visible again here, which repeats the default-branch
				// assignment above.
				cellValue.isVisible = true;
				getCellListItem(CellType.CarSetting).isVisible = true;
				getCellListItem(CellType.CarZone).isVisible = false;
			}
			break;
		}
	}

	/*
	 * 构建显示的cell集合
	 */
	private void createVisibleCellList() {
		// cellList is cleared and filled in place, not replaced, so the adapter keeps the same
		// list object and notifyDataSetChanged is enough.
		cellList.clear();
		CellValue prevCellValue = null;
		// The type value is 0 for in-stock and 1 for futures. It is parsed with
		// Integer.valueOf(toString()), so it works whether it is an Integer or a numeric String. A
		// null type leaves the three flags below as they were.
		CellValue cellValue = getCellListItem(CellType.CarType);
		if (cellValue.cellValue != null) {
			// In-stock shows location and procedures and hides arrival time. Futures does the
			// reverse.
			if (Integer.valueOf(cellValue.cellValue.toString()).intValue() == 0) { // 现车
				// 到港时间
				getCellListItem(CellType.CarArrivalTime).isVisible = false;
				// 车辆所在地
				getCellListItem(CellType.CarLocation).isVisible = true;
				// 手续
				getCellListItem(CellType.CarProcedures).setVisible(true);

			} else {// 期货
					// 车辆所在地
				getCellListItem(CellType.CarLocation).isVisible = false;
				// 到港时间
				getCellListItem(CellType.CarArrivalTime).isVisible = true;
				// 手续
				getCellListItem(CellType.CarProcedures).setVisible(false);
			}
		}
		// Copies visible cells in source order and collapses runs of separators. Example: if VIN,
		// procedures, arrival time, location and zone (indices 6 to 10) are all hidden, the groups
		// at 5 and 11 become neighbours and only the first is kept.
		for (int i = 0; i < cellListSource.size(); i++) {
			if (cellListSource.get(i).isVisible) {
				// A group is skipped only when the previous visible cell was also a group. The
				// first visible cell is always added.
				if (prevCellValue == null || cellListSource.get(i).cellType != CellType.Group
						|| prevCellValue.cellType != CellType.Group) {
					cellList.add(cellListSource.get(i));
				}
				// prevCellValue advances even for a skipped group, so a run of three groups still
				// yields one.
				prevCellValue = cellListSource.get(i);
			}
		}
		// These flags are set after cellList is built, so they show up only on the next rebuild.
		// They depend on mCarInfo's supply area: 0 or 1 hides VIN and shows zone.
		if (mCarInfo.getSupplyTypeArea() == 0 || mCarInfo.getSupplyTypeArea() == 1) {
			getCellListItem(CellType.CarVIM).setVisible(false);
			getCellListItem(CellType.CarZone).setVisible(true);
		} else {
			getCellListItem(CellType.CarVIM).setVisible(true);
			getCellListItem(CellType.CarZone).setVisible(false);
		}
	}

	/*
	 * 获取cell集合中的元素
	 */
	private CellValue getCellListItem(CellType cellType) {
		// A linear search in source order that returns the first cell of the type, so Group
		// returns the separator at index 5. Every CellType is created in createCellList, so the
		// null return is not reached for them, and callers dereference the result without
		// checking.
		for (int i = 0; i < cellListSource.size(); i++) {
			if (cellListSource.get(i).cellType == cellType) {
				return cellListSource.get(i);
			}
		}
		// Reached only if a type was never added, in which case callers would throw a
		// NullPointerException.
		return null;
	}

	/**
	 * Each request code maps to one cell: 100 source, 200 brand, 300 color, 400 interior color,
	 * 500 zone, 600 photos, 700 price, 800 memo, 900 setting, 1000 VIN. A result other than
	 * RESULT_OK leaves the cell unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {// 车源
			if (resultCode == Activity.RESULT_OK) {
				CellValue cellValue = getCellListItem(CellType.CarSource);
				BeanCarSourceItem carSource = (BeanCarSourceItem) data.getExtras().getSerializable("resultKey");
				cellValue.cellValue = carSource;
				// A new source recomputes visibility and clears later cells: from index 3 for an
				// in-stock source, from index 2 otherwise.
				resetCellListValue(CellType.CarSource);
			}
		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {// 品牌
				CellValue cellValue = getCellListItem(CellType.CarBrand);
				DBCarTypeOfCommon carType = (DBCarTypeOfCommon) data.getExtras().getSerializable("resultKey");
				// Changing the brand only redraws the list. It does not clear other cells or
				// recompute visibility, even though the setting-price rule depends on the brand.
				cellValue.cellValue = carType;
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 300) {// 选择颜色
			if (resultCode == RESULT_OK) {// 刷新界面
				CellValue cellValue = getCellListItem(CellType.CarColor);
				cellValue.cellValue = data.getStringExtra("resultKey");
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 400) {
			if (resultCode == RESULT_OK) {// 客户端选择内饰颜色
				CellValue cellValue = getCellListItem(CellType.CarInteriorColor);
				cellValue.cellValue = data.getStringExtra("resultKey");
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 500) {
			if (resultCode == RESULT_OK) {// 选择城市
				CellValue cellValue = getCellListItem(CellType.CarZone);
				// The zone result is a serializable BeanCityCodeItem, which the adapter and
				// postFormData cast back.
				cellValue.cellValue = data.getSerializableExtra("resultKey");
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 600) {
			if (resultCode == RESULT_OK) {// 图片选择
				CellValue cellValue = getCellListItem(CellType.CarPhoto);
				// Replaces the whole photo list. Changing between null and non-null also changes
				// the photo row's view type in the adapter.
				cellValue.cellValue = data.getStringArrayListExtra("resultKey");
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 700) {// 编辑价格
			if (resultCode == RESULT_OK) {
				CellValue cellValue = getCellListItem(CellType.CarPrice);
				// The price editor returns a BeanPriceTypeItem under its own key, not "resultKey".
				cellValue.cellValue = data.getSerializableExtra("Key_ResultPriceType");
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 800) {// 备注
			if (resultCode == RESULT_OK) {
				CellValue cellValue = getCellListItem(CellType.CarMemo);
				cellValue.cellValue = data.getStringExtra("carMemoContent");
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 900) {// 车辆配置
			if (resultCode == RESULT_OK) {
				CellValue cellValue = getCellListItem(CellType.CarSetting);
				cellValue.cellValue = data.getStringExtra("carMemoContent");
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 1000) {// vin
			if (resultCode == RESULT_OK) {
				CellValue cellValue = getCellListItem(CellType.CarVIM);
				cellValue.cellValue = data.getStringExtra("Key_CarVIMContent");
				Log.e("", "value=" + data.getStringExtra("Key_CarVIMContent"));
				Log.e("", "value===" + cellValue.cellValue);
				// Stored so that the VIN screen gets its images back on the next open.
				vimImageList = data.getStringArrayListExtra("imageListKey");
				listAdpter.notifyDataSetChanged();
			}
		}
	}

	/*
	 * 指定车源卖法变化时重置相应cell的输入值
	 */
	private void resetCellListValue(CellType cellType) {
		// A change made from the screen clears dependent cells. Restore and refresh paths call the
		// two-argument form with false.
		resetCellListValue(cellType, true);
	}

	/**
	 * 指定车源卖法变化时重置相应cell的输入值
	 */
	private void resetCellListValue(CellType cellType, boolean isClear) {
		// intStartIndex is the first cellListSource index cleared. It defaults to 1, which keeps
		// only the source cell, and that applies to brand and every other type. intFutures is the
		// fallback futures value when type is null.
		int intStartIndex = 1, intFutures = 0;
		CellValue csCell, cellValue;
		csCell = getCellListItem(CellType.CarSource);
		cellValue = getCellListItem(CellType.CarType);
		switch (cellType) {
		case CarSource:
			BeanCarSourceItem carSource = (BeanCarSourceItem) csCell.cellValue;
			// Example: an in-stock source (futures 0) sets type to 0 and clears from 3, keeping
			// source, brand and type. A futures source clears from 2, so type is cleared too.
			if (carSource.getFutures() == 0) {
				cellValue.cellValue = 0; // 设为现车
				intStartIndex = 3;
			} else {
				intStartIndex = 2;
			}
			// Visibility is recomputed with futures fixed at 0 whatever the source says. This case
			// casts the source value without a null check.
			this.resetVisibleCellList(carSource.getSupplyTypeArea(), 0);
			break;
		case CarType: // 选择现期货后
			carSource = (BeanCarSourceItem) csCell.cellValue;
			// A type change keeps source, brand and type, and derives visibility from the new type
			// value, or from 0 when it is null.
			intStartIndex = 3;
			this.resetVisibleCellList(carSource.getSupplyTypeArea(), cellValue.cellValue != null ? Integer
					.valueOf(cellValue.cellValue.toString()).intValue() : intFutures);
			break;
		case CarBrand:
			break;
		default:
			break;
		}
		// Clearing runs to the end of cellListSource, so groups are included, and their values are
		// always null anyway.
		if (isClear) {
			for (int i = intStartIndex; i < cellListSource.size(); i++) {
				cellListSource.get(i).cellValue = null;
			}
		}
		// Rebuild and notify run even when isClear is false, which is how the type dialog
		// refreshes visibility without losing input.
		createVisibleCellList();
		listAdpter.notifyDataSetChanged();
	}

	/*
	 * 弹窗对话框
	 */
	private void showDefaultDialog(final CellValue cellValue) {
		// The default text is the cell's current value. For price it is only the number priceRel,
		// because the price type is replaced on save.
		String defStr = null;
		if (cellValue.cellValue != null) {
			// When the cell is empty, the branch below looks up the cell of the same type in
			// cellListSource. It is the same object, so defStr stays null.
			if (cellValue.cellType == CellType.CarPrice) {
				BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) cellValue.cellValue;
				defStr = String.valueOf(mPriceType.getPriceRel());
			} else {
				defStr = cellValue.cellValue.toString();
			}
		} else {
			CellValue oldCell;
			switch (cellValue.cellType) {
			case CarPrice:
				oldCell = getCellListItem(CellType.CarPrice);
				if (oldCell.cellValue != null) {
					BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) oldCell.cellValue;
					defStr = String.valueOf(mPriceType.getPriceRel());
				}
				break;
			case CarSetting:// 设置车辆配置
				oldCell = getCellListItem(CellType.CarSetting);
				if (oldCell.cellValue != null) {
					defStr = oldCell.cellValue.toString();
				}
				break;
			case CarProcedures:
				oldCell = getCellListItem(CellType.CarProcedures);
				if (oldCell.cellValue != null) {
					defStr = oldCell.cellValue.toString();
				}
				break;
			case CarArrivalTime:
				oldCell = getCellListItem(CellType.CarArrivalTime);
				if (oldCell.cellValue != null) {
					defStr = oldCell.cellValue.toString();
				}
				break;
			case CarMemo:
				oldCell = getCellListItem(CellType.CarMemo);
				if (oldCell.cellValue != null) {
					defStr = oldCell.cellValue.toString();
				}
				break;
			default:
				break;
			}
		}
		// The dialog title comes from the cell's editTitle, so the setting-price and price cells
		// rely on the editTitle set in createCellList.
		DialogTools.textDialog(this, -1, cellValue.editTitle, defStr, 3, 100, new InputDialog.OnFinishListener() {
			@Override
			public void onFinish(View v, String text) {
				// An empty entry clears the value, and the cell is then left out of postFormData.
				if (TextUtils.isEmpty(text)) {
					cellValue.cellValue = null;
				} else {
					if (cellValue.cellType == CellType.CarPrice) {
						try {
							// Typed prices get priceType 4, which the adapter shows as a plain
							// number. Example: "12.5" becomes priceType 4, priceRel 12.5, shown as
							// "12.5".
							BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
							mPriceType.setPriceType(4);
							mPriceType.setPriceRel(Double.valueOf(text));
							cellValue.cellValue = mPriceType;
						} catch (NumberFormatException e) {
							// On a number that cannot be parsed, an alert is shown and the method
							// returns before updating, so the previous value and the view stay as
							// they were.
							DialogTools.alertDialog(EditAgentCarActivity.this, R.string.alert_exception_numberformat);
							return;
						}
					} else {
						cellValue.cellValue = text;
					}
				}
				listAdpter.notifyDataSetChanged();
			}
		});
	}

	/*
	 * 显示车型选择对话框
	 */
	private void showCarTypeDialog(final CellValue cellValue) {
		// The options store Integer 0 (in-stock) or 1 (futures) and refresh visibility without
		// clearing other input.
		ListDialog builder = DialogTools.listDialog(this, R.string.releasenewcar_cartype_title);
		builder.addItem(R.string.releasenewcar_cartype_xianchetitle, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The value is boxed as an Integer, which createVisibleCellList and the adapter
				// read back through toString.
				cellValue.cellValue = 0;
				resetCellListValue(CellType.CarType, false);
			}
		});
		builder.addItem(R.string.releasenewcar_cartype_qihuotitle, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cellValue.cellValue = 1;
				resetCellListValue(CellType.CarType, false);
			}
		});
		builder.show();
	}

	/*
	 * 弹框选择
	 */
	private void showCarProceduresDialog(final CellValue curCellValue) {
		// Each fixed option stores the resource's display text, not an id, so the text itself is
		// what gets posted as "proce".
		ListDialog builder = DialogTools.listDialog(this, R.string.releasenewcar_carprocedures_title);
		builder.addItem(R.string.releasenewcar_carprocedures_guandantitle, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				curCellValue.cellValue = getResources().getString(R.string.releasenewcar_carprocedures_guandantitle);
				listAdpter.notifyDataSetChanged();
			}
		});
		builder.addItem(R.string.releasenewcar_carprocedures_shangjiantitle, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				curCellValue.cellValue = getResources()
						.getString(R.string.releasenewcar_carprocedures_shangjiantitle);
				listAdpter.notifyDataSetChanged();
			}
		});
		builder.addItem(R.string.releasenewcar_carprocedures_shouxuqiquantitle, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				curCellValue.cellValue = getResources().getString(
						R.string.releasenewcar_carprocedures_shouxuqiquantitle);
				listAdpter.notifyDataSetChanged();
			}
		});
		// The custom option opens a text dialog and stores its text as typed, including an empty
		// string.
		builder.addItem(R.string.releasenewcar_carprocedures_customtitle, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 弹出自定义对话框
				DialogTools.textDialog(EditAgentCarActivity.this, -1, R.string.releasenewcar_carprocedures_customtitle,
						null, new OnFinishListener() {
							@Override
							public void onFinish(View v, String text) {
								curCellValue.cellValue = text;
								listAdpter.notifyDataSetChanged();
							}
						});
			}
		});
		builder.show();
	}

	/**
	 * One form row: its type, title resource, visibility, edit-dialog title, hint, current value,
	 * request key and input type. It is a non-static inner class, and its fields are written
	 * directly from all over the activity.
	 */
	private class CellValue implements Serializable {
		private static final long serialVersionUID = 1L;
		public CellType cellType;
		public int cellTitle;
		public boolean isVisible;
		public int editTitle;
		public int editHint;
		/**
		 * The value's class depends on cellType: BeanCarSourceItem, DBCarTypeOfCommon,
		 * BeanCityCodeItem, BeanPriceTypeItem, a list of strings for photos, Integer 0 or 1 for
		 * type, and String for the rest. Each reader casts by type.
		 */
		public Object cellValue;
		/**
		 * Request field name. Null or empty means postFormData never sends the cell.
		 */
		public String postKey;
		public int inputType;

		public void setVisible(boolean isFlag) {
			this.isVisible = isFlag;
		}

		/**
		 * Every constructor makes the cell visible with plain text input. Only the String overload
		 * sets postKey.
		 */
		public CellValue(CellType cellType) {
			this.cellType = cellType;
			this.isVisible = true;
			this.inputType = InputType.TYPE_CLASS_TEXT;
		}

		public CellValue(CellType cellType, int title) {
			this.cellType = cellType;
			this.cellTitle = title;
			this.isVisible = true;
			this.inputType = InputType.TYPE_CLASS_TEXT;
		}

		public CellValue(CellType cellType, int title, int editHint) {
			this.cellType = cellType;
			this.cellTitle = title;
			this.editHint = editHint;
			this.isVisible = true;
			this.inputType = InputType.TYPE_CLASS_TEXT;
		}

		public CellValue(CellType cellType, int title, String postKey) {
			this.cellType = cellType;
			this.cellTitle = title;
			this.postKey = postKey;
			this.isVisible = true;
			this.inputType = InputType.TYPE_CLASS_TEXT;
		}
	}

	/**
	 * position indexes cellList, the visible rows, not cellListSource. Cells with no case here
	 * (source, type, brand, colors, groups) do nothing on tap.
	 */
	private OnItemClickListener listItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			// The row object is final so the dialog callbacks below can write into it after this
			// method returns.
			final CellValue curCellValue = (CellValue) cellList.get(position);
			Intent intent;
			switch (curCellValue.cellType) {
			case CarZone:
				intent = new Intent(EditAgentCarActivity.this, CitySelectedActivity.class);
				startActivityForResult(intent, 500);
				break;

			case CarSettingPrice:
				showDefaultDialog(curCellValue);
				break;
			// Supply areas 0 and 1 (per mCarInfo) open the price-type editor, which returns a full
			// BeanPriceTypeItem. Other areas enter a plain number with priceType 4.
			case CarPrice:
				if (mCarInfo.getSupplyTypeArea() == 0 || mCarInfo.getSupplyTypeArea() == 1) {
					Intent priceTypeIntent = new Intent(EditAgentCarActivity.this, PriceTypeEditActivity.class);
					startActivityForResult(priceTypeIntent, 700);
				} else {
					showDefaultDialog(curCellValue);
				}
				break;
			// All three branches send Key_IsUpdate 1, the title, the brand's autoType3 key, the
			// current VIN text (or "") and the stored images. Only the mCarInfo branch adds
			// Key_AutoKey.
			case CarVIM:
				Intent vimIntent = new Intent(EditAgentCarActivity.this, EditAgentedCarVIMActivity.class);
				// A brand value with a parent is needed here, or building the extras throws.
				DBCarTypeOfCommon cellValueCarVIM = (DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue;
				// mCarInfo is set from onCreate onward, so in practice the first branch is the one
				// taken.
				if (mCarInfo != null) {
					// 若本次车源存在，则属于代理修改，否则为代理添加车源
					vimIntent.putExtra("Key_IsUpdate", 1);
					vimIntent.putExtra("Key_AutoKey", mCarInfo.getKey());
					vimIntent.putExtra("Key_FormTitle", "\u8f66\u67b6\u53f7");
					vimIntent.putExtra("Key_AutoType3Key", cellValueCarVIM.getParentItem().getKey()
							.toString());
					if (curCellValue.cellValue != null) {
						vimIntent.putExtra("Key_CarVIMContent", curCellValue.cellValue
								.toString());
					} else {
						vimIntent.putExtra("Key_CarVIMContent", "");
					}
					vimIntent.putStringArrayListExtra("imageListKey", vimImageList);
					startActivityForResult(vimIntent, 1000);
				} else {
					if (curCellValue.cellValue != null) {
						vimIntent.putExtra("Key_IsUpdate", 1);
						vimIntent.putExtra("Key_AutoType3Key", cellValueCarVIM.getParentItem().getKey()
								.toString());
						vimIntent.putExtra("Key_FormTitle", "\u8f66\u67b6\u53f7");
						vimIntent.putExtra("Key_CarVIMContent", curCellValue.cellValue
								.toString());
						vimIntent.putStringArrayListExtra("imageListKey", vimImageList);
						startActivityForResult(vimIntent, 1000);
					} else {
						vimIntent.putExtra("Key_IsUpdate", 1);
						vimIntent.putExtra("Key_AutoType3Key", cellValueCarVIM.getParentItem().getKey()
								.toString());
						vimIntent.putExtra("Key_FormTitle", "\u8f66\u67b6\u53f7");
						vimIntent.putExtra("Key_CarVIMContent", "");
						vimIntent.putStringArrayListExtra("imageListKey", vimImageList);
						startActivityForResult(vimIntent, 1000);
					}
				}
				break;
			// The setting and memo editors share one activity and one extra key, "carMemoContent".
			// The request code (900 or 800) decides which cell the result goes to.
			case CarSetting:
				CellValue oldCarSettingCell = getCellListItem(CellType.CarSetting);
				intent = new Intent(EditAgentCarActivity.this, AgentEditDetailsActivity.class);
				if (oldCarSettingCell.cellValue != null) {
					intent.putExtra("carMemoContent", oldCarSettingCell.cellValue.toString());
					startActivityForResult(intent, 900);
				} else {
					intent.putExtra("carMemoContent", "");
					startActivityForResult(intent, 900);
				}
				break;
			case CarProcedures:
				CellValue cellValue = getCellListItem(CellType.CarSource);
				ListDialog builder = DialogTools.listDialog(EditAgentCarActivity.this,
						R.string.releasenewcar_carprocedures_title);
				// The option set depends on AreaType.isInter for the chosen source's supply area,
				// so the source cell must hold a value. Each option stores its display text.
				if (AreaType.isInter(((BeanCarSourceItem) cellValue.cellValue).getSupplyTypeArea())) {
					builder.addItem(R.string.releasenewcar_carprocedures_followcar, new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							curCellValue.cellValue = getResources().getString(
									R.string.releasenewcar_carprocedures_followcar);
							listAdpter.notifyDataSetChanged();
						}
					});
					builder.addItem(R.string.releasenewcar_carprocedures_threedays, new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							curCellValue.cellValue = getResources().getString(
									R.string.releasenewcar_carprocedures_threedays);
							listAdpter.notifyDataSetChanged();
						}
					});
					builder.addItem(R.string.releasenewcar_carprocedures_oneweek, new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							curCellValue.cellValue = getResources().getString(
									R.string.releasenewcar_carprocedures_oneweek);
							listAdpter.notifyDataSetChanged();
						}
					});
					builder.addItem(R.string.releasenewcar_carprocedures_fifteendays, new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							curCellValue.cellValue = getResources().getString(
									R.string.releasenewcar_carprocedures_fifteendays);
							listAdpter.notifyDataSetChanged();
						}
					});
					builder.addItem(R.string.releasenewcar_carprocedures_fifteentothirtydays, new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							curCellValue.cellValue = getResources().getString(
									R.string.releasenewcar_carprocedures_fifteentothirtydays);
							listAdpter.notifyDataSetChanged();
						}
					});
					builder.addItem(R.string.releasenewcar_carprocedures_customtitle, new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							DialogTools.textDialog(EditAgentCarActivity.this, -1,
									R.string.releasenewcar_carprocedures_customtitle, null, new OnFinishListener() {
										@Override
										public void onFinish(View v, String text) {
											curCellValue.cellValue = text;
											listAdpter.notifyDataSetChanged();
										}
									});
						}
					});
				} else {
					builder.addItem(R.string.releasenewcar_carprocedures_guandantitle, new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							curCellValue.cellValue = getResources().getString(
									R.string.releasenewcar_carprocedures_guandantitle);
							listAdpter.notifyDataSetChanged();
						}
					});
					builder.addItem(R.string.releasenewcar_carprocedures_shangjiantitle, new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							curCellValue.cellValue = getResources().getString(
									R.string.releasenewcar_carprocedures_shangjiantitle);
							listAdpter.notifyDataSetChanged();
						}
					});
					builder.addItem(R.string.releasenewcar_carprocedures_shouxuqiquantitle, new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							curCellValue.cellValue = getResources().getString(
									R.string.releasenewcar_carprocedures_shouxuqiquantitle);
							listAdpter.notifyDataSetChanged();
						}
					});
					builder.addItem(R.string.releasenewcar_carprocedures_customtitle, new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 弹出自定义对话框
							DialogTools.textDialog(EditAgentCarActivity.this, -1,
									R.string.releasenewcar_carprocedures_customtitle, null, new OnFinishListener() {
										@Override
										public void onFinish(View v, String text) {
											curCellValue.cellValue = text;
											listAdpter.notifyDataSetChanged();
										}
									});
						}
					});
				}
				builder.show();
				break;
			// Arrival time and location use free-text dialogs with inline titles. An empty entry
			// stores null so that the field is not posted.
			case CarArrivalTime:
				String def;
				if (curCellValue.cellValue != null) {
					def = curCellValue.cellValue.toString();
				} else {
					def = "";
				}
				DialogTools.textDialog(EditAgentCarActivity.this, -1, "\u5230\u6e2f\u65f6\u95f4", def, 3, -1, new OnFinishListener() {
					@Override
					public void onFinish(View v, String text) {
						// TextUtils.isEmpty treats both null and "" as empty.
						if (TextUtils.isEmpty(text)) {
							curCellValue.cellValue = null;
						} else {
							curCellValue.cellValue = text;
						}
						listAdpter.notifyDataSetChanged();
					}
				});
				break;
			// The photo screen needs the brand's autoType3 key, so a brand must be chosen first or
			// the cast chain throws.
			case CarPhoto:// 车辆图片
				// 往图片活动传递品牌
				CellValue carCell = getCellListItem(CellType.CarBrand);
				// The current list is passed only when present, so a first-time pick starts empty.
				DBCarTypeOfCommon carType = (DBCarTypeOfCommon) carCell.cellValue;
				intent = new Intent(EditAgentCarActivity.this, CarPhotoActivity.class);
				intent.putExtra("Key_AutoType3Key", carType.getParentItem().getKey());
				intent.putExtra("formTitleKey", "\u8f66\u8f86\u56fe\u7247\uff0c\u6700\u591a9\u5f20");
				if (curCellValue.cellValue != null) {
					intent.putStringArrayListExtra("imageListKey", (ArrayList<String>) curCellValue.cellValue);
				}
				startActivityForResult(intent, 600);
				break;
			case CarMemo:// 备注编辑
				CellValue oldCell = getCellListItem(CellType.CarMemo);
				intent = new Intent(EditAgentCarActivity.this, AgentEditDetailsActivity.class);
				if (oldCell.cellValue != null) {
					intent.putExtra("carMemoContent", oldCell.cellValue.toString());
					startActivityForResult(intent, 800);
				} else {
					intent.putExtra("carMemoContent", "");
					startActivityForResult(intent, 800);
				}
				break;
			// Same flow as arrival time. An empty entry clears the value so that "location" is not
			// sent.
			case CarLocation: // 车辆所在地
				String defStr;
				if (curCellValue.cellValue != null) {
					defStr = curCellValue.cellValue.toString();
				} else {
					defStr = "";
				}
				DialogTools.textDialog(EditAgentCarActivity.this, -1, "\u8f66\u8f86\u6240\u5728\u5730", defStr, 3, -1, new OnFinishListener() {
					@Override
					public void onFinish(View v, String text) {
						if (TextUtils.isEmpty(text)) {
							curCellValue.cellValue = null;
						} else {
							curCellValue.cellValue = text;
						}
						listAdpter.notifyDataSetChanged();
					}
				});
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 创建列表适配器
	 */
	private PinnedSectionListAdapter listAdpter = new PinnedSectionListAdapter() {
		// Four view types: 0 title and value, 1 group separator, 2 photo thumbnails, 3 memo.
		// getItemViewType must agree with the layouts inflated in getView, because recycled views
		// are matched by type.
		@Override
		public int getViewTypeCount() {
			return 4;
		}

		// Example: a photo cell with no list is type 0 and uses the title/value layout; once it
		// holds a list it becomes type 2 and uses the thumbnail layout.
		@Override
		public int getItemViewType(int position) {
			int viewType = 0;
			switch (cellList.get(position).cellType) {
			case CarSource:
			case CarZone:
			case CarBrand:
			case CarSetting:
			case CarPrice:
			case CarSettingPrice:
			case CarColor:
			case CarInteriorColor:
			case CarArrivalTime:
			case CarProcedures:
			case CarType:
			case CarVIM:
			case CarLocation:
				viewType = 0;
				break;

			case Group:
				viewType = 1;
				break;
			// The photo cell changes type with its value, so the adapter needs
			// notifyDataSetChanged after every photo change.
			case CarPhoto:
				if (cellList.get(position).cellValue != null) {
					viewType = 2;
				} else {
					viewType = 0;
				}
				break;
			case CarMemo:
				viewType = 3;
				break;
			default:
				break;
			}
			return viewType;
		}

		// getItem and getItemId are placeholders. Click handling reads cellList directly.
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
			return cellList.size();
		}

		// A recycled convertView already has the layout for this row's view type, so the layout is
		// chosen only when convertView is null.
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			CellValue cellValue = cellList.get(position);
			// The layout choice repeats the mapping in getItemViewType: memo detail, photo value
			// or images, group, and title/value for the rest.
			if (convertView == null) {
				if (cellValue.cellType == CellType.CarMemo) {
					convertView = mInflater.inflate(R.layout.layout_cell_titledetail, null);
				} else if (cellValue.cellType == CellType.CarPhoto) {
					if (cellList.get(position).cellValue == null) {
						convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
					} else {
						convertView = mInflater.inflate(R.layout.layout_cell_titleimages, null);
					}
				} else if (cellValue.cellType == CellType.Group) {
					convertView = mInflater.inflate(R.layout.layout_cell_group, null);
				} else {
					convertView = mInflater.inflate(R.layout.layout_cell_titlevalue, null);
				}
			}
			// Every layout is assumed to have textViewTitle. A title of 0, as on groups, shows
			// blank text instead of looking up resource id 0.
			TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			if (cellValue.cellTitle == 0) {
				textViewTitle.setText("");
			} else {
				textViewTitle.setText(cellValue.cellTitle);
			}

			// These views may be absent in some layouts. Only the default branch below uses
			// imageView and textViewTip, and it assumes the title/value layout has them.
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
			TextView textViewTip = (TextView) convertView.findViewById(R.id.textViewState);

			switch (cellList.get(position).cellType) {
			case CarPhoto:
				if (cellList.get(position).cellValue == null) {

				} else {
					ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
					ImageView imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
					ImageView imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
					ImageView imageView4 = (ImageView) convertView.findViewById(R.id.imageView4);

					// All four thumbnails are hidden first so that a recycled row does not keep
					// images from an earlier bind. Then one is shown per list entry, up to four.
					// Example: a list of 6 shows four, and a list of 2 shows imageView1 and
					// imageView2.
					if (imageView1 != null) {
						imageView1.setVisibility(View.GONE);
					}
					if (imageView2 != null) {
						imageView2.setVisibility(View.GONE);
					}
					if (imageView3 != null) {
						imageView3.setVisibility(View.GONE);
					}
					if (imageView4 != null) {
						imageView4.setVisibility(View.GONE);
					}
					// This check repeats the enclosing else condition.
					if (cellValue.cellValue != null) {
						List<String> imageList = (List<String>) cellValue.cellValue;
						if (imageList.size() >= 1 && imageView1 != null) {
							imageView1.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(0)),
									imageView1, getDefaultImageOptions(R.drawable.defaultpersonlogo));
						}
						if (imageList.size() >= 2 && imageView2 != null) {
							imageView2.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(1)),
									imageView2, getDefaultImageOptions(R.drawable.defaultpersonlogo));
						}
						if (imageList.size() >= 3 && imageView3 != null) {
							imageView3.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(2)),
									imageView3, getDefaultImageOptions(R.drawable.defaultpersonlogo));
						}
						if (imageList.size() >= 4 && imageView4 != null) {
							imageView4.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(imageList.get(3)),
									imageView4, getDefaultImageOptions(R.drawable.defaultpersonlogo));
						}
					}
				}
				break;
			case Group:
				break;
			case CarMemo:
				if (cellValue.cellValue != null) {
					textViewDetails.setText(cellValue.cellValue.toString());
				} else {
					textViewDetails.setText("");
				}
				break;
			default:
				// Tip text and icon start hidden for every title/value row. Only the price row
				// shows the tip again.
				textViewTip.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				switch (cellList.get(position).cellType) {
				case CarSource:
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						textViewDetails.setText(((BeanCarSourceItem) cellValue.cellValue).getCnName());
					}
					break;
				// Type 0 shows the in-stock label and any other number shows the futures label.
				case CarType: {
					imageView = (ImageView) convertView.findViewById(R.id.imageView);
					imageView.setVisibility(View.GONE);
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						if (Integer.valueOf(cellValue.cellValue.toString()).intValue() == 0) {
							textViewDetails.setText(R.string.releasenewcar_cartype_xianchetitle);
						} else {
							textViewDetails.setText(R.string.releasenewcar_cartype_qihuotitle);
						}
					}
				}
					break;
				case CarBrand:
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						// Brand text is set only once a source cell has a value. Otherwise the
						// text already in the recycled view stays.
						if (getCellListItem(CellType.CarSource).cellValue != null) {

							// For supply areas 0 and 1 a second line, price_zhidao_text, is
							// formatted with the brand item's price.
							if (mCarInfo.getSupplyTypeArea() != 0
									&& mCarInfo.getSupplyTypeArea() != 1) {
								textViewDetails.setText(((DBCarTypeOfCommon) cellValue.cellValue).getCnName());
							} else {
								textViewDetails.setText(((DBCarTypeOfCommon) cellValue.cellValue).getCnName()
										+ "\n"
										+ String.format(
												getResources().getString(R.string.price_zhidao_text),
												((DBCarTypeOfCommon) cellValue.cellValue).getPrice()));
							}
						}
					}
					break;
				case CarZone:
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						textViewDetails.setText(((BeanCityCodeItem) cellValue.cellValue).getCnName());
					}
					break;
				// The red unit tip is shown whenever a price exists, and its text is replaced by
				// the discount unit for type 1.
				case CarPrice: {
					if (cellValue.cellValue != null) {
						textViewTip.setText(R.string.releasenewcar_price_unit);// 单位提示文字
						textViewTip.setVisibility(View.VISIBLE);
						textViewTip.setTextColor(getResources().getColor(R.color.red));
						BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) cellValue.cellValue;
						// Price types: 1 and 2 use price_down_text, 3 uses price_up_text, and
						// anything else, including 4 from manual entry, shows the raw number.
						switch (mPriceType.getPriceType()) {
						case 1:
							textViewDetails.setText(String.format(getResources().getString(R.string.price_down_text),
									mPriceType.getPriceRel()));
							textViewTip.setText(R.string.releasenewcar_price_youhuidianshu_unit);
							break;
						case 2:
							textViewDetails.setText(String.format(getResources().getString(R.string.price_down_text),
									mPriceType.getPriceRel()));
							break;
						case 3:
							textViewDetails.setText(String.format(getResources().getString(R.string.price_up_text),
									mPriceType.getPriceRel()));
							break;
						default:
							textViewDetails.setText(String.valueOf(mPriceType.getPriceRel()));
							break;
						}
					} else {
						// Looks up the price cell from cellListSource. It is the same object as
						// the row, so its value is also null and the text is cleared.
						cellValue = getCellListItem(CellType.CarPrice);
						if (cellValue.cellValue == null) {
							textViewDetails.setText("");
						} else {
							// 单位提示文字
							textViewTip.setText(R.string.releasenewcar_price_unit);
							textViewTip.setVisibility(View.VISIBLE);
							textViewTip.setTextColor(getResources().getColor(R.color.red));
							BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) cellValue.cellValue;
							switch (mPriceType.getPriceType()) {
							case 1:
								textViewDetails.setText(String.format(getResources().getString(R.string.price_down_text),
										mPriceType.getPriceRel()));
								textViewTip.setText(R.string.releasenewcar_price_youhuidianshu_unit);
								break;
							case 2:
								textViewDetails.setText(String.format(getResources().getString(R.string.price_down_text),
										mPriceType.getPriceRel()));
								break;
							case 3:
								textViewDetails.setText(String.format(getResources().getString(R.string.price_up_text),
										mPriceType.getPriceRel()));
								break;
							default:
								textViewDetails.setText(String.valueOf(mPriceType.getPriceRel()));
								break;
							}
						}
					}
				}
					break;
				case CarSetting: // 车辆配置
					if (cellValue.cellValue != null) {
						textViewDetails.setText(cellValue.cellValue.toString());
					} else {
						textViewDetails.setText("");
					}
					break;
				// When the row's value is null, nothing is written, so a recycled row keeps its
				// earlier text.
				case CarProcedures:
					if (cellValue.cellValue == null) {
						cellValue = getCellListItem(CellType.CarProcedures);
						if (cellValue.cellValue != null) {
							textViewDetails.setText(cellValue.cellValue.toString());
						}
					} else {
						textViewDetails.setText(cellValue.cellValue.toString());
					}
					break;
				case CarArrivalTime:
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						textViewDetails.setText(cellValue.cellValue.toString());
					}
					break;
				case CarLocation:
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						textViewDetails.setText(cellValue.cellValue.toString());
					}
					break;
				default:
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						textViewDetails.setText(cellValue.cellValue.toString());
					}
					break;
				}
				break;
			}
			// The more arrow shows on tappable rows. INVISIBLE keeps its space so that values stay
			// aligned across rows.
			ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);
			if (imageViewMore != null) {
				switch (cellValue.cellType) {
				case CarZone:
				case CarSettingPrice:
				case CarPrice:
				case CarVIM:
				case CarSetting:
				case CarProcedures:
				case CarArrivalTime:
				case CarPhoto:
				case CarMemo:
				case CarLocation:
					imageViewMore.setVisibility(View.VISIBLE);
					break;
				default:
					imageViewMore.setVisibility(View.INVISIBLE);
					break;
				}
			}
			return convertView;
		}
	};

	/*
	 * 保存cell的值
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Thirteen cell values are saved under their type names. Location and setting price are
		// not among them. Each value is cast to Serializable, which holds for the classes listed
		// on CellValue.cellValue.
		super.onSaveInstanceState(outState);

		// A null value is stored as null and restores as null.
		outState.putSerializable("CarSource", (Serializable) getCellListItem(CellType.CarSource).cellValue);
		outState.putSerializable("CarType", (Serializable) getCellListItem(CellType.CarType).cellValue);
		outState.putSerializable("CarBrand", (Serializable) getCellListItem(CellType.CarBrand).cellValue);
		outState.putSerializable("CarZone", (Serializable) getCellListItem(CellType.CarZone).cellValue);
		outState.putSerializable("CarColor", (Serializable) getCellListItem(CellType.CarColor).cellValue);
		outState.putSerializable("CarInteriorColor", (Serializable) getCellListItem(CellType.CarInteriorColor).cellValue);
		outState.putSerializable("CarVIM", (Serializable) getCellListItem(CellType.CarVIM).cellValue);
		outState.putSerializable("CarProcedures", (Serializable) getCellListItem(CellType.CarProcedures).cellValue);
		outState.putSerializable("CarArrivalTime", (Serializable) getCellListItem(CellType.CarArrivalTime).cellValue);

		outState.putSerializable("CarPrice", (Serializable) getCellListItem(CellType.CarPrice).cellValue);

		outState.putSerializable("CarSetting", (Serializable) getCellListItem(CellType.CarSetting).cellValue);

		outState.putSerializable("CarPhoto", (Serializable) getCellListItem(CellType.CarPhoto).cellValue);
		outState.putSerializable("CarMemo", (Serializable) getCellListItem(CellType.CarMemo).cellValue);
	}

	/*
	 * 重新复制cell集合
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, which has already built the cells and sent a new details
		// request, so a later response can overwrite these restored values through
		// refreshHttpData.
		super.onRestoreInstanceState(savedInstanceState);
		CellValue cellValue;
		// Values are put back into the existing cells by type, so the lists and adapter keep their
		// identity.
		cellValue = getCellListItem(CellType.CarSource);
		cellValue.cellValue = savedInstanceState.getSerializable("CarSource");
		cellValue = getCellListItem(CellType.CarType);
		cellValue.cellValue = savedInstanceState.getSerializable("CarType");
		cellValue = getCellListItem(CellType.CarBrand);
		cellValue.cellValue = savedInstanceState.getSerializable("CarBrand");
		cellValue = getCellListItem(CellType.CarZone);
		cellValue.cellValue = savedInstanceState.getSerializable("CarZone");
		cellValue = getCellListItem(CellType.CarColor);
		cellValue.cellValue = savedInstanceState.getSerializable("CarColor");
		cellValue = getCellListItem(CellType.CarInteriorColor);
		cellValue.cellValue = savedInstanceState.getSerializable("CarInteriorColor");
		cellValue = getCellListItem(CellType.CarPrice);
		cellValue.cellValue = savedInstanceState.getSerializable("CarPrice");
		cellValue = getCellListItem(CellType.CarVIM);
		cellValue.cellValue = savedInstanceState.getSerializable("CarVIM");
		cellValue = getCellListItem(CellType.CarSetting);
		cellValue.cellValue = savedInstanceState.getSerializable("CarSetting");
		cellValue = getCellListItem(CellType.CarProcedures);
		cellValue.cellValue = savedInstanceState.getSerializable("CarProcedures");
		cellValue = getCellListItem(CellType.CarArrivalTime);
		cellValue.cellValue = savedInstanceState.getSerializable("CarArrivalTime");
		cellValue = getCellListItem(CellType.CarPhoto);
		cellValue.cellValue = savedInstanceState.getSerializable("CarPhoto");
		cellValue = getCellListItem(CellType.CarMemo);
		cellValue.cellValue = savedInstanceState.getSerializable("CarMemo");

		// Visibility is rebuilt only when a source was saved. Otherwise the list keeps the
		// visibility that onCreate built.
		BeanCarSourceItem carSource = (BeanCarSourceItem) getCellListItem(CellType.CarSource).cellValue;
		if (carSource != null) {
			int intFutures = 0;
			cellValue = getCellListItem(CellType.CarType);
			if (cellValue.cellValue != null) {
				intFutures = Integer.valueOf(cellValue.cellValue.toString());
			}
			// Futures comes from the saved type, parsed through toString, and defaults to 0 when
			// the type is null.
			resetVisibleCellList(carSource.getSupplyTypeArea(), intFutures);
			createVisibleCellList();
			listAdpter.notifyDataSetChanged();
		}
	}

	/*
	 * 枚举调用数据
	 */
	private static enum CellType {
		/**
		 * The order of the constants is not used for positions, since row order comes from
		 * createCellList. Group marks a separator row.
		 */
		CarSource, CarType, CarBrand, CarZone, CarColor, CarInteriorColor, CarSettingPrice, CarPrice, CarVIM, CarSetting, CarProcedures, CarArrivalTime, CarPhoto, CarMemo, CarLocation, Group
	};

	/*
	 * 照片添加时用BASE64编码处理
	 */
	public static String encodeBase64File(String path) throws Exception {
		// A path shorter than four characters makes substring throw. postFormData catches it and
		// drops that photo.
		if (!path.substring(0, 4).equalsIgnoreCase("http")) {
			String pathFile = path.replaceFirst("file://", "");
			File file = new File(pathFile);
			FileInputStream inputFile = new FileInputStream(file);
			// The buffer is sized from file.length() and cast to int. The stream is closed only if
			// read does not throw.
			byte[] buffer = new byte[(int) file.length()];
			inputFile.read(buffer);
			inputFile.close();
			// Base64.DEFAULT wraps the output into lines, so the returned text contains newline
			// characters.
			return Base64.encodeToString(buffer, Base64.DEFAULT);
		} else {
			// URLs are returned unchanged, matching the url branch in postFormData.
			return path;
		}
	}
}
