/*
 * Cell factory callback for regulatory domain lists. Each call creates a fresh RegionListCell, so
 * rows never share a cell instance.
 */
package com.sellenia.support;

import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

class RegionCellFactory
        implements Callback<ListView<RegulatoryDomain>, ListCell<RegulatoryDomain>> {
    @Override
    public ListCell<RegulatoryDomain> call(ListView<RegulatoryDomain> p) {
        return new RegionListCell();
    }
}
