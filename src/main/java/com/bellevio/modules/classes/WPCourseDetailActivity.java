/*
 * Shows the lessons of one course. showDetails reads the className and date extras, shows the
 * capitalised class name, and requests /resources/course/courseName/<className> with the auth
 * token from preferences. It fills the list through WPCourseDetailGridAdapter when the response
 * arrives. Tapping a lesson opens WPLessonActivity_ with that lesson's content location, lesson
 * name, the class name and the date. The back button starts WPCourseActivity_ with the date.
 */
package com.bellevio.modules.classes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.modules.tasks.data.Course;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@EActivity(R.layout.activity_course_detail)
public class WPCourseDetailActivity extends Activity {
	@Pref
    public BelleVioPreferences_ protocolPreferences;
	@ViewById
	ListView lv_courseDetailItems;
	@ViewById
	TextView nameTextView;
	@ViewById
	RelativeLayout rloPictureWrapper;

    WPCourseDetailGridAdapter courseDetailGridAdapter;
    
    String className;
    String date;
    /**
     * Set only by the response and read by the item-click handler.
     */
    List<Course> courseList;

    @AfterViews
    void showDetails() {
    	// Both extras come from WPCourseActivity's item click, which passes "className" and
    	// "date".
    	className = getIntent().getExtras().getString("className");
    	date= getIntent().getExtras().getString("date");
        nameTextView.setText(WPUtil.capitalizeString(className));
        
        URI uri = null;
        try {
        	// The multi-argument URI constructor quotes characters that are illegal in a path, so
        	// a class named "Intro Yoga" is sent as "Intro%20Yoga".
        	uri = new URI("https", "backend.example", "/resources/course/courseName/"+ className, null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
        
        JsonArrayRequest request = new JsonArrayRequest(uri.toString(),
        		new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Unlike the course list, lessons are not cached; every visit fetches them
                        // again, and an empty array just gives an empty list.
                        courseList = new Gson().fromJson(response.toString(), new TypeToken<List<Course>>(){}.getType());
                        rloPictureWrapper.setVisibility(View.GONE);
                        courseDetailGridAdapter = new WPCourseDetailGridAdapter(WPCourseDetailActivity.this, courseList);
                        lv_courseDetailItems.setAdapter(courseDetailGridAdapter);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("ERROR");
                        rloPictureWrapper.setVisibility(View.GONE);
                        // On failure the list stays empty and a long toast tells the user to
                        // retry.
                        Toast.makeText(WPCourseDetailActivity.this, "Could not load the lessons. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The token is read from preferences each time Volley builds the headers.
                headers.put("auth-token", protocolPreferences.authToken().get());
                return headers;
            }
        };
        VolleyHelper.init(this.getApplicationContext());
        VolleyHelper.getRequestQueue().add(request);
        // Rows exist only after the response has set the adapter, so courseList is already filled
        // when a tap arrives.
        lv_courseDetailItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getApplicationContext(), WPLessonActivity_.class);
                intent.putExtra("contentLocation", courseList.get(position).contentLocation);
                intent.putExtra("lessonName", courseList.get(position).lessonName);
                intent.putExtra("className", className);
				intent.putExtra("date", date);
                startActivity(intent);
                
            }

        });
    }
    @Click (R.id.imgv_back)
	void backButton(){
	     // Starts a new WPCourseActivity_ with the date instead of finishing this activity.
	     Intent intent = new Intent(getApplicationContext(), WPCourseActivity_.class);
         intent.putExtra("date",date);
	     startActivity(intent);
	}
}
