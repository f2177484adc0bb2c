/*
 * Row for one case in the past-care list. bind sets the heading from the formatted open date and
 * patient name, shows the specialist and the service, and lists the case's notes in a nested
 * LinearListView through WPNotesAdapter. Fields without text are hidden; the net amount and two
 * spare text views are hidden on every bind.
 */
package com.bellevio.modules.caseHistory;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.tasks.data.Case;
import com.bellevio.modules.tasks.data.Document;
import com.bellevio.modules.tasks.data.Service;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@EViewGroup(R.layout.view_list_item_type2)
public class WPCaseItemView extends RelativeLayout  {

	@ViewById(R.id.tvText3) TextView tvText3;
	@ViewById LinearLayout loItemHeading;
	@ViewById(R.id.tvText0) TextView tvItemHeading;
	@ViewById(R.id.tvText6) TextView tvText6;
	@ViewById(R.id.tvText1) TextView tvServiceName;
	@ViewById(R.id.tvText2) TextView tvSpecialistName;
	@ViewById(R.id.imgBtnPopupMenu) ImageView imgNextArrowIcon;
	@ViewById(R.id.tvText4) TextView tvNetAmount;
	public String openDate;
	public long caseId;
	RelativeLayout leftLayout;
	private LinearListView llvDocuments;
	Context mContext;
	
	public WPCaseItemView(Context context) {
		super(context);
		mContext = context;
		leftLayout = (RelativeLayout)this.findViewById(R.id.rloLeftSection);
	}
	
	public void bind(Case item) {
		llvDocuments = (LinearListView)this.findViewById(R.id.llvDocuments);
		caseId = item.id;
		tvText6.setVisibility(View.GONE);
		tvText3.setVisibility(View.GONE);
		if(item.specialistName!=null && !item.specialistName.isEmpty()) {
			tvSpecialistName.setText(item.specialistName);
			tvSpecialistName.setVisibility(View.VISIBLE);
		}
		else {
			tvSpecialistName.setVisibility(View.GONE);
		}
		
		WPUtil.getTruncatedDoubleValue(item.netBill);
		tvNetAmount.setVisibility(View.GONE);
		openDate = item.openDate;
		// With no serviceName, the billable services' wpName values are joined with <br> and
		// passed through Html.fromHtml, which turns each break into a newline; services A and B
		// give "A\nB". The result is written back into the case, so later readers of the item see
		// it.
		if(item.serviceName!=null && !item.serviceName.isEmpty()) {
			tvServiceName.setText(item.serviceName);
			tvServiceName.setVisibility(View.VISIBLE);
		}
		else {
			if(CollectionUtils.isEmpty(item.billableServices)) {
				tvServiceName.setVisibility(View.GONE);
			}
			else {
				List<String> serviceName = new ArrayList<String>();
				for(Service serv: item.billableServices) {
					serviceName.add(serv.wpName);
				}
				item.serviceName = Html.fromHtml(StringUtils.join(serviceName.toArray(), "<br>")).toString();
				tvServiceName.setText(item.serviceName);
				tvServiceName.setVisibility(View.VISIBLE);
			}
		}
		
		// The open date is converted from MM/dd/yyyy to MMM dd, yyyy, then uppercased and joined
		// to the patient name with " - "; patientName must be non-null on this path.
		if(item.openDate!=null && !item.openDate.isEmpty()) {
			String dateFrom = "MM/dd/yyyy";
		    String dateTo = "MMM dd, yyyy";
		    
			openDate = DateUtils.getFormatConverted(dateFrom, dateTo, openDate);
			tvItemHeading.setText(openDate.toUpperCase() + " - " + item.patientName.toUpperCase());
			loItemHeading.setVisibility(View.VISIBLE);
		}
		
		// If have document
		if(item.notes!=null && item.notes.size() > 0){
			renderDocumentSection(item.notes);
		}
		else {
			llvDocuments.setVisibility(View.GONE);
		}
	}
	
	void renderDocumentSection(List<Document> notes){
		WPNotesAdapter adapter = new WPNotesAdapter(mContext, notes, false);
		llvDocuments.setVisibility(View.VISIBLE);
		llvDocuments.setAdapter(adapter);
	}
}
