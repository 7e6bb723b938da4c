/*
 * Reads the SIM's phone number, country ISO code and identifiers into static fields, and uses them
 * to strip the dialing prefix from the local number. readTelephonyBaseInfo must run first. It also
 * builds a map from country ISO code to dialing code out of the CountryCodes string array, which
 * getTelephonyNum_NoneCountryIso then consults.
 */
package com.briririx.takeauto.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.briririx.takeauto.R;

import java.util.HashMap;

public class TelephonyBaseInfo {
	
	public static String TelNumber;
	
	public static String TelCountryIso;
	public static HashMap<String, String> TelCountryIsoList;
	
	public static String TelImei;
	public static String TelSimSerialNumber;
	
	public static void readTelephonyBaseInfo(Context mContext){
		// An exception at any step ends the read and leaves the fields set so far in place, so the
		// map may stay null.
		try{
			final TelephonyManager telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			
			TelCountryIso = telManager.getSimCountryIso().toUpperCase();
			TelNumber = telManager.getLine1Number();
			TelImei = telManager.getDeviceId();
			TelSimSerialNumber = telManager.getSimSerialNumber();
			
			TelCountryIsoList = new HashMap<String, String>();
			final String[] tmpCountryList = mContext.getResources().getStringArray(R.array.CountryCodes);
			for(int i = 0; i < tmpCountryList.length; i++){
				String[] TmpCountry = tmpCountryList[i].split(",");
				// Each entry is split on commas, with index 1 as the key and index 0 as the value,
				// so an entry "86,CN" maps CN to 86; an entry without a comma throws and ends the
				// loop.
				TelCountryIsoList.put(TmpCountry[1], TmpCountry[0]);
			}
		}catch(Exception exce){
			
		}
	}
	
	/**
	 * 函数说明：获取本地TelNumber，不带国家码;
	 * @return 返回类型
	 */
	public static String getTelephonyNum_NoneCountryIso(){
		String strResultTelNum = ""; 
		
		if(TelNumber != null){
			strResultTelNum = TelNumber;
			
			String strCountryNum = "+";
			// If the ISO code is unknown the prefix stays "+", so only a leading plus is removed;
			// the prefix comparison ignores case.
			if(TelCountryIsoList != null && TelCountryIsoList.containsKey(TelCountryIso)){
				strCountryNum += TelCountryIsoList.get(TelCountryIso);
			}
			if(TelCountryIso != null){
				if(TelNumber.regionMatches(true, 0, strCountryNum, 0, strCountryNum.length())){
					strResultTelNum = TelNumber.substring(strCountryNum.length());
				}
			}
		}
		
		return strResultTelNum;
	}
}
