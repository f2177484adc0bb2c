// Stand-in for the Twilio Chat Android SDK's Messages: reading and sending a channel's messages.
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one channel, readable and writable by its members.
 */
public class Messages {

    private final Channel channel;

    Messages(Channel channel) {
        this.channel = channel;
    }

    /** Up to count of the newest messages, oldest first. */
    public void getLastMessages(int count, final CallbackListener<List<Message>> listener) {
        final ErrorInfo error = memberError();
        final List<Message> result = new ArrayList<Message>();
        if (error == null) {
            synchronized (ChatService.class) {
                List<Message> all = channel.data.messages;
                result.addAll(all.subList(Math.max(0, all.size() - Math.max(0, count)), all.size()));
            }
        }
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onSuccess(result);
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Sends a message as the client user, who must be a member. The channel's listeners then hear
     * onMessageAdded.
     */
    public void sendMessage(Message.Options options, final CallbackListener<Message> listener) {
        ErrorInfo failure = memberError();
        if (failure == null && (options == null || options.body == null)) {
            failure = new ErrorInfo(ErrorInfo.INVALID_ARGUMENT, 400, "Message has no body");
        }
        final ErrorInfo error = failure;
        final Message message = error == null
                ? ChatService.addMessage(channel.data, channel.client.getMyIdentity(), options.body) : null;
        ChatService.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onSuccess(message);
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    private ErrorInfo memberError() {
        if (channel.client.isShutDown()) {
            return new ErrorInfo(ErrorInfo.CLIENT_SHUT_DOWN, 400, "Chat client is shut down");
        }
        if (!channel.data.isMember(channel.client.getMyIdentity())) {
            return new ErrorInfo(ErrorInfo.NOT_A_MEMBER, 403, "User is not a member of the channel");
        }
        return null;
    }
}
