/*
 * Lets the user build a list of image URIs in a four-column grid and returns it to the caller
 * under Key_ResultKey when the right button is pressed. The starting list, title and cap come from
 * intent extras. New images arrive either through CameraManager's onResult or through a result
 * with request code 100, and both append to imageList and refresh the adapter. The adapter, the
 * click handlers and the result callbacks all read and change that one imageList. A trailing add
 * tile is shown while fewer than mMaxImageNum images are held.
 */
package com.briririx.takeauto.app.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.main.BaseFormActivity;
import com.briririx.takeauto.multipic.CameraManager;
import com.briririx.takeauto.tools.DialogTools;
import com.briririx.takeauto.tools.ImageViewPagerActivity;
import com.briririx.takeauto.tools.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSelectActivity extends BaseFormActivity {

    /**
     * Intent extra keys read in onCreate and written in the result; Key_ImageList's value is also
     * the saved-state key for the list.
     */
    public static final String Key_FormTitle = "formTitleKey";
    public static final String Key_ImageList = "imageListKey";
    public static final String Key_MaxImageNum = "maxImageNumKey";
    public static final String Key_ResultKey = "resultKey";
    public static final String Key_IsAgent = "Key_IsAgent";//判断登陆经纪人状态key
    public static final String Key_AutoType3Key = "Key_AutoType3Key";//车类型key

    private GridView gridView;
    private TextView addDefaultImg;
    private CameraManager cameraManager;
    private ArrayList<String> imageList;

    /**
     * Holds only the most recent list received with request code 100; its entries are also
     * appended to imageList.
     */
    private List<String> imageList_bottom = new ArrayList();
    /**
     * Edge length in pixels of each square cell, computed once in onCreate and applied to every
     * tile the adapter creates.
     */
    private int imageSize;

    /**
     * Default cap of 12 images, replaced by the Key_MaxImageNum extra when present; it limits both
     * the add tile and the count passed to the picker.
     */
    private int mMaxImageNum = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gridviewactivity);

        Util.MyLog("Activity_Name", "-----------------CarPhotoActivity----------------", true);


        setLeftButtonOnDefaultClickListen();
        setRightButtonVisible(View.VISIBLE);
        setRightButtonText(R.string.dialog_button_ok);
        // Returns the current imageList, including additions and deletions made on this screen,
        // with RESULT_OK.
        setRightButtonOnClickListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra(Key_ResultKey, imageList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey(Key_FormTitle)) {
            setFormTitle(getIntent().getStringExtra(Key_FormTitle));
        }
        else {
            setFormTitle(R.string.carphoto_form_title);
        }
        if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey(Key_ImageList)) {
            imageList = getIntent().getExtras().getStringArrayList(Key_ImageList);
        }
        // Falls back to an empty list when no usable list was passed, so later size and add calls
        // have a list to work on.
        if (imageList == null) {
            imageList = new ArrayList<>();
        }

        mMaxImageNum = getIntent().getIntExtra(Key_MaxImageNum, mMaxImageNum);


        cameraManager = new CameraManager(this, 1,  new CameraManager.CameraManagerListener() {
            @Override
            public void onResult(Uri imageUriPath, File imageFilePath, List<String> imageFilePathList) {
                if(imageFilePathList == null) {
                    imageList.add("file://" + imageFilePath.getAbsolutePath());
                } else {
                    imageList.addAll(imageFilePathList);
                }
                for (int i = 0; i < imageList.size(); i++) {
                    Log.e("", "imageList===" + imageList.get(i));
                }
                adapter.notifyDataSetChanged();
            }
        });

        addDefaultImg = (TextView)findViewById(R.id.addDefaultImage);
        addDefaultImg.setVisibility(View.GONE);
        int intNumColumns = 4;
        gridView = (GridView)findViewById(R.id.gridView);
        // Screen width minus the 10 dip margin, split into four equal cells with integer division;
        // for example a 1080 px screen with a 30 px margin gives (1080 - 30) / 4 = 262 px.
        imageSize = (CommonBase.getScreenSize(this).x-CommonBase.dipToPx(this, 10.0f))/intNumColumns;
        gridView.setNumColumns(intNumColumns);
        gridView.setCacheColorHint(0);
        gridView.setSelector(R.drawable.selector_listview_style);
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(itemLongClick);
        gridView.setOnItemClickListener(itemClick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to cameraManager first so results of requests it started can reach
        // onResult; only request code 100 is handled here.
        cameraManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            imageList_bottom = data.getStringArrayListExtra("Key_ResultList");
            imageList.addAll(imageList_bottom);
            adapter.notifyDataSetChanged();
        }
    }

    /** 保存并恢复已选图片列表 */

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("imageListKey", imageList);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageList = savedInstanceState.getStringArrayList("imageListKey");
    }

    private AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
            // Only real images can be deleted; a long press on the add tile returns false so the
            // event is not consumed.
            if (position < imageList.size()) {
                DialogTools.listDialog(PhotoSelectActivity.this, R.string.dialog_title_buttonlistselected).
                        addItem(getResources().getString(R.string.dialog_button_delete), new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                // position is the cell index captured when the dialog opened;
                                // removing it shifts later images down by one.
                                imageList.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        }).show();
                return true;
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Tapping an image opens the pager with the whole list plus the tapped URL; tapping
            // the add tile opens the picker instead.
            if(position < imageList.size()){
                Intent intent = new Intent(PhotoSelectActivity.this, ImageViewPagerActivity.class);
                intent.putStringArrayListExtra("imageList", imageList);
                intent.putExtra("imageUrl", imageList.get(position));
                startActivity(intent);
                Log.e("", "");
            }
            else {
                // The remaining capacity is passed to the picker; with a cap of 12 and 9 images
                // held, at most 3 more can be chosen.
                if (mMaxImageNum - imageList.size() == 0) {

                    DialogTools.alertDialog(PhotoSelectActivity.this, R.string.alert_multiimage_maxnumber);
                }
                else {
                    cameraManager.showPhoneTypeSelectDialog(mMaxImageNum - imageList.size());
                }
            }
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {

            // One extra cell is added for the add tile while below the cap: 5 images with a cap of
            // 12 give 6 cells, the last being the add tile, while 12 images give 12 cells and no
            // add tile.
            return imageList.size() < mMaxImageNum ? imageList.size() + 1 : imageList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new ImageView(PhotoSelectActivity.this);
                ((ImageView)convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(imageSize, imageSize);
                convertView.setLayoutParams(params);
            }
            // Cancels any load still pending for a recycled view so an image requested for its
            // earlier position cannot land in this cell.
            ImageLoader.getInstance().cancelDisplayTask((ImageView)convertView);
            if(position < imageList.size()){
                // Positions inside the list load their URI with a placeholder drawable; the one
                // position past the end shows the add tile image.
                ImageLoader.getInstance().displayImage(imageList.get(position), (ImageView)convertView, getDefaultImageOptions(R.drawable.pictures_no));
            }else{
                ((ImageView)convertView).setImageResource(R.drawable.addlogoimg);
            }
            return convertView;
        }
    };
}
