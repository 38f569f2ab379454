/*
 * Renders one regulatory domain in the drop-down list by its name. Because list cells are reused,
 * setting blank text for an empty cell clears any name left from a previous item.
 */
package com.sellenia.accesspoint;

import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import javafx.scene.control.ListCell;

class RegulatoryDomainListCell extends ListCell<RegulatoryDomain> {
    final RegulatoryDomainCellFactory cellFactory;

    RegulatoryDomainListCell(RegulatoryDomainCellFactory cellFactory) {
        this.cellFactory = cellFactory;
    }

    protected void updateDomainText(RegulatoryDomain r, boolean isEmpty) {
        // The superclass update runs first so the cell's item and empty flag are set before the
        // text.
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
