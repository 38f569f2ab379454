/*
 * Shows a RegulatoryDomain by its name in a dropdown list row. Empty cells get blank text so a
 * reused cell drops an old name, and the base updateItem runs first.
 */
package com.sellenia.support;

import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import javafx.scene.control.ListCell;

class RegionListCell extends ListCell<RegulatoryDomain> {

    protected void showDomain(RegulatoryDomain item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            setText("");
        } else {
            setText(item.getName());
        }
    }

    @Override
    protected void updateItem(RegulatoryDomain item, boolean empty) {
        showDomain(item, empty);
    }
}
