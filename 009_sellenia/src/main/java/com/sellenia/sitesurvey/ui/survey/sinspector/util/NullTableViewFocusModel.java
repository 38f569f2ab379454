/*
 * Focus model that reports no cell as focused; all other focus behavior comes unchanged from
 * TableViewFocusModel.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.util;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TableView.TableViewFocusModel;

public class NullTableViewFocusModel<E> extends TableViewFocusModel<E> {

    public NullTableViewFocusModel(TableView<E> tableView) {
        super(tableView);
    }

    @Override
    public boolean isFocused(int row, TableColumn<E, ?> column) {
        return false;
    }

}
