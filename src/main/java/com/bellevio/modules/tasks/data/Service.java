/*
 * Describes an offered service as a plain serializable record: its cost, duration, vendor,
 * locations, images and open-to-appointment, order or quote flags. With no @SerializedName here,
 * the field names themselves are the JSON keys.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Service implements Serializable {
	private static final long serialVersionUID = 480089719380055912L;
	public String wpName;
	public String wpCode;
	public long id;
	public int wpDuration;
	/**
	 * Primitive costs read 0 when the key is absent, whereas the boxed wpMRP, wpUnits, wpLeadTime
	 * and distance stay null, so null means "not given" only for those.
	 */
	public double wpCostPerHour = 0;
	public boolean wpIsOmniPresent;
	public String wpProjectName;
	public String serviceDefinitionName;
	public long wpServiceDefinitionId;
	public String wpSetting;
	public long wpVendorId;
	public String wpOverview;
	public List<String> wpSubType;
	public Double wpMRP;
	public double wpFixedCost = 0;
	public String wpServicePaymentType;
	public String wpStatus;
	public boolean wpIsDefault;
	public int wpNumberOfAppointments;
	public ArrayList<Long> wpImageIds;
	
	public Integer wpUnits;
	
	/**
	 * wpVendorUserId is a long while vendorUserId further down is a String; nothing here keeps the
	 * two in step.
	 */
	public long wpVendorUserId;
	public Set<Long> wpLocationIds;
	
	public Double wpLeadTime;
	public String vendorName;
	public String vendorUserId;

	public List<ColumnConverter> columns;
	public String htmlTemplate;
	public List<Location> vendorLocations;
	
	public Double distance;
	public String metaDataInstance;
	public String createdDate;
	public Set<Long> vendorImageIds;
	public boolean wpOpenToAppointment;
	public boolean wpOpenToOrder;
	public boolean wpOpenToQuote;
}
