/*
 * Describes a tracker that is initialized with a quantity service and a radio environment, and
 * then creates target estimates and updates them from rejected and pending sample iterators, a
 * history and a problem provider.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.positioning.target.TargetObjectInfo;

import java.util.HashMap;
import java.util.Iterator;

public interface PositionTracker {
    /**
     * A shared instance built around a null delegate.
     */
    public static final PositionTracker EMPTY = new DelegatingModelHandler(
            null);

    public void initialize(QuantityService qs, RadioEnvironment env);

    public PositioningProblemProvider getSnapshot();

    public TargetEstimate createTarget(TargetObjectInfo info);

    public void updateTarget(TargetEstimate estimate, Iterator rejected,
            Iterator pending, SampleHistory history,
            PositioningProblemProvider provider);

    void loadSettings(HashMap map);
}
