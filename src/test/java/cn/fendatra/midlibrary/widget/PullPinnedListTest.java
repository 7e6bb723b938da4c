package cn.fendatra.midlibrary.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;

import cn.fendatra.midlibrary.widget.listview.PinnedSectionListView;

import com.briririx.takeauto.AppTest;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.common.CarColorSelectedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The pull frame's refresh cycle and the pinned list's sections, through the colour picker. */
public class PullPinnedListTest extends AppTest {

	@Test
	public void refreshLoadsListThenCompletes() throws Exception {
		Intent intent = new Intent().putExtra(CarColorSelectedActivity.Key_AutoType, "");
		final CarColorSelectedActivity picker = Robolectric.buildActivity(CarColorSelectedActivity.class, intent).setup().get();
		final PinnedSectionListView list = (PinnedSectionListView) picker.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2 && !picker.pullFrame.isAutoRefresh();
			}
		});
		// Only the section rows are pinned.
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			int type = adapter.getItemViewType(i);
			assertEquals(type == CarColorSelectedActivity.CellType_Section,
					((PinnedSectionListView.PinnedSectionListAdapter) adapter).isItemViewTypePinned(type));
		}
		picker.pullFrame.autoRefresh();
		assertTrue(picker.pullFrame.isAutoRefresh());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !picker.pullFrame.isAutoRefresh();
			}
		});
	}
}
