/*
 * Describes a term with its priority, measure, status, network type and settings, and the balance
 * impacts it applies.
 */
package com.bellevio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TermStructure implements Serializable{

    private static final long serialVersionUID = -1984064835999053766L;

	public long id;
	public String name;
	public String description;
	public String type;
	public Integer priority;
	public String measure;
	public String measuredBy;
	public Long groupId;
	/**
	 * Kept alongside balanceImpacts; only that list starts empty, while these ids start null.
	 */
	public List<Long> balanceImpactIds;
	public List<BalanceImpact> balanceImpacts = new ArrayList<>();
	public String status;
	public String networkType;
    public List<String> settings;
    public List<Long> termIds;
}
