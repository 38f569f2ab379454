/*
 * Builds a per-pool table of predicted signal values, with all the work done in the constructor.
 * Channels from the path cost model give a frequency per band and channel. Radio and antenna
 * properties are indexed by physical source id. Each positioned source with a signal strength
 * quantity is registered with the SignalPredictor of its floor, and with those of up to two floors
 * above and two below. Each catalog pool then gets a QuantityHistogramBuilder from the predictions
 * at its point. Two numbering passes over these builders fix the width and height of the model.
 * The accessors then read the builders.
 */
package com.sellenia.tracking;

import com.sellenia.activity.InstantWorkerQueue;
import com.sellenia.activity.WorkerQueue;
import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.modelservice.SignalSourceService;
import com.sellenia.modelservice.util.ModelServiceInfo;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.visualization.WLAN_BAND;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/** Predicts the signal strengths of the signal sources and collects
 *  them per pool slot. */

public class RadioMapModel implements SurveyPositioningModel {



    boolean changed = false;


    private ParticleStore catalog;
    private QuantityService quantityService;
    private SignalSourceService signalSourceService;


    private WorkerQueue workerQueue;


    private MapGeometry mapGeometry;

    /** Looks up antenna patterns by antenna type id */
    protected ModelLoader modelLoader;

    public static final Logger radioLogger = Logger.getLogger("com.sellenia.radio");

    double defaultTransmitPower = 30.0;

    HashMap frequencyMap = new HashMap();

    public static FloorPoint sharedSignal = null;


    /** SignalPredictor mapped per floor point id */
    HashMap sourceModels = new HashMap();

    private QuantityHistogramBuilder[] groups;

    private int firstCount;
    private int secondCount;

    private EdgeProviderSource wallModel;




    LayoutInput areaModel;


    public RadioMapModel
            (ParticleStore catalog, LayoutInput areaModel,
             QuantityService quantityService,
             SignalSourceService signalSourceService,
             ModelServiceInfo modelServiceInfo,
             SingleTaskProgressListener listener,
             EdgeProviderSource wallModel,
             MapGeometry mapGeometry,
             ModelLoader modelLoader,
             PathCostModel pathCost,
             HashMap frequencyMap

            ) {


        this.catalog = catalog;
        this.quantityService = quantityService;


        this.signalSourceService = signalSourceService;
        this.wallModel = wallModel;

        this.mapGeometry = mapGeometry;
        this.modelLoader = modelLoader;
        this.areaModel = areaModel;


        workerQueue = new InstantWorkerQueue();


        // The listener is told when the work starts, then given progress once per pool, and told
        // when it completes after slot numbering.
        listener.taskStarted();


        this.frequencyMap = frequencyMap;


        // Maps each band to a map from channel number to the value the path cost model gives for
        // that channel. If two channels share a band and number, the later one wins.
        HashMap frequencyByBand = new HashMap();
        WlanChannel[] channels = pathCost.getChannels();



        for (int i = 0; i < channels.length; i++) {
            if (channels[i] != null) {

                WLAN_BAND band = channels[i].getBand();
                int channel = channels[i].getChannelNumber();

                // HashMap: channel -> frequency
                HashMap channelToFrequency = (HashMap) frequencyByBand.get(band);
                if (channelToFrequency == null) {
                    channelToFrequency = new HashMap();
                    frequencyByBand.put(band, channelToFrequency);
                }
                double frequency = pathCost.getCost(channels[i]);
                // The channel is boxed to Integer here and at the lookup below, so the keys match.
                channelToFrequency.put(channel, frequency);

            }
        }


        HashMap rpById = new HashMap();
        Iterator i = signalSourceService.allRadioProperties();
        while (i.hasNext()) {
            RadioProperties rp = (RadioProperties) i.next();
            // A later RadioProperties entry with the same source id replaces the earlier one.
            rpById.put(rp.getPhysicalSignalSourceId(), rp);
        }


        HashMap antennaPropertiesById = new HashMap();
        Iterator antennaPropertiesIterator = signalSourceService.allPhysicalSignalSourceAntennaProperties();
        while (antennaPropertiesIterator.hasNext()) {
            PhysicalSignalSourceAntennaProperties antennaProperties = (PhysicalSignalSourceAntennaProperties) antennaPropertiesIterator.next();
            antennaPropertiesById.put(antennaProperties.getPhysicalSignalSourceId(), antennaProperties);
        }


        i = signalSourceService.allPhysicalSignalSourcePositions();
        while (i.hasNext()) {
            PhysicalSignalSourcePosition plsp = (PhysicalSignalSourcePosition) i.next();

            QuantityID id = quantityService.getSignalStrengthQuantitySupport().getQuantityByPhysicalSignalSourceId(plsp.getPhysicalSignalSourceId());

            // Only sources that have a signal strength quantity get a prediction.
            if (id == null)
                continue;


            double pixelsPerMeter = modelServiceInfo.getMapPixelsPerMeter(plsp.getPosition().getMapId());

            RadioProperties rp = (RadioProperties) rpById.get(plsp.getPhysicalSignalSourceId());
            // A source without radio properties gets a default RadioProperties built with 0.25,
            // and a warning is logged.
            if (rp == null) {
                radioLogger.warn("No RadioProperties for pssid " + plsp + ", using default transmitpower " + 0.25);
                rp = new RadioProperties(plsp.getPhysicalSignalSourceId(), 0.25);
            }

            FloorPoint loc = mapGeometry.getFloorPoint(plsp.getPosition(), plsp.getHeight());
            SignalPredictor sp = getSourceModel(loc.getId());

            final PhysicalSignalSourceAntennaProperties antennaProperties = (PhysicalSignalSourceAntennaProperties) antennaPropertiesById.get(plsp.getPhysicalSignalSourceId());
            final DoubleCombiner antennaGain;

            // With antenna properties, the gain pattern comes from modelLoader by antenna type and
            // is oriented by elevation and a converted azimuth. For example, azimuth 0 gives 90,
            // 90 gives 0, and 180 gives 270. Without them, both the gain and the combiner fall
            // back to DoubleCombiner.DEFAULT.
            if (antennaProperties != null) {
                antennaGain = modelLoader.getMap(antennaProperties.getAntennaTypeId());
            } else {
                antennaGain = DoubleCombiner.DEFAULT;
            }

            final DoubleCombiner combiner;

            if (antennaProperties != null) {
                combiner = new OrientedGeometry(
                        antennaGain, antennaProperties.getElevation(), (360.0 - antennaProperties.getAzimuth() + 90.0) % 360.0);
            } else {
                combiner = DoubleCombiner.DEFAULT;
            }



            int channel = quantityService.getWlanSupport().getQuantityChannel(id.getIdNumber());
            WLAN_BAND band = quantityService.getWlanSupport().getQuantityWlanBand(id.getIdNumber());

            // 2445.0 is used when the band has no table or the channel is not in it.
            double frequency = 2445.0;

            HashMap channelTofrequency = (HashMap) frequencyByBand.get(band);

            if (channelTofrequency != null) {

                Double d = (Double) channelTofrequency.get(channel);



                if (d != null) {
                    frequency = d.doubleValue();
                }
            }

            sp.registerPrediction(id, loc, rp, combiner, frequency, pixelsPerMeter);

            // Same prediction for up to two neighbors in each direction
            long neighbor1 = mapGeometry.floorAbove(loc.getId());
            long neighbor2 = mapGeometry.floorBelow(loc.getId());

            if (neighbor1 >= 0) {
                sp = getSourceModel(neighbor1);
                sp.registerPrediction(id, loc, rp, combiner, frequency, pixelsPerMeter);

                neighbor1 = mapGeometry.floorAbove(neighbor1);
                if (neighbor1 >= 0) {
                    sp = getSourceModel(neighbor1);
                    sp.registerPrediction(id, loc, rp, combiner, frequency, pixelsPerMeter);
                }
            }

            if (neighbor2 >= 0) {
                sp = getSourceModel(neighbor2);
                sp.registerPrediction(id, loc, rp, combiner, frequency, pixelsPerMeter);

                neighbor2 = mapGeometry.floorBelow(neighbor2);
                if (neighbor2 >= 0) {
                    sp = getSourceModel(neighbor2);
                    sp.registerPrediction(id, loc, rp, combiner, frequency, pixelsPerMeter);
                }
            }
        }


        // One builder per pool, indexed the same way as the catalog.
        groups = new QuantityHistogramBuilder[catalog.getSize()];

        TreeMap groupPairsByQuantity = new TreeMap();
        // QuantityIDs with signal strength in group / Value

        int[] lookupTable = quantityService.getQuantityGroupLookupTable();

        for (int j = 0; j < groups.length; j++) {
            groupPairsByQuantity.clear();
            Pool p = catalog.getPool(j);


            // The pool point is placed at height 1.0, and its predictor is looked up but not
            // created. A pool on a floor with no registered source gets an empty quantity map.
            FloorPoint loc = mapGeometry.getFloorPoint(p.getPoint(), 1.0);
            SignalPredictor sp = (SignalPredictor) sourceModels.get(loc.getId());

            if (sp != null) {
                Iterator k = sp.predictions.entrySet().iterator();

                while (k.hasNext()) {
                    Map.Entry e = (Map.Entry) k.next();
                    QuantityID id = (QuantityID) e.getKey();
                    double value = sp.predictAt(id, loc, sourceModels);

                    // Values that are NaN or below -100 are left out; -100 itself is kept, and
                    // -100.5 is not.
                    if (Double.isNaN(value) || value < -100) continue;

                    groupPairsByQuantity.put(id, value);
                }
            }

            groups[j] =
                    new QuantityHistogramBuilder(this, j, groupPairsByQuantity, lookupTable);


            // Progress runs from 0 up to just under 100, for example 0, 25, 50 and 75 with four
            // pools.
            listener.taskProgress(100.0 * j / groups.length);

        }


        firstCount = 0;
        secondCount = 0;

        // All slots are cleared before either numbering pass starts.
        for (int j = 0; j < groups.length; j++)
            groups[j].matrix.clearSlots();

        for (int j = 0; j < groups.length; j++) {
            // Each pool gets the count so far and returns the updated count, so numbering runs on
            // across pools. The final value becomes the width.
            firstCount = groups[j].matrix.assignIndices(firstCount);
        }

        for (int j = 0; j < groups.length; j++) {
            // A second, separate numbering runs the same way after the first is complete, and its
            // total becomes the height.
            secondCount = groups[j].matrix.reindexFrom(secondCount);
        }

        listener.taskCompleted();
    }


    /** Get source model by id, create new if needed. */
    public SignalPredictor getSourceModel(long plspId) {
        // Creates a predictor for the id the first time it is asked for. When a wall model exists,
        // the predictor also gets the wall info provider and the polygon provider for that id.
        SignalPredictor model = (SignalPredictor) sourceModels.get(plspId);
        if (model == null) {

            if (wallModel != null)
                model = new SignalPredictor(this, plspId, mapGeometry, workerQueue, wallModel.getInfoProvider(),
                        wallModel.getPolygonProvider(plspId));
            else
                model = new SignalPredictor(this, plspId, mapGeometry, workerQueue);
            sourceModels.put(plspId, model);
        }
        return model;
    }


    @Override
    public QuantityID[] getQuantityIds(int slotIndex) {

        // The slot index is a pool index into the builders made by the constructor.
        return groups[slotIndex].quantities;
    }


    @Override
    public ParticleStore getModel() {
        return catalog;
    }


    /**
     * The rate, value and pair value are 1.0 for every slot.
     */
    @Override
    public double getRate(int slot) {
        return 1.0;
    }

    @Override
    public double getValue(int slot) {
        return 1.0;
    }


    @Override
    public double getPairValue(int slot, int here) {
        return 1.0;
    }


    @Override
    public QuantityService getQuantityService() {
        return quantityService;
    }

    @Override
    public int getHeight() {
        return secondCount;
    }

    @Override
    public int getWidth() {
        return firstCount;
    }


    @Override
    public SlotData getEntry(int index) {
        // Returns the slot matrix of the pool at that index, the same matrix numbered during
        // construction.
        return groups[index].matrix;
    }

}
