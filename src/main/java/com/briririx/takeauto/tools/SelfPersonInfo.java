/*
 * Keeps the signed-in user's profile and device identity in static state backed by
 * SharedPreferences. Login JSON enters through setPersonInfoFromJsonData, which caches the whole
 * response, builds a BeanUserEO from its "data" object, and stores it both through DBManager and
 * as a Java-serialized object, hex-encoded into the "userEO" preferences file. PersonUserEO later
 * restores that object lazily, while getPersonInfoJsonData can rebuild it from the cached JSON
 * instead. The hex helpers pair with saveObject and readObject, and the remaining methods format
 * age, sex and a device UUID for display.
 */
package com.briririx.takeauto.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.fendatra.midlibrary.CommonBase;

import com.alibaba.fastjson.JSON;
import com.briririx.takeauto.MyApplication;
import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanUserEO;
import com.briririx.takeauto.database.DBManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/*

 * 个人信息类(1,获取本机人员基本信息
 * 			2,设置个人基本信息)
 * 该类不需要实例化；
 **/
public class SelfPersonInfo {

	public static final String FILENAME = "userEO";
	public static final String Key_PushClientID = "Key_Push_ClientID";
	/**
	 * Set while the class loads, so MyApplication.getInstance() must already return a context by
	 * then; savePushClientID and readPushClientID both overwrite it later.
	 */
	public static String PersonUserClientID = readPushClientID(MyApplication.getInstance());// 该用户在推送服务器上绑定的clientID
	/**
	 * Computed once, at class load, from getAndroidDeviceID.
	 */
	public static String PersonIMEI = getAndroidDeviceID();
	public static final String PersonHistoryKey = "userHistoryDataKey";
	public static final String JSON_Header_DataList = "dataList";
	public static final String JSON_Header_DataObject = "data";

	/**
	 * Process-wide cache of the current user, filled by setUserEO or lazily by PersonUserEO; it
	 * stays null until one of those succeeds.
	 */
	private static BeanUserEO userEO;

	public static void savePushClientID(Context mContext, String clientId) {// 存储推送生成的clientID
		CommonBase.setValueInPrefences(mContext, Key_PushClientID, clientId);
		// Keeps the in-memory copy in step with the stored value, so readers of the field need not
		// go back to preferences.
		PersonUserClientID = clientId;
	}

	public static String readPushClientID(Context mContext) {// 读取推送clientID
		PersonUserClientID = CommonBase.getValueStringInPrefences(mContext, Key_PushClientID);
		return PersonUserClientID;
	}

	/**
	 * 函数说明：获取本机人员基本信息
	 * 
	 * @return BeanUserEO 返回类型
	 */
	public static BeanUserEO PersonUserEO() {
		// Lazy restore: only a call made while the cache is null reads the serialized object, and
		// a missing or unreadable entry leaves the cache null, so the next call tries again.
		if (userEO == null) {
			if (MyApplication.getInstance().getApplicationContext().getSharedPreferences(FILENAME, Context.MODE_PRIVATE) != null) {
				// The file name doubles as the entry key, matching what setPersonInfoFromJsonData
				// passes to saveObject.
				userEO = (BeanUserEO) readObject(MyApplication.getInstance().getApplicationContext(), FILENAME);
			}
		}
		return userEO;
	}

	/**
	 * 缓存人员jsonData数据，并由其中的data初始化人员对象；
	 * */
	public static void setPersonInfoFromJsonData(Context mContext, JSONObject responseJson) {// 初始化人员数据
		try {
			// The raw response is cached first, so getPersonInfoJsonData can still rebuild the
			// user if a later step throws.
			CommonBase.saveJSONObjectInPrefences(mContext, PersonHistoryKey, responseJson);

			final JSONObject jsonPeronData = responseJson.getJSONObject(JSON_Header_DataObject);
			final String strJson = jsonPeronData.toString();
			// Must run before the two saves, which read the userEO field that setUserEO fills; an
			// exception at any step stops the remaining steps without reaching the caller.
			setUserEO(JSON.parseObject(strJson, BeanUserEO.class));
			DBManager.saveUserData(userEO);
			SelfPersonInfo.saveObject(mContext, FILENAME, userEO);
		} catch (Exception exception) {
		}
	}
	
	private static void setUserEO(BeanUserEO user){
		userEO = user;
		// initPurview runs on every newly assigned user, so both load paths yield a user whose
		// purview is already set up.
		userEO.initPurview();
	}

	public static void getPersonInfoJsonData() {
		try {
			// Does nothing when a user is already cached, and unlike setPersonInfoFromJsonData it
			// writes nothing back to the database or to the userEO file.
			if (userEO == null) {
				final JSONObject jsonData = CommonBase.loadJSONObjectInPrefences(MyApplication.getInstance(), PersonHistoryKey);
				final String strJson = jsonData.getJSONObject(JSON_Header_DataObject).toString();
				setUserEO(JSON.parseObject(strJson, BeanUserEO.class));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * 获取人员年龄
	 * 
	 * @param mContext
	 *            android上下文;
	 * 
	 * @param paramTime
	 *            出生日期的long值
	 * 
	 * 
	 * @return String 返回类型
	 */
	public static String getPersonAgeNumber(Context mContext, long paramTime) {
		String StrResult = "";
		int intResult = 0;
		// Zero is treated as no birth date and yields the localized empty-info text instead of a
		// number.
		if (paramTime != 0) {
			Date currentTime = new Date();
			Date beginTime = new Date();

			beginTime.setTime(paramTime);

			Calendar cCurrentTime = Calendar.getInstance();
			cCurrentTime.setTime(currentTime);

			Calendar cBeginTime = Calendar.getInstance();
			cBeginTime.setTime(beginTime);

			// Counts the yearly steps from the birth time that stay at or before now, then drops
			// one because the birth year itself was counted. For example, a birth time thirty
			// years and one day ago passes at +0 through +30 years, giving 31, and minus one gives
			// 30; a future birth time never enters the loop and yields 0.
			while (!cBeginTime.after(cCurrentTime)) {
				intResult++;// 获得用户岁数
				cBeginTime.add(Calendar.YEAR, 1);
			}

			if (intResult > 0) {
				intResult = intResult - 1;
			}
			StrResult = String.valueOf(intResult);// 返回岁
		} else {
			StrResult = mContext.getResources().getString(R.string.selfpersoninfo_info_isempty);
		}
		return StrResult;
	}

	/**
	 * 获取人员机器号码
	 * 
	 * @return String 返回类型
	 */
	public static String getAndroidDeviceID() {
		Context context = MyApplication.getInstance();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		// String concatenation turns a null result into the text "null", so the hashCode calls
		// below never see null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// The ANDROID_ID hash fills the high 64 bits, and the low 64 bits combine by OR the
		// device-id hash shifted into the upper half with the SIM-serial hash, so the same three
		// inputs always give the same UUID.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		return deviceId;
	}

	/**
	 * 获取人员性别
	 * 
	 * @return String 返回类型
	 */
	public static String getfPersonSexName(Context mContext, int intSex) {
		String strResult = "";

		// Only 0 maps to sex_boy; every other value, including unexpected codes, maps to sex_girl.
		if (intSex == 0) {
			strResult = mContext.getResources().getString(R.string.sex_boy);
		} else {
			strResult = mContext.getResources().getString(R.string.sex_girl);
		}
		return strResult;
	}

	// 实现对象的持久化存储
	public static void saveObject(Context mContext, String key, Object obj) {
		// Always writes into the "userEO" preferences file whatever the key is; key only names the
		// entry inside that file.
		try {
			// 保存对象
			SharedPreferences.Editor sharedata = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit();
			// 先将序列化结果写到byte缓存中，其实就分配一个内存空间
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(bos);
			// 将对象序列化写入byte缓存
			os.writeObject(obj);
			// 将序列化的数据转为16进制保存
			String bytesToHexString = bytesToHexString(bos.toByteArray());
			// 保存该16进制数组
			sharedata.putString(key, bytesToHexString);
			// commit writes synchronously before returning, so a readObject call made right after
			// sees the new value.
			sharedata.commit();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("", "保存obj失败");
		}
	}

	/**
	 * 
	 * 将返回的 字节数组 ，转换成，十六进制数 的字符串形式
	 */
	public static String bytesToHexString(byte[] bArray) {
		if (bArray == null) {
			return null;
		}
		if (bArray.length == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer(bArray.length);

		String sTemp;
		for (int i = 0; i < bArray.length; i++) {
			// Masking with 0xFF turns a negative byte into 0..255 before formatting, and
			// single-digit results get a leading 0. For example, byte -1 becomes "FF" and byte 10
			// becomes "0A", so every byte takes exactly two uppercase characters, which
			// StringToBytes relies on.
			sTemp = Integer.toHexString(0xFF & bArray[i]);
			if (sTemp.length() < 2)
				sb.append(0);
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 获取保存的Object对象
	 * */
	public static Object readObject(Context mContext, String key) {
		Object obj = null;
		try {
			SharedPreferences sharedata = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
			// Returns null when the entry is absent or empty, or when deserialization fails with
			// one of the caught exceptions; callers must cast the result and handle null.
			if (sharedata.contains(key)) {
				String string = sharedata.getString(key, "");
				if (TextUtils.isEmpty(string)) {
					return null;
				} else {
					// 将16进制的数据转为数组，准备反序列化
					byte[] stringToBytes = StringToBytes(string);
					ByteArrayInputStream bis = new ByteArrayInputStream(stringToBytes);
					ObjectInputStream is = new ObjectInputStream(bis);
					// 返回反序列化得到的对象
					obj = (Object) is.readObject();

				}
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;

	}

	/**
	 * 
	 * 16进制字符串 转换成 byte[]
	 */
	public static byte[] StringToBytes(String data) {
		String hexString = data.toUpperCase().trim();
		// An odd length cannot be split into byte pairs and returns null, as does any character
		// outside 0-9 and A-F after uppercasing.
		if (hexString.length() % 2 != 0) {
			return null;
		}
		byte[] retData = new byte[hexString.length() / 2];
		// i advances twice per byte, once in the body and once in the header, so after the inner
		// increment i is odd and i / 2 is the byte index. For example, "3F" reads '3' as 3*16=48
		// and 'F' as 70-55=15, storing 63 at index 0.
		for (int i = 0; i < hexString.length(); i++) {
			int int_ch; // 两位16进制数转化后的10进制数
			char hex_char1 = hexString.charAt(i); // 两位16进制数中的第一位(高位*16)
			int int_ch1;
			if (hex_char1 >= '0' && hex_char1 <= '9')
				int_ch1 = (hex_char1 - 48) * 16; // 0 的Ascll为48
			else if (hex_char1 >= 'A' && hex_char1 <= 'F')
				int_ch1 = (hex_char1 - 55) * 16; // A 的Ascll为65
			else
				return null;
			i++;
			char hex_char2 = hexString.charAt(i); // 两位16进制数中的第二位(低位)
			int int_ch2;
			if (hex_char2 >= '0' && hex_char2 <= '9')
				int_ch2 = (hex_char2 - 48); // 0 的Ascll为48
			else if (hex_char2 >= 'A' && hex_char2 <= 'F')
				int_ch2 = hex_char2 - 55; // A 的Ascll为65
			else
				return null;
			int_ch = int_ch1 + int_ch2;
			retData[i / 2] = (byte) int_ch;// 将转化后的数放入Byte里
		}
		return retData;
	}

}
