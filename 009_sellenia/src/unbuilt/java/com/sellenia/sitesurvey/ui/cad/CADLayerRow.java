/*
 * JavaFX row model for one CAD layer. Name, trimmed description and the chosen LayerSelection are
 * observable properties, so table cells can bind to them. Off, locked and colour are fixed at
 * construction, and an odd flag can be set afterwards. Each property is created with this row as
 * its bean and a property name, so listeners can tell which row and field fired.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.opendesign.td.OdCmColor;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CADLayerRow {

    private StringProperty nameProperty;
    private StringProperty descriptionProperty;
    private ObjectProperty<LayerSelection> layerSelectionProperty;
    private boolean isOff;
    private boolean isLocked;
    private OdCmColor odCmColor;
    /**
     * Starts false and changes only through setOdd. The constructor never sets it.
     */
    private boolean odd = false;

    public CADLayerRow(String name, String description, LayerSelection layerSelection, boolean isOff, boolean isLocked,
            OdCmColor odCmColor) {
        this.nameProperty = new SimpleStringProperty(this, "name", name);
        // Null or empty descriptions are stored as null. Whitespace-only text passes this test and
        // trims to an empty string, so "  " becomes "" rather than null.
        if (description != null && !"".equals(description)) {
            // trim the description
            this.descriptionProperty = new SimpleStringProperty(this, "description", description.trim());
        } else {
            this.descriptionProperty = new SimpleStringProperty(this, "description", null);
        }
        this.layerSelectionProperty = new SimpleObjectProperty<LayerSelection>(this, "layerSelection", layerSelection);
        this.isOff = isOff;
        this.isLocked = isLocked;
        this.odCmColor = odCmColor;
    }


    public final StringProperty nameProperty() {
        return this.nameProperty;
    }

    public String getName() {
        return this.nameProperty.get();
    }

    public final StringProperty descriptionProperty() {
        return this.descriptionProperty;
    }

    public String getDescription() {
        return this.descriptionProperty.get();
    }

    /**
     * Setting through the property notifies bound listeners when the new value is a different
     * object from the current one.
     */
    public void setLayerSelection(LayerSelection layerSelection) {
        this.layerSelectionProperty.set(layerSelection);
    }

    public LayerSelection getLayerSelection() {
        return layerSelectionProperty.get();
    }

    public ObjectProperty<LayerSelection> layerSelectionProperty() {
        return this.layerSelectionProperty;
    }

    public boolean isOff() {
        return this.isOff;
    }

    public boolean isLocked() {
        return this.isLocked;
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

    @Override
    public String toString() {
        // Calls toString on the selection, so the selection must be non-null here.
        return "CADLayerRow [name=" + this.getName() + ", description=" + this.getDescription() + ", layerSelection"
                + layerSelectionProperty.get().toString() + ", isOff=" + isOff + ", isLocked=" + isLocked
                + ", odCmColor=" + odCmColor + "]";
    }

}
