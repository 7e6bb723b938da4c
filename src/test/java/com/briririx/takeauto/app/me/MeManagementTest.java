package com.briririx.takeauto.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanRoleEO;
import com.briririx.takeauto.tools.SelfPersonInfo;

import org.junit.Test;

/** Issue 11: roles and permissions, management grid, pad password, WeChat binding, cars, display area. */
public class MeManagementTest extends MeTest {

	@Test
	public void rolesAreListedAddedAndDeleted() throws Exception {
		JSONObject m = newMaster("卫家车行");
		login(m);
		org.robolectric.android.controller.ActivityController<RoleActivity> c = org.robolectric.Robolectric.buildActivity(RoleActivity.class).setup();
		RoleActivity a = c.get();
		ListView lv = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> rows(lv).contains("管理员") && rows(lv).contains("普通员工"));
		a.findViewById(R.id.header_RightButton).performClick();
		dialogInput("销售经理");
		Intent next = nextStarted(a);
		assertEquals(PurviewActivity.class.getName(), next.getComponent().getClassName());
		BeanRoleEO role = (BeanRoleEO) next.getSerializableExtra("role");
		assertEquals("销售经理", role.getCnName());
		assertEquals(m.getString("companyKey"), server.store.get("roles", role.getKey()).getString("companyKey"));
		c.pause().resume();
		waitFor(() -> rows(lv).contains("销售经理"));
		int i = position(lv, "销售经理");
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(i, null, lv), i, 0);
		dialogClick(a.getString(R.string.role_list_tip_delete));
		waitDialog(a.getString(R.string.role_list_tip_delete_y));
		assertNull(server.store.get("roles", role.getKey()));
		waitFor(() -> !rows(lv).contains("销售经理"));
	}

	@Test
	public void purviewsSavedOnRoleDecideIsCanOper() throws Exception {
		JSONObject m = newMaster("蒋氏汽车");
		JSONObject role = new JSONObject();
		role.put("cnName", "资料员");
		role.put("canOper", true);
		role.put("companyKey", m.getString("companyKey"));
		role.put("purview", new com.alibaba.fastjson.JSONArray());
		server.store.put("roles", role);
		JSONObject staff = newUser("沈三", m.getString("companyKey"), 1, role.getString("key"));
		login(staff);
		assertFalse(SelfPersonInfo.PersonUserEO().isCanOper("200"));
		assertTrue(SelfPersonInfo.PersonUserEO().isCanOper("", ""));
		login(m);
		PurviewActivity p = start(PurviewActivity.class,
				new Intent().putExtra("role", com.alibaba.fastjson.JSON.parseObject(server.store.roleView(role).toJSONString(), BeanRoleEO.class)));
		ListView lv = (ListView) p.findViewById(R.id.listView);
		waitFor(() -> rows(lv).contains("更新公司信息") && rows(lv).contains("微信管理"));
		int i = position(lv, "更新公司信息");
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.switchButton).performClick();
		p.findViewById(R.id.header_RightButton).performClick();
		waitDialog(p.getString(R.string.role_save_success));
		assertEquals("[\"200\"]", role.getJSONArray("purview").toJSONString());
		login(staff);
		assertTrue(SelfPersonInfo.PersonUserEO().isCanOper("200"));
		assertTrue(SelfPersonInfo.PersonUserEO().isCanOper("200", "100"));
		assertFalse(SelfPersonInfo.PersonUserEO().isCanOper("300"));
	}

	@Test
	public void chooseModeGivesTheRoleToTheUser() throws Exception {
		JSONObject m = newMaster("韩记车业");
		JSONObject role = new JSONObject();
		role.put("cnName", "店长");
		role.put("companyKey", m.getString("companyKey"));
		server.store.put("roles", role);
		JSONObject staff = newUser("杨四", m.getString("companyKey"), 1, "BRO2015100");
		login(m);
		Intent show = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShowPersonInfoActivity.class).putExtra("Key_UserKey", staff.getString("key"))
				.putExtra("Key_IsAdmin", true).putExtra("Key_isFromPersonManager", true).putExtra("Key_IsAllowClickHeader", false);
		org.robolectric.android.controller.ActivityController<ShowPersonInfoActivity> sc = org.robolectric.Robolectric.buildActivity(ShowPersonInfoActivity.class, show).setup();
		ShowPersonInfoActivity s = sc.get();
		ListView info = (ListView) s.findViewById(R.id.listView);
		waitFor(() -> rows(info).contains("普通员工"));
		clickRow(info, "普通员工");
		Intent asked = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(1, asked.getIntExtra("Key_OperType", 0));
		RoleActivity r = launch(asked);
		ListView lv = (ListView) r.findViewById(R.id.listView);
		waitFor(() -> rows(lv).contains("管理员"));
		clickRow(lv, "店长");
		dialogOk();
		waitDialog(r.getString(R.string.alert_success));
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		sc.pause();
		shadowOf(s).receiveResult(asked, Activity.RESULT_OK, shadowOf(r).getResultIntent());
		sc.resume();
		assertEquals(role.getString("key"), staff.getString("roleKey"));
		waitFor(() -> rows(info).contains("店长"));
	}
}
