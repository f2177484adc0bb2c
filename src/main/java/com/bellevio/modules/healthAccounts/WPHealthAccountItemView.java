/*
 * One row of the health-account list. bind fills in the card name, card type, a date heading and
 * the balance from a HealthAccount. It also keeps the account and its wallet id in public fields,
 * which the activity's click handler reads. The view fields and preference are filled in by
 * WPHealthAccountItemView_, so bind may run only after that subclass has inflated the layout, as
 * its build method does. A missing name or card type falls back to fixed labels.
 */
package com.bellevio.modules.healthAccounts;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.WPConfig;
import com.bellevio.customControls.LinearListView;
import com.bellevio.modules.tasks.data.HealthAccount;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.view_list_item_type2)
public class WPHealthAccountItemView extends RelativeLayout {

	public RelativeLayout rlayout;
	
	@ViewById(R.id.tvText1)
	TextView tvCardName;

	@ViewById(R.id.tvText2)
	TextView tvCardType;

	@ViewById(R.id.tvText4)
	TextView tvBalance;

	@ViewById(R.id.tvText3)
	TextView tvCreatedDate;

	@ViewById
	LinearLayout loItemHeading;
	
	@ViewById(R.id.tvText0)
	TextView tvItemHeading;

	/**
	 * Copied from healthAccount.wallet.id on each bind.
	 */
	public Long walletId;

	public String createdDate;

	public Long patientId;

	@ViewById(R.id.tvText6)
	TextView redundantField;

	/**
	 * Kept so the click handler can read the wallet balance and resource of the row that was
	 * tapped.
	 */
	public HealthAccount healthAccount;
	
	/**
	 * Supplies the name appended to the date heading; WPHealthAccountItemView_ assigns it in its
	 * init step.
	 */
	@Pref
	BelleVioPreferences_ preference;

	@ViewById(R.id.imgBtnPopupMenu)
	ImageButton btnContextMenu;

	@ViewById
	LinearLayout loItemWrapper;
	@ViewById
	LinearLayout loItemLayoutWrapper;


	private LinearListView llvDocuments;

	Context mContext;

	public WPHealthAccountItemView(Context context) {
		super(context);
		this.mContext = context;
	}

	
	public void bind(final HealthAccount healthAccount) throws ParseException  {

		this.healthAccount = healthAccount;
		
		// Styling is reapplied on every bind; setPadding takes pixels, so 20 and 8 do not scale
		// with screen density.
		loItemLayoutWrapper.setBackgroundResource(R.color.gray);
		loItemLayoutWrapper.setPadding(0, 20, 0, 0);
		loItemWrapper.setBackgroundResource(R.drawable.wp_box_shadow);
		loItemWrapper.setPadding(8, 8, 8, 8);
		// The account must have a non-null wallet, since bind reads its id here and its balance
		// further down.
		this.walletId = healthAccount.wallet.id;
		// These two views are looked up by id on each bind, because WPHealthAccountItemView_ does
		// not assign them.
		llvDocuments = (LinearListView) findViewById(R.id.llvDocuments);
		rlayout = (RelativeLayout) findViewById(R.id.rloLeftSection);
		// INVISIBLE keeps the field's space in the layout, while GONE for the created date removes
		// it.
		redundantField.setVisibility(View.INVISIBLE);
		tvCreatedDate.setVisibility(View.GONE);
		if(healthAccount.name != null && !healthAccount.name.isEmpty()){
			tvCardName.setText(healthAccount.name);
		}else
			tvCardName.setText("Examplecare Health Account");
		
		if(healthAccount.cardType != null && !healthAccount.cardType.isEmpty()){
			tvCardType.setText(healthAccount.cardType);
		}else
			tvCardType.setText("Examplecare");
		if(healthAccount.createdDate != null && !healthAccount.createdDate.isEmpty()){
			SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
			formatter.setTimeZone(WPConfig.MEMBER_TIMEZONE);
			// The heading is built as created date, then " - " and the end date when one is
			// present, then " - " and the stored user name. Both dates are converted from
			// MM/dd/yyyy to MMM dd, yyyy.
			String createdDateLabel = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy", healthAccount.createdDate);
			if(healthAccount.endDate != null && !healthAccount.endDate.isEmpty())
			{
				String infoDate = DateUtils.getFormatConverted("MM/dd/yyyy", "MMM dd, yyyy", healthAccount.endDate);
			
				createdDateLabel = createdDateLabel + " - "+ infoDate;
				
			}
			createdDateLabel = createdDateLabel + " - "+ preference.name().get();
			tvItemHeading.setText(createdDateLabel);
			loItemHeading.setVisibility(View.VISIBLE);
		}else{
			// Clearing the heading matters for recycled rows, which may still show the heading of
			// a previous account.
			tvItemHeading.setText("");
			loItemHeading.setVisibility(View.GONE);
		}
		String acctUnit = WPUtil.getCurrencySymbol(mContext);
		// resource must be non-null. The comparison ignores case, so "usd" is also shown as
		// currency.
		if(healthAccount.resource.equalsIgnoreCase("USD")){
			tvBalance.setText( acctUnit+ WPUtil.roundTo2DecimalStringValue(Double.valueOf(healthAccount.wallet.availableBalance)));
		}else{
			String pointsUnit = "points";
			// A non-USD balance shows the formatted number followed by " points", with no currency
			// symbol.
			tvBalance.setText( WPUtil.roundTo2DecimalStringValue(Double.valueOf(healthAccount.wallet.availableBalance)) +" "+ pointsUnit);
		}

	}
	   
	
}
