/*
 * Builds one row of a forum post's comment list from a single BeanBBSPraise. The constructor
 * inflates the row layout into this LinearLayout and keeps its child views in fields, and setData
 * then fills them in. The poster's photo, name and a tap-to-open profile link are shown only when
 * the bean marks personal info as public. Otherwise a default logo and an empty name are shown. A
 * reply banner with the target user's name is revealed when the bean carries one.
 */
package com.briririx.takeauto.app.bbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.R;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;
import com.briririx.takeauto.bean.BeanBBSPraise;
import com.briririx.takeauto.tools.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BBSDetailsCommentItem extends LinearLayout {
    ImageView commentPhoto;
    TextView  commentName;
    TextView  commentDate;
    TextView  commentContent;
    TextView  targetPersonal;
    LinearLayout replyLayout;
    /**
     * Kept so the photo's click listener can still start the profile activity long after the
     * constructor has returned.
     */
    Context   mContext;
    public BBSDetailsCommentItem(Context context) {
        super(context);
        mContext = context;
        // Inflating with this as the root makes the layout's views children of this row, so the
        // findViewById calls below must come after it.
        inflate(context, R.layout.bbs_details_comment_item,
                this);
        commentPhoto = (ImageView) findViewById(R.id.bbs_details_comment_photo);
        commentName = (TextView) findViewById(R.id.bbs_details_comment_name);
        commentDate = (TextView) findViewById(R.id.bbs_details_comment_date);
        commentContent = (TextView) findViewById(R.id.bbs_details_comment_content);
        targetPersonal = (TextView) findViewById(R.id.bbs_details_comment_replyTarget);
        replyLayout = (LinearLayout) findViewById(R.id.replyLayout);

    }

    public void setData(final BeanBBSPraise beanItem) {
        // TextUtils.isEmpty treats null and an empty string alike, so either one leaves the reply
        // banner and its text untouched.
        if (!TextUtils.isEmpty(beanItem.getTargetUserName())){
            replyLayout.setVisibility(View.VISIBLE);
            targetPersonal.setText(beanItem.getTargetUserName());
        }

        // Only the value 1 takes the public branch; any other number shows the anonymous row.
        if (beanItem.getPublicPersonal().intValue()==1) {//公开个人信息：1：公开
            // The avatar address is first mapped to its thumbnail URL by ImageTools, and the
            // default person logo covers loading, an empty URI and a failed load.
            ImageLoader.getInstance().displayImage(ImageTools.getThumbnailUrl(beanItem.getUserImgUrl()), commentPhoto,
                    getDefaultImageOptions(R.drawable.defaultpersonlogo));
            commentName.setText(beanItem.getUserName().toString());
            commentPhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            ShowPersonInfoActivity.class);
                    // The clicked user's key travels under the "Key_UserKey" extra; beanItem is
                    // final so the listener can read it at click time.
                    intent.putExtra("Key_UserKey", beanItem.getUserKey());
                    mContext.startActivity(intent);
                }
            });
        }else{
            commentPhoto.setBackgroundResource(R.drawable.defaultpersonlogo);
            commentName.setText("");
        }
        // The raw operation time is turned into display text by CommonBase.getFriendlyDateString.
        commentDate.setText(CommonBase.getFriendlyDateString(beanItem.getOperTime()));
        commentContent.setText(beanItem.getContent());
    }

    //////////////////////////////////////////////////图片显示
    protected DisplayImageOptions getDefaultImageOptions(int intResID) {
        // One resource serves as the loading, empty-URI and failure image; results are cached in
        // memory and on disk, EXIF orientation is applied, and RGB_565 drops alpha to use two
        // bytes per pixel instead of four.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(intResID)
                .showImageForEmptyUri(intResID)
                .showImageOnFail(intResID).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }
}
