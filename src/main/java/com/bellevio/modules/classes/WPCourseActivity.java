/*
 * Lists courses and lets the user search them. showDetails runs once the views are bound and again
 * on every search submit. It reads the "date" extra and shows the search box in the action bar.
 * Without an active search, it shows the course list cached in InternalStorage under "Classes"
 * when that list is non-empty. Otherwise it fetches the list or the search results over the
 * network with an auth-token header. Only the unfiltered list is written to the cache, so search
 * results never replace it. Tapping a row opens WPCourseDetailActivity_ with the course name and
 * the date.
 */
package com.bellevio.modules.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPBaseActivity;
import com.bellevio.modules.tasks.WPTaskActivity_;
import com.bellevio.modules.tasks.data.Course;
import com.bellevio.shared.InternalStorage;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.util.WPUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

@SuppressLint("DefaultLocale")
@EActivity(R.layout.activity_course)
public class WPCourseActivity extends WPBaseActivity {
	@ViewById
	ImageView imgv_back;
	@ViewById
    ListView lv_courseItems;
	@ViewById
    TextView noResultTextView;
	@ViewById
	RelativeLayout rloPictureWrapper;

    WPCourseGridAdapter courseGridAdapter;
    
    TextView tv_pageHeader;
    
    /**
     * Holds whatever list the rows were last built from; the item-click handler indexes into it.
     */
    List<Course> courseList;
	String date;
	String searchQuery;
	
	/**
	 * Once a query is submitted, this switches showDetails to the search URL and turns off both
	 * cache use and cache writes. Nothing shown resets it, so it stays true for the rest of the
	 * activity's life.
	 */
	boolean isSearchClicked=false;
	
	/**
	 * InternalStorage key under which the unfiltered course list is saved and read back.
	 */
	String key_classes = "Classes";
	
    @AfterViews
    void showDetails() {
    	
    	// The activity needs an extras bundle; without one, getExtras() is null and this call
    	// throws.
    	date = getIntent().getExtras().getString("date");
		configureActionBarComponent("Resources", "resources");
		selectedDate = date;
		View mCustomView = getActionBar().getCustomView();
		tv_pageHeader = (TextView) mCustomView.findViewById(R.id.tvTitle);
	    SearchView svSearchView = (SearchView) mCustomView.findViewById(R.id.svSearchView);
	    svSearchView.setVisibility(View.VISIBLE);
	    svSearchView.setQueryHint("Search for Classes");
    
    	String URL;
		// Uri.encode percent-escapes the query, so "yoga basics" becomes "yoga%20basics" in the
		// URL.
		if(isSearchClicked){
			URL = "https://backend.example//resources/course/search?name="+Uri.encode(searchQuery);
		}
		else{
			URL = "https://backend.example//resources/course/list";			
		}
        //check if it is in memory else go to network
        
        if (InternalStorage.exists(key_classes)) {
       	 try {
				// The stored object is cast without a check. Read failures are only printed and
				// leave courseList as it was: null on first run, or the previously loaded list.
				courseList = (List<Course>) InternalStorage.readObject(key_classes);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

        // A usable cached list skips the network entirely; a missing or empty cache, or any
        // search, falls through to the request.
        if( courseList != null && !courseList.isEmpty()  && !isSearchClicked){
        	courseGridAdapter = new WPCourseGridAdapter(this, courseList);
        	lv_courseItems.setAdapter(courseGridAdapter);
        	lv_courseItems.setVisibility(View.VISIBLE);
        	noResultTextView.setVisibility(View.GONE);
        	rloPictureWrapper.setVisibility(View.GONE);
        	
        }

        else {
   
            JsonArrayRequest request = new JsonArrayRequest(URL,
            		new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // Gson turns the JSON array into a List of Course, so an empty array
                            // gives an empty list and leads to the no-results branch.
                            courseList = new Gson().fromJson(response.toString(), new TypeToken<List<Course>>(){}.getType());
                             try {
                            	// Writing only in the non-search case keeps the cache holding the
                            	// full list, which later non-search runs depend on.
                            	if(!isSearchClicked){
                        			InternalStorage.writeObject(key_classes, courseList);
                            	}
                        	} catch (IOException e) {
                				e.printStackTrace();
                			}
	                        // Hidden on both the response and the error path, so it is visible
	                        // only while a request is pending after a submit.
	                        rloPictureWrapper.setVisibility(View.GONE);
	                         
                            if( courseList != null && !courseList.isEmpty()){
                            	courseGridAdapter = new WPCourseGridAdapter(WPCourseActivity.this, courseList);
                            	lv_courseItems.setAdapter(courseGridAdapter);
                            	lv_courseItems.setVisibility(View.VISIBLE);
                            	noResultTextView.setVisibility(View.GONE);
            		        	// The keyboard opened for the search is closed once results are
            		        	// shown.
            		        	WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());

                            }
                            
                            else{
                            	
                            	lv_courseItems.setVisibility(View.GONE);
                            	noResultTextView.setVisibility(View.VISIBLE);
                            	// The message quotes the submitted query text as it stands.
                            	noResultTextView.setText("Your search '"+ searchQuery +"'  did not match any documents.");
                            }
                            
                            
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("ERROR");
                            rloPictureWrapper.setVisibility(View.GONE);
                            noResultTextView.setVisibility(View.VISIBLE);
                            noResultTextView.setText("Unable to load classes. Please check your connection and try again.");
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // authToken is read from the inherited field at the moment Volley builds the
                    // request headers, not when the request is created.
                    headers.put("auth-token", authToken);
                    return headers;
                }
            };
            // The helper is initialised before its queue is fetched, so the queue exists for this
            // request.
            VolleyHelper.init(this.getApplicationContext());
            VolleyHelper.getRequestQueue().add(request);
        }
        // courseList is read at tap time, so the position indexes the list the current adapter was
        // built from, including search results.
        lv_courseItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getApplicationContext(), WPCourseDetailActivity_.class);
                intent.putExtra("className", courseList.get(position).name);
				intent.putExtra("date", date);
                startActivity(intent);
            }

        });
        
		// While the search box has focus, the title and back button are hidden; they reappear when
		// focus leaves it.
		svSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					tv_pageHeader.setVisibility(View.GONE);
					imgv_back.setVisibility(View.GONE);
				}
				else{
					tv_pageHeader.setVisibility(View.VISIBLE);
					imgv_back.setVisibility(View.VISIBLE);
					
				}

			}
		});

        svSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
            	// searchQuery and isSearchClicked are set before showDetails runs again, because
            	// showDetails reads both to build the search URL.
            	searchQuery = query;
    		 	rloPictureWrapper.setVisibility(View.VISIBLE);
             	noResultTextView.setVisibility(View.GONE);
             	lv_courseItems.setVisibility(View.GONE);
    		 	isSearchClicked = true;
            	// Re-running showDetails also re-reads the intent and sets all listeners again,
            	// which replaces the earlier ones.
            	showDetails();
                // Returning false leaves the submit to SearchView's default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

        });
    	
    }
    @Click (R.id.imgv_back)
	void backButton(){

         // Starts WPTaskActivity_ with the date rather than finishing this activity.
         Intent intent = new Intent(getApplicationContext(), WPTaskActivity_.class);
         intent.putExtra("date",date);
	     startActivity(intent);
   	}
}
