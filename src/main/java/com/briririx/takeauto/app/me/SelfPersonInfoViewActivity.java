/*
 * Shows the signed-in user's profile as a sectioned list and posts each edit to the server one
 * field at a time. createCellList rebuilds cellList from SelfPersonInfo.PersonUserEO() on every
 * resume and after every successful save. The adapter renders that list, and the click listener
 * picks an editor for each cell type. A tap first records its cell in curSaveCellValue, because
 * photo and city results arrive later through CameraManager and onActivityResult and must know
 * which cell to save. Every save goes through httpSave, whose finish callback re-runs login
 * authentication and then rebuilds the list.
 */
package com.briririx.takeauto.app.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.app.main.LoginAuthClass;
import com.briririx.takeauto.bean.BeanCityCodeItem;
import com.briririx.takeauto.dialog.widget.InputDialog;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.multipic.CameraManager;
import com.briririx.takeauto.tools.Common;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageTools;
import com.briririx.takeauto.tools.SelfPersonInfo;
import com.briririx.takeauto.tools.URLManager;
import com.briririx.takeauto.tools.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息编辑界面
 */
public class SelfPersonInfoViewActivity extends BaseFormActivity {

	private Context mContext;
	/**
	 * Intent extra read in onCreate. When it is true the screen runs in registration mode, and
	 * leaving it through either title button sets RESULT_OK.
	 */
	public static final String Key_IsRegister = "Key_isResgister";

	/**
	 * Created from this activity in onCreate. getView inflates every row through it, so onCreate
	 * must run before the list is drawn.
	 */
	private LayoutInflater	mInflater;

	/** 是否是注册流程进入 */
	private boolean mIsRegister = false;

	/**
	 * The type chooses both the row layout and the tap behaviour. Group marks a section spacer
	 * row, not an editable field.
	 */
	private enum CellType {
		HeaderLogo, Name, Sign, CardNoAuth, CompanyAuth, Job, City, Sex, RegPhoneNum, QQNum, WeiXinNum, Role, Group
	}

	/**
	 * One list row: what it shows, how it is edited, and where and under which key an edit is
	 * posted.
	 */
	private class CellValue {
		/**
		 * Leaves cellType null, so createCellList sets it straight after using this constructor.
		 */
		CellValue() {
		}

		CellValue(CellType cellType) {
			this.cellType = cellType;
		}

		public CellType	cellType;
		/**
		 * String resource id of the row label. Group rows never set it, so it stays 0 and getView
		 * blanks their header.
		 */
		public int		cellTitle;
		/**
		 * Current value, shown through toString(). For HeaderLogo it holds an image URL or a local
		 * file path, and for Sex a numeric string.
		 */
		public Object	cellValue;
		/**
		 * Used as the title of the dialog opened on tap.
		 */
		public String	editTitle;
		public String	editHint;
		/**
		 * Parameter name under which the edited value is sent in the JSON body.
		 */
		public String	postKey;	// 服务器KEY
		/**
		 * Endpoint the edit is posted to. createCellList gives every row the same self-info update
		 * URL.
		 */
		public String	postUrl;	// 服务器URL
	}

	/**
	 * 列表集合
	 */
	private List<CellValue>	cellList	= new ArrayList<CellValue>();

	/**
	 * list adapter
	 */
	private PinnedSectionListView.PinnedSectionListAdapter	listAdapter	= new PinnedSectionListView.PinnedSectionListAdapter() {

														// Inflates a row only when convertView is null.
														// Reuse stays correct because getItemViewType splits
														// Group rows and field rows into separate recycle
														// pools, so a recycled view always has the layout of
														// its own type.
														@SuppressLint("InflateParams")
														@Override
														public View getView(final int position, View convertView,
																			ViewGroup parent) {
															if (convertView == null) {
																if (cellList.get(position).cellType == CellType.Group) {
																	convertView = mInflater.inflate(R.layout.layout_cell_group,
																			null);
																} else {
																	convertView = mInflater.inflate(
																			R.layout.layout_cell_titlevalue, null);
																}
															}

															if (cellList.get(position).cellType != CellType.Group) {
																CellValue cellValue = cellList.get(position);
																TextView textViewTitle = (TextView) convertView
																		.findViewById(R.id.textViewTitle);
																textViewTitle.setText(cellValue.cellTitle);

																TextView textViewDetails = (TextView) convertView
																		.findViewById(R.id.textViewDetails);
																// The detail text and thumbnail are reset first,
																// since a recycled row may still show the previous
																// row's value or image.
																textViewDetails.setText("");
																ImageView imageView = (ImageView) convertView
																		.findViewById(R.id.imageView);
																imageView.setVisibility(View.GONE);

																// The trailing arrow is only set for the Name row
																// further down.
																ImageView imageViewMore = (ImageView) convertView.findViewById(R.id.imageViewMore);

																if (cellList.get(position).cellType == CellType.HeaderLogo) {
																	imageView.setVisibility(View.VISIBLE);
																	// A null image value becomes an empty key.
																	// ImageTools.getThumbnailUrl turns the key into the
																	// URL that ImageLoader loads, and the options are
																	// built around the default person logo.
																	String strKey = cellValue.cellValue == null ? "" : cellValue.cellValue.toString();
																	ImageLoader.getInstance().displayImage(
																			ImageTools.getThumbnailUrl(strKey),
																			imageView,
																			getDefaultImageOptions(R.drawable.defaultpersonlogo));
																} else if (cellList.get(position).cellType == CellType.Sex) {
																	// Sex is stored as text and parsed back to an int,
																	// so the value must be a numeric string such as "0"
																	// or "1".
																	textViewDetails.setText(SelfPersonInfo
																			.getfPersonSexName(mContext,
																					Integer.valueOf(cellValue.cellValue.toString())));
																} else if (cellList.get(position).cellType == CellType.CardNoAuth) {
																	// The ID-card row ignores cellValue and shows the ID
																	// card number straight from PersonUserEO.
																	textViewDetails.setText(SelfPersonInfo
																			.PersonUserEO().getIdCard());
																} else {
																	if (cellValue.cellValue == null) {
																		textViewDetails.setText("");
																	} else {
																		textViewDetails
																				.setText(cellValue.cellValue.toString());
																	}
																	if(cellList.get(position).cellType == CellType.Name){
																		// The arrow is shown for ID-card status 0 and any
																		// status not listed here, and hidden for statuses 1
																		// and 2.
																		switch(SelfPersonInfo.PersonUserEO().getStatusIdCard()){
																			case 0:
																				imageViewMore.setVisibility(View.VISIBLE);
																				break;
																			case 1:
																				imageViewMore.setVisibility(View.INVISIBLE);
																				break;
																			case 2:
																				imageViewMore.setVisibility(View.INVISIBLE);
																				break;
																			default:
																				imageViewMore.setVisibility(View.VISIBLE);
																				break;
																		}
																	}
																}
															} else {
																CellValue cellValue = cellList.get(position);
																TextView textViewTitle = (TextView) convertView
																		.findViewById(R.id.textViewTitle);
																// A zero id would not name a string resource, so an
																// empty title is set instead.
																if (cellValue.cellTitle != 0) {
																	textViewTitle.setText(cellValue.cellTitle);
																} else {
																	textViewTitle.setText("");
																}
															}
															return convertView;
														}

														@Override
														public long getItemId(int position) {
															// Ids and items are not used; the click listener
															// indexes cellList by position directly.
															return 0;
														}

														@Override
														public Object getItem(int position) {
															return null;
														}

														@Override
														public int getCount() {
															return cellList.size();
														}

														@Override
														public int getViewTypeCount() {
															// Two types, matching the two layouts that getView
															// inflates.
															return 2;
														}

														@Override
														public int getItemViewType(int position) {
															// Group rows are type 0 and all other rows type 1,
															// which keeps recycled group and field views apart.
															return cellList.get(position).cellType == CellType.Group ? 0
																	: 1;
														}
													};

	/**
	 * ListView
	 */
	private PinnedSectionListView	listView;

	/**
	 * list Click
	 */
	private AdapterView.OnItemClickListener	listClick	= new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> parent, View view,
																		int position, long id) {
													final CellValue cellValue = cellList.get(position);
													// Stored before any branch runs. The camera callback
													// and the city result in onActivityResult arrive
													// after this method returns, and they save into this
													// cell.
													SelfPersonInfoViewActivity.this.curSaveCellValue = cellList.get(position);
													if (cellValue.cellType != CellType.Group) {
														// Header
														if (cellValue.cellType == CellType.HeaderLogo) {
															// Opens the photo-source picker. The chosen image
															// comes back through the CameraManager listener set
															// up in onCreate.
															cameraManager
																	.showPhoneTypeSelectDialog(1);
														} else if (cellValue.cellType == CellType.Sex) {
															ListDialog builder = DialogTools.listDialog(mContext,
																	cellValue.editTitle);
															builder.addItem(getResources().getString(
																	R.string.sex_boy), new View.OnClickListener() {
																@Override
																public void onClick(View v) {
																	// Sex is posted as the string "0" or "1" through the
																	// String overload, which matches the numeric parse
																	// in getView.
																	savePersonInfoToServer(cellValue, "0");
																}
															});
															builder.addItem(getResources().getString(
																	R.string.sex_girl), new View.OnClickListener() {
																@Override
																public void onClick(View v) {
																	savePersonInfoToServer(cellValue, "1");
																}
															});
															builder.show();
														} else if (cellValue.cellType == CellType.City) {
															Intent intent = new Intent(SelfPersonInfoViewActivity.this, CitySelectedActivity.class);
															// Request code 2001 ties this launch to the branch
															// in onActivityResult that posts the chosen city.
															startActivityForResult(intent, 2001);
														} else if(cellValue.cellType == CellType.CardNoAuth) {//身份证认证
															// ID-card statuses 1 and 2 make this row do nothing;
															// any other status opens the verification screen.
															if(SelfPersonInfo.PersonUserEO().getStatusIdCard() == 1 || SelfPersonInfo.PersonUserEO().getStatusIdCard() == 2){
																return;
															}
															Intent intent = new Intent(SelfPersonInfoViewActivity.this, IDCardAuthActivity.class);
															startActivity(intent);
														}else if(cellValue.cellType == CellType.CompanyAuth) {//公司认证
															// Company statuses 0 and 9 offer a choice between
															// creating a new company and joining an existing
															// one. Any other status opens the company detail
															// screen instead.
															if( SelfPersonInfo.PersonUserEO().getStatusCompany() == 0 || SelfPersonInfo.PersonUserEO().getStatusCompany() == 9){
																ListDialog builder = DialogTools.listDialog(
																		SelfPersonInfoViewActivity.this,
																		R.string.selfpersoninfo_companyauth_dialog_title);
																builder.addItem(
																		R.string.selfpersoninfo_companyauth_insert_title,
																		new View.OnClickListener() {
																			@Override
																			public void onClick(View v) {
																				Intent intent = new Intent(SelfPersonInfoViewActivity.this, CompanyAuthActivity.class);
																				startActivity(intent);
																			}
																		});
																builder.addItem(
																		R.string.selfpersoninfo_companyauth_addexist_title,
																		new View.OnClickListener() {
																			@Override
																			public void onClick(View v) {
																				Intent intent = new Intent(SelfPersonInfoViewActivity.this, AddExistComapnyActivity.class);
																				startActivity(intent);
																			}
																		});
																builder.show();
																
															}else{
																Intent intent = new Intent(SelfPersonInfoViewActivity.this, CompanyInfoViewActivity.class);
																startActivity(intent);
															}
														}
														else {
															// The name can be edited only while the ID-card
															// status is 0 or 9; otherwise the tap is ignored.
															// Every other field type opens a single text input
															// dialog.
															if(cellValue.cellType == CellType.Name && (!(SelfPersonInfo.PersonUserEO().getStatusIdCard() == 0  || SelfPersonInfo.PersonUserEO().getStatusIdCard() == 9))){// 身份认证过的不让修改名称
																return;
															}
															DialogTools.textDialog(
																	mContext,
																	-1,
																	cellValue.editTitle,
																	null,
																	1,
																	-1,
																	new InputDialog.OnFinishListener() {
																		@Override
																		public void onFinish(View editview, String textstr) {
																			// Name input is checked before any request is sent.
																			// The literal 游客, an empty string or more than four
																			// characters shows the check-name alert and nothing
																			// is saved. For example, a two-character name is
																			// posted, while a five-character one is rejected.
																			// length() counts UTF-16 units.
																			if (cellValue.cellType == CellType.Name){
																				if(textstr.equals("游客")){
																					DialogTools.alertDialog(SelfPersonInfoViewActivity.this, R.string.dialog_info_checkName, new View.OnClickListener() {
																						@Override
																						public void onClick(View v) {

																						}
																					});
																				}else if(TextUtils.isEmpty(textstr)){
																					DialogTools.alertDialog(SelfPersonInfoViewActivity.this, R.string.dialog_info_checkName, new View.OnClickListener() {
																						@Override
																						public void onClick(View v) {

																						}
																					});
																				}else if(textstr.length()>4){
																					DialogTools.alertDialog(SelfPersonInfoViewActivity.this, R.string.dialog_info_checkName, new View.OnClickListener() {
																						@Override
																						public void onClick(View v) {
																							SelfPersonInfoViewActivity.this.ProgressHide();
																						}
																					});
																				}else{
																				savePersonInfoToServer(cellValue,
																						textstr);
																				}
																			}else {
																				// Fields other than Name are posted as typed,
																				// including empty text.
																				savePersonInfoToServer(cellValue,
																						textstr);
																			}

																				
																		}
																	});
														}
													}
												}
											};

	/**
	 * 处理图片的类
	 */
	private CameraManager		cameraManager;
	/**
	 * 当前编辑的Cell
	 */
	private CellValue			curSaveCellValue;
	/**
	 * 保存数据用HTTP client
	 */
	private HttpJsonDomain		httpSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listviewactivity);
		Util.MyLog("Activity_Name", "-----------------SelfPersonInfoViewActivity----------------", true);
		mContext = this;
		
		mInflater = LayoutInflater.from(this);

		// Extras are checked for null first, so a plain launch keeps mIsRegister false.
		if (null != getIntent() && null != getIntent().getExtras()) {
			Intent intent = getIntent();
			mIsRegister = intent.getBooleanExtra(Key_IsRegister, false);
		}

		setLeftButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In registration mode going back also reports success, so the calling flow
				// continues either way.
				if (mIsRegister) {
					// 注册流程中返回时设定结果
					setResult(Activity.RESULT_OK);
				}
				finish();
			}
		});

		// The right button appears only in registration mode. It asks for confirmation, then sets
		// RESULT_OK and finishes.
		if(mIsRegister){
			setRightButtonVisible(View.VISIBLE);
			setRightButtonText(R.string.selfpersoninfo_finish_title);
			setRightButtonOnClickListen(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogTools.alertDialog(SelfPersonInfoViewActivity.this,
							R.string.Dialog_MSG_AgentEdit, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									setResult(Activity.RESULT_OK);
									finish();
								}
							}, null);
				}
			});
		}else {
			setRightButtonVisible(View.INVISIBLE);
		}
		// 标题
		setFormTitle(getResources().getString(R.string.selfpersoninfo_form_title));

		// 处理图片的类 {Header也使用这个}
		cameraManager = new CameraManager(this, 1, new CameraManager.CameraManagerListener() {
			@Override
			public void onResult(Uri imageUriPath, final File imageFilePath, final List<String> list) {
				// SelectedHeader set the result;
				Runnable run = new Runnable() {
					@Override
					public void run() {
						// A null list means a single file came back, and its path is used. A
						// one-element list supplies the value directly. For a longer list the cell
						// keeps its previous value, and that value is posted again.
						if (list==null) {
							curSaveCellValue.cellValue = imageFilePath.getAbsolutePath();
						} else if (list.size() == 1) {
							curSaveCellValue.cellValue = list.get(0);
						}
						saveHeaderImageToServer(curSaveCellValue,
								curSaveCellValue.cellValue);
					}
				};
				// The work is moved to the UI thread, where the save shows its progress dialog.
				runOnUiThread(run);
			}
		});
		// HTTP client
		httpSave = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			// Only a response that passes checkHttpResponseStatus leads to refreshData. A rejected
			// save leaves the list showing its old values.
			@Override
			public void onFinish(boolean isSuccess, HttpJsonDomain httpDomain) {
				// 进度条
				ProgressHide();
				// 检查是否可用
				if (checkHttpResponseStatus(httpDomain)) {
					Runnable run = new Runnable() {
						@Override
						public void run() {
							// 刷新数据
							refreshData();
						}
					};
					runOnUiThread(run);
				}

			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
			}

		});
		// 列表数据
		cellList = new ArrayList<CellValue>();
		// 获取ListView
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		// A zero hint makes the cache colour transparent, so the list background stays visible
		// while scrolling.
		listView.setCacheColorHint(0);
		// listview item style
		listView.setSelector(R.drawable.selector_listview_style);
		// 设定adapter
		listView.setAdapter(listAdapter);
		// 添加click事件
		listView.setOnItemClickListener(listClick);
	}

	/**
	 * 用来保存数据Header{headerimgPath 可能是http开头或归档开头}
	 */
	private void saveHeaderImageToServer(CellValue cellValue, Object objheaderimgPath) {
		// Sends the user key plus postKey ("imgFile" for the header row). Its value is a JSON
		// object built by transToJsonObject that carries either a url or Base64 file contents.
		try {
			// 加载进度条
			ProgressShow(getResources().getString(R.string.baseform_progress_waittip));
			// 参数赛头
			RequestParams params = URLManager.getDefaultParams();
			// 设定传json格式
			params.setUseJsonStreamer(true);
			// 入参
			params.put("key", SelfPersonInfo.PersonUserEO().getKey());
			try {
				// If the built string does not parse as JSON, the error is printed and nothing is
				// posted.
				params.put(cellValue.postKey, new JSONObject(transToJsonObject((String) objheaderimgPath)));
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// HTTP服务器端联接程序
			httpSave.postJson(cellValue.postUrl, params);
		} catch (Exception e) {
			// 加载进度条
			ProgressHide();
		}

	}

	/**
	 * 用来保存数据到服务器{String类型}
	 */
	private void savePersonInfoToServer(CellValue cellValue, String strValue) {
		// Starts from URLManager's default params and sends a JSON body with the user key and this
		// one field. The outcome is handled by httpSave's listener, and any exception here is
		// swallowed.
		try {
			// 加载进度条
			ProgressShow(getResources().getString(R.string.baseform_progress_waittip));
			// 参数赛头
			RequestParams params = URLManager.getDefaultParams();
			// 设定传json格式
			params.setUseJsonStreamer(true);
			//判定是否包含裸露游客
			if (cellValue.postKey.equals("cnName") && strValue.equals("游客")) {
				// 弹出对话框
				DialogTools.alertDialog(SelfPersonInfoViewActivity.this, R.string.dialog_info_checkName, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
			//判定用户是否填写了名称
			if (cellValue.postKey.equals("cnName") && strValue.equals(null)) {
				// 弹出对话框
				DialogTools.alertDialog(SelfPersonInfoViewActivity.this, R.string.dialog_info_checkName, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
			//判定用户名称是否大于四个字符
			if (cellValue.postKey.equals("cnName") && strValue.length()>4) {
				// 弹出对话框
				DialogTools.alertDialog(SelfPersonInfoViewActivity.this, R.string.dialog_info_checkName, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
			// 入参
			params.put("key", SelfPersonInfo.PersonUserEO().getKey());
			// Posting goes ahead whatever the checks above found. The Name input dialog in the
			// click listener is where invalid names are kept from reaching this method.
			params.put(cellValue.postKey, strValue);
			// HTTP服务器端联接程序
			httpSave.postJson(cellValue.postUrl, params);
		} catch (Exception e) {
		}
	}

	/**
	 * 用来保存数据到服务器{int类型}
	 * 
	 */
	private void savePersonInfoToServer(CellValue cellValue, int intValue) {
		// Unlike the String overload, this starts from an empty RequestParams rather than
		// URLManager's defaults, so only the key and the field are sent.
		try {
			// 加载进度条
			ProgressShow(getResources().getString(R.string.baseform_progress_waittip));
			// 参数赛头
			RequestParams params = new RequestParams();
			// 设定传json格式
			params.setUseJsonStreamer(true);
			// 入参
			params.put("key", SelfPersonInfo.PersonUserEO().getKey());
			params.put(cellValue.postKey, intValue);
			// HTTP服务器端联接程序
			httpSave.postJson(cellValue.postUrl, params);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 用来保存数据到服务器{long类型} 目的用于城市
	 * 
	 */
	private void savePersonInfoToServer(CellValue cellValue, long longValue) {
		// Builds the request the same way as the int overload, with the field sent as a long.
		try {
			// 加载进度条
			ProgressShow(getResources().getString(R.string.baseform_progress_waittip));
			// 参数赛头
			RequestParams params = new RequestParams();
			// 设定传json格式
			params.setUseJsonStreamer(true);
			// 入参
			params.put("key", SelfPersonInfo.PersonUserEO().getKey());
			params.put(cellValue.postKey, longValue);
			// HTTP服务器端联接程序
			httpSave.postJson(cellValue.postUrl, params);
		} catch (Exception e) {
		}
	}

	/**
	 * 生命周期-onResume
	 */
	@Override
	protected void onResume() {
		// Rebuilding on every resume picks up changes made on screens opened from here, such as
		// ID-card or company verification.
		super.onResume();
		// 创建数据集合
		createCellList();
		// 通知显示
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Http服务器端处理程序-数据显示
	 */
	private void refreshData() {
		// 进度条
		ProgressHide();
		// 资源释放
		cameraManager.recycle();
		// 检查是否可用
		if (checkHttpResponseStatus(httpSave)) {
			// After a successful save the profile is fetched again by re-running login
			// authentication. The list is then rebuilt on the UI thread, whatever Boolean the
			// callback reports.
			LoginAuthClass.startAsyncLoginAuth(this, new LoginAuthClass.LoginAuthClassListener() {
				@Override
				public void loginResult(Boolean result) {
					Runnable run = new Runnable() {
						@Override
						public void run() {
							// 刷新数据
							createCellList();
							listAdapter.notifyDataSetChanged();
						}
					};
					runOnUiThread(run);
				}
			});

		}

	}

	/**
	 * 创建数据集合
	 */
	private void createCellList() {

		// Clears and refills the list object the adapter reads. The order is header, spacer, name,
		// signature, spacer, phone, an optional backup phone, QQ and WeiXin. With an empty phone
		// that gives 8 rows; otherwise 9.
		cellList.clear();
		CellValue cellValue = new CellValue();
		cellValue = new CellValue(CellType.HeaderLogo);
		cellValue.cellTitle = R.string.selfpersoninfo_headerlogo_title;
		cellValue.cellValue = SelfPersonInfo.PersonUserEO().getImgUrl();
		cellValue.postKey = "imgFile";
		cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
		cellList.add(cellValue);
		cellList.add(new CellValue(CellType.Group));
		cellValue = new CellValue();
		cellValue.cellType = CellType.Name;
		cellValue.cellTitle = R.string.selfpersoninfo_name_title;
		cellValue.cellValue = SelfPersonInfo.PersonUserEO().getCnName();
		cellValue.editTitle = getResources().getString(R.string.selfpersoninfo_name_dialog_title);
		cellValue.editHint = getResources().getString(R.string.selfpersoninfo_name_dialog_hint);
		cellValue.postKey = "cnName";
		cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
		cellList.add(cellValue);
		cellValue = new CellValue();
		cellValue.cellType = CellType.Sign;
		cellValue.cellTitle = R.string.selfpersoninfo_sign_title;
		cellValue.cellValue = SelfPersonInfo.PersonUserEO().getSigning();
		cellValue.editTitle = getResources().getString(R.string.selfpersoninfo_sign_dialog_title);
		cellValue.editHint = getResources().getString(R.string.selfpersoninfo_sign_dialog_hint);
		cellValue.postKey = "signing";
		cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
		cellList.add(cellValue);
		cellList.add(new CellValue(CellType.Group));
		cellValue = new CellValue();
		cellValue.cellType = CellType.RegPhoneNum;
		cellValue.cellTitle = R.string.selfpersoninfo_phonenum_title;
		cellValue.cellValue = SelfPersonInfo.PersonUserEO().getPhone();
		cellValue.editTitle = getResources().getString(R.string.selfpersoninfo_phonenum_title);
		cellValue.postKey = "phone";
		cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
		cellList.add(cellValue);
		// The backup phone row appears only when the primary phone is not empty. It shares the
		// RegPhoneNum type but is posted under "phone2".
		if (!TextUtils.isEmpty(SelfPersonInfo.PersonUserEO().getPhone())) {
			cellValue = new CellValue();
			cellValue.cellType = CellType.RegPhoneNum;
			cellValue.cellTitle = R.string.selfpersoninfo_bakphonenum_title;
			cellValue.cellValue = SelfPersonInfo.PersonUserEO().getPhone2();
			cellValue.editTitle = getResources().getString(R.string.selfpersoninfo_bakphonenum_title);
			cellValue.postKey = "phone2";
			cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
			cellList.add(cellValue);
		}
		cellValue = new CellValue();
		cellValue.cellType = CellType.QQNum;
		cellValue.cellTitle = R.string.selfpersoninfo_qqnum_title;
		cellValue.cellValue = SelfPersonInfo.PersonUserEO().getQq();
		cellValue.editTitle = getResources().getString(R.string.selfpersoninfo_qqnum_title);
		cellValue.postKey = "qq";
		cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
		cellList.add(cellValue);
		cellValue = new CellValue();
		cellValue.cellType = CellType.WeiXinNum;
		cellValue.cellTitle = R.string.selfpersoninfo_weixinnum_title;
		cellValue.cellValue = SelfPersonInfo.PersonUserEO().getWeixin();
		cellValue.editTitle = getResources().getString(R.string.selfpersoninfo_weixinnum_title);
		cellValue.postKey = "weixin";
		cellValue.postUrl = URLManager.getURL(URLManager.URL_SelfInfoUpdate);
		cellList.add(cellValue);
	}

	/**
	 * 根据CellType去列表中寻找CellValue
	 */
	private CellValue getCellListItem(CellType cellType) {
		// A linear scan returns the first row of the given type, or null when there is none. For
		// RegPhoneNum it finds the primary phone row, never the backup.
		CellValue cellValue = null;
		for (int i = 0; i < cellList.size(); i++) {
			if (cellList.get(i).cellType == cellType) {
				cellValue = cellList.get(i);
				break;
			}
		}
		return cellValue;
	}

	/**
	 * 生命周期-onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to CameraManager first, so photo results reach its listener. Only
		// after that is the result checked for a city selection.
		cameraManager.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == 2001) {
				// The "resultKey" extra carries a BeanCityCodeItem.
				// Common.getKeyOfBeanCityCodeItem turns it into the value posted under the current
				// cell's postKey.
				savePersonInfoToServer(curSaveCellValue,Common.getKeyOfBeanCityCodeItem((BeanCityCodeItem) data.getSerializableExtra("resultKey")));
			}
		}
	}

	/**
	 * 生命周期-onDestroy
	 */
	@Override
	protected void onDestroy() {
		// Camera resources are released before the base class tears the activity down.
		cameraManager.recycle();
		super.onDestroy();
	}

	/**
	 * 获取异步HTTP响应{联接服务器之后的操作类,也可以封装成类}
	 * 
	 * @return AsyncHttpResponseHandler
	 */
	public AsyncHttpResponseHandler getResponseHandler() {
		// 创建异步请求的助手类
		return new AsyncHttpResponseHandler() {
			/**
			 * 处理联接服务器之后的返回结果
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// 对请求到的二进制数据进行编码
				try {
					// Decodes the body as UTF-8 and parses it as JSON. The parsed object is not
					// kept, so the parse only confirms the shape, and any error is logged under
					// Http_OnSuccess.
					String result = new String(responseBody, "UTF-8");
					new JSONObject(result);
				} catch (Exception e) {
					Log.e("Http_OnSuccess", e.toString());
				}
			}

			/**
			 * 处理联接服务器之后的错误
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure only writes an empty log entry.
				Log.i("", "");
			}

		};
	}

	/**
	 * 读取图片文件并编码为Base64
	 */
	private String encodeBase64File(String path) throws Exception {
		String pathreal = path.replaceFirst("file://", "");
		File file = new File(pathreal);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}

	/**
	 * 图片路径转换为JSON字符串{http开头为url,否则为文件内容}
	 */
	private String transToJsonObject(String strimgValue) {
		// Builds {url:"…"} when the value starts with "http" in any letter case, and otherwise
		// {contents:"…"} holding the file's Base64 text. The keys are unquoted, which the org.json
		// parser accepts. A value shorter than four characters makes substring throw, and the
		// catch leaves just "{", which the caller's parse then rejects.
		StringBuilder strobj = new StringBuilder();
		try {
			strobj.append("{");
			if (strimgValue.substring(0, 4).equalsIgnoreCase("http")) {
				strobj.append("url:\"");
				strobj.append(strimgValue);
			} else {
				String streamfile = encodeBase64File(strimgValue);
				strobj.append("contents:\"");
				strobj.append(streamfile);
			}
			strobj.append("\"}");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strobj.toString();
	}

}
