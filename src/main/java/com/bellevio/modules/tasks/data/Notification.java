/*
 * Carries one notification message: campaign and message ids, event details, subject and body,
 * channel and priority, time and location context, call-to-action texts and targets, a source
 * notification, a reminder time and a goal id.
 */
package com.bellevio.modules.tasks.data;

import java.io.Serializable;

public class Notification implements Serializable {
    private static final long serialVersionUID = -8060780476005214730L;

    public String id;
    public Long campaignId;
    public Long messageId;
    public String template;

    public String event;
    public String eventType;
    public String eventStage;
    /**
     * imageIds holds one Long value, not a collection.
     */
    public Long imageIds;
    public String body;
    public String filtersData;
    public String attributesData;
    public String messagePriority;
    public String channel;
    public String subject;
    public String locationContext;
    public String timeContext;
    public String publishedTime;

    public String ctaText;
    public String ctaUrl;
    public String notInterestedCtaText;
    public String notInterestedCtaUrl;

    public String sourceNotificationId;
    public Long sourceMessageId;

    public String reminderDateTime;

    public String ctaTarget;
    public String ctaModule;
    public String ctaModuleIdentifier;
    public Long goalId;

}
