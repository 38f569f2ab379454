package com.sellenia.visualization.detailed;

import com.sellenia.visualization.options.RoamingLogicConfigurationEnumType.RoamingLogicConfigurationEnumTypeValue;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;

import java.util.UUID;

/**
 * The radio a client at a point associates with, its channel and signal, and the roaming logic
 * that chose it.
 */
public interface SlotAssociationInfoDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    UUID getAssociatedRadioPssidInSlot();

    NextGenerationRadioBandChannel getAssociatedRadioChannel();

    double getRawSignalStrengthdBm();

    RoamingLogicConfigurationEnumTypeValue getActiveRoamingLogicConfig();
}
