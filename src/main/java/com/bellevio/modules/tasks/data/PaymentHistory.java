/*
 * Records one wallet transaction: its amount, reserve, available and total balances, the user,
 * vendor, plan, service and schedule ids it relates to, and category and status labels.
 */
package com.bellevio.modules.tasks.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentHistory implements Serializable {
  public Long id;
  public Long organizationId;
  public Long userId;
  public Long vendorId;
  public String resource;
  public Double transactionAmount;
  public String orderId;
  /**
   * Gson fills txnDate from the JSON key createdDate; under Jackson, which ignores SerializedName,
   * the key would be txnDate.
   */
  @SerializedName("createdDate")
  public String txnDate;
  public Long planId;
  public Long carePlanId;
  public Long serviceId;
  public Long paymentModelId;
  public Long scheduleId;
  public Long paymentScheduleReportId;
  public Long paymentScheduleReportSummaryId;
  public Long fundingScheduleReportSummaryId;
  public Long fundingScheduleReportId;
  public String description;
  public String walletAccount;
  public Double reserveBalance;
  public Double availableBalance;
  public Double totalBalance;
  public String cardType;
  public String familyId;
  public String claimIdentifier;
  public Long contributionId;
  public String transactionCategory;
  /**
   * GLType and GLName keep their upper-case prefix as the JSON key, since both libraries map
   * public fields by their exact name.
   */
  public String GLType;
  public String GLName;
  public Long appointmentId;
  public Long walletId;
  public String transactionStatus;
  public String typeOfTransaction;
  public Long serviceBillingId;
  public String chargeCategory;
  public Long incentiveProgramGoalId;
  public String userName;
  public String vendorName;
  public String serviceName;
  public String specialistName;
}
