/*
 * One named group of plan terms, split into lists by network type, each list sorted by ascending
 * term priority.
 */
package com.bellevio.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class PlanTermGroup {
    public String name;
    public String description;
    public int     priority;
    public HashMap<String, List<PlanTerm>> networkTypeGroups = new HashMap<>();

    public PlanTermGroup(String name, Integer priority, List<PlanTerm> terms) {
        this.name = name;
        this.priority = priority;
        if(CollectionUtils.isNotEmpty(terms)) {
            // The description comes from the first term passed in.
            this.description = terms.get(0).description;

            for (PlanTerm term: terms) {
                List<PlanTerm> linkedTerms = new ArrayList<>(terms.size());
                // A null networkType is a valid HashMap key, so terms without one share a single
                // list.
                if (networkTypeGroups.containsKey(term.networkType)) {
                    linkedTerms = networkTypeGroups.get(term.networkType);
                }
                linkedTerms.add(term);
                Collections.sort(linkedTerms);
                networkTypeGroups.put(term.networkType, linkedTerms);
            }
        }

    }
}
