/*
 * Static helpers shared by the library's widgets: dp-to-pixel conversion (used by SwitchButton,
 * FastScrollBar and FloatingActionButton), screen size, turning a URI into a file path, resource
 * id lookup, relative time text, and typed get and set on one private SharedPreferences store.
 * Every preference method goes through getPrefences, so all keys share the store named by
 * PrefencesName. Writes commit before returning. Reads give 0, "" or false for a missing key, so a
 * stored zero cannot be told apart from an absent key.
 */
package cn.fendatra.midlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the library: sizes, paths, resource lookup, friendly dates, and the values
 * kept in the one common preferences file.
 */
public class CommonBase {

	/**
	 * Name of the single preferences store that every getter and setter here reads and writes;
	 * values saved under one name are not seen under another.
	 */
	private static final String PrefencesName = "CommonBasePrefences";

	public static int dipToPx(Context context, float dipValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: at
		// density 1.5, 7 dp gives 10.5 + 0.5 = 11 px rather than 10.
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * A "file" URI gives its path; any other URI is looked up in the media store's DATA column.
	 * Null when the lookup finds nothing.
	 */
	public static String getFilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The projection asks for the DATA column only, which is read back by name below.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		// query may return null, for example for a provider that cannot be reached; that is
		// reported as no path.
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result, with no row for the URI, also gives null.
			if (!cursor.moveToFirst()) {
				return null;
			}
			// getColumnIndexOrThrow throws if the cursor lacks DATA; the finally block still
			// closes the cursor on that path.
			return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} finally {
			cursor.close();
		}
	}

	/** 0 when the resource is not found. */
	public static int getIdByName(Context context, String defType, String name) {
		// getIdentifier searches this app's own package; defType is a resource type such as
		// "drawable" or "id", and name is the bare resource name.
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	/**
	 * "刚刚" under a minute (or a time ahead of the clock), then minutes and hours ago up to a day,
	 * then the date. "" for no date.
	 */
	public static String getFriendlyDateString(Date date) {
		if (date == null) {
			return "";
		}
		// Elapsed whole seconds; a future date makes this negative and lands in the first branch.
		// Example: 7,500 s ago gives 7500 / 3600 = 2 hours, by integer division.
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			return (seconds / 60) + "分钟前";
		} else if (seconds < 86400) {
			return (seconds / 3600) + "小时前";
		}
		// Past 86400 seconds only the calendar date is shown, with no time of day.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static SharedPreferences getPrefences(Context context) {
		return context.getSharedPreferences(PrefencesName, Context.MODE_PRIVATE);
	}

	public static void setValueInPrefences(Context context, String key, String value) {
		// commit writes synchronously and waits for the result; each overload below does the same.
		getPrefences(context).edit().putString(key, value).commit();
	}

	public static void setValueInPrefences(Context context, String key, boolean value) {
		getPrefences(context).edit().putBoolean(key, value).commit();
	}

	public static void setValueInPrefences(Context context, String key, long value) {
		getPrefences(context).edit().putLong(key, value).commit();
	}

	public static void setValueInPrefences(Context context, String key, int value) {
		getPrefences(context).edit().putInt(key, value).commit();
	}

	/** "" when not set. */
	public static String getValueStringInPrefences(Context context, String key) {
		return getPrefences(context).getString(key, "");
	}

	public static int getValueIntegerInPrefences(Context context, String key) {
		// 0 for an absent key, so a stored 0 and a missing key read the same.
		return getPrefences(context).getInt(key, 0);
	}

	public static long getValueLongInPrefences(Context context, String key) {
		return getPrefences(context).getLong(key, 0);
	}

	/** A value saved as the text "true"/"false" reads as that boolean; false when not set. */
	public static Boolean getValueBooleanInPrefences(Context context, String key) {
		// getAll lets the stored type be checked first, because getBoolean on a key that holds a
		// String throws ClassCastException.
		Object value = getPrefences(context).getAll().get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// Any other type gives false, as does any text other than "true"; parseBoolean ignores
		// case, so "TRUE" also counts.
		return Boolean.valueOf(value instanceof String && Boolean.parseBoolean((String) value));
	}

	public static void delValueInPrefences(Context context, String key) {
		getPrefences(context).edit().remove(key).commit();
	}

	public static void saveJSONObjectInPrefences(Context context, String key, JSONObject json) {
		// Stored as its string form, so both loadJSONObjectInPrefences and
		// getValueStringInPrefences can read the value back.
		setValueInPrefences(context, key, json.toString());
	}

	/** Null when nothing (or no valid JSON) is stored under the key. */
	public static JSONObject loadJSONObjectInPrefences(Context context, String key) {
		// A null default separates an absent key from stored text; a stored empty string goes on
		// to the parser and is caught below.
		String strJson = getPrefences(context).getString(key, null);
		if (strJson == null) {
			return null;
		}
		try {
			return new JSONObject(strJson);
		} catch (JSONException e) {
			return null;
		}
	}
}
