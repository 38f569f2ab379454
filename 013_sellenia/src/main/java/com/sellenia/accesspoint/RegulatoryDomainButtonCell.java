/*
 * Renders the domain shown in the closed combo box button by its name, with blank text for an
 * empty cell. updateItem delegates to updateDomainText.
 */
package com.sellenia.accesspoint;

import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import javafx.scene.control.ListCell;

class RegulatoryDomainButtonCell extends ListCell<RegulatoryDomain> {
    final ConsumeActivationController controller;
    RegulatoryDomainButtonCell(ConsumeActivationController controller) {
        this.controller = controller;
    }

    protected void updateDomainText(RegulatoryDomain r, boolean isEmpty) {
        // super.updateItem runs first so the cell's item and empty state are current before the
        // text is set.
        super.updateItem(r, isEmpty);
        if (isEmpty) {
            setText("");
        } else {
            this.setText(r.getName());
        }
    }

    @Override
    protected void updateItem(RegulatoryDomain r, boolean isEmpty) {
        updateDomainText(r, isEmpty);
    }
}
