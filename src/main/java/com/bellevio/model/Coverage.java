/*
 * Serializable coverage result for one member plan and one service: the service and units, network
 * type, any error code, and provider and patient amounts as totals, as group totals and as per-key
 * AmountDetail breakups.
 */
package com.bellevio.model;

import com.bellevio.modules.tasks.data.Service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Coverage  implements Serializable {
    private static final long serialVersionUID = -2207721305945081880L;
    public long  memberId;
    public long   patientPlanId;
    public long serviceId;
    public String serviceCode;
    public long  organizationId;
    public long  providerId;
    public Service service;
    public String networkType;
    public double units;
    public Long id;
    public String name;
    public String errorCode;
    public String errorDescription;
    /**
     * The four maps start empty, and the two primitive totals below read 0 until set.
     */
    public Map<String, Double> groupedTotalProviderAmount = new HashMap<>();
    public Map<String, Double> groupedTotalPatientAmount = new HashMap<>();
    public Map<String, AmountDetail> providerAmountBreakup = new HashMap<>();
    public Map<String, AmountDetail> patientAmountBreakup = new HashMap<>();
    public PriceBreakUp patientAmountBreakupStructure;
    public double  totalProviderAmount;
    public double  totalPatientAmount;
}
