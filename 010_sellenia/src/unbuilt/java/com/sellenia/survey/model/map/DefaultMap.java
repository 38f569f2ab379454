/*
 * Implements a map entity whose name, scale, image, projection, type and attenuation each live in
 * an UndoableProperty bound to this map, with the image property registered under
 * IMAGE_RESOURCE_PROPERTY. Its size comes from the current image resource. Membership tests
 * compare a position's or area's map with this one through equals. GPS support runs through the
 * optional projection: a point counts as on the map only when a defined projection places it
 * inside the image bounds, and getProjectedPosition turns such a point into a Position.
 */
package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.gps.GpsPoint;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.survey.physics.Attenuation;
import com.sellenia.survey.physics.NullAttenuation;

public class DefaultMap extends ContextAwareBaseEntity<Map> implements Map {
    
    public static final String IMAGE_RESOURCE_PROPERTY = "image_resource";
    private static final MapType DEFAULT_MAP_TYPE = MapType.CUSTOM;
    private static final Attenuation DEFAULT_ATTENUATION = NullAttenuation.INSTANCE;
    
    private final UndoableProperty<Map, String> name =
        new UndoableProperty<Map, String>(this, "");
    
    private final UndoableProperty<Map, Scale> scale =
        new UndoableProperty<Map, Scale>(this, NullScale.INSTANCE);

    private final UndoableProperty<Map, ImageResource> imageResource =
        new UndoableProperty<Map, ImageResource>(this, NullImageResource.INSTANCE, DefaultMap.IMAGE_RESOURCE_PROPERTY);
    
    /**
     * Starts as null rather than a null-object, so code reading getProjection must handle null;
     * includes(GpsPoint) and getProjectedPosition both check for it.
     */
    private final UndoableProperty<Map, Projection> projection =
        new UndoableProperty<Map, Projection>(this, null);
    
    private final UndoableProperty<Map, MapType> mapType =
        new UndoableProperty<Map, MapType>(this, DEFAULT_MAP_TYPE);
    
    private final UndoableProperty<Map, Attenuation> attenuation =
        new UndoableProperty<Map, Attenuation>(this, DEFAULT_ATTENUATION);
    
    /**
     * Create new DefaultMap instance with custom type, no scale and no image resource.
     */
    public DefaultMap(String name) {
        this(name, NullScale.INSTANCE, DEFAULT_MAP_TYPE, NullImageResource.INSTANCE);
    }
    
    /**
     * Create new DefaultMap instance with custom type and no image resource.
     */
    public DefaultMap(String name, Scale scale) {
        this(name, scale, DEFAULT_MAP_TYPE, NullImageResource.INSTANCE);
    }
    
    /**
     * Create new DefaultMap instance with custom type.
     */
    public DefaultMap(String name, Scale scale, ImageResource imageResource) {
        this(name, scale, DEFAULT_MAP_TYPE, imageResource);
    }
    
    /**
     * The field initializers have already set defaults, and this writes every given argument
     * through setValue, the same path the setters use. Attenuation and projection keep their
     * defaults.
     */
    public DefaultMap(String name, Scale scale, MapType type, ImageResource imageResource) {
        this.name.setValue(name);
        this.scale.setValue(scale);
        this.mapType.setValue(type);
        this.imageResource.setValue(imageResource);
    }

    @Override
    public void setName(String name) {
        this.name.setValue(name);
    }

    @Override
    public String getName() {
        return this.name.getValue();
    }

    @Override
    public Scale getScale() {
        return this.scale.getValue();
    }

    @Override
    public void setScale(Scale scale) {
        this.scale.setValue(scale);
    }

    /**
     * Width and height are read from the image resource on each call, so replacing the image
     * changes the map's size and its bounds checks.
     */
    @Override
    public int getWidth() {
        return getImageResource().getWidth();
    }

    @Override
    public int getHeight() {
        return getImageResource().getHeight();
    }

    @Override
    public MapType getType() {
        return this.mapType.getValue();
    }

    @Override
    public void setType(MapType type) {
        this.mapType.setValue(type);
    }

    @Override
    public void setImageResource(ImageResource imageResource) {
        this.imageResource.setValue(imageResource);
    }

    @Override
    public ImageResource getImageResource() {
        return this.imageResource.getValue();
    }

    @Override
    public Position createPosition(Point<Double> point) {
        return new Position(this, point);
    }
    
    @Override
    public Position createPosition(double x, double y) {
        return createPosition(new Point<Double>(x, y));
    }
    
    /**
     * Delegates to equality on the position's map, so a Position built for a map equal to this one
     * also counts.
     */
    @Override
    public boolean includes(Position position) {
        return position.getMap().equals(this);
    }
    
    @Override
    public boolean includes(Area area) {
        return area.getMap().equals(this);
    }
    
    @Override
    public boolean includesWithinMapImageBounds(Position position) {
        if (!includes(position)) {
            return false;
        }
        Point<Double> point = position.getPoint();
        return pointWithinMapBounds(point);
    }
    
    /**
     * Accepts a half-open range, 0 ≤ x < width and 0 ≤ y < height, and rejects NaN and infinite
     * coordinates. With a 100-pixel-wide image, x = 99.5 passes and x = 100 fails.
     */
    private boolean pointWithinMapBounds(Point<Double> point) {
        if (Double.isNaN(point.getX()) || Double.isInfinite(point.getX()) || point.getX() < 0 || getImageResource().getWidth() <= point.getX()) {
            return false;
        }        
        if (Double.isNaN(point.getY()) || Double.isInfinite(point.getY()) || point.getY() < 0 || getImageResource().getHeight() <= point.getY()) {
            return false;
        }
        return true;
    }

    @Override
    public Area createArea() {
        return new Area(this);
    }
    
    @Override
    public Area createArea(Polygon polygon) {
        return new Area(this, polygon);
    }

    /**
     * Returns false instead of throwing when no projection is set or the projection is not
     * defined; otherwise the projected point must fall inside the image bounds.
     */
    @Override
    public boolean includes(GpsPoint gpsPoint) {
        Projection projection = this.getProjection();
        if (projection == null) {
            return false;
        }
        if (!projection.isDefined()) {
            return false;
        }
        Point<Double> projectedMapPoint = projection.project(gpsPoint);
        return pointWithinMapBounds(projectedMapPoint);
    }
    
    @Override
    public Position getProjectedPosition(GpsPoint gpsPoint) {
        // A missing projection throws IllegalStateException. A point outside the image, or an
        // undefined projection, throws IllegalArgumentException through the includes check, and
        // the point is projected again after that check.
        if (getProjection() == null) {
            throw new IllegalStateException("projection not set");
        }
        if (!includes(gpsPoint)) {
            throw new IllegalArgumentException("not my point!");
        }
        Point<Double> projectedPoint = getProjection().project(gpsPoint);
        return createPosition(projectedPoint);
    }

    @Override
    public void setProjection(Projection projection) {
        this.projection.setValue(projection);
    }

    @Override
    public Projection getProjection() {
        return this.projection.getValue();
    }
    
    @Override
    public String toString() {
        return "DefaultMap<" + getName() + ">";
    }

    @Override
    public Map copy() {
        // Only name, projection, scale and type carry over, and the same Projection and Scale
        // objects are handed to the copy's setters. The copy starts with NullImageResource and the
        // default attenuation from its field initializer.
        DefaultMap mapCopy = new DefaultMap(this.getName());
        mapCopy.setProjection(this.getProjection());
        mapCopy.setScale(getScale());
        mapCopy.setType(getType());
        return mapCopy;
    }

    @Override
    public Attenuation getAttenuation() {
        return this.attenuation.getValue();
    }

    @Override
    public void setAttenuation(Attenuation attenuation) {
        this.attenuation.setValue(attenuation);
    }

    @Override
    public boolean isNull() {
        return false;
    }

}
