/*
 * Setters for the options of a heatmap computation that are not level limits, such as network
 * load, minimum data rate, noise source and positioning mode. It also has one getter that reads
 * the traffic profile back.
 */
package com.sellenia.sitesurvey.heatmap.updater;

import com.sellenia.fraction.Percentage;
import com.sellenia.positioning.analysis.PositioningMode;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.capacity.TrafficProfile;
import com.sellenia.wifi.DataRate;

public interface VisualizationOptions {

    public void setExtrapolationMode(VisualizationVariables.ExtrapolationMode modeOption);

    public void setNetworkLoad(Percentage load);

    public void setMinimumDataRate(DataRate dataRate);

    public void setSignalStrengthLimit(double signalStrengthLimit);

    public void setSignalStrengthOfNthStrongestAccessPoint(int nth);

    public void setSignalsAtChannel(int channelNumber);

    public void setPositioingMode(PositioningMode positioingMode);

    public void setDataRateSettings(DataRateSettings dataRateSettings);

    public void setConversionFunction(ConversionFunction conversionFunction);

    public void setQualityFilterValue(double qualityFilterValue);

    public void setMeasuredNoiseOption(int option);

    /**
     * DefaultVisualizationUpdater resolves NoiseType.AUTOMATIC through the site survey domain
     * before it decides whether measured noise is used.
     */
    public void setNoiseType(NoiseType noiseType);

    /**
     * In DefaultVisualizationUpdater only PERCENT and ABSOLUTE change the stored setting; any
     * other display type leaves it as it was.
     */
    public void setPingPacketLossDisplayType(PingPacketLossHeatmapType.PacketLossDisplayType displayType);

    public void setTrafficProfile(TrafficProfile profile);

    public TrafficProfile getTrafficProfile();

}
