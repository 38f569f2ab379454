package com.sellenia.sitesurvey.ui.accesspoint;

import com.domainlanguage.time.TimeSource;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.image.ThumbnailService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.accesspoint.action.DisableSelectedRadiosAction;
import com.sellenia.sitesurvey.ui.accesspoint.action.EnableSelectedRadiosAction;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.KotlinGroupingAction;
import com.sellenia.sitesurvey.ui.accesspoint.list.ElementGroupListView;
import com.sellenia.sitesurvey.ui.accesspoint.list.ElementSelection;
import com.sellenia.sitesurvey.ui.clipboard.CopySelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.clipboard.CutSelectedAccessPointsAction;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.model.entity.atomicOperation.AtomicAwareRunnable;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.ApplicationLockedState;
import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.controlsfx.control.action.Action;

/**
 * Builds the access point panel: a toolbar holding the filter field and action menu, above a list
 * of access points grouped by map.
 */
public class
AccessPointView {

    /**
     * The list's width follows the parent's width through parentWidth, which stays 0 until the
     * returned node is attached.
     */
    public static Node
    createAccessPointView(
            ThumbnailService thumbnailService,
            WindowContext windowContext,
            AccessPointService apRepository,
            CommandHistory commandExecutor,
            AccessPointPositionEstimator positionEstimator,
            LengthUnitSetting lengthUnitSelection,
            PowerUnitSetting txPowerUnitSelection,
            TimeSource timeSource,
            MapRepository mapRepository,
            MapCoordinateModel mapCoordinates,
            RegulatoryDomainSelection wlanSettings,
            SiteSurveyDomain siteSurvey,
            RecentlyUsedElementsList<FileEntry> recentlyUsedLogFiles,
            ProjectService projectService,
            SystemSettings systemSettings,
            VisualizationControl visualizationControl,
            ApplicationLockedState applicationLockedState) {
        AccessPointBoxFactory factory = new AccessPointBoxFactory(
                thumbnailService,
                commandExecutor,
                apRepository,
                windowContext,
                lengthUnitSelection,
                txPowerUnitSelection,
                wlanSettings,
                siteSurvey.getAntennaTypeRepository(),
                recentlyUsedLogFiles,
                projectService,
                mapCoordinates,
                systemSettings,
                visualizationControl);

        // Bound to the parent's width once the view is attached
        DoubleProperty parentWidth = new SimpleDoubleProperty();
        // The list view is created before the toolbar because the filter controller and the
        // mouse-release handler both need it.
        ElementGroupListView<?, ?> listView = createAccessPointsListView(
                apRepository,
                mapRepository,
                mapCoordinates.getActiveMapSelection(),
                lengthUnitSelection,
                txPowerUnitSelection,
                factory,
                parentWidth);
        VBox vbox = new VBox();
        // Any mouse release that bubbles up to the panel without being consumed by a child clears
        // the list selection.
        vbox.setOnMouseReleased(e -> listView.deselectAll());
        // 10 px above the toolbar and 1 px on the left; no right or bottom padding.
        vbox.setPadding(new Insets(10, 0, 0, 1));
        // Added first so the toolbar sits above the list in the VBox.
        vbox.getChildren().add(createAccessPointToolBar(listView, apRepository, commandExecutor, timeSource,
                positionEstimator, lengthUnitSelection, txPowerUnitSelection, windowContext, wlanSettings,
                siteSurvey, visualizationControl, systemSettings, applicationLockedState));
        vbox.getChildren().add(listView.getNode());
        // Runs on every attach, detach and reparent. Unbinding first releases the old parent;
        // after a detach the width keeps its last value instead of dropping to 0.
        vbox.parentProperty().addListener((observable, oldValue, newValue) -> {
            // The panel must be placed directly inside a Region, or this cast throws
            // ClassCastException when it is attached.
            Region parent = (Region) newValue; // lets hope this is correct cast
            parentWidth.unbind();
            if (parent != null) {
                parentWidth.bind(parent.widthProperty());
            }
        });
        return vbox;
    }


    /**
     * Each change to the list's elements requests a new statistics figure for the filter field.
     * The reset runs 200 ms later on the AWT scheduler, not the JavaFX thread.
     */
    private static void
    refreshFilterComponentWhenListChanges(ElementGroupListView<?, ?> listView, AccessPointFilterFieldController filterFieldController) {
        listView.addElementChangeUpdateListener(new UpdateListener() {
            // Schedules a statistics refresh 200 ms after the list changes
            AtomicAwareRunnable awaitUpdateStatistics = new AtomicAwareRunnable(new Runnable() {
                @Override
                public void run() {
                        // The string only labels the scheduled task; the delay is in milliseconds.
                        DefaultUiScheduler.getAwtInstance().schedule("update AP map statistics field",
                                () -> filterFieldController.resetFilteredStatistics(), 200);
                };
            });

            @Override
            public void
            stateUpdated() {
                awaitUpdateStatistics.run();
            }});
    }

    /**
     * Builds the filter field together with its action menu. The actions are passed to the filter
     * controller in the order they are added here.
     */
    private static Node
    createAccessPointToolBar(
            ElementGroupListView<?, ?> listView,
            AccessPointService accessPointService,
            CommandHistory commandHistory,
            TimeSource timeSource,
            AccessPointPositionEstimator estimator,
            LengthUnitSetting lengthUnitSelection,
            PowerUnitSetting txPowerUnitSelection,
            WindowContext windowContext,
            RegulatoryDomainSelection wlanSettings,
            SiteSurveyDomain siteSurvey,
            VisualizationControl visualizationControl,
            SystemSettings systemSettings,
            ApplicationLockedState applicationLockedState) {
        List<Action> actionsForMenu = new ArrayList<>();
        actionsForMenu.add(new SelectAllMatchingAccessPointsAction(accessPointService));
        actionsForMenu.add(new SelectNone_AccessPointsAction(accessPointService));
        actionsForMenu.add(new SelectAsMyAction(accessPointService, commandHistory));
        actionsForMenu.add(new DeSelectAsMyAction(accessPointService, commandHistory));
        actionsForMenu.add(new EditMultipleAccessPointsAction(accessPointService, windowContext, commandHistory,
                lengthUnitSelection, txPowerUnitSelection,
                wlanSettings,
                siteSurvey.getAntennaTypeRepository(), systemSettings));
        actionsForMenu.add(new DeleteSelectedSimulatedAccessPointsAction(accessPointService, commandHistory));
        actionsForMenu.add(new EnableSelectedRadiosAction(accessPointService, commandHistory));
        actionsForMenu.add(new DisableSelectedRadiosAction(accessPointService, commandHistory));
        // This action takes the selected-radio group directly rather than the service.
        actionsForMenu.add(new LinkAntennasAction(accessPointService.getSelectedRadios(), commandHistory, true));
        actionsForMenu.add(new CopySelectedAccessPointsAction(accessPointService));
        actionsForMenu.add(new CutSelectedAccessPointsAction(accessPointService, siteSurvey, commandHistory));
        actionsForMenu.add(new FreezeSelectedAccessPointsAction(accessPointService, timeSource));
        actionsForMenu.add(new CombineMeasuredRadiosIntoSingleAccessPointAction(accessPointService,
                commandHistory));
        actionsForMenu.add(new SeparateDualRadioAccessPointAction(accessPointService, commandHistory));
        actionsForMenu
                .add(new SelectedAccessPointsAutomaticPlacementAction(estimator, accessPointService, commandHistory));
        actionsForMenu
                .add(new KotlinGroupingAction(accessPointService, siteSurvey, visualizationControl, windowContext));

        AccessPointFilterFieldController filterFieldController = new AccessPointFilterFieldController(accessPointService,
                actionsForMenu, windowContext, listView, applicationLockedState);
        // Registered after the controller exists, because the list listener calls into it.
        refreshFilterComponentWhenListChanges(listView, filterFieldController);
        return filterFieldController.getNode();
    }

    /**
     * Needed because the list view is built with concrete Map and AccessPoint types but returned
     * with wildcards.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ElementGroupListView<?, ?>
    createAccessPointsListView(
            final AccessPointService accessPointService,
            MapRepository mapRepository,
            ActiveMapSelection activeMapSelection,
            LengthUnitSetting unitSelection,
            PowerUnitSetting txPowerUnitSelection,
            AccessPointBoxFactory boxFactory,
            DoubleProperty parentWidth) {
        // Presents the radio-level selection as a set of access points. Listeners go on the
        // selected-radio group, so any change in radio selection notifies the list.
        ElementSelection<AccessPoint> selection = new ElementSelection<AccessPoint>() {
            @Override
            public void
            addUpdateListener(UpdateListener listener) {
                accessPointService.getSelectedRadios().addUpdateListener(listener);
            }

            @Override
            public Set<AccessPoint>
            selectedElements() {
                return accessPointService.getSelectedRadios().getAccessPoints();
            }
        };
        AccessPointsBoxGroupModelBinding modelBinding = new AccessPointsBoxGroupModelBinding(accessPointService,
                mapRepository, activeMapSelection, unitSelection, txPowerUnitSelection);
        ElementGroupListView<?, ?> listView = new ElementGroupListView<Map, AccessPoint>(
                boxFactory,
                modelBinding.getBoxGroupModel(),
                selection,
                accessPointService,
                parentWidth);
        // No listeners are registered until this call, so model updates start only after the list
        // view is built on the model.
        modelBinding.start();
        return listView;
    }

}
