/*
 * Declares, on top of the access point tool behaviour, hooks to add and remove change listeners,
 * two colour derivations from a base colour, and access to the rendered JavaFX shape and its
 * samples.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointToolBehaviour;

import java.awt.Color;

import javafx.scene.shape.Shape;

public interface CoverageToolBehaviour extends AccessPointToolBehaviour {

    public void addChangeListener(UpdateListener listener);
    public void removeChangeListener(UpdateListener listener);

    public java.awt.Color tintFor(java.awt.Color color);
    public java.awt.Color fillFor(java.awt.Color color);
    public RenderedShapes getRendered();
    public Shape getShape();
}
