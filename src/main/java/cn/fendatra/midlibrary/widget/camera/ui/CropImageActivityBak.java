/*
 * Loads an image given by URI in the launching intent, shows it in a crop view with a movable crop
 * box, and returns the cropped result as a JPEG file URI. onCreate builds the layout in code,
 * reads the source URI, aspect ratio and output size extras, then calls viewUriImage, which reads
 * EXIF orientation, measures the image, decodes a downsampled bitmap and passes it to
 * startFaceDetection. That method runs a background job behind a progress dialog: the job first
 * lets the UI thread settle the image, then mRunFaceDetection posts the default crop box back to
 * the UI thread and stores it in mCrop. Save crops mBitmap to mCrop's rectangle, shrinks it to the
 * output limits, writes it beside the source file and finishes with RESULT_OK, while the retake
 * and rotate buttons re-enter the same load or display path, sharing mBitmap, sampleSize and the
 * crop box fields.
 */
package cn.fendatra.midlibrary.widget.camera.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.fendatra.midlibrary.CommonBase;
import cn.fendatra.midlibrary.widget.controls.JYHButton;
import cn.fendatra.midlibrary.widget.imageview.CropImageView;
import cn.fendatra.midlibrary.widget.imageview.HighlightView;

import com.briririx.takeauto.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Extends MonitoredActivity so that BackgroundJob can follow its lifecycle and keep the progress
 * dialog in step with it.
 */
public class CropImageActivityBak extends MonitoredActivity {

    private final String FormTitle = "图片剪裁";

    private final static boolean RECYCLE_INPUT = true;
    /**
     * Target decoded width in pixels used to pick the sample size, and also the output width used
     * when the caller passes imageOutputX as 0.
     */
    private final static int DEFAULT_WIDTH = 1024;

    private LinearLayout layoutNavHeader;
    private JYHButton buttonNavLeft, buttonNavRight, buttonNavTitle;

    /**
     * ARGB colors for the navigation bar background, title text, separator line and nav button
     * text in normal and pressed states.
     */
    private int colorNavBackground = 0xff7fbfd4;
    private int colorNavText = 0xffffffff;
    private int colorNavLine = 0xffffffff;
    private int colorButtonTextLeft = 0xffffffff;
    private int colorButtonTextLeft_Press = 0xffffffff;

    private CropImageView imageView;
    private JYHButton buttonRePhoto;
    private JYHButton buttonRotate;
    private JYHButton buttonOK;

    //上一个页面传递参数
    private int cropImageSource = 0;
    /**
     * Image to crop; read from the imageSourceUrl extra and replaced by onActivityResult after a
     * retake or reselect.
     */
    private Uri cropImageSourceUri;
    private ContentResolver mContentResolver;
    //路径相关
    private Uri imageFilePath;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted through it
     * run on the UI thread; the background job uses it to hand view work back.
     */
    private final Handler mHandler = new Handler();

    /**
     * Set when a save starts so that repeated taps on the save button do nothing while it runs.
     */
    boolean mSaving;

    /**
     * Requested crop aspect ratio; when either value is 0 the crop box is free and starts square.
     */
    private int mAspectX;
    private int mAspectY;
    /**
     * Upper bounds for the saved image in pixels; the crop is only ever shrunk to fit them, and an
     * mOutputY of 0 means no height limit.
     */
    private int mOutputX;
    private int mOutputY;

    private boolean mScaleUp = true;
    private boolean mScale;
    private Bitmap mBitmap;
    /**
     * The focused crop box whose rectangle is saved; it stays null until the default box is
     * installed, and while null, saving does nothing.
     */
    HighlightView mCrop;
    /**
     * The crop box last added to imageView, removed before a new one is added so that only one
     * exists at a time.
     */
    HighlightView hv;
    private boolean mCircleCrop = false;

    /**
     * True when EXIF orientation is 90 degrees, which makes sampling use the height and makes
     * display rotate the bitmap first.
     */
    private boolean isBitmapRotate = false;
    private int rotation = 0;
    /**
     * Decoding sample factor, a power of two chosen in getBitmap and reused by initBitmap when
     * rotating runs out of memory.
     */
    private int sampleSize = 1;
    /**
     * Full pixel dimensions of the source, read without decoding pixels in getBitmapSize.
     */
    private int width;
    private int height;

    /**
     * createDefaultLayout must run before anything else here, because it creates the buttons and
     * crop view that the following lines and initViews use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(createDefaultLayout());

        buttonNavTitle.setText(FormTitle);

        buttonNavRight.setVisibility(View.INVISIBLE);

        // Back finishes with RESULT_CANCELED, so the caller receives no cropImageUrl.
        buttonNavLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });


        //初始化界面
        initViews();

        //获取图片
        cropImageSource = getIntent().getIntExtra("imageSource", 0);
        cropImageSourceUri = (Uri) getIntent().getParcelableExtra("imageSourceUrl");

        // Missing extras give a free aspect ratio, an output width of 640 and no height limit.
        mAspectX = getIntent().getIntExtra("imageAspectX", 0);
        mAspectY = getIntent().getIntExtra("imageAspectY", 0);
        mOutputX = getIntent().getIntExtra("imageOutputX", 640);
        mOutputY = getIntent().getIntExtra("imageOutputY", 0);

        // The resolver must be set before viewUriImage, since getInputStream uses it for every URI
        // whose scheme is not file.
        mContentResolver = getContentResolver();
        //显示图片
        viewUriImage();

    }//end onCreate

    /**
     * 初始化界面
     */
    private void initViews() {

        //重新拍照
        if (cropImageSource == 0) {
            buttonRePhoto.setText("重 选");
        } else {
            buttonRePhoto.setText("重 拍");
        }
        buttonRePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request codes here are matched in onActivityResult. For capture, a new
                // MediaStore entry is inserted first and its URI kept in imageFilePath, so the
                // camera writes there and the result handler can load it.
                if (cropImageSource == 0) {
                    //拍照并保存到媒体库
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    imageFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFilePath);

                    startActivityForResult(intent, 52101);
                } else {
                    //从相册中获取选择图片获取路径
                    Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Lets the user pick any image from the gallery; the chosen URI comes back in
                    // the result's data.
                    openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(openAlbumIntent, 52102);
                }
            }
        });

        buttonRotate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //旋转
                onRotateClicked();
            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //剪裁
                onSaveClicked();

            }
        });


    }

    /**
     * Reads only the image header through inJustDecodeBounds, so the full dimensions are known
     * before a sample size is chosen, without allocating pixels. It opens its own stream because
     * this read consumes it.
     */
    private void getBitmapSize() {
        InputStream is = null;
        try {
            is = getInputStream(cropImageSourceUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            width = options.outWidth;
            height = options.outHeight;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Decodes the source at reduced size into mBitmap. A fresh stream is opened because the bounds
     * read in getBitmapSize used up the previous one.
     */
    private void getBitmap() {
        InputStream inputStream = null;
        try {
            inputStream = getInputStream(cropImageSourceUri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //按宽度（需旋转时按高度）计算采样率
        sampleSize = 1;
        // For a 90-degree image the stored height becomes the displayed width, so the height sets
        // the factor. Example: a width of 4000 gives 4000 > 1024 so 2, then 2000 > 1024 so 4, then
        // 1000 stops the loop and sampleSize is 4. A width of 1024 or less keeps 1.
        if (isBitmapRotate) {
            while (height / sampleSize > DEFAULT_WIDTH) {
                sampleSize = sampleSize * 2;
            }
        } else {
            while (width / sampleSize > DEFAULT_WIDTH) {
                sampleSize = sampleSize * 2;
            }
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            // inSampleSize divides each side by the factor, so the 4000-wide example decodes at
            // about 1000 wide. An exception leaves mBitmap untouched, which is null when called
            // from viewUriImage, and that makes viewUriImage finish the activity.
            mBitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断照片是否为旋转了90度的
     */
    private boolean isRotateImage(String path) {
        // Reads the EXIF orientation from a file path. Only ORIENTATION_ROTATE_90 counts, so 180-
        // and 270-degree images return false, and so does any read error.
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows mBitmap and rebuilds the crop box. When isRotate is true the bitmap is first turned 90
     * degrees, so each call with true, including every rotate tap, adds another quarter turn to
     * the current image.
     */
    private void startFaceDetection(boolean isRotate) {
        if (isFinishing()) {
            return;
        }

        //需要旋转时先旋转图片
        if (isRotate) {
            initBitmap();
        }
        imageView.setImageBitmapResetBase(mBitmap, true);
        startBackgroundJob(this, null, "请稍候...", new Runnable() {
            public void run() {
                // The latch makes this worker thread wait until the posted UI step has run, so
                // mRunFaceDetection reads the image matrix only after the image is placed. An
                // interrupt while waiting ends the job with a RuntimeException, and BackgroundJob
                // still posts its dialog cleanup.
                final CountDownLatch latch = new CountDownLatch(1);
                mHandler.post(new Runnable() {
                    public void run() {
                        Bitmap b = mBitmap;
                        if (b != mBitmap && b != null) {
                            imageView.setImageBitmapResetBase(b, true);
                            mBitmap.recycle();
                            mBitmap = b;
                        }
                        if (imageView.getScale() == 1F) {
                            imageView.center(true, true);
                        }
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                mRunFaceDetection.run();
            }
        }, mHandler);
    }

    /**
     * Replaces mBitmap with a filtered copy turned 90 degrees clockwise, so width and height swap.
     */
    private void initBitmap() {
        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();
        try {
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        } catch (OutOfMemoryError e) {
            //内存不足时缩小后再旋转
            if (sampleSize == 1) {
                // On out-of-memory the retry also scales down by sampleSize, which is at least 2.
                // With sampleSize 1 the retry halves each side, and with sampleSize 4 it quarters
                // each side, on top of the decode sampling. A second out-of-memory error is not
                // caught here.
                sampleSize = 2;
            }
            matrix.postScale(1F / sampleSize, 1F / sampleSize);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        }
    }

    /**
     * File URIs are opened directly from their path and all others through the content resolver. A
     * missing file is swallowed and yields null, so callers get a null stream rather than an
     * exception.
     */
    private InputStream getInputStream(Uri mUri) throws IOException {
        InputStream stream = null;
        try {
            stream = mUri.getScheme().equals("file") ? new FileInputStream(mUri.getPath())
                    : mContentResolver.openInputStream(mUri);
        } catch (FileNotFoundException e) {
        }
        return stream;
    }

    /**
     * Runs on the background thread at the end of the job started by startFaceDetection; it
     * captures the image matrix there and posts the crop box setup to the UI thread.
     */
    Runnable mRunFaceDetection = new Runnable() {
        float mScale = 1F;
        Matrix mImageMatrix;

        // Builds the initial crop box in bitmap coordinates: 4/5 of the shorter side, cut to the
        // aspect ratio and centered. Example: for a 1000 by 750 bitmap with aspect 4:3, width is
        // 600, height is 600*3/4 = 450 and the origin is (200, 150); with 3:4, width is 450,
        // height is 600 and the origin is (275, 75).
        private void makeDefault() {
            // Removing the old box first keeps exactly one highlight view, which run relies on
            // when it picks mCrop.
            if (hv != null) {
                imageView.remove(hv);
            }
            hv = new HighlightView(imageView);
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            // Make the default size about 4/5 of the width or height
            float cropWidth = Math.min(width, height) * 4F / 5F;
            @SuppressWarnings("SuspiciousNameCombination")
            float cropHeight = cropWidth;

            if (mAspectX != 0 && mAspectY != 0) {
                if (mAspectX > mAspectY) {
                    cropHeight = cropWidth * mAspectY / mAspectX;
                } else {
                    cropWidth = cropHeight * mAspectX / mAspectY;
                }
            }

            float x = (width - cropWidth) / 2F;
            float y = (height - cropHeight) / 2F;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);

            // The last argument tells the crop box whether an aspect ratio was requested; it is
            // true only when both values are non-zero.
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop, mAspectX != 0 && mAspectY != 0);
            imageView.add(hv);

        }

        public void run() {

            // The matrix is read here, after the UI step that startFaceDetection waited for, and
            // makeDefault uses this captured value.
            mImageMatrix = imageView.getImageMatrix();
            mScale = 1.0F / mScale;

            mHandler.post(new Runnable() {
                public void run() {
                    makeDefault();

                    imageView.invalidate();
                    // Focus and mCrop are set only when exactly one box exists; otherwise mCrop
                    // keeps its previous value.
                    if (imageView.mHighlightViews.size() == 1) {
                        mCrop = imageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });
        }
    };

    /**
     * Shows an indeterminate progress dialog that the user cannot cancel and runs the job on a new
     * thread; BackgroundJob then takes over closing the dialog.
     */
    private static void startBackgroundJob(MonitoredActivity activity,
                                           String title, String message, Runnable job, Handler handler) {
        // Make the progress dialog uncancelable, so that we can gurantee
        // the thread will be done before the activity getting destroyed
        ProgressDialog dialog = ProgressDialog.show(
                activity, title, message, true, false);
        new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
    }

    private void onRotateClicked() {
        startFaceDetection(true);
    }

    private void onSaveClicked() {
        // Does nothing until the crop box exists, or while an earlier save is running.
        if (mCrop == null || mSaving) {
            return;
        }
        mSaving = true;

        //库中已经获取了正确的图片信息裁剪区域大小，以及裁剪区域的位置坐标
        Rect r = mCrop.getCropRect();

        // r is in bitmap pixels, so its size is the crop's full decoded resolution before any
        // limit is applied.
        int width = r.width();
        int height = r.height();

        int new_w = width;
        int new_h = height;

        // An output width of 0 falls back to DEFAULT_WIDTH.
        if (mOutputX == 0) mOutputX = DEFAULT_WIDTH;

        // Each limit shrinks both sides by the same factor, so the ratio holds and nothing is
        // enlarged. Example: an 800 by 600 crop with limits 640 and 0 scales by 0.8 to 640 by 480;
        // with a height limit of 240, the second step halves that to 320 by 240.
        if (mOutputX > 0 && new_w > mOutputX) {
            float scale = (float) mOutputX / new_w;
            new_w = (int) (new_w * scale);
            new_h = (int) (new_h * scale);
        }
        if (mOutputY > 0 && new_h > mOutputY) {
            float scale = (float) mOutputY / new_h;
            new_w = (int) (new_w * scale);
            new_h = (int) (new_h * scale);
        }

        Matrix matrix = new Matrix();
        int intWidth = r.width();
        int intHeight = r.height();
        // The matrix maps the crop to new_w by new_h, and createBitmap with filtering cuts the
        // rectangle out of mBitmap and resizes it in one step, so r must lie inside mBitmap.
        matrix.postScale((float) new_w / intWidth, (float) new_h / intHeight);
        Bitmap croppedImage = Bitmap.createBitmap(mBitmap, r.left, r.top, intWidth, intHeight, matrix, true);

        //保存成功到本地
        //文件名称拼接
        String imgPath = CommonBase.getFilePath(this, cropImageSourceUri);
        // The output name is the source file name without its extension plus a random UUID and
        // ".jpg", so repeated saves from one source get distinct names.
        int dot = imgPath.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, and a path with a slash but no dot
        // gives -1; both keep the whole path. Example: /data/a.b/photo is kept in full and the
        // UUID is appended.
        if (dot < imgPath.lastIndexOf('/')) dot = imgPath.length();
        String cropPath = (imgPath.substring(0, dot) + UUID.randomUUID().toString() + ".jpg").trim();

        //缓存文件
        saveDrawableToCache(croppedImage, cropPath);
        // saveDrawableToCache deletes the file on failure, so a missing file is the failure
        // signal; clearing mSaving allows another try.
        if (!new File(cropPath).exists()) {
            croppedImage.recycle();
            mSaving = false;
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The result is a file URI to the new JPEG, returned under the cropImageUrl extra.
        Uri cropUri = Uri.fromFile(new File(cropPath));

        //返回
        Intent intent = new Intent("inline-data");
        intent.putExtra("cropImageUrl", cropUri);
        setResult(RESULT_OK, intent);

        // Bitmaps are recycled only after the result is set. mSaving stays true, so further taps
        // are ignored while the activity finishes.
        imageView.clear();
        mBitmap.recycle();
        croppedImage.recycle();
        mBitmap = null;
        finish();
    }

    /**
     * createNewFile's return value is ignored; if the file already exists, FileOutputStream
     * truncates it. An exception from compress, flush or close, and the IOException thrown for a
     * false compress result, all reach the same catch.
     */
    private void saveDrawableToCache(Bitmap bitmap, String filePath) {

        try {
            File file = new File(filePath);
            file.createNewFile();

            OutputStream os = new FileOutputStream(file);
            // This writes JPEG at quality 100. On any failure the file is deleted, so the caller
            // can tell that nothing was saved.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
            if (!ok) throw new IOException("JPEG compress failed");
        } catch (Exception ex) {
            ex.printStackTrace();
            new File(filePath).delete();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the request codes started by the retake button. A camera result loads the MediaStore
     * entry reserved before capture, and a gallery result loads the chosen URI. Cancelled results
     * and other codes keep the current image and crop box.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 52101) {
            if (resultCode == RESULT_OK) {
                cropImageSourceUri = imageFilePath;
                viewUriImage();
            }
        } else if (requestCode == 52102) {
            if (resultCode == RESULT_OK) {
                // data is read only for an OK gallery result, where it carries the chosen image
                // URI.
                Uri uri = data.getData();
                cropImageSourceUri = uri;
                viewUriImage();
            }
        }
    }

    /**
     * Reloads the display from cropImageSourceUri: it frees the current bitmap, checks EXIF
     * rotation on the resolved file path, measures, decodes and shows the image. If decoding
     * yields no bitmap, the activity finishes without setting a result, so the caller gets
     * RESULT_CANCELED. Exceptions are printed and swallowed.
     */
    private void viewUriImage() {
        try {

            // Recycling before the decode frees the old pixels first, which lowers peak memory
            // when a new image is loaded.
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            isBitmapRotate = false;

            if (mBitmap == null) {
                String path = CommonBase.getFilePath(this, cropImageSourceUri);
                isBitmapRotate = isRotateImage(path);

                // Order matters: getBitmap relies on width, height and isBitmapRotate, which are
                // set by the calls just before it.
                getBitmapSize();
                getBitmap();
            }

            if (mBitmap == null) {
                finish();
            } else {
                //显示图片
                startFaceDetection(isBitmapRotate);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * imageFilePath is kept as a file path so that the 52101 result can still find the captured
     * image after the activity is recreated; any exception is printed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //App线程被系统关闭时，保存相关重要信息
        try {
            outState.putString("SavePathFile", CommonBase.getFilePath(this, imageFilePath));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The path comes back as a file URI rather than the original content URI, and the 52101 branch
     * of onActivityResult loads from it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //App线程重启时，恢复相关重要信息
        try {
            String strSavePath = savedInstanceState.getString("SavePathFile");
            if (strSavePath != null) {
                imageFilePath = Uri.fromFile(new File(strSavePath));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /*******************************************组装界面**********************************************/

    /**
     * 组装默认界面
     */
    public View createDefaultLayout() {
        //根布局
        LinearLayout layoutRoot = new LinearLayout(this);

        // The view tree is a vertical stack: a 44dp header with a centered title and two side
        // buttons, the crop view taking the remaining height, and a bottom row of three equal
        // buttons.
        layoutRoot.setOrientation(LinearLayout.VERTICAL);
        layoutRoot.setBackgroundColor(0xff000000);
        LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT
        );
        paramsRoot.gravity = Gravity.CENTER_VERTICAL;
        layoutRoot.setLayoutParams(paramsRoot);

        //获取导航高度
        int intNavHeight = CommonBase.dipToPx(this, 44.0F);
        //Nav-Header
        layoutNavHeader = new LinearLayout(this);
        // The header stacks the bar, which takes all but the last pixel through weight 1, above a
        // 1px separator line.
        layoutNavHeader.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams paramsNavHeader = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, intNavHeight);
        layoutRoot.addView(layoutNavHeader, paramsNavHeader);

        //Nav
        RelativeLayout layoutNav = new RelativeLayout(this);
        layoutNav.setBackgroundColor(colorNavBackground);
        LinearLayout.LayoutParams paramsNav = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0F);
        layoutNavHeader.addView(layoutNav, paramsNav);
        //Nav-line
        LinearLayout layoutNavLine = new LinearLayout(this);
        layoutNavLine.setOrientation(LinearLayout.VERTICAL);
        layoutNavLine.setBackgroundColor(colorNavLine);
        LinearLayout.LayoutParams paramsNavLine = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 1);
        layoutNavHeader.addView(layoutNavLine, paramsNavLine);

        // The title spans two thirds of the screen width and is centered, leaving room for the
        // 70dp buttons on each side.
        int intTitleWidth = CommonBase.getScreenSize(this).x * 2 / 3;
        buttonNavTitle = new JYHButton(this);
        buttonNavTitle.setTextSize(20.0F);
        buttonNavTitle.setGravity(Gravity.CENTER);
        buttonNavTitle.setBackgroundColor(colorNavBackground);
        buttonNavTitle.setTextColor(colorNavText);

        RelativeLayout.LayoutParams paramsButtonNavTitle = new RelativeLayout.LayoutParams(
                intTitleWidth, LinearLayout.LayoutParams.FILL_PARENT);
        paramsButtonNavTitle.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutNav.addView(buttonNavTitle, paramsButtonNavTitle);

        int intPadding = CommonBase.dipToPx(this, 5.0F);
        int intButtonWidth = CommonBase.dipToPx(this, 70.0F);
        buttonNavLeft = new JYHButton(this);
        buttonNavLeft.setTextSize(20.0F);
        buttonNavLeft.setText("返回");
        buttonNavLeft.setPadding(intPadding, intPadding, intPadding, intPadding);
        buttonNavLeft.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        try {
            Drawable bdButtonLeft = getResources().getDrawable(R.drawable.navleftback);
            Drawable bdButtonLeft_Press = getResources().getDrawable(R.drawable.navleftback_selected);
            StateListDrawable sdButtonLeft = new StateListDrawable();
            // The negative attribute matches the not-pressed state, so the two entries switch
            // image and text color on press. A missing drawable is only logged, and the button
            // keeps its default look.
            sdButtonLeft.addState(new int[]{-android.R.attr.state_pressed}, bdButtonLeft);
            sdButtonLeft.addState(new int[]{android.R.attr.state_pressed}, bdButtonLeft_Press);
            ColorStateList colorStateButtonLeft = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_pressed}
                    },
                    new int[]{
                            colorButtonTextLeft,
                            colorButtonTextLeft_Press
                    }
            );
            buttonNavLeft.setBackgroundDrawable(sdButtonLeft);
            buttonNavLeft.setTextColor(colorStateButtonLeft);
        } catch (Exception e) {
            Log.e("CropImageActivity.CreateLayout", e.toString());
        }
        RelativeLayout.LayoutParams paramsButtonNavLeft = new RelativeLayout.LayoutParams(
                intButtonWidth, LinearLayout.LayoutParams.FILL_PARENT);
        paramsButtonNavLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        paramsButtonNavLeft.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutNav.addView(buttonNavLeft, paramsButtonNavLeft);

        // onCreate makes this button invisible; saving goes through buttonOK in the bottom row.
        buttonNavRight = new JYHButton(this);
        buttonNavRight.setTextSize(20.0F);
        buttonNavRight.setText("保存");
        buttonNavRight.setPadding(intPadding, intPadding, intPadding, intPadding);
        buttonNavRight.setGravity(Gravity.CENTER_VERTICAL);
        try {
            Drawable bdButtonRight = getResources().getDrawable(R.drawable.navrightback);
            Drawable bdButtonRight_Press = getResources().getDrawable(R.drawable.navrightback_selected);
            StateListDrawable sdButtonRigth = new StateListDrawable();
            sdButtonRigth.addState(new int[]{-android.R.attr.state_pressed}, bdButtonRight);
            sdButtonRigth.addState(new int[]{android.R.attr.state_pressed}, bdButtonRight_Press);
            ColorStateList colorStateButtonRight = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_pressed}
                    },
                    new int[]{
                            colorButtonTextLeft,
                            colorButtonTextLeft_Press
                    }
            );
            buttonNavRight.setBackgroundDrawable(sdButtonRigth);
            buttonNavRight.setTextColor(colorStateButtonRight);
        } catch (Exception e) {
            Log.e("CropImageActivity.CreateLayout", e.toString());
        }
        RelativeLayout.LayoutParams paramsButtonNavRight = new RelativeLayout.LayoutParams(
                intButtonWidth, LinearLayout.LayoutParams.FILL_PARENT);
        paramsButtonNavRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        paramsButtonNavRight.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutNav.addView(buttonNavRight, paramsButtonNavRight);

        // Weight 1 lets the crop view fill the height left between the header and the bottom bar.
        imageView = new CropImageView(this);
        LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0F
        );
        layoutRoot.addView(imageView, paramsImageView);

        //底部
        int intBottomPadding = CommonBase.dipToPx(this, 10.0F);
        LinearLayout layoutBottom = new LinearLayout(this);
        layoutBottom.setOrientation(LinearLayout.HORIZONTAL);
        layoutBottom.setPadding(intBottomPadding, intBottomPadding, intBottomPadding, intBottomPadding);
        LinearLayout.LayoutParams paramsBottom = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutRoot.addView(layoutBottom, paramsBottom);

        int intButtonSize = 14;
        int intButtonMargins = CommonBase.dipToPx(this, 10.0F);
        int intButtonHeight = CommonBase.dipToPx(this, 35.0F);

        float[] cornerRadii = new float[]{5,5,5,5,5,5,5,5};

        buttonRePhoto = new JYHButton(this);
        buttonRePhoto.setDefaultStyle();
        buttonRePhoto.setTextSize(intButtonSize);
        buttonRePhoto.setMinHeight(intButtonHeight);
        LinearLayout.LayoutParams paramsButtonRePhoto = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        layoutBottom.addView(buttonRePhoto, paramsButtonRePhoto);

        buttonRotate = new JYHButton(this);
        buttonRotate.setDefaultStyle();
        buttonRotate.setTextSize(intButtonSize);
        buttonRotate.setText("旋 转");
        buttonRotate.setMinHeight(intButtonHeight);
        LinearLayout.LayoutParams paramsButtonRotate = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        // Only the second and third buttons get a left margin, which gives 10dp gaps between the
        // three equal-weight buttons.
        paramsButtonRotate.setMargins(intButtonMargins, 0, 0, 0);
        layoutBottom.addView(buttonRotate, paramsButtonRotate);

        buttonOK = new JYHButton(this);
        buttonOK.setDefaultStyle();
        buttonOK.setTextSize(intButtonSize);
        buttonOK.setText("保 存");
        buttonOK.setMinHeight(intButtonHeight);
        LinearLayout.LayoutParams paramsButtonOK = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        paramsButtonOK.setMargins(intButtonMargins, 0, 0, 0);
        layoutBottom.addView(buttonOK, paramsButtonOK);

        return layoutRoot;
    }

    /*******************************************重要模块**********************************************/
    /**
     * 图片处理时的计算核心线程
     */
    static class BackgroundJob extends MonitoredActivity.LifeCycleAdapter implements Runnable {

        /**
         * Runs a job on a worker thread and ties the progress dialog to the activity lifecycle:
         * the dialog is hidden on stop, shown on start, and dismissed when the job ends or the
         * activity is destroyed.
         */
        private final Runnable mJob;
        private final Handler mHandler;
        final ProgressDialog mDialog;
        final MonitoredActivity mActivity;

        public BackgroundJob(MonitoredActivity activity, Runnable job,
                             ProgressDialog dialog, Handler handler) {
            mActivity = activity;
            mDialog = dialog;
            mJob = job;
            // The listener is registered here and unregistered in mCleanupRunner, so the dialog
            // follows the activity only while the job is alive.
            mActivity.addLifeCycleListener(this);
            mHandler = handler;
        }

        public void run() {
            try {
                mJob.run();
            } finally {
                // Cleanup is posted from finally, so the dialog is dismissed even when the job
                // throws.
                mHandler.post(mCleanupRunner);
            }
        }

        private final Runnable mCleanupRunner = new Runnable() {
            public void run() {
                mActivity.removeLifeCycleListener(BackgroundJob.this);
                //窗口已释放时不再关闭对话框
                if (mDialog.getWindow() != null) {
                    mDialog.dismiss();
                }
            }
        };

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            // We get here only when the onDestroyed being called before
            // the mCleanupRunner. So, run it now and remove it from the queue
            mCleanupRunner.run();
            mHandler.removeCallbacks(mCleanupRunner);
        }

        /**
         * Stop hides the dialog rather than dismissing it, so onActivityStarted can show the same
         * dialog again while the job still runs.
         */
        @Override
        public void onActivityStopped(MonitoredActivity activity) {
            mDialog.hide();
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
            mDialog.show();
        }
    }
}
