package com.sellenia.support;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

import java.util.ArrayList;
import java.util.List;

/**
 * This class keeps the radios of the access point measurement part of the
 * simulated access point (inside AccessPointEditor). When another access
 * point is selected, the radios stored get replaced with the new one's radios.
 */
public class SimulatedRadioSynchronizer {
    /**
     * The previous selection is kept as a fallback for when the current access point is removed.
     */
    AccessPoint currentAccessPoint;
    AccessPoint previousAccessPoint;
    final AccessPointEditor editor;

    public SimulatedRadioSynchronizer(AccessPointEditor editor) {
        this.editor = editor;
    }

    public void register() {
        editor.addAccessPointListener((PushUpdateListener<AccessPoint>) ap -> {
            selectAccessPoint(ap);
        });
        editor.getAccessPointRepository().addListener(new SelectedAccessPointListener(this));
    }

    /**
     * Only the simulated radios are copied into the editor's simulated access point; measured
     * radios are left out.
     */
    private void selectAccessPoint(AccessPoint ap) {
        previousAccessPoint = currentAccessPoint;
        currentAccessPoint = ap;
        editor.getSimulatedAccessPoint().copyRadiosFrom(simulatedRadiosOf(ap.getRadios()));
        editor.getSimulatedAccessPoint().setAntennasLinked(ap.isAntennasLinked());
    }

    /**
     * Keeps the radios' original order.
     */
    List<Radio> simulatedRadiosOf(List<Radio> radios) {
        List<Radio> simulatedRadios = new ArrayList<>();
        for (Radio radio : radios) {
            if (radio.isSimulated()) {
                simulatedRadios.add(radio);
            }
        }
        return simulatedRadios;
    }

}
