/*
 * Plain serializable record of one timeline event. WPActivityItemView reads these fields by
 * reflection, so each field name also works as a <name> placeholder in message templates.
 */
package com.bellevio.modules.activities;

import java.io.Serializable;

/**
 * Class used to get activity from bellevio.
 * 
 */
public class Events implements Serializable{
	private static final long serialVersionUID = -8060780476005214730L;
	public String eventTopic;

	public String eventType;
	public String attributes;
	public Long memberId;
	public String memberName;
	public String messageChannel;
	public String messagePriority;
	public String groupDate;
	public String publishedTime;
	public String subject;
	public String filters;
	public String reminderDateTime;
	public String imageIds;
	
}
