package com.sellenia.sitesurvey.ui.survey.sinspector;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableRow;

class SInspectorRadioTableCell$2 implements ChangeListener<TableRow> {

    SInspectorRadioTableCell$2( SInspectorRadioTableCell cell ) {
        this.cell = cell;
    }

    @Override
    public void changed( ObservableValue<? extends TableRow> obs, TableRow old, TableRow row ) {
        // The listener moves from the old row to the new one, so a reused cell stops following a
        // row it no longer belongs to.
        if( old != null ) {
            final SInspectorRadioTableRow oldRadioRow = (SInspectorRadioTableRow) old;
            oldRadioRow.rowStyleProperty().removeListener(cell.rowStyleListener);
        }
        if( row != null ) {
            final SInspectorRadioTableRow radioRow = (SInspectorRadioTableRow) row;
            radioRow.rowStyleProperty().addListener(cell.rowStyleListener);
        }
        // Restyles at once, since the new row may already have a row style that no change event
        // will report.
        cell.updateStyle();
    }

    final SInspectorRadioTableCell cell;

}
