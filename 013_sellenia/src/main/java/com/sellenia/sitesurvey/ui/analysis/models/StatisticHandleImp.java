package com.sellenia.sitesurvey.ui.analysis.models;

import com.sellenia.sitesurvey.ui.analysis.models.ScanningAnalysisProvider.StatisticHandle;

/**
 * A statistics node's handle: its label and the object it stands for (a survey, a track, a scanning unit name).
 */
class StatisticHandleImp<T> implements StatisticHandle {

    private final String name;
    private final T obj;

    StatisticHandleImp(String name, T obj) {
        this.name = name;
        this.obj = obj;
    }

    public T getObj() {
        return obj;
    }

    @Override
    public String toString() {
        return name;
    }
}
