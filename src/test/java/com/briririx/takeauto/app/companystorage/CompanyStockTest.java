package com.briririx.takeauto.app.companystorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.me.AddExistComapnyActivity;
import com.briririx.takeauto.app.me.MyAgentActivity;
import com.briririx.takeauto.app.me.ReapplyCompanyAuthActivity;

import org.junit.Test;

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
}
