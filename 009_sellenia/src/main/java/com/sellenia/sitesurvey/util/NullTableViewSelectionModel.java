/*
 * Selection model for a TableView that ignores every cell-based selection request and reports that
 * no cell is selected. Only the cell operations are overridden here; the row-index operations
 * inherited from the base class are left as they are.
 */
package com.sellenia.sitesurvey.util;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;

/**
 * TableViewSelectionModel implementation that does nothing.
 *
 * @param <T> type of TableView being selected.
 */
public class NullTableViewSelectionModel<T> extends TableView.TableViewSelectionModel<T> {

    public NullTableViewSelectionModel() {
        // The superclass needs a table to attach to, so a new empty TableView is made for it.
        this(new TableView<>());
    }
    
    public NullTableViewSelectionModel(TableView<T> tableview) {
        super(tableview);
    }

    @Override
    public ObservableList<TablePosition> getSelectedCells() {
        // The returned list is empty and unmodifiable, so callers cannot add cells to it.
        return FXCollections.emptyObservableList();
    }

    @Override
    public boolean isSelected(int row, TableColumn<T, ?> column) {
        return false;
    }

    @Override
    public void select(int row, TableColumn<T, ?> column) {
    }

    @Override
    public void clearAndSelect(int row, TableColumn<T, ?> column) {
    }

    @Override
    public void clearSelection(int row, TableColumn<T, ?> column) {
    }

    @Override
    public void selectLeftCell() {
    }

    @Override
    public void selectRightCell() {
    }

    @Override
    public void selectAboveCell() {
    }

    @Override
    public void selectBelowCell() {
    }
}
