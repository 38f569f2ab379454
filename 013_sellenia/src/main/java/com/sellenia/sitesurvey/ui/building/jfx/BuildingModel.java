/*
 * Holds the observable state of the building editor: buildings, known maps, the maps not yet
 * placed on a floor, floor types, the active building and map, the length unit and the 3D status.
 * Listeners installed in the constructor chain from the building list to each building's floor
 * list and to each floor's map property. They move maps out of unassignedMaps when a floor takes
 * them and back when a floor releases them. After every such change they rebuild the sorted map
 * candidates of every floor. Two UpdateSupport events report building renames and changes in
 * whether the active building has floors. Collections are read through unmodifiable views and
 * changed only through the add and remove methods.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.accesspoint.ThreeDeeStatus;
import com.sellenia.wifi.physics.LengthUnit;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;

public class BuildingModel {

    /**
     * Fired when the active building's floor list switches between empty and non-empty, through
     * the binding held in currActiveBuildingHasFloorBinding.
     */
    private final UpdateSupport activeBuildingHasFloorsStateChangedEvent = new UpdateSupport();
    private final UpdateSupport buildingNameChangedEvent = new UpdateSupport();

    private final ReadOnlyObjectWrapper<LengthUnit> lengthUnit = new ReadOnlyObjectWrapper<>(LengthUnit.METERS);

    /**
     * 3D mode status
     */
    private final ReadOnlyObjectWrapper<ThreeDeeStatus> threeDeeStatus = new ReadOnlyObjectWrapper<>(ThreeDeeStatus.NOT_ENOUGH_FLOORS);

    /**
     * Current building
     */
    private final ReadOnlyObjectWrapper<Optional<BuildingData>> activeBuilding = new ReadOnlyObjectWrapper<>(Optional.empty());
    /**
     * Current map
     */
    private final ReadOnlyObjectWrapper<Optional<MapData>> activeMap = new ReadOnlyObjectWrapper<>(Optional.empty());

    private final ObservableList<BuildingData> buildings = FXCollections.observableArrayList();
    private final ObservableList<BuildingData> buildingsReadOnly = FXCollections.unmodifiableObservableList(buildings);

    /**
     * maps holds every known map, and unassignedMaps is the part offered to floors. A released map
     * returns to unassignedMaps only while it is still in maps, so a map removed through
     * removeMaps does not come back.
     */
    private final ObservableSet<MapData> maps = FXCollections.observableSet();
    private final ObservableSet<MapData> unassignedMaps = FXCollections.observableSet();
    private final ObservableSet<MapData> unassignedMapsReadOnly = FXCollections.unmodifiableObservableSet(unassignedMaps);

    private final ObservableList<FloorTypeData> floorTypes = FXCollections.observableArrayList();
    private final ObservableList<FloorTypeData> floorTypesReadOnly = FXCollections.unmodifiableObservableList(floorTypes);

    /**
     * Kept so its listener can be detached when the active building changes; otherwise a
     * previously active building would keep firing the floors event.
     */
    private BooleanBinding currActiveBuildingHasFloorBinding = null;

    public BuildingModel() {
        // A boolean binding notifies only when its value flips, so this fires when the first floor
        // is added or the last one is removed, not on every floor edit.
        ChangeListener<Boolean> floorStatusListener = (observable, oldValue, newValue) -> activeBuildingHasFloorsStateChangedEvent.stateUpdated();
        activeBuilding.addListener((ObservableValue<? extends Optional<BuildingData>> observable, Optional<BuildingData> oldValue, Optional<BuildingData> newValueOpt) -> {
            if (currActiveBuildingHasFloorBinding != null) {
                currActiveBuildingHasFloorBinding.removeListener(floorStatusListener);
                currActiveBuildingHasFloorBinding = null;
            }
            if (newValueOpt.isPresent()) {
                // Bindings.isEmpty is true while the list is empty; the event only signals that
                // the value changed, whichever way.
                currActiveBuildingHasFloorBinding = Bindings.isEmpty(newValueOpt.get().floors());
                currActiveBuildingHasFloorBinding.addListener(floorStatusListener);
            }
        });
        // Runs in the constructor, before any building can be added, so the buildings listener
        // sees every addition.
        trackUnassignedMaps();
    }

    private void trackUnassignedMaps() {
        // When a floor's map changes, the previous map goes back to unassigned if it is still
        // known, and the new one is taken out.
        ChangeListener<Optional<MapData>> assignedMapsListener = (observable, oldValue, newValue) -> {
            // A removed map may still sit on a floor, so the maps check stops it from being put
            // back as unassigned.
            if (oldValue.isPresent() && maps.contains(oldValue.get())) {
                unassignedMaps.add(oldValue.get());
            }
            if (newValue.isPresent()) {
                unassignedMaps.remove(newValue.get());
            }
            revalidateMapCandidatesForAllFloors();
        };
        // Handles floors added to or removed from any building already in the list; buildings that
        // are added later are wired up by the buildings listener.
        ListChangeListener<? super FloorData> floorListener = change -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    for (FloorData added : change.getAddedSubList()) {
                        added.mapProperty().addListener(assignedMapsListener);
                        // A floor that arrives with a map already set takes that map out of the
                        // unassigned pool at once.
                        if (added.mapProperty().get().isPresent()) {
                            unassignedMaps.remove(added.mapProperty().get().get());
                        }
                    }
                }
                if (change.wasRemoved()) {
                    for (FloorData removed : change.getRemoved()) {
                        removed.mapProperty().removeListener(assignedMapsListener);
                        // The listener is detached first, so a later map change on a floor no
                        // longer in any tracked building cannot alter the pool.
                        if (removed.mapProperty().get().isPresent() && maps.contains(removed.mapProperty().get().get())) {
                            unassignedMaps.add(removed.mapProperty().get().get());
                        }
                    }
                }
            }
            revalidateMapCandidatesForAllFloors();
        };
        ChangeListener<String> buildingNameListener = (observable, oldValue, newValue) -> buildingNameChangedEvent.stateUpdated();
        // For each added building, listens to its name, its floor list and every current floor's
        // map property, and removes the floors' maps from the pool. Removal undoes all of this and
        // returns the maps to the pool if they are still known.
        buildings.addListener((ListChangeListener<BuildingData>) change -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    for (BuildingData added : change.getAddedSubList()) {
                        added.nameProperty().addListener(buildingNameListener);
                        added.floors().addListener(floorListener);
                        added.floors().forEach(floor -> {
                            floor.mapProperty().addListener(assignedMapsListener);
                            if (floor.getMap().isPresent()) {
                                unassignedMaps.remove(floor.getMap().get());
                            }
                        });
                    }
                }
                if (change.wasRemoved()) {
                    for (BuildingData removed : change.getRemoved()) {
                        removed.floors().removeListener(floorListener);
                        removed.nameProperty().removeListener(buildingNameListener);
                        removed.floors().forEach(floor -> {
                            floor.mapProperty().removeListener(assignedMapsListener);
                            if (floor.getMap().isPresent() && maps.contains(floor.getMap().get())) {
                                unassignedMaps.add(floor.getMap().get());
                            }
                        });
                    }
                }
            }
            revalidateMapCandidatesForAllFloors();
        });
    }

    private void revalidateMapCandidatesForAllFloors() {
        // Recomputes every floor of every building, so a single map change costs one pass over all
        // floors.
        buildings.forEach(building -> building.floors().forEach(this::revalidateMapCandidatesForFloor));
    }

    /**
     * The candidates are the unassigned maps plus the floor's own map, sorted by name with the
     * default-locale Collator, with a no-map entry in front. Example: if A and B are unassigned
     * and the floor holds C, the list becomes [no map, A, B, C].
     */
    private void revalidateMapCandidatesForFloor(FloorData floor) {
        List<MapData> candidates = new ArrayList<>();
        candidates.addAll(unassignedMaps);
        if (floor.getMap().isPresent()) {
            candidates.add(floor.getMap().get());
        }
        Collections.sort(candidates, (a, b) -> Collator.getInstance().compare(a.getName(), b.getName()));
        // Inserted after sorting so the no-map entry stays first whatever its name.
        candidates.add(0, MapData.createNoMapInstance());
        floor.setMapCandidates(candidates);
    }


    /**
     * The list listener registers the per-building listeners and rebuilds the candidates, so
     * nothing else is needed here.
     */
    public void addBuildings(Set<BuildingData> buildingData) {
        buildings.addAll(buildingData);
    }

    public void removeBuildings(Set<BuildingData> buildingData) {
        buildings.removeAll(buildingData);
    }

    public ReadOnlyObjectProperty<Optional<MapData>> activeMapProperty() {
        return activeMap.getReadOnlyProperty();
    }

    public Optional<MapData> getActiveMap() {
        return activeMap.get();
    }

    public void setActiveMap(Optional<MapData> activeMap) {
        this.activeMap.set(activeMap);
    }

    public ObservableList<BuildingData> buildings() {
        return buildingsReadOnly;
    }

    /**
     * New maps go into both sets, which ignore duplicates, and then every floor's candidate list
     * is rebuilt.
     */
    public void addMaps(Set<MapData> mapsData) {
        maps.addAll(mapsData);
        unassignedMaps.addAll(mapsData);
        revalidateMapCandidatesForAllFloors();
    }

    /**
     * Removed maps leave both sets. A floor still holding one keeps it as its own candidate,
     * because candidates include the floor's current map.
     */
    public void removeMaps(Set<MapData> mapsData) {
        maps.removeAll(mapsData);
        unassignedMaps.removeAll(mapsData);
        revalidateMapCandidatesForAllFloors();
    }

    public ObservableSet<MapData> unassignedMaps() {
        return unassignedMapsReadOnly;
    }

    public void addFloorTypes(Set<FloorTypeData> floorTypesData) {
        floorTypes.addAll(floorTypesData);
    }

    public void removeFloorTypes(Set<FloorTypeData> floorTypesData) {
        floorTypes.removeAll(floorTypesData);
    }

    public ObservableList<FloorTypeData> floorTypes() {
        return floorTypesReadOnly;
    }

    public ReadOnlyObjectProperty<Optional<BuildingData>> activeBuildingProperty() {
        return activeBuilding.getReadOnlyProperty();
    }

    public Optional<BuildingData> getActiveBuilding() {
        return activeBuilding.get();
    }

    /**
     * Setting this triggers the constructor's listener, which moves the floors-state binding to
     * the new building or drops it for Optional.empty().
     */
    public void setActiveBuilding(Optional<BuildingData> activeBuilding) {
        this.activeBuilding.set(activeBuilding);
    }

    public ReadOnlyObjectProperty<ThreeDeeStatus> threeDeeStatusProperty() {
        return threeDeeStatus.getReadOnlyProperty();
    }

    public ThreeDeeStatus getThreeDeeStatus() {
        return threeDeeStatus.get();
    }

    public void setThreeDeeStatus(ThreeDeeStatus threeDeeStatus) {
        this.threeDeeStatus.set(threeDeeStatus);
    }

    public void setLengthUnit(LengthUnit lengthUnit) {
        this.lengthUnit.set(lengthUnit);
    }

    public ReadOnlyObjectProperty<LengthUnit> lengthUnitProperty() {
        return lengthUnit.getReadOnlyProperty();
    }

    public LengthUnit getLengthUnit() {
        return lengthUnit.get();
    }

    public Observable getActiveBuildingHasFloorsStateChangedEvent() {
        return activeBuildingHasFloorsStateChangedEvent;
    }

    public Observable getBuildingNameChangedEvent() {
        return buildingNameChangedEvent;
    }
}
