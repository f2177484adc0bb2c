/*
 * Shows one plan term group passed in as JSON. Once the layout's views are bound, the group's name
 * and description fill the header and text fields, and one detail view per network type is
 * appended to a wrapper layout. A header button closes the screen, and an overflow icon opens a
 * popup whose only entry returns to the home screen.
 */
package com.bellevio.modules.benefits;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bellevio.R;
import com.bellevio.model.PlanTermGroup;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_term_detail)
public class WPTermDetailsActivity extends Activity implements PopupMenu.OnMenuItemClickListener {

	@ViewById
	TextView tvTermName;
	@ViewById
	TextView tv_pageHeader;
	@ViewById
	TextView tvDescription;
	@ViewById
	ImageView contextMenu;
	@ViewById
	LinearLayout loNetworkTypeGroupsWrapper;

	@Pref
	BelleVioPreferences_ preferences_;

	LayoutInflater inflater;
	private String originActivity = "";
	private Context mContext;
	private PlanTermGroup termGroup;

	/**
	 * Runs once the annotated views are bound, so the TextViews are non-null here. Without a
	 * "termGroupJSON" extra nothing is filled, and the screen keeps its layout defaults.
	 */
	@AfterViews
	void bindAdapter () {
		mContext = this.getApplicationContext();

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("termGroupJSON")) {
				String termGroupJSON = bundle.getString("termGroupJSON");
				termGroup = (new Gson()).fromJson(termGroupJSON, PlanTermGroup.class);
				tv_pageHeader.setText(termGroup.name);
				tvTermName.setText(termGroup.name);
				tvDescription.setText(termGroup.description);
				renderTermGroup();
			}
		}
	}

	/**
	 * Appends views in the key iteration order of networkTypeGroups, so the on-screen order
	 * follows that map's ordering. The wrapper is never cleared, so calling this twice would
	 * duplicate the rows.
	 */
	private void renderTermGroup() {
		for (String networkType: termGroup.networkTypeGroups.keySet()){
			WPTermDetailView tdv = WPTermDetailView_.build(this);
			tdv.bind(termGroup.networkTypeGroups.get(networkType));
			loNetworkTypeGroupsWrapper.addView(tdv);
		}
	}

	@Click(R.id.contextMenu)
	public void optionMenuClicked() {
		// The theme wrapper makes the popup use the PopupMenu style rather than the activity's own
		// theme.
		Context wrapper = new ContextThemeWrapper(this, R.style.PopupMenu);
		PopupMenu popup = new PopupMenu(wrapper, contextMenu);
		popup.setOnMenuItemClickListener(this);
		popup.getMenu().add("Back To Home");
		popup.show();
	}

	@Click(R.id.ibBack)
	void clickBack () {
		finish();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = false;
		// The item is matched by its title, so this text must stay identical, ignoring case, to
		// the one added in optionMenuClicked.
		if ("Back To Home".equalsIgnoreCase(item.getTitle().toString())) {
			WPUtil.backToHome(this);
			handled = true;
		}
		// Returning false for any other item lets it fall through to default menu handling.
		return handled;
	}

}
