/*
 * Renders one availability date as a heading above a table of tappable time slots, four per row. A
 * tapped slot writes its date and time into the parent request activity and moves that activity on
 * to confirmation.
 */
package com.bellevio.modules.appointments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.model.Availability;
import com.bellevio.model.TimeSlot;
import com.bellevio.util.DateUtils;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

@EViewGroup(R.layout.view_availability)
public class WPAvailabilityView extends LinearLayout {

	@ViewById
	LinearLayout loSlotListWrapper;
	@ViewById
    TableLayout tlSlotList;
	
	@ViewById
	TextView tvDateTime;
	
    /**
     * Set by the adapter before bind; slot clicks dereference it.
     */
    WPRequestAppointmentActivity parentActivity = null; 
	LayoutInflater inflater;
	Context mContext;
	
	public WPAvailabilityView(Context context) {
		super(context);
		mContext = context;
	}
	
	public void bind(Availability availability){
		// bind must run before getRowOfSlots, which uses this inflater for every slot.
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tvDateTime.setText(DateUtils.getFormatConverted("MM-dd-yyyy", "EEEE, MMM dd", availability.availableDate));
		// Slots are shown four per table row
		List<List<TimeSlot>> slotsGroup = ListUtils.partition(ListUtils.emptyIfNull(availability.slots), 4);
		// With no slots the table stays empty and only the date heading shows.
		if(CollectionUtils.isNotEmpty(availability.slots)){
			for(List<TimeSlot> slots : slotsGroup){
				TableRow row = getRowOfSlots(slots);
				tlSlotList.addView(row);
			}
		}
		
	}
	
	private TableRow getRowOfSlots(final List<TimeSlot> slots){
		TableRow tr = new TableRow(mContext);
		tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 
		                                    TableRow.LayoutParams.WRAP_CONTENT));
		
		for(final TimeSlot timeSlot: slots){
			View view = inflater.inflate(R.layout.view_timeslot,  null);
			TextView tvSlot = (TextView) view.findViewById(R.id.tvSlot);
			// A start time of 14:30:00 is shown as 02:30 PM.
			String startTime = DateUtils.getFormatConverted("MM-dd-yyyy HH:mm:ss", "hh:mm a", timeSlot.startTime);
			tvSlot.setText(startTime);
			tr.addView(view);
			
			OnClickListener timeSlotClicked = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The same start time is converted twice: once to a day-only date and once to
					// a 12-hour time, both read by the parent activity.
					parentActivity.startDate =  DateUtils.getFormatConverted("MM-dd-yyyy HH:mm:ss", "MM/dd/yyyy", timeSlot.startTime);
					parentActivity.timeNotation =  DateUtils.getFormatConverted("MM-dd-yyyy HH:mm:ss", "hh:mm a", timeSlot.startTime);
					parentActivity.goToConfirmationPage(true);
				}
			};
			
			view.setOnClickListener(timeSlotClicked);
		}
		
		return tr;
	}
}
