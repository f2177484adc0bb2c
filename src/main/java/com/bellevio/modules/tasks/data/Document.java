/*
 * Names a file attachment by its file id, display names, optional document ids and a comment.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Document implements Serializable {

	/**
	 * UID of the class
	 */
	public static final long serialVersionUID = -2542346279184244100L;
	
	@SerializedName("fileId")
	public long fileId;
	
	public String name;
	
	public Long[] documentId;
	
	public String comment;

	public String documentName;

	/**
	 * Jackson needs this no-argument constructor, since declaring the two-argument one removes
	 * Java's implicit default.
	 */
	public Document() {
	}

	public Document(String name, long fileId) {
		this.name = name;
		this.documentName = name;
		this.fileId = fileId;
	}
}
