package com.sellenia.sitesurvey.ui.througput;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The throughput measurements under the mouse on the map. Views follow the list; the hover
 * handling replaces its contents.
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
