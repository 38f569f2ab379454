package com.sellenia.sitesurvey.ui.combobox;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;
import java.util.stream.Stream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 *
 * <p>
 *  Search model which will filter items (of generic type E) the user can select from the combobox.
 *  It's primary goal is to support <em>exclusive</em> BLE radio filtering.
 * </p>
 *
 * @param <E>  the generic type of items;
 *             in our case the model is dealing with {@link AccessPointType} only, for the time being
 *
 */
public class FilterableByBluetoothRadioModel<E> extends SearchableComboBoxModel<E> {

    /** If true, then only access points having nothing but Bluetooth radios
     *           are shown;
     *      if false, then only access points that are not Bluetooth-only
     *           are shown;
     */
    private final BooleanProperty isFilter;

    /**
     * isFilter is null until super(data) returns. Any call reaching repopulateMenu or isFilter()
     * before that sees null, hence the null checks.
     */
    public FilterableByBluetoothRadioModel(SearchableComboBoxData<E> data, boolean isFilter) {
        super(data);

        this.isFilter = new SimpleBooleanProperty();
        // The listener is added before the value is set, so an initial true repopulates with
        // cleanup. An initial false equals the default, so it fires nothing.
        this.isFilter.addListener( (observable, oldValue, newValue) ->
                repopulateMenu( true ) /* cleanupFilter */ );
        this.isFilter.setValue( isFilter );
    }

    public void setIsFilter(boolean isFilter) {
        this.isFilter.setValue( isFilter );
    }

    @Override
    protected void repopulateMenu() {
        repopulateMenu( /* dontCleanupIsFilter */ false );
    }

    /**
     * True only when the filter flag changes. It clears the search text and defers the selection
     * write to a later FX iteration.
     */
    protected void repopulateMenu(boolean cleanupIsFilter) {
        if (cleanupIsFilter) {
            searchFilterProperty().set( "" /* cleanup value */ );
        }

        super.repopulateMenu();

        if (isFilter != null) {
            updateSelectionCandidateIf();
            updateCurrentSelectionInCombo(getData(), cleanupIsFilter);
        }
    }

    @Override
    protected Stream<E> applyAdditionalFilter(Stream<E> dataStream)
    {
        // Items that are not AccessPointType, nulls included, are dropped. The cast back to E is
        // unchecked.
        return dataStream
                .filter(AccessPointType.class::isInstance) // also filters out 'null's
                .map(AccessPointType.class::cast)
                .filter(this::isRadiosOk)
                .map(ap -> (E)ap); // this way, we won't change the generics
    }

    @Override
    protected boolean isFeasible( E menuItem ) {

        if (menuItem instanceof AccessPointType) {
            return isRadiosOk( (AccessPointType) menuItem );
        } else {
            return false; /* neither proper object or null! */
        }
    }

    /**
     *  Is relevant if the search text is "BLE" and the item is an
     *  {@link AccessPointType} with some Bluetooth radio.
     * ==> That means that 'null' is never declared to be relevant here ;-)
     *
     * <br/>
     * @return <code>true</code> if this item is relevant and can be shown to the user
     */
    @Override
    protected boolean isRelevantInTheContext( E candidate,
                                              String searchText ) {

        // Only the search text "BLE" is recognised
        if ("BLE".equalsIgnoreCase(searchText)) {
            // check whether model data item, i.e. candidate, is BLE capable
            if (candidate instanceof AccessPointType) {
                return ((AccessPointType)candidate).hasSomeBluetoothRadio();
            }
            return false; /* neither proper object or null! */
        } else {
            return false; /* fallback */
        }
    }

    private void updateSelectionCandidateIf() {

        // Only a candidate wrapping an AccessPointType that fails the radio test is cleared.
        // Candidates of other types stay.
        Optional<?> currentSelection = this.selectionCandidateProperty().get();
        if (currentSelection.isPresent()) {
            Object selectionCandidateItem = ((SearchableComboBoxMenuItem) currentSelection.get()).getItem();
            if (selectionCandidateItem instanceof AccessPointType) {

                AccessPointType selectionCandidateAP = (AccessPointType) selectionCandidateItem;
                if (!isRadiosOk( selectionCandidateAP )) {
                    this.selectionCandidateProperty().set(Optional.empty()); // clear selection
                }
            }
        }
    }

    private boolean isRadiosOk( AccessPointType ap ) {
         boolean isOnlyBluetoothRadio = ap.hasOnlyBluetoothRadio();
         return isFilter() ? isOnlyBluetoothRadio : !isOnlyBluetoothRadio;
    }

    /**
     * Process the current model data item, i.e. the current combobox selection.
     * We'll apply the BLE filter to it and update the selection candidate accordingly.
     *
     * @param runLater      do the selection update later in the FX thread
     */
    private void updateCurrentSelectionInCombo( SearchableComboBoxData<E> data,
                                                boolean runLater ) {

        E selectedOrNull = getSelectedItemAsCandidateIfFeasibleOtherwiseNull( data );
        E selectedItem = updateSelectionCandidate( selectedOrNull, Optional.empty() );
        // When runLater is false the result of updateSelectionCandidate is not written back here.
        // A null result is never written.
        if (runLater) {

            // set the selected item below
            // asynchronously and in a separate UI iteration step

            JavaFXUtil.runLaterInJfxThread( () -> {

                if (selectedItem != null) {
                    ((ObjectProperty<E>) selectedItemProperty()).set( selectedItem );
                }
            });
        }
    }

    /**
     * <pre>
     *  1. Is it of the wanted generic type <E>?
     *  2. Does it pass the BLE filter test?
     * </pre>
     *
     * @return casted model data item; <code>null</code> otherwise
     */
    private E getSelectedItemAsCandidateIfFeasibleOtherwiseNull( SearchableComboBoxData<E> data ) {
        Object selectedItemOrNull = data.selectedItemProperty().get();
        // A selection that is not an AccessPointType, or that fails the radio test, yields null.
        if (selectedItemOrNull instanceof AccessPointType) {
            return isRadiosOk( (AccessPointType) selectedItemOrNull ) ? (E) selectedItemOrNull : null;
        }
        return null; // set null as 'not casteable'
    }

    /**
     * @return <tt>true</tt> if facility is activated; <tt>false</tt> otherwise
     */
    public boolean isFilter() {
        if (null == isFilter)
                return false;
        return isFilter.getValue();
    }
}
