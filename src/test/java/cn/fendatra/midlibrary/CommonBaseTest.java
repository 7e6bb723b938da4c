/*
 * Checks CommonBase.getFriendlyDateString against times measured back from now. Null gives an
 * empty string, seconds, minutes and hours ago give relative texts, and an old date gives its
 * plain year-month-day form.
 */
package cn.fendatra.midlibrary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The friendly date the list cells show. */
@RunWith(RobolectricTestRunner.class)
public class CommonBaseTest {

	@Test
	public void friendlyDateCountsBackFromNow() {
		long now = System.currentTimeMillis();
		assertEquals("", CommonBase.getFriendlyDateString(null));
		assertEquals("刚刚", CommonBase.getFriendlyDateString(new Date(now - 5000)));
		// The extra second past five minutes keeps the expected text stable if the clock moves on
		// during the test.
		assertEquals("5分钟前", CommonBase.getFriendlyDateString(new Date(now - 5 * 60000 - 1000)));
		assertEquals("3小时前", CommonBase.getFriendlyDateString(new Date(now - 3 * 3600000 - 1000)));
		// The deprecated Date constructor counts years from 1900 and months from zero, which the
		// expected string reflects.
		assertEquals("2015-03-01", CommonBase.getFriendlyDateString(new Date(115, 2, 1)));
	}
}
