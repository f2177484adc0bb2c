package com.bellevio.modules.messaging;

import android.content.Context;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ChatClient;
import com.twilio.chat.ErrorInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one Twilio chat client, for the logged-in member (identity: the member id). Held by
 * WPApplication; login screens and chat screens wait for it through a LoginListener.
 */
public class BasicChatClient {

    /**
     * Told how the chat login goes, on the main thread.
     */
    public interface LoginListener {

        void onLoginStarted();

        void onLoginFinished();

        void onLoginError(String errorMessage);

        void onLogoutFinished();
    }

    /**
     * Channels already opened, by sid. WPInboxActivity fills it; WPChatActivity looks here first.
     */
    public Map<String, Channel> channelStore = new HashMap<String, Channel>();

    private final Context context;

    private ChatClient chatClient;

    private int session;

    public BasicChatClient(Context context) {
        this.context = context;
    }

    /**
     * Starts a fresh chat session for the member: closes any previous client, then creates a new
     * one. The listener hears onLoginStarted now and onLoginFinished (or onLoginError) later.
     */
    public void login(LoginListener listener) {
        shutdown();
        listener.onLoginStarted();
        createChatClient(listener);
    }

    /**
     * Creates the client if there is none. The listener hears onLoginFinished once getChatClient()
     * returns it.
     */
    public void createChatClient(final LoginListener listener) {
        if (chatClient != null) {
            listener.onLoginFinished();
            return;
        }
        String identity = getIdentity();
        if (identity == null) {
            listener.onLoginError("No member is logged in");
            return;
        }
        final int started = session;
        ChatClient.create(context, getAccessToken(identity),
                new ChatClient.Properties.Builder().createProperties(),
                new CallbackListener<ChatClient>() {
                    @Override
                    public void onSuccess(ChatClient client) {
                        if (started != session) {
                            client.shutdown();
                            return;
                        }
                        if (chatClient != null) {
                            // Another create of this session finished first; its client stays.
                            client.shutdown();
                        } else {
                            chatClient = client;
                        }
                        listener.onLoginFinished();
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        listener.onLoginError(errorInfo.getMessage());
                    }
                });
    }

    /**
     * The connected client, or null before login has finished.
     */
    public ChatClient getChatClient() {
        return chatClient;
    }

    /**
     * The chat identity of the member: the member id, as the care team's clients know it.
     */
    public String getIdentity() {
        if (chatClient != null) {
            return chatClient.getMyIdentity();
        }
        WPApplication application = WPApplication.get();
        if (application == null || application.patientId == null) {
            return null;
        }
        return String.valueOf(application.patientId);
    }

    /**
     * Closes the client and forgets its channels.
     */
    public void shutdown() {
        session++;
        channelStore.clear();
        if (chatClient != null) {
            chatClient.shutdown();
            chatClient = null;
        }
    }

    /**
     * The app has no chat token endpoint; the chat service takes the identity as the token.
     */
    private String getAccessToken(String identity) {
        return identity;
    }
}
