package com.briririx.takeauto.Me;

import com.briririx.takeauto.Common.BaseFormActivity;

//我的关注
public class MyFollowActivity extends BaseFormActivity {
	
}
