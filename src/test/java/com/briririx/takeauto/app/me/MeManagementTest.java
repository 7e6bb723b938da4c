/*
 * Runs the personal management screens against the test server store. It covers roles and their
 * permissions, the access checks of the management grid, the pad password, WeChat binding, agent
 * and personal cars, and the display area's walk from brand to a single car. Each test makes its
 * own master with newMaster and staff with newUser, logs one in, and drives screens by clicks and
 * dialogs. Results between activities are fed in by hand with receiveResult or answer. Several
 * asserts read the very JSONObject that was put into the store, so they rely on the server
 * changing that same instance.
 */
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

import com.briririx.takeauto.app.me.displayarea.AutoBrandActivity;
import com.briririx.takeauto.app.me.displayarea.AutoModelActivity;

import org.junit.Test;

/** Roles and permissions, management grid, pad password, WeChat binding, cars, display area. */
public class MeManagementTest extends MeTest {

	@Test
	public void rolesAreListedAddedAndDeleted() throws Exception {
		JSONObject m = newMaster("卫家车行");
		login(m);
		// Built with a controller rather than start, so the test can pause and resume the activity
		// later to make it reload.
		org.robolectric.android.controller.ActivityController<RoleActivity> c = org.robolectric.Robolectric.buildActivity(RoleActivity.class).setup();
		RoleActivity a = c.get();
		ListView lv = (ListView) a.findViewById(R.id.listView);
		// A new company's role list starts with these two roles.
		waitFor(() -> rows(lv).contains("管理员") && rows(lv).contains("普通员工"));
		a.findViewById(R.id.header_RightButton).performClick();
		// The header button asks for a name. Saving it creates the role and goes straight to its
		// permissions screen, carrying the new role as a serializable extra.
		dialogInput("销售经理");
		Intent next = nextStarted(a);
		assertEquals(PurviewActivity.class.getName(), next.getComponent().getClassName());
		BeanRoleEO role = (BeanRoleEO) next.getSerializableExtra("role");
		assertEquals("销售经理", role.getCnName());
		// The role is stored under the master's company.
		assertEquals(m.getString("companyKey"), server.store.get("roles", role.getKey()).getString("companyKey"));
		// The list is checked for the new role only after this pause and resume.
		c.pause().resume();
		waitFor(() -> rows(lv).contains("销售经理"));
		int i = position(lv, "销售经理");
		// The long-click listener is called directly with a freshly built row view at the role's
		// position; it offers deletion.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(i, null, lv), i, 0);
		dialogClick(a.getString(R.string.role_list_tip_delete));
		waitDialog(a.getString(R.string.role_list_tip_delete_y));
		assertNull(server.store.get("roles", role.getKey()));
		waitFor(() -> !rows(lv).contains("销售经理"));
	}

	@Test
	public void purviewsSavedOnRoleDecideIsCanOper() throws Exception {
		JSONObject m = newMaster("蒋氏汽车");
		// The role can operate but has an empty purview list.
		JSONObject role = new JSONObject();
		role.put("cnName", "资料员");
		role.put("canOper", true);
		role.put("companyKey", m.getString("companyKey"));
		role.put("purview", new com.alibaba.fastjson.JSONArray());
		server.store.put("roles", role);
		JSONObject staff = newUser("沈三", m.getString("companyKey"), 1, role.getString("key"));
		login(staff);
		// With an empty purview, code 200 is refused, yet the call with two empty strings passes.
		assertFalse(SelfPersonInfo.PersonUserEO().isCanOper("200"));
		assertTrue(SelfPersonInfo.PersonUserEO().isCanOper("", ""));
		login(m);
		// The role goes in as a BeanRoleEO parsed from the store's view of the row, the same extra
		// type the role list passes.
		PurviewActivity p = start(PurviewActivity.class,
				new Intent().putExtra("role", com.alibaba.fastjson.JSON.parseObject(server.store.roleView(role).toJSONString(), BeanRoleEO.class)));
		ListView lv = (ListView) p.findViewById(R.id.listView);
		waitFor(() -> rows(lv).contains("更新公司信息") && rows(lv).contains("微信管理"));
		int i = position(lv, "更新公司信息");
		// Clicking the switch on a freshly built row view for 更新公司信息 turns that permission on.
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.switchButton).performClick();
		p.findViewById(R.id.header_RightButton).performClick();
		waitDialog(p.getString(R.string.role_save_success));
		// Saving writes exactly one code, 200, into the role object held here, so that row maps to
		// 200.
		assertEquals("[\"200\"]", role.getJSONArray("purview").toJSONString());
		login(staff);
		assertTrue(SelfPersonInfo.PersonUserEO().isCanOper("200"));
		// After logging in again the staff holds 200. The two-argument check passes because one of
		// its codes, 200, is granted, while 300 is still refused.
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
		// The extras open the profile in admin mode from the person manager, with a header that
		// cannot be clicked.
		Intent show = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShowPersonInfoActivity.class).putExtra("Key_UserKey", staff.getString("key"))
				.putExtra("Key_IsAdmin", true).putExtra("Key_isFromPersonManager", true).putExtra("Key_IsAllowClickHeader", false);
		org.robolectric.android.controller.ActivityController<ShowPersonInfoActivity> sc = org.robolectric.Robolectric.buildActivity(ShowPersonInfoActivity.class, show).setup();
		ShowPersonInfoActivity s = sc.get();
		ListView info = (ListView) s.findViewById(R.id.listView);
		waitFor(() -> rows(info).contains("普通员工"));
		clickRow(info, "普通员工");
		// The role row starts the role list for a result with Key_OperType 1, the choose mode this
		// test is named for.
		Intent asked = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(1, asked.getIntExtra("Key_OperType", 0));
		RoleActivity r = launch(asked);
		ListView lv = (ListView) r.findViewById(R.id.listView);
		waitFor(() -> rows(lv).contains("管理员"));
		clickRow(lv, "店长");
		// Picking 店长 and confirming assigns the role, shows success and ends with RESULT_OK.
		dialogOk();
		waitDialog(r.getString(R.string.alert_success));
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		// The profile is paused while the result is delivered and resumed after it, as on a real
		// return, before its role row is polled.
		sc.pause();
		shadowOf(s).receiveResult(asked, Activity.RESULT_OK, shadowOf(r).getResultIntent());
		sc.resume();
		// The staff object held here has received the new role key from the server.
		assertEquals(role.getString("key"), staff.getString("roleKey"));
		waitFor(() -> rows(info).contains("店长"));
	}

	@Test
	public void managementGridOpensToolsOnlyForThoseAllowed() throws Exception {
		JSONObject m = newMaster("秦氏车行");
		JSONObject staff = newUser("尤五", m.getString("companyKey"), 1, "BRO2015100");
		login(staff);
		MyManagementActivity a = start(MyManagementActivity.class, null);
		// An employee with role BRO2015100 is refused company info, roles and staff, each time
		// with the same employee notice.
		for (int id : new int[] {R.id.companyInfo, R.id.quanxian, R.id.yuangong}) {
			a.findViewById(id).performClick();
			waitDialog(a.getString(R.string.purviewdialog_msg_employee));
			dialogOk();
		}
		a.findViewById(R.id.weiChatManagement).performClick();
		// WeChat management is refused with a different message.
		waitDialog("您没用操作权限，请联系管理员!");
		dialogOk();
		// Personal information still opens for the employee.
		a.findViewById(R.id.gerenxinxi).performClick();
		assertEquals(MySelfInformationActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		// statusCompany 2 gets the notice that the company is under certification.
		login(newUser("许六", m.getString("companyKey"), 2, null));
		a = start(MyManagementActivity.class, null);
		a.findViewById(R.id.quanxian).performClick();
		waitDialog("公司正在认证中，请等待!");
		// A user with no company and status 0 is told no company is registered.
		login(newUser("何七", null, 0, null));
		a = start(MyManagementActivity.class, null);
		a.findViewById(R.id.yuangong).performClick();
		waitDialog("您尚未注册公司!");
		login(m);
		a = start(MyManagementActivity.class, null);
		a.findViewById(R.id.quanxian).performClick();
		assertEquals(RoleActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		a.findViewById(R.id.yuangong).performClick();
		Intent staffList = nextStarted(a);
		assertEquals(CompanyPersonsActivity.class.getName(), staffList.getComponent().getClassName());
		// The master's staff list opens in admin mode.
		assertTrue(staffList.getBooleanExtra("Key_IsAdmin", false));
		a.findViewById(R.id.weiChatManagement).performClick();
		assertEquals(WeiChatManagementActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		a.findViewById(R.id.companyInfo).performClick();
		assertEquals(CompanyInfoViewActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		a.findViewById(R.id.setmima).performClick();
		assertEquals(ChangePwdActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void padPasswordIsSetShownAndDeleted() throws Exception {
		JSONObject m = newMaster("吕家车行");
		login(m);
		MyManagementActivity g = start(MyManagementActivity.class, null);
		// With no pad password yet, the query item opens the password entry. Once a password
		// exists, the same item goes straight to the result screen.
		g.findViewById(R.id.chaxun).performClick();
		SearchManagementActivity a = launch(nextStarted(g));
		((android.widget.EditText) a.findViewById(R.id.edittext_password)).setText("8642");
		a.findViewById(R.id.button_login).performClick();
		Intent next = nextStarted(a);
		// The password is stored in pads under the master's user key.
		assertEquals("8642", server.store.get("pads", m.getString("key")).getString("password"));
		SearchManagementResultActivity r = launch(next);
		// The result screen loads the password after it opens, so it is polled.
		waitFor(() -> "8642".equals(((android.widget.TextView) r.findViewById(R.id.password)).getText().toString()));
		assertEquals(m.getString("account"), ((android.widget.TextView) r.findViewById(R.id.username)).getText().toString());
		g.findViewById(R.id.chaxun).performClick();
		assertEquals(SearchManagementResultActivity.class.getName(), nextStarted(g).getComponent().getClassName());
		// On the result screen this button deletes the password after a confirm.
		r.findViewById(R.id.button_login).performClick();
		dialogOk();
		waitDialog("删除成功!");
		assertNull(server.store.get("pads", m.getString("key")));
		// The grid's static cached password is cleared as well as the store row.
		assertNull(MyManagementActivity.pwd);
	}

	@Test
	public void weChatBindingBindsAndSwitchesPerson() throws Exception {
		JSONObject m = newMaster("施氏汽贸");
		JSONObject staff = newUser("张八", m.getString("companyKey"), 1, "BRO2015100");
		login(m);
		WeiChatManagementActivity a = start(WeiChatManagementActivity.class, null);
		android.widget.TextView url = (android.widget.TextView) a.findViewById(R.id.weiChat_Url);
		// Before binding, the field shows the common text from resources.
		waitFor(() -> url.getText().toString().equals(a.getString(R.string.wechatCommon)));
		url.performClick();
		dialogOk();
		// Tapping and confirming binds the master: the URL now ends with userKey and the master's
		// key, and the bound name shows.
		waitFor(() -> url.getText().toString().endsWith("userKey=" + m.getString("key")));
		waitText(a.findViewById(R.id.weiChat_Name), "老板");
		// Once bound, a tap and confirm copies the URL to the clipboard instead.
		url.performClick();
		dialogOk();
		android.content.ClipboardManager clip = (android.content.ClipboardManager) a.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals(url.getText().toString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
		a.findViewById(R.id.weiChat_Button).performClick();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		// The switch button asks for a person from the master's own company.
		assertEquals(m.getString("companyKey"), asked.getStringExtra(WeiChatPersonsActivity.CompanyKey));
		WeiChatPersonsActivity p = launch(asked);
		ListView lv = (ListView) p.findViewById(R.id.listView);
		waitFor(() -> rows(lv).contains("张八"));
		clickRow(lv, "张八");
		dialogOk();
		// Choosing the staff member and confirming finishes the picker. Its result is then passed
		// back by hand, and the URL switches to the staff member's key.
		waitFor(() -> p.isFinishing());
		shadowOf(a).receiveResult(asked, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		waitFor(() -> url.getText().toString().endsWith("userKey=" + staff.getString("key")));
		waitText(a.findViewById(R.id.weiChat_Name), "张八");
		a.findViewById(R.id.header_RightButton).performClick();
		// The header menu's help entry opens the bind help page.
		dialogClick("绑定帮助");
		Intent help = nextStarted(a);
		assertTrue(help.getStringExtra("Key_LoadUrl").endsWith("/app/wx/bind.html"));
	}

	@Test
	public void agentCarsAreListedEditedAppliedForAndDeleted() throws Exception {
		JSONObject m = newMaster("陶氏经纪");
		JSONObject agent = new JSONObject();
		// The agent points at supply A1005. The model text 5.0 SC 欧版 the list shows comes from
		// that supply, since the agent row holds none.
		agent.put("supplyKey", "A1005");
		agent.put("userKey", m.getString("key"));
		agent.put("companyKey", m.getString("companyKey"));
		agent.put("priceType", 4);
		agent.put("priceRel", 165);
		agent.put("proce", "代理销售");
		server.store.put("agents", agent);
		login(m);
		MyAgentActivity a = start(MyAgentActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> rows(lv).contains("5.0 SC 欧版"));
		clickRow(lv, "5.0 SC 欧版");
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		// The list passes the agent row's own key under gent_jsonKey.
		assertEquals(agent.getString("key"), asked.getStringExtra("gent_jsonKey"));
		MyAgentDetailsActivity d = launch(asked);
		ListView info = (ListView) d.findViewById(R.id.listView);
		waitFor(() -> rows(info).contains("5.0 SC 欧版"));
		// The edit button opens the agent editor after a confirm.
		d.findViewById(R.id.buttonImage1).performClick();
		dialogOk();
		EditMyAgentedActivity e = launch(nextStarted(d));
		ListView form = (ListView) e.findViewById(R.id.listView);
		waitFor(() -> rows(form).contains(e.getString(R.string.releasenewcar_carmemo_title)));
		clickRow(form, e.getString(R.string.releasenewcar_carmemo_title));
		answer(e, new Intent().putExtra("carMemoContent", "三天内可提车"));
		e.findViewById(R.id.header_RightButton).performClick();
		dialogOk();
		waitDialog(e.getString(R.string.dialog_info_savefinish));
		// The memo is saved onto the same agent object held here.
		assertEquals("三天内可提车", agent.getString("remark"));
		// The car's location goes back under its own key, not under its text.
		assertEquals("深圳", agent.getString("location"));
		assertFalse(agent.containsKey("深圳"));
		d.findViewById(R.id.buttonImage2).performClick();
		Intent share = nextStarted(d);
		assertTrue(share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT)
				.contains("/weixin/autoview.html?aak="));
		d.findViewById(R.id.buttonImage4).performClick();
		// For an agent the inspection asks for the remark straight away, then reports success.
		dialogInput("请尽快安排");
		waitDialog(d.getString(R.string.carinfo_message_yanchesuccess));
		// Delete takes a confirm, then a success notice that is dismissed, and only then is
		// RESULT_OK checked.
		d.findViewById(R.id.buttonImage3).performClick();
		dialogOk();
		waitDialog(d.getString(R.string.dialog_message_deletesuccess));
		dialogOk();
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertNull(server.store.get("agents", agent.getString("key")));
	}

	@Test
	public void displayAreaGoesFromBrandToModelToCarsToOneCar() throws Exception {
		JSONObject m = newMaster("柏氏展厅");
		java.util.List<String> cars = new java.util.ArrayList<String>();
		// Seventeen cars of one model. The list shows 展车1 to 展车15 on its first page, so 展车16 and
		// 展车17 need the next page.
		for (int i = 1; i <= 17; i++) {
			JSONObject car = new JSONObject();
			car.put("userKey", m.getString("key"));
			car.put("companyKey", m.getString("companyKey"));
			car.put("autoType1Key", "B06");
			car.put("autoType2Key", "B0601");
			car.put("autoType3Key", "B060101");
			car.put("autoType", "2015款 3.0 SC Vogue");
			car.put("color1", "白色");
			car.put("color2", "黑色");
			car.put("remark", "展车" + i);
			cars.add(server.store.put("cars", car).getString("key"));
		}
		// The cars are this test's own: they leave the shared car table at the end.
		try {
			login(m);
			AutoBrandActivity b = start(AutoBrandActivity.class, null);
			android.widget.GridView brands = (android.widget.GridView) b.findViewById(R.id.DisplayArea_GridView);
			waitFor(() -> rows(brands).contains("路虎"));
			clickRow(brands, "路虎");
			AutoModelActivity md = launch(nextStarted(b));
			android.widget.GridView models = (android.widget.GridView) md.findViewById(R.id.DisplayArea_GridView);
			waitFor(() -> rows(models).contains("揽胜"));
			clickRow(models, "揽胜");
			com.briririx.takeauto.app.me.displayarea.AutoModelDetailsActivity_I list = launch(nextStarted(md));
			ListView lv = (ListView) list.findViewById(R.id.listView);
			waitFor(() -> rows(lv).contains("展车15"));
			assertFalse(rows(lv).contains("展车16"));
			// Scrolled to the end, the list asks for the next page.
			lv.setSelection(lv.getAdapter().getCount() - 1);
			waitFor(() -> lv.getLastVisiblePosition() == lv.getAdapter().getCount() - 1 && lv.getFirstVisiblePosition() > 0);
			list.loadMoreResult();
			waitFor(() -> rows(lv).contains("展车17"));
			// Splitting on "展车1\n" counts rows that are exactly 展车1, since 展车10 to 展车17 have
			// another digit before the line break. One gap means the first page was not appended
			// twice.
			assertEquals(1, rows(lv).split("展车1\n").length - 1);
			clickRow(lv, "展车17");
			com.briririx.takeauto.app.me.displayarea.AutoDetailsInfoActivity car = launch(nextStarted(list));
			waitText(car.getWindow().getDecorView(), "展车17");
			int clicks = 0;
			// Records are counted by this master's key and the click type, so records left by
			// other tests' users do not count.
			for (JSONObject r : server.store.all("records")) {
				clicks += m.getString("key").equals(r.getString("userKey")) && "click".equals(r.getString("type")) ? 1 : 0;
			}
			assertEquals(2, clicks);
		} finally {
			// Runs even when an assert fails, so the seventeen cars never stay in the shared car
			// table for later tests.
			server.store.table("cars").keySet().removeAll(cars);
		}
	}

	@Test
	public void personalCarsAreReleasedListedShownAndDeleted() throws Exception {
		JSONObject m = newMaster("邹氏私藏");
		login(m);
		MyAgentActivity a = start(MyAgentActivity.class, null);
		waitFor(() -> true);
		// The first wait lets queued work run once. The second waits until the pull frame has
		// finished its automatic refresh, so the taps come after it.
		waitFor(() -> !a.pullFrame.isAutoRefresh());
		a.findViewById(R.id.buttonDaiLi).performClick();
		a.findViewById(R.id.myagent_floatingButton).performClick();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		// The floating button in the buttonDaiLi view starts the release form for a result with
		// Key_IsFromAgented true.
		assertTrue(asked.getBooleanExtra("Key_IsFromAgented", false));
		org.robolectric.android.controller.ActivityController<ReleaseNewCarFromMyCompanyActivity> controller = org.robolectric.Robolectric.buildActivity(ReleaseNewCarFromMyCompanyActivity.class, asked).setup();
		ReleaseNewCarFromMyCompanyActivity r = controller.get();
		ListView form = (ListView) r.findViewById(R.id.listView);
		// A four-level type chain, each with its parent set; the keys grow two characters per
		// level: B06, B0601, B060101, B06010101.
		com.briririx.takeauto.database.DBCarTypeOfCommon model = type("B06010101", "2015款 3.0 SC Vogue", type("B060101", "揽胜", type("B0601", "路虎(进口)", type("B06", "路虎", null))));
		model.setPrice(176.0);
		// An imported car's price is typed; one that is no number is refused.
		com.briririx.takeauto.bean.BeanCarSourceItem source = new com.briririx.takeauto.bean.BeanCarSourceItem();
		source.setSupplyTypeArea(2);
		clickRow(form, r.getString(R.string.releasenewcar_carsource_title));
		answer(r, new Intent().putExtra("resultKey", source));
		clickRow(form, r.getString(R.string.releasenewcar_carbrand_title));
		answer(r, new Intent().putExtra("resultKey", model));
		clickRow(form, r.getString(R.string.releasenewcar_price_title));
		dialogInput("abc");
		confirm(r.getString(R.string.alert_exception_numberformat));
		clickRow(form, r.getString(R.string.releasenewcar_carsource_title));
		// Changing the source after other choices asks for a confirm first.
		confirm(r.getString(R.string.releasenewcar_carsource_changetip));
		source = new com.briririx.takeauto.bean.BeanCarSourceItem();
		source.setKey("SRC1");
		source.setCnName("中规");
		source.setSupplyTypeArea(1);
		answer(r, new Intent().putExtra("resultKey", source));
		clickRow(form, r.getString(R.string.releasenewcar_cartype_title));
		dialogClick(r.getString(R.string.releasenewcar_cartype_xianchetitle));
		// The model is picked again after the source change.
		clickRow(form, r.getString(R.string.releasenewcar_carbrand_title));
		answer(r, new Intent().putExtra("resultKey", model));
		clickRow(form, r.getString(R.string.releasenewcar_carcolor_title));
		answer(r, new Intent().putExtra("resultKey", "白色"));
		clickRow(form, r.getString(R.string.releasenewcar_carinteriorcolor_title));
		answer(r, new Intent().putExtra("resultKey", "米色"));
		// A cleared memo is no missing field, and a recreated form keeps the typed guide price.
		clickRow(form, r.getString(R.string.releasenewcar_carmemo_title));
		answer(r, new Intent().putExtra("carMemoContent", ""));
		clickRow(form, r.getString(R.string.releasenewcar_settingprice_title));
		dialogInput("180");
		// r now points to the rebuilt instance, and the save is sent from it.
		r = controller.recreate().get();
		r.findViewById(R.id.header_RightButton).performClick();
		dialogOk();
		waitDialog(r.getString(R.string.releasenewcar_release_success_message));
		// The newest personCars row is taken as the saved car.
		JSONObject car = server.store.all("personCars").get(server.store.all("personCars").size() - 1);
		assertEquals(m.getString("key"), car.getString("userKey"));
		// The stored key is the third-level B060101, not the chosen model's own key B06010101.
		assertEquals("B060101", car.getString("autoType3Key"));
		assertEquals(180.0, car.getDoubleValue("priceReference"), 0);
		// The personal car does not appear in the company car table.
		assertFalse(server.store.table("cars").containsKey(car.getString("key")));
		dialogOk();
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		// The release result is handed to the list by hand so that the list reloads.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, shadowOf(r).getResultIntent());
		ListView lv = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> rows(lv).contains("3.0 SC Vogue"));
		clickRow(lv, "3.0 SC Vogue");
		CarInfoDetailFromMyAgentedActivity d = launch(shadowOf(a).getNextStartedActivityForResult().intent);
		waitFor(() -> rows((ListView) d.findViewById(R.id.listView)).contains("3.0 SC Vogue"));
		click(d.getWindow().getDecorView(), d.getString(R.string.carinfo_button_edit_title));
		dialogOk();
		com.briririx.takeauto.app.companystorage.EditReleasedCarActivity e = launch(nextStarted(d));
		ListView edit = (ListView) e.findViewById(R.id.listView);
		waitFor(() -> rows(edit).contains(e.getString(R.string.releasenewcar_carmemo_title)));
		clickRow(edit, e.getString(R.string.releasenewcar_carmemo_title));
		answer(e, new Intent().putExtra("carMemoContent", "私藏车况极好"));
		e.findViewById(R.id.header_RightButton).performClick();
		dialogOk();
		// Polled on the local row object, which the store edits in place.
		waitFor(() -> "私藏车况极好".equals(car.getString("remark")));
		waitDialog(e.getString(R.string.dialog_info_savefinish));
		dialogOk();
		click(d.getWindow().getDecorView(), d.getString(R.string.carinfo_button_delete_title));
		dialogOk();
		waitDialog(d.getString(R.string.dialog_message_deletesuccess));
		dialogOk();
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertFalse(server.store.table("personCars").containsKey(car.getString("key")));
	}

	@Test
	public void refusedRoleOrEmptyPadPasswordOpensNothing() throws Exception {
		// A user with no company cannot create a role; the refusal leaves nothing started.
		login(newUser("严三", null, 0, null));
		RoleActivity a = start(RoleActivity.class, null);
		a.findViewById(R.id.header_RightButton).performClick();
		dialogInput("无公司角色");
		waitDialog("您还没有加入公司");
		assertNull(shadowOf(a).getNextStartedActivity());
		JSONObject m = newMaster("喻氏车行");
		login(m);
		SearchManagementActivity p = start(SearchManagementActivity.class, null);
		((android.widget.EditText) p.findViewById(R.id.edittext_password)).setText("   ");
		p.findViewById(R.id.button_login).performClick();
		waitDialog("密码不能为空!");
		assertNull(shadowOf(p).getNextStartedActivity());
		assertNull(server.store.get("pads", m.getString("key")));
	}

	/**
	 * The parent link is what chains the levels in the release test.
	 */
	private static com.briririx.takeauto.database.DBCarTypeOfCommon type(String key, String name, com.briririx.takeauto.database.DBCarTypeOfCommon parent) {
		com.briririx.takeauto.database.DBCarTypeOfCommon t = new com.briririx.takeauto.database.DBCarTypeOfCommon();
		t.setKey(key);
		t.setCnName(name);
		t.setParentItem(parent);
		return t;
	}
}
