/*
 * Lets the user look up an issue by typing, pick which family member the request is for,
 * optionally attach a photo, and send a telehealth patient inquiry to the backend. Typed text
 * flows through textChangedInName or the keyboard search action into search and searchMatches,
 * whose Volley response readResult turns into list items; a tapped item either fixes
 * selectedReason or reveals the free-text reason field. A photo from the camera or gallery is
 * JPEG-compressed, wrapped in a multipart body and uploaded, and the returned id lands in imageId.
 * On submit, readCareInquiry gathers selectedReason, selectedMember, imageId and the form fields
 * into a CareInquiry, validate checks it, and the reply to the JSON post opens the confirmation
 * screen.
 */
package com.bellevio.modules.findCare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.customControls.DebouncedClickListener;
import com.bellevio.customControls.DebouncedTextChangeListener;
import com.bellevio.model.CalendarEvent;
import com.bellevio.model.CareMatch;
import com.bellevio.model.CareMatchGroupEnum;
import com.bellevio.model.CareMatchItem;
import com.bellevio.model.Reason;
import com.bellevio.modules.appointments.WPAppointmentPostConfirmationActivity_;
import com.bellevio.modules.appointments.WPAppointmentsActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.tasks.data.Appointment;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.MultipartRequest;
import com.bellevio.util.WPUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen built with AndroidAnnotations: views and beans are injected by the generated subclass,
 * and renderPage runs only once they are bound.
 */
@SuppressLint("NewApi")
@EActivity(R.layout.activity_talk_to_doctor)
public class WPTalkToDoctorActivity extends Activity {

    private String originActivity = "";
    private Context context;

    @ViewById
    TextView noSearchCriteria, noResultTextView;
    @ViewById
    LinearLayout searchWrapperLinearLayout, loGalleryWrapper,
            loFamilyPickerGallaryWrapper;
    @ViewById
    ProgressBar pbLoadingResults;
    @ViewById
    ListView resultListView;

    @Bean
    WPCareMatchAdapter careMatchAdapter;

    @ViewById
    EditText etName, etOtherReason, etIssueDescription;
    @ViewById
    RadioGroup radioContactPreference;
    @ViewById
    Button submitButton;

    /**
     * Family member chosen in the picker built by loadFamilyMemberPicker, which reports back
     * through updateMemberSelection; while this is null, readCareInquiry leaves the patient fields
     * empty and validate rejects the inquiry.
     */
    private User selectedMember;

    private CareMatch careMatch = null;
    private ArrayList<CareMatchItem> allMatches;
    /**
     * Incremented for every search request; each response carries the number it was issued with
     * and is rendered only if that still equals this field, so for "fev" (1) followed by "feve"
     * (2) a late reply for "fev" is dropped.
     */
    private int searchSequence = 0;


    @ViewById
    ImageView imgvIssuePhotoIcon, imgvIssuePhoto;
    /**
     * Last multipart body built by uploadImage and handed to the upload request.
     */
    private byte[] multipartBody;

    /**
     * Server id of the uploaded photo: starts empty, is set by getImgId and is nulled by the
     * Remove menu action. readCareInquiry attaches it only when it is non-blank and parses it as a
     * Long, so it must be numeric.
     */
    private String imageId = "";
    private int currentPageIndex = 0;

    /**
     * Set by onSubmitButtonClick before postRequest runs, and cleared again by postRequest and by
     * readAppointmentResponse.
     */
    private boolean launched = false;

    /**
     * Reason picked from the result list; when the inquiry is built it takes precedence over any
     * text in etOtherReason.
     */
    private Reason selectedReason = null;
    /**
     * Smallest edge, in pixels, that resizeImage stays at or above when picking its power-of-two
     * sample factor.
     */
    final int REQUIRED_SIZE = 75;

    private List<String> maritialStatusList = Arrays.asList("Married",
            "Single", "Divorced", "Widowed", "Unreported", "Separated",
            "Legally Separated", "Registered Domestic Partner");

    @Pref
    BelleVioPreferences_ preference;
    private Subscription masterSubscription;
    private List<String> imageIds = new ArrayList<String>();

    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * The boundary is fixed once per activity instance from the clock, and mimeType embeds the
     * same string, so the Content-Type header and the separators written by buildPart and
     * uploadImage agree.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final String mimeType = "multipart/form-data;boundary=" + boundary;
    @ViewById
    RelativeLayout rloPictureWrapper, rloProgress;

    @AfterViews
    void renderPage() {
        context = getApplicationContext();

        Bundle bundle = getIntent().getExtras();

        // The launching intent may carry a search term; it is put in the name field and run
        // through the same path as typing, so it needs at least three characters to search at
        // once.
        if (bundle != null && bundle.containsKey("searchTerm")) {
            String searchTerm = bundle.getString("searchTerm");

            etName.setText(searchTerm);
            textChangedInName();
        }

        // Both image views open a context menu; onCreateContextMenu tells them apart by view id.
        registerForContextMenu(imgvIssuePhotoIcon);
        registerForContextMenu(imgvIssuePhoto);
        bindSearchKeyPad();

        loadFamilyMemberPicker();

        WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());

        // Submission goes through a debounced listener, and onSubmitButtonClick adds the launched
        // check on top of it.
        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void performClick(View v) {
                onSubmitButtonClick();
            }

            @Override
            public void init(View v) {
                submitButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Synchronized and guarded by launched, so only a call that finds the flag clear reaches
     * postRequest.
     */
    public synchronized void onSubmitButtonClick() {
        if (!launched) {
            launched = true;
            postRequest();
        }
    }

    private void bindSearchKeyPad() {
        // The keyboard search action skips the length check in textChangedInName and searches any
        // non-blank text; other actions return false, so default handling continues.
        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onServiceSearch();
                    handled = true;
                }
                return handled;
            }
        });

        // Typing is debounced, so textChangedInName runs once the text settles rather than on
        // every keystroke.
        etName.addTextChangedListener(new DebouncedTextChangeListener(500) {
            public void performTextChanged(Editable s) {
                textChangedInName();
            }
        });
    }

    private void loadFamilyMemberPicker() {
        // Built through its generated _ class; callerActivity gives the picker a way to report its
        // choice through updateMemberSelection.
        WPFamilyMemberPickerView memberPickerView = WPFamilyMemberPickerView_.build(this);
        memberPickerView.callerActivity = this;
        memberPickerView.hidePickerLabel();
        memberPickerView.bind();
        loFamilyPickerGallaryWrapper.setVisibility(View.VISIBLE);
        loFamilyPickerGallaryWrapper.addView(memberPickerView);
    }

    public void updateMemberSelection(User member) {
        this.selectedMember = member;
    }


    void onServiceSearch() {
        WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());
        search();
    }

    /**
     * Set by goToDetails just before it writes the chosen label into etName, so the text change
     * that follows does not start a new search; textChangedInName clears it after one pass.
     */
    private boolean donotSearch = false;

    /**
     * Blank input, including text that is only spaces, shows the noSearchCriteria error and hides
     * the results instead of calling the backend.
     */
    private void search() {
        try {
            String searchTerm = etName.getText().toString();
            if (searchTerm != null && !searchTerm.trim().isEmpty()) {
                noSearchCriteria.setVisibility(View.GONE);
                searchMatches(searchTerm);
            } else {
                noSearchCriteria.setVisibility(View.VISIBLE);
                resultListView.setVisibility(View.GONE);
                noSearchCriteria.setError("Please enter search criteria.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void textChangedInName() {
        // Needs more than two characters, so "flu" searches but "fl" does not, and it skips
        // exactly one pass after goToDetails sets the text.
        if (donotSearch == false && etName.getText().toString().length() > 2) {
            search();
        }
        donotSearch = false;
    }

    /**
     * Resets the result area, hides the free-text reason and shows the spinner, then issues an
     * autocomplete GET for issues with the auth token as a header.
     */
    private void searchMatches(final String searchTerm) {
        etOtherReason.setVisibility(View.GONE);
        rloPictureWrapper.setVisibility(View.VISIBLE);
        pbLoadingResults.setVisibility(View.VISIBLE);
        noResultTextView.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
        // Captured as final so the response callback can compare it with the field's value when
        // the reply arrives.
        final int sequence = ++searchSequence;

        try {

            //search/all/autoComplete
            String URL = "https://backend.example/resources/search/all/autoComplete?type=issue&searchTerm=" + URLEncoder.encode(searchTerm, "UTF-8");

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(URL, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (sequence == searchSequence) {
                                readResult(response, searchTerm);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error only hides the spinner and shows a toast; the result list stays
                    // hidden.
                    pbLoadingResults.setVisibility(View.GONE);
                    WPUtil.showToast(getBaseContext(), "ERROR");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("auth-token", WPApplication.get().authToken);
                    return headers;
                }
            };

            // Volley's DefaultRetryPolicy(10000, 2, 2) gives a 10 s first timeout and up to two
            // retries, each timeout growing by twice itself: 10 s, then 30 s, then 90 s.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2));
            VolleyHelper.init(getApplicationContext());
            VolleyHelper.getRequestQueue().add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deserializes the reply into CareMatch with Gson and rebuilds allMatches from
     * careMatch.reasons; the adapter is handed this same list, so list positions index allMatches
     * directly.
     */
    protected void readResult(JSONObject response, String searchTerm) {
        careMatch = new Gson().fromJson(response.toString(), new TypeToken<CareMatch>() {
        }.getType());

        allMatches = new ArrayList<CareMatchItem>();
        if (CollectionUtils.isNotEmpty(careMatch.reasons)) {
            // The "Something else" entry is added first, and only when there is at least one
            // server reason; unlike the loop's items it gets no reasonId here, and goToDetails
            // checks reasonId to switch to free text.
            allMatches.add(new CareMatchItem("Something else", "0", CareMatchGroupEnum.ISSUE));
            for (Reason reason : careMatch.reasons) {
                CareMatchItem matchItem = new CareMatchItem(reason.name, String.valueOf(reason.id), CareMatchGroupEnum.ISSUE);
                matchItem.reasonId = reason.id;
                allMatches.add(matchItem);
            }
        }
        // With no reasons allMatches stays empty and the else branch runs, which offers
        // etOtherReason for a typed reason.
        if (CollectionUtils.isNotEmpty(allMatches)) {
            pbLoadingResults.setVisibility(View.GONE);
            noResultTextView.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
            careMatchAdapter.matchList = allMatches;
            resultListView.setAdapter(careMatchAdapter);
        } else {
            pbLoadingResults.setVisibility(View.GONE);
            searchWrapperLinearLayout.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
            noResultTextView.setVisibility(View.VISIBLE);
            noResultTextView.setText("No matching issue found.");
            etOtherReason.setVisibility(View.VISIBLE);
        }
    }


    @ItemClick(R.id.resultListView)
    public void myListItemPositionClicked(int position) {
        WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());
        resultListView.setVisibility(View.GONE);
        // position comes straight from the list view and indexes allMatches because the adapter
        // was given that list.
        goToDetails(allMatches.get(position));
    }

    private void goToDetails(CareMatchItem match) {
        donotSearch = true;
        this.etName.setText(match.label);
        // A null reasonId means free text: the field for another reason is shown instead of
        // setting selectedReason.
        if (match.reasonId == null) {
            pbLoadingResults.setVisibility(View.GONE);
            searchWrapperLinearLayout.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
            noResultTextView.setVisibility(View.VISIBLE);
            etOtherReason.setVisibility(View.VISIBLE);
        } else {
            // Stores the chosen server reason, which readCareInquiry prefers over any typed
            // reason.
            selectedReason = new Reason(match.reasonId, match.label);
            showNext(2);
        }
    }

    private void showNext(int pageIndex) {
        this.currentPageIndex = pageIndex;
        switch (currentPageIndex) {
            default:
                break;
        }
    }

    @Click(R.id.doneImageView)
    void clickBack() {
        // The done icon leaves this screen through WPUtil.backToHome.
        WPUtil.backToHome(this);
    }


    @Click(R.id.imgvIssuePhotoIcon)
    public void openContextMenu() {
        // Short taps are turned into long clicks, so the registered context menu opens on a single
        // tap.
        imgvIssuePhotoIcon.performLongClick();
    }

    @Click(R.id.imgvIssuePhoto)
    public void openContextMenuForIssuePhoto() {
        imgvIssuePhoto.performLongClick();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The icon offers capture or gallery, and the shown photo offers only Remove. Every item
        // gets the view id as its id, so onContextItemSelected goes by title.
        if (v.getId() == R.id.imgvIssuePhotoIcon) {
            menu.setHeaderTitle("Choose an action");
            menu.add(0, v.getId(), 0, "Take picture");
            menu.add(1, v.getId(), 0, "Choose from library");
        } else {
            menu.setHeaderTitle("Choose an action");
            menu.add(1, v.getId(), 0, "Remove");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Choices are matched on the titles set in onCreateContextMenu; Remove clears imageId, so
        // readCareInquiry then attaches no image.
        if (item.getTitle() == "Take picture") {
            openCameraApp();
        } else if (item.getTitle() == "Choose from library") {
            openGalleryApp();
        } else if (item.getTitle() == "Remove") {
            imageId = null;
            imgvIssuePhoto.setVisibility(View.GONE);
        }
        return true;
    }

    private void openGalleryApp() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is what onActivityResult uses to recognise a gallery pick, and 0 a camera
        // capture.
        startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
    }

    private void openCameraApp() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap bp = null;
        // A cancelled or failed pick, meaning any result other than RESULT_OK, changes nothing.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 0) {
                    // The camera intent has no output URI, so the result is the small bitmap
                    // returned in the "data" extra; the gallery path loads the full picked image
                    // through the content resolver.
                    bp = (Bitmap) data.getExtras().get("data");
                } else if (requestCode == 1) {
                    bp = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                }
                imgvIssuePhoto.setVisibility(View.VISIBLE);
                imgvIssuePhoto.setImageBitmap(bp);

                try {
                    // The preview is shown before the upload starts, and upload I/O failures are
                    // only logged.
                    uploadImage(bp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds a one-part multipart/form-data body in memory and posts it with the stored auth
     * token; on success getImgId records the returned id for the next inquiry.
     */
    private void uploadImage(Bitmap bp) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        // The part's file name is the user id plus a fixed suffix.
        String fileName = preference.userId() + "_profile_pic";
        String url = "https://backend.example/ImageUpload";
        Map<String, String> mHeaders = null;
        // Compresses to JPEG at quality 95. An image still above 1 MiB (1048576 bytes) is
        // downsampled by resizeImage and compressed again at the same quality.
        bp.compress(Bitmap.CompressFormat.JPEG, 95, byteArrayOutputStream);
        byte[] imageData = byteArrayOutputStream.toByteArray();

        System.out.println("Image size b4:" + imageData.length);
        if (imageData.length > 1024 * 1024) {
            Bitmap bitmap = resizeImage(imageData);
            byteArrayOutputStream.flush();
            // reset empties the stream, so the second compression replaces the first bytes instead
            // of appending to them.
            byteArrayOutputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, byteArrayOutputStream);
            imageData = byteArrayOutputStream.toByteArray();
            System.out.println("Image size after:" + imageData.length);
        }
        buildPart(dos, imageData, fileName);
        // The closing delimiter: after the single part the body ends with "--", the boundary, "--"
        // and CRLF.
        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
        multipartBody = bos.toByteArray();
        // A non-cancelable dialog stays up during the upload; both callbacks dismiss it.
        final ProgressDialog loading = ProgressDialog.show(WPTalkToDoctorActivity.this, "Uploading", "Please wait...", false, false);

        final MultipartRequest multipartRequest = new MultipartRequest(url, mHeaders, mimeType, multipartBody,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        getImgId(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onError();
                        loading.dismiss();
                        error.printStackTrace();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("auth-token", preference.authToken().get());
                return params;
            }

        };

        // Same retry timing as the search request.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                2,
                2));
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(multipartRequest);
    }

    /**
     * Reads the image bounds first, then decodes again with a power-of-two inSampleSize and
     * returns the decoded bitmap.
     */
    private Bitmap resizeImage(byte[] imageData) {
        ByteArrayInputStream fileInputStream = new ByteArrayInputStream(imageData);

        //Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 3 * 2;
        BitmapFactory.decodeStream(fileInputStream, null, options);

        //Find the correct scale value. It should be the power of 2.
        int scale = 1;
        // Doubles scale while halving once more would still leave both edges at least
        // REQUIRED_SIZE. For reported bounds of 1200 by 900, scale goes 1, 2, 4, 8 and stops
        // because 900 / 8 / 2 = 56 is below 75, giving about a 150 by 112 decode.
        while (options.outWidth / scale / 2 >= REQUIRED_SIZE && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
            scale *= 2;
        }

        //Decode with inSampleSize
        BitmapFactory.Options options_again = new BitmapFactory.Options();
        options_again.inSampleSize = scale;
        // A fresh stream is needed because the bounds pass consumed the first one.
        ByteArrayInputStream sampleStream = new ByteArrayInputStream(imageData);
        Bitmap selectedBitmap = BitmapFactory.decodeStream(sampleStream, null, options_again);
        return selectedBitmap;
    }

    protected void onError() {
        // Shown for any upload error, whatever its cause.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Image Upload error");
        alertDialog.setMessage("Please upload the images of size below 700 kb");
        alertDialog.show();
    }

    /**
     * Loads an image by id through Volley's ImageLoader into imgvIssuePhoto, showing default_user
     * while loading and no_image on failure; a null id does nothing.
     */
    private void displayIssuePhoto(String issuePhotoID) {

        ImageLoader mImageLoader = VolleyHelper.getImageLoader();
        if (issuePhotoID != null) {
            imgvIssuePhoto.setVisibility(View.VISIBLE);
            VolleyHelper.init(getApplicationContext());
            String ISSUE_PHOTO_URL = "https://backend.example/" + "/resources/images" + "/" + issuePhotoID;
            mImageLoader.get(ISSUE_PHOTO_URL, ImageLoader.getImageListener(imgvIssuePhoto, R.drawable.default_user,
                    R.drawable.no_image));
        }
    }

    /**
     * Expects a JSON object with an imageId field. Each success also appends to imageIds, while
     * imageId keeps only the latest id, which is the one sent; parse errors are logged and leave
     * imageId unchanged.
     */
    protected void getImgId(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.get("imageId") != null) {
                imageId = json.getString("imageId");
                imageIds.add(imageId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes one part: the boundary line, a Content-Disposition header with field name
     * uploaded_file and the given file name, a blank line, the raw bytes and a trailing CRLF.
     */
    private void buildPart(DataOutputStream dataOutputStream, byte[] fileData, String fileName) throws IOException {
        int maxBufferSize = 1024 * 1024;
        System.out.println("Image size:" + fileData.length);
        dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\"; filename=\"" + fileName + "\"" + lineEnd);
        dataOutputStream.writeBytes(lineEnd);
        ByteArrayInputStream fileInputStream = new ByteArrayInputStream(fileData);
        // Copies in chunks of up to 1 MiB. For 300000 bytes the first read takes all of them,
        // available then drops to 0, the next read of length 0 returns 0 and the loop ends.
        int bytesAvailable = fileInputStream.available();
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        byte[] buffer = new byte[bufferSize];
        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        while (bytesRead > 0) {
            dataOutputStream.write(buffer, 0, bufferSize);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }
        dataOutputStream.writeBytes(lineEnd);
    }


    /**
     * Clears launched, gathers and validates the form, and only when it is valid swaps the button
     * for the progress view and posts the inquiry JSON; a failed request restores the button so
     * the user can retry.
     */
    private void postRequest() {
        launched = false;
        WPUtil.closeKeyPad(getBaseContext(), getWindow(), getWindow().getDecorView().getRootView());
        final CareInquiry careInquiry = readCareInquiry();
        boolean isValid = validate(careInquiry);

        if (isValid) {
            submitButton.setVisibility(View.GONE);
            rloProgress.setVisibility(View.VISIBLE);

            String URL = "https://backend.example/resources/" + "appointment/patientInquiry";
            // CareInquiry is serialized to a string and reparsed into a JSONObject for Volley's
            // request body.
            String careInquiryJSON = WPUtil.getJSONString(careInquiry);
            try {
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(URL,
                        new JSONObject(careInquiryJSON),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                readAppointmentResponse(response);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WPUtil.showToast(getApplicationContext(), "Error occurred. Try later.");
                        rloProgress.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        VolleyLog.e("Error: ", error.getMessage());
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Content-Type", "application/json; charset=utf-8");
                        params.put("auth-token", preference.authToken().get());
                        return params;
                    }
                };

                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2));
                VolleyHelper.init(getApplicationContext());
                VolleyHelper.getRequestQueue().add(jsonObjReq);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the inquiry from shared state: selectedReason wins over etOtherReason, whose text
     * then fills both reasonName and otherReason; patient and requester come only from
     * selectedMember and the app-wide session values.
     */
    private CareInquiry readCareInquiry() {
        CareInquiry careInquiry = new CareInquiry();
        if (selectedReason != null) {
            careInquiry.reasonId = selectedReason.id;
            careInquiry.reasonName = selectedReason.name;
        } else if (StringUtils.isNoneBlank(etOtherReason.getText())) {
            careInquiry.reasonName = etOtherReason.getText().toString();
            careInquiry.otherReason = careInquiry.reasonName;
        }

        if (selectedMember != null) {
            careInquiry.patientId = selectedMember.id;
            careInquiry.patientName = selectedMember.name;
            careInquiry.requesterId = WPApplication.get().patientId;
            careInquiry.requestorName = WPApplication.get().memberName;
        }

        if (StringUtils.isNotBlank(etIssueDescription.getText())) {
            careInquiry.issueDescription = etIssueDescription.getText().toString();
        }

        // getCheckedRadioButtonId returns -1 when nothing is checked, so contactPreference then
        // stays null; otherwise the checked button's tag supplies the value sent.
        int selectedRadioId = radioContactPreference.getCheckedRadioButtonId();

        if (selectedRadioId > 0) {
            RadioButton radioButton = (RadioButton) findViewById(selectedRadioId);
            if (radioButton != null) {
                careInquiry.contactPreference = radioButton.getTag().toString();
            }
        }


        if (StringUtils.isNotBlank(imageId)) {
            careInquiry.issueImageIds = new HashSet<Long>();
            careInquiry.issueImageIds.add(Long.parseLong(imageId));
        }


        // Every inquiry from this screen is sent as Telehealth.
        careInquiry.serviceSetting = "Telehealth";

        return careInquiry;
    }

    /**
     * Checks the reason before the patient, so with both missing only "What do you need help
     * with?" appears; the toast names the first missing piece and nothing is sent.
     */
    private boolean validate(CareInquiry careInquiry) {
        boolean isValid = false;

        if (!StringUtils.isNoneBlank(careInquiry.reasonName)) {
            WPUtil.showToast(this, "What do you need help with?");
        } else if (!StringUtils.isNoneBlank(careInquiry.patientName)) {
            WPUtil.showToast(this, "What do you need help for?");
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Restores the button, then parses the reply as a CalendarEvent. A non-empty errors list shows
     * the first message; otherwise a present appointment brings the success toast and the
     * confirmation screen, and a reply with neither only restores the button.
     */
    protected void readAppointmentResponse(JSONObject response) {
        rloProgress.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);

        CalendarEvent calendarEvent = new Gson().fromJson(response.toString(), new TypeToken<CalendarEvent>() {
        }.getType());
        launched = false;

        if (calendarEvent != null && !org.springframework.util.CollectionUtils.isEmpty(calendarEvent.errors)) {
            WPUtil.showToast(getApplicationContext(), "Request failed due to " + calendarEvent.errors.get(0).message);
        } else if (calendarEvent != null && calendarEvent.appointment != null) {
            String msg = "Your request has been sent successfully.";
            WPUtil.showToast(getApplicationContext(), msg);
            showPostConfirmation(calendarEvent.appointment);
        }
    }

    /**
     * Passes the appointment as JSON under appointmentJSON, marked as upcoming and as coming from
     * this screen.
     */
    private void showPostConfirmation(Appointment appt) {
        Intent i = new Intent(getApplicationContext(), WPAppointmentPostConfirmationActivity_.class);
        i.putExtra("originActivity", "TalkToDoctor");
        i.putExtra("status", "upcoming");
        String apptJSON = WPUtil.getJSONString(appt);
        i.putExtra("appointmentJSON", apptJSON);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        rloProgress.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);

        startActivity(i);
    }

    private void goToAppointmentPage() {
        Intent i = new Intent(getApplicationContext(), WPAppointmentsActivity_.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Request body for the patientInquiry post; readCareInquiry fills it and WPUtil.getJSONString
     * serializes it, and any field readCareInquiry does not set stays null.
     */
    public class CareInquiry {
        public Long patientId;
        public String patientName;
        public String reasonName;
        public Long reasonId;
        public String issueDescription;
        public String contactPreference;
        public Long requesterId;
        public String requestorName;
        public String serviceSetting;

        /**
         * Holds at most the one id taken from imageId, and stays null when no photo is attached.
         */
        public Set<Long> issueImageIds;
        public String otherReason;
    }
}
