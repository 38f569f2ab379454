/*
 * Names visualization types with string constants and, for some types, a diff variant. Each base
 * name is grouped with its diff name in a two-element list. Several field names differ from their
 * values: for example, locationAccuracy holds "TestError" and locationCoverage holds
 * "DominantSignalOverlapVisualization". String comparisons therefore see the value, not the field
 * name.
 */
package com.sellenia.visualization.administration;

import java.util.Arrays;
import java.util.List;

public interface Visualizations {
    public static final String supportedTechnology = "supportedTechnology";

    /**
     * Value and field name differ here. The same is true of zoneAccuracy, mapError,
     * signalSimilarity, zoneSimilarity and locationCoverage.
     */
    public static final String locationAccuracy = "TestError";
    public static final String zoneAccuracy = "TestZoneError";

    /**
     * Both overlap values spell "Visualisation" with an s, while locationCoverage and
     * serviceAreaVisualization use a z. Exact string matches must keep each spelling.
     */
    public static final String overlap = "propagatedSignalOverlapVisualisation";
    public static final String channelOverlap = "channelOverlapVisualisation";

    public static final String qualityAverage = "QualityAverage";

    public static final String mapError = "MapAccuracy";
    public static final String signalSimilarity = "GlobalSimilarity";
    public static final String zoneSimilarity = "GlobalZoneSimilarity";

    public static final String locationCoverage = "DominantSignalOverlapVisualization";

    public static final String error90 = "Error90";
    public static final String maxError = "MaxError";

    public static final String signalStrength = "signalStrength";
    public static final String secondarySignalStrength = "secondarySignalStrength";
    public static final String tertiarySignalStrength = "tertiarySignalStrength";

    public static final String bluetoothSignalStrength = "bluetoothSignalStrength";
    public static final String bluetoothCoverage = "bluetoothCoverage";

    public static final String interference = "interference";

    /**
     * The value is upper case "SNR" while the field is snr; the diff counterpart holds "DiffSNR".
     */
    public static final String snr = "SNR";
    public static final String dataRate = "DataRate";

    public static final String networkRequirements = "networkRequirements";
    
    public static final String failReason = "failReason";
    /**
     * pingPacketLoss holds "packetLoss", without the ping prefix.
     */
    public static final String pingPacketLoss = "packetLoss";
    public static final String pingRoundTripTime = "pingRoundTripTime";
    public static final String throughputJitter = "throughputJitter";
    public static final String greenFieldSupported = "greenFieldSupported";
    public static final String serviceAreaVisualization = "serviceAreaVisualization";

    public static final String maxThroughput = "maxThroughput";
    
    public static final String apCapacityOverhead = "apCapacityOverhead";
    public static final String apsInContentionDomain = "apsInContentionDomain";
    
    public static final String airtimeClientView = "airtimeClientView";
    public static final String airtimeGeometricAPView = "airtimeGeometricAPView";
    /**
     * Field and value use a different word order: this one holds "airtimeThisAPGeometricAPView",
     * and the OtherAPs constant below follows the same pattern.
     */
    public static final String airtimeGeometricAPViewThisAP = "airtimeThisAPGeometricAPView";
    public static final String airtimeGeometricAPViewOtherAPs = "airtimeOtherAPsGeometricAPView";

    public static final String capacityHealthClientView = "capacityHealthClientView";
    public static final String capacityHealthGeometricAPView = "capacityHealthGeometricAPView";
    public static final String maximumNumberOfDevices = "maximumNumberOfDevices";
    public static final String localMaximumNumberOfDevices = "localMaximumNumberOfDevices";
    public static final String capacityDistribution = "capacityDistribution";
    

    /**
     * The field says max, but the value spells out "maximumChannelBandwidth".
     */
    public static final String maxChannelBandwidth = "maximumChannelBandwidth";
    public static final String channelColoring = "channelColoring";
    
    public static final String spectrumUtilization = "spectrumUtilization";
    public static final String spectrumChannelPower = "spectrumChannelPower";
    
    public static final String locationRFMetric = "locationRFMetric";
    
    public static final String interferer = "interferer";

    // DIFF:

    public static final String diffSignalStrength = "DiffPropagatedSignalStrength";
    /**
     * Most diff values are "Diff" followed by the base value with a capital first letter.
     * diffSignalStrength above does not follow this: it holds "DiffPropagatedSignalStrength", not
     * "DiffSignalStrength".
     */
    public static final String diffOverlap = "DiffPropagatedSignalOverlapVisualisation";
    public static final String diffChannelOverlap = "DiffChannelOverlapVisualisation";

    public static final String diffInterference = "DiffInterference";
    public static final String diffSNR = "DiffSNR";
    public static final String diffDataRate = "DiffDataRate";

    public static final String diffMaxThroughput = "DiffMaxThroughput";

    /**
     * Each list has two entries: the base name at index 0 and the diff name at index 1.
     * Arrays.asList returns fixed-size lists, so add and remove throw
     * UnsupportedOperationException.
     */
    public static final List<String> signalStrengths =
        Arrays.asList(new String[] { signalStrength, diffSignalStrength });
    public static final List<String> overlaps =
        Arrays.asList(new String[] { overlap, diffOverlap });
    public static final List<String> channelOverlaps =
        Arrays.asList(new String[] { channelOverlap, diffChannelOverlap });

    public static final List<String> interferences =
        Arrays.asList(new String[] { interference, diffInterference });
    public static final List<String> snrs = Arrays.asList(new String[] { snr, diffSNR });
    public static final List<String> dataRates =
        Arrays.asList(new String[] { dataRate, diffDataRate });
    public static final List<String> maxThroughputs =
        Arrays.asList(new String[] { maxThroughput, diffMaxThroughput });
}
