/*
 * Gives a display colour to each radio that has at least one measurement on a known network whose
 * SSID is in the watched set, and clears the colour from radios that stop matching. It listens to
 * the SSID set and to each band's radio list: added radios are classified, removed radios that
 * were marked mine give back one use of their colour, and any change to the SSID set reclassifies
 * every listed radio. A per-colour counter tracks how many mine radios use each palette colour, so
 * a newly matching radio gets the least-used colour. Callers use radioUpdated to reclassify one
 * radio after its measurements change.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.scene.paint.Color;

public class InspectorRadioColorHelper {

    private final ObservableSet<String> mySSids;

    private final Map<FrequencyBand, ObservableList<InspectorRadio>> radiosByBandMap;

    /**
     * Holds one counter for each palette colour, filled in the constructor; colours outside the
     * palette have no entry and are never counted.
     */
    private final Map<Color, AtomicInteger> colorUtilization = new HashMap<>();

    public InspectorRadioColorHelper(ObservableSet<String> mySSids,
                                     Map<FrequencyBand, ObservableList<InspectorRadio>> radiosByBandMap) {
        this.mySSids = mySSids;
        this.radiosByBandMap = radiosByBandMap;

        for (Color color : InspectorStyle.DISTINCT_RADIO_COLORS) {
            colorUtilization.put(color, new AtomicInteger(0));
        }

        mySSids.addListener((SetChangeListener<String>) change -> mySsidsChanged());

        for (FrequencyBand band : InspectorModel.FREQUENCY_BANDS) {
            // Every band in FREQUENCY_BANDS must have a list in the map, otherwise get returns
            // null and addListener throws.
            radiosByBandMap.get(band).addListener((ListChangeListener<InspectorRadio>) change -> {
                while (change.next()) {
                    if (change.wasAdded()) {
                        for (InspectorRadio radio : change.getAddedSubList()) {
                            if (isRadioMine(radio)) {
                                makeMine(radio);
                            } else {
                                makeNotMine(radio);
                            }
                        }
                    }
                    if (change.wasRemoved()) {
                        for (InspectorRadio radio : change.getRemoved()) {
                            // Only radios marked mine were counted, so only they give back a use;
                            // the removed radio keeps its flag and colour.
                            if (radio.isMy()) {
                                changeColorUtilization(radio.getColor(), false);
                            }
                        }
                    }
                }
            });
        }
    }

    private void mySsidsChanged() {
        for (FrequencyBand band : InspectorModel.FREQUENCY_BANDS) {
            for (InspectorRadio radio : radiosByBandMap.get(band)) {
                boolean isMy = isRadioMine(radio);
                if (isMy && !radio.isMy()) {
                    makeMine(radio);
                } else if (!isMy && radio.isMy()) {
                    makeNotMine(radio);
                }
            }
        }
    }

    private void makeMine(InspectorRadio radio) {
        if (!radio.isMy()) {
            // The colour is chosen before this radio is counted, so the choice reflects only the
            // other mine radios.
            radio.setColor(pickLeastUsedRadioColor());
            radio.setMy(true);
            changeColorUtilization(radio.getColor(), true);
        }
    }

    private void makeNotMine(InspectorRadio radio) {
        if (radio.isMy()) {
            // The colour is read before it is set to null so that the right counter is
            // decremented.
            Color previousColor = radio.getColor();
            radio.setMy(false);
            radio.setColor(null);
            changeColorUtilization(previousColor, false);
        }
    }

    private void changeColorUtilization(Color color, boolean increase) {
        AtomicInteger colorUse = colorUtilization.get(color);
        // A null or non-palette colour has no counter and is ignored, so the counts cannot go
        // wrong because of it.
        if (colorUse != null) {
            if (increase) {
                colorUse.incrementAndGet();
            } else {
                colorUse.decrementAndGet();
            }
        }
    }

    private boolean isRadioMine(InspectorRadio radio) {
        // Measurements on networks that are not known are skipped; the first known SSID in the set
        // is enough.
        for (AccessPointMeasurement measurement : radio.getRadio().getMeasurements()) {
            if (measurement.getNetwork().isKnown()) {
                String ssid = measurement.getNetwork().getSsid();
                if (mySSids.contains(ssid)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Color pickLeastUsedRadioColor() {
        Color curColor = null;
        int curColorUsage = 0;
        for (Color color : InspectorStyle.DISTINCT_RADIO_COLORS) {
            // The first colour is always taken, and after that only a strictly lower count
            // replaces it, so ties go to the earlier palette colour. For counts [1, 0, 0] the
            // second colour wins. An empty palette returns null.
            if (curColor == null || colorUtilization.get(color).get() < curColorUsage) {
                curColor = color;
                curColorUsage = colorUtilization.get(color).get();
            }
        }
        return curColor;
    }

    public void radioUpdated(InspectorRadio radio) {
        if (isRadioMine(radio) && !radio.isMy()) {
            makeMine(radio);
        } else if (!isRadioMine(radio) && radio.isMy()) {
            makeNotMine(radio);
        }

    }
}
