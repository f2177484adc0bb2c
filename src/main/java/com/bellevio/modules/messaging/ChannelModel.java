package com.bellevio.modules.messaging;

import com.twilio.chat.Channel;
import com.twilio.chat.ChannelDescriptor;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One inbox row: a chat channel, either opened (Channel) or only listed (ChannelDescriptor).
 * The channel attribute "participants" maps each participant's chat identity (member id) to
 * that user's JSON; WPChatActivity writes it when it starts a conversation.
 */
public class ChannelModel {

    public static final String PARTICIPANTS = "participants";

    private Channel channel;

    private ChannelDescriptor channelDescriptor;

    public ChannelModel(Channel channel) {
        this.channel = channel;
    }

    public ChannelModel(ChannelDescriptor channelDescriptor) {
        this.channelDescriptor = channelDescriptor;
    }

    public String getSid() {
        return channel != null ? channel.getSid() : channelDescriptor.getSid();
    }

    public String getFriendlyName() {
        return channel != null ? channel.getFriendlyName() : channelDescriptor.getFriendlyName();
    }

    /**
     * Time of the last change (e.g. the last message); the epoch when unknown, so it sorts last.
     */
    public Date getDateUpdatedAsDate() {
        Date date = channel != null ? channel.getDateUpdatedAsDate() : channelDescriptor.getDateUpdated();
        return date != null ? date : new Date(0);
    }

    public JSONObject getAttributes() {
        JSONObject attributes = channel != null ? channel.getAttributes() : channelDescriptor.getAttributes();
        return attributes != null ? attributes : new JSONObject();
    }

    /**
     * Chat identity of the first participant other than myIdentity, or null.
     */
    public String getTargetIdentity(String myIdentity) {
        JSONObject participants = getAttributes().optJSONObject(PARTICIPANTS);
        if (participants == null) {
            return null;
        }
        Iterator<String> identities = participants.keys();
        while (identities.hasNext()) {
            String identity = identities.next();
            if (!identity.equals(myIdentity)) {
                return identity;
            }
        }
        return null;
    }

    /**
     * User JSON of the participant other than myIdentity, or null.
     */
    public String getTargetUserJSONStr(String myIdentity) {
        String identity = getTargetIdentity(myIdentity);
        if (identity == null) {
            return null;
        }
        JSONObject user = getAttributes().optJSONObject(PARTICIPANTS).optJSONObject(identity);
        return user != null ? user.toString() : null;
    }
}
