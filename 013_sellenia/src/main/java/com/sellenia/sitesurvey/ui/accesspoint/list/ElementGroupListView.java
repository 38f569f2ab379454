/*
 * Shows grouped elements as a scrollable JavaFX list of boxes and keeps that list in step with a
 * BoxGroupModel and an ElementSelection. Each model callback and each selection update is moved
 * onto the JavaFX thread. There it creates, reuses or removes boxes and group views, puts group
 * views into the VBox at the model's group index, and refreshes the views. It then schedules a new
 * pass for the selection indicators. Those indicators are two buttons laid over the scroll pane
 * inside a StackPane. They count the selected boxes that lie above or below the visible area, and
 * pressing one scrolls toward the nearest such box. The boxGroupViews and boxes maps are changed
 * by the model callbacks and read by the indicator pass.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import static com.sellenia.ui.javafx.JavaFXUtil.runLaterInJfxThread;

/**
 * VALUE is the element type, and each element gets one box in boxes; KEY is only passed through to
 * the group model, groups and group views.
 */
public class ElementGroupListView<KEY, VALUE> {

    /**
     * Length of the scroll animation that the indicator buttons start in animatedScroll.
     */
    private static final double ANIMATED_SCROLL_DURATION_IN_SECONDS = 0.25;
    /**
     * Scale factor passed to IconManager for the arrow icon on both indicator buttons.
     */
    private static final double SELECTION_INDICATION_BUTTON_ARROW_ICON_SCALE = 0.125;

    /**
     * The single %s takes the background colour, so the normal style and the hover style differ
     * only in that colour.
     */
    private static final String SELECTION_INDICATION_BUTTON_STYLE_FORMAT
            = "-fx-background-color: %s;"
            + "-fx-text-fill: white;"
            + "-fx-background-insets: 0;"
            + "-fx-border-color: white;";

    private final AccessPointService accessPointService;
    final BoxGroupModel<KEY, VALUE> boxGroupModel;
    final ComponentBoxFactory<VALUE> boxFactory;
    private final ElementSelection<VALUE> elementSelection;

    final VBox pane;
    private final StackPane stackPane;
    private final ScrollPane scrollPane;
    private final Button selectedApsUp;
    private final Button selectedApsDown;

    /**
     * One view per group: added in groupAdded, dropped in groupRemoved, and looked up by group in
     * the other callbacks.
     */
    final Map<BoxGroup<KEY, VALUE>, BoxGroupView<KEY, VALUE>> boxGroupViews = new HashMap<>();
    /**
     * One box per element; the indicator pass scans it for shown and selected boxes, and
     * setExpandAll walks it.
     */
    final Map<VALUE, ComponentBox<VALUE>> boxes = new HashMap<>();

    /**
     * Fired after element add, remove and update and after selection changes; group and visibility
     * callbacks do not fire it.
     */
    final UpdateSupport updateSupport = new UpdateSupport();

    /**
     * The selection argument is stored as elementSelection; widthProperty caps the width of both
     * the stack pane and the scroll pane.
     */
    public ElementGroupListView(ComponentBoxFactory<VALUE> boxFactory,
                                BoxGroupModel<KEY, VALUE> boxGroupModel,
                                ElementSelection<VALUE> accessPointSelectionTableModel,
                                AccessPointService accessPointService,
                                DoubleProperty widthProperty) {
        this.accessPointService = accessPointService;
        this.boxGroupModel = boxGroupModel;
        this.boxFactory = boxFactory;
        this.elementSelection = accessPointSelectionTableModel;
        pane = new VBox();
        stackPane = new StackPane();
        scrollPane = createScrollPane();
        // The scroll pane sits in a StackPane so the indicator buttons can later be laid over it.
        stackPane.getChildren().add(scrollPane);
        scrollPane.setContent(pane);
        // Scrolling moves selected boxes into or out of view, so every change of vvalue schedules
        // a new indicator pass.
        scrollPane.vvalueProperty().addListener((observable, oldValue, newValue) ->
                updateSelectionIndicationComponents());
        selectedApsUp = createAPSelectionIndicationButton(true);
        selectedApsDown = createAPSelectionIndicationButton(false);
        stackPane.maxWidthProperty().bind(widthProperty);
        scrollPane.maxWidthProperty().bind(widthProperty);

        this.boxGroupModel.addListener(createBoxGroupModelListener());
        this.elementSelection.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Work is moved onto the JavaFX thread; group views are refreshed before the
                // indicators are recomputed, and registered listeners are told last.
                runLaterInJfxThread(() -> {
                    for (BoxGroupView<KEY, VALUE> view : boxGroupViews.values()) {
                        view.updateViewFromModel();
                    }
                    updateSelectionIndicationComponents();
                    updateSupport.stateUpdated();
                });
            }
        });
    }

    /**
     * A true argument gives the up arrow icon, false the down arrow; the icon sits to the right of
     * the count text set later.
     */
    private static Button createAPSelectionIndicationButton(boolean up) {
        Button button = new Button();
        String icon;
        if (up) {
            icon = "arrow-up.png";
        } else {
            icon = "arrow-down.png";
        }
        button.setGraphic(IconManager.getScaledImageView(icon, SELECTION_INDICATION_BUTTON_ARROW_ICON_SCALE));
        button.setContentDisplay(ContentDisplay.RIGHT);
        button.setFont(ESSFont.REGULAR.getJFXFont(11));

        // Both styles are formatted once, and the hover listener switches between them as the
        // pointer enters or leaves.
        String buttonStyle = String.format(SELECTION_INDICATION_BUTTON_STYLE_FORMAT, ColorUtils.COMPONENT_SELECTED_COLOR);
        String buttonHoverStyle = String.format(SELECTION_INDICATION_BUTTON_STYLE_FORMAT, ColorUtils.COMPONENT_SELECTED_HOVER_COLOR);
        button.setStyle(buttonStyle);
        button.hoverProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                button.setStyle(buttonHoverStyle);
            } else {
                button.setStyle(buttonStyle);

            }
        });
        button.setCursor(Cursor.HAND);
        button.setPrefWidth(413);

        return button;
    }

    /**
     * The pass runs through the scheduler with a delay of 250 and recomputes both buttons from
     * scratch on each run.
     */
    void updateSelectionIndicationComponents() {
        DefaultUiScheduler.getJfxInstance().schedule("update selection indication components", () -> {

            // Full extent of the list content in scene coordinates, used to turn a box position
            // into a scroll fraction.
            Bounds sceneBounds = scrollPane.getContent().localToScene(scrollPane.getContent().getBoundsInLocal());
            // Area of the scroll pane in scene coordinates; boxes are tested against its top and
            // bottom edges.
            Bounds viewBounds = scrollPane.localToScene(scrollPane.getBoundsInParent());

            // Both buttons are removed first, so adding them again below never adds them twice.
            stackPane.getChildren().removeIf(n -> n.equals(selectedApsDown) || n.equals(selectedApsUp));

            // Starting at the infinities means the first box found above or below always becomes
            // the closest one.
            double closestAPYUp = Double.NEGATIVE_INFINITY;
            double closestAPYDown = Double.POSITIVE_INFINITY;

            boolean shouldShowSelectedAPsUp = false;
            boolean shouldShowSelectedAPsDown = false;

            // Only boxes whose group is expanded count; boxes in collapsed groups are ignored for
            // the indicators.
            List<AccessPointBox> shownBoxes = boxes
                    .values()
                    .stream()
                    .filter(accessPointBox -> boxGroupModel.findGroupContainingElement(accessPointBox.getValue()).isExpanded())
                    .map(accessPointBox -> (AccessPointBox) accessPointBox)
                    .collect(Collectors.toList());

            List<AccessPointBox> selectedBoxes = shownBoxes
                    .stream()
                    .filter(accessPointBox -> elementSelection.selectedElements().contains(accessPointBox.getValue()))
                    .collect(Collectors.toList());

            int numberOfAPsAboveView = 0;
            int numberOfAPsBelowView = 0;

            // No indicators are shown when every shown box is selected
            if (shownBoxes.size() != selectedBoxes.size())
            {
                // A box that lies fully above the view counts upward and one that lies fully below
                // counts downward; a box that is partly visible counts for neither.
                for (AccessPointBox selectedBox: selectedBoxes)
                {
                    Bounds compBounds = selectedBox.getNode().localToScene(selectedBox.getNode().getBoundsInLocal());
                    if (compBounds.getMaxY() < viewBounds.getMinY())
                    {
                        shouldShowSelectedAPsUp = true;
                        // The text is rewritten at each increment, so the last write holds the
                        // final count: the singular key for 1, the plural key from 2 on (three
                        // boxes above give the text "3" plus the plural message).
                        if (++numberOfAPsAboveView == 1)
                            selectedApsUp.setText(numberOfAPsAboveView + " " + Messages.getString("ElementGroupListView.APSelectionAbove"));
                        else
                            selectedApsUp.setText(numberOfAPsAboveView + " " + Messages.getString("ElementGroupListView.APSelectionsAbove"));
                        // The box above with the largest maxY is nearest the view; its button
                        // scrolls to its top as a fraction of the content, e.g. content minY 0,
                        // height 2000 and box minY 500 give 0.25.
                        if (compBounds.getMaxY() > closestAPYUp)
                        {
                            closestAPYUp = compBounds.getMaxY();
                            selectedApsUp.setOnAction(event -> {
                                animatedScroll(scrollPane, (compBounds.getMinY() - sceneBounds.getMinY()) / sceneBounds.getHeight());
                            });
                        }
                    }
                    if (compBounds.getMinY() > viewBounds.getMaxY()) {
                        shouldShowSelectedAPsDown = true;
                        if (++numberOfAPsBelowView == 1)
                            selectedApsDown.setText(numberOfAPsBelowView + " " + Messages.getString("ElementGroupListView.APSelectionBelow"));
                        else
                            selectedApsDown.setText(numberOfAPsBelowView + " " + Messages.getString("ElementGroupListView.APSelectionsBelow"));
                        // Below the view, the nearest box has the smallest minY; its button
                        // scrolls to that box's bottom, e.g. maxY 1600 of a 2000-high content
                        // starting at 0 gives 0.8.
                        if (compBounds.getMinY() < closestAPYDown)
                        {
                            closestAPYDown = compBounds.getMinY();
                            selectedApsDown.setOnAction(event -> {
                                animatedScroll(scrollPane, (compBounds.getMaxY() - sceneBounds.getMinY()) / sceneBounds.getHeight());
                            });
                        }
                    }
                }
            }

            // A button is shown only when at least one selected box lies on its side; it is placed
            // in the top or bottom left corner over the scroll pane.
            if (shouldShowSelectedAPsUp)
            {
                stackPane.getChildren().add(selectedApsUp);
                StackPane.setAlignment(selectedApsUp, Pos.TOP_LEFT);
            }
            if (shouldShowSelectedAPsDown)
            {
                stackPane.getChildren().add(selectedApsDown);
                StackPane.setAlignment(selectedApsDown, Pos.BOTTOM_LEFT);
            }
        }, 250L);
    }

    /**
     * Each call builds a new Timeline that moves vvalue to the target over 0.25 seconds.
     */
    private static void animatedScroll(ScrollPane scrollPane, double vValue)
    {
        Timeline timeline = new Timeline(new KeyFrame(Duration.seconds(ANIMATED_SCROLL_DURATION_IN_SECONDS),
                new KeyValue(scrollPane.vvalueProperty(), vValue)));
        timeline.play();
    }

    public void deselectAll() {
        // The selection is cleared through the access point service on the AWT thread.
        SwingUtilitiesSellenia.runInAwtThread(() -> accessPointService.clearSelectedRadios());
    }

    private BoxGroupModelListener<KEY, VALUE> createBoxGroupModelListener() {
        return new BoxGroupModelListener<KEY, VALUE>() {
            @Override
            public void elementAdded(BoxGroup<KEY, VALUE> group, VALUE element) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    BoxGroupView<KEY, VALUE> boxGroupView = boxGroupViews.get(group);
                    // The cache is checked before createBox, so the flag shows the state before
                    // creation; only a box that was already cached is refreshed from the current
                    // element.
                    boolean cachedBox = boxFactory.boxInCache(element);
                    ComponentBox<VALUE> box = boxFactory.createBox(element);
                    if (cachedBox) {
                        box.updateViewValuesFromModelInternal(element);
                    }
                    // This needs groupAdded to have already put a view for this group into
                    // boxGroupViews.
                    boxGroupView.addBox(box);
                    boxes.put(element, box);
                    updateSelectionIndicationComponents();
                    updateSupport.stateUpdated();
                });
            }

            @Override
            public void elementRemoved(BoxGroup<KEY, VALUE> group, VALUE element) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    // The box is taken out of the map first, and that same box is then removed
                    // from its group view.
                    ComponentBox<VALUE> component = boxes.remove(element);
                    boxGroupViews.get(group).removeBox(component);
                    updateSelectionIndicationComponents();
                    updateSupport.stateUpdated();
                });
            }

            @Override
            public void elementUpdated(BoxGroup<KEY, VALUE> group, VALUE element) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    ComponentBox<VALUE> box = boxes.get(element);
                    // Values are refreshed before ensureOrder, so the box is placed using the
                    // element's current data.
                    box.updateViewValuesFromModelInternal(element);
                    BoxGroupView<KEY, VALUE> boxGroupView = boxGroupViews.get(group);
                    boxGroupView.ensureOrder(box);
                    updateSelectionIndicationComponents();
                    updateSupport.stateUpdated();
                });
            }

            @Override
            public void groupAdded(BoxGroup<KEY, VALUE> group) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    BoxGroupView<KEY, VALUE> view = new BoxGroupView<>(boxGroupModel, group);
                    boxGroupViews.put(group, view);
                    // The group's position in the model list is used as its child index, so the
                    // VBox order follows the model's group order.
                    int index = boxGroupModel.listGroups().indexOf(group);
                    addComponent(view.getNode(), index);
                    updateSelectionIndicationComponents();
                });
            }

            @Override
            public void groupRemoved(BoxGroup<KEY, VALUE> group) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    BoxGroupView<KEY, VALUE> view = boxGroupViews.remove(group);
                    removeComponent(view.getNode());
                    updateSelectionIndicationComponents();
                });
            }

            @Override
            public void groupUpdated(BoxGroup<KEY, VALUE> group) {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    BoxGroupView<KEY, VALUE> view = boxGroupViews.get(group);
                    int index = boxGroupModel.listGroups().indexOf(group);
                    // A group that is no longer listed in the model is left untouched.
                    if (index == -1) {
                        return;
                    }
                    // A mismatch at that index means the group has moved; it is removed and
                    // inserted again at the index read afresh from the model.
                    if (pane.getChildren().get(index) != view.getNode()) {
                        removeComponent(view.getNode());
                        index = boxGroupModel.listGroups().indexOf(group);
                        addComponent(view.getNode(), index);
                    }
                    view.updateViewFromModel();

                    // Every element of the group is expected to have a box in boxes, and each box
                    // is refreshed with its element's values.
                    for (VALUE element : group.listElements()) {
                        ComponentBox<VALUE> box = boxes.get(element);
                        box.updateViewValuesFromModelInternal(element);
                    }
                    updateSelectionIndicationComponents();
                });
            }

            @Override
            public void elementVisibilitiesUpdated() {
                JavaFXUtil.runLaterInJfxThread(() ->  {
                    // Only groups still listed in the model are refreshed, each through the view
                    // stored for it.
                    for (BoxGroup<KEY, VALUE> group : boxGroupModel.listGroups()) {
                        BoxGroupView<KEY, VALUE> view = boxGroupViews.get(group);
                        view.updateViewFromModel();
                    }
                    updateSelectionIndicationComponents();
                });
            }
        };
    }

    /**
     * Both helpers post again to the JavaFX thread, so the VBox change happens after the current
     * callback has finished.
     */
    void addComponent(Node component, int index) {
        runLaterInJfxThread(() -> pane.getChildren().add(index, component));
    }

    void removeComponent(Node component) {
        runLaterInJfxThread(() -> pane.getChildren().remove(component));
    }

    public Node getNode() {
        return stackPane;
    }

    public void addElementChangeUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    /**
     * Applies to every box in the map, including boxes in collapsed groups.
     */
    public void setExpandAll(boolean expandAll) {
        for (Map.Entry<VALUE, ComponentBox<VALUE>> entry : boxes.entrySet()) {
            entry.getValue().setExpand(expandAll);
        }
    }

    private static ScrollPane createScrollPane() {
        ScrollPane scrollPane = UIUtil.scrollPaneWithoutBorders();
        // With no horizontal bar and fit-to-width, the content always takes the scroll pane's
        // width.
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setFitToWidth(true);
        return scrollPane;
    }

}
