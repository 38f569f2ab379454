/*
 * Computes which items a searchable combo box offers and which one is highlighted. Each rebuild
 * starts from the data's items, puts the recently used items first when the filter is empty, keeps
 * the items that match every filter word, and then fires proposedItemsUpdatedEvent.
 * updateSelectionCandidate picks the candidate from the proposed list, and keyboard navigation
 * moves it one entry at a time. Subclasses can narrow the list or widen matching by overriding
 * isFeasible, applyAdditionalFilter and isRelevantInTheContext.
 */
package com.sellenia.sitesurvey.ui.combobox;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;

import java.util.Optional;
import java.util.stream.Stream;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class SearchableComboBoxModel<E> {

	public static final String FILTER_BLUETOOTH_TEXT = "BLE";
	
	private final SearchableComboBoxData<E> data;
	private final StringProperty searchFilter = new SimpleStringProperty("");
	private final ObjectProperty<Optional<SearchableComboBoxMenuItem<E>>> selectionCandidate =
			new SimpleObjectProperty<>(Optional.empty());

	private final ObservableList<SearchableComboBoxMenuItem<E>> proposedItems = FXCollections.observableArrayList();
	/**
	 * Returned by proposedItemsProperty so callers can observe the list but not edit it.
	 */
	private final ObservableList<SearchableComboBoxMenuItem<E>> proposedItemsReadOnly =
			FXCollections.unmodifiableObservableList(proposedItems);
	/**
	 * Fired once per rebuild, after the list is complete; the combo box redraws on this event
	 * rather than on each single list change.
	 */
	private final UpdateSupport proposedItemsUpdatedEvent = new UpdateSupport();
	
	public SearchableComboBoxModel(SearchableComboBoxData<E> data) {
		this.data = data;

		// update search filter
		searchFilter.addListener((observableFilter, oldFilter, newFilter) -> {
			repopulateMenu();
			updateSelectionCandidate(data.selectedItemProperty().get(), Optional.empty());
		});

		// if the database changes, we will need to repopulate the menu
		data.itemsProperty().addListener((ListChangeListener<E>) change -> repopulateMenu());
		// Changes to either source list rebuild the proposals; the candidate is not reset here.
		data.mostRecentlySelectedItemsProperty().addListener((ListChangeListener<E>) change -> repopulateMenu());
		repopulateMenu();
	}

	// item filtering
	// ==============
	
	protected void repopulateMenu() {
		// clear the menu
		proposedItems.clear();
		
		// fill the menu by adding all matching entries forming the new combination
		final String filter = searchFilter.get().toLowerCase();
		
		// add recently-used (if the filter is empty)
		if (filter.isEmpty()) {
			// Recently used items are offered only with an empty filter, and each must pass
			// isFeasible. They are added ahead of the ordinary items, and the combo box relies on
			// that order to place its header.
			data.mostRecentlySelectedItemsProperty().forEach((ruItem) -> {
				if (isFeasible(ruItem))
					proposedItems.add(new SearchableComboBoxMenuItem<>(ruItem, true));
			});
		}
		// Every item is checked again here, so a recently used item also appears in the ordinary
		// section.
		applyAdditionalFilter(streamItems()).filter((item) ->
			matchesFilter(item, filter)).forEach((item) ->
				proposedItems.add(new SearchableComboBoxMenuItem<>(item, false)));

		proposedItemsUpdatedEvent.stateUpdated();
	}

	protected boolean isFeasible(E ruItem) {
		return true;
	}

	protected Stream<E> applyAdditionalFilter(Stream<E> stream) {
		return stream;
	}

	/**
	 * Picks the first proposed entry whose item equals the argument and, when a flag is given, has
	 * that recently used flag. If none matches, it falls back to the first proposed entry, or to
	 * empty when nothing is proposed, and returns the chosen item or null. Example: with [A ru, B
	 * ru, A, C], (A, empty) picks A ru and (A, false) picks the ordinary A.
	 */
	public E updateSelectionCandidate(E item, Optional<Boolean> isMostRecentlyUsed) {
		Optional<SearchableComboBoxMenuItem<E>> toRet = Optional.empty();
		Optional<SearchableComboBoxMenuItem<E>> firstItem = Optional.empty();
		for (SearchableComboBoxMenuItem<E> currEntry : proposedItems) {
			if (!firstItem.isPresent())
				firstItem = Optional.of(currEntry);
			if (!toRet.isPresent() && currEntry.getItem().equals(item) && 
					(!isMostRecentlyUsed.isPresent() || currEntry.isMostRecentlyUsed() == isMostRecentlyUsed.get())) {
				toRet = Optional.of(currEntry);
				break;
			}
		}
		// no candidate found?
		if (!toRet.isPresent() && firstItem.isPresent())
			toRet = firstItem;
		
		selectionCandidate.set(toRet);
		return toRet.isPresent() ? toRet.get().getItem() : null;
	}

	public void nextSelectionCandidate() {
		nextOrPreviousSelectionCandidate(true);
	}
	
	public void previousSelectionCandidate() {
		nextOrPreviousSelectionCandidate(false);
	}

	/**
	 * Finds the current candidate by equality and steps to its neighbour, passing the neighbour's
	 * flag so the exact copy is chosen. At either end there is no neighbour and nothing changes,
	 * so the selection does not wrap around; without a candidate the call does nothing.
	 */
	private void nextOrPreviousSelectionCandidate(boolean next) {
		SearchableComboBoxMenuItem<E> prevItem = null;
		SearchableComboBoxMenuItem<E> refItem = null;
		SearchableComboBoxMenuItem<E> nextItem = null;
		
		if (!selectionCandidate.get().isPresent())
			return;
		
		for (SearchableComboBoxMenuItem<E> currEntry : proposedItems) {
			if (refItem != null) {
				nextItem = currEntry;
				break;
			}
			else if (currEntry.equals(selectionCandidate.get().get()))
				refItem = currEntry;
			else
				prevItem = currEntry;
		}
		if (next && nextItem != null)
			updateSelectionCandidate(nextItem.getItem(), Optional.of(nextItem.isMostRecentlyUsed()));
		else if (!next && prevItem != null)
			updateSelectionCandidate(prevItem.getItem(), Optional.of(prevItem.isMostRecentlyUsed()));
	}
	
	// properties and core functionality
	// =================================
	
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
	
	// helper methods
	// ==============
	
	private Stream<E> streamItems() {
		return data.itemsProperty().stream();
	}

	/**
	 * The filter is split on single spaces, and empty pieces from repeated spaces are skipped.
	 * Every remaining word must occur in the item's lowercased text or be accepted by
	 * isRelevantInTheContext. Example: 'ab  cd' gives the words ab and cd, both found in 'Abcd-X',
	 * so that item matches.
	 */
	private boolean matchesFilter(E item, String filter) {
		if (filter.isEmpty())
			return true;
		String[] filterTokens = filter.toLowerCase().split(" ");
		String itemString = item.toString().toLowerCase();
		for (String filterToken : filterTokens) {
			if (!filterToken.isEmpty()) {
				if (!isRelevantInTheContext(item, filterToken) && !itemString.contains(filterToken))
					return false;
			}
		}
		return true;
	}

	/**
	 * Hook that lets subclasses accept a word on other grounds; the default accepts none, so only
	 * text matches count.
	 */
	protected boolean isRelevantInTheContext(E item, String filterToken) {
		return false;
	}

	public void updateRecentlySelectedItems() {
		data.updateRecentlySelectedItems();
	}

}
