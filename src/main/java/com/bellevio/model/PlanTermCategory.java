/*
 * Groups the plan terms of one category into PlanTermGroups, one per term name, and each group
 * splits its terms further by network type. The list constructor takes its priority from the first
 * term and builds the groups, while the other constructor sets name and priority only. Like
 * PlanTerm, categories are equal by case-insensitive name and ordered by ascending priority.
 */
package com.bellevio.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class PlanTermCategory implements Comparable {
    public List<PlanTermGroup> termGroups;
    public String name;
    public int     priority      = 0;

    public PlanTermCategory(String category, Integer priority) {
        this.name = category;
        this.priority = priority;
    }

    public PlanTermCategory(String category, List<PlanTerm> terms) {
        this.name = category;
        // With a null or empty list, priority stays 0 and termGroups stays null.
        if(CollectionUtils.isNotEmpty(terms)) {
            // Taken from the first term as given, not from the lowest priority in the list.
            this.priority = terms.get(0).priority;
            setTermGroupsByNetworkType(terms);
        }
    }

    private void setTermGroupsByNetworkType(List<PlanTerm> terms) {

        List<PlanTermGroup> termGroups = new ArrayList<>();
        HashMap<String, List<PlanTerm>> termsMap  = new HashMap<>();

        for (PlanTerm term: terms) {

            List<PlanTerm> linkedTerms = new ArrayList<>(terms.size());
            // Keys are exact names, so "Copay" and "copay" form separate groups even though
            // PlanTerm.equals treats them as equal.
            if (termsMap.containsKey(term.name)) {
                linkedTerms = termsMap.get(term.name);
            }

            linkedTerms.add(term);
            // Sorting after each add keeps the term with the smallest priority first, and that
            // first term supplies the group priority below.
            Collections.sort(linkedTerms);
            termsMap.put(term.name, linkedTerms);
        }

        // HashMap iteration has no set order, so termGroups come out unordered; callers must sort
        // them if order matters.
        for (String termName: termsMap.keySet()) {

            List<PlanTerm> linkedTerms = termsMap.get(termName);
            PlanTermGroup termGroup = new PlanTermGroup(termName, linkedTerms.get(0).priority, linkedTerms);
            termGroups.add(termGroup);
        }

        this.termGroups =  termGroups;
    }

    @Override
    public boolean equals(Object termCategory) {
        return this.name.equalsIgnoreCase(((PlanTermCategory) termCategory).name);
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (int i = 0; i < this.name.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(this.name.charAt(i)));
        }
        return hash;
    }

    @Override
    public int compareTo(@NonNull Object Obj) {
        // Orders categories by ascending priority
        PlanTermCategory termCategory = (PlanTermCategory) Obj;
        return this.priority - termCategory.priority;
    }

}
