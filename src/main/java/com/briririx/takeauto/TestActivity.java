/*
 * Declares an empty Activity subclass with no layout and no overrides.
 */
package com.briririx.takeauto;

import android.app.Activity;

public class TestActivity extends Activity {

}
