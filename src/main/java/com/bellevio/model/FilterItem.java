/*
 * Serializable name and value pair with a StatusEnum status, built through its single
 * three-argument constructor.
 */
package com.bellevio.model;

import java.io.Serializable;

public class FilterItem implements Serializable {

    public String      name;
    public String      value;
    public StatusEnum  status;

    public FilterItem(String name, String value, StatusEnum status) {
        this.status = status;
        this.name = name;
        this.value = value;
    }
}
