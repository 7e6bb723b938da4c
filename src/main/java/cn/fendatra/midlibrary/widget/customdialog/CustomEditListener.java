/*
 * Callback receiving the dialog, pressed button constant and entered text.
 */
package cn.fendatra.midlibrary.widget.customdialog;

import android.app.Dialog;

/**
 * 功能描述：自定义编辑框点击事件
 */
public interface CustomEditListener {

	public void onClick(Dialog dialog, int which, String string);

}
