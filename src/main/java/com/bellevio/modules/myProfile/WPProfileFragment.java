/*
 * Loads the signed-in user's profile from a server, fills an edit form with it, lets the user
 * change the photo and date of birth, and posts the edited fields back. renderPage starts this
 * after views are bound: on its first run it sends a GET whose Gson-parsed User is shown by
 * renderUserDetails, and later runs re-render the cached user. The photo path goes context menu,
 * then camera or gallery activity, then onActivityResult, then uploadImage, which compresses,
 * shrinks if needed, builds a multipart body and stores the returned image id for the next save.
 * Saving validates the fields, shows the loading view and posts form fields read from the widgets.
 * userInfo, imageId and the visibility of the form, loading wrapper and save button are shared by
 * several of these methods.
 */
package com.bellevio.modules.myProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.MultipartRequest;
import com.bellevio.util.WPUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_profile)
public class WPProfileFragment extends Fragment {
	@FragmentArg
	int index = 0;
	@FragmentArg
	String fragmentTitle = "Default Title";

	@ViewById
	EditText nameEditText, mobileEditText, dobEditText, streetEditText,
			cityEditText, stateEditText, zipEditText, countryEditText,
			languageEditText, addressEditText;
	@ViewById
	ScrollView detailsWrapperScrollView, scrollViewWrapper;
	@ViewById
	Button saveButton;
	@ViewById
	ImageView camera_icon;
	/**
	 * Bound to the same view id as profile_pic; displayProfilePic draws into this reference and
	 * onActivityResult into the other.
	 */
	@ViewById(R.id.profile_pic)
	ImageView imgvUserPic;
	@ViewById
	ProgressBar pbLoadingImage;
	@ViewById(R.id.profile_pic)
	ImageView profile_pic;
	@ViewById
	LinearLayout lo_detailsWrapper;
	@ViewById
	RelativeLayout rloPictureWrapper;
	@ViewById
	RadioGroup radioGroupGender;
	@ViewById
	TextView emailTextView;
	@Pref
	BelleVioPreferences_ preference;
	@ViewById
	Spinner maritialStatusSpinner;
	@ViewById
	RadioButton radioMale, radioFemale, radioDisabledYes, radioDisabledNo,
			radioTobaccoYes, radioTobaccoNo;
	@ViewById
	DatePicker datePicker;
	Calendar calendar;
	/**
	 * Last date taken from the picker by changeDate, with the month 1-based.
	 */
	int year, month, day;

	/**
	 * First entry of userInfo.locations, set by renderUserDetails.
	 */
	Location address;
	/**
	 * The dd-MM-yyyy string built by showDate before it is converted for display.
	 */
	String date = "";

	/**
	 * resizeImage keeps doubling its sample scale while both halved dimensions stay at or above
	 * this many pixels.
	 */
	final int REQUIRED_SIZE = 75;

	private Context mContext;
	private User userInfo;

	/**
	 * Feeds the spinner adapter and maps the server's maritalStatus to a position through indexOf,
	 * so the order here is the order of the spinner; a value not in the list gives -1.
	 */
	private List<String> maritialStatusList = Arrays.asList("Married",
			"Single", "Divorced", "Widowed", "Unreported", "Separated",
			"Legally Separated", "Registered Domestic Partner");
	/**
	 * Collects every id returned by uploads; the save sends only the latest one, held in imageId.
	 */
	private List<String> imageIds = new ArrayList<String>();

	// the fixed strings of the multipart body
	private final String twoHyphens = "--";
	private final String lineEnd = "\r\n";
	/**
	 * Includes the creation time so it differs between instances, and stays fixed for this one;
	 * mimeType embeds the same value, so the header and the body separators agree.
	 */
	private final String boundary = "apiclient-" + System.currentTimeMillis();

	private final String mimeType = "multipart/form-data;boundary=" + boundary;
	String name;
	private byte[] multipartBody;

	/**
	 * Id of the current picture, taken from the loaded user's first image id or from the latest
	 * upload response, and sent as imageIds on save.
	 */
	private String imageId = new String();

	/**
	 * renderPage can run again for the same instance; this flag limits the network fetch to the
	 * first run.
	 */
	boolean isLoaded = false;

	@AfterViews
	void renderPage() {
		// userInfo may still be null here if the first GET has not answered; renderUserDetails
		// then does nothing.
		if (isLoaded) {
			renderUserDetails();
		} else {
			isLoaded = true;
			mContext = getActivity();
			calendar = Calendar.getInstance();
			loadProfileDetails();
		}
		populateMaritialSpinner();
		// Lets a long press on the camera icon, and a tap on the photo through openContextMenu,
		// open the picture menu.
		registerForContextMenu(camera_icon);
	}

	/**
	 * A null or empty body leaves the form as it is; parse failures and network errors are only
	 * printed.
	 */
	private void loadProfileDetails() {

		// loading user information from server
		String URL = "https://service.example/resources/user";
		StringRequest request = new StringRequest(Request.Method.GET, URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							if (response != null && !response.isEmpty()) {
								Gson g = new Gson();
								userInfo = g.fromJson(response,
										new TypeToken<User>() {
										}.getType());
								renderUserDetails();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Content-Type", "application/x-www-form-urlencoded");
				// The request carries no user id, so the auth token from preferences is what
				// identifies the user.
				params.put("auth-token", preference.authToken().get());
				return params;
			}
		};
		// Volley grows each timeout by itself times the multiplier, so the attempts wait about 10
		// s, 30 s and 90 s.
		request.setRetryPolicy(new DefaultRetryPolicy(
				10000, 2, 2.0f));
		// init is called before every use of the shared queue in this class.
		VolleyHelper.init(mContext);
		VolleyHelper.getRequestQueue().add(request);
	}

	/**
	 * Swaps the loading wrapper for the form, then fills only fields whose server value is
	 * non-null, so the rest keep their earlier text; it needs at least one entry in
	 * userInfo.locations.
	 */
	protected void renderUserDetails() {
		if (userInfo != null) {
			rloPictureWrapper.setVisibility(View.GONE);
			lo_detailsWrapper.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			address = userInfo.locations.get(0);
			displayProfilePic(userInfo);
			if (userInfo.name != null)
				nameEditText.setText(userInfo.name);
			if (userInfo.mobilePhone != null)
				mobileEditText.setText(userInfo.mobilePhone);
			if (userInfo.email != null)
				emailTextView.setText(userInfo.email);
			if (userInfo.dateOfBirth != null)
				dobEditText.setText(DateUtils.getFormatConverted("MM/dd/yyyy",
						"MMM dd, yyyy", userInfo.dateOfBirth));
			if (userInfo.preferredLanguage != null
					&& !userInfo.preferredLanguage.isEmpty()) 
				languageEditText.setText(userInfo.preferredLanguage);
			// Any non-null value other than male, in any case, checks Female; a null gender leaves
			// both unchecked, so validateDetails will stop a save.
			if (userInfo.gender != null) {
				if (userInfo.gender.equalsIgnoreCase("male")) {
					radioMale.setChecked(true);
				} else {
					radioFemale.setChecked(true);
				}
			}

			if (userInfo.maritalStatus != null)
				maritialStatusSpinner.setSelection(maritialStatusList
						.indexOf(userInfo.maritalStatus));
			// After rendering, exactly one button of each yes/no pair is checked, so
			// buildFormParams always has an answer to send.
			if (userInfo.tobaccoUser) {
				radioTobaccoYes.setChecked(true);
			} else {
				radioTobaccoNo.setChecked(true);
			}

			if (userInfo.disabled) {
				radioDisabledYes.setChecked(true);
			} else {
				radioDisabledNo.setChecked(true);
			}

			if (address.streetAddress1!= null)
				addressEditText.setText(address.streetAddress1);
			if (address.streetAddress2!= null)
				streetEditText.setText(address.streetAddress2);
			if (address.city != null)
				cityEditText.setText(address.city);
			if (address.stateOrProvince != null)
				stateEditText.setText(address.stateOrProvince);
			if (address.zipCode != null)
				zipEditText.setText(address.zipCode);
			if (address.country != null)
				countryEditText.setText(address.country);
		}
	}

	/**
	 * Uses only the first image id and also stores it in imageId, so a save without a new upload
	 * resends the existing picture; the default drawable shows while loading and on failure.
	 */
	private void displayProfilePic(User userInfo) {
		ImageLoader mImageLoader;
		mImageLoader = VolleyHelper.getImageLoader();
		if (userInfo.imageIds != null && userInfo.imageIds.size() > 0) {
			VolleyHelper.init(mContext);
			imageId = String.valueOf(userInfo.imageIds.get(0));
			String imageUrl = "https://service.example//resources/images/"
					+ imageId;
			mImageLoader.get(
					imageUrl,
					ImageLoader.getImageListener(imgvUserPic,
							R.drawable.default_user, R.drawable.default_user));
		}
	}

	/**
	 * Replaces the form with the date picker and hides the save button until changeDate brings
	 * them back.
	 */
	@Click(R.id.dobEditText)
	public void displayCalander() {
		lo_detailsWrapper.setVisibility(View.GONE);
		scrollViewWrapper.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.GONE);
		openCalander();
	}

	@Click(R.id.profile_pic)
	public void openContextMenu() {
		// Forwards the tap as a long click to the icon registered for the context menu.
		camera_icon.performLongClick();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Choose an action");
		// Both items share the view id, so onContextItemSelected tells them apart by title.
		menu.add(0, v.getId(), 0, "Take picture");
		menu.add(0, v.getId(), 0, "Choose from library");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Titles are matched against the literals added in onCreateContextMenu; any other item
		// does nothing but is still reported handled.
		if (item.getTitle() == "Take picture")
			openCameraApp();
		else if (item.getTitle() == "Choose from library")
			openGalleryApp();
		return true;
	}

	// Open gallery
	private void openGalleryApp() {

		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1 marks a gallery result for onActivityResult.
		startActivityForResult(Intent.createChooser(intent,
				"Select File"), 1);
	}

	// open camera
	private void openCameraApp() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 0 marks a camera result; with no output file given, the camera returns a
		// small bitmap in the data extra.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap b = null;

		// Cancelled results are ignored; for the two known request codes the picture is shown
		// before the upload, so the user sees it at once.
		if (resultCode == Activity.RESULT_OK) {
			try {
				if (requestCode == 0) {
					b = (Bitmap) data.getExtras().get("data");
				} else if (requestCode == 1) {
					b = MediaStore.Images.Media.getBitmap(
							mContext.getContentResolver(), data.getData());
				}
				profile_pic.setImageBitmap(b);
				try {
					uploadImage(b);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Steps run in order: compress, shrink if needed, write the part, write the closing boundary,
	 * then send; e.g. a 1,500,000-byte JPEG is over 1,048,576 and gets resized.
	 */
	private void uploadImage(Bitmap bp) throws IOException {
		// convert bitmap to byte
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// buffers for the multipart post body
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// file name setup
		String fileName = preference.userId().get() + "_profile_pic";

		String url = "https://service.example/ImageUpload";
		Map<String, String> mHeaders = null;

		bp.compress(Bitmap.CompressFormat.JPEG, 95, byteArrayOutputStream);
		byte[] imageData = byteArrayOutputStream.toByteArray();

		System.out.println("Image size b4:" + imageData.length);

		// obtain resized image if it is greater than 1 mb
		if (imageData.length > 1048576) {
			// resize image
			bp = resizeImage(imageData);
			byteArrayOutputStream.flush();
			// Empties the buffer so it holds only the recompressed image.
			byteArrayOutputStream.reset();
			bp.compress(Bitmap.CompressFormat.JPEG, 95, byteArrayOutputStream);
			imageData = byteArrayOutputStream.toByteArray();
			System.out.println("Image size after:" + imageData.length);
		}

		// build multipart attributes
		buildPart(dos, imageData, fileName);

		// closing boundary after file data
		dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

		multipartBody = bos.toByteArray();

		// Not cancelable, so the user waits until the upload succeeds or fails.
		final ProgressDialog loading = ProgressDialog.show(mContext,
				"Uploading", "Please wait...", false, false);

		MultipartRequest multipartRequest = new MultipartRequest(url, mHeaders,
				mimeType, multipartBody, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loading.dismiss();
						// The new id is only stored; the profile itself changes on the next save.
						getImgId(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onError();
						loading.dismiss();
						error.printStackTrace();
					}
				});
		multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000, 2, 2.0f));
		VolleyHelper.init(mContext);
		VolleyHelper.getRequestQueue().add(multipartRequest);
	}

	/**
	 * The first decode reads only the image bounds; the loop then finds the sample scale, e.g.
	 * 4000 by 3000 goes 1, 2, 4, 8, 16, 32 and stops when 4000/32/2 gives 62, below 75, producing
	 * about 125 by 94 pixels.
	 */
	private Bitmap resizeImage(byte[] imageData) {
		ByteArrayInputStream fileInputStream = null;
		fileInputStream = new ByteArrayInputStream(imageData);
		BitmapFactory.Options fileOptions = new BitmapFactory.Options();
		fileOptions.inJustDecodeBounds = true;
		fileOptions.inSampleSize = 6;
		BitmapFactory.decodeStream(fileInputStream, null, fileOptions);
		int scale = 1;
		while (true) {
			if (fileOptions.outWidth / scale / 2 >= REQUIRED_SIZE
					&& (fileOptions.outHeight / scale / 2) >= REQUIRED_SIZE)
				scale *= 2;
			else {
				break;
			}
		}
		// decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		// A new stream is needed because the bounds pass has already read the first one.
		ByteArrayInputStream tmp = new ByteArrayInputStream(imageData);
		Bitmap selectedBitmap = BitmapFactory.decodeStream(tmp, null, o2);
		return selectedBitmap;
	}

	/**
	 * Shown on every upload error, whatever its cause.
	 */
	protected void onError() {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle("Image Upload error");
		alertDialog.setMessage("Please upload the images of size below 700 kb");
		alertDialog.show();
	}

	/**
	 * org.json throws when imageId is missing or the body is not JSON; that is caught and printed,
	 * leaving imageId unchanged.
	 */
	protected void getImgId(String responseStr) {
		JSONObject json = null;
		try {
			json = new JSONObject(responseStr);
			if (json.get("imageId") != null) {
				imageId = json.getString("imageId");
				imageIds.add(imageId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one form-data part named uploaded_file: boundary line, disposition header, blank
	 * line, the bytes in chunks of at most 1 MiB, then a line break.
	 */
	private void buildPart(DataOutputStream dataOutputStream, byte[] fileData,
			String fileName) throws IOException {
		int bytesRead, bytesAvailable, bufferSize;
		byte[] buffer;
		int maxBufferSize = 1 * 1024 * 1024;

		System.out.println("Image size:" + fileData.length);

		dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
		dataOutputStream
				.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\"; filename=\""
						+ fileName + "\"" + lineEnd);
		// The blank line separates the part headers from its content, as the multipart format
		// requires.
		dataOutputStream.writeBytes(lineEnd);

		ByteArrayInputStream fileInputStream = new ByteArrayInputStream(
				fileData);
		bytesAvailable = fileInputStream.available();

		bufferSize = Math.min(bytesAvailable, maxBufferSize);
		buffer = new byte[bufferSize];

		bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		// For 300,000 bytes one chunk is written; the next read returns no bytes, 0 or -1, and
		// ends the loop.
		while (bytesRead > 0) {
			dataOutputStream.write(buffer, 0, bufferSize);
			bytesAvailable = fileInputStream.available();

			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
		}
		// The line break after the content comes before the next boundary line.
		dataOutputStream.writeBytes(lineEnd);

	}

	/**
	 * The form is hidden and the picture wrapper shown until the response arrives.
	 * renderUserDetails then brings the form back, or the error listener does if the save fails.
	 */
	@Click(R.id.saveButton)
	public void saveProfileDetails() {
		// validateDetails stops at the first empty field and marks it; nothing is sent then.
		boolean isValid = validateDetails();
		if (isValid) {
			rloPictureWrapper.setVisibility(View.VISIBLE);
			lo_detailsWrapper.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			String URL = "https://service.example/resources/user";
			StringRequest request = new StringRequest(Request.Method.POST, URL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								if (response != null && !response.isEmpty()) {
									Gson g = new Gson();
									userInfo = g.fromJson(response,
											new TypeToken<User>() {
											}.getType());
									renderUserDetails();
								}
								// Runs even when the body is empty, in which case the previously
								// loaded userInfo is written.
								WPUtil.updatePreferences(preference, userInfo,
										null);
								detailsWrapperScrollView
										.fullScroll(ScrollView.FOCUS_UP);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							rloPictureWrapper.setVisibility(View.GONE);
							lo_detailsWrapper.setVisibility(View.VISIBLE);
							saveButton.setVisibility(View.VISIBLE);
							Toast.makeText(mContext,
									"Could not save profile. Please try again.",
									Toast.LENGTH_LONG).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					buildFormParams(params);
					return params;
				}

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("Content-Type",
							"application/x-www-form-urlencoded");
					params.put("auth-token", preference.authToken().get());
					return params;
				}
			};
			request.setRetryPolicy(new DefaultRetryPolicy(
					10000, 2, 2.0f));
			VolleyHelper.init(mContext);
			VolleyHelper.getRequestQueue().add(request);
		}
	}

	/**
	 * Reads every value from the widgets, not from userInfo; the date goes back to MM/dd/yyyy,
	 * e.g. Mar 07, 1990 becomes 03/07/1990, and imageId is empty if no picture was loaded or
	 * uploaded.
	 */
	protected void buildFormParams(Map<String, String> params) {
		// validateDetails has already required one gender button to be checked.
		String gender = radioMale.isChecked() ? "Male" : "Female";
		String disabled = radioDisabledYes.isChecked() ? "Yes" : "No";
		String tobacco = radioTobaccoYes.isChecked() ? "Yes" : "No";
		String reFormattedDate = DateUtils.getFormatConverted(
				"MMM dd, yyyy", "MM/dd/yyyy", dobEditText.getText().toString());
		params.put("imageIds", imageId);
		params.put("name", nameEditText.getText().toString());
		params.put("mobilePhone", mobileEditText.getText().toString());
		params.put("gender", gender);
		params.put("dob", reFormattedDate);
		params.put("tobaccoUser", tobacco);
		params.put("disabled", disabled);
		params.put("preferredLanguage", languageEditText.getText().toString());
		params.put("homeLocationStreet1", addressEditText.getText().toString());
		if (streetEditText.getText() != null)
			params.put("homeLocationStreet2", streetEditText.getText()
					.toString());
		params.put("homeLocationCity", cityEditText.getText().toString());
		params.put("homeLocationState", stateEditText.getText().toString());
		params.put("homeLocationCountry", countryEditText.getText().toString());
		params.put("homeLocationZip", zipEditText.getText().toString());

		// Sends the text of the selected entry of maritialStatusList.
		params.put("maritalStatus", maritialStatusSpinner.getSelectedItem()
				.toString());

	}

	/**
	 * Checks run in order and the first empty field wins; mobile, zip, second street line and
	 * language are not required.
	 */
	private boolean validateDetails() {
		if (nameEditText.getText().length() <= 0) {
			nameEditText.setError("Name should not be empty.");
			return false;
		} else if (mobileEditText.getText().length() <= 0) {
			mobileEditText
					.setError("Mobile Number should not be empty.");
			return false;
		} else if (!(radioMale.isChecked() || radioFemale.isChecked())) {
			radioMale.setError("Gender should be selected.");
			return false;
		} else if (dobEditText.getText().length() <= 0) {
			dobEditText.setError("Please select your date of birth.");
			return false;
		} else if (addressEditText.getText().length() <= 0) {
			addressEditText
					.setError("Street address 1 should not be empty.");
			return false;
		} else if (cityEditText.getText().length() <= 0) {
			cityEditText.setError("City should not be empty.");
			return false;
		} else if (stateEditText.getText().length() <= 0) {
			stateEditText.setError("State or Province should not be empty.");
			return false;
		} else if (countryEditText.getText().length() <= 0) {
			countryEditText
					.setError("Country should not be empty.");
			return false;
		}
		return true;
	}

	@Click(R.id.open_calander)
	public void changeDate() {
		// take the date selected in the date picker
		year = datePicker.getYear();
		// The picker's months are 0-based, so March gives 2, stored as 3; 7 March 1990 becomes Mar
		// 07, 1990 through showDate.
		month = datePicker.getMonth() + 1;
		day = datePicker.getDayOfMonth();
		showDate(day, month, year);
		lo_detailsWrapper.setVisibility(View.VISIBLE);
		scrollViewWrapper.setVisibility(View.GONE);
		saveButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Preloads the picker from the current field text; empty or unparsable text is printed and the
	 * picker keeps its previous date.
	 */
	private void openCalander() {
		datePicker.setCalendarViewShown(false);

		// Must match the pattern renderUserDetails and showDate write into the field.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
		try {
			Date date = sdf.parse(dobEditText.getText().toString());
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, the same as updateDate expects.
			int month = calendar.get(Calendar.MONTH);
			int dateInt = calendar.get(Calendar.DATE);
			datePicker.updateDate(year, month, dateInt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on every renderPage call, not only the first.
	 */
	private void populateMaritialSpinner() {
		ArrayAdapter<String> maritialStatusAdapter = new ArrayAdapter<String>(
				mContext, R.layout.spinner_item, maritialStatusList);
		maritialStatusAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		maritialStatusSpinner.setAdapter(maritialStatusAdapter);
	}

	protected void showDate(int day, int month, int year) {
		// Pads day and month to two digits, e.g. 7, 3, 1990 gives 07-03-1990, which is then
		// converted to Mar 07, 1990.
		date = (day < 10 ? "0" + String.valueOf(day) : String.valueOf(day))
				+ "-"
				+ (month < 10 ? "0" + String.valueOf(month) : String
						.valueOf(month)) + "-" + year;
		String dateFormatted = DateUtils.getFormatConverted(
				"dd-MM-yyyy", "MMM dd, yyyy", date);
		dobEditText.setText(dateFormatted);
	}
}
