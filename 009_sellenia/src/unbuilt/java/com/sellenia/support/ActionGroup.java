/*
 * Sorts UI action classes into named groups, covering access point selection and editing, radio
 * and grouping operations, zoom, map expansion, file import and export, survey statistics, undo
 * and redo, and miscellaneous view, report and storage actions. Each constant owns its own
 * insertion-ordered set of Class objects, not action instances. The static initializer fills those
 * sets once, when the enum is first loaded. After that, callers read a group through
 * getActionClasses, and anything that needs live actions must create them from these types.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.ui.ShowScannersConfigurationViewAction;
import com.sellenia.sitesurvey.ui.accesspoint.ClearSelectedMeasuredAccessPointsLocationAction;
import com.sellenia.sitesurvey.ui.accesspoint.ColorSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.CombineApmsIntoSingleRadioAction;
import com.sellenia.sitesurvey.ui.accesspoint.CombineMeasuredRadiosIntoSingleAccessPointAction;
import com.sellenia.sitesurvey.ui.accesspoint.DeleteSelectedSimulatedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.EditAccessPointAction;
import com.sellenia.sitesurvey.ui.accesspoint.EditAccessPointNotesAction;
import com.sellenia.sitesurvey.ui.accesspoint.EditMultipleAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.FreezeSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.HideSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.LinkAntennasAction;
import com.sellenia.sitesurvey.ui.accesspoint.MultiAccessPointAddNoteAction;
import com.sellenia.sitesurvey.ui.accesspoint.RenameToDefaultSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.SelectAllMatchingAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.SelectNone_AccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.SelectedAccessPointsAutomaticPlacementAction;
import com.sellenia.sitesurvey.ui.accesspoint.SeparateRadioAccessPointAction;
import com.sellenia.sitesurvey.ui.accesspoint.SeparateRadioApmsAction;
import com.sellenia.sitesurvey.ui.accesspoint.ShowGroupingDetailsAction;
import com.sellenia.sitesurvey.ui.accesspoint.TagSelectedApsAction;
import com.sellenia.sitesurvey.ui.accesspoint.UnFreezeSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.UnhideSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.accesspoint.action.DisableSelectedRadiosAction;
import com.sellenia.sitesurvey.ui.accesspoint.action.EnableSelectedRadiosAction;
import com.sellenia.sitesurvey.ui.clipboard.CopySelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.clipboard.CutSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.edit.RedoAction;
import com.sellenia.sitesurvey.ui.edit.UndoAction;
import com.sellenia.sitesurvey.ui.heatmap.legend.HideLegendViewAction;
import com.sellenia.sitesurvey.ui.project.CloudLogOutAction;
import com.sellenia.sitesurvey.ui.project.CloudStorageAction;
import com.sellenia.sitesurvey.ui.project.FileExportImageAction;
import com.sellenia.sitesurvey.ui.project.ReportAction;
import com.sellenia.sitesurvey.ui.project.SidekickStorageAction;
import com.sellenia.sitesurvey.ui.project.TemplateCopyFullTagAction;
import com.sellenia.sitesurvey.ui.project.TemplateCopyTagAction;
import com.sellenia.sitesurvey.ui.project.TemplateReportAction;
import com.sellenia.sitesurvey.ui.project.export.wcs.FileExportWcsCalibrationAction;
import com.sellenia.sitesurvey.ui.project.export.wcs.FileExportWcsStructureAction;
import com.sellenia.sitesurvey.ui.project.wcsimport.CiscoWcsMapImportAction;
import com.sellenia.sitesurvey.ui.survey.statistics.SurveysStatisticsAction;
import com.sellenia.sitesurvey.ui.view.ExpandMapAction;
import com.sellenia.sitesurvey.ui.view.ToggleToolTipAction;
import com.sellenia.sitesurvey.ui.view.ViewResetGlobalViewSettingsAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomInAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomOutAction;
import com.sellenia.sitesurvey.ui.view.ViewZoomToFitAction;

import java.util.LinkedHashSet;
import java.util.Set;

import org.controlsfx.control.action.Action;

public enum ActionGroup {

    /**
     * Enum values() and ordinal() follow this declaration order, so reordering constants changes
     * the order in which code iterating over all groups sees them.
     */
    SELECTION_AP_OPTIONS, MULTIPLE_AP_OPTIONS, SINGLE_AP_OPTIONS, SHARED_AP_OPTIONS, SIMULATED_AP_OPTIONS, SIMULATED_AP_RADIOS_OPTIONS, MEASURED_AP_OPTIONS,
    GROUPING_OPTIONS, ZOOM_OPTIONS, EXPAND_MAP_OPTIONS, FILE_OPTIONS, SURVEY_STATISTICS_OPTIONS, UNDO_REDO_OPTIONS, MISC_OPTIONS;


    /**
     * Each constant gets its own LinkedHashSet when it is constructed. Iteration follows the order
     * in which addActionClass was called, and adding a class that is already present leaves its
     * first position unchanged and adds no duplicate.
     */
    private final Set<Class<? extends Action>> actionClasses = new LinkedHashSet<>();

    /**
     * Private, so only code inside this enum, in practice the static block below, can put classes
     * into a group.
     */
    private void addActionClass(Class<? extends Action> actionClass) {
        actionClasses.add(actionClass);
    }

    /**
     * Returns the live set rather than a copy or an unmodifiable view. Enum constants are single
     * instances, so a caller that adds or removes classes changes that group for every other user
     * in the JVM.
     */
    public Set<Class<? extends Action>> getActionClasses() {
        return actionClasses;
    }

    static {
        // Runs once, after all fourteen constants and their empty sets exist, so every call here
        // has a set to write to. Within each group, the order of these lines is the order
        // getActionClasses yields. All fourteen groups get at least one class, and no class is
        // registered in two groups, though nothing stops that because each set is separate.
        SELECTION_AP_OPTIONS.addActionClass(SelectAllMatchingAccessPointsAction.class);
        SELECTION_AP_OPTIONS.addActionClass(SelectNone_AccessPointsAction.class);

        MULTIPLE_AP_OPTIONS.addActionClass(EditMultipleAccessPointsAction.class);
        MULTIPLE_AP_OPTIONS.addActionClass(MultiAccessPointAddNoteAction.class);

        SINGLE_AP_OPTIONS.addActionClass(EditAccessPointAction.class);
        SINGLE_AP_OPTIONS.addActionClass(EditAccessPointNotesAction.class);

        SHARED_AP_OPTIONS.addActionClass(TagSelectedApsAction.class);
        SHARED_AP_OPTIONS.addActionClass(ColorSelectedAccessPointsAction.class);
        SHARED_AP_OPTIONS.addActionClass(HideSelectedAccessPointsAction.class);
        SHARED_AP_OPTIONS.addActionClass(UnhideSelectedAccessPointsAction.class);

        // Copy comes before cut, and cut before delete, in this group's iteration.
        SIMULATED_AP_OPTIONS.addActionClass(CopySelectedAccessPointsAction.class);
        SIMULATED_AP_OPTIONS.addActionClass(CutSelectedAccessPointsAction.class);
        SIMULATED_AP_OPTIONS.addActionClass(DeleteSelectedSimulatedAccessPointsAction.class);

        SIMULATED_AP_RADIOS_OPTIONS.addActionClass(EnableSelectedRadiosAction.class);
        SIMULATED_AP_RADIOS_OPTIONS.addActionClass(DisableSelectedRadiosAction.class);
        SIMULATED_AP_RADIOS_OPTIONS.addActionClass(LinkAntennasAction.class);

        // With five classes, this and GROUPING_OPTIONS are the largest groups after MISC_OPTIONS.
        MEASURED_AP_OPTIONS.addActionClass(FreezeSelectedAccessPointsAction.class);
        MEASURED_AP_OPTIONS.addActionClass(UnFreezeSelectedAccessPointsAction.class);
        MEASURED_AP_OPTIONS.addActionClass(RenameToDefaultSelectedAccessPointsAction.class);
        MEASURED_AP_OPTIONS.addActionClass(SelectedAccessPointsAutomaticPlacementAction.class);
        MEASURED_AP_OPTIONS.addActionClass(ClearSelectedMeasuredAccessPointsLocationAction.class);

        GROUPING_OPTIONS.addActionClass(ShowGroupingDetailsAction.class);
        GROUPING_OPTIONS.addActionClass(CombineMeasuredRadiosIntoSingleAccessPointAction.class);
        GROUPING_OPTIONS.addActionClass(SeparateRadioAccessPointAction.class);
        GROUPING_OPTIONS.addActionClass(CombineApmsIntoSingleRadioAction.class);
        GROUPING_OPTIONS.addActionClass(SeparateRadioApmsAction.class);

        ZOOM_OPTIONS.addActionClass(ViewZoomInAction.class);
        ZOOM_OPTIONS.addActionClass(ViewZoomOutAction.class);
        ZOOM_OPTIONS.addActionClass(ViewZoomToFitAction.class);

        // EXPAND_MAP_OPTIONS and SURVEY_STATISTICS_OPTIONS each hold exactly one class.
        EXPAND_MAP_OPTIONS.addActionClass(ExpandMapAction.class);

        // The map import action is registered before the three export actions, so it comes first
        // when the group is iterated.
        FILE_OPTIONS.addActionClass(CiscoWcsMapImportAction.class);
        FILE_OPTIONS.addActionClass(FileExportImageAction.class);
        FILE_OPTIONS.addActionClass(FileExportWcsStructureAction.class);
        FILE_OPTIONS.addActionClass(FileExportWcsCalibrationAction.class);

        SURVEY_STATISTICS_OPTIONS.addActionClass(SurveysStatisticsAction.class);

        // Undo is added before redo, so that is the order callers receive.
        UNDO_REDO_OPTIONS.addActionClass(UndoAction.class);
        UNDO_REDO_OPTIONS.addActionClass(RedoAction.class);

        // The catch-all group holds eleven classes: legend and tooltip toggles, scanner
        // configuration, resetting global view settings, reports and template tag copying, then
        // the sidekick and cloud storage actions and cloud logout, in that order.
        MISC_OPTIONS.addActionClass(HideLegendViewAction.class);
        MISC_OPTIONS.addActionClass(ToggleToolTipAction.class);
        MISC_OPTIONS.addActionClass(ShowScannersConfigurationViewAction.class);
        MISC_OPTIONS.addActionClass(ViewResetGlobalViewSettingsAction.class);
        MISC_OPTIONS.addActionClass(ReportAction.class);
        MISC_OPTIONS.addActionClass(TemplateReportAction.class);
        MISC_OPTIONS.addActionClass(TemplateCopyTagAction.class);
        MISC_OPTIONS.addActionClass(TemplateCopyFullTagAction.class);
        MISC_OPTIONS.addActionClass(SidekickStorageAction.class);
        MISC_OPTIONS.addActionClass(CloudStorageAction.class);
        MISC_OPTIONS.addActionClass(CloudLogOutAction.class);
    }
}
