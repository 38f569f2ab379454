/*
 * Holds an observable, UI-side snapshot of one floor, keyed by its ID. Height, thickness, floor
 * type and optional map are copied from a Floor, with type and map resolved through ID lookup
 * tables. The 3D status and the candidate map list are set separately. Values from the constructor
 * apply at once, while later refreshes through updateFrom are queued onto the JavaFX thread.
 * Equality and hashing use only the ID, so two instances for the same floor compare equal whatever
 * their values.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.Length;
import com.sellenia.support.ThreeDeeStatus;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class FloorData {
    
    /**
     * Fixed at construction and the sole basis of equals and hashCode.
     */
    private final ID id;
    private final ReadOnlyObjectWrapper<Length> height = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<Length> thickness = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<FloorTypeData> floorType = new ReadOnlyObjectWrapper<>();
    /**
     * Starts as an empty Optional, not null, so getMap never returns null before the first update.
     */
    private final ReadOnlyObjectWrapper<Optional<MapData>> map = new ReadOnlyObjectWrapper<>(Optional.empty());
    private final ReadOnlyObjectWrapper<ThreeDeeStatus> status = new ReadOnlyObjectWrapper<>(ThreeDeeStatus.disabledStatus);
    private final ObservableList<MapData> mapCandidates = FXCollections.observableArrayList();
    /**
     * Read-only view handed to callers. Changes made to mapCandidates show through it.
     */
    private final ObservableList<MapData> mapCandidatesReadonly = FXCollections.unmodifiableObservableList(mapCandidates);
    
    
    /**
     * Applies values synchronously so getters are valid as soon as the constructor returns.
     */
    public FloorData(Floor floor, Map<ID, FloorTypeData> floorTypesById, Map<ID, MapData> mapsById) {
        this.id = floor.getId();
        
        updateFrom(floor, floorTypesById, mapsById, true);
    }

    @SuppressWarnings("hiding")
    public void updateFrom(Floor floor, Map<ID, FloorTypeData> floorTypesById, Map<ID, MapData> mapsById) {
        updateFrom(floor, floorTypesById, mapsById, false);
    }
    
    @SuppressWarnings("hiding")
    private void updateFrom(Floor floor, Map<ID, FloorTypeData> floorTypesById, Map<ID, MapData> mapsById, boolean runNow) {
        // Values are read on the calling thread, so the deferred update applies this snapshot even
        // if the Floor changes before it runs. An unknown floor type ID yields a null floor type.
        // A null map reference or an unknown map ID both end up as an empty Optional.
        Length newHeight = floor.getHeight();
        Length newThickness = floor.getFloorThickness();
        FloorTypeData newFloorType = floorTypesById.get(floor.getFloorType().getId());
        MapData newMap = floor.getMap().isNull() ? null : mapsById.get(floor.getMap().getId());
        
        // All four properties are set together in one runnable, so they change in the same JavaFX
        // pulse.
        Runnable update = () -> {
            this.height.set(newHeight);
            this.thickness.set(newThickness);
            this.floorType.set(newFloorType);
            this.map.set(Optional.ofNullable(newMap));
        };
        
        // Applied directly during construction, otherwise deferred to the JavaFX thread
        if(runNow) {
            update.run();
        } else {
            JavaFXUtil.runLaterInJfxThread(update);
        }
    }

    public ID getId() {
        return this.id;
    }

    public ReadOnlyObjectProperty<Optional<MapData>> mapProperty() {
        return this.map.getReadOnlyProperty();
    }
   
    public Optional<MapData> getMap() {
        return this.map.get();
    }
    
    public ReadOnlyObjectProperty<Length> heightProperty() {
        return this.height.getReadOnlyProperty();
    }
    
    public Length getHeight() {
        return this.height.get();
    }
    
    public ReadOnlyObjectProperty<Length> thicknessProperty() {
        return this.thickness.getReadOnlyProperty();
    }
    
    public Length getThickness() {
        return this.thickness.get();
    }
    
    public ReadOnlyObjectProperty<FloorTypeData> floorTypeProperty() {
        return this.floorType.getReadOnlyProperty();
    }
    
    public FloorTypeData getFloorType() {
        return this.floorType.get();
    }
    
    public ReadOnlyObjectProperty<ThreeDeeStatus> statusProperty() {
        return this.status.getReadOnlyProperty();
    }
    
    /**
     * Sets the value on the caller's thread, unlike updateFrom.
     */
    public void setStatus(ThreeDeeStatus status) {
        this.status.set(status);
    }
    
    public ThreeDeeStatus getStatus() {
        return this.status.get();
    }
    
    public ObservableList<MapData> mapCandidates() {
        return this.mapCandidatesReadonly;
    }
    
    @SuppressWarnings("hiding")
    public void setMapCandidates(List<MapData> mapCandidates) {
        // List equality compares elements in order. Identical content skips setAll, so list
        // listeners are not notified for no change.
        if(this.mapCandidates.equals(mapCandidates)) {
            return;
        }
        this.mapCandidates.setAll(mapCandidates);
    }

    @Override
    public int hashCode() {
        // Only the ID contributes. A null ID gives 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null) {
            return false;
        }
        // Compares exact classes, so an instance of a subclass never equals a plain FloorData.
        if(getClass() != obj.getClass()) {
            return false;
        }
        FloorData other = (FloorData)obj;
        if(id == null) {
            if(other.id != null) {
                return false;
            }
        } else if(!id.equals(other.id)) {
            return false;
        }
        return true;
    }
}
