package com.bellevio.modules.tasks.excercise;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the exercise list row views for ease of use
 */
class ViewHolder {
	
	/**
	 * Item rows fill the duration, name, calories, picture and wrapper fields, and header rows
	 * fill only tvType. The other fields stay null.
	 */
	public TextView tvDuration;
	public TextView tvName;
	public TextView tvCalories;
	public TextView tvType;	
	public ImageView imgvPicture;
	public RelativeLayout rloPictureWrapper;
	public ProgressBar pbLoadingImage;
}
