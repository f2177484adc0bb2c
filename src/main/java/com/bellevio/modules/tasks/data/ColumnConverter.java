/*
 * Pairs a single key with a list of string values, serializable as one unit.
 */
package com.bellevio.modules.tasks.data;

import java.io.Serializable;
import java.util.List;

public class ColumnConverter implements Serializable {

    private static final long serialVersionUID = -972496424042754749L;
    public String key;
    public List<String> values;

}
