package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.planning.api.channel.impl.ChannelPlanningRadioTargetStatus;
import com.sellenia.planning.api.channel.impl.ClientFocusedChannelPlanningInformation;
import com.sellenia.sitesurvey.heatmap.VisualizationResultHandler;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.visualization.detailed.ChannelOverlapDetailedVisualizationValue;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns channel overlap heatmap output into per-band ClientFocusedChannelPlanningInformation for
 * the channel planner.
 */
final class ChannelPlanningController$ClientFocusedChannelInterferenceProcessor implements VisualizationResultHandler {

    private final Map<FrequencyBand, ClientFocusedChannelPlanningInformation> channelPlanningInformation = new HashMap<>();

    /**
     * Only bands passed in here ever receive data. publish ignores all other bands.
     */
    ChannelPlanningController$ClientFocusedChannelInterferenceProcessor(Map<FrequencyBand, Map<WifiRadio, ChannelPlanningRadioTargetStatus>> radiosByFrequencyBand) {
        radiosByFrequencyBand.forEach((frequencyBand, radios) ->
                channelPlanningInformation.put(frequencyBand, new ClientFocusedChannelPlanningInformation(radios)));
    }

    @Override
    public void publish(LevelAreaList levelAreaList) {
        // Every detailed value is cast to the channel overlap type. Any other type throws
        // ClassCastException.
        levelAreaList.getDetailedInfoModel().getDetailedValues().stream()
                .map(ChannelOverlapDetailedVisualizationValue.class::cast)
                .forEach(detailedVisualizationValue -> {
                    channelPlanningInformation.keySet().forEach(frequencyBand -> {
                        // Adds one list of radio id and dB pairs per detailed value and band, even
                        // when the list is empty.
                        List<ClientFocusedChannelPlanningInformation.ChannelOverlapDatum> channelOverlapData = new ArrayList<>();
                        detailedVisualizationValue.forEachOverlappingAccessPointRadioInFrequencyBand(frequencyBand,
                                (radioId, on24GHz, channel, dB, distanceMeters) ->
                                        channelOverlapData.add(
                                                new ClientFocusedChannelPlanningInformation.ChannelOverlapDatum
                                                        (radioId, dB)));
                        channelPlanningInformation.get(frequencyBand).add(channelOverlapData);
                    });
                });
    }

    /**
     * Empty results and map changes carry no overlap data and are ignored.
     */
    @Override
    public void publishEmpty() {

    }

    @Override
    public void setMap(com.sellenia.survey.model.map.Map map) {

    }

    /**
     * Returns the live map that publish fills.
     */
    public Map<FrequencyBand, ClientFocusedChannelPlanningInformation> getChannelPlanningInformation() {
        return channelPlanningInformation;
    }
}
