/*
 * Mirrors a survey map for the UI, holding its name, thumbnail, pixel size, crop origin, viewport
 * size and angle in JavaFX read-only properties, plus a set of alignment points. updateFrom copies
 * the values out of the Map on the calling thread and applies them together in one runnable. The
 * runnable runs directly when called from the constructor and is otherwise posted to the JavaFX
 * thread, then notifies viewport listeners. A separate "no map" instance carries a NullID and only
 * a name.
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

    private final ID id;
    
    /**
     * The returned instance has only its name set. Size, crop and angle stay 0 and the image stays
     * null.
     */
    public static final MapData createNoMapInstance() {
        return new MapData(Messages.getString("FloorBox.NoMap"));
    }

    private final ReadOnlyStringWrapper name = new ReadOnlyStringWrapper();
    private final ReadOnlyObjectWrapper<ImageResource> imageResource = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyIntegerWrapper width = new ReadOnlyIntegerWrapper();
    private final ReadOnlyIntegerWrapper height = new ReadOnlyIntegerWrapper();

    private final ObservableSet<AlignmentPointData> alignmentPoints = FXCollections.observableSet();
    /**
     * Callers get this unmodifiable view, so points can only change through setAlignmentPoint.
     */
    private final ObservableSet<AlignmentPointData> alignmentPointsReadonly = FXCollections.unmodifiableObservableSet(alignmentPoints);
    
    private final ReadOnlyDoubleWrapper cropMinX = new ReadOnlyDoubleWrapper();
    private final ReadOnlyDoubleWrapper cropMinY = new ReadOnlyDoubleWrapper();
    private final ReadOnlyDoubleWrapper viewportWidth = new ReadOnlyDoubleWrapper();
    private final ReadOnlyDoubleWrapper viewportHeight = new ReadOnlyDoubleWrapper();
    private final ReadOnlyDoubleWrapper angle = new ReadOnlyDoubleWrapper();
    /**
     * Notified at the end of every applied update, whether or not any viewport value actually
     * changed.
     */
    private final UpdateSupport viewportChangedUpdateSupport = new UpdateSupport();

    public MapData(Map map) {
        id = map.getId();
        updateFrom(map, true);
    }

    private MapData(String displayName) {
        id = NullID.INSTANCE;
        name.set(displayName);
    }

    public void updateFrom(Map map) {
        // Always posted to the JavaFX thread. The constructor instead fills a new instance on the
        // current thread, so its values are set before anyone can read them.
        updateFrom(map, false);
    }

    private void updateFrom(Map map, boolean updateOnCurrentThread) {
        // Get data from map, so that we don't allow Map API to leak out of this class
        final String name = map.getName();
        final ImageResource thumbnailImageResource = map.getThumbnailImageResource();
        final int width = map.getWidth();
        final int height = map.getHeight();
        
        final double cropMinX = map.getCropMinX();
        final double cropMinY = map.getCropMinY();
        final double viewportWidth = map.getViewportWidth();
        final double viewportHeight = map.getViewportHeight();
        final double angle = map.getAngle();
        
        final Runnable jfxUpdater = () -> {
            this.name.set(name);
            this.imageResource.set(thumbnailImageResource);
            this.width.set(width);
            this.height.set(height);
            
            this.cropMinX.set(cropMinX);
            this.cropMinY.set(cropMinY);
            this.viewportWidth.set(viewportWidth);
            this.viewportHeight.set(viewportHeight);
            this.angle.set(angle);
            
            // Fires after all properties are set, so listeners read one consistent set of values.
            // In the constructor it fires before anyone could have registered.
            this.viewportChangedUpdateSupport.stateUpdated();
        };
        if (updateOnCurrentThread) {
            jfxUpdater.run();
        } else {
            JavaFXUtil.runLaterInJfxThread(jfxUpdater);
        }
    }

    public ID getId() {
        return id;
    }

    public ReadOnlyStringProperty nameProperty() {
        return name.getReadOnlyProperty();
    }

    public String getName() {
        return name.get();
    }

    public ReadOnlyObjectProperty<ImageResource> imageResourceProperty() { return imageResource.getReadOnlyProperty(); }

    public ImageResource getImageResource() {
        return imageResource.get();
    }

    public ObservableSet<AlignmentPointData> alignmentPoints() {
        return alignmentPointsReadonly;
    }

    public int getWidth() {
        return width.get();
    }

    public int getHeight() {
        return height.get();
    }
    
    /**
     * A set ignores add when an equal element is already present, so the old entry is removed
     * first to store the new instance. A point with no known position is only removed.
     */
    public void setAlignmentPoint(AlignmentPointData alignmentPointData) {
        alignmentPoints.remove(alignmentPointData);
        if (alignmentPointData.hasKnownPosition()) {
            alignmentPoints.add(alignmentPointData);
        }
    }
    
    @Override
    public String toString() {
        return name.get();
    }

    /**
     * Hashing uses only the id. This stays consistent with equals, because equal instances always
     * share an id.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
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
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        // Two instances with the same id are still unequal if crop origin, viewport size or angle
        // differ, using exact double comparison. Name, image and pixel size are not compared.
        if (cropMinX.get() != other.getMinX() ||
            cropMinY.get() != other.getMinY() ||
            viewportWidth.get() != other.getViewportWidth() ||
            viewportHeight.get() != other.getViewportHeight() ||
            angle.get() != other.getAngle()) {
                return false;
        }
        return true;
    }

    public double getMinX() {
        return cropMinX.doubleValue();
    }

    public double getMinY() {
        return cropMinY.doubleValue();
    }

    public double getViewportWidth() {
        return viewportWidth.doubleValue();
    }

    public double getViewportHeight() {
        return viewportHeight.doubleValue();
    }

    public double getAngle() {
        return angle.doubleValue();
    }

    public void addViewportChangedListener(UpdateListener updateListener) {
        viewportChangedUpdateSupport.addUpdateListener(updateListener);
    }
    
    public void removeViewportChangedListener(UpdateListener updateListener) {
        viewportChangedUpdateSupport.removeUpdateListener(updateListener);
    }
}
