/*
 * Row view for one filter choice. bind paints a FilterItem as selected or deselected, and
 * toggleSelection flips the item's status and then repaints it the same way. Both methods also
 * store the resulting StatusEnum as the view tag, so callers can read the state from the view
 * itself. The child views must already be injected from the layout before either method is called.
 */
package com.bellevio.modules.search;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.model.FilterItem;
import com.bellevio.model.StatusEnum;
import com.bellevio.util.WPUtil;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_dynamic_filter_item)
public class WPDynamicFilterView extends LinearLayout {

    @ViewById(R.id.tvFilterValue)
    TextView tvFilterValue;

    @ViewById
    LinearLayout loFilterViewWrapper;


    Context mContext;

    public WPDynamicFilterView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Any status other than SELECTED, including null, is drawn as deselected with the plain shadow
     * and hint text style.
     */
    public void bind(FilterItem filter) {
        tvFilterValue.setText(filter.value);
        if (filter.status == StatusEnum.SELECTED) {
            setTag(StatusEnum.SELECTED);
            loFilterViewWrapper.setBackground(mContext.getDrawable(R.drawable.wp_box_shadow_highlighted));
            WPUtil.setTextAppearance(tvFilterValue, R.style.wpBody2);
        }
        else {
            setTag(StatusEnum.DESELECTED);
            loFilterViewWrapper.setBackground(mContext.getDrawable(R.drawable.wp_box_shadow));
            WPUtil.setTextAppearance(tvFilterValue, R.style.wpHint2);
        }
    }

    public void toggleSelection(FilterItem filterItem) {
        // Only DESELECTED flips to selected. SELECTED, null or any other status ends up
        // deselected. The model item is written as well as the view, so a later bind draws the
        // same state.
        if (filterItem.status == StatusEnum.DESELECTED ) {
            setTag(StatusEnum.SELECTED);
            filterItem.status = StatusEnum.SELECTED;
            loFilterViewWrapper.setBackground(mContext.getDrawable(R.drawable.wp_box_shadow_highlighted));
            WPUtil.setTextAppearance(tvFilterValue, R.style.wpBody2);
        } else {
            setTag(StatusEnum.DESELECTED);
            filterItem.status = StatusEnum.DESELECTED;
            loFilterViewWrapper.setBackground(mContext.getDrawable(R.drawable.wp_box_shadow));
            WPUtil.setTextAppearance(tvFilterValue, R.style.wpHint2);
        }
    }

}
