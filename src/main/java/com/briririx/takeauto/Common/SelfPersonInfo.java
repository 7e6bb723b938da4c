/*
 * Static store of the signed-in user's data and device identity. setPersonInfoFromJsonData saves
 * the whole response to preferences, parses its "data" object into the shared userEO and writes it
 * to the database. getPersonInfoJsonData later restores userEO from those preferences, but only
 * while it is still null. The push client ID and the device UUID are computed when the class
 * loads, so MyApplication's instance must exist first.
 */
package com.briririx.takeauto.Common;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.fendatra.midlibrary.CommonBase;

import com.alibaba.fastjson.JSON;
import com.briririx.takeauto.R;
import com.briririx.takeauto.database.DBManager;
import com.briririx.takeauto.jsonbean.BeanUserEO;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/** 
 * 
 * @ClassName: SelfPersonInfo 
 * @Description: 自己的个人信息类
 *  
 */
public class SelfPersonInfo 
{
	public final static String JSON_Header_DataList = "dataList";
	public final static String JSON_Header_DataObject = "data";

	public final static String PersonHistoryKey = "userHistoryDataKey";
	public final static String Key_PushClientID = "Key_Push_ClientID"; // 推送客户端ID
	/**
	 * Filled from preferences at class load; savePushClientID keeps it in step with the stored
	 * value.
	 */
	public  static String PersonUserClientID = readPushClientID(MyApplication.getInstance());	// 推送客户端ID
	public  static String PersonIMEI = getAndroidDeviceID();

	private static BeanUserEO userEO; //当前用户的数据结构

	/**
	 * 记录机器的推送ID
	 * 
	 * @param context
	 * @param clientId
	 */
	public static void savePushClientID(final Context context,final String clientId)
	{
		CommonBase.setValueInPrefences(context, Key_PushClientID, clientId);
		PersonUserClientID = clientId;
	}

	/**
	 * 获取机器的推送ID，推送ID存储在shared共享区域上
	 * @param context
	 * @return
	 */
	public static String readPushClientID(final Context context)
	{
		PersonUserClientID = CommonBase.getValueStringInPrefences(context, Key_PushClientID);
		return PersonUserClientID;
	}	
	
	
	/**
	 * @return 返回当前用户实体对象
	 */
	public static BeanUserEO PersonUserEO()
	{
		return userEO;
	}

	/** 设置用户的个人信息数据
	 * @param context
	 * @param jsonData 个人信息通过json字符串来传递
	 */
	public static void setPersonInfoFromJsonData(final Context context,final JSONObject jsonData)
	{
		// Any failure, such as a missing "data" object, is swallowed. userEO then keeps its old
		// value even though the preferences were already overwritten.
		try {
			// 保存登录的json对象，以便于读取
			CommonBase.saveJSONObjectInPrefences(context, PersonHistoryKey, jsonData);
			JSONObject jsonPeronData = jsonData.getJSONObject(JSON_Header_DataObject);
			String strJson = jsonPeronData.toString();
			userEO = JSON.parseObject(strJson, BeanUserEO.class);
			
			// 保存到数据库
			DBManager.saveUserData(userEO);
		}
		catch (Exception e) {
		}
	}


	/**
	 * 个人信息历史数据的加载
	 */
	public static void getPersonInfoJsonData()
	{
		try {
			if (userEO == null)
			{
				JSONObject jsonData = CommonBase.loadJSONObjectInPrefences(MyApplication.getInstance(),SelfPersonInfo.PersonHistoryKey); 
				String strJson = jsonData.getJSONObject(JSON_Header_DataObject).toString();
				userEO = JSON.parseObject(strJson, BeanUserEO.class);	
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/**输出得到年龄，注意输入参数必须是年份+月份构成，没有月份的时候为虚构月份
	 * @param context
	 * @param paramTime 出生年月(年+月)
	 * @return
	 */
	public static String getPersonAgeNumber(final Context context, long paramTime) 
	{
		// Counts yearly steps from the birth time that do not pass now, then subtracts one. Born
		// 30 years and 2 months ago gives 31 steps (offsets 0 to 30), so the age is 30. A future
		// time gives 0, and a time of 0 returns the "empty" text.
		if (paramTime != 0) 
		{
			Date currentTime = new Date();//获取当前时间
			Date beginTime = new Date(paramTime);
			Calendar cCurrentTime = Calendar.getInstance();
			cCurrentTime.setTime(currentTime);
			Calendar cBeginTime = Calendar.getInstance();
			cBeginTime.setTime(beginTime);
			int intResult = 0;
			while (!cBeginTime.after(cCurrentTime))
			{
				intResult ++;
				cBeginTime.add(Calendar.YEAR, 1);
			}  
			if (intResult > 0)
				intResult -= 1;
			
            return String.valueOf(intResult);
		}else {
			return context.getResources().getString(R.string.selfpersoninfo_info_isempty);
		}
	}	

	
	/** 得到一个机器独立性设备ID,pad可以无法使用IMEI取值的情况，所以我们自行扩展此方法
	 * @return
	 */
	public static String getAndroidDeviceID()
	{
		Context context = MyApplication.getInstance();
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Concatenation turns a null ID into the text "null", so hashCode never runs on null. The
		// Android ID hash forms the UUID's high half. The device ID hash, shifted into the top 32
		// bits and combined with the SIM serial hash, forms the low half.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		return deviceId;
	}	

	
	/**
	 * 获取当前用户的性别
	 * 
	 * @param context
	 * @param intSex
	 * @return
	 */
	public static String getfPersonSexName(final Context context,final int intSex)
	{
		// 0 maps to the boy string; every other value maps to the girl string.
		return (intSex == 0) ? context.getResources().getString(R.string.sex_boy) : context.getResources().getString(R.string.sex_girl);
		
	}
	
}
