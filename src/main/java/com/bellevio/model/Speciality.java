/*
 * Names a speciality with its numeric value, type and linked service definition ids.
 */
package com.bellevio.model;

import java.io.Serializable;
import java.util.Set;

public class Speciality implements Serializable{
    public String name;
    public int value;
    public String type;
    public Set<Long> serviceDefinitionIds;
}
