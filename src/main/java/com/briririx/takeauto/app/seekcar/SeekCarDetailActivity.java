/*
 * Shows one car purchase demand as a sectioned list with action buttons under it, and sends the
 * requests to reload it, bid on it, withdraw a bid, edit it or delete it. onCreate reads the
 * demand from the launching intent, builds the rows at once from that copy, and then posts a load
 * request. When the load succeeds, refreshHttpData replaces the demand and createCellList rebuilds
 * the row list and rewires the buttons. The buttons differ for the demand's owner and for other
 * users. The adapter turns each CellValue into a row view by its CellType. Bid, withdraw and
 * delete requests share the detailsCmd field, and successful bid requests end by loading the
 * demand again.
 */
package com.briririx.takeauto.app.seekcar;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView.PinnedSectionListAdapter;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;
import com.briririx.takeauto.bean.BeanDemandPriceEO;
import com.briririx.takeauto.bean.BeanPriceTypeItem;
import com.briririx.takeauto.bean.BeanSeekCarItem;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 采购详情页
 */
public class SeekCarDetailActivity extends BaseFormActivity {
	/**
	 * Intent extra key under which callers must put a serializable BeanSeekCarItem, because
	 * searchHttpData reads that item's key as soon as onCreate runs.
	 */
	public static final String Key_SeekCarItem = "seekCarItem";

	/**
	 * Row kinds for the list. Only some of them get their own layout and view type in the adapter;
	 * the rest share the plain left-aligned title/value cell.
	 */
	private enum CellType { //单元格类型
		CarHeader, // Header
		CarBrand, // 车辆品牌
		CarColor, // 车辆颜色
		CarInteriorColor, // 内饰颜色
		CarZone, // 地区
		CarValidity, // 有效期
		CarMemo, // 车辆备注
		CarPerson, // 发布者
		CarDemandPrice, // 报价
		CarPersonHiddenFlag, // 发布者隐藏标记
		Group, // 分组
	}

	/**
	 * The demand being shown. The intent supplies it first, each successful load replaces it, and
	 * a restored instance state can also set it. The click listeners read this field when clicked,
	 * so they always act on the latest copy.
	 */
	private BeanSeekCarItem mSeekCarItem;
	private PinnedSectionListView listView;
	/**
	 * Rows currently shown. createCellList swaps in a new list instead of clearing this one, and
	 * the adapter reads the field on every call, so the list view sees the new rows after
	 * notifyDataSetChanged.
	 */
	private List<CellValue> cellList = new ArrayList<CellValue>();

	private LayoutInflater mInflater;
	private Context mContext;
	private Button buttonImage1, buttonImage2, buttonImage3, buttonImage4;
	/**
	 * Load request for the demand. It is created once, and each completed load is passed on to
	 * refreshHttpData.
	 */
	private HttpJsonDomain details;
	/**
	 * Holds the most recent bid, withdraw or delete request. Each action assigns a new instance
	 * here, and its callback checks the status through this field, so the check reads whichever
	 * request last assigned it.
	 */
	private HttpJsonDomain detailsCmd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_carinfodetailactivity);

		mContext = SeekCarDetailActivity.this;
		mInflater = LayoutInflater.from(this);
		mSeekCarItem = (BeanSeekCarItem) getIntent().getSerializableExtra(Key_SeekCarItem);

        setFormTitle(R.string.seekcar_carinfo_formtitle);
        setLeftButtonVisible(View.VISIBLE);
        setLeftButtonOnDefaultClickListen();
        setRightButtonVisible(View.INVISIBLE);
        // The completion callback uses runOnUiThread to run refreshHttpData on the main thread,
        // because the refresh rebuilds rows and changes button views.
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}
			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
				Runnable run = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(run);
			}
		});
        setIsPullEnabled(false);
        setInitPullHeaderView();

		// The buttons must be looked up before createCellList, which sets their labels, visibility
		// and click handlers.
		buttonImage1 = (Button)findViewById(R.id.buttonImage1);
		buttonImage2 = (Button)findViewById(R.id.buttonImage2);
		buttonImage3 = (Button)findViewById(R.id.buttonImage3);
		buttonImage4 = (Button)findViewById(R.id.buttonImage4);
		findViewById(R.id.layoutButtonRoot).setVisibility(View.VISIBLE);
		
		// Builds rows from the copy passed in the intent, so the page has content before the
		// server responds. If no item was passed, this returns without doing anything.
		createCellList();
		listView = (PinnedSectionListView)findViewById(R.id.listView);
		listView.setCacheColorHint(0);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.color.transparent);
        listView.setOnItemClickListener(listItemClick);
        listView.setAdapter(listAdpter);


		// The server copy that comes back replaces the intent copy through refreshHttpData.
		searchHttpData(true);
	}

	/**
	 * Compares the demand's publisher key with the signed-in user's key, ignoring case. An empty
	 * or null publisher key counts as someone else's demand, which gives the non-owner rows and
	 * buttons.
	 */
	private boolean checkIsSelf(){
		String strUserKey = mSeekCarItem.getUserKey();
		if(!TextUtils.isEmpty(strUserKey) && strUserKey.equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getKey())){
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Posts the signed-in user's key and the demand key to the load URL as a JSON body. The result
	 * comes back through the details listener set up in onCreate.
	 */
	@Override
	protected void searchHttpData(boolean isFirst) {
		// 请求服务器
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("key", mSeekCarItem.getKey());
		details.postData(URLManager.getURL(URLManager.URL_LoadAutoDemand), params);
	}

	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		if (checkHttpResponseStatus(details)) {
			mSeekCarItem = details.getBeanObject(BeanSeekCarItem.class);
			createCellList();
		}
	}

	/**
	 * Rebuilds every row and rewires the bottom buttons from mSeekCarItem. It runs on create,
	 * after each successful load and after state restore. Group cells act as section gaps between
	 * blocks.
	 */
	private void createCellList() {
		if (mSeekCarItem == null)
			return;

		cellList = new ArrayList<CellValue>(); // 清空列表
		CellValue cell = new CellValue();
		cell.cellType = CellType.Group;
		cell.isVisible = true;
		cellList.add(cell);

		// The header row keeps no value of its own. getView reads the title, reference price and
		// time straight from mSeekCarItem.
		cell = new CellValue();
		cell.cellType = CellType.CarHeader;
		cell.isVisible = true;
		cellList.add(cell);

		cell = new CellValue();
		cell.cellType = CellType.Group;
		cell.isVisible = true;
		cellList.add(cell);

		// The brand row is always added. Its value is set in the block below, so it is filled even
		// though the cell has already been added to the list.
		cell = new CellValue();
		cell.cellType = CellType.CarBrand;
		cell.cellTitle = R.string.seekcar_cartype_title;
		cell.isVisible = true;
		cellList.add(cell);

		if (mSeekCarItem != null) {
			// Links a chain of car type records: the display record points to level 3 as its
			// parent, level 3 points to level 2, and level 2 points to level 1. Each level takes
			// its key and display name from the demand.
			DBCarTypeOfCommon detailsTypeItem = new DBCarTypeOfCommon();
			detailsTypeItem.setCnName(mSeekCarItem.getAutoType());
			detailsTypeItem.setSupplyTypeArea(mSeekCarItem.getSupplyTypeArea());

			DBCarTypeOfCommon detailsTypeItem3 = new DBCarTypeOfCommon();
			detailsTypeItem3.setKey(mSeekCarItem.getAutoType3Key());
			detailsTypeItem3.setCnName(mSeekCarItem.getAutoType3Show());
			detailsTypeItem.setParentItem(detailsTypeItem3);

			DBCarTypeOfCommon detailsTypeItem2 = new DBCarTypeOfCommon();
			detailsTypeItem2.setKey(mSeekCarItem.getAutoType2Key());
			detailsTypeItem2.setCnName(mSeekCarItem.getAutoType2Show());
			detailsTypeItem.getParentItem().setParentItem(detailsTypeItem2);

			DBCarTypeOfCommon detailsTypeItem1 = new DBCarTypeOfCommon();
			detailsTypeItem1.setKey(mSeekCarItem.getAutoType1Key());
			detailsTypeItem1.setCnName(mSeekCarItem.getAutoType1Show());
			detailsTypeItem.getParentItem().getParentItem().setParentItem(detailsTypeItem1);


			// Example: an auto type of "A6" with supply type "Import" shows "A6/Import". With an
			// empty supply type it shows just "A6".
			if (TextUtils.isEmpty(mSeekCarItem.getSupplyTypeShow())) {
				cell.cellValue = mSeekCarItem.getAutoType();
			} else {
				cell.cellValue = mSeekCarItem.getAutoType() + "/" + mSeekCarItem.getSupplyTypeShow();
			}
		}

		// The row appears when either color is set. Both values are always joined with a slash, so
		// "Red" and "Black" show as "Red/Black".
		if (!TextUtils.isEmpty(mSeekCarItem.getColor1()) || !TextUtils.isEmpty(mSeekCarItem.getColor2())) {
			cell = new CellValue();
			cell.cellType = CellType.CarColor;
			cell.cellTitle = R.string.seekcar_carcolor_title;
			cell.cellValue = mSeekCarItem.getColor1() + "/" + mSeekCarItem.getColor2();
			cell.isVisible = true;
			cellList.add(cell);
		}

        if (!TextUtils.isEmpty(mSeekCarItem.getZoneShow())) {
            cell = new CellValue();
            cell.cellType = CellType.CarZone;
            cell.cellTitle = R.string.seekcar_carzone_title;
            cell.cellValue = mSeekCarItem.getZoneShow();
            cell.isVisible = true;
            cellList.add(cell);
        }

        // The validity row is always added. Its value is the raw count, which getView turns into a
        // one-, three- or seven-day label.
        cell = new CellValue();
        cell.cellType = CellType.CarValidity;
        cell.cellTitle = R.string.seekcar_carvalidity_title;
		cell.cellValue = mSeekCarItem.getValidCount();
        cell.isVisible = true;
        cellList.add(cell);
        
        if(!TextUtils.isEmpty(mSeekCarItem.getRemark())){
            cell = new CellValue();
            cell.cellType = CellType.CarMemo;
            cell.cellTitle = R.string.seekcar_carmemo_title;
			cell.cellValue = mSeekCarItem.getRemark();
            cell.isVisible = true;
            cellList.add(cell);
        }

		// Other users see the publisher row only when the demand is public (publicPersonal 1) and
		// carries a publisher record. Otherwise they get a group row titled with a tip instead.
		// They see the bid list only when statusOffer is 1 and the list is not empty.
		if (!checkIsSelf()) {
			if (mSeekCarItem.getPublicPersonal() == 1) {
				cell = new CellValue();
				cell.cellType = CellType.Group;
				cell.isVisible = true;
				cellList.add(cell);

				if (mSeekCarItem.getBusereo() != null) {
					cell = new CellValue();
					cell.cellType = CellType.CarPerson;
					cell.isVisible = true;
					cellList.add(cell);
				}



			}else {
				cell = new CellValue();
				cell.cellType = CellType.Group;
				cell.isVisible = true;
				cell.cellTitle = R.string.seekcar_carvisibleselfinfo_tip;
				cellList.add(cell);
			}
			if(mSeekCarItem.getStatusOffer() == 1 && mSeekCarItem.getPricelist() != null && mSeekCarItem.getPricelist().size()>0){
				cell = new CellValue();
				cell.cellType = CellType.Group;
				cell.isVisible = true;
				cellList.add(cell);

				for (int i = 0; i < mSeekCarItem.getPricelist().size(); i++) {
					cell = new CellValue();
					cell.cellType = CellType.CarDemandPrice;
					cell.cellValue = mSeekCarItem.getPricelist().get(i);
					cell.isVisible = true;
					cellList.add(cell);
				}
			}
		} else {
			// The owner sees every bid whenever the price list is not empty, whatever statusOffer
			// holds.
			if(mSeekCarItem.getPricelist() != null && mSeekCarItem.getPricelist().size()>0){
				cell = new CellValue();
				cell.cellType = CellType.Group;
				cell.isVisible = true;
				cellList.add(cell);

				for (int i = 0; i < mSeekCarItem.getPricelist().size(); i++) {
					cell = new CellValue();
					cell.cellType = CellType.CarDemandPrice;
					cell.cellValue = mSeekCarItem.getPricelist().get(i);
					cell.isVisible = true;
					cellList.add(cell);
				}
			}
		}

		// The adapter already holds the new cellList through the field, so this notification alone
		// redraws the list.
		listAdpter.notifyDataSetChanged();

        //管理调整
		if (!checkIsSelf()) {
    		// statusOffer 1 means the current user already has a bid, so the button offers to
    		// withdraw it instead of placing a new one.
    		if(mSeekCarItem.getStatusOffer() == 1){
    			buttonImage1.setText(R.string.seekcar_button_cancelpostprice_title);
    		}else {
                buttonImage1.setText(R.string.seekcar_button_postprice_title);
    		}

    		buttonImage1.setVisibility(View.VISIBLE);
    		buttonImage2.setVisibility(View.GONE);
    		buttonImage3.setVisibility(View.GONE);
    		buttonImage4.setVisibility(View.GONE);
    		buttonImage1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
                    // statusOffer 0 asks for confirmation, then opens the bid editor with request
                    // code 1001. Its result is posted in onActivityResult. Any other value goes to
                    // the withdraw flow.
                    if(mSeekCarItem.getStatusOffer() == 0){
                        int strMsgTitle = R.string.Dialog_MSG_baojia;
                        DialogTools.alertDialog(SeekCarDetailActivity.this, strMsgTitle,
                                new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(SeekCarDetailActivity.this, SeekCarPriceTypeEditActivity.class);
                                        intent.putExtra("Key_SeekCarEO", mSeekCarItem);
                                        startActivityForResult(intent, 1001);
                                    }
                                }, null
                        );
                    }else{
                        cancelDemanPrice();
                    }
				}
			});
    	} else  {
    		// The owner gets edit and delete. The top and share buttons get their labels but stay
    		// hidden.
    		setRightButtonVisible(View.INVISIBLE);
            buttonImage1.setText(R.string.seekcar_button_edit_title);
            buttonImage1.setVisibility(View.VISIBLE);
    		buttonImage2.setText(R.string.seekcar_button_top_title);
    		buttonImage2.setVisibility(View.GONE);
            buttonImage3.setText(R.string.seekcar_button_share_title);
            buttonImage3.setVisibility(View.GONE);
    		buttonImage4.setText(R.string.seekcar_button_delete_title);
    		buttonImage4.setVisibility(View.VISIBLE);
    		buttonImage1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
				    int strMsgTitle = R.string.Dialog_MSG_isedit;
					DialogTools.alertDialog(SeekCarDetailActivity.this, strMsgTitle,
					        new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the demand editor with request code 100.
                                    // onActivityResult reloads the demand when the editor returns
                                    // RESULT_OK.
                                    Intent intent = new Intent(SeekCarDetailActivity.this, ReleaseSeekCarActivity.class);
                                    intent.putExtra("seekCarItemKey", mSeekCarItem);
                                    startActivityForResult(intent, 100);
                                }
                            }, null
					);
				}
			});
    		buttonImage4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Delete asks for confirmation, shows a progress dialog and posts the demand
					// key to the delete URL. After success it shows a notice, and dismissing the
					// notice returns RESULT_OK to the caller and closes this page.
					DialogTools.alertDialog(SeekCarDetailActivity.this, R.string.dialog_message_deletetip,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ProgressShow(R.string.baseform_progress_waittip);
                                detailsCmd = new HttpJsonDomain(SeekCarDetailActivity.this, new HttpJsonDomainListener() {
                                    @Override
                                    public void onProgress(long bytesWritten, long totalSize) {}
                                    @Override
                                    public void onFinish(boolean success, HttpJsonDomain domain) {
                                        Runnable run = new Runnable() {
                                            @Override
                                            public void run() {
                                                // The progress dialog is hidden whatever the
                                                // outcome. The notice and the finish only happen
                                                // when the status check passes.
                                                ProgressHide();
                                                if (checkHttpResponseStatus(detailsCmd)) {
                                                    DialogTools.alertDialog(SeekCarDetailActivity.this, R.string.dialog_message_deletesuccess,
                                                            new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    Intent intent = new Intent(SeekCarDetailActivity.this, SeekCarActivity.class);
                                                                    setResult(Activity.RESULT_OK, intent);
                                                                    finish();
                                                                }
                                                    });
                                                }
                                            }
                                        };
                                        runOnUiThread(run);
                                    }
                                });
                                RequestParams params = URLManager.getDefaultParams();
                                params.setUseJsonStreamer(true);
                                params.put("key", mSeekCarItem.getKey());
                                detailsCmd.postData(URLManager.getURL(URLManager.URL_DeleteAutoDemand), params);
                            }
                        }, null
					);
				}
			});
    	}
	}
	
	/**
	 * Asks for confirmation, then posts a delete for one bid on this demand. The progress dialog
	 * is hidden when the call completes, and a successful call reloads the demand so the button
	 * label and rows update.
	 */
	private void cancelDemanPrice(){
        DialogTools.alertDialog(SeekCarDetailActivity.this, R.string.seekcar_button_cancelpostprice_tip,
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressShow(R.string.baseform_progress_waittip);
                    detailsCmd = new HttpJsonDomain(SeekCarDetailActivity.this, new HttpJsonDomainListener() {
                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {}
                        @Override
                        public void onFinish(boolean success, HttpJsonDomain domain) {
                            Runnable run = new Runnable() {
                                @Override
                                public void run() {
                                    ProgressHide();
                                    if (checkHttpResponseStatus(detailsCmd)) {
                                        searchHttpData(true);
                                    }
                                }
                            };
                            runOnUiThread(run);
                        }
                    });
                    RequestParams params = URLManager.getDefaultParams();
                    params.setUseJsonStreamer(true);
                    // Requires a non-empty price list. The current user's own entry is the price
                    // that gets deleted; on success the demand is loaded again.
                    BeanDemandPriceEO myPrice = mSeekCarItem.getPricelist().get(0);
                    // The loop does not stop at the first match, so if the user has several
                    // entries, the last one in the list is chosen. If none matches, the first
                    // entry from the line above is used.
                    for (BeanDemandPriceEO price : mSeekCarItem.getPricelist()) {
                        if (SelfPersonInfo.PersonUserEO().getKey().equalsIgnoreCase(price.getUserKey())) {
                            myPrice = price;
                        }
                    }
                    params.put("key", myPrice.getKey());
                    detailsCmd.postData(URLManager.getURL(URLManager.URL_DeletePrice), params);
                }
            }, null
        );
	}
	
	/**
	 * The position is used to index cellList directly. Publisher rows open the publisher's
	 * profile, bid rows open the bidder's profile, and all other rows ignore taps.
	 */
	private OnItemClickListener listItemClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CellValue curCellValue = cellList.get(position);
			switch (curCellValue.cellType) {
            case CarPerson: {
                Intent intent = new Intent(SeekCarDetailActivity.this, ShowPersonInfoActivity.class);
                intent.putExtra("Key_UserKey", mSeekCarItem.getUserKey());
                startActivity(intent);
                break;
            }

            case CarDemandPrice: {
                // Bid rows always hold a BeanDemandPriceEO in cellValue, so the cast matches the
                // type check.
                BeanDemandPriceEO demandPrice = (BeanDemandPriceEO) curCellValue.cellValue;
                Intent intent = new Intent(SeekCarDetailActivity.this, ShowPersonInfoActivity.class);
                intent.putExtra("Key_UserKey", demandPrice.getUserKey());
                startActivity(intent);
                break;
            }

            default:
                break;
            }
		}
	};

	/**
	 * Builds row views straight from cellList. getItem and getItemId are not used by the click
	 * handler, which reads cellList itself.
	 */
	private PinnedSectionListAdapter listAdpter = new PinnedSectionListAdapter() {

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// Maps each cell type to a view type: price cells 5, person cells 4, header 3, memo 2, group 1,
		// all other cells 0. The list recycles convertView by this number, so every value returned
		// must stay below getViewTypeCount().
		public int getItemViewType(int position) {
			return (cellList.get(position).cellType == CellType.CarDemandPrice ? 5 :
					cellList.get(position).cellType == CellType.CarPerson ? 4 :
					(cellList.get(position).cellType == CellType.CarHeader ? 3 :
							(cellList.get(position).cellType == CellType.CarMemo ? 2 :
									(cellList.get(position).cellType == CellType.Group ? 1 :
                            0))));
		}
		
		// Six view types, one for each value from 0 to 5 that getItemViewType can return.
		@Override
		public int getViewTypeCount() {
			return 6;
		}

		@Override
		public int getCount() {
			return cellList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellValue cellValue = cellList.get(position);
			// A new view is inflated only when there is no recycled one. The layout chosen for
			// each type lines up with the view type numbers, so a recycled view always has the
			// layout its row needs.
			if (convertView == null) {
				if (cellList.get(position).cellType == CellType.CarPerson) {
					//发布者（进入个人名片）
					convertView = mInflater.inflate(R.layout.layout_cell_userinfo, null);
				} else if (cellList.get(position).cellType == CellType.CarDemandPrice) {
					//出价车商（进入个人名片）
					convertView = mInflater.inflate(R.layout.layout_cell_companyinfo, null);
				} else if(cellList.get(position).cellType == CellType.CarHeader){	//车型信息，价格，时间
					convertView = mInflater.inflate(R.layout.layout_cell_carinfo_header, null);
				} else if(cellList.get(position).cellType == CellType.CarMemo){ //备注信息
					convertView = mInflater.inflate(R.layout.layout_cell_titledetail, null);
				} else if (cellValue.cellType == CellType.Group) {
					convertView = mInflater.inflate(R.layout.layout_cell_group, null);
				} else {
					convertView = mInflater.inflate(R.layout.layout_cell_left, null);
				}
			}

			// The publisher row fills the avatar, name and company only when the demand has a
			// publisher record. createCellList adds this row only in that case.
			if (cellList.get(position).cellType == CellType.CarPerson) {   //发布者（进入个人名片）
				ImageView ivMore = (ImageView)convertView.findViewById(R.id.imageViewMore);
				ivMore.setVisibility(View.VISIBLE);
				ImageView ivIcon = (ImageView)convertView.findViewById(R.id.imageView);
				TextView tvTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				TextView tvDetails = (TextView)convertView.findViewById(R.id.textViewDetails);
				if(mSeekCarItem.getBusereo() != null){
                    ImageLoader.getInstance().displayImage(mSeekCarItem.getBusereo().getImgUrl(), ivIcon, getDefaultImageOptions(R.drawable.defaultpersonlogo));
                    tvTitle.setText(mSeekCarItem.getBusereo().getCnName());
                    tvDetails.setText(mSeekCarItem.getCompanyShow());
				}
            } else if (cellList.get(position).cellType == CellType.CarDemandPrice) {   //出价车商（进入个人名片）
                final BeanDemandPriceEO demandPrice = (BeanDemandPriceEO) cellList.get(position).cellValue;
                ImageView ivMore = (ImageView)convertView.findViewById(R.id.imageViewMore);
                ivMore.setVisibility(View.VISIBLE);
                ImageView ivIcon = (ImageView)convertView.findViewById(R.id.imageView);
                TextView tvTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
                TextView tvDetails = (TextView)convertView.findViewById(R.id.textViewDetails);
                tvTitle.setText(demandPrice.getCnName());
                ImageLoader.getInstance().displayImage(demandPrice.getImgUrl(), ivIcon, getDefaultImageOptions(R.drawable.defaultpersonlogo));
                tvDetails.setText(demandPrice.getCompanyShow());


                // The price and unit share one TextView. The number is red and the unit is in the
                // detail color. Example: if the price prints as "12.5", red covers characters 0 to
                // 4 and the unit text is colored from 4 to the end.
                final TextView tvTitleEx = (TextView)convertView.findViewById(R.id.textViewTitleExtented);
                tvTitleEx.setVisibility(View.VISIBLE);
                String strDemandPriceValue = String.valueOf(demandPrice.getPrice());
                SpannableStringBuilder strBuilder = new SpannableStringBuilder(strDemandPriceValue);
                strBuilder.append(getResources().getString(R.string.price_unit_text));
                ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.red));
                strBuilder.setSpan(span1, 0, strDemandPriceValue.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.celldetailtextcolor));
                strBuilder.setSpan(span2, strDemandPriceValue.length(), strBuilder.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tvTitleEx.setText(strBuilder);


                TextView tvDetailEx1 = (TextView)convertView.findViewById(R.id.textViewDetailExtented);
                // The remark line is hidden first and shown again only when there is a remark,
                // because a recycled view may still show the last bid's remark.
                tvDetailEx1.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(demandPrice.getRemark())){
                    tvDetailEx1.setText(demandPrice.getRemark());
                    tvDetailEx1.setVisibility(View.VISIBLE);
                }
			} else if(cellList.get(position).cellType == CellType.CarHeader){	//车型信息，价格，时间
				TextView tvTtitle = (TextView)convertView.findViewById(R.id.textViewTitle);
				tvTtitle.setText(mSeekCarItem.getAutoType());
				TextView tvPrice = (TextView)convertView.findViewById(R.id.textViewPrice);
				TextView tvPriceZhiDao = (TextView)convertView.findViewById(R.id.textViewPriceRemark);
				// The main price view is always hidden. The reference price line shows only when
				// priceReference is above 0, formatted into a string resource.
				tvPrice.setVisibility(View.GONE);
				tvPriceZhiDao.setVisibility(View.GONE);
				if(mSeekCarItem.getPriceReference() > 0){
                	tvPriceZhiDao.setText(String.format(getResources().getString(R.string.price_zhidao_text), mSeekCarItem.getPriceReference()));
                	tvPriceZhiDao.setVisibility(View.VISIBLE);
                }
				TextView tvTtime = (TextView)convertView.findViewById(R.id.textViewTime);
				tvTtime.setText(CommonBase.getFriendlyDateString(mSeekCarItem.getOperTime()));
				
				ImageView ivMore = (ImageView)convertView.findViewById(R.id.imageViewMore);
				ivMore.setVisibility(View.INVISIBLE);
				TextView tvDailiNum = (TextView)convertView.findViewById(R.id.textViewDailiNum);
				tvDailiNum.setVisibility(View.INVISIBLE);
			} else {
				TextView tvTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
				// A title of 0 means none was set. It is shown as empty text so that 0 is never
				// passed to setText as a resource id.
				if(cellValue.cellTitle == 0){
					tvTitle.setText("");
				}else{
					tvTitle.setText(cellValue.cellTitle);
				}
				if (cellValue.cellType != CellType.Group) {
					// Only non-memo cells hide the state view. Memo rows use the title/detail
					// layout and are left as they are.
					if(cellList.get(position).cellType != CellType.CarMemo){
						TextView tvTip = (TextView)convertView.findViewById(R.id.textViewState);
						tvTip.setVisibility(View.GONE);
					}
					TextView tvDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
					if (cellValue.cellType == CellType.CarBrand) { //车型信息
						tvDetails.setText((String) cellValue.cellValue);
					}else if(cellValue.cellType == CellType.CarValidity){   //有效期
                    	// The stored count prints as a number and is parsed back. Example: 1 gives
                    	// the one-day label, 3 gives the three-day label, and any other value,
                    	// such as 5, gives the seven-day label.
                    	int carValidity = Integer.valueOf(cellValue.cellValue.toString());
        				if(carValidity==1){					//1天
        					tvDetails.setText(R.string.seekcar_carvalidity_onedaytitle);
        				}else if(carValidity==3){			//3天
        					tvDetails.setText(R.string.seekcar_carvalidity_threedaytitle);
        				}else{								//7天(默认)
        					tvDetails.setText(R.string.seekcar_carvalidity_sevendaytitle);
        				}
                    }else{
						if(cellValue.cellValue == null){
							tvDetails.setText("");
						}else{
							tvDetails.setText(cellValue.cellValue.toString());
						}
					}
					// Plain info rows have no drill-down, so the arrow stays invisible but keeps
					// its space.
					ImageView ivMark = (ImageView) convertView.findViewById(R.id.imageViewMore);
					ivMark.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}

	};

	/**
	 * One row of the detail list. cellType picks the layout and binding, and cellTitle holds a
	 * string resource id, where 0 means no title. cellValue holds a String for text rows, the
	 * validity count for the validity row, and a BeanDemandPriceEO for bid rows.
	 */
	private class CellValue implements Serializable{
        private static final long serialVersionUID = 1L;
		public CellType cellType;  	// 单元格类型
		public Object cellValue;	// 单元格值
		public boolean isVisible = true;
		public int cellTitle;		// 单元格标题
		public int editTitle;  		// 编辑标题
		public String editHint;  	// 编辑提示
		public String postKey;		// 要提交的字段名称
		public int inputType = InputType.TYPE_CLASS_TEXT;

		public CellValue() {}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1001 comes from the bid editor, and code 100 comes from the demand editor. Results
		// other than RESULT_OK are ignored for both.
		if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {

                ProgressShow(R.string.baseform_progress_waittip);
                detailsCmd = new HttpJsonDomain(this, new HttpJsonDomainListener() {
					@Override
					public void onProgress(long bytesWritten, long totalSize) {
					}

					@Override
					public void onFinish(boolean success, HttpJsonDomain domain) {
						Runnable run = new Runnable() {
							@Override
							public void run() {
                                ProgressHide();
                                if (checkHttpResponseStatus(detailsCmd)) {
                                    searchHttpData(true);
		    					}
							}
						};
						runOnUiThread(run);
					}
				});
				
				// The bid editor returns the price type under Key_ResultPriceType and the phone
				// and remark as string extras. They are posted as JSON with the demand key and its
				// reference price, and a successful insert reloads the demand.
				BeanPriceTypeItem priceTypeItem = (BeanPriceTypeItem)data.getSerializableExtra("Key_ResultPriceType");
				RequestParams params = URLManager.getDefaultParams();
				params.setUseJsonStreamer(true);
				params.put("demandKey", mSeekCarItem.getKey());
				params.put("priceType", priceTypeItem.getPriceType());
				params.put("priceRel", priceTypeItem.getPriceRel());
				params.put("priceReference", mSeekCarItem.getPriceReference());
                params.put("phone", data.getStringExtra("Key_ResultPhoneNum"));
                params.put("remark", data.getStringExtra("Key_ResultPriceRemark"));
                detailsCmd.postJson(URLManager.getURL(URLManager.URL_InsertPrice), params);
				// Setting the adapter again makes the list redraw from the current cellList while
				// the insert request is still running.
				listView.setAdapter(listAdpter);
			}
		} else if (requestCode == 100){
		    if (resultCode == Activity.RESULT_OK) {
		        searchHttpData(true);
		    }
        }
	}
	
	// 当Activity被异常销毁时执行,保存刷新过的数据
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onRestoreInstanceState.
		outState.putSerializable("SeekCarItemData", mSeekCarItem);
	}

	// 恢复刷新后的数据
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A null item skips the rebuild, so the rows built from the intent in onCreate stay on
		// screen.
		mSeekCarItem = (BeanSeekCarItem) savedInstanceState.getSerializable("SeekCarItemData");
		if (mSeekCarItem != null) {
			createCellList();
		}
	}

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
