/*
 * Builds a non-modal JavaFX window for watching and stepping through an assisted-planning run.
 * Every view in it reads the same AssistedPlanningDebugViewData object: a map canvas, two
 * action-status canvases and five chart tabs. Listeners on that object's properties fill the
 * header labels and repaint the map and charts through Platform.runLater, so the work happens on
 * the JavaFX thread whichever thread changed the value. The Next and Stop buttons write back to
 * the same object. The window exists only after createAndShow has run, and show() depends on that.
 */
package com.sellenia.sitesurvey.ui.planning.assisted.debug;

import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.ui.planning.assisted.DefaultAssistedPlanningController;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.util.text.TextUtil;
import com.sellenia.wifi.FrequencyBand;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class AssistedPlanningDebugView
{
    /**
     * These display toggles are static, so every instance of this view shares them and they keep
     * their values when a new window is built.
     */
    static BooleanProperty showAPsProperty = new SimpleBooleanProperty(true);
    static BooleanProperty showPlanningAreasProperty = new SimpleBooleanProperty(true);
    static BooleanProperty showRequirementFulfillment = new SimpleBooleanProperty(false);
    static BooleanProperty showLocationRFQuality = new SimpleBooleanProperty(false);
    /**
     * Band at which location RF quality is shown; it starts at FrequencyBand.TWO and only the
     * radio buttons in the view-control row change it.
     */
    static SimpleObjectProperty<FrequencyBand> showLocationRFQualityAtFrequencyBand = new SimpleObjectProperty<>(FrequencyBand.TWO);

    static BooleanProperty showAPNeighborsProperty = new SimpleBooleanProperty(false);
    static BooleanProperty showActionsProperty = new SimpleBooleanProperty(true);
    static BooleanProperty showRequirementDensityWeightsProperty = new SimpleBooleanProperty(false);
    private final BorderPane root = new BorderPane();
    /**
     * The canvas fields are package-private so CanvasRefreshTimer can refresh them on each frame.
     */
    final DebugMapCanvasPane canvas;
    final CoverageActionStatusCanvasPane coverageActionStatusCanvas;
    final CapacityActionStatusCanvasPane capacityActionStatusCanvas;
    private final AssistedPlanningDebugViewData assistedPlanningDebugViewControls;
    /**
     * Stays null until createAndShow runs.
     */
    private Stage stage;
    /**
     * Fixed-size list; its order sets the order of the chart tabs.
     */
    private final List<DebugChartPane> debugChartPaneList;

    /**
     * Uses the static debug data held by DefaultAssistedPlanningController, so this window shows
     * that controller's shared data.
     */
    public AssistedPlanningDebugView(SiteSurveyDomain domain)
    {
        this(DefaultAssistedPlanningController.assistedPlanningDebugViewControls, domain);
    }

    public AssistedPlanningDebugView(AssistedPlanningDebugViewData assistedPlanningDebugViewControls, SiteSurveyDomain domain)
    {
        this.assistedPlanningDebugViewControls = assistedPlanningDebugViewControls;
        // 300 by 300 is only the starting size; the panes resize their canvases to fit later.
        this.canvas = new DebugMapCanvasPane(assistedPlanningDebugViewControls, 300, 300);
        this.coverageActionStatusCanvas = new CoverageActionStatusCanvasPane(assistedPlanningDebugViewControls, 300, 300);
        this.capacityActionStatusCanvas = new CapacityActionStatusCanvasPane(assistedPlanningDebugViewControls, 300, 300);
        // The domain is used only here, to give CapacityChartPane a function from area id to area
        // name.
        debugChartPaneList = Arrays.asList(
            new ApAnalysisChartPane(assistedPlanningDebugViewControls),
            new RequirementsChartPane(assistedPlanningDebugViewControls),
            new CapacityChartPane(assistedPlanningDebugViewControls, CapacityChartPane.getAreaId2NameFunction(domain)),
            new ActionSelectorChartPane(assistedPlanningDebugViewControls),
            new PlanQualityChartPane(assistedPlanningDebugViewControls)
        );

        GridPane controlPane = createControlPane();
        HBox viewControlPane = createViewControlPane();
        root.setTop(controlPane);
        BorderPane mapPane = new BorderPane();
        mapPane.setCenter(canvas);
        mapPane.setBottom(viewControlPane);
        TabPane tabPane = new TabPane();
        Tab mapTab = new Tab("Map", mapPane);
        Tab actionStatusTab = new Tab("Action status", createActionStatusPane());
        tabPane.getTabs().add(mapTab);
        tabPane.getTabs().add(actionStatusTab);
        // Chart tabs follow the Map and Action status tabs, each titled with its pane's getName().
        debugChartPaneList.forEach(chartPane -> tabPane.getTabs().add(new Tab(chartPane.getName(), chartPane.getNode())));
        root.setCenter(tabPane);

        // Each invalidation of the iteration counter queues one map repaint and a chart update on
        // the JavaFX thread.
        assistedPlanningDebugViewControls.iterationDebugViewControls.iterationCounterProperty.addListener((InvalidationListener) observable -> Platform.runLater(() -> {
            this.canvas.refresh();
            debugChartPaneList.forEach(chartPane -> chartPane.updateViews());
        }));
    }

    private Node createActionStatusPane()
    {
        BorderPane pane = new BorderPane();
        VBox canvasBox = new VBox();
        // Coverage status is stacked above capacity status in one vertical column.
        canvasBox.getChildren().addAll(coverageActionStatusCanvas, capacityActionStatusCanvas);
        pane.setCenter(canvasBox);
        return pane;
    }

    private HBox createViewControlPane()
    {
        HBox box = new HBox();
        ObservableList<Node> children = box.getChildren();
        // Each box is bound both ways to one of the static toggles, so ticking it changes the
        // shared setting directly.
        children.add(addCheckBox("APs", showAPsProperty));
        children.add(addCheckBox("PlanningAreas", showPlanningAreasProperty));
        children.add(addCheckBox("RequirementFulfillment", showRequirementFulfillment));
        children.add(addCheckBox("APNeighbors", showAPNeighborsProperty));
        children.add(addCheckBox("Actions", showActionsProperty));
        children.add(addCheckBox("RequirementDensityWeights", showRequirementDensityWeightsProperty));
        children.add(addCheckBox("LocationRFQuality", showLocationRFQuality));
        // The band choice sits after the LocationRFQuality box, with the label "at".
        children.add(addFrequencyBandRadioBox("at", showLocationRFQualityAtFrequencyBand));
        return box;
    }

    private CheckBox addCheckBox(String text, BooleanProperty property)
    {
        CheckBox checkBox = new CheckBox(text);
        checkBox.setSelected(property.get());
        // With the binding, the box and the static toggle stay in step in both directions for as
        // long as the box exists.
        checkBox.selectedProperty().bindBidirectional(property);
        return checkBox;
    }

    private Node addFrequencyBandRadioBox(String text, SimpleObjectProperty<FrequencyBand> property)
    {
        Label label = new Label(text);

        List<Node> children = new ArrayList<>();
        children.add(label);
        // The box starts out holding only the label; the loop below adds the radio buttons after
        // it.
        HBox box = new HBox(children.toArray(new Node[0]));
        ToggleGroup group = new ToggleGroup();

        Map<FrequencyBand, RadioButton> valueMap = new HashMap<>();
        // One radio button per band in knownValuesInOrder() order; the ToggleGroup keeps at most
        // one of them selected.
        FrequencyBand.knownValuesInOrder().forEach(value -> {
            RadioButton selected = new RadioButton(value.describe());
            group.getToggles().add(selected);
            box.getChildren().add(selected);
            valueMap.put(value, selected);
            // Only a click writes the property; later changes to the property made in code do not
            // move the selection.
            selected.setOnAction(event -> property.set(value));
        });
        // The current band must be one of knownValuesInOrder(), or valueMap.get returns null and
        // this line throws NullPointerException.
        valueMap.get(property.getValue()).setSelected(true);
        return box;
    }

    private GridPane createControlPane()
    {
        GridPane controlPane = new GridPane();
        // Column counter for row 0: Next goes in column 1, the label pairs fill columns 2 to 16,
        // Stop sits at fixed column 20, and columns 0 and 17–19 stay empty.
        int i = 1;
        Button nextButton = new Button("Next");
        nextButton.setOnAction(event -> {
            // Next only releases the stepping mutex; unlike Stop it leaves stoppedProperty
            // untouched.
            assistedPlanningDebugViewControls.steppingMutex.release();
        });
        controlPane.add(nextButton, i++, 0);

        Label iterationLabel = new Label("Iteration");
        // Insets run top, right, bottom, left: each name has 20 px on its left and each value 20
        // px on its right, so a name sits close to its value and the pairs stay apart.
        iterationLabel.setPadding(new Insets(0.0, 10.0, 0.0, 20.0));
        // The "?" stays until the first invalidation of the bound property.
        Label iterationValueLabel = new Label("?");
        Label totalIterationValueLabel = new Label("?");
        iterationValueLabel.setPadding(new Insets(0.0, 20.0, 0.0, 10.0));
        totalIterationValueLabel.setPadding(new Insets(0.0, 20.0, 0.0, 10.0));
        addLabelNumberValueListener(assistedPlanningDebugViewControls.iterationDebugViewControls.iterationCounterProperty, iterationValueLabel);
        // The total is shown in the next column after the current iteration, with no separator
        // between them.
        addLabelNumberValueListener(assistedPlanningDebugViewControls.iterationDebugViewControls.totalIterationCounterProperty, totalIterationValueLabel);
        controlPane.add(iterationLabel, i++, 0);
        controlPane.add(iterationValueLabel, i++, 0);
        controlPane.add(totalIterationValueLabel, i++, 0);

        Label apCountLabel = new Label("#APs");
        apCountLabel.setPadding(new Insets(0.0, 10.0, 0.0, 20.0));
        Label apCountValueLabel = new Label("?");
        apCountValueLabel.setPadding(new Insets(0.0, 20.0, 0.0, 10.0));
        addLabelNumberValueListener(assistedPlanningDebugViewControls.numberOfApsProperty, apCountValueLabel);
        controlPane.add(apCountLabel, i++, 0);
        controlPane.add(apCountValueLabel, i++, 0);

        Label failedLabel = new Label("Failed");
        failedLabel.setPadding(new Insets(0.0, 10.0, 0.0, 20.0));
        Label failedValueLabel = new Label("?");
        failedValueLabel.setPadding(new Insets(0.0, 20.0, 0.0, 10.0));
        Label okLabel = new Label("Ok");
        okLabel.setPadding(new Insets(0.0, 10.0, 0.0, 20.0));
        Label okValueLabel = new Label("?");
        okValueLabel.setPadding(new Insets(0.0, 20.0, 0.0, 10.0));
        Label plusOneOkLabel = new Label("PlusOneOk");
        plusOneOkLabel.setPadding(new Insets(0.0, 10.0, 0.0, 20.0));
        Label plusOneOkValueLabel = new Label("?");
        plusOneOkValueLabel.setPadding(new Insets(0.0, 20.0, 0.0, 10.0));
        // Each share is shown in the TextUtil.getDecimalFormat(1) format with "%" appended.
        addLabelPercentageValueListener(assistedPlanningDebugViewControls.requirementsFailedProperty, failedValueLabel);
        addLabelPercentageValueListener(assistedPlanningDebugViewControls.requirementsOkProperty, okValueLabel);
        addLabelPercentageValueListener(assistedPlanningDebugViewControls.requirementsPlusOneOkProperty, plusOneOkValueLabel);
        controlPane.add(failedLabel, i++, 0);
        controlPane.add(failedValueLabel, i++, 0);
        controlPane.add(okLabel, i++, 0);
        controlPane.add(okValueLabel, i++, 0);
        controlPane.add(plusOneOkLabel, i++, 0);
        controlPane.add(plusOneOkValueLabel, i++, 0);

        Label requirementScoreLabel = new Label("ReqScore");
        requirementScoreLabel.setPadding(new Insets(0.0, 10.0, 0.0, 20.0));
        Label requirementScoreValueLabel = new Label("?");
        requirementScoreValueLabel.setPadding(new Insets(0.0, 20.0, 0.0, 10.0));
        assistedPlanningDebugViewControls.requirementScoreStats.addListener((InvalidationListener) observable -> Platform.runLater(() -> {
            // The stats value is read when the queued task runs, so several quick changes show
            // only the latest value.
            requirementScoreValueLabel.setText(assistedPlanningDebugViewControls.requirementScoreStats.get().toShortString());
        }));
        controlPane.add(requirementScoreLabel, i++, 0);
        controlPane.add(requirementScoreValueLabel, i++, 0);

        Label apAreaLabel = new Label("Area for AP");
        apAreaLabel.setPadding(new Insets(0.0, 10.0, 0.0, 20.0));
        Label apAreaValueLabel = new Label("?");
        apAreaValueLabel.setPadding(new Insets(0.0, 20.0, 0.0, 10.0));
        // Area uses the same one-argument decimal format, with "m2" appended and no space.
        addLabelNumberValueListener(assistedPlanningDebugViewControls.apAreaM2Property, apAreaValueLabel, Optional.of(TextUtil.getDecimalFormat(1)), Optional.of("m2"));
        controlPane.add(apAreaLabel, i++, 0);
        controlPane.add(apAreaValueLabel, i++, 0);


        Button stopButton = new Button("Stop");
        stopButton.setOnAction(event -> {
            // The flag is set before the release, so it is already true once the release happens.
            assistedPlanningDebugViewControls.stoppedProperty.set(true);
            assistedPlanningDebugViewControls.steppingMutex.release();
        });
        // Fixed column 20 keeps Stop apart from the counters, whatever number of columns they
        // take.
        controlPane.add(stopButton, 20, 0);
        return controlPane;
    }

    private void addLabelPercentageValueListener(DoubleProperty property, Label label)
    {
        // The value is read when the queued task runs, not when the property was invalidated.
        property.addListener((InvalidationListener) observable -> Platform.runLater(() -> label.setText(TextUtil.getDecimalFormat(1).format(property.get()) + "%")));
    }

    /**
     * With no format and no unit, the label shows the Number's toString(); an Integer 7 shows as
     * "7".
     */
    private void addLabelNumberValueListener(Property<Number> property, Label label)
    {
        addLabelNumberValueListener(property, label, Optional.empty(), Optional.empty());
    }

    private void addLabelNumberValueListener(Property<Number> property, Label label, Optional<DecimalFormat> decimalFormat, Optional<String> unit)
    {
        // A present format formats the value as a double; otherwise toString() is used, and the
        // unit or an empty string is appended.
        property.addListener((InvalidationListener) observable -> Platform.runLater(()
            -> label.setText((decimalFormat.isPresent() ? decimalFormat.get().format(property.getValue().doubleValue()) : property.getValue().toString()) + (unit.orElse("")))));
    }

    /**
     * Builds a Stage, so it must run on the JavaFX thread; showDebugWindow arranges that. It also
     * starts a timer that repaints all three canvases on every frame.
     */
    public void createAndShow()
    {
        Scene scene = new Scene(root);
        stage = new Stage();
        stage.setScene(scene);
        stage.setTitle("Assisted planning debug");
        // Modality.NONE leaves the other application windows usable while this one is open.
        stage.initModality(Modality.NONE);
        stage.show();
        new CanvasRefreshTimer(this).start();
    }

    public void show()
    {
        // Throws NullPointerException unless createAndShow has already set the stage.
        stage.show();
    }

    public static void showDebugWindow(SiteSurveyDomain domain)
    {
        // The view is built on the calling thread; only the window creation is deferred to the
        // JavaFX thread.
        AssistedPlanningDebugView view = new AssistedPlanningDebugView(domain);
        JavaFXUtil.runLaterInJfxThread(() -> view.createAndShow());
    }

    public void reset()
    {
        // Resets only the chart panes; the canvases, labels and static toggles keep their state.
        JavaFXUtil.runLaterInJfxThread(() -> debugChartPaneList.forEach(pane -> pane.reset()));
    }
}
