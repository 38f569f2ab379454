/*
 * Works out whether the map view should show a warning, and which one, from whatever map is
 * currently held by the active map selection. There are two cases: no map at all (the selection
 * holds the NullMap instance), or a map whose scale is the NullScale instance. Every query reads
 * the selection again, so results always reflect the current map and nothing is cached apart from
 * the icon. Pressing the mouse on the warning runs the add-map listener, but only in the no-map
 * case.
 */
package com.sellenia.sitesurvey.ui.map.scaleinfo;

import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.scale.NullScale;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;

public class ScaleInfo {
    
    /**
     * Default listener for the one-argument constructor, so pressing the mouse when no map exists
     * has no effect.
     */
    public static class NullActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // do nothing
        }
        
    }

    private final ActiveMapSelection activeMapSelection;
    private final Icon warningIcon;
    private final ActionListener addMapActionListener;
    
    public ScaleInfo(ActiveMapSelection activeMapSelection) {
        this(activeMapSelection, new NullActionListener());
    }

    public ScaleInfo(ActiveMapSelection activeMapSelection, ActionListener addMapActionListener) {
        this.activeMapSelection = activeMapSelection;
        this.addMapActionListener = addMapActionListener;
        // Loaded once here and reused by every getIcon call.
        warningIcon = IconManager.getIcon("warning_16x16.png");
    }
    
    /**
     * The || short-circuits, so isScaleRequired, and with it getScale, is only reached when a real
     * map is selected and never on the NullMap instance.
     */
    public boolean isEnabled() {
        return isNewMapRequired() || isScaleRequired();
    }

    /**
     * A missing map takes priority over a missing scale. Returns null when neither applies, which
     * is also when isEnabled is false.
     */
    public String getText() {
        if (isNewMapRequired()) {
            return Messages.getString("ScaleInfo.AddMap");            
        } else if (isScaleRequired()) {
            return Messages.getString("ScaleInfo.SetScale");
        } else {
            return null;
        }
    }

    public Icon getIcon() {
        if (isEnabled()) {
            return warningIcon;
        }
        return null;
    }

    /**
     * Callers check isNewMapRequired first, so this only runs for a map that is not the NullMap
     * instance.
     */
    private boolean isScaleRequired() {
        return NullScale.INSTANCE.equals(getActiveMap().getScale());
    }

    private Map getActiveMap() {
        return this.activeMapSelection.getSelectedObject();
    }

    private boolean isNewMapRequired() {
        return NullMap.INSTANCE.equals(getActiveMap());
    }

    /**
     * Builds a new adapter on each call. A missing scale has no click action, and the listener
     * receives a null event.
     */
    public MouseListener getMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (isNewMapRequired()) {
                    addMapActionListener.actionPerformed(null);
                }
            }
        };
    }

}
