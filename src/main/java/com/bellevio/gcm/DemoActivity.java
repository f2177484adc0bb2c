/*
 * Declares an activity whose class body is empty, adding nothing to Activity.
 */
package com.bellevio.gcm;

import android.app.Activity;

public class DemoActivity extends Activity {
}
