// Stand-in for the Twilio Chat Android SDK's User: named in ChatClientListener's user callbacks.
package com.twilio.chat;

/**
 * A chat user. The in-memory service sends no user events, so only the type and its update
 * reasons are needed.
 */
public class User {

    /** What changed in an onUserUpdated callback. */
    public enum UpdateReason {
        FRIENDLY_NAME, ATTRIBUTES, REACHABILITY_ONLINE, REACHABILITY_NOTIFIABLE
    }

    User() {
    }
}
