/*
 * Static helpers shared by the app's screens, covering navigation between activities, keyboard and
 * view sizing, number, date and address formatting, Gson conversion, login-state persistence and
 * network calls sent through Volley. Several helpers read or fill fields on the
 * WPApplication.get() singleton, such as authToken, patientId, member, episodeCollection,
 * allSpecialites and specialityCollection, and use them as a cache that later calls reuse. The
 * user's identity and token are read from and written to the generated BelleVioPreferences_ store,
 * which redirectToPage, logout, updatePreferences and the publishing methods share. Event
 * publishing runs in a fixed order: publishEventToPubSub builds the attribute map and message
 * body, publishMessage queues a POST carrying the stored auth token, and readResponse parses the
 * reply on the Volley callback.
 */
package com.bellevio.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bellevio.R;
import com.bellevio.WPConfig;
import com.bellevio.WPLoginActivity_;
import com.bellevio.model.CareMatchGroupEnum;
import com.bellevio.model.EventFilter;
import com.bellevio.model.FilterItem;
import com.bellevio.model.PubSubMessageData;
import com.bellevio.model.PubsubMessage;
import com.bellevio.model.SearchFilterContext;
import com.bellevio.model.Speciality;
import com.bellevio.model.StatusEnum;
import com.bellevio.model.WPResponse;
import com.bellevio.modules.Incentive.WPIncentiveProgramActivity_;
import com.bellevio.modules.activities.WPTimeLineActivity_;
import com.bellevio.modules.appointments.WPAppointmentsActivity_;
import com.bellevio.modules.benefits.WPBenefitsActivity_;
import com.bellevio.modules.careGaps.WPRemindersActivity_;
import com.bellevio.modules.carePlans.WPCarePlanActivity_;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.caseHistory.WPCaseHistoryActivity_;
import com.bellevio.modules.claims.WPClaimHistoryActivity_;
import com.bellevio.modules.classes.WPCourseActivity_;
import com.bellevio.modules.findCare.WPFindCareActivity_;
import com.bellevio.modules.healthAccounts.WPHealthAccountActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.model.Episode;
import com.bellevio.modules.notifications.WPNotificationActivity_;
import com.bellevio.modules.orders.WPOrdersActivity_;
import com.bellevio.modules.progress.WPProgressActivity_;
import com.bellevio.modules.rxHistory.WPRxHistoryActivity_;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.modules.specialists.WPSpecialistsActivity_;
import com.bellevio.modules.tasks.WPTaskActivity_;
import com.bellevio.modules.tasks.data.BenefitPlan;
import com.bellevio.modules.tasks.data.Location;
import com.bellevio.modules.tasks.data.Notification;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.modules.testResults.WPTestResultsActivity_;
import com.bellevio.shared.DownloadHelper;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.BelleVioPreferences_;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.CollectionUtils;

/**
 * Final class with no declared constructor; every member is static except
 * isGooglePlayServicesAvailable and onError, so only those two need an instance.
 */
public final class WPUtil {


    /**
     * Looks up the platform's own status_bar_height dimension by name and returns it in pixels, or
     * 0 when the platform defines no such resource (identifier 0).
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Toggles between the two fixed orientations: only an exact LANDSCAPE request becomes
     * PORTRAIT, and any other requested value, including unspecified or sensor modes, becomes
     * LANDSCAPE.
     */
    public static void changeOrientation(Activity activity) {
        int orientation = (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Applies one fixed set of UI options to a ready map; enabling the my-location layer requires
     * location permission to have been granted, otherwise the Maps API throws a SecurityException.
     */
    public static void setUpMap(GoogleMap map) {
        map.setMyLocationEnabled(true);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(true);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(false);
    }

    /**
     * Returns null for a null object instead of Gson's "null" text, so callers can test for
     * absence directly.
     */
    public static String getJSONString(Object objectToSerialize) {
        String jsonString = null;
        if (objectToSerialize != null) {
            Gson gson = new Gson();
            jsonString = gson.toJson(objectToSerialize);
        }
        return jsonString;
    }

    /**
     * Deserialises a JSON string into the generic type carried by the TypeToken, which keeps type
     * arguments such as List<Episode> that a plain Class would lose; a null input string makes
     * Gson return null.
     */
    public static <T> T getObjectFromJSONString (TypeToken<T> targetTypeToken, String jsonStringToDeserialize) {
        Gson gson = new Gson();
        // The result has the token's type.
        return gson.fromJson(jsonStringToDeserialize, targetTypeToken.getType());

    }

    /**
     * This method creates an Intent for the phone's dial command, setting the phone number
     */
    public static void dialNumber(Context context, String phNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phNumber));
        // NEW_TASK lets this start from a non-Activity context; openDialer passes the application
        // context here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This method redirect to the belleVio Home page
     */
    public static void backToHome(Context mContext) {
        // No NEW_TASK flag is added, so the context passed in must be an Activity for
        // startActivity to succeed.
        Intent intent = new Intent(mContext, WPConstants.HOME_ACTIVITY);
        mContext.startActivity(intent);
    }

    /**
     * This method calculates the age of the patient based on the DOB.
     *
     * @param dateOfBirth
     * @return
     */

    public static Integer calculateAge(Date dateOfBirth) {
        // Compares year, then month, then day as separate numbers so the age only goes up once the
        // birthday in the current year has been reached.
        Date currentDate = DateUtils.getCurrentDate();

        // These formatters use the device's default time zone, while the current date comes from
        // DateUtils, so both dates are read in the same zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy");

        //get the year number ex: 2007, 2009
        int thisYear = Integer.parseInt(dateFormat.format(currentDate));
        int yearDOB = Integer.parseInt(dateFormat.format(dateOfBirth));

        //get the month of current date
        DateFormat dateFormat1 = new SimpleDateFormat("MM");
        int thisMonth = Integer.parseInt(dateFormat1.format(currentDate));
        int monthDOB = Integer.parseInt(dateFormat1.format(dateOfBirth));

        //get the day of the current date
        DateFormat dateFormat2 = new SimpleDateFormat("dd");
        int thisDay = Integer.parseInt(dateFormat2.format(currentDate));
        int dayDOB = Integer.parseInt(dateFormat2.format(dateOfBirth));

        // Starts from the plain year difference and takes one off when this year's birthday is
        // still ahead; e.g. a year difference of 30 in the birth month, today the 10th and born on
        // the 15th, gives 29.
        int age = thisYear - yearDOB;

        // The two checks cannot both fire, since the second one requires the months to be equal.
        if (thisMonth < monthDOB) {
            age--;
        }
        if (thisMonth == monthDOB && thisDay < dayDOB) {
            age--;
        }
        return age;

    }

    /**
     * This method redirects to the page based on the key
     *
     * @param context
     * @param protocolPreferences
     * @param key
     */
    public static void redirectToPage(Context context, BelleVioPreferences_ protocolPreferences, String key, String selectedDateStr) {

        // Stays 0 when the stored id is missing, empty or "0"; the toast is shown but navigation
        // below still goes ahead with 0 as the patient id.
        Long patientId = 0L;
        String patientIdStr = protocolPreferences.userId().get();

        if (patientIdStr == null || patientIdStr.isEmpty() || patientIdStr.equals("0")) {

            showToast(context, "Something wrong happened regarding your authentication, please login again!");
        } else {
            // Long.valueOf throws NumberFormatException if the stored id is not numeric; nothing
            // here catches it.
            patientId = Long.valueOf(patientIdStr);
        }

        // Keys are compared case-insensitively, and a key matching no branch starts nothing; a
        // null key throws on this first comparison.
        if (key.equalsIgnoreCase("notifications")) {
            Intent intent = new Intent(context, WPNotificationActivity_.class);
            intent.putExtra("date", selectedDateStr);
            // Every branch adds NEW_TASK so any Context, including an application context, can
            // start the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("patientId", patientId);
            context.startActivity(intent);

        } else if (key.equalsIgnoreCase("bp")) {

            Intent intent = new Intent(context, WPBenefitsActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("patientId", patientId);
            context.startActivity(intent);
        } else if (key.equalsIgnoreCase("findcare")) {
            Intent intent = new Intent(context, WPFindCareActivity_.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } else if (key.equalsIgnoreCase("myday")) {
            Intent intent = new Intent(context, WPTaskActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("patientId", patientId);
            context.startActivity(intent);
        } else if (key.equalsIgnoreCase("encounters")) {
            Intent intent = new Intent(context, WPCaseHistoryActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("patientId", patientId);
            context.startActivity(intent);
        } else if (key.equalsIgnoreCase("reminders")) {
            Intent intent = new Intent(context, WPRemindersActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("patientId", patientId);
            context.startActivity(intent);
        } else if (key.equalsIgnoreCase("testResults")) {
            Intent intent = new Intent(context, WPTestResultsActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("patientId", patientId);
            context.startActivity(intent);
        } else if (key.equalsIgnoreCase("rxHistory")) {
            Intent intent = new Intent(context, WPRxHistoryActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("patientId", patientId);
            context.startActivity(intent);
        } else if (key.equalsIgnoreCase("healthAccounts")) {
            Intent intent = new Intent(context, WPHealthAccountActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("patientId", patientId);
            context.startActivity(intent);
        }else if (key.equalsIgnoreCase("resources")) {
            // From this branch on, several targets receive only the date and no patientId extra,
            // and findcare receives neither.
            Intent intent = new Intent(context, WPCourseActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if (key.equalsIgnoreCase("careplans")) {
            Intent intent = new Intent(context, WPCarePlanActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else if (key.equalsIgnoreCase("myhealth")) {
            // "myhealth" and "progress" open the same activity; only "progress" adds viewType
            // "DetailView" to select the detail layout.
            Intent intent = new Intent(context, WPProgressActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.putExtra("patientId", Long.valueOf(patientId.longValue()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else if (key.equalsIgnoreCase("progress")) {
            Intent intent = new Intent(context, WPProgressActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.putExtra("viewType", "DetailView");
            intent.putExtra("patientId", Long.valueOf(patientId.longValue()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else if (key.equalsIgnoreCase("careteam")) {
            Intent intent = new Intent(context, WPCareTeamActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if (key.equalsIgnoreCase("myappointments")) {
            Intent intent = new Intent(context, WPAppointmentsActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if (key.equalsIgnoreCase("myorders")) {
            Intent intent = new Intent(context, WPOrdersActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if (key.equalsIgnoreCase("requestappointment")) {
            Intent intent = new Intent(context, WPSpecialistsActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (key.equalsIgnoreCase("bookatest")) {
            Intent intent = new Intent(context, WPServicesActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.putExtra("originActivity", "Task");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);    //bookatest
        }else if (key.equalsIgnoreCase("myactivities")) {
            Intent intent = new Intent(context, WPTimeLineActivity_.class);
            intent.putExtra("date", selectedDateStr);
            intent.putExtra("originActivity", "Activity");
            intent.putExtra("patientId", patientId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else if (key.equalsIgnoreCase("claims")) {


           // Claims and incentive screens get the patient id but no date extra.
           Intent intent = new Intent(context, WPClaimHistoryActivity_.class);
          intent.putExtra("patientId", patientId);
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        } else if (key.equalsIgnoreCase("incentive_program")) {

        Intent intent = new Intent(context, WPIncentiveProgramActivity_.class);
        intent.putExtra("patientId", patientId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        }

        else if (key.equalsIgnoreCase("logout")) {

                // The logout key does not start a screen itself; it clears login state and opens
                // the login activity.
                logout(context, protocolPreferences);
            }

    }

    /**
     * Wipes every stored preference, drops the in-memory token and patient id held on the
     * application singleton, then opens the login activity as a new task.
     */
    public static void logout(Context context, BelleVioPreferences_ protocolPreferences){
        // Clearing the store first means a later read of userId in redirectToPage finds nothing
        // and falls back to 0.
        protocolPreferences.clear();
        WPApplication.get().authToken = null;
        WPApplication.get().patientId = null;
        Intent intent = new Intent(context, WPLoginActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Get the current System date in format dd-MM-yyyy
     *
     * @return
     */
    public static String getCurrentDateString(){
        Calendar calendar = Calendar.getInstance();
        // Uses the member's configured time zone rather than the device's, so near midnight the
        // day can differ from the device clock.
        calendar.setTimeZone(WPConfig.MEMBER_TIMEZONE);

        Integer day = calendar.get(calendar.DAY_OF_MONTH);
        Integer month = calendar.get(calendar.MONTH);
        // Calendar months are zero-based, hence the +1; single digits are zero-padded, e.g. day 5
        // with month index 2 gives "05-03-" followed by the year.
        String monthStr = (month + 1 < 10) ? "0" + String.valueOf(month + 1 ) : String.valueOf(month + 1) ;
        String dayStr = (day < 10) ? "0" + String.valueOf(day) : String.valueOf(day);

        // The year is appended unpadded and with no separator formatting, as returned by Calendar.
        String date = dayStr + "-" + monthStr + "-" + calendar.get(calendar.YEAR);

        return date;
    }

    /** This method converts Double value to String value by Truncating the double value to two digits
     *
     * @param doubleValue
     * @return
     */

    public static String getTruncatedDoubleValue(Double doubleValue){
        // "#.##" keeps at most two decimals and drops trailing zeros, e.g. 2.0 gives "2" and 2.5
        // gives "2.5"; the decimal mark follows the default locale.
        DecimalFormat df = new DecimalFormat("#.##");
        // DOWN truncates toward zero instead of rounding, so 2.789 gives "2.78" and -2.789 gives
        // "-2.78".
        df.setRoundingMode(RoundingMode.DOWN);
        return df.format(doubleValue);
    }

    /** This method focus the cursor on the editText indicated and show/hide the keypad based on the mode
     *
     * @param context
     * @param focusableControl
     * @param mode
     */

    public static void setFocus(Context context, EditText focusableControl, boolean mode)
    {
        // Focus is requested whatever the mode; the mode only decides whether the soft keyboard is
        // forced open.
        focusableControl.requestFocus();

        // SHOW_FORCED toggles the keyboard, so calling this while it is already shown can hide it
        // again.
        if(mode)
        {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).
                    toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        }
    }

    /**
     * This method is used to close the keypad opened automatically.
     *
     * @param window
     * @param view
     */
    public static void closeKeyPad(Context context, Window window, View view){
        // Hides the keyboard attached to the view's window now, then sets the window's soft-input
        // mode so it stays hidden when the window regains focus.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Show Toast message
     * @param context
     * @param message
     */
    public static void showToast(Context context, String message){
        // Uses the long duration; the context must be able to show a toast, so this is meant for
        // the main thread.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * set ListView height based on the child elements
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren1(ListView listView) {
        // The adapter must be a BaseAdapter or this cast throws ClassCastException; a null adapter
        // returns early with no change.
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View view = null;
        // Width spec built from the list's current width in UNSPECIFIED mode, so the list must
        // already be laid out for its width to be non-zero.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convertView, so an adapter that recycles
            // views measures every row on one reused view.
            view = listAdapter.getView(i, view, listView);
            // Layout params are set only on the first view; with recycling, later rows reuse that
            // same view and its params.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int plus = 5;
        // Height is the sum of row heights, plus 5 pixels of slack, plus one divider between each
        // pair of rows; e.g. rows of 100, 120 and 80 with divider 2 give 300 + 5 + 4 = 309.
        params.height = totalHeight + plus + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Sizes the list to show all rows without scrolling, so it can sit inside another scrolling
     * container; any failure is printed and the height is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView myListView) {
        try
        {
            ListAdapter myListAdapter = myListView.getAdapter();
            if (myListAdapter == null)
            {
                //do nothing
                return;
            }
            //set listAdapter in loop for getting final size
            int totalHeight = 0;
            for (int i = 0; i < myListAdapter.getCount(); i++)
            {
                // A fresh view is inflated for every row (no convertView), which costs more than
                // the variant above but avoids shared state between rows.
                View listItem = myListAdapter.getView(i, null, myListView);
                // measure(0, 0) passes UNSPECIFIED for both width and height, so each row reports
                // its natural size regardless of the list width.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            //apply the computed height to the listview
            ViewGroup.LayoutParams params = myListView.getLayoutParams();
            // Unlike the variant above this adds no extra pixels and does not call requestLayout;
            // the setLayoutParams call triggers the relayout.
            params.height = totalHeight+ (myListView.getDividerHeight()*(myListAdapter.getCount()-1));
            myListView.setLayoutParams(params);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Lazy cache: the asset file is parsed only while the collection on the application singleton
     * is null or empty, and the cached list is returned on later calls.
     */
    public static List<Episode> getEpisodeCollection(Context mContext){
        if(CollectionUtils.isEmpty(WPApplication.get().episodeCollection)) {
            try {
                // getAssetJSONFileData returns null when the asset cannot be opened, so a missing
                // file leaves the cache empty and this method returns whatever was cached,
                // possibly null.
                String episodeJSON = WPUtil.getAssetJSONFileData("episodes.json", mContext);
                List<Episode> episodes = null;
                if(StringUtils.isNoneBlank(episodeJSON)) {
                    Gson gson = new Gson();
                    Type episodeListType = new TypeToken<List<Episode>>() {
                    }.getType();
                    episodes = gson.fromJson(episodeJSON, episodeListType);

                    // The cache is only filled on a successful parse; a blank file leaves it
                    // unchanged, so the next call tries the asset again.
                    WPApplication.get().episodeCollection = episodes;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns the shared list itself, so changes a caller makes to it are seen by every later
        // caller.
        return WPApplication.get().episodeCollection;
    }

    /**
     * Reads a whole asset into memory and decodes it as UTF-8; read failures are printed and
     * turned into a null result rather than thrown.
     */
    public static String getAssetJSONFileData(String fileName, Context context) throws IOException {
        AssetManager manager = context.getAssets();
        InputStream file = null;
        byte[] formArray = null;
        try {
            file = manager.open(fileName);
            // The buffer is sized from available() and filled with a single read call.
            formArray = new byte[file.available()];
            file.read(formArray);
            file.close();

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        // Only the decoding step can still throw IOException to the caller, through
        // UnsupportedEncodingException.
        return new String(formArray, "UTF-8");
    }

    /**
     * When isUri is false the name is resolved under the public Downloads folder; when true the
     * argument is used as a file path as it stands.
     */
    public static void openDownloadedFile(Context context, String fileName, boolean isUri ){
        String filePath = fileName;
        if(!isUri) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            filePath = dir.getPath() + "/" + fileName;
        }
        File myFile = new File(filePath);

        Uri uri = Uri.fromFile(myFile);

        // The extension is taken from the file URI's string form, and the MIME type is looked up
        // from it; an unknown extension gives a null type.
        String extension =
                MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mimeType = mime.getMimeTypeFromExtension(extension);
        // Open the downloaded file
        PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType(mimeType);
        // Checks whether any installed activity can view this MIME type before building the real
        // intent.
        List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Both a viewer and an existing regular file are needed for the direct path; otherwise
        // control falls to FileManager.openFile.
        if(list.size() > 0 && myFile.isFile()){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The content URI comes from FileManager and the read-grant flag lets the viewing app
            // open it.
            intent.setDataAndType(FileManager.getShareableUri(context, myFile), mimeType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
        else{
            // No viewer for this type, fall back to FileManager
            try {
                FileManager.openFile(context, myFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method is used for download complete Broadcast
     * @param intent
     */
    public static void downloadCompleteHandler(Context context, Intent intent){
        // Display the toast
        DownloadManager dm = DownloadHelper.getManager();
        // Ignores broadcasts with any other action, so this can be registered for more than the
        // completion broadcast.
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // The download id is read from the broadcast extras and used as the only filter on the
            // query.
            long referenceId = intent.getExtras().getLong(   DownloadManager.EXTRA_DOWNLOAD_ID);
            DownloadManager.Query myDownloadQuery = new DownloadManager.Query();

            myDownloadQuery.setFilterById(referenceId);
            Cursor myDownload = dm.query(myDownloadQuery);

            // An empty cursor, for example when the download was removed, shows nothing; a toast
            // appears only when the stored status is successful, so failed downloads are silent.
            if (myDownload.moveToFirst()) {
                int columnIndex = myDownload.getColumnIndex(DownloadManager.COLUMN_STATUS);

                if (myDownload.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                    showToast(context, "Download completed.");
                }
            }
            // The cursor is closed on both paths through the branch above.
            myDownload.close();
        }

    }

    /** This method is used to round the number to two decimals
     *
     * @param number
     * @return
     */
    public static double roundTo2Decimals(Double number){
        // Rounds half up at two decimals, e.g. 1.237 scales to 123.7, rounds to 124 and divides
        // back to 1.24.
        double doubleValue;
        try{
            // Math.round on a double returns a long, and dividing by 100.0d turns it back into a
            // double.
            Double roundedNumber = Math.round(number*100)/100.0d;
            doubleValue = roundedNumber;
        }
        catch(Exception e){
            e.printStackTrace();
            doubleValue = number;
        }
        return doubleValue;
    }

    /** This method is used to return currency value leaving decimal values
     *
     * @param number
     * @return
     */
    public static String roundTo2DecimalStringValue(Double number){
        String stringValue = "" ;
        try{
            // DecimalFormat uses only the last grouping interval, so this pattern groups in
            // threes, e.g. 1234567.5 formats as "1,234,567.5"; at most two decimals are kept.
            DecimalFormat df = new DecimalFormat("##,##,##,##,###.##");

            Double roundedNumber = roundTo2Decimals(number);

            // Values with a positive fractional part keep their decimals; otherwise the integer
            // part is formatted, so 1500.0 becomes "1,500" with no ".0".
            if(roundedNumber - roundedNumber.intValue() > 0)
                stringValue = df.format(roundedNumber);
            else
                stringValue = df.format(roundedNumber.intValue());
        }catch(Exception e){
            e.printStackTrace();
            stringValue = String.valueOf(number);
        }
        return stringValue;
    }

    /**
     *  This method is used to return the currency Symbol
     * @param mContext
     * @return
     */

    public static String getCurrencySymbol(Context mContext){
        return mContext.getResources().getString(R.string.USD);
    }

    /**
     * Returns an empty string for a null or empty list; otherwise picks the matching or first
     * location and formats it.
     */
    public static String getLocationString(List<Location> locIds, Long defaultLocationId, boolean htmlSeparator){
        String addressStr = "";
        if(locIds != null && !locIds.isEmpty()){
            Location locationObj = getLocation(locIds, defaultLocationId);
            addressStr = getLocationString(locationObj, htmlSeparator);
        }

        return addressStr;
    }

    /**
     * Falls back to the first entry and only searches when the id is positive; e.g. ids [5, 9]
     * with default 9 return the second, with 0 or 7 the first. Returns null for a null or empty
     * list.
     */
    public static Location getLocation(List<Location> locIds, Long defaultLocationId){
        Location locationObj = null;
        if(locIds != null && !locIds.isEmpty()){
            locationObj = locIds.get(0);
            if(defaultLocationId != null && defaultLocationId > 0){
                for(Location loc : locIds){
                    if(defaultLocationId.equals(loc.id)){
                        locationObj = loc;
                        break;
                    }
                }
            }
        }

        return locationObj;
    }

    /**
     * This creates the location string based on the location object
     * @param location
     * @return
     */
    public static String getLocationString(Location location, boolean htmlSeparator) {
        // Builds "street1, street2, city, state zip", each optional part appended only when
        // non-empty; e.g. street, city and zip alone give "street, city zip".
        StringBuilder locationStr = new StringBuilder();

        locationStr.append(location.streetAddress1);
        if (location.streetAddress2 != null && !location.streetAddress2.isEmpty()) {
            locationStr.append( ", " + location.streetAddress2);
        }
        if (location.city != null && !location.city.isEmpty()) {
            // With htmlSeparator the city starts on a new line via "<br>", giving
            // "street,<br>city" for HTML rendering.
            locationStr.append( ", " + (htmlSeparator ? "<br>" : "") + location.city);
        }
        if (location.stateOrProvince != null && !location.stateOrProvince.isEmpty()) {
            locationStr.append( ", " + location.stateOrProvince);
        }
        if (location.zipCode != null && !location.zipCode.isEmpty()) {
            // The zip code follows with a space, not a comma, so it reads after the state as
            // "state zip".
            locationStr.append( " " + location.zipCode);
        }
        if (location.country != null && !location.country.isEmpty()) {
        }

        return locationStr.toString();
    }

    /**
     * This method is used to display the value for TextView. If value is empty/null then
     * we need to hide the TextView
     * @param tv
     * @param value
     */
    public static void displayTextView(TextView tv, String value){
        // Each short overload forwards to one of three worker methods with a null label and, where
        // needed, a null prefix.
        displayTextView(null, tv, value, null);
    }

    public static void displayTextView(TextView tv, int value){
        displayTextView(null, tv, value);
    }

    public static void displayTextView(TextView tv, double value){
        displayTextView(null, tv, value, null);
    }

    public static void displayTextView(TextView tv, String value, String prefixText){
        displayTextView(null, tv, value, prefixText);
    }

    public static void displayTextView(TextView label,TextView tv, String value){
        displayTextView(label, tv, value, null);
    }
    public static void displayTextView(TextView tv, double value, String prefixText){
        displayTextView(null, tv, value, prefixText);
    }

    /**
     * Shows the text, prefixed when a prefix is given, or hides the value view and its optional
     * label when the value is null or empty; the show branch sets only the text and never resets
     * visibility.
     */
    public static void displayTextView(TextView label, TextView tv, String value, String prefix){
        if(value != null && !value.isEmpty()) {
            if(prefix != null){
                tv.setText(prefix + value);
            }
            else {
                tv.setText(value);
            }
        } else {
            // GONE removes the view from layout, so the surrounding row collapses rather than
            // leaving a blank gap.
            tv.setVisibility(View.GONE);
            if (label != null) {
                label.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Zero counts as no value, so a real count of 0 hides the view and label; non-zero values are
     * shown as plain decimal text.
     */
    public static void displayTextView(TextView label, TextView tv, int value){
        if(value != 0){
            tv.setText(value + "");
        } else {
            tv.setVisibility(View.GONE);
            if (label != null) {
                label.setVisibility(View.GONE);
            }
        }
    }

    /**
     * As with the int version, exactly 0.0 hides the view; the number is shown with Java's default
     * double text, e.g. 5.0 appears as "5.0".
     */
    public static void displayTextView(TextView label, TextView tv, double value, String prefix){
        if(value != 0){
            if(prefix != null){
                tv.setText(prefix + value);
            }
            else {
                tv.setText(value + "");
            }
        } else {
            tv.setVisibility(View.GONE);
            if (label != null) {
                label.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lower-cases everything, then capitalises the first letter after a space, '.', or apostrophe;
     * e.g. "o'NEIL jr.smith" becomes "O'Neil Jr.Smith" and "3rd street" becomes "3Rd Street",
     * because a digit does not take up the capital. A null input throws.
     */
    public static String capitalizeString(String string) {
        char[] chars = string.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i])|| chars[i]=='.' || chars[i]=='\'') { // You can add other chars here
                found = false;
            }
        }
        return String.valueOf(chars);
    }


    /**
     * A null member logs the user out of the store: everything is cleared and the listed keys are
     * also removed through one editor. Otherwise the member's fields are written, and the same
     * preference object is returned for chaining.
     */
    public static BelleVioPreferences_ updatePreferences(BelleVioPreferences_ preference, User member, String authToken){
        if(member == null){
            // clear() runs first; the chained removals then apply to the named keys in a single
            // editor commit.
            preference.clear();
            preference.edit().lastWrittenSystemTime().remove().
                    member().remove().
                    name().remove().
                    email().remove().
                    loginId().remove().
                    userId().remove().
                    authToken().remove().
                    apply();

        } else {
        String authTokenCurrent = preference.authToken().toString();

        // update userId and token
            if(authToken != null && !authToken.isEmpty()) {
                // With a non-empty token the token is stored together with the member; a missing
                // image list stores an empty image id here.
                preference.edit().member().put(new Gson().toJson(member)).
                        lastWrittenSystemTime().put(System.currentTimeMillis()).
                        name().put(member.name).
                        userImageId().put((!CollectionUtils.isEmpty(member.imageIds)) ? String.valueOf(member.imageIds.get(0)) : "").
                        nickname().put(member.nickname).
                        email().put(member.email).
                        organizationId().put(String.valueOf(member.organizationId)).
                        userId().put(String.valueOf(member.id)).
                        authToken().put(authToken).
                        familyId().put(member.familyId).
                        walletId().put(String.valueOf(member.walletId)).
                        mobile().put(member.mobilePhone).
                        apply();
            }
        else{
                // Without a token the write omits authToken, so any token stored earlier is kept;
                // here a missing image list stores null instead of an empty string.
                preference.edit().member().put(new Gson().toJson(member)).
                        lastWrittenSystemTime().put(System.currentTimeMillis()).
                        name().put(member.name).
                        userImageId().put((!CollectionUtils.isEmpty(member.imageIds)) ? String.valueOf(member.imageIds.get(0)) : null).
                        nickname().put(member.nickname).
                        email().put(member.email).
                        organizationId().put(String.valueOf(member.organizationId)).
                        userId().put(String.valueOf(member.id)).
                        familyId().put(member.familyId).
                        walletId().put(String.valueOf(member.walletId)).
                        mobile().put(member.mobilePhone).
                        apply();
            }
        }
        return preference;
    }

    /**
     * Opens the app-private preferences file by name, for code that needs a plain
     * SharedPreferences rather than the generated wrapper.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("BelleVioPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns the height in pixels reported by the default display's getSize, which may exclude
     * some system decoration.
     */
    public static int getDeviceScreenHeight(Activity context){
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * Starts turn-by-turn navigation to a free-text address in the Maps app; any failure, such as
     * the app not being installed, is printed instead of thrown.
     */
    public static void redirectToMapDirections(String address, Context context){
        try {
            // Form encoding turns spaces into '+', e.g. "1 Main St" becomes "1+Main+St", which the
            // navigation URI accepts.
            String encodedAddress = URLEncoder.encode(address, "UTF-8");
            // Create a Uri from an intent string. Use the result to create an Intent.
            Uri gmmIntentUri = Uri.parse("google.navigation:q="  + encodedAddress);

            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Make the Intent explicit by setting the Google Maps package
            mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

            // Attempt to start an activity that can handle the Intent
            context.startActivity(mapIntent);
        }catch (Exception e){
            // Catching Exception also covers ActivityNotFoundException when no activity matches
            // the explicit class name.
            e.printStackTrace();
        }
    }

    /**
     * Throws for a null notification and lets parse errors on the stored organization id
     * propagate; the caller's attribute map, when given, is filled in place and is then shared by
     * both the message data and message attributes.
     */
    public static void publishEventToPubSub(Context mContext, BelleVioPreferences_ preference,
                                            Notification notification, HashMap<String, String> attributesMap, List<EventFilter> filters)
            throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a Z");
        if(notification == null) throw new Exception("Notification cannot be null.");

        // A null map is replaced here, so callers may pass null when they have no attributes of
        // their own.
        if(attributesMap == null){
            attributesMap = new HashMap<>();
        }
        if(notification.campaignId != null){
            attributesMap.put("campaignId", String.valueOf(notification.campaignId));
        }
        if(notification.goalId != null){
            attributesMap.put("goalId",  String.valueOf(notification.goalId));
        }
        if(notification.messageId != null){
            attributesMap.put("respondedMessageId",  String.valueOf(notification.messageId));
        }
        // Member id, name and organization come from the stored preferences, so updatePreferences
        // must have run after login for these to be set.
        attributesMap.put("memberId",  preference.userId().get());
        attributesMap.put("memberName", preference.name().get());
        attributesMap.put("organizationId", preference.organizationId().get());
        // timestamp uses Date.toString() while eventDateTime below uses the explicit "MM/dd/yyyy
        // hh:mm a Z" pattern, so the two fields carry different text formats for the same moment.
        attributesMap.put("timestamp", String.valueOf(DateUtils.getCurrentDate()));
        attributesMap.put("language", Locale.getDefault().getDisplayLanguage());
        attributesMap.put("platform", "ANDROID " + Build.VERSION.SDK_INT);
        attributesMap.put("userAgent", "ANDROID");
        attributesMap.put("eventDateTime", sdf.format(DateUtils.getCurrentDate()));
        try {
            // Version details come from the app's own package; if the lookup fails only a host
            // value without a version is written and appName and appVersion are left out.
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            attributesMap.put("host", "Acme Care Android App-" + pInfo.versionName);
            attributesMap.put("appName", pInfo.packageName);
            attributesMap.put("appVersion", pInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            attributesMap.put("host", "Acme Care Android App");
            e.printStackTrace();
        }

        // These three flags are written after the caller's entries and so override any caller
        // values for the same keys.
        attributesMap.put("isDateSensitive", "false");
        attributesMap.put("isTimeSensitive", "false");
        attributesMap.put("eventGroupType", "Consolidated");

        // The body sent is {"messages": [message]}, where message carries data as a JSON string
        // plus the attribute map.
        HashMap<String, List<PubsubMessage>> messageMap = new HashMap<>();
        List<PubsubMessage> messages = new ArrayList<>();
        PubsubMessage message = new PubsubMessage();
        PubSubMessageData data = new PubSubMessageData();
        // The notification's event names both the data topic and the topic path used by
        // publishMessage.
        data.setEventTopic(notification.event);
        data.setEventDateTime(attributesMap.get("eventDateTime"));
        // An event description is only sent when the caller supplied it under the
        // "eventDescription" attribute key.
        if(attributesMap.containsKey("eventDescription")){
            data.setEventDiscription(attributesMap.get("eventDescription"));
        }
        // parseLong throws NumberFormatException if the stored organization id is missing or not
        // numeric, and it propagates to the caller.
        data.setOrganizationId(Long.parseLong(preference.organizationId().get()));

        data.setAttributes(attributesMap);
        data.setFilters(filters);

        Gson gson = new GsonBuilder().create();
        // Data is serialised separately first, so the outer JSON holds it as an escaped string
        // rather than a nested object.
        message.setData(gson.toJson(data));
        message.setAttributes(attributesMap);
        messages.add(message);
        messageMap.put("messages", messages);

        // Publishing is asynchronous; this method returns once the request is queued, and the
        // result arrives in readResponse or the error listener.
        publishMessage(mContext, preference, notification.event, gson.toJson(messageMap));
    }

    /**
     * This method is used to publish event to PubSub
     *
     * @param mContext
     * @param topic
     * @param dataJSONstr
     */

    static void publishMessage(Context mContext, BelleVioPreferences_ preference,
                               String topic, String dataJSONstr) {

        // The topic is appended as the last path segment without encoding, so it must already be
        // URL-safe.
        String url = "https://backend-qa.example/resources/pubsubManager/topics/" + topic;
        // The token is read once when the request is built and captured for the header, so a later
        // logout does not change a queued request.
        final String authToken = preference.authToken().get();
        try {
            // Passing a non-null JSON body makes Volley send the request as a POST; a malformed
            // body string throws JSONException here, which is printed and nothing is queued.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, new JSONObject(dataJSONstr),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            readResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/json; charset=utf-8");
                    // Sent under the custom auth-token header; a null stored token puts a null
                    // value in the header map.
                    params.put("auth-token", authToken);
                    return params;
                }
            };

            //creating request
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));

            // init must run before getRequestQueue so the shared queue exists when the request is
            // added.
            VolleyHelper.init(mContext);

            // adding request to requestqueue
            VolleyHelper.getRequestQueue().add(jsonRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Converts the reply through its string form into WPResponse; any parse failure is printed and
     * not rethrown, so the Volley callback never throws.
     */
    protected static void readResponse(JSONObject response) {
        try {
            // fetching the data from json object
            Type resultMapType = new TypeToken<WPResponse>() {
            }.getType();
            WPResponse responseObject = new Gson().fromJson(response.toString(), resultMapType);
            if(responseObject != null && CollectionUtils.isEmpty(responseObject.errors)){

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onError(){
    }

    /**
     * Only prints the raw response to standard output; synchronized on the class, so concurrent
     * calls print one at a time.
     */
    protected static synchronized void readReponse(String response) throws JSONException
    {

        System.out.println("Response found:" + response);
    }


    /**
     * The location text is read once when binding, so later changes to the TextView's text are not
     * seen by the click handler.
     */
    public static void bindLocationClick(final Context context, TextView tvLocation){
        final String locationStr = tvLocation.getText().toString();
        View.OnClickListener onMapButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if ((locationStr != null) && !locationStr.isEmpty()) {
                        // Uses the one-argument URLEncoder.encode, which encodes with the platform
                        // default charset.
                        String encodedAddress = URLEncoder.encode(locationStr);
                        // Create a Uri from an intent string. Use the result to create an Intent.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q="  + encodedAddress);
                        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Make the Intent explicit by setting the Google Maps package
                        mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        // Attempt to start an activity that can handle the Intent
                        context.startActivity(mapIntent);
                    }
                }
        };
        // The TextView's parent must be a LinearLayout or this cast throws; the whole wrapper row
        // is made clickable, not just the text.
        LinearLayout loLocationWrapper = (LinearLayout)tvLocation.getParent();
        loLocationWrapper.setOnClickListener(onMapButtonClick);
    }

    /**
     * Like bindLocationClick, the number is captured at bind time; a blank number dials the
     * configured customer-care number through openDialer.
     */
    public static void bindPhoneClick(final Context context, TextView tvPhone){
        final String phoneNumber = tvPhone.getText().toString();
        // Launch the dialer when the number is clicked
        tvPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialer(context, phoneNumber);
            }
        });
    }

    /**
     * Returns the article to use before the given name.
     * @param name
     */
    public static String getAorAn(String name) {
        // Pattern.matches checks the whole lower-cased string, so any name starting with a, e, i,
        // o or u gets " an " and everything else " a ", e.g. "Apple" gives " an " and "hour" gives
        // " a ". The result is padded with spaces on both sides.
        return Pattern.matches("[aeiou]{1}.*", name.toLowerCase()) ? " an " : " a ";
    }

    /**
     * Turns specialisation codes into a comma-separated list of names using the JSON array cached
     * on the application singleton; a null or empty list gives null.
     */
    public static String readSpecialities(Context mContext, List<Integer> specializationList){
        StringBuffer specializationBuffer = new StringBuffer();
        String specialities = null;

        try {

            //Read file
            FileManager.getSpecialitiesFromInternalStorage(mContext);

            // FileManager is called first so the array read below is in place before codes are
            // looked up.
            if(specializationList!=null && specializationList.size() > 0){
                JSONArray specialites = WPApplication.get().allSpecialites;
                for( int specialization : specializationList){
                    for (int i = 0; i < specialites.length(); i++) {
                        JSONObject object = specialites.getJSONObject(i);
                        // Codes are stored as strings under "value" and parsed before comparing; a
                        // non-string value makes the cast throw, caught below, and the result is
                        // null.
                        String  specializationIndexStr = (String) object.get("value");
                        int specializationIndex = Integer.valueOf(specializationIndexStr);
                        if (specializationIndex == specialization) {
                            String specializationName = (String) object.get("name");
                            specializationBuffer.append(specializationName);
                            specializationBuffer.append(", ");
                            break;
                        }
                    }
                }
                // Drops the trailing ", ", e.g. names A and B give "A, B"; if no code matched the
                // buffer is empty, substring throws, the catch prints it and null is returned.
                specialities  = specializationBuffer.substring(0, specializationBuffer.length() - 2);//Remove last ,
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return specialities;
    }

    /**
     * Sends a GET to the given URL (null body) with the current auth token; the response body is
     * ignored and errors only print.
     */
    public static void captureMemberResponse(final Context mContext, String memberResponseUrl){

        JsonObjectRequest jsonRequest = new JsonObjectRequest(memberResponseUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("ERROR");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // getHeaders runs when Volley sends the request, so this reads the token current
                // at send time rather than at queue time.
                headers.put("auth-token", WPApplication.get().authToken);
                return headers;
            }
        };
        // Same retry settings as publishMessage: timeouts of 10 s, 30 s and 90 s across the first
        // try and two retries.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 2.0f));

        VolleyHelper.init(mContext);

        // adding request to requestqueue
        VolleyHelper.getRequestQueue().add(jsonRequest);
    }

    /**
     * Looks up a speciality in the cached list by name, case-insensitive, or by positive code; the
     * first entry matching either test wins, and null is returned when none match.
     */
    public static Speciality getSpecialityObject(Context mContext, String specialityName, int specialityCode ){
        Speciality specialityObject = null;
        List<Speciality> specialityCollection = WPApplication.get().specialityCollection;

        // The local list was read before this load call, so loading here does not change what the
        // loop below walks.
        if(CollectionUtils.isEmpty(specialityCollection)){
            // Read file
            FileManager.getSpecialitiesFromInternalStorage(mContext);
        }

        Iterator<Speciality> itr = specialityCollection.iterator();
        while (itr.hasNext()) {
            Speciality speciality = itr.next();
            // A blank name or a code of 0 or less disables that test, so passing both as empty
            // matches nothing.
            if((StringUtils.isNoneBlank(specialityName) && specialityName.equalsIgnoreCase(speciality.name) ) ||
                    (specialityCode > 0 && specialityCode == speciality.value)) {
                specialityObject = speciality;
                break;
            }
        }

        return specialityObject;

    }

    /**
     * This method is used to setTextAppearance for the TextView control.
     * It is only applied on API level > 22.
     *
     */
    public static void setTextAppearance(TextView textView, int styleId) {
        // setTextAppearance(int) exists only from API 23, so on older versions this does nothing
        // and the text keeps its current style.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            textView.setTextAppearance(styleId);
        }
    }

    /**
     * Instance method, so callers need a WPUtil object; returns true only on SUCCESS.
     */
    public boolean isGooglePlayServicesAvailable(Context mContext) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        boolean status = true;
        int resultCode = api.isGooglePlayServicesAvailable(mContext);
        if (resultCode == ConnectionResult.SUCCESS) {
            status = true;


        } else if (api.isUserResolvableError(resultCode)) {
            // Only user-resolvable errors show a toast; other failures return false silently.
            Toast.makeText(mContext, "Please Install google play services to use this application", Toast.LENGTH_LONG).show();
            status = false;
        } else {
            status = false;
        }
        return status;

    }

    /**
     * Uses the system display metrics, not an app context; e.g. 300 px at 480 dpi gives 300 / 3 =
     * 100 dp, rounded to the nearest whole dp.
     */
    public static int px2dp(float px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return Math.round(dp);
    }

    public static int dpToPixels(int dp, Context mContext) {
        Resources r = mContext.getResources();
        // The cast truncates; e.g. 10 dp at density 2.625 is 26.25 px and becomes 26.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * This method is used to show the pop up only for the first time
     *
     * @param mContext
     */

    public static void showAppointmentInfoAlert(Context mContext) {


        // The agreed flag is kept through WPApplication, so once set the dialog is not shown
        // again.
        Boolean termsInfoAgreed = WPApplication.get().getAppointmentTermsAgreed(mContext);

        if(!termsInfoAgreed) {
            // The context must be able to host a window, such as an Activity, for the dialog to
            // show.
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, so back or an outside touch cannot close it; the OK button is the
            // only way out, and it records agreement.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.view_appointment_info);

            Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
            // if button is clicked, close the custom dialog
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Agreement is stored only after OK is pressed, so a screen destroyed while
                    // the dialog is open shows it again next time.
                    WPApplication.get().setAppointmentTermsAgreed(mContext, true);
                }
            });
            dialog.show();
        }
    }

    /** This method is used to calculate the no of filter groups
     *
     * @return
     */

    public static int getFiltersCount(SearchFilterContext filterContext){
        // Counts filter groups, not individual filters; e.g. distance 10, SPECIALITY with only
        // gender set, a selected plan and two selected settings give 1 + 1 + 1 + 1 = 4.
        int filterGroupCount = 0;

        //Priority 1. Left Panel
        if (filterContext.distance > 0) {
            filterGroupCount ++;
        }
        // Specialist type, gender and language add to the count only in the SPECIALITY group;
        // other groups add nothing from this block.
        if (filterContext.filterGroup == CareMatchGroupEnum.SPECIALITY) {
            //F1. Specialist Type filter
            if(StringUtils.isNoneBlank(filterContext.specialistName)) {
                filterGroupCount ++;
            }

            //F2. Gender
            if(StringUtils.isNoneBlank(filterContext.gender)) {
                filterGroupCount ++;
            }

            //F3. Language filter
             if(StringUtils.isNoneBlank(filterContext.spokenLanguage)) {
                 filterGroupCount ++;
             }

        } else if (filterContext.filterGroup == CareMatchGroupEnum.SERVICE) {
        }

        //Priority 2. Top Panel
        //P2F1. Plan Filter
        if (filterContext.planFilter != null && filterContext.planFilter.status == StatusEnum.SELECTED) {
            // Plan and network each count once when their status is SELECTED; a null filter counts
            // as not set.
            filterGroupCount ++;
        }

        //P2F2. Network Filter
        if (filterContext.networkFilter != null && filterContext.networkFilter.status == StatusEnum.SELECTED) {
            filterGroupCount ++;
        }

        //P2F3. Settings
        if (filterContext.settings != null && filterContext.settings.size() > 0) {
            // Filters the settings down to those marked SELECTED; any non-empty result adds
            // exactly one, whatever its size.
            Collection<FilterItem> inNetworkSettingFilters = (Collection<FilterItem>) org.apache.commons.collections4.CollectionUtils
                    .select(filterContext.settings,
                            new Predicate<FilterItem>() {
                                @Override
                                public boolean evaluate(FilterItem filter) {
                                    return filter.status == StatusEnum.SELECTED;
                                }
                            });
            if (!CollectionUtils.isEmpty(inNetworkSettingFilters)) {
                filterGroupCount ++;
            }
        }
        return filterGroupCount;

    }

    /**
     * This method is used to get the current member Default Locations from which distance should be
     * calculated
     * @return
     */
    public static Location getDefaultMemberLocation(){
        // Takes only the member's first stored location and returns null when it has no geo point;
        // later locations are not tried.
        Location location = null;
        User member = WPApplication.get().member;
        if(member != null && !CollectionUtils.isEmpty(member.locations)){
            location = member.locations.get(0);
            if(location.geoPt == null) location = null;
        }
        return location;
    }

    /**
     * Starts from the configured default and replaces it with the geocoded postal code; the code
     * must be all digits, because parseInt throws on values such as ones with a dash.
     */
    public static Integer getZipCodeFromLocation(Context mContext, double latitude, double logitude){
        Integer zipCode = WPConfig.DEFAULT_ZIPCODE;
        Address addr = getAddressFromLocation( mContext,  latitude,  logitude);
        String zipStr = "";
        if(addr != null && addr.getPostalCode() != null){ zipStr = addr.getPostalCode();}
        if(!zipStr.isEmpty()) zipCode = Integer. parseInt(zipStr);

        return zipCode;
    }

    /**
     * Asks the Geocoder for up to 20 matches and returns the first one with a non-empty postal
     * code; no match or an IOException, for example with no network, gives null.
     */
    public static Address getAddressFromLocation(Context mContext, double latitude, double logitude){
        Address address = null;
        Geocoder geocoder = new Geocoder(mContext);
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, logitude, 20);
            if (addresses.size() > 0) {
                for (Address add : addresses) {
                    String zip = add.getPostalCode();
                    if(zip != null && !zip.isEmpty()){
                        address = add;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Blank numbers fall back to the configured customer-care number; the application context is
     * used, which dialNumber's NEW_TASK flag allows.
     */
    public static void openDialer(Context mContext, String  mobilePhone) {

          if(StringUtils.isNoneBlank(mobilePhone))
            WPUtil.dialNumber(mContext.getApplicationContext(),mobilePhone);
        else //Customer Care No
            WPUtil.dialNumber(mContext.getApplicationContext(), String.valueOf(WPConfig.CUSTOMER_CARE_NO));


    }

    /** This method is used to calculate the distance between the points
     *
     * @param lat1
     * @param lon1
     * @param lat2
     * @param lon2
     * @return
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        // Spherical law of cosines: the central angle is computed in radians, turned into degrees,
        // then into miles.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Each degree is 60 nautical miles, and 1.1515 statute miles per nautical mile gives
        // miles; e.g. two points one degree apart on a meridian give 60 × 1.1515 = 69.09 miles.
        dist = dist * 60 * 1.1515;
        // A blank or unknown unit keeps the result in miles; "KM" and "NM" are matched
        // case-insensitively.
        if(StringUtils.isNotBlank(unit)) {
            if (unit.equalsIgnoreCase("KM")) {
                // miles to meters, then dividing by 1000 to convert into km
                dist = dist * WPConstants.MILE_TO_METER / 1000;
            } else if (unit.equalsIgnoreCase("NM")) {
                // Miles to nautical miles; the one-degree example gives 69.09 × 0.8684 ≈ 60.0.
                dist = dist * 0.8684;
            }
        }
        // The result is rounded half up to two decimals through roundTo2Decimals.
        return WPUtil.roundTo2Decimals(dist);
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * A null payment type counts as neither; BUNDLED and EPISODIC match in any letter case.
     */
    public static boolean isBundledOrEpisodicPlan(BenefitPlan plan){
        String paymentType = plan.paymentType != null ? plan.paymentType : "";
        return (paymentType.equalsIgnoreCase("BUNDLED") || paymentType.equalsIgnoreCase("EPISODIC")) ;
    }
}
