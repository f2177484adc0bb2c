package com.bellevio.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Holder for one Pub/Sub message. Setters return this, so calls can be chained. data and
 * publishTime are kept as strings and are never parsed here.
 */
public final class PubsubMessage implements Serializable {
  private static final long serialVersionUID = -5755731982466729535L;
  private Map<String, String> attributes;
  private String data;
  private String messageId;
  private String publishTime;

  /** Returns the attributes for this Pub/Sub message. */
  public Map<String, String> getAttributes() {
    return this.attributes;
  }

  /** Sets the attributes for this Pub/Sub message. */
  public PubsubMessage setAttributes(Map<String, String> attributes) {
    // Stores the caller's map reference itself, so later changes to that map show through this
    // message.
    this.attributes = attributes;
    return this;
  }

  /** Returns the message data field. */
  public String getData() {
    return this.data;
  }

  /** Sets the message data field. */
  public PubsubMessage setData(String data) {
    this.data = data;
    return this;
  }

  /** Returns the message ID. */
  public String getMessageId() {
    return this.messageId;
  }

  /** Sets the message ID. */
  public PubsubMessage setMessageId(String messageId) {
    this.messageId = messageId;
    return this;
  }

  /** Returns the time the message was published. */
  public String getPublishTime() {
    return this.publishTime;
  }

  /** Sets the time the message was published. */
  public PubsubMessage setPublishTime(String publishTime) {
    this.publishTime = publishTime;
    return this;
  }
}
