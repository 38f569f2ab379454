/*
 * For one band, maps drawn signal shapes to their radios and turns pointer positions into
 * highlighted or selected radios in the model. Shapes are registered with addRadioShape and
 * dropped with clearRadioShapes, and findRadiosAtPosition hit-tests against them. Hover runs that
 * test through the model's UI scheduler with a 200 delay, while a selection toggle applies it at
 * once.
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

public class SInspectorRadioHoverHelper {

    
    /**
     * Id under which the hover task is scheduled and cancelled.
     */
    private static final String TASK_ID = "SInspectorRadioHoverHelper.Hover"; //$NON-NLS-1$
    
    
    private final SInspectorModel model;
    private final FrequencyBand band;
    /**
     * A radio can own several shapes, and a hit on any of them selects that radio.
     */
    private final Map<SInspectorRadio, List<StyledShape>> radioSignalShapes = new HashMap<>();
    
    
    public SInspectorRadioHoverHelper( SInspectorModel model, FrequencyBand band ) {
        this.model = model;
        this.band = band;
    }


    public void handleMouseHoverHighlight( double x, double y ) {
        final Set<SInspectorRadio> highlightedProperty = model.highlightedRadiosProperty(band);
        
        // A NaN coordinate counts as no position: the highlight is cleared at once and any pending
        // hover task is cancelled.
        if( Double.isNaN(x) || Double.isNaN(y) ) {
            highlightedProperty.clear();
            model.getUiScheduler().cancel(TASK_ID);
            return;
        }
        model.getUiScheduler().schedule(TASK_ID, () -> {
            final Set<SInspectorRadio> radiosAtPosition = findRadiosAtPosition(x, y);
            // The counter is raised around the set edits and lowered in finally, so an exception
            // cannot leave it raised.
            model.suspendUpdatesCtr().set(model.suspendUpdatesCtr().get() + 1);
            try {
                // Retain the already highlighted ones that are still at the position
                highlightedProperty.retainAll(radiosAtPosition);
                
                // And add the ones just found
                highlightedProperty.addAll(radiosAtPosition);
            }
            finally {
                model.suspendUpdatesCtr().set(model.suspendUpdatesCtr().get() - 1);                
            }
        }, 200);
    }


    public void handleToggleSelection( double x, double y, boolean toggleRadio ) {
        final Set<SInspectorRadio> radiosAtPosition = findRadiosAtPosition(x, y);
        final Set<SInspectorRadio> selectedProperty = model.selectedRadiosProperty(band);
        // Example: radios A and B are hit. If the selection is exactly {A,B}, it is cleared. From
        // {A,C} without toggle, C is dropped and B is added, giving {A,B}. With toggle it gives
        // {A,B,C}.
        if( selectedProperty.size() == radiosAtPosition.size() && selectedProperty.containsAll(radiosAtPosition) ) {
            // The shapes that correspond to the event location are already selected all, so
            // the event is to unselect all.
            selectedProperty.clear();
        }
        else {
            if( !toggleRadio ) {
                // Retain the currently selected ones that are for sure also among
                // those found for the mouse position.
                selectedProperty.retainAll(radiosAtPosition);
            }
            selectedProperty.addAll(radiosAtPosition);
        }
    }
    
    
    public Set<SInspectorRadio> findRadiosAtPosition( double x, double y ) {
        final Set<SInspectorRadio> found = new HashSet<>();
        for( SInspectorRadio radio : radioSignalShapes.keySet() ) {
            for( StyledShape shape : radioSignalShapes.get(radio) ) {
                double distance = shape.shortestDistanceTo(x, y);
                // A shape counts as hit within a distance of 4 of the point, and the set keeps
                // each radio once however many of its shapes are hit.
                if( distance < 4 ) {
                    found.add(radio);
                }
            }
        }
        return found;
    }


    public void clearRadioShapes() {
        radioSignalShapes.clear();
    }


    public void addRadioShape( SInspectorRadio radio, StyledShape shape ) {
        // The shape list for a radio is created on its first shape.
        List<StyledShape> list = radioSignalShapes.get(radio);
        if( list == null ) {
            list = new ArrayList<>();
            radioSignalShapes.put(radio, list);
        }
        list.add(shape);
    }

    
}
