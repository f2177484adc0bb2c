/*
 * Abstract base activity that builds the shared navigation drawer and action bar for the app's
 * screens. A subclass sets its layout and then calls configureActionBarComponent, which reads the
 * stored user details from preferences, fills the drawer's profile header, loads the menu from the
 * navDrawerItems.json asset, creates the drawer toggle and installs a custom action bar title.
 * Clicking a menu row hands that item's key and selectedDate to WPUtil.redirectToPage. The menu
 * list, the drawer layout and the toggle are fields shared by these steps, and the lifecycle
 * overrides forward to the toggle only once it exists.
 */
package com.bellevio;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.modules.myProfile.WPMyAccountActivity_;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public abstract class WPBaseActivity extends FragmentActivity {
	
	protected DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private String mActivityTitle;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Key of the menu item for the current screen, passed to the adapter so that row is
	 * highlighted.
	 */
	private String mKey;
	/**
	 * Shared by getMenuItems, bindNavigationList and the click listener; the listener indexes it
	 * by the clicked position, which matches the adapter's rows because both use this same list.
	 */
	private List<NavDrawerItem> menuItemList;
	/**
	 * Injected by AndroidAnnotations; every use is guarded by a null check.
	 */
	@Pref public BelleVioPreferences_ protocolPreferences;
	/**
	 * Passed unchanged to the page opened from the drawer; subclasses set it, and it stays empty
	 * otherwise.
	 */
	public String selectedDate = "";
	protected String authToken;
	/**
	 * Stays null unless the stored user id is non-empty and not "0".
	 */
	public Long currentUserId;

	
	/**
	 * Must be called after the subclass has set its content view, because it looks up navList and
	 * drawer_layout. It creates mDrawerToggle, so onPostCreate can only sync the toggle if this
	 * ran during onCreate.
	 */
	public void configureActionBarComponent(String mTitle, String mKey){
		this.mActivityTitle = mTitle;
		this.mKey = mKey;
		
		mDrawerList = (ListView) findViewById(R.id.navList);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		addDrawerItems();
        setupDrawer();
		
        customizeActionBar(mActivityTitle);
	}

	/**
	 * Customize the actionbar
	 * @param mActivityTitle
	 */
	protected void customizeActionBar(String mActivityTitle) {
		
    	// The title is shown through the custom view's tvTitle rather than the action bar's own
    	// title; DISPLAY_SHOW_CUSTOM is what makes that view appear.
    	ActionBar actionBar = getActionBar();
    	
    	//Define color of the action bar to match app theme
    	actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
    	
    	//customize action bar
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.actionbar_custom_view, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.tvTitle);
        mTitleTextView.setText(mActivityTitle);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
        
	}
	
	
	/**
	 * Add items to drawer items
	 */
	private void addDrawerItems() {
		
		// These defaults remain only when preferences are unavailable; once preferences exist,
		// their values replace them even if they are empty.
		String userName = "Not Available";
		String userEmail = "Not Available";
		String userProfilePic = "";
		
		if(protocolPreferences!=null){
			userName =  protocolPreferences.name().get();
			userEmail = protocolPreferences.email().get();
			userProfilePic = protocolPreferences.userImageId().get();
			authToken = protocolPreferences.authToken().get();
			String patientIdStr = protocolPreferences.userId().get();
			if(patientIdStr!=null && !patientIdStr.isEmpty() && !patientIdStr.equals("0")){
				// Long.valueOf throws NumberFormatException if the stored id is not numeric.
				currentUserId = Long.valueOf(patientIdStr);
			}
		}
        
        //USer profile widget
        LinearLayout loDrawerWrapper = (LinearLayout)findViewById(R.id.loDrawerWrapper);
        LinearLayout profileNameWrapper = (LinearLayout)findViewById(R.id.drawer);
        TextView tvUserName = (TextView)loDrawerWrapper.findViewById(R.id.tvUserName);
        TextView tvUserEmail = (TextView)loDrawerWrapper.findViewById(R.id.tvUserEmail);
        ImageView imgvUserPic = (ImageView)loDrawerWrapper.findViewById(R.id.imgvUserPic);
        
        tvUserName.setText(userName);
        tvUserEmail.setText(userEmail);
        
        // The picture is requested only when an image id is stored; default_user is shown while it
        // loads and if loading fails.
        if(userProfilePic!=null && !userProfilePic.isEmpty()){
        	VolleyHelper.init(getApplicationContext());
        	ImageLoader mImageLoader = VolleyHelper.getImageLoader();
        	String imageUrl = WPConfig.BACKEND_DOMAIN+"/resources/images/"+userProfilePic;
            mImageLoader.get(imageUrl, ImageLoader.getImageListener(imgvUserPic, R.drawable.default_user, R.drawable.default_user));
        }
       	       
        // Tapping the profile header opens the account screen.
        profileNameWrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   Intent intent = new Intent(getApplicationContext(), WPMyAccountActivity_.class);
			   startActivity(intent);
			}
		});	
        
        //bind navigation menu list
        bindNavigationList();
        
	}
	
	/**
	 * Reads the navigation drawer items from the asset config file
	 * @return the menu items, or null if the config file has no data
	 */
	List<NavDrawerItem> getMenuItems(){
		// On IOException the stack trace is printed and the method returns whatever menuItemList
		// already held, which is null on the first load. It also stores the parsed list in
		// menuItemList as a side effect.
		try {
			//get menu item config file data as JSON string
			String menuitemsArrayString = WPUtil.getAssetJSONFileData("navDrawerItems.json", getApplicationContext());
			if(menuitemsArrayString!=null){
				Gson gson = new Gson();
				Type type = new TypeToken<List<NavDrawerItem>>() {}.getType();
				// The anonymous TypeToken subclass keeps the generic List<NavDrawerItem> type,
				// which Gson needs in order to build NavDrawerItem objects instead of plain maps.
				menuItemList = gson.fromJson(menuitemsArrayString, type);
			}else{
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return menuItemList;
		
	}
	
	/**
	 * Bind Navigation menu list
	 */
	private void bindNavigationList(){
		
		menuItemList = getMenuItems();
		
		NavDrawerListAdapter adapter;
        // When no menu data is found, the list gets neither an adapter nor a click listener, so
        // the drawer shows only the profile header.
        if(menuItemList!=null){
        	adapter = new NavDrawerListAdapter(getApplicationContext(), menuItemList, mKey);
        	mDrawerList.setAdapter(adapter);
        	mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        }
	}

    /**
     * Drawer Item click listener
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	WPUtil.redirectToPage(getApplicationContext(), protocolPreferences, menuItemList.get(position).key, getFormattedSelectedDateString());
        }
    }
	
	/**
	 * @return the selected date passed on to the redirected page
	 */
	private String getFormattedSelectedDateString(){
		return selectedDate;
	}

    /**
     * Setup drawer settings
     */
    private void setupDrawer() {
        // The toggle draws the nav_menu icon and uses the two strings for accessibility
        // announcements when the drawer opens and closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.nav_menu, R.string.drawer_open, R.string.drawer_close) {

   			
   			@Override
   			public void onDrawerOpened(View drawerView) {
   				super.onDrawerOpened(drawerView);
   				// Calling invalidateOptionsMenu on open and close makes onCreateOptionsMenu run
   				// again, so the action bar menu can follow the drawer state.
   				invalidateOptionsMenu();
   			}

   			@Override
   			public void onDrawerClosed(View view) {
   				super.onDrawerClosed(view);
   				invalidateOptionsMenu();
   			}
   		};
   		
   		mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }
    
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onPostCreate(android.os.Bundle)
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
       super.onPostCreate(savedInstanceState);
       // Sync the toggle state after onRestoreInstanceState has occurred.
       if(mDrawerToggle!=null){
    	   mDrawerToggle.syncState();
       }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
       // Pass any configuration change to the drawer toggls
       if(mDrawerToggle!=null){
           mDrawerToggle.onConfigurationChanged(newConfig);
       }
    }
    

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(protocolPreferences!=null){
			authToken = protocolPreferences.authToken().get();
		}

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
         // Returns true without inflating anything, so the action bar has a menu but no items in
         // it.
         return true;
	}

	void myMethod(){

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   // Both branches call toggleDrawer, so any options item (the home/up icon included) opens or
	   // closes the drawer and is reported as handled.
	   switch (item.getItemId())
       {
           case android.R.id.home:
        	   toggleDrawer();
               break;
           default:
        	   toggleDrawer();
               break;
       }
	   
	   return true;
	}
	
	/**
	 * Open or close side navigation drawer
	 */
	private void toggleDrawer(){
		// Relies on configureActionBarComponent having set mDrawerLayout, and on the drawer being
		// attached to the left edge.
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
       		mDrawerLayout.closeDrawer(Gravity.LEFT);
		else
			mDrawerLayout.openDrawer(Gravity.LEFT);
   		
	}

	protected void myMythod(){

	}
	
}
