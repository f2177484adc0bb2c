package com.bellevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bellevio.shared.VolleyHelper;
import com.bellevio.stub.StubBackend;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Small helpers shared by the job tests and StartApp: backend and its requests, bounded idling, login, screen and row texts, menus, charts, location, dates. */
public final class TestSupport {

    /** The runtime permissions the login screen asks for; granted up front so no request screen opens. */
    public static final String[] PERMISSIONS = {
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_CONTACTS", "android.permission.GET_ACCOUNTS", "android.permission.CALL_PHONE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private TestSupport() {
    }

    /**
     * Starts the stub backend (once per JVM) and empties it. Volley's queue starts afresh too: a request whose answer an
     * earlier test never delivered would otherwise hold up every later request for the same address.
     */
    public static void freshBackend() {
        StubBackend.start();
        StubBackend.reset();
        try {
            Field queue = VolleyHelper.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            if (queue.get(null) != null) ((RequestQueue) queue.get(null)).stop();
            queue.set(null, null);
            VolleyHelper.init(RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The last request with this method whose path starts with pathStart, or null. */
    public static StubBackend.Request last(String method, String pathStart) {
        StubBackend.Request found = null;
        for (StubBackend.Request r : StubBackend.requests()) if (r.method.equals(method) && r.path.startsWith(pathStart)) found = r;
        return found;
    }

    /** Idles the main looper in 50 ms steps, about 10 s at most, until cond holds; returns whether it did. */
    public static boolean idleUntil(BooleanSupplier cond) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return false; }
        }
        return false;
    }

    /** The next started intent for one of the app's activities (others, e.g. system screens, are skipped), or null. */
    public static Intent nextStarted() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().startsWith("com.bellevio.")) return i;
        }
        return null;
    }

    /** Idles once; the next started intent of any app (the dialer, Maps...), or null. */
    public static Intent nextAnyStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Idles (bounded) until the app starts an activity; returns its intent, or null. */
    public static Intent waitForStarted() {
        final Intent[] found = {null};
        idleUntil(() -> (found[0] = nextStarted()) != null);
        return found[0];
    }

    /** Opens the launcher screen, logs in with this pair and returns the intent it starts (home on success), or null. */
    public static Intent login(String email, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity a = Robolectric.buildActivity(WPLoginActivity_.class).setup().get();
        ((EditText) a.findViewById(R.id.loginId)).setText(email);
        ((EditText) a.findViewById(R.id.pwd)).setText(password);
        a.findViewById(R.id.login_button).performClick();
        return waitForStarted();
    }

    /** A member the tests log in as. */
    public static final String MEMBER = "{\"id\":7,\"userId\":\"7\",\"name\":\"Ann Lee\",\"email\":\"ann@example.com\",\"familyId\":\"70\",\"organizationId\":3,\"walletId\":9}";

    /** Fresh backend with MEMBER (ann@example.com / secret); logs in through the launcher and returns the home screen. */
    public static Activity home() {
        freshBackend();
        StubBackend.addUser("ann@example.com", "secret", MEMBER);
        return open(login("ann@example.com", "secret"));
    }

    /** Builds, starts and shows the activity an intent names, as the system would when the app starts it. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls a view into sight on the laid-out screen, as a user would, and fails unless some of it shows; returns it. */
    public static View reach(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0 || !v.getGlobalVisibleRect(new Rect())) {
            throw new AssertionError("can't reach " + v + ": not on the screen");
        }
        return v;
    }

    /** Taps a control as a user would: reaches it on the screen, then clicks it. */
    public static void tap(View v) {
        reach(v).performClick();
    }

    /** Taps the navigation drawer row with this key on a screen that has the drawer; returns the screen it opens. */
    public static Activity drawer(Activity from, String key) {
        android.widget.ListView list = (android.widget.ListView) from.findViewById(R.id.navList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equalsIgnoreCase(((NavDrawerItem) list.getAdapter().getItem(i)).key)) {
                list.performItemClick(null, i, i);
                Intent next = waitForStarted();
                if (next == null) throw new AssertionError("drawer key " + key + " opened nothing");
                return open(next);
            }
        }
        throw new AssertionError("no drawer row " + key);
    }

    /** Picks the item with this title in the popup menu shown last, as a tap on it would. */
    public static void pick(String title) {
        android.widget.PopupMenu p = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < p.getMenu().size(); i++) {
            android.view.MenuItem item = p.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The titles of the popup menu shown last, each followed by '|'. */
    public static String menuTitles() {
        android.widget.PopupMenu p = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < p.getMenu().size(); i++) s.append(p.getMenu().getItem(i).getTitle()).append('|');
        return s.toString();
    }

    /** The map the screen's map fragment hands out. */
    public static com.google.android.gms.maps.GoogleMap mapOf(Activity a) {
        com.google.android.gms.maps.GoogleMap[] map = {null};
        ((com.google.android.gms.maps.SupportMapFragment) ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idleUntil(() -> map[0] != null);
        return map[0];
    }

    /** Idles (bounded) until the screen shows this text; returns whether it did. */
    public static boolean waitForText(Activity a, String text) {
        return idleUntil(() -> shows(a, text));
    }

    /** Waits (bounded) for the text; fails with what the screen shows and the requests made. */
    public static void see(Activity a, String text) {
        if (!waitForText(a, text)) throw new AssertionError(text + " not in " + screenText(a) + StubBackend.requests());
    }

    /** Text of each shown TextView in the activity's window, in tree order; password fields masked. */
    public static List<String> screenText(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    /** Whether some shown text on the screen contains this text. */
    public static boolean shows(Activity a, String text) {
        for (String line : screenText(a)) if (line.contains(text)) return true;
        return false;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String s = tv.getText().toString();
            if (tv.getTransformationMethod() instanceof PasswordTransformationMethod) s = s.replaceAll(".", "*");
            if (!s.trim().isEmpty()) out.add(s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Shown non-blank texts of a view tree, in tree order; the tree need not be on the screen (an adapter's row, an info window). */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The list's row view at this position; a list that doesn't hold that row yet is laid out on a 1080x1920 area first. */
    public static View row(ListView lv, int position) {
        if (lv.getChildAt(position - lv.getFirstVisiblePosition()) == null) {
            lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            lv.layout(0, 0, 1080, 1920);
        }
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** The y values of the chart's first data set, in order. */
    public static float[] ys(LineChart chart) {
        ILineDataSet set = chart.getData().getDataSetByIndex(0);
        float[] out = new float[set.getEntryCount()];
        for (int i = 0; i < out.length; i++) out[i] = set.getEntryForIndex(i).getY();
        return out;
    }

    /** The device reports this GPS position, as its location provider would. */
    public static void deviceAt(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** The day this many days before today (negative: after) in the member's time zone, written with this date pattern. */
    public static String daysAgo(int days, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(WPConfig.MEMBER_TIMEZONE);
        Calendar c = Calendar.getInstance(WPConfig.MEMBER_TIMEZONE);
        c.add(Calendar.DATE, -days);
        return f.format(c.getTime());
    }

    /** Lays out and draws the activity's window into a PNG file. */
    public static void saveScreen(Activity a, File png) throws IOException {
        View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : a.getResources().getDisplayMetrics().widthPixels;
        int h = root.getHeight() > 0 ? root.getHeight() : a.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        png.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(png)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
