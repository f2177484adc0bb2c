package com.bellevio.modules.messaging;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.twilio.chat.ErrorInfo;
import com.bellevio.model.Speciality;
import com.bellevio.modules.model.Episode;
import com.bellevio.modules.tasks.data.Subscription;
import com.bellevio.modules.tasks.data.User;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.util.WPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * The application object (named in the manifest). It holds the logged-in member's session, the
 * data screens share (family, specialities, episodes) and the chat client, and tracks which
 * activity is in front.
 */
public class WPApplication extends Application {

    private static final String TAG = "WPApplication";

    /**
     * Key of the "appointment terms agreed" flag in the app's preferences file. Logging out
     * clears that file, so the next member sees the terms again.
     */
    private static final String APPOINTMENT_TERMS_AGREED = "appointmentTermsAgreed";

    private static WPApplication instance;

    /** Session of the logged-in member, filled by setPrefrences and cleared by reset. */
    public String authToken;
    public Long patientId;
    public Long memberOrgId;
    public String memberFamilyId;
    public String memberName;
    public User member;
    /** Plan ids of the member's subscriptions, sent as planIds by the searches. */
    public List<Long> subscribedPlanIds = new ArrayList<Long>();
    /** The member's family, cached by the first screen that loads it. */
    public List<User> familyMembers;

    /**
     * Speciality list, filled by FileManager.getSpecialitiesFromInternalStorage: as Speciality
     * objects and as the raw JSON array of {name, value}. Not member data, so reset keeps them.
     */
    public List<Speciality> specialityCollection = new ArrayList<Speciality>();
    public JSONArray allSpecialites;
    /** Episodes of the asset episodes.json, loaded by WPUtil.getEpisodeCollection. */
    public List<Episode> episodeCollection;

    private BasicChatClient basicClient;

    /**
     * The running application; null before onCreate.
     */
    public static WPApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Foreground.init(this);
        basicClient = new BasicChatClient(this);

        // A process started again (e.g. from a notification) picks up the stored session.
        setPrefrences(new BelleVioPreferences_(this));
    }

    public BasicChatClient getBasicClient() {
        return basicClient;
    }

    /**
     * Copies the session stored by WPUtil.updatePreferences: token, member id, organization,
     * family, name and the member itself. Values missing from the preferences stay as they are.
     */
    public void setPrefrences(BelleVioPreferences_ preference) {
        String token = preference.authToken().get();
        if (StringUtils.isNotBlank(token)) {
            authToken = token;
        }
        Long userId = toId(preference.userId().get());
        if (userId != null) {
            patientId = userId;
        }
        Long organizationId = toId(preference.organizationId().get());
        if (organizationId != null) {
            memberOrgId = organizationId;
        }
        if (StringUtils.isNotBlank(preference.familyId().get())) {
            memberFamilyId = preference.familyId().get();
        }
        if (StringUtils.isNotBlank(preference.name().get())) {
            memberName = preference.name().get();
        }
        String memberJSON = preference.member().get();
        if (StringUtils.isNotBlank(memberJSON)) {
            member = new Gson().fromJson(memberJSON, User.class);
        }
        subscribedPlanIds = getPlanIds(member);
    }

    /**
     * Forgets the member's session and closes the chat client, before another login.
     */
    public void reset() {
        authToken = null;
        patientId = null;
        memberOrgId = null;
        memberFamilyId = null;
        memberName = null;
        member = null;
        familyMembers = null;
        subscribedPlanIds = new ArrayList<Long>();
        basicClient.shutdown();
    }

    /**
     * Shows a short toast; callable from any thread.
     */
    public void showToast(final String text) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WPApplication.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a chat error as a long toast: the text, then the error's message and code.
     */
    public void showError(final String message, final ErrorInfo errorInfo) {
        final String text = errorInfo == null ? message
                : message + ": " + errorInfo.getMessage() + " (" + errorInfo.getCode() + ")";
        Log.e(TAG, text);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WPApplication.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Whether the member has accepted the appointment terms dialog; false until then.
     */
    public Boolean getAppointmentTermsAgreed(Context context) {
        return WPUtil.getSharedPreferences(context).getBoolean(APPOINTMENT_TERMS_AGREED, false);
    }

    public void setAppointmentTermsAgreed(Context context, boolean agreed) {
        WPUtil.getSharedPreferences(context).edit().putBoolean(APPOINTMENT_TERMS_AGREED, agreed).apply();
    }

    private void runOnMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    /**
     * A stored id, or null when empty or "0".
     */
    private static Long toId(String value) {
        if (StringUtils.isBlank(value) || value.trim().equals("0")) {
            return null;
        }
        return Long.valueOf(value.trim());
    }

    private static List<Long> getPlanIds(User user) {
        List<Long> planIds = new ArrayList<Long>();
        if (user != null && user.planSubscriptions != null) {
            for (Subscription subscription : user.planSubscriptions) {
                if (subscription != null) {
                    planIds.add(subscription.planId);
                }
            }
        }
        return planIds;
    }
}
