// Stand-in for the Twilio Chat Android SDK's Channels: finding, listing and creating channels.
package com.twilio.chat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One client's access to the service's channels.
 */
public class Channels {

    /** Items per page of getUserChannelsList. */
    static final int PAGE_SIZE = 50;

    private final ChatClient client;

    Channels(ChatClient client) {
        this.client = client;
    }

    /** The channels the user is a member of, a page at a time, on the main thread. */
    public void getUserChannelsList(final CallbackListener<Paginator<ChannelDescriptor>> listener) {
        final List<ChannelDescriptor> all = new ArrayList<ChannelDescriptor>();
        for (ChatService.ChannelData data : ChatService.channelsOf(client.getMyIdentity())) {
            all.add(new ChannelDescriptor(data));
        }
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new Paginator<ChannelDescriptor>(all, 0, PAGE_SIZE));
            }
        });
    }

    /** The channels the user is a member of, as Channel objects, right away. */
    public List<Channel> getSubscribedChannels() {
        List<Channel> result = new ArrayList<Channel>();
        if (client.isShutDown()) {
            return result;
        }
        for (ChatService.ChannelData data : ChatService.channelsOf(client.getMyIdentity())) {
            result.add(client.channelFor(data));
        }
        return result;
    }

    /**
     * The channel with this sid or unique name. A private channel is found only by its members.
     */
    public void getChannel(String sidOrUniqueName, final CallbackListener<Channel> listener) {
        ChatService.ChannelData data = ChatService.find(sidOrUniqueName);
        if (data != null && data.type == Channel.ChannelType.PRIVATE && !data.isMember(client.getMyIdentity())) {
            data = null;
        }
        final Channel channel = data == null ? null : client.channelFor(data);
        final ErrorInfo error = new ErrorInfo(ErrorInfo.CHANNEL_NOT_FOUND, 404,
                "Channel not found: " + sidOrUniqueName);
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                if (channel != null) {
                    listener.onSuccess(channel);
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    public ChannelBuilder channelBuilder() {
        return new ChannelBuilder();
    }

    /** Describes a new channel; build() creates it with no members (the creator then joins). */
    public class ChannelBuilder {
        private String friendlyName;
        private String uniqueName;
        private Channel.ChannelType type = Channel.ChannelType.PUBLIC;
        private JSONObject attributes;

        ChannelBuilder() {
        }

        public ChannelBuilder withFriendlyName(String friendlyName) {
            this.friendlyName = friendlyName;
            return this;
        }

        public ChannelBuilder withUniqueName(String uniqueName) {
            this.uniqueName = uniqueName;
            return this;
        }

        public ChannelBuilder withType(Channel.ChannelType type) {
            this.type = type;
            return this;
        }

        public ChannelBuilder withAttributes(JSONObject attributes) {
            this.attributes = attributes;
            return this;
        }

        /** Fails when the unique name is taken. */
        public void build(final CallbackListener<Channel> listener) {
            ChatService.ChannelData data = ChatService.create(client.getMyIdentity(), friendlyName,
                    uniqueName, type, attributes);
            final Channel channel = data == null ? null : client.channelFor(data);
            final ErrorInfo error = new ErrorInfo(ErrorInfo.CHANNEL_UNIQUE_NAME_TAKEN, 409,
                    "Channel with unique name " + uniqueName + " already exists");
            ChatService.post(new Runnable() {
                @Override
                public void run() {
                    if (channel != null) {
                        listener.onSuccess(channel);
                    } else {
                        listener.onError(error);
                    }
                }
            });
        }
    }
}
