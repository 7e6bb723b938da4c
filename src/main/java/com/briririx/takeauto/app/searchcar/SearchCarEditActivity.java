/*
 * Declares only the main-key extra name for this form.
 */
package com.briririx.takeauto.app.searchcar;

import com.briririx.takeauto.app.main.BaseFormActivity;

public class SearchCarEditActivity extends BaseFormActivity  {
	public static final String Key_MainKey = "mainKey";
}
