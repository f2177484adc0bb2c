/*
 * Serializable running aggregate for one member transaction: named fee, payment, cost-share,
 * stop-loss, gainsharing and quality amounts, cumulative individual and family accumulators, the
 * ids tying it to member, plan, provider and service, and the ceilings for deductibles,
 * out-of-pocket and stop-loss.
 */
package com.bellevio.model;

import java.io.Serializable;

public class DataAggregation implements Serializable {
     private static final long serialVersionUID = -1497293260939669544L;
     /**
      * Every Double amount in this block starts at 0.00 instead of null, so sums and displays work
      * before any value is recorded.
      */
     public Double Service_Fee = 0.00;
     public Double Maximum_Purchase_Amount = 0.00;
     public Double Maximum_Purchase_Amount_Post_Deductible = 0.00;
     public Double Reward_Points = 0.00;
     public Double Maximum_PreTrigger_Payment = 0.00;
     public Double Maximum_Post_Trigger_Payment = 0.00;
     public Double Member_Deductible = 0.00;
     public Double Member_Copay = 0.00;
     public Double Member_Coinsurance = 0.00;
     public Double Member_Contribution = 0.00;
     public Double Member_Out_of_Pocket = 0.00;
     public Double Sponsor_Contribution = 0.00;
     public Double Specific_Stop_Loss = 0.00;
     public Double Aggregate_Stop_Loss = 0.00;
     public Double NPRA_Gainsharing = 0.00;
     public Double NPRA_Quality_Impact = 0.00;
     public Double ICS_Gainsharing = 0.00;
     public Double ICS_Quality_Impact = 0.00;
     public Double cumulativeAmount = 0.00;
     public Double amountOverIndividualStopLoss = 0.00;
     public Double individualDeductible = 0.00;
     public Double individualOutOfPocket = 0.00;
     public Double familyDeductible = 0.00;
     public Double familyOutOfPocket = 0.00;
     public Double familyCumulativeAmount = 0.00;
     public Double familyAmountOverIndividualStopLoss = 0.00;
     /**
      * The ids, name, status, type and notes have no default and stay null until filled.
      */
     public Long memberId;
     public String memberName;
     public Long subscriptionId;
     public Long organizationId;
     public Long planId;
     public Long carePlanId;
     public Long transactionId;
     public Long providerId;
     public String transactionStatus;
     public String transactionType;
     public Long serviceId;
     public Long serviceBillingId;
     public String notes;
     /**
      * The maximums are primitive doubles, so they can never be null; a zero limit reads the same
      * as one never set.
      */
     public double specificStopLossMax = 0.00;
     public double aggregateStopLossMax = 0.00;
     public double individualDeductibleMax = 0.00;
     public double individualOutOfPocketMax = 0.00;
     public double familyDeductibleMax = 0.00;
     public double familyOutOfPocketMax = 0.00;
}
