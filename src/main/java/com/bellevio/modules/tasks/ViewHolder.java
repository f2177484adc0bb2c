/*
 * Holds the TextView references of one list row so they need not be looked up again.
 */
package com.bellevio.modules.tasks;

import android.widget.TextView;

class ViewHolder {

	TextView tittleTextView,calorieCountTextView,tvReadingTime,
	value1TextView,value2TextView,value3TextView,value4TextView,value5TextView;
	TextView taskIdTextView;

}
