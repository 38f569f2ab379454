/*
 * Snapshot of one AccessPoint as the map layer uses it, plus three mutable UI flags. The
 * constructor copies scalar values, turns the position into a Point2D, and wraps each simulated
 * radio in a SimulatedRadioData that receives a reference to this object. Equality and hash code
 * use only the ID. Two snapshots of the same access point are therefore equal even when their
 * position or radios differ.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.geometry.Point2D;

public class AccessPointData implements LayerObjectData {

    private final ID id;
    private final ID mapId;
    private final Point2D position;
    private final boolean isBluetooth;
    private final boolean isFrozen;
    private final boolean isMy;
    private final List<SimulatedRadioData> simulatedRadioDatas;
    private final boolean isOnlyBluetooth;
    private final int numberOfRadios;
    private final List<Radio> radios;
    private final Optional<String> color;

    /**
     * UI state set after construction. All three default to false and take no part in equals or
     * hashCode.
     */
    private boolean isInspectRelevant = false;
    private boolean isSelected = false;
    private boolean isAnimated = false;

    public AccessPointData(final AccessPoint ap) {
        this.id = ap.getId();
        this.mapId = ap.getMap().getId();
        // Only x and y are taken from the model position.
        this.position = new Point2D(ap.getPosition().getPoint().getX(), ap.getPosition().getPoint().getY());
        this.isBluetooth = ap.isBluetooth();
        this.isOnlyBluetooth = ap.isOnlyBluetooth();
        this.isFrozen = ap.isFrozen();
        this.isMy = ap.isMyAccessPoint();
        // The fields assigned after this line (numberOfRadios, radios, color) are still unset
        // while each SimulatedRadioData is constructed with this.
        this.simulatedRadioDatas = ap.getSimulatedRadios().stream().map(r -> new SimulatedRadioData(r, this)).collect(Collectors.toList());
        this.numberOfRadios = ap.getNumberOfRadios();
        // The list is stored as returned by the model, without being copied here.
        this.radios = ap.getRadios();
        this.color = ap.getColor();
    }

    @Override
    public ID getId() {
        return id;
    }

    @Override
    public ID getMapId() {
        return mapId;
    }

    public Point2D getPosition() {
        return position;
    }

    public boolean isAnimated() {
        return isAnimated;
    }

    public void setAnimated(final boolean isAnimated) {
        this.isAnimated = isAnimated;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(final boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isInspectRelevant() {
        return isInspectRelevant;
    }

    public void setInspectRelevant(final boolean isRelevantForAlignment) {
        this.isInspectRelevant = isRelevantForAlignment;
    }

    public boolean isBluetooth() {
        return isBluetooth;
    }

    public boolean isMyAp() {
        return isMy;
    }

    public boolean isFrozen() {
        return isFrozen;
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

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash uses only the ID, matching equals: 31 + id.hashCode(), or 31 when the ID is null.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so an instance of a subclass never equals an AccessPointData.
        if (getClass() != obj.getClass())
            return false;
        final AccessPointData other = (AccessPointData) obj;
        // Two instances with null IDs are equal, and a null ID never equals a non-null one.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

}
