/*
 * Renders one row of the role list: it inflates layout_cell_rolelist into itself and binds a
 * BeanRoleEO's name, in red when its status is 9 (the marker RoleActivity sets) and in black
 * otherwise.
 */
package com.briririx.takeauto.app.me;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanRoleEO;

/**
 * 角色列表项视图组件
 * 
 */
public class RoleListViewLayout extends LinearLayout {

	private TextView textViewName;
	private ImageView imageViewMore;
	private Context context;

	public RoleListViewLayout(Context context) {
		super(context);
		this.context = context;
		inflate(context, R.layout.layout_cell_rolelist, this);

		textViewName = (TextView) findViewById(R.id.textViewCnName);
		imageViewMore = (ImageView) findViewById(R.id.imageViewMore);
	}

	/**
	 * A null eo leaves the row untouched, so a recycled row keeps its previous content. Both
	 * colour branches are set because a reused row may still carry red from an earlier item.
	 */
	public void setData(BeanRoleEO eo) {
		if (eo != null) {
			textViewName.setText(eo.getCnName());
			// 当前角色
			if (eo.getStatus() != null && eo.getStatus() == 9) {
				textViewName.setTextColor(getResources().getColor(R.color.red));
			} else {
				textViewName.setTextColor(getResources().getColor(R.color.black));
			}
			imageViewMore.setVisibility(View.VISIBLE);
		}
	}

}
