// Stand-in for the Twilio Chat Android SDK's Message: one message of a channel.
package com.twilio.chat;

import java.util.Date;

/**
 * A message as the in-memory service keeps it; it never changes once sent.
 */
public class Message {

    /** What to send: built with Message.options().withBody(text). */
    public static class Options {
        String body;

        Options() {
        }

        public Options withBody(String body) {
            this.body = body;
            return this;
        }
    }

    private final String sid;
    private final String author;
    private final String body;
    private final long index;
    private final Date dateCreated;

    Message(String sid, String author, String body, long index, Date dateCreated) {
        this.sid = sid;
        this.author = author;
        this.body = body;
        this.index = index;
        this.dateCreated = dateCreated;
    }

    public static Options options() {
        return new Options();
    }

    public String getSid() {
        return sid;
    }

    /** Identity of the sender. */
    public String getAuthor() {
        return author;
    }

    public String getMessageBody() {
        return body;
    }

    public long getMessageIndex() {
        return index;
    }

    public Date getDateCreatedAsDate() {
        return dateCreated;
    }
}
