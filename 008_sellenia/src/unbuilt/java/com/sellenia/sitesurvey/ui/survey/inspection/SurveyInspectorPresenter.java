/*
 * Connects a survey inspection window to a SurveyInspector model. The presenter builds the view
 * around a ScanningDisplayModel, and once start() has run, inspector updates drive updateView
 * while the view's next, previous, time-selection and center events call back into the inspector
 * or move the map. The oldSurvey field caches the survey whose chart datasets are currently shown,
 * so datasets and the measurement list factory are rebuilt only when the selected survey changes.
 * A repository listener clears that cache when the cached survey is updated. Every listener is
 * registered in start(), so nothing reacts to the inspector or the view before it is called.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.measurement.ScanningDisplayModel;
import com.sellenia.sitesurvey.model.normalization.ConversionFunctionProvider;
import com.sellenia.sitesurvey.model.normalization.IdentityConversionFunctionProvider;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.ping.PingSessionTimeSeriesCollectionFactory;
import com.sellenia.sitesurvey.ui.ping.PingTimeSeriesCollection;
import com.sellenia.sitesurvey.ui.scanning.ComplementedMeasurementListFactory;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.awt.Frame;

public class SurveyInspectorPresenter {

    private final SurveyInspector surveyInspector;
    private SurveyInspectorView view;
    /**
     * Survey whose title, datasets and measurement list were last loaded into the view; null means
     * nothing is loaded or the loaded data must be rebuilt on the next update.
     */
    private Survey oldSurvey;
    private final MapCoordinateModel mapCoordinateModel;
    /**
     * The same factory instance is handed to the view's ScanningDisplayModel, so the reset and
     * clear calls in updateView change what that model works with.
     */
    private final ComplementedMeasurementListFactory measurementListFactory = new ComplementedMeasurementListFactory();

    public SurveyInspectorPresenter(Frame parent,
                                    SurveyInspector surveyInspector,
                                    ConversionFunctionProvider conversionFunctionProvider, 
                                    MapCoordinateModel mapCoordinateModel,
                                    SurveyRepository surveyRepository) {
        this.view = new SurveyInspectorView(parent, new ScanningDisplayModel(measurementListFactory, conversionFunctionProvider));
        this.surveyInspector = surveyInspector;
        this.mapCoordinateModel = mapCoordinateModel;
        // Any update to the cached survey, whatever the property name, drops the cache so the next
        // updateView treats the same survey as new and rebuilds its datasets; the listener itself
        // does not refresh the view.
        surveyRepository.addListener(new BaseRepositoryListener<Survey>() {
            public void elementUpdated(Survey updatedElement, String propertyName) {
                if (updatedElement.equals(oldSurvey)) {
                    oldSurvey = null;
                }
            }

        });
    }

    public void start() {
        surveyInspector.addActivationListener(new UpdateListener() {
            public void stateUpdated() {
                // An activation while no survey is selected leaves the window hidden.
                if (surveyInspector.selectedSurvey() == null) {
                    return;
                }
                view.show();
            }
        });
        surveyInspector.addUpdateListener(new UpdateListener() {
            public void stateUpdated() {
                updateView();
            }
        });
        view.addNextListener(new UpdateListener() {
            public void stateUpdated() {
                surveyInspector.inspectNextScanning();
            }

        });
        view.addPreviousListener(new UpdateListener() {
            public void stateUpdated() {
                surveyInspector.inspectPreviousScanning();
            }

        });
        view.addTimeSelectionListener(new TimeSelectionListener() {
            public void timeSelected(TimePoint selectedTime) {
                surveyInspector.inspect(selectedTime);
            }

        });
        view.addCenterListener(new UpdateListener() {
            public void stateUpdated() {
                // Centering uses the selected recording scanning's position, not selectedScanning,
                // and an unknown position leaves the map where it is.
                Position position = surveyInspector.selectedRecordingScanning().position();
                if (!position.isUnknown())
                    mapCoordinateModel.centerTo(position);
            }

        });
    }
    
    /**
     * Chooses among three cases. With no survey, it clears the title, datasets, cache and factory.
     * With a survey different from oldSurvey, it loads that survey's data. Otherwise it keeps the
     * loaded data. Example: selecting survey A rebuilds everything; stepping to the next scanning
     * in A then skips the rebuild and only refreshes buttons and the scanning.
     */
    private void updateView() {
        Scanning selectedScanning = surveyInspector.selectedScanning();
        Survey newSurvey = surveyInspector.selectedSurvey();
        if (newSurvey == null) {
            // No selection: the chart gets an empty ping collection and whatever
            // createSurveyDataset builds for a null survey.
            view.setSurveyTitle("");
            updateSurveyDataset();
            oldSurvey = null;
            measurementListFactory.clear();
        } else if (!newSurvey.equals(oldSurvey)) {
            view.setSurveyTitle(newSurvey.getName());
            updateSurveyDataset();
            oldSurvey = newSurvey;
            // The factory is reset only on a survey change, with every access point measurement of
            // the new survey.
            measurementListFactory.reset(newSurvey.findAllAccessPointMeasurements());
        }
        // Runs on every update, whether or not the survey changed, because navigation changes
        // which scanning is selected.
        view.setNextActionEnabled(surveyInspector.hasNextScanning());
        view.setPreviousActionEnabled(surveyInspector.hasPreviousScanning());
        view.setScanning(selectedScanning);
        // The time interval is skipped when no scanning is selected, but setScanning above still
        // receives the null.
        if (selectedScanning != null) {
            view.setSelectedScanningTimeInterval(selectedScanning.getTimeIterval());
        }
    }

    private void updateSurveyDataset() {
        view.setSurveyDataset(createSurveyDataset(), createPingSessionDataSet());
    }

    /**
     * Returns an empty collection when no survey is selected; otherwise builds it from the ping
     * session of the survey's recording.
     */
    private PingTimeSeriesCollection createPingSessionDataSet() {
        Survey selectedSurvey = surveyInspector.selectedSurvey();
        if (selectedSurvey == null) {
            return PingTimeSeriesCollection.createEmpty();
        }
        return PingSessionTimeSeriesCollectionFactory.timeSeriesCollectionFrom(surveyInspector.selectedSurvey().getRecording().getPingSession());
    }
    
    private ScanningTimeSeries createSurveyDataset() {
        Survey selectedSurvey = surveyInspector.selectedSurvey();
        SurveyDatasetFactory factory = new SurveyDatasetFactory(getConversionFunctionProvider());
        // The selected survey is passed to the factory as is, including null when no survey is
        // selected.
        return factory.create(selectedSurvey);
    }
    
    /**
     * Always returns a new identity provider, separate from the conversion provider given to the
     * constructor, which reaches only the view's display model.
     */
    private ConversionFunctionProvider getConversionFunctionProvider() {
        return new IdentityConversionFunctionProvider();
    }
}
