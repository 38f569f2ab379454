/*
 * Backs the channel planner UI. It holds the selections for the 2.4 GHz channel set, the 5 GHz
 * channel group, the bandwidth, the band mode and which radios to include. It also holds the
 * access point service, the chosen channel set and the flag for disabling 2.4 GHz radios. Its main
 * logic picks the WiFi radios a plan covers: repository radios are narrowed to enabled ones placed
 * on a map, then by the radio-inclusion mode, then by band. The no-argument variants read the
 * current selections at call time, so they follow whatever was last chosen.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.ObservableValue2;
import com.sellenia.accesspoint.SimpleObservableValue;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.requirements.ChannelPlanningRadiosIncludedMode;
import com.sellenia.shared.util.Exceptions;
import com.sellenia.sitesurvey.model.GroupSelection;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.planning.PlannerModel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class ChannelPlannerModel implements PlannerModel {

    private final ObjectSelection<NamedChannelSet> twoPointFourGhzChannelSetSelection;
    private final GroupSelection<Channel> fiveGhzFrequencyGroupSelection;
    private final BaseObjectSelection<ChannelBandwidth> channelBandwidthSelection;
    private final ObjectSelection<ChannelPlanningMode> channelPlanningModeSelection;
    private final ObjectSelection<ChannelPlanningRadiosIncludedMode> radiosIncludedInPlanningModeSelection;
    private final AccessPointService accessPointService;
    /**
     * Kept by reference and returned as-is by getSelectedChannels, so changes made through the
     * getter and by whoever passed the set in are seen by both.
     */
    private final Set<Channel> selectedChannels;
    /**
     * Held as the writable SimpleObservableValue; getDisable2_4GHzRadiosSelection hands the same
     * object out typed only as ObservableValue2<Boolean>.
     */
    private final SimpleObservableValue<Boolean> disable2_4GHzRadios;

    public ChannelPlannerModel(ObjectSelection<NamedChannelSet> twoPointFourGhzChannelSetSelection,
                               GroupSelection<Channel> fiveGhzFrequencyGroupSelection,
                               BaseObjectSelection<ChannelBandwidth> channelBandwidthSelection,
                               ObjectSelection<ChannelPlanningMode> channelPlanningModeSelection,
                               ObjectSelection<ChannelPlanningRadiosIncludedMode> radiosIncludedInPlanningModeSelection,
                               AccessPointService accessPointService,
                               Set<Channel> selectedChannels,
                               SimpleObservableValue<Boolean> disable2_4GHzRadios) {
        this.twoPointFourGhzChannelSetSelection = twoPointFourGhzChannelSetSelection;
        this.fiveGhzFrequencyGroupSelection = fiveGhzFrequencyGroupSelection;
        this.channelBandwidthSelection = channelBandwidthSelection;
        this.channelPlanningModeSelection = channelPlanningModeSelection;
        this.radiosIncludedInPlanningModeSelection = radiosIncludedInPlanningModeSelection;
        this.accessPointService = accessPointService;
        this.selectedChannels = selectedChannels;
        this.disable2_4GHzRadios = disable2_4GHzRadios;
    }

    public ObjectSelection<NamedChannelSet> getTwoPointFourGhzChannelSetSelection() {
        return twoPointFourGhzChannelSetSelection;
    }

    @Override
    public GroupSelection<Channel> getFiveGhzFrequencyGroupSelection() {
        return fiveGhzFrequencyGroupSelection;
    }

    @Override
    public BaseObjectSelection<ChannelBandwidth> getChannelBandwidthSelection() {
        return channelBandwidthSelection;
    }

    public ObjectSelection<ChannelPlanningMode> getChannelPlanningModeSelection() {
        return channelPlanningModeSelection;
    }

    public ObjectSelection<ChannelPlanningRadiosIncludedMode> getRadiosIncludedInPlanningModeSelection() {
        return radiosIncludedInPlanningModeSelection;
    }
    
    public ObservableValue2<Boolean> getDisable2_4GHzRadiosSelection() {
        return disable2_4GHzRadios;
    }

    public AccessPointService getAccessPointService() {
        return accessPointService;
    }

    /**
     * Maps the inclusion mode to a radio filter. MY_APS keeps radios whose owning access point
     * reports isMyAccessPoint(), and SELECTED_APS uses the group-membership predicate of the
     * service's selected radios. Any other constant fails through Exceptions.illegalState rather
     * than silently including nothing, and a null mode makes the switch throw
     * NullPointerException.
     */
    private Predicate<Radio> getSelectionPredicate(ChannelPlanningRadiosIncludedMode selectionMode) {
        
        switch(selectionMode) {
        case MY_APS:
            return radio -> radio.getOwner().isMyAccessPoint();
        case SELECTED_APS:
            // The predicate is fetched once, when the stream pipeline is built, not once per
            // radio.
            return accessPointService.getSelectedRadios().isMemberOfGroup();
        default:
            throw Exceptions.illegalState("unchecked enum: %s", selectionMode);     // NOSONAR
        }
        
    }
    
    /**
     * Maps the band mode to a filter on each radio's current channel band. ONLY_5G and ONLY_2G
     * compare against a single FrequencyBand, while BOTH keeps any radio whose band reports
     * isKnown() instead of naming the two bands.
     */
    private Predicate<WifiRadio> getBandPredicate(ChannelPlanningMode bandPredicate) {
        switch (bandPredicate) {
        case ONLY_5G:
            return radio -> radio.getChannel().getFrequencyBand() == FrequencyBand.FIVE;
        case ONLY_2G:
            return radio -> radio.getChannel().getFrequencyBand() == FrequencyBand.TWO;
        case BOTH:
            return radio -> radio.getChannel().getFrequencyBand().isKnown();
        default:
            throw Exceptions.illegalState("unchecked enum: %s", bandPredicate);     // NOSONAR
        }
    }
    
    /**
     * Composes the full pipeline: the base and inclusion filters first, then the band filter. For
     * example, MY_APS with ONLY_2G yields enabled, mapped radios of the user's own access points
     * whose channel is on FrequencyBand.TWO. Each call returns a new, single-use stream.
     */
    public Stream<WifiRadio> getRadiosIncludedInPlanning(ChannelPlanningRadiosIncludedMode selectionMode, ChannelPlanningMode bandPredicate) {
        
        return getRadiosIncludedInSelectionMode(selectionMode)
                .filter(getBandPredicate(bandPredicate));
        
    }

    private Stream<WifiRadio> getRadiosIncludedInSelectionMode(ChannelPlanningRadiosIncludedMode selectionMode) {
        // Radios that are disabled, or whose owner's map reports isNull(), are dropped before the
        // mode filter applies.
        return accessPointService.getAccessPointRepository().wifiRadios()
                .filter(Radio::isRadioEnabled)
                .filter(radio -> !radio.getOwner().getPosition().getMap().isNull())
                .filter(getSelectionPredicate(selectionMode));

    }

    public Stream<WifiRadio> getRadiosIncludedInSelectionMode() {

        // Read at call time, so a later change to this selection only affects streams built
        // afterwards.
        ChannelPlanningRadiosIncludedMode selectionMode = radiosIncludedInPlanningModeSelection.getSelectedObject();
        return getRadiosIncludedInSelectionMode(selectionMode);

    }

    public Stream<WifiRadio> getRadiosIncludedInPlanning(ChannelPlanningMode bandPredicate) {

        ChannelPlanningRadiosIncludedMode selectionMode = radiosIncludedInPlanningModeSelection.getSelectedObject();
        return getRadiosIncludedInPlanning(selectionMode, bandPredicate);

    }
    
    
    public Stream<WifiRadio> getRadiosIncludedInPlanning() {
        
        // Uses both current selections, the inclusion mode and the band mode, and is equivalent to
        // calling the two-argument form with them.
        return getRadiosIncludedInPlanning(channelPlanningModeSelection.getSelectedObject());
        
    }

    @Override
    public Set<Channel> getSelectedChannels() {
        return selectedChannels;
    }


}
