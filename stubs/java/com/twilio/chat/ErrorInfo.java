// Stand-in for the Twilio Chat Android SDK's ErrorInfo: why a call to the chat service failed.
package com.twilio.chat;

/**
 * A failed call: a code, the HTTP-like status and a readable message.
 */
public class ErrorInfo {

    /** The access token given to ChatClient.create was empty. */
    static final int INVALID_TOKEN = 20101;
    /** No channel has the given sid or unique name. */
    static final int CHANNEL_NOT_FOUND = 50300;
    /** A channel with the given unique name already exists. */
    static final int CHANNEL_UNIQUE_NAME_TAKEN = 50307;
    /** The user is not a member of the channel. */
    static final int NOT_A_MEMBER = 50400;
    /** A required argument was missing or empty. */
    static final int INVALID_ARGUMENT = 50002;
    /** The client was shut down before the call. */
    static final int CLIENT_SHUT_DOWN = 50001;

    private final int code;
    private final int status;
    private final String message;

    ErrorInfo(int code, int status, String message) {
        this.code = code;
        this.status = status;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Error " + code + " (" + status + "): " + message;
    }
}
