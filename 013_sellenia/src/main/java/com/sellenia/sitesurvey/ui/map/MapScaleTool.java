/*
 * Measuring tool for setting a map's scale. A left-button press starts the ScaleMeter at the
 * pressed map position, and drags and the release pull its end point. Each release also increments
 * a usage count under the tool's name. Deactivation clears the meter and, when analytics supports
 * the task and counts exist, reports the stopwatch time and counts before the base class
 * deactivates.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.NullLayerController;
import com.sellenia.ui.tool.BaseTool;

import javafx.scene.image.ImageView;

public class MapScaleTool extends BaseTool {

  /**
   * Public so other code can load the same toolbar icon by name.
   */
  public static final String ICON_NAME = "icon-scale.png";
  
  private static final String SCALE_TOOL_CURSOR = "cursor_scale";
  
  private final ScaleMeter meter;
  
  private MapPresentationModel mapPresentationModel;
  
  
  public MapScaleTool(
      ScaleMeter scaleMeter, 
      MapPresentationModel repModel,
      AnalyticsHandler analyticsService) {
    
    super(NullLayerController.INSTANCE, analyticsService);
    this.meter = scaleMeter;
    mapPresentationModel = repModel;
    setCursor(IconManager.getIconAsJfxCursor(SCALE_TOOL_CURSOR));
  }
  
  @Override
  public String getName() {
    return Messages.getString("MapScaleTool.Name"); //$NON-NLS-1$
  }
  
  @Override
  public String getHTMLDescription() {
    return Messages.getString("MapScaleTool.Description"); //$NON-NLS-1$
  }
  
  @Override
  public ImageView getJavaFXIcon() {
    return IconManager.getIconImageViewForToolBar(ICON_NAME);
  }
  
  @Override
  public void deactivate() {
    // Clearing first means a half-drawn measurement is not left on the meter once the tool is
    // switched away.
    meter.clear();
    // track tool usage time
    if (analyticsService.isSupported(taskId)
      && totalByType != null && !totalByType.isEmpty()) {
      // Reports the tool name, the elapsed stopwatch time and the per-type counts;
      // super.deactivate runs only after these values have been read.
      analyticsService.onProjectSaved(getName(), null, null, null, null, Long.valueOf(stopWatch.getTime()), totalByType);
    }
    super.deactivate();
  }

  @Override
  public void mousePressed(MouseEvent e) {
    super.mousePressed(e);
    if (e.isLeftMouseButton()) {
      // The screen point is converted through the presentation model, so the meter works in map
      // coordinates rather than view pixels.
      meter.startFrom(
          mapPresentationModel
            .createPosition(e.getPoint())
              .getPoint());
    }
  }
  
  @Override
  public void mouseDragged(MouseEvent e) {
    leftMousePullTo(e);
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    // The final pull is applied before counting; the count grows on every release whatever the
    // button, while pulls happen only for the left button.
    leftMousePullTo(e);

    incrementComponentCount(getName());
  }

  private void leftMousePullTo(MouseEvent e) {
    if (e.isLeftMouseButton()) {
      meter.pullTo(
          mapPresentationModel
          .createPosition(e.getPoint())
            .getPoint());
    }
  }

  @Override
  public void refreshCursor() {
    // Reloads the same cursor that the constructor sets.
    setCursor(IconManager.getIconAsJfxCursor(SCALE_TOOL_CURSOR));
  }

}
