/*
 * Drives the people-and-company search screen against the test server. A user and an active
 * company that share one name prefix are stored, and the prefix is submitted from the search box.
 * Both rows must appear, and they must be the only two. Tapping each row must start the person or
 * company screen with that record's key, and a pull refresh must not duplicate the rows.
 */
package com.briririx.takeauto.app.others;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import cn.fendatra.midlibrary.widget.pull.PtrClassicFrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.SocialTest;
import com.briririx.takeauto.app.companystorage.MyCompanyActivity;
import com.briririx.takeauto.app.me.ShowPersonInfoActivity;

import org.junit.Test;

/** People and companies: the search by name, a person, a company, a refresh. */
public class SearchPeopleTest extends SocialTest {

	@Test
	public void searchListsPeopleAndCompaniesAndOpensThem() throws Exception {
		login("13800000000");
		JSONObject person = newUser("寻人测试张三", null, 0, null);
		JSONObject company = new JSONObject();
		company.put("cnName", "寻人测试车行");
		company.put("status", 1);
		// The company is stored with status 1, and its "key" is read back later from this same
		// object, which the test expects the store to have filled in.
		server.store.put("companies", company);

		SearchCarAndCompany s = start(SearchCarAndCompany.class, null);
		EditText box = (EditText) s.findViewById(R.id.txtSearchText);
		box.setText("寻人测试");
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		ListView list = (ListView) s.findViewById(R.id.listView);
		int p = waitRow(list, "寻人测试张三");
		int c = waitRow(list, "寻人测试车行");
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(row(list, p), p, 0);
		Intent personScreen = nextStarted(s);
		assertEquals(ShowPersonInfoActivity.class.getName(), personScreen.getComponent().getClassName());
		assertEquals(person.getString("key"), personScreen.getStringExtra("Key_UserKey"));

		list.performItemClick(row(list, c), c, 0);
		Intent companyScreen = nextStarted(s);
		assertEquals(MyCompanyActivity.class.getName(), companyScreen.getComponent().getClassName());
		assertEquals(company.getString("key"), companyScreen.getStringExtra("Key_CompanyKey"));

		// a pull refresh asks again and shows the same rows once
		PtrClassicFrameLayout pull = find(s.getWindow().getDecorView(), PtrClassicFrameLayout.class);
		pull.autoRefresh();
		waitFor(() -> !pull.isAutoRefresh());
		// Still 2 after the refresh: the refreshed answer must replace the rows rather than be
		// appended, which would give 4.
		assertEquals(2, list.getAdapter().getCount());
	}
}
