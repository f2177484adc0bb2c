// Stand-in for Google Play services' InstanceID: push tokens made on the device, stable per app install.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Gives the app the token a sender pushes to. The token is made here (a random UUID) the first
 * time it is asked for a sender and scope, and kept in the app's own preferences, so it stays the
 * same until the app's data is wiped.
 */
public class InstanceID {

    /** The preferences file the tokens are kept in. */
    private static final String STORE = "com.google.android.gms.iid";

    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * @param authorizedEntity the sender that may push with the token
     * @param scope            what the sender may do, e.g. GoogleCloudMessaging.INSTANCE_ID_SCOPE
     * @return the token kept for this sender and scope, made on first use
     * @throws IOException as the real call does when the token can't be got; never here
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = store.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                store.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
