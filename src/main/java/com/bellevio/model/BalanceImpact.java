/*
 * Serializable description of one balance impact: its ledger and charge classification, the wallet
 * account it touches, and an amount and limit kept as strings.
 */
package com.bellevio.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class BalanceImpact implements Serializable {
    private static final long serialVersionUID = 4064125940033175621L;
    public String       name;
    public String       description;
    public String       GLName;
    public String       GLType;
    public String       chargeCategory;
    public String       chargeType;
    public String       resource;
    public String walletAccount;
    public String amount;
    public String limit;
    /**
     * Both sets start empty and, being sets, hold each structure id or variable name once.
     */
    public Set<Long> structureIds = new HashSet<>();
    public Set<String> expressionVariables = new HashSet<>();
    public Long groupId;
    public long id;
}
