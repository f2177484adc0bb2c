package com.bellevio.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPConstants;

/**
 * Gets this install's push token and keeps it as the "deviceId" preference, which tells
 * WPLoginActivity that registration is done. Started by WPLoginActivity with the extra "userId".
 * When it ends, successful or not, WPConstants.REGISTRATION_COMPLETE is broadcast locally.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userId = intent != null ? intent.getStringExtra("userId") : null;

        try {
            // No sender id is configured in this app, so the token is asked for the app's own
            // package. InstanceID keeps the token, so every call returns the same one.
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getPackageName(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Log.i(TAG, "GCM Registration Token for user " + userId + ": " + token);

            new BelleVioPreferences_(this).edit().deviceId().put(token).apply();
        } catch (Exception e) {
            // With no deviceId stored, the next login tries again.
            Log.d(TAG, "Failed to complete token refresh", e);
        }
        // The app has no call that hands the token to the backend, so it is recorded as not sent.
        sharedPreferences.edit().putBoolean(WPConstants.SENT_TOKEN_TO_SERVER, false).apply();

        // Tells the login screen that registration has ended.
        Intent registrationComplete = new Intent(WPConstants.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
