package com.briririx.takeauto.Me;

import com.briririx.takeauto.app.main.BaseFormActivity;

// 查看自己公司信息,自己查自己的
public class ShowCompanyInfoActivity extends BaseFormActivity {

}
