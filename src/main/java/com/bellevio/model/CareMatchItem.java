/*
 * One selectable care-match entry: a label and value tagged with its group, plus optional links to
 * a reason, service definitions, a molecule or an episode.
 */
package com.bellevio.model;

import java.io.Serializable;
import java.util.List;

public class CareMatchItem  implements Serializable {
    public String  label;
    public String  value;
    public String episode;
    public Long reasonId;
    public List<Long> serviceDefinitionIds;
    public List<String> serviceDefinitionNames;
    public String  molecule;
    public CareMatchGroupEnum group;
    /**
     * Stays zero when no speciality is set.
     */
    public int specialityCode = 0;

    public CareMatchItem(){

    }

    /**
     * Sets only label, value and group; the other fields stay null or zero.
     */
    public CareMatchItem(String label, String value, CareMatchGroupEnum group) {
        this.label = label;
        this.value = value;
        this.group = group;
    }
}
