/*
 * Works out one signal strength value for each point of a slot and writes it into SignalValues.
 * With no channel selected, the network calculator supplies each value through the nth-strongest
 * access point selector. With a channel selected, each value is a channel-weighted average of the
 * scans at that point. Switch variables set the nth index, the channel and the selected access
 * points: they update the selector, invalidate the cache and tell the listener when the content
 * changes.
 */
package com.sellenia.engine;

import com.sellenia.math.series.Average;
import com.sellenia.modelservice.HighThroughputProperties;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.visualization.VisualizationContentChangedListener;
import com.sellenia.visualization.WLAN_BAND;

import java.util.Map;

/**
 * Visualization of signal strength values.
 */
public class SignalStrengthVisualization extends AbstractRangeEvaluator {

    /**
     * Same object as the configuration handed to the parent constructor.
     */
    protected SmoothedConfiguration2 signalModel;

    public SignalStrengthVisualization(SmoothedConfiguration2 jb2) {
        this("SignalStrength", jb2);
    }

    public SignalStrengthVisualization(String name, SmoothedConfiguration2 configuration) {
        super(name, configuration);
        signalModel = configuration;
    }

    /**
     * Adds the conversion function and the data rate settings to the parent's parameters;
     * computeAreas builds them once per run.
     */
    @Override
    protected EstimationSettings createParameters() {
        EstimationSettings p = super.createParameters();
        p.setConversionFunction(conversionFunction);
        p.setDataRateSettings(dataRateSettings);
        return p;
    }

    /**
     * Points whose value isInvalid rejects are skipped and not written into values.
     */
    @Override
    protected void computeAreas(long p0, SignalValues values) {

        taskMonitor.taskStarted(taskLock, "Calculating signal strength values", 100d);

        // Reset once per run, before any point is looked up.
        networkCalculator.reset();

        final SlotModel signals = currentSlotModel();
        final EstimationSettings p = createParameters();

        final short slot = slotResolver.getSlot(p0).getIndex();

        final int count = topology.getCount(slot);

        final QuantityIDSet selectedAps = quantityIdManager.getSelectedAccessPoints();

        for(int i=0; i<count; i++) {
            final MapObjectRef vpr = topology.getRef(slot, i);
            double v = Double.NaN;
            // A negative channel means no channel is selected, so the selector picks the nth
            // strongest access point; otherwise the scans at the point are averaged by channel
            // weight.
            if(signalsChannel < 0) {
                v =  networkCalculator.getSignalStrength(vpr.getId(), p , strongestApSelector);
            } else {
                v = averageSignalStrength(p.getMapping(), vpr, selectedAps, signals.get(vpr.getId()));
            }
            if(isInvalid(v)) {
                // don't show
            } else {
                storeValue(values, vpr, v);
                // Progress advances only for stored points.
                progressHelper.update(count, i);
            }
        }
    }

    /**
     * Subclasses can override this to change how a value is written; by default it goes under the
     * point's id.
     */
    protected void storeValue(SignalValues values, MapObjectRef vpr, double v) {
        values.setValue(vpr.getId(), v);
    }

    /**
     * The switch handlers cast this field to NthStrongestRoamingLogic, so it must stay of that
     * type.
     */
    protected CalculatorFactory strongestApSelector = new NthStrongestRoamingLogic();

    /**
     * Each passing scan value goes through SignalMetrics.toPower, is multiplied by the weight for
     * its channel distance, and is added to the average; toDbm converts the mean back. With
     * selected channel 6, a scan on channel 8 has distance 2 and weight 0.2714. Any distance past
     * the table's end gives weight 0. A zero-weight scan still adds a zero sample and pulls the
     * mean down.
     */
    protected double averageSignalStrength(QuantityProperties properties, MapObjectRef vpr,
                                          QuantityIDSet selectedAps,
                                          QuantityCalculator calculator) {
        Average average = new Average();
        for(int scansCount = 0; scansCount<calculator.size(); scansCount++) {
            ScanResultGroup scansAtTime = calculator.getGroup(scansCount);

            // A missing group abandons the whole point with NaN, while a null scan inside a group
            // is only skipped.
            if(scansAtTime == null) {
                return Double.NaN;   // skip this point
            }

            for(int scanCount = 0; scanCount<scansAtTime.size(); scanCount++) {
                ScanResult scan = scansAtTime.get(scanCount);
                if(scan==null) {
                    continue;
                }

                double value = 0.0d;
                
                int qid = scan.getQuantityId();
                
                
                HighThroughputProperties htp = null;
                
                WLAN_BAND scanBand = properties.getQuantityWlanBand(qid);
                int scanChannel = properties.getQuantityChannel(qid);
                // Extension channel data is read only for band N scans; for any other band htp
                // stays null and no bonded sample is added.
                if(scanBand == WLAN_BAND.N) {
                    htp = SignalMetrics.asHighThroughputProperties(properties.getAdditionalProperties(qid));
                }
                
                // A scan passes when no access points are selected (null set) or its id is
                // selected, and when its band and channel give a technology among wlanBands.
                if(
                        ( selectedAps==null )
                                ||
                                ( selectedAps.contains(qid)))
                    if ( SignalMetrics.getApplicableWlanTechnology(scanBand, wlanBands, scanChannel)!=null)
                {
                    // The channel used for weighting comes from the quantity service's WLAN
                    // support, not from the properties passed in.
                    QuantityProperties props = quantityService.getWlanSupport();
                    int theChannel = props.getQuantityChannel(qid);
                    int diff = Math.abs(signalsChannel - theChannel);
                    if(diff < channelWeights.length) {
                        value = channelWeights[diff];
                    } else {
                        value = 0d;
                    }
                    
                    double mwatts = SignalMetrics.toPower(scan.getValue());
                    
                    if(!Double.isNaN(mwatts)) {
                        average.update(mwatts*value);
                    }
                    
                    // if is high throughtput and channel bonding supported...
                    if ((htp != null) && htp.isChannelBondingSupported()) {
                        // The same reading is added a second time, weighted by the distance to the
                        // extension channel, so a bonded access point gives two samples. Extension
                        // channel numbers below 1 add nothing.
                        int lowerBondedChannelNumber = htp.getExtensionChannelNumber();
                        if (lowerBondedChannelNumber >= 1) {
                            diff = Math.abs(signalsChannel - lowerBondedChannelNumber);
                            if (diff < channelWeights.length) {
                                value = channelWeights[diff];
                            } else {
                                value = 0d;
                            }
                            
                            mwatts = SignalMetrics.toPower(scan.getValue());
                            if(!Double.isNaN(mwatts)) {
                                average.update(mwatts*value);
                            }
                        }
                    }
                }
            }
        }

        // NaN when no sample was added.
        if(average.getCount()>0) {
            return SignalMetrics.toDbm(average.getAverage());
        } else {
            return Double.NaN;
        }
    }

    @Override
    public void applyModules(Map mgr) {
        super.applyModules(mgr);
    }


    @Override
    public void applyPositioningSystemIndependentModules(Map mgr) {
        super.applyPositioningSystemIndependentModules(mgr);
    }


    /**
     * -1 means no channel is selected.
     */
    protected int signalsChannel = -1;




    /**
     * Returns right after the parent when switchVariables is null. Otherwise every switch name
     * ends with a cache invalidation, because the last step runs whatever the name.
     */
    @Override
    public void switchValueUpdated(
        String name,
        VisualizationContentChangedListener l) {

        super.switchValueUpdated(name, l);

        if(switchVariables==null) {
            return;
        }

        if(name.equals("nth_strongest_ap")) {
            // The stored value must be an Integer or the cast throws.
            int n = ((Integer)switchVariables.get("nth_strongest_ap")).intValue();
            if(n != nthStrongest) {
                if(l != null) {
                    l.visualizationContentChanged(this);
                }
            }
            // Unlike the channel case, the selector and nthStrongest are set even when the value
            // is unchanged; only the listener call depends on a change.
            nthStrongest = n;
            ((NthStrongestRoamingLogic)strongestApSelector).setNthIndex(n);
            invalidateCache();
        }

        if(name.equals("signalsAtChannel")) {
           int channel = ((Integer)switchVariables.get("signalsAtChannel")).intValue();
           if(channel != signalsChannel) {
               if(l != null) {
                   l.visualizationContentChanged(this);
               }
               // The channel and the selector's filter change only when the value differs.
               signalsChannel = channel;
               ((NthStrongestRoamingLogic)strongestApSelector).setChannelFilter(signalsChannel);
               invalidateCache();
           }
        }

        // Any selectedAccessPoints update is reported as a change; computeAreas reads the
        // selection afresh from quantityIdManager on every run.
        if(name.equals("selectedAccessPoints")) {
            if(l != null) {
                l.visualizationContentChanged(this);
            }
            invalidateCache();
        }

        invalidateCache();
    }

    /**
     * Default 1; set from the nth_strongest_ap switch.
     */
    protected int nthStrongest = 1;
    /**
     * Weight of a signal by its distance in channels from the selected channel.
     */
    protected double[] channelWeights = new double[] {
            1,0.7272,0.2714,0.0375,0.0054,0.0008,0.0002,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0
    };



}
