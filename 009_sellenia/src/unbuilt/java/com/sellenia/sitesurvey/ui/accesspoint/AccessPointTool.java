/*
 * Concrete access point tool for the map. Its constructor passes every collaborator unchanged to
 * BaseAccessPointTool. It adds the tool's localized name and HTML description, its normal and
 * selected icons, and its locale key. Activating it runs the base activation and then switches
 * Bluetooth mode off.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.ui.graphics.layers.DefaultLayerController;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ReportingHooks;

import javafx.scene.image.ImageView;

public class AccessPointTool extends BaseAccessPointTool {

  private static final String ACCESS_POINT_TOOL_NAME_LOCALE_KEY = "AccessPointTool.Name";

  /**
   * Resolved once, when the class loads, from the locale key above.
   */
  public static final String TOOL_NAME = Messages.getString(ACCESS_POINT_TOOL_NAME_LOCALE_KEY);

  public AccessPointTool(final AccessPointEditor accessPointService,
                         final MapPresentationModel map,
                         final CommandHistory commandExecutor,
                         final PopupMenu popup,
                         final IAccessPointRadioConfigurationController accessPointRadioConfigurationController,
                         final DefaultLayerController layerController,
                         final LayerController toplevelLayerController,
                         final AccessPointToolBehaviour accessPointToolBehaviour,
                         final AccessPointHandleSource accesspointHandleSource,
                         final SnapperController snapperController,
                         final RadioFinder radioFinder,
                         final ReportingHooks analyticsService) {
    super(accessPointService, map, commandExecutor, popup, accessPointRadioConfigurationController, layerController,
          toplevelLayerController, accessPointToolBehaviour, accesspointHandleSource, snapperController, radioFinder,
          analyticsService);
  }

  @Override
  public String getName() {
    return TOOL_NAME;
  }

  @Override
  public String getHTMLDescription() {
    return Messages.getString("AccessPointTool.HtmlDescription");
  }

  @Override
  public ImageView getJavaFXIcon() {
    // Icon for the tool when it is not selected; getJavaFXIconSelected below returns the white
    // variant.
    return ThemeIcon.TOOL_ACCESS_POINT.getToolSizedImageView();
  }

  @Override
  public ImageView getJavaFXIconSelected() {
    return ThemeIcon.TOOL_ACCESS_POINT_WHITE.getToolSizedImageView();
  }
  
  @Override
  public void activate() {
    super.activate();
    // This runs after super.activate(), so every activation ends with the Bluetooth flag cleared.
    setIsBluetoothToolOn(false);
  }

  @Override
  public String getLocaleKeyForToolName() {
    // Returns the untranslated key, whereas getName returns the text looked up from it.
    return ACCESS_POINT_TOOL_NAME_LOCALE_KEY;
  }
}
