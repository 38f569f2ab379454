/*
 * Creates measurement analyses and tracks the channel of the current association. When an
 * AssociationSource is given, it registers a listener and at once reads the current associations,
 * so associatedChannel reflects them before any callback. Each analyze call takes the channel as
 * it is at that moment and passes it into a new VisualizationAlgorithmMeasurementAnalysis,
 * together with the single shared RequirementValueAdapter. cleanup removes the listener again.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.accesspoint.AssociationListener;
import com.sellenia.accesspoint.AssociationSource;
import com.sellenia.sitesurvey.model.requirements.MeasurementAnalyzer;
import com.sellenia.sitesurvey.model.requirements.MeasurementsAnalysis;
import com.sellenia.sitesurvey.model.requirements.MeasurementsData;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.visualization.requirements.RequirementValueAdapter;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.channel.UnknownChannel;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class VisualizationAlgorithmMeasurementAnalyzer implements MeasurementAnalyzer {

    private final RequirementValueAdapter requirementValueAdapter;

    /**
     * Starts as UNKNOWN and is replaced as a whole by updateAssociation; analyze reads it with a
     * single get.
     */
    private final AtomicReference<NextGenerationRadioBandChannel> associatedChannel = new AtomicReference<>(NextGenerationRadioBandChannel.UNKNOWN);

    private AssociationSource associationMonitor;

    private final AssociationListener associationListener;

    public VisualizationAlgorithmMeasurementAnalyzer(AssociationSource associationMonitor) {
        this.associationMonitor = associationMonitor;
        requirementValueAdapter = new RequirementValueAdapter();

        // With a null source, no listener is registered and the channel stays UNKNOWN.
        if (associationMonitor != null) {
            associationListener = new AssociationListener() {
                @Override
                public void currentActiveAssociations(Map<MACAddress, Association> associations) {
                    updateAssociation(associations);
                }
            };
            associationMonitor.addListener(associationListener);
            // Seeds the channel from the current state rather than waiting for the first callback.
            this.updateAssociation(associationMonitor.getAssociations());
        } else {
            associationListener = null;
        }
    }

    /**
     * Uses only the first association in the map's iteration order; an empty map yields UNKNOWN.
     */
    void updateAssociation(final Map<MACAddress, Association> associations) {
        Association association = null;
        if (!associations.isEmpty()) {
            association = associations.values().iterator().next();
        }
        Channel newChannel = association == null ? UnknownChannel.getInstance() : association.getChannel();
        // Compared by identity with the singleton, so an association whose channel is that unknown
        // instance also resets to UNKNOWN. Otherwise the channel is rebuilt from its primary and
        // center numbers and bandwidth, with the band derived from the channel.
        if (newChannel != UnknownChannel.getInstance()) {
            associatedChannel.set(
                    new NextGenerationRadioBandChannel(association.getWlanBand(),
                            new NextGenerationRadioChannel(newChannel.getPrimaryNumber(), newChannel.getCenterChannelNumber(), FrequencyBand.forChannel(newChannel), newChannel.getBandwidth())));
        } else {
            associatedChannel.set(NextGenerationRadioBandChannel.UNKNOWN);
        }
    }

    @Override
    public MeasurementsAnalysis analyze(MeasurementsData measurementsData, boolean isAssociationMode) {
        return new VisualizationAlgorithmMeasurementAnalysis(measurementsData, requirementValueAdapter, associatedChannel.get(), isAssociationMode);
    }

    @Override
    public void cleanup() {
        // Matches the constructor, which registers a listener only when a source is given.
        if (associationMonitor != null) {
            associationMonitor.removeListener(associationListener);
        }
    }
}
