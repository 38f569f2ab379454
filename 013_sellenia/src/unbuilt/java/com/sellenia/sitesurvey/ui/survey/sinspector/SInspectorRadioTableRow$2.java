package com.sellenia.sitesurvey.ui.survey.sinspector;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class SInspectorRadioTableRow$2 implements ChangeListener<Boolean> {

    SInspectorRadioTableRow$2( SInspectorRadioTableRow row ) {
        this.row = row;
    }

    /**
     * The values are ignored because updateStyle reads isSelected() itself.
     */
    @Override
    public void changed( ObservableValue<? extends Boolean> obs, Boolean old, Boolean selected ) {
        row.updateStyle();
    }

    final SInspectorRadioTableRow row;

}
