/*
 * Tracks the channel of the current Wi-Fi association from an optional association source and
 * creates a fresh measurement analysis for each data set using that channel. A listener registered
 * in the constructor refreshes the channel on every association update, and the constructor also
 * reads the source's current associations once so the value is set before any callback arrives.
 * Without a source the channel stays UNKNOWN. cleanup must be called to unregister the listener
 * from the source.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.sitesurvey.model.requirements.InspectorMeasurementsData;
import com.sellenia.sitesurvey.model.requirements.MeasurementAnalyzer;
import com.sellenia.sitesurvey.model.requirements.MeasurementsAnalysis;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.support.AssociationListener;
import com.sellenia.support.AssociationSource;
import com.sellenia.visualization.requirements.RequirementValueAdapter;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.channel.UnknownChannel;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class VisualizationAlgorithmMeasurementAnalyzer implements MeasurementAnalyzer {
    private final RequirementValueAdapter requirementValueAdapter;

    /**
     * Starts as UNKNOWN and is replaced as a whole on each update; analyze reads it once and
     * passes that snapshot on.
     */
    private final AtomicReference<NextGenerationRadioBandChannel> associatedChannel = new AtomicReference<>(NextGenerationRadioBandChannel.UNKNOWN);
    private AssociationSource monitor;
    private final AssociationListener associationListener;

    public VisualizationAlgorithmMeasurementAnalyzer(AssociationSource monitor) {
        this.monitor = monitor;
        this.requirementValueAdapter = new RequirementValueAdapter();
        if (monitor != null) {
            this.associationListener = new AssociationListener() {

                @Override
                public void currentActiveAssociations(Map<MACAddress, Association> associations) {
                    updateAssociation(associations);
                }
            };
            monitor.addListener(associationListener);

            updateAssociation(monitor.getAssociations());
        } else {
            this.associationListener = null;
        }
    }

    /**
     * Uses only the first association in the map's iteration order; an empty map yields
     * UnknownChannel and therefore UNKNOWN.
     */
    void updateAssociation(Map<MACAddress, Association> associations) {
        Iterator<Association> iterator = associations.values().iterator();
        Association association = iterator.hasNext()
                ? iterator.next()
                : null;
        Channel channel = association == null
                ? UnknownChannel.getInstance()
                : association.getChannel();

        // Compares by identity with the UnknownChannel singleton; when this branch runs the
        // association is non-null, because a null association always produced that singleton.
        if (channel != UnknownChannel.getInstance()) {
            associatedChannel.set(new NextGenerationRadioBandChannel(association.getWlanBand(),
                    new NextGenerationRadioChannel(channel.getPrimaryNumber(), channel.getCenterChannelNumber(),
                            FrequencyBand.forChannel(channel), channel.getBandwidth())));
        } else {
            associatedChannel.set(NextGenerationRadioBandChannel.UNKNOWN);
        }
    }

    @Override
    public MeasurementsAnalysis analyze(InspectorMeasurementsData data, boolean isAssociationMode) {
        return new VisualizationAlgorithmMeasurementAnalysis(data, requirementValueAdapter, associatedChannel.get(),
                isAssociationMode);
    }

    @Override
    public void cleanup() {
        // Without a source no listener was registered, so there is nothing to remove.
        if (monitor != null) {
            monitor.removeListener(associationListener);
        }
    }
}
