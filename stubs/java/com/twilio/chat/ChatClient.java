// Stand-in for the Twilio Chat Android SDK's ChatClient: one user's connection to the in-memory chat service.
package com.twilio.chat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A logged-in chat user. There is no token server behind the in-memory service: the access token
 * given to create() is the user's identity.
 */
public class ChatClient {

    /** How far the client has loaded its channels. */
    public enum SynchronizationStatus {
        STARTED, CHANNELS_COMPLETED, COMPLETED, FAILED
    }

    /** State of the connection to the chat service. */
    public enum ConnectionState {
        CONNECTING, CONNECTED, DISCONNECTED, DENIED, ERROR, FATAL_ERROR
    }

    /** Client settings; the in-memory service needs none. */
    public static class Properties {

        Properties() {
        }

        public static class Builder {

            public Properties createProperties() {
                return new Properties();
            }
        }
    }

    private final String identity;
    private final Channels channels;
    /** One Channel object per channel sid, so listeners added to it keep receiving events. */
    private final Map<String, Channel> channelObjects = new HashMap<String, Channel>();
    private ChatClientListener listener;
    private boolean shutDown;

    private ChatClient(String identity) {
        this.identity = identity;
        this.channels = new Channels(this);
    }

    /**
     * Connects the user named by the token; the new client reaches the listener on the main
     * thread, or onError when the token is empty.
     */
    public static void create(Context context, String accessToken, Properties properties,
                              final CallbackListener<ChatClient> listener) {
        if (accessToken == null || accessToken.trim().isEmpty()) {
            final ErrorInfo error = new ErrorInfo(ErrorInfo.INVALID_TOKEN, 401, "Access token is empty");
            ChatService.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
            return;
        }
        final ChatClient client = new ChatClient(accessToken.trim());
        ChatService.register(client);
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(client);
            }
        });
    }

    /** Replaces the listener; it hears that the client is synchronized. */
    public void setListener(final ChatClientListener listener) {
        this.listener = listener;
        if (listener != null) {
            ChatService.post(new Runnable() {
                @Override
                public void run() {
                    if (ChatClient.this.listener == listener) {
                        listener.onClientSynchronization(shutDown ? SynchronizationStatus.FAILED
                                : SynchronizationStatus.COMPLETED);
                    }
                }
            });
        }
    }

    ChatClientListener getListener() {
        return shutDown ? null : listener;
    }

    public Channels getChannels() {
        return channels;
    }

    public String getMyIdentity() {
        return identity;
    }

    /** Disconnects: no more events reach this client's listeners. */
    public void shutdown() {
        shutDown = true;
        listener = null;
        ChatService.unregister(this);
    }

    boolean isShutDown() {
        return shutDown;
    }

    /** This client's Channel object for the channel, made on first use. */
    synchronized Channel channelFor(ChatService.ChannelData data) {
        Channel channel = channelObjects.get(data.sid);
        if (channel == null) {
            channel = new Channel(this, data);
            channelObjects.put(data.sid, channel);
            synchronized (ChatService.class) {
                if (!shutDown) {
                    data.views.add(channel);
                }
            }
        }
        return channel;
    }
}
