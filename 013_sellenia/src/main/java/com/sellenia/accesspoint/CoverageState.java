/*
 * Holds the neighbour coverage view state and passes enable changes on to a CoverageUpdater
 * renderer. showPrimary or showSecondary stores an access point with its per-radio workspaces and
 * switches the renderer on. clear drops them again, while deactivate resets the renderer without
 * clearing them. Fill and stroke colors are derived from the opacity and cached until setOpacity
 * is called.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.visualization.administration.RadioCoveragePerimeterEstimator.CoverageWorkerWorkspace;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * State and model for the neighbour coverage visualization: activation, the selected
 * access point with its coverage workspaces, the display mode, opacity-derived colors
 * and the enabled flag, which is passed on to the renderer.
 */
class CoverageState {
  
  private static final Logger log = Logger.getLogger(CoverageState.class);
  
  private boolean active = false;
  private AccessPoint accessPoint = null;
  /**
   * Starts as an empty mutable map; after clear it is an immutable empty map, and the show methods
   * store the caller's map itself.
   */
  private Map<SimulatedRadio, CoverageWorkerWorkspace> workspaces = new HashMap<>();
    
  private double lastValue = Double.NaN; // TODO Field unused
  private boolean primaryMode;
  private boolean secondaryMode; // TODO Field unused
  private boolean enabled = false;
  /**
   * The stroke alpha is opacity/100*255, so values above 100 make the Color constructor throw
   * IllegalArgumentException.
   */
  private double opacity = 70;
  
  private Color fillColor = null; // cache
  private Color strokeColor = null; // cache
  
  private CoverageUpdater renderer; // view implementation
  
  public CoverageState(final CoverageUpdater renderer) {
    this.renderer = renderer;
  }
  
  void activate() {
    this.active = true;
  }
  
  void deactivate() {
    this.active = false;
    this.renderer.reset();
  }
  
  boolean getActive() {
    return active;
  }
  
  /**
   * Set the current mode of operation as viewing coverage model for selected access point.
   */
  void showPrimary(final AccessPoint accessPoint, final Map<SimulatedRadio,CoverageWorkerWorkspace> workspaces) {
   
    // Null or empty input is ignored and leaves mode, access point and workspaces unchanged.
    if((accessPoint == null) || (workspaces == null)) {
      return;
    }
    
    if(workspaces.isEmpty()) {
      return;
    }
    
    this.primaryMode = true;
    this.secondaryMode = false;
    
    this.accessPoint = accessPoint;
    this.workspaces = workspaces;
        
    // Enables the renderer directly; the enabled field is not changed here.
    this.renderer.setEnabled(true); 
  }
  
  void showSecondary(final AccessPoint accessPoint, final Map<SimulatedRadio,CoverageWorkerWorkspace> workspaces) {
    
    if((accessPoint == null) || (workspaces == null)) {
      return;
    }
    
    if(workspaces.isEmpty()) {
      return;
    }
    
    this.secondaryMode = true;
    this.primaryMode = false;
    
    this.accessPoint =  accessPoint;
    this.workspaces = workspaces;
    
    this.renderer.setEnabled(true);
  }
  
  void clear() {
    this.primaryMode = false;
    this.secondaryMode = false;
    this.accessPoint = null;
    // clear leaves the renderer's enabled state as it is.
    this.workspaces = Collections.emptyMap();
  }
  
  boolean hasWorkspaces() {
    return !workspaces.isEmpty();
  }
  
  Map<SimulatedRadio,CoverageWorkerWorkspace> getWorkspaces() {
    return workspaces;
  }
  
  AccessPoint getAccessPoint() {
    return this.accessPoint;
  }
  
  boolean isPrimaryMode() {
    return primaryMode;
  }
  
  void setOpacity(double opacity) {
    this.opacity = opacity;
    // Update internal cache
    this.fillColor = null;
    this.strokeColor = null;
  }
  
  /**
   * Get semi-transparent alternative to {@code baseColor}.
   */
  Color getFillColor(Color baseColor) {
    // The first baseColor passed after a setOpacity decides the cached color, and later calls
    // return it whatever baseColor they pass. With opacity 70 the alpha is round(70/150*255) =
    // 119.
    if(this.fillColor == null) {
      this.fillColor = new Color(baseColor.getRed(),baseColor.getGreen(),
          baseColor.getBlue(),(int)Math.round(this.opacity/150.0*255));
    }
    return this.fillColor;
  }
  
  Color getStrokeColor(Color baseColor) {
    if(this.strokeColor  == null) {
      // Same cache rule as the fill; opacity 70 gives alpha round(178.5) = 179.
      this.strokeColor = new Color(baseColor.getRed(),baseColor.getGreen(),
          baseColor.getBlue(),(int)Math.round(this.opacity/100.0*255));
    }
    return this.strokeColor;
  }
  
  boolean isEnabled() {
    return enabled;
  }
  
  public boolean getEnabled() {
    return enabled;
  }
  
  public void setEnabled(boolean forced) {
    this.enabled = forced;
    renderer.setEnabled(forced);
  }
  
}
