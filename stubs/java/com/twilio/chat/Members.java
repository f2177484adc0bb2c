// Stand-in for the Twilio Chat Android SDK's Members: who belongs to a channel.
package com.twilio.chat;

/**
 * The members of one channel.
 */
public class Members {

    private final Channel channel;

    Members(Channel channel) {
        this.channel = channel;
    }

    /**
     * Adds another user by identity (added users are members at once, no invitation). Only a
     * member may add others.
     */
    public void addByIdentity(String identity, final StatusListener listener) {
        final ErrorInfo error;
        if (!channel.data.isMember(channel.client.getMyIdentity())) {
            error = new ErrorInfo(ErrorInfo.NOT_A_MEMBER, 403, "User is not a member of the channel");
        } else if (identity == null || identity.trim().isEmpty()) {
            error = new ErrorInfo(ErrorInfo.INVALID_ARGUMENT, 400, "Identity is empty");
        } else {
            error = null;
            ChatService.addMember(channel.data, identity.trim());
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
}
