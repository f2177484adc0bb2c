package com.bellevio.modules.benefits;

/**
 * Per-party contribution totals. Defaults are Monthly, zero amount and not configured.
 */
class ContributionDetail {
    public String frequency = "Monthly";
    public Double totalAmount = 0.0;
    public boolean isConfigured = false;

    /*
    * For specifying 'Number of Premium Payment' for a payroll deduction
    * */
    public Integer numberOfPremiumPayment;

}
