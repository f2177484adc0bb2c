/*
 * A single named fitness measurement with its unit, and its value kept as text.
 */
package com.bellevio.modules.tasks.data;

import java.io.Serializable;

public class FitnessMarker implements Serializable{
    public String name;
    public String unit;
    public String value;
}
