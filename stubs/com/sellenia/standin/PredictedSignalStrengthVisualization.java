/*
 * Stand-in part of the visualization engine (see VisualizationEngineStandIn): the signal strength visualizations
 * "signalStrength", "secondarySignalStrength" and "tertiarySignalStrength" (the strongest, second and third strongest
 * signal at a point). On a plain grid over the asked map (the cell is the slot size the model service gives the map,
 * else 1 m) it predicts the signal of each planned radio of the model service: a simulated, enabled Wi-Fi radio with
 * a position and a channel that the heatmap's target radios select (BASE_ACTIVE_ACCESS_POINTS_INTERNAL). The signal
 * is the program's link budget (RadioSignalPropagation3D: the radio's transmit power, path loss at its channel's
 * centre frequency with the default air absorption of 30 dB per decade, as the model service gives no floor's air
 * absorption) plus the gain of the radio's antenna type towards the point (its azimuth pattern), over the 3D distance
 * from the radio to the receiver height in the floor coordinates of the model service (FloorBasedModelService).
 * Not computed (the engine's models are in no part): walls, attenuation areas, floor attenuation, the elevation
 * pattern, noise, the adapter's offset, measured radios and survey data. Detailed, smoothed and zone results are the
 * same grid; the scatter plot (survey points) stays empty.
 */
package com.sellenia.standin;

import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.math.radio.threed.RadioSignalPropagation3D;
import com.sellenia.modelservice.AntennaType;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.positioning.model.IdentifiableMapPoint;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.tracking.MapGeometry;
import com.sellenia.visualization.ContextArea;
import com.sellenia.visualization.NullNextGenerationVisualization;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.VisualizationResult;
import com.sellenia.visualization.VisualizationResultSupport;
import com.sellenia.visualization.VisualizationVariables;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.MutualSignalInfoModel;
import com.sellenia.visualization.detailed.SignalStrengthDetailedVisualizationValue;
import com.sellenia.visualization.detailed.WifiAccessPointRadioOperation;
import com.sellenia.visualization.detailed.rf.DataStatistics;
import com.sellenia.visualization.options.LssidSetType;
import com.sellenia.visualization.summary.VisualizationStatistics;
import com.sellenia.visualization.summary.VisualizationStatisticsData;
import com.sellenia.visualization.summary.VisualizationStatisticsDataProvider;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.x.AntennaPattern;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public class PredictedSignalStrengthVisualization extends NullNextGenerationVisualization {

    private static final double DEFAULT_SLOT_SIZE_M = 1.0;

    private final VisualizationEngineStandIn engine;
    private final String name;
    private final int nthStrongest;

    PredictedSignalStrengthVisualization(VisualizationEngineStandIn engine, String name, int nthStrongest) {
        this.engine = engine;
        this.name = name;
        this.nthStrongest = nthStrongest;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Range[] getRanges() {
        return engine.getRanges(name);
    }

    @Override
    public DomainToModelIdMapper getDomainToModelIdMapper() {
        return engine.getDomainToModelIdMapper();
    }

    @Override
    public VisualizationResult getDetailedAreas(long mapId) {
        return predict(mapId);
    }

    @Override
    public VisualizationResult getSmoothedAreas(long mapId) {
        return predict(mapId);
    }

    @Override
    public VisualizationResult getZoneAreas(long mapId) {
        return predict(mapId);
    }

    /**
     * The grid's values and areas; empty when the map, its scale, its ranges or planned radios are missing, or
     * when the thread is interrupted (the interruption stays set for the heatmap worker).
     */
    private VisualizationResult predict(long mapId) {
        ModelService model = engine.getModelService();
        Range[] ranges = engine.getRanges(name);
        Map map = null;
        for (java.util.Iterator<Map> maps = model == null ? Collections.emptyIterator() : model.allOriginalMaps(); maps.hasNext();) {
            Map each = maps.next();
            if (each.getId() == mapId) {
                map = each;
                break;
            }
        }
        if (ranges == null || map == null || !(map.getPixelsPerMeter() > 0) || map.getWidth() <= 0 || map.getHeight() <= 0) {
            return VisualizationResult.EMPTY;
        }
        FloorBasedModelService floors = model instanceof FloorBasedModelService
                ? (FloorBasedModelService) model : new FloorBasedModelService(model, false);
        List<PlannedRadio> radios = plannedRadios(floors);
        if (radios.isEmpty()) {
            return VisualizationResult.EMPTY;
        }
        double slotSizeM = model.getSlotSizeFor(mapId);
        double receiverHeightM = model.getReceiverHeightM();
        Grid grid = new Grid(map, floors.getCoordinateSystemManager(), radios,
                slotSizeM > 0 ? slotSizeM : DEFAULT_SLOT_SIZE_M,
                Double.isFinite(receiverHeightM) ? receiverHeightM : PropagationService.DEFAULT_RECEIVER_HEIGHT_M,
                engine.getDomainToModelIdMapper().getDomainId(mapId));

        List<Path2D> paths = new ArrayList<>();
        long[] slotsInRange = new long[ranges.length];
        long slotsWithValue = 0;
        for (int i = 0; i < ranges.length; i++) {
            paths.add(new Path2D.Double());
        }
        for (int row = 0; row < grid.rows; row++) {
            if (Thread.currentThread().isInterrupted()) {
                return VisualizationResult.EMPTY;
            }
            int runStart = 0;
            int runRange = -1;
            for (int col = 0; col <= grid.cols; col++) {
                int range = -1;
                if (col < grid.cols) {
                    double value = grid.values[row * grid.cols + col] = grid.nthStrongest(row * grid.cols + col);
                    slotsWithValue += Double.isNaN(value) ? 0 : 1;
                    for (int r = 0; r < ranges.length && range < 0; r++) {
                        range = ranges[r].matches(value) ? r : -1;
                    }
                    if (range >= 0) {
                        slotsInRange[range]++;
                    }
                }
                // cells of one range side by side make one rectangle, cut at the map's edge
                if (range != runRange || col == grid.cols) {
                    if (runRange >= 0) {
                        double x = runStart * grid.slotPx;
                        double y = row * grid.slotPx;
                        paths.get(runRange).append(new java.awt.geom.Rectangle2D.Double(x, y,
                                Math.min(col * grid.slotPx, grid.width) - x, Math.min(y + grid.slotPx, grid.height) - y), false);
                    }
                    runStart = col;
                    runRange = range;
                }
            }
        }

        List<List<ContextArea>> areas = new ArrayList<>();
        for (Path2D path : paths) {
            areas.add(Collections.singletonList(new ContextArea(new Area(path))));
        }
        SlotStatistics statistics = new SlotStatistics(Arrays.asList(ranges), slotsInRange, grid.values.length,
                slotsWithValue, grid.values.length * grid.slotSizeM * grid.slotSizeM);
        return new VisualizationResult(areas, new VisualizationResultSupport(grid, new VisualizationStatisticsDataProvider() {

            @Override
            public VisualizationStatisticsData getMapStatistics() {
                return statistics;
            }

            @Override
            public VisualizationStatisticsData getAreaStatistics(UUID areaID) {
                return VisualizationStatistics.EMPTY;
            }

            @Override
            public Set<UUID> getAreaIDs() {
                return Collections.emptySet();
            }
        }));
    }

    /**
     * The simulated, enabled Wi-Fi radios with a known power and position whose logical sources (their BSSIDs)
     * are among the target radios the heatmap type set.
     */
    private List<PlannedRadio> plannedRadios(ModelService model) {
        Set<UUID> targets = ((LssidSetType.LssidSetValue) engine.getSwitchValue(
                VisualizationVariables.BASE_ACTIVE_ACCESS_POINTS_INTERNAL)).get();
        java.util.Map<UUID, WlanAccessPointProperties> logical = new HashMap<>();
        model.allWlanAccessPointProperties().forEachRemaining(each -> logical.put(each.getLogicalSignalSourceId(), each));
        java.util.Map<UUID, WlanAccessPointProperties> channels = new HashMap<>();
        for (java.util.Iterator<SignalSourceAssociation> it = model.allSignalSourceAssociations(RadioTechnology.IEEE802_11); it.hasNext();) {
            SignalSourceAssociation association = it.next();
            if (targets.contains(association.getLogicalSignalSourceId()) && logical.containsKey(association.getLogicalSignalSourceId())) {
                channels.putIfAbsent(association.getPhysicalSignalSourceId(), logical.get(association.getLogicalSignalSourceId()));
            }
        }
        java.util.Map<UUID, PhysicalSignalSourcePosition> positions = new HashMap<>();
        model.allPhysicalSignalSourcePositions().forEachRemaining(each -> positions.put(each.getPhysicalSignalSourceId(), each));
        java.util.Map<UUID, PhysicalSignalSourceAntennaProperties> antennas = new HashMap<>();
        model.allPhysicalSignalSourceAntennaProperties().forEachRemaining(each -> antennas.put(each.getPhysicalSignalSourceId(), each));
        java.util.Map<Long, AntennaType> antennaTypes = new HashMap<>();
        model.allAntennaTypes().forEachRemaining(each -> antennaTypes.put(each.getId(), each));

        List<PlannedRadio> radios = new ArrayList<>();
        for (java.util.Iterator<RadioProperties> it = model.allRadioProperties(); it.hasNext();) {
            RadioProperties radio = it.next();
            UUID id = radio.getPhysicalSignalSourceId();
            if (radio.isSimulated() && radio.isRadioEnabled() && radio.isPowerKnown()
                    && channels.containsKey(id) && positions.containsKey(id)) {
                PhysicalSignalSourceAntennaProperties antenna = antennas.get(id);
                radios.add(new PlannedRadio(id, radio.getTransmitPower(), channels.get(id), positions.get(id),
                        antenna == null ? null : antennaTypes.get(antenna.getAntennaTypeId()),
                        antenna == null ? 0 : antenna.getAzimuth()));
            }
        }
        return radios;
    }

    /**
     * A planned radio: its place in floor coordinates, its channel and its link budget.
     */
    private static class PlannedRadio {
        final UUID id;
        final WlanAccessPointProperties channel;
        final FloorPoint position;
        final AntennaPattern pattern;
        final double azimuth;
        final RadioSignalPropagation3D propagation = new RadioSignalPropagation3D();

        PlannedRadio(UUID id, double transmitPowerMilliWatts, WlanAccessPointProperties channel,
                PhysicalSignalSourcePosition position, AntennaType antennaType, double azimuth) {
            this.id = id;
            this.channel = channel;
            this.position = new FloorPoint(position.getPosition().getX(), position.getPosition().getY(),
                    position.getHeight(), position.getPosition().getMapId());
            this.pattern = antennaType == null ? null : new AntennaPattern();
            if (antennaType != null) {
                pattern.setAntennaType(antennaType);
            }
            this.azimuth = azimuth;
            propagation.setTransmitPower(transmitPowerMilliWatts / 1000.0);
            // a radio on no channel yet keeps the link budget's default frequency
            if (channel.getNextGenerationRadioChannel().getCenterFrequencyChannel() > 0) {
                propagation.setFrequency(channel.getNextGenerationRadioChannel().getCenterFrequencyMHz());
            }
        }

        /**
         * dBm at the receiver, NaN where the floors share no coordinate system.
         */
        double signalAt(FloorPoint receiver, MapGeometry geometry) {
            double meters = geometry.getDistance(position, receiver);
            return propagation.getReceivedSignalStrength(meters)
                    + antennaGain(receiver.getX() - position.getX(), receiver.getY() - position.getY());
        }

        /**
         * The azimuth pattern's gain (interpolated) in the direction of the point; directions as the antenna handle
         * draws them: 0 degrees up the map, clockwise.
         */
        private double antennaGain(double dx, double dy) {
            double gain = pattern == null ? Double.NaN : pattern.getInterpolatedGain(
                    Math.toRadians(Math.toDegrees(Math.atan2(dy, dx)) + 90.0 - azimuth), pattern.azimuthGains);
            return Double.isNaN(gain) ? 0 : gain;
        }
    }

    /**
     * The grid over one map (map pixels) with the n-th strongest signal of each cell, and the values at a point
     * (the heatmap tooltip and inspector).
     */
    private class Grid implements DetailedVisualizationResultInfoModel {
        final long mapId;
        final UUID mapUuid;
        final MapGeometry geometry;
        final List<PlannedRadio> radios;
        final double slotSizeM;
        final double slotPx;
        final double receiverHeightM;
        final int width;
        final int height;
        final int cols;
        final int rows;
        final double[] values;

        Grid(Map map, MapGeometry geometry, List<PlannedRadio> radios, double slotSizeM, double receiverHeightM, UUID mapUuid) {
            this.mapId = map.getId();
            this.mapUuid = mapUuid;
            this.geometry = geometry;
            this.radios = radios;
            this.slotSizeM = slotSizeM;
            this.slotPx = slotSizeM * map.getPixelsPerMeter();
            this.receiverHeightM = receiverHeightM;
            this.width = map.getWidth();
            this.height = map.getHeight();
            this.cols = (int) Math.ceil(map.getWidth() / slotPx);
            this.rows = (int) Math.ceil(map.getHeight() / slotPx);
            this.values = new double[cols * rows];
        }

        /**
         * The radios heard at the centre of a slot (of its part on the map), strongest first.
         */
        List<java.util.Map.Entry<PlannedRadio, Double>> heardAt(int slot) {
            double x = slot % cols * slotPx;
            double y = slot / cols * slotPx;
            FloorPoint point = geometry.getFloorPoint(mapId, (x + Math.min(x + slotPx, width)) / 2, (y + Math.min(y + slotPx, height)) / 2, 0);
            List<java.util.Map.Entry<PlannedRadio, Double>> heard = new ArrayList<>();
            if (point != null) {
                FloorPoint receiver = new FloorPoint(point.getX(), point.getY(), receiverHeightM, point.getFloorId());
                for (PlannedRadio radio : radios) {
                    double signal = radio.signalAt(receiver, geometry);
                    if (!Double.isNaN(signal)) {
                        heard.add(new java.util.AbstractMap.SimpleEntry<>(radio, signal));
                    }
                }
            }
            heard.sort(java.util.Map.Entry.<PlannedRadio, Double>comparingByValue().reversed());
            return heard;
        }

        double nthStrongest(int slot) {
            List<java.util.Map.Entry<PlannedRadio, Double>> heard = heardAt(slot);
            return heard.size() >= nthStrongest ? heard.get(nthStrongest - 1).getValue() : Double.NaN;
        }

        int slotAt(UUID map, double x, double y) {
            if (!mapUuid.equals(map) || x < 0 || y < 0 || x >= width || y >= height) {
                return -1;
            }
            return (int) (y / slotPx) * cols + (int) (x / slotPx);
        }

        int slotOf(IdentifiableMapPoint slot) {
            return slot.getMapPoint().getMapId() == mapId && slot.getID() >= 0 && slot.getID() < values.length ? slot.getID() : -1;
        }

        @Override
        public DetailedVisualizationValue getDetailedValueFor(UUID map, double x, double y) {
            int slot = slotAt(map, x, y);
            return slot < 0 ? NO_DETAILED_VALUE : new PointValue(slot, heardAt(slot));
        }

        @Override
        public DetailedVisualizationValue getDetailedValueFor(IdentifiableMapPoint slot) {
            return slotOf(slot) < 0 ? NO_DETAILED_VALUE : new PointValue(slot.getID(), heardAt(slot.getID()));
        }

        @Override
        public int getSlotID(UUID map, double x, double y) {
            return slotAt(map, x, y);
        }

        @Override
        public double getNumericValueFor(UUID map, double x, double y) {
            int slot = slotAt(map, x, y);
            return slot < 0 ? Double.NaN : values[slot];
        }

        @Override
        public double getNumericValueFor(IdentifiableMapPoint slot) {
            return slotOf(slot) < 0 ? Double.NaN : values[slot.getID()];
        }

        @Override
        public DetailedCommonVisualizationValue getCommonDetailedValue() {
            return NO_COMMON_DETAILED_VALUE;
        }

        @Override
        public int getSlotCountFor(UUID map) {
            return mapUuid.equals(map) ? values.length : 0;
        }

        @Override
        public Optional<MutualSignalInfoModel> getMutualSignalInfoModel() {
            return Optional.empty();
        }
    }

    /**
     * The signals at one slot, for the tooltip's radio table (no survey data: no measurement distance or
     * statistics, no noise).
     */
    private class PointValue implements SignalStrengthDetailedVisualizationValue {
        private final int slot;
        private final List<java.util.Map.Entry<PlannedRadio, Double>> heard;

        PointValue(int slot, List<java.util.Map.Entry<PlannedRadio, Double>> heard) {
            this.slot = slot;
            this.heard = heard;
        }

        @Override
        public boolean hasValue() {
            return heard.size() >= nthStrongest;
        }

        @Override
        public double getNearestMeasurementDistanceM() {
            return Double.NaN;
        }

        @Override
        public int getSlotID() {
            return slot;
        }

        @Override
        public Optional<Integer> getUserSelectedChannelNumber() {
            return Optional.empty();
        }

        @Override
        public Optional<Integer> getNthStrongestSelection() {
            // counted from 0, as the tooltip's radio table counts its radio rows
            return Optional.of(nthStrongest - 1);
        }

        @Override
        public void forEachAccessPointRadioSortedByRssi(WifiAccessPointRadioOperation operator) {
            for (java.util.Map.Entry<PlannedRadio, Double> each : heard) {
                WlanAccessPointProperties channel = each.getKey().channel;
                operator.radio(each.getKey().id, channel.getWlanBand(), channel.getNextGenerationRadioChannel(),
                        each.getValue(), Double.NaN);
            }
        }

        @Override
        public DataStatistics getDetailedDataStatisticsFor(UUID physicalSignalSourceId) {
            return null;
        }

        @Override
        public int getNumberOfRadios() {
            return heard.size();
        }

        @Override
        public SelectedRadioInfo getSelectedRadioInfo() {
            if (!hasValue()) {
                return null;
            }
            PlannedRadio radio = heard.get(nthStrongest - 1).getKey();
            return new SelectedRadioInfo() {

                @Override
                public UUID getPhysicalSignalSourceId() {
                    return radio.id;
                }

                @Override
                public NextGenerationRadioBandChannel getChannel() {
                    return radio.channel.getNextGenerationRadioBandChannel();
                }
            };
        }
    }

    /**
     * How the grid's slots (all of one size) fall into the ranges, of one map or, added up, of several.
     */
    static class SlotStatistics implements VisualizationStatistics {
        private final List<Range> ranges = new ArrayList<>();
        private long[] slotsInRange = new long[0];
        private long slots;
        private long slotsWithValue;
        private double slotArea;

        SlotStatistics() {
        }

        SlotStatistics(List<Range> ranges, long[] slotsInRange, long slots, long slotsWithValue, double slotArea) {
            this.ranges.addAll(ranges);
            this.slotsInRange = slotsInRange;
            this.slots = slots;
            this.slotsWithValue = slotsWithValue;
            this.slotArea = slotArea;
        }

        @Override
        public boolean add(UUID mapId, VisualizationStatisticsData mapStatistics) {
            if (!(mapStatistics instanceof SlotStatistics)) {
                return false;
            }
            SlotStatistics other = (SlotStatistics) mapStatistics;
            if (ranges.isEmpty()) {
                ranges.addAll(other.ranges);
                slotsInRange = new long[ranges.size()];
            }
            if (!ranges.equals(other.ranges)) {
                return false;
            }
            for (int i = 0; i < slotsInRange.length; i++) {
                slotsInRange[i] += other.slotsInRange[i];
            }
            slots += other.slots;
            slotsWithValue += other.slotsWithValue;
            slotArea += other.slotArea;
            return true;
        }

        private double share(Range range, long of) {
            int index = ranges.indexOf(range);
            return index < 0 || of == 0 ? 0 : (double) slotsInRange[index] / of;
        }

        @Override
        public List<Range> getRanges() {
            return Collections.unmodifiableList(ranges);
        }

        @Override
        public double getAreaShareOfRangeWithinMapTopology(Range range) {
            return share(range, slots);
        }

        @Override
        public double getAreaShareOfRangeWithinSlotsHavingAnyValue(Range range) {
            return share(range, slotsWithValue);
        }

        @Override
        public double getAreaShareOfRangeWithinSlotsHavingValuesWithinRanges(Range range) {
            return share(range, Arrays.stream(slotsInRange).sum());
        }

        @Override
        public double getSlotCountShareOfRangeWithinMapTopology(Range range) {
            return getAreaShareOfRangeWithinMapTopology(range);
        }

        @Override
        public double getSlotCountShareOfRangeWithinSlotsHavingValues(Range range) {
            return getAreaShareOfRangeWithinSlotsHavingAnyValue(range);
        }

        @Override
        public boolean hasSimulatedAPs() {
            return slots > 0;
        }

        @Override
        public double getTotalSlotArea() {
            return slotArea;
        }

        @Override
        public boolean isEmpty() {
            return slots == 0;
        }
    }
}
