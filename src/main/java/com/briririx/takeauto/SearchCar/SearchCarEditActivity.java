/*
 * Declares a form activity that adds only a constant naming its parent-key extra.
 */
package com.briririx.takeauto.SearchCar;

import com.briririx.takeauto.Common.BaseFormActivity;

//车属性编辑
public class SearchCarEditActivity extends BaseFormActivity {
	public static final String Key_MainKey = "mainKey";
}
