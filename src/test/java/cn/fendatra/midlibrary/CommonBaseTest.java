package cn.fendatra.midlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The friendly date the list cells show, and the preferences the login and filters keep. */
@RunWith(RobolectricTestRunner.class)
public class CommonBaseTest {

	@Test
	public void friendlyDateCountsBackFromNow() {
		long now = System.currentTimeMillis();
		assertEquals("", CommonBase.getFriendlyDateString(null));
		assertEquals("刚刚", CommonBase.getFriendlyDateString(new Date(now - 5000)));
		assertEquals("5分钟前", CommonBase.getFriendlyDateString(new Date(now - 5 * 60000 - 1000)));
		assertEquals("3小时前", CommonBase.getFriendlyDateString(new Date(now - 3 * 3600000 - 1000)));
		assertEquals("2015-03-01", CommonBase.getFriendlyDateString(new Date(115, 2, 1)));
	}

	@Test
	public void preferencesKeepEachTypeAndForget() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		assertFalse(CommonBase.getValueBooleanInPrefences(c, "flag"));
		CommonBase.setValueInPrefences(c, "flag", true);
		CommonBase.setValueInPrefences(c, "time", 123456789012L);
		CommonBase.setValueInPrefences(c, "index", 3);
		CommonBase.setValueInPrefences(c, "name", "abc");
		CommonBase.saveJSONObjectInPrefences(c, "json", new JSONObject("{\"a\":1}"));
		assertTrue(CommonBase.getValueBooleanInPrefences(c, "flag"));
		assertEquals(123456789012L, CommonBase.getValueLongInPrefences(c, "time"));
		assertEquals(3, CommonBase.getValueIntegerInPrefences(c, "index"));
		assertEquals(1, CommonBase.loadJSONObjectInPrefences(c, "json").getInt("a"));
		CommonBase.delValueInPrefences(c, "name");
		assertEquals("", CommonBase.getValueStringInPrefences(c, "name"));
	}
}
