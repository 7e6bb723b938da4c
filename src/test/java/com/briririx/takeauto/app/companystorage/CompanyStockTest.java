package com.briririx.takeauto.app.companystorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.me.AddExistComapnyActivity;
import com.briririx.takeauto.app.me.MyAgentActivity;
import com.briririx.takeauto.app.me.ReapplyCompanyAuthActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Issue 7: the stock tab, release, bump all and batch delete. */
public class CompanyStockTest extends StockTestBase {

	@Test
	public void notInCompanyOffersCreateOrJoin() throws Exception {
		login("13800000001");
		CarManagerActivity a = start(CarManagerActivity.class, null);
		assertTrue(texts(a.getWindow().getDecorView()).contains("您还没有加入公司"));
		a.findViewById(R.id.applyingCompanyLogo).performClick();
		assertTrue(dialogTexts().contains(a.getString(R.string.selfpersoninfo_companyauth_create_title)));
		tapInDialog(a.getString(R.string.selfpersoninfo_companyauth_addexist_title));
		assertEquals(AddExistComapnyActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void refusedCompanyOffersReapply() throws Exception {
		JSONObject u = JSONObject.parseObject("{account:'13800000977',password:'123456',cnName:'赵六',"
				+ "companyKey:'C1001',statusCompany:9,roleKey:'BRO2015100'}");
		server.store.put("users", u);
		login("13800000977");
		CarManagerActivity a = start(CarManagerActivity.class, null);
		a.findViewById(R.id.applyingCompanyLogo).performClick();
		tapInDialog(a.getString(R.string.selfpersoninfo_companyauth_recreate_title));
		android.content.Intent next = nextStarted(a);
		assertEquals(ReapplyCompanyAuthActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("C1001", next.getStringExtra("Key_CompanyKey"));
	}

	@Test
	public void applicantSeesPendingPanel() throws Exception {
		login("13800000002");
		CarManagerActivity a = start(CarManagerActivity.class, null);
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown.contains("顺达汽车贸易"));
		assertTrue(shown.contains("公司正在认证中"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.company_not_register_layout).getVisibility());
	}

	@Test
	public void stockListShowsCompanyCarsAndOpensDetail() throws Exception {
		String key = newCar("C1001", "U1001", "库存列表测试车");
		login("13800000000");
		CarManagerActivity a = start(CarManagerActivity.class, null);
		waitText(a, "库存列表测试车");
		tapCar((ListView) a.findViewById(R.id.listView), key);
		Intent next = nextStarted(a);
		assertEquals(CarInfoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(key, next.getStringExtra("jsonKey"));
		a.findViewById(R.id.agentedAuto).performClick();
		assertEquals(MyCompantAgentedCarActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		a.findViewById(R.id.selectAuto).performClick();
		assertEquals(MyAgentActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void bumpAllPutsCompanyCarsFirst() throws Exception {
		String key = newCar("C1001", "U1001", "置顶测试车");
		row("cars", key).put("operTime", 1000L);
		login("13800000000");
		final CarManagerActivity a = start(CarManagerActivity.class, null);
		long before = System.currentTimeMillis();
		a.findViewById(R.id.floatingButton).performClick();
		a.findViewById(R.id.company_top).performClick();
		confirm(a.getString(R.string.Dialog_MSG_RefreshTime));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogTexts().contains(a.getString(R.string.refresh_success_tip));
			}
		});
		assertTrue(row("cars", key).getLongValue("operTime") >= before);
		assertTrue(row("cars", "A1005").getLongValue("operTime") < before);
		assertEquals(View.GONE, a.findViewById(R.id.maycompany_menu).getVisibility());
	}

	@Test
	public void batchDeleteRemovesTickedCars() throws Exception {
		final String k1 = newCar("C1001", "U1001", "批量删除一");
		final String k2 = newCar("C1001", "U1001", "批量删除二");
		login("13800000000");
		final CarManagerActivity a = start(CarManagerActivity.class, null);
		waitText(a, "批量删除二");
		a.findViewById(R.id.floatingButton).performClick();
		a.findViewById(R.id.company_delete).performClick();
		Intent intent = nextStarted(a);
		assertEquals(1, intent.getIntExtra("Key_OperationType", 0));
		final OperationCarsActivity op = launch(intent);
		waitText(op, "批量删除一");
		ListView list = (ListView) op.findViewById(R.id.listView);
		tapCar(list, k1);
		tapCar(list, k2);
		op.findViewById(R.id.header_RightButton).performClick();
		confirm(op.getString(R.string.Dialog_MSG_DeleteCarInfo));
		confirm(op.getString(R.string.operationcar_success_tip));
		assertEquals(Activity.RESULT_OK, shadowOf(op).getResultCode());
		assertNull(row("cars", k1));
		assertNull(row("cars", k2));
		shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !texts(a.getWindow().getDecorView()).contains("批量删除");
			}
		});
	}
}
