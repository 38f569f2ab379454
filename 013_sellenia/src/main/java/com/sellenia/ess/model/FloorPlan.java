/*
 * Describes one floor plan: its name, UUID links to a source image and a bitmap image, its size
 * and scale, a crop rectangle, a propagation model type with a path loss exponent, an up-direction
 * rotation, GPS reference points and tags. Every field is a nullable value read and written
 * through plain accessors, with no checks and no derived values. The two nested enums translate
 * between string codes and constants, and their fromValue methods return null for codes they do
 * not list.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): FloorPlan.
 */
public class FloorPlan extends Base {
    private String name;
    /**
     * Both image fields hold only UUIDs; this class does not hold or load any image content.
     */
    private UUID imageId;
    private UUID bitmapImageId;
    private Double width;
    private Double height;
    /**
     * Nothing here multiplies width or height by metersPerUnit; the three values are stored
     * independently.
     */
    private Double metersPerUnit;
    /**
     * The four crop bounds are separate nullable Doubles, and nothing checks that cropMinX is
     * below cropMaxX or cropMinY below cropMaxY, so a reader must cope with an inverted or partly
     * null rectangle.
     */
    private Double cropMinX;
    private Double cropMinY;
    private Double cropMaxX;
    private Double cropMaxY;
    private FloorPlanTypeEnum floorPlanType;
    /**
     * Stored apart from floorPlanType, so choosing CUSTOM does not by itself set or require an
     * exponent in this class.
     */
    private Double pathLossExponent;
    private RotateUpDirectionEnum rotateUpDirection;
    /**
     * List fields have no default and are stored and returned by reference, so they read null, not
     * empty, until set.
     */
    private List<GpsReferencePoint> gpsReferencePoints;
    private UUID ciscoWcsRadioMappingDataId;
    private List<Tag> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UUID getImageId() {
        return imageId;
    }

    public void setImageId(UUID imageId) {
        this.imageId = imageId;
    }

    public UUID getBitmapImageId() {
        return bitmapImageId;
    }

    public void setBitmapImageId(UUID bitmapImageId) {
        this.bitmapImageId = bitmapImageId;
    }

    public Double getWidth() {
        return width;
    }

    public void setWidth(Double width) {
        this.width = width;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getMetersPerUnit() {
        return metersPerUnit;
    }

    public void setMetersPerUnit(Double metersPerUnit) {
        this.metersPerUnit = metersPerUnit;
    }

    public Double getCropMinX() {
        return cropMinX;
    }

    public void setCropMinX(Double cropMinX) {
        this.cropMinX = cropMinX;
    }

    public Double getCropMinY() {
        return cropMinY;
    }

    public void setCropMinY(Double cropMinY) {
        this.cropMinY = cropMinY;
    }

    public Double getCropMaxX() {
        return cropMaxX;
    }

    public void setCropMaxX(Double cropMaxX) {
        this.cropMaxX = cropMaxX;
    }

    public Double getCropMaxY() {
        return cropMaxY;
    }

    public void setCropMaxY(Double cropMaxY) {
        this.cropMaxY = cropMaxY;
    }

    public FloorPlanTypeEnum getFloorPlanType() {
        return floorPlanType;
    }

    public void setFloorPlanType(FloorPlanTypeEnum floorPlanType) {
        this.floorPlanType = floorPlanType;
    }

    public Double getPathLossExponent() {
        return pathLossExponent;
    }

    public void setPathLossExponent(Double pathLossExponent) {
        this.pathLossExponent = pathLossExponent;
    }

    public RotateUpDirectionEnum getRotateUpDirection() {
        return rotateUpDirection;
    }

    public void setRotateUpDirection(RotateUpDirectionEnum rotateUpDirection) {
        this.rotateUpDirection = rotateUpDirection;
    }

    public List<GpsReferencePoint> getGpsReferencePoints() {
        return gpsReferencePoints;
    }

    public void setGpsReferencePoints(List<GpsReferencePoint> gpsReferencePoints) {
        this.gpsReferencePoints = gpsReferencePoints;
    }

    public UUID getCiscoWcsRadioMappingDataId() {
        return ciscoWcsRadioMappingDataId;
    }

    public void setCiscoWcsRadioMappingDataId(UUID ciscoWcsRadioMappingDataId) {
        this.ciscoWcsRadioMappingDataId = ciscoWcsRadioMappingDataId;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     * Constant names and codes are identical, so getValue() returns the same text as name().
     */
    public static enum FloorPlanTypeEnum {
        FSPL("FSPL"),
        INDOOR("INDOOR"),
        OUTDOOR("OUTDOOR"),
        MINE("MINE"),
        CUSTOM("CUSTOM");

        private final String value;

        FloorPlanTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static FloorPlanTypeEnum fromValue(String value) {
            // Linear scan over the five constants; "OUTDOOR" returns OUTDOOR, while "outdoor" or
            // null returns null because matching is exact.
            for (FloorPlanTypeEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }

    /**
     * Carries only codes and no angle; ordinal() follows declaration order, giving UP 0, LEFT 1,
     * DOWN 2 and RIGHT 3.
     */
    public static enum RotateUpDirectionEnum {
        UP("UP"),
        LEFT("LEFT"),
        DOWN("DOWN"),
        RIGHT("RIGHT");

        private final String value;

        RotateUpDirectionEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static RotateUpDirectionEnum fromValue(String value) {
            // A null or unlisted code returns null, so callers must null-check the result before
            // using it.
            for (RotateUpDirectionEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }
}
