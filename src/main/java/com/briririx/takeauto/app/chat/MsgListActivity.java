/*
 * Declares a screen with no members of its own; all of its behaviour comes from BaseFormActivity.
 */
package com.briririx.takeauto.app.chat;

import com.briririx.takeauto.app.main.BaseFormActivity;

public class MsgListActivity extends BaseFormActivity {
}
