/*
 * Builds and keeps in sync the JavaFX panel for one building floor: a grid with a map picker, a
 * height editor, a map thumbnail overlaid with alignment axes and a status label, and a row below
 * with a thickness editor, a floor-type picker and an actions menu. Listeners on the floor, its
 * current map and the building model push model changes into the controls. User actions go out
 * only through the handler callbacks given to the constructor. The mapChanging and
 * floorTypeChanging guards stop programmatic selections from being echoed back to those handlers.
 * currentMap and currMapImageResource record which map-level listeners are attached, and destroy()
 * detaches the listeners this view registered.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.image.DefaultThumbnailSize;
import com.sellenia.image.ThumbnailMapObjectPositioner;
import com.sellenia.image.ThumbnailService;
import com.sellenia.image.ThumbnailSize;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelNode;
import com.sellenia.sitesurvey.ui.map.jfx.layers.alignment.AlignmentAxisData;
import com.sellenia.sitesurvey.ui.map.jfx.layers.alignment.AlignmentAxisNode;
import com.sellenia.sitesurvey.ui.menu.MenuActionUtil;
import com.sellenia.support.ThreeDeeStatus;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.SetChangeListener;
import javafx.css.PseudoClass;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.geometry.Side;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;

public class FloorView {

    private static final double MAP_OPTIONS_PREF_HEIGHT = 130;
    private static final double FLOOR_OPTIONS_PREF_HEIGHT = 30;
    private static final double FIRST_COLUMN_WIDTH = 120;
    private static final double ARROW_STROKE_WIDTH = 1;
    private static final double DEFAULT_PADDING = 5;

    private final static int THUMBNAIL_WIDTH = 140;
    private final static int THUMBNAIL_HEIGHT = 112;
    /**
     * One size, 140 by 112, is used both to request thumbnails and to project alignment points
     * into thumbnail coordinates, so the drawn axes line up with the image.
     */
    private static final ThumbnailSize THUMBNAIL_SIZE = new DefaultThumbnailSize(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);

    private final ThumbnailService thumbnailService;
    private final BuildingModel buildingModel;
    private final FloorData floor;
    private final VBox rootPane;
    private final FloorLengthEditor heightEditor;
    private final FloorLengthEditor thicknessEditor;
    private final Pane alignmentAxisPane;

    /**
     * Maps each alignment point id to the Group drawn for it in alignmentAxisPane, so one point
     * can be replaced or removed without redrawing the rest; it is cleared whenever the pane's
     * children are cleared so the two stay in step.
     */
    private final Map<ID, Node> alignmentPointNodes = new HashMap<>();
    private final ChangeListener<Optional<MapData>> mapChangeListener;
    private final ChangeListener<ImageResource> mapImageResourceChangeListener;
    private final ChangeListener<ThreeDeeStatus> statusChangeListener;
    private final ChangeListener<FloorTypeData> floorTypeChangeListener;
    private final ListChangeListener<MapData> mapCandidatesChangeListener;
    private final ChangeListener<Optional<MapData>> activeMapChangeListener;
    private final SetChangeListener<AlignmentPointData> currentMapAlignmentPointListener;
    /**
     * True only while updateFloorType selects a value from the model; the floor-type combo's
     * action handler checks it so that selection is not sent back to floorTypeChangeHandler.
     */
    private final AtomicBoolean floorTypeChanging = new AtomicBoolean(false);
    /**
     * Item list of the map combo box, rebuilt by updateMapCandidates with a MapCandidate wrapped
     * around each MapData of floor.mapCandidates().
     */
    private final ObservableList<MapCandidate> mapCandidates = FXCollections.observableArrayList();

    private GridPane floorMapPane;
    /**
     * Non-null only while the actions menu is showing; the button uses it to toggle the menu, and
     * the menu's hidden handler resets it.
     */
    private ContextMenu activeFloorActionsMenu = null;
    /**
     * Map whose alignment-point and viewport listeners are attached; updateSelectedMap swaps it
     * and destroy detaches it.
     */
    private MapData currentMap = null;
    /**
     * Image-resource property currently watched by mapImageResourceChangeListener, kept so the
     * listener can be removed when the map changes.
     */
    private ReadOnlyObjectProperty<ImageResource> currMapImageResource = null;
    private UpdateListener viewportChangedListener;
    /**
     * Set around programmatic changes to the map combo so its action handler does not call
     * mapSelectedHandler for them.
     */
    private boolean mapChanging = false;

    /**
     * Builds the layout, creates every listener, registers the floor and building listeners, and
     * only then pushes the current model values into the controls. The listener fields must be
     * assigned before updateSelectedMap runs, because it attaches them to the selected map.
     */
    public FloorView(BuildingModel buildingModel,
                     ThumbnailService thumbnailService,
                     FloorData floor,
                     Consumer<Double> floorHeightHandler,
                     Consumer<Double> floorThicknessHandler,
                     Consumer<FloorTypeData> floorTypeChangeHandler,
                     Runnable addAboveHandler,
                     Runnable addBelowHandler,
                     Runnable removeHandler,
                     Consumer<MapData> mapSelectedHandler,
                     Consumer<MapData> mapClickedHandler) {
        this.buildingModel = buildingModel;
        this.thumbnailService = thumbnailService;
        this.floor = floor;

        rootPane = new VBox();

        floorMapPane = new GridPane();
        floorMapPane.getStyleClass().add("floor-map-pane");
        floorMapPane.setPrefHeight(MAP_OPTIONS_PREF_HEIGHT);

        Pane verticalArrow1 = createVerticalArrow();
        // The left arrow spans all three rows of the map grid (row span 3) so it runs the full
        // height of the map section.
        floorMapPane.add(verticalArrow1, 0, 0, 1, 3);

        // label showing the "Map" part of the map+height column
        Label mapLabel = new Label(Messages.getString("FloorBox.MapLabel"));
        mapLabel.getStyleClass().add("building-label");
        // Passing FIRST_COLUMN_WIDTH fixes column 1 at 120 wide; the combo below passes -1, which
        // wrap treats as "no fixed width".
        floorMapPane.add(wrap(mapLabel, FIRST_COLUMN_WIDTH, Pos.CENTER_RIGHT), 1, 0);

        // combobox for selecting the map in the map+height column
        ComboBox<MapCandidate> mapSelectionComboBox = initMapSelectionComboBox(mapSelectedHandler);
        floorMapPane.add(wrap(mapSelectionComboBox, -1, Pos.CENTER_LEFT), 2, 0);

        // floor height
        heightEditor = new FloorLengthEditor(floor.heightProperty(),
                                             buildingModel.lengthUnitProperty(),
                                             floorHeightHandler,
                                             true);
        floorMapPane.add(wrap(heightEditor.getRootPane(), FIRST_COLUMN_WIDTH, Pos.CENTER), 1, 1);

        // map thumbnail preview and alignment axes that must be drawn on screen
        ImageView mapImageView = initImageView(mapClickedHandler);

        alignmentAxisPane = new Pane();
        // Mouse-transparent so clicks on the axes fall through to the image view underneath, whose
        // click handler opens the map.
        alignmentAxisPane.setMouseTransparent(true);

        // The StackPane overlays the axis pane on the thumbnail; updateMapImage sizes the axis
        // pane to each new image so overlay coordinates match image pixels.
        StackPane mapThumbnailPreviewPane = new StackPane(mapImageView, alignmentAxisPane);
        HBox mapThumbnailBoundingBox = new HBox();
        mapThumbnailBoundingBox.getChildren().add(mapThumbnailPreviewPane);
        mapThumbnailBoundingBox.getStyleClass().add("building-empty-border-3px");
        floorMapPane.add(mapThumbnailBoundingBox, 2, 1);

        // status label - right below the map+height column
        StatusLabel statusLabel = new StatusLabel();
        floorMapPane.add(wrap(statusLabel, -1, Pos.CENTER_LEFT), 2, 2, 1, 1);

        // Main row - vertical arrow + options panel
        HBox floorTypeBox = new HBox(DEFAULT_PADDING);
        floorTypeBox.setPrefHeight(FLOOR_OPTIONS_PREF_HEIGHT);
        floorTypeBox.getStyleClass().add("building-floor-type-pane");

        // vertical arrow (on the left)
        Pane verticalArrow2 = createVerticalArrow();
        floorTypeBox.getChildren().add(verticalArrow2);

        // options panel + buttons (on the right)
        HBox floorTypeOptionsBox = new HBox(DEFAULT_PADDING);
        floorTypeOptionsBox.getStyleClass().add("building-floor-type-options-pane");

        // floor thickness editor
        thicknessEditor = new FloorLengthEditor(floor.thicknessProperty(),
                                                buildingModel.lengthUnitProperty(),
                                                floorThicknessHandler,
                                                false);
        // Pref and min width are both set so the thickness editor keeps 113 wide when the row is
        // squeezed.
        thicknessEditor.getRootPane().setPrefWidth(113);
        thicknessEditor.getRootPane().setMinWidth(113);

        // floor type list
        ComboBox<FloorTypeData> floorTypeCombo = new ComboBox<>();
        JavaFXStyle.styleComboBox(floorTypeCombo);
        floorTypeCombo.setItems(buildingModel.floorTypes());
        floorTypeCombo.setOnAction(e -> {
            // Forwards only user-made, non-null selections; while updateFloorType is selecting,
            // floorTypeChanging is true and nothing is forwarded.
            if (!floorTypeChanging.get() && floorTypeCombo.getSelectionModel().getSelectedItem() != null) {
                floorTypeChangeHandler.accept(floorTypeCombo.getSelectionModel().getSelectedItem());
            }
        });

        // floor actions
        Button floorActionsButton = initFloorActionsButton(addAboveHandler, addBelowHandler, removeHandler);

        floorTypeOptionsBox.getChildren().addAll(thicknessEditor.getRootPane(), floorTypeCombo, floorActionsButton);
        floorTypeBox.getChildren().add(floorTypeOptionsBox);

        // Regenerates the thumbnail when the map's image changes, using currentMap's viewport and
        // angle. It is attached only after currentMap is assigned and removed before currentMap is
        // cleared, so currentMap is set whenever it runs. The image arrives through the callback
        // to updateMapImage.
        mapImageResourceChangeListener = (o, oldValue, newValue) -> thumbnailService.produceThumbnail(newValue, THUMBNAIL_SIZE, i -> updateMapImage(mapImageView, i),
                                                                                                      currentMap.getMinX(), currentMap.getMinY(), currentMap.getViewportWidth(), currentMap.getViewportHeight(),
                                                                                                      currentMap.getAngle());
        // Whenever the floor is given another map, or none, the selection, thumbnail and attached
        // listeners are rebuilt.
        mapChangeListener = (o, oldValue, newValue) -> updateSelectedMap(mapSelectionComboBox, mapImageView, newValue);
        statusChangeListener = (o, oldValue, newValue) -> statusLabel.updateStatus(newValue);
        floorTypeChangeListener = (o, oldValue, newValue) -> updateFloorType(floorTypeCombo, newValue);

        // Any candidate map's name change rebuilds the candidate list; this single listener is
        // shared across all candidate maps.
        ChangeListener<String> mapNameChangeListener = (o, oldValue, newValue) -> updateMapCandidates(mapSelectionComboBox);

        // Moves the name listener off removed maps and onto added ones, then rebuilds the combo
        // items and reselects the floor's map, because rebuilding replaces the MapCandidate
        // objects.
        mapCandidatesChangeListener = change -> {
            while (change.next()) {
                if (change.wasRemoved()) {
                    change.getRemoved().forEach(mapData -> mapData.nameProperty().removeListener(mapNameChangeListener));
                }
                if (change.wasAdded()) {
                    change.getAddedSubList().forEach(mapData -> mapData.nameProperty().addListener(mapNameChangeListener));
                }
            }
            updateMapCandidates(mapSelectionComboBox);
            updateSelectedMap(mapSelectionComboBox, mapImageView, floor.getMap());
        };
        // The active map is chosen at building level, so each floor view rechecks whether its own
        // map is the active one.
        activeMapChangeListener = (o, oldValue, newValue) -> updateMapSelectionStatus();
        currentMapAlignmentPointListener = change -> {
            // A removed point's node is found by id and taken off the overlay; an id with no node
            // is ignored.
            if (change.wasRemoved()) {
                Node node = alignmentPointNodes.remove(change.getElementRemoved().getId());
                if (node != null) {
                    alignmentAxisPane.getChildren().remove(node);
                }
            }
            if (change.wasAdded()) {
                // Added points go through revalidateAlignmentPoint, which also replaces any node
                // already stored for the same id.
                revalidateAlignmentPoint(change.getElementAdded());
            }
        };

        // A viewport change reruns updateSelectedMap for the same map, which detaches and
        // reattaches its listeners and requests a new thumbnail cropped to the new viewport.
        viewportChangedListener = () -> updateSelectedMap(mapSelectionComboBox, mapImageView, Optional.of(currentMap));

        // Fills the combo items before the first map selection below, so that selection has
        // candidates to choose from.
        updateMapCandidates(mapSelectionComboBox);

        floor.mapProperty().addListener(mapChangeListener);
        floor.statusProperty().addListener(statusChangeListener);
        floor.floorTypeProperty().addListener(floorTypeChangeListener);
        floor.mapCandidates().addListener(mapCandidatesChangeListener);
        // Candidates present at construction get the name listener here; the list change listener
        // only handles maps added later.
        floor.mapCandidates().forEach(mapData -> mapData.nameProperty().addListener(mapNameChangeListener));

        buildingModel.activeMapProperty().addListener(activeMapChangeListener);

        // Initial sync of the map, status, floor type and selected highlight from current model
        // values, since the listeners only react to later changes.
        updateSelectedMap(mapSelectionComboBox, mapImageView, floor.mapProperty().get());
        statusLabel.updateStatus(floor.statusProperty().get());
        updateFloorType(floorTypeCombo, floor.floorTypeProperty().get());
        updateMapSelectionStatus();

        rootPane.getChildren().addAll(floorMapPane, floorTypeBox);
    }

    /**
     * Rebuilds the combo items from the floor's candidates and restores the previous selection by
     * id. The selection is cleared first and mapChanging is held throughout, so the clear and
     * reselect never reach mapSelectedHandler. If the old selection's id is no longer among the
     * candidates, the combo is left with nothing selected.
     */
    private void updateMapCandidates(ComboBox<MapCandidate> mapSelectionComboBox) {
        mapChanging = true;
        try {
            MapCandidate currentSelection = mapSelectionComboBox.getValue();
            mapSelectionComboBox.getSelectionModel().clearSelection();
            mapCandidates.setAll(floor.mapCandidates().stream()
                    .map(MapCandidate::new)
                    .collect(Collectors.toList())
            );
            if (currentSelection != null) {
                mapCandidates.stream()
                        .filter(mapCandidate -> mapCandidate.getId().equals(currentSelection.getId()))
                        .findFirst()
                        .ifPresent(mapCandidate -> mapSelectionComboBox.getSelectionModel().select(mapCandidate));
            }
        } finally {
            mapChanging = false;
        }
    }

    private Button initFloorActionsButton(Runnable addAboveHandler,
                                          Runnable addBelowHandler,
                                          Runnable removeHandler) {
        Button floorActionsButton = new Button(Messages.getString("BuildingSelectionController.ActionsText"));
        JavaFXStyle.styleButton(floorActionsButton, false);

        Region arrow = new Region();
        arrow.getStyleClass().add("combo-box-arrow");
        floorActionsButton.setGraphic(arrow);
        floorActionsButton.setContentDisplay(ContentDisplay.RIGHT);
        // The three menu items are created once and reused by every menu opened from this button.
        MenuItem addFloorAboveActionMenuItem = MenuActionUtil.createActionMenuItem(Messages.getString("FloorBox.AddFloorAboveActionName"), e -> addAboveHandler.run());
        MenuItem addFloorBelowActionMenuItem = MenuActionUtil.createActionMenuItem(Messages.getString("FloorBox.AddFloorBelowActionName"), e -> addBelowHandler.run());
        MenuItem removeFloorActionMenuItem = MenuActionUtil.createActionMenuItem(Messages.getString("FloorBox.RemoveFloorActionName"), e -> removeHandler.run());

        // Clicking while the menu is open hides it; otherwise a new menu is built and shown under
        // the button.
        floorActionsButton.setOnAction(actionEvent -> {
            if (activeFloorActionsMenu != null) {
                activeFloorActionsMenu.hide();
            } else {
                activeFloorActionsMenu = new ContextMenu();
                activeFloorActionsMenu.getItems().addAll(
                        addFloorAboveActionMenuItem,
                        addFloorBelowActionMenuItem,
                        new SeparatorMenuItem(),
                        removeFloorActionMenuItem);
                // Resetting the field on hide, however the menu was closed, means the next click
                // opens a new menu instead of trying to hide a closed one.
                activeFloorActionsMenu.setOnHidden(event -> activeFloorActionsMenu = null);
                activeFloorActionsMenu.show(floorActionsButton, Side.BOTTOM, 0, 0);
            }
        });
        return floorActionsButton;
    }

    private ComboBox<MapCandidate> initMapSelectionComboBox(Consumer<MapData> mapSelectedHandler) {
        ComboBox<MapCandidate> mapSelectionComboBox = new ComboBox<>();
        JavaFXStyle.styleComboBox(mapSelectionComboBox);
        mapSelectionComboBox.setItems(mapCandidates);
        mapSelectionComboBox.setOnAction(e -> {
            // Ignores programmatic selections made while mapChanging is true, and null selections
            // such as the one from clearSelection.
            if (!mapChanging && mapSelectionComboBox.getSelectionModel().getSelectedItem() != null) {
                mapSelectedHandler.accept(mapSelectionComboBox.getSelectionModel().getSelectedItem().getMapData());
            }
        });
        return mapSelectionComboBox;
    }

    private ImageView initImageView(Consumer<MapData> mapClickedHandler) {
        ImageView mapImageView = new ImageView();
        // The cursor turns into a hand only when an image is present, which shows the thumbnail
        // can be clicked.
        mapImageView.imageProperty().isNotNull().addListener((c, oldIsPresent, newIsPresent) -> {
            mapImageView.setCursor(newIsPresent ? Cursor.HAND : Cursor.DEFAULT);
        });
        mapImageView.setOnMouseClicked(e -> {
            // Clicking sends the floor's current map to mapClickedHandler; with no map assigned
            // the click does nothing.
            if (floor.getMap().isPresent()) {
                mapClickedHandler.accept(floor.getMap().get());
            }
        });
        return mapImageView;
    }

    /**
     * Sets the "selected" pseudo-class on the map grid only when the floor has a map, the building
     * has an active map, and the two are equal; otherwise it clears it.
     */
    private void updateMapSelectionStatus() {
        if (
                floor.getMap().isPresent()
                && buildingModel.getActiveMap().isPresent()
                && floor.getMap().get().equals(buildingModel.getActiveMap().get())
        ) {
            floorMapPane.pseudoClassStateChanged(PseudoClass.getPseudoClass("selected"), true);
        } else {
            floorMapPane.pseudoClassStateChanged(PseudoClass.getPseudoClass("selected"), false);
        }
    }

    public Pane getRootPane() {
        return rootPane;
    }

    /**
     * Detaches everything tied to the previous map, then attaches to the new one under the
     * mapChanging guard, so the combo selection it makes does not call mapSelectedHandler. With no
     * map, the first combo item is selected and the thumbnail is cleared. The selected highlight
     * is always rechecked at the end.
     */
    private void updateSelectedMap(ComboBox<MapCandidate> mapSelectionComboBox, ImageView mapThumbnailView, Optional<MapData> mapData) {
        if (currentMap != null) {
            // Overlay nodes belong to the previous map's points, so they are dropped along with
            // the id map before switching.
            alignmentAxisPane.getChildren().clear();
            alignmentPointNodes.clear();
            currentMap.alignmentPoints().removeListener(currentMapAlignmentPointListener);
            currentMap.removeViewportChangedListener(viewportChangedListener);
            currentMap = null;
        }
        if (currMapImageResource != null) {
            currMapImageResource.removeListener(mapImageResourceChangeListener);
            currMapImageResource = null;
        }
        mapChanging = true;
        try {
            if (mapData.isPresent()) {
                currentMap = mapData.get();
                mapSelectionComboBox.getSelectionModel().select(new MapCandidate(mapData.get()));
                // The thumbnail is cropped to the map's viewport (minX, minY, width, height) and
                // rotated by its angle, and the result is delivered to updateMapImage through the
                // callback.
                thumbnailService.produceThumbnail(mapData.get().getImageResource(), THUMBNAIL_SIZE, i -> updateMapImage(mapThumbnailView, i),
                                                  currentMap.getMinX(), currentMap.getMinY(), currentMap.getViewportWidth(), currentMap.getViewportHeight(),
                                                  currentMap.getAngle());
                // Listeners are attached only after currentMap is set, which the image listener
                // and viewport listener both depend on.
                currentMap.alignmentPoints().addListener(currentMapAlignmentPointListener);
                currMapImageResource = mapData.get().imageResourceProperty();
                currMapImageResource.addListener(mapImageResourceChangeListener);
                currentMap.addViewportChangedListener(viewportChangedListener);
            } else {
                mapSelectionComboBox.getSelectionModel().select(0);
                mapThumbnailView.setImage(null);
            }
        } finally {
            mapChanging = false;
        }
        updateMapSelectionStatus();
    }

    /**
     * Shows the new thumbnail. For a non-null image, it resizes the overlay to the image and
     * redraws every alignment point of the floor's map from scratch. A null image leaves the
     * overlay as it was.
     */
    private void updateMapImage(ImageView mapImageView, Image img) {
        mapImageView.setImage(img);
        if (img != null) {
            alignmentAxisPane.setPrefWidth(img.getWidth());
            alignmentAxisPane.setPrefHeight(img.getHeight());
            alignmentAxisPane.getChildren().clear();
            alignmentPointNodes.clear();
            floor.getMap()
                    .ifPresent(mapData -> mapData.alignmentPoints()
                            .forEach(this::revalidateAlignmentPoint));
        }
    }

    /**
     * Draws one alignment point as an axis node plus a label, first removing any node already
     * drawn for the same id. The point is projected from map coordinates into the 140 by 112
     * thumbnail using the map's viewport, full size and angle. Nothing new is drawn when the floor
     * has no map.
     */
    private void revalidateAlignmentPoint(AlignmentPointData alignmentPoint) {
        Node node = alignmentPointNodes.get(alignmentPoint.getId());
        if (node != null) {
            alignmentAxisPane.getChildren().remove(node);
        }
        if (floor.getMap().isPresent()) {
            Point screenPoint = alignmentPoint.getPoint();
            MapData map = floor.getMap().get();
            Point thumbnailCoordinate = ThumbnailMapObjectPositioner.calculatePositionInUntransformedCoordinates(map.getMinX(),
                                                                                                                 map.getMinY(),
                                                                                                                 map.getViewportWidth(),
                                                                                                                 map.getViewportHeight(),
                                                                                                                 map.getWidth(),
                                                                                                                 map.getHeight(),
                                                                                                                 (int) map.getAngle(),
                                                                                                                 new Point2D((Double) screenPoint.getX(), (Double) screenPoint.getY()),
                                                                                                                 THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
            double alignmentPointX = (Double) thumbnailCoordinate.getX();
            double alignmentPointY = (Double) thumbnailCoordinate.getY();

            // The axis data holds a single position keyed by NullID.INSTANCE, and updateFrom is
            // called with that same key to place the node at it.
            AlignmentAxisData alignmentAxisData = new AlignmentAxisData(alignmentPoint.getId(),
                                                                        Collections.singletonMap(NullID.INSTANCE,
                                                                                                 new Point2D(alignmentPointX, alignmentPointY)));
            AlignmentAxisNode alignmentAxisNode = new AlignmentAxisNode(alignmentAxisData, new SimpleDoubleProperty(3));
            alignmentAxisNode.updateFrom(alignmentAxisData, NullID.INSTANCE);

            LabelData labelData = new LabelData(alignmentPoint.getId(),
                                                NullID.INSTANCE,
                                                Optional.of(lastWordFrom(alignmentPoint.getName())),
                                                alignmentPointX, alignmentPointY,
                                                new SimpleDoubleProperty(DEFAULT_PADDING),
                                                Pos.BOTTOM_CENTER);
            // The label's viewport is the whole thumbnail, with identity Scale and Rotate and a
            // scale factor of 1, since the thumbnail is never zoomed or rotated after rendering.
            SimpleObjectProperty<Rectangle2D> imgViewportProperty = new SimpleObjectProperty<>(new Rectangle2D(0, 0, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT));
            LabelNode alignmentPointLabel = new LabelNode(labelData,
                                                          new Scale(),
                                                          new SimpleDoubleProperty(1),
                                                          new Rotate(),
                                                          imgViewportProperty);
            alignmentPointLabel.updateFrom(labelData);
            alignmentPointLabel.getNode().getStyleClass().add("building-alignment-point-label");

            Group alignmentPointGroup = new Group(alignmentAxisNode, alignmentPointLabel.getNode());
            // Recording the group by id is what lets later removals and redraws find this point's
            // node.
            alignmentPointNodes.put(alignmentPoint.getId(), alignmentPointGroup);
            alignmentAxisPane.getChildren().add(alignmentPointGroup);
        }
    }

    /**
     * Splits on single spaces and returns the last piece, so "North Wall B" gives "B". Trailing
     * empty pieces are dropped by String.split, so "Point 7 " gives "7". A name of only spaces
     * splits into an empty array and gives "*".
     */
    private String lastWordFrom(String alignmentPointName) {
        String[] words = alignmentPointName.split(" ");
        return words.length > 0 ? words[words.length - 1] : "*";
    }

    private void updateFloorType(ComboBox<FloorTypeData> floorTypeCombo, FloorTypeData floorTypeData) {
        // The guard stays set for the whole select call so the combo's onAction, fired during it,
        // does not forward the model's own value to floorTypeChangeHandler.
        floorTypeChanging.set(true);
        try {
            floorTypeCombo.getSelectionModel().select(floorTypeData);
        } finally {
            floorTypeChanging.set(false);
        }
    }

    /**
     * Detaches the listeners this view registered on the floor, the building model and the current
     * map, and disposes of both length editors. It is meant to run when the view is discarded, so
     * the model stops calling into it.
     */
    public void destroy() {
        heightEditor.destroy();
        thicknessEditor.destroy();
        floor.mapProperty().removeListener(mapChangeListener);
        floor.statusProperty().removeListener(statusChangeListener);
        floor.floorTypeProperty().removeListener(floorTypeChangeListener);
        floor.mapCandidates().removeListener(mapCandidatesChangeListener);
        buildingModel.activeMapProperty().removeListener(activeMapChangeListener);
        // Emptying the combo's item list drops the MapCandidate wrappers held by this view.
        mapCandidates.clear();
        if (currentMap != null) {
            currentMap.alignmentPoints().removeListener(currentMapAlignmentPointListener);
            currentMap.removeViewportChangedListener(viewportChangedListener);
            currentMap = null;
        }
        if (currMapImageResource != null) {
            currMapImageResource.removeListener(mapImageResourceChangeListener);
            currMapImageResource = null;
        }
    }

    /**
     * Wraps a node in a bordered StackPane aligned as given; a positive minWidth fixes both
     * preferred and minimum width, while zero or a negative value leaves the width to the layout.
     */
    private static StackPane wrap(Node node, double minWidth, Pos alignment) {
        StackPane pane = new StackPane();
        pane.getStyleClass().add("building-empty-border-3px");
        pane.getChildren().add(node);
        StackPane.setAlignment(node, alignment);
        if (minWidth > 0) {
            pane.setPrefWidth(minWidth);
            pane.setMinWidth(minWidth);
        }
        return pane;
    }

    /**
     * Draws a double-headed vertical arrow whose lines are bound to the pane's size, so it
     * stretches with the row height. The shaft runs down the centre. Each head is two lines from
     * the tip to the pane's side edges, half a width away vertically: with width 10, the top head
     * goes from (5, 0.5) to (0, 5) and (10, 5). The 0.5 offsets keep the 1-pixel stroke within the
     * pane's top and bottom edges.
     */
    private static Pane createVerticalArrow() {
        // The theme colour is read once here; the lines keep it even if the theme changes later.
        final Color strokeColour = JavaFXStyle.getCurrentTheme().getTextColor();

        Pane arrow = new Pane();

        Line line = new Line();
        line.startXProperty().bind(arrow.widthProperty().divide(2));
        line.startYProperty().set(0.5);
        line.endXProperty().bind(arrow.widthProperty().divide(2));
        line.endYProperty().bind(arrow.heightProperty().subtract(0.5));

        line.setStrokeWidth(ARROW_STROKE_WIDTH);
        line.setStroke(strokeColour);

        Line arrowHead1 = new Line();
        arrowHead1.startXProperty().bind(arrow.widthProperty().divide(2));
        arrowHead1.startYProperty().set(0.5);
        arrowHead1.endXProperty().set(0);
        arrowHead1.endYProperty().bind(arrow.widthProperty().divide(2));

        arrowHead1.setStrokeWidth(ARROW_STROKE_WIDTH);
        arrowHead1.setStroke(strokeColour);

        Line arrowHead2 = new Line();
        arrowHead2.startXProperty().bind(arrow.widthProperty().divide(2));
        arrowHead2.startYProperty().set(0.5);
        arrowHead2.endXProperty().bind(arrow.widthProperty());
        arrowHead2.endYProperty().bind(arrow.widthProperty().divide(2));

        arrowHead2.setStrokeWidth(ARROW_STROKE_WIDTH);
        arrowHead2.setStroke(strokeColour);

        Line arrowHead3 = new Line();
        arrowHead3.startXProperty().bind(arrow.widthProperty().divide(2));
        arrowHead3.startYProperty().bind(arrow.heightProperty().subtract(0.5));
        arrowHead3.endXProperty().set(0);
        arrowHead3.endYProperty().bind(arrow.heightProperty().subtract(arrow.widthProperty().divide(2)));

        arrowHead3.setStrokeWidth(ARROW_STROKE_WIDTH);
        arrowHead3.setStroke(strokeColour);

        Line arrowHead4 = new Line();
        arrowHead4.startXProperty().bind(arrow.widthProperty().divide(2));
        arrowHead4.startYProperty().bind(arrow.heightProperty().subtract(0.5));
        arrowHead4.endXProperty().bind(arrow.widthProperty());
        arrowHead4.endYProperty().bind(arrow.heightProperty().subtract(arrow.widthProperty().divide(2)));

        arrowHead4.setStrokeWidth(ARROW_STROKE_WIDTH);
        arrowHead4.setStroke(strokeColour);

        arrow.getChildren().add(new Group(line, arrowHead1, arrowHead2, arrowHead3, arrowHead4));
        // Width 10 also sets the arrowhead size, because the heads drop by half the pane width.
        arrow.setPrefWidth(10);
        arrow.setMinWidth(10);
        return arrow;
    }
}
