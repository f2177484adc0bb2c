/*
 * Wraps a list of payment history entries, which starts empty rather than null.
 */
package com.bellevio.model;

import com.bellevio.modules.tasks.data.PaymentHistory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionCollectionWrapper implements Serializable {
    /**
     * Uses the same serialVersionUID value as TaskCollectionWrapper.
     */
    private static final long serialVersionUID = 1468937543860927415L;
    public List<PaymentHistory> items = new ArrayList<>();
}
