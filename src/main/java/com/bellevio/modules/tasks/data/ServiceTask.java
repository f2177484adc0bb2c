/*
 * Groups, for one case id, the task responses and one list of case component items per kind, from
 * biomarkers through reports, as a JSON-bound record.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ServiceTask {

	
	/**
	 * caseId is boxed, so an absent key leaves null rather than 0.
	 */
	public Long caseId;
	
	/**
	 * Every list starts empty, so a key missing from the JSON leaves an empty list rather than
	 * null; an explicit null in the JSON still replaces it with null, so code iterating these
	 * lists should allow for that.
	 */
	public List<TaskResponse> responses = new ArrayList<>();
	public List<CaseComponentDetailItem> biomarkers = new ArrayList<>();
	public List<CaseComponentDetailItem> dietPlans = new ArrayList<>();
	public List<CaseComponentDetailItem> exercisePlans = new ArrayList<>();
	public List<CaseComponentDetailItem> medications = new ArrayList<>();
	public List<CaseComponentDetailItem> labWorks = new ArrayList<>();
	public List<CaseComponentDetailItem> imageWorks = new ArrayList<>();
	public List<CaseComponentDetailItem> procedures = new ArrayList<>();
	public List<CaseComponentDetailItem> trainings = new ArrayList<>();
	public List<CaseComponentDetailItem> observations = new ArrayList<>();
	public List<CaseComponentDetailItem> diagnoses = new ArrayList<>();
	public List<CaseComponentDetailItem> assessments = new ArrayList<>();
	public List<CaseComponentDetailItem> referrals = new ArrayList<>();
	public List<CaseComponentDetailItem> expenses = new ArrayList<>();
	public List<CaseComponentDetailItem> billings = new ArrayList<>();
	public List<CaseComponentDetailItem> documents = new ArrayList<>();
	public List<CaseComponentDetailItem> allergies = new ArrayList<>();
	public List<CaseComponentDetailItem> vitals = new ArrayList<>();
	public List<CaseComponentDetailItem> reports = new ArrayList<>();
}
