package com.briririx.takeauto.app.searchcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fendatra.midlibrary.widget.controls.FastScrollBar;

import com.briririx.takeauto.R;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.database.DBManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Issue 6: the search hall, the car-type library, results with filters, keyword results. */
public class SearchHallTest extends SearchAreaTest {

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
		grid.performItemClick(null, 0, 0);
		assertEquals(SearchCarActivity.class.getName(), nextStarted(hall).getComponent().getClassName());
		String cell1 = texts(grid.getAdapter().getView(1, null, grid)).trim();
		grid.performItemClick(null, 1, 1);
		Intent type = nextStarted(hall);
		assertEquals(SearchCarResultActivity.class.getName(), type.getComponent().getClassName());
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
		assertTrue(header >= list.getFirstVisiblePosition() && header <= list.getLastVisiblePosition());

		// The tapped brand is now first among the recently used types and opens its sub-types.
		assertEquals(CarTypeSelected2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("路虎", ((DBCarTypeOfCommon) next.getSerializableExtra("mainKey")).getCnName());
		assertEquals(2, next.getIntExtra("selectDeepKey", 0));
		assertEquals("路虎", DBManager.getDBCarTypeOfCommonList().get(0).getCnName());
		assertEquals(library.getString(R.string.searchcar_cartype_commongroup_title),
				texts(list.getAdapter().getView(0, null, list)).trim());

		CarTypeSelected2Activity subtypes = launch(next);
		tapRow((ListView) subtypes.findViewById(R.id.listView), "揽胜");
		Intent results = nextStarted(subtypes);
		assertEquals(SearchCarResultActivity.class.getName(), results.getComponent().getClassName());
		DBCarTypeOfCommon type = (DBCarTypeOfCommon) results.getSerializableExtra("Key_MainKey");
		assertEquals("揽胜", type.getCnName());
		assertEquals("路虎(进口)", type.getParentItem().getCnName());
	}
}
