/*
 * Caches SIM and phone details in static fields, plus a map from country ISO code to dialling
 * code, all filled by readTelephonyBaseInfo. getTelephonyNum_NoneCountryIso then uses them to
 * strip the country prefix from the line number.
 */
package com.briririx.takeauto.Common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.briririx.takeauto.R;

import java.util.HashMap;

/** 
 * 
 * @ClassName: TelephonyBaseInfo 
 * @Description: 直接获取手机状态信息
 *  
 */
public class TelephonyBaseInfo 
{
	//获取手机号码，注意：对于CDMA手机来说如果用户没有插入SIM卡的话会获取到序列id的后10位。
	public static String TelNumber; 
	public static String TelCountryIso; 
	public static String TelImei; // 获取手机IMEI编码
	public static String TelSimSerialNumber;  // 获取SIM卡序列号
	public static HashMap<String ,String > TelCountryIsoList; // 国家码与国家对应数组
	
	
	public static void readTelephonyBaseInfo(final Context context)
	{
		try {
			TelephonyManager telManager = (TelephonyManager)  context.getSystemService(Context.TELEPHONY_SERVICE); 
			TelCountryIso = telManager.getSimCountryIso().toUpperCase(); // 国家编码取值一定要注意为小写
			TelNumber =  telManager.getLine1Number(); 
	        TelImei = telManager.getDeviceId(); 
	        TelSimSerialNumber = telManager.getSimSerialNumber(); 
	        
	        //获取国家代码对应的项目
	        TelCountryIsoList = new HashMap<String,String>();
	        String[] tmpCountryList = context.getResources().getStringArray(R.array.CountryCodes);
	        for (int i=0; i <tmpCountryList.length; i++)
	        {
	        	// Each resource entry is split on commas. Field 1, matched against the upper-cased
	        	// SIM country, becomes the key. Field 0, placed after "+", becomes the value.
	        	String[] TmpCountry = tmpCountryList[i].split(",");
	        	TelCountryIsoList.put(TmpCountry[1], TmpCountry[0]);
	        }
		}catch(Exception e){
		}
	}
	
	
	/** 得到手机号码，但是去除掉国别号码
	 * @return
	 */
	public static String getTelephonyNum_NoneCountryIso()
	{
		String strResultTelNum = "";
		if (TelNumber != null)
		{
			strResultTelNum = TelNumber;
			String strCountryNum = "+";
			// With a mapped value "1", the number "+12345" becomes "2345". An unmapped country
			// leaves the prefix as just "+", so only a leading "+" is dropped.
			if (TelCountryIsoList.containsKey(TelCountryIso))
			{
				strCountryNum += TelCountryIsoList.get(TelCountryIso);
			}
			
			if (TelCountryIso != null && TelNumber.length() >= strCountryNum.length()
				&& TelNumber.substring(0, strCountryNum.length()).equalsIgnoreCase(strCountryNum))
			{
				strResultTelNum = TelNumber.substring(strCountryNum.length());
			}
		}
		return strResultTelNum;
	}
	

}
