package com.bellevio.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The event carried, as a JSON string, in the data field of a PubsubMessage. Setters return this,
 * so calls can be chained.
 */
public final class PubSubMessageData implements Serializable {
  private static final long serialVersionUID = 7012945316725573044L;
  private String eventTopic;
  private String eventDateTime;
  private String eventDescription;
  private Long organizationId;
  private Map<String, String> attributes;
  private List<EventFilter> filters;

  /** Sets the event topic, e.g. "PLAN_ENROLLMENT". */
  public PubSubMessageData setEventTopic(String eventTopic) {
    this.eventTopic = eventTopic;
    return this;
  }

  /** Sets when the event happened, as "MM/dd/yyyy hh:mm a Z". */
  public PubSubMessageData setEventDateTime(String eventDateTime) {
    this.eventDateTime = eventDateTime;
    return this;
  }

  /** Sets the event description (kept under eventDescription). */
  public PubSubMessageData setEventDiscription(String eventDescription) {
    this.eventDescription = eventDescription;
    return this;
  }

  /** Sets the member's organization. */
  public PubSubMessageData setOrganizationId(Long organizationId) {
    this.organizationId = organizationId;
    return this;
  }

  /** Sets the event attributes; the caller's map itself is kept. */
  public PubSubMessageData setAttributes(Map<String, String> attributes) {
    this.attributes = attributes;
    return this;
  }

  /** Sets the event filters. */
  public PubSubMessageData setFilters(List<EventFilter> filters) {
    this.filters = filters;
    return this;
  }
}
