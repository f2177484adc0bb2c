package com.bellevio.modules.model;

/**
 * Package-private. It has no equals or hashCode, so a HashSet of these compares entries by
 * identity.
 */
class EmployeeProvidedContribution {

	public Long contributionId;
	public double amount;
}
