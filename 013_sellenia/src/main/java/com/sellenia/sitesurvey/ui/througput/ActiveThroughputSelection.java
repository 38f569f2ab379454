package com.sellenia.sitesurvey.ui.througput;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The survey throughputs under the mouse: the hover manager sets them, the throughput layer and
 * the throughput tooltip follow them.
 */
public class ActiveThroughputSelection {

    private final ObservableList<SurveyThroughput> activeThroughputs = FXCollections.observableArrayList();

    public ObservableList<SurveyThroughput> getActiveThroughputs() {
        return activeThroughputs;
    }

    public void setActiveThroughputs(List<SurveyThroughput> throughputs) {
        activeThroughputs.setAll(throughputs);
    }
}
