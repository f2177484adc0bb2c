/*
 * Feeds a ListView from one flat list of ExerciseDetail rows of two kinds: separators, whose
 * positions are recorded in mSeparatorsSet, and ordinary items. Callers add rows in display order
 * through addItem and addSeperator. getView inflates a layout per kind and caches its child views
 * in a ViewHolder kept as the row's tag. It then fills item rows with name, calories, optional
 * duration and an image fetched through Volley's ImageLoader.
 */
package com.bellevio.modules.tasks.excercise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bellevio.R;
import com.bellevio.modules.tasks.data.ExerciseDetail;
import com.bellevio.shared.VolleyHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Adapter to display list of exercise
*/
public class WPExerciseAdapater extends BaseAdapter {

	/**
	 * View type codes returned by getItemViewType; ListView requires them to lie in 0 to
	 * getViewTypeCount() - 1.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * Positions of separator rows, checked on every getItemViewType call.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	List<ExerciseDetail> exerciseDetails = new ArrayList<ExerciseDetail>();
	private Context context;
	long taskId;
	ImageLoader mImageLoader;
	private LayoutInflater mInflater;

	public WPExerciseAdapater(Context c) {
		context = c;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		VolleyHelper.init(this.context);		
		mImageLoader = VolleyHelper.getImageLoader();
	}

	@Override
	public int getCount() {
		return exerciseDetails.size();
	}

	@Override
	public ExerciseDetail getItem(int position) {
		return exerciseDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItem(final ExerciseDetail item) {
		exerciseDetails.add(item);
	}

	public void addSeperator(final ExerciseDetail item) {
		exerciseDetails.add(item);
		// Records the index the row just took: with three rows already added, a new separator is
		// stored at 3.
		mSeparatorsSet.add(exerciseDetails.size() - 1);
	}

	@Override
	public int getItemViewType(int position) {
		return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}
	

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct type codes so ListView hands getView only recycled
		// views of the same type.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    int type = getItemViewType(position);
	    ExerciseDetail currentExercise = exerciseDetails.get(position);

	    ViewHolder holder;
	    // A recycled convertView has the same type as this position, so its tagged holder has the
	    // fields this branch uses.
	    if(convertView==null){
	      holder = new ViewHolder();
	      switch(type) {
	        case TYPE_ITEM:
	          convertView = mInflater.inflate(R.layout.view_exercise_item, null);
	          holder.tvName =(TextView)convertView.findViewById(R.id.tvName);
	          holder.tvCalories =(TextView)convertView.findViewById(R.id.tvCalories);
	          holder.tvDuration =(TextView)convertView.findViewById(R.id.tvDuration);
	          holder.imgvPicture = (ImageView) convertView.findViewById(R.id.imgvPicture);
	          holder.rloPictureWrapper = (RelativeLayout) convertView.findViewById(R.id.rloPictureWrapper);
	          break;
	        case TYPE_SEPARATOR:
	          convertView = mInflater.inflate(R.layout.view_exercise_item_header, null);
	          holder.tvType =(TextView)convertView.findViewById(R.id.tvType);
	          break;
	      }
	      convertView.setTag(holder);
	    } else {
	      holder = (ViewHolder)convertView.getTag();
	    }

	    switch(type) {
	      case TYPE_ITEM:
	        try {
	        	holder.tvName.setText(currentExercise.name);
	        	// String.valueOf on the calorie value, for example 150.0 is shown as "150.0 Cal".
	        	holder.tvCalories.setText(String.valueOf(currentExercise.caloriesBurnt) + " Cal");
	        	// A time of zero or less hides the duration line.
	        	if (currentExercise.time > 0) {
	        		holder.tvDuration.setVisibility(View.VISIBLE);
	        		holder.tvDuration.setText(currentExercise.time + " mins.");
	        	} else {
	        		holder.tvDuration.setVisibility(View.GONE);
	        	}
	        	// A recycled row may still have an image request running for its previous item;
	        	// cancelling it keeps that image from landing on this row.
	        	Object pendingImage = holder.imgvPicture.getTag();
	        	if (pendingImage instanceof ImageLoader.ImageContainer) {
	        		((ImageLoader.ImageContainer) pendingImage).cancelRequest();
	        	}
	        	holder.imgvPicture.setTag(null);
	        	if (currentExercise.imageName != null && currentExercise.imageName != "") {
		        	// The trimmed file name is URL-encoded as UTF-8 into the query. An encoding
		        	// exception is caught below.
		        	String imageUrl = "https://wpbackend.example//GCSFileUploadServlet?fileName" + "=" + URLEncoder.encode(currentExercise.imageName.trim(), "UTF-8");
					// The returned ImageContainer is stored in the tag so a later reuse can cancel
					// it. The listener shows default_exercise while loading and on error.
					holder.imgvPicture.setTag(mImageLoader.get(imageUrl, ImageLoader.getImageListener(holder.imgvPicture, 
							R.drawable.default_exercise, R.drawable.default_exercise)));
	        	} else {
	        		holder.imgvPicture.setImageResource(R.drawable.default_exercise);
	        	}
	        } catch (Exception e) {
				e.printStackTrace();
			}
	        break;
	      case TYPE_SEPARATOR:
	    	  try {
	    		  // show "Pick one" when the list holds more than one entry
	    		  if (exerciseDetails.size() > 1) {
	    			  holder.tvType.setText("Pick one");
	    		  } else {
	    			  holder.tvType.setText(currentExercise.name);
	    		  }
			} catch (Exception e) {
				e.printStackTrace();
			}
	        break;
	    }
	    return convertView;
	}

}
