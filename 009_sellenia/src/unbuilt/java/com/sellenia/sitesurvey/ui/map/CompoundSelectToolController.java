/*
 * Puts several select-tool controllers behind one JavaFX split menu button, with one delegate
 * active at a time. The button shows that delegate's tool, tooltip, icon and disabled state. A
 * short left click selects the tool, or toggles the menu when the tool is already current, while a
 * right click or a 500 ms primary press toggles the menu. Delegates live in a rotating deque whose
 * head is the one after the active delegate, and a context listener keeps the selected
 * pseudo-class in step with the current tool.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.SelectToolController;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tool.ToolKeyboardShortcut;
import com.sellenia.ui.tool.ToolSelect;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.SplitMenuButton;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

public class CompoundSelectToolController implements ToolSelect {

    /**
     * CSS pseudo-class toggled on the split button while the context's current tool equals the
     * active delegate's tool.
     */
    private static final PseudoClass selectedPseudoClass = PseudoClass.getPseudoClass("selected");

    protected final ToolContext toolContext;

    /**
     * Rotating order of delegates: after each setActiveDelegate call the chosen delegate is at the
     * tail, so the head is the delegate that follows it.
     */
    private final Deque<SelectToolController> delegates;
    private final SplitMenuButton toolSelectionButton;
    /**
     * Kept as one instance so the same object can be removed from the previous tool's disabled
     * property when the active delegate changes.
     */
    private final ChangeListener<? super Boolean> toolDisabledListener;
    private SelectToolController activeDelegate;

    /**
     * Set on a primary press and cleared once it fires or is cancelled; longPressDetected tells
     * the action handler that the press was already handled as a long press.
     */
    Timer longPressTimer = null;
    boolean longPressDetected = false;

    public CompoundSelectToolController(ToolContext toolContext, SelectToolController... delegates) {
        this.toolContext = toolContext;
        this.delegates = new LinkedList<>(Arrays.asList(delegates));
        this.toolSelectionButton = createCompoundToolSelectionButton();
        // The action fires on release. After a long press it is skipped once and the flag is
        // reset, so holding the button opens the menu without also running the click action.
        this.toolSelectionButton.setOnAction(evt -> {
            if (!longPressDetected) {
                cancelLongPressTimer();
                leftClickAction();
            }
            longPressDetected = false;
        });

        // Leaving the button abandons a pending long press.
        this.toolSelectionButton.setOnMouseExited(event -> {
            cancelLongPressTimer();
            longPressDetected = false;
        });

        this.toolSelectionButton.setOnMousePressed(event -> {
            if (event.getButton() == MouseButton.PRIMARY) {
                longPressTimer = new Timer();
                // The TimerTask runs on the Timer's own thread, so the state change and the menu
                // toggle are moved onto the JavaFX thread with Platform.runLater.
                longPressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Platform.runLater(() -> {
                            longPressTimer = null;
                            longPressDetected = true;
                            longPressAction();
                        });
                    }
                }, 500);
            }
        });

        // Secondary clicks, or whatever MouseEvent.isAlternativeRightClick accepts, toggle the
        // menu.
        this.toolSelectionButton.setOnMouseClicked(event -> {
            if (event.getButton().equals(MouseButton.SECONDARY)
                    || com.sellenia.ui.event.MouseEvent.isAlternativeRightClick(event)) {
                rightClickAction();
            }
        });

        // Widths are estimated from the text before anything is shown. The largest one is applied
        // to every row so the menu buttons line up: for example, 60 of text plus 24 of icon plus
        // 10 of insets gives 94.
        double maxWidth = 0;
        for (SelectToolController delegate : getDelegates()) {
            Double width = getEstimatedRadioButtonWidthBeforeRendering(delegate);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        // Menu rows are built in constructor order, since no delegate has been rotated yet.
        for (final SelectToolController delegate : getDelegates()) {
            Button button = createMenuItemButton(delegate);
            // Give all menu buttons the widest estimated width
            button.setPrefWidth(maxWidth);

            HBox box = new HBox(5);
            box.setPickOnBounds(false);
            box.setAlignment(Pos.CENTER_LEFT);
            box.getChildren().add(button);
            box.getChildren().add(createKeybindLabel(delegate.getKeybindLetter()));

            final CustomMenuItem menuItem = new CustomMenuItem(box);
            // Swaps the default menu-item style class for the toolbar one.
            menuItem.getStyleClass().remove("menu-item");
            menuItem.getStyleClass().add("toolbar-sub-item");
            this.toolSelectionButton.getItems().add(menuItem);
        }
        // Created before setActiveDelegate runs, because that method attaches this listener to the
        // first delegate's tool.
        this.toolDisabledListener = (observable, oldValue, newValue) -> updateCompoundToolSelectionButtonStatus();

        // The first constructor argument starts active; an empty argument list fails here with
        // ArrayIndexOutOfBoundsException.
        setActiveDelegate(delegates[0]);
        // Re-evaluates selection whenever the context's active tool changes.
        this.toolContext.addActiveToolUpdateListener(this::updateSelected);
        updateSelected();
    }

    private Node createKeybindLabel(String keybindLetter) {
        Label label = new Label(keybindLetter);
        label.setOpacity(0.6);
        return label;
    }

    /**
     * When this tool is already current, a click opens or closes the menu instead of re-selecting;
     * otherwise it selects the active delegate's tool and closes the menu.
     */
    private void leftClickAction() {
        if (isSelected()) {
            toggleShowing();
        } else {
            select();
            toolSelectionButton.hide();
        }
    }

    void longPressAction() {
        // Longpress acts same as rightclick
        toggleShowing();
    }

    private void rightClickAction() {
        toggleShowing();
    }

    private void toggleShowing() {
        if (toolSelectionButton.isShowing()) {
            toolSelectionButton.hide();
        } else {
            toolSelectionButton.show();
        }
    }

    private void cancelLongPressTimer() {
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

    private Button createMenuItemButton(SelectToolController delegate) {
        Tool tool = delegate.getTool();
        final Button button = new Button(tool.getName());
        button.getStyleClass().remove("button");
        button.getStyleClass().add("toolbar-menuitem-button");
        button.setTooltip(delegate.getTooltip());
        // Pressing a row makes its delegate active and sets its tool directly in the context,
        // without going through select(), so this path does not cycle to the next delegate.
        button.setOnMousePressed(event -> {
            setActiveDelegate(delegate);
            toolContext.setTool(getTool());
        });
        refreshToolIcon(button, false, tool);
        // Hovering a row shows the tool's selected icon; leaving restores the normal one.
        button.setOnMouseEntered(event -> {
            refreshToolIcon(button, true, tool);
        });
        button.setOnMouseExited(event -> {
            refreshToolIcon(button, false, tool);
        });
        return button;
    }

    private double getEstimatedRadioButtonWidthBeforeRendering(SelectToolController delegate) {
        // Fixed allowances added to the measured name width for the icon and the space to its
        // right.
        double iconSize = 24;
        double iconRightSideInsertsSize = 10;
        return new Text(delegate.getTool().getName()).getLayoutBounds().getWidth() + iconSize + iconRightSideInsertsSize;
    }

    private static SplitMenuButton createCompoundToolSelectionButton() {
        final SplitMenuButton button = new SplitMenuButton();
        JavaFXStyle.replaceWithStyleClass(button.getStyleClass(), "button-toolbar", "split-menu-button");
        return button;
    }

    /**
     * Does nothing while no delegate is active; otherwise mirrors the active delegate's tooltip
     * and picks the selected or normal icon.
     */
    private void updateCompoundToolSelectionButtonStatus() {
        if (activeDelegate != null) {
            toolSelectionButton.setTooltip(activeDelegate.getTooltip());
            refreshToolIcon(toolSelectionButton, isSelected(), activeDelegate.getTool());
        }
    }

    private void refreshToolIcon(Labeled labeled, boolean selected, Tool tool) {
        labeled.setGraphic(selected ? tool.getJavaFXIconSelected() : tool.getJavaFXIcon());
    }

    private void updateSelected() {
        setSelected(isSelected());
        updateCompoundToolSelectionButtonStatus();
    }

    private void setSelected(boolean selected) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            toolSelectionButton.pseudoClassStateChanged(selectedPseudoClass, selected);
        });
    }

    /**
     * Compares by equals against the active delegate's tool only, so another delegate's tool being
     * current leaves this false.
     */
    private boolean isSelected() {
        return toolContext.getTool().equals(getTool());
    }

    /**
     * The delegate must be one of those passed to the constructor, since the loop rotates until
     * that delegate comes off the head. With A, B, C, choosing B pops A and then B, leaving C, A,
     * B. The old tool's listener and binding are dropped before the new tool's are attached, so
     * only the active tool drives the button's tooltip, icon and disabled state.
     */
    public void setActiveDelegate(SelectToolController delegate) {
        for (SelectToolController current = this.popDelegate(); current != delegate; current = this.popDelegate())
            ;
        if (activeDelegate != null) {
            activeDelegate.getTool().disabledProperty().removeListener(toolDisabledListener);
            toolSelectionButton.disableProperty().unbind();
        }
        activeDelegate = delegate;
        updateCompoundToolSelectionButtonStatus();
        if (activeDelegate != null) {
            activeDelegate.getTool().disabledProperty().addListener(toolDisabledListener);
            toolSelectionButton.disableProperty().bind(activeDelegate.getTool().disabledProperty());
        }
    }

    /**
     * Moves the head to the tail and returns it; the deque size stays the same.
     */
    private SelectToolController popDelegate() {
        final SelectToolController first = delegates.pop();
        delegates.addLast(first);
        return first;
    }

    /**
     * Returns a snapshot in the current rotated order, so callers such as selectTool can iterate
     * while setActiveDelegate rotates the deque.
     */
    public List<SelectToolController> getDelegates() {
        return List.copyOf(delegates);
    }

    /**
     * These ToolSelect methods answer for the active delegate only; hasTool, for instance, ignores
     * the other delegates.
     */
    @Override
    public Tool getTool() {
        return activeDelegate.getTool();
    }

    @Override
    public ToolKeyboardShortcut getKeyboardShortcut() {
        return activeDelegate.getKeyboardShortcut();
    }

    @Override
    public boolean hasTool(Tool tool) {
        return activeDelegate.hasTool(tool);
    }

    /**
     * Searches the delegates in current rotated order. The first one that has the tool becomes
     * active and selects itself, and false means no delegate has it.
     */
    @Override
    public boolean selectTool(Tool tool) {
        for (SelectToolController delegate : getDelegates()) {
            if (delegate.hasTool(tool)) {
                setActiveDelegate(delegate);
                delegate.select();
                return true;
            }
        }
        return false;
    }

    @Override
    public void select() {
        // If this tool is already current, moves on to the head of the deque, which is the
        // delegate after the active one, so repeated calls cycle through the delegates. With A, B,
        // C and A active, the next call switches to B.
        if (isSelected()) {
            setActiveDelegate(delegates.peek());
        }
        toolContext.setTool(getTool());
    }

    @Override
    public Node getNode() {
        return toolSelectionButton;
    }
}
