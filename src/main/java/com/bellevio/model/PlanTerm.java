/*
 * Serializable plan term with its category, contracts, dated status, network type and cost
 * structures; its identity is its case-insensitive name and its ordering is its priority.
 */
package com.bellevio.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlanTerm implements Serializable, Comparable {
    private static final long serialVersionUID = 6145558190079714472L;
    public long id;
    public String name;
    public String description;
    public String category;
    public List<Long> includedCategoryIds;
    public String proration;
    public List<Long> contractIds = new ArrayList<>();
    public Long groupId;
    public String status;
    public String startDate;
    public String endDate;
    public List<TermStructure> structures = new ArrayList<>();
    public String networkType;
    public Integer priority;

    @Override
    public boolean equals(Object term) {
        // Terms whose names differ only in case are equal whatever their network type or priority,
        // e.g. "Copay" and "COPAY".
        return this.name.equalsIgnoreCase(((PlanTerm) term).name);
    }

    @Override
    public int hashCode() {
        // Case-folded per character, consistent with equalsIgnoreCase in equals.
        int h = 0;
        for (int i = 0; i < this.name.length(); i++) {
            // For "Ab" or "aB": h = 97, then 31 * 97 + 98 = 3105, so names equal under equals hash
            // alike.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.name.charAt(i)));
        }
        return h;
    }

    @Override
    public int compareTo(@NonNull Object Obj) {
        // Orders terms by ascending priority
        PlanTerm term = (PlanTerm) Obj;
        // The difference gives the sign: priority 1 against 3 yields -2, so the first sorts
        // earlier.
        return this.priority - term.priority;
    }

}
