/*
 * Row view that shows a care match's label and group name, and turns light gray when highlighted.
 */
package com.bellevio.modules.findCare;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.model.CareMatchItem;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_carematch_item)
public class WPCareMatchItemView extends LinearLayout{
	
	Context mContext;
	CareMatchItem careMatchItem;
	
	@ViewById(R.id.loWrapper)
	LinearLayout loWrapper;
	
	@ViewById(R.id.tvGroup)
	TextView tvGroup;
	
	@ViewById(R.id.tvLabel)
	TextView tvLabel;
	
	public WPCareMatchItemView(Context context) {
		super(context);
		mContext = context;

	}

	/**
	 * A null item leaves the inflated text as it is; the group is shown through its toString, and
	 * any exception is printed instead of thrown.
	 */
	public void bind(CareMatchItem careMatchItem) {
	
		this.careMatchItem = careMatchItem;
		if(this.careMatchItem != null)
			try{
				tvLabel.setText(this.careMatchItem.label);
				tvGroup.setText(this.careMatchItem.group.toString());
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	
	/**
	 * bind never resets the background, so a highlighted instance stays gray.
	 */
	public void highlight()
	{
		loWrapper.setBackgroundColor(Color.LTGRAY);
	}
}
