package com.sellenia.engine;

import com.sellenia.visualization.GeneralRangeListener;

/**
 * Base class for data visualization subsystems that provide a range listener.
 */
public abstract class RangeAwareSubsystem extends AbstractDataVisualization {


    /**
     * The listener is created once per instance, so getRangeListener always returns the same
     * object.
     */
    private PlanningDataBase rangeListener = new RangeListenerImpl(this);

    @Override
    public GeneralRangeListener getRangeListener() {
            return  rangeListener;
    }

    public RangeAwareSubsystem(String name, ConfigurableBase configurable) {
        // The third argument is always true for this class and its subclasses.
        super(name, configurable, true);
    }

}
