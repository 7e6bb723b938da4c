/*
 * Static helpers for the app's screens: they format durations, distances and dates, pick a city
 * key, build Universal Image Loader display options, encode bitmaps and derive thumbnail URLs.
 * Each method works only on its arguments and the clock. The exception is initAppBaseClass, which
 * hands the context to TelephonyBaseInfo.
 */
package com.briririx.takeauto.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.TextView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanCityCodeItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Common {

	public static void initAppBaseClass(Context context) {
		// 初始化系统基础信息
		TelephonyBaseInfo.readTelephonyBaseInfo(context);
	}

	// 显示毒身视图
	public static void getDuShenTimeView(long lngTime, TextView textViewHour, TextView textViewHourUnit) {
		// Splits milliseconds into whole hours, minutes and seconds; for example, 3,723,000 ms
		// gives 1 h 2 min 3 s.
		long intHours = (long) (lngTime / (60 * 60 * 1000));
		lngTime = (long) (lngTime - intHours * 60 * 60 * 1000);
		long intM = (long) (lngTime / (60 * 1000));
		lngTime = (long) (lngTime - intM * 60 * 1000);
		long intS = (long) (lngTime / 1000);

		String strResult = "";
		// With hours, the text is hours:minutes and the seconds are dropped, giving "1:02" with
		// the hour unit. Without hours, it is minutes:seconds, so 125,000 ms gives "2:05" with the
		// minute unit.
		if (intHours > 0) {

			strResult = strResult + String.valueOf(intHours) + ":";

			if (String.valueOf(intM).length() == 1) {
				strResult = strResult + "0";
			}
			strResult = strResult + String.valueOf(intM);
			textViewHourUnit.setText(R.string.unit_time_hour);
		} else {

			strResult = strResult + String.valueOf(intM) + ":";

			if (String.valueOf(intS).length() == 1) {
				strResult = strResult + "0";
			}
			strResult = strResult + String.valueOf(intS);
			textViewHourUnit.setText(R.string.unit_time_minute);
		}
		textViewHour.setText(strResult);
	}

	// 获取距离格式化字符串
	public static String getDistanceString(long intDistance) {
		String strResult = "";
		// Up to 900 m, the distance rounds up to the next hundred: 250 gives "300米" and 0 gives
		// "0米".
		if (intDistance <= 900) {
			long intTmpNum = intDistance % 100;
			long intTmpDistance = (long) (intDistance / 100);
			if (intTmpNum > 0) {
				intTmpDistance = (long) (intTmpDistance + 1);
			}
			strResult = String.valueOf(intTmpDistance * 100) + "米";
		} else if (intDistance <= 1000000) {
			// Rounds up to whole kilometres: 1,500 gives "2千米" and 3,000 gives "3千米".
			long intTmpNum = intDistance % 1000;
			long intTmpDistance = (long) (intDistance / 1000);
			if (intTmpNum > 0) {
				intTmpDistance = (long) (intTmpDistance + 1);
			}
			// Only 901 to 999 m reach this branch, so 950 gives (0 + 9.5) / 10 = "0.95千米"; 1000
			// gives "1千米".
			if ((intTmpDistance < 2) && (intTmpNum > 100)) {
				strResult = String.valueOf(((intTmpDistance - 1) * 10 + intTmpNum / 100.0) / 10.0) + "千米";
			} else {
				strResult = String.valueOf(intTmpDistance) + "千米";
			}
		} else {
			// Covers any distance above 1,000,000 m.
			strResult = "1000+千米";
		}
		return strResult;
	}

	// 获取当前日期字符串,格式为(yyyy-MM-dd)
	public static String getShortDateString(Date curDate) {
		SimpleDateFormat objDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return objDateFormat.format(curDate);
	}

	// 获取当前日期字符串,格式为(yyyy-MM-dd HH:mm)
	public static String getLongDateString(Date curDate) {
		SimpleDateFormat objDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return objDateFormat.format(curDate);
	}

	// 获取六位数的城市编号(传入城市信息返回六位的城市编号)
	public static String getKeyOfBeanCityCodeItem(BeanCityCodeItem cityItem) {
		String strResult = "";
		// A status-1 item that has a parent reports its parent's key; every other item reports its
		// own key.
		if ((cityItem.getStatus() == 1) && (cityItem.getParentItem() != null)) {
			strResult = cityItem.getParentItem().getKey();
		} else {
			strResult = cityItem.getKey();
		}
		return strResult;
	}

	/**
	 * One drawable serves for loading, empty URI and failure. Images are cached in memory and on
	 * disk and decoded as RGB_565 at two bytes per pixel.
	 */
	public static DisplayImageOptions getDefaultImageOptions(int intResID) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(intResID)
				.showImageForEmptyUri(intResID)
				.showImageOnFail(intResID)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * Also scales the image exactly and rounds its corners with the given radius in pixels.
	 */
	public static DisplayImageOptions getDefaultImageOptions(int intResID, int intCornerSize) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(intResID)
				.showImageForEmptyUri(intResID)
				.showImageOnFail(intResID)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				// 剪切圆角的图片
				.displayer(new RoundedBitmapDisplayer(intCornerSize))
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	// 将bitmap转为byte[]
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens after compress has written the bytes, so the returned array is
		// unaffected.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 统一生成交易编号
	private static String buildTransaction(final String type) {
		// Returns the current time in milliseconds as text, prefixed by type when type is not
		// null.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	public static String getImageUrlForSmall(String imageUrl) {
		// Null or empty input is returned unchanged. Otherwise "144.jpg" is appended, so "a/b_"
		// becomes "a/b_144.jpg".
		if ((imageUrl == null)||(TextUtils.isEmpty(imageUrl))) {
			return imageUrl;
		}
		imageUrl=imageUrl+"144.jpg";
		return imageUrl;
	}

	/**
	 * Public and not final, so any code can reassign it at runtime.
	 */
	public static String AppPackageName = "com.briririx.takeauto";
}
