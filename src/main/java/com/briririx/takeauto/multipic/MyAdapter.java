/*
 * Binds image file names from one directory into grid cells, each showing a thumbnail and a select
 * toggle. The selection holds full paths and lives in static fields, so every adapter shares it.
 * Tapping the thumbnail opens SelectImageDetailsActivity on that file. Tapping the toggle adds or
 * removes the path, can be blocked by an optional ViewOnClick callback, and keeps a running byte
 * total. initSelectedImageList must run before any cell is bound, because convert reads the static
 * list.
 */
package com.briririx.takeauto.multipic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.briririx.takeauto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String>
{
    /**
     * Holds full paths built as dirPath + "/" + item, not bare file names. Being static, the
     * selection outlives any single adapter until initSelectedImageList replaces it.
     */
    public static List<String> mSelectedImage;
    public Context mContext;
    private String mDirPath;
    /**
     * Sum of File.length() over the selected paths, in bytes; it is reset to 0 together with the
     * list.
     */
    public static long fileSize = 0;
    ViewOnClick onClick = null;

    public MyAdapter(Context context, List<String> mDatas,
            int itemLayoutId, String dirPath, ViewOnClick click)
    {
        super(context, mDatas, itemLayoutId);
        this.mContext = context;
        this.mDirPath = dirPath;
        this.onClick = click;
    }

    public static void initSelectedImageList()
    {
        mSelectedImage = new ArrayList<String>();
        fileSize = 0;
    }

    @Override
    public void convert(final ViewHolder helper, final String item)
    {
        
        // Cells are recycled, so each bind first restores the placeholder, the unselected icon and
        // the undimmed image before applying this item's state.
        helper.setImageResource(R.id.id_item_image,
                R.drawable.pictures_no);
        helper.setImageResource(R.id.id_item_select,
                R.drawable.picture_unselected);
        helper.setImageByUrl(R.id.id_item_image,
                  mDirPath + "/" + item);

        final ImageView mImageView = helper.getView(R.id.id_item_image);
         final ImageView mSelect = helper.getView(R.id.id_item_select);

        mImageView.setColorFilter(null);
        mImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent(MyAdapter.this.mContext, SelectImageDetailsActivity.class);
                intent.putExtra(SelectImageDetailsActivity.Key_ImgType, "local");
                intent.putExtra(SelectImageDetailsActivity.Key_ImgPath, mDirPath+"/"+item);
                // Required because the stored context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyAdapter.this.mContext.startActivity(intent);
            }
        });

        // 设置图片点击事件
        mSelect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                File file = new File(mDirPath+"/"+item);

                // 已经选择过该图片
                if (mSelectedImage.contains(mDirPath+"/"+item))
                {
                    mSelectedImage.remove(mDirPath+"/"+item);
                    mSelect.setImageResource(R.drawable.picture_unselected);
                    mImageView.setColorFilter(null);
                    // Subtracts the current length, which can differ from the length added at
                    // selection if the file changed since.
                    fileSize -= file.length();
                } else
                // 未选择该图片
                {
                    boolean isFlag = true;
                    if (onClick != null)
                    {
                        // A false result vetoes the selection; the return value of afterOnClick is
                        // ignored.
                        isFlag = onClick.beforeOnClick(mSelectedImage);
                    }
                    if (isFlag)
                    {
                        mSelectedImage.add(mDirPath+"/"+item);
                        mSelect.setImageResource(R.drawable.pictures_selected);
                        // A translucent black overlay dims a selected image; the same filter is
                        // reapplied whenever a selected cell is rebound.
                        mImageView.setColorFilter(Color.parseColor("#77000000"));
                        fileSize += file.length();
                        if (onClick != null)
                        {
                            onClick.afterOnClick(mSelectedImage);
                        }
                    }
                }
            }
        });

        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (mSelectedImage.contains(mDirPath+"/"+item))
        {
            mSelect.setImageResource(R.drawable.pictures_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }
    }

    interface ViewOnClick
    {
        public boolean beforeOnClick(List<String> mSelectedImage);

        public boolean afterOnClick(List<String> mSelectedImage);
    }
}
