/*
 * Represents one storey of a building: its owning building, height, base thickness, map and floor
 * type, with the changeable values held in undoable properties. The height and thickness setters
 * check fixed ranges but let UnknownLength through, while the clamp helpers return the nearest
 * allowed value. A shared static default type is used by the ID-and-building constructor, and
 * NullMap.INSTANCE stands for a floor with no map. The main constructor always starts thickness at
 * DEFAULT_THICKNESS, so the copy methods write it back afterwards.
 */
package com.sellenia.sitesurvey.model.building;

import com.sellenia.locale.Messages;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.UnknownLength;

import java.util.Objects;

public class Floor extends ContextAwareBaseEntity<Floor> implements Similarable<Floor> {

    public final static Length DEFAULT_HEIGHT = Length.metres(2.5);

    public final static Length DEFAULT_THICKNESS = Length.metres(0.5);

    /**
     * Static and replaceable, so a change through setDefaultFloorType reaches only floors created
     * afterwards with Floor(ID, Building); existing floors keep the type they were given. Its
     * attenuation is 50 dB per metre.
     */
    private static FloorType defaultFloorType = new FloorType(LocalizableName.nonLocalizedName(Messages.getString("Floor.defaultFloorTypeName")),
            AttenuationFactor.dBPerMeter(50.0));

    /**
     * Limits used by the setters and clamp helpers: height from 1 m to 50 m, thickness from 0.1 m
     * to 2 m.
     */
    private final static Length maximumFloorHeight = Length.metres(50);

    private final static Length minimumFloorHeight = Length.metres(1);

    private final static Length minimumFloorThickness = Length.metres(0.1);

    private final static Length maximumFloorThickness = Length.metres(2);

    private final UndoableProperty<Floor, Length> floorThickness;

    private final UndoableProperty<Floor, Length> height;

    private final UndoableProperty<Floor, Map> map;

    private final Building building;

    private final UndoableProperty<Floor, FloorType> floorType;



    /**
     * Height is stored as given, without the range check that setHeight applies. Thickness always
     * starts at DEFAULT_THICKNESS here.
     */
    public Floor(ID id, Building building, Length height, Map map, FloorType floorType) {
        super(id);

        this.building = building;

        this.map = new UndoableProperty<>(this, map);
        this.height = new UndoableProperty<>(this, height);
        this.floorThickness = new UndoableProperty<>(this, DEFAULT_THICKNESS);
        this.floorType = new UndoableProperty<>(this, floorType);
    }

    public Floor(Building building, FloorType floorType) {
        this(new ID(), building, DEFAULT_HEIGHT, NullMap.INSTANCE, floorType);
    }

    public Floor(ID id, Building building) {
        this(id, building, DEFAULT_HEIGHT, NullMap.INSTANCE, defaultFloorType);
    }

    public void removeMap() {
        setMap(NullMap.INSTANCE);
    }

    public Building getBuilding() {
        return building;
    }

    /**
     * Rejects null. An UnknownLength passes both range checks, so a floor can have an unknown
     * height, which Building.getAltitudeForFloor then replaces with the last known height below
     * it.
     */
    public void setHeight(Length height) {
        if (height == null) {
            throw new IllegalArgumentException("cannot set floor height to null");
        }
        if (isHeightTooSmall(height)) {
            throw new IllegalArgumentException("too small floor height");
        }
        if (isHeightTooBig(height)) {
            throw new IllegalArgumentException("too big floor height");
        }
        this.height.setValue(height);
    }

    private boolean isHeightTooBig(Length height) {
        return !(height instanceof UnknownLength) && height.isAbove(maximumFloorHeight);
    }

    private boolean isHeightTooSmall(Length height) {
        return !(height instanceof UnknownLength) && height.isBelow(minimumFloorHeight);
    }

    public Length getHeight() {
        return height.getValue();
    }

    public Length getFloorThickness() {
        return floorThickness.getValue();
    }

    public AttenuationFactor getFloorAttenuation() {
        return this.floorType.getValue().getFloorAttenuation();
    }

    public FloorType getFloorType() {
        return this.floorType.getValue();
    }

    public void setFloorType(FloorType newFloorType) {
        if (newFloorType == null) {
             throw new IllegalArgumentException("null floor type");
        }
        this.floorType.setValue(newFloorType);
    }

    public Map getMap() {
        return map.getValue();
    }

    public void setMap(Map m) {
        map.setValue(m);
    }

    public void unsetMap() {
        setMap(NullMap.INSTANCE);
    }

    public static FloorType getDefaultFloorType() {
        return defaultFloorType;
    }

    /**
     * A null argument is ignored and the previous default stays in place.
     */
    public static void setDefaultFloorType(FloorType floorType) {
        if (floorType == null) {
            return ;
        }
        defaultFloorType = floorType;
    }

    public boolean hasMap(Map m) {
        return map.getValue().equals(m);
    }

    /**
     * True for any map other than a NullMap, which marks a floor without a map.
     */
    public boolean hasSelectedMap() {
        return !(map.getValue()instanceof NullMap);
    }

    public static Length getMaximumFloorHeight() {
        return maximumFloorHeight;
    }

    public static Length getMinimumFloorHeight() {
        return minimumFloorHeight;
    }

    /**
     * Returns the nearest bound for input out of range: 0.5 m gives 1 m, 60 m gives 50 m, and 3 m
     * comes back unchanged.
     */
    public Length clampFloorHeight(Length floorHeight) {
        if (floorHeight.isBelow(getMinimumFloorHeight())) {
            return getMinimumFloorHeight();
        }
        if (floorHeight.isAbove(getMaximumFloorHeight())) {
            return getMaximumFloorHeight();
        }
        return floorHeight;
    }

    /**
     * Same clamping for thickness: 0.05 m gives 0.1 m, 3 m gives 2 m, and 0.5 m is unchanged.
     */
    public Length clampFloorThickness(Length thickness) {
        if (thickness.isBelow(getMinimumFloorThickness())) {
            return getMinimumFloorThickness();
        }
        if (thickness.isAbove(getMaximumFloorThickness())) {
            return getMaximumFloorThickness();
        }
        return thickness;
    }

    public static Length getMaximumFloorThickness() {
        return maximumFloorThickness;
    }

    public static Length getMinimumFloorThickness() {
        return minimumFloorThickness;
    }

    @Override
    public String toString() {
        return String.format("%s<%s>", this.getClass().getSimpleName(), getMap().getName());
    }

    /**
     * Works like setHeight: null is rejected, UnknownLength is accepted, and any other value must
     * not be below 0.1 m or above 2 m.
     */
    public void setFloorThickness(Length thickness) {
        if (thickness == null) {
            throw new IllegalArgumentException("cannot set floor thickness to null");
        }
        if (isFloorBaseTooThin(thickness)) {
            throw new IllegalArgumentException("too low floor thickness");
        }
        if (isFloorBaseTooThick(thickness)) {
            throw new IllegalArgumentException("too high floor thickness" + thickness.getValue());
        }
        this.floorThickness.setValue(thickness);
    }

    private boolean isFloorBaseTooThick(Length thickness) {
        return !(thickness instanceof UnknownLength) && thickness.isAbove(maximumFloorThickness);
    }

    private boolean isFloorBaseTooThin(Length thickness) {
        return !(thickness instanceof UnknownLength) && thickness.isBelow(minimumFloorThickness);
    }

    /**
     * Gets a new ID and shares the building, map and floor type objects. Because the constructor
     * resets thickness, it is written straight into the property afterwards, which skips the
     * checks in setFloorThickness.
     */
    @Override
    public Floor copy() {
        Floor copy = new Floor(new ID(), getBuilding(), getHeight(), getMap(), getFloorType());
        copy.floorThickness.setValue(getFloorThickness());
        return copy;
    }

    /**
     * Same as copy() but uses the given ID; Building.copyWithId passes the source floor's own ID.
     */
    public Floor copyWithId(ID id) {
        Floor copy = new Floor(id, getBuilding(), getHeight(), getMap(), getFloorType());
        copy.floorThickness.setValue(getFloorThickness());
        return copy;
    }

    /**
     * Same attributes under the given ID, but the copy belongs to the building passed in rather
     * than this floor's building.
     */
    public Floor copyWithIdWithBuilding(ID id, Building building) {
        Floor copy = new Floor(id, building, getHeight(), getMap(), getFloorType());
        copy.floorThickness.setValue(getFloorThickness());
        return copy;
    }

    /**
     * Compares thickness, type, height and map with null-tolerant equals. ID and owning building
     * are ignored, so floors in different buildings can be similar.
     */
    @Override
    public boolean isSimilar(Floor other) {
        if (!Objects.equals(getFloorThickness(), other.getFloorThickness())) {
            return false;
        }
        if (!Objects.equals(getFloorType(), other.getFloorType())) {
            return false;
        }
        if (!Objects.equals(getHeight(), other.getHeight())) {
            return false;
        }
        if (!Objects.equals(getMap(), other.getMap())) {
            return false;
        }
        return true;
    }

}
