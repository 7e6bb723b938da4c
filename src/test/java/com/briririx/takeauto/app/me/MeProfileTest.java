/*
 * Drives the profile, ID-check and company screens of the "me" area under Robolectric. Each test
 * seeds users or companies through the MeTest helpers, logs in, starts a screen and acts on it by
 * clicking rows, typing into input dialogs or answering picker requests. It then checks up to
 * three places: the screen's rows or dialogs, the JSON records kept in server.store, and the
 * cached own user from SelfPersonInfo.PersonUserEO(). The assertions read the JSON objects handed
 * back at seeding time and expect them to show the server's later changes. Steps that wait on a
 * server answer go through waitFor or waitDialog instead of asserting at once.
 */
package com.briririx.takeauto.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanCityCodeItem;
import com.briririx.takeauto.bean.BeanCompanyEO;
import com.briririx.takeauto.tools.SelfPersonInfo;

import org.junit.Test;

import java.util.ArrayList;

/** Own profile, ID check, create / join a company, staff approvals. */
public class MeProfileTest extends MeTest {

	/**
	 * The edit goes through the signing row and the input dialog, and the test waits on the cached
	 * user and on the list rows separately, since each changes only after the answer arrives. The
	 * name check then uses a five-character name, one over the limit.
	 */
	@Test
	public void ownProfileEditsSaveAndShowAfterReload() throws Exception {
		JSONObject u = newUser("钱七", null, 0, null);
		login(u);
		MySelfInformationActivity a = start(MySelfInformationActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.listView);
		clickRow(lv, "签名");
		dialogInput("专营中东版");
		waitFor(() -> "专营中东版".equals(SelfPersonInfo.PersonUserEO().getSigning()));
		waitFor(() -> rows(lv).contains("专营中东版"));
		// This is read after the waits, so the server's record must hold the same signing as the
		// cache and the row.
		assertEquals("专营中东版", u.getString("signing"));
		// A name longer than four characters is refused before anything is sent.
		clickRow(lv, "姓名");
		dialogInput("欧阳长名字");
		waitDialog(a.getString(R.string.dialog_info_checkName));
		// The record still holds the seeded name, so the refused input left it untouched.
		assertEquals("钱七", u.getString("cnName"));
	}

	/**
	 * Name and ID number go in through input dialogs, the photo through the camera dialog's photo
	 * entry, and the picker is answered with one PNG path under RESULT_IMAGELIST before OK
	 * submits.
	 */
	@Test
	public void idCheckSendsPhotoAndLeavesUserPending() throws Exception {
		JSONObject u = newUser("孙八", null, 0, null);
		login(u);
		IDCardAuthActivity a = start(IDCardAuthActivity.class, null);
		TextView tip = (TextView) a.findViewById(R.id.textViewAuthTip);
		// A fresh user sees the initial tip; the reopened screen at the end must show the waiting
		// tip instead, so the shown tip follows the saved ID status.
		assertEquals(a.getString(R.string.idcardauth_authinit_tip), tip.getText().toString());
		a.findViewById(R.id.layoutUserName).performClick();
		dialogInput("孙八");
		a.findViewById(R.id.layoutIDCard).performClick();
		dialogInput("110101199001011234");
		a.findViewById(R.id.layoutIDCardImages).performClick();
		dialogClick(a.getString(R.string.camera_dialog_photo_title));
		ArrayList<String> pick = new ArrayList<String>();
		pick.add(pngFile());
		// answer consumes the picker request that the photo entry just started, so the dialog
		// click must come first.
		answer(a, new Intent().putStringArrayListExtra("RESULT_IMAGELIST", pick));
		a.findViewById(R.id.buttonOK).performClick();
		waitDialog(a.getString(R.string.idcardauth_postdata_success));
		assertEquals(2, u.getIntValue("statusIdCard"));
		assertEquals("110101199001011234", u.getString("idCard"));
		// The image key is the stored URL with everything up to the last /img/ stripped; for
		// example, a URL ending in /img/IMG7.png looks up IMG7.png in server.store.images.
		assertNotNull(server.store.images.get(u.getString("idCardUrl").replaceAll(".*/img/", "")));
		assertEquals(2, SelfPersonInfo.PersonUserEO().getStatusIdCard());
		// A second instance shows that the status 2 carries into a freshly started screen and is
		// not only in the first one's state.
		IDCardAuthActivity again = start(IDCardAuthActivity.class, null);
		assertEquals(a.getString(R.string.idcardauth_authwait_tip),
				((TextView) again.findViewById(R.id.textViewAuthTip)).getText().toString());
	}

	/**
	 * The create form keeps its inputs until the header button submits. The city picker is
	 * answered with a BeanCityCodeItem and the premises picker with a path list, both under the
	 * extra name "resultKey".
	 */
	@Test
	public void createCompanyLeavesUserWithPendingCompany() throws Exception {
		JSONObject u = newUser("周九", null, 0, null);
		login(u);
		CompanyAuthActivity a = start(CompanyAuthActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.listView);
		clickRow(lv, a.getString(R.string.companyauth_companyname_title));
		dialogInput("周九车行");
		clickRow(lv, a.getString(R.string.companyauth_companyaddr_title));
		dialogInput("天津港保税区2号");
		clickRow(lv, a.getString(R.string.companyauth_companycity_title));
		BeanCityCodeItem city = new BeanCityCodeItem();
		city.setKey("120100");
		city.setCnName("天津市");
		// The city answer carries a whole BeanCityCodeItem, so its key and display name arrive
		// together.
		answer(a, new Intent().putExtra("resultKey", city));
		clickRow(lv, a.getString(R.string.business_premises));
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(pngFile());
		answer(a, new Intent().putStringArrayListExtra("resultKey", photos));
		a.findViewById(R.id.header_RightButton).performClick();
		waitDialog(a.getString(R.string.release_success_message));
		// The company is looked up through the user's companyKey, so this also proves the user was
		// linked to the new record.
		JSONObject c = server.store.get("companies", u.getString("companyKey"));
		assertEquals("周九车行", c.getString("cnName"));
		// The city key is accepted under either cityKey or city, whichever the server stored.
		assertEquals("120100", c.getString("cityKey") != null ? c.getString("cityKey") : c.getString("city"));
		assertEquals(1, c.getJSONArray("imgUrlList").size());
		assertEquals(2, u.getIntValue("statusCompany"));
		assertEquals(c.getString("key"), SelfPersonInfo.PersonUserEO().getCompanyKey());
		assertEquals(2, SelfPersonInfo.PersonUserEO().getStatusCompany());
	}

	/**
	 * A master with a company is seeded first. The user then searches by a prefix of its name,
	 * opens the found company's details, applies, and the master must see the applicant.
	 */
	@Test
	public void joinCompanyMakesUserApplicantSeenByMaster() throws Exception {
		JSONObject m = newMaster("吴记名车");
		JSONObject u = newUser("郑十", null, 0, null);
		login(u);
		AddExistComapnyActivity a = start(AddExistComapnyActivity.class, null);
		TextView search = (TextView) a.findViewById(R.id.txtSearchText);
		search.setText("吴记");
		// The search is fired by the IME send action after the text is set.
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		ListView lv = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> rows(lv).contains("吴记名车"));
		clickRow(lv, "吴记名车");
		// Robolectric only records the started activity, so the details screen is built from that
		// recorded intent.
		AddExistCompanyDetailsActivity d = launch(org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult().intent);
		// This address is the one newMaster writes, so its presence proves the details loaded from
		// the server record.
		waitText(d.findViewById(R.id.myCompanyLayout), "上海市浦东新区1号");
		d.findViewById(R.id.header_RightButton).performClick();
		waitDialog(d.getString(R.string.addexistcompany_postdata_success));
		dialogOk();
		// RESULT_OK is set once the success dialog is confirmed, and hands the join back to the
		// search screen.
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(d).getResultCode());
		assertEquals(m.getString("companyKey"), u.getString("companyKey"));
		assertEquals(2, u.getIntValue("statusCompany"));
		assertEquals(2, SelfPersonInfo.PersonUserEO().getStatusCompany());
		// The master's approval tab lists the applicant.
		login(m);
		CompanyPersonsActivity p = staff(m);
		p.findViewById(R.id.buttonDaiLi_head).performClick();
		ListView staff = (ListView) p.findViewById(R.id.listView);
		waitFor(() -> rows(staff).contains("郑十"));
	}

	/**
	 * Both applicants are seeded with the master's company key and 2 as third argument. They must
	 * be absent from the opening tab and present on the tab behind buttonDaiLi_head.
	 */
	@Test
	public void staffApprovalAgreesAndRefusesApplicants() throws Exception {
		JSONObject m = newMaster("冯氏汽贸");
		JSONObject yes = newUser("陈一", m.getString("companyKey"), 2, null);
		JSONObject no = newUser("褚二", m.getString("companyKey"), 2, null);
		login(m);
		CompanyPersonsActivity p = staff(m);
		ListView lv = (ListView) p.findViewById(R.id.listView);
		waitFor(() -> rows(lv).contains("老板") && !rows(lv).contains("陈一"));
		p.findViewById(R.id.buttonDaiLi_head).performClick();
		waitFor(() -> rows(lv).contains("陈一") && rows(lv).contains("褚二"));
		int i = position(lv, "陈一");
		// Buttons are clicked on a row view freshly built by getView with no convertView, not on a
		// view attached to the list.
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.buttonAgree).performClick();
		dialogOk();
		// Agree needs the confirmation dialog and ends with statusCompany 1; Refuse below is
		// clicked without any confirmation.
		waitFor(() -> yes.getIntValue("statusCompany") == 1);
		waitFor(() -> !rows(lv).contains("陈一") && rows(lv).contains("褚二"));
		i = position(lv, "褚二");
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.buttonRefuse).performClick();
		waitFor(() -> !rows(lv).contains("褚二"));
		// A refused applicant may end with any status except 1 or 2.
		assertTrue(no.getIntValue("statusCompany") != 1 && no.getIntValue("statusCompany") != 2);
		// The agreed applicant now shows on the buttonXianChe_head tab.
		p.findViewById(R.id.buttonXianChe_head).performClick();
		waitFor(() -> rows(lv).contains("陈一"));
	}

	/**
	 * The seeded company and its master are edited in place to status 9, with a city, its display
	 * name and a refusal remark, before login and the screen start.
	 */
	@Test
	public void reapplyLoadsRefusedCompanyAndResubmits() throws Exception {
		JSONObject m = newMaster("孔家车行");
		JSONObject c = server.store.get("companies", m.getString("companyKey"));
		c.put("status", 9);
		c.put("city", "310100");
		c.put("cityShow", "上海市");
		c.put("submitRemark", "执照不清晰");
		m.put("statusCompany", 9);
		login(m);
		ReapplyCompanyAuthActivity a = start(ReapplyCompanyAuthActivity.class, new Intent().putExtra("Key_CompanyKey", c.getString("key")));
		ListView lv = (ListView) a.findViewById(R.id.listView);
		// The remark and the city display name must both show, proving the form was filled from
		// the existing record.
		waitFor(() -> rows(lv).contains("执照不清晰") && rows(lv).contains("上海市"));
		clickRow(lv, a.getString(R.string.companyauth_companyaddr_title));
		dialogInput("上海市嘉定区9号");
		a.findViewById(R.id.header_RightButton).performClick();
		waitDialog(a.getString(R.string.release_success_message));
		// The resubmit puts the same record back to status 2 with the new address.
		assertEquals(2, c.getIntValue("status"));
		assertEquals("上海市嘉定区9号", c.getString("address"));
		assertEquals(2, SelfPersonInfo.PersonUserEO().getStatusCompany());
	}

	/**
	 * Unlike the create form, this screen saves each edit on its own. The address and license
	 * photo each end in a success dialog, while the two premises photos are checked only by the
	 * record reaching two URLs.
	 */
	@Test
	public void companyInfoShowsStatusAndSavesEdits() throws Exception {
		JSONObject m = newMaster("曹氏名车");
		JSONObject c = server.store.get("companies", m.getString("companyKey"));
		login(m);
		CompanyInfoViewActivity a = start(CompanyInfoViewActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> rows(lv).contains("曹氏名车"));
		// newMaster's company has status 1, and the screen must show the auth success tip for it.
		assertTrue(rows(lv).contains(a.getString(R.string.companyauth_authsuccess_tip)));
		clickRow(lv, a.getString(R.string.companyauth_companyaddr_title));
		dialogInput("杭州市滨江区5号");
		waitDialog(a.getString(R.string.alert_success));
		dialogOk();
		assertEquals("杭州市滨江区5号", c.getString("address"));
		assertTrue(rows(lv).contains("杭州市滨江区5号"));
		clickRow(lv, a.getString(R.string.companyauth_companybusinessimage_title));
		dialogClick(a.getString(R.string.camera_dialog_photo_title));
		ArrayList<String> pick = new ArrayList<String>();
		pick.add(pngFile());
		answer(a, new Intent().putStringArrayListExtra("RESULT_IMAGELIST", pick));
		waitDialog(a.getString(R.string.alert_success));
		dialogOk();
		// The license URL must point under /img/IMG after the upload.
		assertTrue(c.getString("licenseImgUrl").contains("/img/IMG"));
		clickRow(lv, a.getString(R.string.business_premises));
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(pngFile());
		photos.add(pngFile());
		answer(a, new Intent().putStringArrayListExtra("resultKey", photos));
		waitFor(() -> c.getJSONArray("imgUrlList") != null && c.getJSONArray("imgUrlList").size() == 2);
	}

	/**
	 * A visitor follows and unfollows a company member, opens chat and the call dialog. Then the
	 * master, opening the same profile as admin from person management, removes the member.
	 */
	@Test
	public void otherProfileOffersChatCallFollowAndKick() throws Exception {
		JSONObject m = newMaster("严记车行");
		JSONObject t = newUser("华九", m.getString("companyKey"), 1, "BRO2015100");
		JSONObject v = newUser("金十", null, 0, null);
		login(v);
		ShowPersonInfoActivity a = start(ShowPersonInfoActivity.class, new Intent().putExtra("Key_UserKey", t.getString("key")));
		TextView follow = (TextView) a.findViewById(R.id.buttonImage3);
		// The phone number in the rows shows that the profile has loaded before the follow label
		// is read.
		waitFor(() -> rows((ListView) a.findViewById(R.id.listView)).contains(t.getString("phone")));
		assertEquals(a.getString(R.string.personinfoform_attention_button_title_un), follow.getText().toString());
		follow.performClick();
		dialogOk();
		waitDialog(a.getString(R.string.dialog_message_attention_success));
		assertEquals(a.getString(R.string.personinfoform_attention_button_title), follow.getText().toString());
		ShowPersonInfoActivity again = start(ShowPersonInfoActivity.class, new Intent().putExtra("Key_UserKey", t.getString("key")));
		TextView follow2 = (TextView) again.findViewById(R.id.buttonImage3);
		// The label is awaited because the reopened screen sets it only after its answer arrives.
		waitFor(() -> follow2.getText().toString().equals(a.getString(R.string.personinfoform_attention_button_title)));
		follow2.performClick();
		dialogOk();
		waitDialog(a.getString(R.string.dialog_message_attentiondelete_success));
		again.findViewById(R.id.buttonImage1).performClick();
		Intent chat = nextStarted(again);
		assertEquals(com.briririx.takeauto.app.chat.ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent names the member by user key under sendAccount.
		assertEquals(t.getString("key"), chat.getStringExtra("sendAccount"));
		again.findViewById(R.id.buttonImage2).performClick();
		waitDialog(t.getString("phone"));
		// The master, coming from staff management, removes the member from the company.
		login(m);
		ShowPersonInfoActivity admin = start(ShowPersonInfoActivity.class, new Intent().putExtra("Key_UserKey", t.getString("key"))
				.putExtra("Key_IsAdmin", true).putExtra("Key_isFromPersonManager", true));
		TextView kick = (TextView) admin.findViewById(R.id.header_RightButton);
		waitFor(() -> kick.getVisibility() == android.view.View.VISIBLE);
		kick.performClick();
		dialogOk();
		waitFor(() -> admin.isFinishing());
		// Either the company key was cleared or the status is no longer 1; both count as removed.
		assertTrue(t.getString("companyKey") == null || t.getIntValue("statusCompany") != 1);
	}

	/**
	 * Three favourite rows are seeded for the visitor, one of each type. The test expects records
	 * with keys C1001, A1001 and U1001 to exist in the server data already, since it waits for
	 * their display names.
	 */
	@Test
	public void favouritesListCompaniesCarsAndPeopleAndOpenThem() throws Exception {
		JSONObject v = newUser("戚一", null, 0, null);
		for (String[] f : new String[][] {{"company", "C1001"}, {"supply", "A1001"}, {"user", "U1001"}}) {
			JSONObject row = new JSONObject();
			row.put("userKey", v.getString("key"));
			row.put("type", f[0]);
			row.put("targetKey", f[1]);
			server.store.put("favourites", row);
		}
		login(v);
		MyFavoritesActivity a = start(MyFavoritesActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> rows(lv).contains("顺达汽车贸易"));
		clickRow(lv, "顺达汽车贸易");
		assertEquals("C1001", nextStarted(a).getStringExtra("Key_CompanyKey"));
		// buttonDaiLi switches to the car tab and buttonSaled to the people tab; each opened
		// screen gets its key under a different extra name.
		a.findViewById(R.id.buttonDaiLi).performClick();
		waitFor(() -> rows(lv).contains("xDrive35i"));
		clickRow(lv, "xDrive35i");
		assertEquals("A1001", nextStarted(a).getStringExtra("jsonKey"));
		a.findViewById(R.id.buttonSaled).performClick();
		waitFor(() -> rows(lv).contains("张老板"));
		clickRow(lv, "张老板");
		Intent person = nextStarted(a);
		assertEquals(ShowPersonInfoActivity.class.getName(), person.getComponent().getClassName());
		assertEquals("U1001", person.getStringExtra("Key_UserKey"));
	}

	/**
	 * The showroom opens with company C1001 and seller U1001. The seller's name and two car rows
	 * must load before the collect button is used.
	 */
	@Test
	public void showroomShowsSellerCarsAndTogglesFavouriteCompany() throws Exception {
		JSONObject v = newUser("谢二", null, 0, null);
		login(v);
		CompanyMainActivity a = start(CompanyMainActivity.class, new Intent().putExtra("companyKey", "C1001").putExtra("userKey", "U1001"));
		waitText(a.findViewById(R.id.company_name_other), "张老板");
		ListView lv = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> rows(lv).contains("xDrive35i") && rows(lv).contains("320Li"));
		TextView collect = (TextView) a.findViewById(R.id.buttonCollect);
		collect.performClick();
		dialogOk();
		waitDialog(a.getString(R.string.dialog_message_favoritessuccess));
		assertEquals(a.getString(R.string.dialog_message_fav_yes), collect.getText().toString());
		boolean kept = false;
		for (JSONObject f : server.store.all("favourites")) {
			// The |= operator keeps the flag true once any row matches both this visitor and
			// C1001; the type field is not checked.
			kept |= v.getString("key").equals(f.getString("userKey")) && "C1001".equals(f.getString("targetKey"));
		}
		assertTrue(kept);
		a.findViewById(R.id.buttonMessage).performClick();
		dialogClick("张老板");
		assertEquals(com.briririx.takeauto.app.chat.ChatActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	/**
	 * The screen runs in register mode. It uploads an avatar, refuses the seeded guest name, and
	 * still finishes with RESULT_OK when saved.
	 */
	@Test
	public void registerProfileSendsAvatarAndReturnsOk() throws Exception {
		JSONObject u = newUser("游客", null, 0, null);
		login(u);
		SelfPersonInfoViewActivity a = start(SelfPersonInfoViewActivity.class, new Intent().putExtra("Key_isResgister", true));
		ListView lv = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> rows(lv).contains(a.getString(R.string.selfpersoninfo_headerlogo_title)));
		clickRow(lv, a.getString(R.string.selfpersoninfo_headerlogo_title));
		dialogClick(a.getString(R.string.camera_dialog_photo_title));
		ArrayList<String> pick = new ArrayList<String>();
		pick.add(pngFile());
		answer(a, new Intent().putStringArrayListExtra("RESULT_IMAGELIST", pick));
		// The null check comes first so that replaceAll never runs on a missing URL while waiting.
		waitFor(() -> u.getString("imgUrl") != null && server.store.images.containsKey(u.getString("imgUrl").replaceAll(".*/img/", "")));
		waitFor(() -> u.getString("imgUrl").equals(SelfPersonInfo.PersonUserEO().getImgUrl()));
		// The guest name is refused.
		clickRow(lv, "姓名");
		dialogInput("游客");
		waitDialog(a.getString(R.string.dialog_info_checkName));
		// This closes the refusal dialog so that the header button can be reached.
		dialogOk();
		a.findViewById(R.id.header_RightButton).performClick();
		dialogOk();
		assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	/**
	 * Submitting both forms empty must show their empty-field dialogs, and neither the ID status
	 * nor the company key may change.
	 */
	@Test
	public void idAndCompanyFormsRefuseMissingFields() throws Exception {
		JSONObject u = newUser("蒋五", null, 0, null);
		login(u);
		IDCardAuthActivity a = start(IDCardAuthActivity.class, null);
		a.findViewById(R.id.buttonOK).performClick();
		waitDialog(a.getString(R.string.idcardauth_idcardnumber_isempty));
		assertEquals(0, u.getIntValue("statusIdCard"));
		CompanyAuthActivity c = start(CompanyAuthActivity.class, null);
		c.findViewById(R.id.header_RightButton).performClick();
		// With every field empty, the message is the company name title followed by the empty tip.
		waitDialog(c.getString(R.string.companyauth_companyname_title) + c.getString(R.string.companyauth_info_isempty_tip));
		assertEquals(null, u.getString("companyKey"));
	}

	/**
	 * The BeanCompanyEO carries only the company key, and the two flags open the staff screen in
	 * admin mode as reached from person management.
	 */
	private static CompanyPersonsActivity staff(JSONObject master) {
		BeanCompanyEO c = new BeanCompanyEO();
		c.setKey(master.getString("companyKey"));
		Intent i = new Intent().putExtra("Key_isFromPersonManager", true).putExtra("Key_CompanyEO", c).putExtra("Key_IsAdmin", true);
		return start(CompanyPersonsActivity.class, i);
	}
}
