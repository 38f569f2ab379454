package com.sellenia.sitesurvey.ui.survey.sinspector;

import javafx.collections.SetChangeListener;

class SInspectorRadioTableRow$1 implements SetChangeListener<SInspectorRadio> {

    SInspectorRadioTableRow$1( SInspectorRadioTableRow row ) {
        this.row = row;
    }

    /**
     * Every row of the band listens, so any change to the highlighted set restyles all of them,
     * not only rows whose radio was added or removed.
     */
    @Override
    public void onChanged( SetChangeListener.Change<? extends SInspectorRadio> change ) {
        // Note: the updateStyle() method may in some conditions be called twice for
        // a single updateItem, once via updateItem(..) and once via selectedProperty's
        // change listener; however the ChangeListener does not update the rowStyle
        // if it is unchanged, so it's safe to call both.
        row.updateStyle();
    }

    final SInspectorRadioTableRow row;

}
