/*
 * Builds one floor's editing panel in JavaFX and keeps it in step with the floor and building
 * models. The top row holds a map picker, a height editor, a map thumbnail with alignment point
 * markers drawn over it, and a status label. The bottom row holds a thickness editor, a floor type
 * picker and an actions menu. The constructor lays out the nodes, creates the listeners, attaches
 * them and then pushes the current model values into the controls. User edits leave through the
 * constructor's callbacks and model changes come back through listeners, while the mapChanging and
 * floorTypeChanging flags keep those programmatic updates from firing the callbacks again; destroy
 * detaches all of it.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.accesspoint.ThreeDeeStatus;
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
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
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
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;

/**
 * Shows and edits a floor's properties: its map, height, thickness and floor type.
 */
public class FloorView {

    /**
     * Layout sizes in pixels: preferred heights of the map row and the floor type row, the label
     * column width, the arrow stroke and a padding value.
     */
    private static final double MAP_OPTIONS_PREF_HEIGHT = 130;
    private static final double FLOOR_OPTIONS_PREF_HEIGHT = 30;
    private static final double FIRST_COLUMN_WIDTH = 120;
    private static final double ARROW_STROKE_WIDTH = 1;
    private static final double DEFAULT_PADDING = 5;

    /**
     * The thumbnail size is used three times: to request the image, to map alignment points into
     * thumbnail coordinates and to bound the label working area, so the markers land on the
     * picture.
     */
    private static final int THUMBNAIL_WIDTH = 140;
    private static final int THUMBNAIL_HEIGHT = 112;
    private static final ThumbnailSize THUMBNAIL_SIZE = new DefaultThumbnailSize(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);

    private final ThumbnailService thumbnailService;
    private final BuildingModel buildingModel;
    private final FloorData floor;
    private final VBox rootPane;

    private final FloorLengthEditor heightEditor;
    private final FloorLengthEditor thicknessEditor;

    private final Pane alignmentAxisPane;
    /**
     * Keyed by alignment point id, each entry is the Group drawn for that point, so a single point
     * can be removed or redrawn; it is cleared whenever alignmentAxisPane is cleared so the two
     * never disagree.
     */
    private final Map<ID, Node> alignmentPointNodes = new HashMap<>();

    /**
     * The listeners are kept in fields because the same instances must be passed to removeListener
     * in updateSelectedMap and destroy.
     */
    private final ChangeListener<Optional<MapData>> mapChangeListener;
    private final ChangeListener<ImageResource> mapImageResourceChangeListener;
    private final ChangeListener<ThreeDeeStatus> statusChangeListener;
    private final ChangeListener<FloorTypeData> floorTypeChangeListener;
    private final ListChangeListener<MapData> mapCandidatesChangeListener;
    private final ChangeListener<Optional<MapData>> activeMapChangeListener;
    private final SetChangeListener<AlignmentPointData> currentMapAlignmentPointListener;



    /**
     * Set only while updateFloorType selects a value in code, so the floor type box's action
     * handler does not report it as a user choice.
     */
    private final AtomicBoolean floorTypeChanging = new AtomicBoolean(false);
    /**
     * Items of the map combo box, rebuilt as new MapCandidate wrappers from floor.mapCandidates()
     * by updateMapCandidates.
     */
    private final ObservableList<MapCandidate> mapCandidates = FXCollections.observableArrayList();

    /**
     * Non-null only while the actions menu is showing; its onHidden handler resets it.
     */
    private ContextMenu activeFloorActionsMenu = null;

    /**
     * The map whose alignment point and viewport listeners are attached, or null when the floor
     * has none.
     */
    private MapData currentMap = null;
    private ReadOnlyObjectProperty<ImageResource> currMapImageResource = null;

    private GridPane floorMapPane;
    /**
     * Set during programmatic combo box changes so the map box's action handler skips calling
     * mapSelected.
     */
    private boolean mapChanging = false;
    private UpdateListener viewportChangedListener;


    /**
     * Callbacks carry user actions outward; the view does not change the floor itself except
     * through them. The listeners need the combo boxes, image view and status label, so they are
     * built after the layout and attached at the end.
     */
    public FloorView(final BuildingModel buildingModel,
                     final ThumbnailService thumbnailService,
                     final FloorData floor,
                     final Consumer<Double> heightChanged,
                     final Consumer<Double> thicknessChanged,
                     final Consumer<FloorTypeData> floorTypeSelected,
                     final Runnable addFloorAbove,
                     final Runnable addFloorBelow,
                     final Runnable removeFloor,
                     final Consumer<MapData> mapSelected,
                     final Consumer<MapData> mapClicked) {

        this.buildingModel = buildingModel;
        this.thumbnailService = thumbnailService;
        this.floor = floor;

        // create root pane
        rootPane = new VBox();

        // create map options pane
        floorMapPane = new GridPane();
        floorMapPane.getStyleClass().add("floor-map-pane");
        floorMapPane.setPrefHeight(MAP_OPTIONS_PREF_HEIGHT);

        // rowIndex 0, colIndex 0, rowSpan 3, colSpan 1
        floorMapPane.add(createVerticalArrow(), 0, 0, 1, 3);

        // create floor map label
        floorMapPane.add(wrap(new Label(Messages.getString("FloorBox.MapLabel")), FIRST_COLUMN_WIDTH, Pos.CENTER_RIGHT), 1, 0);
        // The map box must exist before the listeners are created, because several of them refresh
        // its items or selection.
        final ComboBox<MapCandidate> mapSelectionBox = initMapSelectionComboBox(mapSelected);
        floorMapPane.add(wrap(mapSelectionBox, -1, Pos.CENTER_LEFT), 2, 0);

        // create height editor
        heightEditor = new FloorLengthEditor(floor.heightProperty(), buildingModel.lengthUnitProperty(), heightChanged, true);
        // The first column is fixed at FIRST_COLUMN_WIDTH through wrap, so the map label and
        // height editor line up one above the other.
        floorMapPane.add(wrap(heightEditor.getRootPane(), FIRST_COLUMN_WIDTH, Pos.CENTER), 1, 1);

        final ImageView mapImageView = initImageView(mapClicked);

        // The overlay ignores the mouse so clicks pass through to the image view under it in the
        // StackPane and reach mapClicked.
        alignmentAxisPane = new Pane();
        alignmentAxisPane.setMouseTransparent(true);
        final StackPane mapStackPane = new StackPane(mapImageView, alignmentAxisPane);
        final HBox mapPaneBox = new HBox();
        mapPaneBox.getChildren().add(mapStackPane);
        mapPaneBox.getStyleClass().add("building-empty-border-3px");

        floorMapPane.add(mapPaneBox, 2, 1);

        final StatusLabel statusLabel = new StatusLabel();
        floorMapPane.add(wrap(statusLabel, -1, Pos.CENTER_LEFT), 2, 2, 1, 1);

        final HBox floorTypePane = new HBox(5);
        floorTypePane.setPrefHeight(FLOOR_OPTIONS_PREF_HEIGHT);
        floorTypePane.getStyleClass().add("building-floor-type-pane");

        final HBox floorTypeOptionsPane = new HBox(5);
        floorTypeOptionsPane.getStyleClass().add("building-floor-type-options-pane");

        thicknessEditor = new FloorLengthEditor(floor.thicknessProperty(), buildingModel.lengthUnitProperty(), thicknessChanged, false);
        // Sized to FIRST_COLUMN_WIDTH minus 7, which is 113 pixels, with min and pref width equal
        // so it cannot shrink.
        thicknessEditor.getRootPane().setPrefWidth(FIRST_COLUMN_WIDTH - 7);
        thicknessEditor.getRootPane().setMinWidth(FIRST_COLUMN_WIDTH - 7);

        final ComboBox<FloorTypeData> floorTypeBox = new ComboBox<>();
        floorTypeBox.setItems(buildingModel.floorTypes());
        floorTypeBox.setOnAction(event -> {
            // Skips selections made by updateFloorType and an empty selection, so
            // floorTypeSelected sees only real user picks.
            if (!floorTypeChanging.get() && floorTypeBox.getSelectionModel().getSelectedItem() != null) {

                floorTypeSelected.accept(floorTypeBox.getSelectionModel().getSelectedItem());
            }
        });

        final Button button = initFloorActionsButton(addFloorAbove, addFloorBelow, removeFloor);

        floorTypeOptionsPane.getChildren().addAll(thicknessEditor.getRootPane(), floorTypeBox, button);


        floorTypePane.getChildren().addAll(createVerticalArrow(), floorTypeOptionsPane);
        // Attached only while a map is current, so currentMap is set when it fires; the new image
        // is thumbnailed with that map's current viewport and angle.
        mapImageResourceChangeListener = (observable, oldValue, newValue) -> {
            thumbnailService.produceThumbnail(newValue, THUMBNAIL_SIZE,
                    thumbnail -> updateMapImage(mapImageView, thumbnail),
                    currentMap.getMinX(), currentMap.getMinY(),
                    currentMap.getViewportWidth(),currentMap.getViewportHeight(),
                    currentMap.getAngle());
        };
        mapChangeListener = (observable, oldValue, newValue) -> {
            updateSelectedMap(mapSelectionBox, mapImageView, newValue);
        };
        statusChangeListener = (observable, oldValue, newValue) -> {
            statusLabel.updateStatus(newValue);
        };
        floorTypeChangeListener = (observable, oldValue, newValue) -> {
            updateFloorType(floorTypeBox, newValue);
        };
        // A rename of any candidate rebuilds the whole list, since the box shows new wrappers
        // built from the data.
        final ChangeListener<String> candidateNameListener = (observable, oldValue, newValue) -> updateMapCandidates(mapSelectionBox);

        // Moves the name listener onto added candidates and off removed ones, then rebuilds the
        // items and reselects the floor's map, because rebuilding can drop the selection.
        mapCandidatesChangeListener = change ->
        {
            while (change.next()) {
                if (change.wasRemoved()) {
                    change.getRemoved().forEach((candidate) -> {
                        candidate.nameProperty().removeListener(candidateNameListener);
                    });
                }

                if (change.wasAdded()) {
                    change.getAddedSubList().forEach((candidate -> {
                        candidate.nameProperty().addListener(candidateNameListener);
                    }));
                }
            }

            updateMapCandidates(mapSelectionBox);
            updateSelectedMap(mapSelectionBox, mapImageView, floor.getMap());
        };
        activeMapChangeListener = (observable, oldValue, newValue) -> {
            updateMapSelectionStatus();
        };
        // Removing a point drops its Group from the overlay; adding a point draws it.
        currentMapAlignmentPointListener = (change) -> {
            if (change.wasRemoved()) {
                final Node node = alignmentPointNodes.remove(change.getElementRemoved().getId());

                if (node != null) {
                    alignmentAxisPane.getChildren().remove(node);
                }
            }

            if (change.wasAdded()) {
                revalidateAligmnmentPoint(change.getElementAdded());
            }

        };
        // A viewport change reruns the full selection path with the same map, which detaches and
        // reattaches its listeners and requests a new thumbnail with the new bounds.
        viewportChangedListener = () -> {
            updateSelectedMap(mapSelectionBox, mapImageView, Optional.of(currentMap));
        };
        // Items are filled before the initial updateSelectedMap so there is something to select.
        updateMapCandidates(mapSelectionBox);



        floor.mapProperty().addListener(mapChangeListener);
        floor.statusProperty().addListener(statusChangeListener);
        floor.floorTypeProperty().addListener(floorTypeChangeListener);
        floor.mapCandidates().addListener(mapCandidatesChangeListener);
        // Candidates already on the floor get the name listener here; the list listener only
        // covers later additions.
        floor.mapCandidates().forEach(candidate -> candidate.nameProperty().addListener(candidateNameListener));
        buildingModel.activeMapProperty().addListener(activeMapChangeListener);

        // The initial sync calls the same update methods the listeners use, so the first view
        // matches the model.
        updateSelectedMap(mapSelectionBox, mapImageView, floor.mapProperty().get());
        statusLabel.updateStatus(floor.statusProperty().get());
        updateFloorType(floorTypeBox, floor.floorTypeProperty().get());
        updateMapSelectionStatus();

        rootPane.getChildren().addAll(floorMapPane, floorTypePane);
    }

    /**
     * Updates map candidates to the values found in the {@link FloorData}
     */
    private void updateMapCandidates(ComboBox<MapCandidate> box) {
        // Rebuilding the items changes the selection, which would otherwise fire the action
        // handler and call mapSelected.
        mapChanging = true;

        try {
            // The value is read before clearSelection wipes it.
            final MapCandidate value = box.getValue();

            box.getSelectionModel().clearSelection();
            mapCandidates.setAll(floor.mapCandidates()
                    .stream()
                    .map(data -> new MapCandidate(data))
                    .collect(Collectors.toList()));

            if (value != null) {
                // Wrappers are new objects, so the old selection is found again by id; for example
                // a selected wrapper with id A is matched to the new wrapper with id A, and if no
                // id matches the box stays empty.
                mapCandidates.stream().filter(candidate -> candidate.getId().equals(value.getId())).findFirst().ifPresent(match -> {
                    box.getSelectionModel().select(match);
                });
            }
        } finally {
            // Reset in finally so an exception while rebuilding cannot leave the box silent for
            // good.
            mapChanging = false;
        }
    }

    /**
     * Initializes the Actions button and the context menu buttons.
     */
    private Button initFloorActionsButton(Runnable addFloorAbove, Runnable addFloorBelow, Runnable removeFloor) {
        final Button button = new Button(Messages.getString("BuildingSelectionController.ActionsText"));

        button.setOnAction(event -> {
            // A second press while the menu is open only closes it, so at most one menu exists at
            // a time.
            if (activeFloorActionsMenu != null) {
                activeFloorActionsMenu.hide();
                return;
            }

            // A new menu is built on each opening, so its items always call the Runnables given at
            // construction.
            activeFloorActionsMenu = new ContextMenu();

            final MenuItem item = new MenuItem(Messages.getString("FloorBox.AddFloorAboveActionName"));
            item.setOnAction((ev) -> addFloorAbove.run());

            final MenuItem item2 = new MenuItem(Messages.getString("FloorBox.AddFloorBelowActionName"));
            item2.setOnAction((ev) -> addFloorBelow.run());

            final MenuItem item3 = new MenuItem(Messages.getString("FloorBox.RemoveFloorActionName"));
            item3.setOnAction((ev) -> removeFloor.run());

            activeFloorActionsMenu.getItems().addAll(item, item2, new SeparatorMenuItem(), item3);

            // Runs however the menu closes, by an item, a click outside or a second press, so the
            // next press opens a new menu.
            activeFloorActionsMenu.setOnHidden(cancel -> {
                activeFloorActionsMenu = null;
            });

            activeFloorActionsMenu.show(button, Side.BOTTOM, 0, 0);
        });

        return button;
    }

    /**
     * Initializes the Map selection combobox.
     */
    private ComboBox<MapCandidate> initMapSelectionComboBox(Consumer<MapData> mapSelected) {
        final ComboBox<MapCandidate> box = new ComboBox<>();

        // The box shares the mapCandidates list, so updateMapCandidates changes its items in
        // place.
        box.setItems(mapCandidates);
        box.setOnAction(event -> {
            // Skips changes made in code and empty selections; mapSelected receives the data
            // behind the wrapper.
            if (!mapChanging && box.getSelectionModel().getSelectedItem() != null) {

                mapSelected.accept(box.getSelectionModel().getSelectedItem().getMapData());
            }
        });

        return box;
    }

    /**
     * Initializes image view containing the map image. It also handles mouse clicks.
     */
    private ImageView initImageView(final Consumer<MapData> mapClicked) {

        final ImageView view = new ImageView();

        // The cursor turns into a hand only while an image is shown, hinting that the thumbnail
        // can be clicked.
        view.imageProperty().isNotNull().addListener((ChangeListener<Boolean>)
                (observable, oldValue, newValue) ->
                        view.setCursor(newValue ? Cursor.HAND : Cursor.DEFAULT));

        view.setOnMouseClicked(event -> {
            // The floor's map is read at click time, and a click with no map does nothing.
            if (floor.getMap().isPresent()) {
                mapClicked.accept(floor.getMap().get());
            }
        });



        return view;
    }

    /**
     * Changes the pseudoclass so the border is shown if the selected map is the active
     * map in the building.
     */
    private void updateMapSelectionStatus() {
        // The pseudo class is set only when both maps exist and are equal; if either is empty it
        // is cleared.
        if (floor.getMap().isPresent() &&
                buildingModel.getActiveMap().isPresent() &&
                floor.getMap().get().equals(buildingModel.getActiveMap().get())){

            floorMapPane.pseudoClassStateChanged(
                    PseudoClass.getPseudoClass("selected"),
                    true
            );
        } else {
            floorMapPane.pseudoClassStateChanged(
                    PseudoClass.getPseudoClass("selected"),
                    false
            );
        }

    }

    /**
     * @return the root pane of this component.
     */
    public Pane getRootPane() {
        return rootPane;
    }

    /**
     * Detaches everything tied to the old map, then attaches it to the new one and requests its
     * thumbnail; mapCandidatesChangeListener, the viewport listener and the constructor all call
     * this with the map to show.
     */
    private void updateSelectedMap(ComboBox<MapCandidate> box, ImageView view, Optional<MapData> selectedMap) {
        if (currentMap != null) {
            // Markers belong to the old map, so the overlay and the id index are cleared together
            // before it is detached.
            alignmentAxisPane.getChildren().clear();
            alignmentPointNodes.clear();
            currentMap.alignmentPoints().removeListener(currentMapAlignmentPointListener);
            currentMap.removeViewportChangedListener(viewportChangedListener);
            currentMap = null;
        }

        // The image resource listener is tracked apart from currentMap because it is attached to
        // the map's property, not the map.
        if (currMapImageResource != null) {
            currMapImageResource.removeListener(mapImageResourceChangeListener);
            currMapImageResource = null;
        }

        mapChanging = true;
        try {
            if (selectedMap.isPresent()) {
                currentMap = selectedMap.get();
                // Selects a fresh wrapper of the map rather than an entry taken from
                // mapCandidates.
                box.getSelectionModel().select(new MapCandidate(selectedMap.get()));
                // The thumbnail arrives through the callback, which sets the image and redraws the
                // markers in updateMapImage.
                thumbnailService.produceThumbnail(selectedMap.get().getImageResource(), THUMBNAIL_SIZE,
                        thumbnail -> updateMapImage(view, thumbnail),
                        currentMap.getMinX(), currentMap.getMinY(),
                        currentMap.getViewportWidth(),currentMap.getViewportHeight(),
                        currentMap.getAngle());

                currentMap.alignmentPoints().addListener(currentMapAlignmentPointListener);
                currMapImageResource = selectedMap.get().imageResourceProperty();
                currMapImageResource.addListener(mapImageResourceChangeListener);
                currentMap.addViewportChangedListener(viewportChangedListener);

            } else {
                // With no map the box falls back to its first item and the thumbnail is cleared.
                box.getSelectionModel().select(0);

                view.setImage(null);
            }
        } finally {
            mapChanging = false;
        }

        // Runs after the flag is reset because the border depends on the map just applied.
        updateMapSelectionStatus();
    }

    /**
     * Receives each produced thumbnail. A non-null image resizes the overlay to match and redraws
     * every alignment point of the floor's map; a null image only clears the view and leaves the
     * overlay as it was.
     */
    private void updateMapImage(final ImageView view, Image image) {
        view.setImage(image);

        if (image != null) {
            alignmentAxisPane.setPrefWidth(image.getWidth());
            alignmentAxisPane.setPrefHeight(image.getHeight());

            alignmentAxisPane.getChildren().clear();
            alignmentPointNodes.clear();

            floor.getMap().ifPresent(map -> map.alignmentPoints()
                    .forEach(alignmentPoint ->
                            revalidateAligmnmentPoint(alignmentPoint)
                    )
            );
        }
    }

    /**
     * Replaces the marker for one point: the old Group is removed first, then a new one is built
     * at the point's thumbnail position. It draws nothing when the floor has no map.
     */
    private void revalidateAligmnmentPoint(AlignmentPointData alignmentPoint) {
        Node node = alignmentPointNodes.get(alignmentPoint.getId());

        if (node != null) {
            alignmentAxisPane.getChildren().remove(node);
        }

        if (floor.getMap().isPresent()) {

            Point location = alignmentPoint.getPoint();
            MapData mapData = floor.getMap().get();

            // Calculate the alignment point as if the map was in its original state (not zoomed)
            Point transformedPoint = ThumbnailMapObjectPositioner
                    .calculatePositionInUntransformedCoordinates(
                            mapData.getMinX(), mapData.getMinY(),
                            mapData.getViewportWidth(), mapData.getViewportHeight(),
                            mapData.getWidth(),mapData.getHeight(),
                            (int)mapData.getAngle(),
                            new Point2D((Double) location.getX(), (Double) location.getY()),
                            THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);

            // The positioner returns a Point whose coordinates are cast to Double before use.
            final double x = (Double) transformedPoint.getX();
            final double y = (Double) transformedPoint.getY();

            // Construct alignment axis
            final AlignmentAxisData alignmentAxisData = new AlignmentAxisData(
                    alignmentPoint.getId(), Collections.singletonMap(NullID.INSTANCE, new Point2D(x, y)));
            // The axis has a single position keyed by NullID, and updateFrom is called with the
            // same key so that position is used.
            final AlignmentAxisNode alignmentAxisNode = new AlignmentAxisNode(alignmentAxisData, new SimpleDoubleProperty(3));
            alignmentAxisNode.updateFrom(alignmentAxisData, NullID.INSTANCE);

            // Create alignment point name

            final LabelData labelData = new LabelData(
                    alignmentPoint.getId(),
                    NullID.INSTANCE,
                    Optional.of(lastWordFrom(alignmentPoint.getName())),
                    x, y,
                    new SimpleDoubleProperty(5),
                    Pos.BOTTOM_CENTER);

            // Working area covering the whole thumbnail
            final ObjectProperty<Rectangle2D> workingArea1 = new SimpleObjectProperty<>(new Rectangle2D(0.0, 0.0, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT));

            // An identity Scale and Rotate with factor 1 draw the label at thumbnail scale with no
            // turn, kept inside the thumbnail area.
            final LabelNode labelNode = new LabelNode(labelData, new Scale(),
                    new SimpleDoubleProperty(1),
                    new Rotate(),
                    workingArea1);

            labelNode.updateFrom(labelData);
            labelNode.getNode().getStyleClass().add("building-alignment-point-label");

            // Axis and label share one Group, so a single remove in the point listener clears
            // both.
            final Group group = new Group(alignmentAxisNode, labelNode.getNode());

            alignmentPointNodes.put(alignmentPoint.getId(), group);
            alignmentAxisPane.getChildren().add(group);


        }
    }

    /**
     * Takes the part after the last single space, so "Point 12" gives "12". Trailing empty parts
     * are dropped by split, so "Point " gives "Point", and an all-space string such as "   "
     * splits to nothing and gives "*".
     */
    private String lastWordFrom(final String string) {
        final String[] parts = string.split(" ");

        return parts.length > 0 ? parts[parts.length - 1] : "*";
    }

    private void updateFloorType(final ComboBox<FloorTypeData> floorTypeBox, final FloorTypeData newValue) {
        // Selecting in code fires the box's action handler, which checks this flag before calling
        // floorTypeSelected.
        floorTypeChanging.set(true);

        try {
            floorTypeBox.getSelectionModel().select(newValue);
        } finally {
            floorTypeChanging.set(false);
        }
    }

    /**
     * Detaches the editors and every listener this view put on the floor, the building model and
     * the current map; call it when the view is dropped, or those objects keep updating its nodes.
     */
    public void destroy() {
        heightEditor.destroy();
        thicknessEditor.destroy();

        floor.mapProperty().removeListener(mapChangeListener);
        floor.statusProperty().removeListener(statusChangeListener);
        floor.floorTypeProperty().removeListener(floorTypeChangeListener);
        floor.mapCandidates().removeListener(mapCandidatesChangeListener);
        buildingModel.activeMapProperty().removeListener(activeMapChangeListener);

        // Emptying the items also empties the map box that shares this list.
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
     * Helper method to wrap nodes inside borders so we can initialize and align them nicely.
     */
    private static StackPane wrap(final Node node, final double prefWidth, final Pos alignment) {
        // Every wrapper gets the same 3px empty border style class, which gives the grid even
        // spacing.
        final StackPane stackPane = new StackPane();

        stackPane.getStyleClass().add("building-empty-border-3px");
        stackPane.getChildren().add(node);
        StackPane.setAlignment(node, alignment);

        // fixed column width only when a positive width is given
        if (prefWidth > 0) {
            stackPane.setPrefWidth(prefWidth);
            stackPane.setMinWidth(prefWidth);
        }

        return stackPane;
    }

    /**
     * Helper method to setup vertical arrow.
     */
    private static Pane createVerticalArrow() {
        // Draws a vertical line down the pane's center with an open arrowhead at each end, bound
        // to the pane's size so it stretches with the row. Each head runs from the center of an
        // edge out to both sides, at a depth of half the width; with a width of 10 the top head
        // goes from (5, 0.5) to (0, 5) and (10, 5).
        final Pane pane = new Pane();

        final Line line1 = new Line();
        line1.startXProperty().bind(pane.widthProperty().divide(2));
        line1.startYProperty().set(0 + 0.5);
        line1.endXProperty().bind(pane.widthProperty().divide(2));
        line1.endYProperty().bind(pane.heightProperty().subtract(0.5));
        line1.setStrokeWidth(ARROW_STROKE_WIDTH);
        line1.setStroke(Color.BLACK);

        final Line line2 = new Line();
        line2.startXProperty().bind(pane.widthProperty().divide(2));
        line2.startYProperty().set(0 + 0.5);
        line2.endXProperty().set(0);
        line2.endYProperty().bind(pane.widthProperty().divide(2));
        line2.setStrokeWidth(ARROW_STROKE_WIDTH);
        line2.setStroke(Color.BLACK);

        final Line line3 = new Line();
        line3.startXProperty().bind(pane.widthProperty().divide(2));
        line3.startYProperty().set(0 + 0.5);
        line3.endXProperty().bind(pane.widthProperty());
        line3.endYProperty().bind(pane.widthProperty().divide(2));
        line2.setStrokeWidth(ARROW_STROKE_WIDTH);
        line2.setStroke(Color.BLACK);

        final Line line4 = new Line();
        line4.startXProperty().bind(pane.widthProperty().divide(2));
        line4.startYProperty().bind(pane.heightProperty().subtract(0.5));
        line4.endXProperty().set(0);
        line4.endYProperty().bind(pane.heightProperty().subtract(pane.widthProperty().divide(2)));
        line4.setStrokeWidth(ARROW_STROKE_WIDTH);
        line4.setStroke(Color.BLACK);

        final Line line5 = new Line();
        line5.startXProperty().bind(pane.widthProperty().divide(2));
        line5.startYProperty().bind(pane.heightProperty().subtract(0.5));
        line5.endXProperty().bind(pane.widthProperty());
        line5.endYProperty().bind(pane.heightProperty().subtract(pane.widthProperty().divide(2)));
        line5.setStrokeWidth(ARROW_STROKE_WIDTH);
        line5.setStroke(Color.BLACK);

        final Group group = new Group(line1, line2, line3, line4, line5);
        pane.getChildren().add(group);

        // Min and pref width are both 10, so the arrowheads are 5 pixels deep.
        pane.setPrefWidth(10);
        pane.setMinWidth(10);

        return pane;
    }
}
