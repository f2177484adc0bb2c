/*
 * Shows one case component's name: bind copies data.name into tvName, which is set only once the
 * activity_listitem_casecomponent layout is inflated, so bind needs an inflated view and non-null
 * data.
 */
package com.bellevio.modules.caseHistory;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.CaseComponent;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.activity_listitem_casecomponent)
public class WPCaseComponentView extends RelativeLayout {

    @ViewById
    TextView tvName;

    public WPCaseComponentView(Context context) {
        super(context);
    }

    public void bind(CaseComponent data) {
        tvName.setText(data.name);
    }

}
