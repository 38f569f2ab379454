/*
 * Provides the base JavaFX legend strip shown with a heatmap: a 480x36 anchor pane holding a white
 * bar and a canvas that subclasses draw on in refresh. A primary click opens the coverage
 * requirement dialog when the selected heatmap type is a requirement heatmap; otherwise it shows
 * the popup menu the subclass builds in createPopup. A listener registered in the constructor
 * keeps the heatmap type flags in step with the legend model's current type. Opening the dialog
 * first moves to the AWT thread to block visualization updates and read requirements, then to the
 * JavaFX thread to show the dialog; closing it unblocks updates on the AWT thread again.
 */
package com.sellenia.sitesurvey.ui.heatmap.legend;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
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
import com.sellenia.sitesurvey.ui.levels.LevelsPainter;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.List;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.scene.canvas.Canvas;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public abstract class AbstractLegendPane extends AnchorPane {

    protected final LegendModel model;
    protected final RequirementsService requirementsService;
    protected final ContourVisibilityModel contourModel;

    protected final UpdateSupport legendUpdateSupport;
    protected final BorderPane invoker;
    protected final LevelsPainter painter;
    protected final Rectangle whiteBackgroundRect;
    /**
     * Shared visualization state; its updates stay blocked while the coverage requirement dialog
     * is open and are released by the dialog's close listener.
     */
    private final VisualizationState visualizationControl;
    private final CapacityRelatedAreaService capacityAreaService;

    protected Canvas legendCanvas;

    protected boolean isCoveragePlanning;
    private boolean isCoverageRequirementHeatmapType;
    /**
     * Wall-clock milliseconds of the last popup close; it starts at 0, so the first click is never
     * suppressed by the 500 ms check in showPopup.
     */
    private long popupLastClosedAt;

    public AbstractLegendPane(final SiteSurveyApplication application, UpdateSupport legendUpdateSupport,
                              BorderPane invoker) {

        this.model = application.getLegendModel();
        this.visualizationControl = application.getHeatmapSystem().getVisualizationState();
        this.requirementsService = application.getRequirementsService();
        this.capacityAreaService = application.getCapacityRelatedAreaService();
        this.contourModel = application.getHeatmapSystem().getContourVisibilityModel();
        this.legendUpdateSupport = legendUpdateSupport;
        this.invoker = invoker;
        setPrefSize(480, 36);
        setOnMouseClicked(this::mouseClicked);

        painter = LevelsPainter.INSTANCE;
        // The left and right anchors of 10 px stretch the bar to the pane width minus those
        // margins, and the bottom anchor keeps it 20 px above the bottom edge.
        whiteBackgroundRect = new Rectangle(460, 16);
        whiteBackgroundRect.setFill(Color.WHITE);
        setBottomAnchor(whiteBackgroundRect, 20d);
        setRightAnchor(whiteBackgroundRect, 10d);
        setLeftAnchor(whiteBackgroundRect, 10d);

        // These flags are set from the heatmap type selected now and updated whenever it changes;
        // while no type is selected they stay false, so clicks open the popup menu.
        model.currentHeatmapType().addListener((observable, oldValue, newValue) -> {
            isCoverageRequirementHeatmapType = LegendView.isRequirementHeatmap(model.currentHeatmapType().get());
            isCoveragePlanning = model.currentHeatmapType().get().isCoveragePlanning();
        });
        // The listener fires only on later changes, so the flags are also initialised here from
        // the type that is already selected.
        HeatmapType currentType = model.currentHeatmapType().get();
        if (currentType != null) {
            isCoverageRequirementHeatmapType = LegendView.isRequirementHeatmap(currentType);
            isCoveragePlanning = currentType.isCoveragePlanning();
        }
    }

    protected void addBackgroundAndCanvas() {
        // The rectangle is added before the canvas, so the canvas comes later in the child list
        // and is painted over the white bar; the canvas matches the pane's preferred 480x36 size.
        getChildren().add(whiteBackgroundRect);

        // Set up the canvas
        legendCanvas = new Canvas(480, 36);
        getChildren().add(legendCanvas);
    }

    protected void mouseClicked(MouseEvent mouseEvent) {
        MouseButton button = mouseEvent.getButton();
        // Other mouse buttons do nothing; the state of the special-action key is forwarded to
        // createPopup as specialAction.
        if (MouseButton.PRIMARY.equals(button)) {
            showPopup(ShortcutKeyUtility.isSpecialActionKeyDown(mouseEvent));
        }
    }

    protected abstract LegendPopupMenu createPopup(boolean specialAction);

    public abstract void refresh();

    protected void showPopup(final boolean specialAction) {
        // A click arriving within 500 ms of a popup closing is ignored, so a click that dismisses
        // the popup does not immediately reopen it.
        if (popupLastClosedAt + 500 > System.currentTimeMillis()) {
            // Do nothing, if last popup was essentially just closed
        } else if (isCoverageRequirementHeatmapType) {
            openCoverageRequirementDialog();
        } else {
            // A subclass may return null, in which case the click does nothing.
            LegendPopupMenu popupMenu = createPopup(specialAction);
            if (popupMenu != null) {
                popupMenu.showPopup();
                // The close listener stamps popupLastClosedAt, which feeds the 500 ms check above.
                popupMenu.addCloseListener(() -> popupLastClosedAt = System.currentTimeMillis());
            }
        }
    }

    private void openCoverageRequirementDialog() {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            // Updates stay blocked from here until the dialog's close listener runs; the active
            // requirement and the full list are read on the AWT thread before switching to JavaFX
            // to build the dialog.
            visualizationControl.setShouldBlockVisualizationUpdates(true);

            Requirement activeRequirement = requirementsService.getActiveRequirement();
            List<Requirement> requirements = requirementsService.listRequirements();

            JavaFXUtil.runLaterInJfxThread(() -> {
                // Runs on the JavaFX thread, where the parent window is resolved from this pane.
                WindowContext window = WindowContext.getWindowParentForNode(this);
                CoverageRequirementModel model = new CoverageRequirementModel(capacityAreaService, requirementsService,
                                                                              Optional.empty(), activeRequirement,
                                                                              FXCollections
                                                                                      .observableArrayList(requirements));
                new CoverageRequirementView(window, model,
                                            createDialogClosedListener(),
                                            Optional.of(contourModel),
                                            Optional.empty()).setVisible(true);
            });
        });
    }

    /**
     * The listener posts back to the AWT thread, so updates are released on the same thread that
     * blocked them.
     */
    private Optional<UpdateListener> createDialogClosedListener() {
        return Optional.of(() ->
                                   SwingUtilitiesSellenia.runInAwtThread(() ->
                                                                               visualizationControl
                                                                                       .setShouldBlockVisualizationUpdates(false)));
    }
}
