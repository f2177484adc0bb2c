/*
 * Lets the user pick a date and time for a service order and forwards the choice to the address
 * step. renderPage copies the booking details from the intent extras, starts the date picker on
 * tomorrow and the time picker on the current time. The picker listeners keep the shared calendar
 * and the 12-hour timeNotation string current. Next combines the calendar's date with
 * timeNotation, and Back returns to a screen chosen by the originActivity extra.
 */
package com.bellevio.modules.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TimePicker;

import com.android.volley.toolbox.ImageLoader;
import com.bellevio.R;
import com.bellevio.modules.services.WPServiceDetailsActivity_;
import com.bellevio.modules.services.WPServicesActivity_;
import com.bellevio.util.DateUtils;
import com.bellevio.util.WPUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_select_date_time)
public class WPOrderTimeDateActivity extends Activity implements PopupMenu.OnMenuItemClickListener {
    long specialistId;
    String provider;
    @ViewById
    DatePicker datePicker;
    @ViewById
    Button nextButton;
    long vendorId, serviceId;
    String startDateForDisplay;
    /**
     * timeNotation holds 12-hour text such as "03:30 PM" built by getTimeStamp, and Next sends it;
     * requestedTime holds the same value.
     */
    String timeNotation, requestedTime;
    /**
     * Holds the chosen date. It starts at now plus one day, and the date listener overwrites the
     * day, month and year.
     */
    Calendar calendar;
    String date;
    int duration;
    String imageId, serviceName, vendorName, location, openDate, specialistImageId, specialistName;
    ImageLoader mImageLoader;
    double serviceCost;
    String serviceType;

    String originActivity;
    long caseId;
    String key;
    @ViewById
    ImageView contextMenu;

    @ViewById
    TimePicker timePicker;
    int hour24Format, minute;
    /**
     * Set as a side effect of getTimeStamp.
     */
    String notation;
    /**
     * year, month and day hold tomorrow's date as computed at start and are used to initialise the
     * date picker.
     */
    int year;
    int month;
    int day;

    @AfterViews
    void renderPage() {
        Bundle bundle = getIntent().getExtras();
        // Each extra is read only if present, so a missing one leaves the field at 0 or null.
        if (bundle != null && bundle.containsKey("id")) {
            serviceId = bundle.getLong("id");
        }
        calendar = Calendar.getInstance();
        if (bundle != null && bundle.containsKey("date")) {
            date = bundle.getString("date");
        }
        if (bundle != null && bundle.containsKey("duration")) {
            duration = bundle.getInt("duration");
        }
        if (bundle != null && bundle.containsKey("imageId")) {
            imageId = bundle.getString("imageId");
        }

        if (bundle != null && bundle.containsKey("serviceName")) {
            serviceName = bundle.getString("serviceName");
        }

        if (bundle != null && bundle.containsKey("vendorName")) {
            vendorName = bundle.getString("vendorName");
        }

        if (bundle != null && bundle.containsKey("location")) {
            location = bundle.getString("location");
        }
        if (bundle != null && bundle.containsKey("serviceCost")) {
            serviceCost = bundle.getDouble("serviceCost");
        }
        if (bundle != null && bundle.containsKey("serviceType")) {
            serviceType = bundle.getString("serviceType");
        }
        if (bundle != null && bundle.containsKey("originActivity")) {
            originActivity = bundle.getString("originActivity");
        }
        if (bundle != null && bundle.containsKey("vendorId")) {
            vendorId = bundle.getLong("vendorId");
        }
        if (bundle != null && bundle.containsKey("specialistId")) {
            specialistId = bundle.getLong("specialistId");
        }
        // Case origins carry case and specialist details that the Back button sends to service
        // details. These are read without a presence check, so missing keys give null or 0.
        if (originActivity != null && !originActivity.isEmpty() && originActivity.equalsIgnoreCase("Case")) {
            caseId = bundle.getLong("caseId");
            key = bundle.getString("name");

            openDate = bundle.getString("openDate");
            specialistName = bundle.getString("specialistName");
            specialistImageId = bundle.getString("specialistImageId");

            provider = bundle.getString("provider");
        }
        // The date picker is set up first because it moves the calendar forward one day; the time
        // picker then reads its hour and minute from that same calendar.
        displayDatePicker();
        displayTimePicker();
        // Each change stores the 24-hour values and rebuilds the 12-hour string, so Next always
        // sends the latest picked time.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int selectedHour,
                                      int selectedminute) {
                hour24Format = selectedHour;
                minute = selectedminute;
                timeNotation = getTimeStamp(hour24Format, minute);
                timePicker.setCurrentHour(hour24Format);
                timePicker.setCurrentMinute(minute);
                requestedTime = timeNotation;
            }
        });


    }
    /**
     * Shows a popup with one entry, whose title onMenuItemClick matches.
     */
    @Click(R.id.overFlow)
    public void optionMenuClicked() {

        Context wrapper = new ContextThemeWrapper(getApplicationContext(), R.style.PopupMenu);
        final PopupMenu popup = new PopupMenu(wrapper, contextMenu);
        popup.setOnMenuItemClickListener(this);
        popup.getMenu().add("Back To Home");
        popup.show();

    }

    private void displayDatePicker() {
        // Adding one day rolls the month and year over as needed, e.g. the last day of a month
        // becomes the first of the next.
        calendar.add(Calendar.DATE, 1);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        datePicker.setCalendarViewShown(false);
        datePicker.init(year, month, day, datePickerChangeListener);
    }

    /**
     * Writes the picked date into the shared calendar, keeping its time of day, and registers
     * itself again through init.
     */
    private DatePicker.OnDateChangedListener datePickerChangeListener = new DatePicker.OnDateChangedListener() {

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

            calendar.set(year, monthOfYear, dayOfMonth);
            datePicker.init(year, monthOfYear, dayOfMonth, datePickerChangeListener);

        }
    };

    private void displayTimePicker() {
        // Current Hour
        hour24Format = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        timePicker.setCurrentHour(hour24Format);
        timePicker.setCurrentMinute(minute);
        timeNotation = getTimeStamp(hour24Format, minute);
        requestedTime = timeNotation;
    }

    /**
     * Converts a 24-hour time to 12-hour text: 13 to 23 lose 12 and get PM, 0 becomes 12 AM, 12
     * stays 12 PM, and 1 to 11 are AM. For example, 0:07 gives "12:07 AM" and 15:30 gives "03:30
     * PM".
     */
    private String getTimeStamp(int hour, int minute) {
        if (hour > 12) {
            hour = hour - 12;
            notation = "PM";
        } else if (hour == 0) {
            hour = hour + 12;
            notation = "AM";
        } else if (hour == 12) {
            notation = "PM";
        } else {
            notation = "AM";
        }
        String timeStamp = pad(hour) + ":" + pad(minute)
                + " " + notation;
        return timeStamp;
    }

    /**
     * Zero-pads to two digits, e.g. 5 becomes "05"; values of 10 or more are unchanged.
     */
    private static String pad(int c) {

        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    @Click(R.id.pbNext)
    void onNextButtonClick() {

        // The date comes from the calendar in DateUtils' string form, followed by a space and the
        // 12-hour time.
        String collectionDateTime = DateUtils.getStringDate(calendar.getTime()) + " "
                + timeNotation;
        String collectionDateTimeToDisplay = getDisplayDateTime();
        Intent intent = new Intent(getApplicationContext(),
                WPOrderAddressActivity_.class);
        intent.putExtra("id", serviceId);
        intent.putExtra("requestedDateTime", collectionDateTime);
        intent.putExtra("dateTimeToDisplay", collectionDateTimeToDisplay);
        intent.putExtra("date", date);
        intent.putExtra("originActivity", originActivity);
        // caseId stays 0 unless a Case origin supplied it.
        intent.putExtra("caseId", caseId);
        startActivity(intent);

    }

    /**
     * Parses the DateUtils date string as MM/dd/yyyy and formats it as "MMM dd, yyyy" plus " at "
     * and the time. If parsing fails for any reason, the display text is empty.
     */
    private String getDisplayDateTime() {


        String dateToDisplay = DateUtils.getStringDate(calendar.getTime());
        try {

            DateFormat inFormatter = new SimpleDateFormat("MM/dd/yyyy");
            // SimpleDateFormat uses the default locale here, so the month name follows the device
            // language.
            DateFormat outFormatter = new SimpleDateFormat("MMM dd, yyyy");
            Date dt = inFormatter.parse(dateToDisplay);

            dateToDisplay = outFormatter.format(dt);
            dateToDisplay += " at " + timeNotation;
        } catch (Exception ex) {
            dateToDisplay = "";
        }

        return dateToDisplay;
    }


    /**
     * Picks the screen to return to from originActivity, ignoring case. "serviceDetail" and "Case"
     * open service details with the data that screen needs, and "CaseComponent" only finishes.
     * "serviceSearch" and any other value open the service list. With a null or empty origin the
     * button does nothing.
     */
    @Click(R.id.pbBack)
    void onBackButtonClick() {

        if (originActivity != null && !originActivity.isEmpty()) {

            if (originActivity.equalsIgnoreCase("serviceDetail")) {
                Intent intent = new Intent(getApplicationContext(),
                        WPServiceDetailsActivity_.class);
                intent.putExtra("id", serviceId);
                intent.putExtra("date", date);

                intent.putExtra("originActivity", originActivity);
                startActivity(intent);
            } else if (originActivity.equalsIgnoreCase("serviceSearch")) {
                Intent intent = new Intent(getApplicationContext(),
                        WPServicesActivity_.class);
                intent.putExtra("date", date);

                intent.putExtra("originActivity", originActivity);
                startActivity(intent);
            } else if (originActivity.equalsIgnoreCase("Case")) {
                Intent intent = new Intent(getApplicationContext(),
                        WPServiceDetailsActivity_.class);
                intent.putExtra("date", date);
                intent.putExtra("caseId", caseId);
                intent.putExtra("name", key);

                intent.putExtra("openDate", openDate);

                intent.putExtra("specialistName", specialistName);
                intent.putExtra("provider", provider);
                intent.putExtra("specialistImageId", specialistImageId);
                intent.putExtra("id", serviceId);
                intent.putExtra("originActivity", originActivity);
                startActivity(intent);
            } else if (originActivity.equalsIgnoreCase("CaseComponent")) {
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(),
                        WPServicesActivity_.class);
                intent.putExtra("date", date);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Matches the single title added in optionMenuClicked; returning true marks the click as
        // handled.
        if ("Back To Home".equalsIgnoreCase(item.getTitle().toString())) {
            WPUtil.backToHome(this);
            return true;
        }
        return false;
    }
}
