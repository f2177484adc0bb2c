/*
 * Supplies grid cells for a list of courses, each showing the capitalized course name and the
 * author. The constructor initializes the shared Volley helper with the given context and keeps
 * the image loader it returns.
 */
package com.bellevio.modules.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bellevio.R;
import com.bellevio.modules.tasks.data.Course;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.WPUtil;

import java.util.List;

public class WPCourseGridAdapter extends BaseAdapter
{
	private Context mContext;
	private List<Course> courseList;

	ImageLoader mImageLoader;
	
	// Constructor
	public WPCourseGridAdapter(Context c, List<Course> list)
	{
		mContext = c;
		courseList = list;
		VolleyHelper.init(c);
		mImageLoader = VolleyHelper.getImageLoader();
	}
	public int getCount() {
		return courseList.size();
	}
	public Object getItem(int position)
	{
		return courseList.get(position);
	}
	public long getItemId(int position)
	{
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (android.view.LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
		 View grid;

		    // A cell passed in as convertView is reused and only its two texts are reset, so a new
		    // cell is inflated only when none is given.
		    if(convertView==null){
		        grid = inflater.inflate(R.layout.activity_course_grid_item, null);
		        
		    }else{
		        grid = convertView;
		    }
		
		TextView nameTextView = (TextView) grid.findViewById(R.id.nameTextView);
		TextView authorTextView = (TextView) grid.findViewById(R.id.authorTextView);
		
		// The name goes through WPUtil.capitalizeString before display, while the author is shown
		// as stored.
		nameTextView.setText(WPUtil.capitalizeString(courseList.get(position).name));
		authorTextView.setText(courseList.get(position).author);
		
		if(courseList.get(position).imageName == null || courseList.get(position).imageName.isEmpty() ){
		}else{
		}
		
		return grid;
	}

}
