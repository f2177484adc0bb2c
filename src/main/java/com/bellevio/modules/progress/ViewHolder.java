/*
 * Holds the two text views of one biomarker reading row.
 */
package com.bellevio.modules.progress;

import android.widget.TextView;

class ViewHolder {
    public TextView biomarkerValue;
    public TextView biomarkerReadingDate;
}
