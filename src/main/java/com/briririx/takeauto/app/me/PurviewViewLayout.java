/*
 * Draws one permission row: it inflates the cell layout into itself and shows the item's name and
 * remark. A switch is on when the item's status is 1. If the row was built as operable, toggling
 * writes 1 or 0 into the bound item; otherwise the switch is disabled.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.widget.SwitchButton;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanPurviewEO;

public class PurviewViewLayout extends LinearLayout {

	private TextView textViewName;
	private SwitchButton switchBtn;
	private TextView textViewRemark;

	private BeanPurviewEO eo;
	private Context context;

	public PurviewViewLayout(Context context, boolean isCanOper) {
		super(context);
		this.context = context;
		inflate(context, R.layout.layout_cell_purview, this);
		textViewName = (TextView) findViewById(R.id.textViewTitle);
		switchBtn = (SwitchButton) findViewById(R.id.switchButton);
		textViewRemark = (TextView) findViewById(R.id.textViewRemark);

		// 可操作时才允许切换开关
		if (isCanOper) {
			// 点击开关
			switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// No item is bound until setData runs, so early toggles are ignored.
					if (eo != null) {
						// 设开关状态
						eo.setStatus(isChecked ? 1 : 0);
					}
				}
			});
		} else {
			switchBtn.setEnabled(false);
		}
	}

	public void setData(BeanPurviewEO beo) {
		// A null item leaves the previous row content on screen.
		if (beo != null) {
			this.eo = beo;
			textViewName.setText(eo.getCnName());
			textViewRemark.setText(eo.getRemark());
			// eo is reassigned before setChecked, so a change callback raised here updates the
			// newly bound item and not the previous one; a null status shows as off.
			switchBtn.setChecked((eo.getStatus() != null && eo.getStatus() == 1));
		}
	}

}
