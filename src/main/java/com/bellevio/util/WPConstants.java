/*
 * Shared constants: broadcast and preference keys, status strings, action and navigation labels, a
 * miles-to-meters factor, the home activity class, and a package name list.
 */
package com.bellevio.util;

import com.bellevio.modules.home.WPHomeActivity_;

public class WPConstants {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    /**
     * Meters per statute mile; multiply a mileage by it, so 2 miles gives 3218.688 meters.
     */
    public static final Double MILE_TO_METER = 1609.344;

    public static final String Pending = "pending";
    public static final String Expired = "expired";
    public static final String Requested = "requested";
    public static final String Booked = "booked";
    public static final String Completed = "completed";
    public static final String Canceled = "canceled";
    public static final String Billed = "billed";
    public static final String PaymentInitiated = "paymentInitiated";

    public static final String Details = "Details";
    public static final String Call = "Call";
    public static final String Directions = "Directions";
    public static final String Cancel = "Cancel";


    public static final String Back_To_Home = "Back To Home";
    public static final String Back_To_Search = "Back to Search";


    public static final String Request_Again = "Request Again";
    public static final String Reorder = "Reorder";


    /**
     * Not final, unlike the rest, so it can be reassigned at runtime.
     */
    public static String Appointments_Page = "Appointments";
    public static final Class<?> HOME_ACTIVITY = WPHomeActivity_.class;
    /**
     * A single-element array; final fixes only the reference, not its contents.
     */
    public static final String[] packages ={"com.bellevio.modules.activities"};

}
