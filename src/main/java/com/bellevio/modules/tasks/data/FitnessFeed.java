/*
 * One recording of fitness markers for a member at a given date and time.
 */
package com.bellevio.modules.tasks.data;

import java.io.Serializable;
import java.util.List;

public class FitnessFeed implements Serializable {
    public Long memberId;
    public List<FitnessMarker> markers;
    public String recordingDateTime;
}
