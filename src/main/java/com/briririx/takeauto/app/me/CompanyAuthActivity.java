/*
 * Collects a company's details (name, logo, address, phone, city, signing text, business-premises
 * photos and a license photo) as a list of tappable cells and posts them as a JSON request to
 * register the company. Each cell's data lives in a CellValue; taps open a text dialog, the
 * camera/gallery picker or another activity, and the result is written back into the tapped cell
 * before the adapter redraws. The release button validates required cells, encodes images as URLs
 * or Base64 contents, and sends the request; the response callback then stores the new company on
 * the current user and closes the screen. The shared curCellValue ties a tap to the result that
 * later fills it, so it is saved and restored across recreation.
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

public class CompanyAuthActivity extends BaseFormActivity {
	/**
	 * Kinds of cell in the form; besides choosing how a cell is edited and drawn, CompanyLogo,
	 * CompanyPhoto, CompanyCity and Compangpremises are encoded specially when posting, and Group
	 * is a header row with no data.
	 */
	private enum CellType {
		CompanyName, CompanyLogo, CompanyAddr, CompanyTel, CompanyCity, CompanySign, Compangpremises, CompanyPhoto, Group
	}

	/**
	 * One form row: its fixed setup from createCellList plus the value the user entered.
	 */
	private class CellValue implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Drives the edit action in listItemClick, the layout in the adapter and the encoding in
		 * postFormData.
		 */
		public CellType cellType;
		/**
		 * String resource for the row title; 0 (as on the Group row) makes getView show an empty
		 * title.
		 */
		public int cellTitle;
		public int editTitle;
		public String editHint;
		public boolean isVisible = true;
		/**
		 * Request parameter name; null or empty means the cell is never posted.
		 */
		public String postKey;
		/**
		 * A String for text, logo and license cells (a path or URL), a BeanCityCodeItem for the
		 * city, a List<String> of paths or URLs for premises; null means not filled in.
		 */
		public Object cellValue;
		public int inputType = InputType.TYPE_CLASS_TEXT;

		/**
		 * When true, postFormData refuses to send while the value is null or an empty String.
		 */
		public boolean isNotNull = false;
	}

	private PinnedSectionListView listView;

	private LayoutInflater mInflater;
	/**
	 * Visible rows in display order; adapter positions and click positions index into this list.
	 */
	private List<CellValue> cellList = new ArrayList<CompanyAuthActivity.CellValue>();
	/**
	 * Every row, visible or not; lookups by type go through this list so hidden rows are still
	 * found.
	 */
	private List<CellValue> cellListSource = new ArrayList<CompanyAuthActivity.CellValue>();
	private Context mContext;
	/**
	 * Single request object; its listener runs refreshHttpData on the UI thread once the post
	 * finishes.
	 */
	private HttpJsonDomain details;
	private CameraManager cameraManager;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_listviewactivity);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		setFormTitle(R.string.companyauth_form_title);

		setLeftButtonVisible(View.VISIBLE);
		setLeftButtonOnDefaultClickListen();
		setRightButtonVisible(View.VISIBLE);
		setRightButtonText(R.string.companyauth_release_title);
		setRightButtonOnClickListen(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				postFormData();
			}
		});

		details = new HttpJsonDomain(this, new HttpJsonDomainListener() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {

			}

			@Override
			public void onFinish(boolean result, HttpJsonDomain sender) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						refreshHttpData();
					}
				};
				runOnUiThread(r);
			}
		});

		// The image callback writes into curCellValue, so it fills whichever logo or license cell
		// was tapped last.
		cameraManager = new CameraManager(this, 1, new CameraManager.CameraManagerListener() {
			@Override
			public void onResult(Uri resultUri, File resultFile,
					List<String> editImagePath) {
				// No edited paths means the raw captured file is used; with exactly one edited
				// path that path wins, and any other count leaves the cell unchanged.
				if (editImagePath == null) {
					curCellValue.cellValue = resultFile.getAbsolutePath();
				} else {
					if (editImagePath.size() == 1) {
						curCellValue.cellValue = editImagePath.get(0);
					}
				}
				listAdpter.notifyDataSetChanged();
			}
		});

		// The cells must exist before curCellType is looked up here and before
		// onRestoreInstanceState later fills their values.
		createCellList();
		if (savedInstanceState != null) {
			curCellValue = getCellListItem((CellType) savedInstanceState
					.getSerializable("curCellType"));
		}
		listView = (PinnedSectionListView) findViewById(R.id.listView);
		listView.setCacheColorHint(0);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listviewdividercolor)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);
		listView.setOnItemClickListener(listItemClick);
		listView.setAdapter(listAdpter);
	}

	/**
	 * Cell last tapped; result callbacks from dialogs and the camera write into it.
	 */
	private CellValue curCellValue;
	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			curCellValue = cellList.get(position);
			if (curCellValue.cellType == CellType.Group) {
				return;
			} else if (curCellValue.cellType == CellType.CompanyLogo
					|| curCellValue.cellType == CellType.CompanyPhoto) {
				// Logo and license take one image through the camera/gallery chooser; the result
				// arrives in the CameraManager callback.
				cameraManager.showPhoneTypeSelectDialog(1);
			} else if (curCellValue.cellType == CellType.CompanyCity) {
				Intent it = new Intent(CompanyAuthActivity.this,
						CitySelectedActivity.class);
				it.putExtra("keyCityType", 0);
				it.putExtra("isCompanyCity", true);
				// Request code 500 is matched in onActivityResult to store the chosen city.
				startActivityForResult(it, 500);
			} else if (curCellValue.cellType == CellType.Compangpremises) {
				Intent mIntent = new Intent(CompanyAuthActivity.this,
						PhotoSelectActivity.class);
				// Passing the current list lets the picker start from the photos already chosen.
				if (curCellValue.cellValue != null) {
					mIntent.putStringArrayListExtra(
							"imageListKey",
							(ArrayList<String>) curCellValue.cellValue);
				}
				mIntent.putExtra("formTitleKey",
						getResources().getString(
								R.string.business_premises_img_title));
				// Request code 600 is matched in onActivityResult to store the returned photo
				// list.
				startActivityForResult(mIntent, 600);
			} else {
				DialogTools.textDialog(CompanyAuthActivity.this,
						-1, curCellValue.editTitle,
						null, 3,
						-1,
						new InputDialog.OnFinishListener() {
							@Override
							public void onFinish(View v, String result) {
								// An empty entry is stored as null so the required-field check in
								// postFormData treats it as missing.
								if (TextUtils.isEmpty(result)) {
									curCellValue.cellValue = null;
								} else {
									curCellValue.cellValue = result;
								}
								listAdpter.notifyDataSetChanged();
							}
						});
			}
		}
	};

	/**
	 * Validates required cells, then builds and sends the registration request; the answer is
	 * handled in refreshHttpData.
	 */
	@SuppressWarnings("unchecked")
	private void postFormData() {
		int i = 0;
		// Stops at the first required cell that is null or an empty String and shows its title
		// plus the empty-field tip, so nothing is sent; only name, address and city are required.
		for (i = 0; i < cellList.size(); i++) {
			if (cellList.get(i).isNotNull) {
				if (cellList.get(i).cellValue == null) {
					DialogTools.alertDialog(
							CompanyAuthActivity.this,
							getResources().getString(cellList.get(i).cellTitle)
									+ getResources().getString(
											R.string.companyauth_info_isempty_tip),
							null);
					return;
				} else {
					if (cellList.get(i).cellValue instanceof String) {
						String text = (String) cellList.get(i).cellValue;
						if (TextUtils.isEmpty(text)) {
							DialogTools
									.alertDialog(
											CompanyAuthActivity.this,
											getResources().getString(
													cellList.get(i).cellTitle)
													+ getResources()
															.getString(
																	R.string.companyauth_info_isempty_tip),
											null);
							return;
						}
					}
				}
			}
		}

		// Shown before the request is built; refreshHttpData hides it when the post finishes.
		ProgressShow(R.string.baseform_progress_waittip);
		RequestParams params = URLManager.getDefaultParams();
		// Makes the parameters go out as a JSON body, so the JSONObject and JSONArray values below
		// stay nested objects.
		params.setUseJsonStreamer(true);
		for (i = 0; i < cellList.size(); i++) {
			// The Group header has no postKey and unfilled cells are null, so both are left out of
			// the request.
			if (TextUtils.isEmpty(cellList.get(i).postKey)) {
				continue;
			}
			if (cellList.get(i).cellValue == null)
				continue;

			switch (cellList.get(i).cellType) {
			case CompanyLogo:
			case CompanyPhoto:
				try {
					// A single image becomes an object with a url or Base64 contents; if the built
					// text is not valid JSON the exception is caught and this key is simply
					// omitted.
					params.put(cellList.get(i).postKey, new JSONObject(
							transToJsonObject((String) cellList.get(i).cellValue)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case CompanyCity:
				// The city is sent as the key derived from the selected BeanCityCodeItem, not as
				// its display name.
				params.put(cellList.get(i).postKey, Common
						.getKeyOfBeanCityCodeItem((BeanCityCodeItem) cellList.get(i).cellValue));
				break;

			case Compangpremises:
				try {
					// Builds JSON array text by hand, one {url:...} or {contents:...} object per
					// photo; unquoted names are accepted by the org.json tokener.
					List<String> carPhoto = (List<String>) cellList.get(i).cellValue;
					StringBuilder valueBuilder = new StringBuilder();
					valueBuilder.append("[");
					for (int j2 = 0; j2 < carPhoto.size(); j2++) {
						// mark is the length before this photo's text; greater than 1 means an
						// element already follows the opening bracket, so a comma is needed.
						int mark = valueBuilder.length();
						try {
							if (mark > 1) {
								valueBuilder.append(",");
							}
							valueBuilder.append("{");
							// Entries starting with http, in any case, are already uploaded and
							// sent by address; anything else is read from disk and inlined as
							// Base64.
							if (carPhoto.get(j2).substring(0, 4)
									.equalsIgnoreCase("http")) {
								valueBuilder.append("url:\"");
								valueBuilder.append(carPhoto.get(j2));
							} else {
								String photoBase64 = encodeBase64File(carPhoto
										.get(j2));
								valueBuilder.append("contents:\"");
								valueBuilder.append(photoBase64);
							}
							valueBuilder.append("\"}");
						} catch (Exception e) {
							// Rolling back to mark drops this photo's comma and partial text, so a
							// failed file leaves the rest valid: with photos a and b where b
							// fails, the text ends as [{url:"a"}].
							valueBuilder.setLength(mark);
							Log.e("File Base64 Error", e.toString());
						}
					}
					valueBuilder.append("]");
					JSONArray jsons = new JSONArray(valueBuilder.toString());

					params.put(cellList.get(i).postKey, jsons);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				// Plain text cells (name, address, telephone, signing) are sent as their String
				// value.
				params.put(cellList.get(i).postKey, cellList.get(i).cellValue.toString());
				break;
			}
		}
		// Both keys take the current user's key.
		params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
		params.put("adminKey", SelfPersonInfo.PersonUserEO().getKey());
		details.postJson(URLManager.getURL(URLManager.URL_InsertCompany),
				params);
	}

	/**
	 * Runs on the UI thread after the post completes, whatever the result.
	 */
	@Override
	protected void refreshHttpData() {
		ProgressHide();
		if (checkHttpResponseStatus(details)) {
			BeanCompanyEO beanCompany = details
					.getBeanObject(BeanCompanyEO.class);
			// On success the returned company becomes the user's company, with its key, display
			// name, the status value 2 and the full bean stored in SelfPersonInfo.
			SelfPersonInfo.PersonUserEO().setCompanyKey(beanCompany.getKey());
			SelfPersonInfo.PersonUserEO().setCompanyShow(
					beanCompany.getCnName());
			SelfPersonInfo.PersonUserEO().setStatusCompany(2);
			SelfPersonInfo.PersonUserEO().setCompanyeo(beanCompany);
			// The screen closes only after the user dismisses the success dialog.
			DialogTools.alertDialog(CompanyAuthActivity.this,
					R.string.release_success_message, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
		}
	}

	// Remote images are sent by url, local files as Base64 contents
	private String transToJsonObject(String filePath) {
		StringBuilder valueBuilder = new StringBuilder();
		try {
			valueBuilder.append("{");
			if (filePath.substring(0, 4).equalsIgnoreCase("http")) {
				valueBuilder.append("url:\"");
				valueBuilder.append(filePath);
			} else {
				String cityPhotoBase64 = encodeBase64File(filePath);
				valueBuilder.append("contents:\"");
				valueBuilder.append(cityPhotoBase64);
			}
			valueBuilder.append("\"}");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valueBuilder.toString();
	}

	/**
	 * Builds every row once with its title, edit prompt, input type, post key and required flag,
	 * in display order, then derives the visible list; the Group row separates the license photo
	 * from the fields above it.
	 */
	private void createCellList() {
		cellListSource = new ArrayList<CompanyAuthActivity.CellValue>();
		cellList = new ArrayList<CompanyAuthActivity.CellValue>();
		CellValue cellValue = new CellValue();
		cellValue.cellType = CellType.CompanyName;
		cellValue.cellTitle = R.string.companyauth_companyname_title;
		cellValue.editTitle = R.string.companyauth_companyname_edit_title;
		cellValue.inputType = InputType.TYPE_CLASS_TEXT;
		cellValue.postKey = "cnName";
		cellValue.isVisible = true;
		cellValue.isNotNull = true;
		cellListSource.add(cellValue);

		cellValue = new CellValue();
		cellValue.cellType = CellType.CompanyLogo;
		cellValue.cellTitle = R.string.companyauth_companylogo_title;
		cellValue.postKey = "imgFile";

		cellValue.isVisible = true;
		cellListSource.add(cellValue);

		cellValue = new CellValue();
		cellValue.cellType = CellType.CompanyAddr;
		cellValue.cellTitle = R.string.companyauth_companyaddr_title;
		cellValue.editTitle = R.string.companyauth_companyaddr_edit_title;
		cellValue.inputType = InputType.TYPE_CLASS_TEXT;
		cellValue.postKey = "address";

		cellValue.isVisible = true;
		cellValue.isNotNull = true;
		cellListSource.add(cellValue);

		cellValue = new CellValue();
		cellValue.cellType = CellType.CompanyTel;
		cellValue.cellTitle = R.string.companyauth_companytel_title;
		cellValue.editTitle = R.string.companyauth_companytel_edit_title;
		cellValue.inputType = InputType.TYPE_CLASS_PHONE;
		cellValue.postKey = "telephone";
		cellValue.isVisible = true;
		cellListSource.add(cellValue);

		cellValue = new CellValue();
		cellValue.cellType = CellType.CompanyCity;
		cellValue.cellTitle = R.string.companyauth_companycity_title;
		cellValue.postKey = "cityKey";

		cellValue.isVisible = true;
		cellValue.isNotNull = true;
		cellListSource.add(cellValue);

		cellValue = new CellValue();
		cellValue.cellType = CellType.CompanySign;
		cellValue.cellTitle = R.string.companyauth_companysign_title;
		cellValue.editTitle = R.string.companyauth_companysign_edit_title;
		cellValue.inputType = InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		cellValue.postKey = "signing";
		cellValue.isVisible = true;
		cellListSource.add(cellValue);

		cellValue = new CellValue();
		cellValue.cellType = CellType.Compangpremises;
		cellValue.cellTitle = R.string.business_premises;
		cellValue.postKey = "imgFileList";
		cellValue.isVisible = true;
		cellListSource.add(cellValue);

		cellValue = new CellValue();
		cellValue.cellType = CellType.Group;
		cellValue.isVisible = true;
		cellListSource.add(cellValue);

		cellValue = new CellValue();
		cellValue.cellType = CellType.CompanyPhoto;
		cellValue.cellTitle = R.string.companyauth_companybusinessimage_title;
		cellValue.postKey = "licenseImgFile";

		cellValue.isVisible = true;
		cellListSource.add(cellValue);

		createVisibleCellList();
	}

	/**
	 * Copies only visible rows from cellListSource into cellList, keeping their order; every row
	 * built here is visible, so both lists currently match.
	 */
	private void createVisibleCellList() {
		cellList.clear();
		for (int i = 0; i < cellListSource.size(); i++) {
			if (cellListSource.get(i).isVisible) {
				cellList.add(cellListSource.get(i));
			}
		}
	}

	/**
	 * Linear search of all rows by type; returns null when no row has that type.
	 */
	private CellValue getCellListItem(CellType cellYype) {
		for (int i = 0; i < cellListSource.size(); i++) {
			if (cellListSource.get(i).cellType == cellYype) {
				return cellListSource.get(i);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers leave the cells unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 500:
				CellValue cellValue = getCellListItem(CellType.CompanyCity);
				// The city picker returns its choice under resultKey as a BeanCityCodeItem.
				cellValue.cellValue = (BeanCityCodeItem) data
						.getSerializableExtra("resultKey");
				listAdpter.notifyDataSetChanged();
				break;
			case 600:
				CellValue cellValue1 = getCellListItem(CellType.Compangpremises);
				// The photo picker returns the whole updated list, which replaces the previous
				// one.
				cellValue1.cellValue = (List<String>) data.getStringArrayListExtra("resultKey");
				listAdpter.notifyDataSetChanged();
				break;
			}
			
		}

		// Called for every result, including 500 and 600, so the camera manager can pick out its
		// own request codes.
		cameraManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rows use four layouts; getItemViewType must map each cell type to the same layout getView
	 * inflates, or a recycled row would lack the views it looks up.
	 */
	private PinnedSectionListView.PinnedSectionListAdapter listAdpter = new PinnedSectionListView.PinnedSectionListAdapter() {
		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			// 3 is the premises image strip, 2 the multi-line signing row, 1 the group header and
			// 0 the title-value row used by every other type.
			return cellList.get(position).cellType == CellType.Compangpremises ? 3
					: cellList.get(position).cellType == CellType.CompanySign ? 2
							: cellList.get(position).cellType == CellType.Group ? 1
									: 0;
		}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellValue cellValue = cellList.get(position);
			// A new row is inflated only when none is recycled; because view types separate the
			// layouts, a recycled row already has the right one.
			if (convertView == null) {
				if (cellList.get(position).cellType == CellType.CompanySign) {
					convertView = mInflater.inflate(
							R.layout.layout_cell_titledetail, null);
				} else if (cellValue.cellType == CellType.Compangpremises) {
					convertView = mInflater.inflate(
							R.layout.layout_cell_titleimages, null);
				} else if (cellValue.cellType == CellType.Group) {
					convertView = mInflater.inflate(
							R.layout.layout_cell_group, null);
				} else {
					convertView = mInflater.inflate(
							R.layout.layout_cell_titlevalue, null);
				}
			}

			TextView textViewTitle = (TextView) convertView
					.findViewById(R.id.textViewTitle);
			if (cellValue.cellTitle == 0) {
				textViewTitle.setText("");
			} else {
				textViewTitle.setText(cellValue.cellTitle);
			}
			if (cellList.get(position).cellType == CellType.CompanySign) {
				TextView textViewDetails = (TextView) convertView
						.findViewById(R.id.textViewDetails);
				if (cellValue.cellValue == null) {
					textViewDetails.setText("");
				} else {
					textViewDetails.setText(cellValue.cellValue.toString());
				}
			} else if (cellValue.cellType == CellType.Compangpremises) {
				ImageView imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				ImageView imageView2 = (ImageView) convertView
						.findViewById(R.id.imageView2);
				ImageView imageView3 = (ImageView) convertView
						.findViewById(R.id.imageView3);
				ImageView imageView4 = (ImageView) convertView
						.findViewById(R.id.imageView4);

				// All four slots are hidden first so a recycled row does not keep thumbnails from
				// an earlier bind.
				imageView1.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
				imageView4.setVisibility(View.GONE);
				if (cellValue.cellValue != null) {
					@SuppressWarnings("unchecked")
					List<String> carPhoto = (List<String>) cellValue.cellValue;
					Object carPhotoObject1;
					// Only the first four photos are previewed; a list of six shows slots 1 to 4
					// and the rest appear only in the picker.
					if (carPhoto.size() >= 1) {
						imageView1.setVisibility(View.VISIBLE);
						carPhotoObject1 = carPhoto.get(0);
						ImageLoader
								.getInstance()
								.displayImage(
										ImageTools
												.getThumbnailUrl((String) carPhotoObject1),
										imageView1,
										getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}

					if (carPhoto.size() >= 2) {
						imageView2.setVisibility(View.VISIBLE);
						carPhotoObject1 = carPhoto.get(1);
						ImageLoader
								.getInstance()
								.displayImage(
										ImageTools
												.getThumbnailUrl((String) carPhotoObject1),
										imageView2,
										getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}
					if (carPhoto.size() >= 3) {
						imageView3.setVisibility(View.VISIBLE);
						carPhotoObject1 = carPhoto.get(2);
						ImageLoader
								.getInstance()
								.displayImage(
										ImageTools
												.getThumbnailUrl((String) carPhotoObject1),
										imageView3,
										getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}
					if (carPhoto.size() >= 4) {
						imageView4.setVisibility(View.VISIBLE);
						carPhotoObject1 = carPhoto.get(3);
						ImageLoader
								.getInstance()
								.displayImage(
										ImageTools
												.getThumbnailUrl((String) carPhotoObject1),
										imageView4,
										getDefaultImageOptions(R.drawable.defaultpersonlogo));
					}
				}
			} else {
				Object carPhotoObject;
				// Logo and license rows show a thumbnail of the chosen path or URL instead of
				// text.
				if (cellValue.cellType == CellType.CompanyLogo
						|| cellValue.cellType == CellType.CompanyPhoto) {
					((TextView) convertView.findViewById(R.id.textViewDetails))
							.setText("");
					ImageView imageView = (ImageView) convertView
							.findViewById(R.id.imageView);
					if (cellValue.cellValue != null) {
						imageView.setVisibility(View.VISIBLE);
						carPhotoObject = cellValue.cellValue == null ? ""
								: cellValue.cellValue.toString();
						ImageLoader
								.getInstance()
								.displayImage(
										ImageTools
												.getThumbnailUrl((String) carPhotoObject),
										imageView,
										Common.getDefaultImageOptions(R.drawable.defaultpersonlogo));
					} else {
						imageView.setVisibility(View.GONE);
					}
				} else if (cellValue.cellType == CellType.CompanyCity) {
					// City rows show the selected city's name, or nothing when none is chosen.
					TextView textViewDetails = (TextView) convertView
							.findViewById(R.id.textViewDetails);
					((TextView) convertView.findViewById(R.id.textViewState))
							.setVisibility(View.GONE);
					((ImageView) convertView.findViewById(R.id.imageView))
							.setVisibility(View.GONE);
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						textViewDetails
								.setText(((BeanCityCodeItem) cellValue.cellValue)
										.getCnName());
					}
				} else if (cellValue.cellType != CellType.Group) {
					TextView textViewDetails = (TextView) convertView
							.findViewById(R.id.textViewDetails);
					((TextView) convertView.findViewById(R.id.textViewState))
							.setVisibility(View.GONE);
					((ImageView) convertView.findViewById(R.id.imageView))
							.setVisibility(View.GONE);
					if (cellValue.cellValue == null) {
						textViewDetails.setText("");
					} else {
						textViewDetails.setText(cellValue.cellValue.toString());
					}
				}
			}

			return convertView;
		}

	};

	/**
	 * Saves each cell's value under its type name plus the tapped cell's type, so a picker result
	 * that returns after recreation still reaches the right cell.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("CompanyName",
				(Serializable) getCellListItem(CellType.CompanyName).cellValue);

		outState.putSerializable("CompanyLogo",
				(Serializable) getCellListItem(CellType.CompanyLogo).cellValue);
		outState.putSerializable("CompanyAddr",
				(Serializable) getCellListItem(CellType.CompanyAddr).cellValue);
		outState.putSerializable("CompanySign",
				(Serializable) getCellListItem(CellType.CompanySign).cellValue);
		outState.putSerializable("CompanyTel",
				(Serializable) getCellListItem(CellType.CompanyTel).cellValue);
		outState.putSerializable("CompanyCity",
				(Serializable) getCellListItem(CellType.CompanyCity).cellValue);
		outState.putSerializable("Compangpremises",
				(Serializable) getCellListItem(CellType.Compangpremises).cellValue);
		outState.putSerializable("CompanyPhoto",
				(Serializable) getCellListItem(CellType.CompanyPhoto).cellValue);
		if (curCellValue != null) {
			outState.putSerializable("curCellType", curCellValue.cellType);
		}
	}

	/**
	 * Runs after onCreate has rebuilt the rows, so every lookup finds a cell to refill; the
	 * adapter is then told to redraw.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		CellValue cellValue = getCellListItem(CellType.CompanyName);
		cellValue.cellValue = (Object) savedInstanceState
				.getSerializable("CompanyName");

		cellValue = getCellListItem(CellType.CompanyLogo);
		cellValue.cellValue = (Object) savedInstanceState
				.getSerializable("CompanyLogo");

		cellValue = getCellListItem(CellType.Compangpremises);
		cellValue.cellValue = (Object) savedInstanceState
				.getSerializable("Compangpremises");

		cellValue = getCellListItem(CellType.CompanyAddr);
		cellValue.cellValue = (Object) savedInstanceState
				.getSerializable("CompanyAddr");

		cellValue = getCellListItem(CellType.CompanySign);
		cellValue.cellValue = (Object) savedInstanceState
				.getSerializable("CompanySign");

		cellValue = getCellListItem(CellType.CompanyTel);
		cellValue.cellValue = (Object) savedInstanceState
				.getSerializable("CompanyTel");

		cellValue = getCellListItem(CellType.CompanyCity);
		cellValue.cellValue = (Object) savedInstanceState
				.getSerializable("CompanyCity");
		cellValue = getCellListItem(CellType.CompanyPhoto);
		cellValue.cellValue = (Object) savedInstanceState
				.getSerializable("CompanyPhoto");

		listAdpter.notifyDataSetChanged();
	}

	public static String encodeBase64File(String path) throws Exception {
		path = path.replaceFirst("file://", "");
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		// The buffer is sized from the file length cast to int and filled by a single read call.
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		// DEFAULT flags produce standard Base64 with line breaks inserted in long output.
		return Base64.encodeToString(buffer,
				Base64.DEFAULT);
	}
}
