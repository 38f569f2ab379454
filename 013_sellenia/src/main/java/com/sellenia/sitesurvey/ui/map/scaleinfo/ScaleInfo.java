/*
 * Decides whether the scale hint is shown and what it says, from the map held by the active map
 * selection. A selection equal to the null map asks the user to add a map. A real map whose scale
 * equals the null scale asks the user to set the scale. Otherwise the hint is disabled and its
 * text is null. The add-map listener fires only when no real map is selected.
 */
package com.sellenia.sitesurvey.ui.map.scaleinfo;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.scale.NullScale;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Business logic and view logic for the information the user sees to set the scale or add a new map.
 */
public class ScaleInfo {
    private final ActiveMapSelection activeMapSelection;
    private final ActionListener addMapActionListener;

    /**
     * Passes a listener that does nothing, so with this constructor addMapIfRequired has no
     * effect.
     */
    public ScaleInfo(ActiveMapSelection activeMapSelection) {
        this(activeMapSelection,new NullActionListener());
    }
    
    public ScaleInfo(ActiveMapSelection activeMapSelection, ActionListener addMapActionListener) {
        super();
        this.activeMapSelection = activeMapSelection;
        this.addMapActionListener = addMapActionListener;
    }


    public boolean isEnabled() {
        return isNewMapRequired() || isScaleRequired();
    }

    public String getText() {
        if (isNewMapRequired()) {
            return Messages.getString("ScaleInfo.AddMap");
        }
        if (isScaleRequired()) {
            return Messages.getString("ScaleInfo.SetScale");
        }
        return null;
    }


    /**
     * Both callers run this only after isNewMapRequired returned false, so getScale is asked of a
     * real map and never of the null map.
     */
    private boolean isScaleRequired() {
        Map map = getActiveMap();
        return NullScale.getInstance().equals(map.getScale());
    }

    private Map getActiveMap() {
        return activeMapSelection.getSelectedObject();
    }

    private boolean isNewMapRequired() {
        return NullMap.INSTANCE.equals(getActiveMap());
    }

    public void addMapIfRequired() {
        if (isNewMapRequired()) {
            // The listener receives a null event, so it must not read from its argument.
            addMapActionListener.actionPerformed(null);
        }
    }

    /**
     * Action listener that does nothing.
     */
    public static class NullActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
        }

    }

}
