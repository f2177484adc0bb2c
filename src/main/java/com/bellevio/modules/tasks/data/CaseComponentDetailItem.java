/*
 * Carries one detail item of a case as a wide, flat record: fields for medications such as dose,
 * route and refills, billing splits, referrals, diagnoses, documents and biomarker readings sit
 * side by side in one class. Jackson skips unknown keys, and Gson uses the SerializedName keys
 * where given.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CaseComponentDetailItem implements Serializable {
	@SerializedName("name")
	public String name;
	
	@SerializedName("description")
	public String description;
	
	public String details;
	
	@SerializedName("startDate")
	public String startDate;
	
	@SerializedName("endDate")
	public String endDate;
	
	public String stoppedDate;
	
	/**
	 * duration and metaId are primitives and read as 0 when absent, while id, caseId and
	 * specialistId are wrappers that stay null.
	 */
	public long duration;
	
	@SerializedName("status")
	public String status;
	
	@SerializedName("amount")
	public Double amount;
	@SerializedName("netBill")
	public Double netBill;
	@SerializedName("comment")
	public String comment;
	
	public String relatedDiagnosisName;
	
	/**
	 * documentId is an array of Long, so a JSON list of ids maps to it, while documentName holds a
	 * single name.
	 */
	@SerializedName("documentId")
	public Long[] documentId;
	
	@SerializedName("documentName")
	public String documentName;
	
	@SerializedName("metaId")
	public long metaId;
	
	@SerializedName("productName")
	public String productName;
	
	@SerializedName("molecule")
	public String molecule;
	
	@SerializedName("caseId")
	public Long caseId;
	
	@SerializedName("id")
	public Long id;
	
	/**
	 * Fields without SerializedName take their JSON key from the field name exactly as spelled,
	 * including availabiltyDate below.
	 */
	public Long specialistId;
	public Double quantity;
	public Double dose;
	public Double dispense;
	public Integer refills;
	@SerializedName("frequency")
	public String frequency;
	public String referredTo;
	public String relatedDx;
	public Integer rewardPoints;
	
	@SerializedName("dosageForm")
	public String dosageForm;
	@SerializedName("shortDescription")
	public String shortDescription;
	@SerializedName("unit")
	public String unit;
	@SerializedName("route")
	public String route;
	@SerializedName("risk")
	public String risk;
	@SerializedName("code")
	public String code;
	/**
	 * These Boolean wrappers give three states: true, false, or null when the key is missing.
	 */
	@SerializedName("terminal")
	public Boolean terminal;
	@SerializedName("acute")
	public Boolean acute;
	@SerializedName("categoryOption")
	public Integer categoryOption;
	
	public Long patientId;
	@SerializedName("billPaidByPatient")
	public Double billPaidByPatient;
	@SerializedName("billPaidByMP")
	public Double billPaidByMP;
	public String availabiltyDate;
	public String referralDate;
	public List<Biomarkers> biomarkers;
	
	public Double totalSponsorContribution;
	public Double totalMemberContribution;
	public String specialities;
	
	public String context;
	public String category;
	public String itemType;
	public String criticality;
	public List<Document> documents;
	public String itemCategory;
	public String issueDate;
	public String units;
	public String reaction;
	
	
}
