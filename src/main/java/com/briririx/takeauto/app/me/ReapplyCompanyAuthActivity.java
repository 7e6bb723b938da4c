/*
 * Lets the user edit and resubmit a company's certification details as a list of tappable rows,
 * then posts them to the server. On start it loads the company through `details_get`.
 * `refreshGetHttpData` then builds the `CellValue` rows in `createCellList`, and `listAdpter`
 * renders them from `cellList`. Taps route to a text dialog, the camera or gallery picker, the
 * city picker or the multi-photo picker, each writing back into the tapped row's `cellValue`. The
 * right title button runs `postFormData`, and its response lands in `refreshHttpData`, which
 * updates the signed-in user's stored company and closes the screen.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.common.CitySelectedActivity;
import com.briririx.takeauto.app.common.PhotoSelectActivity;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.bean.BeanCityCodeItem;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.bean.BeanImageItem;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.multipic.CameraManager;
import com.briririx.takeauto.tools.Common;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证公司信息
 */
public class ReapplyCompanyAuthActivity extends BaseFormActivity {
	
	/**
	 * Intent extra name under which a caller passes the company key that is sent as "key" when
	 * loading.
	 */
	public final static String Key_CompanyKey="Key_CompanyKey";
	
    /**
     * Kinds of rows in the form; each kind picks a row layout in the adapter and an edit action on
     * tap, and `Group` is a title-less separator row that is neither editable nor posted.
     */
    private enum CellType {
        CompanyName,    //公司名称
        CompanyLogo,    //公司LOGO(singleImage)
        CompanyAddr, 	//公司地址
        CompanyTel,     //公司电话
        CompanyCity, 	//公司城市
        CompanySign,	//公司标签
        Compangpremises,//公司办公场所图片
        CompanyPhoto,//营业执照
        Group, 
    }

    /**
     * One form row: display titles, the request field name and the current value edited by the
     * user.
     */
    private class CellValue implements Serializable {
        private static final long serialVersionUID = 1L;
        public CellValue() { }
        public CellType cellType;
        public int cellTitle;       //cell标题资源文件
        public int editTitle;       //编辑标题资源文件
        public String editHint;     //编辑提示字符串

        /**
         * JSON field name used by `postFormData`; rows with an empty key, such as the `Group` row,
         * are never sent.
         */
        public String postKey;
        /**
         * Holds a `String` for text, logo and licence rows, a `BeanCityCodeItem` for the city row
         * and a `List<String>` of paths or URLs for the premises row; null means no value.
         */
        public Object cellValue;
        /**
         * Only rows with this set are copied from `cellListSource` into `cellList` by
         * `createVisibleCellList`.
         */
        public boolean isVisible = true; //是否可见
        public int inputType = InputType.TYPE_CLASS_TEXT; //默认为普通字符型键盘
        /**
         * Marks a required row; `postFormData` refuses to submit while such a row is null or an
         * empty string.
         */
        public boolean isNotNull = false;
    }
    
    /**
     * `details` carries the submit request and `details_get` the initial load; each has its own
     * listener so the two responses go to different refresh methods.
     */
    private HttpJsonDomain details,details_get;
    /**
     * Shared camera/gallery helper for the single-image rows; its results come back through
     * `onActivityResult`.
     */
    private CameraManager cameraManager;
    private PinnedSectionListView listView;
    private String companyKey;
    /**
     * Rows the adapter indexes by position, so list positions map straight into this list.
     */
    private List<CellValue> cellList = new ArrayList<CellValue>(); //显示列表
    /**
     * Every row built from the loaded company, visible or not; `getCellListItem` searches here.
     */
    private List<CellValue> cellListSource = new ArrayList<CellValue>(); //源处理列表
    /**
     * Row most recently tapped; the dialog and camera callbacks write into it, so it must be set
     * before those are opened.
     */
    private CellValue curCellValue; //当前操作的 cell值
    /**
     * Company returned by the load request; `createCellList` reads it and needs it non-null.
     */
    private BeanCompanyEO beanCompanyEO;

    private Context mContext;
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listviewactivity);
        mContext=this;
        mInflater=LayoutInflater.from(this);
        
        //接收公司标识
        if(getIntent().getExtras()!=null){
        	// If the extra is absent, `companyKey` stays null and is still sent as "key" by
        	// `searchGetHttpData`.
        	if(getIntent().getExtras().containsKey(Key_CompanyKey)){
        		companyKey=getIntent().getExtras().getString(Key_CompanyKey);
        	}
        }

        setFormTitle(R.string.companyauth_form_title);

        setLeftButtonVisible(View.VISIBLE);
        setLeftButtonOnDefaultClickListen();

        setRightButtonVisible(View.VISIBLE);
        setRightButtonText(R.string.companyauth_release_title);
        // The right button submits the form; validation happens inside `postFormData`.
        setRightButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postFormData();
            }
        });

        //数据操作
        details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long current, long total) { }

            @Override
            public void onFinish(boolean success, HttpJsonDomain response) {
                // The response is handed to `refreshHttpData` via `runOnUiThread`, because that
                // method hides the progress view and shows a dialog.
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                };
                runOnUiThread(run);
            }
        });
        // Load request; its completion rebuilds the rows through `refreshGetHttpData` on the UI
        // thread.
        details_get = new HttpJsonDomain(this, new HttpJsonDomainListener() {
            @Override
            public void onProgress(long current, long total) { }

            @Override
            public void onFinish(boolean success, HttpJsonDomain response) {
	                Runnable run = new Runnable() {
	                    @Override
	                    public void run() {
	                        refreshGetHttpData();
	                    }
	                };
                runOnUiThread(run);
            }
        });
        
        // Configured for one image at a time, matching the single-image logo and licence rows.
        cameraManager = new CameraManager(this, 1, new CameraManager.CameraManagerListener() {
			
			@Override
			public void onResult(Uri imageUriPath, File imageFilePath,
					List<String> imagePathList) {
				// A null list means a single capture written to imageFilePath, and a one-item list
				// means a pick from the gallery. Any other list size leaves the value unchanged.
				// The target is whichever image cell was last tapped, held in curCellValue, which a
				// recreated screen has lost.
				if (curCellValue==null) {
					return;
				}
				if (imagePathList==null) {
					curCellValue.cellValue=imageFilePath.getAbsolutePath();
				}else if(imagePathList.size()==1){
					curCellValue.cellValue=imagePathList.get(0);
				}
				listAdpter.notifyDataSetChanged();
			}
		});

        // The list stays empty until this asynchronous load answers and `createCellList` fills
        // `cellList`.
        searchGetHttpData();

        // The adapter is attached while `cellList` is still empty; later changes reach the view
        // through `notifyDataSetChanged`.
        listView = (PinnedSectionListView) this.findViewById(R.id.listView);
        listView.setCacheColorHint(0);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.listviewdividercolor)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.selector_listview_style);
        listView.setOnItemClickListener(listItemClick);
        listView.setAdapter(listAdpter);

    }

    /**
     * Chooses the edit action from the tapped row's type and leaves the result in that row's
     * `cellValue`.
     */
    private AdapterView.OnItemClickListener  listItemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			final CellValue cell=cellList.get(position);
			// Stored before the type check, so even a tap on the `Group` row replaces the current
			// target.
			curCellValue=cell;
			if (cell.cellType==CellType.Group) {
				return ;
			}else if(cell.cellType==CellType.CompanyLogo
					||cell.cellType==CellType.CompanyPhoto){
				// Logo and licence rows share the picker; the camera callback writes into
				// whichever of them is held in `curCellValue`.
				cameraManager.showPhoneTypeSelectDialog(1);
			}else if (cell.cellType == CellType.CompanyCity) {
                //跳转到城市选择节目
                Intent cityIntent = new Intent(ReapplyCompanyAuthActivity.this, CitySelectedActivity.class);
                cityIntent.putExtra("keyCityType", 0);
                cityIntent.putExtra("isCompanyCity", true);
                // Request code 500 is matched in `onActivityResult`, which stores the chosen city
                // in the city row.
                startActivityForResult(cityIntent, 500);
            }
			else if(cell.cellType==CellType.Compangpremises){
				Intent intent=new Intent(ReapplyCompanyAuthActivity.this,PhotoSelectActivity.class);
				// The current list is passed so the picker starts from the photos already chosen;
				// the cast holds because this row always holds an `ArrayList<String>`.
				if (cell.cellValue!=null) {
					intent.putStringArrayListExtra("imageListKey", (ArrayList<String>)cell.cellValue);
				}
				intent.putExtra("formTitleKey", getResources().getString(R.string.business_premises_img_title));
				// Request code 600 is matched in `onActivityResult`, which replaces the premises
				// list with the returned one.
				startActivityForResult(intent, 600);
			}else{
	            // Remaining rows (name, address, telephone, sign) are free text edited through a
	            // dialog titled by the row's `editTitle`.
	            DialogTools.textDialog(ReapplyCompanyAuthActivity.this,
	                    -1,
	                    cell.editTitle,
	                    null,
	                    3,
	                    -1,
	                    new InputDialog.OnFinishListener() {
	                        @Override
	                        public void onFinish(View view, String text) {
	                            // Empty input clears the value to null, so a required row cleared
	                            // here is caught again by the check in `postFormData`.
	                            if (TextUtils.isEmpty(text)) {
	                                curCellValue.cellValue = null;
	                            } else {
	                                curCellValue.cellValue = text;
	                            }
	                            listAdpter.notifyDataSetChanged();
	                        }
	                    });
			}
		}
	};

    /**
     * Renders `cellList` with four layouts: text and value, title and detail, a four-image strip,
     * and a group separator.
     */
    private PinnedSectionListView.PinnedSectionListAdapter listAdpter=new PinnedSectionListView.PinnedSectionListAdapter() {
        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values `getItemViewType` returns (0 to 3), or
            // recycled views could receive the wrong layout.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Premises rows map to 3, sign rows to 2, group rows to 1 and every other row to 0,
            // matching the inflate branches in `getView`.
            return cellList.get(position).cellType==CellType.Compangpremises?3:cellList.get(position).cellType==CellType.CompanySign?2:cellList.get(position).cellType==CellType.Group?1:0;
        }

        @Override
        public int getCount() {
            return cellList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read directly from `cellList` by position, so neither `getItem` nor
            // `getItemId` is used by this class.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
            final CellValue cell=cellList.get(position);
            // A recycled `convertView` always comes from the same view type, so it already has the
            // layout this row needs.
            if (convertView == null) {
            	if (cellList.get(position).cellType==CellType.CompanySign) {
            		convertView=mInflater.inflate(R.layout.layout_cell_titledetail, null);
				}else if(cell.cellType==CellType.Compangpremises){
					convertView=mInflater.inflate(R.layout.layout_cell_titleimages, null);
				}else if(cell.cellType==CellType.Group){
					convertView=mInflater.inflate(R.layout.layout_cell_group, null);
				}else{
					convertView=mInflater.inflate(R.layout.layout_cell_titlevalue, null);
				}
            }
            
            //标题对象
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            // The `Group` row has no title resource (0), so its title is cleared rather than
            // passing 0 to `setText`.
            if (cell.cellTitle == 0) {
            	textViewTitle.setText("");
            }else{
            	textViewTitle.setText(cell.cellTitle);
            }
            
            if (cellList.get(position).cellType==CellType.CompanySign) {//公告描述
            	//描述对象
            	TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
	            if (cell.cellValue == null) {
	            	textViewDetails.setText("");
	            }else{
	            	textViewDetails.setText(cell.cellValue.toString());
	            }
			}else if(cell.cellType==CellType.Compangpremises){//经营场所照片
				 ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				 ImageView imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
				 ImageView imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
				 ImageView imageView4 = (ImageView) convertView.findViewById(R.id.imageView4);

				 // All four thumbnails are hidden first because a recycled view may still show
				 // images from another row.
				 imageView1.setVisibility(View.GONE);
				 imageView2.setVisibility(View.GONE);
				 imageView3.setVisibility(View.GONE);
				 imageView4.setVisibility(View.GONE);
				 
				 // Shows one thumbnail per path, up to four; for example, a list of 2 shows
				 // imageView1 and imageView2 while 3 and 4 stay hidden, and entries past the
				 // fourth are not shown.
				 if (cell.cellValue!=null) {
					 List<String> imageList=(List<String>)cell.cellValue;
					 if ((imageList.size()>=1)) {
						imageView1.setVisibility(View.VISIBLE);
						ImageLoader.
						 getInstance().
						 displayImage(
								 ImageTools.getThumbnailUrl(imageList.get(0)),
								 imageView1,
								 getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}
					 if ((imageList.size()>=2)) {
						imageView2.setVisibility(View.VISIBLE);
						 ImageLoader.getInstance().displayImage(
								 ImageTools.getThumbnailUrl(imageList.get(1)),
								 imageView2,
								 getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}
					 if ((imageList.size()>=3)) {
						imageView3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								 ImageTools.getThumbnailUrl(imageList.get(2)),
								 imageView3,
								 getDefaultImageOptions(R.drawable.defaultpersonlogo));
					 }
					 if ((imageList.size()>=4)) {
						imageView4.setVisibility(View.VISIBLE);
						ImageLoader.
						getInstance().
						displayImage(
								ImageTools.getThumbnailUrl(imageList.get(3)),
								imageView4,
								getDefaultImageOptions(R.drawable.defaultpersonlogo));
					 }
				}
			}else if(cell.cellType==CellType.CompanyLogo||cell.cellType==CellType.CompanyPhoto){//CellType.CompanyLogo,CellType.CompanyPhoto
				//描述对象
				TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
				textViewDetails.setText("");
				ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
				// A logo or licence row shows its thumbnail only when a path or URL is set;
				// otherwise the image is hidden so a recycled view shows none.
				if (cell.cellValue!=null) {
					imageView.setVisibility(View.VISIBLE);
					 String cnUrl="";
		             if(cell.cellValue==null){
		            	 cnUrl="";
		             }else{
		            	 cnUrl=cell.cellValue.toString();
		             }
		             ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(cnUrl), imageView,Common.getDefaultImageOptions(R.drawable.defaultpersonlogo));
				}else{
					imageView.setVisibility(View.GONE);
				}
			}else if (cellList.get(position).cellType==CellType.CompanyCity) {//城市
            	//描述对象
            	TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
            	 // The state label and image of the shared value layout are hidden; the city's
            	 // display name stands in for the stored key.
            	 TextView textViewState = (TextView) convertView.findViewById(R.id.textViewState);
    	    	 ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
	    	     textViewState.setVisibility(View.GONE);
	    	     imageView.setVisibility(View.GONE);
	            if (cell.cellValue == null) {
	            	textViewDetails.setText("");
	            }else{
	            	textViewDetails.setText(((BeanCityCodeItem)cell.cellValue).getCnName());
	            }
			}else if (cellList.get(position).cellType!=CellType.Group) {
            	//描述对象
            	TextView textViewDetails = (TextView) convertView.findViewById(R.id.textViewDetails);
            	 // Plain text rows show their value's `toString`, or nothing when the value is
            	 // null.
            	 TextView textViewState = (TextView) convertView.findViewById(R.id.textViewState);
    	    	 ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
    	    	 textViewState.setVisibility(View.GONE);
    	    	 imageView.setVisibility(View.GONE);
	            if (cell.cellValue == null) {
	            	textViewDetails.setText("");
	            }else{
	            	textViewDetails.setText(cell.cellValue.toString());
	            }
			}
            
            return convertView;
        }
    };
    
    /**
     * Validates required rows, then builds a JSON body from every visible row with a post key and
     * a value, adds the user's identity keys and posts it.
     */
    private void postFormData() {

        for (int i = 0; i < cellList.size(); i++) {
            // For example, an address row holding "" stops the submit with an alert that joins the
            // row's title with the empty-field tip, and nothing is sent.
            if (cellList.get(i).isNotNull &&
                    (cellList.get(i).cellValue == null
                            || (cellList.get(i).cellValue instanceof String && TextUtils.isEmpty((String)cellList.get(i).cellValue)))) {
                DialogTools.alertDialog(this,
                        new StringBuilder(getResources().getString(cellList.get(i).cellTitle))
                                .append(getResources().getString(R.string.companyauth_info_isempty_tip)).toString(),
                        null);
                return;
            }
        }
        
        // The progress view is shown only once validation has passed; `refreshHttpData` hides it
        // when the response arrives.
        ProgressShow(R.string.baseform_progress_waittip);
        
        RequestParams params = URLManager.getDefaultParams();
        // Sends the parameters as a JSON body, so the `JSONObject` and `JSONArray` values below
        // are nested as JSON.
        params.setUseJsonStreamer(true);

        for (int i = 0; i < cellList.size(); i++) {
            // Rows without a value are left out of the body entirely rather than sent as null.
            if (!TextUtils.isEmpty(cellList.get(i).postKey) && cellList.get(i).cellValue!=null) {
            	switch (cellList.get(i).cellType) {
				case CompanyLogo:
				case CompanyPhoto:
					 try {
						// A remote image becomes {url:"…"} and a local file becomes
						// {contents:"<base64>"}; if `transToJsonObject` fails part-way, the
						// partial text does not parse and this field is skipped.
						JSONObject objectLogo=new JSONObject(transToJsonObject((String)cellList.get(i).cellValue));
						params.put(cellList.get(i).postKey,objectLogo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case CompanyCity:
					// The city is sent as the key taken from the chosen `BeanCityCodeItem`, not
					// its display name.
					params.put(cellList.get(i).postKey,
							Common.getKeyOfBeanCityCodeItem((BeanCityCodeItem)cellList.get(i).cellValue));
					break;
				case Compangpremises:
					// Builds a JSON array text with one object per photo, using the same
					// url/contents split as the single images; an empty list yields "[]".
					try {
						List<String> carPhoto=(List<String>)cellList.get(i).cellValue;
						String s;  
						StringBuilder buffer = new StringBuilder();  
						buffer.append("[");  
						for(int j=0;j<carPhoto.size();j++){  
						// Length before this item, used both to decide on a comma and to undo a
						// failed item.
						int mark = buffer.length();
						try {  
						    // Past the opening "[" (length 1) at least one item has been written,
						    // so a separator is needed.
						    if (mark > 1) {
						    	buffer.append(",");
						    }
						    buffer.append("{");
						    // Entries starting with "http" (any case) are already uploaded and are
						    // sent by URL; other entries are read as local files and
						    // base64-encoded.
						    if (carPhoto.get(j).substring(0,4).equalsIgnoreCase("http")) {
						    	buffer.append("url:\"");  
							    buffer.append(carPhoto.get(j));
							}else{
								 s = encodeBase64File(carPhoto.get(j));
								 buffer.append("contents:\"");  
							     buffer.append(s);
							}  
						    buffer.append("\"}");  
						} catch (Exception e) {  
						    // Truncating to `mark` drops only the failed item, including a path
						    // shorter than four characters, so the array text stays well formed.
						    buffer.setLength(mark);
						    Log.e("File Base64 Error", e.toString());  
						   }  
						}  
						buffer.append("]");   
						// Parsing the built text turns it into a real array; if parsing fails, the
						// premises field is left out of the request.
						JSONArray array=new JSONArray(buffer.toString());  
						params.put(cellList.get(i).postKey,array);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					// Text rows are sent as their string value.
					params.put(cellList.get(i).postKey,  cellList.get(i).cellValue.toString());
					break;
				}
            }
        }

        // Identity fields come from the signed-in user; "adminKey" is given the same user key as
        // "userKey".
        params.put("key", SelfPersonInfo.PersonUserEO().getCompanyKey());
        params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        params.put("adminKey", SelfPersonInfo.PersonUserEO().getKey());

        // The response arrives in `details` and is handled by `refreshHttpData` on the UI thread.
        details.postJson(URLManager.getURL(URLManager.URL_InsertCompany), params);
    }
    
    @Override
    protected void refreshHttpData() {
    	
        // Hidden before the status check so a failed submit does not leave the progress view
        // showing.
        ProgressHide();
        // A failed status stops here; `checkHttpResponseStatus` is expected to inform the user.
        if (!checkHttpResponseStatus(details)) {
            return;
        }
        // The returned company replaces the signed-in user's stored company key, name, status and
        // company object, so other screens see the resubmitted company.
        BeanCompanyEO responseEO=details.getBeanObject(BeanCompanyEO.class);
        //设置公司key
        SelfPersonInfo.PersonUserEO().setCompanyKey(responseEO.getKey());
        //设置公司名称
        SelfPersonInfo.PersonUserEO().setCompanyShow(responseEO.getCnName());
        //设置公司状态
        SelfPersonInfo.PersonUserEO().setStatusCompany(2);
        //设置个人中的公司信息
        SelfPersonInfo.PersonUserEO().setCompanyeo(responseEO);

        //发布成功
        DialogTools.alertDialog(this,
                R.string.release_success_message,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The screen closes only after the user dismisses the success dialog.
                        finish();
                    }
                });
    }
    
    /**
     * Requests the company to edit, identified by the user key and the key passed in the intent.
     */
    private void searchGetHttpData() {

        RequestParams params = URLManager.getDefaultParams();
        params.setUseJsonStreamer(true);

        params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        params.put("key", companyKey);

        // Unlike the submit, this goes through `postData`; the response is handled by
        // `refreshGetHttpData`.
        details_get.postData(URLManager.getURL(URLManager.URL_LoadCompany), params);
    }
    
    /**
     * Builds the rows once the company has loaded; a failed status leaves the list empty.
     */
    private void refreshGetHttpData() {
    	
        if (!checkHttpResponseStatus(details_get)) {
            return;
        }
        beanCompanyEO=details_get.getBeanObject(BeanCompanyEO.class);
        // Any edits made before the load finished are discarded, because the rows are rebuilt from
        // the server values.
        createCellList();
    }
    
    /**
     * Builds the nine rows in display order (name, logo, address, telephone, city, sign, premises,
     * group separator, licence), filled from `beanCompanyEO`.
     */
    private void createCellList(){
        // Both lists are replaced, not cleared, so references to old rows, such as `curCellValue`,
        // point at rows no longer shown.
        cellListSource=new ArrayList<CellValue>();
        cellList = new ArrayList<CellValue>();

        //公司名称
        CellValue cell = new CellValue();
        cell.cellType = CellType.CompanyName;
        cell.cellTitle = R.string.companyauth_companyname_title;
        cell.editTitle = R.string.companyauth_companyname_edit_title;
        if (beanCompanyEO.getCnName()!=null) {
            cell.cellValue = beanCompanyEO.getCnName();
		}
        cell.inputType = InputType.TYPE_CLASS_TEXT;
        cell.postKey = "cnName";
        cell.isVisible = true;
        // Name, address and city are the only rows marked required.
        cell.isNotNull = true;
        cellListSource.add(cell);
        //公司LOGO
        cell = new CellValue();
        cell.cellType = CellType.CompanyLogo;
        cell.cellTitle = R.string.companyauth_companylogo_title;
        // The logo has no `editTitle`, since taps on it open the image picker instead of the text
        // dialog.
        cell.postKey = "imgFile";
        cell.isVisible = true;
        if (beanCompanyEO.getImgUrl()!=null) {
            cell.cellValue = beanCompanyEO.getImgUrl();
		}
        cellListSource.add(cell);

        //公司地址
        cell = new CellValue();
        cell.cellType = CellType.CompanyAddr;
        cell.cellTitle = R.string.companyauth_companyaddr_title;
        cell.editTitle =R.string.companyauth_companyaddr_edit_title;
        cell.inputType = InputType.TYPE_CLASS_TEXT;
        if (beanCompanyEO.getAddress()!=null) {
			cell.cellValue = beanCompanyEO.getAddress();	
		}
        cell.postKey = "address";
        cell.isVisible = true;
        cell.isNotNull = true;
        cellListSource.add(cell);
        
        //公司电话
        cell = new CellValue();
        cell.cellType = CellType.CompanyTel;
        cell.cellTitle = R.string.companyauth_companytel_title;
        cell.editTitle = R.string.companyauth_companytel_edit_title;
        cell.inputType = InputType.TYPE_CLASS_PHONE;
        cell.postKey = "telephone";
        if (beanCompanyEO.getTelephone()!=null) {
            cell.cellValue = beanCompanyEO.getTelephone();
		}
        cell.isVisible = true;
        cellListSource.add(cell);
        //公司城市
        cell = new CellValue();
        cell.cellType =CellType.CompanyCity;
        cell.cellTitle = R.string.companyauth_companycity_title;
        cell.postKey = "cityKey";
        if (beanCompanyEO.getCity()!=null) {
            // The city value is rebuilt from the company's city key and display name, so the row
            // can show the name and post the key.
            BeanCityCodeItem city = new BeanCityCodeItem();
            city.setKey(beanCompanyEO.getCity());
            city.setCnName(beanCompanyEO.getCityShow());
            cell.cellValue = city;
		}
        cell.isVisible = true;
        cell.isNotNull = true;
        cellListSource.add(cell);
        //公告描述
        cell = new CellValue();
        cell.cellType = CellType.CompanySign;
        cell.cellTitle = R.string.companyauth_companysign_title;
        cell.editTitle = R.string.companyauth_companysign_edit_title;
        cell.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        if (beanCompanyEO.getSubmitRemark()!=null) {
            cell.cellValue = beanCompanyEO.getSubmitRemark();
		}
        // Filled from `getSubmitRemark` but posted under "signing".
        cell.postKey = "signing";
        cell.isVisible = true;
        cellListSource.add(cell);
       //经营场所照片
        cell = new CellValue();
        cell.cellType = CellType.Compangpremises;//imgFileList
        cell.cellTitle = R.string.business_premises;
        cell.postKey = "imgFileList";
        cell.isVisible = true;
        // The premises value is always a non-null list, possibly empty, so this row is always
        // included in the submit; it also assumes `getImgUrlList` is non-null.
        List<String> carPhoto=new ArrayList<String>();
        if (beanCompanyEO.getImgUrlList().size()>0) {
	    	for (int i = 0; i < beanCompanyEO.getImgUrlList().size(); i++) {
	    		carPhoto.add(((BeanImageItem)beanCompanyEO.getImgUrlList().get(i)).getImgUrl());
			}
		}
        cell.cellValue = carPhoto;
        cellListSource.add(cell);
        
        //一个group 让营业执照和之前的内容是分开分组的
        cell = new CellValue();
        // Separator row: no title, no post key, and taps on it do nothing.
        cell.cellType = CellType.Group;
        cell.isVisible = true;
        cellListSource.add(cell);
        //营业执照
        cell = new CellValue();
        cell.cellType = CellType.CompanyPhoto;
        cell.cellTitle = R.string.companyauth_companybusinessimage_title;
        cell.postKey = "licenseImgFile";
        cell.isVisible = true;
        if (beanCompanyEO.getLicenseImgUrl()!=null) {
            cell.cellValue =beanCompanyEO.getLicenseImgUrl();
		}
        cellListSource.add(cell);
        //生成可显示的 cell列表
        createVisibleCellList();
    }
    
    /**
     * 创建可见的
     */
    private void createVisibleCellList() {
        // Rebuilds the displayed list in place from the source rows, keeping their order and
        // skipping rows whose `isVisible` is false, then redraws.
        cellList.clear();
        for (int i = 0; i < cellListSource.size(); i++) {
            if (cellListSource.get(i).isVisible) {
                cellList.add(cellListSource.get(i));
            }
        }
        listAdpter.notifyDataSetChanged();
    }
    
    /**
     * 获取 CellValue
     */
    private CellValue getCellListItem(CellType cellType) {
        // Returns the first source row of the given type, or null when the rows have not been
        // built yet.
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

        // Cancelled picks leave the row values unchanged.
        if (resultCode == Activity.RESULT_OK) {
            CellValue cell;

            switch (requestCode) {
                case 500:  //公司城市
                    cell = getCellListItem(CellType.CompanyCity);
                    // The city picker returns a serialized `BeanCityCodeItem` under "resultKey".
                    cell.cellValue = (BeanCityCodeItem) data.getSerializableExtra("resultKey");
                    listAdpter.notifyDataSetChanged();
                    break;
                case 600:  //经营场所照片
                    cell=getCellListItem(CellType.Compangpremises);
                    // The photo picker returns the full new list, which replaces the previous one
                    // rather than adding to it.
                    cell.cellValue=data.getStringArrayListExtra("resultKey");;
                    listAdpter.notifyDataSetChanged();
                    break;
            }
        }

        // Every result, including codes 500 and 600, is also passed to the camera helper so it can
        // finish logo and licence captures.
        cameraManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved while the rows are not built, because the load has not answered yet.
        if (getCellListItem(CellType.CompanyName) == null) {
            return; //单元尚未生成
        }
        // Each value is stored under its row type's name; the cast needs every value to be
        // serializable, which the `String`, `ArrayList` and `BeanCityCodeItem` values all are.
        outState.putSerializable("CompanyName", (Serializable) getCellListItem(CellType.CompanyName).cellValue); //公司名称
        outState.putSerializable("CompanyLogo", (Serializable) getCellListItem(CellType.CompanyLogo).cellValue); //公司LOGO
        outState.putSerializable("CompanyAddr", (Serializable) getCellListItem(CellType.CompanyAddr).cellValue); //公司地址
        outState.putSerializable("CompanySign", (Serializable) getCellListItem(CellType.CompanySign).cellValue); //公司标签

        outState.putSerializable("CompanyTel", (Serializable) getCellListItem(CellType.CompanyTel).cellValue); //公司电话
        outState.putSerializable("CompanyCity", (Serializable) getCellListItem(CellType.CompanyCity).cellValue); //公司城市
        outState.putSerializable("Compangpremises", (Serializable) getCellListItem(CellType.Compangpremises).cellValue); //经营场所照片
        outState.putSerializable("CompanyPhoto", (Serializable) getCellListItem(CellType.CompanyPhoto).cellValue); //公司执照
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        CellValue cellValue;

        cellValue = getCellListItem(CellType.CompanyName);
        // Values are restored only into rows that already exist; if the load has not rebuilt them
        // yet, nothing is restored, and a later `createCellList` overwrites rows with server
        // values in any case.
        if (cellValue == null) {
            return; //单元尚未生成
        }
        cellValue.cellValue = savedInstanceState.getSerializable("CompanyName");

        cellValue = getCellListItem(CellType.CompanyLogo);
        cellValue.cellValue = savedInstanceState.getSerializable("CompanyLogo");
        
        cellValue = getCellListItem(CellType.Compangpremises);
        cellValue.cellValue = savedInstanceState.getSerializable("Compangpremises");

        cellValue = getCellListItem(CellType.CompanyAddr);
        cellValue.cellValue = savedInstanceState.getSerializable("CompanyAddr");

        cellValue = getCellListItem(CellType.CompanySign);
        cellValue.cellValue = savedInstanceState.getSerializable("CompanySign");

        cellValue = getCellListItem(CellType.CompanyTel);
        cellValue.cellValue = savedInstanceState.getSerializable("CompanyTel");
        
        cellValue = getCellListItem(CellType.CompanyCity);
        cellValue.cellValue = savedInstanceState.getSerializable("CompanyCity");
        
        cellValue = getCellListItem(CellType.CompanyPhoto);
        cellValue.cellValue = savedInstanceState.getSerializable("CompanyPhoto");

        listAdpter.notifyDataSetChanged();
    }
    
    
    //将文件编码为Base64
    public static String encodeBase64File(String path) throws Exception {  
    	path=path.replaceFirst("file://","");
	    File file = new File(path);
	    FileInputStream inputFile = new FileInputStream(file);  
	    // The buffer is sized from the file length, and one `read` call fills it.
	    byte[] buffer = new byte[(int)file.length()];  
	    inputFile.read(buffer);  
	    inputFile.close();  
	    // `Base64.DEFAULT` wraps the output into lines; the result goes directly into the JSON
	    // text built by the callers.
	    return Base64.encodeToString(buffer, Base64.DEFAULT);  
	}
    
    
  private String transToJsonObject(String path){
    	   // Wraps one image as JSON text: {url:"…"} for a path starting with "http", otherwise
    	   // {contents:"<base64 of the file>"}.
    	   StringBuilder sb = new StringBuilder(); 
    	   try {  
             sb.append("{");  
             String fileBase64Str="";  
             // Throws for paths shorter than four characters, which the catch below turns into a
             // partial result.
             if (path.substring(0,4).equalsIgnoreCase("http")) {
					sb.append("url:\"");
					sb.append(path);
			} else {
				fileBase64Str = encodeBase64File(path);
				sb.append("contents:\"");
				sb.append(fileBase64Str);
			}
             sb.append("\"}");  
           } catch (Exception e) {  
             // On failure the text built so far is returned, for example just "{", which the
             // caller then cannot parse.
             e.printStackTrace();  
           }  
    	   return sb.toString();
    }
}
