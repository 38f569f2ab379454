/*
 * JavaFX view that wraps a styled ComboBox listing every domain from RegulatoryDomain.list(), with
 * the default domain preselected. The drop-down cells and the button cell both show the domain's
 * name, or an empty string for empty cells. Callers read and change the selection through the
 * view, or reach the combo box and its item list directly.
 */
package com.sellenia.survey.application.ui.regulatoryDomain;

import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public abstract class RegulatoryDomainSelectionView {

  private static final String EMPTY_STRING = "";
  /**
   * The same observable list is set as the combo box items, so changes made through getDomains
   * show up in the drop-down.
   */
  private ObservableList<RegulatoryDomain> domains =
      FXCollections.observableArrayList();
  private ComboBox<RegulatoryDomain> comboBox;

  protected abstract void updateModelSelectionFromView();

  public RegulatoryDomainSelectionView() {
    for (RegulatoryDomain domain : RegulatoryDomain.list()) {
      domains.add(domain);
    }
    comboBox = new ComboBox<RegulatoryDomain>();
    JavaFXStyle.styleComboBox(comboBox);
    comboBox.setItems(domains);
    // Selection is made by value, so the default domain must be one of the listed domains to
    // appear selected.
    comboBox.getSelectionModel().select(RegulatoryDomain.defaultDomain());
    comboBox.setCellFactory(new Callback<ListView<RegulatoryDomain>, ListCell<RegulatoryDomain>>() {

      @Override
      public ListCell<RegulatoryDomain> call(ListView<RegulatoryDomain> param) {
        return new ListCell<RegulatoryDomain>() {

          @Override
          protected void updateItem(RegulatoryDomain item, boolean empty) {
            super.updateItem(item, empty);
            // Empty cells are reused and get a null item, so the empty check must come before
            // item.getName().
            if (empty) {
              setText(EMPTY_STRING);
            } else {
              setText(item.getName());
            }
          }
        };
      }
    });
    // The button cell renders the value shown while the list is closed; the cell factory above
    // covers only the drop-down rows.
    comboBox.setButtonCell(new ListCell<RegulatoryDomain>() {

      @Override
      protected void updateItem(RegulatoryDomain item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
          setText(EMPTY_STRING);
        } else {
          setText(item.getName());
        }
      }
    });
  }

  public void setSelectedRegulatoryDomain(RegulatoryDomain domain) {
    comboBox.getSelectionModel().select(domain);
  }

  public RegulatoryDomain getSelectedRegulatoryDomain() {
    return comboBox.getSelectionModel().getSelectedItem();
  }

  public ComboBox<RegulatoryDomain> getComboBox() {
    return comboBox;
  }

  public ObservableList<RegulatoryDomain> getDomains() {
    return domains;
  }

  public void setName(String name) {
    // Sets the node id, which is used for CSS selectors and scene graph lookups.
    comboBox.setId(name);
  }
}
