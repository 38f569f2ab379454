/*
 * Keeps a combo box's items and selected value in step with an ObjectSelection in both directions,
 * and keeps a short, ordered list of recently chosen item names per type name. The constructor
 * loads the recent names, copies the options and current selection, and only then adds listeners.
 * So the initial copy is never pushed back to the source. Later source events refresh the item
 * list or the selection, and user changes to the selected property call select on the source.
 * Recent names live as toString values in a static map shared by all instances with the same type
 * name, and they are written to SystemSettings. updateRecentlySelectedItems turns them back into
 * items.
 */
package com.sellenia.sitesurvey.ui.combobox;

import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.selection.ObjectSelection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@model SearchableComboBoxData} which gets data from a JFX model type
 * {@ObjectSelection}.
 *
 * @param <E> Type that needs to be searchable.
 */
public class ObjectSelectionSearchableComboBoxData<E> implements SearchableComboBoxData<E> {

    /**
     * Used by the three-argument constructor; it bounds both the names read from settings and the
     * list after each selection.
     */
    public static final int DEFAULT_MOST_RECENT_CACHE_SIZE = 5;
    private static final Logger LOGGER = LoggerFactory.getLogger(ObjectSelectionSearchableComboBoxData.class);
    /**
     * Keyed by typeName and filled from SystemSettings on the first load, so later instances of
     * that type read the names from memory. After each save it holds the list just saved.
     */
    private static final Map<String, List<String>> MOST_RECENT_ITEMS_CACHE = new HashMap<>();

    // @formatter:off

    private final ObservableList<E> items =  FXCollections.observableArrayList();
    /**
     * Callers get this read-only view; only optionsFromSourceToSelf changes the backing list.
     */
    private final ObservableList<E> itemsReadOnly = FXCollections.unmodifiableObservableList(items);

    private final ObjectProperty<E> selected = new SimpleObjectProperty<>();

    /**
     * Filled only by updateRecentlySelectedItems, so it stays empty until that is called.
     */
    private final ObservableList<E> mostRecentlySelectedItems =  FXCollections.observableArrayList();
    private final ObservableList<E> mostRecentlySelectedTtemsReadOnly = FXCollections.unmodifiableObservableList(mostRecentlySelectedItems);

    private final ObjectSelection<E> objectSelection;
    private final SystemSettings systemSettings;
    private final String typeName;
    private final int mostRecentCacheSize;

    /**
     * Holds names (toString values), most recent first. Each load clears and refills it from the
     * static cache.
     */
    private List<String> mostRecentlySelectedItemNames = new ArrayList<>();

    // non-zero while "selected" is being set from the source, so the change is not pushed back
    private final AtomicInteger programmaticChangeCtrSelected = new AtomicInteger(0);


    public ObjectSelectionSearchableComboBoxData(ObjectSelection<E> objectSelection, SystemSettings systemSettings, String typeName) {
        this(objectSelection, systemSettings, typeName, DEFAULT_MOST_RECENT_CACHE_SIZE);
    }

    public ObjectSelectionSearchableComboBoxData(ObjectSelection<E> objectSelection, SystemSettings systemSettings, String typeName, int mostRecentCacheSize) {
        this.objectSelection = objectSelection;
        this.systemSettings = systemSettings;
        this.typeName = typeName;
        this.mostRecentCacheSize = mostRecentCacheSize;

        loadMostRecentItemsFromSettings();
        optionsFromSourceToSelf(objectSelection.getOptions());
        // Runs before the selected listener below is added, so copying the initial selection does
        // not call objectSelection.select.
        selectionUpdate(objectSelection.getSelectedObject());
        objectSelection.addSelectionUpdateListener(() -> {
            E selectedObject = this.objectSelection.getSelectedObject();
            LOGGER.debug("Selection changed " + selectedObject  + " in " + Thread.currentThread().getName());
            LOGGER.debug("START selection update " + selectedObject);
            selectionUpdate(selectedObject);
            LOGGER.debug("END selection update");
        });
        selected.addListener((ChangeListener<E>) (observable, oldValue, newValue) -> {
            if (programmaticChangeCtrSelected.get() == 0) {
                E selectedItem = selected.get();
                LOGGER.debug("FX selected item changed " + selectedItem  + " in " + Thread.currentThread().getName());
                LOGGER.debug("START selected update " + selectedItem);
                this.objectSelection.select(selectedItem);
                LOGGER.debug("END selected update");
            }
        });
        objectSelection.addOptionsUpdateListener(() -> {
            LOGGER.debug("Options changed in " + Thread.currentThread().getName());
            List<E> options = this.objectSelection.getOptions();
            LOGGER.debug("START options update");
            optionsFromSourceToSelf(options);
            LOGGER.debug("END options update");
        });
    }

    /**
     * Joins items with two spaces; used only in debug messages.
     */
    private String getMostRecentlySelectedItemsAsString() {
        StringBuffer sb = new StringBuffer();
        mostRecentlySelectedItems.forEach(e -> sb.append(e + "  "));
        return sb.toString();
    }

    /**
     * Reloads the shared names first, so selections made through other instances of the same type
     * are not overwritten. For example, with a size of 5 and names [A,B,C,D,E], selecting C gives
     * [C,A,B,D,E], and then selecting F gives [F,C,A,B,D].
     */
    private void selectionUpdate(E selectedObject) {
        loadMostRecentItemsFromSettings();
        Object oldValue = selected.get();
        if (!Objects.equals(selectedObject, selected.get())) {
            // Raising the counter makes the listener on selected skip its select call, so a value
            // that came from the source is not sent straight back to it.
            programmaticChangeCtrSelected.incrementAndGet();
            try {
                selected.set(selectedObject);
            } finally {
                programmaticChangeCtrSelected.decrementAndGet();
            }
        }
        LOGGER.debug("Select item=" + selectedObject + ", objectSelection=" + objectSelection.getSelectedObject() + ", items=" + getMostRecentlySelectedItemsAsString());
        if (selectedObject != null) {
            mostRecentlySelectedItemNames.remove(selectedObject.toString());
            mostRecentlySelectedItemNames.add(0, selectedObject.toString());

            // do not exceed max cache size
            while (mostRecentlySelectedItemNames.size() > mostRecentCacheSize) {
                mostRecentlySelectedItemNames.remove(mostRecentlySelectedItemNames.size()-1);
            }
            // Only saved when a value was already selected, so the first selection, such as the
            // one copied in the constructor, moves the name in memory but does not write to
            // settings.
            if (oldValue != null) {
                saveMostRecentItemsToSettings();
            }
        }

    }

    private void loadMostRecentItemsFromSettings() {
        List<String> mostRecentItems = MOST_RECENT_ITEMS_CACHE.get(typeName);
        if (mostRecentItems == null) {
            mostRecentItems = systemSettings.getMostRecent(typeName, mostRecentCacheSize);
            MOST_RECENT_ITEMS_CACHE.put(typeName, mostRecentItems);
        }
        // Drops repeated names and keeps the first occurrence of each, so the most recent position
        // wins.
        List<String> mostRecentItemsFiltered = mostRecentItems.stream().distinct().collect(Collectors.toList());
        mostRecentlySelectedItemNames.clear();
        mostRecentlySelectedItemNames.addAll(mostRecentItemsFiltered);
    }

    private void saveMostRecentItemsToSettings() {

        // update cache
        MOST_RECENT_ITEMS_CACHE.put(typeName, mostRecentlySelectedItemNames);

        systemSettings.setMostRecent(typeName, mostRecentlySelectedItemNames);
    }

    private void optionsFromSourceToSelf(List<E> options) {
        // Replaces the whole contents in one list change.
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


    /**
     * Keeps only the names that match the toString of a current item, in recency order. If two
     * items share a toString, the later one in items is used.
     */
    @Override
    public void updateRecentlySelectedItems() {
        loadMostRecentItemsFromSettings();
        List<E> updatedMostRecentItems = new ArrayList<>();

        Map<String,E> itemsMap = new HashMap<>();
        items.forEach(e -> itemsMap.put(e.toString(),e));
        for (String name : mostRecentlySelectedItemNames) {
            if (itemsMap.containsKey(name)) {
                updatedMostRecentItems.add(itemsMap.get(name));
            }
        }

        mostRecentlySelectedItems.setAll(updatedMostRecentItems);
        LOGGER.debug("Updated items=" + getMostRecentlySelectedItemsAsString());
    }
}
