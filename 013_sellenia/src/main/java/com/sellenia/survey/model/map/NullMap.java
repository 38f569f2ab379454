/*
 * Stands in for "no map" as a singleton that ignores every setter and returns fixed empty values.
 * It reports zero size and crop, NullScale, NullImageResource, NullPosition for created or
 * projected positions, and no tags. Bounds and GPS checks return false, copies return the same
 * instance, and isNull returns true, so callers can test for absence without null checks.
 */
package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.gps.GpsPoint;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.entity.context.EntityContext;
import com.sellenia.survey.model.entity.context.NullEntityContext;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.NullAttenuation;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

public class NullMap implements Map {

    /**
     * One shared empty WCS data object, so every call returns the same instance.
     */
    private static final WcsRadioMappingData WCS_RADIO_MAPPING_DATA = WcsRadioMappingData.createEmptyInstance();

    /**
     * The private constructor keeps this as the only instance.
     */
    public static final NullMap INSTANCE = new NullMap();

    private NullMap() {
    }

    @Override
    public void setName(String name) {
    }

    @Override
    public String getName() {
        return "NullMap";
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * A new NullID is created on every call, so two calls return different objects.
     */
    @Override
    public ID getId() {
        return new NullID();
    }

    @Override
    public void setLegacyId(OptionalLong legacyId) {

    }

    @Override
    public OptionalLong getLegacyId() {
        return OptionalLong.empty();
    }

    @Override
    public void setScale(Scale scale) {
    }

    @Override
    public Scale getScale() {
        return NullScale.getInstance();
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public void setWidth(int width) {
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void setHeight(int height) {
    }

    @Override
    public ImageResource getImageResource() {
        return NullImageResource.getInstance();
    }

    @Override
    public void setImageResource(ImageResource value) {
    }

    @Override
    public Image getImage() {
        return null;
    }

    @Override
    public void setImage(Image image) {
    }

    /**
     * The coordinates are ignored, and the shared NullPosition is returned.
     */
    @Override
    public Position createPosition(Point<Double> point) {
        return NullPosition.INSTANCE;
    }

    @Override
    public Position createPosition(double x, double y) {
        return NullPosition.INSTANCE;
    }

    @Override
    public boolean includes(Position position) {
        // Still compares maps instead of returning false, so a position or area whose map equals
        // this instance counts as included. The image-bounds checks always return false.
        return position.getMap().equals(this);
    }

    @Override
    public boolean includes(Area area) {
        return area.getMap().equals(this);
    }

    @Override
    public Area createArea() {
        // Areas are still created and bound to this map, unlike positions.
        return new Area(this);
    }

    @Override
    public Area createArea(Polygon polygon) {
        return new Area(this, polygon);
    }

    @Override
    public boolean includesWithinMapImageBounds(Position position) {
        return false;
    }

    @Override
    public boolean includes(GpsPoint gpsPoint) {
        return false;
    }

    @Override
    public void setProjection(Projection projection) {

    }

    @Override
    public Projection getProjection() {
        // Returns null, the same "no projection" state that DefaultMap checks before projecting.
        return null;
    }

    @Override
    public Position getProjectedPosition(GpsPoint gpsPoint) {
        // Returns NullPosition rather than throwing, as DefaultMap does without a projection.
        return NullPosition.INSTANCE;
    }

    @Override
    public Map copy() {
        // Copies return INSTANCE itself, so identity is kept and any ID argument is ignored.
        return INSTANCE;
    }

    @Override
    public Map copyWithId(ID testId) {
        return INSTANCE;
    }

    @Override
    public MapType getType() {
        // Returns null rather than a MapType, unlike DefaultMap's fixed default.
        return null;
    }

    @Override
    public void setType(MapType type) {

    }

    @Override
    public EntityContext<Map> getContext() {
        return NullEntityContext.getInstance();
    }

    @Override
    public void setContext(EntityContext<Map> context) {

    }

    @Override
    public AttenuationFactor getAttenuationFactor() {
        return NullAttenuation.INSTANCE;
    }

    @Override
    public void setAttenuationFactor(AttenuationFactor attenuation) {

    }

    @Override
    public Double getPathLossExponent() {
        // Same value as DefaultMap's default path loss exponent.
        return 2.0;
    }

    @Override
    public void setPathLossExponent(Double pathLossExponent) {

    }

    @Override
    public WcsRadioMappingData getWcsMappingData() {
        return WCS_RADIO_MAPPING_DATA;
    }

    @Override
    public void setWcsMappingData(WcsRadioMappingData wcsMappingData) {
    }

    @Override
    public Optional<Image> getRasterizedImage() {
        return Optional.empty();
    }

    @Override
    public void setRasterizedImage(Image rasterizedImage) {
    }

    @Override
    public void clearRasterizedImage() {
    }

    @Override
    public boolean isNull() {
        return true;
    }

    @Override
    public boolean includesWithinMapImageBounds(Area area) {
        return false;
    }

    @Override
    public EntityStatus getStatus() {
        // Always reports NO_CHANGES and ignores setStatus.
        return EntityStatus.NO_CHANGES;
    }

    @Override
    public void setStatus(EntityStatus status) {
    }

    @Override
    public double getViewportWidth() {
        return 0;
    }

    @Override
    public double getViewportHeight() {
        return 0;
    }

    @Override
    public double getCropMinX() {
        return 0;
    }

    @Override
    public double getCropMinY() {
        return 0;
    }

    /**
     * All crop values are 0 with no fallback, because the width and height are 0 as well.
     */
    @Override
    public double getCropMaxX() {
        return 0;
    }

    @Override
    public double getCropMaxY() {
        return 0;
    }

    @Override
    public void setViewport(double newMinX, double newMinY, double newMapWidth, double newHeight) {

    }

    @Override
    public double getAngle() {
        return 0;
    }

    @Override
    public void setAngle(double angle) {

    }

    @Override
    public boolean includesWithinMapImageBoundsWithOffset(Position position, double offset) {
        return false;
    }

    @Override
    public boolean isViewportConfirmed() {
        // Confirmed, matching DefaultMap's initial state.
        return true;
    }

    @Override
    public void setViewportConfirmed(boolean confirmed) {

    }

    @Override
    public boolean isSideways() {
        return false;
    }

    @Override
    public boolean isSimilar(Map other) {
        // The result depends on other's equals. For this instance, which keeps Object's identity
        // equality, it is true only for the singleton itself.
        if (other.equals(INSTANCE)) {
            return true;
        }
        return false;
    }

    @Override
    public void setTag(TagKey key, String value) {

    }

    @Override
    public List<EntityTag<Map>> getTags() {
        return Collections.emptyList();
    }

    @Override
    public void clearTags() {

    }
}
