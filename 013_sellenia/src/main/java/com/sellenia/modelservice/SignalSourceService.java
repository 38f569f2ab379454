/*
 * Read access to the signal source model: Wi-Fi access point, Bluetooth device and radio
 * properties, signal source associations and physical positions, antenna placements and antenna
 * types, per-technology sets of logical signal source IDs, and the input extrapolation mode. Most
 * collections come back as iterators; Bluetooth devices come back as a stream.
 */
package com.sellenia.modelservice;

import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

public interface SignalSourceService
{
    public Iterator<WlanAccessPointProperties> allWlanAccessPointProperties();

    public Stream<BluetoothDeviceProperties> allBluetoothDeviceProperties();

    public Iterator<SignalSourceAssociation> allSignalSourceAssociations(RadioTechnology technology);

    public Iterator<PhysicalSignalSourcePosition> allPhysicalSignalSourcePositions();

    public Set<UUID> getActiveLogicalSignalSourceIdSet(RadioTechnology technology);

    public Set<UUID> getLogicalSignalSourceIdsInSurvey(RadioTechnology technology, UUID surveyTrackId);

    /**
     * All Radio properties.
     */
    Iterator<RadioProperties> allRadioProperties();

    Iterator<PhysicalSignalSourceAntennaProperties> allPhysicalSignalSourceAntennaProperties();

    Iterator<AntennaType> allAntennaTypes();

    ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue getInputExtrapolationMode();
}
