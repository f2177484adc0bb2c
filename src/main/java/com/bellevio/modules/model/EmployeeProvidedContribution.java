package com.bellevio.modules.model;

import java.io.Serializable;

/**
 * Pairs a contribution id with an amount; visible only within this package.
 */
class EmployeeProvidedContribution implements Serializable {

	public Long contributionId;
	public double amount;
}
