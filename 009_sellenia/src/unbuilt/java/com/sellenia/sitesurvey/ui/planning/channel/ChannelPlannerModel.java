/*
 * Holds the channel planner's settings and turns them into streams of Wi-Fi radios to plan. Those
 * settings are the per-band bandwidth selections, the planning mode, the radios-included mode, the
 * chosen channels, two boolean flags and the regulatory domain. Each radio stream starts from the
 * repository's enabled Wi-Fi radios, then applies an inclusion predicate picked by the
 * radios-included mode, then usually a band predicate picked by the planning mode. The planning
 * mode also maps to the set of planned bands, a per-band match map and one band for results. Only
 * selectedMeasurementSelection is reassigned after construction.
 */
package com.sellenia.sitesurvey.ui.planning.channel;

import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.requirements.ChannelPlanningRadiosIncludedMode;
import com.sellenia.sitesurvey.heatmap.VisualizationState;
import com.sellenia.sitesurvey.model.accesspoint.NonHiddenRadioPredicate;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.planning.PlannerModel;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.MeasurementSelection;
import com.sellenia.support.ObservableValue2;
import com.sellenia.support.ValueHolder;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.collections.ObservableSet;

public class ChannelPlannerModel implements PlannerModel {

    /**
     * Read per band by getChannelBandwidthSelection; a band with no entry gives null.
     */
    private final Map<FrequencyBand, BaseObjectSelection<ChannelBandwidth>> channelBandwidthSelectionMap;
    private final ObjectSelection<ChannelPlanningMode> channelPlanningModeSelection;
    private final ObjectSelection<ChannelPlanningRadiosIncludedMode> radiosIncludedInPlanningModeSelection;
    private final AccessPointEditor accessPointService;
    private final ObservableSet<Channel> selectedChannels;
    private final ObservableValue2<Boolean> considerExistingRadios;
    private final ObservableValue2<Boolean> disable2_4GHzRadios;
    private final ValueHolder<RegulatoryDomain> regulatoryDomain;

    // selected elsewhere
    private final MeasurementSelection myAccessPointSelection;
    private final MeasurementSelection allAccessPointsSelection;

    private final VisualizationState visualizationControl;

    /**
     * Set through setSelectedMeasurementSelection and read only for the SELECTED_NETWORK mode;
     * null means that mode falls back to the filter holder's simulated access point selection.
     */
    private MeasurementSelection selectedMeasurementSelection;

    public ChannelPlannerModel(Map<FrequencyBand, BaseObjectSelection<ChannelBandwidth>> channelBandwidthSelectionMap,
                               ObjectSelection<ChannelPlanningMode> channelPlanningModeSelection,
                               ObjectSelection<ChannelPlanningRadiosIncludedMode> radiosIncludedInPlanningModeSelection,
                               AccessPointEditor accessPointService,
                               ObservableSet<Channel> selectedChannels,
                               ObservableValue2<Boolean> considerExistingRadios,
                               ObservableValue2<Boolean> disable2_4GHzRadios,
                               ValueHolder<RegulatoryDomain> regulatoryDomain,
                               MeasurementSelectionModel model,
                               VisualizationState visualizationControl) {
        this.channelBandwidthSelectionMap = channelBandwidthSelectionMap;
        this.channelPlanningModeSelection = channelPlanningModeSelection;
        this.radiosIncludedInPlanningModeSelection = radiosIncludedInPlanningModeSelection;
        this.accessPointService = accessPointService;
        this.selectedChannels = selectedChannels;
        this.considerExistingRadios = considerExistingRadios;
        this.disable2_4GHzRadios = disable2_4GHzRadios;
        this.regulatoryDomain = regulatoryDomain;
        // Both selections are read from the measurement selection model once, here; the model is
        // not kept, so if it later returns different selection objects this class does not see
        // them.
        this.myAccessPointSelection = model.getMyAccessPointSelection();
        this.allAccessPointsSelection = model.getAllMeasurementsSelection();
        this.visualizationControl = visualizationControl;
    }

    @Override
    public BaseObjectSelection<ChannelBandwidth> getChannelBandwidthSelection(FrequencyBand frequencyBand)
    {
        return channelBandwidthSelectionMap.get(frequencyBand);
    }

    public ObjectSelection<ChannelPlanningMode> getChannelPlanningModeSelection()
    {
        return channelPlanningModeSelection;
    }

    public ObjectSelection<ChannelPlanningRadiosIncludedMode> getRadiosIncludedInPlanningModeSelection()
    {
        return radiosIncludedInPlanningModeSelection;
    }

    public ValueHolder<Boolean> getConsiderExistingRadiosSelection()
    {
        return considerExistingRadios;
    }

    public ValueHolder<Boolean> getDisable2_4GHzRadiosSelection()
    {
        return disable2_4GHzRadios;
    }

    public AccessPointEditor getAccessPointService()
    {
        return accessPointService;
    }

    public VisualizationState getVisualizationControl()
    {
        return visualizationControl;
    }

    @Override
    public ValueHolder<RegulatoryDomain> getRegulatoryDomain()
    {
        return regulatoryDomain;
    }

    /**
     * A radio passes only if the selection's radio predicate accepts it and it is not hidden;
     * radioPredicate() is fetched again on every test rather than once.
     */
    private Predicate<Radio> getSelectionPredicate(MeasurementSelection selection) {
        return radio -> selection.radioPredicate().test(radio) && NonHiddenRadioPredicate.INSTANCE.test(radio);
    }

    /**
     * The switch has no default, so every ChannelPlanningMode constant needs a case or this will
     * not compile. ALL keeps any known band, LEGACY_BANDS keeps legacy bands, and the single-band
     * modes compare the radio's channel band with ==.
     */
    private Predicate<WifiRadio> getBandPredicate(ChannelPlanningMode plannerBand) {
        return switch (plannerBand) {
            case ALL -> radio -> radio.getChannel().getFrequencyBand().isKnown();
            case LEGACY_BANDS -> radio -> radio.getChannel().getFrequencyBand().isLegacy();
            case ONLY_2G -> radio -> radio.getChannel().getFrequencyBand() == FrequencyBand.TWO;
            case ONLY_5G -> radio -> radio.getChannel().getFrequencyBand() == FrequencyBand.FIVE;
            case ONLY_6G -> radio -> radio.getChannel().getFrequencyBand() == FrequencyBand.SIX;
        };
    }

    /**
     * ALL and LEGACY_BANDS report results for the five gigahertz band, the same as ONLY_5G; for
     * example, a LEGACY_BANDS run returns FrequencyBand.FIVE.
     */
    public FrequencyBand getPlannerResultsBand(ChannelPlanningMode plannerBand) {
        return switch (plannerBand) {
            case ALL, LEGACY_BANDS, ONLY_5G -> FrequencyBand.FIVE;
            case ONLY_2G -> FrequencyBand.TWO;
            case ONLY_6G -> FrequencyBand.SIX;
        };
    }

    public Set<FrequencyBand> getPlannerBands(ChannelPlanningMode plannerBand) {
        return switch (plannerBand) {
            case ALL -> FrequencyBand.KNOWN_VALUES;
            case LEGACY_BANDS -> FrequencyBand.KNOWN_LEGACY_VALUES;
            case ONLY_2G -> Set.of(FrequencyBand.TWO);
            case ONLY_5G -> Set.of(FrequencyBand.FIVE);
            case ONLY_6G -> Set.of(FrequencyBand.SIX);
        };
    }

    /**
     * Starts with false for every known band, then sets true for each band of the mode; for
     * ONLY_6G the map holds SIX as true and every other known band as false. A band outside
     * KNOWN_VALUES would be added as an extra true entry.
     */
    public Map<FrequencyBand, Boolean> getPlannerMatchBand(ChannelPlanningMode plannerBand) {
        Map<FrequencyBand, Boolean> radioMap = FrequencyBand.KNOWN_VALUES.stream()
                .collect(Collectors.toMap(Function.identity(), frequencyBand -> false));
        getPlannerBands(plannerBand).forEach(frequencyBand -> radioMap.put(frequencyBand, true));
        return radioMap;
    }

    /**
     * Applies only the radios-included mode with no band filter, so radios on any band, known or
     * not, come through.
     */
    public Stream<WifiRadio> getAllBandRadiosIncludedInSelectionMode() {
        return getRadiosIncludedInSelectionMode(radiosIncludedInPlanningModeSelection.getSelectedObject());
    }

    /**
     * Reads both current selections on each call; the overloads below let a caller fix the
     * planning mode, or both modes.
     */
    public Stream<WifiRadio> getRadiosIncludedInPlanning() {
        return getRadiosIncludedInPlanning(channelPlanningModeSelection.getSelectedObject());
    }

    public Stream<WifiRadio> getRadiosIncludedInPlanning(ChannelPlanningMode plannerBand) {
        return getRadiosIncludedInPlanning(radiosIncludedInPlanningModeSelection.getSelectedObject(), plannerBand);
    }

    public Stream<WifiRadio> getRadiosIncludedInPlanning(ChannelPlanningRadiosIncludedMode radiosIncluded, ChannelPlanningMode plannerBand) {
        return getRadiosIncludedInSelectionMode(radiosIncluded)
                .filter(getBandPredicate(plannerBand));
    }

    private Stream<WifiRadio> getRadiosIncludedInSelectionMode(ChannelPlanningRadiosIncludedMode planningMode) {
        // Goes through the predicate overload, so the mode is turned into a radio predicate first
        // and then the enabled-radio filter is applied.
        return getRadiosIncludedInSelectionMode(getSelectionPredicate(planningMode));
    }

    /**
     * Being protected, this can be overridden by a subclass to change how a mode picks radios.
     */
    protected Predicate<Radio> getSelectionPredicate(ChannelPlanningRadiosIncludedMode planningMode) {
        return switch (planningMode) {
            case MY_APS -> getSelectionPredicate(myAccessPointSelection);
            // Tests membership in the access point editor's radio group instead of a
            // MeasurementSelection, and still drops hidden radios; the group is looked up on each
            // test.
            case SELECTED_APS -> radio -> accessPointService.getRadioGroup().isMemberOfGroup().test(radio) && NonHiddenRadioPredicate.INSTANCE.test(radio);
            // The selection is resolved when the predicate is built, so a later
            // setSelectedMeasurementSelection does not affect a predicate or stream that already
            // exists.
            case SELECTED_NETWORK -> getSelectionPredicate(getSelectedMeasurementSelection());
        };
    }

    private MeasurementSelection getSelectedMeasurementSelection() {
        // The fallback is fetched from the filter holder on each call, so it follows whatever
        // simulated access point selection the holder has at that moment.
        return selectedMeasurementSelection != null ? selectedMeasurementSelection : accessPointService.getFilterHolder().getSimulatedAccessPoint();
    }

    public void setSelectedMeasurementSelection(MeasurementSelection selectedMeasurementSelection)
    {
        this.selectedMeasurementSelection = selectedMeasurementSelection;
    }

    /**
     * Uses the all-measurements selection whatever the radios-included mode is, then applies the
     * band filter; hidden and disabled radios are still dropped.
     */
    public Stream<WifiRadio> getAllRadiosForPlanning(ChannelPlanningMode plannerBand) {
        return getRadiosIncludedInSelectionMode(getSelectionPredicate(allAccessPointsSelection))
                .filter(getBandPredicate(plannerBand));
    }

    /**
     * Every radio stream of this class ends here, and disabled radios are dropped before the
     * inclusion predicate runs.
     */
    private Stream<WifiRadio> getRadiosIncludedInSelectionMode(Predicate<Radio> predicate) {
        return accessPointService.getAccessPointRepository().wifiRadios().filter(Radio::isRadioEnabled)
                .filter(predicate);
    }

    /**
     * Returns the set passed to the constructor, not a copy, so callers change the model's channel
     * selection directly.
     */
    @Override
    public ObservableSet<Channel> selectedChannels() {
        return selectedChannels;
    }
}
