/*
 * Gives access to a PositioningProblem and to a QualityIndicatorSnapshot, which callers can read
 * and replace.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.estimate.PositioningProblem;
import com.sellenia.positioning.system.QualityIndicatorSnapshot;

public interface PositioningSnapshotHolder {
	   
    public abstract PositioningProblem getProblem();
    public abstract QualityIndicatorSnapshot getSnapshot();
    public abstract void setSnapshot(QualityIndicatorSnapshot snapshot);
}
