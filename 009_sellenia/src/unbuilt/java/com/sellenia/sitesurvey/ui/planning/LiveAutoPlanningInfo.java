/*
 * Drives a live progress overlay for automatic planning. Callers report each floor's simulation
 * count, access point count and success rate. The class keeps per-floor snapshots and running
 * totals in JavaFX properties whose listeners rewrite the overlay on the JavaFX thread. A stage
 * property switches the overlay between a waiting row with animated dots and a statistics row with
 * a gradient progress bar, whose exposed width follows the average success rate over all floors.
 * setTotalFloors must come before any success rate is reported, because the average divides by the
 * floor count, and showSummaryBanner must come before the summary dialog, which reads the
 * evaluation values it stores.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.javafx.AnimationUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.util.Callback;
import javafx.util.Duration;

public class LiveAutoPlanningInfo {

    /**
     * Stage titles are upper-cased once, when the class loads, with the default locale of
     * String.toUpperCase.
     */
    private static final String CREATING_PLAN_TEXT
            = Messages.getString("LivePlanningInfo.CreatingPlan").toUpperCase();
    private static final String PREPARING_TEXT
            = Messages.getString("LivePlanningInfo.Preparing").toUpperCase();
    private static final String DEPLOYING_TEXT
            = Messages.getString("LivePlanningInfo.Deploying").toUpperCase();
    private static final String SIMULATIONS_TEXT
            = Messages.getString("LivePlanningInfo.Simulations").toUpperCase();
    private static final String ACCESS_POINTS_TEXT
            = Messages.getString("DiffNumberOfRadiosUnitFormat.APs");

    /**
     * One cycle of the shrink transition; a full bar change replays about 100 of these cycles, so
     * it takes roughly 20 seconds.
     */
    private static final double ANIMATION_DURATION_MS = 200;
    static final Duration ANIMATION_DURATION = new Duration(ANIMATION_DURATION_MS);

    /**
     * Horizontal spacing for the stats rows, and also for the band box in the dialog.
     */
    private static final double BANDS_GAP = 10;
    private static final double PROGRESSBAR_HEIGHT = 5;
    /**
     * Proportional gradient spanning the full bar width, with three colour stops at 0, 0.5 and 1.
     */
    private static final LinearGradient PROGRESSBAR_GRADIENT = new LinearGradient(
            0, 0, 1, 0, true, CycleMethod.NO_CYCLE,
            new Stop(0, Color.valueOf("#ff4c4b")),
            new Stop(0.5, Color.valueOf("#f6f84b")),
            new Stop(1, Color.valueOf("#4df54b")));

    private final VBox overlayPane;
    /**
     * Starts at PREPARING to match the content createOverlayBox builds by hand, because listeners
     * fire only on a change.
     */
    private final SimpleObjectProperty<PlanningStage> currentPlanningStage = new SimpleObjectProperty<>(PlanningStage.PREPARING);

    /**
     * The totals hold sums over finished floors only; getTotalIterations and getTotalApsNumber add
     * the current-floor properties below when they are read.
     */
    private final SimpleIntegerProperty totalIterationsProperty = new SimpleIntegerProperty();
    private final SimpleIntegerProperty totalApsAmountProperty = new SimpleIntegerProperty();
    private final SimpleIntegerProperty totalFloorsAmountProperty = new SimpleIntegerProperty();
    private final SimpleIntegerProperty currentFloorsCountProperty = new SimpleIntegerProperty();
    private final SimpleDoubleProperty totalPlanningProgressProperty = new SimpleDoubleProperty();
    /**
     * Set true at the first positive iteration count, and set false when the last floor finishes
     * or planningFinished runs.
     */
    private final SimpleBooleanProperty planningProgressingProperty = new SimpleBooleanProperty(false);

    private final SimpleIntegerProperty currentIterationsProperty = new SimpleIntegerProperty();
    private final SimpleIntegerProperty currentApsProperty = new SimpleIntegerProperty();
    private final SimpleDoubleProperty currentSuccessProperty = new SimpleDoubleProperty();
    /**
     * Per-floor snapshots keyed by floor map and written by floorFinished; the key set of
     * finishedFloorAps supplies the rows of the summary table.
     */
    private final Map<com.sellenia.survey.model.map.Map, Integer> finishedFloorIterations = new HashMap<>();
    private final Map<com.sellenia.survey.model.map.Map, Integer> finishedFloorAps = new HashMap<>();
    private final Map<com.sellenia.survey.model.map.Map, Double> finishedFloorSuccessRate = new HashMap<>();

    private final PlanningSummaryView summaryView;
    private ContextDialog<ContextDialogController> summaryDialog;

    private Optional<com.sellenia.survey.model.map.Map> currentFloor = Optional.empty();
    private Optional<PlanEvaluationValues> currentPlanHealthValues = Optional.empty();
    /**
     * Sum of the success rates of all finished floors, each in 0..100; getAvgSuccessRate divides
     * it by the total floor count.
     */
    private double allSuccessRates = 0;

    private AnchorPane progressBarPane;
    private Region progressBarCoverRect;
    /**
     * Kept so updateProgressBar can stop a running animation before it starts another one or sets
     * the width directly.
     */
    private ProgressBarCoverShrinkTransition progressBarCoverShrinkTransition;

    public LiveAutoPlanningInfo(PlanningSummaryView summaryView) {
        this.summaryView = summaryView;
        this.overlayPane = createOverlayBox();
    }

    /**
     * Returns everything to the initial state for a new run. Setting the same values again fires
     * no listeners, so labels keep their text until a real change. The progress property is zeroed
     * last, which overrides the progress that setSuccessRate computed during
     * resetCurrentFloorValues from totals that were not yet cleared.
     */
    public void reset() {
        currentPlanningStage.set(PlanningStage.PREPARING);
        resetCurrentFloorValues();
        finishedFloorIterations.clear();
        finishedFloorAps.clear();
        finishedFloorSuccessRate.clear();
        currentPlanHealthValues = Optional.empty();
        currentFloor = Optional.empty();
        totalIterationsProperty.set(0);
        totalApsAmountProperty.set(0);
        allSuccessRates = 0;
        currentFloorsCountProperty.set(0);
        totalFloorsAmountProperty.set(0);
        totalPlanningProgressProperty.set(0.0);
        progressBarCoverShrinkTransition = null;
    }

    /**
     * Zeroes only the running floor's values; setSuccessRate(0) also recomputes progress from the
     * finished-floor sum.
     */
    private void resetCurrentFloorValues() {
        setIterations(0);
        setAccessPointsAmount(0);
        setSuccessRate(0);
    }

    /**
     * Builds a stage title label above a toolbar row, with the progress bar at the bottom. The
     * stage listener fills the toolbar row with either the dots label or the floor, simulations
     * and APs stats row.
     */
    private VBox createOverlayBox() {
        VBox overlayBox = new VBox();
        // Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the minimum and maximum follow the
        // preferred size and the box keeps its 83 px height.
        overlayBox.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        overlayBox.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        overlayBox.setPrefHeight(83);
        overlayBox.setAlignment(Pos.BOTTOM_CENTER);

        Label stageLabel = new Label();
        stageLabel.setMinHeight(50);
        JavaFXStyle.styleLabel(stageLabel, "font-color-primary-accent");
        stageLabel.setAlignment(Pos.CENTER);
        overlayBox.getChildren().add(stageLabel);

        HBox stageRow = new HBox();
        stageRow.setMinHeight(Double.NEGATIVE_INFINITY);
        stageRow.setMaxHeight(Double.NEGATIVE_INFINITY);
        stageRow.setPrefHeight(38);
        stageRow.getStyleClass().add("toolbar-color");
        stageRow.setAlignment(Pos.CENTER);
        overlayBox.getChildren().add(stageRow);

        Label threeDots = AnimationUtil.createThreeDotsAnimatedLabel();

        Label floorTitleLabel = createInfoLabel(PlanningSummaryView.FLOOR_TEXT, true, false);
        Label floorValueLabel = createInfoNumberLabel(false);
        // Shows current over total, for example 2 / 5. The total is read when the count changes,
        // so setTotalFloors must precede addNewFloor for a correct denominator.
        currentFloorsCountProperty.addListener((observable, oldValue, newValue) ->
                JavaFXUtil.runLaterInJfxThread(() ->
                        floorValueLabel.setText(newValue.intValue() + " / " + totalFloorsAmountProperty.get())));
        VBox floorBox = new VBox();
        floorBox.setAlignment(Pos.CENTER);
        floorBox.getChildren().addAll(floorTitleLabel, floorValueLabel);

        Label iterationsTitleLabel = createInfoLabel(SIMULATIONS_TEXT, true, false);
        Label iterationsValueLabel = createInfoNumberLabel(false);
        // Shows the cumulative count, finished floors plus the current floor, and refreshes only
        // when the current floor's count changes.
        currentIterationsProperty.addListener((observable, oldValue, newValue) ->
                JavaFXUtil.runLaterInJfxThread(() -> iterationsValueLabel.setText(String.valueOf(getTotalIterations()))));
        VBox iterationsBox = new VBox();
        iterationsBox.setAlignment(Pos.CENTER);
        iterationsBox.getChildren().addAll(iterationsTitleLabel, iterationsValueLabel);

        Label apsTitleLabel = createInfoLabel(ACCESS_POINTS_TEXT, true, false);
        Label apsValueLabel = createInfoNumberLabel(false);
        // Same cumulative display as the simulations label, here for access points.
        currentApsProperty.addListener((observable, oldValue, newValue) ->
                JavaFXUtil.runLaterInJfxThread(() -> apsValueLabel.setText(String.valueOf(getTotalApsNumber()))));
        VBox apsBox = new VBox();
        apsBox.setAlignment(Pos.CENTER);
        apsBox.getChildren().addAll(apsTitleLabel, apsValueLabel);

        HBox statsRow = new HBox(BANDS_GAP);
        statsRow.setAlignment(Pos.CENTER);
        statsRow.getChildren().addAll(floorBox, iterationsBox, apsBox);

        // The bar stays in the layout at every stage and only its opacity toggles, so the overlay
        // height does not jump.
        Node progressBar = createPlanningProgressBar(overlayBox);
        overlayBox.getChildren().add(progressBar);
        // UI changes are posted through runLaterInJfxThread. Each stage first clears the row and
        // then adds its own content.
        currentPlanningStage.addListener((observable, oldValue, newValue) -> {
            PlanningStage stage = newValue;
            JavaFXUtil.runLaterInJfxThread(() -> {
                stageRow.getChildren().clear();
                if (PlanningStage.ITERATING.equals(stage)) {
                    stageLabel.setText(CREATING_PLAN_TEXT);
                    stageRow.getChildren().add(statsRow);
                    progressBar.setOpacity(1);
                } else if (!PlanningStage.OFF.equals(stage)) {
                    if (PlanningStage.PREPARING.equals(stage)) {
                        stageLabel.setText(PREPARING_TEXT);
                    } else if (PlanningStage.DEPLOYING.equals(stage)) {
                        stageLabel.setText(DEPLOYING_TEXT);
                    }
                    stageRow.getChildren().add(threeDots);
                    progressBar.setOpacity(0);
                }
            });
        });
        // Initial content is set by hand because the property already holds PREPARING, so no
        // change event will fire for it.
        stageLabel.setText(PREPARING_TEXT);
        stageRow.getChildren().add(threeDots);
        progressBar.setOpacity(0);
        return overlayBox;
    }

    private Pane createPlanningProgressBar(VBox overlayBox) {
        progressBarPane = new AnchorPane();
        progressBarPane.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        progressBarPane.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        progressBarPane.setPrefHeight(PROGRESSBAR_HEIGHT);
        // Bound to the overlay's preferred width, so a resize triggers the width listener below
        // and a redraw without animation.
        progressBarPane.prefWidthProperty().bind(overlayBox.prefWidthProperty());
        progressBarPane.setBackground(new Background(new BackgroundFill(PROGRESSBAR_GRADIENT, null, null)));
        // The cover rect hides the right-hand, not yet reached part of the gradient.
        progressBarCoverRect = new Region();
        progressBarCoverRect.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        progressBarCoverRect.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        progressBarCoverRect.setPrefSize(1, PROGRESSBAR_HEIGHT);
        progressBarCoverRect.getStyleClass().add("color-default");
        AnchorPane.setTopAnchor(progressBarCoverRect, 0.0);
        AnchorPane.setRightAnchor(progressBarCoverRect, 0.0);
        AnchorPane.setBottomAnchor(progressBarCoverRect, 0.0);
        progressBarPane.getChildren().add(progressBarCoverRect);

        progressBarPane.prefWidthProperty().addListener((observable, oldValue, newValue) ->
                updateProgressBar(false));
        totalPlanningProgressProperty.addListener((observable, oldValue, newValue) ->
                updateProgressBar(true));
        return progressBarPane;
    }

    /**
     * Converts progress (0..100) into the cover's width. Progress 0 covers the whole bar;
     * otherwise the cover width is prefWidth minus prefWidth/100 times progress. For example,
     * width 400 and progress 25 give a 300 px cover, which exposes 100 px of gradient. Any stored
     * transition is stopped first so it does not keep resizing the cover.
     */
    private void updateProgressBar(boolean animate) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (progressBarCoverShrinkTransition != null) {
                progressBarCoverShrinkTransition.stop();
            }
            double prefWidth = progressBarPane.getPrefWidth();
            if (totalPlanningProgressProperty.get() == 0) {
                progressBarCoverRect.setPrefWidth(prefWidth);
            } else {
                double targetWidth = prefWidth - (prefWidth / 100) * totalPlanningProgressProperty.get();
                // Progress of 100 and calls without animation (resizes, floor completion) set the
                // width at once; only partial progress coming from property changes is animated.
                if (totalPlanningProgressProperty.get() < 100 && animate) {
                    progressBarCoverShrinkTransition = new ProgressBarCoverShrinkTransition(this, progressBarCoverRect,
                            targetWidth);
                    progressBarCoverShrinkTransition.play();
                } else {
                    progressBarCoverRect.setPrefWidth(targetWidth);
                }
            }
        });
    }

    /**
     * Negative counts are ignored. The first positive count moves the stage to ITERATING, which
     * swaps the dots for the stats row and shows the bar. A count of 0, as from
     * resetCurrentFloorValues, leaves the stage alone.
     */
    public void setIterations(int iterations) {
        if (iterations >= 0) {
            if (!PlanningStage.ITERATING.equals(currentPlanningStage.get()) && iterations > 0) {
                currentPlanningStage.set(PlanningStage.ITERATING);
                planningProgressingProperty.set(true);
            }
            currentIterationsProperty.set(iterations);
        }
    }

    public int getTotalIterations() {
        return totalIterationsProperty.get() + currentIterationsProperty.get();
    }

    /**
     * Negative amounts are ignored; the value covers the current floor only and is added to the
     * finished-floor total when read.
     */
    public void setAccessPointsAmount(int apsAmount) {
        if (apsAmount >= 0) {
            currentApsProperty.set(apsAmount);
        }
    }

    public int getTotalApsNumber() {
        return totalApsAmountProperty.get() + currentApsProperty.get();
    }

    /**
     * Out-of-range rates are dropped, but progress is recomputed anyway from the values already
     * stored.
     */
    public void setSuccessRate(double successRate) {
        if (successRate >= 0 && successRate <= 100) {
            currentSuccessProperty.set(successRate);
        }
        updatePlanningProgress(getAvgSuccessRate());
    }

    /**
     * Accepts only forward moves larger than 0.3 points, plus exactly 0 and 100. Each accepted
     * change fires the listener that animates the bar. For example, at 40.0 a new value of 40.2 is
     * ignored because 40.3 is not below it, 40.5 is applied, and a drop to 35 is ignored.
     */
    private void updatePlanningProgress(double progress) {
        if ((totalPlanningProgressProperty.get() + .3) < progress || progress == 0 || progress == 100) {
            totalPlanningProgressProperty.set(progress);
        }
    }

    /**
     * Averages over all planned floors, so floors not yet reached count as 0. With 3 floors,
     * finished rates 70 and 80 and a current 60, the result is (150 + 60) / 3 = 70. With zero
     * floors set, the double division yields NaN or infinity.
     */
    public double getAvgSuccessRate() {
        return (allSuccessRates + currentSuccessProperty.get()) / totalFloorsAmountProperty.get();
    }

    public void setTotalFloors(int floorsAmount) {
        totalFloorsAmountProperty.set(floorsAmount);
    }

    /**
     * Through the stage listener this shows the deploying title with dots and hides the bar.
     */
    public void showDeployingOverlay() {
        currentPlanningStage.set(PlanningStage.DEPLOYING);
    }

    /**
     * Closes any floor still open before counting the new one, so callers may skip floorFinished
     * between floors. The count is incremented after that close, so floorFinished compares the
     * previous floor number against the total.
     */
    public void addNewFloor(com.sellenia.survey.model.map.Map map) {
        if (currentFloor.isPresent()) {
            floorFinished();
        }
        currentFloor = Optional.of(map);
        currentFloorsCountProperty.set(currentFloorsCountProperty.get() + 1);
    }

    /**
     * Moves the current floor's values into the per-floor maps and totals, then clears them. The
     * totals are updated even with no floor open; only the per-floor maps need one.
     */
    public void floorFinished() {
        if (currentFloor.isPresent()) {
            com.sellenia.survey.model.map.Map map = currentFloor.get();
            finishedFloorIterations.put(map, currentIterationsProperty.get());
            finishedFloorAps.put(map, currentApsProperty.get());
            finishedFloorSuccessRate.put(map, currentSuccessProperty.get());
        }
        allSuccessRates += currentSuccessProperty.get();
        totalIterationsProperty.set(totalIterationsProperty.get() + currentIterationsProperty.get());
        totalApsAmountProperty.set(totalApsAmountProperty.get() + currentApsProperty.get());
        resetCurrentFloorValues();
        currentFloor = Optional.empty();
        // Before the last floor, progress follows the running average and the bar is set without
        // animation. Once the count reaches the total, progress is forced to 100 and
        // planningProgressing ends. For example, with 3 floors, finishing floor 2 gives 2 < 3 and
        // a bar based on the average.
        if (currentFloorsCountProperty.get() < totalFloorsAmountProperty.get()) {
            updatePlanningProgress(getAvgSuccessRate());
            updateProgressBar(false);
        } else {
            updatePlanningProgress(100);
            planningProgressingProperty.set(false);
        }
    }

    /**
     * OFF clears the toolbar row through the stage listener; the title text stays.
     */
    public void planningFinished() {
        this.planningProgressingProperty.set(false);
        currentPlanningStage.set(PlanningStage.OFF);
    }

    /**
     * Stores the evaluation values first, because the banner's click action opens the summary
     * dialog, which reads them.
     */
    public void showSummaryBanner(PlanEvaluationValues values) {
        this.currentPlanHealthValues = Optional.of(values);
        HBox banner = createPlanningTotalsBox(summaryView.getBandTotalsBox(null, values, true), true);
        summaryView.addValueTotalsLabel(banner, true);
        summaryView.showPlanningSummaryBanner(banner, () -> showSummaryDialog());
    }

    /**
     * The flag selects both the label colour and the layout: the white-text banner places the
     * health band first, and the dialog version puts it last. Numbers are read once here and are
     * not updated later.
     */
    public HBox createPlanningTotalsBox(HBox healthColorBand, boolean whiteText) {
        HBox planningTotalsBox = new HBox(BANDS_GAP);
        planningTotalsBox.setAlignment(Pos.CENTER);

        Label simulationsTitle = createInfoLabel(SIMULATIONS_TEXT, false, whiteText);
        Label simulationsNumber = createInfoNumberLabel(whiteText);
        simulationsNumber.setText(String.valueOf(getTotalIterations()));
        VBox simulationsBox = new VBox();
        simulationsBox.setAlignment(Pos.CENTER);
        simulationsBox.getChildren().addAll(simulationsTitle, simulationsNumber);

        Label apsTitle = createInfoLabel(ACCESS_POINTS_TEXT, false, whiteText);
        Label apsNumber = createInfoNumberLabel(whiteText);
        apsNumber.setText(String.valueOf(getTotalApsNumber()));
        VBox apsBox = new VBox();
        apsBox.setAlignment(Pos.CENTER);
        apsBox.getChildren().addAll(apsTitle, apsNumber);

        if (whiteText) {
            planningTotalsBox.getChildren().addAll(healthColorBand, simulationsBox, apsBox);
        } else {
            planningTotalsBox.getChildren().addAll(simulationsBox, apsBox, healthColorBand);
        }
        return planningTotalsBox;
    }

    public Label createInfoLabel(String text, boolean wrapText, boolean whiteText) {
        return summaryView.createInfoLabel(text, wrapText, whiteText);
    }

    public Label createInfoNumberLabel(boolean whiteText) {
        return summaryView.createInfoNumberLabel(whiteText);
    }

    /**
     * Requires currentPlanHealthValues to be present, since get() on an empty Optional throws
     * NoSuchElementException. The banner path stores the values before it wires this callback.
     */
    private void showSummaryDialog() {
        HBox bandTotalsBox = summaryView.getBandTotalsBox(null, currentPlanHealthValues.get(), false);
        bandTotalsBox.setSpacing(BANDS_GAP);
        HBox totalsBox = createPlanningTotalsBox(bandTotalsBox, false);
        VBox dialogTotalsBox = summaryView.createSummaryDialogTotalsBox(totalsBox);
        Region contentTable = createContentTable();
        summaryView.showSummaryDialog(dialogTotalsBox, contentTable);
    }

    /**
     * Rows are the floors recorded in finishedFloorAps; with none, an empty Region is returned.
     * Columns, as width fractions passed to the summary view, are: padding, floor name with the
     * floor count in its title, AP count, one column per known band in VALUE_BANDS, then trailing
     * padding.
     */
    private Region createContentTable() {
        if (finishedFloorAps.keySet().size() < 1) {
            return new Region();
        }
        TableView<com.sellenia.survey.model.map.Map> table = summaryView.createSummaryDialogTable();
        table.getColumns().add(summaryView.createPaddingColumn(0.05));
        table.getColumns().add(summaryView.createFloorStringColumn(
                PlanningSummaryView.FLOOR_TEXT + " (" + finishedFloorAps.keySet().size() + ")", 0.36000000000000004, false, p -> new ReadOnlyObjectWrapper<>(p.getValue().getName())));
        table.getColumns().add(summaryView.createFloorStringColumn(ACCESS_POINTS_TEXT, 0.135, true, p -> new ReadOnlyObjectWrapper<>(String.valueOf(finishedFloorAps.get(p.getValue())))));
        // Bands whose isKnown() is false get no column. Each band column renders that floor's
        // health value for its band.
        for (FrequencyBand band : PlanEvaluationValues.VALUE_BANDS) {
            if (!band.isKnown()) {
                continue;
            }
            String columnTitle = band.describe();
            Callback<CellDataFeatures<com.sellenia.survey.model.map.Map, HBox>, ObservableValue<HBox>> callback
                    = p -> new ReadOnlyObjectWrapper<>(summaryView.getSingleValueBox(
                    getFloorBandNetworkHealth(p.getValue(), band), false, true));
            table.getColumns().add(summaryView.createValueColumn(columnTitle, 0.135, true, callback));
        }
        table.getColumns().add(summaryView.createPaddingColumn(0.0455));
        table.setItems(FXCollections.observableArrayList(finishedFloorAps.keySet()));
        // Index 1 is the floor-name column, because index 0 is the leading padding column, so rows
        // sort by floor name.
        table.getSortOrder().add(table.getColumns().get(1));
        return table;
    }

    /**
     * Returns NaN when no evaluation values are stored, for example after reset, and leaves that
     * case to the value box to render.
     */
    private double getFloorBandNetworkHealth(com.sellenia.survey.model.map.Map map, FrequencyBand band) {
        if (currentPlanHealthValues.isPresent()) {
            return currentPlanHealthValues.get().getFloorBandValue(map, band);
        }
        return Double.NaN;
    }

    /**
     * Hides and forgets the stored dialog; a second call does nothing.
     */
    public void closeSummaryDialog() {
        if (summaryDialog != null) {
            summaryDialog.hide();
            summaryDialog = null;
        }
    }

    public Pane getOverlayPane() {
        return overlayPane;
    }

    /**
     * ITERATING shows stats and the bar; PREPARING and DEPLOYING show a title with dots; OFF only
     * clears the row.
     */
    enum PlanningStage {
        PREPARING, ITERATING, DEPLOYING, OFF
    }

    /**
     * Each cycle eases the cover's preferred width, over ANIMATION_DURATION, from its current
     * value to the next step target.
     */
    static class ProgressBarCoverShrinkTransition extends Transition {

        private final Interpolator interpolator = Interpolator.EASE_OUT;

        private final Region progressBarRect;
        private double startWidth;
        private double currWidth;
        private double increment;
        private double iterationTargetWidth;

        /**
         * Starts from the laid-out width rather than the preferred width and splits the distance
         * into 100 steps. For example, start 400 and target 300 give an increment of 1, a first
         * step to 399, and about 100 cycles of 200 ms each.
         */
        ProgressBarCoverShrinkTransition(LiveAutoPlanningInfo info, Region progressBarRect, double targetWidth) {
            this.progressBarRect = progressBarRect;
            this.startWidth = progressBarRect.getWidth();
            this.currWidth = startWidth;
            this.increment = (startWidth - targetWidth) / 100;
            this.iterationTargetWidth = startWidth - increment;

            setCycleCount(1);
            setCycleDuration(ANIMATION_DURATION);
            // Shrinks in small steps, replaying until the target width is reached.
            setOnFinished(event -> {
                // Stops once the last step target has reached the overall target. Otherwise it
                // re-reads the actual width and clamps the next step so it does not pass the
                // target: a width of 300.4 with increment 1 steps to 300, not 299.4.
                if (iterationTargetWidth <= targetWidth) {
                    stop();
                } else {
                    currWidth = progressBarRect.getWidth();
                    iterationTargetWidth = (currWidth - increment < targetWidth) ? targetWidth : currWidth - increment;
                    playFromStart();
                }
            });
        }

        @Override
        protected void interpolate(double fraction) {
            // fraction runs from 0 to 1 within one cycle; EASE_OUT slows the change near the end
            // of each step.
            progressBarRect.setPrefWidth(interpolator.interpolate(currWidth, iterationTargetWidth, fraction));
        }
    }
}
