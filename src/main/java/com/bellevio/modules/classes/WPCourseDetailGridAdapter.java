/*
 * Supplies grid cells for a list of Course lessons. Each cell shows the lesson name and, when
 * present, an overview cut to 190 characters, and a show-more label toggles that overview between
 * visible and gone. The list passed to the constructor backs the count, the item lookup and each
 * cell's text.
 */
package com.bellevio.modules.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.Course;

import java.util.List;

public class WPCourseDetailGridAdapter extends BaseAdapter
{
	private Context mContext;
	private List<Course> courseList;
	// Constructor
	public WPCourseDetailGridAdapter(Context c, List<Course> list)
	{
		mContext = c;
		courseList = list;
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
		
		// A new cell is inflated on every call and convertView is not reused, so each cell's click
		// listener is bound to that cell's own overview view.
		View grid = inflater.inflate(R.layout.activity_course_detail_grid_item, null);
		
		TextView nameTextView = (TextView) grid.findViewById(R.id.nameTextView);
		final TextView overViewTextView =(TextView) grid.findViewById(R.id.overViewTextView);
		TextView showMore = (TextView) grid.findViewById(R.id.tvShowMore);
		
		nameTextView.setText(courseList.get(position).lessonName);
		
		// A null or empty overview leaves the overview view with whatever text the layout gives
		// it.
		if(courseList.get(position).overview == null || courseList.get(position).overview.isEmpty() ){
			//Do nothing
		}else{
			String overview =courseList.get(position).overview;
			
			// Truncate long overviews for the grid item
			if(overview.length() > 190){
				// Example: a 250-character overview becomes its first 190 characters plus three
				// dots, 193 in all, while one of exactly 190 is shown unchanged.
				overview = overview.substring(0, 190)+"...";
			}
			overViewTextView.setText(overview);
		}

		showMore.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				// The toggle reads the current visibility, so a tap shows the overview only when
				// it is gone and hides it in every other state.
				if (overViewTextView.getVisibility() == View.GONE)
				{
					overViewTextView.setVisibility(TextView.VISIBLE);
				}
				else
				{
					overViewTextView.setVisibility(TextView.GONE);
				}
			}
		});
		
		return grid;
	}

}
