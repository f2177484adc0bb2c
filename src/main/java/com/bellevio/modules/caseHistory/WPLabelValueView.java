/*
 * Pairs a label text with a value text. bind sets both, and prints and swallows any exception it
 * raises.
 */
package com.bellevio.modules.caseHistory;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_label_value)
public class WPLabelValueView extends LinearLayout{
	
	Context mContext;
	@ViewById
	TextView tvLabel, tvValue; 
	
	public WPLabelValueView(Context context) {
		super(context);
		mContext = context;
	}
	
	public void bind(String label, String value) {
		try {
		tvLabel.setText(label);
		tvValue.setText(value);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
