package com.bellevio.modules.tasks;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellevio.NavDrawerItem;
import com.bellevio.NavDrawerListAdapter;
import com.bellevio.R;
import com.bellevio.WPConfig;
import com.bellevio.model.DayWiseIncentive;
import com.bellevio.model.TaskCollectionWrapper;
import com.bellevio.modules.Incentive.WPActionWiseIncentiveView;
import com.bellevio.modules.Incentive.WPActionWiseIncentiveView_;
import com.bellevio.modules.Incentive.WPDayWiseIncentiveView;
import com.bellevio.modules.Incentive.WPDayWiseIncentiveView_;
import com.bellevio.modules.careTeam.WPCareTeamActivity_;
import com.bellevio.modules.caseHistory.WPCaseHistoryActivity_;
import com.bellevio.modules.classes.WPCourseActivity_;
import com.bellevio.modules.healthAccounts.WPHealthAccountActivity_;
import com.bellevio.modules.home.WPHomeActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.modules.messaging.WPInboxActivity_;
import com.bellevio.modules.myProfile.WPMyAccountActivity_;
import com.bellevio.modules.progress.WPProgressActivity_;
import com.bellevio.modules.tasks.data.Tasks;
import com.bellevio.modules.tasks.todo.WPAppointmentFragment;
import com.bellevio.modules.tasks.todo.WPTodoTaskFragment;
import com.bellevio.shared.InternalStorage;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.shared.Wallet;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class implements DatePicker.OnDateChangedListener only so it can be passed to picker.init;
 * that callback is empty, so moving the picker has no effect until the set button is pressed.
 * TabHost.OnTabChangeListener routes tab taps to other screens.
 */
@SuppressLint("NewApi")
@EActivity(R.layout.activity_task)
public class WPTaskActivity extends FragmentActivity implements
        DatePicker.OnDateChangedListener, TabHost.OnTabChangeListener {

    /**
     * Calendar that the previous and next buttons step from. showDate and
     * onDateSelectedButtonClick replace it with a GregorianCalendar built from the picker's fields
     * in the device's default zone.
     */
    Calendar calendar;

    /**
     * Container for the picker. The slide animations make it visible or gone, and showDatePicker
     * picks which animation to play from its current visibility.
     */
    @ViewById(R.id.datePickerView)
    RelativeLayout datePickerView;
    @ViewById(R.id.datePicker)
    DatePicker picker;

    /**
     * Today's year in the member timezone, captured by showDate and used to initialise the picker.
     */
    private int year;
    /**
     * Month index as Calendar returns it, zero-based, so each formatter adds 1 before padding.
     */
    private int month;
    private int day;
    /**
     * Selected-date string shared by every loader and navigation method. Its format depends on the
     * last writer: padded dd-MM-yyyy from the buttons or the intent, the literal "today",
     * getDateText's DateUtils result, the label form showDate may convert it to, or the unpadded
     * d-M-yyyy that showDatePicker writes.
     */
    String date;

    @ViewById
    ProgressBar pbIncentives;
    @ViewById
    TextView tvIncentiveLoadingLabel;
    /**
     * The day-wise wrapper holds the incentive summary view. Each per-type wrapper receives
     * action-wise incentive views only when doesTaskPanelExists finds a task panel of that type.
     */
    @ViewById
    LinearLayout loDayWiseIncentiveWrapper,loDietIncentiveWrapper,loExerciseIncentiveWrapper,loMedicationIncentiveWrapper,loMeasurementIncentiveWrapper, loTrainingIncentiveWrapper;

    /**
     * Wrappers around each task fragment. hideFragment and populatePage set them to GONE so that
     * an empty category takes up no space.
     */
    @ViewById
    LinearLayout loDietFragmentWrapper,loExerciseFragmentWrapper,loMedicationFragmentWrapper, loMeasurementFragmentWrapper, loToDoFragmentWrapper, loTrainingFragmentWrapper,
    loAppointmentFragmentWrapper, loRecommendedTestFragmentWrapper;

    /**
     * rloDaysCaloryGoalWrapper holds the goal, food, exercise and remaining calorie figures.
     * rlNoTaskMsg is shown by populatePage only when the task list is empty.
     */
    @ViewById
    RelativeLayout rloDaysCaloryGoalWrapper, rlNoTaskMsg;

    /**
     * Task panels are found by fragment id in the layout. Each one is bound with a task list from
     * processTasks and, for some types, a second time with responses from processTaskResponses.
     */
    @FragmentById
    WPDietTaskFragment diet_fragment;

    @FragmentById
    WPRecommendedTestFragment recommendedTest_fragment;

    @FragmentById
    WPExerciseTaskFragment exercise_fragment;

    @FragmentById
    WPMedicationTaskFragment medication_fragment;

    @FragmentById
    WPTrainingTaskFragment training_fragment;

    @FragmentById
    WPMeasurementTaskFragment measurement_fragment;

    @FragmentById
    WPTodoTaskFragment todo_fragment;

    @FragmentById
    WPAppointmentFragment appointment_fragment;

    /**
     * Generated preferences holder, the source of the auth token, user id, name, email and profile
     * image id.
     */
    @Pref
    BelleVioPreferences_ protocolPreferences;

    @ViewById(R.id.txtDateSelected)
    TextView txtDateSelected;

    String exerciseTextValue;
    String foodTextValue;

    /**
     * Food and exercise calories reported by the fragments through updateDietCalory and
     * updateExerciseCalory. populatePage sets them back to zero when there are no tasks, and
     * computeGoalValues reads them.
     */
    double exerciseCal = 0.0d;
    double foodCal = 0.0d;

    String goalTextValue;

    /**
     * Derived in computeGoalValues as calorieGoal - foodCal + exerciseCal.
     */
    double remaining;

    /**
     * Last task list processed. organizeTaskResponsesIntoMap matches responses against it, so it
     * has to be set before the response request completes.
     */
    List<Tasks> allTaskList = new ArrayList<Tasks>();
    List<TaskResponse> allResponseList = new ArrayList<TaskResponse>();

    /**
     * Set by the previous and next buttons just before the restart. bindAdapter uses the intent's
     * date only while this flag is false.
     */
    boolean isNavigationDateButtonClick = false;

    @ViewById(R.id.goalValueTextView)
    TextView goalTextView;
    @ViewById(R.id.foodValueTextView)
    TextView foodTextView;

    @ViewById(R.id.remainingValueTextView)
    TextView remainingTextView;

    @ViewById(R.id.exerciseValueTextView)
    TextView exerciseTextView;

    private Animation downSlide;
    private Animation upSlide;
    /**
     * Copied from the intent extra of the same name. Only when it is true does bindAdapter take
     * the date extra and put it on the label.
     */
    boolean isReturnFromActivity;

    /**
     * Assigned only in getTabs. onResume dereferences it, so getTabs must already have run.
     */
    TabHost tabHost;

    /**
     * Makes sure bindAdapter adds the four tabs only once per instance.
     */
    boolean isTabCreated = false;

    /**
     * Key of the panel to expand. It comes from the defaultPanelKey intent extra, or else from the
     * first category processTasks finds, in the order FOOD, EXERCISE, MEDICATION, MEASUREMENT,
     * TRAINING, OTHERS. Once set, it is never overwritten.
     */
    private String defaultPanelKey = null;

    @ViewById
    LinearLayout loTaskGroupWrapper;

    /**
     * Reads the date label and stores the result in the date field as well as returning it. A
     * label equal to "today" in any case becomes the current date through DateUtils. Any other
     * label is taken to be in the "MMM dd, yyyy" form and converted back to the hyphenated form.
     */
    String getDateText() {
        date = txtDateSelected.getText().toString();
        if ((date != null) && !date.equalsIgnoreCase("today")) {
            date = DateUtils.getHyphenatedDateFromMMMddyyyyString(date, false);
        } else
            date = DateUtils.getHyphenatedDateString(DateUtils.getCurrentDate());

        return date;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // StrictMode is set to permit everything so that the InternalStorage cache reads and
        // writes run on the main thread without policy violations.
        super.onCreate(savedInstanceState);

        final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // InternalStorage needs the application context before bindAdapter's first cache lookup.
        InternalStorage.AppContext = getApplicationContext();
        // The animations are loaded here so that they exist before any date-picker click.
        setAnimationForDatePicker();
    }

    /**
     * Looked up by id in bindAdapter, not injected like the other views.
     */
    public ScrollView svTaskGroupWrapper;

    /**
     * Setting animation for date picker.
     */
    private void setAnimationForDatePicker() {
        // upSlide shows the picker container when it ends, and downSlide hides it when it ends.
        // The visibility changes only after the animation finishes.
        upSlide = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        downSlide = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        upSlide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only at the end, so showDatePicker's check reads the state
                // left by the last completed slide.
                datePickerView.setVisibility(View.VISIBLE);
            }
        });

        downSlide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                datePickerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns the requested date, or today's date in dd-MM-yyyy format when it is empty or "Today".
     *
     * @param requestedDate
     * @return String
     */
    @SuppressLint("SimpleDateFormat")
    String getTriggerDateFormatted(String requestedDate) {
        // A null date falls back to the label's date through getFormattedSelectedDateString.
        if(requestedDate == null)
            requestedDate = getFormattedSelectedDateString();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateFormat.setTimeZone(WPConfig.MEMBER_TIMEZONE);
        String todayDateStr = dateFormat.format(DateUtils.getCurrentDate());
        // An empty string or "Today" in any case becomes today's dd-MM-yyyy in the member
        // timezone. Anything else is returned unchanged, so callers must already pass dd-MM-yyyy
        // for the later URL conversions to work.
        String triggerDate = (!requestedDate.isEmpty() && !requestedDate.equalsIgnoreCase("Today"))? requestedDate : dateFormat.format(DateUtils.getCurrentDate());
        return triggerDate;
    }

    @SuppressWarnings("unchecked")
    void loadTasks(Long patientId, String triggerDate) {
        // Cache key per patient. It holds only today's list, because isCacheable gates both the
        // read and the write.
        List<Tasks> tasksList = new ArrayList<>();
        String key_task = patientId + "TodayTaskList";
        try {
            // The cache is used only when the date is today in the member timezone and a stored
            // object exists. Any other date always goes to the network.
            if(isCacheable(triggerDate) && InternalStorage.exists(key_task)) {
                try {
                    tasksList = (List<Tasks>) InternalStorage.readObject(key_task);
                    allTaskList = tasksList;

                    // A null cached object skips both response loading and rendering. An empty
                    // cached list is still rendered, which shows the no-task message, but no
                    // responses are requested for it.
                    if (allTaskList != null) {
                        if (allTaskList.size() > 0)
                            loadResponses(patientId, triggerDate);

                        processTasks(tasksList);
                    }
                } catch (ClassNotFoundException e) {
                    // A cached object whose class cannot be deserialised is treated as a miss and
                    // refetched.
                    getAsyncTasks(patientId, triggerDate);
                }
            } else
                getAsyncTasks(patientId, triggerDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    void loadRecommendedTests(Long patientId, String triggerDate) {
        // Same cache scheme as loadTasks, under a separate key for recommended tests.
        List<ServiceTest> testList = new ArrayList<>();
        String key_task = patientId + "TodayRecommendedTests";
        try {
            if (isCacheable(triggerDate) && InternalStorage.exists(key_task)) {
                try {
                    testList = (List<ServiceTest>) InternalStorage.readObject(key_task);
                    // A cached null or empty list reaches processRecommendedTests, which hides the
                    // recommended-test panel.
                    processRecommendedTests(testList);

                } catch (ClassNotFoundException e) {
                    getAsyncRecommendedTests(patientId, triggerDate);
                }
            } else
                getAsyncRecommendedTests(patientId, triggerDate);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    Boolean isCacheable(String selectedDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateFormat.setTimeZone(WPConfig.MEMBER_TIMEZONE);
        String todayDateStr = dateFormat.format(DateUtils.getCurrentDate());
        String triggerDate = (selectedDate.isEmpty() || selectedDate.equalsIgnoreCase("Today")) ? dateFormat.format(DateUtils.getCurrentDate()) : selectedDate;

        return (triggerDate.equalsIgnoreCase(todayDateStr));
    }

    private void getAsyncTasks(Long patientId, final String triggerDate) {
        final String METHOD = "/resources/cases/task/search";

        // The triggerDate is converted from dd-MM-yyyy to MM/dd/yyyy for the query string.
        // slim=high and patientId are passed as they are.
        String URL = "https://backend.example/" + METHOD + "?slim=high&patientId=" + patientId + "&triggerDate=" + DateUtils.getFormatConverted("dd-MM-yyyy", "MM/dd/yyyy", triggerDate);
        final String key_task = patientId + "TodayTaskList";
        JsonObjectRequest request = new JsonObjectRequest(URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        readTasks(triggerDate, response, key_task);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the error is only printed. No panel is bound or hidden, and no
                // response request is made.
                System.out.println("ERROR");
            }
        }) {

            /** Passing some request headers **/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // authToken is set in bindAdapter before any request is queued, and each of these
                // header overrides reads it when the request is sent.
                headers.put("auth-token", authToken);
                return headers;
            }
        };
        // Initialises the shared helper before getRequestQueue is used. The same pair of calls
        // appears before every request in this class.
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(request);
    }

    protected void readTasks(String triggerDate, JSONObject response, String key_task) {
        // Starts as an empty list, so a missing wrapper or an empty collection still renders the
        // no-task state instead of failing.
        List<Tasks> taskList = new ArrayList<>();
        TaskCollectionWrapper taskCollectionWrapper = new Gson().fromJson(
                response.toString(),
                new TypeToken<TaskCollectionWrapper>() {
                }.getType());

        if (taskCollectionWrapper != null && taskCollectionWrapper.taskConverterList != null && taskCollectionWrapper.taskConverterList.size() > 0) {
            taskList = taskCollectionWrapper.taskConverterList;
        }

        // An empty result for today is cached too, so the next cached load shows the empty state
        // without refetching.
        if (isCacheable(triggerDate)) {
            try {
                InternalStorage.deleteObject(key_task);
                InternalStorage.writeObject(key_task, taskList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Uses the patientId field, not a parameter. The response request is queued before
        // processTasks sets allTaskList; since Volley delivers callbacks on the main thread by
        // default, the response handler runs after this method returns.
        loadResponses(patientId, triggerDate);
        processTasks(taskList);
    }

    private void getAsyncRecommendedTests(Long patientId, final String selectedDate) {
        final String METHOD = "/resources/cases/task/recommendedTests";
        // Same date conversion as the task search; the converted value is sent as selectedDate.
        String URL = "https://backend.example/" + METHOD + "?patientId=" + patientId + "&selectedDate=" + DateUtils.getFormatConverted("dd-MM-yyyy", "MM/dd/yyyy", selectedDate);
        final String key_task = patientId + "TodayRecommendedTests";

        JsonArrayRequest req = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                loadRecommendedTasks(response, selectedDate, key_task);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the recommended-test panel keeps whatever state the
                // layout gave it.
                VolleyLog.e("Error: ", error.getMessage());
            }
        }) {

            /** Passing some request headers **/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", authToken);
                return headers;
            }
        };
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(req);
    }

    protected void loadRecommendedTasks(JSONArray response, String selectedDate, String key_task) {
        // Gson maps the JSON array straight into ServiceTest objects.
        List<ServiceTest> testList = new Gson().fromJson(response.toString(), new TypeToken<List<ServiceTest>>() {
        }.getType());

        // The list is cached before it is rendered, and only for today's date.
        if (isCacheable(selectedDate)) {
            try {
                InternalStorage.deleteObject(key_task);
                InternalStorage.writeObject(key_task, testList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        processRecommendedTests(testList);
    }

    void processRecommendedTests(List<ServiceTest> testList) {
        // Date label value in dd-MM-yyyy, passed on to the fragment.
        String date = getFormattedSelectedDateString();
        // A null or empty list hides both the wrapper and the fragment. Otherwise the fragment
        // receives the tests, the patient id and the date.
        if(testList != null && testList.size() > 0) {
            recommendedTest_fragment.bindFragment(testList, patientId, date);
        } else {
            loRecommendedTestFragmentWrapper.setVisibility(View.GONE);
            hideFragment(recommendedTest_fragment);
        }
    }

    /**
     * Catches exceptions thrown while the request is being built or queued. Network errors are
     * handled in the request's own error listener.
     */
    private void loadResponses(Long patientId, String triggerDate) {
        try {
            getAsyncTaskResponses(patientId, triggerDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAsyncTaskResponses(Long patientId, final String triggerDate) {
        final String METHOD = "/resources/cases/taskResponse";
        // responseDate uses the same MM/dd/yyyy conversion as the task search.
        String URL = "https://backend.example/" + METHOD + "?patientId=" + patientId + "&responseDate=" + DateUtils.getFormatConverted("dd-MM-yyyy", "MM/dd/yyyy", triggerDate);

        JsonArrayRequest req = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<TaskResponse> taskResponseList = new Gson().fromJson(response.toString(), new TypeToken<List<TaskResponse>>() {
                }.getType());

                processTaskResponses(taskResponseList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is treated as having no responses. processTaskResponses then
                // records the empty list and binds nothing.
                processTaskResponses(new ArrayList<TaskResponse>());
            }
        }) {

            /** Passing some request headers **/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", authToken);
                return headers;
            }
        };
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(req);
    }

    /**
     * Groups tasks under normalised keys, case-insensitively. Exercise and Lifestyle go to
     * EXERCISE, Food and Diet go to FOOD, and Medication, Measurement, Training and OTHERS keep
     * their own keys. The LinkedHashMap keeps the order in which each key first appears. For
     * example, types [Diet, Lifestyle, Food] give {FOOD: [Diet task, Food task], EXERCISE:
     * [Lifestyle task]}.
     */
    private LinkedHashMap<String, List<Tasks>> organizeTasksIntoMap(List<Tasks> taskList) {
        LinkedHashMap<String, List<Tasks>> allTaskMap = new LinkedHashMap<String, List<Tasks>>();

        if (taskList != null && taskList.size() > 0) {
            for (Tasks task : taskList) {
                String taskType = task.type;

                // Tasks with a null or empty type are skipped, and so are types that no branch
                // below matches.
                if (taskType == null || taskType.isEmpty())
                    continue;

                if (taskType.equalsIgnoreCase("Exercise") || taskType.equalsIgnoreCase("Lifestyle")) {
                    fillMap("EXERCISE", task, allTaskMap);
                } else if (taskType.equalsIgnoreCase("Medication")) {
                    fillMap("MEDICATION", task, allTaskMap);
                } else if (taskType.equalsIgnoreCase("Measurement")) {
                    fillMap("MEASUREMENT", task, allTaskMap);
                } else if (taskType.equalsIgnoreCase("Food") || taskType.equalsIgnoreCase("Diet")) {
                    fillMap("FOOD", task, allTaskMap);
                } else if (taskType.equalsIgnoreCase("Training")) {
                    fillMap("TRAINING", task, allTaskMap);
                } else if (taskType.equalsIgnoreCase("OTHERS")) {
                    fillMap("OTHERS", task, allTaskMap);
                }
            }
        }

        return allTaskMap;
    }

    private LinkedHashMap<String, List<TaskResponse>> organizeTaskResponsesIntoMap(List<TaskResponse> taskResponseList) {

        // Keys here are each task's type string exactly as received, not the normalised keys that
        // organizeTasksIntoMap produces.
        LinkedHashMap<String, List<TaskResponse>> allTaskResponseMap = new LinkedHashMap<String, List<TaskResponse>>();

        // Checks every response against every task, so the cost is tasks × responses. A response
        // whose taskId matches no task is dropped.
        for (Tasks task : allTaskList) {
            for (TaskResponse taskResponse : taskResponseList) {
                if (taskResponse.taskId == task.id) {
                    fillResponseMap(task.type, taskResponse, allTaskResponseMap);
                }
            }
        }

        return allTaskResponseMap;
    }

    /**
     * Appends to the list stored under key, creating the list on first use. put stores the same
     * list again for an existing key and stores the new list otherwise.
     */
    private void fillResponseMap(String key, TaskResponse taskResponse, LinkedHashMap<String, List<TaskResponse>> allTaskResponseMap) {
        List<TaskResponse> tempTaskList;

        if (allTaskResponseMap.containsKey(key))
            tempTaskList = allTaskResponseMap.get(key);
        else
            tempTaskList = new ArrayList<TaskResponse>();

        tempTaskList.add(taskResponse);
        allTaskResponseMap.put(key, tempTaskList);
    }


    /**
     * Same get-or-create-and-append step as fillResponseMap, for task lists.
     */
    private void fillMap(String key, Tasks task, LinkedHashMap<String, List<Tasks>> allTaskMap) {
        List<Tasks> tempTaskList;

        if (allTaskMap.containsKey(key))
            tempTaskList = allTaskMap.get(key);
        else
            tempTaskList = new ArrayList<Tasks>();

        tempTaskList.add(task);
        allTaskMap.put(key, tempTaskList);
    }

    /**
     * Null until processTasks runs with a non-empty list. doesTaskPanelExists reads it to decide
     * where incentive views go.
     */
    private LinkedHashMap<String, List<Tasks>> allTasksMap;
    private LinkedHashMap<String, List<TaskResponse>> allTaskResponseMap;

    /**
     * Records the list, then for a non-empty list groups it, computes the calorie goal, binds each
     * category's fragment or hides it, and expands the default panel. It always ends with
     * populatePage, which handles the empty case.
     */
    private void processTasks(List<Tasks> taskList) {
        allTaskList = taskList;
        String date = getFormattedSelectedDateString();

        if(taskList != null && taskList.size() > 0) {
            allTasksMap = organizeTasksIntoMap(taskList);
            computeGoal(allTasksMap);
            if (allTasksMap.containsKey("FOOD") || allTasksMap.containsKey("DIET")) {
                // The first category present claims defaultPanelKey. Each later branch keeps the
                // existing value, as does a value from the intent.
                defaultPanelKey = defaultPanelKey != null ? defaultPanelKey : "FOOD";
                diet_fragment.bindFragment(allTasksMap.get("FOOD"), patientId, date);
            } else {
                hideFragment(diet_fragment);
            }


            if (allTasksMap.containsKey("EXERCISE") || allTasksMap.containsKey("LIFESTYLE")) {
                defaultPanelKey = defaultPanelKey != null ? defaultPanelKey : "EXERCISE";
                exercise_fragment.bindFragment(allTasksMap.get("EXERCISE"), patientId, date);
            } else {
                hideFragment(exercise_fragment);
            }

            if (allTasksMap.containsKey("MEDICATION")) {
                defaultPanelKey = defaultPanelKey != null ? defaultPanelKey : "MEDICATION";
                medication_fragment.bindFragment(allTasksMap.get("MEDICATION"), patientId, date);
            } else {
                hideFragment(medication_fragment);
            }

            if (allTasksMap.containsKey("MEASUREMENT")) {
                defaultPanelKey = defaultPanelKey != null ? defaultPanelKey : "MEASUREMENT";
                measurement_fragment.bindFragment(allTasksMap.get("MEASUREMENT"), patientId, date);
            } else {
                hideFragment(measurement_fragment);
            }

            if (allTasksMap.containsKey("TRAINING")) {
                defaultPanelKey = defaultPanelKey != null ? defaultPanelKey : "TRAINING";
                training_fragment.bindFragment(allTasksMap.get("TRAINING"), patientId, date);
            } else {
                hideFragment(training_fragment);
            }

            if (allTasksMap.containsKey("OTHERS")) {
                defaultPanelKey = defaultPanelKey != null ? defaultPanelKey : "OTHERS";
                todo_fragment.bindFragment(allTasksMap.get("OTHERS"), patientId, date);
            } else {
                hideFragment(todo_fragment);
            }

            // Runs only once a key is known, because expandCollapseFragment compares against it
            // without a null check.
            if(defaultPanelKey != null && !defaultPanelKey.isEmpty()) {
                expandCollapseFragment();
            }

        } else {
            // With no tasks there is no calorie goal to show. populatePage also hides the panels
            // and shows the no-task message.
            rloDaysCaloryGoalWrapper.setVisibility(View.GONE);
        }

        populatePage();
    }

    /**
     * Adds the planCalories of the first FOOD task and subtracts that of the first EXERCISE task;
     * other tasks in each list are not read. For example, food 1800 and exercise 300 give a goal
     * of 1500. The value accumulates in the calorieGoal field and is not reset here.
     */
    private void computeGoal(LinkedHashMap<String, List<Tasks>> allTasksMap) {
        // If neither FOOD nor EXERCISE is present, the summary is hidden and the goal is left
        // unchanged.
        if (!allTasksMap.containsKey("FOOD") && !allTasksMap.containsKey("EXERCISE")) {
            rloDaysCaloryGoalWrapper.setVisibility(View.GONE);
        } else {
            if (allTasksMap.containsKey("FOOD")) {
                Tasks anyOneDietTask = allTasksMap.get("FOOD").get(0);
                calorieGoal += anyOneDietTask.planCalories;
            }

            if (allTasksMap.containsKey("EXERCISE")) {
                Tasks anyOneExerciseTask = allTasksMap.get("EXERCISE").get(0);
                calorieGoal -= anyOneExerciseTask.planCalories;
            }
            goalTextView.setText(WPUtil.roundTo2DecimalStringValue(calorieGoal));
            rloDaysCaloryGoalWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expands only the panel whose key matches defaultPanelKey, ignoring case, and collapses every
     * other panel. "APPOINTMENTS" can only come from the intent extra, because processTasks never
     * assigns it. The recommended-test panel is not touched.
     */
    private void expandCollapseFragment() {
        if(defaultPanelKey.equalsIgnoreCase("FOOD"))
            diet_fragment.expand();
        else
            diet_fragment.collapse();

        if(defaultPanelKey.equalsIgnoreCase("EXERCISE"))
            exercise_fragment.expand();
        else
            exercise_fragment.collapse();

        if(defaultPanelKey.equalsIgnoreCase("MEDICATION"))
            medication_fragment.expand();
        else
            medication_fragment.collapse();

        if(defaultPanelKey.equalsIgnoreCase("MEASUREMENT"))
            measurement_fragment.expand();
        else
            measurement_fragment.collapse();

        if(defaultPanelKey.equalsIgnoreCase("OTHERS"))
            todo_fragment.expand();
        else
            todo_fragment.collapse();

        if(defaultPanelKey.equalsIgnoreCase("TRAINING"))
            training_fragment.expand();
        else
            training_fragment.collapse();

        if(defaultPanelKey.equalsIgnoreCase("APPOINTMENTS"))
            appointment_fragment.expand();
        else
            appointment_fragment.collapse();
    }

    /**
     * Binds each group of responses into the fragment for its type. Diet and exercise get the
     * patient id and date as well; the other fragments get only the list. An empty or null list
     * records the value and binds nothing.
     */
    private void processTaskResponses(List<TaskResponse> taskResponseList) {
        allResponseList = taskResponseList;
        String date = getFormattedSelectedDateString();

        if(taskResponseList != null && taskResponseList.size() > 0) {
            allTaskResponseMap = organizeTaskResponsesIntoMap(taskResponseList);

            // When both keys are present, a "DIET" group wins over "FOOD"; for exercise,
            // "EXERCISE" wins over "LIFESTYLE". The lookups use the exact key.
            if (allTaskResponseMap.containsKey("FOOD") || allTaskResponseMap.containsKey("DIET")) {
                if(allTaskResponseMap.containsKey("DIET"))
                    diet_fragment.bindFragment(allTaskResponseMap.get("DIET"), patientId, date);
                else
                    diet_fragment.bindFragment(allTaskResponseMap.get("FOOD"), patientId, date);
            }

            if (allTaskResponseMap.containsKey("EXERCISE") || allTaskResponseMap.containsKey("LIFESTYLE")) {
                if(allTaskResponseMap.containsKey("EXERCISE"))
                    exercise_fragment.bindFragment(allTaskResponseMap.get("EXERCISE"), patientId, date);
                else
                    exercise_fragment.bindFragment(allTaskResponseMap.get("LIFESTYLE"), patientId, date);
            }

            if (allTaskResponseMap.containsKey("MEASUREMENT"))
                measurement_fragment.bindFragment(allTaskResponseMap.get("MEASUREMENT"));

            if (allTaskResponseMap.containsKey("MEDICATION"))
                medication_fragment.bindFragment(allTaskResponseMap.get("MEDICATION"));

            if (allTaskResponseMap.containsKey("TRAINING"))
                training_fragment.bindFragment(allTaskResponseMap.get("TRAINING"));

            if (allTaskResponseMap.containsKey("OTHERS"))
                todo_fragment.bindFragment(allTaskResponseMap.get("OTHERS"));
        }

    }

    /**
     * Hide respective fragment
     *
     * @param fragment
     */
    public void hideFragment(Fragment fragment) {
        // The fragment's layout tag, upper-cased, picks the wrapper to collapse. A tag that
        // matches no case hides only the fragment. A null tag throws before the transaction, and
        // the catch below logs it, so the fragment stays visible.
        try {
            switch (fragment.getTag().toUpperCase()) {
                case "FOOD":
                    loDietFragmentWrapper.setVisibility(View.GONE);
                    break;

                case "EXERCISE":
                    loExerciseFragmentWrapper.setVisibility(View.GONE);
                    break;

                case "MEDICATION":
                    loMedicationFragmentWrapper.setVisibility(View.GONE);
                    break;

                case "MEASUREMENT":
                    loMeasurementFragmentWrapper.setVisibility(View.GONE);
                    break;

                case "TODO":
                    loToDoFragmentWrapper.setVisibility(View.GONE);
                    break;

                case "TRAINING":
                    loTrainingFragmentWrapper.setVisibility(View.GONE);
                    break;

                case "APPOINTMENT":
                    loAppointmentFragmentWrapper.setVisibility(View.GONE);
                    break;

                case "RECOMMENDEDTEST":
                    loRecommendedTestFragmentWrapper.setVisibility(View.GONE);
                    break;

            }

            // commit after the state has been saved throws IllegalStateException, and the
            // surrounding catch absorbs it.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(fragment);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @AfterViews
    void bindAdapter() {
        // The token must be read before configureActionBarComponent, whose wallet request sends it
        // as a header, and before the loads below.
        authToken = protocolPreferences.authToken().get();
        configureActionBarComponent();
        svTaskGroupWrapper = (ScrollView) findViewById(R.id.svTaskGroupWrapper);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("isReturnFromActivity")) {
                isReturnFromActivity = bundle.getBoolean("isReturnFromActivity");
                // The intent date is applied only on a return launch that was not marked as a
                // navigation click. It is written to the label, which later reads through
                // getDateText.
                if (isReturnFromActivity && !isNavigationDateButtonClick) {
                    if (bundle.containsKey("date")) {
                        date = bundle.getString("date");
                        if ((date != null) && !date.equalsIgnoreCase("today")) {
                            // Turns the dd-MM-yyyy extra into the "MMM dd, yyyy" label form.
                            // "today" is shown as it is.
                            String dateFormatted = DateUtils.getFormatConverted("dd-MM-yyyy", "MMM dd, yyyy", date);
                            txtDateSelected.setText(dateFormatted);
                        } else
                            txtDateSelected.setText(date);
                    }
                }
            }

            // An intent-supplied panel key takes precedence, because processTasks only fills
            // defaultPanelKey while it is null.
            if (bundle.containsKey("defaultPanelKey")){
                defaultPanelKey = bundle.getString("defaultPanelKey");
            }
        }

        // If neither the intent nor showDate provided a date, the label decides it.
        if (date == null)
            date = getDateText();

        String patientIdStr = protocolPreferences.userId().get();
        // A missing, empty or "0" user id shows a toast and leaves patientId at 0. The loads below
        // still run with that id.
        if(patientIdStr == null || patientIdStr.isEmpty() || patientIdStr.equals("0")){
            WPUtil.showToast(this, "Something wrong happened regarding your authentication, please login again!");
        } else {
            patientId = Long.valueOf(patientIdStr);
        }

        // Normalises an empty string or "Today" to today's dd-MM-yyyy for the task, test and
        // appointment loads. Incentives are passed the date field as it is.
        String triggerDate = getTriggerDateFormatted(date);

        // Load Day Wise Incentives
        loadDayWiseIncentives(date);

        // Load Tasks
        loadTasks(patientId, triggerDate);

        // Load Recommended Test
        loadRecommendedTests(patientId, triggerDate);

        // Load Todays Events
        loadDaysAppointments(patientId, triggerDate);

        // Tabs are built last, after the loads have been queued, and only once per instance.
        if (!isTabCreated)
            getTabs();
    }

    @SuppressWarnings("unchecked")
    private void loadDayWiseIncentives(String triggerDate) {
        try {
            // The cache key comes from the application's patientId, not this activity's field, and
            // is read only for today's date.
            if(isCacheable(triggerDate) && InternalStorage.exists(key_incentive)) {
                try {
                    List<DayWiseIncentive> incentiveList =  (List<DayWiseIncentive>) InternalStorage.readObject(key_incentive);
                    // A non-empty cached list is rendered straight away. A non-null empty list
                    // renders nothing and makes no request. A null object, or any read failure,
                    // falls back to the network.
                    if (incentiveList != null) {
                        if (incentiveList.size() > 0) {
                            renderDayWiseIncentives(incentiveList);
                        }
                    } else
                        getAsyncIncentives(patientId, triggerDate);
                } catch (Exception e) {
                    getAsyncIncentives(patientId, triggerDate);
                }
            } else
                getAsyncIncentives(patientId, triggerDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAsyncIncentives(long patientId, final String triggerDate) {
        final String METHOD = "/resources/bigquery/table/data";
        final String QUERY_ID = "DayWiseIncentives";
        // The query uses the date field, not the triggerDate parameter, converted from dd-MM-yyyy
        // to yyyy-MM-dd, along with the application's organisation id.
        String URL = "https://backend.example/" + METHOD + "?queryId=" + QUERY_ID + "&organizationId=" + WPApplication.get().memberOrgId + "&memberId=" + String.valueOf(patientId) + "&refDate=" + DateUtils.getFormatConverted("dd-MM-yyyy", "yyyy-MM-dd", date);
        JsonObjectRequest request = new JsonObjectRequest(URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<DayWiseIncentive> incentiveList = new ArrayList<DayWiseIncentive>();
                        try {
                            // resultData is parsed only when resultCount exists and is positive.
                            // Otherwise the empty list is rendered, which hides the wrapper.
                            if (response.has("resultCount")) {
                                if (response.getInt("resultCount") > 0) {
                                    incentiveList = new Gson().fromJson(
                                            response.getString("resultData"),
                                            new TypeToken<List<DayWiseIncentive>>(){}.getType());
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure hides the wrapper and leaves the empty list, which
                            // the render below hides again.
                            loDayWiseIncentiveWrapper.setVisibility(View.GONE);
                            e.printStackTrace();
                        }

                        renderDayWiseIncentives(incentiveList);

                        // The list, possibly empty, is cached only for today, after it has been
                        // rendered.
                        if (isCacheable(triggerDate)) {
                            try {
                                InternalStorage.deleteObject(key_incentive);
                                InternalStorage.writeObject(key_incentive, incentiveList);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure hides the incentive section and writes nothing to the cache.
                loDayWiseIncentiveWrapper.setVisibility(View.GONE);
                System.out.println("ERROR");
            }
        }) {

            /** Passing some request headers **/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", authToken);
                return headers;
            }
        };
        // Sets a 10000 ms initial timeout, 2 retries and a backoff multiplier of 2. Volley
        // increases the timeout by timeout × multiplier, so the three attempts get 10 s, 30 s and
        // 90 s.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,2,2.0f));
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(request);
    }

    /**
     * Render Incentives on the screen
     * @param incentiveList
     */
    private void renderDayWiseIncentives(List<DayWiseIncentive> incentiveList) {
        try {
            // A null or empty list hides the wrapper. The progress bar and loading label are
            // hidden only on the non-empty path.
            if (CollectionUtils.isNotEmpty(incentiveList)) {
                WPDayWiseIncentiveView dayWiseIncentiveView = WPDayWiseIncentiveView_.build(this);
                dayWiseIncentiveView.bind(incentiveList);
                // Each call adds another summary view, so rendering twice in one instance stacks
                // two views.
                loDayWiseIncentiveWrapper.addView(dayWiseIncentiveView);
                loDayWiseIncentiveWrapper.setVisibility(View.VISIBLE);
                pbIncentives.setVisibility(View.GONE);
                tvIncentiveLoadingLabel.setVisibility(View.GONE);

                // Runs after the summary view is attached, because the action-wise views go into
                // its loActionWiseIncentiveWrapper.
                renderActionWiseIncentives(dayWiseIncentiveView);
            } else {
                loDayWiseIncentiveWrapper.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            loDayWiseIncentiveWrapper.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Field initialiser that runs when the activity is constructed, so WPApplication.get() must
     * already return an instance at that point.
     */
    String key_incentive = WPApplication.get().patientId + "today_incentives";
    /**
     * Builds one view for every incentive of every action type. Each view goes into the matching
     * task panel's incentive wrapper when doesTaskPanelExists places it, and otherwise into the
     * day-wise view's own list. Cached incentives render before loadTasks runs in bindAdapter, so
     * if allTasksMap is still null at that point, every view lands in the day-wise list.
     */
    private void renderActionWiseIncentives(WPDayWiseIncentiveView dayWiseIncentiveView) {
             dayWiseIncentiveView.loActionWiseIncentiveWrapper.setVisibility(View.VISIBLE);

            for (String action : dayWiseIncentiveView.typeWiseIncentives.keySet()) {
                for (DayWiseIncentive incentive : dayWiseIncentiveView.typeWiseIncentives.get(action)) {
                    WPActionWiseIncentiveView view = WPActionWiseIncentiveView_.build(this);
                    view.bind(incentive);
                    if(!doesTaskPanelExists(action.toUpperCase(), view))
                        dayWiseIncentiveView.loActionWiseIncentiveWrapper.addView(view);
                }
            }
    }

    /**
     * Adds the view into the incentive wrapper of an existing task panel and returns true. It
     * returns false when no panel matches or allTasksMap is null or empty. FOOD/DIET need a FOOD
     * panel and EXERCISE/LIFESTYLE need an EXERCISE panel. MEDICATION, MEASUREMENT and TRAINING
     * need their own panels, and any other action, such as OTHERS, always returns false.
     */
    private boolean doesTaskPanelExists(String action, View view) {
        if(allTasksMap != null && CollectionUtils.isNotEmpty(allTasksMap.values())) {
            if ((action.equalsIgnoreCase("FOOD") || action.equalsIgnoreCase("DIET")) && allTasksMap.containsKey("FOOD")) {
                loDietIncentiveWrapper.addView(view);
                loDietIncentiveWrapper.setVisibility(View.VISIBLE);
                return true;
            }
            if ((action.equalsIgnoreCase("EXERCISE") || action.equalsIgnoreCase("LIFESTYLE")) && allTasksMap.containsKey("EXERCISE")) {
                loExerciseIncentiveWrapper.addView(view);
                loExerciseIncentiveWrapper.setVisibility(View.VISIBLE);
                return true;
            }
            if (action.equalsIgnoreCase("MEDICATION") && allTasksMap.containsKey("MEDICATION")) {
                loMedicationIncentiveWrapper.addView(view);
                loMedicationIncentiveWrapper.setVisibility(View.VISIBLE);
                return true;
            }
            if (action.equalsIgnoreCase("MEASUREMENT") && allTasksMap.containsKey("MEASUREMENT")) {
                loMeasurementIncentiveWrapper.addView(view);
                loMeasurementIncentiveWrapper.setVisibility(View.VISIBLE);
                return true;
            }
            if (action.equalsIgnoreCase("TRAINING") && allTasksMap.containsKey("TRAINING")) {
                loTrainingIncentiveWrapper.addView(view);
                loTrainingIncentiveWrapper.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    /**
     * Stays 0 until bindAdapter parses the stored user id. readTasks, processRecommendedTests and
     * the navigation intents read this field.
     */
    private long patientId;

    /**
     * The triggerDate parameter is not read. The fragment gets the patient id and the label's
     * dd-MM-yyyy date, and any exception from binding is logged.
     */
    private void loadDaysAppointments(long patientId, String triggerDate) {
        try {
            String date = getFormattedSelectedDateString();
            appointment_fragment.bindFragment(patientId, date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the no-task message first, so it shows only when the current list is empty. It then
     * refreshes the calorie figures in every case.
     */
    private void populatePage() {
        if (date == null)
            date = getDateText();
        rlNoTaskMsg.setVisibility(View.GONE);
        // With no tasks the calorie counters are zeroed and all six task wrappers and the summary
        // are hidden. The appointment and recommended-test wrappers are left as they are.
        if (allTaskList.size() == 0) {
            foodCal = 0d;
            exerciseCal = 0d;
            rlNoTaskMsg.setVisibility(View.VISIBLE);
            loDietFragmentWrapper.setVisibility(View.GONE);
            loExerciseFragmentWrapper.setVisibility(View.GONE);
            loMedicationFragmentWrapper.setVisibility(View.GONE);
            loTrainingFragmentWrapper.setVisibility(View.GONE);
            loMeasurementFragmentWrapper.setVisibility(View.GONE);
            loToDoFragmentWrapper.setVisibility(View.GONE);
            rloDaysCaloryGoalWrapper.setVisibility(View.GONE);
        }
        computeGoalValues();
    }

    /**
     * Compute goal Values
     */
    void computeGoalValues() {
        // For example, a goal of 1500, food of 1200 and exercise of 200 give 1500 - 1200 + 200 =
        // 500 remaining. The three figures are shown rounded to two decimals.
        remaining = calorieGoal - foodCal + exerciseCal;

        foodTextView.setText(WPUtil.roundTo2DecimalStringValue(foodCal));
        exerciseTextView.setText(WPUtil.roundTo2DecimalStringValue(exerciseCal));
        remainingTextView.setText(WPUtil.roundTo2DecimalStringValue(remaining));
    }


    /**
     * Called with the panel's net calories. The value replaces the previous food figure instead of
     * adding to it, and the summary is recalculated.
     */
    public void updateDietCalory(Double netCalory) {
        foodCal = netCalory;
        computeGoalValues();
    }

    /**
     * Replaces the exercise figure and recalculates, in the same way as updateDietCalory.
     */
    public void updateExerciseCalory(Double netCalory) {
        exerciseCal = netCalory;
        computeGoalValues();
    }

    /**
     * Initialises the picker to today in the member timezone and fills an empty date with padded
     * dd-MM-yyyy. It hides the picker and rebuilds calendar from the picker's fields. A date that
     * is not today is then converted with getMMMddyyyyFromHyphenatedDateString.
     */
    @AfterViews
    void showDate() {
        calendar = Calendar.getInstance();
        calendar.setTimeZone(WPConfig.MEMBER_TIMEZONE);

        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);

        // Registers this activity as the change listener, whose callback does nothing.
        picker.init(year, month, day, this);

        String dayStr,monthStr;

        // Zero-pads to two digits; for example, day 7 becomes "07" and month index 2 becomes "03".
        if (day < 10)
            dayStr = "0" + String.valueOf(day);
        else
            dayStr = String.valueOf(day);

        if ((month + 1) < 10)
            monthStr = "0" + String.valueOf(month + 1);
        else
            monthStr = String.valueOf(month + 1);


        if (date == null  || date.isEmpty())
            date = dayStr + "-" + monthStr + "-" + year;

        // These locals shadow the fields and hold what the picker now reports.
        int day = picker.getDayOfMonth();
        int month = picker.getMonth();
        int year = picker.getYear();
        datePickerView.setVisibility(View.INVISIBLE);
        calendar = new GregorianCalendar(year, month, day);

        // isToday treats a date equal to today's dd-MM-yyyy as today, so only other dates are
        // converted.
        if(!isToday(date) && (date != null) && !date.equalsIgnoreCase("today")) {
            date = DateUtils.getMMMddyyyyFromHyphenatedDateString(date, false);
        }

    }

    /**
     * Same comparison as isCacheable: an empty string or "Today" counts as today, and any other
     * text must match today's dd-MM-yyyy in the member timezone.
     */
    private boolean isToday(String selectedDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateFormat.setTimeZone(WPConfig.MEMBER_TIMEZONE);
        String todayDateStr = dateFormat.format(DateUtils.getCurrentDate());
        String triggerDate = (selectedDate.isEmpty() || selectedDate.equalsIgnoreCase("Today")) ? dateFormat.format(DateUtils.getCurrentDate()) : selectedDate;

        return (triggerDate.equalsIgnoreCase(todayDateStr));
    }

    /**
     * Previous Button click listener
     */
    @SuppressWarnings("deprecation")
    @Click(R.id.prevButton)
    void prevButtonClicked() {
        // If date is today's date reduce 1 day from today's date.
        // If date is not today's date reduce a day from it.
        if (date == null || date.equalsIgnoreCase("TODAY")) {
            // For "today" or null, calendar steps back from the day showDate or the last set
            // button left in it.
            calendar.add(Calendar.DATE, -1);
        } else {
            // This formatter uses the device's default zone. If parsing fails, calendar keeps its
            // previous value and the day before that is used.
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            try {
                Date date1 = format.parse(date);
                calendar.setTime(date1);
                calendar.add(Calendar.DATE, -1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The picker is hidden at once, without the slide animation.
        datePickerView.setVisibility(View.INVISIBLE);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        String dayStr, monthStr;

        if (day < 10)
            dayStr = "0" + String.valueOf(day);
        else
            dayStr = String.valueOf(day);

        if ((month + 1) < 10)
            monthStr = "0" + String.valueOf(month + 1);
        else
            monthStr = String.valueOf(month + 1);

        // Rebuilt as padded dd-MM-yyyy, the form bindAdapter expects in the extra.
        date = dayStr + "-" + monthStr + "-" + year;

        // Month is passed zero-based, as DatePicker.updateDate expects.
        picker.updateDate(year, month, day);

        isNavigationDateButtonClick = true;
        // The label takes the "MMM dd, yyyy" form before the restart.
        if ((date != null) && !date.equalsIgnoreCase("today")) {
            String dateFormatted = DateUtils.getFormatConverted("dd-MM-yyyy", "MMM dd, yyyy", date);
            txtDateSelected.setText(dateFormatted);
        } else
            txtDateSelected.setText(date);

        // Starts a fresh instance that loads everything for the new date.
        resetActivity();

    }

    /**
     * Refreshing current activity.
     */
    void resetActivity() {

        // Passes the current date and the return flag that bindAdapter reads. This method does not
        // call finish().
        Intent intent = new Intent(getApplicationContext(), WPTaskActivity_.class);
        intent.putExtra("date", date);
        intent.putExtra("isReturnFromActivity", true);

        startActivity(intent);
    }

    /**
     * Next Button click listener
     */
    @SuppressWarnings("deprecation")
    @Click(R.id.nextButton)
    void nextButtonClicked() {

        // hide calender
        datePickerView.setVisibility(View.INVISIBLE);

        // If date is today's date add 1 day to today's date.
        // If date is not today's date add a day to it.
        if (date == null || date.equalsIgnoreCase("TODAY")) {
            // For "today" or null, calendar steps forward from its current value.
            calendar.add(Calendar.DATE, 1);
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                sdf.setTimeZone(WPConfig.MEMBER_TIMEZONE);
                Date date1 = sdf.parse(date);
                calendar.setTime(date1);
                // Parsed as midnight in the member timezone, the zone the day fields are then
                // recomputed in, so the day added is the next one wherever the device is.
                calendar.setTimeZone(WPConfig.MEMBER_TIMEZONE);
                calendar.add(Calendar.DATE, 1);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Fields are read in calendar's own zone, which is the member zone when the parse above
        // succeeded.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        String dayStr, monthStr;

        if (day < 10)
            dayStr = "0" + String.valueOf(day);
        else
            dayStr = String.valueOf(day);

        if ((month + 1) < 10)
            monthStr = "0" + String.valueOf(month + 1);
        else
            monthStr = String.valueOf(month + 1);

        date = dayStr + "-" + monthStr + "-" + year;

        picker.updateDate(year, month, day);

        isNavigationDateButtonClick = true;
        if ((date != null) && !date.equalsIgnoreCase("today")) {
            String dateFormatted = DateUtils.getFormatConverted("dd-MM-yyyy", "MMM dd, yyyy", date);
            txtDateSelected.setText(dateFormatted);
        } else
            txtDateSelected.setText(date);

        resetActivity();
    }

    /**
     * Date Picker click listener
     */
    @Click(R.id.txtDateSelected)
    @SuppressWarnings("deprecation")
    void showDatePicker() {
        // Shows only the spinners, without the calendar grid.
        picker.setCalendarViewShown(false);

        // Toggles the picker: slides it away if visible, otherwise slides it in. showDate leaves
        // it INVISIBLE, so the first tap plays upSlide.
        if (datePickerView.getVisibility() == View.VISIBLE) {
            datePickerView.startAnimation(downSlide);
        } else {
            datePickerView.startAnimation(upSlide);
        }

        // A dd-MM-yyyy date moves calendar to that day before the picker is updated. For "today"
        // or an unparsable value, calendar keeps its current day.
        if (date != null && !date.isEmpty() && !date.equalsIgnoreCase("TODAY")) {

            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            try {
                Date date1 = format.parse(date);
                calendar.setTime(date1);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        picker.updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));


        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // Rewrites date without zero padding, so day 5 of month index 2 becomes "5-3-" followed by
        // the year. isCacheable compares by text and would not match that form.
        date = day + "-" + (month + 1) + "-" + year;
    }


    /**
     * Date setter button click listener
     *
     * @param v
     */
    @SuppressWarnings("deprecation")
    @Click
    public void onDateSelectedButtonClick(View v) {
        int day = picker.getDayOfMonth();
        int month = picker.getMonth();
        int year = picker.getYear();
        // Slides the picker away; downSlide's end listener sets it to GONE.
        datePickerView.startAnimation(downSlide);
        calendar = new GregorianCalendar(year, month, day);

        String dayStr,monthStr;

        if (day < 10)
            dayStr = "0" + String.valueOf(day);
        else
            dayStr = String.valueOf(day);

        if ((month + 1) < 10)
            monthStr = "0" + String.valueOf(month + 1);
        else
            monthStr = String.valueOf(month + 1);


        // Padded dd-MM-yyyy from the picker's day, month and year.
        date = dayStr + "-" + monthStr + "-" + year;

        if ((date != null) && !date.equalsIgnoreCase("today")) {
            String dateFormatted = DateUtils.getFormatConverted("dd-MM-yyyy", "MMM dd, yyyy", date);
            txtDateSelected.setText(dateFormatted);
        } else
            txtDateSelected.setText(date);

        // Overwrites date with the value read back from the label. The restart therefore carries
        // getDateText's DateUtils format, not the padded string built above.
        getDateText();

        // Restarts with the chosen date, as the previous and next buttons do.
        resetActivity();
    }

    @Click
    public void onCancelButtonClick(View v) {
        // Closes the picker without changing the date or reloading.
        datePickerView.startAnimation(downSlide);
    }

    /**
     * Returns selected date string in dd-MM-yyyy format
     *
     * @return String
     */
    String getFormattedSelectedDateString() {
        // Takes getDateText's result and replaces a "Today" value with today's dd-MM-yyyy in the
        // member timezone. Navigation intents and fragment bindings use this as their date.
        String selectedDate = getDateText();
        String formattedDateString = selectedDate;
        if (selectedDate != null && !selectedDate.isEmpty() && selectedDate.equalsIgnoreCase("Today")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            dateFormat.setTimeZone(WPConfig.MEMBER_TIMEZONE);
            String date = dateFormat.format(DateUtils.getCurrentDate());
            formattedDateString = date;
        }

        return formattedDateString;

    }

    /**
     * Intentionally empty. The picker's value is read only when the set button is clicked.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reselects My Day on every resume. Coming back from the Home or Help tab moves the
        // selection from tab 0 or 2 to tab 1, which fires onTabChanged with "tabTasks"; no branch
        // handles that id, so nothing happens.
        tabHost.setCurrentTab(1);
    }

    void getTabs() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup must be called before addTab on a TabHost looked up by id.
        tabHost.setup();

        // Tab indexes follow insertion order: 0 Home, 1 My Day, 2 Help, 3 More. Index 1 is what
        // setCurrentTab and onResume select.
        setNewTab(this, tabHost, "tabNotifications", "Home", R.id.tab1);
        setNewTab(this, tabHost, "tabTasks", "My Day", R.id.tab2);
        setNewTab(this, tabHost, "tabCareTeam", "Help", R.id.tab3);
        setNewTab(this, tabHost, "tabMore", "More", R.id.tab4);

        // The tab is selected before the listener is attached, so the initial selection does not
        // trigger navigation.
        tabHost.setCurrentTab(1);
        tabHost.setOnTabChangedListener(this);
        isTabCreated = true;
    }

    private void setNewTab(Context context, TabHost tabHost, String tag,
                           String title, int contentID) {
        TabHost.TabSpec tabSpec;
        // The tag becomes the tab id that onTabChanged switches on, and contentID picks both the
        // tab's content view and its icon.
        tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title,
                contentID));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }

    /**
     * Builds the tab indicator view with the given title and the icon for the tab.
     *
     * @param context
     * @param title
     * @return View
     */
    private View getTabIndicator(Context context, String title, int index) {
        // Inflated without a parent, so the tab host supplies the layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout,
                null);
        TextView tv = (TextView) view.findViewById(R.id.tvTab);
        ImageView imgvTabIcon = (ImageView) view.findViewById(R.id.imgvTabIcon);
        tv.setText(title);
        // The icon is chosen from the content id. Only the My Day tab gets a bold title, which
        // marks it as this screen.
        switch (index) {
            case R.id.tab1:
                imgvTabIcon.setImageResource(R.drawable.nav_home);
                break;
            case R.id.tab2:
                imgvTabIcon.setImageResource(R.drawable.nav_myday);
                tv.setTypeface(null, Typeface.BOLD);
                break;
            case R.id.tab3:
                imgvTabIcon.setImageResource(R.drawable.nav_inbox);
                break;

            case R.id.tab4:
                imgvTabIcon.setImageResource(R.drawable.more);
                break;
            default:
                imgvTabIcon.setImageResource(R.drawable.ic_launcher);
                break;
        }

        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Consumes the one change event caused by setCurrentTab(1) after the drawer opens, so that
        // selecting My Day again does not navigate.
        if (skipChangeEvent)
            skipChangeEvent = false;
        else if (tabId.equalsIgnoreCase("tabNotifications")) {

            Intent intent = new Intent(getApplicationContext(),
                    WPHomeActivity_.class);
            // Home receives the selected date and the patient id.
            intent.putExtra("date", getFormattedSelectedDateString());
            intent.putExtra("patientId", patientId);
            startActivity(intent);
        } else if (tabId.equalsIgnoreCase("tabMore")) {

            mDrawerLayout.openDrawer(Gravity.LEFT);
            // The flag is set before setCurrentTab(1), so the event that switch produces reaches
            // the check above and is discarded.
            skipChangeEvent = true;
            tabHost.setCurrentTab(1);
        } else if (tabId.equalsIgnoreCase("tabCareTeam")) {

            Intent intent = new Intent(getApplicationContext(),
                    WPInboxActivity_.class);
            intent.putExtra("date", getFormattedSelectedDateString());

            startActivity(intent);
        }
    }

    /**
     * Action Bar Customization
     */
    private List<NavDrawerItem> menuItemList;
    /**
     * Read from preferences in bindAdapter and sent as the auth-token header on every request in
     * this class.
     */
    private String authToken;

    void configureActionBarComponent() {
        // The drawer list and layout must be looked up before addDrawerItems and setupDrawer use
        // them.
        mDrawerList = (ListView) findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        addDrawerItems();
        setupDrawer();

        // customizeActionBar also starts the wallet request, which needs authToken to be set
        // already.
        customizeActionBar("My Day");
    }

    /**
     * Customizing Action bar.
     * @param activityTitle Title to show in custom View.
     */
    private void customizeActionBar(String activityTitle) {
        ActionBar actionBar = getActionBar();

        // Sets the action bar background to the colour parsed from the hex string.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_view, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.tvTitle);
        mTitleTextView.setText(activityTitle);
        actionBar.setCustomView(mCustomView);
        // DISPLAY_SHOW_CUSTOM has to be set for the custom view to appear. DISPLAY_HOME_AS_UP
        // gives the drawer toggle its home button.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_USE_LOGO);
        // Called after setCustomView because loadWalletInfo looks for the wallet wrapper inside
        // the custom view.
        loadWalletInfo();
    }

    private String mActivityTitle;
    private ArrayAdapter<String> mAdapter;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    /**
     * Add menu items to Drawer.
     */
    @SuppressWarnings("deprecation")
    private void addDrawerItems() {
        // The drawer header is filled with the profile values stored in preferences.
        String name = protocolPreferences.name().get();
        String email = protocolPreferences.email().get();
        String userImageId = protocolPreferences.userImageId().get();
        LinearLayout loDrawerWrapper = (LinearLayout) findViewById(R.id.loDrawerWrapper);
        LinearLayout profileNameWrapper = (LinearLayout) findViewById(R.id.drawer);
        TextView tvUserName = (TextView) loDrawerWrapper.findViewById(R.id.tvUserName);
        TextView tvUserEmail= (TextView) loDrawerWrapper.findViewById(R.id.tvUserEmail);
        ImageView imgvUserPic = (ImageView) loDrawerWrapper.findViewById(R.id.imgvUserPic);
        tvUserName.setText(name);
        tvUserEmail.setText(email);
        // The profile image is requested only when an image id is stored. default_user is shown
        // while it loads and if the load fails.
        if (userImageId != null && !userImageId.isEmpty()){
            VolleyHelper.init(getApplicationContext());
            ImageLoader mImageLoader = VolleyHelper.getImageLoader();
            final String METHOD = "/resources/images/";
            String imageUrl = "https://backend.example/" + METHOD + userImageId;
            mImageLoader.get(imageUrl,
                    ImageLoader.getImageListener(imgvUserPic,
                            R.drawable.default_user, R.drawable.default_user));
        }

        // Tapping the header opens the account screen.
        profileNameWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WPMyAccountActivity_.class);
                startActivity(intent);
            }
        });
        bindNavigationList();

    }

    /**
     * Retrieves menu items from json file.
     *
     * @return Navigation Drawer Items
     */
    List<NavDrawerItem> getMenuItems() {
        // Parses the asset JSON and stores the result in the menuItemList field as well as
        // returning it. On an IOException it returns the field's previous value, which is null on
        // the first call. A null asset string returns null.
        List<NavDrawerItem> menuItemList = null;
        try {
            String menuitemsArrayString = null;
            menuitemsArrayString = WPUtil.getAssetJSONFileData("navDrawerItems.json", getApplicationContext());
            if(menuitemsArrayString != null) {
                this.menuItemList = new Gson().fromJson(menuitemsArrayString, new TypeToken<List<NavDrawerItem>>(){}.getType());
                menuItemList = this.menuItemList;
            }


        } catch (IOException e) {
            e.printStackTrace();
            menuItemList = this.menuItemList;
        }

        return menuItemList;
    }

    /**
     * Inflate list with items(menu items)
     */
    private void bindNavigationList() {
        // A null menu leaves the drawer list without an adapter.
        menuItemList = getMenuItems();
        if(menuItemList != null) {
            NavDrawerListAdapter adapter = new NavDrawerListAdapter(getApplicationContext(),
                    menuItemList, "myday");
            mDrawerList.setAdapter(adapter);

            mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Reads menuItemList at click time and redirects using the clicked item's key
                    // and the selected date.
                    WPUtil.redirectToPage(getApplicationContext(), protocolPreferences, menuItemList.get(position).key, getFormattedSelectedDateString());

                }
            });

        }

    }

    /**
     * Setting up Drawer visibility, toggle etc.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.nav_menu, R.string.drawer_open,
                R.string.drawer_close) {

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);

                // Rebuilds the options menu each time the drawer finishes opening or closing.
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {

                super.onDrawerClosed(view);

                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // The toggle both listens to drawer events and provides the action bar indicator.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Needs mDrawerToggle already created by setupDrawer; otherwise the syncState call below
        // throws.
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes the new configuration to the toggle through the call below.
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

      @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated here; returning true still lets the menu be shown.
        return true;
    }

    /**
     * Perform action on event of corresponding action item selection.
     *
     * @param item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true and is replaced only by the superclass result in the default case.
        boolean onOptionsItemSelected = true;

        int itemID = item.getItemId();

        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle == null || !mDrawerToggle.onOptionsItemSelected(item)) {
            // Handle your other action bar items...
            switch (item.getItemId()) {
                case R.id.progress:
                    Intent progressIntent = new Intent(getApplicationContext(),
                            WPProgressActivity_.class);
                    progressIntent.putExtra("date", getFormattedSelectedDateString());
                    // Boxes the id explicitly, so the extra is stored as a Long.
                    progressIntent.putExtra("patientId", Long.valueOf(patientId));
                    startActivity(progressIntent);
                    break;
                case R.id.myDay:
                    Intent myDayIntent = new Intent(getApplicationContext(),
                            WPTaskActivity_.class);

                    startActivity(myDayIntent);
                    break;
                case R.id.careteam:
                    Intent careTeamIntent = new Intent(getApplicationContext(),
                            WPCareTeamActivity_.class);
                    careTeamIntent.putExtra("date", getFormattedSelectedDateString());

                    startActivity(careTeamIntent);
                    break;

                case R.id.medicalHistory:
                    Intent medicalHistoryIntent = new Intent(getApplicationContext(),
                            WPCaseHistoryActivity_.class);
                    medicalHistoryIntent.putExtra("date", getFormattedSelectedDateString());
                    medicalHistoryIntent.putExtra("patientId", patientId);
                    startActivity(medicalHistoryIntent);
                    break;
                // Logout is handed to WPUtil together with the preferences object.
                case R.id.action_logout:
                    WPUtil.logout(getApplicationContext(), protocolPreferences);
                    break;
                case R.id.training:
                    Intent trainingIntent = new Intent(getApplicationContext(), WPCourseActivity_.class);
                    trainingIntent.putExtra("date", getFormattedSelectedDateString());
                    startActivity(trainingIntent);
                    break;

                default:
                    // Any item not handled above goes to the superclass, and its result is
                    // returned.
                    onOptionsItemSelected = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return onOptionsItemSelected;
    }

    // Calling Wallet API with userId of patient
    protected void loadWalletInfo() {
        ActionBar actionBar = getActionBar();
        // The wallet wrapper is made visible before the balance arrives. It is found inside the
        // custom action bar view, so customizeActionBar must have set that view first.
        LinearLayout loWalletWrapper = (LinearLayout) actionBar.getCustomView().findViewById(R.id.loWalletWrapper);
        loWalletWrapper.setVisibility(View.VISIBLE);
        final String METHOD = "/resources/wallet";

        String userIdStr = protocolPreferences.userId().get();
        // The raw user id from preferences is used here, not the parsed patientId field.
        String URL = "https://backend.example/" + METHOD + "?userId=" + userIdStr;

        JsonArrayRequest req = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<Wallet> walletList = new Gson().fromJson(response.toString(), new TypeToken<List<Wallet>>() {
                }.getType());

                processWallet(walletList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed, so the wallet shows whatever the layout holds.
                System.out.println("ERROR:::::::::" + error);
            }
        }) {

            /** Passing some request headers **/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("auth-token", authToken);
                return headers;
            }
        };
        VolleyHelper.init(getApplicationContext());
        VolleyHelper.getRequestQueue().add(req);
    }

    private void processWallet(List<Wallet> walletList) {
        // A new Wallet holds the totals. With a null or empty list it is rendered with its default
        // values.
        Wallet compositeWallet = new Wallet();
        if(walletList != null && walletList.size() > 0) {
            for (Wallet wallet : walletList) {
                // Sums total and reserved balances across all wallets.
                compositeWallet.totalBalance += wallet.totalBalance;
                compositeWallet.reservedBalance +=  wallet.reservedBalance;
            }
            // For example, totals of 100 and 50 with reserved amounts of 20 and 0 give 150 - 20 =
            // 130 available.
            compositeWallet.availableBalance = compositeWallet.totalBalance - compositeWallet.reservedBalance;
        }
        renderWallet(compositeWallet);
    }

    protected void renderWallet(Wallet compositeWallet) {
        ActionBar actionBar = getActionBar();
        View mCustomView = actionBar.getCustomView();
        LinearLayout loWalletWrapper = (LinearLayout) mCustomView.findViewById(R.id.loWalletWrapper);
        loWalletWrapper.setVisibility(View.VISIBLE);
        TextView tvWalletValue = (TextView) mCustomView.findViewById(R.id.tvWalletValue);
        // The single-argument setTextSize takes scaled pixels, so the value follows the user's
        // font scale.
        tvWalletValue.setTextSize(18);
        // Shows the currency symbol followed by the available balance rounded to two decimals.
        tvWalletValue.setText(WPUtil.getCurrencySymbol(this) + WPUtil.roundTo2DecimalStringValue(compositeWallet.availableBalance));
        // Clicking the wallet opens the health account screen.
        loWalletWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WPHealthAccountActivity_.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the same health account screen as the click listener set in renderWallet.
     */
    @Click
    public void onWalletWrapperClick() {
        Intent intent = new Intent(getApplicationContext(), WPHealthAccountActivity_.class);
        startActivity(intent);
    }

    /**
     * Set only when the More tab opens the drawer, and cleared by the next tab change.
     */
    private boolean skipChangeEvent = false;
    /**
     * Boxed Double starting at 0.0. computeGoal adds food and subtracts exercise plan calories
     * into it, and computeGoalValues subtracts the intake from it.
     */
    private Double calorieGoal = 0.0d;
}
