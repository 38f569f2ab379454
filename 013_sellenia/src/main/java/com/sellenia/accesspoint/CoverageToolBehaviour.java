/*
 * Extends the access point tool contract with update listener registration and with the colors and
 * JavaFX shapes that draw the coverage fill and outline.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointToolBehaviour;

import java.awt.Color;

import javafx.scene.shape.Shape;

public interface CoverageToolBehaviour
  extends AccessPointToolBehaviour
{
  
  void addUpdateListener(UpdateListener listener);
  
  void removeUpdateListener(UpdateListener listener);

  /** Told when what the coverage is clipped to (maps, client areas) changes. */
  void addClipUpdateListener(UpdateListener listener);

  Color getFillColor(Color baseColor);
  
  Color getStrokeColor(Color baseColor);
  
  Shape getFillShape();
  
  Shape getStrokeShape();
}
