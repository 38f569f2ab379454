/*
 * Keeps an observable throughput mode that reads MEASURED when any survey on the active map has at
 * least one throughput session in its recording, and SIMULATED otherwise. revalidate performs a
 * full scan at construction and on each active map selection change. Survey additions and removals
 * are handled incrementally, and a rescan happens only when a removal could end MEASURED.
 */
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
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.commons.specification.Specification;

public class SiteSurveyDomainAutomaticThroughputModeController {

    private final SiteSurveyDomain domain;
    private final ActiveMapSelection activeMapSelection;

    /**
     * Starts as SIMULATED until the constructor's final revalidate call sets the actual value.
     */
    final ObjectProperty<ThroughputMode> automaticThroughputModeProperty =
            new SimpleObjectProperty<>(ThroughputMode.SIMULATED);

    public SiteSurveyDomainAutomaticThroughputModeController(SiteSurveyDomain domain,
            ActiveMapSelection activeMapSelection) {
        this.domain = domain;
        this.activeMapSelection = activeMapSelection;
        // Any change of the selected map reruns the full scan, because the set of relevant surveys
        // changes with it.
        activeMapSelection.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                revalidate();
            }
        });
        domain.getSurveyRepository()
                .addListener(new BaseRepositoryListener<Survey>() {
                    @Override
                    public void elementAdded(Survey survey) {
                        // Additions can only turn the mode to MEASURED, so once it is MEASURED
                        // they are ignored.
                        if (automaticThroughputModeProperty.get() == ThroughputMode.MEASURED) {
                            return;
                        }

                        Map activeMap = activeMapSelection.getSelectedObject();
                        if (!survey.isOnMap(activeMap)) {
                            return;
                        }

                        // Only the presence of a session counts: the iterator's first element is
                        // never read, so any survey on the active map with one or more sessions
                        // switches the mode.
                        Iterator<?> i = survey.getRecording().throughputSessionIterator();
                        if (i.hasNext()) {
                            automaticThroughputModeProperty.set(ThroughputMode.MEASURED);
                        }
                    }

                    @Override
                    public void elementRemoved(Survey survey) {
                        // Removals can only turn the mode to SIMULATED, so they are ignored while
                        // it already is.
                        if (automaticThroughputModeProperty.get() == ThroughputMode.SIMULATED) {
                            return;
                        }

                        Map activeMap = activeMapSelection.getSelectedObject();
                        if (!survey.isOnMap(activeMap)) {
                            return;
                        }

                        // The mode is recomputed only if the removed survey had sessions. Another
                        // survey on the map may still have sessions, so the full scan decides the
                        // result.
                        if (survey.getRecording().throughputSessionIterator().hasNext()) {
                            revalidate();
                        }
                    }
                });
        // Sets the starting mode once the listeners are in place.
        revalidate();
    }

    /**
     * Returns MEASURED at the first survey on the active map that has a throughput session, and
     * SIMULATED when none does or when the selected map reports isNull.
     */
    void revalidate() {
        Map activeMap = activeMapSelection.getSelectedObject();
        if (activeMap.isNull()) {
            automaticThroughputModeProperty.set(ThroughputMode.SIMULATED);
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
            Iterator<?> i = survey.getRecording().throughputSessionIterator();
            if (i.hasNext()) {
                automaticThroughputModeProperty.set(ThroughputMode.MEASURED);
                return;
            }
        }
        automaticThroughputModeProperty.set(ThroughputMode.SIMULATED);
    }

    /**
     * Exposes the mode as an ObservableObjectValue, so callers can listen to it but not set it
     * through this type.
     */
    public ObservableObjectValue<ThroughputMode> automaticThroughputModeProperty() {
        return automaticThroughputModeProperty;
    }
}
