// Stand-in for the Twilio Chat Android SDK's ChannelListener: events of one channel.
package com.twilio.chat;

/**
 * Added to a Channel with addListener; told on the main thread about the channel's new messages,
 * whoever sent them.
 */
public interface ChannelListener {

    void onMessageAdded(Message message);
}
