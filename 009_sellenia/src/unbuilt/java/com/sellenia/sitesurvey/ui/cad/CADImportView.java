/*
 * Shows a dialog for importing a CAD drawing as a floor map. It has a map preview, a table of CAD
 * layers, a scale tool and a floor-name field. Each layer row can be hidden, shown as background,
 * or given a wall type through a combo box. The constructor queues the layout on the JavaFX
 * thread, and showView then wraps rootPane in a ContextDialog: Import runs doImport, while Cancel
 * and close run disposeViewAndCleanUp. The shared inProgress flag drives the wait cursor and
 * disables both dialog buttons. Layer edits and row selection set the flag and ask the controller
 * to update the merged images, and showSVGFile puts a new SVG map into activeMapSelection.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.commons.string.MessageFormatter;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.jfx.splitpane.CustomHorizontalSplitPane;
import com.sellenia.sitesurvey.ui.map.ScaleMeter;
import com.sellenia.sitesurvey.ui.map.jfx.JfxLayeredView;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformHandler;
import com.sellenia.sitesurvey.ui.map.jfx.layers.ScrollBarLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.map.MapImageLayer;
import com.sellenia.sitesurvey.ui.splitpane.HideListViewAction;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.SvgImageResource;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.DefaultMapRepository;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Consumer;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.SplitPane.Divider;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.text.TextAlignment;
import javafx.scene.transform.Translate;
import javafx.util.Callback;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no data of its own beyond UI state; layer rows, wall types, rasterizing and wall creation
 * are all reached through cadImportController.
 */
public class CADImportView {

    /**
     * Three public stroke widths, ordered from 0.1 up to 2.
     */
    public static final double CAD_STROKE_WIDTH_WEAK = 0.1;

    public static final double CAD_STROKE_WIDTH_MEDIUM = 1.5;

    public static final double CAD_STROKE_WIDTH_STRONG = 2;

    private static final Logger LOGGER = LoggerFactory.getLogger(CADImportView.class);

    private static final String DIALOG_TITLE = Messages.getString("CADImportView.dialogTitle");

    private static final String FLOORPLAN_IMAGE_QUALITY_TEXT = Messages.getString("CADImportView.FloorplanImageQuality");

    /**
     * Resolved relative to this class's package by getResourceAsStream, so the file must sit next
     * to the class on the classpath.
     */
    private static final String PROPERTIES_FILE = "cad.properties";

    /**
     * Pixel width under which the layer table counts as minimized; the status check in
     * createLayout compares the divider position multiplied by the window width against it.
     */
    private static final double SPLITPANE_DIVIDER_LOCATION_MINIMIZED_THRESHOLD = 20;

    /**
     * Default scale-line start, used only when the scale meter has no start and end yet; with
     * DEFAULT_END the line is 250 world units long and horizontal at y = 750.
     */
    private static final Point<Double> DEFAULT_BEGIN = new Point<>(650.0, 750.0);

    private static final Point<Double> DEFAULT_END = new Point<>(900.0, 750.0);

    /**
     * Fallback size, used for the split pane when there is no parent window and for map size when
     * the map model reports zero.
     */
    private static final int DEFAULT_HEIGHT = 768;

    private static final int DEFAULT_WIDTH = 1024;

    /**
     * Radius of the circle icons in the wall-type combo cells; the crossed "hidden" icon spans the
     * same radius.
     */
    private static final double TYPE_CIRCLE_RADIUS = 5;

    /**
     * Shared by all instances and filled once by the static block below, before the color
     * constants that read from it are set.
     */
    private static final Properties properties = new Properties();

    static {
        // A failed load is only logged, so the color constants below fall back to their named
        // defaults.
        try {
            properties.load(CADImportView.class.getResourceAsStream(PROPERTIES_FILE));
        } catch (IOException e) {
            LOGGER.error("can't load " + PROPERTIES_FILE + " file");
        }
    }

    /**
     * Color.web accepts named colors such as BLUE or web color strings, so the property value may
     * use either form.
     */
    public static final Color CAD_LAYER_CURRENT_SELECTED_COLOR =
            Color.web(properties.getProperty("CADImportView.cadLayerCurrentSelectedColor", "BLUE"));

    public static final Color CAD_LAYER_SELECTED_FOR_MAP_COLOR =
            Color.web(properties.getProperty("CADImportView.cadLayerSelectedForMapColor", "BLACK"));

    public static final Color CAD_LAYER_HAS_WALL_ASSIGNED = Color.web(
            properties.getProperty("CADImportView.cadLayerHasWallAssignedColor", "BLACK"));

    public static final Color CAD_FLOOR_BACKGROUND_MAP_COLOR =
            Color.web(properties.getProperty("CADImportView.cadFloorBackgroundMapColor", "BLACK"));

    /**
     * When empty, showView only updates the warning label and opens no dialog, and the layout uses
     * DEFAULT_WIDTH and DEFAULT_HEIGHT.
     */
    private final Optional<WindowContext> parent;

    final CADImportController cadImportController;

    private final Optional<HeatmapSystem> heatmapSystem;

    final TableView<CADLayerRow> layerTableView;

    private final BorderPane rootPane;

    private final ScaleMeter scaleMeter;

    /**
     * Numeric scale kept in step with mapScale by setScale; the initial 1.0 seeds the first Scale
     * object.
     */
    private final DoubleProperty scale = new SimpleDoubleProperty(1.0);

    /**
     * True while merged images, map rendering or the import are pending; the constructor's
     * listener swaps the cursor, and showView binds both dialog buttons' disabled state to it.
     */
    final ReadOnlyBooleanWrapper inProgress = new ReadOnlyBooleanWrapper(false);

    /**
     * Selecting a DefaultMap here (see showSVGFile) is how a new floorplan reaches the MapModel
     * built in createJfxLayeredView.
     */
    private final ActiveMapSelection activeMapSelection = new ActiveMapSelection();

    private final TextField floorNameTf = new TextField();

    /**
     * Shown over the map when the scale was not detected or was corrected, and hidden as soon as
     * the user edits the scale line.
     */
    private final Label scaleWarningLabel = new Label();

    /**
     * When false, the layer table is disabled and doImport creates only the floor map, with no
     * walls.
     */
    private final boolean importWithWalls;

    // layout
    private CADScaleLayer scaleLayer;

    /**
     * Replaced, not mutated, by setScale; the scale meter keeps the Scale given in the
     * constructor, and only maps built later in showSVGFile use the new one.
     */
    private Scale mapScale;

    private ImageViewerDialogButton imageViewerDialogButton;

    private JfxLayeredView jfxLayeredView;

    private MapModel mapModel;

    private Pane mapPane;

    private ContextDialog<CADImportController> contextDialog;

    /**
     * Shared by every wall-type combo box in the table. It is built on the JavaFX thread with
     * "hidden" at index 0 and "visible" at index 1, followed by one entry per wall type; cells
     * rely on index 0 as their initial selection.
     */
    ObservableList<LayerSelection> wallTypesListModel;

    /**
     * Set by doImport when edges were found and walls are being created; while true,
     * disposeViewAndCleanUp does not stop the controller or end the analytics task.
     */
    private boolean importInProgress = false;

    public enum CADColorMode {
        _CURR_SEL, _HAS_WALL, _INC_MAP
    }

    /**
     * Field setup runs on the calling thread, but the wall-type list and the whole layout are
     * queued on the JavaFX thread. Until that queued work runs, scaleLayer, mapModel, mapPane,
     * imageViewerDialogButton and wallTypesListModel may still be null.
     */
    public CADImportView(Optional<WindowContext> parent, CADImportController cadImportController,
                         Optional<HeatmapSystem> heatmapSystem, boolean importWithWalls) {

        this.parent = parent;
        this.cadImportController = cadImportController;
        this.heatmapSystem = heatmapSystem;
        this.importWithWalls = importWithWalls;
        rootPane = new BorderPane();
        mapScale = new Scale(scale.get());
        scaleMeter = new ScaleMeter();
        scaleMeter.setScale(mapScale);
        // The table shows a sorted wrapper, not the controller's list itself, so sorting by column
        // header changes only the view order; doImport still walks the controller's list in its
        // own order.
        SortedList<CADLayerRow> layersListModelSorted = new SortedList<>(cadImportController.getLayersListModel());
        layerTableView = new TableView<>();
        layersListModelSorted.comparatorProperty().bind(layerTableView.comparatorProperty());
        layerTableView.setItems(layersListModelSorted);
        // Maps the busy flag onto the root pane's cursor: WAIT while true, DEFAULT when false.
        inProgress.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                showWaiting();
            } else {
                removeWaiting();
            }
        });

        // Queued before createLayout, so the list model exists by the time the table builds its
        // combo cells.
        populateWallTypeListModel(cadImportController.getWallTypes());

        createLayout();
        // Runs right away, while the table's columns are only added later by the queued
        // createLayout.
        layerTableView.setDisable(!importWithWalls);
    }

    /**
     * Builds a fresh list instead of clearing the old one, so combo boxes made from an earlier
     * list keep that list.
     */
    protected void populateWallTypeListModel(List<WallType> wallTypes) {

        JavaFXUtil.runLaterInJfxThread(() -> {
            wallTypesListModel = FXCollections.observableArrayList();
            wallTypesListModel.add(LayerSelection.hiddenInstance());
            wallTypesListModel.add(LayerSelection.visibleInstance());
            wallTypes.forEach(type -> wallTypesListModel.add(LayerSelection.forWallType(type)));
        });

    }

    /**
     * The warning text is set even when no dialog will be shown. A scale that was not detected
     * takes precedence over a corrected one, and the label is hidden only when the scale was
     * detected and left as it was.
     */
    public void showView(String fileName, boolean scaleDetected, boolean scaleCorrected) {

        if (!scaleDetected) {
            scaleWarningLabel.setText(Messages.getString("CADImportView.warning.scaleNotDetected"));
            scaleWarningLabel.setVisible(true);
        } else if (scaleCorrected) {
            scaleWarningLabel.setText(Messages.getString("CADImportView.warning.scaleCorrected"));
            scaleWarningLabel.setVisible(true);
        } else {
            scaleWarningLabel.setVisible(false);
        }

        if (parent.isEmpty()) {
            return;
        }

        JavaFXUtil.runLaterInJfxThread(() -> {
            // Both Cancel and the window's close action go through disposeViewAndCleanUp, so every
            // way out of the dialog shares one cleanup path.
            contextDialog = new ContextDialogBuilder<CADImportController>(parent.get())
                    .setDialogTitle(DIALOG_TITLE + " " + fileName)
                    .setContentNode(rootPane)
                    .setRightButtonText(Messages.getString("CADImportView.import"))
                    .setRightButtonAction(this::doImport)
                    .setLeftButtonText(Messages.getString("CADImportView.cancel"))
                    .setLeftButtonAction(this::disposeViewAndCleanUp)
                    .setCloseDialogAction(this::disposeViewAndCleanUp)
                    .build();
            contextDialog.show();
            contextDialog.getDialog().setLocationRelativeToParent();

            // Import stays disabled while the floor name is empty or work is in progress; for
            // example, typing a name while images are merging does not enable it until inProgress
            // turns false.
            contextDialog.getParentController().getRightButton().disableProperty()
                    .bind(floorNameTf.textProperty().isEmpty().or(inProgress));
            // Cancel is disabled only while busy, so the dialog cannot be dismissed in the middle
            // of an image update or import.
            contextDialog.getParentController().getLeftButton().disableProperty().bind(inProgress);

            // Deferred once more so it runs after the dialog is shown. Selecting the first row
            // fires the table's selection listener, which sets inProgress and asks the controller
            // for merged images.
            Platform.runLater(() -> {
                getLayerTableView().getSelectionModel().selectFirst();
                imageViewerDialogButton.setNumberOfAvailableLayouts(cadImportController);
                // The scale layer was hidden when created; it is revealed only once the dialog is
                // up.
                scaleLayer.getNode().setVisible(true);
            });

        });
    }

    /**
     * Can be reached from Cancel, the close action and the end of doImport. The scale layer is
     * disposed right away on the calling thread, while the flag change, the controller stop and
     * the dialog disposal are queued on the JavaFX thread.
     */
    public void disposeViewAndCleanUp() {
        JavaFXUtil.runLaterInJfxThread(() -> inProgress.set(true)); //in case the dialog was closed by the "X" button, also disable the button
        scaleLayer.disposeAndCleanUp();
        // Skipped while walls are being created after an import, so the controller keeps running
        // and the analytics task stays open for that work.
        if (!importInProgress) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                cadImportController.stop();
                cadImportController.endAnalyticsUsageTask("CAD_IMPORT");
            });
        }
        // contextDialog is assigned only in showView when a parent window exists.
        JavaFXUtil.runLaterInJfxThread(() -> contextDialog.dispose());
    }

    /**
     * Everything here touches JavaFX nodes, so it runs on the JavaFX thread. createJfxLayeredView
     * must run first, because the SubScene needs jfxLayeredView's root and the overlay's scale
     * toggle reads mapModel and scaleLayer.
     */
    private void createLayout() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            createJfxLayeredView();
            mapPane = new Pane();

            SubScene subSceneForMapPane;
            // Created at zero size and then bound to mapPane, so it always fills the map pane.
            // Antialiasing is BALANCED only when the platform supports 3D scenes, and DISABLED
            // otherwise.
            subSceneForMapPane = new SubScene(jfxLayeredView.getRoot(), 0, 0, false,
                    Platform.isSupported(ConditionalFeature.SCENE3D)
                            ? SceneAntialiasing.BALANCED
                            : SceneAntialiasing.DISABLED);
            subSceneForMapPane.setId(CADImportView.class.getSimpleName());
            subSceneForMapPane.heightProperty().bind(mapPane.heightProperty());
            subSceneForMapPane.widthProperty().bind(mapPane.widthProperty());
            mapPane.getChildren().add(subSceneForMapPane);
            // Must follow the creation of mapPane, because getOverlayPane binds the overlay's
            // width to mapPane.
            Pane overlayPane = getOverlayPane();

            setupScaleWarningLabel(overlayPane);
            // Child order sets the stacking: the map SubScene at the bottom, then the warning
            // label, then the toolbar overlay on top.
            mapPane.getChildren().add(scaleWarningLabel);
            mapPane.getChildren().add(overlayPane);
            HideListViewAction hideListViewAction = new HideListViewAction();
            CustomHorizontalSplitPane centerPane;
            double parentWidth = parent.isPresent() ? parent.get().getWidth() : DEFAULT_WIDTH;
            double parentHeight = parent.isPresent() ? parent.get().getHeight() : DEFAULT_HEIGHT;
            // The table starts at 30% of the window width; with no parent window that is 0.3 ×
            // 1024 = 307.2.
            centerPane =
                    new CustomHorizontalSplitPane(parentWidth * 0.3, SPLITPANE_DIVIDER_LOCATION_MINIMIZED_THRESHOLD,
                            hideListViewAction);
            centerPane.setPrefHeight(parentHeight * 0.85);
            centerPane.setPrefWidth(parentWidth * 0.95);
            Pane tablePane = createTablePane();

            centerPane.getItems().add(tablePane);
            centerPane.getItems().add(mapPane);
            Divider divider = centerPane.getDividers().get(0);
            // The table counts as minimized when the divider fraction times the window width drops
            // below 20 px; for example, 0.015 × 1024 = 15.36 counts as minimized, while 0.03 ×
            // 1024 = 30.72 does not.
            hideListViewAction.addLeftComponentStatus(
                    () -> centerPane.getDividerPositions()[0] * (parent.isPresent() ? parent.get().getWidth() : DEFAULT_WIDTH)
                            < SPLITPANE_DIVIDER_LOCATION_MINIMIZED_THRESHOLD);
            // The minimized status is recomputed on every divider move.
            divider.positionProperty().addListener((observable, oldValue, newValue) -> hideListViewAction.update());
            rootPane.setCenter(centerPane);
        });
    }

    /**
     * Builds the toolbar row that overlays the top of the map. It assigns imageViewerDialogButton
     * as a side effect, and it needs mapPane, mapModel and scaleLayer to exist already.
     */
    public Pane getOverlayPane() {
        StackPane overlayPane = new StackPane();
        overlayPane.setPickOnBounds(false);
        overlayPane.prefWidthProperty().bind(mapPane.widthProperty());

        int overlayPaneInset = 3;
        int floorNameFieldInset = 5;
        // Padding of 3 px at the top and bottom and 5 px at the sides.
        overlayPane.setPadding(
                new Insets(overlayPaneInset, floorNameFieldInset, overlayPaneInset, floorNameFieldInset));
        overlayPane.getStyleClass().addAll("toolbar","toolbar-color");

        imageViewerDialogButton = new ImageViewerDialogButton(cadImportController);
        JavaFXStyle.styleButton(imageViewerDialogButton);

        Label floorNameLabel = new Label(Messages.getString("CADImportView.floorName"));
        JavaFXStyle.styleLabel(floorNameLabel);
        JavaFXStyle.styleTextField(floorNameTf);
        floorNameTf.setTooltip(ToolTipUtil.createHtmlTooltipJfx(Messages.getString("CADImportView.floorName.tooltip"),
                ToolTipUtil.TOOLTIP_WIDTH_300));
        floorNameTf.setMinWidth(100);
        floorNameTf.setMaxWidth(700);
        // Any text change fixes the preferred width at 250, inside the 100 to 700 bounds set
        // above.
        floorNameTf.textProperty().addListener((observable, oldValue, newValue) -> floorNameTf.setPrefWidth(250));

        ToggleButton scaleToolButton = new ToggleButton();
        scaleToolButton.setGraphic(ThemeIcon.TOOL_SCALE.getToolSizedImageView());

        JavaFXStyle.styleButton(scaleToolButton, false);
        // While the scale tool is on, the scale line is visible and map scrolling is turned off,
        // and the reverse when it is off. When turned on, the map is recentred if the line's start
        // circle is not strictly inside the visible world rectangle, which is found by mapping the
        // view corners (0, 0) and (width, height) through the view-to-world transform.
        scaleToolButton.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                Point2D topLeftVisibleWorldCoordinates =
                        mapModel.getMapTransformModel().getViewToWorldTransform().transform(new Point2D(0, 0));
                Point2D lowerRightVisibleWorldCoordinates = mapModel.getMapTransformModel().getViewToWorldTransform()
                        .transform(mapModel.getMapTransformModel().getViewSize().get().getWidth(),
                                mapModel.getMapTransformModel().getViewSize().get().getHeight());
                if (!(scaleLayer.getStartCircleX() > topLeftVisibleWorldCoordinates.getX() && scaleLayer.getStartCircleY() > topLeftVisibleWorldCoordinates.getY()
                        && scaleLayer.getStartCircleX() < lowerRightVisibleWorldCoordinates.getX()
                        && scaleLayer.getStartCircleY() < lowerRightVisibleWorldCoordinates.getY())) {
                    recenterAroundScaleTool();
                }
            }
            scaleLayer.getNode().setVisible(newValue);
            jfxLayeredView.enableScrolling(!newValue);
        });
        // Switching from the default unselected state fires the listener above at once, so
        // mapModel and scaleLayer must already exist; the layer it reveals is hidden again only if
        // the button is later turned off.
        scaleToolButton.setSelected(true);

        final Label qualityLabel = new Label(String.format("%s%s", FLOORPLAN_IMAGE_QUALITY_TEXT, ":"));
        JavaFXStyle.styleLabel(qualityLabel);
        qualityLabel.setPadding(new Insets(0, 0, 0, 20.0));

        ComboBox<CADImportController.RasterImageResolution> resolutionBox = new ComboBox<>();
        JavaFXStyle.styleComboBox(resolutionBox);
        resolutionBox.setItems(FXCollections.observableArrayList(CADImportController.RasterImageResolution.values()));
        // The resolution lives in a static field of the controller, so a choice made here applies
        // to later raster images and not only to this dialog.
        resolutionBox.getSelectionModel().select(CADImportController.RASTERIZED_RESOLUTION);
        resolutionBox.valueProperty().addListener((observable, oldResolution, newResolution) ->
                CADImportController.RASTERIZED_RESOLUTION = newResolution);

        HBox tools = new HBox(5.0);
        tools.setAlignment(Pos.CENTER_LEFT);
        tools.getChildren().addAll(floorNameLabel, floorNameTf, scaleToolButton, qualityLabel, resolutionBox);

        HBox rightBox = new HBox();
        rightBox.setPickOnBounds(false);
        rightBox.setAlignment(Pos.CENTER_RIGHT);
        rightBox.getChildren().addAll(imageViewerDialogButton);

        overlayPane.getChildren().addAll(tools, rightBox);
        StackPane.setAlignment(tools, Pos.TOP_LEFT);
        StackPane.setAlignment(rightBox, Pos.TOP_RIGHT);
        return overlayPane;
    }

    /**
     * Places the warning 10 px from the left and 5 px below the toolbar, and follows the toolbar's
     * height as it changes; for example, a 40 px toolbar puts the label at y = 45.
     */
    private void setupScaleWarningLabel(Pane overlayPane) {
        JavaFXStyle.styleLabel(scaleWarningLabel);
        scaleWarningLabel.setGraphic(ThemeIcon.ALERT.getImageView(16));
        scaleWarningLabel.setAlignment(Pos.CENTER);
        scaleWarningLabel.setVisible(false);
        scaleWarningLabel.setPickOnBounds(false);
        scaleWarningLabel.setTranslateX(10);
        overlayPane.heightProperty().addListener((observable, oldValue, newValue) -> scaleWarningLabel.setTranslateY(newValue.doubleValue() + 5));
        scaleWarningLabel.setTranslateY(overlayPane.getHeight() + 5);
    }

    /**
     * Moves the view so the scale line's start sits near the middle. Half the map size, scaled by
     * the view-to-world Mxx factor for both axes, is subtracted from the line's start. For
     * example, with the start at (650, 750), a 1000 × 800 map and Mxx = 1, the point is (150,
     * 350). That point is converted to view coordinates and appended as a translation.
     */
    private void recenterAroundScaleTool() {
        Point2D scaleLineBeginInWorldCoordinates = new Point2D(0, 0)
                .add(new Point2D(scaleMeter.getBegin().getX()
                        - mapModel.getMapWidth() / 2 * mapModel.getMapTransformModel().getViewToWorldTransform().getMxx(),
                        scaleMeter.getBegin().getY()
                                - mapModel.getMapHeight() / 2 * mapModel.getMapTransformModel().getViewToWorldTransform().getMxx()));
        Point2D target = mapModel.getMapTransformModel().getWorldToViewTransform().transform(scaleLineBeginInWorldCoordinates);
        mapModel.getMapTransformModel().appendViewToWorld(new Translate(target.getX(), target.getY()));
    }

    /**
     * Builds the map model and its layers and assigns mapModel, scaleLayer and jfxLayeredView;
     * createLayout calls it before anything reads those fields.
     */
    private void createJfxLayeredView() {
        DefaultMapRepository mapRepository = new DefaultMapRepository();
        mapModel = new MapModel(mapRepository, activeMapSelection);
        // Every change of the view size fits the map to the view again, so resizing the dialog
        // rescales the preview.
        mapModel.getMapTransformModel().getViewSize().addListener((observable, oldValue, newValue) -> mapModel.fitToView());

        // Keeps any line the meter already has, and otherwise seeds the default 250-unit line.
        if (!scaleMeter.hasStartAndEnd()) {
            scaleMeter.startFrom(DEFAULT_BEGIN);
            scaleMeter.pullTo(DEFAULT_END);
        }
        // Handed to the map image layer so that it can clear the busy flag on the JavaFX thread.
        Runnable stopWaitingCursor = () -> JavaFXUtil.runLaterInJfxThread(() -> inProgress.set(false));
        // Built with the same repository and model as the view; no reference to it is kept here.
        new MapTransformHandler(mapRepository, mapModel);
        MapImageLayer mapImageLayer = new MapImageLayer(mapModel, false, Optional.of(stopWaitingCursor));
        scaleLayer = new CADScaleLayer(mapModel, scaleMeter, cadImportController.getLengthUnitSelection());
        scaleLayer.getNode().setVisible(false);
        // Any user edit of the scale line hides the "scale not detected" or "scale corrected"
        // warning.
        scaleLayer.getUserInputProperty().addListener((observable, oldValue, newValue) -> {
            if (scaleWarningLabel.isVisible()) {
                scaleWarningLabel.setVisible(false);
            }
        });

        ScrollBarLayer scrollBarLayer = new ScrollBarLayer(mapModel);
        scrollBarLayer.getNode().setPickOnBounds(false);

        // Layers are added bottom to top: the floorplan image, then the scale line, then the
        // scroll bars.
        jfxLayeredView = new JfxLayeredView(mapModel);
        jfxLayeredView.addLayer(mapImageLayer);
        jfxLayeredView.addLayer(scaleLayer);
        jfxLayeredView.addLayer(scrollBarLayer);
    }

    /**
     * Builds the layer table and the "set all" links above it. The table itself was created in the
     * constructor, and here it gets its columns, row styling, selection handling and event
     * filtering.
     */
    private Pane createTablePane() {
        BorderPane layerTableBorderPane = new BorderPane();
        TableColumn<CADLayerRow, String> layerNameCol =
                new TableColumn<>(Messages.getString("CADImportView.tablecolumn.layerName").toUpperCase());
        layerNameCol.getStyleClass().addAll("column-left", "column-padded");
        layerNameCol.setSortType(TableColumn.SortType.ASCENDING);
        // Adds two leading spaces for display; every name gets the same prefix, so the ascending
        // sort order is unchanged.
        layerNameCol.setCellValueFactory(p -> {
            String name = "  " + p.getValue().getName();
            return new SimpleStringProperty(name);
        });

        TableColumn<CADLayerRow, LayerSelection> wallTypeCol =
                new TableColumn<>(Messages.getString("CADImportView.tablecolumn.wallType").toUpperCase());
        wallTypeCol.getStyleClass().addAll("column-padded");
        // Each cell owns its own combo box, and all of them share wallTypesListModel as their
        // items, so a change to that list shows in every row.
        wallTypeCol.setCellFactory((
                new Callback<TableColumn<CADLayerRow, LayerSelection>, TableCell<CADLayerRow, LayerSelection>>() {

                    @Override
                    public TableCell<CADLayerRow, LayerSelection> call(TableColumn<CADLayerRow, LayerSelection> param) {

                        ComboBox<LayerSelection> comboBox = new ComboBox<>(wallTypesListModel);
                        JavaFXStyle.styleComboBox(comboBox);
                        comboBox.setPrefWidth(250);
                        // Starts on index 0, the hidden entry, until updateItem selects the row's
                        // actual value.
                        comboBox.getSelectionModel().select(0);
                        comboBox.setConverter(new StringConverter<LayerSelection>() {
                            @Override
                            public String toString(LayerSelection object) {
                                // Labels come from the controller's current length unit, so a wall
                                // type's name can change with the unit.
                                return object.getName(cadImportController.getLengthUnitSelection().getLengthUnit());
                            }

                            @Override
                            public LayerSelection fromString(String string) {
                                // Only used for typed input, and the combo box is never made
                                // editable here.
                                return null;
                            }
                        });

                        // The skin is set explicitly so that its node exists at once for the touch
                        // filter below.
                        ComboBoxListViewSkin<LayerSelection> skin = new ComboBoxListViewSkin<>(comboBox);
                        comboBox.setSkin(skin);
                        // Swallows touch events that carry touches before they reach the skin's
                        // node.
                        comboBox.getSkin().getNode().addEventFilter(TouchEvent.ANY, e -> {
                            if (e.getTouchCount() > 0) {
                                e.consume();
                            }
                        });

                        TableCell<CADLayerRow, LayerSelection> tableCellContainer = new TableCell<>() {

                            @Override
                            protected void updateItem(LayerSelection item, boolean empty) {
                                super.updateItem(item, empty);
                                // Only non-empty rows show the combo box; selecting the row's
                                // value here happens outside editing, so the action handler below
                                // ignores it.
                                if (!empty && item != null) {
                                    comboBox.getSelectionModel().select(item);
                                    setGraphic(comboBox);
                                } else {
                                    setText(null);
                                    setGraphic(null);
                                }
                            }
                        };
                        // customHighlighted follows "row selected OR combo highlighted" and drives
                        // the button cell's text color. It is rebound whenever the cell is reused
                        // for another row, and falls back to the combo flag alone when there is no
                        // row.
                        SimpleBooleanProperty customHighlighted = new SimpleBooleanProperty();
                        SimpleBooleanProperty comboBoxHighlighted = new SimpleBooleanProperty();
                        tableCellContainer.tableRowProperty().addListener((observable, oldValue, newValue) -> {
                            customHighlighted.unbind();
                            if (newValue != null) {
                                customHighlighted.bind(newValue.selectedProperty().or(comboBoxHighlighted));
                            } else {
                                customHighlighted.bind(comboBoxHighlighted);
                            }
                        });

                        // The button cell reports through this callback whether its value is a
                        // wall type. The callback sets the "highlighted" pseudo-class on the combo
                        // box and feeds comboBoxHighlighted, so a wall-typed row is highlighted
                        // even when it is not selected.
                        comboBox.setButtonCell(createListCell(Optional.of(customHighlighted), (selected) -> {
                            comboBox.pseudoClassStateChanged(PseudoClass.getPseudoClass("highlighted"), selected);
                            comboBoxHighlighted.set(selected);
                        }));
                        // Opening the popup starts an edit on the cell and hiding it cancels that
                        // edit, so the action handler reacts only to choices made through the
                        // popup.
                        comboBox.addEventHandler(ComboBoxBase.ON_SHOWING,
                                (t -> tableCellContainer.startEdit()));
                        comboBox.addEventHandler(ComboBoxBase.ON_HIDDEN, (t -> {
                            if (tableCellContainer.isEditing()) {
                                tableCellContainer.cancelEdit();
                            }
                        }));
                        // Stores the chosen selection on the row. Opening the popup has already
                        // selected this row through the table's event dispatcher, which requests
                        // merged images. If the row is still selected, the handler just clears the
                        // busy flag; otherwise it updates the merged images itself and ends the
                        // edit.
                        comboBox.setOnAction((event) -> {
                            if (tableCellContainer.isEditing()) {
                                inProgress.setValue(true);
                                LayerSelection selection = comboBox.getSelectionModel().getSelectedItem();
                                CADLayerRow rowData = tableCellContainer.getTableRow().getItem();
                                rowData.setLayerSelection(selection);

                                if (layerTableView.getSelectionModel().getSelectedIndex() == tableCellContainer.getIndex()) {
                                    inProgress.set(false);
                                    return;
                                }

                                cadImportController.updateMergedImages();

                                tableCellContainer.cancelEdit();
                            }

                        });
                        tableCellContainer.setEditable(true);
                        return tableCellContainer;
                    }

                    // Builds a list cell that shows an icon and a colored name for a layer
                    // selection. With a custom property, highlighting follows that property, as in
                    // the button cell; without one, it follows the cell's own selected and hover
                    // state.
                    private ListCell<LayerSelection> createListCell(Optional<ReadOnlyBooleanProperty> customSelectedProperty, Consumer<Boolean> setHighlighted) {
                        return new ListCell<>() {

                            private final Circle wallColorIcon;

                            private final Group emptyIcon;

                            // Overwritten in updateItem by the entry type; it is the text color
                            // used whenever the cell is not highlighted.
                            private String textColor = "font-color-default";

                            {
                                wallColorIcon = new Circle(TYPE_CIRCLE_RADIUS);
                                wallColorIcon.setStroke(JavaFXStyle.getCurrentTheme().getTextColor());
                                final Circle transparentCircle = new Circle(TYPE_CIRCLE_RADIUS, Color.TRANSPARENT);
                                transparentCircle.setStyle("-fx-stroke: -text-color-secondary-accent");
                                Line line1 = new Line(-TYPE_CIRCLE_RADIUS, TYPE_CIRCLE_RADIUS, TYPE_CIRCLE_RADIUS,
                                        -TYPE_CIRCLE_RADIUS);
                                line1.setStyle("-fx-stroke: -text-color-secondary-accent");
                                emptyIcon = new Group(transparentCircle, line1);
                                
                                if (customSelectedProperty.isPresent()) {
                                    customSelectedProperty.get().addListener((observable, oldValue, newValue) -> revalidateTextColor());
                                } else {
                                    selectedProperty().addListener((observable, oldValue, newValue) -> revalidateTextColor());
                                    hoverProperty().addListener((observable, oldValue, newValue) -> revalidateTextColor());
                                }
                            }

                            private boolean isHighlighted() {
                                // The custom property wins when present; otherwise a cell counts
                                // as highlighted while it is selected or hovered.
                                return customSelectedProperty.map(ObservableBooleanValue::get).orElseGet(() -> isSelected() || isHover());
                            }

                            private void revalidateTextColor() {
                                // Skips empty cells.
                                if (getItem() == null) {
                                    return; // don't set style on empty cells
                                }
                                if (isHighlighted()) {
                                    setStyle("-fx-text-fill: -text-color-selected");
                                } else {
                                    setStyle("-fx-text-fill: " + textColor);
                                }
                            }

                            @Override
                            protected void updateItem(LayerSelection layerSelection, boolean empty) {
                                super.updateItem(layerSelection, empty);
                                if (empty) {
                                    setText(null);
                                    setGraphic(null);
                                } else {
                                    // Each entry type gets its own icon and text color. A wall
                                    // type gets a circle filled with the wall's color converted
                                    // from AWT, hidden gets the crossed empty circle in the
                                    // secondary accent color, and visible gets an unfilled circle.
                                    // Only the wall type reports itself as highlighted through
                                    // setHighlighted.
                                    setTextAlignment(TextAlignment.RIGHT);
                                    setText(layerSelection.getName(cadImportController.getLengthUnitSelection().getLengthUnit()));
                                    if (layerSelection.getType() == LayerSelection.Type.WALLTYPE) {
                                        textColor = "-text-color";
                                        // For WALLTYPE entries the wall type is read without a
                                        // presence check, so such entries must carry one.
                                        wallColorIcon.setFill(ColorUtils.convertAwtColorToJavaFXColor(layerSelection.getWallType().get().getColor()));
                                        setGraphic(wallColorIcon);
                                        setHighlighted.accept(true);
                                    } else if (layerSelection.getType() == LayerSelection.Type.HIDDEN) {
                                        textColor = "-text-color-secondary-accent";
                                        setGraphic(emptyIcon);
                                        setHighlighted.accept(false);
                                    } else if (layerSelection.getType() == LayerSelection.Type.VISIBLE) {
                                        textColor = "-text-color";
                                        wallColorIcon.setFill(Color.TRANSPARENT);
                                        setGraphic(wallColorIcon);
                                        setHighlighted.accept(false);
                                    }
                                    // Runs after textColor is set, so the style matches the new
                                    // entry even when the highlight state did not change.
                                    revalidateTextColor();
                                    setGraphicTextGap(8.0);
                                }
                            }

                        };
                    }
                }));
        // PropertyValueFactory looks up "layerSelection" by reflection on CADLayerRow, through a
        // layerSelectionProperty() or getLayerSelection() method.
        wallTypeCol.setCellValueFactory(new PropertyValueFactory<>("layerSelection"));
        wallTypeCol.setEditable(true);

        //avoid row selection change on keyboard navigation for the table
        layerTableView.setEventDispatcher((event, tail) -> {

            // Event types are matched by name. When any row's combo box starts showing, that row
            // becomes selected first, which fires the selection listener and its image update. Key
            // press and release events are dropped here, so keyboard navigation cannot move the
            // selection.
            if (event.getEventType().getName().equals("COMBO_BOX_BASE_ON_SHOWING")) {
                // The combo box's parent is the table cell, because the cell shows the combo box
                // as its graphic.
                int managedRow = ((TableCell<?, ?>) ((ComboBox<?>) event.getTarget()).getParent()).getTableRow().getIndex();
                if (layerTableView.getSelectionModel().getSelectedIndex() != managedRow) {
                    layerTableView.getSelectionModel().select(managedRow);
                }
            } else if (event.getEventType().getName().equals("KEY_PRESSED") || event.getEventType().getName().equals("KEY_RELEASED")) {
                return null;
            }

            return tail.dispatchEvent(event);
        });

        layerTableView.getStyleClass().add("cad-layer-table");
        layerTableView.getColumns().addAll(layerNameCol, wallTypeCol);
        layerTableView.getSortOrder().add(layerNameCol);

        layerTableView.setEditable(true);
        layerTableView.setMinWidth(0);
        // Max width follows pref width, and min width is 0 so the split pane can collapse the
        // table completely.
        layerTableView.maxWidthProperty().bind(layerTableView.prefWidthProperty());
        layerTableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        TableView.TableViewSelectionModel<CADLayerRow> layerSelectionModel = layerTableView.getSelectionModel();
        // Every selection change marks the view busy, and a non-null selection asks the controller
        // to rebuild the merged images.
        layerSelectionModel.selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            inProgress.setValue(true);
            if (newValue != null) {
                cadImportController.updateMergedImages();
            }
        });

        //Distinguish rows by color
        layerTableView.setRowFactory(new Callback<>() {
            @Override
            public TableRow<CADLayerRow> call(TableView<CADLayerRow> tableView) {
                return new TableRow<>() {

                    @Override
                    protected void updateItem(CADLayerRow item, boolean empty) {
                        super.updateItem(item, empty);

                        if (item != null) {
                            // Rows without a description get no tooltip instead of keeping the
                            // tooltip of a previous item.
                            setTooltip(item.getDescription() != null
                                    ? ToolTipUtil.createHtmlTooltipJfx(item.getDescription(), ToolTipUtil.TOOLTIP_WIDTH_300)
                                    : null);

                            getStyleClass().removeAll("cad-layer-table-odd");
                            getStyleClass().removeAll("cad-layer-table-even");
                            getStyleClass().add(item.isOdd() ? "cad-layer-table-odd" : "cad-layer-table-even");
                        }
                    }

                };
            }
        });
        //When the items change, recompute the alternating row colors
        layerTableView.getItems().addListener((ListChangeListener.Change<? extends CADLayerRow> change) -> {
            // Walks the sorted view order, so after each re-sort the first row gets odd = false
            // and the "even" class, the second gets odd = true, and so on.
            boolean even = false;

            for (CADLayerRow tableEntity : layerTableView.getItems()) {
                tableEntity.setOdd(even);
                even = !even;
            }
            // Asks for a new layout so that rows re-run updateItem and pick up the new odd/even
            // classes.
            layerTableView.requestLayout();
        });

        HBox allLayersLabelWrapper = new HBox(30);
        allLayersLabelWrapper.setPadding(new Insets(10));
        allLayersLabelWrapper.setAlignment(Pos.CENTER_RIGHT);

        Label setAllHiddenButtonLabel = new Label(Messages.getString("CADImportView.SetAllHidden"));
        setAllHiddenButtonLabel.getStyleClass().clear();
        setAllHiddenButtonLabel.getStyleClass().add("font-color-header");
        setAllHiddenButtonLabel.setCursor(Cursor.HAND);
        // Uses parent.get(), so this link needs a parent window. Only an explicit YES applies the
        // change; Cancel or closing the alert leaves every layer as it was.
        setAllHiddenButtonLabel.setOnMousePressed(e -> {
            Alert alert = AlertUtil.createAlert(AlertType.CONFIRMATION,
                    Optional.of(Messages.getString("Generic.Confirmation")),
                    MessageFormatter.newLineCharacterFormat(Messages.getString("CADImportView.ConfirmSetAllHidden")),
                    ButtonType.YES, ButtonType.CANCEL);
            parent.get().showAlert(alert)
                    .filter(type -> type == ButtonType.YES)
                    .ifPresent(type -> {
                        // Every layer is set to the shared hidden instance at once through the
                        // controller.
                        cadImportController.setAllLayerSelections(LayerSelection.hiddenInstance());
                    });
        });

        Label setAllVisibleButtonLabel = new Label(Messages.getString("CADImportView.SetAllVisible"));
        setAllVisibleButtonLabel.getStyleClass().clear();
        setAllVisibleButtonLabel.getStyleClass().add("font-color-header");
        setAllVisibleButtonLabel.setCursor(Cursor.HAND);
        setAllVisibleButtonLabel.setOnMousePressed(e -> {
            Alert alert = AlertUtil.createAlert(AlertType.CONFIRMATION,
                    Optional.of(Messages.getString("Generic.Confirmation")),
                    MessageFormatter.newLineCharacterFormat(Messages.getString("CADImportView.ConfirmSetAllBackgroundOnly")),
                    ButtonType.YES, ButtonType.CANCEL);
            parent.get().showAlert(alert)
                    .filter(type -> type == ButtonType.YES)
                    .ifPresent(type -> {
                        // Same as above, but every layer becomes visible background with no wall
                        // type.
                        cadImportController.setAllLayerSelections(LayerSelection.visibleInstance());
                    });
        });

        allLayersLabelWrapper.getChildren().addAll(setAllHiddenButtonLabel, setAllVisibleButtonLabel);

        layerTableBorderPane.setTop(allLayersLabelWrapper);
        layerTableBorderPane.setCenter(layerTableView);
        return layerTableBorderPane;

    }

    protected void setDefaultFloorName(String floorName) {
        floorNameTf.setText(floorName);
    }

    /**
     * Updates both the property and mapScale. Only maps created later by showSVGFile use the new
     * Scale, and the scale meter keeps the one from the constructor.
     */
    public void setScale(double newScaleValue) {
        scale.set(newScaleValue);
        mapScale = new Scale(newScaleValue);
    }

    /**
     * Despite the throws clause, every exception from the queued work is caught and logged inside
     * the lambda, so callers never see it.
     */
    public void showSVGFile(String inputFileName) throws MalformedURLException {

        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                // A null resource logs an error and clears the wait state, since no map will be
                // rendered to clear it.
                SvgImageResource floorplanSVGImageResource = CADImportController.getSVGImageResource(inputFileName);
                if (floorplanSVGImageResource != null) {
                    DefaultMap floorplanMap = new DefaultMap(inputFileName, mapScale, floorplanSVGImageResource);
                    // The new map is displayed through the shared selection; on success the wait
                    // state is left for the map image layer's callback to clear.
                    activeMapSelection.select(floorplanMap);
                } else {
                    LOGGER.error("Null image resource");
                    inProgress.setValue(false);
                }

            } catch (Exception e) {
                LOGGER.error("Error while showing merged SVG file - ", e);
                // An exception clears the wait state here, as does a null resource.
                inProgress.setValue(false);
            }
        });
    }

    /**
     * A zero map height, for example before any map is loaded, reports 768 instead; the value is
     * truncated to int.
     */
    public int getMapViewHeight() {
        int height = (int) mapModel.getMapHeight();
        height = (height == 0 ? DEFAULT_HEIGHT : height);
        return height;
    }

    /**
     * Same rule as the height: a zero width reports 1024.
     */
    public int getMapViewWidth() {
        int width = (int) mapModel.getMapWidth();
        width = (width == 0 ? DEFAULT_WIDTH : width);
        return width;
    }

    public TableView<CADLayerRow> getLayerTableView() {
        return layerTableView;
    }

    /**
     * Marks the view busy and pauses automatic heatmap refresh, then gathers each layer's
     * selection and an analytics record on the calling thread. The floor map, the walls and the
     * tracking are done on the JavaFX thread. Whatever happens, refresh is turned back on, the
     * busy flag is cleared and the dialog is disposed.
     */
    private void doImport() {
        inProgress.set(true);
        heatmapSystem.ifPresent(heatmapSystem -> heatmapSystem.setAutomaticRefreshEnabled(false));
        Map<String, LayerSelection> layerSelectionMap = new HashMap<>();
        List<Record> requestDetails = new ArrayList<>();
        for (CADLayerRow cadLayerRow : cadImportController.getLayersListModel()) {
            // Keyed by layer name, so two layers with the same name would keep only the last
            // selection.
            layerSelectionMap.put(cadLayerRow.getName(), cadLayerRow.getLayerSelection());

            // The analytics type is "[VISIBLE]" only for the visible instance and "[HIDDEN]"
            // otherwise. A wall type overrides it with its name key, or with the display name when
            // the key is null, and it is the only case that gets an attenuation.
            String type = cadLayerRow.getLayerSelection().equals(LayerSelection.visibleInstance()) ? "[VISIBLE]" : "[HIDDEN]";

            Double attenuation = null;
            Optional<WallType> wallType = cadLayerRow.getLayerSelection().getWallType();
            if (wallType.isPresent()) {
                type = wallType.get().getName().getKey() == null ? wallType.get().getName().getDisplayName() : wallType.get().getName().getKey();
                attenuation = wallType.get().getAttenuation();
            }
            requestDetails.add(
                    new AnalyticsCadLayerSelectionOptions(cadLayerRow.getName(), cadLayerRow.getDescription(), type, attenuation));
        }

        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                // The floor map uses the scale calibrated with the scale meter, not mapScale.
                Scale scale = scaleMeter.getScale();
                // The raster image is built at the static resolution chosen in the toolbar combo
                // box.
                ImageResource imageResource = cadImportController.createRasterImageResource();
                cadImportController.createFloorMapFromSelectedLayers(floorNameTf.getText(), scale, imageResource);

                boolean wallsCreated = false;
                if (importWithWalls) {
                    List<Edge> edges = cadImportController.extractEdgesAndCreateWalls(layerSelectionMap);

                    // Walls are created only when edge extraction returns at least one edge; an
                    // empty result leaves importInProgress false, so cleanup stops the controller
                    // as it would after Cancel.
                    importInProgress = !edges.isEmpty();

                    if (importInProgress) {
                        wallsCreated = true;
                        cadImportController.createWallsFromLayers(edges, scale);
                    }
                }
                // A wall import is tracked as CAD_IMPORT_WOW and a floor-map-only import as
                // CAD_IMPORT; a failure before this point skips tracking entirely.
                if (wallsCreated) {
                    cadImportController.trackUsageForAnalytics(AnalyticsToolUsage.CAD_IMPORT_WOW.getTypeAsString(), requestDetails);
                } else {
                    cadImportController.trackUsageForAnalytics(AnalyticsToolUsage.CAD_IMPORT.getTypeAsString(), requestDetails);
                }
            } catch (CADImportException e) {
                LOGGER.error("CAD import failed", e);
            } catch (Exception e) {
                LOGGER.error("Unexpected error in CAD import", e);
            } finally {
                // Always runs, so the heatmap refresh is turned back on and the dialog closes even
                // after a failed import.
                heatmapSystem.ifPresent(heatmapSystem -> heatmapSystem.setAutomaticRefreshEnabled(true));
                JavaFXUtil.runLaterInJfxThread(() -> inProgress.set(false));
                disposeViewAndCleanUp();
                JavaFXUtil.runLaterInJfxThread(() -> {
                    // Checked when this queued task runs, so it reflects the flag as doImport left
                    // it; the analytics task stays open while walls are still being created.
                    if (!importInProgress) {
                        cadImportController.endAnalyticsUsageTask("CAD_IMPORT");
                    }
                });
            }
        });
    }

    /**
     * Called by the inProgress listener when the flag turns true.
     */
    private void showWaiting() {
        rootPane.setCursor(Cursor.WAIT);
    }

    private void removeWaiting() {
        rootPane.setCursor(Cursor.DEFAULT);
    }

    /**
     * Lets outside code set the same busy flag, which also switches the cursor and toggles the
     * dialog buttons.
     */
    public void setInProgress(boolean inProgress) {
        this.inProgress.set(inProgress);
    }

}
