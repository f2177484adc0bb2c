// Stand-in for the Twilio Programmable Chat service itself: channels, members and messages kept in memory, process-wide.
package com.twilio.chat;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The one chat service of the process. Every ChatClient (one per identity that logged in) talks
 * to it; results and events reach listeners through the main thread's queue, as the SDK delivers
 * them, never during the call that caused them.
 */
final class ChatService {

    /** Channels by sid, in the order they were created. */
    private static final Map<String, ChannelData> channels = new LinkedHashMap<String, ChannelData>();

    /** Clients not yet shut down. */
    private static final List<ChatClient> clients = new ArrayList<ChatClient>();

    private static Handler mainHandler;

    private ChatService() {
    }

    /** Runs the callback later on the main thread. */
    static synchronized void post(Runnable callback) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(callback);
    }

    static String newSid(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    static synchronized void register(ChatClient client) {
        clients.add(client);
    }

    static synchronized void unregister(ChatClient client) {
        clients.remove(client);
        for (ChannelData data : channels.values()) {
            for (int i = data.views.size() - 1; i >= 0; i--) {
                if (data.views.get(i).client == client) {
                    data.views.remove(i);
                }
            }
        }
    }

    /** The channel with this sid, else the one with this unique name, else null. */
    static synchronized ChannelData find(String sidOrUniqueName) {
        if (sidOrUniqueName == null) {
            return null;
        }
        ChannelData data = channels.get(sidOrUniqueName);
        if (data != null) {
            return data;
        }
        for (ChannelData candidate : channels.values()) {
            if (sidOrUniqueName.equals(candidate.uniqueName)) {
                return candidate;
            }
        }
        return null;
    }

    /** Creates a channel with no members, or returns null when the unique name is taken. */
    static synchronized ChannelData create(String createdBy, String friendlyName, String uniqueName,
                                           Channel.ChannelType type, JSONObject attributes) {
        if (uniqueName != null && find(uniqueName) != null) {
            return null;
        }
        JSONObject copy = new JSONObject();
        if (attributes != null) {
            try {
                copy = new JSONObject(attributes.toString());
            } catch (JSONException e) {
                copy = new JSONObject();
            }
        }
        ChannelData data = new ChannelData(newSid("CH"), createdBy, friendlyName, uniqueName, type, copy);
        channels.put(data.sid, data);
        return data;
    }

    /** Channels the identity is a member of. */
    static synchronized List<ChannelData> channelsOf(String identity) {
        List<ChannelData> result = new ArrayList<ChannelData>();
        for (ChannelData data : channels.values()) {
            if (data.members.contains(identity)) {
                result.add(data);
            }
        }
        return result;
    }

    /** Makes the identity a member; its clients hear onChannelJoined. False if already one. */
    static boolean addMember(final ChannelData data, String identity) {
        final List<ChatClient> told;
        synchronized (ChatService.class) {
            if (!data.members.add(identity)) {
                return false;
            }
            data.dateUpdated = new Date();
            told = clientsOf(identity);
        }
        for (final ChatClient client : told) {
            post(new Runnable() {
                @Override
                public void run() {
                    ChatClientListener listener = client.getListener();
                    if (listener != null) {
                        listener.onChannelJoined(client.channelFor(data));
                    }
                }
            });
        }
        return true;
    }

    /**
     * Appends a message. The channel's listeners hear onMessageAdded; the members' clients hear
     * onChannelUpdated, and those of members other than the author onNewMessageNotification.
     */
    static Message addMessage(final ChannelData data, final String author, String body) {
        final Message message;
        final List<ChatClient> told = new ArrayList<ChatClient>();
        synchronized (ChatService.class) {
            message = new Message(newSid("IM"), author, body, data.messages.size(), new Date());
            data.messages.add(message);
            data.dateUpdated = message.getDateCreatedAsDate();
            for (String member : data.members) {
                told.addAll(clientsOf(member));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                List<Channel> views;
                synchronized (ChatService.class) {
                    views = new ArrayList<Channel>(data.views);
                }
                for (Channel view : views) {
                    view.dispatchMessageAdded(message);
                }
                for (ChatClient client : told) {
                    ChatClientListener listener = client.getListener();
                    if (listener == null) {
                        continue;
                    }
                    listener.onChannelUpdated(client.channelFor(data), Channel.UpdateReason.LAST_MESSAGE);
                    if (!author.equals(client.getMyIdentity())) {
                        listener.onNewMessageNotification(data.sid, message.getSid(), message.getMessageIndex());
                    }
                }
            }
        });
        return message;
    }

    private static List<ChatClient> clientsOf(String identity) {
        List<ChatClient> result = new ArrayList<ChatClient>();
        for (ChatClient client : clients) {
            if (identity.equals(client.getMyIdentity())) {
                result.add(client);
            }
        }
        return result;
    }

    /** One channel as the service keeps it; clients see it through Channel objects. */
    static final class ChannelData {
        final String sid;
        final String createdBy;
        final String friendlyName;
        final String uniqueName;
        final Channel.ChannelType type;
        final JSONObject attributes;
        final Date dateCreated = new Date();
        Date dateUpdated = dateCreated;
        final Set<String> members = new LinkedHashSet<String>();
        final List<Message> messages = new ArrayList<Message>();
        /** The Channel objects clients made for this channel, to reach their listeners. */
        final List<Channel> views = new ArrayList<Channel>();

        ChannelData(String sid, String createdBy, String friendlyName, String uniqueName,
                    Channel.ChannelType type, JSONObject attributes) {
            this.sid = sid;
            this.createdBy = createdBy;
            this.friendlyName = friendlyName;
            this.uniqueName = uniqueName;
            this.type = type;
            this.attributes = attributes;
        }

        boolean isMember(String identity) {
            synchronized (ChatService.class) {
                return members.contains(identity);
            }
        }
    }
}
