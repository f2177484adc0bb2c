/*
 * Empty Activity subclass that adds nothing to Activity.
 */
package com.bellevio.tabs;

import android.app.Activity;

public class WPTabActivity extends Activity {


}
