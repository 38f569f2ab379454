/*
 * Holds the UI-side state of one building: a fixed id plus observable name, floor list, site name
 * and coordinates. The state is copied from a Building model object, at once in the constructor or
 * later through updateFrom, which hands the copy to JavaFXUtil.runLaterInJfxThread. Floors are
 * looked up as FloorData in a caller-supplied map keyed by floor id, and the list is exposed only
 * as an unmodifiable view. equals and hashCode rest on the id alone, so renaming a building or
 * changing its floors keeps it equal to itself in sets and maps.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.ui.combobox.EditableComboBoxItem;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableStringValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class BuildingData implements EditableComboBoxItem {
    
    private final ID id;
    private final ReadOnlyStringWrapper name = new ReadOnlyStringWrapper();
    private final ObservableList<FloorData> floors = FXCollections.observableArrayList();
    /**
     * Read-only view handed out by floors(); it reflects every change made to floors, so listeners
     * on it see each update.
     */
    private final ObservableList<FloorData> floorsReadonly = FXCollections.unmodifiableObservableList(floors);
    private final ReadOnlyStringWrapper siteName = new ReadOnlyStringWrapper();
    /**
     * Latitude and longitude are kept as strings; null means not set.
     */
    private final ReadOnlyStringWrapper latitude = new ReadOnlyStringWrapper();
    private final ReadOnlyStringWrapper longitude = new ReadOnlyStringWrapper();

    public BuildingData(Building building, Map<ID, FloorData> floorMap) {
        this.id = building.getId();
        // The constructor copies synchronously, so the object is fully filled when it is returned.
        this.updateFrom(building, floorMap, true);
    }

    public void updateFrom(Building building, Map<ID, FloorData> floorMap) {
        this.updateFrom(building, floorMap, false);
    }

    /**
     * Every value is read from building before the task is built, so only the property writes run
     * inside the task. With ignoreWarnings true the task runs on the calling thread; with false it
     * goes to JavaFXUtil.runLaterInJfxThread. Each floor id must be a key in floorMap, or a null
     * entry goes into the list.
     */
    private void updateFrom(Building building, Map<ID, FloorData> floorMap, boolean ignoreWarnings) {
        String newName = building.getName();
        List<FloorData> floorDatas = building.floors()
                .map(floor -> floorMap.get(floor.getId()))
                .toList();
        Optional<String> siteName = building.getSiteName();
        Optional<String> latitude = building.getLatitude();
        Optional<String> longitude = building.getLongitude();
        Runnable task = () -> {
            this.name.set(newName);
            // Clear followed by addAll replaces the content in two steps, so listeners on floors
            // may see a removal and then a separate addition.
            this.floors.clear();
            this.floors.addAll(floorDatas);
            // Empty Optionals become null, the value the getters use for unset.
            this.siteName.set(siteName.orElse(null));
            this.latitude.set(latitude.orElse(null));
            this.longitude.set(longitude.orElse(null));
        };
        if (ignoreWarnings) {
            task.run();
        } else {
            JavaFXUtil.runLaterInJfxThread(task);
        }
    }

    public ID getId() {
        return this.id;
    }

    public ObservableList<FloorData> floors() {
        return this.floorsReadonly;
    }

    @Override
    public String toString() {
        // The building name doubles as the display text, so a null name gives null here.
        return this.name.get();
    }

    public String getName() {
        return this.name.get();
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public String getSiteName() {
        return this.siteName.get();
    }

    public void setSiteName(String name) {
        this.siteName.set(name);
    }

    public String getLatitude() {
        return this.latitude.get();
    }

    public void setLatitude(String value) {
        this.latitude.set(value);
    }

    public String getLongitude() {
        return this.longitude.get();
    }

    public void setLongitude(String value) {
        this.longitude.set(value);
    }

    public ReadOnlyStringProperty nameProperty() {
        return this.name.getReadOnlyProperty();
    }

    // EditableComboBoxItem implementation:

    @Override
    public ObservableStringValue displayValueProperty() {
        return this.name.getReadOnlyProperty();
    }

    // Object implementation:

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash depends on the id only, matching equals; for example, a null id always gives
        // 31.
        result = prime * result + (this.id == null ? 0 : this.id.hashCode());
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
        // Exact class check, so an instance of a subclass never equals a BuildingData with the
        // same id.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        BuildingData other = (BuildingData) obj;
        if (this.id == null) {
            return other.id == null;
        } else {
            return this.id.equals(other.id);
        }
    }

    @Override
    public String getDisplayValue() {
        return this.name.get();
    }
}
