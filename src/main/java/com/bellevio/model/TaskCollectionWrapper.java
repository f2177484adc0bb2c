/*
 * Wraps a list of tasks with a count; the list starts empty rather than null, while taskCount may
 * be null.
 */
package com.bellevio.model;

import com.bellevio.modules.tasks.data.Tasks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskCollectionWrapper implements Serializable {
    private static final long serialVersionUID = 1468937543860927415L;
    public Long taskCount;
    public List<Tasks> taskConverterList = new ArrayList<>();
}
