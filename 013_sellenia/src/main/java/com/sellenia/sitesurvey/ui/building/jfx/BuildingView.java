/*
 * Builds the JavaFX panel for choosing and editing buildings. The header holds a building combo
 * box, an actions menu, a status label tied to the model's 3D status, and clickable site and
 * location labels. The center is rebuilt whenever the active building changes or its floors-state
 * event fires. It shows either a list of unassigned maps to turn into the first floors, or a
 * scrolling stack of floor views with the highest floor index on top. Apart from setting the
 * active building from the combo box, user edits never touch the model directly: each is forwarded
 * to the matching list of registered listeners, in registration order.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.image.ThumbnailService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointTagView;
import com.sellenia.sitesurvey.ui.combobox.EditableComboBox;
import com.sellenia.wifi.physics.Length;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.SetChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class BuildingView {

    /**
     * Passed to the combo box as its maximum width for the building name.
     */
    private static final double BUILDING_NAME_BOX_MAX_WIDTH = 240;
    
    private final BuildingModel buildingModel;
    private final ThumbnailService thumbnailService;
    
    /**
     * Fired by the "new building" menu item and exposed to callers only as an Observable through
     * getAddBuildingEvent.
     */
    private final UpdateSupport addBuildingAction = new UpdateSupport();
    /**
     * Fired by the "delete building" menu item, which is disabled while no building is active.
     */
    private final UpdateSupport removeBuildingAction = new UpdateSupport();
    
    /**
     * Receives the floor and its new height already converted to meters, whatever length unit the
     * model displays.
     */
    private final List<BiConsumer<FloorData, Length>> changeFloorHeightActionListeners = new ArrayList<>();
    private final List<BiConsumer<FloorData, Length>> changeFloorThicknessActionListeners = new ArrayList<>();
    private final List<BiConsumer<FloorData, FloorTypeData>> changeFloorTypeActionListeners = new ArrayList<>();
    /**
     * Receives the insertion index and one entry per floor to create, where Optional.empty() means
     * a floor without a map.
     */
    private final List<BiConsumer<Integer, List<Optional<MapData>>>> insertFloorsActionListeners = new ArrayList<>();
    private final List<Consumer<FloorData>> removeFloorActionListeners = new ArrayList<>();
    private final List<BiConsumer<BuildingData, String>> renameBuildingActionListeners = new ArrayList<>();
    private final List<BiConsumer<FloorData, MapData>> changeFloorMapActionListeners = new ArrayList<>();
    private final List<Consumer<MapData>> changeActiveMapActionListeners = new ArrayList<>();

    /**
     * Notified with the active building each time the coordinate popup closes while a building is
     * still active.
     */
    private final List<Consumer<BuildingData>> changeBuildingCoordinatesListeners = new ArrayList<>();

    private final BorderPane root;
    /**
     * Holds only the site and location labels, and is emptied and refilled by
     * updateBuildingCoordinatesPane.
     */
    private final VBox buildingCoordinatesPane;
    
    /**
     * Floor views currently on screen, kept so that each can be destroyed before the center pane
     * is rebuilt.
     */
    private final List<FloorView> floorViews = new ArrayList<>();
    /**
     * Created once and reused by every add-floors pane, so its selection and listeners survive
     * rebuilds of the center.
     */
    private final ListView<MapCandidate> unassignedMapsListView;
    
    /**
     * Non-null only while the actions menu is showing, which lets the actions button work as a
     * toggle.
     */
    private ContextMenu activeBuildingActionsMenu = null;
    
    /**
     * Resolves building-view.css from this class's package and returns it as a URL string usable
     * in a scene's stylesheet list.
     */
    public static String getStyle() {
        return BuildingView.class.getResource("building-view.css").toExternalForm();
    }
    
    /**
     * The order of steps matters here: unassignedMapsListView must be assigned before
     * initBuildingPane runs, because that method immediately calls activeBuildingChanged. For a
     * building with no floors, that call places the list view into the add-floors pane.
     */
    public BuildingView(BuildingModel buildingModel, ThumbnailService thumbnailService) {
        this.buildingModel = buildingModel;
        this.thumbnailService = thumbnailService;
        
        root = new BorderPane();

        final VBox headerPane = new VBox(4);
        headerPane.getStyleClass().add("building-header-pane");

        final HBox toolBar = new HBox(4);
        toolBar.setFillHeight(true);
        toolBar.setAlignment(Pos.CENTER_LEFT);
        toolBar.getChildren().addAll(
                initComboBox().getRootPane(),
                initBuildingActionsButton(),
                initStatusLabel());

        buildingCoordinatesPane = new VBox(5);
        buildingCoordinatesPane.setPadding(new Insets(0, 0, 0, 2));
        // Fills the labels for the building that is already active, because the listener below
        // only reacts to later changes.
        updateBuildingCoordinatesPane();
        buildingModel.activeBuildingProperty().addListener((observable, oldValue, newValue) -> updateBuildingCoordinatesPane());

        headerPane.getChildren().addAll(toolBar, buildingCoordinatesPane);

        unassignedMapsListView = initUnassignedMapsListView();
        root.setTop(headerPane);
        root.setCenter(initBuildingPane());
        
        // Each time the view is attached to a scene, its stylesheet is added unless that scene
        // already lists it. The add is posted with Platform.runLater, so it happens on the FX
        // thread after this change notification has finished.
        root.sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene != null) {
                if (!newScene.getStylesheets().contains(getStyle())) {
                    Platform.runLater(() -> {
                        newScene.getStylesheets().add(getStyle());
                    });
                }
            }
        });
    }

    /**
     * Keeps the combo box and the model in step in both directions: a user selection sets the
     * active building, and a model change selects that building, or null when none is active. A
     * name edit is forwarded to the rename listeners together with the active building, and is
     * dropped when no building is active.
     */
    private EditableComboBox<BuildingData> initComboBox() {
        final EditableComboBox<BuildingData> comboBox = new EditableComboBox<>(buildingModel.buildings(), Messages.getString("BuildingView.NoBuildings"),
                BUILDING_NAME_BOX_MAX_WIDTH);
        comboBox.selectedItemProperty().addListener((observable, oldBuilding, newBuilding) -> {
            buildingModel.setActiveBuilding(Optional.ofNullable(newBuilding));
        });
        buildingModel.activeBuildingProperty().addListener((observable, oldBuildingData, newBuildingData) -> {
            comboBox.setSelectedItem(newBuildingData.orElse(null));
        });
        comboBox.addNameChangeListener(name -> {
            if (buildingModel.getActiveBuilding().isPresent()) {
                renameBuildingActionListeners.forEach(l -> l.accept(buildingModel.getActiveBuilding().get(), name));
            }
        });
        return comboBox;
    }
    
    private Button initBuildingActionsButton() {
        final Button actionsButton = new Button(Messages.getString("BuildingSelectionController.ActionsText"));
        // A click while the menu is open only hides it. onHidden then clears the field, so the
        // next click builds a new menu whose disabled states reflect the current active building.
        actionsButton.setOnAction(evt -> {
            if (activeBuildingActionsMenu != null) {
                activeBuildingActionsMenu.hide();
                return;
            }
            
            activeBuildingActionsMenu = new ContextMenu();
            final MenuItem addBuildingMenuItem = new MenuItem(Messages.getString("BuildingSelectionController.NewBuildingAction"));
            addBuildingMenuItem.setOnAction(e -> addBuildingAction.stateUpdated());
            final MenuItem removeBuildingMenuItem = new MenuItem(Messages.getString("BuildingSelectionController.DeleteBuildingAction"));
            removeBuildingMenuItem.setOnAction(e -> removeBuildingAction.stateUpdated());
            // Delete and coordinate editing need an active building, since
            // showBuildingCoordinateView calls get() on it.
            removeBuildingMenuItem.setDisable(!buildingModel.getActiveBuilding().isPresent());

            final MenuItem buildingCoordinateMenuItem = new MenuItem(Messages.getString("BuildingView.AddBuildingCoordinatesAction"));
            buildingCoordinateMenuItem.setOnAction(e -> showBuildingCoordinateView(actionsButton));
            buildingCoordinateMenuItem.setDisable(!buildingModel.getActiveBuilding().isPresent());

            activeBuildingActionsMenu.getItems().addAll(addBuildingMenuItem, removeBuildingMenuItem, buildingCoordinateMenuItem);
            // The field is also cleared when the menu closes for other reasons, such as picking an
            // item or clicking elsewhere, so the toggle never gets stuck.
            activeBuildingActionsMenu.setOnHidden(e -> activeBuildingActionsMenu = null);
            activeBuildingActionsMenu.show(actionsButton, Side.BOTTOM, 0, 0);
        });
        return actionsButton;
    }

    /**
     * Precondition: a building must be active, because it is read with get(). When the popup stops
     * showing and a building is still active, the labels are refreshed first and then the
     * coordinate listeners are told about that building.
     */
    private void showBuildingCoordinateView(Node parent) {
        final BuildingCoordinateView buildingCoordinateView = new BuildingCoordinateView(parent, buildingModel.getActiveBuilding().get());
        buildingCoordinateView.show();
        buildingCoordinateView.getPopup().showingProperty().addListener((observableValue, oldValue, newValue) -> {
            if (!newValue && buildingModel.getActiveBuilding().isPresent()) {
                updateBuildingCoordinatesPane();
                changeBuildingCoordinatesListeners.forEach(l -> l.accept(buildingModel.getActiveBuilding().get()));
            }
        });
    }

    /**
     * Rebuilds the labels from scratch for the active building. The site label appears only when
     * the site name is non-null. The location label needs both values: for example, latitude
     * "48.1" with a null longitude shows no location label. Clicking either label reopens the
     * coordinate popup anchored to that label.
     */
    private void updateBuildingCoordinatesPane() {
        buildingCoordinatesPane.getChildren().clear();
        buildingModel.getActiveBuilding().ifPresent(buildingData -> {
            final String site = buildingData.getSiteName();
            if (site != null) {
                final Label siteLabel = AccessPointTagView.createTagSuggestionLabel(Messages.getString("BuildingView.Site") + ": " + site);
                buildingCoordinatesPane.getChildren().add(siteLabel);
                siteLabel.setOnMousePressed(e -> showBuildingCoordinateView(siteLabel));
            }
            
            final String latitude = buildingData.getLatitude();
            final String longitude = buildingData.getLongitude();
            if (latitude != null && longitude != null) {
                final Label locationLabel = AccessPointTagView.createTagSuggestionLabel(Messages.getString("BuildingView.Location") + ": " + latitude + ", " + longitude);
                buildingCoordinatesPane.getChildren().add(locationLabel);
                locationLabel.setOnMousePressed(e -> showBuildingCoordinateView(locationLabel));
            }
        });
    }

    private Label initStatusLabel() {
        final StatusLabel statusLabel = new StatusLabel();
        buildingModel.threeDeeStatusProperty().addListener((observable, oldStatus, newStatus) -> statusLabel.updateStatus(newStatus));
        // Seeds the label with the current status, because the property listener only reports
        // later changes.
        statusLabel.updateStatus(buildingModel.getThreeDeeStatus());
        return statusLabel;
    }
    
    /**
     * The center is rebuilt on three occasions: when the active building changes, when the active
     * building's floors-state event fires, and once here at construction.
     */
    private Pane initBuildingPane() {
        final BorderPane buildingPane = new BorderPane();
        buildingModel.activeBuildingProperty().addListener((observable, oldBuilding, newBuildingData) -> {
            activeBuildingChanged(buildingPane, newBuildingData);
        });
        buildingModel.getActiveBuildingHasFloorsStateChangedEvent().addUpdateListener(() -> {
            activeBuildingChanged(buildingPane, buildingModel.getActiveBuilding());
        });
        activeBuildingChanged(buildingPane, buildingModel.getActiveBuilding());
        return buildingPane;
    }
    
    /**
     * One shared name listener is attached to every unassigned map, so renaming a map re-sorts the
     * list. The set listener attaches it to maps as they are added and detaches it from maps as
     * they are removed. Maps already in the set are hooked up directly, because the set listener
     * only sees later changes.
     */
    private ListView<MapCandidate> initUnassignedMapsListView() {
        final ObservableList<MapCandidate> mapCandidates = FXCollections.observableArrayList();
        final ListView<MapCandidate> unassignedMapsListView = new ListView<>();

        final ChangeListener<String> mapChangeListener = (observable, oldValue, newValue) -> updateMapCandidates(unassignedMapsListView, mapCandidates);
        buildingModel.unassignedMaps().addListener((SetChangeListener<MapData>) change -> {
            if (change.wasAdded()) {
                change.getElementAdded().nameProperty().addListener(mapChangeListener);
            }
            if (change.wasRemoved()) {
                change.getElementRemoved().nameProperty().removeListener(mapChangeListener);
            }
            updateMapCandidates(unassignedMapsListView, mapCandidates);
        });
        buildingModel.unassignedMaps().forEach(map -> map.nameProperty().addListener(mapChangeListener));
        unassignedMapsListView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        unassignedMapsListView.setItems(mapCandidates);
        unassignedMapsListView.setPlaceholder(new Label(Messages.getString("BuildingView.NoUnassignedMaps")));
        updateMapCandidates(unassignedMapsListView, mapCandidates);
        return unassignedMapsListView;
    }
    
    /**
     * Replaces the items with the unassigned maps sorted by the default locale's Collator. It then
     * clears the selection, so any addition, removal or rename drops whatever maps the user had
     * selected.
     */
    private void updateMapCandidates(ListView<MapCandidate> unassignedMapsListView, ObservableList<MapCandidate> mapCandidates) {
        mapCandidates.setAll(buildingModel.unassignedMaps().stream()
                .sorted((m1, m2) -> (Collator.getInstance().compare(m1.getName(), m2.getName())))
                .map(map -> new MapCandidate(map))
                .collect(Collectors.toList()));
        unassignedMapsListView.getSelectionModel().clearSelection();
    }
    
    private void activeBuildingChanged(BorderPane buildingPane, Optional<BuildingData> newBuilding) {
        // Old floor views are destroyed before the pane is cleared, so the views about to be
        // discarded are released before the new ones are built.
        floorViews.forEach(FloorView::destroy);
        floorViews.clear();
        buildingPane.getChildren().clear();
        // With no active building the center stays empty.
        if (!newBuilding.isPresent()) {
            return;
        }
        
        if (newBuilding.get().floors().isEmpty()) {
            showAddFloorsView(buildingPane);
        } else {
            showFloorsView(buildingPane, newBuilding.get());
        }
    }
    
    /**
     * Every request made from this pane inserts at index 0, because the building has no floors
     * yet. With nothing selected, one floor without a map is requested. Selected maps are sorted
     * by name before they are sent, so a selection of "B" and "A" arrives as the floors [A, B].
     */
    private void showAddFloorsView(BorderPane buildingPane) {
        final BorderPane addMapsPane = new BorderPane();
        buildingPane.setCenter(addMapsPane);
        addMapsPane.getStyleClass().add("building-empty-border-10px");
        
        final StackPane addTextPane = new StackPane();
        addTextPane.getStyleClass().add("building-empty-border-5px");
        final Label addFloorLabel = new Label(Messages.getString("BuildingView.SelectMapsLabelText"));
        addTextPane.getChildren().add(addFloorLabel);
        StackPane.setAlignment(addFloorLabel, Pos.CENTER);
        
        final Button addFloorsButton = new Button(Messages.getString("BuildingView.AddFloorActionName")); 
        addFloorsButton.setOnAction(evt -> {
            final List<MapCandidate> selectedItems = unassignedMapsListView.getSelectionModel().getSelectedItems();
            if (selectedItems.isEmpty()) {
                insertFloorsActionListeners.forEach(l -> l.accept(0, Collections.singletonList(Optional.empty())));
            } else {
                // each listener gets a freshly built list from the current selection
                insertFloorsActionListeners.forEach(l -> l.accept(0, selectedItems.stream()
                        .sorted((m1, m2) -> Collator.getInstance().compare(m1.getName(), m2.getName()))
                        .map(m -> Optional.of(m.getMapData()))
                        .collect(Collectors.toList())));
            }
        });
        // The button is enabled while at least one map is selected, or while there is no unassigned
        // map to select; then it adds one floor without a map.
        addFloorsButton.disableProperty().bind(Bindings.isEmpty(unassignedMapsListView.getSelectionModel().getSelectedItems())
                .and(Bindings.isNotEmpty(unassignedMapsListView.getItems())));
        final StackPane buttonPane = new StackPane();
        buttonPane.getStyleClass().add("building-empty-border-5px");
        buttonPane.getChildren().add(addFloorsButton);
        StackPane.setAlignment(addFloorsButton, Pos.CENTER);
        
        addMapsPane.setTop(addTextPane);
        addMapsPane.setCenter(unassignedMapsListView);
        addMapsPane.setBottom(buttonPane);
    }
    
    private void showFloorsView(BorderPane buildingPane, BuildingData newBuilding) {
        final VBox floorsBox = new VBox();
        // Walks the floors from the last index down to the first, so the highest index sits at the
        // top of the box. For example, three floors appear as indexes 2, 1 and 0 from top to
        // bottom.
        for (int i = newBuilding.floors().size() - 1; i >= 0; i--) {
            final FloorData floorData = newBuilding.floors().get(i);
            // The effectively final copy of i lets the insert callbacks below capture this floor's
            // position.
            final int index = i;
            // Length edits are converted from the model's display unit to meters before they are
            // forwarded. The first insert callback requests index + 1, the slot shown directly
            // above this floor; the second requests index, which pushes this floor up and adds a
            // floor directly below it.
            final FloorView floorView = new FloorView(buildingModel, thumbnailService, floorData,
                    height -> changeFloorHeightActionListeners.forEach(l -> l.accept(floorData, buildingModel.getLengthUnit().convertToMeters(height))),
                    thickness -> changeFloorThicknessActionListeners.forEach(l -> l.accept(floorData, buildingModel.getLengthUnit().convertToMeters(thickness))),
                    type -> changeFloorTypeActionListeners.forEach(l -> l.accept(floorData, type)),
                    () -> insertFloorsActionListeners.forEach(l -> l.accept(index + 1, Collections.singletonList(Optional.empty()))),
                    () -> insertFloorsActionListeners.forEach(l -> l.accept(index, Collections.singletonList(Optional.empty()))),
                    () -> removeFloorActionListeners.forEach(l -> l.accept(floorData)),
                    newMapData -> changeFloorMapActionListeners.forEach(l -> l.accept(floorData, newMapData)),
                    mapData -> changeActiveMapActionListeners.forEach(l -> l.accept(mapData)));
            floorViews.add(floorView);
            floorsBox.getChildren().add(floorView.getRootPane());
        }

        final ScrollPane floorsScrollPane = new ScrollPane(floorsBox);
        floorsScrollPane.setHbarPolicy(ScrollBarPolicy.NEVER);
        floorsScrollPane.setVbarPolicy(ScrollBarPolicy.AS_NEEDED);
        // Sets the box's preferred width to the viewport width, so floors span the visible area
        // while the horizontal scroll bar is disabled.
        floorsScrollPane.viewportBoundsProperty().addListener(new ChangeListener<Bounds>() {
            @Override
            public void changed(ObservableValue<? extends Bounds> arg0, Bounds oldValue, Bounds newValue) {
                floorsBox.prefWidthProperty().set(newValue.getWidth());
            }
        });
        buildingPane.setCenter(floorsScrollPane);
    }

    /**
     * Fires each time "new building" is chosen in the actions menu.
     */
    public Observable getAddBuildingEvent() {
        return addBuildingAction;
    }
    
    /**
     * Fires each time "delete building" is chosen, which can only happen while a building is
     * active.
     */
    public Observable getRemoveBuildingEvent() {
        return removeBuildingAction;
    }
    
    /**
     * Listeners are appended without a duplicate check, and the matching remove method drops only
     * the first equal entry.
     */
    public void addChangeFloorHeightActionListener(BiConsumer<FloorData, Length> listener) {
        changeFloorHeightActionListeners.add(listener);
    }
    
    public void removeChangeFloorHeightActionListener(BiConsumer<FloorData, Length> listener) {
        changeFloorHeightActionListeners.remove(listener);
    }
    
    public void addChangeFloorThicknessActionListener(BiConsumer<FloorData, Length> listener) {
        changeFloorThicknessActionListeners.add(listener);
    }
    
    public void removeChangeFloorThicknessActionListener(BiConsumer<FloorData, Length> listener) {
        changeFloorThicknessActionListeners.remove(listener);
    }
    
    public void addChangeFloorTypeActionListener(BiConsumer<FloorData, FloorTypeData> listener) {
        changeFloorTypeActionListeners.add(listener);
    }
    
    public void removeChangeFloorTypeActionListener(BiConsumer<FloorData, FloorTypeData> listener) {
        changeFloorTypeActionListeners.remove(listener);
    }
    
    /**
     * The index is a position in the building's floor list, where 0 is the lowest floor shown at
     * the bottom.
     */
    public void addInsertFloorsActionListener(BiConsumer<Integer, List<Optional<MapData>>> listener) {
        insertFloorsActionListeners.add(listener);
    }
    
    public void removeInsertFloorsActionListener(BiConsumer<Integer, List<Optional<MapData>>> listener) {
        insertFloorsActionListeners.remove(listener);
    }
    
    public void addRemoveFloorActionListener(Consumer<FloorData> listener) {
        removeFloorActionListeners.add(listener);
    }
    
    public void removeRemoveFloorActionListener(Consumer<FloorData> listener) {
        removeFloorActionListeners.remove(listener);
    }
    
    public void addRenameBuildingActionListener(BiConsumer<BuildingData, String> listener) {
        renameBuildingActionListeners.add(listener);
    }
    
    public void removeRenameBuildingActionListener(BiConsumer<BuildingData, String> listener) {
        renameBuildingActionListeners.remove(listener);
    }
    
    public void addChangeFloorMapActionListener(BiConsumer<FloorData, MapData> listener) {
        changeFloorMapActionListeners.add(listener);
    }
    
    public void removeChangeFloorMapActionListener(BiConsumer<FloorData, MapData> listener) {
        changeFloorMapActionListeners.remove(listener);
    }
    
    public void addChangeActiveMapActionListener(Consumer<MapData> listener) {
        changeActiveMapActionListeners.add(listener);
    }
    
    /**
     * Removes a listener that was added with addChangeActiveMapActionListener.
     */
    public void removeActiveMapActionListener(Consumer<MapData> listener) {
        changeActiveMapActionListeners.remove(listener);
    }
    
    /**
     * Returns the pane that holds the whole view; the stylesheet is added once this pane is placed
     * in a scene.
     */
    public Pane getRootPane() {
        return root;
    }

    /**
     * The listener runs after the coordinate popup closes, and only if a building is still active
     * at that moment.
     */
    public void addChangeBuildingCoordinatesActionListener(Consumer<BuildingData> listener) {
        changeBuildingCoordinatesListeners.add(listener);
    }

}
