/*
 * Keeps a JavaFX ComboBox, a BaseObjectSelection and a local selectedItem property in step, and
 * shows chosen options as disabled that cannot stay selected. Selection changes flow from the
 * selection object into selectedItem and from there into the combo box value. User picks flow from
 * the combo box action handler through the comboBoxUpdated event back into the selection. Option
 * updates are copied into the items list that backs the combo box. Listeners added by
 * addUpdateListener fire on any selected-item or items change, and value listeners receive the new
 * selected item.
 */
package com.sellenia.sitesurvey.ui.combobox;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class SelectableComboBoxBase<E> {

    private final UpdateSupport selectionOrValueUpdated = new UpdateSupport();
    private final PushUpdateSupport<E> valueUpdated = new PushUpdateSupport<>();
    private final UpdateSupport comboBoxUpdated = new UpdateSupport();

    private final BaseObjectSelection<E> selection;
    private final ComboBox<E> selectableComboBox;
    private final ObservableList<E> items = FXCollections.observableArrayList();
    private final ObservableList<E> itemsReadOnly = FXCollections.unmodifiableObservableList(items);
    private final ObjectProperty<E> selectedItem = new SimpleObjectProperty<E>();
    private final ChangeListener<? super E> selectedItemChangeListener;
    /**
     * Replaced as a whole by enableAllBut; the cell factory, the action handler and select all
     * read it.
     */
    List<E> disabledOptions = new ArrayList<>();

    public SelectableComboBoxBase() {
        this(new ArrayList<>());
    }

    public SelectableComboBoxBase(List<E> items) {
        this(new BaseObjectSelection<>(items));
    }

    public SelectableComboBoxBase(BaseObjectSelection<E> selection) {
        this(selection, new ComboBox<>());
    }

    public SelectableComboBoxBase(BaseObjectSelection<E> selection, ComboBox<E> comboBox) {
        this.selection = selection;
        this.selectableComboBox = comboBox;

        // Pushes to the combo box only when its value differs, so matching values cause no extra
        // setValue.
        selectedItemChangeListener = (value, oldValue, newValue) -> {
            if (! Objects.equals(newValue, this.selectableComboBox.getValue())) {
                this.selectableComboBox.setValue(newValue);
            }
        };
        // The action handler fires comboBoxUpdated, and this subscription turns that event into
        // the comboBoxUpdated method call.
        comboBoxUpdated.addUpdateListener(this::comboBoxUpdated);

        // The selection binding runs first so items already holds the options when the combo box
        // is given that list.
        setupSelectionBinding();
        setupComboBoxBinding(selectableComboBox);
        JavaFXStyle.styleComboBox(selectableComboBox);

        selectableComboBox.setCellFactory(new Callback<ListView<E>, ListCell<E>>() {
            @Override
            public ListCell<E> call(ListView<E> list) {
                return new ListCell<E>() {
                    @Override
                    protected void updateItem(E item, boolean empty) {
                        super.updateItem(item, empty);

                        // Cells are reused, so an empty cell must clear both text and graphic left
                        // from an earlier item.
                        if (empty || item == null) {
                            setText(null);
                            setGraphic(null);
                        } else {
                            setText(item.toString());
                            // Disabled options stay in the list and are only styled; the action
                            // handler and select keep them from being chosen.
                            JavaFXStyle.styleDisabled(this, disabledOptions.contains(item));
                        }
                    }
                };
            }
        });
    }

    public void enableAllBut(List<E> disabledOptions) {
        this.disabledOptions = disabledOptions;
        // Resetting a copy of the current options runs select again, so a current selection that
        // is now disabled gets replaced.
        setOptions(new ArrayList<>(selection.getOptions()));
    }

    private void setupSelectionBinding() {
        items.setAll(selection.getOptions());

        selectedItem.addListener((value, oldValue, newValue) -> {
            selectionOrValueUpdated.stateUpdated();
            valueUpdated.updated(newValue);
        });
        items.addListener((ListChangeListener<E>) change -> {
            selectionOrValueUpdated.stateUpdated();
        });

        // The combo box shows items, not the selection's own list, so option changes must be
        // copied across.
        selection.addOptionsUpdateListener(() -> {
            setComboBoxItems(selection.getOptions());
        });
        selection.addSelectionUpdateListener(() -> {
            selectedItem.set(selection.getSelectedObject());
        });
    }

    private void setComboBoxItems(Collection<E> options) {
        // Goes through runLaterInJfxThread because items backs a live ComboBox.
        JavaFXUtil.runLaterInJfxThread(() -> {
            items.setAll(options);
        });
    }

    private void setupComboBoxBinding(ComboBox<E> selectableComboBox) {
        // Removing before adding keeps the listener from being registered twice if this binding
        // runs again.
        selectedItem.removeListener(selectedItemChangeListener);
        selectableComboBox.setItems(items);
        if (selectedItem.isNotNull().get()) {
            selectableComboBox.setValue(selectedItem.get());
        }
        selectableComboBox.setOnAction(event -> {
            // A null or disabled pick is reverted to the selection's current object, so it never
            // reaches the selection.
            if (selectableComboBox.getValue() == null || disabledOptions.contains(selectableComboBox.getValue())) {
                selectableComboBox.setValue(selection.getSelectedObject());
            } else {
                comboBoxUpdated.stateUpdated();
            }
        });
        selectedItem.addListener(selectedItemChangeListener);
    }

    /**
     * Hands the combo box value to the selection, whose selection listener then sets selectedItem
     * and notifies listeners.
     */
    private void comboBoxUpdated() {
        E newItem = selectableComboBox.getValue();
        if (! selectedItem.equals(newItem)) {
            selection.select(newItem);
        }
    }

    public void addUpdateListener(UpdateListener listener) {
        selectionOrValueUpdated.addUpdateListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        selectionOrValueUpdated.removeUpdateListener(listener);
    }

    public void addValueUpdateListener(PushUpdateListener<E> listener) {
        valueUpdated.addListener(listener);
    }

    public void setSelectedItem(E selected) {
        select(selected);
    }

    /**
     * A disabled target is replaced by the default selection if one exists, else by the first
     * enabled option. With options [A, B, C], A and B disabled and no default, selecting A selects
     * C. If every option is disabled, null is selected.
     */
    public void select(E selected) {
        if (disabledOptions.contains(selected)) {
            if (!selection.getDefaultSelection().isPresent()) {
                selected = null;
                for (E item : selection.getOptions()) {
                    if (!disabledOptions.contains(item)) {
                        selected = item;
                        break;
                    }
                }
            } else {
                selected = selection.getDefaultSelection().get();
            }
        }
        selection.select(selected);
    }

    public ObjectProperty<E> selectedItemProperty() {
        return selectedItem;
    }

    public E getSelectedItem() {
        return selectedItem.get();
    }

    public BaseObjectSelection<E> getSelection() {
        return selection;
    }

    public List<E> getOptions() {
        return selection.getOptions();
    }

    /**
     * Updates options and selects the current selection again, avoiding disabled options.
     *
     * @param options to set
     */
    public void setOptions(List<E> options) {
        // Selecting again after the options change keeps a disabled or dropped option from staying
        // selected.
        selection.setOptions(options);
        select(selection.getSelectedObject());
    }

    public E getSelectedObject() {
        return selection.getSelectedObject();
    }

    /**
     * Streams the combo box's item list, which is filled from the selection's options through the
     * options listener.
     */
    public Stream<E> streamItems() {
        return itemsReadOnly.stream();
    }

    public ObservableList<E> itemsProperty() {
        return itemsReadOnly;
    }

    public ComboBox<E> getComboBox() {
        return selectableComboBox;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<E> getDisabledOptions() {
        return disabledOptions;
    }

    /**
     * Disables the whole combo box and does not change disabledOptions.
     */
    public void disable(boolean disable) {
        selectableComboBox.setDisable(disable);
    }
}
