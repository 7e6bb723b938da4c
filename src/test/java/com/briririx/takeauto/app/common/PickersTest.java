/*
 * Drives the shared picker screens (city, car source, colour, car photos, photo selection and car
 * type) against the fake server inherited from SearchAreaTest. Each one must finish with RESULT_OK
 * and carry the user's choice in its result intent under "resultKey". Every test logs in first,
 * seeds or reads server.store, and builds the picker with the extras it reads. It then simulates
 * taps and dialog input. Where a picker starts a child screen, the test launches that child, works
 * it, and hands its result back through returnResult before asserting on the parent's own result.
 */
package com.briririx.takeauto.app.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.fendatra.midlibrary.widget.controls.FastScrollBar;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.companystorage.CityDetailsSelectedActivity;
import com.briririx.takeauto.app.searchcar.SearchAreaTest;
import com.briririx.takeauto.bean.BeanCarSourceItem;
import com.briririx.takeauto.bean.BeanCityCodeItem;
import com.briririx.takeauto.database.DBCarTypeOfCommon;
import com.briririx.takeauto.multipic.MultiImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The shared pickers return their choice to the caller under resultKey. */
public class PickersTest extends SearchAreaTest {

	/**
	 * Reads a private field by reflection. It looks only at the object's runtime class through
	 * getDeclaredField, so a field declared in a superclass would throw NoSuchFieldException. It
	 * is used twice in a row to reach the geocoder inside the activity's geocode-search object.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * The located city matches more than one stored city, so the picker cannot return one directly
	 * and must open a second list for the final choice.
	 */
	@Test
	public void locatedCityWithSeveralMatchesOpensTheCityList() throws Exception {
		login("13800000000");
		// Two level-2 cities share mainKey 990000 and both names begin with the same prefix.
		// Tapping that prefix below leads to the detail list with both, and picking the second
		// must return key 990200.
		for (String[] c : new String[][] {{"990100", "测试东"}, {"990200", "测试西"}}) {
			JSONObject city = new JSONObject(true);
			city.put("key", c[0]);
			city.put("mainKey", "990000");
			city.put("cnName", c[1]);
			city.put("level", 2);
			city.put("pinyinFirst", "C");
			server.store.put("cities", city);
		}
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.2);
		here.setLongitude(121.5);
		// An enabled network provider with a last-known location lets the activity locate without
		// a real fix. Any coordinates do, because the geocoder's answer is stubbed further down.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Intent open = new Intent(app, CitySelectedActivity.class).putExtra("fromSeekCar", true);
		// Only create() runs here, because the geocode-search field must exist before its geocoder
		// can be reached. The stub is installed before start(), postCreate() and resume() run.
		ActivityController<CitySelectedActivity> c = Robolectric.buildActivity(CitySelectedActivity.class, open).create();
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("测试省");
		address.setLocality("测试市");
		// Every reverse-geocode query now answers with this single address, whatever the
		// coordinates.
		shadowOf((Geocoder) field(field(c.get(), "mGeocodeSearch"), "mGeocoder")).setFromLocation(Arrays.asList(address));
		CitySelectedActivity cities = c.start().postCreate(null).resume().visible().get();
		ListView list = (ListView) cities.findViewById(R.id.listView);

		// Each letter of the bar leads to its own section row.
		waitRow(list, "北京");
		// The list's adapter is also the fast scroll bar's adapter. For each bar keyword,
		// getPosition gives its section row, and that row's text, trimmed, must equal the keyword.
		FastScrollBar.FastScrollBarAdapter keys = (FastScrollBar.FastScrollBarAdapter) list.getAdapter();
		for (int i = 0; i < keys.getKeywordLength(); i++) {
			String k = keys.getKeyword(i);
			assertEquals(k, texts(list.getAdapter().getView(keys.getPosition(k), null, list)).trim());
		}

		// Tapping the shared prefix row starts CityDetailsSelectedActivity rather than finishing
		// the picker.
		tapRow(list, "测试");
		Intent more = nextStarted(cities);
		assertEquals(CityDetailsSelectedActivity.class.getName(), more.getComponent().getClassName());
		Activity details = launch(more);
		tapRow((ListView) details.findViewById(R.id.listView), "测试西");
		// The detail screen's result goes back under request code 1000. The outer picker then
		// finishes with the chosen BeanCityCodeItem, whose key is checked below.
		returnResult(cities, 1000, details);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		assertEquals("990200", ((BeanCityCodeItem) shadowOf(cities).getResultIntent().getSerializableExtra("resultKey")).getKey());
	}

	/**
	 * The source picker returns a BeanCarSourceItem bean. The colour picker's custom row instead
	 * returns the typed text as a plain String extra.
	 */
	@Test
	public void sourcePickerAndCustomColourReturnTheChoice() throws Exception {
		login("13800000000");
		Context app = RuntimeEnvironment.getApplication();
		CarSourceSelectedActivity sources = Robolectric.buildActivity(CarSourceSelectedActivity.class).setup().get();
		tapRow((ListView) sources.findViewById(R.id.listView), "中东");
		assertEquals(Activity.RESULT_OK, shadowOf(sources).getResultCode());
		assertEquals("中东", ((BeanCarSourceItem) shadowOf(sources).getResultIntent().getSerializableExtra("resultKey")).getCnName());

		// The custom-colour row opens an input dialog. The test polls until the dialog's prompt
		// text is present before typing.
		Intent open = new Intent(app, CarColorSelectedActivity.class).putExtra("key_type", 1).putExtra("key_autoType", "揽胜");
		CarColorSelectedActivity colours = Robolectric.buildActivity(CarColorSelectedActivity.class, open).setup().get();
		tapRow((ListView) colours.findViewById(R.id.listView), colours.getString(R.string.carcolor_color_customtitle));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogTexts().contains("请输入颜色");
			}
		});
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input)).setText("星光紫");
		// Pressing the positive button with "星光紫" typed makes that exact string the result, with
		// no lookup against stored colours.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals("星光紫", shadowOf(colours).getResultIntent().getStringExtra("resultKey"));
	}

	/**
	 * One server image is passed in. The default-image screen is reached through the
	 * addDefaultImage button, which the test waits to see VISIBLE before clicking.
	 */
	@Test
	public void carPhotosTakeDefaultImagesDeleteByLongPressAndReturnTheList() throws Exception {
		login("13800000000");
		ArrayList<String> start = new ArrayList<String>(Arrays.asList(server.getBaseUrl() + "/img/logo.png"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CarPhotoActivity.class)
				.putStringArrayListExtra("imageListKey", start).putExtra("Key_AutoType3Key", "B020201");
		CarPhotoActivity photos = Robolectric.buildActivity(CarPhotoActivity.class, open).setup().get();
		final View button = photos.findViewById(R.id.addDefaultImage);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return button.getVisibility() == View.VISIBLE;
			}
		});
		button.performClick();
		Activity defaults = launch(nextStarted(photos));
		final ListView pictures = (ListView) defaults.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pictures.getAdapter() != null && pictures.getAdapter().getCount() > 0;
			}
		});
		// Ticks the first default picture, confirms with the header button, and hands that result
		// back under request code 100.
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.cb_op).performClick();
		defaults.findViewById(R.id.header_RightButton).performClick();
		returnResult(photos, 100, defaults);

		GridView grid = (GridView) photos.findViewById(R.id.gridView);
		// After the return the grid has three cells. The long press on position 0 followed by the
		// delete item removes the passed-in image, so only the default picture is left at the end.
		assertEquals(3, grid.getAdapter().getCount());
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		dialogItem(photos.getString(R.string.dialog_button_delete));
		// Position 1 is now the cell after the remaining photo. Tapping it opens the photo-source
		// dialog, and choosing the album starts MultiImageActivity with MAX_NUMBER 11.
		grid.performItemClick(null, 1, 1);
		dialogItem(photos.getString(R.string.camera_dialog_photo_title));
		Intent album = nextStarted(photos);
		assertEquals(MultiImageActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(11, album.getIntExtra(MultiImageActivity.MAX_NUMBER, 0));

		// The header button returns the current list: only car1.png, the default picture, is left
		// once the passed-in logo has been deleted.
		photos.findViewById(R.id.header_RightButton).performClick();
		assertEquals(Arrays.asList(server.getBaseUrl() + "/img/car1.png"),
				shadowOf(photos).getResultIntent().getStringArrayListExtra("resultKey"));
	}

	/**
	 * PhotoSelectActivity starts with two server images and, unlike CarPhotoActivity, hides
	 * addDefaultImage.
	 */
	@Test
	public void photoSelectOffersTheCameraDeletesAndReturnsTheList() throws Exception {
		login("13800000000");
		String a = server.getBaseUrl() + "/img/car1.png";
		String b = server.getBaseUrl() + "/img/car2.png";
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectActivity.class)
				.putStringArrayListExtra("imageListKey", new ArrayList<String>(Arrays.asList(a, b)));
		PhotoSelectActivity photos = Robolectric.buildActivity(PhotoSelectActivity.class, open).setup().get();
		assertEquals(View.GONE, photos.findViewById(R.id.addDefaultImage).getVisibility());
		GridView grid = (GridView) photos.findViewById(R.id.gridView);
		// Deleting position 0 removes a. Tapping position 1 then offers the camera, which starts
		// ACTION_IMAGE_CAPTURE, so the returned list is just b.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		dialogItem(photos.getString(R.string.dialog_button_delete));
		grid.performItemClick(null, 1, 1);
		dialogItem(photos.getString(R.string.camera_dialog_camera_title));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted(photos).getAction());
		photos.findViewById(R.id.header_RightButton).performClick();
		assertEquals(Arrays.asList(b), shadowOf(photos).getResultIntent().getStringArrayListExtra("resultKey"));
	}

	/**
	 * The model is passed as "mainKey" with key B020201 and level 3. A custom type typed into the
	 * dialog must come back with that model as its parent item.
	 */
	@Test
	public void customCarTypeKeepsTheModelAsParent() throws Exception {
		login("13800000000");
		DBCarTypeOfCommon model = new DBCarTypeOfCommon();
		model.setKey("B020201");
		model.setCnName("宝马X5");
		model.setLevel(3);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CarTypeSelectedActivity.class)
				.putExtra("mainKey", model).putExtra("selectDeepKey", 2).putExtra("selectType", 2);
		CarTypeSelectedActivity types = Robolectric.buildActivity(CarTypeSelectedActivity.class, open).setup().get();
		tapRow((ListView) types.findViewById(R.id.listView), types.getString(R.string.carmanager_cartype_customtitle));
		// Here the test polls for any showing dialog rather than for its text, then types the name
		// and presses the positive button.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input)).setText("2016款 xDrive40e");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		DBCarTypeOfCommon chosen = (DBCarTypeOfCommon) shadowOf(types).getResultIntent().getSerializableExtra("resultKey");
		assertEquals("2016款 xDrive40e", chosen.getCnName());
		// Only the parent's key is checked. The typed name becomes the child's cnName.
		assertEquals("B020201", chosen.getParentItem().getKey());
	}
}
