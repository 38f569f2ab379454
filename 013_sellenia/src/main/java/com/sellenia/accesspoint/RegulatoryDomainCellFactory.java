/*
 * Supplies the drop-down cells for the regulatory-domain combo box. JavaFX calls call for each
 * cell it needs, and each call creates a fresh RegulatoryDomainListCell that holds a reference to
 * this factory.
 */
package com.sellenia.accesspoint;

import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

class RegulatoryDomainCellFactory implements Callback<ListView<RegulatoryDomain>, ListCell<RegulatoryDomain>> {
    final ConsumeActivationController controller;

    RegulatoryDomainCellFactory(ConsumeActivationController controller) {
        this.controller = controller;
    }

    public ListCell<RegulatoryDomain> createCell(ListView<RegulatoryDomain> v) {
        return new RegulatoryDomainListCell(this);
    }

    @Override
    public ListCell<RegulatoryDomain> call(ListView<RegulatoryDomain> listView) {
        return createCell(listView);
    }
}
