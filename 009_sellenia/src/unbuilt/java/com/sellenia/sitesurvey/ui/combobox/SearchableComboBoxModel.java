package com.sellenia.sitesurvey.ui.combobox;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.support.LabelSelection;
import com.sellenia.support.MultiColorSelection;

import java.util.Optional;
import java.util.stream.Stream;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Builds the menu rows for a searchable combo box from its data and the search text. It also
 * tracks the row currently proposed as the selection candidate.
 */
public class SearchableComboBoxModel<E> {

    public static final String FILTER_BLUETOOTH_TEXT = "BLE";

    private final SearchableComboBoxData<E> data;
    private final StringProperty searchFilter = new SimpleStringProperty("");
    private final ObjectProperty<Optional<SearchableComboBoxMenuItem<E>>> selectionCandidate = new SimpleObjectProperty<>(Optional.empty());
    private final ObservableList<SearchableComboBoxMenuItem<E>> proposedItems = FXCollections.observableArrayList();
    private final ObservableList<SearchableComboBoxMenuItem<E>> proposedItemsReadOnly = FXCollections.unmodifiableObservableList(proposedItems);
    private final UpdateSupport proposedItemsUpdatedEvent = new UpdateSupport();

    public SearchableComboBoxModel(SearchableComboBoxData<E> data) {
        this.data = data;
        // The rows are rebuilt first and the candidate is chosen afterwards, because the candidate
        // is looked up among the new rows. Passing no recent flag lets either row of the selected
        // item match.
        this.searchFilter.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            repopulateMenu();
            updateSelectionCandidate(data.selectedItemProperty().get(), Optional.empty());
        });
        this.data.itemsProperty().addListener((ListChangeListener<E>) change -> {
            repopulateMenu();
        });
        this.data.mostRecentlySelectedItemsProperty().addListener((ListChangeListener<E>) change -> {
            repopulateMenu();
        });
        repopulateMenu();
    }

    /**
     * Repopulates the proposed items from the data, using the current {@link #searchFilter}.
     * The most recently selected items are proposed only when no search filter is set.
     */
    @SuppressWarnings("unchecked")
    protected void repopulateMenu() {
        // With an empty filter, recent items come first and then all items. So one item can appear
        // twice, once with each flag, and equals tells the two rows apart.
        proposedItems.clear();
        // Lower-cased once here. matchesFilter lower-cases the item text too, so the match ignores
        // case.
        String filter = searchFilter.get().toLowerCase();
        if (filter.isEmpty()) {
            data.mostRecentlySelectedItemsProperty().forEach(item -> {
                if (isFeasible(item)) {
                    proposedItems.add(new SearchableComboBoxMenuItem<>(item, true));
                }
            });
        }
        applyAdditionalFilter(streamItems())
            .filter(item -> matchesFilter(item, filter))
            .forEach(item -> proposedItems.add(new SearchableComboBoxMenuItem<>(item, false,
                    item instanceof LabelSelection || item instanceof MultiColorSelection)));
        // Fired once the whole list is rebuilt, unlike the per-add changes of proposedItems
        // itself.
        proposedItemsUpdatedEvent.stateUpdated();
    }

    /**
     * Whether a most recently selected item may be proposed in the menu.
     * Default implementation accepts every item.
     *
     * @param item to consider
     * @return whether the item may be proposed
     */
    protected boolean isFeasible(E item) {
        return true;
    }

    /**
     * Allows the additional filtering of the proposed items stream.
     * Default implementation does nothing.
     *
     * @param items to be filtered
     * @return filtered items
     */
    protected Stream<E> applyAdditionalFilter(Stream<E> items) {
        return items;
    }

    /**
     * Tries to update selection candidate, preferably exact same item, else try to select the
     * first item (if any).
     *
     * @param item to be found
     * @param mostRecentlyUsed preferred "mostRecentlyUsed", not used if the matching item was not found.
     * @return the item of the new selection candidate, or null if there is none
     */
    public E updateSelectionCandidate(E item, Optional<Boolean> mostRecentlyUsed) {
        // Falls back to the first row when no row has this item with the wanted flag. On an empty
        // menu the candidate becomes empty and null is returned.
        Optional<SearchableComboBoxMenuItem<E>> candidate = Optional.empty();
        Optional<SearchableComboBoxMenuItem<E>> firstItem = Optional.empty();
        for (SearchableComboBoxMenuItem<E> entry : proposedItems) {
            if (! firstItem.isPresent()) {
                firstItem = Optional.of(entry);
            }
            if (! candidate.isPresent() && entry.getItem().equals(item) &&
                    (! mostRecentlyUsed.isPresent() || entry.isMostRecentlyUsed() == mostRecentlyUsed.get().booleanValue())) {
                candidate = Optional.of(entry);
                break;
            }
        }
        if (! candidate.isPresent() && firstItem.isPresent()) {
            candidate = firstItem;
        }
        this.selectionCandidate.set(candidate);
        return candidate
                .map(SearchableComboBoxMenuItem::getItem)
                .orElse(null);
    }

    public void nextSelectionCandidate() {
        this.nextOrPreviousSelectionCandidate(true);
    }

    public void previousSelectionCandidate() {
        this.nextOrPreviousSelectionCandidate(false);
    }

    /**
     * Moves the candidate one row down or up, and stays put at either end. Does nothing when there
     * is no candidate.
     */
    private void nextOrPreviousSelectionCandidate(boolean next) {
        SearchableComboBoxMenuItem<E> previousItem = null;
        SearchableComboBoxMenuItem<E> selectedItem = null;
        SearchableComboBoxMenuItem<E> nextItem = null;
        if (! selectionCandidate.get().isPresent()) {
            return;
        }
        for (SearchableComboBoxMenuItem<E> item : proposedItems) {
            if (selectedItem != null) {
                nextItem = item;
                break;
            } else if (item.equals(selectionCandidate.get().get())) {
                selectedItem = item;
            } else {
                previousItem = item;
            }
        }
        if (next && nextItem != null) {
            // Passing the row's own flag keeps the move on that exact row when its item is listed
            // twice.
            updateSelectionCandidate(nextItem.getItem(), Optional.of(nextItem.isMostRecentlyUsed()));
        } else if (! next && previousItem != null) {
            updateSelectionCandidate(previousItem.getItem(), Optional.of(previousItem.isMostRecentlyUsed()));
        }
    }

    public ObjectProperty<E> selectedItemProperty() {
        return data.selectedItemProperty();
    }

    public ObjectProperty<Optional<SearchableComboBoxMenuItem<E>>> selectionCandidateProperty() {
        return selectionCandidate;
    }

    public StringProperty searchFilterProperty() {
        return searchFilter;
    }

    public ObservableList<SearchableComboBoxMenuItem<E>> proposedItemsProperty() {
        return proposedItemsReadOnly;
    }

    public Observable getProposedItemsUpdatedEvent() {
        return proposedItemsUpdatedEvent;
    }

    protected SearchableComboBoxData<E> getData() {
        return data;
    }

    private Stream<E> streamItems() {
        return data.itemsProperty().stream();
    }

    private boolean matchesFilter(E item, String filter) {
        if (filter.isEmpty()) {
            return true;
        }
        // Splits on single spaces, and the empty words left by repeated spaces are skipped below.
        // Every word must match: "ap 2" keeps "AP-2 lobby" but drops "AP-3".
        String[] words = filter.toLowerCase().split(" ");
        String itemText = item.toString().toLowerCase();

        for (String word : words) {
            // A word also counts when isRelevantInTheContext accepts it, even if the item text
            // lacks it.
            if (! word.isEmpty() &&
                    ! isRelevantInTheContext(item, word) &&
                    ! itemText.contains(word)) {
                return false;
            }
        }

        // all filtered words present
        return true;
    }

    /**
     * Whether the filtering word matches the item in some other way than its text.
     * Default implementation never does.
     *
     * @param item to consider
     * @param word filtering word
     * @return whether the word is relevant for the item
     */
    protected boolean isRelevantInTheContext(E item, String word) {
        return false;
    }

    public void updateRecentlySelectedItems() {
        data.updateRecentlySelectedItems();
    }

}
