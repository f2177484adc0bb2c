// Stand-in for Google Cloud Messaging's GoogleCloudMessaging: the token scope the app asks InstanceID for.
package com.google.android.gms.gcm;

/**
 * Only the scope constant is used: tokens are got through InstanceID.
 */
public class GoogleCloudMessaging {

    /** Scope of a token that lets the sender push GCM messages to this app. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
