package com.bellevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bellevio.modules.home.WPHomeActivity_;
import com.bellevio.modules.messaging.WPApplication;
import com.bellevio.shared.BelleVioPreferences_;
import com.bellevio.stub.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The same member as TestSupport.MEMBER but without a walletId.
     */
    static final String USER = "{\"id\":7,\"userId\":\"7\",\"name\":\"Ann Lee\",\"email\":\"ann@example.com\",\"familyId\":\"70\",\"organizationId\":3}";

    @Before
    public void setUp() {
        // Besides emptying the backend this restarts Volley's queue, so a reply an earlier test
        // left undelivered cannot stall this one.
        TestSupport.freshBackend();
        StubBackend.addUser("ann@example.com", "secret", USER);
    }

    @Test
    public void logsInAndOpensHome() {
        Intent next = TestSupport.login("ann@example.com", "secret");
        assertNotNull(next);
        assertEquals(WPHomeActivity_.class.getName(), next.getComponent().getClassName());
        // The backend was reset in setUp, so the first request recorded is the login POST.
        StubBackend.Request post = StubBackend.requests().get(0);
        assertEquals("POST", post.method);
        // The pair goes form-encoded, the '@' written as %40.
        assertTrue(post.body.contains("email=ann%40example.com") && post.body.contains("password=secret"));
        BelleVioPreferences_ prefs = new BelleVioPreferences_(RuntimeEnvironment.getApplication());
        String token = StubBackend.tokenFor("ann@example.com");
        // The stub makes the token; the same value must reach both the preferences and the
        // application object.
        assertEquals(token, prefs.authToken().get());
        assertEquals("7", prefs.userId().get());
        assertEquals(token, WPApplication.get().authToken);
    }

    @Test
    public void recentSessionSkipsTheFormAndOldOneShowsIt() {
        BelleVioPreferences_ prefs = new BelleVioPreferences_(RuntimeEnvironment.getApplication());
        // A stored member, id and token, last written 47 hours ago.
        prefs.edit().member().put(USER).userId().put("7").authToken().put("t")
                .lastWrittenSystemTime().put(System.currentTimeMillis() - 47L * 3600 * 1000).apply();
        Robolectric.buildActivity(WPLoginActivity_.class).setup();
        Intent next = TestSupport.waitForStarted();
        assertEquals(WPHomeActivity_.class.getName(), next.getComponent().getClassName());
        // Home opened from the stored values alone, without asking the backend.
        assertTrue(StubBackend.requests().isEmpty());

        prefs.edit().lastWrittenSystemTime().put(System.currentTimeMillis() - 49L * 3600 * 1000).apply();
        Robolectric.buildActivity(WPLoginActivity_.class).setup();
        // At 49 hours no screen starts and the form stays.
        assertNull(TestSupport.waitForStarted());
    }

    @Test
    public void wrongPairShowsToastAndRefillsTheForm() {
        Intent next = TestSupport.login("ann@example.com", "wrong");
        // A refused pair restarts the login screen with the typed email and password as extras.
        assertEquals(WPLoginActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("ann@example.com", next.getStringExtra("email"));
        assertEquals("wrong", next.getStringExtra("pwd"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There was an error with your Email/Password"));
        WPLoginActivity again = Robolectric.buildActivity(WPLoginActivity_.class, next).setup().get();
        assertEquals("ann@example.com", ((EditText) again.findViewById(R.id.loginId)).getText().toString());
    }

    @Test
    public void anAnswerThatIsNotJsonClosesTheProgressAndKeepsTheForm() {
        // The stub answers this pair with plain text instead of JSON.
        StubBackend.addUser("bob@example.com", "secret", "Service unavailable");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TestSupport.PERMISSIONS);
        WPLoginActivity a = Robolectric.buildActivity(WPLoginActivity_.class).setup().get();
        ((EditText) a.findViewById(R.id.loginId)).setText("bob@example.com");
        ((EditText) a.findViewById(R.id.pwd)).setText("secret");
        a.findViewById(R.id.login_button).performClick();
        // Waits until the request was sent and the progress dialog has closed again.
        assertTrue(TestSupport.idleUntil(() -> !StubBackend.requests().isEmpty() && !ShadowDialog.getLatestDialog().isShowing()));
        assertNull(TestSupport.nextStarted());
        assertTrue(a.findViewById(R.id.login_button).isShown());
    }

    @Test
    public void invalidEmailAndEmptyPasswordShowFieldErrors() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TestSupport.PERMISSIONS);
        WPLoginActivity a = Robolectric.buildActivity(WPLoginActivity_.class).setup().get();
        EditText email = (EditText) a.findViewById(R.id.loginId), pwd = (EditText) a.findViewById(R.id.pwd);
        // "ann@" fails the email check, so the password is never looked at.
        email.setText("ann@");
        pwd.setText("secret");
        a.findViewById(R.id.login_button).performClick();
        assertEquals("Invalid Email", String.valueOf(email.getError()));
        email.setText("ann@example.com");
        pwd.setText("");
        a.findViewById(R.id.login_button).performClick();
        // A valid email clears its earlier error; only the empty password is flagged.
        assertNull(email.getError());
        assertEquals("Invalid Password", String.valueOf(pwd.getError()));
        // Neither rejected attempt reached the backend.
        assertTrue(StubBackend.requests().isEmpty());
    }
}
