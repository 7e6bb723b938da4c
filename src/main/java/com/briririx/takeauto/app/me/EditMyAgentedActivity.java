/*
 * Loads one agent-listed car record from the server, shows its fields as an editable sectioned
 * list, and posts the edited fields back as an update. onCreate reads the record key from the
 * intent and starts the load; the response reaches refreshHttpData on the UI thread, which
 * rebuilds the row definitions in cellListSource, copies the server fields into them and derives
 * the visible rows in cellList. The adapter and the click listener read only cellList, while
 * editors and pickers write their results into cells that getCellListItem finds by CellType. The
 * record's area and the CarType value decide which rows are shown. Saving asks for confirmation,
 * postFormData sends every visible cell that has a post key and a value, and postHttpDataFinish
 * reports the outcome and closes the screen.
 */
package com.briririx.takeauto.app.me;

import android.app.Activity;
import android.content.Intent;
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
import com.briririx.takeauto.app.companystorage.AgentEditDetailsActivity;
import com.briririx.takeauto.app.companystorage.AreaType;
import com.briririx.takeauto.app.companystorage.EditAgentedCarVIMActivity;
import com.briririx.takeauto.app.companystorage.PriceTypeEditActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanCarSourceItem;
import com.briririx.takeauto.bean.BeanCityCodeItem;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.bean.BeanPriceTypeItem;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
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
 * Form state lives in CellValue objects rather than in views, so every notifyDataSetChanged
 * rebuilds the rows from those objects.
 */
public class EditMyAgentedActivity extends BaseFormActivity {


	/**
	 * Identifies one form row. getCellListItem looks cells up by this type, and createCellList
	 * adds each non-Group type exactly once, so a type maps to a single cell.
	 */
	private enum CellType {
		CarSource, /** 车源信息 */
		CarType, /** 车源类型 */
		CarBrand, /** 车源品牌 */
		CarZone,/** 车辆所在地 国内用 */
		CarColor, /** 车身颜色 */
		CarInteriorColor, /** 车内饰颜色 */
		CarSettingPrice, /** 签单底价,签单填写价格,国内用 */
		CarPrice, /** 出货价格 */
		CarVIM, /** 车架号 */
		CarSetting, /** 配置芳案 */
		CarProcedures, /** 手续 */
		CarArrivalTime,/** 到港时间 */
		CarPhoto, /** 照片 */
		CarMemo, /** 备注 */
		CarLocation,/** 车辆所在地 国外用 */
		/**
		 * Section separator row with no title or value; the adapter gives it its own view type,
		 * and createVisibleCellList drops a Group that would directly follow another visible
		 * Group.
		 */
		Group
	}

	/**
	 * One row's definition plus its current value. The runtime type of cellValue depends on
	 * cellType: BeanCarSourceItem for CarSource, DBCarTypeOfCommon for CarBrand, BeanCityCodeItem
	 * for CarZone, BeanPriceTypeItem for CarPrice, a list of path strings for CarPhoto, an
	 * int-like value for CarType, and mostly plain text for the rest.
	 */
	private class CellValue implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Every constructor starts a cell as visible with plain text input; fields it does not set
		 * stay 0 or null, and a zero cellTitle makes the adapter show an empty title.
		 */
		public CellValue(CellType type) {
			cellType = type;
			isVisible = true;
			inputType = InputType.TYPE_CLASS_TEXT;
		}

		public CellValue(CellType type, int titleid) {
			cellType = type;
			cellTitle = titleid;
			isVisible = true;
			inputType = InputType.TYPE_CLASS_TEXT;
		}
		
		public void setVisible(boolean visible){
			isVisible=visible;
		}

		/**
		 * Stores the third argument as a hint resource id and leaves postKey null, so a cell built
		 * this way is skipped by postFormData.
		 */
		public CellValue(CellType type, int titleid, int hint) {
			cellType = type;
			cellTitle = titleid;
			editHint = hint;
			isVisible = true;
			inputType = InputType.TYPE_CLASS_TEXT;
		}

		/**
		 * The string argument becomes postKey, the request field name that postFormData uses for
		 * this cell's value.
		 */
		public CellValue(CellType type, int titleid, String hint) {
			cellType = type;
			cellTitle = titleid;
			postKey = hint;
			isVisible = true;
			inputType = InputType.TYPE_CLASS_TEXT;
		}

		public CellType cellType;
		public int cellTitle;
		/**
		 * Current value; null means unset, and postFormData skips null cells.
		 */
		public Object cellValue;
		/**
		 * Read by createVisibleCellList to decide whether this cell enters cellList; changing it
		 * has no effect on screen until cellList is rebuilt.
		 */
		public boolean isVisible;
		public int inputType;
		/**
		 * Title resource for the text dialog that showDefaultDialog opens for this cell.
		 */
		public int editTitle;
		public int editHint;
		/**
		 * Cells without a post key, such as CarType and the two colour cells, are never sent by
		 * postFormData even when they hold a value.
		 */
		public String postKey;
	}

	/**
	 * Intent extra carrying a serialized BeanCarInfoDetails; it is replaced once the server
	 * response arrives.
	 */
	public final static String Key_CarItem = "carItemKey";
	/**
	 * Intent extra carrying the record key that searchHttpData sends as "key" in the load request.
	 */
	public final static String Key_JsonAgentKey = "jsonKey";

	/**
	 * Visible rows in display order; the adapter and the click listener index this list by
	 * position, so it must be rebuilt through createVisibleCellList whenever visibility changes.
	 */
	private List<CellValue> cellList = new ArrayList<CellValue>();
	private BeanCarInfoDetails mCarInfo;
	private String agent_autoKey;
	/**
	 * Full ordered set of row definitions. cellList holds the same CellValue objects, so a value
	 * written through either list is seen by both, and resetCellListValue relies on this order
	 * when it clears from a fixed index.
	 */
	private List<CellValue> cellListSource = new ArrayList<CellValue>();
	/**
	 * details posts the update and getDetails loads the record; each has its own completion
	 * callback, which leads to postHttpDataFinish or refreshHttpData.
	 */
	private HttpJsonDomain details, getDetails;
	private PinnedSectionListView listView;
	private LayoutInflater mInflater;
	/**
	 * Image paths returned by the VIN editor (request 1000); they are handed back to that editor
	 * on the next open and are not sent by postFormData.
	 */
	private ArrayList<String> vimImageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity);
		mInflater = LayoutInflater.from(this);
		// Until refreshHttpData replaces it with the server copy, this intent value is the record
		// the screen knows about.
		mCarInfo = (BeanCarInfoDetails) getIntent().getSerializableExtra(
				Key_CarItem);
		agent_autoKey = getIntent().getStringExtra(Key_JsonAgentKey);

		// Pull-to-refresh is turned off; the record is loaded once, by the searchHttpData call at
		// the end of onCreate.
		setIsPullEnabled(false);
		setInitPullHeaderView();
		setFormTitle(R.string.carmanager_updatedaili_formtitle);
		// 返回按钮
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		// 保存按钮
		setRightButtonVisible(View.VISIBLE);
		setRightButtonText(R.string.carmanager_release_savetitle);
		// Save opens a confirmation dialog, and only its confirm button calls postFormData.
		setRightButtonOnClickListen(new OnClickListener() {

			@Override
			public void onClick(View v) {
					int msg = R.string.carinfo_message_daili_release;

					DialogTools.alertDialog(EditMyAgentedActivity.this, msg,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									postFormData();
								}
							}, null);

			}
		});

		// The completion callback hands off to the UI thread because postHttpDataFinish hides the
		// progress and shows dialogs, which Android allows only on the main thread.
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean issucess, HttpJsonDomain domain) {
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						postHttpDataFinish();
					}
				};
				runOnUiThread(runnable);
			}
		});

		// The load result is handled on the UI thread, since refreshHttpData rebuilds the cell
		// lists that the adapter reads during layout.
		getDetails = new HttpJsonDomain(this, new HttpJsonDomainListener() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean issucess, HttpJsonDomain domain) {
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(runnable);
			}
		});

		listView = (PinnedSectionListView) findViewById(R.id.listView);
		// A cache colour hint of 0 is transparent, so scrolling does not paint a solid background
		// behind the white rows.
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listItemClick);
		// The adapter is set before any data exists; cellList is still empty here, so getCount
		// returns 0 until refreshHttpData fills it.
		listView.setAdapter(listAdpter);
		// Starts the load at once; the form stays empty until refreshHttpData runs.
		searchHttpData(true);
	}

	@Override
	protected void searchHttpData(boolean isshow) {
		super.searchHttpData(isshow);
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("key", agent_autoKey);
		getDetails.postData(URLManager.getURL(URLManager.URL_LoadAgent2),
				params);
	}

	public static String encodeBase64File(String path) throws Exception {
		if (!path.substring(0, 4).equalsIgnoreCase("http")) {
			String pathFile = path.replaceFirst("file://", "");
			File file = new File(pathFile);
			FileInputStream inputFile = new FileInputStream(file);
			// The buffer is sized from the file length cast to int, and a single read fills it.
			byte[] buffer = new byte[(int) file.length()];
			inputFile.read(buffer);
			inputFile.close();
			path = Base64.encodeToString(buffer, android.util.Base64.DEFAULT);
		}
		return path;
	}

	/**
	 * Builds the update from cellList, so only visible cells contribute, and a hidden cell is not
	 * sent even when it holds a value. Identity and record keys are added last and the request is
	 * posted as JSON. The progress shown here stays up until postHttpDataFinish hides it.
	 */
	private void postFormData() {
		ProgressShow(R.string.baseform_progress_waittip);
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);

		for (int i = 0; i < cellList.size(); i++) {
			// Cells without a post key or without a value are skipped; this removes the Group rows
			// and any cell cleared by resetCellListValue or by an empty dialog entry.
			if (TextUtils.isEmpty(cellList.get(i).postKey)
					|| cellList.get(i).cellValue == null)
				continue;

			switch (cellList.get(i).cellType) {
			case CarSource: // 车源信息
				BeanCarSourceItem carSource = (BeanCarSourceItem) cellList
						.get(i).cellValue;
				params.put(cellList.get(i).postKey, carSource.getKey());
				break;
			// Instead of its own post key, the brand sends the model name plus three ancestor keys
			// found by walking getParentItem: the parent gives autoType3Key, the grandparent
			// autoType2Key and the great-grandparent autoType1Key. refreshHttpData builds exactly
			// this three-level chain, and a brand set from request 200 needs the same depth for
			// the walk to succeed.
			case CarBrand:// 车源品牌
				DBCarTypeOfCommon carType = (DBCarTypeOfCommon) cellList.get(i).cellValue;
				params.put("autoType", carType.getCnName());
				params.put("autoType3Key", carType.getParentItem().getKey());
				params.put("autoType2Key", carType.getParentItem()
						.getParentItem().getKey());
				params.put("autoType1Key", carType.getParentItem()
						.getParentItem().getParentItem().getKey());

				// The brand case also sends the setting-price value as priceReference; the
				// CarPrice case and a visible CarSettingPrice cell write the same key later in the
				// loop.
				if (getCellListItem(CellType.CarSettingPrice).cellValue != null) {
					params.put("priceReference",
							getCellListItem(CellType.CarSettingPrice).cellValue);
				}
				break;
			// Sends only the selected city's key under the cell's post key ("zoneKey").
			case CarZone: // 车辆所在地，国内
				BeanCityCodeItem cityItem = (BeanCityCodeItem) cellList.get(i).cellValue;
				params.put(cellList.get(i).postKey, cityItem.getKey());
				break;
			// Price is sent as priceType and priceRel from its BeanPriceTypeItem rather than under
			// its own post key. When a setting price exists, priceReference and referenceType 1
			// are added too. A value typed into showDefaultDialog arrives here as priceType 4, for
			// example with priceRel 25.5.
			case CarPrice:// 出货价格
				CellValue Value = getCellListItem(CellType.CarSettingPrice);

				if (Value.cellValue != null) {
					params.put("priceReference", Value.cellValue);
					params.put("referenceType", 1);
					BeanPriceTypeItem priceType = (BeanPriceTypeItem) cellList
							.get(i).cellValue;
					params.put("priceType", priceType.getPriceType());
					params.put("priceRel", priceType.getPriceRel());
				} else {
					BeanPriceTypeItem priceType = (BeanPriceTypeItem) cellList
							.get(i).cellValue;
					params.put("priceType", priceType.getPriceType());
					params.put("priceRel", priceType.getPriceRel());
				}
				break;
			// Photos become a JSON array text built by hand: a remote entry becomes {url:"…"} and
			// a local one {contents:"<Base64>"}, so one remote plus one local path yield
			// [{url:"…"},{contents:"…"}]. The keys are unquoted, which the org.json parser
			// accepts.
			case CarPhoto: // 车辆照片
				try {
					@SuppressWarnings("unchecked")
					List<String> CarPhoto = (List<String>) cellList.get(i).cellValue;
					StringBuilder valueBuilder = new StringBuilder();
					valueBuilder.append("[");
					for (int j = 0; j < CarPhoto.size(); j++) {
						// mark is the length before this entry. A value above 1 means something
						// already follows "[", so a comma is needed. If the entry fails,
						// setLength(mark) removes the comma and the partial entry together, and
						// only that photo is lost.
						int mark = valueBuilder.length();
						try {
							if (mark > 1) {
								valueBuilder.append(",");
							}
							valueBuilder.append("{");

							// Remote paths are sent as URLs. Any other path is encoded from disk,
							// and a path shorter than four characters throws here, which drops the
							// entry through the inner catch.
							if (CarPhoto.get(j).substring(0, 4)
									.equalsIgnoreCase("http")) {
								valueBuilder.append("url:\"");
								valueBuilder.append(CarPhoto.get(j));
							} else {
								String fileBase64 = encodeBase64File(CarPhoto
										.get(j));
								valueBuilder.append("contents:\"");
								valueBuilder.append(fileBase64);
							}

							valueBuilder.append("\"}");

						} catch (Exception e) {
							valueBuilder.setLength(mark);
						}

					}
					valueBuilder.append("]");
					// Parsing the text into a JSONArray makes the field go out as an array rather
					// than a string; if parsing fails, the outer catch skips the whole photo field
					// while the rest of the form is still posted.
					JSONArray jsonArray = new JSONArray(
							valueBuilder.toString());
					params.put(cellList.get(i).postKey, jsonArray);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// All remaining cells, for example VIN, procedures, configuration, remark, location,
			// arrival text and setting price, are sent as their toString text.
			default:
				params.put(cellList.get(i).postKey, cellList.get(i).cellValue
						.toString());
				break;
			}
		}
		// The record key and supply key come from mCarInfo, so the update targets the record that
		// refreshHttpData loaded.
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("companyKey", SelfPersonInfo.PersonUserEO().getCompanyKey());
		params.put("key", mCarInfo.getKey());
		params.put("supplyKey", mCarInfo.getSupplyKey());
		details.postJson(URLManager.getURL(URLManager.URL_UpdateAgent), params);
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if (checkHttpResponseStatus(getDetails)) {
			// createCellList reads mCarInfo, for the setting price and inside
			// createVisibleCellList, so the assignment has to come before it.
			mCarInfo = getDetails.getBeanObject(BeanCarInfoDetails.class);
			createCellList();

			if (mCarInfo != null) {

				// The source cell is rebuilt from the supply-type fields, because the adapter
				// shows its name and the visibility logic reads its futures and area values.
				BeanCarSourceItem carSource = new BeanCarSourceItem();
				carSource.setKey(mCarInfo.getSupplyTypeKey());
				carSource.setCnName(mCarInfo.getSupplyTypeShow());
				carSource.setFutures(mCarInfo.getSupplyTypeFutures());
				carSource.setSupplyTypeArea(mCarInfo.getSupplyTypeArea());
				getCellListItem(CellType.CarSource).cellValue = carSource;

				// Rebuilds the brand as a chain model, autoType3, autoType2, autoType1, the same
				// shape that postFormData and the VIN and photo launches walk through
				// getParentItem.
				DBCarTypeOfCommon carType = new DBCarTypeOfCommon();
				carType.setCnName(mCarInfo.getAutoType());
				// 如果是国内、期货—指导价
				if (mCarInfo.getSupplyTypeArea() == 0
						|| mCarInfo.getSupplyTypeArea() == 1) {
					// Only areas 0 and 1 carry a guide price, and the adapter prints it under the
					// brand name for those same areas.
					carType.setPrice(mCarInfo.getPriceReference());
				}
				DBCarTypeOfCommon carTypeParent = new DBCarTypeOfCommon();
				carTypeParent.setKey(mCarInfo.getAutoType3Key());
				carTypeParent.setCnName(mCarInfo.getAutoType3Show());
				carType.setParentItem(carTypeParent);

				DBCarTypeOfCommon carTypeParent1 = new DBCarTypeOfCommon();
				carTypeParent1.setKey(mCarInfo.getAutoType2Key());
				carTypeParent1.setCnName(mCarInfo.getAutoType2Show());
				carType.getParentItem().setParentItem(carTypeParent1);

				DBCarTypeOfCommon carTypeParent2 = new DBCarTypeOfCommon();
				carTypeParent2.setKey(mCarInfo.getAutoType1Key());
				carTypeParent2.setCnName(mCarInfo.getAutoType1Show());
				carType.getParentItem().getParentItem()
						.setParentItem(carTypeParent2);
				getCellListItem(CellType.CarBrand).cellValue = carType;
				getCellListItem(CellType.CarColor).cellValue = mCarInfo
						.getColor1();
				getCellListItem(CellType.CarInteriorColor).cellValue = mCarInfo
						.getColor2();
				// 车架号
				if (!TextUtils.isEmpty(mCarInfo.getVin())){
					getCellListItem(CellType.CarVIM).cellValue = mCarInfo.getVin();
				}
				//现车期货
				getCellListItem(CellType.CarType).cellValue = mCarInfo.getType();

				BeanPriceTypeItem priceTypeItem = new BeanPriceTypeItem();
				// The price cell is filled only for a positive price type; otherwise it stays null
				// and its row shows empty text.
				if (mCarInfo.getPriceType() > 0) {
					BeanPriceTypeItem mPriceType = new BeanPriceTypeItem();
					mPriceType.setPriceType(mCarInfo.getPriceType());
					mPriceType.setPriceRel(mCarInfo.getPriceRel());
					getCellListItem(CellType.CarPrice).cellValue = mPriceType;
				}

				// 车辆所在地 国外
				if (!TextUtils.isEmpty(mCarInfo.getLocation())){
					getCellListItem(CellType.CarLocation).cellValue = mCarInfo.getLocation();
				}
				// 车辆所在地
				if (!TextUtils.isEmpty(mCarInfo.getZoneKey())) {
					BeanCityCodeItem cityItem = new BeanCityCodeItem();
					cityItem.setKey(mCarInfo.getZoneKey());
					cityItem.setCnName(mCarInfo.getZoneShow());
					getCellListItem(CellType.CarZone).cellValue = cityItem;
				}
				// 配置
				if (!TextUtils.isEmpty(mCarInfo.getConf())){
					getCellListItem(CellType.CarSetting).cellValue = mCarInfo.getConf();
				}
				// 手续
				if (!TextUtils.isEmpty(mCarInfo.getProce())) {
					getCellListItem(CellType.CarProcedures).cellValue = mCarInfo
							.getProce();
					getCellListItem(CellType.CarProcedures).isVisible=true;
				}else{
					getCellListItem(CellType.CarProcedures).isVisible=true;
				}
				
				// The arrival text is copied when present, and its row is hidden for international
				// areas and when the text is empty.
				if (!TextUtils.isEmpty(mCarInfo.getEtaRemark())){
					getCellListItem(CellType.CarArrivalTime).cellValue = mCarInfo.getEtaRemark();
					
					//下列条件满足，暂时不显示
					if(AreaType.isInter(mCarInfo.getSupplyTypeArea())){
						getCellListItem(CellType.CarArrivalTime).isVisible=false;
					}else{
						getCellListItem(CellType.CarArrivalTime).isVisible=true;
					}
				}else{
					getCellListItem(CellType.CarArrivalTime).isVisible=false;
				}
				
				// 到港时间，暂时隐藏
				if (!TextUtils.isEmpty(mCarInfo.getEtaRemark())){
					getCellListItem(CellType.CarArrivalTime).cellValue = mCarInfo.getEtaRemark();
					getCellListItem(CellType.CarArrivalTime).isVisible=false;
				}else{
					getCellListItem(CellType.CarArrivalTime).isVisible=false;
				}

				// Server images are turned into plain URL strings, which the adapter shows as
				// thumbnails and postFormData sends back as url entries because they start with
				// "http".
				if (mCarInfo.getImgUrlList() != null
						&& mCarInfo.getImgUrlList().size() > 0) {
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < mCarInfo.getImgUrlList().size(); i++) {
						list.add(((BeanImageItem) mCarInfo.getImgUrlList().get(i)).getImgUrl());
					}
					getCellListItem(CellType.CarPhoto).cellValue = list;
				}
				// 备注
				if (!TextUtils.isEmpty(mCarInfo.getRemark())){
					getCellListItem(CellType.CarMemo).cellValue = mCarInfo.getRemark();
				}

				// Recomputes visibility from the source area and the CarType value without
				// clearing any value, then rebuilds the rows and refreshes the list.
				resetCellListValue(CellType.CarType, false);

				// A second rebuild is needed because createVisibleCellList sets the VIN and zone
				// visibility only after it has built cellList; this pass lets those settings take
				// effect.
				createVisibleCellList();
				
			}
		}
	}

	/**
	 * Hides the progress. On success it shows a message whose tap closes the screen; the message
	 * is chosen by whether mCarInfo is null.
	 */
	protected void postHttpDataFinish() {
		ProgressHide();
		if (checkHttpResponseStatus(details)) {
			int msg = (mCarInfo == null ? R.string.releasenewcar_release_success_message
					: R.string.dialog_info_savefinish);

			DialogTools.alertDialog(this, msg, new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Defines row order in three sections, each ending with a Group: source, brand, type and
	 * colours; VIN, procedures, arrival, location and zone; setting price, price, configuration,
	 * photos and memo. resetCellListValue clears by index, so source at 0, brand at 1 and type at
	 * 2 must keep these positions.
	 */
	private void createCellList() {

		// A fresh list drops every earlier cell object, so values typed before a reload are lost
		// and refreshHttpData has to refill them.
		cellListSource = new ArrayList<CellValue>();
		cellListSource.add(new CellValue(CellType.CarSource,
				R.string.releasenewcar_carsource_title));
		CellValue cellValue = new CellValue(CellType.CarBrand,
				R.string.releasenewcar_carbrand_title, "carBrand");
		cellValue.isVisible = true;
		cellListSource.add(cellValue);

		cellListSource.add(new CellValue(CellType.CarType,
				R.string.releasenewcar_cartype_title));

		cellListSource.add(new CellValue(CellType.CarColor,
				R.string.releasenewcar_carcolor_title));
		cellListSource.add(new CellValue(CellType.CarInteriorColor,
				R.string.releasenewcar_carinteriorcolor_title));

		cellListSource.add(new CellValue(CellType.Group));

		cellListSource.add(new CellValue(CellType.CarVIM,
				R.string.releasenewcar_carvim_title, "vin"));
		cellListSource.add(new CellValue(CellType.CarProcedures,
				R.string.releasenewcar_carprocedures_title, "proce"));
		// 到港时间
		CellValue cellValue1 = new CellValue(CellType.CarArrivalTime,
				R.string.releasenewcar_cararrivaltime_title, "etaRemark");
		cellValue1.editTitle = R.string.releasenewcar_cararrivaltime_edittitle;
		cellListSource.add(cellValue1);
		cellListSource.add(new CellValue(CellType.CarLocation,
				R.string.releasenewcar_carlocation_title, "location"));
		cellListSource.add(new CellValue(CellType.CarZone,
				R.string.releasenewcar_carzone_title, "zoneKey"));

		cellListSource.add(new CellValue(CellType.Group));


		CellValue cellValueSettingPrice = new CellValue(
				CellType.CarSettingPrice,
				R.string.releasenewcar_settingprice_title, "priceReference");
		// The setting-price row starts hidden; resetVisibleCellList shows it for matching areas
		// when the brand has no label.
		cellValueSettingPrice.isVisible = false;
		cellValueSettingPrice.editTitle = R.string.releasenewcar_price_edittitle;
		cellValueSettingPrice.inputType = InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL;
		cellListSource.add(cellValueSettingPrice);
		// The setting price is seeded here from the loaded record, since refreshHttpData does not
		// set this cell itself.
		if (mCarInfo != null) {
			cellValueSettingPrice.cellValue = mCarInfo.getPriceReference();
		}
		CellValue cellValuePrice = new CellValue(CellType.CarPrice,
				R.string.releasenewcar_price_title, "price");
		cellValuePrice.editTitle = R.string.releasenewcar_price_edittitle;
		cellValuePrice.inputType = InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL;
		cellListSource.add(cellValuePrice);

		CellValue cellValueSetting = new CellValue(CellType.CarSetting,
				R.string.releasenewcar_carsetting_title, "conf");
		cellValueSetting.isVisible = true;
		cellValueSetting.editTitle = R.string.releasenewcar_carsetting_edittitle;
		cellValueSetting.inputType = InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		cellListSource.add(cellValueSetting);

		cellListSource.add(new CellValue(CellType.CarPhoto,
				R.string.releasenewcar_carphoto_title, "imgFileList"));

		CellValue cellValueCarMemo = new CellValue(CellType.CarMemo,
				R.string.releasenewcar_carmemo_title, "remark");
		cellValueCarMemo.editTitle = R.string.releasenewcar_carmemo_edittitle;
		cellValueCarMemo.inputType = InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		cellListSource.add(cellValueCarMemo);
		cellListSource.add(new CellValue(CellType.Group));

		// Builds the first visible list; createVisibleCellList reads mCarInfo's area, so mCarInfo
		// must already be set.
		createVisibleCellList();
	}

	/**
	 * Only changes visibility flags; callers must rebuild cellList afterwards. Procedures show
	 * only when futures is 0, interior colour is shown in every case, and the area decides VIN,
	 * zone, configuration and setting-price visibility.
	 */
	private void resetVisibleCellList(int area, int futures) {
		boolean fVisible = (futures == 0);
		getCellListItem(CellType.CarProcedures).setVisible(fVisible);
		getCellListItem(CellType.CarProcedures).setVisible(fVisible);
		// 内饰颜色做为公共属性
		getCellListItem(CellType.CarInteriorColor).setVisible(true);
		// The switch has only a default branch, so every area value takes the same path.
		switch (area) {

		default:
			getCellListItem(CellType.CarSetting).setVisible(true);

			// For areas that AreaType.isInter accepts, VIN is hidden and zone shown. The
			// setting-price row is also revealed when AreaType.isAreaType matches 1 or 0 and the
			// chosen brand's label is null.
			if (AreaType.isInter(area)) {
				if (AreaType.isAreaType(area, 1)
						|| AreaType.isAreaType(area, 0)) {
					CellValue cellValue = getCellListItem(CellType.CarBrand);
					if (cellValue.cellValue != null) {

						CellValue Value = getCellListItem(CellType.CarBrand);
						DBCarTypeOfCommon settingValue = (DBCarTypeOfCommon) Value.cellValue;

						if (settingValue.getLabel() == null) {
							cellValue = getCellListItem(CellType.CarSettingPrice);
							cellValue.cellTitle = R.string.releasenewcar_settingprice_title;
							cellValue.editTitle = R.string.releasenewcar_price_edittitle;
							cellValue.isVisible = true;

						}
					}
				}
				CellValue cellValue = getCellListItem(CellType.CarVIM);
				cellValue.isVisible = false;

				getCellListItem(CellType.CarZone).isVisible = true;
			} else {
				// For the remaining areas, VIN and configuration are shown and the zone row is
				// hidden.
				CellValue cellValue = getCellListItem(CellType.CarVIM);
				cellValue.isVisible = true;
				getCellListItem(CellType.CarSetting).isVisible = true;
				getCellListItem(CellType.CarZone).isVisible = false;
			}
			break;
		}
	}

	/**
	 * Recomputes visibility from CarType, then copies the visible source cells into cellList in
	 * order and merges runs of Group rows. For example, if every row between the first two Groups
	 * is hidden, the list gets one separator there instead of two. A Group is also accepted as the
	 * first visible row.
	 */
	private void createVisibleCellList() {
		cellList.clear();
		CellValue preCellValue = null;

		// 现车期货有所变化，显示的内容也有所变化
		CellValue cellValue = getCellListItem(CellType.CarType);
		// CarType is parsed from its string form, so a stored Integer or a numeric string both
		// work, and non-numeric text would throw NumberFormatException. 0 shows location and
		// procedures and hides arrival time; any other number reverses all three.
		if (cellValue.cellValue != null) {

			if (Integer.valueOf(cellValue.cellValue.toString()) == 0) {
				getCellListItem(CellType.CarArrivalTime).isVisible = false;
				getCellListItem(CellType.CarLocation).isVisible = true;
				getCellListItem(CellType.CarProcedures).setVisible(true);
			} else {
				getCellListItem(CellType.CarLocation).isVisible = false;
				getCellListItem(CellType.CarArrivalTime).isVisible = true;
				getCellListItem(CellType.CarProcedures).setVisible(false);
			}
		}

		for (int i = 0; i < cellListSource.size(); i++) {
			if (cellListSource.get(i).isVisible) {
				// A row enters the list unless it is a Group that directly follows another visible
				// Group.
				if (preCellValue == null
						|| cellListSource.get(i).cellType != CellType.Group
						|| (cellListSource.get(i).cellType == CellType.Group && preCellValue.cellType != CellType.Group)) {
					cellList.add(cellListSource.get(i));
				}
				preCellValue = cellListSource.get(i);
			}
		}
		// 车架号和车辆所在地
		if (mCarInfo.getSupplyTypeArea() == 0||mCarInfo.getSupplyTypeArea() == 1) {
			// These flags are set after cellList has been built, so they change the screen only on
			// the next rebuild: areas 0 and 1 hide VIN and show zone, and other areas do the
			// opposite.
			getCellListItem(CellType.CarVIM).setVisible(false);
			getCellListItem(CellType.CarZone).setVisible(true);
		} else {
			getCellListItem(CellType.CarVIM).setVisible(true);
			getCellListItem(CellType.CarZone).setVisible(false);
		}

	}

	/**
	 * Linear search of cellListSource returning the first cell of the given type. It returns null
	 * before createCellList has run, and most callers dereference the result directly.
	 */
	private CellValue getCellListItem(CellType cellType) {
		for (int i = 0; i < cellListSource.size(); i++) {
			if (cellListSource.get(i).cellType == cellType) {
				return cellListSource.get(i);
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				CellValue cellValue = getCellListItem(CellType.CarSource);
				BeanCarSourceItem carSource = (BeanCarSourceItem) data
						.getExtras().getSerializable("resultKey");
				cellValue.cellValue = carSource;
				// A new source clears every value after the kept prefix and recomputes visibility
				// through resetCellListValue, rather than only refreshing the list.
				resetCellListValue(CellType.CarSource);
			}
		} else if (requestCode == 200) {
			if (resultCode == Activity.RESULT_OK) {
				CellValue cellValue = getCellListItem(CellType.CarBrand);
				DBCarTypeOfCommon carType = (DBCarTypeOfCommon) data
						.getExtras().getSerializable("resultKey");
				cellValue.cellValue = carType;
				// The remaining results only redraw the list; visibility is not recomputed, so a
				// new brand changes the setting-price row only at the next reset.
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 300) {
			if (resultCode == Activity.RESULT_OK) {
				CellValue cellValue = getCellListItem(CellType.CarColor);
				cellValue.cellValue = data.getStringExtra("resultKey");
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 400) {
			if (resultCode == Activity.RESULT_OK) {
				CellValue cellValue = getCellListItem(CellType.CarInteriorColor);
				cellValue.cellValue = data.getStringExtra("resultKey");
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 500) {
			if (resultCode == Activity.RESULT_OK) {
				CellValue cellValue = getCellListItem(CellType.CarZone);
				cellValue.cellValue = (Serializable) data
						.getSerializableExtra("resultKey");
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 600) {
			if (resultCode == Activity.RESULT_OK) {

				CellValue cellValue = getCellListItem(CellType.CarPhoto);
				// Replaces the photo list wholesale; when the cell was null before, its row
				// switches from the plain layout to the thumbnail layout through getItemViewType.
				cellValue.cellValue = data.getStringArrayListExtra("resultKey");
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 700) {
			if (resultCode == Activity.RESULT_OK) {
				CellValue cellValue = getCellListItem(CellType.CarPrice);
				cellValue.cellValue = data
						.getSerializableExtra("Key_ResultPriceType");
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 800) {
			if (resultCode == Activity.RESULT_OK) {
				CellValue cellValue = getCellListItem(CellType.CarMemo);
				cellValue.cellValue = data.getStringExtra("carMemoContent");
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 900) {
			if (resultCode == Activity.RESULT_OK) {
				CellValue cellValue = getCellListItem(CellType.CarSetting);
				cellValue.cellValue = data.getStringExtra("carMemoContent");
				listAdpter.notifyDataSetChanged();
			}
		} else if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {

				CellValue cellValue = getCellListItem(CellType.CarVIM);
				cellValue.cellValue = data
						.getStringExtra("Key_CarVIMContent");
				Log.e("", "value=" + data.getStringExtra("Key_CarVIMContent"));
				Log.e("", "value===" + cellValue.cellValue);
				// VIN images are kept outside the cells, only to be handed back to the VIN editor.
				vimImageList = data
						.getStringArrayListExtra("imageListKey");
				listAdpter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 将值重新置空，使选择之后后重新填录
	 */
	private void resetCellListValue(CellType cellType) {

		// Clearing variant, used when a new car source is chosen.
		resetCellListValue(cellType, true);
	}

	/**
	 * 将值重新置空，使选择之后后重新填录
	 */
	private void resetCellListValue(CellType cellType, boolean isClear) {

		// Clears every value in cellListSource from intStartIndex on, when isClear is true, then
		// rebuilds and redraws the list. Types other than CarSource and CarType keep index 1 and
		// leave visibility unchanged. For example, choosing a futures source clears index 2
		// onward, so CarType, the colours and everything below become empty while the source and
		// brand remain.
		int intStartIndex = 1;

		CellValue csCell = getCellListItem(CellType.CarSource);
		CellValue carCel = getCellListItem(CellType.CarType);

		// Both cases read the source cell, so it must hold a BeanCarSourceItem before this is
		// called with CarSource or CarType.
		switch (cellType) {
		case CarSource:
			BeanCarSourceItem carSource = (BeanCarSourceItem) csCell.cellValue;

			// 将车源类型＝0－现车，升级时存在此字段－期货
			if (carSource.getFutures() == 0) {

				// A source with futures 0 forces CarType to 0 and keeps it by starting the clear
				// at index 3; other sources start at 2, which also clears CarType.
				carCel.cellValue = 0;
				intStartIndex = 3;
			} else {
				intStartIndex = 2;
			}

			resetVisibleCellList(carSource.getSupplyTypeArea(), 0);
			break;
		// Keeps the source, brand and type values and recomputes visibility from the source area
		// and the current CarType, treated as 0 when unset.
		case CarType:
			carSource = (BeanCarSourceItem) csCell.cellValue;
			intStartIndex = 3;
			int intFutures = 0;
			if (carCel.cellValue != null) {
				intFutures = Integer.valueOf(carCel.cellValue.toString());
			}

			resetVisibleCellList(carSource.getSupplyTypeArea(), intFutures);
			break;
		}

		// With isClear false only visibility changes, as when refreshHttpData needs the server
		// values kept.
		if (isClear) {
			for (int i = intStartIndex; i < cellListSource.size(); i++) {
				cellListSource.get(i).cellValue = null;
			}

		}
		createVisibleCellList();
		listAdpter.notifyDataSetChanged();
	}

	/**
	 * Opens the editor for the tapped row. Source, brand, type, colour and Group rows fall through
	 * to default and do nothing.
	 */
	private OnItemClickListener listItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// position indexes cellList, which is valid because the adapter reports cellList's
			// size as its count.
			final CellValue curCellValue = cellList.get(position);
			switch (curCellValue.cellType) {
			case CarZone:// 区域
				Intent intent = new Intent(EditMyAgentedActivity.this,
						CitySelectedActivity.class);
				startActivityForResult(intent, 500);
				break;
			case CarLocation:// 车辆所在地
				// Location is edited inline; an empty entry sets the value to null, so
				// postFormData leaves the field out.
				String defStr3 = "";
				if (curCellValue.cellValue != null) {
					defStr3 = curCellValue.cellValue.toString();
				}
				DialogTools.textDialog(EditMyAgentedActivity.this, -1, "车辆所在地",
						defStr3, 3, -1, new OnFinishListener() {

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
			case CarSettingPrice:
				showDefaultDialog(curCellValue);
				break;
			case CarSetting:// 配置
				// Configuration and memo both open AgentEditDetailsActivity with the current text
				// under "carMemoContent" ("" when unset); only the request code, 900 or 800, tells
				// the results apart.
				CellValue oldCarSettingCell = getCellListItem(CellType.CarSetting);
				intent = new Intent(EditMyAgentedActivity.this,
						AgentEditDetailsActivity.class);
				if (oldCarSettingCell.cellValue != null) {
					intent.putExtra("carMemoContent",
							oldCarSettingCell.cellValue.toString());
				} else {
					intent.putExtra("carMemoContent", "");
				}
				startActivityForResult(intent, 900);
				break;
			case CarMemo:// 备注
				CellValue oldCell = getCellListItem(CellType.CarMemo);
				intent = new Intent(EditMyAgentedActivity.this,
						AgentEditDetailsActivity.class);
				if (oldCell.cellValue != null) {
					intent.putExtra("carMemoContent",
							oldCell.cellValue.toString());
				} else {
					intent.putExtra("carMemoContent", "");
				}
				startActivityForResult(intent, 800);
				break;
			case CarArrivalTime:// 到港时间
				// Arrival time is edited inline the same way as location, with empty text clearing
				// the value.
				String defStr = "";
				if (curCellValue.cellValue != null) {
					defStr = curCellValue.cellValue.toString();
				}
				DialogTools.textDialog(EditMyAgentedActivity.this, -1, "到港时间",
						defStr, 3, -1, new OnFinishListener() {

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
			case CarProcedures:// 手续
				// The procedure choices depend on the source area, so the source cell must already
				// hold a value. A chosen option stores its resource text; the custom option stores
				// whatever was typed, including empty text.
				CellValue sourceCell = getCellListItem(CellType.CarSource);
				ListDialog builderCarProcedures = DialogTools.listDialog(
						EditMyAgentedActivity.this,
						R.string.releasenewcar_carprocedures_title);
				// Areas that AreaType.isInter accepts get five timing options plus custom; other
				// areas get guandan, shangjian, shouxuqiquan and custom.
				if (AreaType.isInter(((BeanCarSourceItem) sourceCell.cellValue)
						.getSupplyTypeArea())) {
					builderCarProcedures.addItem(
							R.string.releasenewcar_carprocedures_followcar,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									curCellValue.cellValue = getResources().getString(
											R.string.releasenewcar_carprocedures_followcar);
									listAdpter.notifyDataSetChanged();
								}
							});
					builderCarProcedures.addItem(
							R.string.releasenewcar_carprocedures_threedays,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									curCellValue.cellValue = getResources().getString(
											R.string.releasenewcar_carprocedures_threedays);
									listAdpter.notifyDataSetChanged();
								}
							});
					builderCarProcedures.addItem(
							R.string.releasenewcar_carprocedures_oneweek,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									curCellValue.cellValue = getResources().getString(
											R.string.releasenewcar_carprocedures_oneweek);
									listAdpter.notifyDataSetChanged();
								}
							});
					builderCarProcedures.addItem(
							R.string.releasenewcar_carprocedures_fifteendays,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									curCellValue.cellValue = getResources().getString(
											R.string.releasenewcar_carprocedures_fifteendays);
									listAdpter.notifyDataSetChanged();
								}
							});
					builderCarProcedures.addItem(
							R.string.releasenewcar_carprocedures_fifteentothirtydays,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									curCellValue.cellValue = getResources().getString(
											R.string.releasenewcar_carprocedures_fifteentothirtydays);
									listAdpter.notifyDataSetChanged();
								}
							});
					builderCarProcedures.addItem(
							R.string.releasenewcar_carprocedures_customtitle,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogTools.textDialog(
											EditMyAgentedActivity.this, -1,
											R.string.releasenewcar_carprocedures_customtitle,
											null, new OnFinishListener() {

												@Override
												public void onFinish(View v,
														String text) {
													curCellValue.cellValue = text;
													listAdpter
															.notifyDataSetChanged();
												}
											});
								}
							});
				} else {
					builderCarProcedures.addItem(
							R.string.releasenewcar_carprocedures_guandantitle,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									curCellValue.cellValue = getResources().getString(
											R.string.releasenewcar_carprocedures_guandantitle);
									listAdpter.notifyDataSetChanged();
								}
							});
					builderCarProcedures.addItem(
							R.string.releasenewcar_carprocedures_shangjiantitle,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									curCellValue.cellValue = getResources().getString(
											R.string.releasenewcar_carprocedures_shangjiantitle);
									listAdpter.notifyDataSetChanged();
								}
							});
					builderCarProcedures.addItem(
							R.string.releasenewcar_carprocedures_shouxuqiquantitle,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									curCellValue.cellValue = getResources().getString(
											R.string.releasenewcar_carprocedures_shouxuqiquantitle);
									listAdpter.notifyDataSetChanged();
								}
							});
					builderCarProcedures.addItem(
							R.string.releasenewcar_carprocedures_customtitle,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogTools.textDialog(
											EditMyAgentedActivity.this, -1,
											R.string.releasenewcar_carprocedures_customtitle,
											null, new OnFinishListener() {

												@Override
												public void onFinish(View v,
														String text) {
													curCellValue.cellValue = text;
													listAdpter
															.notifyDataSetChanged();
												}
											});
								}
							});
				}
				builderCarProcedures.show();
				break;
			case CarPrice:// 出货价格
				// Areas other than 0 and 1 enter a plain number through showDefaultDialog, stored
				// as price type 4; areas 0 and 1 open PriceTypeEditActivity, whose result returns
				// under request 700.
				if (mCarInfo
						.getSupplyTypeArea() != 0&&mCarInfo.getSupplyTypeArea() != 1) {
					showDefaultDialog(curCellValue);
				} else {
					Intent intent2 = new Intent(EditMyAgentedActivity.this,
							PriceTypeEditActivity.class);
					startActivityForResult(intent2, 700);
				}
				break;
			case CarVIM:// 车架号
				intent = new Intent(EditMyAgentedActivity.this,
						EditAgentedCarVIMActivity.class);
				// The VIN editor needs the brand's parent key, so the brand cell must hold a
				// DBCarTypeOfCommon with a parent. With a loaded record it also gets the record
				// key; every branch passes the current VIN text, or "" when unset, and the stored
				// image list.
				DBCarTypeOfCommon cellValueCarVIM = (DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue;
				if (mCarInfo != null) {

					intent.putExtra("Key_IsUpdate", 1);
					intent.putExtra("Key_AutoKey",
							mCarInfo.getKey());
					intent.putExtra("Key_FormTitle",
							"车架号");
					intent.putExtra(
							"Key_AutoType3Key",
							cellValueCarVIM.getParentItem().getKey().toString());
					if (curCellValue.cellValue != null) {
						intent.putExtra(
								"Key_CarVIMContent",
								curCellValue.cellValue.toString());
					} else {
						intent.putExtra(
								"Key_CarVIMContent",
								"");
					}
					intent.putStringArrayListExtra(
							"imageListKey",
							vimImageList);
					startActivityForResult(intent, 1000);
				} else {
					if (curCellValue.cellValue != null) {

						intent.putExtra("Key_IsUpdate",
								1);
						intent.putExtra(
								"Key_AutoType3Key",
								cellValueCarVIM.getParentItem().getKey().toString());
						intent.putExtra(
								"Key_FormTitle", "车架号");
						intent.putExtra(
								"Key_CarVIMContent",
								curCellValue.cellValue.toString());
						intent.putStringArrayListExtra(
								"imageListKey",
								vimImageList);
						startActivityForResult(intent, 1000);
					} else {
						intent.putExtra("Key_IsUpdate",
								1);
						intent.putExtra(
								"Key_AutoType3Key",
								cellValueCarVIM.getParentItem().getKey().toString());
						intent.putExtra(
								"Key_FormTitle", "车架号");
						intent.putExtra(
								"Key_CarVIMContent", "");
						intent.putStringArrayListExtra(
								"imageListKey",
								vimImageList);
						startActivityForResult(intent, 1000);
					}
				}
				break;
			case CarPhoto:// 图片
				// The photo screen gets the brand's parent key, its title text and, when set, the
				// current photo list to edit.
				intent = new Intent(EditMyAgentedActivity.this,
						CarPhotoActivity.class);
				intent.putExtra(
						"Key_AutoType3Key",
						((DBCarTypeOfCommon) getCellListItem(CellType.CarBrand).cellValue).getParentItem().getKey());
				intent.putExtra("formTitleKey", "车辆图片，最多9张");
				if (curCellValue.cellValue != null) {
					intent.putStringArrayListExtra(
							"imageListKey",
							(ArrayList<String>) curCellValue.cellValue);
				}
				startActivityForResult(intent, 600);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Four view types, which getView must inflate in step so a recycled view always matches: 0
	 * plain title and value, 1 group, 2 photo thumbnails, 3 memo detail.
	 */
	private PinnedSectionListAdapter listAdpter = new PinnedSectionListAdapter() {

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {

			int re = 0;
			// Any type not listed falls back to 0, the plain title-and-value layout.
			switch (cellList.get(position).cellType) {
			case Group:
				re = 1;
				break;
			case CarPhoto:
				// A photo row without a value uses type 0, the same layout as a plain row; once it
				// has a list it becomes type 2.
				re = (cellList.get(position).cellValue == null ? 0 : 2);
				break;
			case CarMemo:
				re = 3;
				break;
			}
			return re;
		}

		@Override
		public int getCount() {
			return cellList.size();
		}

		@Override
		public Object getItem(int position) {
			// These return null and 0; the click listener reads cellList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = null;
			CellValue cellValue = cellList.get(position);

			// A recycled convertView already has the right layout, because ListView passes back
			// only views of the same view type.
			if (convertView == null) {
				if (cellValue.cellType == CellType.CarMemo) {
					retval = (View) mInflater.inflate(
							R.layout.layout_cell_titledetail, null);
				} else if (cellValue.cellType == CellType.CarPhoto) {
					if (cellList.get(position).cellValue == null) {
						retval = (View) mInflater.inflate(
								R.layout.layout_cell_titlevalue, null);
					} else {
						retval = (View) mInflater.inflate(
								R.layout.layout_cell_titleimages, null);
					}
				} else if (cellValue.cellType == CellType.Group) {
					retval = (View) mInflater.inflate(
							R.layout.layout_cell_group, null);
				} else {
					retval = (View) mInflater.inflate(
							R.layout.layout_cell_titlevalue, null);
				}
			} else {
				retval = convertView;
			}
			TextView textViewTitle = (TextView) retval
					.findViewById(R.id.textViewTitle);
			// A zero title would be an invalid resource id for setText, so untitled rows such as
			// Group get empty text; every layout therefore needs a textViewTitle view.
			if (cellValue.cellTitle == 0) {
				textViewTitle.setText("");
			} else {
				textViewTitle.setText(cellValue.cellTitle);
			}

			// These lookups return null in layouts that lack the view; imageView and textViewTip
			// are used only in the default branch, which runs for the plain title-and-value
			// layout.
			ImageView imageView = (ImageView) retval
					.findViewById(R.id.imageView);
			TextView textViewDetails = (TextView) retval
					.findViewById(R.id.textViewDetails);
			TextView textViewTip = (TextView) retval
					.findViewById(R.id.textViewState);
			switch (cellList.get(position).cellType) {
			case CarPhoto:
				if (cellList.get(position).cellValue != null) {
					ImageView imageView1 = (ImageView) retval
							.findViewById(R.id.imageView1);
					ImageView imageView2 = (ImageView) retval
							.findViewById(R.id.imageView2);
					ImageView imageView3 = (ImageView) retval
							.findViewById(R.id.imageView3);
					ImageView imageView4 = (ImageView) retval
							.findViewById(R.id.imageView4);

					// Up to four thumbnails are shown, and all are hidden first so a recycled row
					// drops images from an earlier list. A list of six shows the first four, and a
					// list of two shows views 1 and 2.
					if (imageView1 != null)
						imageView1.setVisibility(View.GONE);
					if (imageView2 != null)
						imageView2.setVisibility(View.GONE);
					if (imageView3 != null)
						imageView3.setVisibility(View.GONE);
					if (imageView4 != null)
						imageView4.setVisibility(View.GONE);
					@SuppressWarnings("unchecked")
					List<String> imageList = (List<String>) cellValue.cellValue;
					if (imageList != null) {

						if (imageList.size() >= 1 && imageView1 != null) {
							imageView1.setVisibility(View.VISIBLE);
							ImageLoader
									.getInstance()
									.displayImage(
											ImageTools.getThumbnailUrl(imageList
													.get(0)),
											imageView1,
											getDefaultImageOptions(R.drawable.defaultpersonlogo));
						}
						if (imageList.size() >= 2 && imageView2 != null) {
							imageView2.setVisibility(View.VISIBLE);
							ImageLoader
									.getInstance()
									.displayImage(
											ImageTools.getThumbnailUrl(imageList
													.get(1)),
											imageView2,
											getDefaultImageOptions(R.drawable.defaultpersonlogo));
						}
						if (imageList.size() >= 3 && imageView3 != null) {
							imageView3.setVisibility(View.VISIBLE);
							ImageLoader
									.getInstance()
									.displayImage(
											ImageTools.getThumbnailUrl(imageList
													.get(2)),
											imageView3,
											getDefaultImageOptions(R.drawable.defaultpersonlogo));
						}
						if (imageList.size() >= 4 && imageView4 != null) {
							imageView4.setVisibility(View.VISIBLE);
							ImageLoader
									.getInstance()
									.displayImage(
											ImageTools.getThumbnailUrl(imageList
													.get(3)),
											imageView4,
											getDefaultImageOptions(R.drawable.defaultpersonlogo));
						}
					}
				}
				break;

			case Group:// 作为分组

				break;
			case CarMemo:// 备注
				if (cellValue.cellValue != null) {
					textViewDetails.setText(cellValue.cellValue.toString());
				} else {
					textViewDetails.setText("");
				}
				break;
			default:
				// Tip and icon are reset for every plain row because views are recycled; only the
				// price row turns the tip back on.
				textViewTip.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				switch (cellList.get(position).cellType) {
				case CarSource: // 车源信息
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						textViewDetails
								.setText(((BeanCarSourceItem) cellValue.cellValue)
										.getCnName());
					}
					break;
				case CarBrand: // 汽车品牌
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						// Brand text is set only once a source exists. Areas 0 and 1 add a second
						// line with the guide price formatted through price_zhidao_text; other
						// areas show the model name alone.
						if (getCellListItem(CellType.CarSource).cellValue != null) {
							if (mCarInfo
									.getSupplyTypeArea() == 0||mCarInfo.getSupplyTypeArea() == 1) {
								textViewDetails.setText(((DBCarTypeOfCommon) cellValue.cellValue)
												.getCnName()
												+ "\n"
												+String.format(
														getResources()
																.getString(
																		R.string.price_zhidao_text),
																		((DBCarTypeOfCommon) cellValue.cellValue)
																		.getPrice()));
							}else{
								textViewDetails.setText(((DBCarTypeOfCommon) cellValue.cellValue)
										.getCnName());
							}

						}
					}
					break;
				case CarType: {
					ImageView imageView1 = (ImageView) retval
							.findViewById(R.id.imageView);
					imageView1.setVisibility(View.GONE);
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						// CarType 0 shows the xianche label and any other number the qihuo label,
						// using the same parse as createVisibleCellList.
						if (Integer.valueOf(cellValue.cellValue.toString()) == 0) {
							textViewDetails
									.setText(R.string.releasenewcar_cartype_xianchetitle);
						} else {
							textViewDetails
									.setText(R.string.releasenewcar_cartype_qihuotitle);
						}

					}
				}
					break;
				case CarZone: // 车辆所在地，国内
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						textViewDetails
								.setText(((BeanCityCodeItem) cellValue.cellValue)
										.getCnName());
					}
					break;
				case CarPrice: {
					if (cellList.get(position).cellValue != null) {
						textViewTip.setText(R.string.releasenewcar_price_unit);
						textViewTip.setVisibility(View.VISIBLE);
						textViewTip.setTextColor(getResources().getColor(
								R.color.red));
						BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) cellList
								.get(position).cellValue;
						// priceType 1 and 2 format priceRel with price_down_text, 1 also switching
						// the tip to the youhuidianshu unit, and 3 uses price_up_text. Any other
						// type, including 4 from manual entry, prints priceRel as is, so 25.5
						// shows "25.5".
						switch (mPriceType.getPriceType()) {
						case 1:
							textViewDetails
									.setText(String.format(
											getResources()
													.getString(
															R.string.price_down_text),
											mPriceType.getPriceRel()));
							textViewTip
									.setText(R.string.releasenewcar_price_youhuidianshu_unit);
							break;
						case 2:
							textViewDetails
									.setText(String.format(
											getResources()
													.getString(
															R.string.price_down_text),
											mPriceType.getPriceRel()));
							break;
						case 3:
							textViewDetails
									.setText(String.format(
											getResources()
													.getString(
															R.string.price_up_text),
											mPriceType.getPriceRel()));
							break;
						default:
							textViewDetails.setText(String.valueOf(mPriceType
									.getPriceRel()));
							break;
						}
						;
						break;
					} else {
						// cellList and cellListSource share the same CellValue objects, so this
						// lookup returns this row's own cell and the detail text is cleared when
						// it has no value.
						CellValue cellValue1 = getCellListItem(CellType.CarPrice);
						if (cellValue1.cellValue == null) {
							textViewDetails.setText("");
						} else {

							textViewTip.setText(R.string.releasenewcar_price_unit);
							textViewTip.setVisibility(View.VISIBLE);
							textViewTip.setTextColor(getResources().getColor(
									R.color.red));
							BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) cellValue1.cellValue;
							switch (mPriceType.getPriceType()) {
							case 1:
								textViewDetails.setText(String.format(
										getResources().getString(
												R.string.price_down_text),
										mPriceType.getPriceRel()));
								textViewTip.setText(R.string.releasenewcar_price_youhuidianshu_unit);
								break;
							case 2:
								textViewDetails.setText(String.format(
										getResources().getString(
												R.string.price_down_text),
										mPriceType.getPriceRel()));
								break;
							case 3:
								textViewDetails.setText(String.format(
										getResources().getString(
												R.string.price_up_text),
										mPriceType.getPriceRel()));
								break;
							default:
								textViewDetails.setText(String
										.valueOf(mPriceType.getPriceRel()));
								break;
							}
							;
							break;

						}
					}
				}
					break;
				case CarSetting:
					if (cellValue.cellValue != null) {
						textViewDetails.setText(cellValue.cellValue.toString());
					} else {
						textViewDetails.setText("");
					}

					break;
				case CarProcedures:
					if (cellValue.cellValue == null) {
						// The lookup returns this row's own cell, so a null value leaves the text
						// view as it was.
						CellValue cellValue1 = getCellListItem(CellType.CarProcedures);
						if (cellValue1.cellValue != null) {
							textViewDetails.setText(cellValue1.cellValue
									.toString());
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

			// 是否显示箭头
			ImageView imageViewMore = (ImageView) retval
					.findViewById(R.id.imageViewMore);
			// The arrow marks rows that open an editor when tapped, the same types the click
			// listener handles; other rows use INVISIBLE so they keep the arrow's space and stay
			// aligned.
			if (imageViewMore != null) {
				switch (cellValue.cellType) {
				case CarZone: // 车辆所在地，国内
				case CarSettingPrice:
				case CarPrice: // 出货价格
				case CarVIM: // 车架号
				case CarSetting: // 配置芳案
				case CarProcedures: // 手续
				case CarArrivalTime:// 到港时间
				case CarPhoto: // 照片
				case CarMemo: // 备注
				case CarLocation: // 车辆所在地 国外用
					imageViewMore.setVisibility(View.VISIBLE);
					break;
				default:
					imageViewMore.setVisibility(View.INVISIBLE);
					;
					break;
				}
			}
			return retval;
		}
	};

	/**
	 * Opens a text dialog titled with the cell's editTitle and pre-filled with its current value;
	 * for the price cell the number shown is the stored priceRel. Confirming empty text sets the
	 * value to null, so postFormData skips it.
	 */
	private void showDefaultDialog(final CellValue cellValue) {

		// defStr stays null when the cell has no value, so the dialog opens empty.
		String defStr = null;
		CellValue oldCell = null;
		if (cellValue.cellValue != null) {
			if (cellValue.cellType == CellType.CarPrice) {
				BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) cellValue.cellValue;
				defStr = String.valueOf(mPriceType.getPriceRel());
			} else {
				defStr = cellValue.cellValue.toString();
			}
		} else {
			switch (cellValue.cellType) {
			case CarPrice:
				oldCell = getCellListItem(CellType.CarPrice);
				if (oldCell.cellValue != null) {
					BeanPriceTypeItem mPriceType = (BeanPriceTypeItem) oldCell.cellValue;
					defStr = String.valueOf(mPriceType.getPriceRel());
				}
				break;
			case CarSetting:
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

		DialogTools.textDialog(this, -1, cellValue.editTitle, defStr, 3, 100,
				new OnFinishListener() {

					@Override
					public void onFinish(View v, String text) {

						// Price text is parsed as a double into a BeanPriceTypeItem with type 4,
						// for example "12.8" gives priceRel 12.8. Text that does not parse shows
						// an alert and returns without redrawing, keeping the old value.
						if (TextUtils.isEmpty(text)) {
							cellValue.cellValue = null;
						} else {
							if (cellValue.cellType == CellType.CarPrice) {
								try {
									BeanPriceTypeItem priceTypeItem = new BeanPriceTypeItem();
									priceTypeItem.setPriceType(4);
									priceTypeItem.setPriceRel(Double
											.valueOf(text));
									cellValue.cellValue = priceTypeItem;

								} catch (NumberFormatException e) {
									DialogTools
											.alertDialog(
													EditMyAgentedActivity.this,
													R.string.alert_exception_numberformat);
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

	/**
	 * Offers the two CarType values, 0 and 1, and recomputes visibility for the choice without
	 * clearing any other value.
	 */
	private void showCarTypeDialog(final CellValue cellValue) {
		ListDialog builder = DialogTools.listDialog(this,
				R.string.releasenewcar_cartype_title);

		builder.addItem(R.string.releasenewcar_cartype_xianchetitle,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						cellValue.cellValue = 0;
						resetCellListValue(CellType.CarType, false);
					}
				});
		builder.addItem(R.string.releasenewcar_cartype_qihuotitle,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						cellValue.cellValue = 1;
						resetCellListValue(CellType.CarType, false);
					}
				});
		builder.show();
	}

	/**
	 * The same four procedure choices that the click listener offers for non-international areas;
	 * custom text is stored as typed.
	 */
	private void showCarProceduresDialog(final CellValue curCellValue) {
		ListDialog builder = DialogTools.listDialog(this,
				R.string.releasenewcar_carprocedures_title);

		builder.addItem(R.string.releasenewcar_carprocedures_guandantitle,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						curCellValue.cellValue = getResources().getString(
								R.string.releasenewcar_carprocedures_guandantitle);
						listAdpter.notifyDataSetChanged();
					}
				});
		builder.addItem(R.string.releasenewcar_carprocedures_shangjiantitle,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						curCellValue.cellValue = getResources().getString(
								R.string.releasenewcar_carprocedures_shangjiantitle);
						listAdpter.notifyDataSetChanged();
					}
				});
		builder.addItem(R.string.releasenewcar_carprocedures_shouxuqiquantitle,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						curCellValue.cellValue = getResources().getString(
								R.string.releasenewcar_carprocedures_shouxuqiquantitle);
						listAdpter.notifyDataSetChanged();
					}
				});

		builder.addItem(R.string.releasenewcar_carprocedures_customtitle,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogTools
								.textDialog(
										EditMyAgentedActivity.this,
										-1,
										R.string.releasenewcar_carprocedures_customtitle,
										null, new OnFinishListener() {

											@Override
											public void onFinish(View v,
													String text) {
												curCellValue.cellValue = text;
												listAdpter
														.notifyDataSetChanged();
											}
										});
					}
				});
		builder.show();
	}

	/**
	 * Saves the price, configuration, photo and memo values, and only once the cells exist; the
	 * source lookup returns null before createCellList has run. Each stored value has to be
	 * Serializable, and the photo list is an ArrayList from either the load or the photo picker.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		CellValue cVal = getCellListItem(CellType.CarSource);
		if (cVal == null)
			return;
		CellValue cValue = getCellListItem(CellType.CarPrice);
		outState.putSerializable("CarPrice", (Serializable) cValue.cellValue);
		cValue = getCellListItem(CellType.CarSetting);
		outState.putSerializable("CarSetting", (Serializable) cValue.cellValue);
		cValue = getCellListItem(CellType.CarPhoto);
		outState.putSerializable("CarPhoto", (Serializable) cValue.cellValue);
		cValue = getCellListItem(CellType.CarMemo);
		outState.putSerializable("CarMemo", (Serializable) cValue.cellValue);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Returns early when no cells have been built yet, because every getCellListItem lookup
		// below would return null.
		if (cellListSource.isEmpty())
			return;
		
		CellValue cValue = getCellListItem(CellType.CarSource);
		cValue.cellValue = savedInstanceState.getSerializable("CarSource");
		cValue = getCellListItem(CellType.CarType);
		cValue.cellValue = savedInstanceState.getSerializable("CarType");
		cValue = getCellListItem(CellType.CarBrand);
		cValue.cellValue = savedInstanceState.getSerializable("CarBrand");
		cValue = getCellListItem(CellType.CarZone);
		cValue.cellValue = savedInstanceState.getSerializable("CarZone");
		cValue = getCellListItem(CellType.CarColor);
		cValue.cellValue = savedInstanceState.getSerializable("CarColor");
		cValue = getCellListItem(CellType.CarInteriorColor);
		cValue.cellValue = savedInstanceState
				.getSerializable("CarInteriorColor");
		cValue = getCellListItem(CellType.CarPrice);
		cValue.cellValue = savedInstanceState.getSerializable("CarPrice");
		cValue = getCellListItem(CellType.CarVIM);
		cValue.cellValue = savedInstanceState.getSerializable("CarVIM");
		cValue = getCellListItem(CellType.CarSetting);
		cValue.cellValue = savedInstanceState.getSerializable("CarSetting");
		cValue = getCellListItem(CellType.CarProcedures);
		cValue.cellValue = savedInstanceState.getSerializable("CarProcedures");
		cValue = getCellListItem(CellType.CarArrivalTime);
		cValue.cellValue = savedInstanceState.getSerializable("CarArrivalTime");
		cValue = getCellListItem(CellType.CarPhoto);
		cValue.cellValue = savedInstanceState.getSerializable("CarPhoto");
		cValue = getCellListItem(CellType.CarMemo);
		cValue.cellValue = savedInstanceState.getSerializable("CarMemo");
		// With a source present, visibility is recomputed from its area and the CarType value,
		// treated as 0 when unset, then the rows are rebuilt and redrawn.
		BeanCarSourceItem carSource = (BeanCarSourceItem) getCellListItem(
				CellType.CarSource).cellValue;
		if (carSource != null) {
			cValue = getCellListItem(CellType.CarType);
			int intFutures = 0;
			if (cValue.cellValue != null) {
				intFutures = Integer.valueOf(cValue.cellValue.toString());
			}
			resetVisibleCellList(carSource.getSupplyTypeArea(), intFutures);
			createVisibleCellList();

			listAdpter.notifyDataSetChanged();
		}
	}
}
