package com.sellenia.visualization.detailed;

import com.sellenia.visualization.options.RoamingLogicConfigurationEnumType;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;

import java.util.UUID;

/**
 * The radio a client at a point associates with, its channel and raw signal strength, and the
 * roaming logic that chose it.
 */
public interface SlotAssociationInfoDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    UUID getAssociatedRadioPssidInSlot();

    NextGenerationRadioBandChannel getAssociatedRadioChannel();

    double getRawSignalStrengthdBm();

    RoamingLogicConfigurationEnumType.RoamingLogicConfigurationEnumTypeValue getActiveRoamingLogicConfig();
}
