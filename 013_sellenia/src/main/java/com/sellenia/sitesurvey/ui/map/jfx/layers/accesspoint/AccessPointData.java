/*
 * Snapshot of one access point for the map layer: the constructor copies ID, map ID, position and
 * flags from AccessPoint and wraps each simulated radio in a SimulatedRadioData that refers back
 * to this object. Only the selected, frozen and my-AP flags can change afterwards. Equality and
 * hash code use only the ID, so data rebuilt for the same access point matches in sets and maps
 * regardless of position, flags or selection.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.geometry.Point2D;

public class AccessPointData implements LayerObjectData {
    private final ID id;
    private final ID mapId;
    private final Point2D position;
    private final boolean isBluetooth;
    /**
     * Starts false; AccessPointLayer sets it when a radio of this AP enters or leaves the selected
     * set.
     */
    private boolean isSelected = false;
    private boolean isFrozen;
    private boolean isMy;
    private final List<SimulatedRadioData> simulatedRadioDatas;
    private boolean isOnlyBluetooth;
    private final int numberOfRadios;
    private final List<Radio> radios;
    private final Optional<String> color;

    private final Map<ID, ID> mapIdByApId;

    public AccessPointData(final AccessPoint ap, final Map<ID, ID> floorPlanIdByAccessPointId) {
        this.mapIdByApId = floorPlanIdByAccessPointId;
        id = ap.getId();
        mapId = ap.getPosition().getMap().getId();
        // A new Point2D built from the coordinates, so later moves of the AccessPoint do not
        // change it.
        position = new Point2D(ap.getPosition().getPoint().getX(), ap.getPosition().getPoint().getY());
        isBluetooth = ap.isBluetooth();
        isOnlyBluetooth = ap.isOnlyBluetooth();
        isFrozen = ap.isFrozen();
        isMy = ap.isMyAccessPoint();
        // Each SimulatedRadioData receives this object while it is still being built;
        // numberOfRadios, radios and color are assigned only after this line.
        simulatedRadioDatas = ap.getSimulatedRadios().stream().map(radio -> new SimulatedRadioData(radio, this))
                .collect(Collectors.toList());
        numberOfRadios = ap.getNumberOfRadios();
        radios = ap.getRadios();
        color = ap.getColor();
    }

    @Override
    public ID getId() {
        return id;
    }

    /**
     * Returns the map id cached at construction.
     */
    @Override
    public ID getMapId() {
        return mapId;
    }

    public Point2D getPosition() {
        return position;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(final boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isBluetooth() {
        return isBluetooth;
    }

    public boolean isMyAp() {
        return isMy;
    }

    public void setIsMyAp(final boolean isMy) {
        this.isMy = isMy;
    }

    public boolean isFrozen() {
        return isFrozen;
    }

    public void setIsFrozen(final boolean isFrozen) {
        this.isFrozen = isFrozen;
    }

    public List<SimulatedRadioData> getSimulatedRadioDatas() {
        return simulatedRadioDatas;
    }

    public boolean isOnlyBluetooth() {
        return isOnlyBluetooth;
    }

    public int getNumberOfRadios() {
        return numberOfRadios;
    }

    public List<Radio> getRadios() {
        return radios;
    }

    public Optional<String> getColor() {
        return color;
    }

    /**
     * The hash depends only on id, matching equals; a null id hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class check, so a subclass instance never equals an AccessPointData.
        if (getClass() != obj.getClass())
            return false;
        AccessPointData other = (AccessPointData) obj;
        // Two instances whose ids are both null count as equal.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
