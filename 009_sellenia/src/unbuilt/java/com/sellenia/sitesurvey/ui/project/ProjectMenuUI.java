/*
 * Builds the localized project menu from ControlsFX Actions in separator-divided groups: coverage
 * requirements, device profiles, usage profiles and network capacity settings; then grouping
 * options; then survey statistics; then project notes. All actions except the device profile
 * dialog are created once in the constructor from the services passed in, and each created action
 * receives either the shared DisableableActionHelper or its application-locked property. The
 * coverage, grouping and notes actions also receive the command history. Icons are stripped from
 * every item after the menu is filled, and getMenu always returns this same Menu.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.GroupingOptionsAction;
import com.sellenia.sitesurvey.ui.capacity.network.EditNetworkCapacityConfigurationAction;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.DeviceProfileDialogAction;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.UsageProfileDialogAction;
import com.sellenia.sitesurvey.ui.note.EditNotesAction;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.requirements.CoverageRequirementDialogAction;
import com.sellenia.sitesurvey.ui.survey.statistics.SurveysStatistics;
import com.sellenia.sitesurvey.ui.survey.statistics.SurveysStatisticsAction;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.MenuUI;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CapacityRequirementService;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.ReportingHooks;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;

public class ProjectMenuUI implements MenuUI {

    /**
     * Created during field initialisation, so it exists before the constructor adds items.
     */
    private final Menu menu = new Menu(Messages.getString("SiteSurveyUI.ProjectMenuName"));

    public ProjectMenuUI(
            WindowContext mainWindow,
            CapacityRelatedAreaService capacityRelatedAreaService,
            CapacityRequirementService capacityRequirementService,
            RequirementsService requirementsService,
            ReportingHooks reportingHooks,
            CapacitySettingsManager capacitySettings,
            AccessPointEditor accessPointEditor,
            ProjectService service,
            HeatmapSystem heatmapSystem,
            DisableableActionHelper helper,
            UserSettings userSettings,
            SiteSurveyDomain domain,
            ActiveMapSelection activeMapSelection,
            NoteImageHandler imageHandler,
            CommandHistory history,
            SurveysStatistics statistics,
            DeviceProfileDialogAction deviceProfileDialogAction) {

        // The coverage, usage profile and network capacity dialogs are all given the heatmap
        // system's visualization state and the reporting hooks.
        Action coverageRequirementAction = new CoverageRequirementDialogAction(mainWindow,
                capacityRelatedAreaService, requirementsService,
                heatmapSystem.getVisualizationState(), reportingHooks, history
                , helper);
        menu.getItems().add(ActionUtils.createMenuItem(coverageRequirementAction));

        // Unlike the other entries, this action arrives already built, so its dependencies are set
        // up by the caller.
        menu.getItems().add(ActionUtils.createMenuItem(deviceProfileDialogAction));

        Action usageProfileDialogAction = new UsageProfileDialogAction(mainWindow, capacityRelatedAreaService,
                heatmapSystem.getVisualizationState(),
                reportingHooks, helper);
        menu.getItems().add(ActionUtils.createMenuItem(usageProfileDialogAction));


        // This is the only action here that also receives the user settings.
        Action editNetworkCapacityConfigurationAction = new
                EditNetworkCapacityConfigurationAction(capacitySettings,
                mainWindow, heatmapSystem.getVisualizationState(), reportingHooks
                , helper
                , userSettings);
        menu.getItems().add(ActionUtils.createMenuItem
                (editNetworkCapacityConfigurationAction));

        menu.getItems().add(new SeparatorMenuItem());

        Action groupingOptionsAction = new GroupingOptionsAction(mainWindow
                , accessPointEditor,
                reportingHooks, history, helper);

        menu.getItems().add(ActionUtils.createMenuItem(groupingOptionsAction));

        menu.getItems().add(new SeparatorMenuItem());
        
        // Gets the statistics source together with the domain and the active map selection.
        Action statisticsAction = new SurveysStatisticsAction(statistics, domain, activeMapSelection, helper);
        MenuItem item = ActionUtils.createMenuItem(statisticsAction);
        menu.getItems().add(item);

        menu.getItems().add(new SeparatorMenuItem());

        // The notes supplier is called lazily and reads the notes through the domain's current
        // project information each time. This lets it follow whichever project is loaded rather
        // than the one open when the menu was built. It receives only the helper's
        // application-locked property, not the helper itself.
        Action editNotesAction = new EditNotesAction(Messages.getString(
                "EditProjectNotesView.Title"), history, () -> domain.getProjectInformationController()
            .getCurrentProjectInformation()
            .getProjectNotes(), imageHandler, service, helper.applicationLockedProperty());
        menu.getItems().add(ActionUtils.createMenuItem(editNotesAction));


        // Runs last so it covers every item added above; any item added after this call would keep
        // its icon.
        UIUtil.removeMenuItemIcons(menu);
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

}
