/*
 * Row view that shows one task: its trigger date, name, assignee and status. bind fills each text
 * view and hides any whose value is null or empty, so a row shows no blank gaps. Rows can be
 * rebound to other tasks. For that reason the trigger date keeps its layout background, saved the
 * first time a date is shown, and gets it back for tasks that are not completed. Completed tasks
 * get a shaded rounded background instead.
 */
package com.bellevio.modules.carePlans;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.Tasks;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_careplan_journey_items)
public class WPCarePlanJourneyItemView extends RelativeLayout  {

	Context mContext;
	
	@ViewById(R.id.imgBtnPopupMenu)
	ImageButton btnContextMenu;

	@ViewById(R.id.tvText1)
	TextView tvTriggerDate;

	@ViewById(R.id.tvText4)
	TextView tvTaskName;

	@ViewById(R.id.tvText5)
	TextView tvAssignedTo;

	@ViewById(R.id.tvText6)
	TextView tvStatus;


	/**
	 * Holds the most recently bound task; bind replaces it.
	 */
	Tasks task = new Tasks();

	private Drawable defaultTriggerDateBackground;
	/**
	 * This flag is separate from the drawable so that a layout background of null still counts as
	 * saved and is not read again after it has been replaced.
	 */
	private boolean triggerDateBackgroundSaved;

	
	@Pref
	BelleVioPreferences_ preference;

	public WPCarePlanJourneyItemView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Needs the text view fields to be bound first, which happens only after the layout is
	 * inflated.
	 */
	public void bind(Tasks task) {
		this.task = task;
		
		if(task.triggerDate != null && !task.triggerDate.isEmpty()) {
			tvTriggerDate.setVisibility(View.VISIBLE);
			if(!triggerDateBackgroundSaved) {
				defaultTriggerDateBackground = tvTriggerDate.getBackground();
				triggerDateBackgroundSaved = true;
			}

			// The status comparison ignores case, so "completed" is shaded too; a null status
			// takes the else branch because equalsIgnoreCase returns false for null.
			if("COMPLETED".equalsIgnoreCase(task.status)){
				tvTriggerDate.setBackgroundResource(R.drawable.rounded_corner_shaded);
			} else {
				tvTriggerDate.setBackgroundDrawable(defaultTriggerDateBackground);
			}
			tvTriggerDate.setText(DateUtils.getMMMddyyyyDateString(task.triggerDate, Boolean.valueOf(false)));
			
		} else {
			tvTriggerDate.setVisibility(View.GONE);
		}
		
	
		if(task.name != null && !task.name.isEmpty()) {
			tvTaskName.setVisibility(View.VISIBLE);
			tvTaskName.setText(task.name);
		} else {
			tvTaskName.setVisibility(View.GONE);
		}
		
		if(task.assignedToName != null && !task.assignedToName.isEmpty()) {
			tvAssignedTo.setVisibility(View.VISIBLE);
			tvAssignedTo.setText(task.assignedToName);
		} else {
			tvAssignedTo.setVisibility(View.GONE);
		}
		
		if(task.status != null && !task.status.isEmpty()) {
			tvStatus.setVisibility(View.VISIBLE);
			tvStatus.setText(task.status);
		} else {
			tvStatus.setVisibility(View.GONE);
		}		
		
	}

}
