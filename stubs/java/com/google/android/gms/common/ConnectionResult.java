// Stand-in for Google Play services' ConnectionResult: the result codes the app compares against.
package com.google.android.gms.common;

/**
 * Result codes of a Play services check. Only SUCCESS is named by the app.
 */
public final class ConnectionResult {

    /** The services are present and usable. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
