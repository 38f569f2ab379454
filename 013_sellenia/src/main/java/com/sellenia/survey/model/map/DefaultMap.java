/*
 * Holds a map's editable state in undoable properties and answers geometry questions against it.
 * Width and height fall back from explicit overrides to the size of the wrapped image resource.
 * The crop viewport falls back in turn to that width and height, so most bounds checks end up
 * reading the image size. Positions and areas belong to a map by equality, and the bounds checks
 * add a rectangle test over either the crop or the whole image. GPS points are converted through
 * an optional projection. Changes to the image resource, the rasterized image and viewport
 * confirmation are reported through the entity context.
 */
package com.sellenia.survey.model.map;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.gps.GpsPoint;
import com.sellenia.sitesurvey.model.TagContainer;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.NullAttenuation;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;

public class DefaultMap extends ContextAwareBaseEntity<Map> implements Map {

    /**
     * Property name sent to the entity context whenever the viewport confirmation flag is set.
     */
    private static final String VIEWPORT_CONFIRMED_PROPERTY_NAME = "ViewportConfirmedProperty";

    public static final boolean MAP_TYPE_SELECTION_DISABLED = true;
    public static final MapType DEFAULT_MAP_TYPE = MapType.FSPL;

    private static final AttenuationFactor DEFAULT_ATTENUATION = NullAttenuation.INSTANCE;
    private static final Double DEFAULT_PATH_LOSS_EXPONENT = 2.0;

    private final UndoableProperty<Map, String> name = new UndoableProperty<>(this, "");
    private final UndoableProperty<Map, Scale> scale =
            new UndoableProperty<>(this, NullScale.getInstance(), "scale");
    /**
     * -1 means no explicit width: getWidth ignores any value that is null or not positive and uses
     * the image resource's width instead; the same holds for height below.
     */
    private final UndoableProperty<Map, Integer> width =
            new UndoableProperty<>(this, -1);
    private final UndoableProperty<Map, Integer> height =
            new UndoableProperty<>(this, -1);
    /**
     * Each map starts with its own Image entity under a fresh ID; the constructor and
     * setImageResource put the resource into this object instead of replacing it.
     */
    private final UndoableProperty<Map, Image> image =
            new UndoableProperty<>(this, new Image(new ID()), "image_resource");
    /**
     * Starts as null, so the GPS methods must check for a missing projection before projecting.
     */
    private final UndoableProperty<Map, com.sellenia.survey.model.map.Projection> projection =
            new UndoableProperty<>(this, null, "gpsProjection");
    private final UndoableProperty<Map, MapType> mapType =
            new UndoableProperty<>(this, DEFAULT_MAP_TYPE);
    private final UndoableProperty<Map, AttenuationFactor> attenuationFactor =
            new UndoableProperty<>(this, DEFAULT_ATTENUATION);
    private final UndoableProperty<Map, Double> pathLossExponent =
            new UndoableProperty<>(this, DEFAULT_PATH_LOSS_EXPONENT);
    private final UndoableProperty<Map, WcsRadioMappingData> wcsMappingData =
            new UndoableProperty<>(this, WcsRadioMappingData.createEmptyInstance());
    private final UndoableProperty<Map, Double> mapAngle =
            new UndoableProperty<>(this, 0.0, "Rotate");
    /**
     * An all-zero rectangle means uncropped: the crop max getters treat a max of 0 as "use full
     * width/height", so a 1200×800 image gives crop 0..1200 by 0..800.
     */
    private final UndoableProperty<Map, Rectangle2D> viewport =
            new UndoableProperty<>(this, new Rectangle2D(0, 0, 0, 0), "viewPort");

    /**
     * Kept outside the undoable properties; setRasterizedImage reports its changes to the context
     * by hand.
     */
    private Optional<Image> rasterizedImage = Optional.empty();
    /**
     * When false, bounds checks ignore the crop and test against the whole image from 0,0 to
     * width,height.
     */
    private boolean isViewportConfirmed = true;
    private final TagContainer<Map> tags;

    public DefaultMap(String name) {
        this(name, NullScale.getInstance(), DEFAULT_MAP_TYPE, NullImageResource.getInstance());
    }

    public DefaultMap(ID id, String name) {
        this(id, name, NullScale.getInstance(), DEFAULT_MAP_TYPE, NullImageResource.getInstance());
    }

    public DefaultMap(String name, Scale scale) {
        this(name, scale, DEFAULT_MAP_TYPE, NullImageResource.getInstance());
    }

    public DefaultMap(ID id, String name, Scale scale) {
        this(id, name, scale, DEFAULT_MAP_TYPE, NullImageResource.getInstance());
    }

    public DefaultMap(String name, Scale scale, ImageResource image) {
        this(name, scale, DEFAULT_MAP_TYPE, image);
    }

    public DefaultMap(String name, Scale scale, MapType type, ImageResource image) {
        this(new ID(), name, scale, type, image);
    }

    /**
     * Field initializers have already run by the time the body starts, so the image property
     * already holds the fresh Image that receives the resource; the tag container is built here
     * because it needs this.
     */
    public DefaultMap(ID id, String name, Scale scale, MapType type, ImageResource image) {
        super(id);
        this.tags = new TagContainer<>(this);
        this.name.setValue(name);
        this.scale.setValue(scale);
        this.image.getValue()
                  .setImageResource(image);
    }

    @Override
    public void setName(String name) {
        this.name.setValue(name);
    }

    @Override
    public String getName() {
        return name.getValue();
    }

    @Override
    public Scale getScale() {
        return scale.getValue();
    }

    @Override
    public void setScale(Scale scale) {
        this.scale.setValue(scale);
    }

    @Override
    public int getWidth() {
        // An explicit width wins only when it is positive.
        if (width.getValue() != null && width.getValue() > 0) {
            return width.getValue();
        }
        return image.getValue().getImageResource().getWidth();
    }

    @Override
    public void setWidth(int width) {
        this.width.setValue(width);
        // Resets the horizontal crop to 0..new width and keeps the vertical crop. For example,
        // setWidth(640) with a crop of y 50..400 stores (0,50)-(640,400). setViewport clamps maxX
        // to getWidth(), which now returns 640, or the image width if the value set is not
        // positive.
        setViewport(0, getCropMinY(), width, getCropMaxY());
    }

    @Override
    public int getHeight() {
        if (height.getValue() != null && height.getValue() > 0) {
            return height.getValue();
        }
        return image.getValue().getImageResource().getHeight();
    }

    @Override
    public void setHeight(int height) {
        this.height.setValue(height);
        // Mirror of setWidth: the vertical crop becomes 0..new height and the horizontal crop is
        // kept.
        setViewport(getCropMinX(), 0, getCropMaxX(), height);
    }

    @Override
    public MapType getType() {
        return DEFAULT_MAP_TYPE;
    }

    @Override
    public void setType(MapType type) {
    }

    @Override
    public void setImageResource(ImageResource imageResource) {
        // Clearing first drops any raster built from the old image. It fires the raster event only
        // if one was present.
        clearRasterizedImage();
        image.getValue().setImageResource(imageResource);
        // The resource is swapped inside the existing Image, not through the image property, so
        // the change is announced explicitly.
        getContext().propertyChanged(this, "image_resource");
    }

    @Override
    public ImageResource getImageResource() {
        return image.getValue()
                    .getImageResource();
    }

    @Override
    public Image getImage() {
        return image.getValue();
    }

    @Override
    public void setImage(Image image) {
        // A new Image also invalidates the rasterized copy.
        clearRasterizedImage();
        this.image.setValue(image);
    }

    @Override
    public Position createPosition(Point<Double> point) {
        return new Position(this, point);
    }

    @Override
    public Position createPosition(double x, double y) {
        return createPosition(new Point<>(x, y));
    }

    @Override
    public boolean includes(Position position) {
        // Membership is decided by map equality only; no bounds are checked.
        return position.getMap()
                       .equals(this);
    }

    @Override
    public boolean includes(Area area) {
        return area.getMap()
                   .equals(this);
    }

    @Override
    public boolean includesWithinMapImageBounds(Position position) {
        return includesWithinMapImageBoundsWithOffset(position, 0);
    }

    @Override
    public boolean includesWithinMapImageBounds(Area area) {
        if (area != null && includes(area)) {
            // Every vertex must lie inside the bounds. An area with no points passes, because
            // allMatch on an empty stream is true.
            return area.points().allMatch(point -> pointWithinMapBounds(point, 0));
        } else {
            return false;
        }
    }

    private boolean pointWithinMapBounds(Point<Double> point, double offset) {
        // With a confirmed viewport the crop rectangle is the limit; otherwise it is the full
        // image from 0,0.
        double topLeftX = isViewportConfirmed ? getCropMinX() : 0;
        double topLeftY = isViewportConfirmed ? getCropMinY() : 0;
        double bottomRightX = isViewportConfirmed ? getCropMaxX() : getWidth();
        double bottomRightY = isViewportConfirmed ? getCropMaxY() : getHeight();

        // The offset widens each side. For example, a crop of x 100..500 with offset 10 accepts x
        // in [90, 510).
        Point2D viewPortTopLeft = new Point2D(topLeftX - offset, topLeftY - offset);
        Point2D viewPortBottomRight = new Point2D(bottomRightX + offset, bottomRightY + offset);

        // NaN and infinite coordinates are rejected. The min edge is inclusive and the max edge
        // exclusive, since Double.compare(max, x) <= 0 rejects x equal to max.
        if (Double.isNaN(point.getX())
                || Double.isInfinite(point.getX())
                || point.getX() < viewPortTopLeft.getX()
                || Double.compare(viewPortBottomRight.getX(), point.getX()) <= 0) {
            return false;
        } else if (Double.isNaN(point.getY())
                || Double.isInfinite(point.getY())
                || point.getY() < viewPortTopLeft.getY()
                || Double.compare(viewPortBottomRight.getY(), point.getY()) <= 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean includesWithinMapImageBoundsWithOffset(Position position, double offset) {
        if (!includes(position)) {
            return false;
        }
        return pointWithinMapBounds(position.getPoint(), offset);
    }

    @Override
    public Area createArea() {
        return new Area(this);
    }

    @Override
    public Area createArea(Polygon polygon) {
        return new Area(this, polygon);
    }

    @Override
    public boolean includes(GpsPoint gpsPoint) {
        com.sellenia.survey.model.map.Projection gpsProjection = getProjection();
        // A missing or undefined projection means no GPS point can be on this map.
        if (gpsProjection == null) {
            return false;
        }
        if (!gpsProjection.isDefined()) {
            return false;
        }
        Point<Double> projectedMapPoint = gpsProjection.project(gpsPoint);
        return pointWithinMapBounds(projectedMapPoint, 0);
    }

    @Override
    public Position getProjectedPosition(GpsPoint gpsPoint) {
        if (this.getProjection() == null) {
            // The two checks use different exceptions: IllegalStateException for no projection,
            // and IllegalArgumentException when includes fails, which also covers an undefined
            // projection.
            throw new IllegalStateException("projection not set");
        }
        if (!includes(gpsPoint)) {
            throw new IllegalArgumentException("not my point!");
        }
        // The point is projected a second time after includes has already projected it to check
        // the bounds.
        Point<Double> projectedPoint = this.getProjection().project(gpsPoint);
        return createPosition(projectedPoint);
    }

    @Override
    public void setProjection(com.sellenia.survey.model.map.Projection gpsProjection) {
        this.projection.setValue(gpsProjection);
    }

    @Override
    public com.sellenia.survey.model.map.Projection getProjection() {
        return projection.getValue();
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public AttenuationFactor getAttenuationFactor() {
        return attenuationFactor.getValue();
    }

    @Override
    public void setAttenuationFactor(AttenuationFactor attenuationFactor) {
        this.attenuationFactor.setValue(attenuationFactor);
    }

    @Override
    public Double getPathLossExponent() {
        return pathLossExponent.getValue();
    }

    @Override
    public void setPathLossExponent(Double pathLossExponent) {
        this.pathLossExponent.setValue(pathLossExponent);
    }

    @Override
    public WcsRadioMappingData getWcsMappingData() {
        return this.wcsMappingData.getValue();
    }

    @Override
    public void setWcsMappingData(WcsRadioMappingData wcsMappingData) {
        this.wcsMappingData.setValue(wcsMappingData);
    }

    @Override
    public Optional<Image> getRasterizedImage() {
        return rasterizedImage;
    }

    @Override
    public void setRasterizedImage(Image rasterizedImage) {
        Optional<Image> optRasterizedImage = Optional.ofNullable(rasterizedImage);
        // Optional equality compares the wrapped images with equals, so setting an equal image
        // again, or clearing twice, sends no event.
        if (!Objects.equals(optRasterizedImage, this.rasterizedImage)) {
            this.rasterizedImage = optRasterizedImage;
            getContext().propertyChanged(this, "raster_image_resource");
        }
    }

    @Override
    public void clearRasterizedImage() {
        setRasterizedImage(null);
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public DefaultMap copy() {
        return copyWithId(new ID());
    }

    @Override
    public DefaultMap copyWithId(ID id) {
        // The copy gets the name, scale, type and image resource through the constructor, then the
        // projection, attenuation, path loss exponent, viewport and angle through setters.
        DefaultMap mapCopy = new DefaultMap(id, getName(), getScale(), getType(), getImageResource());
        mapCopy.setProjection(getProjection());
        mapCopy.setAttenuationFactor(getAttenuationFactor());
        mapCopy.setPathLossExponent(getPathLossExponent());
        // The crop getters return their fallback values, so the copy stores an explicit viewport.
        // That viewport is clamped to the copy's own width and height, which come from the same
        // image resource.
        mapCopy.setViewport(getCropMinX(), getCropMinY(), getCropMaxX(), getCropMaxY());
        mapCopy.setAngle(getAngle());
        return mapCopy;
    }

    @Override
    public double getCropMinX() {
        return viewport.getValue().getMinX();
    }

    @Override
    public double getCropMinY() {
        return viewport.getValue().getMinY();
    }

    @Override
    public double getCropMaxX() {
        // A stored max of 0 (the uncropped default) falls back to the full width; the same rule
        // applies to height below.
        return viewport.getValue().getMaxX() > 0 ? viewport.getValue().getMaxX() : getWidth();
    }

    @Override
    public double getCropMaxY() {
        return viewport.getValue().getMaxY() > 0 ? viewport.getValue().getMaxY() : getHeight();
    }

    @Override
    public double getViewportWidth() {
        // For example, a crop of 100..500 gives 400. The width fallback is reached only when
        // cropMaxX is not positive, which means the width itself is not positive.
        return getCropMaxX() > 0 ? getCropMaxX() - getCropMinX() : getWidth();
    }

    @Override
    public double getViewportHeight() {
        return getCropMaxY() > 0 ? getCropMaxY() - getCropMinY() : getHeight();
    }

    @Override
    public void setViewport(double newMinX, double newMinY, double newMaxX, double newMaxY) {
        // The mins are clamped to at least 0 and the maxes to at most the map size. For example,
        // setViewport(-20, 10, 5000, 300) on a 1000×800 map stores x 0, y 10, w 1000, h 290.
        // JavaFX Rectangle2D rejects a negative width or height, so a max must not end below its
        // min after clamping.
        newMinX = Math.max(0, newMinX);
        newMinY = Math.max(0, newMinY);
        newMaxX = Math.min(getWidth(), newMaxX);
        newMaxY = Math.min(getHeight(), newMaxY);
        viewport.setValue(new Rectangle2D(newMinX, newMinY, newMaxX - newMinX, newMaxY - newMinY));
    }

    @Override
    public double getAngle() {
        return mapAngle.getValue();
    }

    @Override
    public void setAngle(double angle) {
        // Angles of -360 or less reset to 0, so -450 becomes 0. Every other value, including
        // positive ones, is stored unchanged.
        if (angle <= -360) {
            angle = 0;
        }
        mapAngle.setValue(angle);
    }

    @Override
    public boolean isViewportConfirmed() {
        return isViewportConfirmed;
    }

    @Override
    public void setViewportConfirmed(boolean confirmed) {
        isViewportConfirmed = confirmed;
        // Notifies the context on every call, even when the value is unchanged, unlike
        // setRasterizedImage.
        getContext().propertyChanged(this, VIEWPORT_CONFIRMED_PROPERTY_NAME);
    }

    @Override
    public boolean isSideways() {
        // Exact comparison: only -90 and -270 count as sideways, and 90 or 270 do not.
        return getAngle() == -90 || getAngle() == -270;
    }

    @Override
    public boolean isSimilar(Map other) {
        Map otherMap = other;
        // Similarity needs the same name and size and byte-equal image contents. Only that last
        // check can read the image streams.
        if (getName().equals(otherMap.getName())
                && getWidth() == otherMap.getWidth()
                && getHeight() == otherMap.getHeight()
                && equalImageContents(getImageResource(), other.getImageResource())) {
            return true;
        }
        return false;
    }

    @Override
    public void setTag(TagKey key, String value) {
        tags.setValue(key, value);
    }

    @Override
    public List<EntityTag<Map>> getTags() {
        return tags.getTags();
    }

    @Override
    public void clearTags() {
        tags.clearTags();
    }

    private boolean equalImageContents(ImageResource a, ImageResource b) {
        // Both NullImageResource means similar, exactly one means different, and only two real
        // resources are compared byte by byte.
        boolean isBothNull = NullImageResource.getInstance().equals(a) && NullImageResource.getInstance().equals(b);
        boolean isBothNonNull = !NullImageResource.getInstance().equals(a) && !NullImageResource.getInstance().equals(b);
        if (isBothNull) {
            return true;
        } else if (isBothNonNull) {
            return imageContentsEqual(a, b);
        } else {
            return false;
        }
    }

    private boolean imageContentsEqual(ImageResource a, ImageResource b) {
        // Try-with-resources closes both streams. An IOException while opening or reading surfaces
        // as an unchecked RuntimeException, so isSimilar can throw.
        try (
                InputStream o1 = a.openInputStream();
                InputStream o2 = b.openInputStream();
        ) {
            return IOUtils.haveEqualContents(o1, o2);
        } catch (IOException e) {
            throw new RuntimeException("Failed to read map image resource");
        }
    }
}
