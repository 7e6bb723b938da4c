/*
 * Asks the server for the newest app version, compares it with the installed version code and,
 * when newer, offers a dialog to download and install it. checkAppVersion must run first and its
 * response must have arrived, because isUpdate, the getters and checkUpdateDialog all read the
 * shared checkVersion response. Downloads run on a background thread into external storage with a
 * progress dialog. The installer is launched only when the downloaded archive has the same package
 * name and signatures as the installed app. Without external storage, the update address is handed
 * to whatever app views URLs.
 */
package com.briririx.takeauto.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import cn.fendatra.midlibrary.http.HttpJsonDomain;
import cn.fendatra.midlibrary.http.HttpJsonDomainListener;
import cn.fendatra.midlibrary.widget.customdialog.CustomDialog;

import com.briririx.takeauto.R;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;

public class VersionCheck {
    /**
     * Installed version code. It stays 0 if the package lookup fails, which makes any positive
     * server version count as newer.
     */
    private static int appVersion;
    private static final String jsonPropName_androidVer = "verAndroid";
    private static final String jsonPropName_url = "androidUrl";
    private static final String jsonPropName_desc = "desc";
    private static final String jsonPropName_enforce = "enforce";
    private static final String jsonPropName_ver = "ver";


    /**
     * Shared response holder replaced on each checkAppVersion call. The getters dereference it, so
     * calling them before checkAppVersion fails with a null reference.
     */
    private static HttpJsonDomain checkVersion;

    /**
     * Any lookup error is swallowed, leaving appVersion at its previous value, 0 on first use.
     */
    private static void readeContextInfo(Context context){
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    "com.briririx.takeauto", 0);
            appVersion = info.versionCode;//版本号(int类型)
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Sends empty parameters, not getDefaultParams, so the version check carries no userKey. The
     * listener is told when the response is in, after which the getters can read it.
     */
    public static void checkAppVersion(Context context, HttpJsonDomainListener listener){
        readeContextInfo(context);
        checkVersion = new HttpJsonDomain(context,listener);
        RequestParams params = new RequestParams();
        checkVersion.postData(URLManager.getURL(URLManager.URL_CheckVersion),params );
    }

    /**
     * Offers the update when isUpdate is true, otherwise reports completion at once. On an
     * enforced update no cancel button is added and the dialog is not made cancelable, so the
     * listener is never called and the user can only download.
     */
    public static void checkUpdateDialog(final Context context, final HttpJsonDomainListener listener){
        if(isUpdate() == true){
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
            customBuilder.setTitle(R.string.update_title);
            customBuilder.setMessage(getDesc());
            customBuilder.setNegativeButton(R.string.dialog_button_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Off Wi-Fi a second dialog warns about mobile data; confirming
                            // downloads anyway, while cancelling ends the whole process via
                            // System.exit, even for an update that is not enforced.
                            if(isWifiConnected(context) == false){
                                //不是WIFI
                                CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
                                customBuilder.setTitle(R.string.update_wifi_title);
                                customBuilder.setMessage(R.string.update_wifi_desc);
                                customBuilder.setNegativeButton(R.string.dialog_button_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                downLoadFile(context,getUpdateURL());
                                            }
                                        });
                                customBuilder.setPositiveButton(R.string.dialog_button_cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                System.exit(0);
                                            }
                                        });
                                customBuilder.setCancelable(true);
                                customBuilder.create().show();
                            }else{
                                downLoadFile(context,getUpdateURL());
                            }
                        }
                    });
            // Only a non-enforced update gets a cancel button, and that button lets startup
            // continue through listener.onFinish.
            if(isEnforce() == false){
                customBuilder.setPositiveButton(R.string.dialog_button_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onFinish(true,null);
                            }
                        });
                customBuilder.setCancelable(true);
            }

            customBuilder.create().show();
        }else{
            // No newer version, so the caller proceeds immediately with success.
            listener.onFinish(true, null);
        }
    }



    private static boolean isEnforce() {
        try{
            // Only the value 1 forces the update; a missing or non-numeric enforce field is
            // treated as optional.
            Integer result = checkVersion.getDataRoot().getInt(jsonPropName_enforce);
            if( result != null && result == 1){
                return true;
            }else{
                return false;
            }
        }catch(JSONException e){
            return false;
        }
    }

    /**
     * Returns -1 when the field is absent or not a number, which isUpdate treats as no update.
     */
    public static int getNewVersion() {
        try{
            return checkVersion.getDataRoot().getInt(jsonPropName_androidVer);
        }catch(JSONException e){
            return -1;
        }
    }

    /**
     * Empty string on a missing field, so the dialog shows a blank message rather than failing.
     */
    public static String getDesc() {
        try{
            return checkVersion.getDataRoot().getString(jsonPropName_desc);
        }catch(JSONException e){
            return "";
        }
    }

    /**
     * An empty string here is still passed on to downLoadFile when the field is missing.
     */
    public static String getUpdateURL() {
        try{
            return checkVersion.getDataRoot().getString(jsonPropName_url);
        }catch(JSONException e){
            return "";
        }
    }

    public static boolean isUpdate(){
        // Both tests are needed. With server 12 and installed 10 the result is true; with a
        // missing field (-1) it is false. With a failed package lookup (installed 0) and server 5
        // it is true.
        if( (getNewVersion() > 0) && (getNewVersion() > appVersion) ){
            return true;
        }else{
            return false;
        }
    }

    static void downLoadFile(final Context context,final String url){
        Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        // Without mounted external storage there is nowhere to save the file, so the address is
        // opened with ACTION_VIEW instead.
        if(isSDPresent == false){
            Uri uri = Uri.parse(url);
            Intent in = new Intent(Intent.ACTION_VIEW,uri);
            context.startActivity(in);
        }else{
            final ProgressDialog pd;    //进度条对话框
            pd = new ProgressDialog(context);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage(context.getText(R.string.update_loading));
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // Network I/O cannot run on the main thread on Android, so the download happens on a
            // separate thread while the dialog stays visible.
            new Thread() {
                @Override
                public void run() {

                    try {
                        File file = getFileFromServer(url, pd);
                        // Waits three seconds with the progress dialog still up before launching
                        // the installer.
                        sleep(3000);
                        installApk(context,file);
                        pd.dismiss(); //结束掉进度条对话框
                    } catch (Exception e) {
                        pd.dismiss();
                        e.printStackTrace();
                    }
                }}.start();
        }

    }
    /*安装apk文件*/
    protected static void installApk(Context context, File file) {
        // A null or mismatched file silently skips installation; a null file comes from storage
        // being unmounted mid-check.
        if (!isSignedAsInstalledApp(context, file)) {
            return;
        }
        Intent intent = new Intent();
//执行动作
        intent.setAction(Intent.ACTION_VIEW);
//执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private static boolean isSignedAsInstalledApp(Context context, File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo installed = manager.getPackageInfo(
                    "com.briririx.takeauto", PackageManager.GET_SIGNATURES);
            // Reads the package name and signatures straight from the downloaded archive without
            // installing it; a null result means the file is not a readable package.
            PackageInfo archive = manager.getPackageArchiveInfo(
                    file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !installed.packageName.equals(archive.packageName)) {
                return false;
            }
            Signature[] expected = installed.signatures;
            Signature[] actual = archive.signatures;
            // Arrays.equals compares the signatures in order, element by element. An installed app
            // with no signatures is rejected outright, so an empty array can never match an empty
            // array.
            return expected != null && expected.length > 0 && Arrays.equals(expected, actual);
        } catch (Exception e) {
            return false;
        }
    }
    /*
    *  从服务器中下载APK
    */

    protected  static File getFileFromServer(String path, ProgressDialog pd) throws Exception{
//如果相等的话,表示当前的sdcard挂载在手机上并且是可用的
        if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            URL url = new URL(path);
           HttpURLConnection conn =  (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
//获取到文件的大小
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            // Always the same name in the storage root, so each download overwrites the previous
            // one.
            File file = new File(android.os.Environment.getExternalStorageDirectory(), filename);
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len ;
            int total=0;
            // Copies in 1024-byte chunks and reports the running total. For reads of 1024, 1024
            // and 500 bytes, the progress goes to 1024, 2048, then 2548.
            while((len =bis.read(buffer))!=-1){
                fos.write(buffer, 0, len);
                total+= len;
//获取当前下载量
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        }
        else{
            // Storage can become unavailable after downLoadFile's own check; the resulting null is
            // rejected by installApk.
            return null;
        }
    }
    private static final String filename ="cheye.apk";
    /**
     * 判断当前是否已连接WIFI
     * @param context
     * @return boolean
     */
    public static boolean isWifiConnected(Context context) {

        // Reports only the Wi-Fi network's connection state, so any other link counts as not Wi-Fi
        // and triggers the data warning.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = cm
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }

}
