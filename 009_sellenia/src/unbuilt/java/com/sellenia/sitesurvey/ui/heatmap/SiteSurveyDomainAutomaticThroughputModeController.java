package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.heatmap.options.throughput.ThroughputMode;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.survey.model.map.Map;

import java.util.Iterator;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableObjectValue;

/**
 * Same scheme as the data rate controller. Here a map counts as measured when any survey on it has
 * at least one throughput session, whatever that session contains.
 */
public class SiteSurveyDomainAutomaticThroughputModeController {

    private final SiteSurveyDomain domain;
    private final ActiveMapSelection activeMapSelection;

    final ObjectProperty<ThroughputMode> automaticThroughputModeProperty =
            new SimpleObjectProperty<>(ThroughputMode.SIMULATED);

    public SiteSurveyDomainAutomaticThroughputModeController(SiteSurveyDomain domain,
            ActiveMapSelection activeMapSelection) {
        this.domain = domain;
        this.activeMapSelection = activeMapSelection;
        // The new map may differ in either direction, so every selection change rescans fully.
        activeMapSelection.addSelectionUpdateListener(new SiteSurveyDomainAutomaticThroughputModeController$1(this));
        domain.getSurveyRepository()
                .addListener(new SiteSurveyDomainAutomaticThroughputModeController$2(this, activeMapSelection));
        revalidate();
    }

    void revalidate() {
        Map activeMap = activeMapSelection.getSelectedObject();
        // No selected map means nothing measured, so the mode is SIMULATED.
        if (activeMap.isNull()) {
            automaticThroughputModeProperty.set(ThroughputMode.SIMULATED);
            return;
        }
        Iterator<Survey> surveys = domain.getSurveyRepository()
                .findAll(new SiteSurveyDomainAutomaticThroughputModeController$3(this, activeMap));
        while (surveys.hasNext()) {
            Survey survey = surveys.next();
            Iterator<?> i = survey.getRecording().throughputSessionIterator();
            // Only the presence of a session matters, so the first one found ends the scan.
            if (i.hasNext()) {
                automaticThroughputModeProperty.set(ThroughputMode.MEASURED);
                return;
            }
        }
        automaticThroughputModeProperty.set(ThroughputMode.SIMULATED);
    }

    public ObservableObjectValue<ThroughputMode> automaticThroughputModeProperty() {
        return automaticThroughputModeProperty;
    }
}
