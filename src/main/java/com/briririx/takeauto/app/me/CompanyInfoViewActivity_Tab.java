/*
 * Shows one company's address, telephone, signing text, a link to its personnel and, when it has
 * any, its premises photos as a pinned-section list, and lets the user edit them only when they
 * are the admin of their own company and not in view mode. onCreate takes the company from the
 * intent extra or from the signed-in user, sets the self and admin flags, builds cellListSource
 * and the visible cellList, fills in the values and attaches listAdpter. searchHttpData posts the
 * load request through the shared details object, and its callback runs refreshHttpData on the UI
 * thread to copy the returned company into the cells. Text dialogs, CarPhotoActivity results and
 * CameraManager write into the clicked cell or the premises cell, and the cell values are saved
 * and restored with the instance state.
 */
package com.briririx.takeauto.app.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.common.CarPhotoActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.multipic.CameraManager;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 公司认证选项卡界面
 */
public class CompanyInfoViewActivity_Tab extends BaseFormActivity {
	
	// //////////////////////////////////////////////////////////////////
	// 常量和变量定义
	// //////////////////////////////////////////////////////////////////
	
	public static final String Key_CompanyEO = "Key_CompanyEO";
	/**
	 * Integer extra read together with Key_CompanyEO; isReadOnly compares it only against
	 * OperType_View.
	 */
	public static final String Key_OperType  = "Key_OperType";
	
	/** 公司信息相关操作类型 */
	public final static int OperType_View = 4;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private PinnedSectionListView listView;
	
	/**
	 * Set by checkSelfFlag: isTypeSelf when the shown company's key matches the user's company
	 * key, ignoring case; isAdminCompany when, in addition, the company's userKey matches the
	 * user's own key.
	 */
	private boolean isTypeSelf      = false;
	private boolean isAdminCompany  = false;
	private BeanCompanyEO companyEO = null;
	/**
	 * Stays 0 unless the intent carries a company extra, so the user's own company is never opened
	 * in view mode.
	 */
	private int operType = 0;
	
	private LinearLayout layoutHeader;
	private TextView textViewHeader;
	/**
	 * 相机管理工具
	 */
	private CameraManager cameraManager;
	
	/** 列表项类型 */
	private enum CellType {
		/**
		 * Group is a divider row that carries no data, and Compangpremises holds a list of image
		 * paths or URLs rather than a String.
		 */
		CompanyAddr, CompanyTel, CompanySign, Compangpremises, CompanyPersonManager, Group
	}

	// //////////////////////////////////////////////////////////////////
	// 列表结构数据类
	// //////////////////////////////////////////////////////////////////
	
	private class CellValue implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public CellType cellType;
		public int cellTitle;
		public int editTitle;
		public String editHint;
		public int inputType;
		/**
		 * Only cells with this flag set are copied into cellList by createVisibleCellList.
		 */
		public boolean isVisible;
		public String postKey;
		/**
		 * 用于存放正在编辑的值，有可能是String值和List<String>的ImgList值
		 */
		public Object cellValue;
		/*
		 * 构对对象
		 */
		public CellValue() {
			// Titles stay 0 here, which getView shows as an empty title.
			isVisible = true;
			inputType = InputType.TYPE_CLASS_TEXT;
		}
		/**
		 * Used for rows that have no title or edit fields, the divider and the personnel link.
		 */
		public CellValue(CellType cellType) {
			this.cellType = cellType;
			isVisible = true;
			inputType = InputType.TYPE_CLASS_TEXT;
		}
	}
	
	/**
	 * Both lists share the same CellValue objects, so a value written through getCellListItem,
	 * which searches cellListSource, shows in the adapter's cellList.
	 */
	private List<CellValue> cellList       = new ArrayList<CellValue>();
	private List<CellValue> cellListSource = new ArrayList<CellValue>();
	/**
	 * Row last clicked; the text dialog and the CameraManager callback write into it, so both rely
	 * on a click having set it first.
	 */
	private CellValue curCellValue;
	/**
	 * Shared between searchHttpData, which posts the request, and refreshHttpData, which reads the
	 * response.
	 */
	private HttpJsonDomain details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pulllistviewactivity_homepage);
		
		Util.MyLog("Activity_Name", "-----------------CompanyInfoViewActivity----------------", true);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		
		//获取传入数据的信息
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Key_CompanyEO)) {
			// operType falls back to 0 when only the company is supplied.
			companyEO = (BeanCompanyEO) getIntent().getSerializableExtra(Key_CompanyEO);
			operType = getIntent().getIntExtra(Key_OperType, 0);
		} else {
			companyEO = SelfPersonInfo.PersonUserEO().getCompanyeo();
		}
		//检查所查看公司是否是自己公司，是否是管理公司
		checkSelfFlag();
		
		//重画标题栏
		this.setIsPullEnabled(false);
		this.setInitPullHeaderView();
		this.setFormTitle(R.string.companyinfo_form_title);
		this.setLeftButtonVisible(View.VISIBLE);
		this.setLeftButtonOnDefaultClickListen();
		
		if (SelfPersonInfo.PersonUserEO().getStatusCompany() != 1 && isTypeSelf && !isAdminCompany
				&& SelfPersonInfo.PersonUserEO().getStatusCompany() == 2) {
			//公司正在审核中，不做处理
		}
		
		/**
		 * 加载公司资料的网络请求
		 */
		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain self) {
				// The callback runs refreshHttpData whether the request succeeded or not;
				// refreshHttpData checks the status itself, and runOnUiThread is used because the
				// list and adapter must be touched on the UI thread.
				Runnable runnable = new Runnable() {
					public void run() {
						refreshHttpData();
					}
				};

				CompanyInfoViewActivity_Tab.this.runOnUiThread(runnable);
			}
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}
		});
		
		//创建相机管理工具
		cameraManager = new CameraManager(this, 
				1, new CameraManager.CameraManagerListener() {
			@Override
			public void onResult(Uri imageUriPath, File imageFilePath, List<String> imgList) {
				// With no list, the captured file path is stored; with exactly one entry, that
				// entry is stored; a list of two or more leaves the cell unchanged.
				if (imgList == null) {
					curCellValue.cellValue = imageFilePath.getAbsolutePath();
				} else if (imgList.size() == 1) {
					curCellValue.cellValue = imgList.get(0);
				}
				listAdpter.notifyDataSetChanged();
			}
		});
		
		//加载列表视图界面
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		// A cache hint of 0 is transparent, and the divider drawn below is 1 pixel high.
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listItemClick);
		
		// The header is added before setAdapter, which ListView requires for header views on older
		// platforms.
		initListViewHeader();
		
		//创建公司信息表单结构对象
		createCellList();
		//给列表数据结构赋值
		setCellListValue();
		//加载列表视图数据
		listView.setAdapter(listAdpter);
	}
	
    private void initListViewHeader() {
    	//通过代码创建
    	layoutHeader = new LinearLayout(mContext);
    	textViewHeader = new TextView(mContext);
    	textViewHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    	textViewHeader.setTextColor(getResources().getColor(R.color.red));
    	
    	//设置边距
    	int intMarginSize = CommonBase.dipToPx(mContext, 10);
    	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.MATCH_PARENT, 
    			LinearLayout.LayoutParams.WRAP_CONTENT);
    	params2.setMargins(intMarginSize, intMarginSize, intMarginSize, intMarginSize);
    	layoutHeader.addView(textViewHeader, params2);
    	listView.addHeaderView(layoutHeader);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// View mode skips the automatic refresh, so the company passed in the intent is shown as
		// it is.
		if (operType != OperType_View) {
			pullFrame.post(new Runnable() {
				@Override
				public void run() { pullFrame.autoRefresh(); }
			});
		}
	}
	@Override
	protected void searchHttpData(boolean isPullUp) {
		super.searchHttpData(isPullUp);
		RequestParams params = URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		//得到当前用户Key
        params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        // The user's own company is loaded by their company key, and any other company by its own
        // key.
        if (isTypeSelf) {
        	params.put("key", SelfPersonInfo.PersonUserEO().getCompanyKey());
        } else {
        	params.put("key", companyEO.getKey());
        }
        //发送URL请求初始化
        details.postData(URLManager.getURL(URLManager.URL_LoadCompany), params);
	}
	@Override
	protected void refreshHttpData() {
		super.refreshHttpData();
		//判断URL请求是否成功
		if (checkHttpResponseStatus(details)) {
			companyEO = details.getBeanObject(BeanCompanyEO.class);
			// setCellListValue also reruns checkSelfFlag and refreshHeaderData, so the flags and
			// header follow the freshly loaded company; the row structure is not rebuilt.
			setCellListValue();
			listAdpter.notifyDataSetChanged();
		}
	}
    /**
     * 刷新特殊状态选项卡数据
     */
    private void refreshHeaderData() {
    	if (isTypeSelf) {
    		// Status 0 shows the initial tip, 1 the success tip and 2 the waiting tip, and any
    		// other value shows the failure tip.
    		switch (SelfPersonInfo.PersonUserEO().getStatusCompany()) {
    		case 0: textViewHeader.setText(R.string.companyauth_authinit_tip); break;
    		case 1: textViewHeader.setText(R.string.companyauth_authsuccess_tip); break;
    		case 2: textViewHeader.setText(R.string.companyauth_authwait_tip); break;
    		default: textViewHeader.setText(R.string.companyauth_authfalse_tip); break;
    		}
    		textViewHeader.setVisibility(View.VISIBLE);
    		layoutHeader.setVisibility(View.VISIBLE);
    	} else {
    		textViewHeader.setVisibility(View.GONE);
    		layoutHeader.setVisibility(View.GONE);
    	}
    }
    
    /**
     * 检查所查看公司是否是自己公司，是否是管理公司
     */
    private void checkSelfFlag() {
    	// Both flags are cleared first so that each call recomputes them from the current
    	// companyEO.
    	isAdminCompany = false;
		isTypeSelf = false;
		if (companyEO.getKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey())) {
			isTypeSelf = true;
		}
		if (isTypeSelf && companyEO != null && companyEO
				.getUserKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getKey())) {
			isAdminCompany = true;
		}
    }
	
	// //////////////////////////////////////////////////////////////////
	// 公司信息列表视图
	// //////////////////////////////////////////////////////////////////
	
	/**
	 * 创建公司信息表单结构对象
	 */
	private void createCellList() {
		// Both lists are replaced with new, empty ones before the rows are added in display order.
		cellListSource = new ArrayList<CellValue>();
		cellList = new ArrayList<CellValue>();
		
		CellValue cell = new CellValue();
		cell.cellType = CellType.CompanyAddr;
		cell.cellTitle = R.string.companyauth_companyaddr_title;
		cell.editTitle = R.string.companyauth_companyaddr_edit_title;
		cell.inputType = InputType.TYPE_CLASS_TEXT;
		cell.postKey = "address";
		cell.isVisible = true;
		cellListSource.add(cell);
		
		cell = new CellValue();
		cell.cellType = CellType.CompanyTel;
		cell.cellTitle = R.string.companyauth_companytel_title;
		cell.editTitle = R.string.companyauth_companytel_edit_title;
		cell.inputType = InputType.TYPE_CLASS_PHONE;
		cell.postKey = "telephone";
		cell.isVisible = true;
		cellListSource.add(cell);
		
		// The personnel row has no title resource; getView supplies its text.
		cellListSource.add(new CellValue(CellType.CompanyPersonManager));
		
		cell = new CellValue();
		cell.cellType = CellType.CompanySign;
		cell.cellTitle = R.string.companyauth_companysign_title;
		cell.editTitle = R.string.companyauth_companysign_edit_title;
		// Combines text input with the multi-line flag so the signing text can span several lines.
		cell.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		cell.postKey = "signing";
		cell.isVisible = true;
		cellListSource.add(cell);

		// The divider and premises rows exist only when the company had at least one image at
		// creation; otherwise getCellListItem returns null for Compangpremises.
		if (companyEO.getImgUrlList().size() != 0) {
			cellListSource.add(new CellValue(CellType.Group));

			cell = new CellValue();
			cell.cellType = CellType.Compangpremises;
			cell.cellTitle = R.string.business_premises;
			cell.postKey = "imgFileList";
			cell.isVisible = true;
			cellListSource.add(cell);
		}
		//创建显示的列表数据
		createVisibleCellList();
	}
	
	/**
	 * 给列表数据结构赋值
	 */
	private void setCellListValue() {
		CellValue cell;
		
		checkSelfFlag();
		refreshHeaderData();
		
		// These three rows are always created by createCellList, so the lookups here never return
		// null.
		cell = getCellListItem(CellType.CompanyAddr);
		cell.cellValue = companyEO.getAddress();
		
		cell = getCellListItem(CellType.CompanyTel);
		cell.cellValue = companyEO.getTelephone();
		
		cell = getCellListItem(CellType.CompanySign);
		cell.cellValue = companyEO.getSigning();

		if (companyEO.getImgUrlList().size() != 0) {
			cell = getCellListItem(CellType.Compangpremises);
			if (cell != null && companyEO.getImgUrlList() != null) {
				// The URLs are copied into an ArrayList, which the click handler and
				// onSaveInstanceState later cast to ArrayList and Serializable.
				List<String> list = new ArrayList<>();
				//往List中显示图片URL
				for (BeanImageItem beanImageItem : companyEO.getImgUrlList()) {
					list.add(beanImageItem.getImgUrl());
				}
				cell.cellValue = list;
			}
		}
	}
	
	/**
	 * 创建显示的列表数据
	 */
	private void createVisibleCellList() {
		// The list is cleared in place rather than replaced, so the adapter keeps reading the same
		// instance.
		cellList.clear();
		for (int i = 0; i < cellListSource.size(); i++) {
			if (cellListSource.get(i).isVisible) {
				cellList.add(cellListSource.get(i));
			}
		}
	}
	 
	/**
	 * 得到列表中某项数据
	 */
	private CellValue getCellListItem(CellType cellType) {
		// Linear search that returns the first row of the given type, or null when createCellList
		// did not add one.
		CellValue cell = null;
		for (int i = 0; i < cellListSource.size(); i++) {
			if (cellListSource.get(i).cellType == cellType) {
				cell = cellListSource.get(i);
				break;
			}
		}
		return cell;
	}
	
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// parent.getAdapter() goes through the header wrapper, so positions include the header
			// row and the header itself yields null.
			curCellValue = (CellValue) ((Adapter) parent.getAdapter()).getItem(position);
			// Clicks on the header row or the divider do nothing.
			if (curCellValue == null || curCellValue.cellType == CellType.Group) {
				return;
			}
			//只读编辑状态下不弹出编辑对话框
			if (!isReadOnly()) {

                // 点击公司人员管理按钮，跳转到公司人员管理界面
                if (curCellValue.cellType == CellType.CompanyPersonManager){
                    // In edit mode the personnel page opens with no company extra, whereas the
                    // read-only branch below passes companyEO.
                    Intent intent=new Intent(CompanyInfoViewActivity_Tab.this, CompanyPersonsActivity.class);
                    CompanyInfoViewActivity_Tab.this.startActivity(intent);
					//弹出图片选择对话框
				} else if (curCellValue.cellType == CellType.Compangpremises) {
					//调用相机页面，进行图片编辑操作
					Intent intent = new Intent(CompanyInfoViewActivity_Tab.this, CarPhotoActivity.class);
					if (curCellValue.cellValue != null) {
						// The cast relies on the premises value being the ArrayList built by
						// setCellListValue or returned by onActivityResult.
						intent.putStringArrayListExtra("imageListKey", (ArrayList<String>)curCellValue.cellValue);
					}
					intent.putExtra("formTitleKey", mContext.getResources().getString(R.string.business_premises));
		        	// Request code 600 is matched in onActivityResult to store the edited image
		        	// list.
		        	startActivityForResult(intent, 600);
				} else {
					//弹出文本编辑对话框
					DialogTools.textDialog(CompanyInfoViewActivity_Tab.this,
							-1,
							curCellValue.editTitle,
							null,
							3,
							-1,
							new InputDialog.OnFinishListener() {
						@Override
						public void onFinish(View view, String content) {
							// An empty entry clears the value to null, and getView then shows
							// blank text.
							if (TextUtils.isEmpty(content)) {
								curCellValue.cellValue = null;
							} else {
								curCellValue.cellValue = content;
							}
							listAdpter.notifyDataSetChanged();
						}
					});
				}
			} else {

                // In read-only mode only the personnel and premises rows respond; address,
                // telephone and signing clicks are ignored.
                if (curCellValue.cellType == CellType.CompanyPersonManager){
                    Intent intent=new Intent(CompanyInfoViewActivity_Tab.this, CompanyPersonsActivity.class);
                    intent.putExtra(Key_CompanyEO, companyEO);
                    CompanyInfoViewActivity_Tab.this.startActivity(intent);
                }

				if (curCellValue.cellType == CellType.Compangpremises){
					List<String> payImageList = (ArrayList<String>)curCellValue.cellValue;
					Intent intent = new Intent(CompanyInfoViewActivity_Tab.this, ImageViewPagerActivity.class);
					intent.putStringArrayListExtra("imageList", (ArrayList<String>)payImageList);
					//打开图片浏览页面
					CompanyInfoViewActivity_Tab.this.startActivity(intent);
				}
			}
		}
	};

	/**
	 * 填充列表显示的数据
     */
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {
		@Override
		public int getCount() {
			return cellList.size();
		}
		@Override
		public Object getItem(int position) {
			return cellList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Item ids are not used, so every row reports 0.
			return 0;
		}
		
		@Override
		public int getViewTypeCount() {
			// Matches the five values 0 to 4 returned by getItemViewType, so a recycled row is
			// passed back only to rows of the same layout.
			return 5;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Premises map to 3, personnel to 4, signing to 2, the divider to 1, and address and
			// telephone to 0; signing shares its layout with type 0 but keeps a separate type.
			return cellList.get(position).cellType == CellType.Compangpremises ? 3
				: (cellList.get(position).cellType == CellType.CompanyPersonManager ? 4
				: (cellList.get(position).cellType == CellType.CompanySign ? 2
				: (cellList.get(position).cellType == CellType.Group ? 1 : 0)));
		}
		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
            final CellValue cellValue = cellList.get(position);
			// A new row is inflated only when none is recycled; getItemViewType ensures a recycled
			// row already has the right layout.
			if (itemView == null) {
				if (cellList.get(position).cellType == CellType.CompanyPersonManager){
					itemView = mInflater.inflate(R.layout.layout_cell_my_image, null);
					((ImageView) itemView.findViewById(R.id.imageViewMore)).setVisibility(View.VISIBLE);
				} else if (cellList.get(position).cellType == CellType.CompanySign) {
					itemView = mInflater.inflate(R.layout.layout_cell_left, null);
				} else if (cellValue.cellType == CellType.Compangpremises) {
					itemView = mInflater.inflate(R.layout.layout_cell_titleimages, null);
				} else if (cellValue.cellType == CellType.Group){
					itemView = mInflater.inflate(R.layout.layout_cell_group, null);
				} else {
					itemView = mInflater.inflate(R.layout.layout_cell_left, null);
				}
	        }

			if (cellList.get(position).cellType == CellType.CompanyPersonManager){
				ImageView imageViewIcon =  (ImageView) itemView.findViewById(R.id.imageViewIcon);
				TextView textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
				textViewTitle.setText("");
				textViewTitle.setText(R.string.companyinfo_person_title);
			}

			else {
				TextView textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
				// A cellTitle of 0 means no string resource was set, so the title is blanked.
				if (cellValue.cellTitle == 0) {
					textViewTitle.setText("");
				} else {
					textViewTitle.setText(cellValue.cellTitle);
				}

				if (cellValue.cellType != CellType.Group) {
					//最后一个编辑按钮
					ImageView imageViewMore = (ImageView) itemView.findViewById(R.id.imageViewMore);
					// The edit arrow shows only when editing is allowed; INVISIBLE keeps its space
					// so the row layout does not shift.
					if (!isReadOnly()) {
						imageViewMore.setVisibility(View.VISIBLE);
					} else {
						imageViewMore.setVisibility(View.INVISIBLE);
					}
					//显示实际单元格数据到界面上
					if (cellList.get(position).cellType == CellType.CompanySign) {
						TextView textViewDetails = (TextView) itemView.findViewById(R.id.textViewDetails);
						if (cellValue.cellValue == null) {
							textViewDetails.setText("");
						} else {
							textViewDetails.setText(cellValue.cellValue.toString());
						}
					} else if (cellValue.cellType == CellType.Compangpremises) {
						ImageView imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
						ImageView imageView2 = (ImageView) itemView.findViewById(R.id.imageView2);
						ImageView imageView3 = (ImageView) itemView.findViewById(R.id.imageView3);
						ImageView imageView4 = (ImageView) itemView.findViewById(R.id.imageView4);
						// All four thumbnails are hidden first because a recycled row may still
						// show images from another row.
						imageView1.setVisibility(View.GONE);
						imageView2.setVisibility(View.GONE);
						imageView3.setVisibility(View.GONE);
						imageView4.setVisibility(View.GONE);

						if (cellValue.cellValue != null) {
							List<String> imageList = (List<String>) cellValue.cellValue;
							//加载需要显示的ImageView视图组件的图片
							if (imageList.size() >= 1) {
								imageView1.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(
										ImageTools.getThumbnailUrl(imageList.get(0)), imageView1,
										getDefaultImageOptions(R.drawable.pictures_no));
							}
							if (imageList.size() >= 2) {
								imageView2.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(
										ImageTools.getThumbnailUrl(imageList.get(1)), imageView2,
										getDefaultImageOptions(R.drawable.pictures_no));
							}
							if (imageList.size() >= 3) {
								imageView3.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(
										ImageTools.getThumbnailUrl(imageList.get(2)), imageView3,
										getDefaultImageOptions(R.drawable.pictures_no));
							}
							if (imageList.size() >= 4) {
								imageView4.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().displayImage(
										ImageTools.getThumbnailUrl(imageList.get(3)), imageView4,
										getDefaultImageOptions(R.drawable.pictures_no));
							}
						}
					} else {
						if (cellValue.cellType != CellType.Group) {
							TextView textViewDetails = (TextView) itemView.findViewById(R.id.textViewDetails);
							TextView textViewState = (TextView) itemView.findViewById(R.id.textViewState);
							// The state label is hidden for the address and telephone rows.
							textViewState.setVisibility(View.GONE);
							if (cellValue.cellValue == null) {
								textViewDetails.setText("");
							} else {
								textViewDetails.setText(cellValue.cellValue.toString());
							}
						}
					}
				}
			}
			return itemView;
		}
	};
	
	// //////////////////////////////////////////////////////////////////
	// 系统重载方法
	// //////////////////////////////////////////////////////////////////
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from request 600 replaces the premises list with the returned
		// "resultKey" list.
		if (resultCode == Activity.RESULT_OK) {
			CellValue cellValue = null;
			switch (requestCode) {
			case 600:
				cellValue = getCellListItem(CellType.Compangpremises);
				cellValue.cellValue = data.getStringArrayListExtra("resultKey");
				listAdpter.notifyDataSetChanged();
	            break;
		    default: break;
			}
		}
		// Every result, of any code or status, is also passed to the camera manager.
		cameraManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//保存列表中的数据
		outState.putSerializable("CompanyAddr", (Serializable)getCellListItem(CellType.CompanyAddr).cellValue);
		outState.putSerializable("CompanySign",  (Serializable)getCellListItem(CellType.CompanySign).cellValue);
		outState.putSerializable("CompanyTel", (Serializable)getCellListItem(CellType.CompanyTel).cellValue);
		if (companyEO.getImgUrlList().size() != 0) {
			outState.putSerializable("Compangpremises", (Serializable) getCellListItem(CellType.Compangpremises).cellValue);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		//恢复列表中的数据
		CellValue cellValue = null;
		cellValue = getCellListItem(CellType.CompanyAddr);
		cellValue.cellValue = savedInstanceState.getSerializable("CompanyAddr");
		
		cellValue = getCellListItem(CellType.CompanySign);
		cellValue.cellValue = savedInstanceState.getSerializable("CompanySign");
		
		//没有营业场所图片时不存在此项
		cellValue = getCellListItem(CellType.Compangpremises);
		if (cellValue != null) {
			cellValue.cellValue = savedInstanceState.getSerializable("Compangpremises");
		}
		
		cellValue = getCellListItem(CellType.CompanyTel);
		cellValue.cellValue = savedInstanceState.getSerializable("CompanyTel");
		
		listAdpter.notifyDataSetChanged();
	}
	
	/**
	 * 是否有修改权限
	 */
	private boolean isReadOnly() {
		// Editing is allowed only when operType is not OperType_View and the user is the admin of
		// their own company; for example, that admin gets an editable form with operType 0 but a
		// read-only one with operType 4.
		boolean readOnly = false;
		//"查看"不能进行信息填写和编辑
		if (operType == OperType_View) {
			readOnly = true;
		}
		//其它类型的公司查看不能进行信息填写和编辑
		if (readOnly || isTypeSelf == false || isAdminCompany == false) {
			readOnly = true;
		}
		return readOnly;
	}
	
	/**
     * 将文件转成base64 字符串
     * @param path 文件路径
     */
    public static String encodeBase64File(String path) throws Exception {
    	
    	String pathFile = path.replaceFirst("file://", "");
    	
        File  file = new File(pathFile);
        FileInputStream inputFile = new FileInputStream(file);
        // The buffer is sized from the file length cast to int and filled by a single read call.
        byte[] buffer = new byte[(int)file.length()];
        inputFile.read(buffer);
        inputFile.close();
        // Base64.DEFAULT wraps the encoded output with line breaks.
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

}
