/*
 * Lets the user take a photo or pick gallery images, optionally crops a single image, shrinks the
 * results and reports them through CameraManagerListener. showPhoneTypeSelectDialog opens a
 * chooser whose two items start the camera or MultiImageActivity. The host must forward its
 * onActivityResult calls here, where request codes 52101, 52102 and 52103, each offset by
 * resultIndex, route to resizing, cropping or reporting. Camera and gallery images are downscaled
 * into new JPEG files. Cropped images are reported as a Uri and a File. recycle and recycleAll
 * clear the crop cache directory.
 */
package com.briririx.takeauto.multipic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.activity.CropImageActivity;

import com.briririx.takeauto.R;
import com.briririx.takeauto.dialog.widget.ListDialog;
import com.briririx.takeauto.tools.ImageTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CameraManager {
    public static final String RESULT = "result";
    public static final String RESULTLIST = "resultList";
    /**
     * Subdirectory of the external cache dir that recycle and recycleAll clear.
     */
    public static final String Cache_Dir = "CarmerCache";

    private Activity mContext;
    private Fragment mFragment;
    private int mContextType;
    /**
     * Target bound for the longest side when downscaling.
     */
    private final int maxSize = 1024;
    private int mAspectX = 1024;
    private int mAspectY = 1024;
    private CameraManagerListener listener;
    private boolean blIsCrop = false;
    /**
     * Stays -1 until showPhoneTypeSelectDialog sets it; it is passed to MultiImageActivity as its
     * maximum selection.
     */
    private int maxNumber = -1;
    /**
     * Offset added to each request code so several managers in one host do not clash.
     */
    private int resultIndex;

    /**
     * Camera output Uri, set when the camera is launched and read when its result arrives.
     */
    private Uri imageFilePath;
    /**
     * Non-null only after a crop has finished, which is the case where recycle deletes anything.
     */
    private Uri imageCropFilePath;
    private Uri imageResultPath;

    public CameraManager(Activity context, int paramResultIndex,
                         CameraManagerListener paramListener) {
        mContext = context;
        // For example, an index of 3 gives 3000, so the camera code becomes 55101 and the crop
        // code 55103.
        resultIndex = paramResultIndex * 1000;
        // 0 means an Activity host and 1 a Fragment host.
        mContextType = 0;
        listener = paramListener;
    }

    public CameraManager(Activity context, int paramResultIndex,
                         CameraManagerListener paramListener, int intAspectX, int intAspectY) {
        mContext = context;
        resultIndex = paramResultIndex * 1000;
        mContextType = 0;
        listener = paramListener;

        // Only these constructors enable cropping; the aspect values are forwarded to
        // CropImageActivity.
        blIsCrop = true;
        mAspectX = intAspectX;
        mAspectY = intAspectY;
    }

    /**
     * For Fragment hosts mContext stays null until showPhoneTypeSelectDialog fetches the Activity,
     * so the dialog must be shown before any click or result handling.
     */
    public CameraManager(Fragment fragment, int paramResultIndex,
                         CameraManagerListener paramListener) {
        mFragment = fragment;
        resultIndex = paramResultIndex * 1000;
        mContextType = 1;
        listener = paramListener;
    }

    public CameraManager(Fragment fragment, int paramResultIndex,
                         CameraManagerListener paramListener, int intAspectX, int intAspectY) {
        mFragment = fragment;
        resultIndex = paramResultIndex * 1000;
        mContextType = 1;
        listener = paramListener;

        blIsCrop = true;
        mAspectX = intAspectX;
        mAspectY = intAspectY;
    }

    public void showPhoneTypeSelectDialog(int maxNumber) {
        this.maxNumber = maxNumber;
        if (mContextType != 0)
            mContext = mFragment.getActivity();
        ListDialog builder = new ListDialog(mContext).builder();
        builder.setTitle(R.string.camera_dialog_title);
        builder.addItem(R.string.camera_dialog_camera_title, photoCamerClick);
        builder.addItem(R.string.camera_dialog_photo_title, photoSDContextClick);
        builder.show();
    }

    private View.OnClickListener photoCamerClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Inserts an empty MediaStore image row and passes its Uri as EXTRA_OUTPUT, so the
            // camera writes the full image there instead of returning a thumbnail.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            imageFilePath = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);

            if (mContextType != 0)
                mFragment.startActivityForResult(intent, 52101 + resultIndex);
            else
                mContext.startActivityForResult(intent, 52101 + resultIndex);
        }
    };

    private View.OnClickListener photoSDContextClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Always started from the Activity, even for Fragment hosts, so the 52102 result
            // reaches the Activity's onActivityResult.
            Intent multiIntent = new Intent(mContext, MultiImageActivity.class);
            multiIntent.putExtra(MultiImageActivity.MAX_NUMBER, maxNumber);
            mContext.startActivityForResult(multiIntent, 52102 + resultIndex);
        }
    };

    /**
     * Null until a crop result has arrived.
     */
    public Uri getImageFilePath() {
        return imageResultPath;
    }

    /**
     * Resolves the content Uri to a file path through CommonBase and reports both the Uri and the
     * File, with no list.
     */
    private void resultImageFilePath(Uri paramImageUriPath) {
        if (listener != null) {
            String img_path = CommonBase.getFilePath(mContext, paramImageUriPath);
            listener.onResult(paramImageUriPath, new File(img_path), null);
        }
    }

    /**
     * Reports a single path as a one-element list, with a null Uri and File.
     */
    private void resultImageFilePath(String filePath) {
        if (listener != null) {
            List<String> selectList = new ArrayList<String>();
            selectList.add(filePath);
            listener.onResult(null, null, selectList);
        }
    }

    private void resultImageFileList(List<String> selectList) {
        if (listener != null) {
            listener.onResult(null, null, selectList);
        }
    }

    public interface CameraManagerListener {
        void onResult(Uri imageUri, File imageFile, List<String> selectList);
    }

    /**
     * Plain File.delete on a directory only succeeds when the directory is empty.
     */
    public void recycle() {
        if (imageCropFilePath != null) {
            try {
                String cropPath = mContext.getExternalCacheDir() + "/" + Cache_Dir + "/";
                File delFile = new File(cropPath);
                delFile.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Deletes only the direct children; a non-empty subdirectory is not removed by File.delete.
     */
    public static void recycleAll(Context context) {
        try {

            String cachePath = context.getExternalCacheDir() + "/" + CameraManager.Cache_Dir;
            File delFile = new File(cachePath);
            if (delFile.isDirectory()) {
                File[] childFile = delFile.listFiles();
                for (File f : childFile) {
                    f.delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any exception is printed and swallowed, so the listener is then never called for that
     * result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 52101 + resultIndex) {
                if (resultCode == Activity.RESULT_OK) {
                    if (blIsCrop) {
                        cropImage(imageFilePath, mAspectX, mAspectY, 0, 52103 + resultIndex);
                    } else {
                        resultImageFilePath(ImageTools.getLoaderUrl(resizeImage(imageFilePath, maxSize)));
                    }
                }
            } else if (requestCode == 52102 + resultIndex) {
                if (resultCode == Activity.RESULT_OK) {
                    List<String> selectList = data.getStringArrayListExtra("RESULT_IMAGELIST");
                    // Cropping applies only when exactly one image was picked; otherwise every
                    // picked image is resized and the list is reported.
                    if (blIsCrop && selectList != null && selectList.size() == 1) {
                        cropImage(Uri.fromFile(new File(selectList.get(0))), mAspectX, mAspectY, 1, 52103 + resultIndex);
                    } else {
                        // A missing selection list is reported as a null list.
                        List<String> zipList = null;
                        if (selectList != null) {
                            zipList = new ArrayList<String>();
                            for (String s : selectList) {
                                zipList.add(ImageTools.getLoaderUrl(resizeImage(s, maxSize)));
                            }
                        }

                        resultImageFileList(zipList);
                    }
                }
            } else if (requestCode == (52103 + resultIndex)) {
                if (resultCode == Activity.RESULT_OK) {
                    // CropImageActivity returns its output under cropImageUrl; that Uri also
                    // becomes the value of getImageFilePath.
                    imageCropFilePath = data.getParcelableExtra("cropImageUrl");
                    imageResultPath = imageCropFilePath;

                    resultImageFilePath(imageResultPath);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * intPhotoType tells CropImageActivity the source: 0 for the camera, 1 for the gallery. The
     * launch uses 52103 plus the offset, the code onActivityResult checks.
     */
    private void cropImage(Uri uri, int outputX, int outputY, int intPhotoType, int requestCode) {
        Intent intent = new Intent(mContext, CropImageActivity.class);
        intent.putExtra("imageSource", intPhotoType);
        intent.putExtra("imageSourceUrl", uri);
        intent.putExtra("imageAspectX", outputX);
        intent.putExtra("imageAspectY", outputY);

        if (mContextType != 0)
            mFragment.startActivityForResult(intent, 52103 + resultIndex);
        else
            mContext.startActivityForResult(intent, 52103 + resultIndex);
    }

    private String resizeImage(Uri mUri, int maxSize) {
        String imgPath = CommonBase.getFilePath(mContext, mUri);

        String cameraIamge = resizeImage(imgPath, maxSize);

        return cameraIamge;
    }

    /**
     * Returns the path of a new downscaled copy, or null on any failure.
     */
    private String resizeImage(String imgPath, int maxSize) {
        String s = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, options);

            int w = options.outWidth;
            int h = options.outHeight;

            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;

            if (w != 0 && h != 0 && maxSize != 0) {
                int intSize = Math.max(w, h);

                // Integer division plus one, e.g. 4000×3000 → 4000/1024 + 1 = 4, decoding to
                // 1000×750. Note that 1024 itself gives 2, so even an image already at the limit
                // is halved.
                int sampleSize = (intSize / maxSize) + 1;
                options.inSampleSize = sampleSize;
            }

            options.inJustDecodeBounds = false;

            // If decoding fails this bitmap is null, and compress throws into the catch below.
            Bitmap bitmap1 = BitmapFactory.decodeFile(imgPath, options);

            //保存图片
            File cheye = new File(Environment.getExternalStorageDirectory().getPath() + "/Cheye/");
            if (!cheye.exists()) {
                try {
                    cheye.mkdirs();
                } catch (Exception e) {
                }
            }
            // A random UUID name avoids collisions between outputs. The data written is JPEG at
            // quality 100 despite the .png extension.
            s = cheye.getAbsolutePath() + "/" + UUID.randomUUID().toString()
                    + ".png";
            File resultFile = new File(s);
            resultFile.createNewFile();

            OutputStream outStream = new FileOutputStream(resultFile);
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            s = null;
        }

        return s;
    }

    /**
     * Reads the DATA column of the first row of the query; the result is null when the cursor is
     * empty.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
        Cursor cursor = mContext.getContentResolver().query(contentUri, proj, null,
                null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();

        return res;
    }
}
