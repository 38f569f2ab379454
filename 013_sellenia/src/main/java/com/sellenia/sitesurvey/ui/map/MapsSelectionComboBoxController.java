/*
 * Keeps an editable JavaFX combo box in step with the map repository and the active map selection,
 * and sends user edits back the other way. Repository events refresh the selection's option list,
 * sorted by the name comparator. Option and selection listeners then rebuild or reselect the combo
 * entries on the JavaFX thread. User picks and renames are applied to the model on the AWT thread,
 * a rename through the command history. The shared counter `updatingCtr` is raised while a
 * model-driven refresh is pending, so the selection changes it causes are not echoed back to the
 * model.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.selection.RepositorySelectionOptionsUpdater;
import com.sellenia.sitesurvey.ui.combobox.EditableComboBox;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.text.Collator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import com.sellenia.sitesurvey.ui.combobox.EditableComboBoxItem;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableStringValue;

public class MapsSelectionComboBoxController {

    private static final double BOX_MAX_WIDTH = 380.0;

    public static final String NO_MAP_TEXT = Messages.getString("MapsSelectionComboBoxController.NoMaps");

    /**
     * Index from map id to the entry object held in `mapOptions`. Both must change together, so
     * that each id maps to the same instance that is shown in the list.
     */
    private final java.util.Map<ID, MapComboBoxEntry> mapOptionsById = new HashMap<>();
    private final ObservableList<MapComboBoxEntry> mapOptions = FXCollections.observableArrayList();
    private final EditableComboBox<MapComboBoxEntry> comboBox = new EditableComboBox<>(mapOptions, NO_MAP_TEXT, BOX_MAX_WIDTH);

    final MapRepository mapRepository;
    final ActiveMapSelection activeMapSelection;
    private final CommandHistory commandExecutor;
    final MapByNameComparator comparator = new MapByNameComparator();
    /**
     * Counts model-to-combo refreshes that have been scheduled but not yet finished. It is raised
     * on the calling thread before the JavaFX hop and lowered in a finally block on the JavaFX
     * thread, so an exception during the refresh cannot leave it stuck above zero.
     */
    private final AtomicInteger updatingCtr = new AtomicInteger(0);


    public MapsSelectionComboBoxController(MapRepository mapRepository, ActiveMapSelection activeMapSelection,
            CommandHistory commandExecutor) {
        this.mapRepository = mapRepository;
        this.activeMapSelection = activeMapSelection;
        this.commandExecutor = commandExecutor;

        // Listeners are added only after the combo box is set up, because their callbacks read and
        // write `comboBox`.
        initComboBox();
        initListeners();
    }

    private void initComboBox() {
        comboBox.setPreferredTextFieldWidth(160.0);

        comboBox.addNameChangeListener(s -> updateNameIfNeeded(s));
        comboBox.selectedItemProperty().addListener((observable, oldValue, newValue) -> updateSelectionFromComboBox());
    }

    public EditableComboBox<MapComboBoxEntry> getComboBox() {
        return comboBox;
    }

    private void initListeners() {
        (new RepositorySelectionOptionsUpdater<>(mapRepository, activeMapSelection, NullMap.INSTANCE)).start();

        mapRepository.addListener(new RepositoryListener<Map>() {
            // Last known name for each map id, private to this listener. Its only purpose is to
            // ignore updates that leave names unchanged; a map seen first through an update has no
            // entry, so null differs from its name and it triggers a reset.
            private final java.util.Map<ID, String> mapNameById = new HashMap<>();

            @Override public void elementAdded(Map map1) {
                mapNameById.put(map1.getId(), map1.getName());
                resetOptions();
            }

            @Override public void elementsAdded(List<Map> maps) {
                maps.forEach(map -> mapNameById.put(map.getId(), map.getName()));
                resetOptions();
            }

            @Override public void elementRemoved(Map map2) {
                mapNameById.remove(map2.getId());
                resetOptions();
            }

            @Override public void elementsRemoved(List<Map> maps) {
                maps.forEach(map -> mapNameById.remove(map.getId()));
                resetOptions();
            }

            @Override public void elementUpdated(Map map3, String s) {
                // Updates to any other property are dropped, because the combo box shows only
                // names.
                if (!Objects.equals(map3.getName(), mapNameById.get(map3.getId()))) {
                    mapNameById.put(map3.getId(), map3.getName());
                    resetOptions();
                }
            }

            @Override public void elementsUpdated(List<Map> maps, String s) {
                // One changed name in the batch is enough to record every name in the batch and
                // reset once, rather than once per map.
                if (maps.stream().anyMatch(map -> !Objects.equals(map.getName(), mapNameById.get(map.getId())))) {
                    maps.forEach(map -> mapNameById.put(map.getId(), map.getName()));
                    resetOptions();
                }
            }

            // Pushes the full repository list, not just the changed maps. The selection's options
            // listener then rebuilds the combo entries from it.
            private void resetOptions() {
                List<Map> items = mapRepository.listAll();
                Collections.sort(items, comparator);
                activeMapSelection.setOptions(items);
            }
        });
        activeMapSelection.addSelectionUpdateListener(() -> updateSelectionFromModel());
        activeMapSelection.addOptionsUpdateListener(() -> updateOptionsFromModel());
    }

    private void updateNameIfNeeded(String newName) {
        // The entry is read before the AWT hop, so the rename applies to the map that was selected
        // when the edit happened, even if the selection changes meanwhile.
        MapComboBoxEntry originalEntry = comboBox.selectedItemProperty().get();
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            Map map = mapRepository.get(originalEntry.getId());
            // Skips the command when the name is null or unchanged, so merely committing the text
            // field adds no undo entry.
            if (map != null && newName != null && !newName.equals(map.getName())) {
                commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(() -> map.setName(newName)));
            }
        });
    }

    private void updateSelectionFromComboBox() {
        // A nonzero count means this selection change came from a model refresh; pushing it back
        // to the model would loop.
        if (updatingCtr.get() == 0) {
            MapComboBoxEntry selectedItem = comboBox.selectedItemProperty().get();
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                Map map = mapRepository.get(selectedItem.getId());
                if (map != null) {
                    activeMapSelection.select(map);
                }
            });
        }
    }

    private void updateOptionsFromModel() {
        updatingCtr.incrementAndGet();
        // The selected id and the id-to-name map are captured now, on the calling thread, so the
        // later JavaFX task works on one consistent snapshot. `Collectors.toMap` requires the
        // option ids to be unique.
        ID selectedId = activeMapSelection.getSelectedObject().isNull() ? null : activeMapSelection.getSelectedObject().getId();
        java.util.Map<ID, String> newOptions = activeMapSelection.getOptions().stream().collect(Collectors.toMap(Entity::getId, Map::getName));

        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                // Existing entries are reused and renamed in place, so the combo keeps the same
                // objects. For example, if id A is shown as "Hall" and the model now says "Lobby",
                // the same entry's name becomes "Lobby". Unseen ids get a new entry appended to
                // the list.
                newOptions.forEach((id, name) -> mapOptionsById
                        .computeIfAbsent(id, (ID i) -> {
                            MapComboBoxEntry entry = new MapComboBoxEntry(id, name);
                            mapOptions.add(entry);
                            return entry;
                        })
                        .setName(name)
                );
                // The explicit iterator allows removal while walking the list; entries whose id is
                // gone from the snapshot are dropped from both collections.
                Iterator<MapComboBoxEntry> iterator = mapOptions.iterator();
                while (iterator.hasNext()) {
                    MapComboBoxEntry entry = iterator.next();
                    if (!newOptions.containsKey(entry.getId())) {
                        iterator.remove();
                        mapOptionsById.remove(entry.getId());
                    }
                }

                // A fresh Collator orders names by the default locale rather than by raw character
                // codes.
                Collections.sort(mapOptions, (e1, e2) -> Collator.getInstance().compare(e1.getName(), e2.getName()));
                // With no selection, `selectedId` is null and the HashMap lookup returns null, so
                // the combo is cleared.
                comboBox.setSelectedItem(mapOptionsById.get(selectedId));
            } finally {
                updatingCtr.decrementAndGet();
            }
        });
    }

    private void updateSelectionFromModel() {
        updatingCtr.incrementAndGet();
        ID selectedId = activeMapSelection.getSelectedObject().isNull() ? null : activeMapSelection.getSelectedObject().getId();
        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                // A null selection is ignored here and leaves the combo's current item, unlike the
                // options refresh, which clears it.
                if (selectedId != null) {
                    comboBox.setSelectedItem(mapOptionsById.get(selectedId));
                }
            } finally {
                updatingCtr.decrementAndGet();
            }
        });
    }

    /**
     * Combo item for one map. Equality and hash use only the id, so renaming an entry does not
     * change its identity as a list or selection member. The name sits in an observable wrapper,
     * so the display updates when `setName` is called.
     */
    public static class MapComboBoxEntry implements EditableComboBoxItem {
        private final ID id;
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
}
