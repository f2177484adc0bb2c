/*
 * Serializable holder for one monetary amount together with the ledger, charge, resource, wallet
 * and term labels that classify it.
 */
package com.bellevio.model;

import java.io.Serializable;

public class AmountDetail implements Serializable {
    public double amount;
    public String glType;
    public String chargeCategory;
    public String chargeType;
    public String resource;
    public String walletAccountType;
    public String termType;
    public String glName;
}
