/*
 * Drives the push-message listener service directly with key/value bundles and checks what ends up
 * in the notification manager's shadow, what the notification's tap intent carries, and which
 * screen that tap opens. setUp builds the service once per test, and the push helper feeds it
 * messages. Chat pushes are checked both with and without the chat screen resumed, because a chat
 * push only posts while that screen is not in front; other event types always post. A third test
 * follows login into the registration service and checks that the device id is stored and a
 * completion broadcast is sent.
 */
package com.bellevio.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.bellevio.R;
import com.bellevio.TestSupport;
import com.bellevio.modules.messaging.WPChatActivity_;
import com.bellevio.WPLoginActivity_;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.stub.StubBackend;
import com.bellevio.util.WPConstants;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    Application app;
    /**
     * Shadow of the system notification manager; it records every notification posted, so the
     * tests read counts and the latest entry from it.
     */
    ShadowNotificationManager shown;
    /**
     * Built through Robolectric so the service's onCreate has run; the tests then call
     * onMessageReceived on it directly instead of going through the platform.
     */
    MyGcmListenerService service;

    @Before
    public void setUp() {
        TestSupport.freshBackend();
        app = RuntimeEnvironment.getApplication();
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        service = Robolectric.buildService(MyGcmListenerService.class).create().get();
    }

    /** Hands the service a push message (key/value pairs) as the push service would. */
    void push(String... kv) {
        Bundle data = new Bundle();
        // Arguments are read as key, value pairs, so an odd count makes kv[i + 1] throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) data.putString(kv[i], kv[i + 1]);
        // The first argument is a fixed sender value; only the bundle's contents vary between
        // pushes.
        service.onMessageReceived("1234", data);
    }

    void chat(String text) {
        // senderId is sent as the string "12", and the tap intent must later carry it as the long
        // 12, so the service has to parse it.
        push("eventType", "chatMessage", "content", text, "channelSid", "CH1", "senderId", "12", "senderName", "Dr. Rao",
                "senderSpecialization", "4", "senderImageId", "5");
    }

    Notification last() {
        List<Notification> all = shown.getAllNotifications();
        // Returns the most recently posted notification; with none posted, get(-1) throws
        // IndexOutOfBoundsException, so call it only after a size check.
        return all.get(all.size() - 1);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void chatMessageNotifiesAndIsSuppressedWhileTheChatIsInFront() {
        // the notification is posted without a channel: the app targets the API it is written for
        assertEquals(25, app.getApplicationInfo().targetSdkVersion);
        chat("See you at 3");
        assertEquals(1, shown.size());
        Notification n = last();
        // The chat notification uses a custom RemoteViews layout, so it is inflated here to read
        // the sender and message text views.
        View content = n.contentView.apply(app, null);
        assertEquals("Dr. Rao", text(content, R.id.tvUserName));
        assertEquals("See you at 3", text(content, R.id.tvLatestMessage));
        // senderImageId "5" must lead to a GET of the matching image resource, which shows the
        // sender's picture is fetched for the notification.
        assertTrue(StubBackend.requests().stream().anyMatch(r -> r.method.equals("GET") && r.path.equals("/resources/images/5")));

        // The shadow exposes the Intent wrapped inside the PendingIntent without firing it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue(tap.getComponent().getClassName().endsWith("modules.messaging.WPChatActivity_"));
        assertEquals("CH1", tap.getStringExtra("channelSID"));
        // Default 0 makes the check fail if the extra is missing or not stored as a long.
        assertEquals(12L, tap.getLongExtra("targetMemberId", 0));
        assertEquals("GCM Notification", tap.getStringExtra("originActivity"));
        assertTrue(tap.getStringExtra("targetUserJSONStr").contains("\"name\":\"Dr. Rao\""));

        // the tap opens the chat; while it is in front, chat pushes show nothing, other events still do
        Intent opened = send(n);
        assertEquals(WPChatActivity_.class.getName(), opened.getComponent().getClassName());
        // setup() takes the chat screen through create, start and resume, so it counts as in front
        // for the next push.
        ActivityController<WPChatActivity_> chatScreen = Robolectric.buildActivity(WPChatActivity_.class, opened).setup();
        chat("Running late");
        // Still 1: the chat push that arrives while the chat screen is resumed posts nothing.
        assertEquals(1, shown.size());
        push("eventType", "APPOINTMENT", "title", "Reminder", "content", "Tomorrow 9 AM");
        // The appointment push is not a chat event, so it posts even with the chat open, giving 2.
        assertEquals(2, shown.size());
        chatScreen.pause();
        chat("Back again");
        // After pause the chat screen is no longer in front, so the same kind of push posts again
        // and the count reaches 3.
        assertEquals(3, shown.size());
    }

    /** Taps a notification: sends its intent and opens the screen it starts. */
    static Activity tap(Notification n) {
        return TestSupport.open(send(n));
    }

    /** Sends a notification's content intent; returns the screen intent it starts. */
    static Intent send(Notification n) {
        try {
            // send() fires the PendingIntent; a cancelled intent becomes an AssertionError so the
            // test fails with the cause and callers need not handle the checked exception.
            n.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        Intent next = TestSupport.waitForStarted();
        // A null here means the tap started no screen.
        assertNotNull(next);
        return next;
    }

    @Test
    public void otherEventsNotifyWithTitleAndTextAndOpenTheNotificationsScreen() {
        TestSupport.home();
        // The notifications screen loads the member's event list from this path; the stub must be
        // registered before the tap below opens it.
        StubBackend.put("/resources/memberEvents/7", "[{\"id\":\"n1\",\"event\":\"ORDER\",\"subject\":\"Your lab results are in\"}]");
        push("eventType", "ORDER", "title", "<b>Lab results</b>", "template", "t1", "content", "Ready to <i>view</i>");
        assertEquals(1, shown.size());
        Notification n = last();
        // The pushed title and content contain HTML tags; the expected strings show the tags are
        // removed and only the text is kept.
        assertEquals("Lab results", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Ready to view", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Activity screen = tap(n);
        assertEquals("WPNotificationActivity_", screen.getClass().getSimpleName());
        assertTrue(TestSupport.waitForText(screen, "Your lab results are in"));

        // a chat message whose sender id is not a number shows nothing
        chat("ok");
        push("eventType", "CHATMESSAGE", "content", "hi", "senderId", "dr-rao");
        assertEquals(2, shown.size());
    }

    @Test
    public void loginStartsTheTokenRegistrationWhichKeepsTheDeviceId() throws Exception {
        StubBackend.addUser("ann@example.com", "secret", TestSupport.MEMBER);
        assertNotNull(TestSupport.login("ann@example.com", "secret"));
        // One-element array so the lambda, which may only capture effectively final locals, can
        // store the intent it finds.
        Intent[] started = {null};
        // Polls until the login flow has started a service, recording that intent for the checks
        // that follow.
        assertTrue(TestSupport.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null));
        Intent reg = started[0];
        assertEquals(RegistrationIntentService.class.getName(), reg.getComponent().getClassName());
        assertEquals("7", reg.getStringExtra("userId"));

        // Counter held in an array so the anonymous receiver can increment it.
        int[] done = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0]++;
            }
        }, new IntentFilter(WPConstants.REGISTRATION_COMPLETE));
        // The service is created with the same intent and onHandleIntent is called directly, so
        // registration runs synchronously on the test thread.
        RegistrationIntentService registration = Robolectric.buildService(RegistrationIntentService.class, reg).create().get();
        registration.onHandleIntent(reg);
        BelleVioPreferences_ prefs = new BelleVioPreferences_(app);
        String deviceId = prefs.deviceId().get();
        // The stored device id must equal the InstanceID token for this package with the GCM
        // scope, so the kept id is the token itself.
        assertEquals(InstanceID.getInstance(app).getToken(app.getPackageName(), GoogleCloudMessaging.INSTANCE_ID_SCOPE), deviceId);
        TestSupport.idleUntil(() -> done[0] > 0);
        // Exactly one completion broadcast is expected; a second one would make this fail.
        assertEquals(1, done[0]);
        // The default passed is true, so the check passes only if the flag is present and stored
        // as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(WPConstants.SENT_TOKEN_TO_SERVER, true));

        // with a device id kept, the next start (a recent session) registers nothing again
        Robolectric.buildActivity(WPLoginActivity_.class).setup();
        assertNotNull(TestSupport.waitForStarted());
        // Once a device id is kept, starting the login screen still navigates somewhere, but no
        // service start is recorded within the wait.
        assertFalse(TestSupport.idleUntil(() -> shadowOf(app).getNextStartedService() != null));
    }
}
