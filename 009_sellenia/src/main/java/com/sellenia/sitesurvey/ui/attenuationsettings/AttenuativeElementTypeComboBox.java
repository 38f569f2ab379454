/*
 * Gives a JavaFX combo box for picking an attenuative element type, kept in step with a
 * BaseObjectSelection of types and with the elements held by AttenuativeElementTypeComboBoxModel.
 * Option updates from the selection rebuild and sort the items, then reselect the current type. A
 * user choice flows through the action handler into the selection, selectedTypeProperty, the
 * model's elements and the registered push listeners. The keepElementTypes flag is raised around
 * value changes made by code so that those do not retype the selected elements. When elements of
 * several types are selected, the button cell shows the model's mixed-selection message instead of
 * one type.
 */
package com.sellenia.sitesurvey.ui.attenuationsettings;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.ui.dialog.WindowContext;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;

public class AttenuativeElementTypeComboBox<T,E> extends ComboBox<AttenuativeElementTypeSettingsModel<T>> {

  /**
   * Notifies listeners added through addSelectionPushUpdateListener whenever a type is chosen, and
   * once at construction for the initial type.
   */
  private final PushUpdateSupport<AttenuativeElementTypeSettingsModel<T>> comboBoxTypeChangedPushUpdateSupport = new PushUpdateSupport<>();
  /**
   * Type the combo box treats as current; getSelectedTypeModel looks it up among the items.
   */
  private final ObjectProperty<T> selectedTypeProperty = new SimpleObjectProperty<>();
  private final AttenuativeElementCellFactory<T, E> attenuativeElementCellFactory;

  AttenuativeElementTypeComboBoxModel<T, E> typeComboBoxModel;
  private Consumer<AttenuativeElementTypeSettingsModel<T>> addTypeAction;
  private Consumer<AttenuativeElementTypeSettingsModel<T>> removeTypeAction;
  private UpdateListener optionsUpdateListener;
  private PushUpdateListener<T> pushSelectionListener;
  /**
   * True only while a value is set by code; the action handler then leaves the selected elements'
   * types unchanged.
   */
  private boolean keepElementTypes;

  public AttenuativeElementTypeComboBox(AttenuativeElementTypeComboBoxModel<T, E> typeComboBoxModel) {
    getStyleClass().add("combobox-decorated");
    this.typeComboBoxModel = typeComboBoxModel;
    this.addTypeAction = typeComboBoxModel.getAddTypeAction();
    this.removeTypeAction = typeComboBoxModel.getRemoveTypeAction();
    // Must come before the stateUpdated call below, which invokes the listener that bindToModel
    // creates.
    this.bindToModel(typeComboBoxModel);
    this.attenuativeElementCellFactory = new AttenuativeElementCellFactory<>(typeComboBoxModel);
    this.setButtonCell(attenuativeElementCellFactory.getListCell(false));
    this.setCellFactory(attenuativeElementCellFactory.getFactory(true));

    // Fills and sorts the items and selects the current type before any push listener is told
    // about it.
    optionsUpdateListener.stateUpdated();

    getSelectedTypeModel().ifPresent(comboBoxTypeChangedPushUpdateSupport::updated);

    // Elements of two or more distinct types: show the mixed-selection message rather than one
    // type.
    if (typeComboBoxModel.getSelectedTypes().size() > 1) {
      setMultipleTypesButtonCell();
    }
  }

  private void bindToModel(AttenuativeElementTypeComboBoxModel<T, E> model) {
    BaseObjectSelection<T> objectSelection = model.getObjectSelection();
    this.optionsUpdateListener = () -> this.refreshOptions(objectSelection.getOptions(), model);

    objectSelection.addOptionsUpdateListener(this.optionsUpdateListener);
    // A pushed selection is shown only if an item with that type exists; otherwise the value stays
    // as it was.
    this.pushSelectionListener = s -> this.getTypeModel(s).ifPresent(this::setValue);
    objectSelection.addPushSelectionListener(this.pushSelectionListener);
    // Runs whenever the value changes, whether the user picks an item or code calls setValue.
    this.setOnAction(evt -> {
      final AttenuativeElementTypeSettingsModel<T> proposedTypeSettingModel = this.getValue();
      if (proposedTypeSettingModel == null) {
        return;
      }
      // Replaces any mixed-selection button cell, since one type now applies.
      this.setSingleTypeButtonCell();
      objectSelection.select(proposedTypeSettingModel.getType());
      selectedTypeProperty.set(proposedTypeSettingModel.getType());
      // Skipped while keepElementTypes is set, so refreshing or showing a mixed selection does not
      // overwrite the elements' own types.
      if (!keepElementTypes && !model.getSelectedElements().isEmpty()) {
        model.updateTypesForSelectedElements(proposedTypeSettingModel.getType());
      }
      comboBoxTypeChangedPushUpdateSupport.updated(proposedTypeSettingModel);
      // Moves focus off the combo box to the scene root; getScene is null before the control is
      // part of a scene.
      Scene scene = this.getScene();
      if (scene != null) {
        scene.getRoot().requestFocus();
      }
    });
  }

  public void refreshComboBoxItems() {
    optionsUpdateListener.stateUpdated();
  }

  private void refreshOptions(
      List<T> options, AttenuativeElementTypeComboBoxModel<T, E> model) {
    List<AttenuativeElementTypeSettingsModel<T>> items =
        createItems(options, model.getAdapterConstructor());
    // Types with a sub-option number come first, ordered by that number; the rest by description.
    items.sort((first, second) -> {
      int firstNumber = typeComboBoxModel.getTypeSubOptionNumber(first.getType());
      int secondNumber = typeComboBoxModel.getTypeSubOptionNumber(second.getType());
      // Zero or negative counts as no number. Example: sub-option numbers 2 and 1 and two
      // unnumbered types "Brick" and "Alder" sort as 1, 2, Alder, Brick.
      if (firstNumber > 0) {
        return secondNumber > 0 ? Integer.compare(firstNumber, secondNumber) : -1;
      } else {
        return secondNumber > 0 ? 1 : first.getDescription().compareTo(second.getDescription());
      }
    });

    // The items are rebuilt from scratch, so the current type is looked up and selected again
    // below.
    this.setItems(FXCollections.observableList(items));
    refreshSelectedItem(model);
  }

  private void refreshSelectedItem(
      AttenuativeElementTypeComboBoxModel<T, E> model) {
    T selectedElement = model.getObjectSelection().getSelectedObject();

    // The selected elements' types win over the selection's own object; with several types the
    // set's iteration order decides which one.
    if (!model.getSelectedTypes().isEmpty()) {
      selectedTypeProperty.set(model.getSelectedTypes().iterator().next());
    } else if (selectedElement != null) {
      selectedTypeProperty.set(selectedElement);
    }

    // Only a mixed selection suppresses retyping here; with one type the handler passes that same
    // type to updateTypesForSelectedElements.
    keepElementTypes = model.getSelectedTypes().size() > 1;
    try {
      getSelectedTypeModel().ifPresent(this::setValue);
    } finally {
      keepElementTypes = false;
    }
  }

  public Optional<AttenuativeElementTypeSettingsModel<T>> getSelectedTypeModel() {
    return getTypeModel(selectedTypeProperty.get());
  }

  private Optional<AttenuativeElementTypeSettingsModel<T>> getTypeModel(T anObject) {

    // Matches by equals; no match, including a null type, gives an empty Optional.
    return getItems().stream()
        .filter(model -> model.getType().equals(anObject))
        .findAny();
  }

  private List<AttenuativeElementTypeSettingsModel<T>> createItems(List<T> options,
      Function<T, AttenuativeElementTypeSettingsModel<T>> constructor) {
    return options.stream().map(constructor).collect(Collectors.toList());
  }

  public void addNewTypeClicked() {
    // Passes the current value, which is null when nothing is selected.
    this.addTypeAction.accept(this.getValue());
  }

  public void removeTypeClicked() {
    Alert confirmationDialog = createRemovalAlert(this.getValue());
    Optional<ButtonType> result = WindowContext.getWindowParentForNode(AttenuativeElementTypeComboBox.this).showAlert(confirmationDialog);
    // Only an explicit OK removes; Cancel or closing the dialog leaves the type in place.
    if (result.isPresent() && ButtonType.OK.equals(result.get())) {
      this.removeTypeAction.accept(this.getValue());
      // The first item becomes the value, which runs the action handler for it.
      this.setValue(getItems().get(0));
    }
  }

  private Alert createRemovalAlert(AttenuativeElementTypeSettingsModel<T> selectedType) {
    Alert alert = new Alert(Alert.AlertType.WARNING);
    alert.setTitle(Messages.getString("AttenuationAreaTypeSelectionToolbar.RemoveWarning"));
    // Literal backslash-n sequences in the localized text become real line breaks, and the type's
    // description fills the first format argument.
    alert.setContentText(MessageFormat.format(
        Messages.getString("AttenuationAreaTypeSelectionToolbar.RemoveWarningMessage").replace("\\n", System.lineSeparator()),
        selectedType.getDescription()));
    // A WARNING alert already carries OK, so the dialog offers OK and Cancel.
    alert.getButtonTypes().addAll(ButtonType.CANCEL);
    return alert;
  }

  public void setMultipleTypesButtonCell() {
    keepElementTypes = true;
    try {
      // Gives the combo box a value under the flag so the action handler does not retype the
      // elements to item 0; the single-type cell the handler sets is then replaced below.
      getSelectionModel().select(0);
    } finally {
      keepElementTypes = false;
    }

    setButtonCell(new ListCell() {
      {
        setContentDisplay(ContentDisplay.TEXT_ONLY);
      }

      @Override
      protected void updateItem(Object item, boolean empty) {
        super.updateItem(item, empty);
        // Shows the same message whatever item or empty state is passed.
        setText(typeComboBoxModel.getMultipleSelectedTypesMessage());
      }
    });
  }

  private void setSingleTypeButtonCell() {
    this.setButtonCell(attenuativeElementCellFactory.getListCell(false));
  }

  public void addSelectionPushUpdateListener(PushUpdateListener<AttenuativeElementTypeSettingsModel<T>> updateListener) {
    comboBoxTypeChangedPushUpdateSupport.addListener(updateListener);
  }

  /**
   * Removes the listeners that bindToModel registered on this model's selection and clears the
   * action handler, so option updates and pushes no longer reach the combo box.
   */
  public void unbindFromModel(AttenuativeElementTypeComboBoxModel<T, E> model) {
    model.getObjectSelection().removeOptionsUpdateListener(optionsUpdateListener);
    model.getObjectSelection().removePushUpdateListener(pushSelectionListener);
    this.setOnAction(null);
  }

  public AttenuativeElementTypeComboBoxModel<T, E> getTypeComboBoxModel() {
    return typeComboBoxModel;
  }
}
