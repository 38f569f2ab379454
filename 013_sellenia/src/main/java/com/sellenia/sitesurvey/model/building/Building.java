/*
 * Models a building as an ordered list of floors, with a name and a set of tags; the name and the
 * floor list are held in undoable containers bound to this entity. Floor order carries meaning.
 * The first floor has altitude zero, getAltitudeForFloor adds up the floors beneath the target,
 * and neighbour lookups take an index window around a floor. Maps are reached only through floors,
 * so every map query scans the floors for the one that holds the map. Site name and coordinates
 * are read back from vendor-tagged entries in the tag container.
 */
package com.sellenia.sitesurvey.model.building;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.TagContainer;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableList;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.UnknownLength;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class Building extends ContextAwareBaseEntity<Building> implements Similarable<Building> {

    /**
     * Key names read by getSiteName, getLatitude and getLongitude. They are matched
     * case-sensitively against a tag's key, and only on tags whose vendor matches.
     */
    public static final String SITE_NAME_TAG_KEY_STRING = "Site";

    public static final String LATITUDE_TAG_KEY_STRING = "Latitude";

    public static final String LONGITUDE_TAG_KEY_STRING = "Longitude";

    private final UndoableProperty<Building,String> name;

    /**
     * Ordered floor list. A floor's position sets its altitude and its neighbours, so inserting or
     * removing floors shifts both for every floor above.
     */
    private final UndoableList<Building,Floor> floors;

    private final TagContainer<Building> tags = new TagContainer<>(this);

    public Building(String name) {
        this(new ID(), name);
    }

    public Building(ID id, String name) {
        super(id);
        this.name = new UndoableProperty<Building, String>(this, name);
        this.floors = new UndoableList<>(this);
    }

    public String getName() {
        return name.getValue();
    }

    public void setName(String newName) {
        name.setValue(newName);
    }

    /**
     * Wraps the list read-only, so callers cannot change floors through the iterator and must go
     * through addFloor and removeFloor.
     */
    public Iterator<Floor> getFloors() {
        return Collections.unmodifiableList(floors).iterator();
    }

    public Stream<Floor> floors() {
        return floors.stream();
    }

    public Floor getFloor(int index) {
        return floors.get(index);
    }

    /**
     * Collects the floors at positions index-range through index+range in ascending order, and
     * considerAdding drops positions past either end. Example: with 5 floors, index 0 and range 2
     * give floors 0, 1 and 2, while index 2 and range 1 give 1, 2 and 3. A negative range gives an
     * empty list, and range 0 gives just the floor itself.
     */
    private List<Floor> getNeighbouringFloors(int index, int range) {
        ArrayList<Floor> floors = new ArrayList<>();
        for (int i = -range; i <= range; i++) {
            considerAdding(floors, index + i);
        }
        return floors;
    }

    /**
     * Finds the floor's position by equals, taking the first match, then uses the index window. A
     * floor that is not in this building raises IllegalArgumentException.
     */
    public List<Floor> getNeighbouringFloors(Floor floor, int range) {
        for (int i = 0; i < floors.size(); i++) {
            if (floors.get(i).equals(floor)) {
                return getNeighbouringFloors(i, range);
            }
        }
        throw new IllegalArgumentException("floor not in building");
    }

    /**
     * A map held by no floor gives a one-element list containing that map, so the result is never
     * empty. Otherwise it returns the map of each neighbouring floor in floor order, including the
     * no-map value of floors without a selected map.
     */
    public List<Map> getNeighbouringMaps(Map map, int range) {
        List<Map> results = new ArrayList<>();
        Floor currentFloor = getFloorWithMap(map);
        if (currentFloor == null) {
            results.add(map);
        } else {
            for (Floor floor : getNeighbouringFloors(currentFloor, range)) {
                results.add(floor.getMap());
            }
        }
        return results;
    }

    /**
     * Guard for the window walk: an index below 0, or at or past the floor count, is skipped
     * silently instead of throwing.
     */
    private void considerAdding(List<Floor> floors, int i) {
        if (i < 0 || i >= getNumberOfFloors()) {
            return;
        }
        floors.add(this.floors.get(i));
    }

    public int indexOfFloor(Floor floor) {
        return floors.indexOf(floor);
    }

    public int getNumberOfFloors() {
        return floors.size();
    }

    /**
     * Walks the floors bottom-up and adds each lower floor's height plus its floor thickness to a
     * running total, which it returns on reaching the target. An UnknownLength height is replaced
     * by the last known height seen below it, or by Floor.DEFAULT_HEIGHT if none has been seen
     * yet. Example: with floors of 3 m, unknown and X, each 0.5 m thick, X sits at 3 + 0.5 + 3 +
     * 0.5 = 7 m.
     */
    public Length getAltitudeForFloor(Floor floor) {
        Length altitude = Length.metres(0);
        Length defaultFloorHeight = Length.metres(Floor.DEFAULT_HEIGHT.toMetres());
        Iterator<Floor> floors = this.floors.iterator();
        while(floors.hasNext()) {
            Floor f = floors.next();
            Length floorHeight = f.getHeight();
            if (floorHeight instanceof UnknownLength) {
                floorHeight = defaultFloorHeight;
            }
            else {
                defaultFloorHeight = floorHeight;
            }
            // Checked after the height is resolved but before it is added, so the target floor's
            // own height never counts toward its altitude.
            if (f.equals(floor)) {
                return altitude;
            }
            altitude = (altitude.plus(floorHeight)).plus(f.getFloorThickness());
        }
        throw new IllegalArgumentException("floor not in building");
    }

    /**
     * Creates a floor owned by this building with default height and thickness, no map and the
     * current default floor type, then appends it on top.
     */
    Floor newFloor() {
        Floor newFloor = new Floor(new ID(), this);
        addFloor(newFloor);
        return newFloor;
    }

    /**
     * Inserts at addIndex, which moves every later floor up one position and raises its altitude.
     */
    Floor newFloor(int addIndex) {
        Floor floor = new Floor(new ID(), this);
        addFloor(addIndex, floor);
        return floor;
    }

    /**
     * Rejects a floor already in the list, checked with contains, so the same floor cannot appear
     * twice in the order.
     */
    public void addFloor(Floor floor) {
        if (floors.contains(floor)) {
            throw new IllegalArgumentException("Floor already in building");
        }
        floors.add(floor);
    }

    public void addFloor(int addIndex, Floor addedFloor) {
        floors.add(addIndex, addedFloor);
    }

    public void addFloors(int addIndex, List<Floor> addedFloors) {
        floors.addAll(addIndex, addedFloors);
    }

    /**
     * Floors above the removed one drop one position and lose its height and thickness from their
     * altitude. A floor that is not present raises IllegalArgumentException.
     */
    public void removeFloor(Floor floor) {
        boolean removed = floors.remove(floor);
        if (!removed) {
            throw new IllegalArgumentException("Floor does not exist in the building");
        }
    }

    /**
     * Linear scan by map equality that returns the first floor holding the map, or null if none
     * does; containsMap and getNeighbouringMaps rely on that null.
     */
    public Floor getFloorWithMap(Map map) {
        for (Floor floor : floors) {
            if (floor.getMap().equals(map)) {
                return floor;
            }
        }
        return null;
    }

    public boolean containsMap(Map map) {
        return getFloorWithMap(map) != null;
    }

    /**
     * Skips floors without a selected map, so the list can be shorter than the floor count and
     * holds no placeholder entries.
     */
    public List<Map> getAllMaps() {
        ArrayList<Map> maps = new ArrayList<>();
        for (Floor floor : Elements.of(getFloors())) {
            if (floor.hasSelectedMap()) {
                maps.add(floor.getMap());
            }
        }
        return maps;
    }

    public Optional<String> getSiteName() {
        return getBuildingCoordinateValue(SITE_NAME_TAG_KEY_STRING);
    }

    public Optional<String> getLatitude() {
        return getBuildingCoordinateValue(LATITUDE_TAG_KEY_STRING);
    }

    public Optional<String> getLongitude() {
        return getBuildingCoordinateValue(LONGITUDE_TAG_KEY_STRING);
    }

    /**
     * Returns the value of the first tag whose vendor is present and equals TagKey's vendor
     * constant ignoring case, and whose key equals tagKeyString exactly. If no tag matches it
     * returns empty. Values come back as the stored strings, with no numeric parsing.
     */
    private Optional<String> getBuildingCoordinateValue(String tagKeyString) {
        for (EntityTag<Building> tag : this.tags.getTags()) {
            TagKey key = tag.getKey();
            Optional<String> vendor = key.getVendor();
            if (vendor.isPresent() && vendor.get().equalsIgnoreCase(TagKey.CISCO_VENDOR_KEY) && key.getKey().equals(tagKeyString)) {
                return Optional.of(tag.getValue());
            }
        }
        return Optional.empty();
    }

    public boolean isNull() {
        return false;
    }

    @Override
    public String toString() {
        return String.format("%s<%s>", this.getClass().getSimpleName(), this.getName());
    }

    /**
     * Gets a new ID and the same name, but the floors are the same Floor instances, which still
     * return this building from getBuilding(). Tags are not carried over.
     */
    @Override
    public Building copy() {
        Building copy = new Building(getName());
        Iterator<Floor> floors = getFloors();
        while (floors.hasNext()) {
            copy.addFloor(floors.next());
        }
        return copy;
    }

    /**
     * Unlike copy(), each floor is duplicated and keeps its own ID. The duplicates still point at
     * this original building, and tags are not carried over.
     */
    public Building copyWithId(ID id) {
        Building copy = new Building(id, getName());
        Iterator<Floor> floors = getFloors();
        while (floors.hasNext()) {
            Floor floor = floors.next();
            copy.addFloor(floor.copyWithId(floor.getId()));
        }
        return copy;
    }

    /**
     * Compares names only, ignoring floors, tags and ID.
     */
    @Override
    public boolean isSimilar(Building other) {
        boolean isSimilar = false;
        if (getName().equals(other.getName())) {
            isSimilar = true;
        }
        return isSimilar;
    }

    public Set<String> getTagKeys() {
        return this.tags.getKeySet();
    }

    public void setTag(TagKey key, String value) {
        this.tags.setValue(key, value);
    }

    public void removeTag(String key) {
        this.tags.removeKey(key);
    }

    public List<EntityTag<Building>> getTags() {
        return this.tags.getTags();
    }

    public void clearTags() {
        this.tags.clearTags();
    }
}
