// The start program (stands in for the device that launches the app): serves stubs/backend/data and runs the launcher in Robolectric.
package com.bellevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bellevio.stub.StubBackend;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app: {@code mvn test -Dtest=StartApp [-Demail=... -Dpassword=...]}. Serves
 * stubs/backend/data, opens the launcher screen, logs in when a pair is given, follows the screens
 * that open, then prints the text of the screen it reaches and saves it as
 * target/screens/&lt;Activity&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** How many screens, opened one after another, are followed after login. */
    private static final int MAX_HOPS = 5;

    @Test
    public void start() throws Exception {
        StubBackend.start();
        StubBackend.reset();
        StubBackend.load(new File("stubs/backend/data"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TestSupport.PERMISSIONS);

        Activity screen = Robolectric.buildActivity(WPLoginActivity_.class).setup().get();
        String email = System.getProperty("email"), password = System.getProperty("password");
        if (email != null && !email.isEmpty() && password != null) {
            ((EditText) screen.findViewById(R.id.loginId)).setText(email);
            ((EditText) screen.findViewById(R.id.pwd)).setText(password);
            screen.findViewById(R.id.login_button).performClick();
            // each wait also lets the screen reached load its data before it is printed
            for (int hop = 0; hop < MAX_HOPS; hop++) {
                Intent next = TestSupport.waitForStarted();
                if (next == null) break;
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, next).setup().get();
            }
        }

        String name = screen.getClass().getSimpleName();
        System.out.println("=== " + screen.getClass().getName());
        for (String line : TestSupport.screenText(screen)) System.out.println(line);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("[toast] " + toast);
        File png = new File("target/screens/" + name + ".png");
        TestSupport.saveScreen(screen, png);
        System.out.println("=== saved " + png.getPath());
    }
}
