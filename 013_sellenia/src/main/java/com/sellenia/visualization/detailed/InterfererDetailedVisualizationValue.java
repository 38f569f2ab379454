package com.sellenia.visualization.detailed;

import com.sellenia.wifi.channel.ChannelSet;

import java.util.function.Consumer;

/**
 * The non-Wi-Fi interferers heard at a point, for the interferer heatmap's tooltip.
 */
public interface InterfererDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    /**
     * One interferer: its device type and the channels it disturbs.
     */
    interface InterfererInfo {
        String getType();

        ChannelSet getChannelSet();
    }

    boolean hasInterferers();

    void forEachInterferer(Consumer<InterfererInfo> consumer);
}
