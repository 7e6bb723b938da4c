/*
 * Exercises the car search screens against the test server and local database. The hall grid's
 * first cell opens the type library, its other cells open results for a type, and its search box
 * opens keyword results. The library test jumps by letter through the fast-scroll bar and follows
 * a brand into its sub-types. The results test seeds cars with car(), pages through them, filters
 * through the side menu and opens a car. The keyword test mixes an advertisement row with a car
 * row, and type() builds the type object a results screen receives.
 */
package com.briririx.takeauto.app.searchcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fendatra.midlibrary.widget.controls.FastScrollBar;

import com.briririx.takeauto.R;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.database.DBManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.app.companystorage.MyCarInfoDetailsActivity;
import com.briririx.takeauto.app.others.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The search hall, the car-type library, results with filters, keyword results. */
public class SearchHallTest extends SearchAreaTest {

	/**
	 * Starts at the clock when the class loads and only goes down, so every car made by car() gets
	 * a distinct time, older than the one before.
	 */
	private static long time = System.currentTimeMillis();

	/** A car of company C1002 on the server, priced directly, each older than the one before. */
	private static JSONObject car(String type3Key, String autoType, String source, double price, String conf) {
		JSONObject c = new JSONObject(true);
		long now = time -= 1000;
		c.put("userKey", "U1004");
		c.put("companyKey", "C1002");
		c.put("supplyTypeKey", source);
		c.put("type", 0);
		c.put("autoType", autoType);
		c.put("autoType3Key", type3Key);
		// The parent keys are prefixes of the level-3 key: "B050102" gives "B0501" and "B05".
		c.put("autoType2Key", type3Key.substring(0, 5));
		c.put("autoType1Key", type3Key.substring(0, 3));
		c.put("priceType", 4);
		c.put("priceRel", price);
		c.put("color1", "白色");
		c.put("color2", "黑色");
		c.put("zoneKey", "440300");
		c.put("conf", conf);
		c.put("imgUrlList", new JSONArray());
		c.put("createTime", now);
		c.put("operTime", now);
		return server.store.put("cars", c);
	}

	private static DBCarTypeOfCommon type(String key, String name) {
		DBCarTypeOfCommon t = new DBCarTypeOfCommon();
		t.setKey(key);
		t.setCnName(name);
		t.setLevel(3);
		return t;
	}

	@Test
	public void hallGridOpensLibraryTypeResultsAndKeywordSearch() throws Exception {
		login("13800000000");
		SearchCarGridView hall = Robolectric.buildActivity(SearchCarGridView.class).setup().get();
		final GridView grid = (GridView) hall.findViewById(R.id.Service_GridView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() > 1;
			}
		});
		// Cell 0 is the library entry; the wait above makes sure cell 1 exists before its text is
		// read.
		grid.performItemClick(null, 0, 0);
		assertEquals(SearchCarActivity.class.getName(), nextStarted(hall).getComponent().getClassName());
		String cell1 = texts(grid.getAdapter().getView(1, null, grid)).trim();
		grid.performItemClick(null, 1, 1);
		Intent type = nextStarted(hall);
		assertEquals(SearchCarResultActivity.class.getName(), type.getComponent().getClassName());
		// The results screen gets the type whose name is the text of the tapped cell.
		assertEquals(cell1, ((DBCarTypeOfCommon) type.getSerializableExtra("Key_MainKey")).getCnName());

		TextView search = (TextView) hall.findViewById(R.id.txtSearchText_page1);
		search.setText("宝马");
		search.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Intent keyword = nextStarted(hall);
		assertEquals(SearchCarResultFromButton.class.getName(), keyword.getComponent().getClassName());
		assertEquals("宝马", keyword.getStringExtra("Key_SerchString"));
	}

	@Test
	public void libraryJumpsByLetterRecordsTypeAndOpensSubtypeResults() throws Exception {
		login("13800000000");
		SearchCarActivity library = Robolectric.buildActivity(SearchCarActivity.class).setup().get();
		final ListView list = (ListView) library.findViewById(R.id.listView);
		tapRow(list, "路虎");
		Intent next = nextStarted(library);
		// Letter bar: a touch on "L" brings the L header row into view.
		FastScrollBar bar = (FastScrollBar) library.findViewById(R.id.fastScrollBar);
		FastScrollBar.FastScrollBarAdapter keys = (FastScrollBar.FastScrollBarAdapter) list.getAdapter();
		int letter = 0;
		while (!"L".equals(keys.getKeyword(letter))) {
			letter++;
		}
		// The touch lands in the middle of the letter's slot: with L at index 3 of 26 letters and
		// a 520 pixel bar, y = 520 × 3.5 / 26 = 70.
		float y = bar.getHeight() * (letter + 0.5f) / keys.getKeywordLength();
		long now = SystemClock.uptimeMillis();
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFirstVisiblePosition() > 0;
			}
		});
		int header = keys.getPosition("L");
		assertEquals("L", texts(list.getAdapter().getView(header, null, list)).trim());
		// getPosition maps the letter to its header row; the list scrolled far enough if that row
		// is now on screen.
		assertTrue(header >= list.getFirstVisiblePosition() && header <= list.getLastVisiblePosition());

		// The tapped brand is now first among the recently used types and opens its sub-types.
		assertEquals(CarTypeSelected2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("路虎", ((DBCarTypeOfCommon) next.getSerializableExtra("mainKey")).getCnName());
		assertEquals(2, next.getIntExtra("selectDeepKey", 0));
		// The earlier tap also recorded the brand as the first of the recently used types, and the
		// list's first row is the heading of that group.
		assertEquals("路虎", DBManager.getDBCarTypeOfCommonList().get(0).getCnName());
		assertEquals(library.getString(R.string.searchcar_cartype_commongroup_title),
				texts(list.getAdapter().getView(0, null, list)).trim());

		CarTypeSelected2Activity subtypes = launch(next);
		tapRow((ListView) subtypes.findViewById(R.id.listView), "揽胜");
		Intent results = nextStarted(subtypes);
		assertEquals(SearchCarResultActivity.class.getName(), results.getComponent().getClassName());
		DBCarTypeOfCommon type = (DBCarTypeOfCommon) results.getSerializableExtra("Key_MainKey");
		assertEquals("揽胜", type.getCnName());
		// The sub-type keeps the brand entry it was reached from as its parent.
		assertEquals("路虎(进口)", type.getParentItem().getCnName());
	}

	@Test
	public void resultsPageFilterByCountAndOpenACar() throws Exception {
		login("13800000000");
		for (int i = 0; i < 10; i++) {
			car("B050102", "2015款 4.0L 中东版", "SRC5", 60 + i, "结果测试");
		}
		for (int i = 0; i < 6; i++) {
			car("B050102", "2015款 4.6L 美规版", "SRC2", 80 + i, "结果测试");
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchCarResultActivity.class);
		open.putExtra("Key_MainKey", type("B050102", "兰德酷路泽"));
		final SearchCarResultActivity results = Robolectric.buildActivity(SearchCarResultActivity.class, open).setup().get();
		final ListView list = (ListView) results.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The first page holds 15 of the 16 cars; the test expects 60 on it and 85, the
				// oldest, to be left for the next page.
				return rows(list) == 15;
			}
		});
		assertTrue(rowOf(list, "60万") >= 0);
		assertTrue(rowOf(list, "85万") < 0);
		// Scrolling to the last row before loadMoreResult mirrors a user reaching the bottom; the
		// wait confirms that the list moved.
		list.setSelection(list.getCount() - 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFirstVisiblePosition() > 0;
			}
		});
		results.loadMoreResult();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 16;
			}
		});

		// Filter (from the top of the list): source 美规, whose car types the menu fetches; the
		// count matches the list.
		list.setSelection(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFirstVisiblePosition() == 0 && !results.pullFrame.isAutoRefresh();
			}
		});
		results.findViewById(R.id.header_RightButton).performClick();
		// The filter menu is taken as the second child of the content view, and its right-hand
		// list below by a fixed path of children, so a layout change breaks these lookups.
		final ViewGroup menu = (ViewGroup) ((ViewGroup) results.findViewById(android.R.id.content)).getChildAt(1);
		// The menu first counts the current choice; a tap before that answer would race it.
		waitFor(() -> texts(menu).matches("(?s).*共\\d+辆车.*"));
		final ListView right = (ListView) ((ViewGroup) ((ViewGroup) menu.getChildAt(0)).getChildAt(0)).getChildAt(1);
		// own holds the right list's row count before any source is chosen, so car types added
		// later show as rows at or past that index.
		final int own = right.getCount();
		tapRow(right, "中东");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Choosing the first source must add rows to the right list and bring a fresh
				// count before the next tap.
				return right.getCount() > own && texts(menu).matches("(?s).*共\\d+辆车.*");
			}
		});
		tapRow(right, "美规");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After switching to 美规, the right list holds one added row at index own: the only
				// car type of the six cars priced 80 to 85. The count text shows those six.
				return rowOf(right, "4.6L 美规版") == own && right.getCount() == own + 1 && texts(menu).contains("共6辆车");
			}
		});
		tap(find(menu, results.getString(R.string.jyhfiltermenu_button_ok_tilte)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 6;
			}
		});
		// After OK only the six 美规 cars remain, and the 85 one opens the detail screen with its
		// company and stored key.
		tapRow(list, "85万");
		Intent car = nextStarted(results);
		assertEquals(MyCarInfoDetailsActivity.class.getName(), car.getComponent().getClassName());
		assertEquals("C1002", car.getStringExtra("Key_CompanyKey"));
		// The key in the intent finds the car in the store, and its price must be the 85 that was
		// tapped.
		assertEquals(85.0, server.store.get("cars", car.getStringExtra("jsonKey")).getDoubleValue("priceRel"), 0.001);
	}

	@Test
	public void keywordResultsOpenAdsAndCars() throws Exception {
		login("13800000000");
		car("B040101", "2015款 关键字车", "SRC0", 20, "关键字甲");
		JSONObject ad = car("B040101", "关键字推广", "SRC0", 0, "关键字甲");
		// The second car gets a link and a title; the test expects its row to open that link in
		// the web screen.
		ad.put("adUrl", server.getBaseUrl() + "/app/aboutus.html");
		ad.put("adTitle", "关于我们");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchCarResultFromButton.class);
		open.putExtra("Key_SerchString", "关键字甲");
		open.putExtra("key_From_Search_Button", true);
		SearchCarResultFromButton results = Robolectric.buildActivity(SearchCarResultFromButton.class, open).setup().get();
		ListView list = (ListView) results.findViewById(R.id.listView);
		tapRow(list, "关键字推广");
		Intent web = nextStarted(results);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ad.getString("adUrl"), web.getStringExtra("Key_LoadUrl"));
		tapRow(list, "2015款 关键字车");
		Intent car = nextStarted(results);
		assertEquals(MyCarInfoDetailsActivity.class.getName(), car.getComponent().getClassName());
		// Both stored cars match the keyword, so the list holds just these two rows.
		assertEquals(2, rows(list));
	}
}
