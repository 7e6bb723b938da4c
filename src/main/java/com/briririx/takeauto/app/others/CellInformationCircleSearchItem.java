/*
 * A list-row view that inflates the search-item layout and fills three text views from a
 * BeanInformationCircleSearch. Empty model or content values are written as empty strings, so a
 * reused row does not keep the previous item's text. A null bean leaves all three views unchanged.
 */
package com.briririx.takeauto.app.others;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fendatra.midlibrary.CommonBase;

import com.briririx.takeauto.R;
import com.briririx.takeauto.bean.BeanInformationCircleSearch;

public class CellInformationCircleSearchItem extends LinearLayout
{
	public BeanInformationCircleSearch beanInformationCircleSearch;
	
	TextView  informationCircle_item_carContent;
	TextView  informationCircle_item_operTime;
	TextView  informationCircle_item_carModel;
	
	public CellInformationCircleSearchItem(Context context) 
	{
		super(context);
		inflate(context, R.layout.service_informationcircle_search_item, this);
		
		this.informationCircle_item_carContent = (TextView) findViewById(R.id.informationCircle_item_carContent);
		this.informationCircle_item_operTime = (TextView) findViewById(R.id.informationCircle_item_operTime);
		this.informationCircle_item_carModel = (TextView) findViewById(R.id.informationCircle_item_carModel);
	}
	
	public void setData(BeanInformationCircleSearch beanItem)
	{
		// The bean is stored before the null check, so this field can become null.
		beanInformationCircleSearch =beanItem;
		
		String strText="";
		if(beanItem!=null)
		{
			if(TextUtils.isEmpty(beanItem.getAutoName())==false)
			{
				strText = beanItem.getAutoName();
				// Each semicolon becomes two spaces; for example "A;B" is shown as "A  B".
				strText = strText.replace(";", "  ");
				informationCircle_item_carModel.setText(strText);
			}
			else
			{
				informationCircle_item_carModel.setText("");
			}
			if(TextUtils.isEmpty(beanItem.getContent())==false)
			{
				strText = beanItem.getContent();
				informationCircle_item_carContent.setText(strText);
			}
			else
			{
				informationCircle_item_carContent.setText("");
			}
			// The time is set for every non-null bean, with no empty check, unlike the two fields
			// above.
			informationCircle_item_operTime.setText(CommonBase.getFriendlyDateString(beanItem.getOperTime()));
		}
	}
	
}
