/*
 * Row model for a table of CAD layers. Name, description, wall-type name and background-map
 * inclusion are JavaFX properties that table cells can bind to, while the off and locked flags and
 * the layer's OdCmColor are plain fields. The constructor normalises the description and starts
 * layer "0" out of the background map. Only the wall-type name, the inclusion flag and the odd
 * marker can be changed after construction.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.opendesign.td.OdCmColor;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CADLayerRow {

    private StringProperty nameProperty;

    private StringProperty descriptionProperty;

    private StringProperty wallTypeNameProperty;

    private BooleanProperty isIncludedInBackgroundMapProperty;

    private boolean isOff;

    private boolean isLocked;

    private OdCmColor odCmColor;

    /**
     * Marker that setOdd changes; it starts as false.
     */
    private boolean odd = false;

    /**
     * Layer name that the constructor always creates with background-map inclusion off.
     */
    public static final String ZERO_LAYER = "0";

    /**
     * name must be non-null because name.equals is called on it. A null or empty description is
     * stored as null and any other description is trimmed, so "  Walls " becomes "Walls" and a
     * description of only spaces becomes an empty string.
     */
    public CADLayerRow(String name, String description, String wallTypeName, boolean isIncludedInBackgroundMap, boolean isOff,  boolean isLocked, OdCmColor odCmColor) {
        this.nameProperty = new SimpleStringProperty(this, "name", name);
        if (description == null || description.isEmpty()) {
            this.descriptionProperty = new SimpleStringProperty(this, "description", null);
        } else {
            this.descriptionProperty = new SimpleStringProperty(this, "description", description.trim());
        }
        this.wallTypeNameProperty = new SimpleStringProperty(this, "wallTypeName", wallTypeName);
        // Only the initial value is forced; setIsIncludedInBackgroundMapProperty can still switch
        // layer 0 on later.
        if (name.equals(ZERO_LAYER)) {
            // layer 0 is never included in the background map
            this.isIncludedInBackgroundMapProperty = new SimpleBooleanProperty(this, "isIncludedInBackgroundMap", false);
        } else {
            this.isIncludedInBackgroundMapProperty = new SimpleBooleanProperty(this, "isIncludedInBackgroundMap",
                    isIncludedInBackgroundMap);
        }
        this.isOff = isOff;
        this.isLocked = isLocked;
        this.odCmColor = odCmColor;
    }

    public final StringProperty nameProperty() {
        return nameProperty;
    }

    public String getName() {
        return nameProperty.get();
    }

    public final StringProperty descriptionProperty() {
        return descriptionProperty;
    }

    public String getDescription() {
        return descriptionProperty.get();
    }

    /**
     * Exposes the property itself so that a table cell, such as a checkbox, can bind to it in both
     * directions.
     */
    public final BooleanProperty isIncludedInBackgroundMapProperty() {
        return isIncludedInBackgroundMapProperty;
    }

    public boolean isIncludedInBackgroundMap() {
        return isIncludedInBackgroundMapProperty.get();
    }

    public void setIsIncludedInBackgroundMapProperty(boolean isIncludedInBackgroundMap) {
        this.isIncludedInBackgroundMapProperty.set(isIncludedInBackgroundMap);
    }

    public boolean isOff() {
        return isOff;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public OdCmColor getOdCmColor() {
        return odCmColor;
    }

    public boolean isOdd() {
        return odd;
    }

    public void setOdd(boolean odd) {
        this.odd = odd;
    }

    public void setWallTypeName(String wallTypeName) {
        wallTypeNameProperty.set(wallTypeName);
    }

    public String getWallTypeName() {
        return wallTypeNameProperty.get();
    }

    @Override
    public String toString() {
        return "CADLayerRow [name=" + getName() + ", description=" + getDescription() + ", wallTypeName=" + wallTypeNameProperty.get()
                + ", isIncludedInBackgroundMap=" + isIncludedInBackgroundMap() + ", isOff=" + isOff + ", isLocked=" + isLocked  + ", odCmColor=" + odCmColor + "]";
    }
}
