/*
 * Keeps an observable data-rate mode that reads MEASURED when any survey on the active map
 * recorded an association whose receive data rate is known, and SIMULATED otherwise. A full scan
 * in revalidate runs at construction and again on every active map selection change. Survey
 * additions and removals are handled incrementally by a repository listener, which falls back to a
 * full scan only when a removal could take the mode back to SIMULATED.
 */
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
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.commons.specification.Specification;

public class SiteSurveyDomainAutomaticDataRateModeController {

    private final SiteSurveyDomain domain;
    private final ActiveMapSelection activeMapSelection;

    /**
     * Starts as SIMULATED; the constructor's closing revalidate call then sets the real starting
     * value.
     */
    final ObjectProperty<DataRateMode> automaticDataRateModeProperty =
            new SimpleObjectProperty<>(DataRateMode.SIMULATED);

    public SiteSurveyDomainAutomaticDataRateModeController(SiteSurveyDomain domain,
            ActiveMapSelection activeMapSelection) {
        this.domain = domain;
        this.activeMapSelection = activeMapSelection;
        // A selection change alters which surveys count, so it always reruns the full scan.
        activeMapSelection.addSelectionUpdateListener(() -> revalidate());
        domain.getSurveyRepository()
                .addListener(new BaseRepositoryListener<Survey>() {
                    @Override
                    public void elementAdded(Survey survey) {
                        // An added survey can only move the mode towards MEASURED, so nothing is
                        // left to do once it is already MEASURED.
                        if (automaticDataRateModeProperty.get() == DataRateMode.MEASURED) {
                            return;
                        }

                        Map activeMap = activeMapSelection.getSelectedObject();
                        // Surveys on other maps do not affect the mode for the active map.
                        if (!survey.isOnMap(activeMap)) {
                            return;
                        }

                        // One association interval with a known receive data rate is enough, so
                        // the loop stops at the first hit.
                        Iterator<AssociationInterval> i = survey.getRecording().associationIntervalIterator();
                        while (i.hasNext()) {
                            AssociationInterval interval = i.next();
                            if (interval.getAssociation().getRxDataRate().isKnown()) {
                                automaticDataRateModeProperty.set(DataRateMode.MEASURED);
                                return;
                            }
                        }
                    }

                    @Override
                    public void elementRemoved(Survey survey) {
                        // Removing a survey can only take the mode back to SIMULATED, so a
                        // SIMULATED mode is left alone.
                        if (automaticDataRateModeProperty.get() == DataRateMode.SIMULATED) {
                            return;
                        }

                        Map activeMap = activeMapSelection.getSelectedObject();
                        if (!survey.isOnMap(activeMap)) {
                            return;
                        }

                        // Only a removed survey that itself had a known rate could have been
                        // holding the mode at MEASURED. Other surveys on the map may still have
                        // known rates, so the full scan decides rather than setting SIMULATED
                        // directly. A removed survey with no known rate leaves the mode unchanged.
                        Iterator<AssociationInterval> i = survey.getRecording().associationIntervalIterator();
                        while (i.hasNext()) {
                            if (i.next().getAssociation().getRxDataRate().isKnown()) {
                                revalidate();
                                return;
                            }
                        }
                    }
                });
        // Runs after both listeners are registered, so the starting value reflects the repository
        // as it is at construction.
        revalidate();
    }

    /**
     * Walks every survey on the active map and each survey's association intervals, returning at
     * the first known receive data rate. For example, three surveys whose intervals all have
     * unknown rates end in SIMULATED. When the selected map reports isNull, no scan is done and
     * the mode is SIMULATED.
     */
    void revalidate() {
        Map activeMap = activeMapSelection.getSelectedObject();
        if (activeMap.isNull()) {
            automaticDataRateModeProperty.set(DataRateMode.SIMULATED);
            return;
        }
        Iterator<Survey> surveys = domain.getSurveyRepository()
                .findAll(new Specification<Survey>() {
                    @Override
                    public boolean matches(Survey survey) {
                        return survey.isOnMap(activeMap);
                    }
                });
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
        automaticDataRateModeProperty.set(DataRateMode.SIMULATED);
    }

    /**
     * Returned as an ObservableObjectValue, so callers can observe the mode through this type but
     * not set it.
     */
    public ObservableObjectValue<DataRateMode> automaticDataRateModeProperty() {
        return automaticDataRateModeProperty;
    }
}
