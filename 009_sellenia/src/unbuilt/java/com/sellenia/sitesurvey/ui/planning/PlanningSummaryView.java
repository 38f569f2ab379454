/*
 * Builds the planning result UI for one summary type: a banner placed in a host pane, and a
 * details dialog that holds a per-floor table above a totals area. The public builders produce the
 * before/after table, the per-band totals row and the totals box, which showSummaryDialog then
 * lays out at fixed sizes. Values are percentages per floor and band read from
 * PlanEvaluationValues. A NaN or non-positive value displays as '-'; any other value is floored
 * and given a percent sign. 80 is the threshold for the passed and failed icons. The only mutable
 * state is the open dialog, kept so its close action can hide it.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.util.NullTableViewSelectionModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.support.ReportingHooks;

import java.util.Set;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class PlanningSummaryView {


    public static final String AP_MULTIPLE_MODELS_TEXT = Messages.getString("PlanningSummaryView.MultipleApModels");
    public static final String NEW_AP_MODEL_TEXT = Messages.getString("PlanningSummaryView.NewApModel").toUpperCase();
    /**
     * Shown in place of any NaN or non-positive percentage.
     */
    public static final String NOT_AVAILABLE_TEXT = "-";
    static final String AI_PLANNER_NAME = Messages.getString("PlanningSummaryView.AiPlanner");
    static final String CHANNEL_PLANNER_NAME = Messages.getString("PlanningPlugin.ChannelOptimizationActionName");
    static final String NETWORK_SIMULATOR_NAME = Messages.getString("NetworkSimulatorAction.Name");
    static final String AUTO_PLANNING_BANNER_TEXT = String.format(Messages.getString("PlanningSummaryView.PlanningDesign"), AI_PLANNER_NAME);
    static final String CHANNEL_PLANNING_BANNER_TEXT = String.format(Messages.getString("PlanningSummaryView.PlanningDesign"), CHANNEL_PLANNER_NAME);
    static final String NETWORK_SIMULATOR_BANNER_TEXT = Messages.getString("PlanningSummaryView.NetworkSimulation");
    private static final String IS_READY_TEXT = Messages.getString("PlanningSummaryView.IsReady");
    static final String CHANNEL_INTERFERENCE_CHANGE_TEXT = Messages.getString("PlanningSummaryView.ChannelInterferenceChange").toUpperCase();
    static final String NETWORK_HEALTH_CHANGE_TEXT = Messages.getString("PlanningSummaryView.NetworkHealthChange").toUpperCase();
    static final String CHANNEL_INTERFERENCE_PER_FLOOR_TEXT = Messages.getString("PlanningSummaryView.ChannelInterferencePerFloor").toUpperCase();
    static final String NETWORK_HEALTH_PER_FLOOR_TEXT = Messages.getString("PlanningSummaryView.NetworkHealthPerFloor").toUpperCase();
    static final String NETWORK_HEALTH_TEXT = Messages.getString( "ConstantLevelsHeatmapType.NetworkHealthHeatmapTypeName");
    static final String SUMMARY_FORMAT = Messages.getString("PlanningSummaryView.PlanningSummary");
    private static final String CH_OVERLAP_TEXT = Messages.getString("ChannelOverlapUnitFormat.HeatmapTypeNamePostfix") + " " +  Messages.getString("NetworkIssuesView.PassRate");

    private static final String SHOW_SUMMARY_DIALOG_TEXT = Messages.getString("Button.Details");
    public static final String FLOOR_TEXT = Messages.getString("RadioTableBuilder.FloorColumn").toUpperCase();

    /**
     * Dialog content size. Column widths, the table envelope, the label margin and the totals area
     * are all derived as fractions of these two values.
     */
    private static final double SUMMARY_DIALOG_CONTENT_WIDTH = 840;
    private static final double SUMMARY_DIALOG_CONTENT_HEIGHT = 560;
    private static final double PER_FLOOR_ROW_HEIGHT = 25;
    private static final double BANNER_ICON_SIZE = 30;
    public static final double BANNER_LABEL_WIDTH = 100;
    public static final double BANNER_LOGO_WIDTH = 100;
    public static final double BANDS_GAP = 10;
    private static final double ITEMS_PADDING = 5;
    private static final double VALUES_PADDING = 5;
    private static final double DIALOG_TOTALS_PADDING = 20;
    private static final double PASS_FAIL_ICON_HEIGHT = 12;
    private static final double CHANGE_ARROW_ICON_HEIGHT = 8;
    /**
     * Pass threshold in percent. A value of 80.0 earns the passed icon, while 79.99 shows as '79%'
     * with the failed icon.
     */
    private static final double HEALTH_REQUIREMENT_LIMIT = 80;

    private final PlanningSummaryType summaryType;
    private final Pane bannerParentPane;
    private final WindowContext dialogParent;
    private final ReportingHooks analyticsService;
    /**
     * The dialog currently shown, or null. showSummaryDialog sets it and closeSummaryDialog clears
     * it, so a second close does nothing.
     */
    private ContextDialog<ContextDialogController> summaryDialog;


    public PlanningSummaryView(PlanningSummaryType summaryType, Pane bannerParentPane,
                               WindowContext dialogParent, ReportingHooks analyticsService) {
        this.summaryType = summaryType;
        this.bannerParentPane = bannerParentPane;
        this.dialogParent = dialogParent;
        this.analyticsService = analyticsService;
    }


    /**
     * Replaces whatever the host pane holds with a banner. The left side has the bulb icon and
     * ready text, the centre holds the caller's content, and the right side has the Details and
     * close buttons.
     */
    public void showPlanningSummaryBanner(Node content, Runnable onShowDialogAction) {

        // Clearing first keeps at most one banner in the host pane; this removes every child of
        // the pane, not just an earlier banner.
        hideBanner();

        BorderPane banner = new BorderPane();
        banner.setPadding(new Insets(ITEMS_PADDING));
        banner.setMinHeight(Region.USE_PREF_SIZE);
        banner.setMaxHeight(Region.USE_PREF_SIZE);

        HBox leftItemsBox = new HBox(ITEMS_PADDING);
        leftItemsBox.setAlignment(Pos.CENTER);
        ImageView icon = ThemeIcon.MISC_BULB.getImageView(BANNER_ICON_SIZE);
        // IS_READY_TEXT is a format pattern filled with the type's banner text.
        Label infoText = new Label(String.format(IS_READY_TEXT, summaryType.bannerText));
        infoText.setWrapText(true);
        // Binding to the box width lets the text wrap inside the 100-pixel cap set below instead
        // of widening the banner.
        infoText.prefWidthProperty().bind(leftItemsBox.widthProperty());
        JavaFXStyle.styleLabel(infoText, "font-color-selected");
        leftItemsBox.getChildren().addAll(icon, infoText);
        leftItemsBox.setMaxWidth(BANNER_LABEL_WIDTH);
        banner.setLeft(leftItemsBox);

        banner.setCenter(content);

        HBox rightItemsBox = new HBox(ITEMS_PADDING);
        rightItemsBox.setAlignment(Pos.CENTER);
        rightItemsBox.getChildren().add(createSummaryDialogButton(onShowDialogAction));
        rightItemsBox.getChildren().add(createCloseBannerButton());
        banner.setRight(rightItemsBox);

        banner.prefWidthProperty().bind(bannerParentPane.widthProperty());

        bannerParentPane.getChildren().add(banner);
        // The banner width follows the host pane only while attached. Once its parent changes, for
        // example when hideBanner clears the pane, the binding is dropped so the detached node
        // stops tracking the pane.
        banner.parentProperty().addListener((observable, oldValue, newValue) -> {
            banner.prefWidthProperty().unbind();
        });
    }

    private void hideBanner() {
        bannerParentPane.getChildren().clear();
    }


    private Node createSummaryDialogButton(Runnable onShowDialogAction) {
        Button button = new Button(SHOW_SUMMARY_DIALOG_TEXT);
        JavaFXStyle.styleButton(button, "font-color-selected", "font-size-14");
        button.setStyle("-fx-border-color: -border-color");
        // The caller's action runs first. The same tracking name then goes to three hooks, and the
        // pair call records "Details" as the button used.
        button.setOnAction(event -> {
            onShowDialogAction.run();
            String trackingName = AnalyticsToolUsage.PLANNING_SUMMARY.getTypeAsString();
            analyticsService.onWarning(trackingName);
            analyticsService.onPair(trackingName, "Details");
            analyticsService.onInfo(trackingName);
        });
        return button;
    }

    private Node createCloseBannerButton() {
        Button button = new Button();
        // Closing only removes the banner; an open dialog is left as it is.
        button.setOnAction(event -> hideBanner());
        JavaFXStyle.styleButton(button, false);
        button.setGraphic(UIUtil.getCrossImageView());
        return button;
    }


    /**
     * Builds a fresh dialog on each call and stores it in summaryDialog; the null check skips show
     * when the builder yields no dialog.
     */
    public void showSummaryDialog(Pane tableEnvelope, Region contents) {
        summaryDialog = createSummaryDialog(tableEnvelope, contents);
        if (summaryDialog != null) {
            summaryDialog.show();
        }
    }


    /**
     * Stacks the table envelope, the per-floor header label and the totals contents, top to
     * bottom, in a VBox pinned to 840 by 560. The envelope gets 750 by 252 (840 - 90, and 45% of
     * 560). The contents get 840 by 288 (55% of 560 is 308, minus 20).
     */
    private ContextDialog<ContextDialogController> createSummaryDialog(Pane tableEnvelope, Region contents) {
        VBox dialogBox = new VBox();
        dialogBox.setAlignment(Pos.CENTER);
        dialogBox.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        dialogBox.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        dialogBox.setPrefSize(SUMMARY_DIALOG_CONTENT_WIDTH, SUMMARY_DIALOG_CONTENT_HEIGHT);

        tableEnvelope.setPrefSize(SUMMARY_DIALOG_CONTENT_WIDTH - 90,
                SUMMARY_DIALOG_CONTENT_HEIGHT * 0.45);
        dialogBox.getChildren().add(tableEnvelope);

        Label infoLabel = new Label(summaryType.dialogTableHeaderText);
        infoLabel.setStyle("-fx-text-fill: -text-color-primary-accent;");
        infoLabel.setAlignment(Pos.CENTER_LEFT);
        infoLabel.setPrefWidth(SUMMARY_DIALOG_CONTENT_WIDTH);
        // The left margin is 840 * 0.05 + 2 = 44, just past the 42-pixel leading padding column
        // that createPrePostSummaryDialogTable adds.
        VBox.setMargin(infoLabel, new Insets(0, 0, 10, SUMMARY_DIALOG_CONTENT_WIDTH * 0.05 + 2));
        dialogBox.getChildren().add(infoLabel);

        contents.setPrefSize(SUMMARY_DIALOG_CONTENT_WIDTH, SUMMARY_DIALOG_CONTENT_HEIGHT * 0.55 - DIALOG_TOTALS_PADDING);
        VBox.setMargin(contents, new Insets(0, 0, 20, 0));
        dialogBox.getChildren().add(contents);

        // The close action goes to closeSummaryDialog so the stored reference is cleared; the
        // title is the type name in upper case.
        return new ContextDialog.ContextDialogBuilder(dialogParent)
                .setContentNode(dialogBox)
                .setDialogTitle(summaryType.typeName.toUpperCase())
                .setCloseDialogAction(this::closeSummaryDialog)
                .setNoFooter()
                .build();
    }

    private void closeSummaryDialog() {
        if (summaryDialog != null) {
            summaryDialog.hide();
            summaryDialog = null;
        }
    }


    /**
     * Puts the given value nodes, below an optional header, in a styled totals box. That box is
     * nested in an outer VBox pinned to its preferred size, so the dialog layout cannot stretch
     * it.
     */
    public VBox createSummaryDialogTotalsBox(Node... valuesNodeBox) {
        VBox mainTotalsBox = new VBox(DIALOG_TOTALS_PADDING);
        mainTotalsBox.setPadding(new Insets(DIALOG_TOTALS_PADDING, DIALOG_TOTALS_PADDING, 30, DIALOG_TOTALS_PADDING));
        mainTotalsBox.setAlignment(Pos.CENTER);
        mainTotalsBox.getStyleClass().add("summary-dialog-totals-box");
        VBox.setVgrow(mainTotalsBox, Priority.NEVER);

        // The header row is added only when the type's totals header text is non-empty.
        if (!summaryType.dialogTotalsHeaderText.isEmpty()) {
            Label totalsHeader = createInfoLabel(summaryType.dialogTotalsHeaderText, false, false);
            HBox headerBox = new HBox();
            headerBox.getChildren().add(totalsHeader);
            mainTotalsBox.getChildren().add(headerBox);
        }

        mainTotalsBox.getChildren().addAll(valuesNodeBox);

        VBox parentBox = new VBox();
        parentBox.setAlignment(Pos.CENTER);
        parentBox.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        parentBox.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        parentBox.getChildren().add(mainTotalsBox);

        return parentBox;
    }


    /**
     * Builds the per-floor table from left to right: a 42-pixel spacer, the floor name at about
     * 302 pixels, about 151 pixels per known band, and a spacer of about 38 pixels. Rows come from
     * beforeValues' floors. Each band cell reads that floor's value from both evaluations.
     */
    public Region createPrePostSummaryDialogTable(PlanEvaluationValues beforeValues, PlanEvaluationValues afterValues) {
        Set<Map> floors = beforeValues.getFloors();
        TableView<Map> table = createSummaryDialogTable();

        table.getColumns().add(createPaddingColumn(0.05));
        // The header counts the rows, so three floors give the floor title followed by " (3)".
        table.getColumns().add(
                createFloorStringColumn(
                    FLOOR_TEXT + " (" + floors.size() + ")", 0.36000000000000004, false,
                    param -> new ReadOnlyObjectWrapper<>(param.getValue().getName())
                )
        );

        for (FrequencyBand band : PlanEvaluationValues.VALUE_BANDS) {
            // Bands for which isKnown is false get no column.
            if (!band.isKnown()) {
                continue;
            }
            String headerText = band.describe();
            Callback<TableColumn.CellDataFeatures<Map, HBox>, ObservableValue<HBox>> createValueBox = param ->
                    new ReadOnlyObjectWrapper<>(
                            getPrePostValueBox(beforeValues, afterValues, param.getValue(), band));
            table.getColumns().add(createValueColumn(headerText, 0.18000000000000002, false, createValueBox));
        }

        table.getColumns().add(createPaddingColumn(0.0455));
        table.setItems(FXCollections.observableArrayList(floors));
        // Column 1 is the floor name column, whose ascending sort type orders the rows by name.
        table.getSortOrder().add(table.getColumns().get(1));
        return table;
    }


    /**
     * Shared table shell that replaces selection with NullTableViewSelectionModel and pins min and
     * max size to the preferred size.
     */
    public TableView<Map> createSummaryDialogTable() {
        TableView<Map> table = new TableView<>();
        table.getStyleClass().add("table-view-background-colored");
        table.setSelectionModel(new NullTableViewSelectionModel<>(table));
        table.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        table.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        return table;
    }


    /**
     * Spacer column whose width is percentageColumnSize times 840, so 0.05 gives 42 pixels. Every
     * value is an empty string, and PaddingCell draws nothing anyway.
     */
    public TableColumn<Map, String> createPaddingColumn(double percentageColumnSize) {
        TableColumn<Map, String> column = new TableColumn<>();
        column.setPrefWidth(SUMMARY_DIALOG_CONTENT_WIDTH * percentageColumnSize);
        column.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(""));
        column.setCellFactory(param -> new PaddingCell(this));
        return column;
    }


    /**
     * Text column whose values come from the caller's factory and render through FloorLabelCell.
     * alignCenter picks the centred or left style class, and the column sorts ascending when it is
     * in the sort order.
     */
    public TableColumn<Map, String> createFloorStringColumn(String title, double percentageColumnSize, boolean alignCenter,
                                                          Callback<TableColumn.CellDataFeatures<Map, String>, ObservableValue<String>> cellValueFactory) {
        TableColumn<Map, String> column = new TableColumn<>(title);
        column.getStyleClass().add(alignCenter ? "column-centered" : "column-left");
        column.setSortType(TableColumn.SortType.ASCENDING);
        column.setPrefWidth(SUMMARY_DIALOG_CONTENT_WIDTH * percentageColumnSize);
        column.setCellValueFactory(cellValueFactory);
        column.setCellFactory(param -> new FloorLabelCell(this));
        return column;
    }


    /**
     * Column whose cell values are ready-made HBoxes shown as they are by ValueBoxCell; sorting
     * stays off unless sortable is true.
     */
    public TableColumn<Map, ?> createValueColumn(String title, double percentageColumnSize, boolean sortable,
                                                 Callback<TableColumn.CellDataFeatures<Map, HBox>, ObservableValue<HBox>> cellValueFactory) {
        TableColumn<Map, HBox> column = new TableColumn<>(title);
        column.getStyleClass().add("column-centered");
        column.setPrefWidth(SUMMARY_DIALOG_CONTENT_WIDTH * percentageColumnSize);
        column.setSortType(TableColumn.SortType.ASCENDING);
        column.setSortable(sortable);
        column.setCellValueFactory(cellValueFactory);
        column.setCellFactory(param -> new ValueBoxCell(this));
        return column;
    }


    /**
     * Makes one label-over-value stack per band in VALUE_BANDS, each value being the average over
     * floors with a positive value. With beforeValues null, only the after average is shown, with
     * a pass icon; otherwise a before-to-after box is built. Dark style spaces the bands 10 pixels
     * apart and light style 30. afterValues must not be null.
     */
    public HBox getBandTotalsBox(PlanEvaluationValues beforeValues, PlanEvaluationValues afterValues, boolean darkStyle) {
        HBox bandsBox = new HBox(darkStyle ? BANDS_GAP : BANDS_GAP * 3);
        bandsBox.setAlignment(Pos.CENTER);
        boolean valuesBeforePlanning = beforeValues != null;
        for (FrequencyBand band : PlanEvaluationValues.VALUE_BANDS) {
            Label bandLabel = createInfoLabel(band.describe(), false, darkStyle);
            HBox valueBox;
            if (valuesBeforePlanning) {
                valueBox = getPrePostValueBox(getAvgValueForBand(beforeValues, band), getAvgValueForBand(afterValues, band), false, darkStyle);
            } else {
                valueBox = getSingleValueBox(getAvgValueForBand(afterValues, band), darkStyle, true);
            }
            VBox bandBox = new VBox();
            bandBox.setAlignment(Pos.CENTER);
            bandBox.getChildren().addAll(bandLabel, valueBox);
            bandsBox.getChildren().add(bandBox);
        }
        return bandsBox;
    }


    /**
     * The pass or fail icon is added only when showPassIcon is set and the value is a positive
     * number, so '-' never gets an icon.
     */
    public HBox getSingleValueBox(double value, boolean darkStyle, boolean showPassIcon) {
        HBox valueBox = new HBox(VALUES_PADDING);
        valueBox.setAlignment(Pos.CENTER);
        Label infoLabel = createInfoNumberLabel(darkStyle);
        infoLabel.setText(getValueString(value));
        valueBox.getChildren().add(infoLabel);

        if (showPassIcon && !Double.isNaN(value) && value > 0) {
            ImageView passFailIcon = getRequirementPassIcon(value);
            valueBox.getChildren().add(passFailIcon);
        }
        return valueBox;
    }


    /**
     * Table-cell variant that reads this floor's band value from both evaluations and uses the
     * small, light style.
     */
    private HBox getPrePostValueBox(PlanEvaluationValues beforeValues, PlanEvaluationValues afterValues, Map floor, FrequencyBand band) {
        return getPrePostValueBox(
            beforeValues.getFloorBandValue(floor, band),
            afterValues.getFloorBandValue(floor, band),
            true, false);
    }


    /**
     * If both values are missing (NaN or at most 0), a single '-' box is returned. Otherwise the
     * box shows before, an arrow and after. For example, 72.6 and 85.2 give '72%', an up arrow,
     * '85%' and the passed icon, since 85.2 >= 80. A missing before value still shows '-' on the
     * left.
     */
    private HBox getPrePostValueBox(double beforeValue, double afterValue, boolean smallStyle, boolean darkStyle) {
        boolean valuesUnavailable = Double.isNaN(beforeValue) || beforeValue <= 0;
        boolean afterValuesUnavailable = afterValue <= 0 || Double.isNaN(afterValue);
        if (valuesUnavailable && afterValuesUnavailable) {
            return getSingleValueBox(Double.NaN, darkStyle, false);
        }
        // The green choice depends only on the after value reaching 80.
        boolean useGreenStyle = afterValue >= HEALTH_REQUIREMENT_LIMIT;

        Label beforeLabel = createInfoNumberLabel(darkStyle, smallStyle);
        beforeLabel.setText(getValueString(beforeValue));
        beforeLabel.setMinWidth(Region.USE_PREF_SIZE);
        ImageView arrowImage;
        // Dark style always uses the white arrow, so it does not show direction.
        if (darkStyle) {
            arrowImage = getChangeArrowWhiteIcon();
        } else {
            boolean valueIncreased = isPrePostValueIncreased(beforeValue, afterValue);
            arrowImage = getChangeArrowIconImageView(valueIncreased);
        }
        Label afterLabel = createInfoNumberLabel(darkStyle, smallStyle);
        afterLabel.setText(getValueString(afterValue));
        afterLabel.setMinWidth(Region.USE_PREF_SIZE);

        HBox prePostValueBox = new HBox(VALUES_PADDING);
        prePostValueBox.setAlignment(Pos.CENTER);
        prePostValueBox.getChildren().addAll(beforeLabel, arrowImage, afterLabel);

        // The pass icon reflects only the after value and is left out when that value is missing.
        if (!Double.isNaN(afterValue) && afterValue > 0) {
            ImageView passIconImageView = getPassIconImageView(useGreenStyle);
            prePostValueBox.getChildren().add(passIconImageView);
        }
        return prePostValueBox;
    }


    /**
     * Compares floored values, so 80.9 to 80.1 counts as increased because both floor to 80. A NaN
     * before value always counts as increased, and a NaN after value with a real before value
     * counts as not increased. A before value of 0 is compared normally.
     */
    private boolean isPrePostValueIncreased(double beforeValue, double afterValue) {
        boolean valueIncreased;
        if (!Double.isNaN(beforeValue)) {
            valueIncreased = !Double.isNaN(afterValue) && rounded(afterValue) >= rounded(beforeValue);
        } else {
            valueIncreased = true;
        }
        return valueIncreased;
    }

    /**
     * Floors rather than rounds: 85.9 gives 85 and -0.5 gives -1.
     */
    private long rounded(double value) {
        return (long) Math.floor(value);
    }


    /**
     * Only in dark style, inserts a wrapping title at the front of the band row. Channel planning
     * uses the channel overlap pass-rate text and the other types use network health. The same box
     * is returned, changed in place.
     */
    public HBox addValueTotalsLabel(HBox bandTotalsBox, boolean darkStyle) {
        if (darkStyle) {
            String title = PlanningSummaryType.CHANNEL_PLANNING.equals(summaryType) ? CH_OVERLAP_TEXT : NETWORK_HEALTH_TEXT;
            Label headerLabel = createInfoLabel(title, false, darkStyle);
            headerLabel.setWrapText(true);
            headerLabel.setMinWidth(Region.USE_COMPUTED_SIZE);
            bandTotalsBox.getChildren().add(0, headerLabel);
        }
        return bandTotalsBox;
    }

    /**
     * Averages only floors whose value is positive, so 90, 70 and 0 give (90 + 70) / 2 = 80. With
     * no positive floor, 0.0 is divided by 0, which yields NaN, and that displays as '-'.
     */
    private double getAvgValueForBand(PlanEvaluationValues evaluationValues, FrequencyBand band) {
        double totalSumOfFloorPercentages = 0;
        int floorsWithAppliedCalculations = 0;
        for (Map floor : evaluationValues.getFloors()) {
            double floorValue = evaluationValues.getFloorBandValue(floor, band);
            if (floorValue > 0) {
                totalSumOfFloorPercentages += floorValue;
                floorsWithAppliedCalculations++;
            }
        }
        return totalSumOfFloorPercentages / floorsWithAppliedCalculations;

    }

    /**
     * Clearing the style classes drops the default JavaFX label class, so only the color and size
     * classes added here apply. The width is capped at 100 pixels.
     */
    public Label createInfoLabel(String title, boolean smallStyle, boolean darkStyle) {
        Label bandLabel = new Label(title);
        bandLabel.setMaxWidth(BANNER_LABEL_WIDTH);
        bandLabel.setMinWidth(Region.USE_PREF_SIZE);
        bandLabel.setAlignment(Pos.CENTER);
        bandLabel.getStyleClass().clear();
        bandLabel.getStyleClass().add(darkStyle ? "font-color-selected" : "font-color-secondary-accent");
        bandLabel.getStyleClass().add(smallStyle ? "font-size-10" : "font-size-12");
        return bandLabel;
    }

    public Label createInfoNumberLabel(boolean darkStyle) {
        return createInfoNumberLabel(darkStyle, false);
    }


    /**
     * Small style uses font-size-12 instead of font-size-14. Dark style adds the selected font
     * color; otherwise the common label styling applies.
     */
    private Label createInfoNumberLabel(boolean darkStyle, boolean smallStyle) {
        Label valueLabel = new Label();
        valueLabel.getStyleClass().add(smallStyle ? "font-size-12" : "font-size-14");
        if (darkStyle) {
            valueLabel.getStyleClass().add("font-color-selected");
        } else {
            JavaFXStyle.styleLabel(valueLabel);
        }
        return valueLabel;
    }


    /**
     * NaN and non-positive values become '-'; any other value is floored and suffixed, so 79.99
     * becomes '79%'.
     */
    private String getValueString(double value) {
        return (Double.isNaN(value) || (value <= 0)) ? NOT_AVAILABLE_TEXT : rounded(value) + "%";
    }


    /**
     * Passed at or above 80 and failed below, judged on the unfloored value.
     */
    private ImageView getRequirementPassIcon(double value) {
        return getPassIconImageView(value >= HEALTH_REQUIREMENT_LIMIT);
    }

    private ImageView getPassIconImageView(boolean passed) {
        ThemeIcon icon = passed ? ThemeIcon.PASSED : ThemeIcon.FAILED;
        return icon.getImageView(PASS_FAIL_ICON_HEIGHT);
    }


    /**
     * Uses the passed-style arrow when the value rose or stayed level and the failed-style arrow
     * when it fell.
     */
    private ImageView getChangeArrowIconImageView(boolean valueIncreased) {
        ThemeIcon icon = valueIncreased ? ThemeIcon.ARROW_CHANGE_PASSED : ThemeIcon.ARROW_CHANGE_FAILED;
        return icon.getImageView(CHANGE_ARROW_ICON_HEIGHT);
    }

    public ImageView getChangeArrowWhiteIcon() {
        return ThemeIcon.ARROW_CHANGE_WHITE.getImageView(CHANGE_ARROW_ICON_HEIGHT);
    }

    /**
     * Holds the texts for each type: the dialog title, the banner text fed into the ready message,
     * the totals header and the label placed with the per-floor table. Auto planning builds its
     * totals header from the summary format and the network health name, in upper case.
     */
    enum PlanningSummaryType {

        AUTO_PLANNING(
                PlanningSummaryView.AI_PLANNER_NAME,
                PlanningSummaryView.AUTO_PLANNING_BANNER_TEXT,
                String.format(PlanningSummaryView.SUMMARY_FORMAT, PlanningSummaryView.NETWORK_HEALTH_TEXT).toUpperCase(),
                PlanningSummaryView.NETWORK_HEALTH_PER_FLOOR_TEXT),
        CHANNEL_PLANNING(
                PlanningSummaryView.CHANNEL_PLANNER_NAME,
                PlanningSummaryView.CHANNEL_PLANNING_BANNER_TEXT,
                PlanningSummaryView.CHANNEL_INTERFERENCE_CHANGE_TEXT,
                PlanningSummaryView.CHANNEL_INTERFERENCE_PER_FLOOR_TEXT),
        NETWORK_SIMULATOR(
                PlanningSummaryView.NETWORK_SIMULATOR_NAME,
                PlanningSummaryView.NETWORK_SIMULATOR_BANNER_TEXT,
                PlanningSummaryView.NETWORK_HEALTH_CHANGE_TEXT,
                PlanningSummaryView.NETWORK_HEALTH_PER_FLOOR_TEXT);

        final String typeName;
        final String bannerText;
        final String dialogTotalsHeaderText;
        final String dialogTableHeaderText;

        PlanningSummaryType(String typeName, String bannerText, String dialogTotalsHeaderText, String dialogTableHeaderText) {
            this.typeName = typeName;
            this.bannerText = bannerText;
            this.dialogTotalsHeaderText = dialogTotalsHeaderText;
            this.dialogTableHeaderText = dialogTableHeaderText;
        }
    }
}
