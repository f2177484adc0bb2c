/*
 * Lists description categories, each tied to a display string that getName returns.
 */
package com.bellevio.modules.tasks.data;

public enum VendorDescriptionTypeEnum {

	BASIC("Basic"),
	PASSION("Passion"),
	DIFFERENTIATOR("Differentiator"),
	TRAINING("Training"),
	SHORT_DESCRIPTION("ShortDescription"),
	SPECIALIZATION("Specialization"),
	EDUCATION("Education"),
	PROFESSIONAL_EXPERIENCE("ProfessionalExperience"),
	LANGUAGES("Languages"),
	REGISTRATION("Registration"),
	AWARDS_AND_RECOGNITIONS("AwardsAndRecognitions"),
	MEMBERSHIPS("Memberships"),
	QUALIFICATION("Qualification"),
	BUSINESS_DESCRIPTION("BusinessDescription"),
	
	DENTAL_EXAMINATION("DentalExmination"),
	REMARKS("Remarks"),
	FOOD_ALLERGIES("FoodAllergies"),
	DRUG_ALLERGIES("DrugAllergies"),
	AIRBORNE_ALLERGIES("AirborneAllergies"),
	HISTORICAL_MEDICATION_DATA("HistoricalMedicationData"),
	HISTORICAL_HOSPITALIZATION_DATA("HistoricalHospitalizationData"),
	BIOMARKER("Biomarker");
	
	/**
	 * Enum constructors are implicitly private; each constant passes its display string here.
	 */
	private VendorDescriptionTypeEnum(String name) {
		this.name = name;
	}
	
	private String name;

	/**
	 * The result can differ from name(): PROFESSIONAL_EXPERIENCE returns "ProfessionalExperience",
	 * while name() returns the constant identifier itself.
	 */
	public String getName() {
		return name;
	}
	
}
