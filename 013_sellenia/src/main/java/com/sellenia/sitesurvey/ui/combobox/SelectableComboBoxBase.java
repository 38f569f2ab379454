/*
 * Wraps a JavaFX ComboBox around a BaseObjectSelection and keeps the two in step in both
 * directions. Options and selection changes from the selection are copied into an internal items
 * list and a selectedItem property. The items list backs the ComboBox, and a listener pushes each
 * new selectedItem into it. A user action on the ComboBox fires comboBoxUpdated, which hands the
 * shown value to selection.select. The selection's own listener then sets selectedItem. Every
 * change to selectedItem or items notifies the general update listeners, and each selectedItem
 * change also pushes the new value to the value listeners.
 */
package com.sellenia.sitesurvey.ui.combobox;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;

public class SelectableComboBoxBase<E> {

   /**
    * Fired on every change of selectedItem and on every change to the items list; callers
    * subscribe through addUpdateListener.
    */
   private final UpdateSupport selectionOrValueUpdated = new UpdateSupport();
   /**
    * Receives each new selectedItem value, including null, and passes it to the listeners added
    * through addValueUpdateListener.
    */
   private final PushUpdateSupport<E> valueUpdated = new PushUpdateSupport<>();

   /**
    * Internal relay: the ComboBox action handler fires it, and the listener added in the
    * constructor runs comboBoxUpdated.
    */
   private final UpdateSupport comboBoxUpdated = new UpdateSupport();
   private final BaseObjectSelection<E> selection;

   /**
    * The ComboBox that exposes the options provided by the given BaseObjectSelection.
    * It is two-way bound to the BaseObjectSelection, i.e. changes in the BaseObjectSelection trigger
    * an update on this ComboBox, and changes in this ComboBox are forwarded to the underlying
    * BaseObjectSelection, where the up-or down-stream listeners get notified.
    */
   private final ComboBox<E> selectableComboBox;


   /**
    * Mirrors selection.getOptions() and is replaced wholesale by setAll on each options update;
    * the same list instance is set as the ComboBox items.
    */
   private final ObservableList<E> items = FXCollections.observableArrayList();
   /**
    * Read-only view handed to callers, so items change only through the selection's options
    * updates.
    */
   private final ObservableList<E> itemsReadOnly = FXCollections.unmodifiableObservableList(items);
   private final ObjectProperty<E> selectedItem = new SimpleObjectProperty<>();
   private final ChangeListener<? super E> selectedItemChangeListener;

   public SelectableComboBoxBase() {
      this(new ArrayList<>());
   }

   public SelectableComboBoxBase(List<E> options) {
      this(new BaseObjectSelection<>(options));
   }

   public SelectableComboBoxBase(BaseObjectSelection<E> selection) {
      this(selection, new ComboBox<>());
   }

   /**
    * Order matters: the listener must exist before setupComboBoxBinding registers it, and items
    * must be filled before it is handed to the ComboBox.
    */
   public SelectableComboBoxBase(BaseObjectSelection<E> selection,
                                 ComboBox<E> selectableComboBox) {
      this.selection = selection;
      this.selectableComboBox = selectableComboBox;
      this.selectedItemChangeListener = (obs, o, n) -> {
         E value = this.selectableComboBox.getValue();
         // Copies the new value only when it differs from the shown one, with null treated as
         // equal to null; e.g. n = null and value "A" calls setValue(null), while n = "A" and
         // value "A" does nothing.
         if (n == null && value != null || n != null && !n.equals(value)) {
            this.selectableComboBox.setValue(n);
         }
      };

      comboBoxUpdated.addUpdateListener(() -> comboBoxUpdated());

      setupSelectionBinding();
      setupComboBoxBinding(this.selectableComboBox);

      // set white background
      this.selectableComboBox.setStyle(
            "-fx-background-color: "
                  + "-fx-shadow-highlight-color, "
                  + "-fx-outer-border, "
                  + "-fx-inner-border, "
                  + "white;");
   }

   private void setupSelectionBinding() {
      // take the initial options from BaseObjectSelection
      items.setAll(selection.getOptions());
      // notify listeners of selection and value changes
      selectedItem.addListener( (ChangeListener<E>) (obs, o, n) -> {
         selectionOrValueUpdated.stateUpdated();
         valueUpdated.updated(n);
      });
      items.addListener((ListChangeListener<E>) change -> selectionOrValueUpdated.stateUpdated());

      // forward updates from the base object to this ComboBox
      selection.addOptionsUpdateListener(() ->
            items.setAll(selection.getOptions()));

      // Selection changes reach the ComboBox only through this property, whose listeners then
      // update the ComboBox and notify subscribers.
      selection.addSelectionUpdateListener(() ->
            selectedItem.set(selection.getSelectedObject()));

   }

   private void setupComboBoxBinding(ComboBox<E> selectableComboBox) {
      // Removing before adding keeps the listener registered once if this binding runs again.
      selectedItem.removeListener(selectedItemChangeListener);

      selectableComboBox.setItems(items);
      if (selectedItem.isNotNull().get()) {
         selectableComboBox.setValue(selectedItem.get());
      }

      // Replaces any action handler already set on a ComboBox passed into the constructor.
      selectableComboBox.setOnAction(e -> comboBoxUpdated.stateUpdated());

      selectedItem.addListener(selectedItemChangeListener);
   }

   /**
    * Sends the ComboBox value to the selection instead of setting selectedItem directly;
    * selectedItem follows once the selection fires its selection update.
    */
   private void comboBoxUpdated() {

      final E value = selectableComboBox.getValue();

      if (!selectedItem.equals(value)) {
         selection.select(value);
      }
   }

   public void addUpdateListener(UpdateListener listener) {
      selectionOrValueUpdated.addUpdateListener(listener);
   }

   public void removeUpdateListener(UpdateListener listener) {
      selectionOrValueUpdated.removeUpdateListener(listener);
   }

   public void addValueUpdateListener(PushUpdateListener<E> valueListener) {
      valueUpdated.addListener(valueListener);
   }

   /**
    * Goes through the selection rather than the property, so the change reaches the property
    * through the selection's update listener.
    */
   public void setSelectedItem(E item) {
      select(item);
   }

   public void select(E object) {
      selection.select(object);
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

   /**
    * Returns the selection's list itself, not the read-only items view.
    */
   public List<E> getOptions() {
      return selection.getOptions();
   }

   public Stream<E> streamItems() {
      return itemsReadOnly.stream();
   }

   public ObservableList<E> itemsProperty() {
      return itemsReadOnly;
   }

   public ComboBox<E> getComboBox() {
      return selectableComboBox;
   }

   public void disable(boolean disabled) {
      selectableComboBox.setDisable(disabled);
   }
}
