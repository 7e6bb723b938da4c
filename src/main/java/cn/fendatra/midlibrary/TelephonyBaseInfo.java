/*
 * Caches the SIM's country ISO code, line number, device ID and SIM serial in static fields, and
 * builds a map keyed by the second comma-separated field of each CountryCodes resource entry, with
 * the first field as its value. readTelephonyBaseInfo must run before
 * getTelephonyNum_NoneCountryIso, which uses these fields to cut a leading dialing prefix from the
 * cached number.
 */
package cn.fendatra.midlibrary;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.briririx.takeauto.R;

import java.util.HashMap;

public class TelephonyBaseInfo {

	public static String TelNumber;
	public static String TelCountryIso;
	public static String TelImei;
	public static String TelSimSerialNumber;

	public static HashMap<String, String> TelCountryIsoList;

	public static void readTelephonyBaseInfo(Context context) {
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null ISO code throws here, and the empty catch leaves this and every field below
			// as it was.
			TelCountryIso = telManager.getSimCountryIso().toUpperCase();
			TelNumber = telManager.getLine1Number();
			TelImei = telManager.getDeviceId();
			TelSimSerialNumber = telManager.getSimSerialNumber();

			TelCountryIsoList = new HashMap<String, String>();
			String[] tmpCountryList = context.getResources().getStringArray(
					R.array.CountryCodes);
			for (int i = 0; i < tmpCountryList.length; i++) {
				// An entry with no comma throws at index 1, which ends the loop and leaves the
				// remaining entries out of the map.
				String[] TmpCountry = tmpCountryList[i].split(",");
				TelCountryIsoList.put(TmpCountry[1], TmpCountry[0]);
			}
		} catch (Exception e) {
		}
	}
	
	public static String getTelephonyNum_NoneCountryIso(){
		String strResultTelNum = "";
		if(TelNumber != null){
			strResultTelNum = TelNumber;
			String strCountryNum = "+";
			// If TelCountryIsoList was not built or has no entry for the ISO, only a leading "+"
			// is stripped. With a stored value of 86, "+8613800000000" becomes "13800000000".
			if(TelCountryIsoList != null && TelCountryIsoList.containsKey(TelCountryIso)){
				strCountryNum += TelCountryIsoList.get(TelCountryIso);
			}
			// With TelCountryIso null the number comes back unchanged; the length check keeps
			// substring in range when the number is shorter than the prefix.
			if(TelCountryIso != null && TelNumber.length() >= strCountryNum.length()){
				if(TelNumber.substring(0, strCountryNum.length()).equalsIgnoreCase(strCountryNum)){
					strResultTelNum = TelNumber.substring(strCountryNum.length());
				}
			}
		}
		
		return strResultTelNum;
	}
}
