/*
 * Runs a dialog that calibrates wall-type attenuation. When the FXML is initialized, it lists the
 * task's target wall types in a table, shows project counts and starts the calibration task at
 * once. Each row is a WallTypeCalibration whose observable properties (per-band attenuation,
 * quality, apply handle) feed custom cell factories, so replacing a property value redraws its
 * cell. Results arrive on the JavaFX thread, fill the rows and move the controller from
 * CALIBRATING to SUMMARY. The externally owned action button can then apply every unapplied result
 * at once, and single rows can also be applied or undone. Counting and the combined apply command
 * run on the AWT thread through SwingUtilitiesSellenia, and UI updates return to JavaFX through
 * runLaterInJfxThread.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.project.CancellationHandle;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.sitesurvey.util.BlockingProgressIndicator;
import com.sellenia.sitesurvey.util.NullTableViewSelectionModel;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.command.CompositeCommand;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.WallService;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Circle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalibrateWallAttenuationController {
    private static final Logger LOGGER = LoggerFactory.getLogger(CalibrateWallAttenuationController.class);
    /**
     * One shared image that every apply cell wraps in its own ImageView.
     */
    static final Image UNDO_IMAGE = ThemeIcon.UNDO.getImage();
    private static final double TYPE_CIRCLE_RADIUS = 5.0;
    private static final double CELL_CONTENT_HEIGHT = 18.0;
    private static final double TOOLTIP_WIDTH = 200.0;
    @FXML
    private StackPane rootPane;
    @FXML
    private Label message;
    @FXML
    private Label info;
    @FXML
    private Label floorsLabel;
    @FXML
    private Label floorsValue;
    @FXML
    private Label apsLabel;
    @FXML
    private Label apsValue;
    @FXML
    private Label wallTypesLabel;
    @FXML
    private Label wallTypesValue;
    @FXML
    private Label surveysLabel;
    @FXML
    private Label surveysValue;
    @FXML
    private Label wallSegmentsLabel;
    @FXML
    private Label wallSegmentsValue;
    @FXML
    private TableView<WallTypeCalibration> table;
    /**
     * Passed to each result's apply and undo, and used by closeDialog to run the combined apply
     * command.
     */
    final CommandHistory commandExecutor;
    private final MapRepository mapRepository;
    private final SurveyRepository surveyRepository;
    private final AccessPointRepository accessPointRepository;
    /**
     * Source of the wall-segment count, and passed to every apply, undo and apply-command call.
     */
    final WallService wallService;
    /**
     * Supplies the target wall types, access points and surveys, and runs the calibration itself.
     */
    private final CalibrateWallAttenuationTask task;
    /**
     * Created in initialize, because rootPane is only injected by then.
     */
    private BlockingProgressIndicator blockingProgressIndicator;
    /**
     * Backing list of the table, with one entry per target wall type.
     */
    private final ObservableList<WallTypeCalibration> wallTypeCalibrations = FXCollections.observableArrayList();
    /**
     * Given to runCalibrationTask and cancelled by closeDialog, so closing the dialog signals a
     * calibration that is still running.
     */
    private final CancellationHandle cancellationHandle = new CancellationHandle();
    private final BooleanProperty actionButtonEnabled = new SimpleBooleanProperty();
    private final StringProperty actionButtonText = new SimpleStringProperty();
    /**
     * Fired when the dialog should close: after a null result map, or once closeDialog has
     * finished its commands.
     */
    private final UpdateSupport requestCloseHandle = new UpdateSupport();
    private final ReportingHooks analyticsService;
    /**
     * actionPressed branches on this value. It starts at INITIAL, but initialize switches it to
     * CALIBRATING straight away.
     */
    private ControllerState controllerState = ControllerState.INITIAL;

    public CalibrateWallAttenuationController(CommandHistory commandExecutor, MapRepository mapRepository, SurveyRepository surveyRepository, AccessPointRepository accessPointRepository, WallService wallService, ReportingHooks analyticsService, CalibrateWallAttenuationTask task) {
        this.commandExecutor = commandExecutor;
        this.mapRepository = mapRepository;
        this.surveyRepository = surveyRepository;
        this.accessPointRepository = accessPointRepository;
        this.wallService = wallService;
        this.analyticsService = analyticsService;
        this.task = task;
    }

    /**
     * Called by the FXML loader after injection. The progress indicator and the table columns are
     * set up before rows are added and before calibration starts, because the calibration callback
     * updates both.
     */
    @FXML
    private void initialize() {
        this.blockingProgressIndicator = new BlockingProgressIndicator(this.rootPane);
        this.initTable();
        // Rows are added in display-name order. The table's sort order on the wall-type column
        // then orders them by locale collation.
        this.task.getTargetWallTypes().stream().sorted(Comparator.comparing(WallType::getDisplayName)).forEach(wallType -> this.wallTypeCalibrations.add(new WallTypeCalibration((WallType)wallType)));
        this.message.setText(Messages.getString("CalibrateWallAttenuationUI.Message"));
        this.message.setWrapText(true);
        JavaFXStyle.styleLabel(this.message);
        this.info.setText(Messages.getString("CalibrateWallAttenuationUI.Info"));
        this.info.setWrapText(true);
        this.info.getStyleClass().clear();
        this.info.getStyleClass().add("font-color-header");
        this.info.setCursor(Cursor.HAND);
        // The info label acts as a link that opens the keys-to-success dialog.
        this.info.setOnMouseClicked(e -> this.showKeysToSuccessOverview());
        // Style classes are cleared first, so only the accent color class remains on each caption
        // label.
        Stream.of(new Label[]{this.floorsLabel, this.apsLabel, this.wallTypesLabel, this.surveysLabel, this.wallSegmentsLabel}).forEach(label -> {
            label.getStyleClass().clear();
            label.getStyleClass().add("font-color-primary-accent");
        });
        Stream.of(new Label[]{this.floorsValue, this.apsValue, this.wallTypesValue, this.surveysValue, this.wallSegmentsValue}).forEach(label -> {
            label.getStyleClass().clear();
            label.getStyleClass().add("font-color-default");
        });
        // One tooltip instance is shared by each caption and its value, so hovering either shows
        // the same text.
        Tooltip floorsTooltip = this.createTooltip(Messages.getString("CalibrateWallAttenuationUI.FloorsTooltip"));
        this.floorsLabel.setText(Messages.getString("Generic.Floors").toUpperCase());
        this.floorsLabel.setTooltip(floorsTooltip);
        this.floorsValue.setTooltip(floorsTooltip);
        Tooltip apsTooltip = this.createTooltip(Messages.getString("CalibrateWallAttenuationUI.ApsTooltip"));
        this.apsLabel.setText(Messages.getString("CalibrateWallAttenuationController.MeasuredAps").toUpperCase());
        this.apsLabel.setTooltip(apsTooltip);
        this.apsValue.setTooltip(apsTooltip);
        Tooltip wallTypesTooltip = this.createTooltip(Messages.getString("CalibrateWallAttenuationUI.WallTypesTooltip"));
        this.wallTypesLabel.setText(Messages.getString("CalibrateWallAttenuationController.WallTypes").toUpperCase());
        this.wallTypesLabel.setTooltip(wallTypesTooltip);
        this.wallTypesValue.setTooltip(wallTypesTooltip);
        Tooltip surveysTooltip = this.createTooltip(Messages.getString("CalibrateWallAttenuationUI.SurveysTooltip"));
        this.surveysLabel.setText(Messages.getString("Generic.Surveys").toUpperCase());
        this.surveysLabel.setTooltip(surveysTooltip);
        this.surveysValue.setTooltip(surveysTooltip);
        Tooltip wallSegmentsTooltip = this.createTooltip(Messages.getString("CalibrateWallAttenuationUI.WallSegmentsTooltip"));
        this.wallSegmentsLabel.setText(Messages.getString("CalibrateWallAttenuationController.WallSegments").toUpperCase());
        this.wallSegmentsLabel.setTooltip(wallSegmentsTooltip);
        this.wallSegmentsValue.setTooltip(wallSegmentsTooltip);
        // The wall-type count is read here on the JavaFX thread. The other counts query
        // repositories and the wall service, so they are read on the AWT thread.
        final int wallTypeCount = this.task.getTargetWallTypes().size();
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            int floorCount = this.mapRepository.size();
            int apCount = this.task.getTargetAccessPoints().size();
            int surveyCount = this.task.getTargetSurveys().size();
            int wallSegmentCount = this.wallService.getWallSegments().size();
            // Label text must change on the JavaFX thread, so the counts gathered on the AWT
            // thread are posted back.
            JavaFXUtil.runLaterInJfxThread(() -> {
                this.floorsValue.setText(Integer.toString(floorCount));
                this.apsValue.setText(Integer.toString(apCount));
                this.wallTypesValue.setText(Integer.toString(wallTypeCount));
                this.surveysValue.setText(Integer.toString(surveyCount));
                this.wallSegmentsValue.setText(Integer.toString(wallSegmentCount));
            });
        });
        // Calibration begins as soon as the view opens, so the INITIAL button state is not what
        // the user first sees.
        this.enterCalibrationState();
    }

    /**
     * A 200 px maximum width with wrapping breaks long localized texts into lines. Quality cells
     * also use this with an empty initial text.
     */
    Tooltip createTooltip(String message) {
        Tooltip mapsTooltip = new Tooltip(message);
        mapsTooltip.setMaxWidth(200.0);
        mapsTooltip.setWrapText(true);
        return mapsTooltip;
    }

    /**
     * The close actions are lambdas created before the dialog exists. The AtomicReference lets
     * them look up the dialog when clicked, after it has been built and stored.
     */
    private void showKeysToSuccessOverview() {
        AtomicReference<ContextDialog> dialog = new AtomicReference<ContextDialog>();
        ContextDialog newDialog = new ContextDialog.ContextDialogBuilder(WindowContext.getWindowParentForNode(this.rootPane)).setFxmlName(CalibrateWallAttenuationController.class.getResource("KeysToSuccessView.fxml")).setDialogTitle("").setControllerFactory(type -> new KeysToSuccessController()).setCloseDialogAction(() -> ((ContextDialog)dialog.get()).hide()).setRightButtonAction(() -> ((ContextDialog)dialog.get()).hide()).setRightButtonText(Messages.getString("CloseButton.Name")).build();
        // This must run before show, or a close click would find an empty reference.
        dialog.set(newDialog);
        ((ContextDialog)dialog.get()).show();
    }

    /**
     * Columns are added in this order: wall type, one column per known band in order, quality,
     * then apply.
     */
    private void initTable() {
        this.table.getStyleClass().add("table-view-background-colored");
        this.table.getColumns().add(this.createWallTypeColumn());
        FrequencyBand.knownValuesInOrder().forEach(freqBand -> this.table.getColumns().add(this.createBandColumn((FrequencyBand)freqBand)));
        this.table.getColumns().add(this.createQualityColumn());
        this.table.getColumns().add(this.createApplyColumn());
        this.table.setItems(this.wallTypeCalibrations);
        this.table.setSelectionModel(new NullTableViewSelectionModel<WallTypeCalibration>(this.table));
        // Sorting on the first column uses its ASCENDING sort type and its collator comparator.
        this.table.getSortOrder().add((TableColumn<WallTypeCalibration, ?>)this.table.getColumns().get(0));
    }

    private TableColumn<WallTypeCalibration, WallType> createWallTypeColumn() {
        TableColumn<WallTypeCalibration, WallType> wallType = new TableColumn<WallTypeCalibration, WallType>(Messages.getString("Generic.WallType").toUpperCase());
        wallType.getStyleClass().addAll(new String[]{"column-left"});
        wallType.setStyle("-fx-padding: 0 0 0 20;");
        wallType.setSortType(TableColumn.SortType.ASCENDING);
        // PropertyValueFactory resolves "wallType" by reflection. With no wallTypeProperty method
        // it falls back to getWallType, so the value is fixed per row.
        wallType.setCellValueFactory(new PropertyValueFactory("wallType"));
        // Widths are fractions of the root pane width. With three bands, 0.25 + 3 × 0.16 + 0.13 +
        // 0.14 adds up to exactly the full width.
        wallType.prefWidthProperty().bind((ObservableValue<? extends Number>)this.rootPane.widthProperty().multiply(0.25));
        // The Collator compares names by the rules of the default locale, so accented and
        // mixed-case names sort as users of that locale expect.
        wallType.setComparator((wt1, wt2) -> Collator.getInstance().compare(wt1.getName().getDisplayName(), wt2.getName().getDisplayName()));
        // Each cell keeps one HBox with a color swatch and a label, and updateItem only refreshes
        // the fill and the text.
        wallType.setCellFactory(col -> new TableCell<WallTypeCalibration, WallType>(){
            private final HBox flow;
            private final Circle wallColorIcon;
            private final Label label;
            {
                this.flow = new HBox();
                this.getStyleClass().add("table-row-cell-background-colored");
                this.wallColorIcon = new Circle(5.0);
                this.wallColorIcon.setStroke(JavaFXStyle.getCurrentTheme().getTextColor());
                this.label = new Label();
                JavaFXStyle.styleLabel(this.label);
                this.flow.getChildren().addAll(new Node[]{this.wallColorIcon, this.label});
                this.flow.setAlignment(Pos.CENTER_LEFT);
                this.flow.setSpacing(5.0);
                this.flow.setPrefHeight(18.0);
                // Double.NEGATIVE_INFINITY is the value of Region.USE_PREF_SIZE, so the minimum
                // and maximum heights both follow the 18 px preferred height.
                this.flow.setMinHeight(Double.NEGATIVE_INFINITY);
                this.flow.setMaxHeight(Double.NEGATIVE_INFINITY);
            }

            @Override
            protected void updateItem(WallType item, boolean empty) {
                super.updateItem(item, empty);
                // Cells are reused, so an empty cell must drop its graphic or it would keep the
                // previous row's swatch.
                if (empty) {
                    this.setGraphic(null);
                    this.setText(null);
                } else {
                    this.wallColorIcon.setFill(ColorUtils.convertAwtColorToJavaFXColor(item.getColor()));
                    this.label.setText(item.getName().getDisplayName());
                    this.setGraphic(this.flow);
                }
            }
        });
        return wallType;
    }

    private TableColumn<WallTypeCalibration, BandAttenuation> createBandColumn(FrequencyBand frequencyBand) {
        // The header comes from band.describe(). The cell value is the row's own property for this
        // band, so replacing its BandAttenuation redraws the cell.
        TableColumn<WallTypeCalibration, BandAttenuation> test2 = new TableColumn<WallTypeCalibration, BandAttenuation>(frequencyBand.describe());
        test2.getStyleClass().addAll(new String[]{"column-centered"});
        test2.setCellValueFactory(features -> ((WallTypeCalibration)features.getValue()).bandAttenuationProperty(frequencyBand));
        test2.prefWidthProperty().bind((ObservableValue<? extends Number>)this.rootPane.widthProperty().multiply(0.16));
        // New values are compared only when both rows have one; otherwise the original values
        // decide. Example: row A goes from 3 dB to 5 dB and row B has 4 dB with no new value, so 3
        // is compared with 4 and A sorts first.
        test2.setComparator((ba1, ba2) -> {
            if (ba1.getNewAttenuation().isPresent() && ba2.getNewAttenuation().isPresent()) {
                return ba1.getNewAttenuation().get().compareTo(ba2.getNewAttenuation().get());
            }
            return ba1.getOriginalAttenuation().compareTo(ba2.getOriginalAttenuation());
        });
        test2.setCellFactory(col -> new TableCell<WallTypeCalibration, BandAttenuation>(){
            private final HBox flow;
            {
                this.flow = new HBox();
                this.getStyleClass().add("table-row-cell-background-colored");
                this.flow.setAlignment(Pos.CENTER);
                this.flow.setSpacing(5.0);
                this.flow.setMinHeight(18.0);
                this.flow.setPrefHeight(18.0);
                this.flow.setMaxHeight(18.0);
                this.setWrapText(false);
            }

            @Override
            protected void updateItem(BandAttenuation item, boolean empty) {
                super.updateItem(item, empty);
                // The flow is rebuilt on every update, so it is cleared first to stop labels from
                // earlier rows piling up in a reused cell.
                this.flow.getChildren().clear();
                if (empty) {
                    // On empty the graphic stays as the flow that was just cleared, so nothing is
                    // visible.
                    return;
                }
                this.setAlignment(Pos.CENTER);
                Label labelOriginal = new Label(item.getOriginalAttenuation().toString());
                JavaFXStyle.styleLabel(labelOriginal);
                this.flow.getChildren().add(labelOriginal);
                // The arrow and the new value appear only once a result has set a new attenuation.
                if (item.getNewAttenuation().isPresent()) {
                    Label arrowLabel = new Label("\u279d");
                    JavaFXStyle.styleLabel(arrowLabel);
                    Label labelNew = new Label(item.getNewAttenuation().get().toString());
                    JavaFXStyle.styleLabel(labelNew);
                    this.flow.getChildren().addAll(new Node[]{arrowLabel, labelNew});
                }
                this.setGraphic(this.flow);
            }
        });
        return test2;
    }

    private TableColumn<WallTypeCalibration, QualityState> createQualityColumn() {
        TableColumn<WallTypeCalibration, QualityState> qualityCol = new TableColumn<WallTypeCalibration, QualityState>(Messages.getString("Generic.Quality").toUpperCase());
        qualityCol.getStyleClass().addAll(new String[]{"column-centered"});
        // "quality" resolves to qualityProperty, so each new QualityState set on a row redraws its
        // cell.
        qualityCol.setCellValueFactory(new PropertyValueFactory("quality"));
        qualityCol.prefWidthProperty().bind((ObservableValue<? extends Number>)this.rootPane.widthProperty().multiply(0.13));
        // Rows without a quality sort before rows with one, and two present qualities compare by
        // enum ordinal. Example: a row still calibrating against a POOR row returns -1, so the
        // calibrating row comes first in ascending order.
        qualityCol.setComparator((qs1, qs2) -> {
            if (qs1.resultQuality.isPresent()) {
                if (qs2.resultQuality.isPresent()) {
                    return qs1.resultQuality.get().ordinal() - qs2.resultQuality.get().ordinal();
                }
                return 1;
            }
            return qs2.resultQuality.isPresent() ? -1 : 0;
        });
        qualityCol.setCellFactory(col -> new TableCell<WallTypeCalibration, QualityState>(){
            private final Label label;
            private final Tooltip tooltip;
            {
                this.label = new Label();
                // Written with the outer instance because createTooltip belongs to the controller,
                // not to the anonymous cell.
                this.tooltip = CalibrateWallAttenuationController.this.createTooltip("");
                this.getStyleClass().add("table-row-cell-background-colored");
                this.label.setUnderline(true);
                Tooltip.install(this, this.tooltip);
            }

            @Override
            protected void updateItem(QualityState qualityState, boolean empty) {
                super.updateItem(qualityState, empty);
                // Style and tooltip text are reset before every update, so a reused cell doesn't
                // keep the previous row's color or description.
                this.label.getStyleClass().clear();
                this.tooltip.setText("");
                if (empty) {
                    Tooltip.uninstall(this, this.getTooltip());
                    this.setGraphic(null);
                    return;
                }
                Tooltip.install(this, this.tooltip);
                // There are three display cases: a finished result, a calibration in progress, or
                // nothing known yet.
                if (qualityState.resultQuality.isPresent()) {
                    if (qualityState.resultDetail.isPresent()) {
                        if (qualityState.resultQuality.get() == CalibrateWallAttenuationQuality.POOR) {
                            // The localized templates hold a literal backslash-n, which is turned
                            // into a real line break. The detail's localized name then fills the
                            // MessageFormat argument.
                            String poorDescription = Messages.getString("CalibrateWallAttenuationController.PoorQualityTooltip").replace("\\n", "\n");
                            this.tooltip.setText(MessageFormat.format(poorDescription, qualityState.resultDetail.get().getLocalizedName()));
                        } else if (qualityState.resultQuality.get() == CalibrateWallAttenuationQuality.CRITICAL) {
                            String criticalDescription = Messages.getString("CalibrateWallAttenuationController.CriticalQualityTooltip").replace("\\n", "\n");
                            this.tooltip.setText(MessageFormat.format(criticalDescription, qualityState.resultDetail.get().getLocalizedName()));
                        } else {
                            this.tooltip.setText(qualityState.resultDetail.get().getLocalizedName());
                        }
                    }
                    this.label.setText(qualityState.resultQuality.get().getLocalizedName());
                    this.label.getStyleClass().add(qualityState.resultQuality.get().getStyleClass());
                } else if (qualityState.calibrating) {
                    this.label.setText(Messages.getString("CalibrateWallAttenuationController.Calibrating").toUpperCase());
                    this.label.getStyleClass().add("font-color-disabled");
                } else {
                    this.label.setText(Messages.getString("Generic.Unknown").toUpperCase());
                    this.label.getStyleClass().add("font-color-disabled");
                }
                this.setGraphic(this.label);
            }
        });
        return qualityCol;
    }

    private TableColumn<WallTypeCalibration, ApplyUndoHandle> createApplyColumn() {
        // The column has an empty header and cannot be sorted, since the handle has no meaningful
        // order.
        TableColumn<WallTypeCalibration, ApplyUndoHandle> toggleApplyCol = new TableColumn<WallTypeCalibration, ApplyUndoHandle>("");
        toggleApplyCol.getStyleClass().addAll(new String[]{"column-centered"});
        toggleApplyCol.setCellValueFactory(new PropertyValueFactory("applyUndoHandle"));
        toggleApplyCol.prefWidthProperty().bind((ObservableValue<? extends Number>)this.rootPane.widthProperty().multiply(0.14));
        toggleApplyCol.setSortable(false);
        toggleApplyCol.setCellFactory(col -> new TableCell<WallTypeCalibration, ApplyUndoHandle>(){
            private final HBox flow;
            private final Label label;
            private final ImageView undoImage;
            private final ProgressIndicator progressIndicator;
            {
                this.flow = new HBox();
                this.label = new Label();
                this.undoImage = new ImageView(UNDO_IMAGE);
                this.progressIndicator = new ProgressIndicator();
                this.getStyleClass().add("table-row-cell-background-colored");
                this.flow.setAlignment(Pos.CENTER);
                this.flow.setSpacing(5.0);
                this.flow.setMinHeight(18.0);
                this.flow.setPrefHeight(18.0);
                this.flow.setMaxHeight(18.0);
                this.progressIndicator.setPrefWidth(14.0);
                this.progressIndicator.setPrefHeight(14.0);
                // Picking on bounds lets clicks on transparent pixels of the small icon still
                // reach its click handler.
                this.undoImage.setPickOnBounds(true);
            }

            @Override
            protected void updateItem(ApplyUndoHandle handle, boolean empty) {
                super.updateItem(handle, empty);
                // The children, label style and click handler are reset on every update, so a
                // reused cell cannot toggle the handle of a row it showed earlier.
                this.flow.getChildren().clear();
                this.label.getStyleClass().clear();
                this.label.setOnMouseClicked(null);
                if (empty) {
                    this.setGraphic(null);
                    return;
                }
                // Rows before a result, and rows whose result was CRITICAL, get no apply control
                // at all.
                if (handle.getApplyState() == ApplyState.NOT_CALIBRATED) {
                    return;
                }
                // enterCalibrationState puts every row into APPLYING, so this spinner also shows
                // while calibration runs, not only during apply or undo.
                if (handle.getApplyState() == ApplyState.APPLYING) {
                    this.flow.getChildren().add(this.progressIndicator);
                } else if (handle.getApplyState() == ApplyState.APPLYING) {
                    this.label.getStyleClass().add("font-color-header");
                    this.label.setText(Messages.getString("Generic.Applying"));
                    this.label.setCursor(Cursor.DEFAULT);
                    this.flow.getChildren().add(this.label);
                } else if (handle.getApplyState() == ApplyState.NOT_APPLIED) {
                    this.label.getStyleClass().add("font-color-header");
                    this.label.setText(Messages.getString("Generic.Apply"));
                    // The click goes to the handle, whose toggle delegates to
                    // WallTypeCalibration.toggle and starts applying that row's result.
                    this.label.setOnMouseClicked(e -> handle.toggle());
                    this.label.setCursor(Cursor.HAND);
                    this.flow.getChildren().add(this.label);
                } else if (handle.getApplyState() == ApplyState.APPLIED) {
                    this.label.setText(Messages.getString("Generic.Applied"));
                    this.label.setCursor(Cursor.DEFAULT);
                    // The undo icon toggles again, which makes WallTypeCalibration undo the
                    // applied result.
                    this.undoImage.setOnMouseClicked(e -> handle.toggle());
                    this.undoImage.setCursor(Cursor.HAND);
                    this.undoImage.setFitHeight(12.0);
                    this.undoImage.setFitWidth(12.0);
                    this.flow.getChildren().addAll(new Node[]{this.label, this.undoImage});
                }
                // A state handled by none of the branches, such as CALIBRATING, ends up showing
                // the empty flow.
                this.setGraphic(this.flow);
            }
        });
        return toggleApplyCol;
    }

    /**
     * Puts the controller back to INITIAL with an enabled start-calibration button.
     */
    private void enterInitialState() {
        this.controllerState = ControllerState.INITIAL;
        this.actionButtonEnabled.set(true);
        this.actionButtonText.set(Messages.getString("CalibrateWallAttenuationUI.StartCalibration"));
    }

    /**
     * Blocks input on the root pane and shows a spinner. Nothing here unblocks it, because the
     * dialog is closed afterwards.
     */
    private void setInProgress() {
        this.blockingProgressIndicator.block();
        this.blockingProgressIndicator.makeVisible();
        this.blockingProgressIndicator.showProgressIndicator();
    }

    /**
     * Disables the action button during the run and marks every row as busy before the task
     * starts, so the spinners and calibrating labels are showing while results are computed.
     */
    private void enterCalibrationState() {
        this.controllerState = ControllerState.CALIBRATING;
        this.actionButtonText.set(Messages.getString("CalibrateWallAttenuationController.Calibrating"));
        this.actionButtonEnabled.set(false);
        this.wallTypeCalibrations.forEach(calibration -> {
            calibration.updateApplyState(ApplyState.APPLYING);
            calibration.quality.set(new QualityState(true, Optional.empty(), Optional.empty()));
        });
        // The task receives the cancellation handle and a callback. The callback body is posted to
        // the JavaFX thread because it changes controls and row properties.
        this.task.runCalibrationTask(this.cancellationHandle, resultsMap -> JavaFXUtil.runLaterInJfxThread(() -> {
            // A null map ends the dialog through the close request without showing a summary.
            if (resultsMap == null) {
                this.requestCloseHandle.stateUpdated();
                return;
            }
            this.controllerState = ControllerState.SUMMARY;
            this.actionButtonText.set(Messages.getString("CalibrateWallAttenuationUI.ApplyAll"));
            // The button is enabled only if at least one result is not CRITICAL. An empty map
            // gives false from anyMatch, and so does a map of two CRITICAL results.
            this.actionButtonEnabled.set(resultsMap.values().stream().anyMatch(result -> result.getQuality() != CalibrateWallAttenuationQuality.CRITICAL));
            // Rows with no entry in the map keep their spinner and calibrating label.
            this.wallTypeCalibrations.forEach(calibration -> Optional.ofNullable(resultsMap.get(calibration.getWallType())).ifPresent(result -> calibration.setResult((CalibrateWallAttenuationResult)result)));
        }));
    }

    /**
     * Closes the dialog, optionally applying every row that is still unapplied first. The close
     * request fires only after the AWT work is done, whether it succeeded or not.
     */
    public void closeDialog(boolean applyRemaining) {
        this.cancellationHandle.cancel();
        ArrayList applyCommands = new ArrayList<>();
        this.wallTypeCalibrations.forEach(calibration -> {
            // Only NOT_APPLIED rows are collected. setResult stores the result before it sets that
            // state, so result is set for every collected row.
            if (applyRemaining && calibration.getApplyState() == ApplyState.NOT_APPLIED) {
                calibration.updateApplyState(ApplyState.APPLYING);
                applyCommands.add(calibration.result.createApplyCommand(this.wallService));
            }
        });
        // The view is blocked before the work moves to the AWT thread, so no row can be toggled
        // while the commands run.
        this.setInProgress();
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            try {
                // With nothing to apply no command runs, but the dialog still closes.
                if (!applyCommands.isEmpty()) {
                    // All row commands are wrapped in one CompositeCommand, so one
                    // executeAndRecord call runs and records them together.
                    CompositeCommand compositeCommand = new CompositeCommand(applyCommands);
                    this.commandExecutor.executeAndRecord(compositeCommand);
                }
            }
            catch (CommandException e) {
                // A failure is only logged. The finally block still asks for the dialog to close.
                LOGGER.error("Error when applying all wall estimations", e);
            }
            finally {
                JavaFXUtil.runLaterInJfxThread(() -> this.requestCloseHandle.stateUpdated());
            }
        });
    }

    /**
     * Does nothing in CALIBRATING, when the button is disabled anyway.
     */
    public void actionPressed() {
        if (this.controllerState == ControllerState.INITIAL) {
            this.enterCalibrationState();
        } else if (this.controllerState == ControllerState.SUMMARY) {
            this.closeDialog(true);
            // After closeDialog has started, three analytics events are submitted to
            // AnalyticsExecutor, which keeps them off the UI thread.
            String usageId = AnalyticsToolUsage.WALL_CALIBRATION.getTypeAsString();
            AnalyticsExecutor.getInstance().submit(() -> this.analyticsService.onWarning(usageId));
            AnalyticsExecutor.getInstance().submit(() -> this.analyticsService.onPair(usageId, ActionType.APPLY_ALL.getTypeAsString()));
            AnalyticsExecutor.getInstance().submit(() -> this.analyticsService.onInfo(usageId));
        }
    }

    /**
     * The button's enabled state: off while calibrating, and after calibration on only if some
     * result is usable.
     */
    public BooleanProperty getActionButtonEnabled() {
        return this.actionButtonEnabled;
    }

    /**
     * The button's label, which changes with the controller state.
     */
    public StringProperty getActionButtonText() {
        return this.actionButtonText;
    }

    /**
     * Listeners here learn when the dialog should close.
     */
    public UpdateSupport getRequestCloseHandle() {
        return this.requestCloseHandle;
    }

    /**
     * The controller moves from INITIAL to CALIBRATING, then to SUMMARY once results arrive.
     */
    static enum ControllerState {
        INITIAL,
        CALIBRATING,
        SUMMARY;

    }

    /**
     * A row starts at NOT_CALIBRATED and is set to APPLYING during calibration. It then gets
     * NOT_APPLIED, or NOT_CALIBRATED for a CRITICAL result, and afterwards moves between
     * NOT_APPLIED and APPLIED through APPLYING.
     */
    static enum ApplyState {
        NOT_CALIBRATED,
        CALIBRATING,
        NOT_APPLIED,
        APPLYING,
        APPLIED;

    }

    /**
     * A fixed pair of values, original and optional new attenuation, shown by a band cell. Each
     * update replaces the whole object, so the row property fires a change.
     */
    public static class BandAttenuation {
        private final Decibel originalAttenuation;
        private final Optional<Decibel> newAttenuation;

        public BandAttenuation(Decibel originalAttenuation) {
            this(originalAttenuation, Optional.empty());
        }

        public BandAttenuation(Decibel originalAttenuation, Optional<Decibel> newAttenuation) {
            this.originalAttenuation = originalAttenuation;
            this.newAttenuation = newAttenuation;
        }

        public Decibel getOriginalAttenuation() {
            return this.originalAttenuation;
        }

        public Optional<Decibel> getNewAttenuation() {
            return this.newAttenuation;
        }
    }

    /**
     * A fixed snapshot for the quality cell. A present quality takes precedence over the
     * calibrating flag when the cell is drawn.
     */
    static class QualityState {
        final Optional<CalibrateWallAttenuationQuality> resultQuality;
        final Optional<CalibrateWallAttenuationDetail> resultDetail;
        final boolean calibrating;

        public QualityState(boolean calibrating, Optional<CalibrateWallAttenuationQuality> resultQuality, Optional<CalibrateWallAttenuationDetail> resultDetail) {
            this.calibrating = calibrating;
            this.resultQuality = resultQuality;
            this.resultDetail = resultDetail;
        }
    }

    /**
     * One table row: it holds the original wall type, per-band attenuation properties, quality and
     * apply state, and after calibration the result used to apply or undo.
     */
    public class WallTypeCalibration
    implements ApplyUndoHandle {
        private final WallType originalWallType;
        private final Map<FrequencyBand, ObjectProperty<BandAttenuation>> bandAttenuationMap;
        final ObjectProperty<QualityState> quality;
        CalibrateWallAttenuationResult result;
        private ApplyState applyState;
        private final ObjectProperty<ApplyUndoHandle> applyUndoHandle;

        /**
         * The handle is created before the band map is filled. Every known band starts with only
         * its original attenuation.
         */
        public WallTypeCalibration(WallType originalWallType) {
            this.bandAttenuationMap = new HashMap<FrequencyBand, ObjectProperty<BandAttenuation>>();
            this.quality = new SimpleObjectProperty<QualityState>(new QualityState(false, Optional.empty(), Optional.empty()));
            this.result = null;
            this.applyUndoHandle = new SimpleObjectProperty<ApplyUndoHandle>();
            this.originalWallType = originalWallType;
            this.updateApplyState(ApplyState.NOT_CALIBRATED);
            FrequencyBand.KNOWN_VALUES.forEach(band -> this.bandAttenuationMap.put((FrequencyBand)band, new SimpleObjectProperty(new BandAttenuation(Decibel.valueOf(originalWallType.getAttenuation((FrequencyBand)band).doubleValue())))));
        }

        /**
         * Stores the new state and publishes a fresh handle. The handle delegates to this row, so
         * it always reports the current state, not a copied one.
         */
        void updateApplyState(ApplyState applyState) {
            this.applyState = applyState;
            // A fresh handle instance makes the property notify the table cell
            this.applyUndoHandle.set(new ApplyUndoHandle(){

                @Override
                public void toggle() {
                    WallTypeCalibration.this.toggle();
                }

                @Override
                public ApplyState getApplyState() {
                    return WallTypeCalibration.this.getApplyState();
                }
            });
        }

        /**
         * The update runs later on the JavaFX thread, so result and the displayed state change
         * together in a single UI pass.
         */
        public void setResult(CalibrateWallAttenuationResult result) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                this.result = result;
                // A CRITICAL result gets NOT_CALIBRATED, which hides the apply control and keeps
                // that row out of apply-all.
                this.updateApplyState(result.getQuality() == CalibrateWallAttenuationQuality.CRITICAL ? ApplyState.NOT_CALIBRATED : ApplyState.NOT_APPLIED);
                this.quality.set(new QualityState(false, Optional.of(result.getQuality()), Optional.of(result.getDetail())));
                // Each known band is given its original attenuation plus the value from the
                // result's new wall type, so the cell shows the old value, an arrow, then the new
                // value.
                FrequencyBand.KNOWN_VALUES.forEach(band -> this.bandAttenuationMap.get(band).set(new BandAttenuation(Decibel.valueOf(originalWallType.getAttenuation((FrequencyBand)band).doubleValue()), Optional.of(Decibel.valueOf(result.getNewWallType().getAttenuation((FrequencyBand)band).doubleValue())))));
            });
        }

        /**
         * The original wall type, which is also the key used to find this row's result in the
         * results map.
         */
        public WallType getWallType() {
            return this.originalWallType;
        }

        public ObjectProperty<QualityState> qualityProperty() {
            return this.quality;
        }

        public ObjectProperty<BandAttenuation> bandAttenuationProperty(FrequencyBand band) {
            return this.bandAttenuationMap.get(band);
        }

        public ObjectProperty<ApplyUndoHandle> applyUndoHandleProperty() {
            return this.applyUndoHandle;
        }

        @Override
        public ApplyState getApplyState() {
            return this.applyState;
        }

        /**
         * Starts an apply or an undo, depending on the current state.
         */
        @Override
        public void toggle() {
            // Only NOT_APPLIED and APPLIED act, and both pass through APPLYING. A second click
            // during an apply or undo in progress does nothing.
            if (this.applyState == ApplyState.NOT_APPLIED) {
                this.updateApplyState(ApplyState.APPLYING);
                this.result.apply(CalibrateWallAttenuationController.this.wallService, CalibrateWallAttenuationController.this.commandExecutor, () -> JavaFXUtil.runLaterInJfxThread(() -> this.updateApplyState(ApplyState.APPLIED)));
            } else if (this.applyState == ApplyState.APPLIED) {
                this.updateApplyState(ApplyState.APPLYING);
                this.result.undo(CalibrateWallAttenuationController.this.wallService, CalibrateWallAttenuationController.this.commandExecutor, () -> JavaFXUtil.runLaterInJfxThread(() -> this.updateApplyState(ApplyState.NOT_APPLIED)));
            }
        }
    }

    /**
     * What the apply cell needs from a row: its current state and a way to switch between applied
     * and not applied.
     */
    public static interface ApplyUndoHandle {
        public ApplyState getApplyState();

        public void toggle();
    }
}
