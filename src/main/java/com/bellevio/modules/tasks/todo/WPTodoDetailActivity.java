/*
 * Screen for marking one to-do task as completed at a chosen time. After AndroidAnnotations binds
 * the views, display reads the task details from the intent extras and the patient id from
 * preferences. It then sets the time picker to the current time and keeps a 12-hour label in step
 * with the picker. On Done, the label text and the task fields are packed into a
 * TaskResponseObject and sent by an async network task.
 */
package com.bellevio.modules.tasks.todo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bellevio.R;
import com.bellevio.modules.tasks.data.TaskResponseObject;
import com.bellevio.rest.RestClient;
import com.bellevio.shared.NetworkRequestAsyncTaskResponse;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.DateUtils;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_tododetail)
public class WPTodoDetailActivity extends Activity {

    @ViewById
    Button btnDone;
    @ViewById
    TextView heading;
    @ViewById(R.id.timePicker)
    TimePicker timePicker;

    @ViewById(R.id.time)
    TextView timeTextView;

    @ViewById
    TextView notesLabelTextView;

    @ViewById
    TextView notesValueTextView;

    @ViewById(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * The patient id is taken from the stored user id here, not from the intent extras.
     */
    @Pref
    BelleVioPreferences_ protocolPreferences;
    @RestService
    RestClient restClient;

    /**
     * hour is 0–23 as taken from HOUR_OF_DAY; timeNotation holds AM or PM for it.
     */
    int hour;
    int minute;
    String timeNotation;

    String notes;
    String taskName;
    long taskId;
    long patientId;
    String date;



    @AfterViews
    void display(){

        String patientIdStr = protocolPreferences.userId().get();
        // Long.valueOf throws NumberFormatException if the stored id is not a number, and the
        // screen would then not finish setting up.
        this.patientId = Long.valueOf(patientIdStr).longValue();

        //getting value from bundle
        Bundle bundle = getIntent().getExtras();
        // The extras are the ones put by the task list's callTodoActivity; getExtras must return a
        // bundle, so the activity has to be started with them.
        notes = bundle.getString("notes");
        date = bundle.getString("date");
        taskId = bundle.getLong("taskId");
        taskName = bundle.getString("taskName");
        this.taskId = bundle.getLong("taskId");


        //settting heading value
        heading.setText(taskName);

        //Initializing date and time values
        Calendar c = Calendar.getInstance();
        // The picker and the label both start at the current local time, for example 14:05.
        this.hour = c.get(Calendar.HOUR_OF_DAY);
        this.minute= c.get(Calendar.MINUTE);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        timeNotation= getTimeStamp(hour, minute);
        // The hour is shown in 12-hour form with the AM/PM suffix, e.g. 14:05 displays as
        // "02:05 PM".
        timeTextView.setText(new StringBuilder().append(pad(DateUtils.to12Hour(hour))).append(":")
                .append(pad(minute)).append(" ").append(timeNotation));

        //adding value change listener to updated Time text in text box
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int selectedminute) {
                // Each change rewrites the fields and the label in the same format, so the label
                // always matches the picker, and buttonClick sends the label.
                hour=hourOfDay;
                minute=selectedminute;
                timeNotation= getTimeStamp(hour, minute);

                timeTextView.setText(new StringBuilder().append(pad(DateUtils.to12Hour(hour))).append(":")
                        .append(pad(minute)).append(" ").append(timeNotation));

                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
            }
        });

        //updating the notes value text view
        if(notes!=null && !notes.isEmpty())
        {
            // Notes fill the value view; when they are missing or empty, only the label is hidden
            // here.
            notesValueTextView.setText(notes);
        }
        else{
            notesLabelTextView.setVisibility(View.GONE);
        }

    }

    @Click(R.id.btnDone)
    void buttonClick(){

        // The reading time is taken from the label text, for example "02:05 PM", not from the hour
        // and minute fields.
        String readingTime= timeTextView.getText().toString();

        // The body is a set of string key/value pairs: the ids are turned into strings, and the
        // status is fixed to Completed.
        TaskResponseObject taskResponseObject =new TaskResponseObject();
        taskResponseObject.add("patientId", String.valueOf(this.patientId));
        taskResponseObject.add("taskId", String.valueOf(this.taskId));
        taskResponseObject.add("name", this.taskName);

        taskResponseObject.add("responseTargetDate",  DateUtils.getFormatConverted(null, null, this.date));

        taskResponseObject.add("readingTime",  readingTime);
        taskResponseObject.add("status",  "Completed");

        //Create the progressDialog
        ProgressDialog progress = new ProgressDialog(getApplicationContext());

        // create the network request task
        NetworkRequestAsyncTaskResponse asyncNetworkReq =new NetworkRequestAsyncTaskResponse(taskResponseObject, restClient,
               this, true, date,  progressBar, progress);

        // Set key to OTHERS
        asyncNetworkReq.key="OTHERS";
        // The async task receives the activity, the date and both progress views; the empty string
        // is its only argument.
        asyncNetworkReq.execute("");
    }


    @Click(R.id.backButton)
    void backButton(){
        // Leaves without sending anything.
        this.finish();
    }



    /**
     * Zero pad only if time is less than 10
     */
    private static String pad(int c) {

        // Example: 5 becomes "05", and 12 stays "12".
        return ((c >= 10) ? String.valueOf(c): "0" + String.valueOf(c));

    }

    /**
     * Only the suffix is returned: hours 0 to 11 give AM and 12 to 23 give PM. So 0 gives AM, 12
     * gives PM and 13 gives PM.
     */
    private String getTimeStamp(int hour, int min)
    {
        String timeNotation="";

        if (hour > 12)
        {
            hour -= 12;
            timeNotation="PM";
        }
        else if (hour == 0)
        {
            hour += 12;
            timeNotation="AM";
        }
        else if (hour == 12)
        {
            timeNotation="PM";
        }
        else
        {
            timeNotation="AM";
        }

        return timeNotation;
    }




}
