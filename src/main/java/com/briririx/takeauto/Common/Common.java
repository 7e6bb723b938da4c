/*
 * Static helpers for display text and image handling: a duration split into two text views, a
 * distance in metres rounded into display text, date strings, image-loader display options,
 * bitmap-to-PNG bytes and a city item's lookup key. The methods keep no state of their own.
 * initAppBaseClass only fills TelephonyBaseInfo's static fields, so it should run before those
 * fields are read.
 */
package com.briririx.takeauto.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.TextView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.jsonbean.BeanCityCodeItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 * 
 * @ClassName: Common 
 * @Description: App公共方法
 *  
 */
public class Common 
{
	public static String AppPackageName = "com.briririx.takeauto";
	
	/**初始化应用程序模块
	 * @param context
	 */
	public static void initAppBaseClass(final Context context)
	{
		TelephonyBaseInfo.readTelephonyBaseInfo(context);
	}

	/**获取样式面板上渡神时间的格式。
	 * @param lngTime 渡神时间毫秒数
	 * @param textViewHour 渡神时间hour/minte展现的textview控件
	 * @param textViewHourUnit 渡神时间hour/minte单位展现的textview控件
	 */
	public static void getDuShenTimeView(final long lngTime,TextView textViewHour,TextView textViewHourUnit)
	{
		// Integer division splits the milliseconds: 3,725,000 ms gives 1 h, leaving 125,000 ms,
		// which gives 2 min and 5 s.
		long intHours = lngTime / 3600000;
		long lngRemain = lngTime - intHours * 3600000;
		long intM = lngRemain / 60000;
		lngRemain = lngRemain - intM * 60000;
		long intS = lngRemain / 1000;

		String strResult = "";
		// With at least one hour it shows hours:minutes and drops the seconds ("1:02" above, with
		// the hour unit). Otherwise it shows minutes:seconds, so 125,000 ms shows "2:05" with the
		// minute unit. Only the second field is zero-padded.
		if (intHours > 0)
		{
			strResult = String.valueOf(intHours) + ":";
			if (String.valueOf(intM).length() == 1)
			{
				strResult += "0";
			}
			strResult += String.valueOf(intM);
			
			textViewHourUnit.setText(R.string.unit_time_hour);
		} else {
			strResult = String.valueOf(intM) + ":";
			if (String.valueOf(intS).length() == 1)
			{
				strResult += "0";
			}
			strResult += String.valueOf(intS);
			
			textViewHourUnit.setText(R.string.unit_time_minute);
		}

		textViewHour.setText(strResult);
	}
	
	
	/**
	 * @param intDistance 距离（米）
	 * @return 距离的展现文字
	 */
	public static String getDistanceString(final long intDistance)
	{
		String strResult = "";
		long lngTmpDistance = 0;
		long lngTmpNum = 0;
		// Rounds up to the next 100 m: 250 gives 3 hundreds, so "300米", and 0 gives "0米".
		if (intDistance <= 900) // 小于900米的距离，按照100米的分段计算, 向上取整（1~99米以100米计算）
		{
			lngTmpNum = intDistance % 100;
			lngTmpDistance = intDistance / 100;
			if (lngTmpNum > 0)
				lngTmpDistance += 1;
			
			strResult = String.valueOf(lngTmpDistance * 100) + "米";
		} else if (intDistance <= 1000000) // 小于1000千米的采用千米计算，向上取整(1米~999米以1千米计算）
		{
			// Rounds up to whole kilometres: 1050 m has remainder 50, giving 1 + 1 = "2千米", while
			// exactly 1000 m gives "1千米".
			lngTmpNum = intDistance % 1000;
			lngTmpDistance = intDistance / 1000;
			if (lngTmpNum > 0)
				lngTmpDistance += 1;
			
			// Only 901 to 999 m both round to 1 km and have a remainder over 100, and they show a
			// fraction instead: 950 gives (0 * 10 + 9.5) / 10 = "0.95千米".
			if (lngTmpDistance < 2 && lngTmpNum > 100){
				double dblTmpDistance  = ((double)((intDistance / 1000) * 10 + lngTmpNum / 100.0)) / (double)10;
				strResult = String.valueOf(dblTmpDistance) + "千米";
			} else {
				strResult = String.valueOf(lngTmpDistance) + "千米";
			}
		} else {
			// 大于1000km
			strResult = "1000+" + "千米";
		}
		
		return strResult;
	}
		
	/** 得到yyyy-MM-dd格式的日期字符串
	 * @param curDate
	 * @return
	 */
	public static String getShortDateString(final Date curDate)
	{
		SimpleDateFormat objDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return objDateFormat.format(curDate);
	}
	
	/** 得到yyyy-MM-dd HH:mm格式的日期字符串
	 * @param curDate
	 * @return
	 */
	public static String getLongDateString(final Date curDate)
	{
		SimpleDateFormat objDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return objDateFormat.format(curDate);
	}	
	
	/**得到小尺寸展现图片地址
	 * @param imageUrl
	 * @return
	 */
	public static String getImageUrlForSmall(final String imageUrl)
	{
		// Null and empty URLs come back unchanged; any other URL gets "144.jpg" appended as plain
		// text.
		if (imageUrl == null || TextUtils.isEmpty(imageUrl))
		{
			return imageUrl;
		}else {
			return imageUrl + "144.jpg";
		}
	}
	
	/** 获取geocoding json数据当中地区的定位key码
	 * @param cityItem
	 * @return
	 */
	public static String getKeyOfBeanCityCodeItem(final BeanCityCodeItem cityItem)
	{
		// Status 1 with a parent present uses the parent's key; any other case uses the item's own
		// key. cityItem must not be null.
		if (cityItem.getStatus() == 1 && cityItem.getParentItem() != null)
		{
			return cityItem.getParentItem().getKey();
		}else {
			return cityItem.getKey();
		}
	}
	
	/**获取默认的加载图片
	 * @param intResID
	 * @return
	 */
	public static DisplayImageOptions getDefaultImageOptions(final int intResID)
	{
		// One resource serves as the loading, empty-URI and failure placeholder. RGB_565 stores
		// two bytes per pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(intResID)
			.showImageForEmptyUri(intResID)
			.showImageOnFail(intResID)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		return options;
	}	

	/**获取默认行添加角度的加载图片
	 * @param intResID
	 * @return
	 */
	public static DisplayImageOptions getDefaultImageOptions(final int intResID,final int intCornerSize)
	{
		// Same as the overload above, plus exact scaling to the target view and corners rounded by
		// intCornerSize.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(intResID)
			.showImageForEmptyUri(intResID)
			.showImageOnFail(intResID)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new RoundedBitmapDisplayer(intCornerSize)) 			
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		return options;
	}	
	
	/**把bitmap转为byte数组
	 * @param bmp 加载的图片bitmap
	 * @param needRecycle 是否需要释放bmp资源
	 * @return
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,final boolean needRecycle)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG ignores the quality value. Recycling comes only after compress has written every
		// byte, so the returned array stays valid. When needRecycle is true, bmp must not be used
		// afterward.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle)
		{
			bmp.recycle();
		}
		
		byte[] result = output.toByteArray();
		try{
			output.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}	
	
	/**生成交易流水序列号
	 * @param type 类别
	 * @return
	 */
	private static String buildTransaction(final String type) {
		// Returns the type followed by the current milliseconds, or the time alone for a null
		// type; calls within one millisecond return equal strings.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + String.valueOf(System.currentTimeMillis());
	}		
	
}
