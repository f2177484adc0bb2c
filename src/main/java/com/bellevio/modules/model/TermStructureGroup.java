/*
 * Groups term structures under a settings value, a network type and a type.
 */
package com.bellevio.modules.model;

import com.bellevio.model.TermStructure;

import java.io.Serializable;
import java.util.List;

public class TermStructureGroup implements Serializable {
    public String settings;
    public String networkType;
    public String type;
    public List<TermStructure> structures;
}
