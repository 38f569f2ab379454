/*
 * Wraps a UserDefinedArea as one table row, copying its map name, area name, requirement display
 * name and device count into JavaFX properties that the table columns look up by name. The
 * properties hold copies, so they only change when updateFromArea runs, which the constructor does
 * once.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner;

import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class PlannerArea {
    private final UserDefinedArea area;
    private final StringProperty mapName = new SimpleStringProperty();
    private final StringProperty areaName = new SimpleStringProperty();
    private final StringProperty requirementName = new SimpleStringProperty();
    private final IntegerProperty devices = new SimpleIntegerProperty();

    public PlannerArea(UserDefinedArea area) {
        this.area = area;
        updateFromArea();
    }

    public UserDefinedArea getArea() {
        return area;
    }

    public StringProperty mapNameProperty() {
        return mapName;
    }

    public StringProperty areaNameProperty() {
        return areaName;
    }

    public StringProperty requirementNameProperty() {
        return requirementName;
    }

    public IntegerProperty devicesProperty() {
        return devices;
    }

    /**
     * Reads through getMap() and getRequirement() without null checks, so the area must have both
     * before a row is built or refreshed.
     */
    public void updateFromArea() {
        mapName.set(area.getMap().getName());
        areaName.set(area.getName());
        requirementName.set(area.getRequirement().getDisplayName());
        devices.set(area.getNumberOfDevices());
    }
}
