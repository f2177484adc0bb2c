/*
 * Carries a response's status code and message, audit fields, and any errors as a list of WPError
 * entries.
 */
package com.bellevio.model;

import java.util.List;

public class WPResponse {
    public Long id;
    public String responseStatus;
    public String responseStatusCode;
    public String responseStatusMessage;
    public String createdDate;
    public String lastModifiedDate;
    public String createdByName;
    public Long modifiedBy;
    public Long createdBy;
    public List<WPError> errors;
}
