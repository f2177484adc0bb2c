/*
 * Describes one error in a response, with its code, type, field and message.
 */
package com.bellevio.model;

public class WPError {

    public int errorCode;
    public String errorType;
    public String fieldName;
    public String description;
    public String message;
}
