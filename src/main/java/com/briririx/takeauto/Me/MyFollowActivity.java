package com.briririx.takeauto.Me;

import com.briririx.takeauto.app.main.BaseFormActivity;

//我的关注
public class MyFollowActivity extends BaseFormActivity {
	
}
