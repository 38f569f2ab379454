/*
 * Wraps a JavaFX Stage as a WindowContext that can hold either a Swing component (through a
 * SwingNode) or a JavaFX node, over which it stacks lightweight popups and a half-transparent
 * darkening rectangle. Child windows, alerts and file choosers darken this window while they are
 * open, and a counter keeps nested requests balanced. The constructor ties the stage's focus,
 * showing and close events to this object and stores it under the "cli.prop.parent.window" key in
 * the stage properties. The same key is written into Swing client properties and scene properties,
 * so the static lookup methods can find the owning window from a component, node or window.
 */
package com.sellenia.ui.dialog;

import com.sellenia.accesspoint.SessionTracker;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.embed.swing.SwingNode;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Rectangle;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import static com.sellenia.ui.javafx.JavaFXUtil.createScene;
import static com.sellenia.ui.javafx.JavaFXUtil.runLaterInJfxThread;
import static com.sellenia.ui.swing.SwingUtilitiesSellenia.runInAwtThread;
import static javafx.scene.input.KeyCode.ENTER;
import static javafx.scene.input.KeyCode.ESCAPE;

public class DefaultWindow implements WindowContext {

    private final Stage stage;

    /**
     * Holds only windows made by createWindow; dispose on a child takes it out again, while
     * windows from createSeparateWindow are never added.
     */
    private final List<WindowContext> subWindows;

    /**
     * Bound to the stage's showing property in the constructor, so it is read-only here and
     * follows the stage.
     */
    private final ReadOnlyBooleanWrapper visible;

    /**
     * Set directly by every setDarkenedSelf call, so it shows the latest request rather than the
     * counter.
     */
    private final ReadOnlyBooleanWrapper grayedOut;

    private final ReadOnlyBooleanWrapper focused;

    /**
     * Copy-on-write so that a listener can be added or removed while the close handler is looping
     * over the list.
     */
    private final List<BooleanSupplier> vetoableCloseListeners;

    final RootPane rootPane;

    /**
     * Bound to the stage size and added to or removed from rootPane by setDarkenedSelf and the
     * popup listener.
     */
    final Rectangle darkenRect;

    final Optional<WindowContext> parent;

    /**
     * Ordered oldest first; the close logic in the constructor and in showPopup depends on that
     * order.
     */
    final List<LightweightPopup> popups;

    /**
     * Number of darken requests not yet matched by an undarken; darkenRect is shown while it is
     * above zero.
     */
    private final AtomicInteger numberOfDarkenRequests;

    final EventHandler<MouseEvent> popupCloseListener;

    /**
     * One-shot listeners used by setLocationRelativeToParent when the stage size is not yet known;
     * they call parent.get(), so they must only be added when a parent exists.
     */
    private final ChangeListener<Number> widthCenteringListener;

    private final ChangeListener<Number> heightCenteringListener;

    private final SessionTracker userSessionMonitor;

    private FixedSwingNode swingNode;

    private JComponent swingComponent;

    /**
     * Kept at index 0 of rootPane's children so that popups and darkenRect, which are appended
     * later, paint above it.
     */
    Node content;

    /**
     * Stays null until setComponent or setRootNode has run on the JavaFX thread.
     */
    private Scene scene;

    private boolean keyboardShortcutsBlocked;

    public DefaultWindow(Optional<WindowContext> parent, Stage stage, SessionTracker userSessionMonitor) {

        subWindows = new ArrayList<>();
        visible = new ReadOnlyBooleanWrapper(false);
        grayedOut = new ReadOnlyBooleanWrapper(false);
        focused = new ReadOnlyBooleanWrapper(false);
        vetoableCloseListeners = new CopyOnWriteArrayList<>();
        popups = new CopyOnWriteArrayList<>();
        numberOfDarkenRequests = new AtomicInteger(0);
        swingNode = null;
        swingComponent = null;
        content = null;
        scene = null;
        keyboardShortcutsBlocked = false;

        this.parent = parent;
        this.stage = stage;
        this.userSessionMonitor = userSessionMonitor;

        // Every listener is asked, with no early exit; if any of them returns false, the event is
        // consumed and the stage stays open. For example, listeners returning true, false and true
        // make three calls and block the close.
        stage.setOnCloseRequest(
                event -> {
                    for (BooleanSupplier listener : vetoableCloseListeners) {
                        if (!listener.getAsBoolean()) {
                            event.consume();
                        }
                    }
                });

        // Mouse moves and key presses anywhere in the stage count as user activity for the session
        // tracker; event filters see them before any node can consume them.
        stage.addEventFilter(MouseEvent.MOUSE_MOVED, mouseEvent -> userSessionMonitor.onUserActivity());
        stage.addEventFilter(KeyEvent.KEY_PRESSED, keyboardEvent -> userSessionMonitor.onUserActivity());

        stage.getProperties().put("cli.prop.parent.window", this);

        // Binding means focused and visible cannot be set by hand afterwards.
        focused.bind(stage.focusedProperty());
        visible.bind(stage.showingProperty());

        rootPane = new RootPane(this);

        darkenRect = new Rectangle();

        darkenRect.setX(0);
        darkenRect.setY(0);
        darkenRect.widthProperty().bind(stage.widthProperty());
        darkenRect.heightProperty().bind(stage.heightProperty());
        // Opacity 0.5 with the default fill gives the half-dark overlay.
        darkenRect.setOpacity(0.5);

        // Closes auto-close popups when the mouse is pressed outside them. The list is scanned
        // newest first: a popup that is not auto-close is skipped, the first auto-close popup
        // containing the click stops the scan, and every auto-close popup seen before that point
        // is collected. With popups [A, B, C] all auto-close and a click inside B, only C closes.
        this.popupCloseListener = event -> {
            javafx.geometry.Point2D resolvedClickCoordinate = new Point2D(event.getX(), event.getY());

            List<LightweightPopup> popupsToClose = new ArrayList<>();

            for (int i = DefaultWindow.this.popups.size() - 1; i >= 0; i--) {
                LightweightPopup popup = DefaultWindow.this.popups.get(i);

                if (!popup.isAutoClose()) {
                    // do nothing
                } else if (popup.getNode().boundsInParentProperty().get().contains(resolvedClickCoordinate)) {
                    // this popup, and all popups behind this, can stay open, because the click into this popup location
                    break;
                } else {
                    popupsToClose.add(popup);
                }
            }

            // Closing happens only after the scan, so the list is not changed while it is being
            // indexed.
            for (LightweightPopup popup : popupsToClose) {
                popup.hide();
                DefaultWindow.this.popups.remove(popup);
            }
        };

        // Only modal windows darken their parent: the parent is darkened on show and undarkened on
        // hide, each change of showing giving one matching call.
        if (!Modality.NONE.equals(stage.getModality())) {
            visible.addListener((observableValue, oldValue, visible) -> {
                setDarkenedParent(visible);
            });
        }

        widthCenteringListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

                // Centers horizontally on the parent: parent x 100, parent width 800 and stage
                // width 400 give 100 + 400 - 200 = 300. The listener removes itself after its
                // first run.
                stage.setX((parent.get().getX() + parent.get().getWidth() / 2) - stage.getWidth() / 2);
                stage.widthProperty().removeListener(this);
            }
        };

        heightCenteringListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Same centering for y, but clamped at 0 so the title bar cannot go above the top
                // of the screen coordinates.
                stage.setY(Math.max(0, (parent.get().getY() + parent.get().getHeight() / 2) - stage.getHeight() / 2));
                stage.heightProperty().removeListener(this);
            }
        };
    }

    @Override
    public ObservableMap<Object, Object> getProperties() {
        return stage.getProperties();
    }

    private void setDarkenedParent(boolean darkened) {
        // Darkening only reaches a parent that is a DefaultWindow; any other WindowContext parent
        // is left as it is.
        if (parent.isPresent() && parent.get() instanceof DefaultWindow) {
            ((DefaultWindow)(parent.get())).setDarkenedSelf(darkened);
        }
    }

    /**
     * Counts requests so that overlapping darkeners share one rectangle. With two popups opened
     * with darkening, the count goes 0 to 1 (rectangle added) and 1 to 2; closing them goes 2 to 1
     * and then 1 to 0 (rectangle removed). Every true call must be matched by one false call, or
     * the rectangle stays on.
     */
    void setDarkenedSelf(boolean darkened) {
        grayedOut.set(darkened);

        if (darkened) {
            if (numberOfDarkenRequests.getAndIncrement() == 0) {
                rootPane.getChildren().add(darkenRect);
            }
        } else {
            if (numberOfDarkenRequests.decrementAndGet() == 0) {
                rootPane.getChildren().remove(darkenRect);
            }
        }
    }

    @Override
    public WindowContext createWindow(Optional<String> title, boolean modal, boolean decorated) {
        Stage windowStage = createWindowStage(title, modal, decorated);
        // Owning the new stage ties its z-order and minimizing to this stage; initOwner must be
        // called before the stage is first shown.
        windowStage.initOwner(stage);

        WindowContext subWindow = new DefaultWindow(Optional.of(this), windowStage, userSessionMonitor);

        subWindows.add(subWindow);

        return subWindow;
    }

    @Override
    public WindowContext createSeparateWindow(Optional<String> title, boolean modal, boolean decorated) {

        Stage windowStage = createWindowStage(title, modal, decorated);

        // No parent and no owner, so this window does not darken anything and does not center on
        // this one; it only copies the current icons.
        WindowContext windowContext = new DefaultWindow(Optional.empty(), windowStage, userSessionMonitor);
        windowContext.getIcons().addAll(this.getIcons());

        return windowContext;
    }

    @NotNull
    private Stage createWindowStage(Optional<String> title, boolean modal, boolean decorated) {
        Stage windowStage = new Stage();

        if (title.isPresent()) {
            windowStage.setTitle(title.get());
        }

        // JavaFX only accepts modality and style before the stage is shown, which is why they are
        // set right after construction.
        windowStage.initModality(modal ? Modality.APPLICATION_MODAL : Modality.NONE);
        windowStage.initStyle(decorated ? StageStyle.DECORATED : StageStyle.UNDECORATED);

        return windowStage;
    }


    @Override
    public void setKeyboardShortcutsBlocked(boolean keyboardShortcutsBlocked) {
        this.keyboardShortcutsBlocked = keyboardShortcutsBlocked;
    }

    /**
     * Adds the popup's node on top of rootPane and keeps it there until the popup's visible
     * property turns false. Showing the same node twice throws.
     */
    @Override
    public void showPopup(LightweightPopup popup, boolean darkenBackground) {
        if (rootPane.getChildren().contains(popup.getNode())) {
            throw new RuntimeException("The popup already exists and cannot be shown again!");
        }

        if (darkenBackground) {
            setDarkenedSelf(true);
        }

        // The mouse filter is registered once, when the first popup arrives, and removed when the
        // last one leaves.
        if (popups.isEmpty()) {
            rootPane.addEventFilter(MouseEvent.MOUSE_PRESSED, popupCloseListener);
        }

        popups.add(popup);
        popup.notifyVisible();

        rootPane.getChildren().add(popup.getNode());

        popup.getNode().requestFocus();

        // Lays rootPane out again whenever the popup's bounds change.
        final ChangeListener<Rectangle2D> listener = (observable, oldValue, newValue) -> {
            rootPane.layoutChildren();
        };

        // Runs once, when the popup is hidden: it undoes its own darkening, removes the node,
        // drops the filter and rectangle if no popup is left, and detaches both listeners.
        final ChangeListener<Boolean> listenerVisible = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    if (darkenBackground) {
                        setDarkenedSelf(false);
                    }

                    int index = popups.indexOf(popup);
                    popups.remove(popup);

                    rootPane.getChildren().remove(popup.getNode());

                    if (popups.isEmpty()) {
                        rootPane.removeEventFilter(MouseEvent.MOUSE_PRESSED, popupCloseListener);
                        // Removes darkenRect directly even if the darken counter is not yet zero.
                        if (rootPane.getChildren().contains(darkenRect)) {
                            rootPane.getChildren().remove(darkenRect);
                        }
                    }

                    popup.visibleProperty().removeListener(this);
                    popup.boundsProperty().removeListener(listener);

                    // Hides whatever popup moved into the freed index, which is the next newer
                    // one; its own listener then does the same, so hiding one popup hides every
                    // popup opened after it. With [A, B, C], hiding A also hides B and then C.
                    if (popups.size() > index) {
                        popups.get(index).hide();
                    }
                }
            };
        };

        popup.visibleProperty().addListener(listenerVisible);
        popup.boundsProperty().addListener(listener);
    }

    private void removeChildWindow(WindowContext subWindow) {
        subWindows.remove(subWindow);
    }

    /**
     * The SwingNode and its fields are set at once on the calling thread, but the scene graph is
     * changed later on the JavaFX thread. The component is tagged with this window so that
     * getWindowParentForComponent can find it. The Swing content itself is only attached in show.
     */
    @Override
    public void setComponent(final JComponent swingComponent) {
        swingNode = new FixedSwingNode();
        swingNode.setId(swingComponent.getName());

        this.swingComponent = swingComponent;

        Node oldContent = content;
        this.content = swingNode;

        registerComponentAsChild(swingNode, swingComponent);

        runLaterInJfxThread(() -> {
            if (oldContent != null) {
                rootPane.getChildren().remove(oldContent);
            }

            // Index 0 keeps the new content under any popups or darkening rectangle that are
            // already present.
            rootPane.getChildren().add(0, content);

            // The scene is built only once, with fitting to size always on for Swing content;
            // later calls only swap the content.
            if (scene == null) {
                scene = createScene(rootPane, true);
                scene.getProperties().put("cli.prop.parent.window", this);
                stage.setScene(scene);
            }
        });
    }

    /**
     * Replaces the content on the JavaFX thread. The stylesheets and fitToParentSize only take
     * effect on the call that creates the scene; later calls ignore them.
     */
    @Override
    public void setRootNode(Parent rootNode, boolean fitToParentSize, String... css) {

        runLaterInJfxThread(() -> {

            if (this.content != null) {
                rootPane.getChildren().remove(this.content);
            }

            this.content = rootNode;
            rootPane.getChildren().add(0, this.content);

            if (scene == null) {
                scene = createScene(rootPane, fitToParentSize);
                scene.getProperties().put("cli.prop.parent.window", this);
                stage.setScene(scene);
                for (int i = 0; i < css.length; i++) {
                    scene.getStylesheets().add(css[i]);
                }
            }
        });

    }

    @Override
    public ReadOnlyDoubleProperty widthProperty() {
        return stage.widthProperty();
    }

    @Override
    public void setWidth(double width) {
        stage.setWidth(width);
    }

    @Override
    public double getWidth() {
        return stage.getWidth();
    }

    @Override
    public ReadOnlyDoubleProperty heightProperty() {
        return stage.heightProperty();
    }

    @Override
    public void setHeight(double height) {
        stage.setHeight(height);
    }

    @Override
    public double getHeight() {
        return stage.getHeight();
    }

    @Override
    public void setX(double x) {
        stage.setX(x);
    }

    @Override
    public double getX() {
        return stage.getX();
    }

    @Override
    public void setY(double y) {
        stage.setY(y);
    }

    @Override
    public double getY() {
        return stage.getY();
    }

    /**
     * Sizing to the scene is queued, so it uses the content that earlier queued calls placed.
     */
    @Override
    public void pack() {
        runLaterInJfxThread(() -> {
            stage.sizeToScene();
        });
    }

    /**
     * The callback runs once, the first time visible turns true after this call, and then removes
     * its listener.
     */
    @Override
    public void show(Optional<Runnable> onShownCallback) {
        Runnable showStage = () -> {
            if (onShownCallback.isPresent()) {
                ChangeListener<Boolean> listener = new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                        if (newValue == true) {
                            onShownCallback.get().run();
                            visible().removeListener(this);
                        }
                    }
                };

                visible().addListener(listener);
            }

            ensureInFrontWhenParentBecomesVisible();
            stage.show();
        };

        // With Swing content, the component is handed to the SwingNode on the AWT thread first,
        // and the stage is shown only after that, back on the JavaFX thread.
        if (swingNode != null) {

            runInAwtThread(() -> {
                swingNode.setContent(swingComponent);

                runLaterInJfxThread(() -> {
                    showStage.run();
                    // shortly after showing, nudge the window one pixel to the right
                    DefaultUiScheduler.getJfxInstance().schedule(() -> {
                        setX(getX() + 1);
                    }, 100);
                });
            });

        } else {
            runLaterInJfxThread(showStage);
        }
    }

    /**
     * If the parent is hidden, this stage is brought to front whenever the parent turns visible.
     * Both listeners are removed when this window's own visible turns true.
     */
    private void ensureInFrontWhenParentBecomesVisible() {
        if (parent.isPresent() && !parent.get().visible().get()) {

            ChangeListener<Boolean> parentListener = (event, oldValue, newValue) -> {
                if (newValue == true) {
                    stage.toFront();
                }
            };

            ChangeListener<Boolean> visibleListener = new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observableValue, Boolean oldValue, Boolean newValue) {
                    if (newValue == true) {
                        parent.get().visible().removeListener(parentListener);
                        visible().removeListener(this);
                    }
                }
            };

            parent.get().visible().addListener(parentListener);
            visible().addListener(visibleListener);
        }
    }

    @Override
    public void hide() {
        runLaterInJfxThread(() -> {
            stage.hide();
        });
    }

    @Override
    public void toFront() {
        runLaterInJfxThread(() -> {
            stage.toFront();
        });
    }

    @Override
    public void setResizable(boolean resizable) {
        stage.setResizable(resizable);
    }

    @Override
    public void setTitle(String title) {
        stage.setTitle(title);
    }

    @Override
    public void setAlwaysOnTop(boolean alwaysOnTop) {
        stage.setAlwaysOnTop(alwaysOnTop);
    }

    @Override
    public ReadOnlyBooleanProperty visible() {
        return visible.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyBooleanProperty grayedOut() {
        return grayedOut.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyBooleanProperty focused() {
        return focused.getReadOnlyProperty();
    }

    @Override
    public void addVetoableCloseListener(BooleanSupplier listener) {
        vetoableCloseListeners.add(listener);
    }

    @Override
    public void removeVetoableCloseListener(BooleanSupplier listener) {
        vetoableCloseListeners.remove(listener);
    }

    /**
     * Hides the stage, leaves the parent's subWindows list and drops the centering listeners in
     * case they never fired. All of this is queued on the JavaFX thread.
     */
    @Override
    public void dispose() {
        runLaterInJfxThread(() -> {
            stage.hide();

            if (parent.isPresent() && parent.get() instanceof DefaultWindow) {
                ((DefaultWindow)(parent.get())).removeChildWindow(this);
            }

            stage.widthProperty().removeListener(widthCenteringListener);
            stage.heightProperty().removeListener(heightCenteringListener);
        });
    }

    /**
     * Needs a scene when the queued code runs; the handler replaces any earlier onKeyPressed
     * handler. Escape and Enter are checked separately, and each runs only if its Runnable is
     * present.
     */
    @Override
    public void registerDefaultActions(Optional<Runnable> optOnSubmit, Optional<Runnable> optOnCancel) {
        runLaterInJfxThread(() -> {
            stage.getScene().setOnKeyPressed(keyEvent -> {
                if (optOnCancel.isPresent() && ESCAPE.equals(keyEvent.getCode())) {
                    optOnCancel.get().run();
                }
                if (optOnSubmit.isPresent() && ENTER.equals(keyEvent.getCode())) {
                    optOnSubmit.get().run();
                }
            });
        });
    }

    /**
     * Only shrinks the stage, to the primary screen's visual bounds, which leave out areas such as
     * task bars. The position is not changed.
     */
    @Override
    public void limitToScreenSize() {
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();

        if (stage.getWidth() > screenBounds.getWidth()) {
            stage.setWidth(screenBounds.getWidth());
        }

        if (stage.getHeight() > screenBounds.getHeight()) {
            stage.setHeight(screenBounds.getHeight());
        }
    }

    @Override
    public void setLocationRelativeToParent() {
        // With no parent, or a hidden one, the window is centered on the full bounds of the
        // primary screen. For a 1920x1080 screen at 0,0 and an 800x600 stage, x = 960 - 400 = 560
        // and y = 540 - 300 = 240.
        if (!this.parent.isPresent() || !this.parent.get().visible().get()) {
            Rectangle2D primScreenBounds = Screen.getPrimary().getBounds();
            double x = primScreenBounds.getMinX() + primScreenBounds.getWidth() / 2 - stage.getWidth() / 2;
            double y = primScreenBounds.getMinY() + primScreenBounds.getHeight() / 2 - stage.getHeight() / 2;
            stage.setX(x);
            stage.setY(y);
            return;
        }

        // A NaN or non-positive size means the stage has not been measured yet, so centering waits
        // for the first size change.
        if (Double.isNaN(stage.getWidth()) || stage.getWidth() <= 0) {
            stage.widthProperty().addListener(widthCenteringListener);
        } else {
            stage.setX((parent.get().getX() + parent.get().getWidth() / 2) - stage.getWidth() / 2);
        }

        if (Double.isNaN(stage.getHeight()) || stage.getHeight() <= 0) {
            stage.heightProperty().addListener(heightCenteringListener);
        } else {
            stage.setY(Math.max(0, (parent.get().getY() + parent.get().getHeight() / 2) - stage.getHeight() / 2));
        }
    }

    /**
     * Acts only when the stage overlaps exactly one screen; if a corner lies outside that screen,
     * the stage is centered on it. A stage that spans two screens, or lies on none, is not moved.
     */
    @Override
    public void ensureDialogWithinScreen() {
        javafx.geometry.Point2D topLeft = new Point2D(stage.getX(), stage.getY());
        javafx.geometry.Point2D downRight = new Point2D(stage.getX() + stage.getWidth(), stage.getY() + stage.getHeight());

        ObservableList<Screen> commonScreens = Screen.getScreensForRectangle(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());

        if (commonScreens.size() == 1) {
            Rectangle2D commonScreenBounds = commonScreens.get(0).getBounds();

            if (!commonScreenBounds.contains(topLeft) || !commonScreenBounds.contains(downRight)) {
                double x = commonScreenBounds.getMinX() + commonScreenBounds.getWidth() / 2 - stage.getWidth() / 2;
                double y = commonScreenBounds.getMinY() + commonScreenBounds.getHeight() / 2 - stage.getHeight() / 2;
                stage.setX(x);
                stage.setY(y);
            }
        }
    }

    @Override
    public Optional<ButtonType> showAlert(Alert alert) {
        // initOwner only links the alert to a stage that is showing; otherwise the alert has no
        // owner.
        if (stage.isShowing()) {
            alert.initOwner(stage);
        }

        setDarkenedSelf(true);

        Optional<ButtonType> result;

        // If this window turns visible while the alert is open, the alert is hidden and the loop
        // shows it again, so the alert ends up above the window. The flag is cleared on each pass,
        // so one change gives one extra showAndWait.
        final AtomicBoolean reshowRequested = new AtomicBoolean(false);

        ChangeListener<Boolean> visibleListener = (observable, oldValue, newValue) -> {
            if (newValue) {
                reshowRequested.set(true);

                // the alert is hidden here and shown again by the loop below
                alert.hide();
            }
        };

        // The finally block detaches the listener and balances the darkening even if showAndWait
        // throws.
        try {
            visible.addListener(visibleListener);

            do {
                result = alert.showAndWait();
            } while (reshowRequested.getAndSet(false));

            return result;
        } finally {
            visible.removeListener(visibleListener);
            setDarkenedSelf(false);
        }
    }

    /**
     * Each chooser method blocks while darkening this window and undarkens in finally; a null
     * result, meaning the user cancelled, becomes an empty Optional.
     */
    @Override
    public Optional<File> showOpenDirectoryDialog(DirectoryChooser chooser) {
        setDarkenedSelf(true);

        try {
            File chosenDirectory = chooser.showDialog(stage);

            return chosenDirectory == null ? Optional.empty() : Optional.of(chosenDirectory);
        } finally {
            setDarkenedSelf(false);
        }
    }

    @Override
    public Optional<File> showOpenFileDialog(FileChooser chooser) {
        setDarkenedSelf(true);

        try {
            File file = chooser.showOpenDialog(stage);

            return file == null ? Optional.empty() : Optional.of(file);
        } finally {
            setDarkenedSelf(false);
        }
    }

    @Override
    public Optional<List<File>> showOpenMultipleFileDialog(FileChooser chooser) {
        setDarkenedSelf(true);

        try {
            List<File> list = chooser.showOpenMultipleDialog(stage);

            return list == null ? Optional.empty() : Optional.of(list);
        } finally {
            setDarkenedSelf(false);
        }
    }

    @Override
    public Optional<File> showSaveDirectoryDialog(DirectoryChooser chooser) {
        setDarkenedSelf(true);

        try {
            File chosenDirectory = chooser.showDialog(stage);

            return chosenDirectory == null ? Optional.empty() : Optional.of(chosenDirectory);
        } finally {
            setDarkenedSelf(false);
        }
    }

    @Override
    public Optional<File> showSaveFileDialog(FileChooser chooser) {
        setDarkenedSelf(true);

        try {
            File file = chooser.showSaveDialog(stage);

            return file == null ? Optional.empty() : Optional.of(file);
        } finally {
            setDarkenedSelf(false);
        }
    }

    @Override
    public ObservableList<Image> getIcons() {
        return stage.getIcons();
    }

    /**
     * Walks up the AWT parent chain and returns the window of the first JComponent tagged by
     * registerComponentAsChild, or null if the chain ends first. A value of another type under the
     * key would cause a ClassCastException.
     */
    public static WindowContext getWindowParentForComponent(Component clientComponent) {
        Component c = clientComponent;
        while (c != null) {
            if (c instanceof JComponent) {
                WindowContext parentWindow = (WindowContext)((JComponent)c).getClientProperty("cli.prop.parent.window");
                if (parentWindow != null) {
                    return parentWindow;
                }
            }

            c = c.getParent();
        }
        return null;
    }

    /**
     * Returns null for a node that is not in a scene, or for a scene that setComponent,
     * setRootNode or registerSceneAsChild never tagged.
     */
    public static WindowContext getWindowParentForNode(Node node) {
        Scene scene = node.getScene();

        if (scene != null) {
            return (WindowContext) (scene.getProperties().get("cli.prop.parent.window"));
        }

        return null;
    }

    /**
     * Finds the DefaultWindow that the constructor stored in the stage properties; any other
     * window gives null.
     */
    public static WindowContext getWindowParent(Window clientWindow) {
        return (WindowContext) (clientWindow.getProperties().get("cli.prop.parent.window"));
    }

    /**
     * Each call adds one more listener, and every hide afterwards runs dispose again.
     */
    @Override
    public void disposeWhenClosed() {
        visible.addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                dispose();
            }
        });

    }

    @Override
    public void setMaximized() {
        stage.setMaximized(true);
    }

    @Override
    public void registerComponentAsChild(SwingNode swingNode, JComponent clientComponent) {
        clientComponent.putClientProperty("cli.prop.parent.window", this);
        clientComponent.putClientProperty("cli.prop.parent.swing_node", swingNode);
    }

    @Override
    public void registerSceneAsChild(Scene scene) {
        scene.getProperties().put("cli.prop.parent.window", this);
    }

    @Override
    public Scene getScene() {
        return scene;
    }

    @Override
    public ReadOnlyObjectProperty<Scene> sceneProperty() {
        return stage.sceneProperty();
    }

    /**
     * getScene() is null until setComponent or setRootNode has run on the JavaFX thread, so this
     * must only be called after that. It returns true only if shortcuts are not blocked here and
     * the focus owner does not disable them.
     */
    @Override
    public boolean focusOnKeyboardShortcutEnablingNode() {
        return !keyboardShortcutsBlocked && !ShortcutKeyUtility.keyboardShortcutsDisabledBy(getScene().getFocusOwner());
    }
}
