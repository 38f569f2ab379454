package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.heatmap.options.datarate.DataRateMode;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.survey.model.map.Map;

import java.util.Iterator;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableObjectValue;

/**
 * Decides whether data rate heatmaps default to MEASURED or SIMULATED for the active map. The mode
 * becomes MEASURED as soon as any survey on that map has an association with a known receive data
 * rate.
 */
public class SiteSurveyDomainAutomaticDataRateModeController {

    private final SiteSurveyDomain domain;
    private final ActiveMapSelection activeMapSelection;

    final ObjectProperty<DataRateMode> automaticDataRateModeProperty =
            new SimpleObjectProperty<>(DataRateMode.SIMULATED);

    public SiteSurveyDomainAutomaticDataRateModeController(SiteSurveyDomain domain,
            ActiveMapSelection activeMapSelection) {
        this.domain = domain;
        this.activeMapSelection = activeMapSelection;
        // A map change can flip the mode either way, so every selection update triggers a full
        // rescan.
        activeMapSelection.addSelectionUpdateListener(() -> revalidate());
        domain.getSurveyRepository()
                .addListener(new SiteSurveyDomainAutomaticDataRateModeController$1(this, activeMapSelection));
        revalidate();
    }

    void revalidate() {
        Map activeMap = activeMapSelection.getSelectedObject();
        // With no map selected there are no surveys to inspect, so the mode falls back to
        // SIMULATED.
        if (activeMap.isNull()) {
            automaticDataRateModeProperty.set(DataRateMode.SIMULATED);
            return;
        }
        Iterator<Survey> surveys = domain.getSurveyRepository()
                .findAll(new SiteSurveyDomainAutomaticDataRateModeController$2(this, activeMap));
        while (surveys.hasNext()) {
            Survey survey = surveys.next();
            Iterator<AssociationInterval> i = survey.getRecording().associationIntervalIterator();
            while (i.hasNext()) {
                AssociationInterval interval = i.next();
                if (interval.getAssociation().getRxDataRate().isKnown()) {
                    automaticDataRateModeProperty.set(DataRateMode.MEASURED);
                    return;
                }
            }
        }
        // Reached when no survey on the map has a known rate, including when the map has no
        // surveys.
        automaticDataRateModeProperty.set(DataRateMode.SIMULATED);
    }

    public ObservableObjectValue<DataRateMode> automaticDataRateModeProperty() {
        return automaticDataRateModeProperty;
    }
}
