// Stand-in for the Twilio Chat Android SDK's Channel: one conversation as a client sees it.
package com.twilio.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A channel of the in-memory service seen by one client: its status is that client's membership.
 */
public class Channel {

    /** The client user's place in the channel. */
    public enum ChannelStatus {
        JOINED, INVITED, NOT_PARTICIPATING
    }

    /** Public channels are listed to everyone; private ones only to their members. */
    public enum ChannelType {
        PUBLIC, PRIVATE
    }

    /** What changed in an onChannelUpdated callback. */
    public enum UpdateReason {
        LAST_MESSAGE
    }

    final ChatClient client;
    final ChatService.ChannelData data;
    private final List<ChannelListener> listeners = new ArrayList<ChannelListener>();
    private final Messages messages;
    private final Members members;

    Channel(ChatClient client, ChatService.ChannelData data) {
        this.client = client;
        this.data = data;
        this.messages = new Messages(this);
        this.members = new Members(this);
    }

    public String getSid() {
        return data.sid;
    }

    public String getFriendlyName() {
        return data.friendlyName;
    }

    public ChannelStatus getStatus() {
        return data.isMember(client.getMyIdentity()) ? ChannelStatus.JOINED : ChannelStatus.NOT_PARTICIPATING;
    }

    public Date getDateUpdatedAsDate() {
        return data.dateUpdated;
    }

    /** A copy of the channel's attributes. */
    public JSONObject getAttributes() {
        try {
            return new JSONObject(data.attributes.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public Messages getMessages() {
        return messages;
    }

    public Members getMembers() {
        return members;
    }

    /** Makes the client user a member. Public channels only, or private ones it may see. */
    public void join(final StatusListener listener) {
        final ErrorInfo error = client.isShutDown()
                ? new ErrorInfo(ErrorInfo.CLIENT_SHUT_DOWN, 400, "Chat client is shut down") : null;
        if (error == null) {
            ChatService.addMember(data, client.getMyIdentity());
        }
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onSuccess();
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    public void addListener(ChannelListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ChannelListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    void dispatchMessageAdded(Message message) {
        List<ChannelListener> current;
        synchronized (listeners) {
            current = new ArrayList<ChannelListener>(listeners);
        }
        for (ChannelListener listener : current) {
            listener.onMessageAdded(message);
        }
    }
}
