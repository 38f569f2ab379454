package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.wifi.FrequencyBand;

import javafx.collections.ListChangeListener;

/**
 * Observe radio changes
 */
class SInspectorRadioFilterHelper$1 implements ListChangeListener<SInspectorRadio> {

    /**
     * There is one instance per band. It mirrors changes to that band's unfiltered list into the
     * visible list.
     */
    SInspectorRadioFilterHelper$1( SInspectorRadioFilterHelper helper, SInspectorModel model, FrequencyBand band ) {
        this.helper = helper;
        this.model = model;
        this.band = band;
    }

    @Override
    public void onChanged( ListChangeListener.Change<? extends SInspectorRadio> c ) {
        while( c.next() ) {
            if( c.wasAdded() ) {
                // If the added radios pass the filter, add them to the radios
                // property observable list.
                for( SInspectorRadio radio : c.getAddedSubList() ) {
                    if( helper.radioPassesFilter(radio) ) {
                        // Passing radios are appended, so their order can differ from the
                        // unfiltered list.
                        model.radiosProperty(band).add(radio);
                    }
                }
            }
            if( c.wasRemoved() ) {
                for( SInspectorRadio radio : c.getRemoved() ) {
                    // No filter check is needed here: removing a radio that was never visible
                    // changes nothing.
                    model.radiosProperty(band).remove(radio);
                }
            }
        }
    }

    final SInspectorModel model;

    final FrequencyBand band;

    final SInspectorRadioFilterHelper helper;

}
