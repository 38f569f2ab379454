package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.gps.GpsPoint;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareEntity;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.physics.AttenuationFactor;

import java.util.List;
import java.util.Optional;

/**
 * A floor plan: an image with a scale, a visible part (viewport, rotated by an angle), an optional
 * GPS projection and tags. Positions and areas are made on it and belong to it. The members are
 * those DefaultMap and NullMap implement.
 */
public interface Map extends ContextAwareEntity<Map>, Similarable<Map> {

    void setName(String name);

    String getName();

    void setScale(Scale scale);

    Scale getScale();

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    MapType getType();

    void setType(MapType type);

    ImageResource getImageResource();

    void setImageResource(ImageResource resource);

    Image getImage();

    void setImage(Image image);

    Optional<Image> getRasterizedImage();

    void setRasterizedImage(Image rasterizedImage);

    void clearRasterizedImage();

    Position createPosition(Point<Double> point);

    Position createPosition(double x, double y);

    Area createArea();

    Area createArea(Polygon polygon);

    boolean includes(Position position);

    boolean includes(Area area);

    boolean includesWithinMapImageBounds(Position position);

    boolean includesWithinMapImageBounds(Area area);

    boolean includesWithinMapImageBoundsWithOffset(Position position, double offset);

    /**
     * Whether the GPS point projects inside the map image; getProjectedPosition throws when it does
     * not.
     */
    boolean includes(GpsPoint gpsPoint);

    Position getProjectedPosition(GpsPoint gpsPoint);

    void setProjection(Projection projection);

    Projection getProjection();

    Map copy();

    Map copyWithId(ID id);

    AttenuationFactor getAttenuationFactor();

    void setAttenuationFactor(AttenuationFactor attenuationFactor);

    /** How fast the signal weakens with distance on a CUSTOM map (2.0: free space). */
    Double getPathLossExponent();

    void setPathLossExponent(Double pathLossExponent);

    WcsRadioMappingData getWcsMappingData();

    void setWcsMappingData(WcsRadioMappingData wcsMappingData);

    double getViewportWidth();

    double getViewportHeight();

    double getCropMinX();

    double getCropMinY();

    double getCropMaxX();

    double getCropMaxY();

    void setViewport(double newMinX, double newMinY, double newMaxX, double newMaxY);

    boolean isViewportConfirmed();

    void setViewportConfirmed(boolean confirmed);

    double getAngle();

    void setAngle(double angle);

    boolean isSideways();

    void setTag(TagKey key, String value);

    List<EntityTag<Map>> getTags();

    void clearTags();

    /**
     * True only for NullMap.
     */
    boolean isNull();
}
