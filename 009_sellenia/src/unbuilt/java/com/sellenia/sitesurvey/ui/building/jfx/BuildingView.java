/*
 * Builds the JavaFX panel for picking, describing and editing buildings and their floors, and
 * turns user gestures into callbacks instead of changing the model itself. The model's
 * active-building property drives three parts: the editable combo box, the site and location tags
 * under the toolbar, and the centre pane. The centre pane shows either a list of unassigned maps
 * for creating the first floors or a scrolling stack of floor views. Each floor view gets lambdas
 * that fan edits out to the listener lists filled through the public add methods. The class offers
 * no way to remove a registered listener.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.image.ThumbnailService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointTagView;
import com.sellenia.sitesurvey.ui.combobox.EditableComboBox;
import com.sellenia.sitesurvey.ui.menu.MenuActionUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.physics.Length;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.SetChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.jetbrains.annotations.NotNull;

public class BuildingView {
    
    
    /**
     * Upper width limit handed to the building name combo box.
     */
    private static final double BUILDING_NAME_BOX_MAX_WIDTH = 240.0;
    
    
    private final BuildingModel buildingModel;
    private final ThumbnailService thumbnailService;
    
    /**
     * Fired with no payload from the Actions menu and exposed to callers only as Observable.
     */
    private final UpdateSupport addBuildingAction = new UpdateSupport();
    private final UpdateSupport removeBuildingAction = new UpdateSupport();
    /**
     * Callback lists filled by the public add methods. Each list is walked with forEach, so
     * listeners run in the order they were registered.
     */
    private final List<BiConsumer<FloorData, Length>> changeFloorHeightActionListeners = new ArrayList<>();
    private final List<BiConsumer<FloorData, Length>> changeFloorThicknessActionListeners = new ArrayList<>();
    private final List<BiConsumer<FloorData, FloorTypeData>> changeFloorTypeActionListeners = new ArrayList<>();
    /**
     * Receives the model index where insertion starts and one entry per new floor. An empty
     * Optional means a floor without a map.
     */
    private final List<BiConsumer<Integer, List<Optional<MapData>>>> insertFloorsActionListeners = new ArrayList<>();
    private final List<Consumer<FloorData>> removeFloorActionListeners = new ArrayList<>();
    private final List<BiConsumer<BuildingData, String>> renameBuildingActionListeners = new ArrayList<>();
    private final List<BiConsumer<FloorData, MapData>> changeFloorMapActionListeners = new ArrayList<>();
    private final List<Consumer<MapData>> changeActiveMapActionListeners = new ArrayList<>();
    private final List<Consumer<BuildingData>> changeBuildingCoordinatesListeners = new ArrayList<>();
    
    private final BorderPane root;
    private final VBox buildingCoordinatesPane;
    /**
     * The FloorView instances currently on screen. They are destroyed and cleared on every rebuild
     * of the centre pane.
     */
    private final List<FloorView> floorViews = new ArrayList<>();
    private final ListView<MapCandidate> unassignedMapsListView;
    
    
    public BuildingView(BuildingModel buildingModel, ThumbnailService thumbnailService) {
        this.buildingModel = buildingModel;
        this.thumbnailService = thumbnailService;
        this.root = new BorderPane();
        
        VBox headerPane = new VBox(10.0);
        headerPane.getStyleClass().add("building-header-pane");
        
        HBox toolbar = new HBox(10.0);
        toolbar.setFillHeight(true);
        toolbar.setAlignment(Pos.CENTER_LEFT);
        toolbar.getChildren().addAll(initComboBox().getRootPane(), createActionsButton(), initStatusLabel());
        
        this.buildingCoordinatesPane = new VBox(5.0);
        this.buildingCoordinatesPane.setPadding(new Insets(0.0, 0.0, 0.0, 2.0));
        // Filled now for the current building and rebuilt on every later change of the active
        // building.
        updateBuildingCoordinatesPane();
        this.buildingModel.getActiveBuilding().addListener((observable, oldValue, newValue) -> updateBuildingCoordinatesPane());
        
        headerPane.getChildren().addAll(toolbar, this.buildingCoordinatesPane);
        
        // Must be created before initBuildingPane, because that call may at once show the
        // add-floors view, which embeds this list.
        this.unassignedMapsListView = initUnassignedMapsListView();
        
        this.root.setTop(headerPane);
        this.root.setCenter(initBuildingPane());
    }

    /**
     * Keeps the combo box selection and the model's active building in step in both directions.
     * Renames are forwarded only while a building is active, so a name typed with no building
     * selected is dropped.
     */
    private EditableComboBox<BuildingData> initComboBox() {
        EditableComboBox<BuildingData> comboBox = new EditableComboBox<>(buildingModel.buildings(), Messages.getString("BuildingView.NoBuildings"), BUILDING_NAME_BOX_MAX_WIDTH);
        
        comboBox.selectedItemProperty().addListener((observable, oldValue, newValue) -> buildingModel.setActiveBuilding(newValue));
        buildingModel.getActiveBuilding().addListener((observable, oldValue, newValue) -> comboBox.setSelectedItem(newValue));
        
        comboBox.addNameChangeListener(newName -> {
            if(buildingModel.getActiveBuilding().get() != null) {
                renameBuildingActionListeners.forEach(consumer -> consumer.accept(buildingModel.getActiveBuilding().get(), newName));
            }
        });
        
        return comboBox;
    }

    private Node createActionsButton() {
        MenuButton button = UIUtil.createActionsButton();
        
        // Menu items are rebuilt on each press so their enabled state reflects the active building
        button.setOnMousePressed(e -> {
            setActionsButtonItems(button);
            button.show();
        });
        
        return button;
    }

    /**
     * Remove and add-coordinates are disabled when there is no active building. The items are
     * cleared first so that repeated presses do not pile up duplicates.
     */
    private void setActionsButtonItems(MenuButton button) {
        MenuItem addBuildingItem = MenuActionUtil.createActionMenuItem(
                Messages.getString("BuildingSelectionController.NewBuildingAction"),
                (e) -> addBuildingAction.stateUpdated());
        MenuItem removeBuildingItem = MenuActionUtil.createActionMenuItem(
                Messages.getString("BuildingSelectionController.DeleteBuildingAction"),
                (e) -> removeBuildingAction.stateUpdated());
        removeBuildingItem.setDisable(buildingModel.getActiveBuilding().get() == null);
        MenuItem addICoordinatesItem = MenuActionUtil.createActionMenuItem(
                Messages.getString("BuildingView.AddBuildingCoordinatesAction"),
                (e) -> showBuildingCoordinateView(button));
        addICoordinatesItem.setDisable(buildingModel.getActiveBuilding().get() == null);
        
        button.getItems().clear();
        button.getItems().addAll(addBuildingItem, removeBuildingItem, addICoordinatesItem);
    }

    /**
     * Opens the coordinate editor anchored to the given node. When its popup hides, the tags are
     * rebuilt and the coordinate listeners receive the building captured at opening time. This
     * happens on every close, whether or not anything was edited.
     */
    private void showBuildingCoordinateView(Node parent) {
        if(buildingModel.getActiveBuilding().get() != null) {
            BuildingData building = buildingModel.getActiveBuilding().get();
            BuildingCoordinateView buildingCoordinateView = new BuildingCoordinateView(parent, building);
            buildingCoordinateView.show();
            buildingCoordinateView.getPopup().showingProperty().addListener((observable, oldValue, newValue) -> {
                if(!newValue) {
                    updateBuildingCoordinatesPane();
                    changeBuildingCoordinatesListeners.forEach(listener -> listener.accept(building));
                }
            });
        }
    }

    /**
     * Rebuilds the tags from scratch. The site tag appears only when a site name is set. The
     * location tag needs both latitude and longitude, so a building with latitude set and
     * longitude null shows no location tag. Clicking either tag reopens the editor.
     */
    private void updateBuildingCoordinatesPane() {
        buildingCoordinatesPane.getChildren().clear();
        if(buildingModel.getActiveBuilding().get() != null) {
            BuildingData building = buildingModel.getActiveBuilding().get();
            
            String siteName = building.getSiteName();
            if(siteName != null) {
                Label siteNameLabel = AccessPointTagView.createTagSuggestionLabel(Messages.getString("BuildingView.Site") + ": " + siteName);
                buildingCoordinatesPane.getChildren().add(siteNameLabel);
                siteNameLabel.setOnMousePressed(e -> showBuildingCoordinateView(siteNameLabel));
            }
            
            String latitude = building.getLatitude();
            String longitude = building.getLongitude();
            if(latitude != null && longitude != null) {
                Label coordinatesLabel = AccessPointTagView.createTagSuggestionLabel(Messages.getString("BuildingView.Location") + ": " + latitude + ", " + longitude);
                buildingCoordinatesPane.getChildren().add(coordinatesLabel);
                coordinatesLabel.setOnMousePressed(e -> showBuildingCoordinateView(coordinatesLabel));
            }
        }
    }

    /**
     * The listener only reports later changes, so the current 3D status is applied once by hand.
     */
    private Label initStatusLabel() {
        StatusLabel statusLabel = new StatusLabel();
        buildingModel.threeDeeStatusProperty().addListener((observable, oldValue, newValue) -> statusLabel.updateStatus(newValue));
        statusLabel.updateStatus(buildingModel.getThreeDeeStatus());
        return statusLabel;
    }

    /**
     * Re-renders the centre pane when the active building changes and when the model's has-floors
     * event fires. The first call draws the current state.
     */
    private Pane initBuildingPane() {
        BorderPane pane = new BorderPane();
        buildingModel.getActiveBuilding().addListener((observable, oldValue, newValue) -> activeBuildingChanged(pane, newValue));
        buildingModel.getActiveBuildingHasFloorsStateChangedEvent().addUpdateListener(() -> activeBuildingChanged(pane, buildingModel.getActiveBuilding().get()));
        activeBuildingChanged(pane, buildingModel.getActiveBuilding().get());
        return pane;
    }
    
    /**
     * Mirrors the model's unassigned map set into a sorted candidate list. One shared name
     * listener is attached to each map, so renaming a map re-sorts the list. It is attached when a
     * map enters the set and detached when it leaves. Maps already present are hooked up front,
     * because the set listener only sees later changes.
     */
    private ListView<MapCandidate> initUnassignedMapsListView() {
        ObservableList<MapCandidate> mapCandidates = FXCollections.observableArrayList();
        
        ListView<MapCandidate> listView = new ListView<>();
        
        ChangeListener<String> listener = (observable, oldValue, newValue) -> updateMapCandidates(listView, mapCandidates);
        buildingModel.unassignedMaps().addListener((SetChangeListener.Change<? extends MapData> change) -> {
            if(change.wasAdded()) {
                change.getElementAdded().nameProperty().addListener(listener);
            }
            if(change.wasRemoved()) {
                change.getElementRemoved().nameProperty().removeListener(listener);
            }
            updateMapCandidates(listView, mapCandidates);
        });
        
        buildingModel.unassignedMaps().forEach(mapData -> {
            mapData.nameProperty().addListener(listener);
        });
        
        listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        listView.setItems(mapCandidates);
        listView.setPlaceholder(new Label(Messages.getString("BuildingView.NoUnassignedMaps")));
        listView.getPlaceholder().getStyleClass().add("font-color-default");
        updateMapCandidates(listView, mapCandidates);
        
        return listView;
    }
    
    private void updateMapCandidates(ListView<MapCandidate> listView, ObservableList<MapCandidate> mapCandidates) {
        // Sorts by locale-aware Collator on map names and wraps each map in a fresh MapCandidate.
        // The old items are replaced, so the selection is cleared rather than left pointing at
        // discarded objects.
        mapCandidates.setAll(
                buildingModel.unassignedMaps().stream()
                    .sorted((map1, map2) -> Collator.getInstance().compare(map1.getName(), map2.getName()))
                    .map(MapCandidate::new)
                    .collect(Collectors.toList()));
        listView.getSelectionModel().clearSelection();
    }

    /**
     * Old floor views are destroyed before being dropped. With no active building the pane stays
     * empty. A building with no floors gets the add-floors view, and any other building gets the
     * floor stack.
     */
    private void activeBuildingChanged(BorderPane pane, BuildingData activeBuilding) {
        floorViews.forEach(floorView -> floorView.destroy());
        floorViews.clear();
        pane.getChildren().clear();
        
        if(activeBuilding == null) {
            return;
        }
        
        if(activeBuilding.floors().isEmpty()) {
            showAddFloorsView(pane);
        } else {
            showFloorsView(pane, activeBuilding);
        }
    }

    private void showAddFloorsView(BorderPane pane) {
        BorderPane addFloorsPane = new BorderPane();
        addFloorsPane.getStyleClass().add("building-empty-border-10px");
        
        Label label = new Label(Messages.getString("BuildingView.SelectMapsLabelText"));
        JavaFXStyle.styleLabel(label, "building-empty-border-5px");
        BorderPane.setAlignment(label, Pos.CENTER);
        
        Button button = new Button(Messages.getString("BuildingView.AddFloorActionName"));
        JavaFXStyle.styleButton(button);
        
        // Per the binding below, an empty selection only reaches here when there are no unassigned
        // maps. In that case one floor without a map is inserted at index 0. Otherwise one floor
        // per selected map is inserted from index 0, ordered by name. For example, selecting "B"
        // then "A" sends [A, B].
        button.setOnAction(event -> {
            ObservableList<MapCandidate> selectedMapCandidates = unassignedMapsListView.getSelectionModel().getSelectedItems();
            if(selectedMapCandidates.isEmpty()) {
                insertFloorsActionListeners.forEach(listener -> listener.accept(0, Collections.singletonList(Optional.empty())));
            } else {
                insertFloorsActionListeners.forEach(listener -> listener.accept(0, selectedMapCandidates.stream()
                        .sorted((mcandidate1, candidate2) -> Collator.getInstance().compare(mcandidate1.getName(), candidate2.getName()))
                        .map(candidate -> Optional.of(candidate.getMapData()))
                        .collect(Collectors.toList())));
            }
        });
        
        // Bound to the live selection list, so the button re-enables as soon as any map is
        // selected. With no unassigned maps it stays enabled and adds one floor without a map.
        button.disableProperty().bind(Bindings.isEmpty(unassignedMapsListView.getSelectionModel().getSelectedItems())
                .and(Bindings.isNotEmpty(unassignedMapsListView.getItems())));
        
        StackPane buttonPane = new StackPane();
        buttonPane.getStyleClass().add("building-empty-border-5px");
        
        buttonPane.getChildren().add(button);
        StackPane.setAlignment(button, Pos.CENTER);
        
        addFloorsPane.setTop(label);
        // The single list view from the constructor is moved into each newly built add-floors
        // pane.
        addFloorsPane.setCenter(unassignedMapsListView);
        addFloorsPane.setBottom(buttonPane);
        pane.setCenter(addFloorsPane);
    }

    private void showFloorsView(BorderPane pane, BuildingData activeBuilding) {
        VBox borderPane = new VBox();
        borderPane.getStyleClass().add("border-empty");
        
        // Topmost floor is listed first
        for(int floorIndex = activeBuilding.floors().size() - 1; floorIndex >= 0; floorIndex--) {
            FloorData floor = activeBuilding.floors().get(floorIndex);
            
            // floorIndex is the model index, even though the stack shows floors in reverse order.
            FloorView floorView = getFloorView(floorIndex, floor);
            
            floorViews.add(floorView);
            borderPane.getChildren().add(floorView.getRootPane());
        }
        
        ScrollPane scrollPane = new ScrollPane(borderPane);
        scrollPane.getStyleClass().add("border-empty");
        scrollPane.setHbarPolicy(ScrollBarPolicy.NEVER);
        scrollPane.setVbarPolicy(ScrollBarPolicy.AS_NEEDED);
        // Tracks the viewport width so floor rows fill the visible area, which is why the
        // horizontal bar can stay off.
        scrollPane.viewportBoundsProperty().addListener((obs, ov, nv) -> borderPane.prefWidthProperty().set(nv.getWidth()));
        
        pane.setCenter(scrollPane);
    }

    @NotNull
    private FloorView getFloorView(int floorIndex, FloorData floor) {
        // Binds each FloorView callback to this floor. Height and thickness are converted from the
        // model's display length unit to meters before listeners see them. The first insert
        // callback passes floorIndex + 1 and the second passes floorIndex. For a floor at index 2
        // they send 3 and 2, placing the new floor above or below it in the displayed stack.
        return new FloorView(
                this.buildingModel,
                this.thumbnailService,
                floor,
                newHeight -> changeFloorHeightActionListeners.forEach(listener -> listener.accept(floor, this.buildingModel.getLengthUnit().convertToMeters(newHeight))),
                newThickness -> changeFloorThicknessActionListeners.forEach(listener -> listener.accept(floor, this.buildingModel.getLengthUnit().convertToMeters(newThickness))),
                newFloorType -> changeFloorTypeActionListeners.forEach(listener -> listener.accept(floor, newFloorType)),
                () -> insertFloorsActionListeners.forEach(listener -> listener.accept(floorIndex + 1, Collections.singletonList(Optional.empty()))),
                () -> insertFloorsActionListeners.forEach(listener -> listener.accept(floorIndex, Collections.singletonList(Optional.empty()))),
                () -> removeFloorActionListeners.forEach(listener -> listener.accept(floor)),
                newMap -> changeFloorMapActionListeners.forEach(listener -> listener.accept(floor, newMap)),
                newMap -> changeActiveMapActionListeners.forEach(listener -> listener.accept(newMap)));
    }

    /**
     * Exposed as Observable, so callers can listen but cannot fire the event.
     */
    public Observable getAddBuildingEvent() {
        return this.addBuildingAction;
    }

    public Observable getRemoveBuildingEvent() {
        return this.removeBuildingAction;
    }

    /**
     * Listeners receive the new height already converted to meters.
     */
    public void addChangeFloorHeightActionListener(BiConsumer<FloorData, Length> listener) {
        this.changeFloorHeightActionListeners.add(listener);
    }
    
    public void addChangeFloorThicknessActionListener(BiConsumer<FloorData, Length> listener) {
        this.changeFloorThicknessActionListeners.add(listener);
    }
    
    public void addChangeFloorTypeActionListener(BiConsumer<FloorData, FloorTypeData> listener) {
        this.changeFloorTypeActionListeners.add(listener);
    }

    /**
     * The Integer is the insertion index in the model's floor list, where 0 is the bottom of the
     * displayed stack.
     */
    public void addInsertFloorsActionListener(BiConsumer<Integer, List<Optional<MapData>>> listener) {
        this.insertFloorsActionListeners.add(listener);
    }

    public void addRemoveFloorActionListener(Consumer<FloorData> listener) {
        this.removeFloorActionListeners.add(listener);
    }
    
    public void addRenameBuildingActionListener(BiConsumer<BuildingData, String> listener) {
        this.renameBuildingActionListeners.add(listener);
    }
    
    public void addChangeFloorMapActionListener(BiConsumer<FloorData, MapData> listener) {
        this.changeFloorMapActionListeners.add(listener);
    }
    
    public void addChangeActiveMapActionListener(Consumer<MapData> listener) {
        this.changeActiveMapActionListeners.add(listener);
    }

    /**
     * The node to embed in the enclosing scene.
     */
    public Pane getRootPane() {
        return this.root;
    }
    
    /**
     * Notified each time the coordinate editor popup closes, with the building it was opened for.
     */
    public void addChangeBuildingCoordinatesActionListener(Consumer<BuildingData> listener) {
        this.changeBuildingCoordinatesListeners.add(listener);
    }
}
