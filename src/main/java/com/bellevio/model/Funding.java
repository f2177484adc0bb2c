/*
 * Jackson-mapped funding source described by name, type, frequency, group id and a URL; unknown
 * JSON properties are ignored.
 */
package com.bellevio.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Funding  implements Serializable {
    public String description;
    public String url;
    public String frequency;
    public Long groupId;
    public String name;
    public String type;

}
