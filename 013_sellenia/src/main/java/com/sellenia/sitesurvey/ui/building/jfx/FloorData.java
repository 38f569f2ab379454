/*
 * Holds an observable UI-side view of one floor: its height, thickness, floor type, optional map,
 * a 3D status and a list of map candidates, each exposed as a read-only JavaFX property or an
 * unmodifiable list. updateFrom resolves the floor's type and map through the caller's lookup
 * maps, then writes all four values in one runnable. Status and candidates change only through
 * their own setters. Identity rests on the floor ID alone.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.accesspoint.ThreeDeeStatus;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.Length;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class FloorData {

    /**
     * Fixed at construction and the only input to equals and hashCode, so later updates never
     * change an instance's identity.
     */
    private final ID id;

    private final ReadOnlyObjectWrapper<Length> height = new ReadOnlyObjectWrapper<>();

    private final ReadOnlyObjectWrapper<Length> thickness = new ReadOnlyObjectWrapper<>();

    private final ReadOnlyObjectWrapper<FloorTypeData> floorType = new ReadOnlyObjectWrapper<>();

    /**
     * Starts empty so listeners never see null; a floor without a resolvable map stays
     * Optional.empty.
     */
    private final ReadOnlyObjectWrapper<Optional<MapData>> map //
        = new ReadOnlyObjectWrapper<>(Optional.empty());

    /**
     * Starts as DISABLED and is changed only by setStatus, never by updateFrom.
     */
    private final ReadOnlyObjectWrapper<ThreeDeeStatus> status = //
        new ReadOnlyObjectWrapper<>(ThreeDeeStatus.DISABLED);

    private final ObservableList<MapData> mapCandidates = FXCollections.observableArrayList();

    /**
     * Read-only view returned by mapCandidates(); changes made through setMapCandidates still
     * reach its listeners.
     */
    private final ObservableList<MapData> mapCandidatesReadonly = FXCollections.unmodifiableObservableList(mapCandidates);

    public FloorData(
            Floor floor,
            Map<ID, FloorTypeData> floorTypes,
            Map<ID, MapData> maps) {
        this.id = floor.getId();
        // Runs the update at once so every property is filled before the constructor returns.
        this.updateFrom(floor, floorTypes, maps, true);
    }

    public void updateFrom(Floor floor, Map<ID, FloorTypeData> floorTypes, Map<ID, MapData> maps) {
        // Later refreshes are passed to JavaFXUtil.runLaterInJfxThread instead of being applied in
        // place.
        updateFrom(floor, floorTypes, maps, false);
    }

    private void updateFrom(Floor floor, Map<ID, FloorTypeData> floorTypes, Map<ID, MapData> maps, boolean runNow) {
        Length height = floor.getHeight();
        Length floorThickness = floor.getFloorThickness();
        // Lookups happen here on the caller's thread; a type ID missing from floorTypes leaves
        // floorType null.
        FloorTypeData data = floorTypes.get(floor.getFloorType().getId());
        // A map ID missing from maps yields null, which becomes Optional.empty below.
        MapData data1 = floor.getMap().isNull() ? null : maps.get(floor.getMap().getId());

        // Captures only the resolved values, so the runnable sets the four properties together and
        // never reads the floor or the lookup maps.
        Runnable runnable = () -> {
            this.height.set(height);
            this.thickness.set(floorThickness);
            this.floorType.set(data);
            this.map.set(Optional.ofNullable(data1));
        };
        if (runNow) {
            runnable.run();
        } else {
            JavaFXUtil.runLaterInJfxThread(runnable);
        }
    }

    public ID getId() {
        return id;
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
        return status.getReadOnlyProperty();
    }

    public void setStatus(ThreeDeeStatus newStatus) {
        status.set(newStatus);
    }

    public ThreeDeeStatus getStatus() {
        return status.get();
    }

    public ObservableList<MapData> mapCandidates() {
        return mapCandidatesReadonly;
    }

    public void setMapCandidates(List<MapData> candidates) {
        // List equality compares elements in order; skipping an identical list avoids a setAll
        // that would notify listeners of a replace with no real change.
        if (this.mapCandidates.equals(candidates))
            return;
        this.mapCandidates.setAll(candidates);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the ID counts: with prime 31 and result 1, a null ID hashes to 31 and any other ID
        // to 31 plus its own hash.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals a FloorData with the same ID.
        if (getClass() != obj.getClass()) {
            return false;
        }
        FloorData other = (FloorData)obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

}
