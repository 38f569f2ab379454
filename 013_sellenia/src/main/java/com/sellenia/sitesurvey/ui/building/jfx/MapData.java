/*
 * Holds a JavaFX-observable copy of one survey map's name, image, pixel size, crop origin,
 * viewport size and angle, plus a set of alignment points, so UI controls can bind to them. The
 * public constructor copies a Map synchronously. updateFrom(Map) reads the values on the calling
 * thread and applies them later on the JavaFX thread, then notifies the viewport listeners.
 * createNoMapInstance builds a placeholder with a null ID and only a localized name. Equality
 * combines the ID with the crop and viewport geometry, while the hash uses only the ID.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;

public class MapData {
    private final ID                                     id;

    public static final MapData createNoMapInstance() {
        return new MapData(Messages.getString("FloorBox.NoMap"));
    }
    
    private final ReadOnlyStringWrapper                  name               = new ReadOnlyStringWrapper();
    private final ReadOnlyObjectWrapper<ImageResource>   imageResource      = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyIntegerWrapper                 width              = new ReadOnlyIntegerWrapper();
    private final ReadOnlyIntegerWrapper                 height             = new ReadOnlyIntegerWrapper();
    /**
     * Backing set for the alignment points. Within this class only setAlignmentPoint changes it,
     * and callers get the unmodifiable view below, which still reports changes to set listeners.
     */
    private final ObservableSet<AlignmentPointData>      alignmentPoints    = FXCollections.observableSet(new AlignmentPointData[0]);
    private final ObservableSet<AlignmentPointData>      alignmentPointsReadonly = FXCollections.unmodifiableObservableSet(alignmentPoints);
    private final ReadOnlyDoubleWrapper                  cropMinX           = new ReadOnlyDoubleWrapper();
    private final ReadOnlyDoubleWrapper                  cropMinY           = new ReadOnlyDoubleWrapper();
    private final ReadOnlyDoubleWrapper                  viewportWidth      = new ReadOnlyDoubleWrapper();
    private final ReadOnlyDoubleWrapper                  viewportHeight     = new ReadOnlyDoubleWrapper();
    private final ReadOnlyDoubleWrapper                  angle              = new ReadOnlyDoubleWrapper();
    /**
     * Fires once per applied update, after every property has been set, whether or not any
     * viewport value actually changed.
     */
    private final UpdateSupport                          viewportChangedUpdateSupport = new UpdateSupport();

    public MapData(Map map) {
        this.id = map.getId();
        updateFrom(map, true);
    }
    
    /**
     * Placeholder constructor: every property except the name keeps its default, so getWidth and
     * getHeight return 0, the crop and viewport getters return 0.0, and getImageResource returns
     * null.
     */
    private MapData(String mapName) {
        this.id = NullID.INSTANCE;
        this.name.set(mapName);
    }
    
    public void updateFrom(Map map) {
        updateFrom(map, false);
    }
    
    // Copies the map's values now, and applies them either immediately or later on the JavaFX thread
    private void updateFrom(Map map, boolean immediately) {
        String name = map.getName();
        ImageResource imageResource = map.getImageResource();
        int width = map.getWidth();
        int height = map.getHeight();
        double cropMinX = map.getCropMinX();
        double cropMinY = map.getCropMinY();
        double viewportWidth = map.getViewportWidth();
        double viewportHeight = map.getViewportHeight();
        double angle = map.getAngle();
        
        // The listener call comes last so a listener reading the getters sees the complete new
        // state rather than a mix of old and new values.
        Runnable runnable = () -> {
            this.name.set(name);
            this.imageResource.set(imageResource);
            this.width.set(width);
            this.height.set(height);
            this.cropMinX.set(cropMinX);
            this.cropMinY.set(cropMinY);
            this.viewportWidth.set(viewportWidth);
            this.viewportHeight.set(viewportHeight);
            this.angle.set(angle);
            viewportChangedUpdateSupport.stateUpdated();
        };

        // The constructor passes true so the properties are filled before it returns. Later
        // updates go through the JavaFX queue, so the bound properties only change on that thread.
        if (immediately) {
            runnable.run();
        } else {
            JavaFXUtil.runLaterInJfxThread( runnable);
        }
    }

    public ID getId() {
        return id;
    }

    public ReadOnlyStringProperty nameProperty() {
        return this.name.getReadOnlyProperty();
    }

    public String getName() {
        return this.name.get();
    }
    
    public ReadOnlyObjectProperty<ImageResource> imageResourceProperty() {
        return this.imageResource.getReadOnlyProperty();
    }
    
    public ImageResource getImageResource() {
        return this.imageResource.get();
    }

    public ObservableSet<AlignmentPointData> alignmentPoints() {
        return alignmentPointsReadonly;
    }
    
    public int getWidth() {
        return this.width.get();
    }
    
    public int getHeight() {
        return this.height.get();
    }
    
    public void setAlignmentPoint(AlignmentPointData alignmentPoint) {
        // Removing first lets a new instance replace an equal one already in the set, because
        // adding an equal element keeps the old instance. A point without a known position is only
        // removed, so the set holds positioned points only.
        alignmentPoints.remove(alignmentPoint);
        
        if(alignmentPoint.hasKnownPosition()) {
            alignmentPoints.add(alignmentPoint);
        }
        
    }
    
    @Override
    public String toString() {
        return this.name.get();
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the ID feeds the hash. This stays consistent with equals, because equal instances
        // must also have equal IDs.
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MapData other = (MapData) obj;
        if (this.id == null) {
            if (other.id != null)
                return false;
        } else if (!this.id.equals(other.id))
            return false;
        
        // Two instances with the same ID are still unequal if any crop, viewport or angle value
        // differs; for example, the same map at angle 0 and at angle 90 is unequal. The doubles
        // are compared exactly with ==.
        if( cropMinX.get() == other.getMinX() &&
            cropMinY.get() == other.getMinY() &&
            viewportWidth.get() == other.getViewportWidth() &&
            viewportHeight.get() == other.getViewportHeight() &&
            angle.get() == other.getAngle()) {
            return true;
        }
        return false;
    }

    public double getMinX() {
       return this.cropMinX.doubleValue();
    }
    
    public double getMinY() {
        return this.cropMinY.doubleValue();
     }

    public double getViewportWidth() {
        return this.viewportWidth.doubleValue();
    }
    
    public double getViewportHeight() {
        return this.viewportHeight.doubleValue();
    }
    
    public double getAngle() {
        return this.angle.doubleValue();
    }
    
    public void addViewportChangedListener(UpdateListener listener) {
        viewportChangedUpdateSupport.addUpdateListener(listener);
    }

    public void removeViewportChangedListener(UpdateListener listener) {
        viewportChangedUpdateSupport.removeUpdateListener(listener);
    }
}
