/*
 * Computes per-location radio coverage metrics from the QuantityCalculator that a RadioSet holds
 * for each location: strongest access point, signal strength, access point count, calibration
 * quality, interference, signal-to-noise ratio, data rate and supported technology. Most metrics
 * first pick a serving source through a CalculatorFactory, either the built-in
 * NthStrongestRoamingLogic or the configured roamingLogic, and then work in dBm. Interference is
 * summed in linear power over the scan results listed as interference sources, each weighted by a
 * channel overlap table, and converted back to dBm. The signal-to-noise ratio subtracts that from
 * the serving signal, and the data rate picks an entry from the matching DataRateSetup. Channel
 * descriptions are cached per quantity id until reset(), and the int-index overloads at the end
 * unpack an EstimationSettings and delegate.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.AbstractSignalSourceProperties;
import com.sellenia.modelservice.HighThroughputProperties;
import com.sellenia.positioning.quantity.QuantityIDSet;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.util.collections.UniqueObjectLookupTable;
import com.sellenia.visualization.DataRate;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.DataRateSetup;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.WLAN_BAND;
import com.sellenia.visualization.administration.QuantityIdManager;

import java.util.HashMap;
import java.util.Set;

public class SignalMetrics {

    // Channel info per quantity id, for plain and for bonded channels.
    private ChannelOverlapTable normalizer = new ChannelOverlapTable();
    /**
     * Entries are keyed only by id and are returned whatever QuantityProperties is passed later,
     * so a changed channel or band for an id shows up only after reset() clears both tables.
     */
    private UniqueObjectLookupTable channelInfoCache = new UniqueObjectLookupTable();
    private UniqueObjectLookupTable bondedChannelCache = new UniqueObjectLookupTable();

    /**
     * Serving-source factory used by getStrongestAP, getInterference, the location-based
     * signal-to-noise ratio and the shorter getSignalStrength, whatever roamingLogic is set to.
     */
    private NthStrongestRoamingLogic defaultCalculator =
            new NthStrongestRoamingLogic();
    /**
     * Used directly by getDataRate and getSupportedTechnology; getInterference and the
     * location-based signal-to-noise ratio also return NaN while it is null, although they pick
     * the source with defaultCalculator.
     */
    private CalculatorFactory roamingLogic = null;

    protected static double LN_10 = Math.log(10.0);
    /**
     * About 8.686, the dB-per-neper factor for amplitude ratios; toDbm halves it to get 10 / ln
     * 10, the factor for power ratios.
     */
    protected static double DBM_PER_NEPER = 20.0 / LN_10;

    private final DataRateSetup[] nullSetups = {DataRateSetup.NULL_DATA_RATE_SETUP};

    private DataRateSettings dataRateSettings = null;
    private HashMap signalCache = new HashMap();
    private WLAN_BAND wlanBand = null;

    /**
     * The overlap table is initialised here, before getInterferenceContribution can ask it for
     * weights; a null factory is accepted and makes the roaming-dependent metrics return NaN.
     */
    public SignalMetrics(CalculatorFactory roamingLogic) {
        this.roamingLogic = roamingLogic;
        this.normalizer.initialize();
    }

    public void setRoamingLogic(CalculatorFactory roamingLogic) {
        this.roamingLogic = roamingLogic;
    }

    /**
     * Returns the quantity id of the serving source chosen by the default factory, or -1 when the
     * location has no calculator or the chosen source has an infinite signal strength, which
     * stands for no usable source.
     */
    public int getStrongestAP(MapObjectRef location, QuantityIdManager manager,
            RadioSet radioSet, QuantityProperties qp, Set validTechnologies, DataRateSettings dataRateSettings) {

        QuantityCalculator calculator = radioSet.getCalculator(location.getIndex());
        if (calculator == null) {
            return -1;
        }
        NthStrongestRoamingLogic lookup = this.defaultCalculator;
        AssociatedSignalSourceInfo signal = lookup.createCalculator(calculator, manager,
                null, 0.0, qp, dataRateSettings, this, validTechnologies);
        if (Double.isInfinite(signal.getSignalStrength())) {
            return -1;
        } else {
            return signal.getSourceId();
        }
    }

    /**
     * The counting is done by AccessPointCounter as it visits the calculator, so the rules for
     * which access points count live in that visitor, not here.
     */
    public double getNumberOfAPs(QuantityIDSet ids, QuantityProperties qp, Set validTechnologies, QuantityCalculator calculator) {
        if (calculator == null) {
            return Double.NaN;
        }
        // A one-element array lets the visitor add to the count in place; the final value is read
        // back after accept returns and handed out as a double.
        double[] n = new double[1];
        n[0] = 0.0;
        final QuantityProperties finalQp = qp;
        final Set finalValidTechnologies = validTechnologies;
        AccessPointCounter visitor = new AccessPointCounter(this, ids, finalQp, finalValidTechnologies, n);
        calculator.accept(visitor);
        return n[0];
    }

    /**
     * Like the calculator-based count, but the visitor also gets a lower limit and the data rate
     * settings, so only sources that pass its threshold test are counted.
     */
    public double getNumberOfAPs(MapObjectRef location, QuantityIDSet ids, RadioSet radioSet,
            SamplingModel samplingModel, QuantityProperties qp,
            Set validTechnologies, double lowerLimit, DataRateSettings dataRateSettings) {
        QuantityCalculator calculator = radioSet.getCalculator(location.getIndex());
        if (calculator == null) {
            return Double.NaN;
        }

        double[] n = new double[1];
        double[] lower = new double[1];
        n[0] = 0.0;
        final QuantityProperties finalQp = qp;
        final Set finalValidTechnologies = validTechnologies;
        // A NaN limit means no limit: negative infinity lets every signal strength pass any
        // comparison against it.
        if (Double.isNaN(lowerLimit)) {
            lower[0] = Double.NEGATIVE_INFINITY;
        } else {
            lower[0] = lowerLimit;
        }
        final DataRateSettings finalDataRateSettings = dataRateSettings;
        ThresholdAccessPointCounter visitor = new ThresholdAccessPointCounter(
                this, ids, finalQp, finalValidTechnologies, finalDataRateSettings, lower, n);
        calculator.accept(visitor);
        return n[0];
    }

    public double getCalibrationQuality(MapObjectRef location, QuantityIDSet ids, RadioSet radioSet,
            SamplingModel samplingModel) {
        return getCalibrationQuality(location, ids, radioSet, samplingModel, null);
    }

    /**
     * Takes the highest quality among scan results whose id is in ids, where a null ids accepts
     * every id, and divides it by the sample noise level or by the location scale.
     */
    public double getCalibrationQuality(MapObjectRef location, QuantityIDSet ids, RadioSet radioSet,
            SamplingModel samplingModel, ConversionFunction conversionFunction) {

        final QuantityCalculator calculator = radioSet.getCalculator(location.getIndex());
        if (calculator == null) {
            return Double.NaN;
        }

        // -1 marks that nothing has been found yet; the first matching result replaces it whatever
        // its sign, and later ones only when larger.
        double bestSignal = -1.0;
        for (int i = 0; i < calculator.getGroupCount(); i++) {
            final ScanResultGroup r = calculator.getGroup(i);
            // One null group aborts the whole measure, even if earlier groups had results.
            if (r == null) {
                return Double.NaN;
            }

            for (int j = 0; j < r.getResultCount(); j++) {
                ScanResult result = r.getResult(j);
                if (result != null) {
                    int id = result.getId();
                    if (ids == null || ids.contains(id)) {
                        if (bestSignal < 0) {
                            bestSignal = result.getQuality();
                        } else if (bestSignal < result.getQuality()) {
                            bestSignal = result.getQuality();
                        }
                    }
                }
            }
        }
        // A zero, negative or never-found quality is floored at 0.01 so that the division below
        // gives a small positive number instead of zero or a negative value.
        if (bestSignal <= 0.0) {
            bestSignal = 0.01;
        }
        boolean isSampleLocation = location.getSample() != null;

        // The noise level is read as a percentage: for a quality of 30 and a noise level of 50,
        // noise is 0.5 and the result is 60. A noise level of zero or below falls through to NaN.
        if (isSampleLocation) {
            double noise = samplingModel.getEntry(location.getSample().id).getNoiseLevel() / 100.0;
            if (noise > 0) {
                return bestSignal / noise;
            }
        } else {
            return bestSignal / location.getScale();
        }

        return Double.NaN;
    }

    /**
     * Uses defaultCalculator as the factory and passes the other arguments on in the order the
     * main overload expects.
     */
    public double getSignalStrength(MapObjectRef location, QuantityIdManager manager,
            QuantityCalculator calculator, QuantityProperties qp, Set validTechnologies, DataRateSettings dataRateSettings, ConversionFunction func) {
        return getSignalStrength(location, manager, calculator, this.defaultCalculator, qp, validTechnologies, dataRateSettings, func);
    }

    /**
     * Returns the serving source's signal strength in dBm, or NaN without a calculator.
     */
    public double getSignalStrength(MapObjectRef location, QuantityIdManager manager,
            QuantityCalculator calculator, CalculatorFactory c, ConversionFunction func, QuantityProperties qp, Set validTechnologies, DataRateSettings dataRateSettings) {
        if (calculator == null) {
            return Double.NaN;
        }
        AssociatedSignalSourceInfo signal =
                c.createCalculator(
                        calculator, manager, func, 0.0, qp, dataRateSettings, this, validTechnologies);
        // An infinite strength, meaning no usable source, is reported as the -120 dBm floor rather
        // than infinity, so maps and averages stay finite.
        if (Double.isInfinite(signal.getSignalStrength())) {
            return -120.0;
        } else {
            return signal.getSignalStrength();
        }
    }

    /**
     * Same as the overload above with the conversion function moved to the end of the argument
     * list.
     */
    public double getSignalStrength(MapObjectRef location, QuantityIdManager manager,
            QuantityCalculator calculator, CalculatorFactory c, QuantityProperties qp, Set validTechnologies
            , DataRateSettings dataRateSettings, ConversionFunction func) {
        return getSignalStrength(location, manager, calculator, c, func, qp, validTechnologies, dataRateSettings);
    }


    /**
     * Returns the total interference in dBm on the serving source's channel, with -120 dBm as the
     * threshold and no baseline noise added.
     */
    public double getInterference(MapObjectRef location, QuantityIdManager manager,
            QuantityCalculator calculator, QuantityProperties qp, DataRateSettings dataRateSettings, double deviation, double environmentWeight, Set validTechnologies) {

        // With scaling off, a deviation of zero makes getSampleIndex reject the source, so this
        // method then yields NaN from computeInterferencePower.
        if (calculator == null || this.roamingLogic == null) {
            return Double.NaN;
        }

        NthStrongestRoamingLogic lookup = this.defaultCalculator;
        AssociatedSignalSourceInfo signal =
                lookup.createCalculator(
                        calculator, manager, null, deviation, qp, dataRateSettings, this, validTechnologies);

        if (signal == null || signal.getSourceId() < 0) {
            return Double.NaN;
        }

        // Note: bonding is only allowed for N-series
        HighThroughputProperties props = asHighThroughputProperties(
                qp.getAdditionalProperties(signal.getSourceId()));

        ChannelInfo bondedChannel = null;
        // A bonded channel is only used for an N source whose additional properties are
        // HighThroughputProperties with bonding on; every other source uses its plain channel from
        // the cache.
        if (props == null || qp.getQuantityWlanBand(signal.getSourceId()) != WLAN_BAND.N ||
                !props.isChannelBondingOn()) {
            // Find channel info of the interfered source
            bondedChannel = getChannel(signal.getSourceId(), qp);
        } else {
            bondedChannel = getBondedChannel(signal.getSourceId(), qp, props);
        }

        DataRateSensitivityLookup sensitivity = new DataRateSensitivityLookup(dataRateSettings);
        double sensitivityDbm = sensitivity.attenuate(signal.getBand(), environmentWeight);

        // Compute the total interference level from the interference sources
        double totalInterferenceDbm = computeInterferencePower(
                signal, manager.getInterferenceSources(), calculator, qp,
                bondedChannel, deviation, -120.0, false, validTechnologies);
        // An infinite total is clamped to the -120 dBm floor, as getSignalStrength does for
        // signals.
        if (Double.isInfinite(totalInterferenceDbm)) {
            totalInterferenceDbm = -120.0;
        }
        return totalInterferenceDbm;
    }

    /**
     * Picks the serving source with defaultCalculator, turns the sensitivity into a dBm baseline
     * for that source's band, and hands both to the signal-based overload.
     */
    public double getSignalToNoiseRatio(MapObjectRef location, QuantityIdManager manager,
            QuantityCalculator calculator, QuantityProperties qp, DataRateSettings dataRateSettings, double deviation, double environmentWeight, ConversionFunction func, Set validTechnologies, double sensitivity) {

        if (calculator == null || this.roamingLogic == null) {
            return Double.NaN;
        }

        NthStrongestRoamingLogic lookup = this.defaultCalculator;
        AssociatedSignalSourceInfo signal =
                lookup.createCalculator(
                        calculator, manager, func, deviation, qp, dataRateSettings, this, validTechnologies);

        if (signal == null || signal.getSourceId() < 0) {
            return Double.NaN;
        }

        // The attenuated sensitivity becomes the threshold, which is added as baseline noise power
        // because that overload turns scaling on.
        DataRateSensitivityLookup sensitivityLookup = new DataRateSensitivityLookup(dataRateSettings);
        double sensitivityDbm = sensitivityLookup.attenuate(signal.getBand(), sensitivity);

        return getSignalToNoiseRatio(signal, manager.getInterferenceSources(), calculator, qp, dataRateSettings, deviation, sensitivityDbm, func, validTechnologies);
    }

    /**
     * Subtracts the total interference in dBm from the serving signal in dBm. For a signal of -60
     * and interference of -85 the result is 25.
     */
    public double getSignalToNoiseRatio(AssociatedSignalSourceInfo signal, QuantityIDSet interferenceIds, QuantityCalculator calculator,
            QuantityProperties qp, DataRateSettings dataRateSettings, double deviation, double threshold, ConversionFunction func, Set validTechnologies) {

        if (signal.getSourceId() < 0) {
            return Double.NaN;
        }

        // The serving source's own channel, plain or bonded, is what interferers are weighed
        // against through the overlap table.
        ChannelInfo bondedChannel = getRadioChannel(signal, qp);
        double totalInterference = computeInterferencePower(
                signal, interferenceIds, calculator, qp, bondedChannel, deviation, threshold, true, func, validTechnologies);

        double signalToNoise = Double.NaN;
        // With a conversion function the stored strength is mapped back through reverse and
        // truncated to a whole number by intValue before subtracting; a reversed -60.7 becomes
        // -60.
        if (func != null) {
            double signalStrength = func.reverse(
                    signal.getSignalStrength()).intValue();
            signalToNoise = signalStrength - totalInterference;
        } else {
            signalToNoise = signal.getSignalStrength() - totalInterference;
        }

        // A negative ratio, where interference is stronger than the signal, is clamped to 0. A NaN
        // from the interference step is not less than 0, so it is returned as NaN.
        if (signalToNoise < 0) {
            return 0.0;
        }
        return signalToNoise;
    }

    /**
     * Returns the bonded channel for an N source with HighThroughputProperties and bonding on;
     * otherwise, including when the properties are of another type, it returns the plain channel.
     * Both come from the per-id caches.
     */
    public ChannelInfo getRadioChannel(AssociatedSignalSourceInfo signal, QuantityProperties qp) {
        // Note: bonding is only allowed for N-series
        HighThroughputProperties props = null;
        WLAN_BAND queryBand =
                qp.getQuantityWlanBand(signal.getSourceId());
        if (queryBand == WLAN_BAND.N) {
            props = asHighThroughputProperties(
                    qp.getAdditionalProperties(signal.getSourceId()));
        }
        ChannelInfo bondedChannel = null;
        if (props == null || !props.isChannelBondingOn() ||
                queryBand != WLAN_BAND.N) {
            // Find channel info of the interfered source
            bondedChannel = getChannel(signal.getSourceId(), qp);
        } else {
            bondedChannel = getBondedChannel(signal.getSourceId(), qp, props);
        }
        return bondedChannel;
    }

    /**
     * Same steps as the signal-based signal-to-noise ratio, but interference comes from
     * computeInterferenceForDataRate, which has a fixed -100 dBm floor.
     */
    public double getTemporarySignalToNoiseRatioForDataRate(AssociatedSignalSourceInfo signal, QuantityIDSet interferenceIds, QuantityCalculator calculator,
            QuantityProperties qp, DataRateSettings dataRateSettings, double deviation, double threshold, ConversionFunction func, Set validTechnologies) {

        if (signal.getSourceId() < 0) {
            return Double.NaN;
        }

        ChannelInfo bondedChannel = getRadioChannel(signal, qp);
        // Here low interference gives a value near the floor instead of NaN, so the ratio stays a
        // number whenever the deviation is accepted.
        double totalInterference = computeInterferenceForDataRate(
                signal, interferenceIds, calculator, qp, bondedChannel, deviation, threshold, true, func, validTechnologies);

        double signalToNoise = Double.NaN;
        if (func != null) {
            double signalStrength = func.reverse(
                    signal.getSignalStrength()).intValue();
            signalToNoise = signalStrength - totalInterference;
        } else {
            signalToNoise = signal.getSignalStrength() - totalInterference;
        }

        if (signalToNoise < 0) {
            return 0.0;
        }
        return signalToNoise;
    }


    /**
     * Forwards with a null conversion function, passing sensitivity and environmentWeight in the
     * places the ten-argument overload lists environmentWeight and sensitivity.
     */
    public double getSignalToNoiseRatio(MapObjectRef location, QuantityIdManager manager,
            QuantityCalculator calculator, QuantityProperties qp, DataRateSettings dataRateSettings, double deviation, double sensitivity, Set validTechnologies, double environmentWeight) {
        return getSignalToNoiseRatio(location, manager, calculator, qp, dataRateSettings, deviation, sensitivity, null, validTechnologies, environmentWeight);
    }

    /**
     * Returns the data rate at the location, using the configured roamingLogic to pick the serving
     * source.
     */
    public double getDataRate(MapObjectRef location, QuantityIdManager manager,
            QuantityCalculator calculator, QuantityProperties qp, DataRateSettings dataRateSettings, double deviation, Set validTechnologies) {
        if (calculator == null || this.roamingLogic == null) {
            return Double.NaN;
        }

        AssociatedSignalSourceInfo signal =
                this.roamingLogic.createCalculator(
                calculator, manager, null, deviation, qp, dataRateSettings, this, validTechnologies);

        if (signal == null || signal.getSourceId() < 0) {
            return Double.NaN;
        }
        // A rate already worked out by the factory is returned as it is; only a NaN rate leads to
        // the signal-to-noise and setup lookup below.
        if (!Double.isNaN(signal.getDataRate())) {
            return signal.getDataRate();
        }

        // Zero attenuation gives the setup's plain sensitivity for the band, which becomes the
        // noise baseline in the ratio.
        DataRateSensitivityLookup sensitivityLookup = new DataRateSensitivityLookup(dataRateSettings);
        double sensitivityDbm = sensitivityLookup.attenuate(signal.getBand(), 0.0);
        double signalToNoise = getSignalToNoiseRatio(signal, manager.getInterferenceSources(), calculator, qp, dataRateSettings, deviation, sensitivityDbm, null, validTechnologies);

        // The setup and the technology passed to resolveDataRate both come from the same band
        // fallback, so they agree unless no setup exists for that technology, in which case the
        // null setup makes the result NaN.
        WLAN_BAND bestBand =
                qp.getQuantityWlanBand(signal.getSourceId());
        DataRateSetup setup = getDataRateSetup(
                bestBand, validTechnologies, dataRateSettings);

        return resolveDataRate(
                signal.getSignalStrength(), setup, signalToNoise, getApplicableWlanTechnology(bestBand, validTechnologies));
    }

    /**
     * Reports the serving source's band as the ordinal of
     * VisualizationVariables.SupportedTechnology, returned as a double so it fits the other
     * numeric metrics.
     */
    public double getSupportedTechnology(MapObjectRef location, QuantityIdManager manager,
            QuantityCalculator calculator, QuantityProperties qp, DataRateSettings dataRateSettings, double deviation, Set validTechnologies) {
        if (calculator == null || this.roamingLogic == null) {
            return Double.NaN;
        }

        AssociatedSignalSourceInfo signal =
                this.roamingLogic.createCalculator(
                calculator, manager, null, deviation, qp, dataRateSettings, this, validTechnologies);
        if (signal == null || signal.getSourceId() < 0) {
            return Double.NaN;
        }

        WLAN_BAND bestBand = signal.getBand();
        // N maps to N_24 and N_EXTENSION_CHANNEL to N_5; any other band falls through to NaN. A
        // null band makes the switch throw NullPointerException.
        switch (bestBand) {
            case A:
                return VisualizationVariables.SupportedTechnology.A.ordinal();
            case B:
                return VisualizationVariables.SupportedTechnology.B.ordinal();
            case G:
                return VisualizationVariables.SupportedTechnology.G.ordinal();
            case N:
                return VisualizationVariables.SupportedTechnology.N_24.ordinal();
            case N_EXTENSION_CHANNEL:
                return VisualizationVariables.SupportedTechnology.N_5.ordinal();
        }

        return Double.NaN;
    }

    /**
     * Returns NaN when the setup is null, the strength is NaN, the band differs from the setup's
     * technology, or the setup has no rate table.
     */
    public double resolveDataRate(double signalStrength, DataRateSetup setup, double signalToNoise, WLAN_BAND bestBand) {

        if (setup == null || Double.isNaN(signalStrength)) {
            return Double.NaN;
        }
        if (bestBand != setup.getTechnology()) {
            return Double.NaN;
        }


        DataRate[] dataRates = setup.getDataRates();
        if (dataRates == null) {
            return Double.NaN;
        }
        // The scan runs from the last entry down, so the highest-indexed entry that meets both the
        // SNR and the sensitivity test wins. With rates [1 (min SNR 4, sensitivity -94), 11 (min
        // SNR 10, sensitivity -85)], SNR 12 and strength -80 give 11, SNR 8 gives 1, and SNR 12
        // with strength -90 also gives 1.
        for (int i = dataRates.length - 1; i >= 0; i--) {
            // A NaN SNR is never less than the minimum, so no entry is skipped and only
            // sensitivity decides.
            if (signalToNoise < dataRates[i].getMinSNR()) {
                continue;
            }
            if (signalStrength > dataRates[i].getSensitivity()) {
                return dataRates[i].getRate();
            }
        }
        return Double.NaN;
    }

    /**
     * An allowed band is returned as it is. Otherwise N falls back to G and then B, G falls back
     * to B, and every other case gives null. For N with only B allowed, B is returned.
     */
    public static WLAN_BAND getApplicableWlanTechnology(WLAN_BAND queryBand, Set validTechnologies) {
        if (validTechnologies.contains(queryBand)) {
            return queryBand;
        }
        if (queryBand == WLAN_BAND.N) {
            if (validTechnologies.contains(WLAN_BAND.G)) {
                return WLAN_BAND.G;
            }
            if (validTechnologies.contains(WLAN_BAND.B)) {
                return WLAN_BAND.B;
            }
        }
        if (queryBand == WLAN_BAND.G && validTechnologies.contains(WLAN_BAND.B)) {
            return WLAN_BAND.B;
        }
        return null;
    }

    /**
     * An allowed non-N band is returned at once. An allowed N is kept only if some N setup's
     * channel range covers the channel; null setups are skipped. When no range matches, N falls
     * through to the same fallback as a disallowed N.
     */
    public static WLAN_BAND getApplicableWlanTechnology(WLAN_BAND bestBand, Set validTechnologies, int channel, DataRateSettings dataRateSettings) {
        if (validTechnologies.contains(bestBand)) {
            if (bestBand != WLAN_BAND.N) {
                return bestBand;
            }
            // The selected N-series technology has to be covered
            // by an N setup of the data rate settings.
            for (int i = 0; i < dataRateSettings.getSetups().length; ++i) {
                DataRateSetup compare = dataRateSettings.getSetups()[i];

                if (compare == null) {
                    continue;
                }
                if (compare.getTechnology() == WLAN_BAND.N) {
                    int from = compare.getChannelFrom();
                    int to = compare.getChannelTo();
                    if (from <= channel && channel <= to) {
                        return WLAN_BAND.N;
                    }
                }
            }
        }
        // Channels 26 and up fall back to A, lower ones to G and then B. N on channel 40, allowed
        // but with an N setup only for channels 1 to 13, yields A if A is allowed.
        if (bestBand == WLAN_BAND.N) {
            if (channel >= 26) {
                if (validTechnologies.contains(WLAN_BAND.A)) {
                    return WLAN_BAND.A;
                }
            } else {
                if (validTechnologies.contains(WLAN_BAND.G)) {
                    return WLAN_BAND.G;
                }
                if (validTechnologies.contains(WLAN_BAND.B)) {
                    return WLAN_BAND.B;
                }
            }
        }
        if (bestBand == WLAN_BAND.G) {
            if (validTechnologies.contains(WLAN_BAND.G)) {
                return WLAN_BAND.G;
            }
            if (validTechnologies.contains(WLAN_BAND.B)) {
                return WLAN_BAND.B;
            }
        }
        return null;
    }


    /**
     * Same fallback as the four-argument version, without checking N against the channel ranges of
     * the data rate setups.
     */
    public static WLAN_BAND getApplicableWlanTechnology(WLAN_BAND queryBand, Set validTechnologies, int channel) {
        if (validTechnologies.contains(queryBand)) {
            return queryBand;
        }
        if (queryBand == WLAN_BAND.N) {
            if (channel >= 26) {
                if (validTechnologies.contains(WLAN_BAND.A)) {
                    return WLAN_BAND.A;
                }
            } else {
                if (validTechnologies.contains(WLAN_BAND.G)) {
                    return WLAN_BAND.G;
                }
                if (validTechnologies.contains(WLAN_BAND.B)) {
                    return WLAN_BAND.B;
                }
            }
        }
        if (queryBand == WLAN_BAND.G) {
            if (validTechnologies.contains(WLAN_BAND.G)) {
                return WLAN_BAND.G;
            }
            if (validTechnologies.contains(WLAN_BAND.B)) {
                return WLAN_BAND.B;
            }
        }
        return null;
    }

    /**
     * Returns the first setup whose technology equals setupType, or the shared null setup when the
     * type is null, the array is null or nothing matches, so callers get an object back rather
     * than null.
     */
    public static DataRateSetup getDataRateSetup(DataRateSettings settings, WLAN_BAND setupType) {
        if (setupType == null) {
            return DataRateSetup.NULL_DATA_RATE_SETUP;
        }

        DataRateSetup[] s = settings.getSetups();
        if (s != null) {
            for (int i = 0; i < s.length; ++i) {
                if (s[i].getTechnology() == setupType) {
                    return s[i];
                }
            }
        }
        return DataRateSetup.NULL_DATA_RATE_SETUP;
    }

    /**
     * Resolves the band with the two-argument fallback first, so an N query with only G allowed
     * returns the G setup.
     */
    public static DataRateSetup getDataRateSetup(WLAN_BAND queryBand, Set validTechnologies, DataRateSettings settings) {
        WLAN_BAND bestBand = getApplicableWlanTechnology(queryBand, validTechnologies);
        if (bestBand == null) {
            return DataRateSetup.NULL_DATA_RATE_SETUP;
        }

        DataRateSetup[] setups = settings.getSetups();
        if (setups != null) {
            for (int i = 0; i < setups.length; ++i) {
                if (setups[i].getTechnology() == bestBand) {
                    return setups[i];
                }
            }
        }
        return DataRateSetup.NULL_DATA_RATE_SETUP;
    }

    /**
     * Sums interference power, optionally adds the threshold as baseline noise, and scales the
     * excess over the threshold by deviation. With threshold -90, total -80 and deviation 0.5 the
     * result is -85.
     */
    private double computeInterferencePower(AssociatedSignalSourceInfo signal,
            QuantityIDSet interferenceIds, QuantityCalculator calculator, QuantityProperties qp, ChannelInfo interferedChannel, double deviation, double threshold, boolean scaleUnknownSignals, ConversionFunction func, Set validTechnologies) {

        // Compute the total signal power from the interference sources
        int sourceId = getSampleIndex(deviation, scaleUnknownSignals, signal);
        // A rejected deviation, or a negative source id from the signal, ends the computation with
        // NaN.
        if (sourceId < 0) {
            return Double.NaN;
        }

        double totalInterference = sumInterference(
                calculator, qp, sourceId, interferenceIds, func, interferedChannel);

        double totalInterferenceDbm = Double.NEGATIVE_INFINITY;
        double thresholdDbm = threshold;
        // Adding powers, not dBm values, combines the baseline with the interferers: -90 dBm
        // baseline plus -90 dBm of interference gives about -87 dBm.
        if (scaleUnknownSignals) {
            // add baseline noise signal
            double thresholdPwr = SignalMetrics.toPower(threshold);
            totalInterferenceDbm = SignalMetrics.toDbm(totalInterference + thresholdPwr);
        } else {
            totalInterferenceDbm = SignalMetrics.toDbm(totalInterference);
        }

        // A total below the threshold, including the negative infinity from a zero sum, is
        // reported as NaN.
        if (totalInterferenceDbm < thresholdDbm) {
            return Double.NaN;
        }

        // A deviation of 1 keeps the total unchanged, and values between 0 and 1 pull it toward
        // the threshold.
        return thresholdDbm + (totalInterferenceDbm - thresholdDbm) * deviation;
    }

    /**
     * The instanceof test is false for null, so a missing properties object gives null, just like
     * one of another type.
     */
    protected static HighThroughputProperties asHighThroughputProperties(AbstractSignalSourceProperties p) {
        if ((Object) p instanceof HighThroughputProperties) {
            return (HighThroughputProperties) (Object) p;
        }

        return null;
    }

    /**
     * Returns the serving source's id, or -1 when deviation is negative, or when it is exactly
     * zero and no baseline is being added.
     */
    private int getSampleIndex(double deviation, boolean scaleUnknownSignals, AssociatedSignalSourceInfo signal) {
        if (deviation < 0.0) {
            return -1;
        }
        if (deviation == 0.0 && !scaleUnknownSignals) {
            return -1;
        }
        int sourceId = signal.getSourceId();
        return sourceId;
    }

    /**
     * Like computeInterferencePower, but the result is built from the interference power plus a
     * fixed -100 dBm floor. With no interferers it gives -100 dBm; with one -90 dBm interferer and
     * deviation 1 it gives about -89.6 dBm.
     */
    private double computeInterferenceForDataRate(AssociatedSignalSourceInfo signal,
            QuantityIDSet interferenceIds, QuantityCalculator calculator, QuantityProperties qp, ChannelInfo interferedChannel, double deviation, double threshold, boolean scaleUnknownSignals, ConversionFunction func, Set validTechnologies) {

        // Compute the total signal power from the interference sources
        int sourceId = getSampleIndex(deviation, scaleUnknownSignals, signal);
        if (sourceId < 0) {
            return Double.NaN;
        }


        double interferencePwr = sumInterference(
                calculator, qp, sourceId, interferenceIds, func, interferedChannel);

        double interferencedbm = Double.NEGATIVE_INFINITY;
        double thresholdDbm = threshold;
        if (scaleUnknownSignals) {
            double thresholdPwr = SignalMetrics.toPower(threshold);
            interferencedbm = SignalMetrics.toDbm(interferencePwr + thresholdPwr);
        } else {
            interferencedbm = SignalMetrics.toDbm(interferencePwr);
        }

        // The floor power, 10^-10, keeps the logarithm finite when the sum is zero, so this path
        // never returns negative infinity or the below-threshold NaN.
        double attenuation = -100.0;

        double attenuatedInterferencePwr = SignalMetrics.toPower(attenuation);
        double attenuatedInterferencedbm = SignalMetrics.toDbm(interferencePwr + attenuatedInterferencePwr);

        // As in computeInterferencePower, deviation scales the excess over the floor.
        return attenuation + (attenuatedInterferencedbm - attenuation) * deviation;
    }

    /**
     * Adds each non-null scan result's linear-power contribution across all groups; a null group
     * makes the whole sum NaN, and null results are skipped.
     */
    private double sumInterference(
            QuantityCalculator calculator, QuantityProperties qp, int sourceId, QuantityIDSet interferenceIds, ConversionFunction func, ChannelInfo interferedChannel) {
        double totalInterference = 0;

        // The serving source's band is looked up once, outside the loops, for the canInterfere
        // test of every result.
        WLAN_BAND sourceBand = qp.getQuantityWlanBand(sourceId);

        for (int i = 0; i < calculator.getGroupCount(); ++i) {

            ScanResultGroup group = calculator.getGroup(i);
            if (group == null) {
                return Double.NaN;
            }
            for (int j = 0; j < group.getResultCount(); ++j) {
                ScanResult source = group.getResult(j);
                if (source == null) {
                    continue;
                }
                totalInterference += getInterferenceContribution(qp,
                        source, sourceId, interferenceIds, sourceBand, func, interferedChannel);
            }
        }
        return totalInterference;
    }

    /**
     * Channels up to and including 26 count as the 2.4 GHz group and higher ones as 5 GHz;
     * canInterfere splits at 26 and up instead.
     */
    private MemoryCapacity getBandGroup(int channel) {
        if (channel <= 26) {
            return MemoryCapacity.TWO_GIGS;
        } else {
            return MemoryCapacity.FIVE_GIGS;
        }
    }

    /**
     * Returns zero for the serving source itself, for bands that cannot interfere, for ids not
     * listed as interference sources, and for a bonded interferer in the other band group.
     * Otherwise it returns the source's power times the channel overlap weight.
     */
    private double getInterferenceContribution(
            QuantityProperties qp,
            ScanResult source,
            int sourceId, QuantityIDSet interferenceIds, WLAN_BAND sourceBand, ConversionFunction func, ChannelInfo interferedChannel) {

        int id = source.getId();
        WLAN_BAND band = qp.getQuantityWlanBand(id);

        // Note: bonding is only allowed for N-series
        HighThroughputProperties props = null;
        if (band == WLAN_BAND.N) {
            props = asHighThroughputProperties(
                    qp.getAdditionalProperties(id));
        }

        int sourceChannel = qp.getQuantityChannel(sourceId);
        int thisChannel = qp.getQuantityChannel(id);

        // The band test comes before the id-set lookup, so results that cannot interfere never
        // reach interferenceIds.
        if (id != sourceId && canInterfere(sourceBand, band, sourceChannel, thisChannel)) {
            if (interferenceIds.contains(id)) {
                ChannelInfo bondedChannel = null;
                if (props == null || band != WLAN_BAND.N ||
                        !props.isChannelBondingOn()) {
                    // Find channel info of the interfered source
                    bondedChannel = getChannel(source.getId(), qp);
                } else {
                    // The bonded channel number is the midpoint from getBondedChannel; its band
                    // group, not the primary channel's, is compared with the serving channel's
                    // group.
                    bondedChannel = getBondedChannel(source.getId(), qp, props);
                    // interfered source has possible channel bonding on
                    MemoryCapacity srcGroup = getBandGroup(sourceChannel);
                    MemoryCapacity interferedGroup = getBandGroup(bondedChannel.getNumber());

                    if (srcGroup.ordinal() != interferedGroup.ordinal()) {
                        // not in the same frequency band.
                        return 0.0;
                    }
                }

                // The weight comes from the overlap table for the two channels, and it scales the
                // power linearly.
                double weight = this.normalizer.getOverlap(interferedChannel, bondedChannel);

                double signalStrength = source.getSignalStrength();
                if (func != null) {
                    // As in the signal-to-noise ratio, the reversed strength is truncated to a
                    // whole number before the power conversion.
                    signalStrength = func.reverse(signalStrength).intValue();
                }

                // A -70 dBm source with weight 0.5 adds 10^-7 * 0.5 = 5e-8; a NaN power adds
                // nothing.
                double interferencePower = SignalMetrics.toPower(signalStrength);
                if (!Double.isNaN(interferencePower)) {
                    return interferencePower * weight;
                }
            }
        }
        return 0.0;
    }

    /**
     * Same band and the B/G pairs always count as interfering. A N pair counts only when the N
     * channel is 26 or above, N with B or G only when it is below 26, and every other pair, such
     * as A with B or anything with N_EXTENSION_CHANNEL, does not.
     */
    private boolean canInterfere(WLAN_BAND sourceBand, WLAN_BAND band, int sourceChannel, int otherChannel) {
        if (sourceBand == band) {
            // these two surely are interfering.
            return true;
        }

        if ((sourceBand == WLAN_BAND.G) && (band == WLAN_BAND.B)) {
            // these two are capable of creating interference
            // but not in every case
            return true;
        }
        if ((sourceBand == WLAN_BAND.B) && (band == WLAN_BAND.G)) {
            // these two are capable of creating interference
            // but not in every case
            return true;
        }

        // Only the N side's channel matters: otherChannel for an N interferer, sourceChannel for
        // an N serving source.
        if ((sourceBand == WLAN_BAND.A) && (band == WLAN_BAND.N)) {
            if (otherChannel >= 26) {
                return true;
            }
            return false;
        }

        if ((sourceBand == WLAN_BAND.N) && (band == WLAN_BAND.A)) {
            if (sourceChannel >= 26) {
                return true;
            }
            return false;
        }

        // The N/G and N/B cases mirror the A case: an N channel of 26 or more rules out 2.4 GHz
        // interference.
        if ((sourceBand == WLAN_BAND.N) && (band == WLAN_BAND.G)) {
            if (sourceChannel >= 26) {
                return false;
            }
            return true;
        }
        if ((sourceBand == WLAN_BAND.G) && (band == WLAN_BAND.N)) {
            if (otherChannel >= 26) {
                return false;
            }
            return true;
        }
        if ((sourceBand == WLAN_BAND.N) && (band == WLAN_BAND.B)) {
            if (sourceChannel >= 26) {
                return false;
            }
            return true;
        }
        if ((sourceBand == WLAN_BAND.B) && (band == WLAN_BAND.N)) {
            if (otherChannel >= 26) {
                return false;
            }
            return true;
        }
        // other combinations of two sources can not interfere
        // with each other as they are in different bands.
        return false;
    }

    private double computeInterferencePower(AssociatedSignalSourceInfo signal,
            QuantityIDSet interferenceIds, QuantityCalculator calculator, QuantityProperties qp, ChannelInfo interferedChannel, double deviation, double threshold, boolean scaleUnknownSignals, Set validTechnologies) {
        return computeInterferencePower(signal, interferenceIds, calculator, qp,
                interferedChannel, deviation, threshold, scaleUnknownSignals, null, validTechnologies);
    }

    /**
     * Looks up the cache first; on a miss, and only for a bonded N source, it stores a channel at
     * the integer midpoint of the primary and extension channels, so 36 and 40 give 38, and 6 and
     * 9 give 7.
     */
    private ChannelInfo getBondedChannel(int id, QuantityProperties qp, HighThroughputProperties props) {
        ChannelInfo channel = (ChannelInfo) bondedChannelCache.getObject(id);
        if (channel == null) {
            WLAN_BAND band = qp.getQuantityWlanBand(id);

            if (props != null && band == WLAN_BAND.N && props.isChannelBondingOn()) {
                int cn = props.getExtensionChannelNumber();
                int cn2 = qp.getQuantityChannel(id);
                // Integer division rounds the midpoint down for odd sums.
                int cn3 = (cn + cn2) / 2;
                bondedChannelCache.add(id, new ChannelInfo(cn3, WLAN_BAND.N_EXTENSION_CHANNEL, band.getName()));
                channel = (ChannelInfo) bondedChannelCache.getObject(id);
            } else {
                // Nothing is cached for a source that is not bonded, so every later call for that
                // id repeats the check and returns null.
                channel = null;
            }
        }
        return channel;
    }

    /**
     * Builds and caches the plain channel from the id's channel number and band on the first
     * request; later calls return the cached object even if the properties have changed.
     */
    private ChannelInfo getChannel(int id, QuantityProperties qp) {
        ChannelInfo channel = (ChannelInfo) channelInfoCache.getObject(id);
        if (channel == null) {
            int cn = qp.getQuantityChannel(id);
            WLAN_BAND band = qp.getQuantityWlanBand(id);
            channel = new ChannelInfo(cn, band, band.getName());
            channelInfoCache.add(id, channel);
        }
        return channel;
    }

    /**
     * Clears both channel caches; call it when the channel or band data behind the quantity ids
     * changes.
     */
    public void reset() {
        this.channelInfoCache.reset();
        this.bondedChannelCache.reset();
    }

    public static double pow(double x, double y) {
        // Fast approximation of x^y built from the high-order
        // 32 bits of the resulting double's bit pattern.
        final int fasterForm = 1072632447;
        final double largeValue = 9.07665E06;
        // The cast to long truncates toward zero before the shift, so the low 32 bits of the
        // resulting bit pattern are always zero.
        return Double.longBitsToDouble((long) ((y
                * ((largeValue * (x - 1d)) / (x + 1d + 4d * Math.sqrt(x)))
                + fasterForm)) << 32);
    }

    public static double toPower(double dbm) {
        // Converts with a factor of 10, and toDbm uses the same factor, so the two are
        // exact inverses. For example, -60 dBm gives 10^-6 = 0.000001, and toDbm(0.000001) gives -60
        // again.
        return Math.pow(10.0, dbm / 10d);
    }

    public static double toDbm(double pow) {
        // Computes 10 * log10(pow) through the natural log. Sums of converted values combine
        // sources: two -60 dBm sources give 0.000002, which is about -56.99 dBm. A zero sum gives
        // negative infinity and a negative sum gives NaN.
        return Math.log(pow) * DBM_PER_NEPER / 2.0;
    }

    /**
     * Resolves the location by index from the radio set, then delegates; the radio set is read
     * from the settings for each argument.
     */
    public double getCalibrationQuality(int mapObjectRefIndex, EstimationSettings settings) {
        return this.getCalibrationQuality(
                settings.getRadioSet().getLocations().getLocation(
                mapObjectRefIndex),
                settings.getQuantityIds(),
                settings.getRadioSet(), settings.getSamplingModel());
    }

    /**
     * The location and calculator are both looked up by the same index, so the index must be valid
     * for both the locations and the radio set's calculators.
     */
    public double getSupportedTechnology(int mapObjectRefIndex, EstimationSettings settings) {
        return this.getSupportedTechnology(
                settings.getRadioSet().getLocations().getLocation(
                mapObjectRefIndex),
                settings.getQuantityIdManager(),
                settings.getRadioSet().getCalculator(mapObjectRefIndex), settings.getMapping(), settings.getDataRateSettings(), settings.getDeviation(), settings.getIdentifiers());
    }

    public double getDataRate(int mapObjectRefIndex, EstimationSettings settings) {
        return this.getDataRate(
                settings.getRadioSet().getLocations().getLocation(
                mapObjectRefIndex),
                settings.getQuantityIdManager(),
                settings.getRadioSet().getCalculator(mapObjectRefIndex), settings.getMapping(), settings.getDataRateSettings(), settings.getDeviation(), settings.getIdentifiers());
    }

    public double getInterference(int mapObjectRefIndex, EstimationSettings settings) {
        return this.getInterference(settings.getRadioSet().getLocations().getLocation(
                mapObjectRefIndex), settings.getQuantityIdManager(),
                settings.getRadioSet().getCalculator(mapObjectRefIndex), settings.getMapping(), settings.getDataRateSettings(), settings.getDeviation(), settings.getWeight(), settings.getIdentifiers());
    }

    /**
     * Counts only the access points the manager has selected, with the lower bound from the
     * settings, where NaN means no bound.
     */
    public double getNumberOfAPs(int mapObjectRefIndex, EstimationSettings settings) {
        return this.getNumberOfAPs(
                settings.getRadioSet().getLocations().getLocation(
                mapObjectRefIndex),
                settings.getQuantityIdManager().getSelectedAccessPoints(),
                settings.getRadioSet(), settings.getSamplingModel(),
                settings.getMapping(),
                settings.getIdentifiers(),
                settings.getLowerBound(),
                settings.getDataRateSettings());
    }

    /**
     * The caller provides the factory that picks the serving source; the other arguments come from
     * the settings.
     */
    public double getSignalStrength(int mapObjectRefIndex, EstimationSettings settings, CalculatorFactory factory) {
        return this.getSignalStrength(
                settings.getRadioSet().getLocations().getLocation(
                mapObjectRefIndex), settings.getQuantityIdManager(),
                settings.getRadioSet().getCalculator(mapObjectRefIndex), factory, settings.getConversionFunction(), settings.getMapping(), settings.getIdentifiers(),
                settings.getDataRateSettings());
    }

    /**
     * Passes NaN in the environment-weight position and the settings weight as the sensitivity for
     * the band attenuation.
     */
    public double getSignalToNoiseRatio(int mapObjectRefIndex, EstimationSettings settings) {
        return this.getSignalToNoiseRatio(
                settings.getRadioSet().getLocations().getLocation(
                mapObjectRefIndex), settings.getQuantityIdManager(),
                settings.getRadioSet().getCalculator(mapObjectRefIndex), settings.getMapping(), settings.getDataRateSettings(), settings.getDeviation(), Double.NaN, settings.getConversionFunction(), settings.getIdentifiers(), settings.getWeight());
    }

    /**
     * Delegates to the location-based getStrongestAP, which always uses the built-in default
     * factory.
     */
    public int getStrongestAP(int mapObjectRefIndex, EstimationSettings settings) {
        return this.getStrongestAP(
                settings.getRadioSet().getLocations().getLocation(
                mapObjectRefIndex), settings.getQuantityIdManager(),
                settings.getRadioSet(), settings.getMapping(), settings.getIdentifiers(),
                settings.getDataRateSettings());
    }
}
