package com.sellenia.modelservice.util;

import com.sellenia.modelservice.BuildingService;
import com.sellenia.modelservice.MapTopologyService;

import java.util.Map;
import java.util.Set;

/**
 * Checks the 3D coordinate system of a building: whether the alignment axes bind its floors' maps together
 * consistently. Each kind of problem is a result type of its own; a visitor turns a result into what the
 * caller shows.
 */
public interface CoordinateSystemValidator {

    enum CSStatus {
        OK, INITIALIZATION_ERROR
    }

    ValidationResult validate(MapTopologyService topologyService, BuildingService buildingService, long buildingId);

    interface ValidationResult {

        boolean isError();

        <T> T accept(ValidationResultVisitor<T> visitor);
    }

    interface ValidationResultVisitor<T> {

        T visit(DefaultValidationResult result);

        T visit(LowAccuracy result);

        T visit(Disconnected result);

        T visit(Unorthogonal result);

        T visit(ErrorsInScale result);
    }

    /**
     * The coordinate system could be built (OK) or not.
     */
    class DefaultValidationResult implements ValidationResult {
        public final CSStatus status;

        public DefaultValidationResult(CSStatus status) {
            this.status = status;
        }

        @Override
        public boolean isError() {
            return status != CSStatus.OK;
        }

        @Override
        public <T> T accept(ValidationResultVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }

    /**
     * The alignment of these maps is too inaccurate.
     */
    class LowAccuracy implements ValidationResult {
        private final Set<Long> mapIds;

        public LowAccuracy(Set<Long> mapIds) {
            this.mapIds = mapIds;
        }

        public Set<Long> getMapIds() {
            return mapIds;
        }

        @Override
        public boolean isError() {
            return true;
        }

        @Override
        public <T> T accept(ValidationResultVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }

    /**
     * Maps not bound to the rest of the building, each with the map it should be bound to.
     */
    class Disconnected implements ValidationResult {
        public final Map<Long, Long> mapId2DisconnectedMapIdMap;

        public Disconnected(Map<Long, Long> mapId2DisconnectedMapIdMap) {
            this.mapId2DisconnectedMapIdMap = mapId2DisconnectedMapIdMap;
        }

        @Override
        public boolean isError() {
            return true;
        }

        @Override
        public <T> T accept(ValidationResultVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }

    /**
     * Maps whose alignment axes are not at right angles, with the angle between them.
     */
    class Unorthogonal implements ValidationResult {
        public final Map<Long, Double> mapId2AngleDegreesMap;

        public Unorthogonal(Map<Long, Double> mapId2AngleDegreesMap) {
            this.mapId2AngleDegreesMap = mapId2AngleDegreesMap;
        }

        @Override
        public boolean isError() {
            return true;
        }

        @Override
        public <T> T accept(ValidationResultVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }

    /**
     * The distances between alignment points disagree between floors; the map with the largest difference.
     */
    class ErrorsInScale implements ValidationResult {
        public final long maxDistanceDiffMapId;

        public ErrorsInScale(long maxDistanceDiffMapId) {
            this.maxDistanceDiffMapId = maxDistanceDiffMapId;
        }

        @Override
        public boolean isError() {
            return true;
        }

        @Override
        public <T> T accept(ValidationResultVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }
}
