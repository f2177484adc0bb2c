/*
 * Serializable health account record: name, wallet account and Wallet object, provider and type,
 * date range and status, first pre-tax holding date, and reimbursement and sharing flags.
 */
package com.bellevio.model;

import com.bellevio.modules.tasks.data.Wallet;

import java.io.Serializable;

public class HealthAccount implements Serializable {
    public String       name;
    public String       description;
    public String       resource;
    public Long         groupId;
    public String       walletAccount;
    public String       startDate;
    public String       endDate;
    public String       status;
    public Wallet       wallet;
    /**
     * Primitive, so an unset wallet id reads 0, not null.
     */
    public long         walletId;
    public String       provider;
    public String       type;
    public String       firstPreTaxHoldingDate;
    /**
     * These two flags are Boolean objects, so null means no value was given.
     */
    public Boolean      isReimbursable;
    public Boolean      isSharingAllowed;
    private static final long serialVersionUID = -319873489832414407L;
}
