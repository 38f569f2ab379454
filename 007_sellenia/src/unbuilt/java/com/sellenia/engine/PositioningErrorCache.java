/*
 * Keeps, per slot id, the position hypotheses the accuracy cache produced for one timestamp.
 * setPositioningSystem must run first: it fetches the positioning model and topology modules and
 * creates one list per slot. setTimestamp then clears the lists of that time's slot points and
 * refills them from the error vectors of the map statistics selected by mapIndex. Each reset and
 * each system change notifies the registered listeners through NotifyClosure.
 */
package com.sellenia.engine;

import com.sellenia.positioning.analysis.ErrorVector;
import com.sellenia.positioning.analysis.PositioningAccuracyAnalysisCache;
import com.sellenia.positioning.analysis.PositioningAccuracyStatistics;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.positioning.system.PositioningSystem;
import com.sellenia.util.collections.ConcurrentlyModifiableCollection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class PositioningErrorCache implements EstimationSink {

    List[] slotLists;
    /**
     * Records each timestamp passed to setTimestamp; cleared on reset and on system changes.
     */
    HashSet processedTimes = new HashSet();
    protected SignalSourceIndex signalGrid;
    private RenderConfig topology;
    private ModelContext positioningModel;
    private ConcurrentlyModifiableCollection listeners = new ConcurrentlyModifiableCollection();
    private PositioningAccuracyAnalysisCache accuracyCache = null;
    /**
     * Index into the statistics array from getMapStatistics; set via setCount.
     */
    private int mapIndex = 0;
    private static int counter = 0;
    private final static Logger logger = Logger.getLogger("com.sellenia.analysis.cache");

    public PositioningErrorCache(PositioningAccuracyAnalysisCache accuracyCache) {
        this.accuracyCache = accuracyCache;
        // The accuracy cache holds a listener that wraps this instance.
        accuracyCache.addListener(new AccuracyCacheListener(this));
    }

    public void setCount(int slotId) {
        this.mapIndex = slotId;
    }

    /**
     *  Notification that the positioning system has changed.
     *
     * @param system
     */
    public void setPositioningSystem(PositioningSystem system) {
        // reset clears the previous system's lists before they are replaced; on the first call
        // slotLists is null and only the timestamps are cleared.
        reset();
        positioningModel = (ModelContext)system.getModule("PositioningModel");
        signalGrid = new SignalSourceIndex(positioningModel);
        topology = (RenderConfig)system.getModule("DiscreteTopology");
        // Ids from getPoint and getCorrectSlotID must stay below this slot count.
        slotLists = new List[topology.getSlotCount()];
        for (int i = 0; i < slotLists.length; i++) {
            slotLists[i] = new ArrayList();
        }
        processedTimes.clear();
        // Listeners are notified twice on a system change: once inside reset and once here.
        notifyListeners();
    }

    public void reset() {
        processedTimes.clear();
        // Null before the first setPositioningSystem, so a reset then only clears timestamps and
        // notifies.
        if (slotLists != null) {
            List[] lists =  slotLists;
            for (int j = 0; j < lists.length; j++) {
                List slotList =  lists[j];
                slotList.clear();
            }
        }
        notifyListeners();
    }

    /** Return a list of estimates.
     * Note that the list may contain a variable number of of estimations for
    * each slot.
     *
     * @param index slot index.
     * @return A list of estimations.
     */
    public List  getEstimates(int index) {
        // Returns the live list, so its content changes on the next setTimestamp or reset.
        return slotLists[index];
    }

    /**
     * Set the timestamp of the slot for which estimates are required.
     */
    public void setTimestamp(long when) {
        // The slot for the time comes from the signal grid, so setPositioningSystem must have run.
        short slotId = signalGrid.getSlot(when).getIndex();
        int count = 0;
        // Only lists of points in this time's slot are cleared; lists of other slots keep earlier
        // estimates.
        for (int i = 0, n = topology.getPointCount(slotId); i < n; i++) {
            MapObjectRef ref = topology.getPoint(slotId, i);
            List  slotList =  slotLists[ref.getId()];
            slotList.clear();
        }
        PositioningAccuracyStatistics[] statistics = accuracyCache.getMapStatistics(when);
        // Each error vector appends its hypothesis to the list of its correct slot id, so one id
        // can collect several estimates.
        for (Iterator it = statistics[mapIndex].errorVectorIterator(); it.hasNext();) {
            ErrorVector errorVector = (ErrorVector) it.next();
            slotLists[errorVector.getCorrectSlotID()].add(errorVector.getPositionHypothesis());
            count++;
        }
        processedTimes.add(when);
    }

    /**
     * A callback used by the calculator to notify listeners of completed activity.
     */
    public void setSource(ResultCallback listener) {
        // Adds listener to those notified on every reset and system change.
        listeners.add(listener);
    }

    /**
     * Notify clients of completed progress.
     */
    public void notifyListeners() {
        listeners.forEachElement(new NotifyClosure(this));
    }

    public void setQuantityIds(QuantityIDSet idSet) {
        // Changing the active quantities clears all lists and notifies listeners.
        accuracyCache.setActiveQuantities(idSet);
        reset();
    }

}
