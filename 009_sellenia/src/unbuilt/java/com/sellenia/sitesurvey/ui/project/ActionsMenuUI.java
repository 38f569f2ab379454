/*
 * Builds the Actions menu once, in the constructor, and hands that same Menu out through getMenu.
 * Each entry wraps a controlsfx Action through ActionUtils, and the services passed in are only
 * forwarded to those actions. From top to bottom the menu holds access point planning, channel
 * planning, an optional assisted-planning check item, the network simulator, a separator, and two
 * submenus for placing and clearing access point locations. It ends with a separator, wall
 * attenuation calibration, another separator and wall detection. The simulator's visibility
 * follows the beta-features user setting, both at build time and on each later update of that
 * selection.
 */
package com.sellenia.sitesurvey.ui.project;

import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.survey.SurveyGroupRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointsAutomaticPlacementAction;
import com.sellenia.sitesurvey.ui.accesspoint.ClearAccessPointLocationsAction;
import com.sellenia.sitesurvey.ui.accesspoint.NetworkSimulatorAction;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.planning.AutoPlanningController;
import com.sellenia.sitesurvey.ui.planning.AutomaticAccessPointPlanningAction;
import com.sellenia.sitesurvey.ui.planning.PlanningUiController;
import com.sellenia.sitesurvey.ui.planning.assisted.AssistedPlanningController;
import com.sellenia.sitesurvey.ui.planning.assisted.AssistedPlanningTweaks;
import com.sellenia.sitesurvey.ui.planning.assisted.EnableAssistedPlanningAction;
import com.sellenia.sitesurvey.ui.planning.channel.AutomaticChannelPlanningAction;
import com.sellenia.sitesurvey.ui.planning.channel.ChannelPlanningController;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.sitesurvey.ui.wall.CalibrateWallAttenuationAction;
import com.sellenia.sitesurvey.ui.wall.DetectWallsAction;
import com.sellenia.sitesurvey.ui.wall.EnableBetaFeaturesSelection;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.MeasurementSpecifications;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.FloorManager;
import com.sellenia.support.WallService;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.MenuUI;
import com.sellenia.ui.util.DisableableActionHelper;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

import org.controlsfx.control.action.ActionUtils;

public class ActionsMenuUI implements MenuUI {

  /**
   * Built in the constructor and never replaced, so every getMenu call sees the same items and
   * listeners.
   */
  private final Menu menu;

  public ActionsMenuUI(WindowContext parent, WallService wallService, ReportingHooks reportingHooks,
      AccessPointEditor accessPointEditor, FloorManager floorManager, SurveyRepository surveyRepository,
      SurveyGroupRepository surveyGroupRepository, MeasurementSpecifications measurementSpecifications,
      ProjectService projectService, CloudService cloudService,
      HeatmapSystem heatmapSystem, DisableableActionHelper disableableActionHelper,
      SiteSurveyDomain siteSurveyDomain, UserSettings userSettings, MapCoordinateModel mapCoordinateModel,
      EnableBetaFeaturesSelection enableBetaFeaturesSelection,  AccessPointPositionEstimator accessPointPositionEstimator,
      CommandHistory commandHistory,
      AutoPlanningController autoPlanningController,
      ChannelPlanningController channelPlanningController,
      AssistedPlanningController assistedPlanningController,
      MeasurementSelectionModel measurementSelectionModel,
      LengthUnitSetting lengthUnitSetting,
      EssNotificationService notificationService,
      RegulatoryDomainSelection regulatoryDomainSelection,
      TimeSource timeSource,
      SystemSettings systemSettings,
      PlanningUiController planningUiController) {

    menu = new Menu(Messages.getString("SiteSurveyUI.ActionsMenuName"));

    MenuItem simulatorItem = ActionUtils.createMenuItem(
        new NetworkSimulatorAction(parent, heatmapSystem.getVisualizationState(),
            accessPointEditor, floorManager, surveyRepository, surveyGroupRepository,
            projectService, measurementSpecifications, measurementSelectionModel,
            channelPlanningController, lengthUnitSetting, notificationService, siteSurveyDomain,
            regulatoryDomainSelection, timeSource,heatmapSystem, planningUiController,
            reportingHooks, systemSettings));

    // The simulator is only shown while beta features are enabled
    simulatorItem.setVisible(userSettings.isEnableBetaFeatures());

    menu.getItems().add(ActionUtils.createMenuItem(
        new AutomaticAccessPointPlanningAction(
            autoPlanningController,
            disableableActionHelper)));

    menu.getItems().add(ActionUtils.createMenuItem(
        new AutomaticChannelPlanningAction(
            channelPlanningController,
            disableableActionHelper)));

    // Boolean.getBoolean reads the JVM system property "assisted-planning" and is true only when
    // it equals "true", ignoring case. When set, building the menu also opens the tweaks window as
    // a side effect and adds a check item instead of a plain one.
    if(Boolean.getBoolean("assisted-planning")) {
      AssistedPlanningTweaks.showTweaksWindow();
      menu.getItems().add(ActionUtils.createCheckMenuItem(
          new EnableAssistedPlanningAction("Assisted planning",
              assistedPlanningController,
              disableableActionHelper)));
    }

    menu.getItems().add(simulatorItem);

    // The listener ignores whatever the selection reports and re-reads userSettings. Visibility
    // therefore always matches the stored setting at the moment of the update, just as the initial
    // value did.
    enableBetaFeaturesSelection.addUpdateListener(() -> simulatorItem.setVisible(userSettings.isEnableBetaFeatures()));

    menu.getItems().add(new SeparatorMenuItem());

    // The three placement entries differ only in their filter and label. alwaysMatch lets every
    // access point through, while the editor's measurement filter and its filter holder narrow the
    // set. The clear submenu below repeats the same three filters with the same labels.
    Menu accessPointPlacementMenu = new Menu(Messages.getString("AutomaticAccessPointPlacementAction.Name"));

    accessPointPlacementMenu.getItems().add(
        ActionUtils.createMenuItem(
            new AccessPointsAutomaticPlacementAction(
                accessPointPositionEstimator,
                FixedBooleanSpecification.alwaysMatch(),
                commandHistory,
                disableableActionHelper,
                Messages.getString("AllAccessPoints.Name"))));

    accessPointPlacementMenu.getItems().add(
        ActionUtils.createMenuItem(
            new AccessPointsAutomaticPlacementAction(
                accessPointPositionEstimator,
                accessPointEditor.getMeasurementFilter(),
                commandHistory,
                disableableActionHelper,
                Messages.getString("AllMyNetworks.Name"))));

    accessPointPlacementMenu.getItems().add(
        ActionUtils.createMenuItem(
            new AccessPointsAutomaticPlacementAction(
                accessPointPositionEstimator,
                accessPointEditor.getFilterHolder(),
                commandHistory,
                disableableActionHelper,
                Messages.getString("CurrentNetworkSelection.Name"))));

    // Called only after the three entries are added, so it is given the complete child list of the
    // submenu.
    UIUtil.bindMenuDisabledToChildren(accessPointPlacementMenu);

    menu.getItems().add(accessPointPlacementMenu);

    Menu clearMenu = new Menu(Messages.getString("ClearAccessPointLocationsAction.name"));

    clearMenu.getItems().add(
        ActionUtils.createMenuItem(
            new ClearAccessPointLocationsAction(
                accessPointEditor,
                commandHistory,
                disableableActionHelper,
                FixedBooleanSpecification.alwaysMatch(),
                Messages.getString("AllAccessPoints.Name"))));

    clearMenu.getItems().add(
        ActionUtils.createMenuItem(
            new ClearAccessPointLocationsAction(
                accessPointEditor,
                commandHistory,
                disableableActionHelper,
                accessPointEditor.getMeasurementFilter(),
                Messages.getString("AllMyNetworks.Name"))));

    clearMenu.getItems().add(
        ActionUtils.createMenuItem(
            new ClearAccessPointLocationsAction(
                accessPointEditor,
                commandHistory,
                disableableActionHelper,
                accessPointEditor.getFilterHolder(),
                Messages.getString("CurrentNetworkSelection.Name"))));

    // The clear submenu gets the same treatment once all three of its entries are present.
    UIUtil.bindMenuDisabledToChildren(clearMenu);

    menu.getItems().add(clearMenu);

    menu.getItems().add(new SeparatorMenuItem());

    // Uses the TYPE_BASED calibration type and gives the action the project's binary store taken
    // from projectService.
    menu.getItems().add(
        ActionUtils.createMenuItem(
            new CalibrateWallAttenuationAction(
                commandHistory,
                wallService,
                accessPointEditor,
                reportingHooks,
                siteSurveyDomain,
                projectService.getBinaryStore(),
                mapCoordinateModel,
                parent,
                CalibrateWallAttenuationAction.WallAttenuationCalibrationType.TYPE_BASED)));

    MenuItem detectWallsItem = ActionUtils.createMenuItem(
        new DetectWallsAction(wallService, cloudService, mapCoordinateModel.getMapPresentationModel(), commandHistory,
            heatmapSystem.getVisualizationState(), heatmapSystem, parent, reportingHooks, disableableActionHelper));
    // A fresh separator is needed here because one JavaFX MenuItem instance can sit in only one
    // place in a menu.
    SeparatorMenuItem separatorMenuItem = new SeparatorMenuItem();
    menu.getItems().add(separatorMenuItem);
    menu.getItems().add(detectWallsItem);
    // Runs as the last step, after every item and submenu has been added, so it is applied to the
    // finished menu.
    UIUtil.removeMenuItemIcons(menu);
  }

  @Override
  public Menu getMenu() {
    return menu;
  }

}
