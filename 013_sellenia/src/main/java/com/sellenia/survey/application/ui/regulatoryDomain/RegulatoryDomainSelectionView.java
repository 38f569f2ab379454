/*
 * Presents the available regulatory domains in a combo box, preselecting the default domain and
 * showing each domain by its name. Subclasses supply updateModelSelectionFromView to push the
 * chosen domain into their model. This class holds only the view side and exposes the combo box,
 * its backing list and the selected item.
 */
package com.sellenia.survey.application.ui.regulatoryDomain;

import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public abstract class RegulatoryDomainSelectionView {
    private final static String EMPTY_STRING = "";
    /**
     * This is the backing list handed to the combo box, so changes made through getDomains show up
     * in its drop-down.
     */
    private ObservableList<RegulatoryDomain> domains = FXCollections.observableArrayList();
    private ComboBox<RegulatoryDomain> comboBox = new ComboBox<>();

    public RegulatoryDomainSelectionView() {
        for (RegulatoryDomain domain : RegulatoryDomain.list()) {
            domains.add(domain);
        }

        comboBox.setItems(domains);
        comboBox.getSelectionModel().select(RegulatoryDomain.defaultDomain());

        // Without custom cells the combo box would render each domain with toString. This factory
        // and the button cell below both show getName, and an empty cell gets blank text because
        // its item is null then.
        comboBox.setCellFactory(
            new Callback<ListView<RegulatoryDomain>, ListCell<RegulatoryDomain>>() {
                @Override
                public ListCell<RegulatoryDomain> call(ListView<RegulatoryDomain> list) {
                    return new ListCell<RegulatoryDomain>() {

                        @Override
                        protected void updateItem(RegulatoryDomain item, boolean empty) {
                            super.updateItem(item, empty);

                            if (empty) {
                                setText(EMPTY_STRING);
                            } else {
                                setText(item.getName());
                            }
                        }
                    };
                }
            });

        // The button cell renders the closed combo box, that is the currently selected domain,
        // with the same name logic as the list cells.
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

    public void setSelectedRegulatoryDomain(RegulatoryDomain regulatoryDomain) {
        comboBox.getSelectionModel().select(regulatoryDomain);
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

    protected abstract void updateModelSelectionFromView();

    /**
     * Sets the combo box node id, not a visible label.
     */
    public void setName(String name) {
        comboBox.setId(name);
    }
}
