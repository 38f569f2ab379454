/*
 * Collects signal statistics for surveys that have registered handlers. initialize must run first:
 * it builds per-particle tables mapping quantity id numbers to local slots, one cell per possible
 * quantity count, and a group marker. addSample and removeSample keep one SurveyRouteListener per
 * survey id and drop it when its last handler leaves. setMeasurementService then passes each
 * physical signal statistic to the listener for its survey.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.FuzzyDoubleLookup;
import com.sellenia.math.util.Marker;
import com.sellenia.modelservice.SignalStatistics;
import com.sellenia.modelservice.SurveyMeasurementService;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.QuantityService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class SignalStatisticsCollector implements SurveyModelHandler {

    private QuantityService quantityService;
    private HashMap routeListeners = new HashMap();

    SignalSourceRegistry signalStrengthSupport;
    private QuantityIdSource idSource;
    ValuedState [] cells;
    /**
     * quantityIds[i][j] is particle i's j-th id, quantityIndexes[i][n] is the slot holding id
     * number n or -1, and idCounts[i] counts the used slots.
     */
    QuantityID [][] quantityIds;
    short [][] quantityIndexes;
    int [] idCounts;
    ParticleStore particleStore;
    LayoutInput layout;
    SurveyModelService surveyModelService;
    private Marker marker;
    boolean enabled = true;
    boolean trainingData = false;
    FuzzyDoubleLookup lookup;

    @Override
    public void initialize(ParticleStore particleStore, LayoutInput layout, SurveyModelService surveyModelService, QuantityService quantityService, QuantityIdSource idSource) {
        this.particleStore = particleStore;
        this.layout = layout;
        this.quantityService = quantityService;
        this.signalStrengthSupport = quantityService.getSignalStrengthQuantitySupport();
        this.idSource = idSource;
        this.surveyModelService = surveyModelService;

        int maxIdCount = 0;
        this.quantityIds = new QuantityID[particleStore.getSize()][quantityService.getLocationDependentQuantityCount()];
        this.quantityIndexes = new short[particleStore.getSize()][quantityService.getLocationDependentQuantityCount()];
        this.idCounts = new int[particleStore.getSize()];

        this.lookup = new FuzzyDoubleLookup(quantityService.getLocationDependentQuantityCount());

        int size = particleStore.getSize();
        for (int i = 0; i < size; i++) {
            // Filled with -1 first, so id numbers the particle lacks map to no slot.
            Arrays.fill(quantityIndexes[i], (short)-1);
            QuantityID [] ids = idSource.getQuantityIds(i);
            idCounts[i] = ids.length;
            maxIdCount = Math.max(maxIdCount, ids.length);
            for (short j = 0; j < ids.length; j++) {
                quantityIds[i][j] = ids[j];
                // Id numbers must be below the location-dependent quantity count because they
                // index this row. For example, ids numbered 4 and 1 put slots 0 and 1 at those
                // positions.
                quantityIndexes[i][ids[j].getIdNumber()] = j;
            }
        }

        // One reusable cell per possible quantity count, from 0 up to the full count
        cells = new ValuedState[quantityService.getLocationDependentQuantityCount()+1];
        for (int i = 0; i < cells.length; i++) {
            // Cell i gets index and value arrays of length i, so cells[3] holds three shorts and
            // three floats.
            cells[i] = new ValuedState((short)-1, -1,-1, 1, new short[i], new float[i]);
        }

        marker = new Marker(quantityService.getQuantityGroupCount());
    }

    @Override
    public void addSample(long id, MapEventHandler handler) {
        // The listener is created on first use, so several handlers for one survey id share it.
        SurveyRouteListener listener = (SurveyRouteListener)routeListeners.get(id);
        if (listener == null) {
            listener = new SurveyRouteListener(this, id);
            routeListeners.put(id, listener);
        }
        listener.addListener(handler);
    }

    @Override
    public void removeSample(long id, MapEventHandler handler) {
        SurveyRouteListener listener = (SurveyRouteListener)routeListeners.get(id);
        if (listener != null) {
            listener.removeListener(handler);
            // An empty listener is dropped, so setMeasurementService stops routing that survey's
            // statistics.
            if (!listener.hasListeners()) {
                routeListeners.remove(id);
            }
        }
    }

    @Override
    public void setTestData(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setTrainingData(boolean trainingData) {
        this.trainingData = trainingData;
    }

    @Override
    public void setMeasurementService(SurveyMeasurementService measurementService) {
        // Narrows to the registered survey ids when the service offers a subset and otherwise uses
        // the full service. Statistics from unregistered surveys are skipped.
        final SurveyMeasurementService subset = measurementService.getSurveyMeasurementServiceSubset(routeListeners.keySet());
        final SurveyMeasurementService model = (subset != null) ? subset : measurementService;
        Iterator iterator = model.allPhysicalSignalSourceStatistics();
        long counter = 0;
        while (iterator.hasNext()) {
            final SignalStatistics statistics = (SignalStatistics)iterator.next();
            long surveyId = statistics.getSurveyId();
            SurveyRouteListener listener = (SurveyRouteListener)routeListeners.get(surveyId);
            if (listener != null) {
                listener.onSignalStatistics(statistics);
                counter++;
            }
        }
    }

    @Override
    public QuantityID quantityFor(int pool, int index) {
        return quantityIds[pool][index];
    }

    @Override
    public void addSampleItem(MapEventHandler listener) {
        // Removes the handler from every survey's listener. Listeners left empty stay in the map,
        // unlike in removeSample.
        Iterator iterator = routeListeners.values().iterator();
        while (iterator.hasNext()) {
            SurveyRouteListener l = (SurveyRouteListener)iterator.next();
            l.removeListener(listener);
        }
    }
}
