/*
 * Narrows a searchable combo box of access point types by radio kind. With the filter on, only
 * Bluetooth-only types are offered; with it off, every type except those is offered. Toggling the
 * filter clears the search text and rebuilds the menu. It also drops a selection candidate that no
 * longer qualifies and schedules the still-qualifying selected item to be set again on the JavaFX
 * thread. Types whose vendor name starts with "generic" are listed first.
 */
package com.sellenia.sitesurvey.ui.combobox;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;

public class FilterableByBluetoothRadioModel<E> extends SearchableComboBoxModel<E> {
    
    private static final String GENERIC_VENDOR_NAME = "generic";
    
    // Puts types of the generic vendor ahead of all others
    private static Comparator<AccessPointType> GENERIC_BEACON_FIRST_COMPARATOR = new Comparator<AccessPointType>() {
        @Override
        public int compare(AccessPointType o1, AccessPointType o2) {
            boolean isGeneric1 = isGeneric(o1);
            boolean isGeneric2 = isGeneric(o2);
            if(isGeneric1 && !isGeneric2) return -1;
            if(isGeneric2 && !isGeneric1) return 1;
            // Two types of the same group compare equal, so the stable stream sort keeps their
            // incoming order. For example, vendors "Generic-Tag" and "Other" give -1, while two
            // non-generic vendors give 0.
            return 0;
        }
    
        public boolean isGeneric(AccessPointType a) {
            // This is a case-insensitive prefix match: "GenericBeacons" and "GENERIC" both count,
            // but "My Generic" does not.
            return a.getVendorName().toLowerCase().startsWith(GENERIC_VENDOR_NAME);
        }
    };
    
    private final BooleanProperty isFilter = new SimpleBooleanProperty();
    
    public FilterableByBluetoothRadioModel(SearchableComboBoxData<E> comboboxData, boolean isFilterFromInit) {
        super(comboboxData);
        // The listener is added before the initial value is set, so a true start value rebuilds
        // the menu. A false start value matches the property's default false and fires no change.
        isFilter.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            repopulateMenu(true);
        });
        isFilter.setValue(isFilterFromInit);
    }
    
    public void setIsFilter(boolean isFilterValue) {
        isFilter.setValue(isFilterValue);
    }
    
    @Override
    protected void repopulateMenu() {
        repopulateMenu(false);
    }
    
    protected void repopulateMenu(boolean resetSearchField) {
        if(resetSearchField) {
            searchFilterProperty().set("");
        }
        super.repopulateMenu();
        // isFilter is still null if this runs from a superclass constructor calling the overridden
        // repopulateMenu before the field is assigned; the selection fix-up is then skipped.
        if(isFilter != null) {
            updateSelectionCandidateIf();
            // Passing resetSearchField means the selected item is re-set only when the filter
            // changed, not on ordinary menu rebuilds.
            updateCurrentSelectionInCombo(getData(), resetSearchField);
        }
    }
    
    @Override
    protected Stream<E> applyAdditionalFilter(Stream<E> filteredItems) {
        // Items that are not AccessPointType are dropped entirely, so this model lists only access
        // point types.
        return filteredItems //
                .filter(AccessPointType.class::isInstance) //
                .map(AccessPointType.class::cast) //
                .filter(this::isRadiosOk) //
                .sorted(GENERIC_BEACON_FIRST_COMPARATOR) //
                .map(elem->(E)elem);
    }
    
    @Override
    protected boolean isFeasible(E item) {
        boolean isFeasible;
        if(item instanceof AccessPointType) {
            isFeasible = isRadiosOk((AccessPointType)item);
        } else {
            isFeasible = false;
        }
        return isFeasible;
    }
    
    @Override
    protected boolean isRelevantInTheContext(E item, String searchFilter) {
        boolean isRelevant;
        // Only the search text "BLE", in any case, makes an item relevant here. Then any type with
        // at least one Bluetooth radio qualifies, mixed-radio types included.
        if("BLE".equalsIgnoreCase(searchFilter)) { //NOSONAR
            if(item instanceof AccessPointType) {
                isRelevant = ((AccessPointType)item).hasSomeBluetoothRadio();
            } else {
                isRelevant = false;
            }
        } else {
            isRelevant = false;
        }
        return isRelevant;
    }
    
    private void updateSelectionCandidateIf() {
        Optional<SearchableComboBoxMenuItem<E>> optItem = selectionCandidateProperty().get();
        if(optItem.isPresent()) {
            SearchableComboBoxMenuItem cbItem = optItem.get();
            Object item = cbItem.getItem();
            if(item instanceof AccessPointType) {
                if(!isRadiosOk((AccessPointType)item)) {
                    selectionCandidateProperty().set(Optional.empty());
                }
            }
        }
    }
    
    private boolean isRadiosOk(AccessPointType apt) {
        boolean ok;
        // The two modes are complementary: with the filter on, a type qualifies only if Bluetooth
        // is its sole radio, and with it off, only if it is not. So a Wi-Fi plus Bluetooth type
        // appears only in unfiltered mode.
        boolean isStrictBtFilter = apt.hasOnlyBluetoothRadio();
        if(isFilter()) {
            ok = isStrictBtFilter;
        } else {
            ok = !isStrictBtFilter;
        }
        return ok;
    }
    
    @SuppressWarnings("unchecked")
    private void updateCurrentSelectionInCombo(SearchableComboBoxData<E> data, boolean isFxThread) {
        E newSelection = updateSelectionCandidate(getSelectedItemAsCandidateIfFeasibleOtherwiseNull(data), Optional.empty());
        if(isFxThread) {
            // The selection is applied later on the JavaFX thread, and only when non-null, so a
            // null result leaves the current selection untouched.
            JavaFXUtil.runLaterInJfxThread(() -> {
                if(newSelection != null) {
                    selectedItemProperty().set(newSelection);
                }
            });
        }
    }
    
    @SuppressWarnings("unchecked")
    private E getSelectedItemAsCandidateIfFeasibleOtherwiseNull(SearchableComboBoxData<E> data) {
        E accessPointType;
        E selectedItem = data.selectedItemProperty().get();
        // The current selection is returned only while it passes the active radio mode; anything
        // else, null included, gives null.
        if(selectedItem instanceof AccessPointType) {
            if(isRadiosOk((AccessPointType)selectedItem)) {
                accessPointType = selectedItem;
            } else {
                accessPointType = null;
            }
        } else {
            accessPointType = null;
        }
        return accessPointType;
    }
    
    public boolean isFilter() {
        if(null == isFilter) {
            return false;
        }
        return isFilter.getValue();
    }
    
}
