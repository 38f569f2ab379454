/*
 * Contract for looking up visualization results on a map: a slot ID, a numeric value and a
 * detailed value, located either by a map UUID plus x/y coordinates or by an IdentifiableMapPoint.
 * A common value shared by the whole result and optional mutual signal data are also exposed.
 * Specialised value interfaces extend the two nested marker interfaces, and callers cast to them.
 * EMPTY and the two NO_ constants are the fallbacks when there is no data.
 */
package com.sellenia.visualization.detailed;

import com.sellenia.positioning.model.IdentifiableMapPoint;

import java.util.Optional;
import java.util.UUID;

public interface DetailedVisualizationResultInfoModel {
    public interface DetailedVisualizationValue {
    }

    public DetailedVisualizationValue getDetailedValueFor(UUID projectServerUniqueMapId, double xCoordinateOnMap, double yCoordinateOnMap);
    public int getSlotID(UUID projectServerUniqueMapId, double xCoordinateOnMap, double yCoordinateOnMap);
    public double getNumericValueFor(UUID projectServerUniqueMapId, double xCoordinateOnMap, double yCoordinateOnMap);
    public double getNumericValueFor(IdentifiableMapPoint slot);

    public DetailedVisualizationValue getDetailedValueFor(IdentifiableMapPoint slot);
    public DetailedCommonVisualizationValue getCommonDetailedValue();

    public int getSlotCountFor(UUID projectServerUniqueMapId);
    public Optional<MutualSignalInfoModel> getMutualSignalInfoModel();

    public interface DetailedCommonVisualizationValue {

    }

    /**
     * Null-object result: it returns NO_DETAILED_VALUE, NO_COMMON_DETAILED_VALUE, slot ID -1, slot
     * count 0, NaN numbers and an empty Optional. It reads the NO_ constants declared below only
     * when one of its methods is called, so their later position in the file does no harm.
     */
    DetailedVisualizationResultInfoModel EMPTY = new DetailedVisualizationResultInfoModel() {
        @Override
        public DetailedVisualizationValue getDetailedValueFor(UUID projectServerUniqueMapId, double xCoordinateOnMap, double yCoordinateOnMap) {
            return NO_DETAILED_VALUE;
        }

        @Override
        public DetailedVisualizationValue getDetailedValueFor(IdentifiableMapPoint slot) {
            return NO_DETAILED_VALUE;
        }

        @Override
        public Optional<MutualSignalInfoModel> getMutualSignalInfoModel() {
            return Optional.empty();
        }

        @Override
        public int getSlotID(UUID projectServerUniqueMapId, double xCoordinateOnMap, double yCoordinateOnMap) {
            // -1 signals that no slot exists at the given coordinates.
            return -1;
        }

        @Override
        public int getSlotCountFor(UUID projectServerUniqueMapId) {
            return 0;
        }

        @Override
        public DetailedCommonVisualizationValue getCommonDetailedValue() {
            return NO_COMMON_DETAILED_VALUE;
        }

        @Override
        public double getNumericValueFor(UUID projectServerUniqueMapId, double xCoordinateOnMap, double yCoordinateOnMap) {
            // NaN rather than 0, so a missing value cannot be mistaken for a real zero reading.
            return Double.NaN;
        }

        @Override
        public double getNumericValueFor(IdentifiableMapPoint slot) {
            return Double.NaN;
        }
    };

    /**
     * Marker instance with no members. Code can compare against it to detect "no detailed value".
     */
    DetailedVisualizationValue NO_DETAILED_VALUE = new DetailedVisualizationValue() {
    };

    DetailedCommonVisualizationValue NO_COMMON_DETAILED_VALUE = new DetailedCommonVisualizationValue() {
    };
}
