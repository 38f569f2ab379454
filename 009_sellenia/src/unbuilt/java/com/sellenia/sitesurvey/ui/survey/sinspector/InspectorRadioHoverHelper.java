/*
 * Hit-tests the signal shapes drawn for each radio on one band and turns pointer positions into
 * the model's highlighted and selected radio sets for that band. The drawing code registers shapes
 * with clearRadioShapes and addRadioShape, and findRadiosAtPosition matches a point against them.
 * Hover updates run through the model's UI scheduler under one fixed task id, and NaN coordinates
 * clear the highlight at once.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.ui.survey.sinspector.styled.StyledShape;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InspectorRadioHoverHelper {

    /**
     * The same id is used both to schedule and to cancel the hover task.
     */
    private final static String TASK_ID = "SInspectorRadioHoverHelper.Hover";

    private final InspectorModel model;

    private final FrequencyBand band;

    private final Map<InspectorRadio, List<StyledShape>> radioSignalShapes = new HashMap<>();

    public InspectorRadioHoverHelper(InspectorModel model, FrequencyBand band) {
        this.model = model;
        this.band = band;
    }

    public void handleMouseHoverHighlight(double x, double y) {
        Set<InspectorRadio> highlightedRadios = model.highlightedRadiosProperty(band);

        // NaN coordinates clear the highlight at once and cancel any pending hover task.
        if (Double.isNaN(x) || Double.isNaN(y)) {
            highlightedRadios.clear();
            model.getUiScheduler().cancel(TASK_ID);
            return;
        }

        // The hit test runs inside the scheduled task, not when the event arrives, with a delay
        // value of 200.
        model.getUiScheduler().schedule(TASK_ID,
                () -> {
                    Set<InspectorRadio> hoveredRadios = findRadiosAtPosition(x, y);
                    // The counter is decremented in finally, so it is restored even if updating
                    // the set throws.
                    model.addToSuspendUpdatesCounter();
                    try {
                        // Retaining and then adding makes the set equal to the hovered set while
                        // leaving radios in both untouched.
                        highlightedRadios.retainAll(hoveredRadios);
                        highlightedRadios.addAll(hoveredRadios);

                    } finally {
                        model.subtractSuspendUpdatesCounter();
                    }
                },
                200L);
    }

    public void handleToggleSelection(double x, double y, boolean toggle) {
        Set<InspectorRadio> hoveredRadios = findRadiosAtPosition(x, y);
        Set<InspectorRadio> selectedRadios = model.selectedRadiosProperty(band);

        // Clicking exactly the current selection clears it. Otherwise a plain click replaces the
        // selection with the hovered radios, and a toggle click adds them. Example: with {A}
        // selected, clicking on {A, B} selects {A, B}, and clicking {A, B} again clears it.
        if (selectedRadios.size() == hoveredRadios.size()
                && selectedRadios.containsAll(hoveredRadios)) {
            selectedRadios.clear();
        } else {
            if (!toggle) {
                selectedRadios.retainAll(hoveredRadios);
            }
            selectedRadios.addAll(hoveredRadios);
        }
    }

    public Set<InspectorRadio> findRadiosAtPosition(double x, double y) {
        Set<InspectorRadio> hoveredRadios = new HashSet<>();
        for (InspectorRadio radio : radioSignalShapes.keySet()) {
            for (StyledShape shape : radioSignalShapes.get(radio)) {
                // A radio is hit if any of its shapes lies within 4.0 of the point; it is added
                // once because the result is a set.
                if (shape.shortestDistanceTo(x, y) < 4.0) {
                    hoveredRadios.add(radio);
                }
            }
        }
        return hoveredRadios;
    }

    public void clearRadioShapes() {
        radioSignalShapes.clear();
    }

    /**
     * Shapes accumulate for each radio until clearRadioShapes is called.
     */
    public void addRadioShape(InspectorRadio radio, StyledShape shape) {
        List<StyledShape> list = radioSignalShapes.get(radio);
        if (list == null) {
            list = new ArrayList<>();
            radioSignalShapes.put(radio, list);
        }
        list.add(shape);
    }
}
