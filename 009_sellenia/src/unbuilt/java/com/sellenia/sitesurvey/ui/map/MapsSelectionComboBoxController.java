/*
 * Keeps a JavaFX editable combo box of maps in step with the map repository and the active map
 * selection, in both directions. Repository changes reset the selection's options to all maps
 * sorted by name. Option and selection updates from the model are copied, then applied to the box
 * later on the JavaFX thread. Picks and renames made in the box go back to the model on the AWT
 * thread. A counter of pending model-to-box updates keeps the box from sending back a selection
 * change that the controller itself caused.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.selection.RepositorySelectionOptionsUpdater;
import com.sellenia.sitesurvey.ui.combobox.EditableComboBox;
import com.sellenia.sitesurvey.ui.combobox.EditableComboBoxItem;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.repository.Repository;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.text.Collator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableStringValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class MapsSelectionComboBoxController {

    /**
     * The text field gets 30 less than this cap (170) so that it fits inside the box.
     */
    private static final double BOX_MAX_WIDTH = 200.0;
    public static final String NO_MAP_TEXT = Messages.getString("MapsSelectionComboBoxController.NoMaps");

    /**
     * Combo box item for one map. Equality and hash use the map ID alone, so a rename changes only
     * the observable display name and keeps the entry's identity stable.
     */
    public static class MapComboBoxEntry implements EditableComboBoxItem {
        private final ID id;
        /**
         * Held in a wrapper so the box observes the name through a read-only view, while only
         * setName writes it.
         */
        private final ReadOnlyStringWrapper name = new ReadOnlyStringWrapper();

        MapComboBoxEntry(ID id, String mapName) {
            this.id = id;
            setName(mapName);
        }

        @Override
        public ObservableStringValue displayValueProperty() {
            return name.getReadOnlyProperty();
        }

        public void setName(String newName) {
            name.set(newName);
        }

        public ID getId() {
            return id;
        }

        public String getName() {
            return name.get();
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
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
            if (getClass() != obj.getClass()) {
                return false;
            }
            MapComboBoxEntry other = (MapComboBoxEntry)obj;
            if (id == null) {
                if (other.id != null) {
                    return false;
                }
            }
            else if (!id.equals(other.id)) {
                return false;
            }
            return true;
        }

        @Override
        public String getDisplayValue() {
            return name.get();
        }
    }

    /**
     * Index of the entries in mapOptions by map ID. The list and the index are only changed
     * together, on the JavaFX thread, so each listed entry has one index entry.
     */
    private final Map<ID, MapComboBoxEntry> mapOptionsById = new HashMap<>();
    private final ObservableList<MapComboBoxEntry> mapOptions = FXCollections.observableArrayList();
    private final EditableComboBox<MapComboBoxEntry> comboBox;
    final MapRepository mapRepository;
    final ActiveMapSelection activeMapSelection;
    private final CommandHistory commandExecutor;
    final MapByNameComparator comparator = new MapByNameComparator();
    /**
     * Counts model updates queued for the JavaFX thread. While it is above zero, selection changes
     * in the box count as echoes and are not sent to the model.
     */
    private final AtomicInteger updatingCtr = new AtomicInteger(0);

    public MapsSelectionComboBoxController(MapRepository mapRepository, ActiveMapSelection activeMapSelection,
            CommandHistory commandExecutor) {
        this.mapRepository = mapRepository;
        this.activeMapSelection = activeMapSelection;
        this.commandExecutor = commandExecutor;
        // Built before initListeners so that the callbacks registered there find comboBox already
        // set.
        comboBox = initComboBox();
        initListeners();
    }

    private EditableComboBox<MapComboBoxEntry> initComboBox() {
        EditableComboBox<MapComboBoxEntry> newComboBox =
                new EditableComboBox<>(mapOptions, NO_MAP_TEXT, BOX_MAX_WIDTH, false);
        newComboBox.setPreferredTextFieldWidth(BOX_MAX_WIDTH - 30.0);
        // A typed rename of the selected entry is written to the map model; a change of selected
        // item is passed on to the active selection.
        newComboBox.addNameChangeListener(this::updateNameIfNeeded);
        newComboBox.selectedItemProperty().addListener((observable, oldEntry, newEntry) -> updateSelectionFromComboBox());
        return newComboBox;
    }

    public EditableComboBox<MapComboBoxEntry> getComboBox() {
        return comboBox;
    }

    private void initListeners() {
        new RepositorySelectionOptionsUpdater<>((Repository) mapRepository,
                activeMapSelection,
                NullMap.INSTANCE).start();
        // Caches each map's name by ID so that updates which leave all names unchanged do not
        // rebuild and resort the options.
        mapRepository.addListener(new RepositoryListener<com.sellenia.survey.model.map.Map>() {

            // Starts empty, so the first update of a map this listener has not seen counts as a
            // name change if that map's name is non-null.
            private final java.util.Map<ID, String> mapNameById = new HashMap<>();

            @Override
            public void elementAdded(com.sellenia.survey.model.map.Map map) {
                mapNameById.put(map.getId(), map.getName());
                resetOptions();
            }

            public void elementsAdded(List<com.sellenia.survey.model.map.Map> maps) {
                maps.forEach(m -> mapNameById.put(m.getId(), m.getName()));
                resetOptions();
            }

            @Override
            public void elementRemoved(com.sellenia.survey.model.map.Map map) {
                mapNameById.remove(map.getId());
                resetOptions();
            }

            public void elementsRemoved(List<com.sellenia.survey.model.map.Map> maps) {
                maps.forEach(m -> mapNameById.remove(m.getId()));
                resetOptions();
            }

            @Override
            public void elementUpdated(com.sellenia.survey.model.map.Map map, String propertyName) {
                if (!Objects.equals(map.getName(), mapNameById.get(map.getId()))) {
                    mapNameById.put(map.getId(), map.getName());
                    resetOptions();
                }
            }

            @Override
            public void elementsUpdated(List<com.sellenia.survey.model.map.Map> maps, String propertyName) {
                // One changed name in the batch is enough to record every name of the batch and
                // rebuild the options once.
                if (maps.stream().anyMatch(m -> !Objects.equals(m.getName(), mapNameById.get(m.getId())))) {
                    maps.forEach(m -> mapNameById.put(m.getId(), m.getName()));
                    resetOptions();
                }
            }

            // Uses the repository's full list rather than the cached names, sorts it in place with
            // the name comparator and hands it to the selection as its options.
            private void resetOptions() {
                List<com.sellenia.survey.model.map.Map> mapList = mapRepository.listAll();
                Collections.sort(mapList, comparator);
                activeMapSelection.setOptions(mapList);
            }
        });
        activeMapSelection.addSelectionUpdateListener(this::updateSelectionFromModel);
        activeMapSelection.addOptionsUpdateListener(this::updateOptionsFromModel);
    }

    private void updateNameIfNeeded(String newName) {
        // The entry is read on the calling thread before the hop to the AWT thread; an unchanged
        // name, a null name or a missing map produces no command.
        MapComboBoxEntry entry = comboBox.selectedItemProperty().get();
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            com.sellenia.survey.model.map.Map map = (com.sellenia.survey.model.map.Map)mapRepository.get(entry.getId());
            if (map != null && newName != null && !newName.equals(map.getName())) {
                // The rename runs as a command through the command history rather than directly on
                // the map.
                commandExecutor.executeQuietly(new AtomicOperationCommand(() -> map.setName(newName)));
            }
        });
    }

    private void updateSelectionFromComboBox() {
        // Skipped while a model update is pending, so that selecting the item the model chose does
        // not send the same selection back.
        if (updatingCtr.get() == 0) {
            MapComboBoxEntry entry = comboBox.selectedItemProperty().get();
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                com.sellenia.survey.model.map.Map map = (com.sellenia.survey.model.map.Map)mapRepository.get(entry.getId());
                if (map != null) {
                    activeMapSelection.select(map);
                }
            });
        }
    }

    private void updateOptionsFromModel() {
        updatingCtr.incrementAndGet();
        // The selected ID and the option names are captured now on the calling thread, and this
        // snapshot is applied later on the JavaFX thread; mapId is null when nothing is selected.
        ID mapId =
                activeMapSelection.getSelectedObject().isNull() ? null : activeMapSelection.getSelectedObject().getId();
        java.util.Map<ID, String> map = activeMapSelection.getOptions().stream()
                .collect(Collectors.toMap(Entity::getId, com.sellenia.survey.model.map.Map::getName));
        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                map.forEach((id, m) -> {
                    // Known IDs keep their entry object and only get the new name, while a new ID
                    // gets a new entry appended to both list and index.
                    mapOptionsById.computeIfAbsent(id, k -> {
                        MapComboBoxEntry mapEntry = new MapComboBoxEntry(id, m);
                        mapOptions.add(mapEntry);
                        return mapEntry;
                    }).setName(m);
                });
                // Iterator removal drops each entry whose map is no longer an option, from both
                // the list and the index.
                for (Iterator<MapComboBoxEntry> iter = mapOptions.iterator(); iter.hasNext();) {
                    MapComboBoxEntry entry = iter.next();
                    if (!map.containsKey(entry.getId())) {
                        iter.remove();
                        mapOptionsById.remove(entry.getId());
                    }
                }
                // A collator sorts by display name, for example "b" before "C", where a plain
                // String compare puts "C" first.
                Collections.sort(mapOptions,
                        (a, b) -> Collator.getInstance().compare(a.getName(), b.getName()));
                // With no selected map, mapId is null and null is passed to the box.
                comboBox.setSelectedItem(mapOptionsById.get(mapId));
            }
            finally {
                // Decremented in finally so that a failure while applying the update cannot leave
                // the echo guard stuck above zero.
                updatingCtr.decrementAndGet();
            }
        });
    }

    private void updateSelectionFromModel() {
        updatingCtr.incrementAndGet();
        ID mapId =
                activeMapSelection.getSelectedObject().isNull() ? null : activeMapSelection.getSelectedObject().getId();
        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                // Unlike an options update, a cleared model selection leaves the box's selection
                // as it is.
                if (mapId != null) {
                    // If the ID has no entry yet, null is passed to the box.
                    comboBox.setSelectedItem(mapOptionsById.get(mapId));
                }
            }
            finally {
                updatingCtr.decrementAndGet();
            }
        });
    }
}
