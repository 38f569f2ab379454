/*
 * Builds the heatmap toolbar: an inner panel holding the mobile device toggle, heatmap type combo,
 * advice button, measurement selection combo, quick band selection, refresh and options controls,
 * optionally preceded by a map selection pane. setMapSelectionPane must be called before
 * createComponent for the map pane to be placed in the toolbar, and createComponent must run
 * before setVisible, cropToolActivated or ensureVisibility, which use the panel it creates. One
 * listener, registered on the heatmap type selection and the association, throughput and data rate
 * mode models, enables or disables the measurement selection combo. Survey recording hides the
 * panel while it runs, and the crop tool puts its options into the map selection pane while hiding
 * the panel.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.StartWithEmptyVisualizationSelection;
import com.sellenia.sitesurvey.heatmap.options.datarate.DataRateMode;
import com.sellenia.sitesurvey.heatmap.options.throughput.ThroughputMode;
import com.sellenia.sitesurvey.heatmap.type.CellEdgeHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.DataRateHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.type.InterfererHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.PingRoundTripTimeHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.capacity.MaxThroughputHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.spectrum.SpectrumChannelPowerHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.spectrum.SpectrumUtilizationHeatmapType;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.model.survey.recording.SurveyRecordingListener;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecorder;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.problem.VisualizationAdviceController;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionController;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.sitesurvey.ui.selection.SelectionComboBoxControllerJfx;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.BackgroundExecutor;
import com.sellenia.accesspoint.MeasurementSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;

import java.text.MessageFormat;
import java.util.Optional;

import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

public class HeatmapConfigurationController {
    /**
     * Gap between the panel's children.
     */
    private static final double CONTROLLER_SPACING = 6.0;
    public static final String HEATMAP_TYPE_COMPONENT_NAME = "HeatmapType";

    final HeatmapSystem heatmapSystem;
    private final MeasurementSelectionModel measurementSelectionModel;
    private final StartWithEmptyVisualizationSelection startEmptyVisualizationSelection;
    private final SurveyRecorder surveyRecorder;
    private final CurrentDisplaySettings currentDisplaySettings;
    private final HeatmapOptionsController optionsController;
    private final AnalyticsHandler analyticsService;
    private final ViewOffsetManager viewOffsetManager;
    /**
     * Empty until setMapSelectionPane is called; read by createComponent and by the crop tool
     * methods.
     */
    private java.util.Optional<Pane> mapSelectionPane = Optional.empty();
    /**
     * Holds the heatmap controls and is the only node setVisible hides; pane below is the outer
     * toolbar that createComponent returns.
     */
    private HBox panel;
    /**
     * Set by cropToolActivated and removed from the map selection pane by ensureVisibility.
     */
    private HBox cropToolOptionsPanel;
    private HBox pane;

    public HeatmapConfigurationController(HeatmapOptionsController optionsController,
                                          HeatmapSystem heatmapSystem,
                                          MeasurementSelectionModel measurementSelectionModel,
                                          StartWithEmptyVisualizationSelection startEmptyVisualizationSelection,
                                          SurveyRecorder surveyRecorder,
                                          CurrentDisplaySettings currentDisplaySettings,
                                          AnalyticsHandler analyticsService,
                                          ViewOffsetManager viewOffsetManager) {
        this.heatmapSystem = heatmapSystem;
        this.measurementSelectionModel = measurementSelectionModel;
        this.startEmptyVisualizationSelection = startEmptyVisualizationSelection;
        this.surveyRecorder = surveyRecorder;
        this.currentDisplaySettings = currentDisplaySettings;
        this.optionsController = optionsController;
        this.analyticsService = analyticsService;
        this.viewOffsetManager = viewOffsetManager;
    }

    public Pane createComponent() {
        panel = new HBox(CONTROLLER_SPACING);
        panel.setAlignment(Pos.CENTER);

        final ViewAsMobileDeviceToggleView mobileDeviceToggleView = new ViewAsMobileDeviceToggleView(analyticsService, viewOffsetManager);

        panel.getChildren().add(mobileDeviceToggleView.getButtonPane());
        panel.getChildren().add(createHeatmapTypeSelectionComponent());
        panel.getChildren().add(createVisualizationAdviceComponent());
        panel.getChildren().add(createFixedWidthLabel(Messages.getString("HeatmapConfigurationController.for")));
        ComboBox<MeasurementSelection> measurementSelectionComponent = createMeasurementSelectionComponent();
        // The listener is created but not run here, so the combo's enabled state is only evaluated
        // once one of the models it is registered on reports an update.
        UpdateListener enableStateController = createEnabledStateControllerFor(measurementSelectionComponent);

        // Re-evaluate the enabled state when the heatmap type or the relevant options change.
        heatmapSystem.getTypeSelection().addUpdateListener(enableStateController);

        heatmapSystem.getVisualizationOptionsModel().getAssociationModeModel().addUpdateListener(enableStateController);
        heatmapSystem.getVisualizationOptionsModel().getThroughputModeModel().addUpdateListener(enableStateController);
        heatmapSystem.getVisualizationOptionsModel().getDataRateModeModel().addUpdateListener(enableStateController);

        panel.getChildren().add(measurementSelectionComponent);
        panel.getChildren().add(createFixedWidthLabel(Messages.getString("HeatmapConfigurationController.on")));

        QuickBandSelectionModel quickBandSelectionModel = new QuickBandSelectionModel(
                this.measurementSelectionModel,
                currentDisplaySettings,
                this.heatmapSystem.getVisualizationOptionsModel().getFrequencyBandSelection(),
                new BackgroundExecutor(),
                analyticsService);


        QuickBandSelectionView quickBandSelectionView = new QuickBandSelectionView(quickBandSelectionModel, heatmapSystem);

        QuickBandSelectionViewProxy.setInstance(quickBandSelectionView);

        final RefreshHeatmapView refreshHeatmapView = new RefreshHeatmapView(heatmapSystem, currentDisplaySettings);
        panel.getChildren().add(quickBandSelectionView.getComponent());
        panel.getChildren().add(refreshHeatmapView.getComponent());
        panel.getChildren().add(optionsController.getOptionsButton());
        // Recording hides only the inner panel, so the map selection pane stays visible during a
        // survey.
        surveyRecorder.addSurveyRecordingListener(new SurveyRecordingListener() {
            @Override
            public void recordingStopped() {
                HeatmapConfigurationController.this.setVisible(true);
            }

            @Override
            public void recordingStarted() {
                HeatmapConfigurationController.this.setVisible(false);
            }
        });

        pane = new HBox();
        // The stylesheet is resolved relative to this class; if the resource is absent,
        // getResource returns null and this line throws a NullPointerException.
        pane.getStylesheets().add(getClass().getResource("heatmap-ui.css").toExternalForm());
        pane.getStyleClass().add("visualization-toolbar");
        if (mapSelectionPane.isPresent()) {
            // The cast requires the map selection pane to be an HBox; any other Pane throws a
            // ClassCastException here.
            final HBox mapSelectionBox = (HBox) mapSelectionPane.get();
            pane.getChildren().add(mapSelectionBox);
            HBox.setHgrow(mapSelectionBox, Priority.SOMETIMES);
            HBox.setMargin(mapSelectionBox, new Insets(5.0));
        }

        pane.getChildren().add(panel);
        // With ALWAYS, panel receives spare width before the map selection box, which has
        // SOMETIMES.
        HBox.setHgrow(panel, Priority.ALWAYS);
        
        return pane;
    }

    /**
     * Affects only the inner panel, so the map selection pane and any crop options stay shown.
     */
    void setVisible(boolean state) {
        panel.setVisible(state);
    }

    private Label createFixedWidthLabel(final String text) {
        final Label label = new Label(text);
        // A negative-infinity minimum width makes the label use its preferred width as its
        // minimum, so a crowded toolbar does not shrink or truncate it.
        label.setMinWidth(Double.NEGATIVE_INFINITY);
        return label;
    }

    public void setMapSelectionPane(Pane mapSelectionPane) {
        // instanceof is false for null, so a null argument leaves the previous value in place.
        if (mapSelectionPane instanceof Pane) {
            this.mapSelectionPane = Optional.of(mapSelectionPane);
        }
    }

    private UpdateListener createEnabledStateControllerFor(ComboBox<MeasurementSelection> measurementSelectionComponent) {
        final UpdateListener enableStateController = new UpdateListener() {
            // Captured once when the listener is built, so it restores the tooltip the combo had
            // at that time.
            private final Tooltip originalToolTip = measurementSelectionComponent.getTooltip();

            @Override
            public void stateUpdated() {
                // Disabled for ping packet loss or round trip time, max throughput with measured
                // throughput, data rate with measured data rate, spectrum channel power or
                // utilization, cell edge and interferer heatmaps; every other case leaves it
                // enabled. E.g. max throughput with a non-measured throughput mode keeps the combo
                // enabled.
                boolean shouldDisable = false;
                if (isPingRelatedHeatmapSelected()) {
                    shouldDisable = true;
                } else if (isMaxThroughputHeatmapSelected() && usesMeasuredThroughput()) {
                    shouldDisable = true;
                } else if (isDataRateHeatmapSelected() && usesMeasuredDataRate()) {
                    shouldDisable = true;
                } else if (isMeasuredSpectrumHeatmapSelected()) {
                    shouldDisable = true;
                } else if (isCoveragePlanningSelected()) {
                    shouldDisable = true;
                } else if (isInterfererHeatmapSelected()) {
                    shouldDisable = true;
                }

                final boolean finalShouldDisable = shouldDisable;
                // The disable flag is computed now, but the UI changes are posted to the JavaFX
                // thread, where the ping check runs again at the time the runnable executes.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    measurementSelectionComponent.setDisable(finalShouldDisable);
                    if (isPingRelatedHeatmapSelected()) {
                        // For ping heatmaps the tooltip names the selected heatmap, formatted into
                        // the localized template; every other case restores the original tooltip.
                        String text = MessageFormat.format(Messages.getString("HeatmapConfigurationController.AccessPointSelectionTooltipFormat"), heatmapSystem.getTypeSelection().getSelectedObject().getName());
                        final Tooltip toolTip = ToolTipUtil.createHtmlTooltipJfx(text, Optional.empty());
                        measurementSelectionComponent.setTooltip(toolTip);
                    } else {
                        measurementSelectionComponent.setTooltip(originalToolTip);
                    }
                });
            }

            private boolean isMeasuredSpectrumHeatmapSelected() {
                final HeatmapType type = heatmapSystem.getTypeSelection().getSelectedObject().getType();
                return (type instanceof SpectrumChannelPowerHeatmapType) || (type instanceof SpectrumUtilizationHeatmapType);
            }

            private boolean isPingRelatedHeatmapSelected() {
                final HeatmapType type = heatmapSystem.getTypeSelection().getSelectedObject().getType();
                return isPacketLoss(type) || isRoundTripTime(type);
            }

            private boolean isRoundTripTime(HeatmapType type) {
                return type instanceof PingRoundTripTimeHeatmapType;
            }

            private boolean isPacketLoss(HeatmapType type) {
                return type instanceof PingPacketLossHeatmapType;
            }

            private boolean isCoveragePlanningSelected() {
                return heatmapSystem.getTypeSelection().getSelectedObject().getType() instanceof CellEdgeHeatmapType;
            }

            private boolean isMaxThroughputHeatmapSelected() {
                return heatmapSystem.getTypeSelection().getSelectedObject().getType() instanceof MaxThroughputHeatmapType;
            }

            private boolean usesMeasuredThroughput() {
                return heatmapSystem.getVisualizationOptionsModel().getThroughputModeModel().getSelectedThroughputModeResolved() == ThroughputMode.MEASURED;
            }


            private boolean isDataRateHeatmapSelected() {
                return heatmapSystem.getTypeSelection().getSelectedObject().getType() instanceof DataRateHeatmapType;
            }

            private boolean usesMeasuredDataRate() {
                return heatmapSystem.getVisualizationOptionsModel().getDataRateModeModel().getSelectedDataRateModeResolved() == DataRateMode.MEASURED;
            }

            private boolean isInterfererHeatmapSelected() {
                return heatmapSystem.getTypeSelection().getSelectedObject().getType() instanceof InterfererHeatmapType;
            }
        };
        return enableStateController;
    }

    private Pane createVisualizationAdviceComponent() {
        return new VisualizationAdviceController(heatmapSystem.getVisualizationProblemReporter()).getAdviceButtonPane();
    }

    private HeatmapTypeSelection getHeatmapTypeSelection() {
        // Called while building the type combo, so with start-empty enabled the empty heatmap type
        // is selected before the combo binds to the selection.
        if (startEmptyVisualizationSelection.isStartWithEmptyVisualizationEnabled()) {
            this.heatmapSystem.selectEmptyHeatmapType();
        }
        return heatmapSystem.getTypeSelection();
    }

    private ComboBox<HeatmapType> createHeatmapTypeSelectionComponent() {
        final SelectionComboBoxControllerJfx<HeatmapType> controller = new SelectionComboBoxControllerJfx<>(getHeatmapTypeSelection(), new HeatmapTypeListCellFactory(), analyticsService, true);
        final ComboBox<HeatmapType> component = controller.getComponent();
        component.setOnKeyPressed(event -> {
            // The key combination is looked up on every key press rather than cached; a match
            // opens the combo's list.
            final KeyCombination keyCodeCombination = ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.SHOW_HEATMAP_LIST);
            if (keyCodeCombination.match(event)) {
                component.show();
            }
        });
        component.setMinWidth(Double.NEGATIVE_INFINITY);
        return component;
    }

    private ComboBox<MeasurementSelection> createMeasurementSelectionComponent() {
        final MeasurementSelectionController controller = new MeasurementSelectionController(measurementSelectionModel, currentDisplaySettings, analyticsService);
        return controller.getComponent();
    }

    /**
     * Adds a vertical separator and the crop options to the map selection pane, then hides the
     * panel; if no map selection pane was set, the options are built but never shown while the
     * panel is still hidden.
     */
    public void cropToolActivated(Node cropToolOptions) {
        final Separator separator = new Separator(Orientation.VERTICAL);
        cropToolOptionsPanel = new HBox(separator, cropToolOptions);
        HBox.setMargin(separator, new Insets(0, 10, 0, 10));
        this.mapSelectionPane.ifPresent(pane -> pane.getChildren().add(cropToolOptionsPanel));
        setVisible(false);
    }

    /**
     * Reverses cropToolActivated by removing the crop options and showing the panel again; called
     * without a prior activation, the field is null and nothing is removed.
     */
    public void ensureVisibility() {
        this.mapSelectionPane.ifPresent(pane -> pane.getChildren().remove(cropToolOptionsPanel));
        setVisible(true);
    }
}
