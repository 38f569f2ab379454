/*
 * Backs AttenuativeElementTypeComboBox by holding the currently selected elements, mapping them to
 * their types and exposing the type selection. Subclasses supply the item adapter, the add and
 * remove actions, the retyping of selected elements and the user-facing messages. Sub-option
 * numbers and predefined lengths have do-nothing defaults, so subclasses override only what they
 * use.
 */
package com.sellenia.sitesurvey.ui.attenuationsettings;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.support.CommandHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public abstract class AttenuativeElementTypeComboBoxModel<T,E> {
  protected final CommandHistory commandExecutor;

  private final BaseObjectSelection<T> typeSelectionModel;
  private final Function<? super E, ? extends T> elementToTypeMapper;

  /**
   * Stored by updateSelection; this class never calls it.
   */
  public UpdateListener typesUpdatedListener;

  /**
   * Starts empty, so getSelectedTypes is empty until updateSelection is called.
   */
  private List<E> selectedElements = new ArrayList<>();

  public AttenuativeElementTypeComboBoxModel(CommandHistory commandExecutor, Function<? super E, ? extends T> elementToTypeMapper,
      BaseObjectSelection<T> typeSelectionModel) {
    this.commandExecutor = commandExecutor;
    this.typeSelectionModel = typeSelectionModel;
    this.elementToTypeMapper = elementToTypeMapper;
  }

  public void updateSelection(List<E> selectedElements, UpdateListener typesUpdatedListener) {
    this.typesUpdatedListener = typesUpdatedListener;
    // Keeps the given list itself rather than a copy.
    this.selectedElements = selectedElements;
  }

  public List<E> getSelectedElements() {
    return selectedElements;
  }

  public Set<T> getSelectedTypes() {
    // Distinct types only: three elements of two types give a set of size two, which the combo box
    // treats as a mixed selection.
    return getSelectedElements().stream()
        .map(elementToTypeMapper)
        .collect(Collectors.toSet());
  }

  public BaseObjectSelection<T> getObjectSelection() {
    return  typeSelectionModel;
  }

  public abstract Function<T,AttenuativeElementTypeSettingsModel<T>> getAdapterConstructor();

  public abstract Consumer<AttenuativeElementTypeSettingsModel<T>> getAddTypeAction();

  public abstract Consumer<AttenuativeElementTypeSettingsModel<T>> getRemoveTypeAction();

  public abstract void updateTypesForSelectedElements(T typeId);
  /**
   * Zero means no sub-option; the combo box sorts such types by description after the numbered
   * ones.
   */
  public int getTypeSubOptionNumber(T type) {
    return 0;
  }

  public void setTypeSubOptionNumber(T type, int number) { }

  public boolean supportsPredefinedLengths() { return false; }

  public double getTypePredefinedLength(T type) { return 0.0; }

  public void setTypePredefinedLength(T type, double length) { }

  public abstract String getMultipleSelectedTypesMessage();

  public abstract String getDuplicateNameErrorTitle();

  public abstract String getDuplicateNameErrorText();
}
