package com.briririx.takeauto.app.main;

import com.briririx.takeauto.app.others.WebViewActivity;

/**
 * The discount tab's page of an ad: the same web screen, started with DiscountPageActivity's
 * Key_FormTitle and Key_LoadUrl.
 */
public class WebViewDiscountActivity extends WebViewActivity {
}
