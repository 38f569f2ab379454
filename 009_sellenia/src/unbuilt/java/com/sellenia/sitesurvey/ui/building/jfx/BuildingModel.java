/*
 * Keeps the building editor's shared state: the list of buildings, the set of known maps, the
 * subset of maps no floor uses, floor types, the active building and map, the length unit and a 3D
 * status. Listeners set up in the constructor follow every building, its floors and each floor's
 * map property, so adding, removing or reassigning any of them moves maps into or out of the
 * unassigned set. After each such change, every floor of every building gets a new candidate list:
 * a no-map entry first, then the unassigned maps plus the floor's own map, sorted by name. Two
 * UpdateSupport events report changes in the active building's floor state and in any building's
 * name.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.support.ThreeDeeStatus;
import com.sellenia.wifi.physics.LengthUnit;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;

public class BuildingModel {

    /**
     * Fired when the active building's floor list goes from empty to non-empty or back; switching
     * the active building by itself does not fire it.
     */
    private final UpdateSupport activeBuildingHasFloorsStateChangedEvent = new UpdateSupport();
    private final UpdateSupport buildingNameChangedEvent = new UpdateSupport();
    private final ReadOnlyObjectWrapper<LengthUnit> lengthUnit = new ReadOnlyObjectWrapper<>(LengthUnit.METERS);
    /**
     * Starts at notEnoughFloorsStatus until a caller sets another status.
     */
    private final ReadOnlyObjectWrapper<ThreeDeeStatus> threeDeeStatus = new ReadOnlyObjectWrapper<>(ThreeDeeStatus.notEnoughFloorsStatus);
    private final SimpleObjectProperty<BuildingData> activeBuilding = new SimpleObjectProperty<>(null);
    private final ReadOnlyObjectWrapper<Optional<MapData>> activeMap = new ReadOnlyObjectWrapper<>(Optional.empty());

    private final ObservableList<BuildingData> buildings = FXCollections.observableArrayList();
    private final ObservableList<BuildingData> buildingsReadOnly = FXCollections.unmodifiableObservableList(this.buildings);
    private final ObservableSet<MapData> maps = FXCollections.observableSet();
    /**
     * Subset of maps held by no floor of a tracked building; maps removed from maps are dropped
     * here as well.
     */
    private final ObservableSet<MapData> unassignedMaps = FXCollections.observableSet();
    private final ObservableSet<MapData> unassignedMapsReadOnly = FXCollections.unmodifiableObservableSet(this.unassignedMaps);
    private final ObservableList<FloorTypeData> floorTypes = FXCollections.observableArrayList();
    private final ObservableList<FloorTypeData> floorTypesReadOnly = FXCollections.unmodifiableObservableList(this.floorTypes);

    /**
     * Emptiness binding on the active building's floors, kept in a field so its listener can be
     * detached when the active building changes.
     */
    private BooleanBinding currActiveBuildingHasFloorBinding = null;

    public BuildingModel() {
        // One listener instance is shared so that the same object can later be removed from the
        // old binding.
        ChangeListener<Object> hasFloorsChangedListener = (prop, oldVal, newVal) -> this.activeBuildingHasFloorsStateChangedEvent.stateUpdated();
        this.activeBuilding.addListener(((prop, oldBuilding, newBuilding) -> {
            if (this.currActiveBuildingHasFloorBinding != null) {
                this.currActiveBuildingHasFloorBinding.removeListener(hasFloorsChangedListener);
                this.currActiveBuildingHasFloorBinding = null;
            }
            if (newBuilding != null) {
                // The binding is true while the floor list is empty; only changes after this point
                // reach the listener.
                this.currActiveBuildingHasFloorBinding = Bindings.isEmpty(newBuilding.floors());
                this.currActiveBuildingHasFloorBinding.addListener(hasFloorsChangedListener);
            }
        }));

        // Registered while buildings is still empty, so every building added later passes through
        // these listeners.
        trackUnassignedMaps();
    }

    private void trackUnassignedMaps() {
        // When a floor changes its map, the old map goes back to unassigned if it is still known,
        // and the new one is taken out. Then every floor's candidates are rebuilt.
        ChangeListener<Optional<MapData>> mapPropertyChangeListener = (observable, oldValue, newValue) -> {
            // The old map returns to unassigned only if it is still in maps, so a map dropped by
            // removeMaps does not come back. For example, a floor switching from map A to map B
            // puts A back and takes B out.
            oldValue.filter(this.maps::contains).ifPresent(this.unassignedMaps::add);
            newValue.ifPresent(this.unassignedMaps::remove);
            revalidateMapCandidatesForAllFloors();
        };
        // Attached to each building's floor list: an added floor gets the map listener and its map
        // leaves unassigned, while a removed floor loses the listener and frees its map.
        ListChangeListener<FloorData> addedOrRemovedFloorListener = c -> {
            while (c.next()) {
                if (c.wasAdded()) {
                    for (FloorData floor : c.getAddedSubList()) {
                        floor.mapProperty().addListener(mapPropertyChangeListener);
                        if (floor.mapProperty().get().isPresent()) {
                            this.unassignedMaps.remove(floor.mapProperty().get().get());
                        }
                    }
                }
                if (c.wasRemoved()) {
                    for (FloorData floor : c.getRemoved()) {
                        floor.mapProperty().removeListener(mapPropertyChangeListener);
                        if (floor.mapProperty().get().isPresent() && this.maps.contains(floor.mapProperty().get().get())) {
                            this.unassignedMaps.add(floor.mapProperty().get().get());
                        }
                    }
                }
            }
            revalidateMapCandidatesForAllFloors();
        };
        ChangeListener<String> buildingNamePropertyChangeListener = (observable, oldVlue, newValue) -> {
            this.buildingNameChangedEvent.stateUpdated();
        };
        // Wires up each added building's name, floor list and existing floors, and unwires removed
        // buildings the same way, returning their floors' maps to unassigned when those maps are
        // still known.
        this.buildings.addListener((ListChangeListener<BuildingData>) c -> {
            while (c.next()) {
                if (c.wasAdded())
                    for (BuildingData buildingData : c.getAddedSubList()) {
                        buildingData.nameProperty().addListener(buildingNamePropertyChangeListener);
                        buildingData.floors().addListener(addedOrRemovedFloorListener);
                        buildingData.floors().forEach(floorData -> {
                            floorData.mapProperty().addListener(mapPropertyChangeListener);
                            if (floorData.getMap().isPresent()) {
                                this.unassignedMaps.remove(floorData.getMap().get());
                            }
                        });
                    }
                if (c.wasRemoved())
                    for (BuildingData buildingData : c.getRemoved()) {
                        // A removed building's floors keep their map values; only the shared sets
                        // change.
                        buildingData.floors().removeListener(addedOrRemovedFloorListener);
                        buildingData.nameProperty().removeListener(buildingNamePropertyChangeListener);
                        buildingData.floors().forEach(floorData -> {
                            floorData.mapProperty().removeListener(mapPropertyChangeListener);
                            if (floorData.getMap().isPresent() && this.maps.contains(floorData.getMap().get())) {
                                this.unassignedMaps.add(floorData.getMap().get());
                            }
                        });
                    }
            }
            revalidateMapCandidatesForAllFloors();
        });
    }

    /**
     * Runs after every tracked change, so its cost grows with the total number of floors times the
     * number of unassigned maps.
     */
    private void revalidateMapCandidatesForAllFloors() {
        this.buildings.forEach(buildingData -> buildingData.floors().forEach(this::revalidateMapCandidatesForFloor));
    }

    private void revalidateMapCandidatesForFloor(FloorData floorData) {
        // Adds the floor's own map so the floor always sees its current map, even though that map
        // is not in unassigned. For example, unassigned {Basement, Attic} and floor map Cellar
        // give [no map, Attic, Basement, Cellar].
        List<MapData> newCandidates = new ArrayList<>(this.unassignedMaps);
        if (floorData.getMap().isPresent()) {
            newCandidates.add(floorData.getMap().get());
        }
        // Collator orders names by the default locale's rules rather than by raw char codes.
        newCandidates.sort((map1, map2) -> Collator.getInstance().compare(map1.getName(), map2.getName()));
        // The no-map entry is added after sorting so that it always stays first.
        newCandidates.addFirst(MapData.createNoMapInstance());
        floorData.setMapCandidates(newCandidates);
    }

    public void addBuildings(Set<BuildingData> addBuildings) {
        this.buildings.addAll(addBuildings);
    }

    public void removeBuildings(Set<BuildingData> oldBuildings) {
        this.buildings.removeAll(oldBuildings);
    }

    public ReadOnlyObjectProperty<Optional<MapData>> activeMapProperty() {
        return this.activeMap.getReadOnlyProperty();
    }

    public Optional<MapData> getActiveMap() {
        return this.activeMap.get();
    }

    public void setActiveMap(Optional<MapData> activeMap) {
        this.activeMap.set(activeMap);
    }

    public ObservableList<BuildingData> buildings() {
        return this.buildingsReadOnly;
    }

    public void addMaps(Set<MapData> addMaps) {
        this.maps.addAll(addMaps);
        // New maps start as unassigned. Candidate lists are rebuilt explicitly because changes to
        // these sets trigger no rebuild.
        this.unassignedMaps.addAll(addMaps);
        revalidateMapCandidatesForAllFloors();
    }

    public void removeMaps(Set<MapData> removeMaps) {
        this.maps.removeAll(removeMaps);
        // Removed maps leave both sets; a floor still pointing to one keeps it as its own
        // candidate.
        this.unassignedMaps.removeAll(removeMaps);
        revalidateMapCandidatesForAllFloors();
    }

    public ObservableSet<MapData> unassignedMaps() {
        return this.unassignedMapsReadOnly;
    }

    public void addFloorTypes(Set<FloorTypeData> newFloorTypes) {
        this.floorTypes.addAll(newFloorTypes);
    }

    public void removeFloorTypes(Set<FloorTypeData> deletedFloorTypes) {
        this.floorTypes.removeAll(deletedFloorTypes);
    }

    public ObservableList<FloorTypeData> floorTypes() {
        return this.floorTypesReadOnly;
    }

    /**
     * Returns the writable property, so callers can set the active building directly; the
     * constructor's listener handles both paths.
     */
    public SimpleObjectProperty<BuildingData> getActiveBuilding() {
        return this.activeBuilding;
    }

    public void setActiveBuilding(BuildingData activeBuilding) {
        this.activeBuilding.set(activeBuilding);
    }

    public ReadOnlyObjectProperty<ThreeDeeStatus> threeDeeStatusProperty() {
        return this.threeDeeStatus.getReadOnlyProperty();
    }

    public ThreeDeeStatus getThreeDeeStatus() {
        return this.threeDeeStatus.get();
    }

    public void setThreeDeeStatus(ThreeDeeStatus threeDeeStatus) {
        this.threeDeeStatus.set(threeDeeStatus);
    }

    public void setLengthUnit(LengthUnit sizeUnit) {
        this.lengthUnit.set(sizeUnit);
    }

    public ReadOnlyObjectProperty<LengthUnit> lengthUnitProperty() {
        return this.lengthUnit.getReadOnlyProperty();
    }

    public LengthUnit getLengthUnit() {
        return this.lengthUnit.get();
    }

    public Observable getActiveBuildingHasFloorsStateChangedEvent() {
        return this.activeBuildingHasFloorsStateChangedEvent;
    }
}
