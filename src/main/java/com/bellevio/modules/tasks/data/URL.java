/*
 * Holds a link's type, location and display name; unknown JSON keys are skipped, and it can be
 * Java-serialized.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class URL implements Serializable {
	private static final long serialVersionUID = 7405147182685992216L;
	
	public String urlType;

	public String urlLocation;

	public String urlName;
}
