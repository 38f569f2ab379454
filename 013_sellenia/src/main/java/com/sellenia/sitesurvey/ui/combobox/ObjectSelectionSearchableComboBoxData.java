/*
 * Bridges an ObjectSelection to JavaFX observable state for a searchable combo box. Options and
 * the selected object are copied into an observable item list and a selected-item property on the
 * JavaFX thread, and selections made through the property are passed back to the ObjectSelection.
 * A counter stops source-side changes from being echoed back. A most-recently-selected list of
 * item names is kept per typeName, shared through a static cache and persisted through
 * SystemSettings. updateRecentlySelectedItems resolves those names back to current items by
 * toString.
 */
package com.sellenia.sitesurvey.ui.combobox;

import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ObjectSelectionSearchableComboBoxData<E> implements SearchableComboBoxData<E> {

    /**
     * This is the recent-list length used by the four-argument constructor.
     */
    public static final int DEFAULT_MOST_RECENT_CACHE_SIZE = 5;

    private static final Logger LOGGER = Logger.getLogger(ObjectSelectionSearchableComboBoxData.class);
    private static final boolean DEBUG = false;

    /**
     * The cache is keyed by typeName and shared by every instance, so instances for the same type
     * see each other's saved recent names.
     */
    private static final Map<String, List<String>> MOST_RECENT_ITEMS_CACHE = new HashMap<>();
    
    private final ObservableList<E> items = FXCollections.observableArrayList();
    /**
     * Callers get this read-only view of items; it reflects every setAll on items but rejects
     * changes made through it.
     */
    private final ObservableList<E> itemsReadOnly = FXCollections.unmodifiableObservableList(items);

    private final ObjectProperty<E> selected = new SimpleObjectProperty<>();

    private final ObservableList<E> mostRecentlySelectedItems = FXCollections.observableArrayList();
    private final ObservableList<E> mostRecentlySelectedTtemsReadOnly = FXCollections.unmodifiableObservableList(mostRecentlySelectedItems);

    private final ObjectSelection<E> objectSelection;
    private final SystemSettings systemSettings;
    private final String typeName;

    private final int mostRecentCacheSize;

    private List<String> mostRecentlySelectedItemNames = new ArrayList<>();

    /**
     * Counts programmatic sets in progress; while it is above zero, the selected listener does not
     * forward the change to objectSelection. A counter stays correct even if such sets nest.
     */
    private final AtomicInteger programmaticChangeCtrSelected = new AtomicInteger(0);

    public ObjectSelectionSearchableComboBoxData(ObjectSelection<E> objectSelection, SystemSettings systemSettings, String typeName, boolean quiteSwingSelectionEvents) {
        this(objectSelection, systemSettings, typeName, DEFAULT_MOST_RECENT_CACHE_SIZE, quiteSwingSelectionEvents);
    }

    public ObjectSelectionSearchableComboBoxData(ObjectSelection<E> objectSelection, SystemSettings systemSettings, String typeName, int mostRecentCacheSize, boolean quiteSwingSelectionEvents) {
        this.objectSelection = objectSelection;
        this.systemSettings = systemSettings;
        this.typeName = typeName;
        this.mostRecentCacheSize = mostRecentCacheSize;

        // Initial state is copied before any listener is registered, so setting the first
        // selection here is not sent back to objectSelection.
        loadMostRecentItemsFromSettings();
        optionsFromSourceToSelf(objectSelection.getOptions());
        selectionUpdate(objectSelection.getSelectedObject());

        objectSelection.addSelectionUpdateListener(() -> {
            // The selected object is read on the notifying thread and applied to the property
            // later on the JavaFX thread.
            E selectedObject = this.objectSelection.getSelectedObject();
            LOGGER.debug("Selection changed " + selectedObject + " in " + Thread.currentThread().getName());
            JavaFXUtil.runLaterInJfxThread(() -> {
                LOGGER.debug("START selection update " + selectedObject);
                selectionUpdate(selectedObject);
                LOGGER.debug("END selection update");
            });
        });

        selected.addListener((observable, oldValue, newValue) -> {
            if(programmaticChangeCtrSelected.get() == 0) {
                E itemSelected = selected.get();
                LOGGER.debug("FX selected item changed " + itemSelected  + " in " + Thread.currentThread().getName());
                Runnable runnable = () -> {
                    LOGGER.debug("START selected update " + itemSelected);
                    objectSelection.select(itemSelected);
                    LOGGER.debug("END selected update");
                };
                // With quiteSwingSelectionEvents, the select call goes to the Swing event thread
                // via invokeLater; otherwise it is handed to JavaFXUtil.runLaterInJfxThread.
                if(quiteSwingSelectionEvents) {
                    SwingUtilities.invokeLater(runnable);
                } else {
                    JavaFXUtil.runLaterInJfxThread(runnable);
                }
            }
        });

        objectSelection.addOptionsUpdateListener(() -> {
            LOGGER.debug("Options changed in " + Thread.currentThread().getName());
            List<E> options = objectSelection.getOptions();
            // BaseObjectSelection.setOptions(options, selection) announces only the options, so
            // the selection it sets with them is mirrored here too.
            E selectedObject = objectSelection.getSelectedObject();
            JavaFXUtil.runLaterInJfxThread(() -> {
                LOGGER.debug("START options update");
                optionsFromSourceToSelf(options);
                // Skipping an equal selection avoids re-running selectionUpdate, which would also
                // reorder the recent list and possibly save it.
                if (!Objects.equals(selectedObject, selected.get())) {
                    selectionUpdate(selectedObject);
                }
                LOGGER.debug("END options update");
            });
        });
    }

    private String getMostRecentlySelectedItemsAsString() {
        StringBuffer sb = new StringBuffer();
        // This only feeds debug log messages; entries are separated by two spaces.
        mostRecentlySelectedItems.forEach(item -> sb.append(item + "  "));
        return sb.toString();
    }

    private void selectionUpdate(E selectedObject) {
        // Reloading first picks up recent names that another instance with the same typeName saved
        // into the shared cache.
        loadMostRecentItemsFromSettings();
        E oldValue = this.selected.get();
        if(!Objects.equals(selectedObject, this.selected.get())) {
            programmaticChangeCtrSelected.incrementAndGet();
            try {
                selected.set(selectedObject);
            } finally {
                programmaticChangeCtrSelected.decrementAndGet();
            }
        }
        LOGGER.debug("Select item=" + selectedObject + ", objectSelection=" + objectSelection.getSelectedObject()  + ", items=" + getMostRecentlySelectedItemsAsString());
        if(selectedObject != null) {
            // Moves the name to the front and trims from the end. With size 5 and [A,B,C,D,E],
            // selecting C gives [C,A,B,D,E], while selecting F gives [F,A,B,C,D,E] and then
            // [F,A,B,C,D]. A null selection leaves the list alone.
            mostRecentlySelectedItemNames.remove(selectedObject.toString());
            mostRecentlySelectedItemNames.add(0, selectedObject.toString());

            while(mostRecentlySelectedItemNames.size() > mostRecentCacheSize) {
                mostRecentlySelectedItemNames.remove(mostRecentlySelectedItemNames.size() - 1);
            }
            // Nothing is saved when the previous value was null. The first selection after
            // construction, or after a null selection, only reorders the in-memory list, which the
            // next reload replaces.
            if(oldValue != null) {
                saveMostRecentItemsToSettings();
            }
        }
    }

    private void loadMostRecentItemsFromSettings() {
        List<String> mostRecent = MOST_RECENT_ITEMS_CACHE.get(typeName);
        if(mostRecent == null) {
            // Settings are read once per typeName while this class is loaded; later loads reuse
            // the cached list, with duplicates removed as it is copied in.
            mostRecent = systemSettings.getMostRecent(typeName, mostRecentCacheSize);
            MOST_RECENT_ITEMS_CACHE.put(typeName, mostRecent);
        }
        List<String> recentDistinctchannels = mostRecent.stream().distinct().collect(Collectors.toList());
        mostRecentlySelectedItemNames.clear();
        mostRecentlySelectedItemNames.addAll(recentDistinctchannels);
    }

    private void saveMostRecentItemsToSettings() {
        // The instance's own list object is cached, so later edits to it show in the cache. The
        // next load builds its distinct copy before clearing, so the contents survive.
        MOST_RECENT_ITEMS_CACHE.put(typeName, mostRecentlySelectedItemNames);
        systemSettings.setMostRecent(typeName, mostRecentlySelectedItemNames);
    }

    private void optionsFromSourceToSelf(List<E> options) {
        // setAll replaces the whole content in a single change notification.
        items.setAll(options);
    }

    @Override
    public ObjectProperty<E> selectedItemProperty() {
        return selected;
    }

    @Override
    public ObservableList<E> itemsProperty() {
        return itemsReadOnly;
    }

    @Override
    public ObservableList<E> mostRecentlySelectedItemsProperty() {
        return mostRecentlySelectedTtemsReadOnly;
    }

    public ObjectSelection<E> getObjectSelection() {
        return objectSelection;
    }

    @Override
    public void updateRecentlySelectedItems() {
        loadMostRecentItemsFromSettings();
        List<E> newItems = new ArrayList<>();
        Map<String, E> items2Map = new HashMap<>();
        // Items are matched by toString, and if two items share a string, the later one in items
        // wins. Recent names with no current item are skipped, and the result keeps the recent
        // order.
        items.forEach(item -> items2Map.put(item.toString(), item));
        for(String s : mostRecentlySelectedItemNames) {
            if(items2Map.containsKey(s)) {
                newItems.add(items2Map.get(s));
            }
        }

        mostRecentlySelectedItems.setAll(newItems);
        LOGGER.debug("Updated items=" + getMostRecentlySelectedItemsAsString());
    }
}
