/*
 * Describes a reason with its severity, synonyms, episode, diagnosis and service-setting links and
 * speciality mappings; the constructor sets only id and name, so every other field starts null.
 */
package com.bellevio.model;

import java.util.List;
import java.util.Set;

public class Reason {
	public Long id;
	public String name;
	public String severity;
	public String description;
	public Boolean displayToMembers;
	public Set<String> concernCategories;
	public Set<String> episodeCodes;
	public Set<String> episodes;
	public Set<String> diagnosisCodes;
	public List<String> synonyms;
	public Set<String> serviceSettings;
	public String demography;
	public Set<Long> imageIds;
	public Set<Long> serviceDefinitionIds;
	public List<ReasonSpecialityMap> specialities;

	public Reason(Long reasonId, String reasonName) {
		this.id = reasonId;
		this.name = reasonName;
	}
}
