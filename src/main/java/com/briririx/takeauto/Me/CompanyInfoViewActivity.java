/*
 * Shows one company's profile as a sectioned list, lets the admin of the user's own company edit
 * most fields and upload a logo, and lets a user from another company ask to join it. onCreate
 * takes the company from the intent or from the logged-in user, sets the ownership flags, builds
 * the rows and fills them from companyEO. Each resume pulls a fresh copy through details, and the
 * reply replaces companyEO and refills the rows on the UI thread. Edits and join requests both go
 * through postDetails, and its tag chooses which handler reads the reply. curCellValue links a row
 * click to the dialog or camera callback that fires later.
 */
package com.briririx.takeauto.Me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.camera.CameraManager;
import cn.fendatra.midlibrary.widget.camera.CameraManager.CameraManagerListener;
import cn.fendatra.midlibrary.widget.customdialog.CustomButtonListDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomEditListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView.PinnedSectionListAdapter;

import com.briririx.takeauto.CarManager.CitySelectedActivity;
import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Common.URLManager;
import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanCompanyEO;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CompanyInfoViewActivity extends BaseFormActivity {
	/**
	 * Intent extra key that carries a serialized BeanCompanyEO into this screen and on to
	 * CompanyPersonsActivity.
	 */
	public final static String Key_CompanyEO="Key_CompanyEO";
	private Context mContext;
	private CameraManager cameraManager;
	private LayoutInflater mInflater;
	private PinnedSectionListView listView;
	/**
	 * Set by checkSelfFlag when the shown company's key matches the logged-in user's company key,
	 * ignoring case.
	 */
	private boolean isTypeSelf=false;
	/**
	 * Set by checkSelfFlag only when isTypeSelf is set and the company's user key matches the
	 * logged-in user's key. Rows can be edited only when both flags are set.
	 */
	private boolean isAdminCompany=false;
	private BeanCompanyEO	companyEO;
	/**
	 * details loads the company; postDetails carries field edits (tag 0) and join requests (tag
	 * 1), and both kinds of reply reach one listener.
	 */
	private	HttpJsonDomain	details;
	private	HttpJsonDomain	postDetails;
	
	private	LinearLayout	layoutHeader;
	private TextView		textViewHeader;
	
	/**
	 * Kinds of list row; Group marks a blank separator row with no title or value.
	 */
	private enum CellType
	{
		CompanyName,	//公司名
		CompanyLogo,	//LOGO
		CompanyAddr,	//地址
		CompanyTel,		//电话
		CompanyCity,	//城市
		CompanySign,	//签名
		CompanyPersonManager,//员工管理
		Group,			//分组行
	}
	/**
	 * Model for one row: cellTitle is a string resource id where 0 means no title, cellValue is
	 * the text or image path shown (null shows blank), and postKey names the request parameter
	 * that carries an edited value.
	 */
	private	class	CellValue implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public CellType	cellType;
		public boolean 	isVisible=true;
		public int		cellTitle;
		public Object	cellValue;
		public int		inputType=InputType.TYPE_CLASS_TEXT;
		public String	editHint;
		public int		editTitle;
		public	String	postKey;
	}
	
	/**
	 * Row clicked last. The edit dialog, the camera callback and the city result read it or its
	 * siblings later, so it must still point at the clicked row when they fire.
	 */
	private	CellValue	curCellValue;
	
	/**
	 * cellListSource holds every row in display order and cellList only the visible ones; both
	 * lists share the same CellValue objects, so a value written through getCellListItem appears
	 * in the adapter.
	 */
	private	List<CellValue>		cellList=new ArrayList<CellValue>();
	private	List<CellValue>		cellListSource=new ArrayList<CellValue>();
	
	private	OnItemClickListener	listItemClick=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list has a header view, so parent.getAdapter() is the header-aware wrapper and
			// its positions include the header; clicking the header returns null here, which the
			// check below skips.
			curCellValue=(CellValue) parent.getAdapter().getItem(position);
			if(curCellValue!=null&&curCellValue.cellType!=CellType.Group)
			{
				// The same condition that shows the arrow in getView; company name and city rows
				// stay read-only even for the admin.
				if(isTypeSelf&&isAdminCompany&&curCellValue.cellType!=CellType.CompanyName&&curCellValue.cellType!=CellType.CompanyCity)
				{
					if(curCellValue.cellType==CellType.CompanyPersonManager)
					{
						Intent intent=new Intent(CompanyInfoViewActivity.this, CompanyPersonsActivity.class);
						startActivity(intent);
					}
					else if(curCellValue.cellType==CellType.CompanyLogo)
					{
						// Opens the photo source picker; the chosen image arrives in the
						// CameraManager listener set up in onCreate.
						cameraManager.showPhoneTypeSelectDialog();
					}
					else if(curCellValue.cellType==CellType.CompanyCity)
					{
						Intent intent=new Intent(CompanyInfoViewActivity.this, CitySelectedActivity.class);
						startActivityForResult(intent, 500);
					}
					else{

						// Free-text fields use an edit dialog; the OK label and its action sit on
						// the negative button and the cancel label on the positive one.
						CustomEditDialog.Builder builder = new CustomEditDialog.Builder(CompanyInfoViewActivity.this);
						builder.setTitle(curCellValue.editTitle);
						builder.setEditTipText(curCellValue.editHint);
						builder.setMaxLines(3);
						builder.setInputType(curCellValue.inputType);
						builder.setPositiveButton(R.string.dialog_button_cancel, null);
						builder.setNegativeButton(R.string.dialog_button_ok, new CustomEditListener() {
							public void onClick(Dialog dialog,int position, String message)
							{
								// Empty input is stored and sent as null, so the row shows blank
								// rather than an empty string.
								if(TextUtils.isEmpty(message))
									curCellValue.cellValue=null;
								else
									curCellValue.cellValue=message;
								// The row shows the new value at once; if the server reply
								// succeeds, refreshPostData overwrites it with the server's copy.
								listAdpter.notifyDataSetChanged();
								postCompanyData(curCellValue.postKey, curCellValue.cellValue);
							}
						});
						builder.create().show();
					}
				}
				else {
					// For non-admin viewers, only the staff row does anything, and it passes the
					// viewed company on to the persons screen.
					if(curCellValue.cellType==CellType.CompanyPersonManager)
					{
						Intent intent=new Intent(CompanyInfoViewActivity.this, CompanyPersonsActivity.class);
						intent.putExtra(Key_CompanyEO, companyEO);
						startActivity(intent);
					}
				}
			}
		}};
	
	/**
	 * Adapter over cellList, so rows with isVisible false never appear.
	 */
	private	PinnedSectionListAdapter listAdpter=new PinnedSectionListAdapter() {
		
		@Override
		public long getItemId(int position) {
			// Ids are unused because the click handler reads rows through getItem.
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return cellList.get(position);
		}
		
		@Override
		public int getCount() {
			return cellList.size();
		}

		@Override
		public int getViewTypeCount() {
			// Four layouts: 3 for the staff row, 2 for the signature, 1 for group rows and 0 for
			// the rest; a recycled convertView always comes from the same type, so a logo row
			// (type 0) may reuse an address row's view.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			return cellList.get(position).cellType==CellType.CompanyPersonManager
					?3:
						cellList.get(position).cellType==CellType.CompanySign?2
					:cellList.get(position).cellType==CellType.Group?1:0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellValue data=(CellValue) cellList.get(position);
			if(convertView==null)
			{	
				if(cellList.get(position).cellType==CellType.CompanyPersonManager)
				{
					// Inflated without a parent, so the ListView sets the row's layout params
					// later.
					convertView=mInflater.inflate(R.layout.layout_cell_my_imagetitle, null);
					convertView.findViewById(R.id.imageViewMore).setVisibility(View.VISIBLE);
				}
				else if(cellList.get(position).cellType==CellType.CompanySign)
					convertView=mInflater.inflate(R.layout.layout_cell_titledetail, null);
				else if(data.cellType==CellType.Group)
					convertView=mInflater.inflate(R.layout.layout_cell_group, null);
				else
					convertView=mInflater.inflate(R.layout.layout_cell_titlevalue, null);
			}
			
			if(cellList.get(position).cellType==CellType.CompanyPersonManager)
			{
				ImageView imageViewIcon=(ImageView)convertView.findViewById(R.id.imageViewIcon);
				TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
				textViewTitle.setText("");
				imageViewIcon.setImageResource(R.drawable.homeme_myfavorites);
				textViewTitle.setText(R.string.companyinfo_person_title);
			}
			else{
				TextView textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
				// Group and staff rows leave cellTitle at 0, which would fail as a resource id, so
				// they get empty text instead.
				if(data.cellTitle==0)
					textViewTitle.setText("");
				else
					textViewTitle.setText(data.cellTitle);
				
				if(cellList.get(position).cellType==CellType.Group)
				{
					
				}
				else {
					ImageView imageViewMore=(ImageView)convertView.findViewById(R.id.imageViewMore);
					if(isTypeSelf&&isAdminCompany&&data.cellType!=CellType.CompanyName&&data.cellType!=CellType.CompanyCity)
					{
						imageViewMore.setVisibility(View.VISIBLE);
					}
					else
					{
						imageViewMore.setVisibility(View.INVISIBLE);
					}
					
					if(cellList.get(position).cellType==CellType.CompanySign)
					{
						// The signature uses the title/detail layout so the text can span several
						// lines.
						TextView textViewDetails=(TextView)convertView.findViewById(R.id.textViewDetails);
						if(data.cellValue==null)
							textViewDetails.setText("");
						else
							textViewDetails.setText(data.cellValue.toString());
					}
					else if(data.cellType==CellType.CompanyLogo)
					{
						TextView textViewDetails=(TextView)convertView.findViewById(R.id.textViewDetails);
						// The logo row clears its text and loads cellValue, either the server's
						// image URL or, after the camera returns, a local file path, with the
						// default logo as placeholder.
						textViewDetails.setText("");
						ImageView imageView=(ImageView) convertView.findViewById(R.id.imageView);
						if(data.cellValue!=null)
						{
							imageView.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(data.cellValue.toString(), imageView,getDefaultImageOptions(R.drawable.defaultpersonlogo));
						}
						else{
							imageView.setVisibility(View.GONE);
						}
						
					}
					else if(data.cellType==CellType.Group)
					{
						
					}
					else {
						TextView textViewDetails=(TextView)convertView.findViewById(R.id.textViewDetails);
						TextView textViewState=(TextView)convertView.findViewById(R.id.textViewState);
						// Type-0 views are shared with the logo row, which may have left its image
						// visible; hiding the image and state views stops a recycled view from
						// showing a stale logo.
						textViewState.setVisibility(View.GONE);
						ImageView imageView=(ImageView) convertView.findViewById(R.id.imageView);
						imageView.setVisibility(View.GONE);
						if(data.cellValue==null)
							textViewDetails.setText("");
						else
							textViewDetails.setText(data.cellValue.toString());
					}
				}
			}
			return convertView;
		}
		};
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pulllistviewactivity);
        mContext=this;
        mInflater=LayoutInflater.from(this);
        
        // An explicit company passed in the intent takes priority; without one, the screen shows
        // the logged-in user's own company.
        if(this.getIntent().getExtras()!=null&&this.getIntent().getExtras().containsKey(Key_CompanyEO))
        {
        	companyEO=(BeanCompanyEO) this.getIntent().getSerializableExtra(Key_CompanyEO);
        }
        else
        	companyEO=SelfPersonInfo.PersonUserEO().getCompanyeo();
        
        // Must run after companyEO is set because it reads companyEO's keys.
        checkSelfFlag();
        setInitPullHeaderView();	//important
        setFormTitle(R.string.companyinfo_form_title);
        
        setLeftButtonVisible(View.VISIBLE);
        setLeftButtonOnDefaultClickListen();
        
        // Right button: hidden when the user's company status is 1; a menu to create or join a
        // company for a non-admin member of this company whose status is not 2; a join button for
        // users from another company; hidden for the admin.
        if(SelfPersonInfo.PersonUserEO().getStatusCompany()==1)
        {
        	setRightButtonVisible(View.INVISIBLE);
        }
        else if(isTypeSelf&&!isAdminCompany&&SelfPersonInfo.PersonUserEO().getStatusCompany()!=2)
        {
        	setRightButtonVisible(View.VISIBLE);
        	setRightButtonBackGround(getResources().getDrawable(R.drawable.selector_navbar_right_more));
            setRightButtonOnClickListen(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(companyEO!=null)
					{
						CustomButtonListDialog.Builder builder=new CustomButtonListDialog.Builder(CompanyInfoViewActivity.this);
						builder.setTitle(R.string.selfpersoninfo_companyauth_dialog_title);
						builder.addButtonList(R.string.selfpersoninfo_companyauth_insert_title, new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(CompanyInfoViewActivity.this, CompanyAuthActivity.class);
								startActivity(intent);
							}
						});
						builder.addButtonList(R.string.selfpersoninfo_companyauth_addexist_title, new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(CompanyInfoViewActivity.this, AddExistComapnyActivity.class);
								startActivity(intent);
							}
						});
						
						builder.setPositiveButton(R.string.dialog_button_cancel, null);
						builder.create().show();
					}
				}
			});
        }
        else if(!isTypeSelf)	//非本公司成员
        {
	            setRightButtonVisible(View.VISIBLE);
	            setRightButtonText(R.string.selfpersoninfo_companyauth_addexist_buttontitle);
	            setRightButtonOnClickListen(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CustomDialog.Builder builder = new CustomDialog.Builder(CompanyInfoViewActivity.this);
						String strQuestion=getResources().getString(R.string.addexistcompany_question_message);
						builder.setTitle(R.string.dialog_title_tip);
						// The company's name fills the format slot in the confirmation message.
						builder.setMessage(String.format(strQuestion, companyEO.getCnName()));
						builder.setPositiveButton(R.string.dialog_button_cancel, null);
						builder.setNegativeButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								postAddExistData(companyEO.getKey());
							}
						});
						builder.create().show();
					}
				});
        }
        else {
        	setRightButtonVisible(View.INVISIBLE);
        }
        
        // onFinish can arrive off the UI thread, so refreshHttpData is posted to it. It runs on
        // failure too and checks the response status itself.
        details=new HttpJsonDomain(this, new HttpJsonDomainListener() {
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				
			}
			
			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
            	Runnable	runnable=new Runnable() {
                    @Override 
                    public void run() {    
                    	refreshHttpData();
                    }
                };
                runOnUiThread(runnable);
			}
		});
        
        postDetails=new HttpJsonDomain(this, new HttpJsonDomainListener() {
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				
			}
			
			@Override
			public void onFinish(boolean success, HttpJsonDomain domain) {
            	Runnable	runnable=new Runnable() {
                    @Override 
                    public void run() {    
                    	// The tag is stored as an Object, so it is read back through its string
                    	// form: 1 is a join reply, and anything else is a field update.
                    	if(Integer.valueOf(postDetails.getTag().toString())==1)
                    		refreshAddExistData();
                    	else
                    		refreshPostData();
                    }
                };
                runOnUiThread(runnable);
			}

		});
        
        // The picked image's path becomes the logo row's value so it shows right away, then the
        // file is sent as Base64 inside a JSON object under "contents", keyed by the row's postKey
        // ("imgFile"). If reading the file throws, the error is only printed, no upload is made,
        // and the row keeps the local image.
        cameraManager=new CameraManager(this, 1, new CameraManagerListener() {

			@Override
			public void onResult(Uri imageUriPath, File imageFilePath) {
				curCellValue.cellValue=imageFilePath.getAbsolutePath();
				listAdpter.notifyDataSetChanged();
				try {
					postCompanyData(curCellValue.postKey, new JSONObject().put("contents", encodeBase64File(imageFilePath.getAbsolutePath())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        
        listView=(PinnedSectionListView) findViewById(R.id.listView);
	    listView.setCacheColorHint(0);
	    listView.setBackgroundColor(getResources().getColor(R.color.white));
	    listView.setCacheColorHint(0);
	    // One-pixel divider drawn in the divider colour resource.
	    listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
	    listView.setDividerHeight(1);
	    listView.setSelector(R.drawable.selector_listview_style);
	    listView.setOnItemClickListener(listItemClick);
	    
	    //设置listheader
	    initListViewHeader();
	    
	    // Rows must exist before setCellListValue, because it looks each row up by type and writes
	    // into it.
	    createCellList();
	    setCellListValue();
	    
	    listView.setAdapter(listAdpter);
	    setInitPullOfListView(listView);
	}

	private void	initListViewHeader()
	{
		// Header row that shows the company status tip, with 10dp margins on every side;
		// refreshHeaderData sets its text and visibility.
		layoutHeader=new LinearLayout(mContext);
		textViewHeader=new TextView(mContext);
		textViewHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textViewHeader.setTextColor(getResources().getColor(R.color.red));
		final int intMarginSize=CommonBase.dipToPx(mContext,10); 
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(intMarginSize,intMarginSize,intMarginSize,intMarginSize);
		layoutHeader.addView(textViewHeader,lp);
		
		listView.addHeaderView(layoutHeader);	//important
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posted to the frame's queue so the refresh starts after onResume returns. Every resume
		// reloads the company, for example after coming back from the staff or auth screens.
		pullFrame.post(new Runnable() {
			@Override
			public void run() {
				pullFrame.autoRefresh();
			}
		});
	};
	
	/**
	 * 查询数据
	 * @param isFirst
	 */
	@Override
	protected	void	searchHttpData(boolean isFirst)
	{
		super.searchHttpData(isFirst);
		
		// The user key is always sent; the company key is the user's own company key for members
		// and the viewed company's key for everyone else.
		RequestParams params=URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
        params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		if(isTypeSelf)
		{
			params.put("key", SelfPersonInfo.PersonUserEO().getCompanyKey());
		}
		else{
			params.put("key", companyEO.getKey());
		}
		details.postData(URLManager.getURL(URLManager.URL_LoadCompany), params);
	}

	@Override
	protected	void	refreshHttpData()
	{
		super.refreshHttpData();
		// On success the server's company replaces companyEO; setCellListValue then recomputes the
		// flags and header before the rows are redrawn.
		if(checkHttpResponseStatus(details))
		{
			companyEO=details.getBeanObject(BeanCompanyEO.class);
			setCellListValue();
			listAdpter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 加入现有公司
	 */
	private void postAddExistData(String key) {
		// Tag 1 sends the reply to refreshAddExistData rather than refreshPostData.
		ProgressShow(R.string.baseform_progress_waittip);
		//数据上传
		postDetails.setTag(1);
		RequestParams params=URLManager.getDefaultParams();
		params.setUseJsonStreamer(true);
		params.put("key", SelfPersonInfo.PersonUserEO().getKey());
		params.put("companyKey", key);
		postDetails.postData(URLManager.getURL(URLManager.URL_JoinCompany), params);
	}
	/**
	 * 加入现有公司完成
	 */
	private void	refreshAddExistData()
	{
		ProgressHide();
		if(checkHttpResponseStatus(postDetails))
		{
			// After a successful join, the cached user switches to this company with status 2, and
			// the screen closes once the notice is acknowledged.
			SelfPersonInfo.PersonUserEO().setCompanyKey(companyEO.getKey());
			SelfPersonInfo.PersonUserEO().setCompanyShow(companyEO.getCnName());
			SelfPersonInfo.PersonUserEO().setStatusCompany(2);
			SelfPersonInfo.PersonUserEO().setCompanyeo(companyEO);
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_tip);
			builder.setMessage(R.string.addexistcompany_postdata_success);
			builder.setNegativeButton(R.string.dialog_button_okknow, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
		}
	}
	
	/**
	 * 刷新签名
	 */
	protected	void	refreshPostData()
	{
		ProgressHide();
		if(checkHttpResponseStatus(postDetails))
		{
			// The update endpoint returns the whole company, so every row is refilled, not just
			// the edited one.
			companyEO=(BeanCompanyEO) postDetails.getBeanObject(BeanCompanyEO.class);
			setCellListValue();
			listAdpter.notifyDataSetChanged();
		}
	}
	
	private	void	refreshHeaderData()
	{
		// Status 0, 1 and 2 each have their own tip, and any other value falls to the default tip;
		// the header is hidden when viewing another company.
		if(isTypeSelf)
		{
			switch(SelfPersonInfo.PersonUserEO().getStatusCompany())
			{
			case 0:
				textViewHeader.setText(R.string.companyauth_authinit_tip);
				break;
			case 1:
				textViewHeader.setText(R.string.companyauth_authsuccess_tip);
				break;
			case 2:
				textViewHeader.setText(R.string.companyauth_authwait_tip);
				break;
			default:
				textViewHeader.setText(R.string.companyauth_authfalse_tip);
				break;
			}
			textViewHeader.setVisibility(View.VISIBLE);
			layoutHeader.setVisibility(View.VISIBLE);
		}
		else {
			textViewHeader.setVisibility(View.GONE);
			layoutHeader.setVisibility(View.GONE);
		}
	}
	/**
	 * 检查是否是本企业
	 */
	private	void	checkSelfFlag()
	{
		// Both flags are reset first, so a reloaded company that no longer matches loses its edit
		// rights.
		isAdminCompany=false;
		isTypeSelf=false;
		if(companyEO.getKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyKey()))
		{
			isTypeSelf=true;
		}
		if(isTypeSelf&&companyEO!=null&&companyEO.getUserKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getKey()))
		{
			isAdminCompany=true;
		}
	}
	
    private	void	postCompanyData(String key,Object value)
    {
    	// Runs only while postDetails is idle; an edit made while an earlier post is still running
    	// is not sent, though the row already shows it.
    	if(!postDetails.IsLoading())
    	{
	    	ProgressShow(R.string.baseform_progress_waittip);
			//数据上传
			postDetails.setTag(0);
			RequestParams params=URLManager.getDefaultParams();
			params.setUseJsonStreamer(true);
	        params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
	        params.put("key", companyEO.getKey());
			// The value is a String, null, or for the logo a JSONObject wrapping the Base64 image.
			params.put(key, value);
			// Every editable field uses this one endpoint, and only the field named by key is sent
			// alongside the user and company keys.
			postDetails.postData(URLManager.getURL(URLManager.URL_UpdateCompanySigning), params);
    	}
    }

    /**
     * 定义Cell集合
     */
    private	void	createCellList()
    {
    	// Builds nine rows in display order: group, name, logo, address, phone, city, signature,
    	// group, staff. Logo and city have no edit title because they are not edited through the
    	// text dialog.
    	cellListSource=new ArrayList<CellValue>();
    	cellList=new ArrayList<CellValue>();
    	
    	CellValue	cellValue;
    	cellValue=new CellValue();
    	cellValue.cellType=CellType.Group;
    	cellValue.isVisible=true;
    	cellListSource.add(cellValue);
    	
        //企业名称
    	cellValue=new CellValue();
    	cellValue.cellType=CellType.CompanyName;
    	cellValue.cellTitle=R.string.companyauth_companyname_title;
    	cellValue.editTitle=R.string.companyauth_companyname_edit_title;
    	cellValue.inputType=InputType.TYPE_CLASS_TEXT;
    	cellValue.postKey="cnName";
    	cellValue.isVisible=true;
    	cellListSource.add(cellValue);

    	//LOGO
    	cellValue=new CellValue();
    	cellValue.cellType=CellType.CompanyLogo;
    	cellValue.cellTitle=R.string.companyauth_companylogo_title;
    	cellValue.postKey="imgFile";
    	cellValue.isVisible=true;
    	cellListSource.add(cellValue);

    	//地址
    	cellValue=new CellValue();
    	cellValue.cellType=CellType.CompanyAddr;
    	cellValue.cellTitle=R.string.companyauth_companyaddr_title;
    	cellValue.editTitle=R.string.companyauth_companyaddr_edit_title;
    	cellValue.inputType=InputType.TYPE_CLASS_TEXT;
    	cellValue.postKey="address";
    	cellValue.isVisible=true;
    	cellListSource.add(cellValue);
    	
    	//电话
    	cellValue=new CellValue();
    	cellValue.cellType=CellType.CompanyTel;
    	cellValue.cellTitle=R.string.companyauth_companytel_title;
    	cellValue.editTitle=R.string.companyauth_companytel_edit_title;
    	cellValue.inputType=InputType.TYPE_CLASS_PHONE;
    	cellValue.postKey="telephone";
    	cellValue.isVisible=true;
    	cellListSource.add(cellValue);
    	
    	
    	//城市
    	cellValue=new CellValue();
    	cellValue.cellType=CellType.CompanyCity;
    	cellValue.cellTitle=R.string.companyauth_companycity_title;
    	cellValue.postKey="cityKey";
    	cellValue.isVisible=true;
    	cellListSource.add(cellValue);
    	
    	//签名
    	cellValue=new CellValue();
    	cellValue.cellType=CellType.CompanySign;
    	cellValue.cellTitle=R.string.companyauth_companysign_title;
    	cellValue.editTitle=R.string.companyauth_companysign_edit_title;
    	// Adds the multi-line flag so the signature dialog accepts line breaks.
    	cellValue.inputType=InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    	cellValue.postKey="signing";
    	cellValue.isVisible=true;
    	cellListSource.add(cellValue);
		CellValue cellGroup2=new CellValue(); cellGroup2.cellType=CellType.Group;cellGroup2.isVisible=true;
    	cellListSource.add(cellGroup2);
    	//员工管理
    	cellValue=new CellValue();
    	cellValue.cellType=CellType.CompanyPersonManager;
    	cellValue.isVisible=true;
    	cellListSource.add(cellValue);
    	
    	
    	// Every row is marked visible here, so cellList ends up holding all nine.
    	createVisibleCellList();
    }
    
    /**
     * 设置Cell集合值
     */
    private	void	setCellListValue()
    {
    	// companyEO may have just been replaced by a server reply, so the flags and header are
    	// recomputed before the rows are filled.
    	checkSelfFlag();
    	refreshHeaderData();
    	CellValue	cellValue;
    	cellValue=getCellListItem(CellType.CompanyName);
    	cellValue.cellValue=companyEO.getCnName();
    	cellValue=getCellListItem(CellType.CompanyLogo);
    	cellValue.cellValue=companyEO.getImgUrl();
    	cellValue=getCellListItem(CellType.CompanyAddr);
    	cellValue.cellValue=companyEO.getAddress();
    	cellValue=getCellListItem(CellType.CompanyTel);
    	cellValue.cellValue=companyEO.getTelephone();
    	cellValue=getCellListItem(CellType.CompanyCity);
    	// The city row shows the city's display text, while the city result handler writes the
    	// returned key into the same row.
    	cellValue.cellValue=companyEO.getCityShow();
    	cellValue=getCellListItem(CellType.CompanySign);
    	cellValue.cellValue=companyEO.getSigning();
    }
    
    /**
     * 创建可显示Cell集合
     */
    private	void	createVisibleCellList()
    {
    	// cellList is cleared and refilled from the source order, so repeated calls never leave
    	// duplicate rows.
    	cellList.clear();
    	for(int i=0;i<cellListSource.size();i++)
    	{
    		if(cellListSource.get(i).isVisible)
    			cellList.add(cellListSource.get(i));
    	}
    }

    /**
     * 获取Cellitem
     */
    private	CellValue getCellListItem(CellType cellType)
    {
    	// Linear scan that returns the first row of the given type, which for Group is the top
    	// separator, or null if no row has that type.
    	for(int i=0;i<cellListSource.size();i++)
		{
			if(cellListSource.get(i).cellType==cellType)
				return (CellValue)cellListSource.get(i);
		}
    	return null;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 500 matches the request code used to start CitySelectedActivity; the returned key only
		// updates the row locally and is not posted.
		if(requestCode==500&&resultCode==Activity.RESULT_OK)
		{
			CellValue cellValue=getCellListItem(CellType.CompanyCity);
			cellValue.cellValue=data.getStringExtra("resultKey");
			listAdpter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves each data row's value under a fixed key; a null value is saved as null and
		// restored as null.
		super.onSaveInstanceState(outState);
        CellValue cellValue=getCellListItem(CellType.CompanyName);
        outState.putSerializable("CompanyName",(Serializable)cellValue.cellValue);
        cellValue=getCellListItem(CellType.CompanyLogo);
        outState.putSerializable("CompanyLogo",(Serializable)cellValue.cellValue);
        cellValue=getCellListItem(CellType.CompanyAddr);
        outState.putSerializable("CompanyAddr",(Serializable)cellValue.cellValue);
        cellValue=getCellListItem(CellType.CompanySign);
        outState.putSerializable("CompanySign",(Serializable)cellValue.cellValue);
        cellValue=getCellListItem(CellType.CompanyTel);
        outState.putSerializable("CompanyTel",(Serializable)cellValue.cellValue);
        cellValue=getCellListItem(CellType.CompanyCity);
        outState.putSerializable("CompanyCity",(Serializable)cellValue.cellValue);
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The framework calls this after onCreate, so the rows already exist; the refresh in
		// onResume later overwrites these values with server data.
		super.onRestoreInstanceState(savedInstanceState);

		CellValue cellValue=getCellListItem(CellType.CompanyName);
		cellValue.cellValue=savedInstanceState.getSerializable("CompanyName");
        cellValue=getCellListItem(CellType.CompanyLogo);
		cellValue.cellValue=savedInstanceState.getSerializable("CompanyLogo");
        cellValue=getCellListItem(CellType.CompanyAddr);
		cellValue.cellValue=savedInstanceState.getSerializable("CompanyAddr");
        cellValue=getCellListItem(CellType.CompanySign);
		cellValue.cellValue=savedInstanceState.getSerializable("CompanySign");
        cellValue=getCellListItem(CellType.CompanyTel);
		cellValue.cellValue=savedInstanceState.getSerializable("CompanyTel");
        cellValue=getCellListItem(CellType.CompanyCity);
		cellValue.cellValue=savedInstanceState.getSerializable("CompanyCity");
        
        listAdpter.notifyDataSetChanged();
	}


	public static String encodeBase64File(String path) throws Exception {
		String pathFile=path.replaceFirst("file://", "");
		File file = new File(pathFile);
		FileInputStream inputFile = new FileInputStream(file);
		// The buffer is sized to the file's length and filled by one read before the stream is
		// closed.
		byte[] buffer = new byte[(int)file.length()];
		inputFile.read(buffer);
		inputFile.close();
		// Base64.DEFAULT wraps lines and adds a trailing newline, so a 3-byte file encodes to four
		// characters followed by a newline.
		return Base64.encodeToString(buffer,Base64.DEFAULT);
		}
}
