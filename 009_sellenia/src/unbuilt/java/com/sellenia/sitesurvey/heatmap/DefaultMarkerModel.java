/*
 * Keeps an inspection position on the active heatmap and works out which radios are relevant at
 * that point, together with per-radio RSSI and SNR readings, from the detailed visualization value
 * the heatmap holds there. Both setInspectPosition and heatmap changes funnel into
 * processRelevantRadiosForPosition. That method clears the readings, picks radios according to the
 * kind of detailed value and the selected heatmap type, replaces the relevant-radio set and
 * notifies inspector-refresh listeners. Cutout limits taken from the selected signal strength or
 * signal-to-noise type decide which radios pass. A second listener group is fired separately for
 * survey-path updates.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.modelservice.ping.SimulatedAssociation;
import com.sellenia.sitesurvey.heatmap.limits.RangeLimits;
import com.sellenia.sitesurvey.heatmap.options.QuickFrequencyBandFilterModel;
import com.sellenia.sitesurvey.heatmap.type.AbstractSignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.AssociatedAccessPointHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.NumberOfAccessPointsHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SecondarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.SignalToNoiseHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.TertiarySignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.AccessPointRadioValue;
import com.sellenia.support.AssociatedAccessPointValue;
import com.sellenia.support.RssiSortedAccessPointValue;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.visualization.detailed.BluetoothCoverageDetailedVisualizationValue;
import com.sellenia.visualization.detailed.ChannelColoringDetailedVisualizationValue;
import com.sellenia.visualization.detailed.ChannelOverlapDetailedVisualizationValue;
import com.sellenia.visualization.detailed.DataRateDetailedVisualizationValue;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.ThroughputDetailedVisualizationValue;
import com.sellenia.visualization.detailed.WifiAccessPointRadioOperation;
import com.sellenia.visualization.detailed.capacity.CapacityDetailedVisualizationValue;
import com.sellenia.visualization.detailed.diff.DiffSignalStrengthDetailedVisualizationValue;
import com.sellenia.wifi.FrequencyBand;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class DefaultMarkerModel implements InspectorMarkerModel {

    /**
     * Used by getCutoutLimit when no option of the matching type has RangeLimits levels; the first
     * serves the three signal strength types, the second the signal-to-noise type.
     */
    private static final double RSSI_CUTOUT_FALLBACK_LIMIT = -100;
    private static final double SNR_CUTOUT_FALLBACK_LIMIT = 5;

    private final HeatmapState heatmapState;
    private final UUIDProvider<Radio> radioIdManager;
    private final HeatmapTypeSelection heatmapTypeSelection;
    private final AccessPointEditor accessPointService;
    private final QuickFrequencyBandFilterModel freqBandModel;

    /**
     * Starts null, meaning nothing is inspected; processing a null position only clears readings
     * and notifies listeners.
     */
    private final ObjectProperty<Position> inspectPositionProperty = new SimpleObjectProperty<>(null);
    /**
     * Read during processing: while true, the AccessPointRadioValue pass that fills the RSSI and
     * SNR maps is skipped.
     */
    private final BooleanProperty inspectingSurveyProperty = new SimpleBooleanProperty(false);

    /**
     * Replaced in place by setRelevantRadios, so a reference obtained from getRelevantRadios keeps
     * seeing the current radios.
     */
    private final Set<Radio> relevantRadioSet = new HashSet<>();
    private final Set<Radio> surveyRelevantRadioSet = new HashSet<>();
    /**
     * Linked maps keep radios in the order the detailed value's callbacks deliver them; stored
     * values are floored to whole numbers.
     */
    private final Map<Radio, Long> relevantRadiosToRSSIMap = new LinkedHashMap<>();
    private final Map<Radio, Long> relevantRadiosToSNRMap = new LinkedHashMap<>();

    /**
     * Fired after every processing run, including the early return for a null position.
     */
    private final UpdateSupport inspectorRefreshUpdateSupport = new UpdateSupport();
    /**
     * Fired only through surveyRelevantRadiosUpdated, independent of position processing.
     */
    private final UpdateSupport inspectorSurveyPathUpdateSupport = new UpdateSupport();

    public DefaultMarkerModel(HeatmapSystem heatmapSystem, MapModel mapModel, AccessPointEditor accessPointService, WorkspaceModel workspaceModel) {
        super();

        this.heatmapState = heatmapSystem.getHeatmapState();
        this.radioIdManager = heatmapSystem.getVisualizationUpdater().getHeatmapInputProvider().getRadioIdManager();
        this.heatmapTypeSelection = heatmapSystem.getTypeSelection();
        this.freqBandModel = heatmapSystem.getVisualizationOptionsModel().getFrequencyBandSelection();
        this.accessPointService = accessPointService;

        // The work is posted to the JavaFX thread and reads the inspect position there, so it uses
        // whatever position is current when it runs. Outside inspect mode the old radios and
        // readings stay as they are.
        this.heatmapState.onHeatmapChange(() -> {
            JavaFXUtil.runLaterInJfxThread(() -> {
                if (workspaceModel.isInspect()) {
                    // Clearing the set first matters for a null position, because processing then
                    // returns before it would replace the set.
                    clearRelevantRadios();
                    processRelevantRadiosForPosition(this.inspectPositionProperty.get());
                }
            });
        });
    }

    @Override
    public ObjectProperty<Position> getInspectPositionProperty() {
        return this.inspectPositionProperty;
    }

    @Override
    public void setInspectPosition(Position position, boolean inspectingSurvey) {
        // A null or NullPosition clears the radios even when the position is unchanged, so no old
        // radios survive a return to no position.
        if (position == null || position.equals(NullPosition.INSTANCE)) {
            clearRelevantRadios();
        }
        // Set before processing so the pass below sees the new survey flag; it is updated even
        // when the position has not changed.
        this.inspectingSurveyProperty.set(inspectingSurvey);

        // True when moving from a position to null, or to a non-null position different from the
        // current one. For example, current P and new P gives false, so nothing is reprocessed and
        // listeners are not notified.
        boolean positionChanged = (position == null && this.inspectPositionProperty.get() != null) ||
                (position != null && !position.equals(this.inspectPositionProperty.get()));
        if (positionChanged) {
            this.inspectPositionProperty.set(position);
            processRelevantRadiosForPosition(position);
        }
    }

    @Override
    public BooleanProperty getInspectingSurveyProperty() {
        return this.inspectingSurveyProperty;
    }

    private void clearRelevantRadios() {
        clearRssiSnrInfo();
        relevantRadioSet.clear();
    }

    /**
     * Leaves relevantRadioSet alone; processing rebuilds the readings and then replaces the set at
     * its end.
     */
    private void clearRssiSnrInfo() {
        relevantRadiosToRSSIMap.clear();
        relevantRadiosToSNRMap.clear();
    }

    /**
     * Readings are cleared first so only radios found at this point keep entries; relevantRadioSet
     * keeps its old contents until setRelevantRadios runs.
     */
    private void processRelevantRadiosForPosition(Position position) {
        clearRssiSnrInfo();
        if (position == null) {
            this.inspectorRefreshUpdateSupport.stateUpdated();
            return;
        }
        Point point = position.getPoint();
        var activeHeatmap = this.heatmapState.getActiveHeatmap();
        // Looked up by the UUID of the active heatmap's map and the point's x and y.
        DetailedVisualizationValue detailedValue = activeHeatmap.getDetailedInfoModel()
                .getDetailedValueFor(activeHeatmap.getMap().getId().toUuid(), point.getX(), point.getY());

        Set<Radio> relevantRadios = new HashSet<>();
        var selectedTypeObject = this.heatmapTypeSelection.getSelectedObject();

        // Only the first matching branch runs, so the order of these checks decides how a value
        // that is an instance of several of these types is handled.
        if (detailedValue instanceof CapacityDetailedVisualizationValue) {
            CapacityDetailedVisualizationValue capacityDVV = (CapacityDetailedVisualizationValue) detailedValue;
            Optional<UUID> selectedApId = capacityDVV.getSlotSelectedAPId();
            // Without a slot-selected access point, a capacity value contributes no radios.
            if (selectedApId.isPresent()) {
                for (UUID pssid : capacityDVV.getSelectedRadioPssidsForAPId(selectedApId.get())) {
                    relevantRadios.add(this.radioIdManager.getObject(pssid));
                }
            }
        }
        else if ((detailedValue instanceof AssociatedAccessPointValue) && selectedTypeObject instanceof AssociatedAccessPointHeatmapType) {
            UUID pssid = ((AssociatedAccessPointValue) detailedValue).getAssociatedRadioPssidInSlot();
            relevantRadios.add(this.radioIdManager.getObject(pssid));
        }
        else if (detailedValue instanceof ChannelColoringDetailedVisualizationValue) {
            ChannelColoringDetailedVisualizationValue channelColoringDVV = (ChannelColoringDetailedVisualizationValue) detailedValue;
            UUID pssid = channelColoringDVV.getPssid();
            relevantRadios.add(this.radioIdManager.getObject(pssid));
        }
        else if (detailedValue instanceof DataRateDetailedVisualizationValue) {
            DataRateDetailedVisualizationValue dataRateDVV = (DataRateDetailedVisualizationValue) detailedValue;
            // Every simulated association contributes its radio. This branch, like the capacity,
            // associated, channel coloring and throughput ones, applies no radio filter.
            for (SimulatedAssociation simulatedAssociation : dataRateDVV.getSimulatedAssociations()) {
                relevantRadios.add(this.radioIdManager.getObject(simulatedAssociation.getAssociatedRadioPssid()));
            }
        }
        else if (detailedValue instanceof ThroughputDetailedVisualizationValue) {
            ThroughputDetailedVisualizationValue throughputDVV = (ThroughputDetailedVisualizationValue) detailedValue;
            for (SimulatedAssociation simulatedAssociation : throughputDVV.getSimulatedAssociations()) {
                relevantRadios.add(this.radioIdManager.getObject(simulatedAssociation.getAssociatedRadioPssid()));
            }
        }
        else if (detailedValue instanceof ChannelOverlapDetailedVisualizationValue) {
            ChannelOverlapDetailedVisualizationValue coDVV = (ChannelOverlapDetailedVisualizationValue) detailedValue;
            // Bands are visited in the value's band order, and every overlapping radio that passes
            // the radio filter is added.
            for (FrequencyBand band : coDVV.getFrequencyBandsOrdered()) {
                coDVV.forEachOverlappingAccessPointRadioInFrequencyBandSorted(band,
                        relevantRadioAddingWifiAccessPointRadioOperation(relevantRadios));
            }
        }
        else if ((detailedValue instanceof RssiSortedAccessPointValue) && selectedTypeObject instanceof NumberOfAccessPointsHeatmapType) {
            RssiSortedAccessPointValue rsapValue = (RssiSortedAccessPointValue) detailedValue;
            rsapValue.forEachAccessPointRadioSortedByRssi(relevantRadioAddingWifiAccessPointRadioOperation(relevantRadios));
        }
        else if (detailedValue instanceof DiffSignalStrengthDetailedVisualizationValue) {
            DiffSignalStrengthDetailedVisualizationValue diffValue = (DiffSignalStrengthDetailedVisualizationValue) detailedValue;
            // The calibration radio and the test radio are both offered to the same set, each
            // through the radio filter.
            diffValue.fetchCalibrationRadio(relevantRadioAddingWifiAccessPointRadioOperation(relevantRadios));
            diffValue.fetchTestRadio(relevantRadioAddingWifiAccessPointRadioOperation(relevantRadios));
        }
        else if (detailedValue instanceof BluetoothCoverageDetailedVisualizationValue) {
            BluetoothCoverageDetailedVisualizationValue btValue = (BluetoothCoverageDetailedVisualizationValue) detailedValue;
            // Besides the set, this callback fills the RSSI map with floored strengths, e.g. -67.4
            // becomes -68; no other branch of the chain writes a reading.
            btValue.forEachAccessPointRadioSortedByRssi((pssid, strength, snr) -> {
                Radio relevantRadio = this.radioIdManager.getObject(pssid);
                if (accessPointService.getRadioFilter().matches(relevantRadio)) {
                    relevantRadios.add(relevantRadio);
                    relevantRadiosToRSSIMap.put(relevantRadio, (long) Math.floor(strength));
                }
            });
        }

        // Not part of the chain above: any value that is an AccessPointRadioValue also gets this
        // pass, unless a survey is being inspected.
        if ((detailedValue instanceof AccessPointRadioValue) && !inspectingSurveyProperty.get()) {
            Optional<Double> snrLimitOpt = findSNRCutoutLimit();
            Optional<Double> rssiLimitOpt = findRSSICutoutLimit();

            // Radios in the selected bands that pass the active cutout limit (or all, if no limit applies)
            AccessPointRadioValue apv = (AccessPointRadioValue) detailedValue;
            apv.forEachAccessPointRadio((accessPointId, accessPointName, channel, rssi, noise, theoreticalMaxThroughputInMbps) -> {
                // With an RSSI limit of -70, an rssi of -65.2 passes and is stored as -66, while
                // -75 fails and gets no readings. With only an SNR limit, the value passed as
                // noise is what gets compared.
                if (freqBandModel.get().getBands().contains(channel.getFrequencyBand()) &&
                        ((rssiLimitOpt.isPresent() && rssi >= rssiLimitOpt.get()) ||
                                (snrLimitOpt.isPresent() && noise >= snrLimitOpt.get()) ||
                                (rssiLimitOpt.isEmpty() && snrLimitOpt.isEmpty())
                        )) {
                    Radio relevantRadio = this.radioIdManager.getObject(accessPointId);
                    if (accessPointService.getRadioFilter().matches(relevantRadio)) {
                        // With no limit the radio still gets readings, but it is in the set only
                        // if an earlier branch added it.
                        if (rssiLimitOpt.isPresent() || snrLimitOpt.isPresent()) {
                            relevantRadios.add(relevantRadio);
                        }
                        relevantRadiosToRSSIMap.put(relevantRadio, (long) Math.floor(rssi));
                        relevantRadiosToSNRMap.put(relevantRadio, (long) Math.floor(noise));
                    }
                }
            });
        }

        // Replaces the set and notifies listeners only after both maps are complete.
        setRelevantRadios(relevantRadios);
    }

    /**
     * Exact type checks: any other AbstractSignalStrengthHeatmapType yields no RSSI limit.
     */
    private Optional<Double> findRssiLimit(AbstractSignalStrengthHeatmapType selectedObject) {
        if (selectedObject instanceof SignalStrengthHeatmapType) {
            return Optional.of(getCutoutLimit(SignalStrengthHeatmapType.class, RSSI_CUTOUT_FALLBACK_LIMIT));
        }
        else if (selectedObject instanceof SecondarySignalStrengthHeatmapType) {
            return Optional.of(getCutoutLimit(SecondarySignalStrengthHeatmapType.class, RSSI_CUTOUT_FALLBACK_LIMIT));
        }
        else if (selectedObject instanceof TertiarySignalStrengthHeatmapType) {
            return Optional.of(getCutoutLimit(TertiarySignalStrengthHeatmapType.class, RSSI_CUTOUT_FALLBACK_LIMIT));
        }
        return Optional.empty();
    }

    /**
     * Builds a callback that ignores band, channel, strength and link speed, and adds only radios
     * accepted by the access point service's radio filter.
     */
    private WifiAccessPointRadioOperation relevantRadioAddingWifiAccessPointRadioOperation(Set<Radio> relevantRadios) {
        return (uuid, frequencyBand, channel, signalStrengthInDb, linkSpeedInMbs) -> {
            Radio relevantRadio = this.radioIdManager.getObject(uuid);
            if (accessPointService.getRadioFilter().matches(relevantRadio)) {
                relevantRadios.add(relevantRadio);
            }
        };
    }

    /**
     * Compares classes exactly, so a subclass of typeClass does not match. The first such option
     * whose level list is a RangeLimits supplies its cutout minimum; otherwise fallbackValue is
     * returned, e.g. 5 for signal-to-noise.
     */
    private double getCutoutLimit(Class<?> typeClass, double fallbackValue) {
        for (HeatmapType heatmapType : heatmapTypeSelection.getOptions()) {
            if (heatmapType.getClass().equals(typeClass) && heatmapType.getLevels().getLevelList() instanceof RangeLimits rangeLimits) {
                return rangeLimits.getCutoutRangeMin();
            }
        }
        return fallbackValue;
    }

    /**
     * Copies into the existing set rather than swapping it, then notifies inspector-refresh
     * listeners.
     */
    private void setRelevantRadios(Collection<Radio> relevantRadios) {
        this.relevantRadioSet.clear();
        this.relevantRadioSet.addAll(relevantRadios);
        this.inspectorRefreshUpdateSupport.stateUpdated();
    }

    @Override
    public void addInspectorRefreshUpdateListener(UpdateListener updateListener) {
        this.inspectorRefreshUpdateSupport.addUpdateListener(updateListener);
    }

    /**
     * Returns the live set, which later processing runs clear and refill.
     */
    @Override
    public Set<Radio> getRelevantRadios() {
        return this.relevantRadioSet;
    }

    /**
     * Both reading maps are returned live and are cleared and refilled on each processing run.
     */
    @Override
    public Map<Radio, Long> getRelevantRadioToRSSIMap() {
        return this.relevantRadiosToRSSIMap;
    }

    @Override
    public Map<Radio, Long> getRelevantRadioToSNRMap() {
        return this.relevantRadiosToSNRMap;
    }

    @Override
    public Optional<Double> findRSSICutoutLimit() {
        // Empty unless the selected type is one of the three signal strength types findRssiLimit
        // recognizes.
        var selectedObject = this.heatmapTypeSelection.getSelectedObject();
        return selectedObject instanceof AbstractSignalStrengthHeatmapType ? findRssiLimit((AbstractSignalStrengthHeatmapType) selectedObject) : Optional.empty();
    }

    @Override
    public Optional<Double> findSNRCutoutLimit() {
        var selectedObject = this.heatmapTypeSelection.getSelectedObject();
        // Only a selected signal-to-noise type yields a limit, and that limit is then always
        // present, falling back to SNR_CUTOUT_FALLBACK_LIMIT.
        return selectedObject instanceof SignalToNoiseHeatmapType ?
                Optional.of(getCutoutLimit(SignalToNoiseHeatmapType.class, SNR_CUTOUT_FALLBACK_LIMIT)) :
                Optional.empty();
    }

    /**
     * Returns the live set; surveyRelevantRadiosUpdated notifies listeners without changing it.
     */
    @Override
    public Set<Radio> getSurveyRelevantRadios() {
        return surveyRelevantRadioSet;
    }

    @Override
    public void addInspectorSurveyPathRefreshUpdateListener(UpdateListener updateListener) {
        this.inspectorSurveyPathUpdateSupport.addUpdateListener(updateListener);
    }

    /**
     * Fires only the survey-path listeners; inspector-refresh listeners are not notified.
     */
    @Override
    public void surveyRelevantRadiosUpdated() {
        this.inspectorSurveyPathUpdateSupport.stateUpdated();
    }

}
