/*
 * Shows one car listing as a sectioned list with four bottom action buttons, whose labels and
 * actions depend on whether the listing belongs to the signed-in user's company. onCreate parses
 * the listing JSON from the intent into mcarItem and builds the rows from it at once; onResume
 * starts an auto-refresh of the pull frame, and searchHttpData posts the listing key through the
 * shared details request. Its onFinish runs refreshHttpData on the UI thread, which replaces
 * mcarItem and rebuilds cellList; the adapter reads cellList and mcarItem directly. The agent, top
 * and delete actions share the detailsCmd request field, and mcarItem is saved and restored with
 * the instance state.
 */
package com.briririx.takeauto.app.searchcar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.controls.JYHButtonImage;
import cn.fendatra.midlibrary.widget.controls.JYHButtonImage.ImageStyle;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView.PinnedSectionListAdapter;

import com.alibaba.fastjson.JSON;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.companystorage.EditReleasedCarActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCarInfoDetails;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.ImageViewPagerActivity;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 车源详情
 */
public class SearchCarDetailsActivity extends BaseFormActivity {

	/**
	 * 传递参数
	 */
	public final static String Key_JsonKey = "jsonKey";
	/**
	 * Raw JSON read from the intent extra under Key_JsonKey; it is parsed once in onCreate, and
	 * later server responses replace the parsed mcarItem rather than this string.
	 */
	private String mJsonData;

	/**
	 * 获取到的汽车对象
	 */
	private BeanCarInfoDetails mcarItem;

	private LayoutInflater mInflater;
	private Context mContext;

	private PinnedSectionListView listView;

	/**
	 * One value per kind of row; several kinds share a layout, and getItemViewType maps them onto
	 * the six view types.
	 */
	private enum CellType {
		CarHeader, // 基本信息头部
		CarZone, // 区域
		CarColor, // 颜色
		CarType, // 现车/期货
		CarVIM, // vin 码
		CarProcedures, // 手续
		CarArrivalTime, // 提车时间
		CarSetting, // 车辆设置
		CarMemo, // 备注
		CarPhoto,// 车图片
		CarCompany,// 公司信息
		Group // 分组控件
	}

	/**
	 * Data for one row: the adapter reads cellType to pick the layout, cellTitle as a string
	 * resource id (0 means no title) and cellValue as the detail text or, for photo rows, the
	 * image list.
	 */
	private class CellValue implements Serializable {
		private static final long serialVersionUID = 1L;

		public int cellTitle;
		public Object cellValue;
		public String editHint;
		public int editTitle;

		public CellType cellType;
		public boolean isVisible = true;
		public String postKey;
		public int inputType = InputType.TYPE_CLASS_TEXT;

	}

	/**
	 * Rows in display order; list positions are indexes into it, and createCellList swaps in a new
	 * list, so the adapter and click listener must always read this field, never keep a copy.
	 */
	private List<CellValue> cellList = new ArrayList<CellValue>();

	/**
	 * Only photo rows react to taps: the listing's images are handed to the full-screen image
	 * pager.
	 */
	private OnItemClickListener listItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CellValue curCellValue = cellList.get(position);

			if (curCellValue.cellType == CellType.CarPhoto) {

				@SuppressWarnings("unchecked")
				List<BeanImageItem> imageListSource = (List<BeanImageItem>) curCellValue.cellValue;
				ArrayList<String> imageList = new ArrayList<String>();

				// Full image URLs are passed, not thumbnails, and every image goes in, so a
				// listing with 6 images gives a 6-entry "imageList" even though the row shows at
				// most 4 thumbnails.
				for (int i = 0; i < imageListSource.size(); i++) {
					imageList.add(imageListSource.get(i).getImgUrl());
				}
				Intent intent = new Intent(SearchCarDetailsActivity.this,
						ImageViewPagerActivity.class);
				intent.putStringArrayListExtra("imageList", imageList);
				startActivity(intent);

			}

		}
	};

	private PinnedSectionListAdapter listAdpter = new PinnedSectionListAdapter() {

		@Override
		public long getItemId(int position) {
			// Rows are read straight from cellList in getView, so no id or item object is needed
			// here.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of distinct values getItemViewType can return (0 to 5), or
			// ListView would be handed a type outside its recycle range.
			return 6;
		}

		@Override
		public int getItemViewType(int position) {

			// CarCompany maps to 5, CarHeader to 4, CarMemo and CarSetting to 3, CarPhoto to 2,
			// Group to 1 and every other kind to 0; each number stands for one layout in getView,
			// so a recycled convertView always has the layout its row expects.
			return cellList.get(position).cellType == CellType.CarCompany ? 5
					: cellList.get(position).cellType == CellType.CarHeader ? 4
							: cellList.get(position).cellType == CellType.CarMemo
									|| cellList.get(position).cellType == CellType.CarSetting ? 3
									: cellList.get(position).cellType == CellType.CarPhoto ? 2
											: cellList.get(position).cellType == CellType.Group ? 1
													: 0;

		}

		@Override
		public int getCount() {
			return cellList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CellValue cellValue = cellList.get(position);
			// A view is inflated only when none is recycled; the branches mirror getItemViewType
			// so that each view type gets exactly one layout.
			if (convertView == null) {

				if (cellList.get(position).cellType == CellType.CarCompany) {
					convertView = mInflater.inflate(
							R.layout.layout_cell_companyinfo, null);
				} else if (cellList.get(position).cellType == CellType.CarHeader) {

					convertView = mInflater.inflate(
							R.layout.layout_cell_carinfo_header, null);

				} else if (cellList.get(position).cellType == CellType.CarMemo
						|| cellList.get(position).cellType == CellType.CarSetting) {
					convertView = mInflater.inflate(
							R.layout.layout_cell_titledetail, null);
				} else if (cellValue.cellType == CellType.CarPhoto) {
					convertView = mInflater.inflate(
							R.layout.layout_cell_titleimages, null);
				} else if (cellValue.cellType == CellType.Group) {
					convertView = mInflater.inflate(R.layout.layout_cell_group,
							null);
				} else {
					convertView = mInflater.inflate(
							R.layout.layout_cell_titlevalue, null);
				}

			}
			// Binding below runs for new and recycled views alike, so every field a row uses is
			// set each time instead of being left from an earlier row.
			if (cellList.get(position).cellType == CellType.CarCompany) {
				((ImageView) convertView.findViewById(R.id.imageViewMore))
						.setVisibility(View.INVISIBLE);

			} else if (cellList.get(position).cellType == CellType.CarHeader) {
				// 基本信息头部
				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);

				// The header binds from mcarItem itself, not from its CellValue, so it shows
				// whatever item the latest refresh or restore put in place.
				textViewTitle.setText(mcarItem.getAutoType());
				TextView textViewPrice = (TextView) convertView
						.findViewById(R.id.textViewPrice);

				// The price is shown with the unit string appended, e.g. a price of 25.8 plus the
				// resource text for the unit.
				textViewPrice.setText(mcarItem.getPrice()
						+ getResources()
								.getString(R.string.price_unit_text));

				TextView textViewTime = (TextView) convertView
						.findViewById(R.id.textViewTime);

				textViewTime.setText(CommonBase.getFriendlyDateString(mcarItem
						.getOperTime()));

				ImageView imageViewMore = (ImageView) convertView
						.findViewById(R.id.imageViewMore);

				imageViewMore.setVisibility(View.INVISIBLE);

			} else if (cellValue.cellType == CellType.CarPhoto) {
				// 图片

				ImageView imageViewMore = (ImageView) convertView
						.findViewById(R.id.imageViewMore);
				// The arrow is shown only on photo rows, the one row kind whose tap does
				// something.
				imageViewMore.setVisibility(View.VISIBLE);

				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				if (cellValue.cellTitle == 0)
					textViewTitle.setText("");
				else
					textViewTitle.setText(cellValue.cellTitle);

				ImageView imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				ImageView imageView2 = (ImageView) convertView
						.findViewById(R.id.imageView2);
				ImageView imageView3 = (ImageView) convertView
						.findViewById(R.id.imageView3);
				ImageView imageView4 = (ImageView) convertView
						.findViewById(R.id.imageView4);

				// All four thumbnails are hidden first because a recycled photo row may still show
				// images from another row; with 2 images only imageView1 and imageView2 are turned
				// back on.
				imageView1.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
				imageView4.setVisibility(View.GONE);

				if (cellValue.cellValue != null) {

					@SuppressWarnings("unchecked")
					List<BeanImageItem> imageList = (List<BeanImageItem>) cellValue.cellValue;

					// Cumulative thresholds fill the slots in order: a list of 3 fills slots 1 to
					// 3, a list of 6 fills all four and shows the first four images.
					if (imageList.size() >= 1) {

						imageView1.setVisibility(View.VISIBLE);
						// Thumbnail URLs are loaded, with pictures_no as the placeholder and
						// failure image passed in the options.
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

			} else {
				// 标题 与 分组

				TextView textViewTitle = (TextView) convertView
						.findViewById(R.id.textViewTitle);
				// A cellTitle of 0 clears the text, since setText with an int treats the value as
				// a string resource id.
				if (cellValue.cellTitle == 0)
					textViewTitle.setText("");
				else
					textViewTitle.setText(cellValue.cellTitle);

				// 非分组
				if (cellValue.cellType != CellType.Group) {

					// Memo and setting rows use the title-detail layout and are left as inflated;
					// the title-value layout used by the other rows has a state label and an image
					// that are hidden here.
					if (cellList.get(position).cellType == CellType.CarMemo
							|| cellList.get(position).cellType == CellType.CarSetting) {

					} else {
						// 状态
						((TextView) convertView.findViewById(R.id.textViewState))
								.setVisibility(View.GONE);
						// 图片
						((ImageView) convertView.findViewById(R.id.imageView))
								.setVisibility(View.GONE);
					}

					TextView textViewDetails = (TextView) convertView
							.findViewById(R.id.textViewDetails);
					// A null value clears the detail text so a recycled view does not keep the
					// previous row's text.
					if (cellValue.cellValue == null)
						textViewDetails.setText("");
					else
						textViewDetails.setText(cellValue.cellValue.toString());

					((ImageView) convertView.findViewById(R.id.imageViewMore))
							.setVisibility(View.INVISIBLE);

				}

			}

			return convertView;
		}
	};

	/**
	 * Bottom action buttons; their style and text color are set in onCreate, and their labels,
	 * icons and click handlers are assigned in createCellList for each build.
	 */
	private JYHButtonImage buttonImage1;
	private JYHButtonImage buttonImage2;
	private JYHButtonImage buttonImage3;
	private JYHButtonImage buttonImage4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_carinfodetailactivity);

		mContext = this;
		mInflater = LayoutInflater.from(this);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras holding the listing JSON under Key_JsonKey;
		// getExtras returns null when there are none.
		mJsonData = bundle.getString(Key_JsonKey);

		// Gives the page data to show before the detail request answers; the full detail from the
		// server later replaces it.
		mcarItem = JSON.parseObject(mJsonData, BeanCarInfoDetails.class);

		// 设置标题
		setFormTitle(R.string.carmanager_carinfo_formtitle);
		// 设置返回上一层
		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();

		// The navigation bar's right button is shown only for other companies' listings;
		// createCellList applies the same rule again after each rebuild.
		if (!checkIsSelfCompany()) {
			setRightButtonVisible(View.VISIBLE);
			setRightButtonBackGround(getResources().getDrawable(
					R.drawable.selector_navbar_right_more));
			setRightButtonOnClickListen(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 需要处理

				}
			});

		} else {
			setRightButtonVisible(View.INVISIBLE);
		}

		// One request object serves every reload of the detail; onFinish ignores isSuccess and
		// sends the work to refreshHttpData on the UI thread, whatever thread delivers the
		// callback, and refreshHttpData checks the status itself.
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain httpDomain) {
				// 更新数据
				Runnable Update_Runnable = new Runnable() {

					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(Update_Runnable);

			}

		});
		setInitPullHeaderView();

		// Starts with an empty row list, so the adapter has something to count before
		// createCellList runs.
		cellList = new ArrayList<SearchCarDetailsActivity.CellValue>();

		listView = (PinnedSectionListView) findViewById(R.id.listView);

		// A cache color hint of 0 is transparent, so the list's background does not change while
		// scrolling.
		listView.setCacheColorHint(0);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listItemClick);

		listView.setAdapter(listAdpter);

		setInitPullOfListView(listView);

		// Buttons get the image-on-top style and white text once here, because createCellList only
		// changes their text, icon and listener.
		buttonImage1 = JYHButtonImage.replace(findViewById(R.id.buttonImage1));
		buttonImage2 = JYHButtonImage.replace(findViewById(R.id.buttonImage2));
		buttonImage3 = JYHButtonImage.replace(findViewById(R.id.buttonImage3));
		buttonImage4 = JYHButtonImage.replace(findViewById(R.id.buttonImage4));

		buttonImage1.setImageStyle(ImageStyle.ImageTop);
		buttonImage2.setImageStyle(ImageStyle.ImageTop);
		buttonImage3.setImageStyle(ImageStyle.ImageTop);
		buttonImage4.setImageStyle(ImageStyle.ImageTop);

		buttonImage1.getTextView().setTextColor(
				getResources().getColor(R.color.white));
		buttonImage2.getTextView().setTextColor(
				getResources().getColor(R.color.white));
		buttonImage3.getTextView().setTextColor(
				getResources().getColor(R.color.white));
		buttonImage4.getTextView().setTextColor(
				getResources().getColor(R.color.white));

		// Runs after the buttons are set up because createCellList writes to them; this first
		// build uses the intent data so the page shows content before the network answers.
		createCellList();

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Posted to the pull frame's queue so the refresh starts after the current resume pass;
		// the detail is reloaded on every resume, e.g. when the user comes back from the edit
		// screen.
		pullFrame.post(new Runnable() {

			@Override
			public void run() {
				pullFrame.autoRefresh();
			}
		});

	}

	// 判读是否是自己车
	private boolean checkIsSelfCompany() {
		// Compares the listing's company key with the signed-in user's company key, ignoring case,
		// so "AB12" and "ab12" match; a null or empty listing key counts as another company's
		// listing.
		String companyKey = mcarItem.getCompanyKey();
		if (!TextUtils.isEmpty(companyKey)
				&& companyKey.equalsIgnoreCase(SelfPersonInfo.PersonUserEO()
						.getCompanyKey())) {
			return true;
		} else {
			return false;
		}
	}

	private HttpJsonDomain details;

	@Override
	protected void searchHttpData(boolean isRefreshType) {

		// Whether this is a refresh or a load-more, the whole detail is requested by the listing
		// key, sent as a JSON body.
		RequestParams requestParams = URLManager.getDefaultParams();
		requestParams.setUseJsonStreamer(true);
		requestParams.put("key", mcarItem.getKey());

		details.postData(URLManager.getURL(URLManager.URL_LoadAll),
				requestParams);

	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		// On a failed status the old mcarItem and rows stay on screen; on success the parsed
		// response replaces mcarItem and the rows are rebuilt.
		if (!checkHttpResponseStatus(details)) {
			// 返回

		} else {

			mcarItem = (BeanCarInfoDetails) details
					.getBeanObject(BeanCarInfoDetails.class);
			createCellList();

		}

	}

	// 创建Cell 列表
	private void createCellList() {

		// Rows are built in a fixed order: group spacer, header, group spacer, then each optional
		// field only when the listing has it, then photos, then a company block; the bottom
		// buttons are rewired on every call, which happens in onCreate, after each successful
		// refresh and on restore.
		if (mcarItem != null) {

			// A new list is filled and then announced with notifyDataSetChanged below, so the
			// adapter sees all rows of one build together.
			cellList = new ArrayList<SearchCarDetailsActivity.CellValue>();

			CellValue cellValueGroup1 = new CellValue();
			cellValueGroup1.cellType = CellType.Group;
			cellValueGroup1.isVisible = true;
			cellList.add(cellValueGroup1);

			// 头部

			CellValue cellValueHeader = new CellValue();
			cellValueHeader.cellType = CellType.CarHeader;
			cellValueHeader.isVisible = true;
			cellList.add(cellValueHeader);

			CellValue cellValueGroup2 = new CellValue();
			cellValueGroup2.cellType = CellType.Group;
			cellValueGroup2.isVisible = true;
			cellList.add(cellValueGroup2);

			// 供应区域
			if (!TextUtils.isEmpty(mcarItem.getZone())) {

				CellValue cellValue = new CellValue();
				cellValue.cellType = CellType.CarZone;
				cellValue.cellTitle = R.string.releasenewcar_carzone_title;
				cellValue.cellValue = mcarItem.getZone();
				cellValue.isVisible = true;
				cellList.add(cellValue);

			}

			// 供应颜色
			if (!TextUtils.isEmpty(mcarItem.getColor1())
					|| !TextUtils.isEmpty(mcarItem.getColor2())) {

				CellValue cellValue = new CellValue();
				cellValue.cellType = CellType.CarColor;
				cellValue.cellTitle = R.string.releasenewcar_carcolor_title;
				// Both colors are joined with a slash, e.g. "Black/Beige".
				cellValue.cellValue = mcarItem.getColor1() + "/"
						+ mcarItem.getColor2();
				cellValue.isVisible = true;
				cellList.add(cellValue);

			}

			// 类型
			if (!TextUtils.isEmpty(mcarItem.getSupplyTypeShow())) {

				CellValue cellValue = new CellValue();
				cellValue.cellType = CellType.CarType;
				cellValue.cellTitle = R.string.releasenewcar_cartype_title;

				// The supply type text gets a suffix: a type of 0 appends the in-stock (现车) label
				// and any other value the futures (期货) label.
				cellValue.cellValue = mcarItem.getSupplyTypeShow()
						+ (mcarItem.getSupplyTypeType() == 0 ? getResources()
								.getString(
										R.string.releasenewcar_cartype_xianchetitle)
								: getResources()
										.getString(
												R.string.releasenewcar_cartype_qihuotitle));
				cellValue.isVisible = true;
				cellList.add(cellValue);

			}
			// VIN码
			if (!TextUtils.isEmpty(mcarItem.getVin())) {

				CellValue cellValue = new CellValue();
				cellValue.cellType = CellType.CarVIM;
				cellValue.cellTitle = R.string.releasenewcar_carvim_title;
				cellValue.cellValue = mcarItem.getVin();
				cellValue.isVisible = true;
				cellList.add(cellValue);

			}
			// 手续
			if (!TextUtils.isEmpty(mcarItem.getProce())) {

				CellValue cellValue = new CellValue();
				cellValue.cellType = CellType.CarProcedures;
				cellValue.cellTitle = R.string.releasenewcar_carprocedures_title;
				cellValue.cellValue = mcarItem.getProce();
				cellValue.isVisible = true;
				cellList.add(cellValue);

			}
			// 抵岸时间
			if (!TextUtils.isEmpty(mcarItem.getEtaRemark())) {

				CellValue cellValue = new CellValue();
				cellValue.cellType = CellType.CarArrivalTime;
				cellValue.cellTitle = R.string.releasenewcar_cararrivaltime_title;
				cellValue.cellValue = mcarItem.getEtaRemark();
				cellValue.isVisible = true;
				cellList.add(cellValue);

			}
			// 配置

			if (!TextUtils.isEmpty(mcarItem.getConf())) {

				CellValue cellValue = new CellValue();
				cellValue.cellType = CellType.CarSetting;
				cellValue.cellTitle = R.string.releasenewcar_carsetting_title;
				cellValue.cellValue = mcarItem.getConf();
				cellValue.isVisible = true;
				cellList.add(cellValue);

			}

			// 备注
			if (!TextUtils.isEmpty(mcarItem.getRemark())) {

				CellValue cellValue = new CellValue();
				cellValue.cellType = CellType.CarMemo;
				cellValue.cellTitle = R.string.releasenewcar_carmemo_title;
				cellValue.cellValue = mcarItem.getRemark();
				cellValue.isVisible = true;
				cellList.add(cellValue);

			}

			// 图片

			if (mcarItem.getImgUrlList() != null
					&& mcarItem.getImgUrlList().size() > 0) {

				CellValue cellValue = new CellValue();
				cellValue.cellType = CellType.CarPhoto;
				cellValue.cellTitle = R.string.releasenewcar_carphoto_title;
				cellValue.cellValue = mcarItem.getImgUrlList();
				cellValue.isVisible = true;
				cellList.add(cellValue);

			}

			// The company block (a spacer and the company row) is added only for a non-empty
			// company key that differs from the user's; with an empty key the buttons below still
			// take the other-company branch, but no company row is shown.
			if (!TextUtils.isEmpty(mcarItem.getCompanyKey())
					&& !mcarItem.getCompanyKey().equalsIgnoreCase(
							SelfPersonInfo.PersonUserEO().getCompanyKey())) {

				CellValue cellValueGroup3 = new CellValue();

				cellValueGroup3.cellType = CellType.Group;
				cellValueGroup3.isVisible = true;
				cellList.add(cellValueGroup3);

				// 公司信息
				CellValue cellValue = new CellValue();
				cellValue.cellType = CellType.CarCompany;
				cellValue.isVisible = true;
				cellList.add(cellValue);

			}

			listAdpter.notifyDataSetChanged();

			// Other company's listing: call, message, share and agent buttons; own listing: edit,
			// top, share and delete.
			if (!checkIsSelfCompany()) {

				setRightButtonVisible(View.VISIBLE);
				setRightButtonBackGround(getResources().getDrawable(
						R.drawable.selector_navbar_right_more));
				setRightButtonOnClickListen(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 需要处理

					}
				});
				buttonImage1.getTextView().setText(
						R.string.carinfo_button_call_title);
				buttonImage1.getImageView().setImageResource(
						R.drawable.bottom_callphone);
				buttonImage2.getTextView().setText(
						R.string.carinfo_button_message_title);
				buttonImage2.getImageView().setImageResource(
						R.drawable.bottom_message);
				buttonImage3.getTextView().setText(
						R.string.carinfo_button_share_title);
				buttonImage3.getImageView().setImageResource(
						R.drawable.carinfo_share);

				buttonImage4.getTextView().setText(
						R.string.carinfo_button_daili_title);
				buttonImage4.getImageView().setImageResource(
						R.drawable.bottom_daili);

				// 打电话
				buttonImage1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Runs only when the company has at least one user: each user becomes one
						// dialog item reading "name account", and tapping an item opens the phone
						// dialog for that user.
						if (mcarItem.getCompanyeo() != null
								&& mcarItem.getCompanyeo().getBuserList() != null
								&& mcarItem.getCompanyeo().getBuserList()
										.size() > 0) {
							ListDialog builder = DialogTools.listDialog(
									SearchCarDetailsActivity.this,
									R.string.carinfo_button_call_title);

							for (int i = 0; i < mcarItem.getCompanyeo()
									.getBuserList().size(); i++) {

								// Declared final inside the loop so each item's listener keeps its
								// own user, not the last one.
								final BeanUserEO userEO = (BeanUserEO) mcarItem
										.getCompanyeo().getBuserList().get(i);

								builder.addItem(String.format("%s %s",
										userEO.getCnName(), userEO.getAccount()),
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												DialogTools.phoneDialog(
														SearchCarDetailsActivity.this,
														userEO);
											}
										});

							}
							builder.show();
						}

					}
				});

				// 信息
				buttonImage2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				// 代理
				buttonImage4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// 弹出提示

						DialogTools.alertDialog(
								SearchCarDetailsActivity.this,
								R.string.carinfo_message_daili_tip,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										ProgressShow(R.string.baseform_progress_waittip);

										// detailsCmd is shared by the agent, top and delete
										// actions and is replaced on each confirm; the callback
										// reads this field rather than its httpDomain argument, so
										// it checks whichever command was created last.
										detailsCmd = new HttpJsonDomain(
												SearchCarDetailsActivity.this,
												new HttpJsonDomainListener() {

													@Override
													public void onProgress(
															long bytesWritten,
															long totalSize) {

													}

													@Override
													public void onFinish(
															boolean isSuccess,
															HttpJsonDomain httpDomain) {
														Runnable Update_Runnable = new Runnable() {

															@Override
															public void run() {

																// The progress indicator is hidden before the status
																// check, so it closes on failure as well.
																ProgressHide();
																if (checkHttpResponseStatus(detailsCmd)) {
																	Intent intent = new Intent(
																			SearchCarDetailsActivity.this,
																			SearchCarEditActivity.class);
																	// On success the edit screen opens with the "key"
																	// from the response data as "mainKey"; if that key
																	// cannot be read, the trace is printed and the
																	// screen opens without the extra.
																	try {
																		intent.putExtra(
																				"mainKey",
																				detailsCmd
																						.getDataObject()
																						.getString(
																								"key"));
																	} catch (JSONException e) {
																		e
																				.printStackTrace();
																	}
																	startActivity(intent);
																}

															}
														};
														runOnUiThread(Update_Runnable);
													}
												});

										RequestParams requestParams = URLManager
												.getDefaultParams();
										requestParams.setUseJsonStreamer(true);

										requestParams.put("userKey",
												SelfPersonInfo
														.PersonUserEO().getKey());
										requestParams.put("companyKey",
												SelfPersonInfo
														.PersonUserEO()
														.getCompanyKey());
										requestParams.put("supplyKey",
												mcarItem.getKey());
										detailsCmd
												.postData(
														URLManager
																.getURL(URLManager.URL_InsertAgent),
														requestParams);

									}

								}, null);

					}
				});

			} else {

				setRightButtonVisible(View.INVISIBLE);

				buttonImage1.getTextView().setText(
						R.string.carinfo_button_edit_title);
				buttonImage1.getImageView().setImageResource(
						R.drawable.carinfo_edit);
				buttonImage2.getTextView().setText(
						R.string.carinfo_button_top_title);
				buttonImage2.getImageView().setImageResource(
						R.drawable.carinfo_top);
				buttonImage3.getTextView().setText(
						R.string.carinfo_button_share_title);
				buttonImage3.getImageView().setImageResource(
						R.drawable.carinfo_share);

				buttonImage4.getTextView().setText(
						R.string.carinfo_button_delete_title);
				buttonImage4.getImageView().setImageResource(
						R.drawable.carinfo_delete);

				// 书写编辑
				buttonImage1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(
								SearchCarDetailsActivity.this,
								EditReleasedCarActivity.class);

						// The whole item goes in as a Serializable extra, so BeanCarInfoDetails
						// must stay serializable, as onSaveInstanceState also needs.
						intent.putExtra("carItemKey", mcarItem);

						startActivity(intent);
					}
				});
				// 置顶
				buttonImage2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirm, then send the top request for this listing key; on success the
						// user is told, and pressing OK reloads the detail through the pull frame.
						DialogTools.alertDialog(SearchCarDetailsActivity.this,
								R.string.carinfo_message_top_tip,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										ProgressShow(R.string.baseform_progress_waittip);

										detailsCmd = new HttpJsonDomain(
												SearchCarDetailsActivity.this,
												new HttpJsonDomainListener() {

													@Override
													public void onProgress(
															long bytesWritten,
															long totalSize) {

													}

													@Override
													public void onFinish(
															boolean isSuccess,
															HttpJsonDomain httpDomain) {
														Runnable Update_Runnable = new Runnable() {

															@Override
															public void run() {

																ProgressHide();
																if (checkHttpResponseStatus(detailsCmd)) {
																	DialogTools
																			.alertDialog(
																					SearchCarDetailsActivity.this,
																					R.string.carinfo_message_top_successtip,
																					new OnClickListener() {

																						@Override
																						public void onClick(
																								View arg0) {
																							pullFrame
																									.post(new Runnable() {

																										@Override
																										public void run() {
																											pullFrame
																													.autoRefresh();
																										}
																									});

																						}
																					});

																}
															}
														};
														runOnUiThread(Update_Runnable);
													}
												});

										RequestParams requestParams = URLManager
												.getDefaultParams();
										requestParams.setUseJsonStreamer(true);
										requestParams.put("key",
												mcarItem.getKey());
										detailsCmd
												.postData(
														URLManager
																.getURL(URLManager.URL_TopCarInfo),
														requestParams);

									}

								}, null);

					}
				});

				// 删除
				buttonImage4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirm, then send the delete request for this listing key; on success
						// the user is told, and pressing OK closes this screen, since the listing
						// no longer exists.
						DialogTools.alertDialog(SearchCarDetailsActivity.this,
								R.string.dialog_message_deletetip,
								new OnClickListener() {
									@Override
									public void onClick(View v) {

										ProgressShow(R.string.baseform_progress_waittip);

										detailsCmd = new HttpJsonDomain(
												SearchCarDetailsActivity.this,
												new HttpJsonDomainListener() {

													@Override
													public void onProgress(
															long bytesWritten,
															long totalSize) {

													}

													@Override
													public void onFinish(
															boolean isSuccess,
															HttpJsonDomain httpDomain) {
														Runnable Update_Runnable = new Runnable() {

															@Override
															public void run() {

																ProgressHide();
																if (checkHttpResponseStatus(detailsCmd)) {
																	DialogTools
																			.alertDialog(
																					SearchCarDetailsActivity.this,
																					R.string.dialog_message_deletesuccess,
																					new OnClickListener() {

																						@Override
																						public void onClick(
																								View arg0) {
																							finish();
																						}
																					});

																}

															}
														};
														runOnUiThread(Update_Runnable);
													}
												});

										RequestParams requestParams = URLManager
												.getDefaultParams();
										requestParams.setUseJsonStreamer(true);
										requestParams.put("key",
												mcarItem.getKey());
										detailsCmd.postData(URLManager
												.getURL(URLManager.URL_DeleteCarInfo),
												requestParams);
									}

								}, null);

					}
				});

			}

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated activity can rebuild its rows without waiting for the network.
		outState.putSerializable("CarItemData", mcarItem);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// This runs after onCreate, so the saved copy, which may hold refreshed data, replaces the
		// one parsed from the intent, and the rows are rebuilt from it.
		mcarItem = (BeanCarInfoDetails) savedInstanceState
				.getSerializable("CarItemData");

		if (mcarItem != null) {

			createCellList();
		}
	}

	/**
	 * Request object for the agent, top and delete actions; each action's confirm handler creates
	 * a new one.
	 */
	private HttpJsonDomain detailsCmd;

	public static String encodeBase64File(String path) throws Exception {
		path = path.replaceFirst("file://", "");

		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);

	}
}
