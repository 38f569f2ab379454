/*
 * Two-way binds a pair of toggle options, labelled "2.4" and "5", to a set of frequency bands. The
 * first option tracks TWO and the second tracks FIVE. Changes to the set update the options, and
 * toggling an option adds or removes its band. editingCtr stops the set listener from echoing a
 * change the options just made.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.wifi.FrequencyBand;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.BooleanProperty;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;

/**
 * toggle button pair model that adds/removes elements of an observable set
 * <p>
 * note that it couples directly to an {@link ObservableSet}
 */
public class SurveyInspectorBandToggleButtonModel extends SurveyInspectorToggleButtonPairModel {

    /**
     * Static, so it is shared by every instance: while any instance edits its set, the set
     * listeners of all instances skip their update.
     */
    final static AtomicInteger editingCtr = new AtomicInteger(0);

    private final ObservableSet<FrequencyBand> selectedBands;

    public SurveyInspectorBandToggleButtonModel(ObservableSet<FrequencyBand> selectedBands) {
        super("2.4", "5");
        this.selectedBands = selectedBands;
        // The options are seeded from the set before any listener is attached, so this seeding
        // writes nothing back to the set.
        firstOptionSelectedProperty().set(selectedBands.contains(FrequencyBand.TWO));
        secondOptionSelectedProperty().set(selectedBands.contains(FrequencyBand.FIVE));

        selectedBands.addListener(new SetChangeListener<FrequencyBand>() {
            @Override
            public void onChanged(Change<? extends FrequencyBand> change) {

                // Above zero means the change came from link(), and the options already hold the
                // right values.
                if (editingCtr.get() != 0) {
                    return;
                }

                firstOptionSelectedProperty().set(selectedBands.contains(FrequencyBand.TWO));
                secondOptionSelectedProperty().set(selectedBands.contains(FrequencyBand.FIVE));

            }
        });

        link(firstOptionSelectedProperty(), FrequencyBand.TWO);
        link(secondOptionSelectedProperty(), FrequencyBand.FIVE);

        canSelectNoneProperty().set(false);

    }

    /**
     * Selecting an option adds its band and clearing it removes the band; the finally keeps the
     * counter balanced if the set throws.
     */
    private void link(BooleanProperty booleanProperty, FrequencyBand band) {
        booleanProperty.addListener((value, lastValue,newValue) -> {
            editingCtr.incrementAndGet();
            try {
                if (newValue) {
                    selectedBands.add(band);
                } else {
                    selectedBands.remove(band);
                }
            } finally {
                editingCtr.decrementAndGet();
            }
        });

    }
}
