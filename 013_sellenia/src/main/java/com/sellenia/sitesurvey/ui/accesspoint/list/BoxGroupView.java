/*
 * Draws one BoxGroup in JavaFX as a grey VBox holding a toggle button whose text describes the
 * group and, while the group is expanded, an inner VBox of component nodes in the group's sort
 * order. Clicking the toggle asks the BoxGroupModel to change the expanded state, and
 * updateViewFromModel re-attaches or detaches the inner pane and refreshes the button. Node
 * changes are queued to the JavaFX thread, and positions are read from the group's order at the
 * moment each queued task runs.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class BoxGroupView<KEY, VALUE> {

    private static final Image EXPAND_ARROW_ICON = IconManager.getIconAsJfxImage("arrow-white.png"); //$NON-NLS-1$
    private final BoxGroup<KEY, VALUE> group;
    private final ToggleButton expandButton;
    private final BoxGroupModel<KEY, VALUE> boxGroupModel;
    /**
     * Set while the button is being updated from the model so its action handler does not send
     * that change back to the model as a user click.
     */
    private boolean updatingViewFromModel;
    private VBox pane;
    private VBox boxPane;

    public BoxGroupView(BoxGroupModel<KEY, VALUE> boxGroupModel, BoxGroup<KEY, VALUE> group) {
        this.boxGroupModel = boxGroupModel;
        this.group = group;
        expandButton = createBoxExpandButton();
        pane = new VBox();
        pane.setStyle("-fx-background-color: #bababa"); //$NON-NLS-1$
        pane.getChildren().add(expandButton);
        boxPane = new VBox(1);
        addBoxPane();
        updateViewFromModel();
    }

    private ToggleButton createBoxExpandButton() {
        ToggleButton button = new ToggleButton();
        button.setStyle("-fx-background-color: transparent;"); //$NON-NLS-1$
        button.setTextFill(Color.WHITE);
        button.setCursor(Cursor.HAND);
        Image image = EXPAND_ARROW_ICON;
        ImageView imageView = IconManager.scaledImageView(new ImageView(image), 0.125);
        button.setGraphic(imageView);
        // Rotates the arrow a quarter turn while the button is selected and back when it is not.
        button.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            if (newValue) {
                button.getGraphic().setRotate(90);
            } else {
                button.getGraphic().setRotate(0.0);
            }
        });
        button.setOnAction(event -> {
            if (updatingViewFromModel) {
                return;
            }
            boxGroupModel.setExpanded(group, button.isSelected());
        });
        button.setAlignment(Pos.CENTER_LEFT);
        return button;
    }

    public void updateViewFromModel() {
        updatingViewFromModel = true;
        addBoxPane();
        // The description is built on the AWT thread and then applied on the JavaFX thread; the
        // flag is cleared in finally there, so a failing update cannot leave later clicks ignored.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            String descriptionString = boxGroupModel.descriptionFor(group);
            JavaFXUtil.runLaterInJfxThread(() -> {
                try {
                    expandButton.setSelected(group.isExpanded());
                    expandButton.setText(descriptionString);
                } finally {
                    updatingViewFromModel = false;
                }
            });
        });
    }

    private static void updateSeparator(VBox pane, boolean addSeparator) {
        // Old separators are removed first, so the pane ends up with at most one.
        pane.getChildren().removeIf(node -> {
            return node instanceof javafx.scene.control.Separator;
        });
        if (addSeparator) {
            pane.getChildren().add(new Separator());
        }
    }

    private void addBoxPane() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (!group.isExpanded()) {
                pane.getChildren().remove(boxPane);
                updateSeparator(pane, true);
            } else if (boxPane.getParent() != pane) {
                pane.getChildren().add(boxPane);
                if (group.isExpanded()) {
                    for (int i = 0; i < boxPane.getChildren().size(); i++) {
                        boxPane.getChildren().get(i).setVisible(group.isExpanded());
                    }
                }
                updateSeparator(pane, false);
            }
        });
    }

    public Node getNode() {
        return pane;
    }

    public void addBox(ComponentBox<VALUE> componentBox) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            int indexOf = group.indexOf(componentBox.getValue());
            // Skips values missing from the group and model indexes beyond the current node count;
            // for example, index 3 with only two nodes present is not inserted.
            if (indexOf < 0 || indexOf > boxPane.getChildren().size()) {
                return;
            }
            Node node = componentBox.getNode();
            // New nodes take the group's expanded state so a collapsed group's boxes stay hidden.
            node.setVisible(group.isExpanded());
            boxPane.getChildren().add(group.indexOf(componentBox.getValue()), node);
            updateViewFromModel();
        });
    }

    public void removeBox(ComponentBox<VALUE> componentBox) {
        if (componentBox == null) {
            return;
        }
        JavaFXUtil.runLaterInJfxThread(() -> {
            boxPane.getChildren().remove(componentBox.getNode());
            updateViewFromModel();
        });
    }

    public void ensureOrder(ComponentBox<VALUE> componentBox) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            int newIndex = group.indexOf(componentBox.getValue());
            // The upper bound is exclusive here, unlike in addBox, because the node must already
            // be among the children.
            if (newIndex < 0 || newIndex >= boxPane.getChildren().size()) {
                return;
            }
            if (boxPane.getChildren().get(newIndex) == componentBox.getNode()) {
                return;
            }
            boxPane.getChildren().remove(componentBox.getNode());
            boxPane.getChildren().add(newIndex, componentBox.getNode());
        });
    }

}
