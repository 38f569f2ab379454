/*
 * Keeps the model's per-band radio lists as the subset of the unfiltered per-band lists whose
 * SSIDs pass the model's SSID filter. Listeners on the unfiltered lists copy passing additions and
 * all removals. A change to the filter rebuilds every band's list and then asks the model to
 * update radio signals. radioUpdated re-checks one radio after its SSIDs change, adding it to or
 * removing it from its band's filtered list.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class InspectorRadioFilterHelper {

    private final InspectorModel model;

    private final Map<FrequencyBand, ObservableList<InspectorRadio>> unfilteredRadiosByBandMap;

    public InspectorRadioFilterHelper(InspectorModel model,
                                      Map<FrequencyBand, ObservableList<InspectorRadio>> unfilteredRadiosByBandMap) {
        this.model = model;
        this.unfilteredRadiosByBandMap = unfilteredRadiosByBandMap;

        for (FrequencyBand band : InspectorModel.FREQUENCY_BANDS) {
            unfilteredRadiosByBandMap.get(band).addListener((ListChangeListener<InspectorRadio>) change -> {
                while (change.next()) {
                    if (change.wasAdded()) {
                        for (InspectorRadio radio : change.getAddedSubList()) {
                            // Passing radios are appended to the end of the list, so their order
                            // may differ from the order in the unfiltered list.
                            if (radioPassesSSIDFilter(radio)) {
                                model.radiosProperty(band).add(radio);
                            }
                        }
                    }
                    if (change.wasRemoved()) {
                        for (InspectorRadio radio : change.getRemoved()) {
                            // Removal is attempted whether or not the radio passed the filter;
                            // removing a radio that is not in the list changes nothing.
                            model.radiosProperty(band).remove(radio);
                        }
                    }
                }
            });
        }
        model.filteredSsidsProperty().addListener((observable, oldValue, newValue) -> handleFilterChange());
    }

    private void handleFilterChange() {
        for (FrequencyBand band : InspectorModel.FREQUENCY_BANDS) {
            List<InspectorRadio> filteredList = new ArrayList<>();
            for (InspectorRadio radio : unfilteredRadiosByBandMap.get(band)) {
                if (radioPassesSSIDFilter(radio)) {
                    filteredList.add(radio);
                }
            }
            // setAll replaces the band's contents in one step instead of as separate removals and
            // additions.
            model.radiosProperty(band).setAll(filteredList);
        }
        model.updateRadioSignals();
    }

    private boolean radioPassesSSIDFilter(InspectorRadio radio) {
        // An empty filter set means no filtering, so every radio passes.
        if (model.filteredSsidsProperty().get().isEmpty()) {
            return true;
        }

        // One matching SSID is enough for the radio to pass.
        for (String ssid : radio.ssidsProperty().get()) {
            if (model.filteredSsidsProperty().get().contains(ssid)) {
                return true;
            }
        }

        return false;
    }

    public void radioUpdated(InspectorRadio radio) {
        // The band comes from the radio's current channel; if that band's unfiltered list does not
        // contain the radio, nothing happens.
        FrequencyBand band = FrequencyBand.forChannel(radio.getChannel());
        if (unfilteredRadiosByBandMap.get(band).contains(radio)) {
            if (radioPassesSSIDFilter(radio)) {
                boolean found = false;
                // The list is checked with equals first so that a radio already shown is not added
                // a second time.
                for (InspectorRadio existingRadio : model.radiosProperty(band)) {
                    if (existingRadio.equals(radio)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    model.radiosProperty(FrequencyBand.forChannel(radio.getChannel())).add(radio);
                }
            } else {
                // Only the first equal entry is removed, through the iterator.
                Iterator<InspectorRadio> i = model.radiosProperty(band).iterator();
                while (i.hasNext()) {
                    InspectorRadio existingRadio = i.next();
                    if (existingRadio.equals(radio)) {
                        i.remove();
                        break;
                    }
                }
            }
        }
    }
}
