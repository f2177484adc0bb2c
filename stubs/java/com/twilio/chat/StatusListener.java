// Stand-in for the Twilio Chat Android SDK's StatusListener: the outcome of a call with no result.
package com.twilio.chat;

/**
 * Told, on the main thread, whether a call to the chat service succeeded.
 */
public abstract class StatusListener {

    public abstract void onSuccess();

    /**
     * Called instead of onSuccess when the call fails. Does nothing unless overridden.
     */
    public void onError(ErrorInfo errorInfo) {
    }
}
