/*
 * Settings screen with no code of its own beyond BaseFormActivity.
 */
package com.briririx.takeauto.Me;

import com.briririx.takeauto.app.main.BaseFormActivity;

public class MySettingActivity extends BaseFormActivity {
	
}
