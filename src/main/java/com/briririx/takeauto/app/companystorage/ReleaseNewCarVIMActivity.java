/*
 * Collects a text that is sent to the server as "vin", plus up to nine images, and returns both to
 * the caller. Launch extras seed the image list, the operation type, two keys and the text. The
 * imageList field is state shared by the grid adapter, the camera callback, long-press delete and
 * state restore. Confirming goes through a dialog: empty text returns the result at once.
 * Otherwise postFormData sends a check request, whose completion runs refreshHttpData on the UI
 * thread, and checkVIMResponseStatus decides whether to return now or show the server's message
 * first.
 */
package com.briririx.takeauto.app.companystorage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.multipic.CameraManager;
import com.briririx.takeauto.multipic.CameraManager.CameraManagerListener;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageViewPagerActivity;
import com.briririx.takeauto.tools.URLManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReleaseNewCarVIMActivity extends BaseFormActivity {
	
    
    /**
     * Carries an int operation type. Value 1 selects request type "1"; anything else, including
     * the default 0 when the extra is absent, selects type "2".
     */
    public static final String Key_IsUpdate = "Key_IsUpdate";
    public static final String Key_AutoKey = "Key_AutoKey";
    public static final String Key_AutoType3Key = "Key_AutoType3Key";
    public static final String Key_FormTitle = "Key_FormTitle";
    public static final String Key_ImageList = "imageListKey";
    public static final String Key_CarVIMContent = "Key_CarVIMContent";

    
	private GridView gridView = null;
    /**
     * Upper bound on imageList entries; while the list is below it, the adapter shows one extra
     * add tile.
     */
    private int mMaxImageNum = 9;
    /**
     * Side length in pixels of each square grid cell, computed in onCreate before the adapter is
     * attached.
     */
    private int imageSize = 0;

    private ArrayList<String> imageList;

    private CameraManager cameraManager;
    private EditText release_car_vim_content;
    private String editTextContent;
    private int operType;
    
    private String autoKey;
    private String autoType3Key;
    
    private HttpJsonDomain details;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_car_vim_edite);
		setRightButtonVisible(View.VISIBLE);
		setRightButtonText("确定");
		setLeftButtonOnClickListen(new OnClickListener(){
           @Override
           public void onClick(View v) {
               ReleaseNewCarVIMActivity.this.finish();
           }
		});
		
	    // Each extra is read only when present. Absent extras leave imageList null, operType 0 and
	    // both keys null; the null list is replaced by an empty one below.
	    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Key_ImageList)){
	        imageList = getIntent().getExtras().getStringArrayList(Key_ImageList);
        }
        
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Key_IsUpdate)){
            operType = getIntent().getExtras().getInt(Key_IsUpdate);
        }
        
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Key_AutoKey)){
            autoKey = getIntent().getExtras().getString(Key_AutoKey);
        }
        
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Key_AutoType3Key)){
            autoType3Key = getIntent().getExtras().getString(Key_AutoType3Key);
        }
	    
		editTextContent=getIntent().getStringExtra(Key_CarVIMContent);
        
        if(imageList == null){
            imageList = new ArrayList<String>();
        }
        
        cameraManager = new CameraManager(this, 1, new CameraManagerListener(){
            @Override
            public void onResult(Uri imageUriPath, File imageFilePath, List<String> imageLoaderPath) {
                if (imageLoaderPath == null ){
                    imageList.add("file://"+imageFilePath.getAbsolutePath());
                } else{
                    imageList.addAll(imageLoaderPath);
                }
                adapter.notifyDataSetChanged();
            }
        });
		
		
        gridView = (GridView)findViewById(R.id.release_car_vim_gridView);
        int nColumns = 4;
        int nSpace = 10;
        // The screen width, minus the pixel value dipToPx returns for 10, is split over four
        // columns with integer division. For example, a 1080-pixel width and a 30-pixel gap give
        // (1080 - 30) / 4 = 262.
        imageSize = ((CommonBase.getScreenSize(this).x-CommonBase.dipToPx(this, nSpace))/nColumns);
        gridView.setNumColumns(nColumns);
        gridView.setCacheColorHint(0);
        gridView.setSelector(R.drawable.selector_listview_style);
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(itemLongClick);
        gridView.setOnItemClickListener(itemClick);
		release_car_vim_content=(EditText)findViewById(R.id.release_car_vim);
		release_car_vim_content.setText(editTextContent);
		setFormTitle("车架号");
		setRightButtonOnClickListen(new OnClickListener(){
		    @Override
		    public void onClick(View arg0) {
		        int nDialog_MSG_resId = R.string.ReleaseNewCar_VIM;
		        DialogTools.alertDialog(ReleaseNewCarVIMActivity.this, nDialog_MSG_resId, new OnClickListener(){
                    @Override
                    public void onClick(View arg0) {
                        // Empty text skips the server check and returns the images at once. Any
                        // text goes through postFormData, and the result then comes only from
                        // refreshHttpData.
                        if(!TextUtils.isEmpty(release_car_vim_content.getText()))         {
                            postFormData();
                        } else{
                            Intent intent=new Intent(); 
                            intent.putExtra("Key_IsFromAgented", false);
                            intent.putStringArrayListExtra(Key_ImageList, imageList);
                            intent.putExtra(Key_CarVIMContent, release_car_vim_content.getText().toString());
                            ReleaseNewCarVIMActivity.this.setResult(RESULT_OK,intent); 
                            ReleaseNewCarVIMActivity.this.finish();
                        }
                    }
		        }, null);
		    }
		});
		
		// onFinish is posted to the UI thread because refreshHttpData builds the result and calls
		// finish; runOnUiThread runs it immediately if already on that thread. The outcome is
		// judged from getResult in checkVIMResponseStatus, not from isSucceed.
		details = new HttpJsonDomain(ReleaseNewCarVIMActivity.this, new HttpJsonDomainListener(){
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }
            @Override
            public void onFinish(boolean isSucceed, HttpJsonDomain json) {
                Runnable r = new Runnable(){
                    @Override
                    public void run() {
                        refreshHttpData();
                    }
                }
                ;
                runOnUiThread(r);
            }
        });
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to CameraManager with its request code unfiltered.
        cameraManager.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**********************************************************************
        横竖屏切换
        横竖屏切换会重新创建 Activity, 新创建的Activity需要恢复数据
        1.通过 onSaveInstanceState 保存数据 
        2.通过 onRestoreInstanceState 回复数据
    ***********************************************************************/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(Key_ImageList, imageList);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, which has already built imageList from the intent extras, so
        // the saved list replaces it. The adapter and listeners read the field on each call and
        // pick up the new list.
        imageList = savedInstanceState.getStringArrayList(Key_ImageList);
    }
    
	private void postFormData(){
        // The IsLoading guard drops a second confirm while a check is in flight, so only one
        // request is posted at a time.
        if (!details.IsLoading()){
            RequestParams params = URLManager.getDefaultParams();
            params.setUseJsonStreamer(true);
            // Both branches send the same "vin" and "autoType3Key"; only the second also sends
            // autoKey under "key".
            if (operType == 1){
                //车源
                params.put("vin", release_car_vim_content.getText().toString());
                params.put("autoType3Key", autoType3Key);
                params.put("type", "1");
            }else{
                //车源
                params.put("vin", release_car_vim_content.getText().toString());
                params.put("autoType3Key", autoType3Key);
                params.put("type", "2");
                params.put("key", autoKey);
            }
            details.postJson(URLManager.getURL(URLManager.URL_Vin_Check), params);
        }
    }
	/**
     * 刷新HTTP请求数据
     */
    @Override
    protected void refreshHttpData(){
        // A false return leaves the screen open behind the dialog that checkVIMResponseStatus has
        // shown; that dialog's button then returns the same result.
        if (checkVIMResponseStatus(details)){
            Intent intent=new Intent(); 
            intent.putExtra("Key_IsFromAgented", false);
            intent.putStringArrayListExtra(Key_ImageList, imageList);
            intent.putExtra(Key_CarVIMContent, release_car_vim_content.getText().toString());
            ReleaseNewCarVIMActivity.this.setResult(RESULT_OK,intent); 
            ReleaseNewCarVIMActivity.this.finish();
        }
    }
    
    /** * 检查返回的状态数据 */ 
     public boolean checkVIMResponseStatus(HttpJsonDomain details){
         boolean isResult = true;
         
         // Only a nonzero server result with no images blocks the return. Result 1 with zero
         // images shows the message and returns false. Result 1 with two images returns true, and
         // result 0 always returns true.
         if ((details.getResult() != 0) && imageList.size() <=0 ) {
             DialogTools.alertVIMDialog(this, details.getResultMessage(), null, new OnClickListener(){
                 @Override
                 public void onClick(View arg0) {
                     Intent intent=new Intent(ReleaseNewCarVIMActivity.this,ReleaseNewCarActivity.class);
                     intent.putExtra("Key_IsFromAgented", false);
                     intent.putStringArrayListExtra(Key_ImageList, imageList);
                     intent.putExtra(Key_CarVIMContent, release_car_vim_content.getText().toString());
                     ReleaseNewCarVIMActivity.this.setResult(RESULT_OK,intent);
                     ReleaseNewCarVIMActivity.this.finish();
                 }
             });
             
             isResult = false;
         }
         return isResult;
     } 
	
	
	private OnItemLongClickListener itemLongClick = new OnItemLongClickListener(){
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                final int position, long arg3) {
            boolean isResult = false;
            // Only image cells react. A long press on the add tile returns false and is not
            // consumed; returning true for an image cell consumes the press so the item click does
            // not also fire.
            if (position < imageList.size()){
                DialogTools.listDialog(ReleaseNewCarVIMActivity.this, R.string.dialog_title_buttonlistselected)
                .addItem(getResources().getString(R.string.dialog_button_delete), new OnClickListener(){
                    @Override
                    public void onClick(View arg0) {
                        // position was captured when the dialog was built; removing it shifts
                        // later images down by one before the grid is redrawn.
                        imageList.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                })
                .show();
                isResult = true;
            }
            return isResult;
        }
    };
	
	private OnItemClickListener itemClick = new OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            // Image cells open ImageViewPagerActivity with the whole list and the tapped URL. The
            // add tile opens the picker with the remaining capacity, for example 9 - 4 = 5 when
            // four images exist.
            if (position < imageList.size()){
                Intent intent = new Intent(ReleaseNewCarVIMActivity.this,ImageViewPagerActivity.class);
                intent.putStringArrayListExtra("imageList", imageList);
                intent.putExtra("imageUrl", imageList.get(position));
                startActivity(intent);
            } else if ((mMaxImageNum- imageList.size()) == 0){
                DialogTools.alertDialog(ReleaseNewCarVIMActivity.this, R.string.alert_multiimage_maxnumber);
            } else{
                cameraManager.showPhoneTypeSelectDialog(mMaxImageNum - imageList.size());
            }
        }
    };
	
	private BaseAdapter adapter=new BaseAdapter(){
        @Override
        public int getCount() {
            // Below the maximum, one extra cell is appended as the add tile. For example, 3 images
            // give 4 cells, with position 3 as the tile, while 9 images give exactly 9 cells and
            // no tile.
            return (imageList.size() < mMaxImageNum? (imageList.size()+1):(imageList.size()));
        }
        @Override
        public Object getItem(int arg0) {
            return null;
        }
        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = new ImageView(ReleaseNewCarVIMActivity.this);
                ((ImageView)convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
            }
            // Cancelling first stops a load started for a recycled view's earlier position from
            // drawing over the image bound now.
            ImageLoader.getInstance().cancelDisplayTask((ImageView)convertView);
            if (position < imageList.size()){
                ImageLoader.getInstance().displayImage(imageList.get(position),  
                    (ImageView)convertView, getDefaultImageOptions(R.drawable.pictures_no));
            } else{
                ((ImageView)convertView).setImageResource(R.drawable.addlogoimg);
            }
            return convertView;
        }
    };
	
	@Override
    public boolean onKeyDown(int keyCode,KeyEvent event){ 
        boolean isResutlt = false;
        // Only the first back event finishes the screen, without setting a result, so the caller
        // receives RESULT_CANCELED. Repeated events and other keys go to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            finish();
            isResutlt = true;
        } else{
            isResutlt = super.onKeyDown(keyCode, event);
        }
        return isResutlt;
    }
}
