/*
 * Runs sign-in. After the views are bound, it asks for any missing dangerous permissions. It then
 * either resumes a stored session or shows the form, prefilled from intent extras. Submitting
 * checks the email and password locally and posts them as form fields through a Volley queue.
 * parseNetworkResponse captures the auth-token header, and readReponse turns the body into a User.
 * On a valid user it saves preferences, registers for push messages once per device and sets up
 * the chat client. A single static ProgressDialog is shared by every step, and each step dismisses
 * the old one before showing a new one.
 */
package com.bellevio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.bellevio.gcm.RegistrationIntentService;
import com.bellevio.modules.home.WPHomeActivity_;
import com.bellevio.modules.messaging.BasicChatClient;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.rest.RestClient;
import com.bellevio.shared.InternalStorage;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

@SuppressLint("NewApi")
@EActivity(R.layout.activity_login) 
public class WPLoginActivity extends Activity implements BasicChatClient.LoginListener {

	/**
	 * Request code passed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String TAG = WPLoginActivity.class.getName();
	@ViewById(R.id.loginId)
	EditText email;
	@ViewById(R.id.pwd)
	EditText password;
	@ViewById
	Button login_button;
	@ViewById
	ProgressBar pbLoading;
	@ViewById
	LinearLayout pageWrapper;
	@ViewById
	RadioGroup radioGroupGender;

	@Pref
	BelleVioPreferences_ preference;

	/**
	 * Created in verifySession for the registrationComplete local broadcast; isReceiverRegistered
	 * records whether it is currently registered so verifySession and onResume don't register it
	 * twice, and onPause clears that flag.
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	private ProgressBar mRegistrationProgressBar;
	private TextView mInformationTextView;
	private boolean isReceiverRegistered;
	/**
	 * Holds the running push-registration task; onPostExecute sets it back to null.
	 */
	private AsyncTask<String, Void, Void> mRegisterTask;
	private TextView mDisplay;

	@RestService
	RestClient restClient;
	/**
	 * Set by readReponse from the parsed login body; left null when the body has no user or its id
	 * is 0.
	 */
	private User currentUser = null;
	/**
	 * Filled from the auth-token response header in parseNetworkResponse, which Volley runs before
	 * it delivers the body to onResponse, so readReponse already sees it.
	 */
	String authToken;
	/**
	 * Stays Long.MIN_VALUE until cacheAppData copies the logged-in user's userId.
	 */
	Long patientId = Long.MIN_VALUE;

	@Override
	public void onResume() {
		super.onResume();

		// Guarded by isReceiverRegistered, so this only registers again after onPause has
		// unregistered the receiver.
		registerReceiver();

		if (pd != null) {
			pd.dismiss();
			pd.hide();
		}
		pbLoading.setVisibility(View.GONE);
		login_button.setVisibility(View.VISIBLE);

	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (pd != null) {
			pd.hide();
		}
		pbLoading.setVisibility(View.GONE);
		login_button.setVisibility(View.VISIBLE);

		// Returning to this activity re-checks the stored session, which may go straight to chat
		// setup.
		maintainSessionAndRedirect();
	}

	@AfterViews
	void verifySession() {

		// Permissions are requested first, so the system prompt can appear over the login form.
		checkPermissions();
		InternalStorage.AppContext = this.getApplicationContext();
		if (pd != null) {
			pd.hide();
		}
		pbLoading.setVisibility(View.GONE);
		login_button.setVisibility(View.VISIBLE);

		maintainSessionAndRedirect();

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("sentTokenToServer", false);
			}
		};

		registerReceiver();
		
	}

	public void readPermission(){

		PackageInfo info;
		try
		{
			info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				for (String p : info.requestedPermissions) {
					Log.d(TAG,"Permission : "+p);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

	}
	private static final int MY_PERMISSIONS_REQUEST = 1111;
	/**
	 * Static, set by checkPermissions to the batch last requested so onRequestPermissionsResult
	 * can compare results against it.
	 */
	private static String[] pendingPermissions = new String[0];
	/**
	 * Permissions checked at start; only those not yet granted are requested.
	 */
	private static final String APP_DANGEROUS_PERMS[] = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0) {
					// The arrays are parallel: grantResults[ix] is the answer for permissions[ix].
					for (int ix = 0; ix < grantResults.length; ix++) {
						String permission = permissions[ix];
						for (String perm : pendingPermissions) {
							if (perm.equals(permission)
									&& grantResults[ix] == PackageManager.PERMISSION_GRANTED) {
							}
						}
					}
				}

				break;
			}

		}
	}

	private void checkPermissions() {

		ArrayList<String> pendingPerms = new ArrayList<String>();
		for (String perm : APP_DANGEROUS_PERMS) {
			if (ActivityCompat.checkSelfPermission(this, perm)
					!= PackageManager.PERMISSION_GRANTED) {
				pendingPerms.add(perm);
			} else {
				System.out.println("Already granted permission for" + ":" + perm);
			}
		}
		// No request is made when every permission is already granted, so pendingPermissions keeps
		// its previous value.
		if (!pendingPerms.isEmpty()) {
			String[] p = new String[pendingPerms.size()];
			pendingPermissions = pendingPerms.toArray(p);
			ActivityCompat.requestPermissions(this, pendingPermissions, MY_PERMISSIONS_REQUEST);
		}
	}

	private void maintainSessionAndRedirect() {

		if (preference.lastWrittenSystemTime().get() > 0) {
			long lastWrittenSysTime = preference.lastWrittenSystemTime()
					.get();
			// Whole days come from integer division and must exceed 1. For example, 47 hours gives
			// 1 and keeps the session, while 49 hours gives 2 and falls back to the form.
			if (((System.currentTimeMillis() - lastWrittenSysTime) / (1000 * 60 * 60 * 24)) > 1) {
				showPage();
				return;
			}
		}

		// A stored member plus a recorded write time count as a live session, so push registration
		// and chat setup run without resetting the application.
		if (preference.member().get() != null
				&& !preference.member().get().isEmpty() && preference.lastWrittenSystemTime().get() > 0) {
			registerForGCM(String.valueOf(preference.userId().get()));
			setupChatClient(false);
		} else {
			showPage();
		}

	}

	private void showPage() {
		// get Data passed from previous activity
		Bundle bundle = getIntent().getExtras();
		// Extras are set when onError or readReponse relaunch this activity with the entered email
		// and pwd, so the form reopens filled in.
		if (bundle != null) {
			String emailValue = String.valueOf(bundle.getString("email"));
			String pwd = String.valueOf(bundle.getString("pwd"));
			if (emailValue != null && !emailValue.isEmpty()) {
				email.setText(emailValue);
				email.requestFocus();
			}
			if (pwd != null && !pwd.isEmpty()) {
				password.setText(pwd);
			}

		}
	}

	@TextChange(R.id.loginId)
	void emailChange() {
		// Clears the error that validate set, as soon as the user edits the field.
		email.setError(null);
	}

	@TextChange(R.id.pwd)
	void passwordChange() {
		password.setError(null);
	}

	/**
	 * Performs action on given key code.
	 * 
	 * @param keyCode
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Enter submits the form and the key event is consumed; any other key keeps the default
		// handling.
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			submit();
			break;

		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

	@SuppressLint("NewApi")
	@Click(R.id.login_button)
	void submit() {

		WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow()
				.getDecorView().getRootView());

		// pd is assigned here so the catch below has a dialog to dismiss, even when validate fails
		// before the real dialog is shown.
		pd = new ProgressDialog(this);

		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		String emailAddress = email.getText().toString();
		String passwd = password.getText().toString();

		try {
			// validate marks the offending field and returns false, and then no request is sent.
			boolean isValid = validate(emailAddress, passwd);
			if (isValid) {
				pd = ProgressDialog.show(WPLoginActivity.this,
						"Authenticating...",
						"Validating your credentials...");
				authenticateUser(emailAddress, passwd);
			}
		} catch (Exception e) {
			pd.dismiss();
			pbLoading.setVisibility(View.GONE);
			login_button.setVisibility(View.VISIBLE);
			Log.e(TAG, "Exception occured while performing login", e);
		}

	}

	void ajaxPost(final String email, final String pwd) {
	    String URL = "https://api.example//resources/login?withCoverage=true";
	    // key_user joins email, password and the current date string, and is handed through to
	    // readReponse.
	    final String key_user = email+pwd+WPUtil.getCurrentDateString();
	    
	    
	    if (pd != null) {
	        pd.dismiss();
	    }
	    // Any earlier dialog is dismissed first, because pd is one shared slot.
	    pd = ProgressDialog.show(WPLoginActivity.this, "Authenticating...",
				"Validating your credentials...");
	    
	    
	    try{
	        StringRequest loginRequest = new    StringRequest(Request.Method.POST, URL, new Response.Listener<String>(){

				@Override
				public void onResponse(String response) {
					try {
						// Gets the body string; a parse error only closes the dialog and leaves
						// the form in place.
						readReponse(response, key_user);
					} catch (JSONException | JsonSyntaxException e) {
						pd.dismiss();
						e.printStackTrace();
					}
				}}, 

				new Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network or HTTP error goes to onError, which reports it as a bad
						// email/password combination.
						onError();

					}
				}){

			@Override
			protected Map<String, String> getParams() { 
					// Volley encodes these entries as the form body of the POST.
					Map<String, String> MyData = new HashMap<String, String>();
					MyData.put("email", email);
					MyData.put("password", pwd);
					return MyData;
				}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				Map<String, String>  params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// Header names are matched without regard to case, and the value is then read with
				// the lower-case key.
				Map<String, String> responseHeaders = response.headers;
				Set<String> keys = responseHeaders.keySet();
				for (String key : keys) {
					if(key.equalsIgnoreCase("auth-token")) {
						authToken = responseHeaders.get("auth-token");
						break;
					}
				}
				// The default parsing produces the body string that onResponse receives.
				return super.parseNetworkResponse(response);
			}


		};

	        // The helper is set up with the application context before the request is queued.
	        VolleyHelper.init(getApplicationContext());

	        VolleyHelper.getRequestQueue().add(loginRequest);
	    } catch(Exception e) {
	        e.printStackTrace();
	    }               

	}
	
	void onError(){
		pd.dismiss();
		Toast.makeText(
				getApplicationContext(),
				"There was an error with your Email/Password combination. Please try again.",
				Toast.LENGTH_LONG).show();
		// Relaunches this screen with the typed email and password as extras, which showPage puts
		// back into the fields.
		Intent i = new Intent(getApplicationContext(),WPLoginActivity_.class);
		i.putExtra("email",email.getText().toString());
		i.putExtra("pwd",password.getText().toString());
		startActivity(i);

	}
	
	protected void readReponse(String response, String key_user) throws JSONException {

		// Gson maps the JSON body onto User; a missing user or an id of 0 is treated as a failed
		// login.
		User u = new Gson().fromJson(response, new TypeToken<User>(){}.getType());

				
		if(u == null || u.id == 0) {
			u = null;
		}
		currentUser = u;
	
		if (currentUser == null) {
			Toast.makeText(
					getApplicationContext(),
					"There was an error with your Email/Password combination. Please try again.",
					Toast.LENGTH_LONG).show();
			Intent i = new Intent(getApplicationContext(),WPLoginActivity_.class);
			i.putExtra("email",email.getText().toString());
			i.putExtra("pwd",password.getText().toString());
			
			startActivity(i);
		} 
		
		else {
			if (pd != null) {
				pd.dismiss();
			}
			// Replaces the authenticating dialog with a setup dialog.
			pd = ProgressDialog.show(WPLoginActivity.this,
					"Setting up...",
					"Loading Configuration and Initializing ...");
			
			
			// Stores the user and the header token; the returned preference object replaces the
			// field, which registerForGCM and setupChatClient read afterwards.
			preference = WPUtil.updatePreferences(preference,u, authToken);
		
			// The member is published to the application before chat setup; cacheAppData relies on
			// currentUser having been set above.
			WPApplication.get().member = u;
			cacheAppData();
			registerForGCM(String.valueOf(u.id));
			setupChatClient(true);

		}
	}

	private void registerForGCM(String userId) {

		String deviceId = preference.deviceId().get();
		// Registers only when no device id is stored yet and Play Services is usable;
		// checkPlayServices may instead show a repair dialog or finish this activity.
		if ((deviceId == null || deviceId.isEmpty()) && checkPlayServices()) {
			WPLoginActivity activity = WPLoginActivity.this;
			mRegisterTask = new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... params) {
					// Start IntentService to register this application with GCM.

					Intent intent = new Intent(activity, RegistrationIntentService.class);
					// The user id given to execute arrives as params[0] and is passed to
					// RegistrationIntentService as the userId extra.
					intent.putExtra("userId", params[0]);
					startService(intent);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					mRegisterTask = null;
				}

			};
			mRegisterTask.execute(userId, null, null);
		}
	}

	private void cacheAppData() {

		// Called only from the success branch of readReponse, where currentUser is non-null.
		patientId = new Long(currentUser.userId);

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) { // Inflate menu; adds items to action bar if present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private boolean validate(String emailAddr, String passwd) {
		boolean result = false;

		// Email is checked first, so with both fields wrong only the email error shows.
		if (!isValidEmail(emailAddr)) {
			email.setError("Invalid Email");
		} else if (!isValidPassword(passwd)) {
			password.setError("Invalid Password");
		} else {
			result = true;
		}
		return result;
	}

	private boolean isValidEmail(final String email) {
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	private boolean isValidPassword(String pass) {
		// Any non-empty string passes, including one made only of spaces.
		if (pass != null && !pass.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Static, so every instance of this activity shares the same dialog reference.
	 */
	static ProgressDialog pd;

	void authenticateUser(String email, String pwd) {
		
		try {
			String key = email+pwd+WPUtil.getCurrentDateString();
			// All request work is delegated to ajaxPost; the catch only closes the dialog and
			// logs.
			ajaxPost(email, pwd);
							
		} catch (Exception e) {
			pd.dismiss();
			Log.e(TAG, "Exception occured while fetching user", e);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Before any token exists, the user is asked to confirm leaving, and Yes closes the
			// task's activities and ends the process. With a token, the default back behaviour
			// applies.
			if (StringUtils.isBlank(WPApplication.get().authToken))
				new AlertDialog.Builder(WPLoginActivity.this)
						.setTitle("Acme Care")
						.setMessage("Do you want to exit?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										ActivityCompat
												.finishAffinity(WPLoginActivity.this);
										WPLoginActivity.this.finish();
										System.exit(0);
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss(); // Close dialog

									}
								}).show();
			else
				super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	public void setupChatClient(boolean reset) {
	
		// Hides the form while chat setup runs.
		pageWrapper.setVisibility(View.INVISIBLE);
        // Reset happens only after a fresh login, not when a stored session is resumed.
        if(reset) WPApplication.get().reset();
        
        System.out.println("WPApplication.get().setPrefrences-->"+DateUtils.getFormattedDateString(new Date(), "hh:mm:ss"));
		
		// The application receives the current preferences before the chat client logs in.
		WPApplication.get().setPrefrences(preference);
		
		WPApplication.get().getBasicClient().login(this);
		// onLoginFinished runs right after login() returns, in addition to any listener callback.
		onLoginFinished();
    }

	@Override
	protected void onPause() {
		// Pairs with registerReceiver; clearing the flag lets the next onResume register the
		// receiver again.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		isReceiverRegistered = false;
		super.onPause();
	}
	private void registerReceiver(){
		if(!isReceiverRegistered) {
			LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
					new IntentFilter("registrationComplete"));
			isReceiverRegistered = true;
		}
	}

	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

		// Any result other than SUCCESS returns false, whether or not a repair dialog could be
		// shown.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	//======================================
	// Chat client Listener
	//===================================
	
	@Override
	public void onLoginStarted() {
		// proceed with progress dialog
		if (pd != null) {
			pd.dismiss();
		}
		// Replaces any dialog still showing with the setup dialog.
		pd = ProgressDialog.show(WPLoginActivity.this, "Setting up...", "Loading Configuration and Initializing ...");
	}

	@Override
	public void onLoginFinished() {
		if(pd!=null) {
			pd.dismiss();
			pd.hide();
		}
		
		// The home screen is started only when getChatClient() returns null at this point.
		if(WPApplication.get().getBasicClient().getChatClient() == null) {
			System.out.println("WPApplication.get().startActivity-->"+DateUtils.getFormattedDateString(new Date(), "hh:mm:ss"));
			final Intent intent = new Intent(getApplicationContext(), WPHomeActivity_.class);
			startActivity(intent);	
		}
	}

	@Override
	public void onLoginError(String errorMessage) {
		WPApplication.get().showToast("Error logging in setting up chat client. ");
	}

	@Override
	public void onLogoutFinished() {
		WPApplication.get().showToast("Log out finished");		
	}

}
