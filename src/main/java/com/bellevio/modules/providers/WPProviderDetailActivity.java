/*
 * Shows one provider's profile. renderPage reads the provider id, name, date, optional image id
 * and origin screen from the launching intent, then sends an authenticated Volley GET for the
 * provider record. On success Gson maps the JSON into a User kept in mUser, the specialization
 * codes are turned into names from a bundled asset, and renderValues fills the views, shows
 * description sections that have text and picks a map address. The fields date, imageIdStr,
 * specialisation and locationStr carry state from those steps to the click handlers, so the book
 * and map buttons only have data after the response has been handled.
 */
package com.bellevio.modules.providers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.modules.appointments.WPRequestAppointmentActivity_;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.modules.tasks.data.VendorDescription;
import com.bellevio.modules.tasks.data.VendorDescriptionTypeEnum;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_provider_detail)
public class WPProviderDetailActivity extends Activity {
	/**
	 * Label and value views for each description section. renderValues only ever sets a pair to
	 * VISIBLE, and only when that section has non-empty text, so any other visibility comes from
	 * the layout.
	 */
	@ViewById
	TextView headingTextView, costTextView, nameTextView, specialityTextView,
	professionalExpTextView, educationTextView, registrationTextView, awardsTextView,
	membershipExpTextView, languagesTextView, professionalTextView,registrationLabelTextView,
	educationLabelTextView,professionalExpLabelTextView,languagesLabelTextView,
	awardsLabelTextView,membershipLabelTextView,professionalLabelTextView,qualifictaionTextView;
	
	@ViewById
	Button bookButton ;
	
	@ViewById
	ImageView gridImageView, mapTextView;
	
	@Pref
	BelleVioPreferences_ preferences_;
	
	@ViewById
	LinearLayout loTopSection ;
	
	@ViewById
	ScrollView detailsWrapperScrollView;
	
	/**
	 * Provider record from the last successful response; null until onResponse has parsed it,
	 * which is what the book handler checks.
	 */
	User mUser;
	/**
	 * imageIdStr starts as the intent's image id and is replaced when booking, before it is
	 * forwarded to the appointment screen.
	 */
	String authToken,imageIdStr;
	
	@ViewById
	RelativeLayout pbPictureWrapper;
	
	@ViewById
	ProgressBar pbLoadingImage;
	
	ImageLoader mImageLoader;
	String userIdStr;
	String date;
	/**
	 * Comma-joined specialization names saved by renderValues and forwarded as the speciality
	 * extra; null when no code resolved.
	 */
	String specialisation;
	
	/**
	 * Address for the map button. It stays empty unless a vendor location has both a street
	 * address and a city, and the map icon is made visible only when it is set.
	 */
	String locationStr ="";
	
	/**
	 * Only the value "CareTeam", in any case, changes where back goes.
	 */
	String originActivity;
	
	@AfterViews
	void renderPage() {
		Bundle bundle = getIntent().getExtras();
		mImageLoader = VolleyHelper.getImageLoader();
	    userIdStr = bundle.getString("id");
	    // The token is read once here and attached later by getHeaders when the queue sends the
	    // request.
	    authToken = preferences_.authToken().get();
	    if(bundle.containsKey("originActivity"))
		{
	    	originActivity = bundle.getString("originActivity");
		}
	    headingTextView.setText(bundle.getString("name"));
		date = bundle.getString("date");
		
		if(bundle.containsKey("imageId"))
		{
			imageIdStr = bundle.getString("imageId");
		}
		// The id extra must be a decimal string: Long.valueOf throws NumberFormatException
		// otherwise, before any request is queued.
		long userId = Long.valueOf(userIdStr);
		
		
		String URL = "https://api-server.example//resources/user/providers/" + userId;
	
		// GET with a null body. Volley delivers both callbacks on the main thread, so they can
		// touch views directly.
		JsonObjectRequest request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {
	        	// The sections are revealed before parsing, and renderValues then fills them in
	        	// place.
	        	pbLoadingImage.setVisibility(View.GONE);
	    		loTopSection.setVisibility(View.VISIBLE);
	    		detailsWrapperScrollView.setVisibility(View.VISIBLE);
	            Gson gson = new Gson();
	            // Gson matches JSON keys to User fields by name; keys absent from the response
	            // leave those fields at their defaults, which is why renderValues null-checks the
	            // lists.
	            User user = gson.fromJson(response.toString(), new TypeToken<User>(){}.getType());
	            mUser = user;
	            String specialization = getSpecialization(user.specialization);
	            renderValues(user, specialization);
	        }
	        
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	// On failure the progress indicator is hidden, a message is shown and mUser
	        	// stays null.
	        	System.out.println("ERROR");
	        	pbLoadingImage.setVisibility(View.GONE);
	        	Toast.makeText(WPProviderDetailActivity.this, "Unable to load provider details", Toast.LENGTH_LONG).show();
	        	
	        }
	    }) {
	    	// Overridden so that the request carries the auth-token header with the token read
	    	// above.
	    	@Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	            HashMap<String, String> headers = new HashMap<String, String>();
	            headers.put("auth-token", authToken);
	            return headers;
	        }
	    };
	    // The helper is initialised with the application context before its queue is taken. The
	    // request runs asynchronously, so renderPage returns before any result arrives.
	    VolleyHelper.init(getApplicationContext());
	    VolleyHelper.getRequestQueue().add(request);
		
	}
	/**
	 * Maps numeric specialization codes to names using the specialities.json asset, an array of
	 * objects whose value string holds the code and whose name holds the label. For codes [3, 7]
	 * whose entries are named A and B the result is "A,B". Codes with no entry are skipped, and
	 * null comes back for a null or empty list, when no code matches, or when reading or parsing
	 * the asset fails.
	 */
	private String getSpecialization(List<Integer> specializationList)
	{
		String specializationStr = null;
		if(specializationList!=null && !specializationList.isEmpty())
		{
			try {
				// The asset is read again on every call, into a buffer sized by available(), and
				// decoded with the platform default charset.
				InputStream is = getApplicationContext().getAssets().open("specialities.json");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String bufferString = new String(buffer);
				
				 JSONArray array = new JSONArray(bufferString);
				 StringBuffer specializationBuffer = new StringBuffer();
				 // Output order follows specializationList, not the asset. The inner break stops
				 // at the first matching entry, so each listed code adds at most one name, and a
				 // code repeated in the list repeats its name.
				 for (int specialization : specializationList)
				 {
					 for(int i=0;i<array.length();i++) 
					 {
						 JSONObject object = array.getJSONObject(i);
						 String specializationIndexStr = (String)object.get("value");
						 // Codes are stored as strings in the asset and compared only after
						 // parsing to int.
						 int specializationIndex = Integer.valueOf(specializationIndexStr);
						 if(specializationIndex == specialization)
						 {
							 String specializationName = (String)object.get("name");
							 specializationBuffer.append(specializationName);
							 specializationBuffer.append(",");
							 break;
						 }
					 }
					  
				 }
				 // drop the trailing comma
				 if(specializationBuffer.length() > 0)
				 {
					 specializationStr = specializationBuffer.substring(0,specializationBuffer.length()-1);
				 }
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return specializationStr;
	}

	
	/**
	 * Fills the screen from a parsed User. A description whose type matches a section and whose
	 * text is non-empty shows that section's label and value; if two descriptions share a type,
	 * the later one's text is what remains. Any exception is caught and printed, and views set
	 * before it keep their values.
	 */
	public void renderValues(User user,String specialization) {
			try {
				specialisation = specialization;
				nameTextView.setText(user.name);
				costTextView.setText("Rs " + user.consultingFee);
				specialityTextView.setText(specialization);
				// The picture comes only from the intent's image id. ImageLoader shows the loading
				// drawable while fetching and default_provider on error.
				if(imageIdStr!=null && !imageIdStr.isEmpty())
				{
					String imageUrl = "https://api-server.example//resources/images/" + imageIdStr;
					mImageLoader.get(imageUrl,
							ImageLoader.getImageListener(gridImageView,
									R.drawable.loading, R.drawable.default_provider));
				}
				if (user.descriptions != null && !user.descriptions.isEmpty()) {
					for (VendorDescription vendorDescription : user.descriptions) {
						if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.PROFESSIONAL_EXPERIENCE)) {
							if (vendorDescription.description != null && !vendorDescription.description.isEmpty()) {
								professionalExpLabelTextView.setVisibility(View.VISIBLE);
								professionalExpTextView.setVisibility(View.VISIBLE);
								professionalExpTextView.setText(vendorDescription.description);
							}
						}
						if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.EDUCATION)) {
							if (vendorDescription.description != null && !vendorDescription.description.isEmpty()) {
								educationLabelTextView.setVisibility(View.VISIBLE);
								educationTextView.setVisibility(View.VISIBLE);
								String allEducation = vendorDescription.description;
								StringBuffer educationBuffer = new StringBuffer();
								// Education uses %% between entries and $$ inside one entry. Each
								// $$ becomes a dash and entries are joined with ", ", so
								// "MBBS$$2001%%MD$$2005" builds "MBBS-2001, MD-2005, " before the
								// trim below.
								if (allEducation.contains("%%")) {
									String[] ss = allEducation.split("%%");
									for (String s : ss) {
										String education = s.replace("$$", "-");
										educationBuffer.append(education);
										educationBuffer.append(", ");
									}
								} 
								else if (allEducation.contains("$$")) {
									educationBuffer.append(allEducation.replace("$$", "-"));
								} 
								else {
									educationBuffer.append(allEducation);
								}
								if (educationBuffer.length() > 0) {
									String qualification = educationBuffer.toString();
									// Only the %% form is trimmed, back to its last comma, which
									// is the trailing separator: the example becomes "MBBS-2001,
									// MD-2005". The single-entry forms are shown as built.
									if (allEducation.contains("%%") && qualification.contains(",")) {
										qualification = qualification.substring(0, qualification.lastIndexOf(","));
									}
									educationTextView.setText(qualification);
								}
							}
						}
						if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.SHORT_DESCRIPTION)) {
							if (vendorDescription.description != null && !vendorDescription.description.isEmpty()) {
								professionalLabelTextView.setVisibility(View.VISIBLE);
								professionalTextView.setVisibility(View.VISIBLE);
								professionalTextView.setText(vendorDescription.description);
							}
						}
						if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.LANGUAGES)) {
							if (vendorDescription.description != null && !vendorDescription.description.isEmpty()) {
								languagesLabelTextView.setVisibility(View.VISIBLE);
								languagesTextView.setVisibility(View.VISIBLE);
								languagesTextView.setText(vendorDescription.description);
							}
						}
						if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.REGISTRATION)) {
							if (vendorDescription.description != null && !vendorDescription.description.isEmpty()) {
								registrationLabelTextView.setVisibility(View.VISIBLE);
								registrationTextView.setVisibility(View.VISIBLE);
								registrationTextView.setText(vendorDescription.description);
							}
						}
						if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.AWARDS_AND_RECOGNITIONS)) {
							if (vendorDescription.description != null && !vendorDescription.description.isEmpty()) {
								awardsLabelTextView.setVisibility(View.VISIBLE);
								awardsTextView.setVisibility(View.VISIBLE);
								awardsTextView.setText(vendorDescription.description);
							}
						}
						if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.MEMBERSHIPS)) {
							if (vendorDescription.description != null && !vendorDescription.description.isEmpty()) {
								membershipLabelTextView.setVisibility(View.VISIBLE);
								membershipExpTextView.setVisibility(View.VISIBLE);
								membershipExpTextView.setText(vendorDescription.description);
							}
						}
						// Qualification text is set with no emptiness check and no change to any
						// label's visibility.
						if (vendorDescription.vendorDescriptionType.equals(VendorDescriptionTypeEnum.QUALIFICATION)) {
								String qualification = vendorDescription.description;
								qualifictaionTextView.setText(qualification);
						}
					}
				}
				// mUser is the same object as user here, because onResponse assigned it just
				// before the call. The first location with both a street address and a city
				// supplies the map address; later locations are ignored.
				if(mUser.vendorLocations!=null && !mUser.vendorLocations.isEmpty()) {
					outer:
					for (Location location : mUser.vendorLocations) {
						if (location.streetAddress1 != null && location.city != null) {
							locationStr = location.streetAddress1 + " " + location.city;
							mapTextView.setVisibility(View.VISIBLE);
							break outer;
						}
					}
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Back starts a new activity instead of finishing this one, and forwards only date.
	 */
	@Click(R.id.clickBack)
	void clickBack() {
		Intent intent = null;
		// Origin "CareTeam" goes to the care team screen; any other value, or none, goes to the
		// provider list.
		if(originActivity!=null && !originActivity.isEmpty() && originActivity.equalsIgnoreCase("CareTeam"))
		{
			intent = new Intent(getApplicationContext(), WPCareTeamActivity_.class);
			intent.putExtra("date", date);
			startActivity(intent);
			
			
		}
		else
		{
			intent = new Intent(getApplicationContext(), WPProvidersActivity_.class);
			intent.putExtra("date", date);
			startActivity(intent);
		}
		
	}
	@Click(R.id.bookButton)
	void onBookButtonClick(){
		
		// Needs mUser, so a tap before the response arrives does nothing. The loop
		// leaves imageIdStr at the last id in the list; with no ids, the value from the intent is
		// kept.
		if(mUser == null)
		{
			return;
		}
		if(mUser.imageIds!=null && !mUser.imageIds.isEmpty())
		{
			for (Long imageId : mUser.imageIds)
			{
				imageIdStr = imageId.toString();
			}
		}
		// originActivity tells the appointment screen that it was opened from here; speciality is
		// the joined name string from renderValues.
		Intent intent = new Intent(getApplicationContext(), WPRequestAppointmentActivity_.class);
		intent.putExtra("originActivity","ProviderDetail");
		intent.putExtra("userId",mUser.userId);
		intent.putExtra("name",mUser.name);
		intent.putExtra("vendorId",mUser.vendorId);
		intent.putExtra("speciality",specialisation);
		intent.putExtra("imageId",imageIdStr);
		intent.putExtra("id",mUser.id);
		intent.putExtra("date", date);
		startActivity(intent);
	}
	/**
	 * Does nothing until renderValues has found an address.
	 */
	@Click(R.id.mapTextView)
	void onMapButtonClick(){
		
		if(locationStr!=null && !locationStr.isEmpty())
		{
			// URLEncoder turns spaces into '+', so "street city" becomes the query
			// "street+city+India". The intent names one maps package and activity explicitly, so
			// only that app is asked to handle it.
			String encodedAddress = URLEncoder.encode(locationStr);
			Uri gmmIntentUri = Uri.parse("google.navigation:q="+encodedAddress+"+India");
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			startActivity(mapIntent);
		}
	}
}
