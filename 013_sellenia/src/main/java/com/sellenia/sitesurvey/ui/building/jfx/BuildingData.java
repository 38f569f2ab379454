/*
 * Holds an observable, JavaFX-bindable copy of one building (name, site name, latitude, longitude
 * and its floors) that serves as an editable combo box entry. A Building model is copied in
 * through updateFrom. It resolves each model floor to a FloorData from a caller-supplied map and
 * applies every value in one runnable. During construction that runnable runs directly; on later
 * updates it goes to JavaFXUtil.runLaterInJfxThread. Equality and hashing use only the ID, so an
 * instance stays the same set or list key while its name and floors change.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.ui.combobox.EditableComboBoxItem;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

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
     * An unmodifiable view over floors: callers see every change updateFrom makes but cannot add
     * or remove floors themselves.
     */
    private final ObservableList<FloorData> floorsReadonly = FXCollections.unmodifiableObservableList(floors);

    private final ReadOnlyStringWrapper siteName = new ReadOnlyStringWrapper();
    private final ReadOnlyStringWrapper latitude = new ReadOnlyStringWrapper();
    private final ReadOnlyStringWrapper longitude = new ReadOnlyStringWrapper();

    /**
     * Runs the updater on the calling thread, so name, floors and location are filled before the
     * constructor returns.
     */
    public BuildingData(Building model, Map<ID, FloorData> floorDataById) {
        this.id = model.getId();
        updateFrom(model, floorDataById, true);
    }

    /**
     * Leaves floors empty and site name, latitude and longitude null until a setter or updateFrom
     * fills them.
     */
    public BuildingData(ID id, String name) {
        this.id = id;
        this.name.set(name);
    }

    /**
     * Public updates always go through the JavaFX helper, so the observable values may change only
     * after this method returns.
     */
    public void updateFrom(Building building, Map<ID, FloorData> floorDataById) {
        updateFrom(building, floorDataById, false);
    }

    private void updateFrom(Building building, Map<ID, FloorData> floorDataById, boolean offJfxThre) {
        String newName = building.getName();
        // The model is read and floors are looked up here, on the calling thread; only the writes
        // to observable state are deferred into the updater.
        List<FloorData> newFloors = building.floors()
                .map(f -> floorDataById.get(f.getId()))
                .collect(Collectors.toList());
        Optional<String> newSiteName = building.getSiteName();
        Optional<String> newLat = building.getLatitude();
        Optional<String> newLon = building.getLongitude();
        Runnable updater = () -> {
            name.set(newName);
            // Clearing and then adding produces separate list changes, so floor listeners see
            // every old floor removed before the new ones arrive, even when the floors are the
            // same.
            floors.clear();
            floors.addAll(newFloors);
            // An absent Optional becomes null, matching the state the name-only constructor leaves
            // behind.
            siteName.set(newSiteName.orElse(null));
            latitude.set(newLat.orElse(null));
            longitude.set(newLon.orElse(null));
        };
        if (offJfxThre) {
            updater.run();
        } else {
            JavaFXUtil.runLaterInJfxThread(updater);
        }
    }

    public ID getId() {
        return id;
    }

    public ObservableList<FloorData> floors() {
        return floorsReadonly;
    }

    @Override
    public String toString() {
        return name.get();
    }

    public String getName() {
        return name.get();
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public String getSiteName() {
        return siteName.get();
    }

    public void setSiteName(String siteName) {
        this.siteName.set(siteName);
    }

    public String getLatitude() {
        return latitude.get();
    }

    public void setLatitude(String latitude) {
        this.latitude.set(latitude);
    }

    public String getLongitude() {
        return longitude.get();
    }

    public void setLongitude(String longitude) {
        this.longitude.set(longitude);
    }

    public ReadOnlyStringProperty nameProperty() {
        return name.getReadOnlyProperty();
    }

    @Override
    public ObservableStringValue displayValueProperty() {
        return name.getReadOnlyProperty();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the id, consistent with equals; a null id hashes to 31.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means a subclass instance is never equal to a BuildingData with
        // the same id.
        if (getClass() != obj.getClass())
            return false;
        BuildingData other = (BuildingData) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    @Override
    public String getDisplayValue() {
        return name.get();
    }
}
