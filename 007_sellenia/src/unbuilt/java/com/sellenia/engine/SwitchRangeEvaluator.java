package com.sellenia.engine;

import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.SwitchListener;

public abstract class SwitchRangeEvaluator extends AbstractDataVisualization implements SwitchListener {
    /**
     * Created with this during field initialisation, before subclass fields are set.
     * getRangeListener returns this same object on every call.
     */
    private PlanningDataBase rangeListener = new DataRateRangeListener(this);

    public SwitchRangeEvaluator(String description, ConfigurableBase configurable) {
        super(description, configurable, false);
    }
    @Override
    public GeneralRangeListener getRangeListener() {
        return rangeListener;
    }
}
