package com.sellenia.sitesurvey.ui.survey.sinspector;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class SInspectorRadioTableCell$1 implements ChangeListener<String> {

    SInspectorRadioTableCell$1( SInspectorRadioTableCell cell ) {
        this.cell = cell;
    }

    /**
     * The values are ignored because updateStyle reads the row's current style itself.
     */
    @Override
    public void changed( ObservableValue<? extends String> arg0, String arg1, String arg2 ) {
        cell.updateStyle();
    }

    final SInspectorRadioTableCell cell;

}
