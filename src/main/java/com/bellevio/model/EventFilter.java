package com.bellevio.model;

import java.io.Serializable;

/**
 * One name/value filter sent with a Pub/Sub event, e.g. ("PLAN_ID", "42").
 */
public class EventFilter implements Serializable {
    private static final long serialVersionUID = 4113379254802374107L;

    public String name;
    public String value;

    public EventFilter(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
