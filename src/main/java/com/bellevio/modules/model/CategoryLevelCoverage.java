/*
 * Holds one category's coverage result for a plan: the category and its root, the plan, the
 * matched CareMatchItem, the matching plan terms and term structures grouped under string keys.
 */
package com.bellevio.modules.model;

import com.bellevio.model.CareMatchItem;
import com.bellevio.model.PlanTerm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Java serialization of an instance also needs CareMatchItem, PlanTerm and TermStructureGroup to
 * be serializable, or writing fails with NotSerializableException.
 */
public class CategoryLevelCoverage implements Serializable {
    public Long categoryId;
    public HashMap<String, TermStructureGroup> groupedStructures;
    public CareMatchItem match;
    public String categoryName;
    public Long rootCategoryId;
    public String rootCategoryName;
    public Long planId;
    public String planName;
    public Stack<Long> categoryIds;
    public List<Long> serviceDefinitionIds = new ArrayList<>();
    public List<String> serviceDefinitionNames = new ArrayList<>();
    /**
     * Unlike the lists, this starts as null, so readers must check it before use.
     */
    public Set<String> settings = null;
    public String termCategory;
    public List<PlanTerm> matchingTerms = new ArrayList<>();
    public boolean isInNetworkCoverage = false;
    public String description = "";
}
