/*
 * Shows one prescribed medication passed in through the intent extras and lets the user pick the
 * time it was taken. A TimePicker drives a label in 12-hour form. On Done, the screen sends a
 * "Completed" TaskResponseObject through NetworkRequestAsyncTaskResponse with the key
 * "MEDICATION". display runs after the views are injected and fills the fields from preferences
 * and extras, and buttonClick later reads them. The time sent is the label text, so the label must
 * track the picker.
 */
package com.bellevio.modules.tasks.medication;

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

@EActivity(R.layout.activity_medicationdetail)
public class WPMedicationDetailActivity extends Activity {

    /**
     * These are filled from the intent extras in display and reused by buttonClick when building
     * the response.
     */
    String medicationName,notes,startDate,dosageForm,frequency,route,date;
    long patientId,duration;

    @ViewById(R.id.progressBar)
    ProgressBar progressBar;

    @Pref
    BelleVioPreferences_    protocolPreferences;
    @RestService
    RestClient restClient;

    @ViewById
    TextView heading,tvStartDate,tvPrescriptionLabel,tvNotesLabel,tvNotesValue;
    @ViewById
    Button doneMedication;
    /**
     * medictaionName is read from the same "medicationName" extra as medicationName, and it is the
     * copy placed in the response.
     */
    String taskName,medictaionName;
    long taskId;
    String timeNotation;
    @ViewById(R.id.time)
    TextView timeTextView;

    @ViewById(R.id.timePicker)
    TimePicker timePicker;
    /**
     * hour uses the 24-hour range 0 to 23, as given by both Calendar and the picker.
     */
    int hour;
    int minute;

    @AfterViews
    void display()
    {
        String patientIdStr = protocolPreferences.userId().get();
        // Long.valueOf throws a NumberFormatException when the stored user id is null or not
        // numeric.
        patientId = Long.valueOf(patientIdStr);

        // The activity must be started with these extras, because every lookup below dereferences
        // the bundle.
        Bundle b = getIntent().getExtras();
        medicationName = b.getString("medicationName");
        notes = b.getString("notes");
        startDate = b.getString("startDate");
        dosageForm = b.getString("dosageForm");
        frequency = b.getString("frequency");
        route = b.getString("route");
        date = b.getString("date");
        // getLong gives 0 when the key is absent, so the label would then end in "for 0 days".
        duration = b.getLong("duration");
        taskId = b.getLong("taskId");
        taskName = b.getString("taskName");
        medictaionName = b.getString("medicationName");
        taskId = b.getLong("taskId");

        heading.setText(medicationName);
        tvStartDate.setText(DateUtils.getMMMddyyyyDateString(startDate,false));
        // For example, dosage "Tablet", route "Oral", frequency "Daily" and duration 7 produce
        // "Tablet / Oral / Daily for 7 days".
        tvPrescriptionLabel.setText(dosageForm + " / " + route + " / "+ frequency + " for "+ String.valueOf(duration) +" days");


        // The picker and the label both start at the device's current local time.
        Calendar c = Calendar.getInstance();

        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        timePicker.setCurrentHour(Integer.valueOf(hour));
        timePicker.setCurrentMinute(minute);

        // timeNotation holds only the "AM" or "PM" suffix, and the hour itself is converted
        // separately by DateUtils.to12Hour.
        timeNotation = getTimeStamp(hour, minute);
        // The hour is shown on the 12-hour clock with its suffix, so 14:05 is shown as "02:05 PM".
        timeTextView.setText(new StringBuilder().append(pad(DateUtils.to12Hour(hour))).append(":").append(pad(minute)).append(" ").append(timeNotation));

        // Every picker change updates the stored hour and minute and rebuilds the label, keeping
        // the text that buttonClick sends in step with the picker.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int selectedhour,
                                      int selectedminute) {

                hour = selectedhour;
                minute = selectedminute;

                timeNotation = getTimeStamp(hour, minute);

                timeTextView.setText(new StringBuilder().append(pad(DateUtils.to12Hour(hour)))
                        .append(":").append(pad(minute)).append(" ")
                        .append(timeNotation));

                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
            }
        });


        // When notes are null or empty, both the label and the value are hidden instead of showing
        // a blank.
        if(notes!= null && !notes.isEmpty())
            tvNotesValue.setText(notes);
        else
        {
            tvNotesLabel.setVisibility(View.GONE);
            tvNotesValue.setVisibility(View.GONE);
        }



    }

    @Click(R.id.doneMedication)
    void buttonClick()
    {
        // The time sent is the displayed text, such as "02:05 PM", not the raw hour and minute.
        String medicationTakingTime = timeTextView.getText().toString();
        // taskName fills three name slots, the status is fixed as "Completed", and the date extra
        // is converted by DateUtils.getFormatConverted, while the async task below receives the
        // unconverted date.
        TaskResponseObject taskResponseObject = new TaskResponseObject(patientId, taskId, taskName, taskName, taskName,
                "Completed", DateUtils.getFormatConverted(null, null, date), medictaionName, frequency, dosageForm, duration, medicationTakingTime);
        ProgressDialog loading = new ProgressDialog(getApplicationContext());
        NetworkRequestAsyncTaskResponse asyncNetworkReq = new NetworkRequestAsyncTaskResponse(taskResponseObject, restClient, this, true, date, progressBar, loading);
        // The key is assigned before execute so that it is already in place when the task starts.
        asyncNetworkReq.key = "MEDICATION";
        asyncNetworkReq.execute("");

    }

    /**
     * Leaves the screen without sending anything.
     */
    @Click(R.id.backBtn)
    void backButton() {
        finish();
    }

    /**
     * Pads single digits to two characters, so 5 becomes "05" and 12 stays "12".
     */
    private static String pad(int c) {
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    // Returns "AM" or "PM" for a 24-hour clock hour
    private String getTimeStamp(int hour, int min) {
        // Hours 12 through 23 give "PM" and hours 0 through 11 give "AM", so midnight (0) is "AM"
        // and noon (12) is "PM".
        String timestamp;
        int h;
        if (hour > 12) {

            h = hour - 12;
            timestamp = "PM";


        } else if (hour == 0) {

            h = hour + 12;
            timestamp = "AM";

        } else if (hour == 12) {


            timestamp = "PM";
        } else {
            timestamp = "AM";


        }
        return timestamp;

    }
}
