/*
 * Builds the "me" tab as a pinned-section list of group headers, one company header row and
 * icon-plus-title rows, all derived from the current user's record returned by
 * SelfPersonInfo.PersonUserEO(). createCellList fills the shared cellList field in display order,
 * and it runs in onCreate before the adapter is attached and again in every onResume, followed by
 * notifyDataSetChanged. The adapter and the click listener both index cellList by list position.
 * Taps are routed by the cell's title resource id to a confirmation dialog, a company choice
 * dialog, or the activity class stored in the cell. Logging out deletes two saved preference
 * values and starts LoginActivity.
 */
package com.briririx.takeauto.Me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.widget.customdialog.CustomButtonListDialog;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;
import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.Common.BaseFormActivity;
import com.briririx.takeauto.Common.Common;
import com.briririx.takeauto.Common.SelfPersonInfo;
import com.briririx.takeauto.Login.LoginActivity;
import com.briririx.takeauto.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MeActivity extends BaseFormActivity {
	
	private PinnedSectionListView listView;
	private LayoutInflater mInflater;
	/**
	 * Replaced by a new list on each createCellList call. The adapter and the listener read this
	 * field at call time rather than keeping their own reference, so the new list shows up after
	 * notifyDataSetChanged.
	 */
	private List<CellValue> cellList = new ArrayList<CellValue>();
	private Context mContext;
	/**
	 * Used only for the company logo. The default person logo is shown while loading, for an empty
	 * URI and on failure, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	
	private Button header_moreBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_listviewactivity);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaultpersonlogo)
		.showImageForEmptyUri(R.drawable.defaultpersonlogo)
		.showImageOnFail(R.drawable.defaultpersonlogo)
		.cacheInMemory(true) 
		.cacheOnDisk(true)
		.build();
		
		// Must run before setAdapter below; otherwise getCount would see the empty initial list.
		createCellList();
		
		 listView=(PinnedSectionListView)findViewById(R.id.listView); 
	     listView.setCacheColorHint(0);
	     
	    setFormTitle(getResources().getString(R.string.hometab_5_title));
	    setLeftButtonVisible(View.INVISIBLE);
	    setRightButtonForMsg();
	    listView.setOnItemClickListener(listviewClick);
	    listView.setBackgroundColor(getResources().getColor(R.color.white));
	    listView.setCacheColorHint(0);
	    // A one-pixel divider in listviewdividercolor between rows.
	    Drawable devider = new ColorDrawable(getResources().getColor(R.color.listviewdividercolor));		
		listView.setDivider(devider);
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_listview_style);		
	    listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	
		// Rebuilt on every resume so the owner-only row and the header reflect any changes made in
		// the screens this one opens. On first launch the list is built twice, once in onCreate
		// and once here.
		createCellList();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The order of the add calls is the on-screen order. The result is nine cells, or ten when the
	 * company-persons row is included, and positions after that row shift by one.
	 */
	private void createCellList(){
		cellList= new ArrayList<CellValue>();
		CellValue cellValue ;
		
		cellValue = new CellValue();
		cellValue.cellType = CellType.Group;
		cellValue.cellTitle = R.string.homeme_group_companyinfo_title;
		cellList.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType = CellType.CompanyLogo;
		cellValue.cellTitle = R.string.homeme_companyinfo_title;
		cellValue.cellValue = SelfPersonInfo.PersonUserEO().getCompanyKey();
		cellValue.cellClass = CompanyInfoViewActivity.class;
		cellList.add(cellValue);
		
		
		cellValue = new CellValue();
		cellValue.cellType = CellType.Group;
		cellValue.cellTitle = R.string.homeme_group_me_title;
		cellList.add(cellValue);
		
		// The owner-only row needs company status 1 and a user key equal to the company's user
		// key, ignoring case. Because && short-circuits, getCompanyeo() is only dereferenced when
		// the status is 1.
		if(SelfPersonInfo.PersonUserEO().getStatusCompany()==1 && 
				SelfPersonInfo.PersonUserEO().getKey().equalsIgnoreCase(SelfPersonInfo.PersonUserEO().getCompanyeo().getUserKey())){
			cellValue = new CellValue();
			cellValue.cellType = CellType.ImageTitle;
			cellValue.cellTitle = R.string.homeme_companypersons_title;
			cellValue.cellClass = CompanyPersonsActivity.class;
			cellValue.cellDrawable = getResources().getDrawable(R.drawable.homeme_myfavorites);
			cellList.add(cellValue);
		}
		
		cellValue = new CellValue();
		cellValue.cellType = CellType.ImageTitle;
		cellValue.cellTitle = R.string.homeme_myfavorites_title;
		cellValue.cellClass = MyFavoritesActivity.class;
		cellValue.cellDrawable = getResources().getDrawable(R.drawable.homeme_myfavorites);
		cellList.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType = CellType.Group;
		cellValue.cellTitle = R.string.homeme_group_other_title;
		cellList.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType = CellType.ImageTitle;
		cellValue.cellTitle = R.string.changepwd_title;
		cellValue.cellClass = ChangePwdActivity.class;
		cellValue.cellDrawable = getResources().getDrawable(R.drawable.homeme_mysetting);
		cellList.add(cellValue);
		
		// A group cell with cellTitle left at 0. getView gives it empty text, so it draws as an
		// untitled section break.
		cellValue = new CellValue();
		cellValue.cellType = CellType.Group;
		cellList.add(cellValue);
		
		cellValue = new CellValue();
		cellValue.cellType = CellType.ImageTitle;
		cellValue.cellTitle = R.string.homeme_selfinfo_title;
		cellValue.cellClass = SelfPersonInfoViewActivity.class;
		cellValue.cellDrawable = getResources().getDrawable(R.drawable.homeme_update);
		cellList.add(cellValue);
	
		cellValue = new CellValue();
		cellValue.cellType = CellType.ImageTitle;
		// No cellClass is set here. The listener matches this title before its generic branch, so
		// the missing class is never used.
		cellValue.cellTitle = R.string.homeme_zhuxiao_title;
		cellValue.cellDrawable = getResources().getDrawable(R.drawable.homeme_loginout);
		cellList.add(cellValue);
		
	}
	
	/**
	 * Dispatches on cellTitle, which holds an int resource id, so == compares values. Taps on
	 * Group rows do nothing.
	 */
	private AdapterView.OnItemClickListener listviewClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> listView, View parent,
				int postion, long id) {
			if(cellList.get(postion).cellType!= CellType.Group){
				if(cellList.get(postion).cellTitle == R.string.homeme_clearmsgrecords_title){
					CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(mContext);
					dialogBuilder.setTitle(R.string.dialog_title_tip);
					dialogBuilder.setMessage(R.string.homeme_clearmsgrecords_tip);
					// The positive button is labelled cancel and has no listener. The confirming
					// action is attached to the negative button, labelled ok.
					dialogBuilder.setPositiveButton(R.string.dialog_button_cancel, null);
					dialogBuilder.setNegativeButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}});
					dialogBuilder.create().show();
				} else if(cellList.get(postion).cellTitle == R.string.homeme_checkupdate_title){
					
				}else if(cellList.get(postion).cellTitle == R.string.homeme_zhuxiao_title){
					CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(mContext);
					dialogBuilder.setTitle(R.string.dialog_title_tip);
					dialogBuilder.setMessage(R.string.homeme_zhuxiao_tip);
					dialogBuilder.setPositiveButton(R.string.dialog_button_cancel, null);
					dialogBuilder.setNegativeButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Only these two preference keys are removed. Everything else saved by
							// CommonBase stays.
							CommonBase.delValueInPrefences(MeActivity.this, "App_IsAutoLogin_Key");
							CommonBase.delValueInPrefences(MeActivity.this, "App_UserPassword_Key");
							
							Intent logoutIntent = new Intent(mContext, LoginActivity.class);
							// CLEAR_TOP finishes any activities above an existing LoginActivity in
							// the task. This activity is then finished explicitly as well.
							logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(logoutIntent);
							MeActivity.this.finish();
						}});
					dialogBuilder.create().show();
				}else if(cellList.get(postion).cellTitle == R.string.homeme_companyinfo_title){
					// Status 0 or 9 offers two choices: start CompanyAuthActivity or start
					// AddExistComapnyActivity. Any other status, such as 1 or 2, opens
					// CompanyInfoViewActivity directly.
					if (SelfPersonInfo.PersonUserEO().getStatusCompany() == 0
							||SelfPersonInfo.PersonUserEO().getStatusCompany() ==9) {
						CustomButtonListDialog.Builder builder = new CustomButtonListDialog.Builder(MeActivity.this);
						builder.setTitle(R.string.selfpersoninfo_companyauth_dialog_title);
						builder.addButtonList(R.string.selfpersoninfo_companyauth_insert_title, new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(MeActivity.this,CompanyAuthActivity.class);
								startActivity(intent);
								
							}
						});
						builder.addButtonList(R.string.selfpersoninfo_companyauth_addexist_title, new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(MeActivity.this,AddExistComapnyActivity.class);
								startActivity(intent);
							}
						});
						builder.setPositiveButton(R.string.dialog_button_cancel, null);
						builder.create().show();
					} else {
						Intent intent = new Intent(MeActivity.this,CompanyInfoViewActivity.class);
						startActivity(intent);
					}
				}else if(cellList.get(postion).cellTitle == R.string.homeme_companypersons_title){
					Intent intent = new Intent(MeActivity.this,CompanyPersonsActivity.class);
					// Passes the company object from the user record under "Key_CompanyEO" for the
					// persons screen to read.
					intent.putExtra("Key_CompanyEO", SelfPersonInfo.PersonUserEO().getCompanyeo());
					startActivity(intent);
				}else{
					// Reached by the favorites, change-password and self-info rows, each of which
					// has cellClass set in createCellList.
					Intent intent = new Intent(MeActivity.this,cellList.get(postion).cellClass);
					startActivity(intent);
				}
			}
		}
			
	};
	
	private PinnedSectionListView.PinnedSectionListAdapter adapter = new PinnedSectionListView.PinnedSectionListAdapter(){
		 @Override
		    public boolean isEnabled(int position) {
		        // Every row reports as enabled, group headers included, so filtering happens in
		        // the listener.
		        return true;
		    }

		    @Override
			public int getCount() {
				return cellList.size();
			}
		    @Override
		     public int getViewTypeCount() {
		          // Must agree with getItemViewType, which maps Group to 0, CompanyLogo to 1 and
		          // ImageTitle to 2. ListView only passes back a convertView of the same type, so
		          // each recycled view already has the right layout.
		          return 3;  
		      }
		    @Override
			public int getItemViewType(int position) {
		    	return cellList.get(position).cellType == MeActivity.CellType.Group ? 0: (cellList
						.get(position).cellType == MeActivity.CellType.CompanyLogo ? 1 : 2);
			}

			@Override
			public Object getItem(int arg0) {
				// Neither getItem nor getItemId carries data. Callers use the position to index
				// cellList instead.
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				TextView textView;
				ImageView imageView;
				CellValue cellValue = cellList.get(position);
				// A layout is inflated only when there is no recycled view. For image-title rows
				// the more arrow is made visible once, at inflation.
				if(convertView==null){
					if(cellValue.cellType == CellType.CompanyLogo){
						convertView=mInflater.inflate(R.layout.layout_cell_my_companyheaderinfo, null);
					}else if (cellValue.cellType == CellType.Group){
						convertView=mInflater.inflate(R.layout.layout_cell_group, null);
					}else{
						convertView=mInflater.inflate(R.layout.layout_cell_my_imagetitle, null);
						ImageView iconImage = (ImageView)convertView.findViewById(R.id.imageViewMore);
						iconImage.setVisibility(View.VISIBLE);
					}
				}
				 if (cellValue.cellType == CellType.Group) {
					TextView group = (TextView)convertView.findViewById(R.id.textViewTitle);
					// A title of 0 means no title. The text is cleared explicitly because a
					// recycled view may still show an earlier header's text.
					if (cellValue.cellTitle != 0) {
						group.setText(cellValue.cellTitle);
					} else {
						group.setText("");
					}
				}else if (cellValue.cellType == CellType.CompanyLogo) {
					ImageView logo = (ImageView)convertView.findViewById(R.id.imageViewHeader);
					// With no company object the default image logo is set directly. Otherwise the
					// small-image URL for the company's image is loaded with the shared options.
					if(SelfPersonInfo.PersonUserEO().getCompanyeo()!=null){
						ImageLoader.getInstance().displayImage(Common.getImageUrlForSmall(SelfPersonInfo.PersonUserEO().getCompanyeo().getImgUrl()), logo, options);
					}else{
						logo.setImageResource(R.drawable.defaultimglogo);   
					}
					TextView companyName = (TextView)convertView.findViewById(R.id.textViewTitle);
					// Falls back to the account when the value from getCnName is null or empty.
					if (TextUtils.isEmpty(SelfPersonInfo.PersonUserEO().getCnName())) {
						companyName.setText(SelfPersonInfo.PersonUserEO().getAccount());
					} else {
						companyName.setText(SelfPersonInfo.PersonUserEO().getCnName());
					}
					
					TextView companyAddr = (TextView)convertView.findViewById(R.id.textViewDetails);
					// Status 0 shows the no-company tip. Any other status shows getCompanyShow().
					if (SelfPersonInfo.PersonUserEO().getStatusCompany() == 0 ) {
						companyAddr.setText(R.string.homeme_companyinfo_nonetip);
					}else{
						companyAddr.setText(SelfPersonInfo.PersonUserEO().getCompanyShow());
					}
					
					TextView authState = (TextView)convertView.findViewById(R.id.textViewState);
					authState.setVisibility(View.VISIBLE);
					GradientDrawable drawable = new GradientDrawable();
					// A radius of 99 gives rounded ends to any label shorter than 198 pixels. For
					// example, a label 40 pixels tall becomes a pill shape.
					drawable.setCornerRadius(99);
					// Statuses 0, 1 and 2 have their own color and text. Every other value, 9
					// included, falls to default and uses the authstate_9 resources.
					switch (SelfPersonInfo.PersonUserEO().getStatusCompany()) {
					case 0:
						drawable.setColor(getResources().getColor(R.color.authstate_0));
						authState.setText(R.string.selfpersoninfo_authstate_0);
						break;
					case 1:
						drawable.setColor(getResources().getColor(R.color.authstate_1));
						authState.setText(R.string.selfpersoninfo_authstate_1);
						break;
					case 2:
						drawable.setColor(getResources().getColor(R.color.authstate_2));
						authState.setText(R.string.selfpersoninfo_authstate_2);
						break;
					default:
						drawable.setColor(getResources().getColor(R.color.authstate_9));
						authState.setText(R.string.selfpersoninfo_authstate_9);
						break;
					}
					
					
					
					authState.setBackgroundDrawable(drawable);
					ImageView authEd = (ImageView)convertView.findViewById(R.id.imageViewAuth);
					authEd.setVisibility(View.GONE);
				}else{
					imageView = (ImageView)convertView.findViewById(R.id.imageViewIcon);  
					textView = (TextView)convertView.findViewById(R.id.textViewTitle);  
					// The title is reset first because convertView may come from another row.
					textView.setText("");
					if (cellValue.cellDrawable != null) {
						imageView.setImageDrawable(cellValue.cellDrawable);
					}
					if (cellValue.cellTitle != 0) {
						textView.setText(cellValue.cellTitle);
					}
				}
				return convertView;
			}
	};

	private enum CellType{
		CompanyLogo,
		ImageTitle,
		Group;
	}
	
	/**
	 * One list row. cellTitle is a string resource id, with 0 meaning none, and cellClass is the
	 * activity that the listener's generic branch starts.
	 */
	private class CellValue{
		 public CellType cellType;
		 public int cellTitle;
		 public Class<?> cellClass;
		 public Drawable cellDrawable;
		 public String cellValue;
		 /**
		  * The two state sets are mutually exclusive, pressed and not pressed, so exactly one of
		  * the two drawables matches whatever order they are added in.
		  */
		 public void setCellDrawable(Drawable resNormal, Drawable resPress) {
				cellDrawable = new StateListDrawable();
				((StateListDrawable) cellDrawable).addState(new int[] { -android.R.attr.state_pressed }, resNormal);
				((StateListDrawable) cellDrawable).addState(new int[] { android.R.attr.state_pressed }, resPress);
			}
	}

}
