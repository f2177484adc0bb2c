// Stand-in for the Twilio Chat Android SDK's ChannelDescriptor: a channel as listed, before it is opened.
package com.twilio.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * What a channel list says about one channel, as it was when the list was taken.
 */
public class ChannelDescriptor {

    private final String sid;
    private final String friendlyName;
    private final String attributes;
    private final Date dateUpdated;

    ChannelDescriptor(ChatService.ChannelData data) {
        synchronized (ChatService.class) {
            this.sid = data.sid;
            this.friendlyName = data.friendlyName;
            this.attributes = data.attributes.toString();
            this.dateUpdated = data.dateUpdated;
        }
    }

    public String getSid() {
        return sid;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public Date getDateUpdated() {
        return dateUpdated;
    }

    public JSONObject getAttributes() {
        try {
            return new JSONObject(attributes);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
