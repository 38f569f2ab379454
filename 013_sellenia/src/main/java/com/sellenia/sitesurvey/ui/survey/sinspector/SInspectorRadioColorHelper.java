/*
 * Gives each radio with an SSID in mySSids a color from a fixed palette, choosing the least used
 * color, and clears the color once the radio no longer matches. Listeners on mySSids and on each
 * band's radio list keep this current, and radioUpdated covers changes inside a radio.
 * colorUtilization counts how many matching radios hold each palette color. Each change of a
 * radio's isMy flag adjusts that count, so the flag and the count must change together.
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

public class SInspectorRadioColorHelper {

    private final SInspectorStyle style;

    private final ObservableSet<String> mySSids;

    private final Map<FrequencyBand, ObservableList<SInspectorRadio>> radiosByBandMap;

    private final Map<Color, AtomicInteger> colorUtilization = new HashMap<>();

    public SInspectorRadioColorHelper(SInspectorStyle style, ObservableSet<String> mySSids,
            Map<FrequencyBand, ObservableList<SInspectorRadio>> radiosByBandMap) {
        this.style = style;
        this.mySSids = mySSids;
        this.radiosByBandMap = radiosByBandMap;
        // Counts start at zero for each palette color. getDistinctRadioColors must return the same
        // colors on later calls, because pickLeastUsedRadioColor reads this map for every color it
        // lists.
        for (Color color : style.getDistinctRadioColors()) {
            colorUtilization.put(color, new AtomicInteger(0));
        }
        mySSids.addListener(new SetChangeListener<String>() {
            @Override
            public void onChanged(javafx.collections.SetChangeListener.Change<? extends String> c) {
                mySsidsChanged();
            }
        });
        for (FrequencyBand band : SInspectorModel.FREQUENCY_BANDS) {
            // The map must hold a list for each band in FREQUENCY_BANDS; if an entry is missing,
            // addListener is called on null and fails.
            ObservableList<SInspectorRadio> list = radiosByBandMap.get(band);
            list.addListener(new ListChangeListener<SInspectorRadio>() {
                @Override
                public void onChanged(ListChangeListener.Change<? extends SInspectorRadio> c) {
                    while (c.next()) {
                        if (c.wasAdded()) {
                            for (SInspectorRadio radio : c.getAddedSubList()) {
                                if (isRadioMine(radio)) {
                                    makeMine(radio);
                                } else {
                                    // For a new radio that is not flagged isMy this does nothing,
                                    // so the radio keeps the color it was constructed with.
                                    makeNotMine(radio);
                                }
                            }
                        }
                        if (c.wasRemoved()) {
                            for (SInspectorRadio radio : c.getRemoved()) {
                                // Removal only releases the color count; the radio's flag and
                                // color are left as they are.
                                if (radio.isMy()) {
                                    changeColorUtilization(radio.getColor(), false);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    void mySsidsChanged() {
        for (FrequencyBand band : SInspectorModel.FREQUENCY_BANDS) {
            ObservableList<SInspectorRadio> radios = radiosByBandMap.get(band);
            for (SInspectorRadio radio : radios) {
                boolean isRadioMine = isRadioMine(radio);
                // Only radios whose status changed are touched, so matching radios that still
                // match keep their current color.
                if (isRadioMine && !radio.isMy()) {
                    makeMine(radio);
                } else if (!isRadioMine && radio.isMy()) {
                    makeNotMine(radio);
                }
            }
        }
    }
    
    void makeMine(SInspectorRadio radio) {
        if (!radio.isMy()) {
            Color color = pickLeastUsedRadioColor();
            radio.setColor(color);
            radio.setMy(true);
            changeColorUtilization(radio.getColor(), true);
        }
    }

    void makeNotMine(SInspectorRadio radio) {
        if (radio.isMy()) {
            radio.setMy(false);
            changeColorUtilization(radio.getColor(), false);
            // The color is cleared after the count is released, because changeColorUtilization
            // needs the old color to find its counter.
            radio.setColor(null);
        }
    }

    void changeColorUtilization(Color color, boolean increment) {
        AtomicInteger util = colorUtilization.get(color);
        // Colors outside the palette, including null, have no counter and are ignored.
        if (util != null) {
            if (increment) {
                util.incrementAndGet();
            } else {
                util.decrementAndGet();
            }
        }
    }

    boolean isRadioMine(SInspectorRadio radio) {
        for (AccessPointMeasurement ms : radio.getRadio().getMeasurements()) {
            if (ms.getNetwork().isKnown() && mySSids.contains(ms.getNetwork().getSsid())) {
                return true;
            }
        }
        return false;
    }
    
    private Color pickLeastUsedRadioColor() {
        Color pickedInd = null;
        int pickpValue = 0;
        for (Color ind : style.getDistinctRadioColors()) {
            // Strict less-than keeps the earliest color on ties; for example, counts 2, 1, 1 pick
            // the second color. An empty palette gives null.
            if (pickedInd == null || colorUtilization.get(ind).get() < pickpValue) {
                pickedInd = ind;
                pickpValue = colorUtilization.get(ind).get();
            }
        }
        return pickedInd;
    }

    public void radioUpdated(SInspectorRadio radio) {
        if (isRadioMine(radio) && !radio.isMy()) {
            makeMine(radio);
        } else if (!isRadioMine(radio) && radio.isMy()) {
            makeNotMine(radio);
        }
    }

}
