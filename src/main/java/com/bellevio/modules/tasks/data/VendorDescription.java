/*
 * Pairs a description type with its text; User and Vendor hold lists of these.
 */
package com.bellevio.modules.tasks.data;

import java.io.Serializable;

public class VendorDescription implements Serializable {

	public VendorDescriptionTypeEnum vendorDescriptionType;
    public String description;
}
