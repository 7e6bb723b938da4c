/*
 * EditText with only the code constructor, so it cannot be inflated from layout XML.
 */
package cn.fendatra.midlibrary.widget.controls;

import android.content.Context;
import android.widget.EditText;

/**
 * The library's text field, created in code by its input dialog; a plain EditText.
 */
public class JYHEditText extends EditText {

	public JYHEditText(Context context) {
		super(context);
	}
}
