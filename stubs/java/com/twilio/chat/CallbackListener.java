// Stand-in for the Twilio Chat Android SDK's CallbackListener: the result of one asynchronous call.
package com.twilio.chat;

/**
 * Receives the result of one call to the chat service, on the main thread.
 *
 * @param <T> the type of the result
 */
public abstract class CallbackListener<T> {

    public abstract void onSuccess(T result);

    /**
     * Called instead of onSuccess when the call fails. Does nothing unless overridden.
     */
    public void onError(ErrorInfo errorInfo) {
    }
}
