/*
 * Menu action that starts the Cisco WCS floor import. The constructor wires a single
 * ImportController to a login view, a listing view, a queueing scraper and the JavaFX invoke-later
 * executor. Each trigger either warns that the licensed feature is off or calls start on that same
 * controller.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.Feature;
import com.sellenia.sitesurvey.project.wcs.CiscoWcsDataService;
import com.sellenia.sitesurvey.project.wcsimport.QueueingAsyncScraper;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.FloorManager;
import com.sellenia.support.MapService;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class CiscoWcsMapImportAction extends DisableableAction {

  private final ImportController controller;

  public CiscoWcsMapImportAction(
      WindowContext windowContext,
      MapService mapService,
      FloorManager floorManager,
      CommandHistory history,
      CiscoWcsDataService dataService,
      DisableableActionHelper helper,
      ReportingHooks reportingHooks) {
    // The label comes from the message bundle, and the helper supplies the condition under which
    // the action is disabled.
    super(
        Messages.getString("CiscoWcsMapImportAction.MenuItemText"),
        helper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrLandingScreenActive());
    // A single executor instance is given to both the scraper and the controller, so the callbacks
    // of both go through the JavaFX invoke-later executor.
    Executor executor = JavaFXUtil.getJavaFxInvokeLaterExecutor();
    controller =
        new ImportController(
            new DefaultLoginView(windowContext),
            new DefaultListingView(windowContext),
            mapService,
            floorManager,
            new QueueingAsyncScraper(executor),
            executor,
            history,
            dataService,
            reportingHooks);
  }

  private void doAction() {
    final FeatureManager featureManager = FeatureManager.getInstance();
    // The license check runs on every trigger rather than once in the constructor, so a change in
    // the feature state applies on the next click.
    if (featureManager.isDisabled(Feature.CISCO_EXPORT_IMPORT)) {
      featureManager.warnFeatureDisabled(Feature.CISCO_EXPORT_IMPORT);
    } else {
      controller.start();
    }
  }

  @Override
  public Consumer<ActionEvent> eventHandler() {
    return actionEvent -> doAction();
  }

}
