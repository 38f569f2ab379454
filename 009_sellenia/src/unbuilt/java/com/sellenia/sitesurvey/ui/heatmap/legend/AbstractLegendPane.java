/*
 * Base for the heatmap legend panes shown in a fixed 320 by 50 area. It takes its collaborators
 * from the application and tracks whether the current heatmap type is a requirement type or a
 * coverage-planning type. A primary click opens the coverage requirement dialog for requirement
 * types and otherwise forwards the click to the heatmap options button. Opening the dialog first
 * blocks visualization updates and reads requirements on the AWT thread, then builds the dialog on
 * the JavaFX thread. Updates are unblocked when the dialog closes. Subclasses supply refresh, the
 * popup options, and optionally the canvas.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.sitesurvey.heatmap.VisualizationState;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementView;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapOptionsPopupController;
import com.sellenia.sitesurvey.ui.levels.LevelsPainter;
import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.CapacityRelatedAreaService;

import java.util.List;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.scene.canvas.Canvas;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public abstract class AbstractLegendPane extends AnchorPane {

    protected final LegendModel model;
    protected final RequirementsService requirementsService;
    protected final ContourVisibilityModel contourModel;
    protected final UpdateSupport legendUpdateSupport;
    protected final BorderPane invoker;
    protected final LevelsPainter painter;

    private final CommandHistory commandExecutor;
    private final VisualizationState visualizationControl;
    private final CapacityRelatedAreaService capacityAreaService;
    /**
     * Chooses the click action in mouseClicked: true opens the requirement dialog.
     */
    private boolean isCoverageRequirementHeatmapType;
    private final HeatmapOptionsPopupController heatmapOptionsPopupController;


    /**
     * Stays null until a subclass calls addCanvas.
     */
    protected Canvas legendCanvas;
    /**
     * Kept in sync with the current heatmap type for subclasses to read.
     */
    protected boolean isCoveragePlanning;

    public AbstractLegendPane(SiteSurveyApplication application, UpdateSupport legendUpdateSupport,
            BorderPane invoker, HeatmapOptionsPopupController heatmapOptionsPopupController)
    {
        this.model = application.getLegendModel();
        this.visualizationControl = application.getHeatmapSystem().getVisualizationState();
        this.requirementsService = application.getRequirementsService();
        this.capacityAreaService = application.getCapacityRelatedAreaService();
        this.commandExecutor = application.getCommandExecutor();
        this.contourModel = application.getHeatmapSystem().getContourVisibilityModel();
        this.legendUpdateSupport = legendUpdateSupport;
        this.invoker = invoker;
        this.heatmapOptionsPopupController = heatmapOptionsPopupController;
        // The preferred size matches the canvas made by addCanvas, so the canvas fills the pane.
        setPrefSize(320.0, 50.0);
        setOnMouseClicked(event -> mouseClicked(event));
        this.painter = LevelsPainter.INSTANCE;
        // The click behavior follows the heatmap type selected now and each later change. While no
        // type is selected, both flags stay false and clicks go to the options button.
        model.currentHeatmapType().addListener((ChangeListener<HeatmapType>)
                (o, oldValue, newValue) ->
                {
                    isCoverageRequirementHeatmapType = newValue.isRequirementHeatmapType();
                    isCoveragePlanning = newValue.isCoveragePlanning();
                });
        // The listener fires only on later changes, so the flags are set here from the type
        // selected at construction.
        HeatmapType currentType = model.currentHeatmapType().get();
        if (currentType != null) {
            isCoverageRequirementHeatmapType = currentType.isRequirementHeatmapType();
            isCoveragePlanning = currentType.isCoveragePlanning();
        }
    }

    /**
     * Subclasses call this to add a canvas of the same 320 by 50 size as the pane.
     */
    protected void addCanvas()
    {
        this.legendCanvas = new Canvas(320.0, 50.0);
        getChildren().add(legendCanvas);
    }

    /**
     * Only the primary button acts, and other buttons are ignored. Refiring the same event lets
     * the options button handle the click as if it were pressed.
     */
    protected void mouseClicked(MouseEvent event)
    {
        if (MouseButton.PRIMARY.equals(event.getButton())) {
            if (isCoverageRequirementHeatmapType) {
                openCoverageRequirementDialog();
            } else {
                heatmapOptionsPopupController.getOptionsButton().fireEvent(event);
            }
        }
    }

    private void openCoverageRequirementDialog()
    {
        // Blocking and reading run on the AWT thread. The active requirement and the list are read
        // there and captured for the JavaFX step.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            // Updates stay blocked until the close listener below re-enables them.
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            Requirement activeRequirement = requirementsService.getActiveRequirement();
            List<Requirement> requirements = requirementsService.listRequirements();
            JavaFXUtil.runLaterInJfxThread(
                    () -> {
                        WindowContext windowContext = WindowContext.getWindowParentForNode(this);
                        // This local model feeds the dialog and hides the legend model field
                        // inside the lambda.
                        CoverageRequirementModel model = new CoverageRequirementModel(
                                capacityAreaService,
                                requirementsService,
                                Optional.empty(),
                                activeRequirement,
                                FXCollections.observableArrayList(requirements)
                        );
                            new CoverageRequirementView(windowContext,
                                    model,
                                    createDialogClosedListener(),
                                    Optional.of(contourModel),
                                    Optional.empty(),
                                    commandExecutor
                            ).setVisible(true);
                    }
            );
        });
    }

    private Optional<UpdateListener> createDialogClosedListener()
    {
        // On close, updates are re-enabled on the AWT thread, the same thread that blocked them.
        return Optional.of(() -> {
            SwingUtilitiesSellenia.runInAwtThread(() ->
                    visualizationControl.setShouldBlockVisualizationUpdates(false)
            );
        });
    }

    /**
     * Subclasses add their own entries to the visualization options view.
     */
    protected abstract void addPopupOptionsToView(VisualizationOptionsView visualizationOptions);

    /**
     * Subclasses redraw or re-notify when legend state changes.
     */
    public abstract void refresh();
}
