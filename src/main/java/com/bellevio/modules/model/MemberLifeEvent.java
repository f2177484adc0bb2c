/*
 * Records one life event on a member's coverage, with the event's type, date, coverage level, cost
 * breakups and covered members.
 */
package com.bellevio.modules.model;

import com.bellevio.model.ProviderCostBreakup;
import com.bellevio.model.SubscriptionFundingContribution;
import com.bellevio.modules.tasks.data.User;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("serial")
public class MemberLifeEvent implements Serializable {
    public Long coverageId;
    public Long organizationId;

    public Long subscriptionId;
    public long planId;

    public Long memberId;
    public String episode;
    public String eventType;
    public String event;
    public String eventDate;
    public String coverageLevel;

    /**
     * Breakups and contributions appear both as JSON text and as lists; nothing in this class
     * keeps the two forms in step.
     */
    public String providerBreakupsJSON;
    public String fundingContributionsJSON;

    public List<ProviderCostBreakup> providerBreakups;
    public List<SubscriptionFundingContribution> fundingContributions;

    /**
     * Left null, while coveredMembers starts as an empty set.
     */
    public Set<Long> coveredMemberIds;
    public Set<User> coveredMembers = new HashSet<>();

}
