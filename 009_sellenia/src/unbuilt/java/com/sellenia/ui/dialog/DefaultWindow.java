/*
 * Wraps a JavaFX Stage as a WindowContext that hosts one content node plus stacked lightweight
 * popups inside a RootPane. The window darkens itself while modal children, alerts, file choosers
 * or darkening popups are open. A modal child reaches its parent through setDarkenedSelf, which
 * counts requests so that nested requests share one overlay rectangle. Popups are kept in opening
 * order in popups: a mouse-press filter on the root hides auto-close popups above the click, and
 * hiding a popup also hides the next one opened after it. Centering waits for a positive stage
 * size through a one-shot listener before it moves the stage.
 */
package com.sellenia.ui.dialog;

import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.javafx.AnimationUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.UserSessionMonitor;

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
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Rectangle;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import org.jetbrains.annotations.NotNull;

public class DefaultWindow implements WindowContext {

    /**
     * Present for windows made by createWindow and empty for separate windows. Darkening,
     * centering and bring-to-front all go through it.
     */
    final Optional<WindowContext> parent;
    private final Stage stage;
    private final ReadOnlyBooleanWrapper visible = new ReadOnlyBooleanWrapper(false);
    private final ReadOnlyBooleanWrapper grayedOut = new ReadOnlyBooleanWrapper(false);
    private final ReadOnlyBooleanWrapper focused = new ReadOnlyBooleanWrapper(false);
    /**
     * Copy-on-write lets listeners be added or removed while a close request is iterating the
     * list.
     */
    private final List<BooleanSupplier> vetoableCloseListeners = new CopyOnWriteArrayList<>();
    final RootPane rootPane;
    final Rectangle darkenRect;
    /**
     * Ordered oldest first. The close logic below depends on this index order.
     */
    final List<LightweightPopup> popups = new CopyOnWriteArrayList<>();
    /**
     * Number of outstanding darken requests. The overlay rectangle is a child of rootPane exactly
     * while this is above zero.
     */
    private final AtomicInteger numberOfDarkenRequests = new AtomicInteger(0);
    final EventHandler<MouseEvent> popupCloseListener;
    private final ChangeListener<Number> centeringListener;
    private final UserSessionMonitor userSessionMonitor;
    /**
     * Read by RootPane during layout. It is null until setRootNode's task runs.
     */
    Node content = null;
    private Scene scene = null;
    private boolean keyboardShortcutsBlocked = false;

    public DefaultWindow(Optional<WindowContext> parent, Stage stage, UserSessionMonitor userSessionMonitor) {
        this.parent = parent;
        this.stage = stage;
        this.userSessionMonitor = userSessionMonitor;

        // Every listener is asked, even after one has vetoed. Any single false cancels the close.
        this.stage.setOnCloseRequest(e -> {
            for(BooleanSupplier vetoableCloseListener : vetoableCloseListeners) {
                if(!vetoableCloseListener.getAsBoolean()) {
                    e.consume();
                }
            }
        });

        // Any mouse move or key press anywhere in the stage counts as user activity.
        this.stage.addEventFilter(MouseEvent.MOUSE_MOVED, e->userSessionMonitor.onUserActivity());
        this.stage.addEventFilter(KeyEvent.KEY_PRESSED, e->userSessionMonitor.onUserActivity());

        // Stage properties carry this window under the same key that setRootNode and
        // registerSceneAsChild put on scenes.
        stage.getProperties().put("cli.prop.parent.window", this);

        // Bound to the stage, so these read-only views follow it and cannot be set directly.
        focused.bind(stage.focusedProperty());
        visible.bind(stage.showingProperty());

        rootPane = new RootPane(this);
        JavaFXStyle.applyThemesTo(rootPane);
        darkenRect = new Rectangle();
        darkenRect.setX(0);
        darkenRect.setY(0);
        darkenRect.widthProperty().bind(stage.widthProperty());
        darkenRect.heightProperty().bind(stage.heightProperty());
        darkenRect.setOpacity(0.5);

        // Scans from the topmost popup down and collects auto-close popups until it reaches one
        // that contains the press. Example: with auto-close popups A, B, C and a click inside B, C
        // is collected, the scan stops at B, and only C is hidden. Popups that are not auto-close
        // are passed over without stopping the scan.
        popupCloseListener = e -> {
            List<LightweightPopup> deadPopups = new ArrayList<>();
            for(int i = popups.size() - 1; i >= 0; i--) {
                LightweightPopup p = popups.get(i);
                if(p.isAutoClose()) {
                    Bounds bounds = p.getNode().boundsInParentProperty().get();
                    if(bounds.contains(new Point2D(e.getX(), e.getY()))) {
                        break;
                    }
                    deadPopups.add(p);
                }
            }
            // Hiding happens after the scan, so the scan walks an unchanged list.
            for(LightweightPopup p : deadPopups) {
                p.hide();
                popups.remove(p);
            }
        };

        // Only modal windows darken their parent. visible turns true on show and false on hide,
        // which adds and then releases one darken request on the parent.
        if(!Modality.NONE.equals(stage.getModality())) {
            visible.addListener((observable, oldValue, newValue) -> setDarkenedParent(newValue));
        }

        // One-shot: on its first change it detaches from both width and height, so later resizes
        // do not recenter the window again.
        centeringListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                stage.widthProperty().removeListener(this);
                stage.heightProperty().removeListener(this);
                setLocationRelativeToParent();
            }
        };
    }

    @Override
    public ObservableMap<Object, Object> getProperties() {
        return stage.getProperties();
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        stage.setFullScreen(fullscreen);
    }

    /**
     * Only a DefaultWindow parent can be darkened; any other WindowContext is left as it is.
     */
    private void setDarkenedParent(boolean darken) {
        if(this.parent.isPresent()) {
            final WindowContext windowContext = this.parent.get();
            if (windowContext instanceof DefaultWindow) {
                ((DefaultWindow) windowContext).setDarkenedSelf(darken);
            }
        }
    }

    /**
     * Requests must be paired. Example: two true calls add the rectangle once (count 0→1, then
     * 1→2), and it is removed only by the second false call (1→0).
     */
    void setDarkenedSelf(boolean darken) {
        grayedOut.set(darken);
        if(darken) {
            // getAndIncrement returns the old value, so only the transition from 0 adds the
            // rectangle.
            if(numberOfDarkenRequests.getAndIncrement() == 0) {
                rootPane.getChildren().add(darkenRect);
            }
        } else {
            // decrementAndGet returns the new value, so only reaching 0 removes the rectangle.
            if(numberOfDarkenRequests.decrementAndGet() == 0) {
                rootPane.getChildren().remove(darkenRect);
            }
        }
    }

    @Override
    public WindowContext createWindow(Optional<String> title, boolean modal, boolean withBorders) {
        Stage newStage = createWindowStage(title, modal, withBorders);
        // The owner must be set before the new stage is first shown. It ties the child's stacking
        // and modality to this stage.
        newStage.initOwner(stage);
        return new DefaultWindow(Optional.of(this), newStage, userSessionMonitor);
    }

    @Override
    public WindowContext createSeparateWindow(Optional<String> title, boolean modal, boolean withBorders) {
        Stage newStage = createWindowStage(title, modal, withBorders);
        // A separate window has no parent and no owner. Its icons are copied once here, and later
        // changes to this window's icons are not mirrored.
        final WindowContext result = new DefaultWindow(Optional.empty(), newStage, userSessionMonitor);
        result.getIcons().addAll(getIcons());
        return result;
    }

    @NotNull
    private Stage createWindowStage(Optional<String> title, boolean modal, boolean withBorders) {
        Stage newStage = new Stage();
        title.ifPresent(newStage::setTitle);
        // Modality and style can only be set before showing. Modal means APPLICATION_MODAL, and a
        // window without borders uses TRANSPARENT.
        newStage.initModality(modal ? Modality.APPLICATION_MODAL : Modality.NONE);
        newStage.initStyle(withBorders ? StageStyle.DECORATED : StageStyle.TRANSPARENT);
        return newStage;
    }

    @Override
    public void setKeyboardShortcutsBlocked(boolean blocked) {
        // Consulted by focusOnKeyboardShortcutEnablingNode.
        keyboardShortcutsBlocked = blocked;
    }

    @Override
    public void showPopup(LightweightPopup popup, boolean darkenBackground) {
        final Parent node = popup.getNode();
        // A popup whose node is already in the root cannot be shown a second time.
        if(rootPane.getChildren().contains(node)) {
            throw new RuntimeException("The popup already exists and cannot be shown again!");
        }
        if(darkenBackground) {
            setDarkenedSelf(true);
        }
        // The press filter is installed with the first popup and removed again when the list
        // empties.
        if(popups.isEmpty()) {
            rootPane.addEventFilter(MouseEvent.MOUSE_PRESSED, popupCloseListener);
        }
        popups.add(popup);
        popup.notifyVisible();

        // The node starts fully transparent so that hideShowAnimate can fade it in.
        node.setOpacity(0);
        rootPane.getChildren().add(node);
        node.requestFocus();
        AnimationUtil.hideShowAnimate(node, true);
        // Any bounds change forces a relayout, so RootPane moves or resizes the popup.
        final ChangeListener<Rectangle2D> listener = (observable, oldValue, newValue) -> rootPane.layoutChildren();
        popup.visibleProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // On hide the popup releases its own darken request, leaves the list, fades out,
                // is removed from the root once the animation ends, and detaches both of its
                // listeners.
                if(!newValue) {
                    if(darkenBackground) {
                        setDarkenedSelf(false);
                    }
                    int oldIndex = popups.indexOf(popup);
                    popups.remove(popup);

                    AnimationUtil.hideShowAnimate(node, false, () -> rootPane.getChildren().remove(node));
                    if(popups.isEmpty()) {
                        rootPane.removeEventFilter(MouseEvent.MOUSE_PRESSED, popupCloseListener);
                        rootPane.getChildren().remove(darkenRect);
                    }
                    popup.visibleProperty().removeListener(this);
                    popup.boundsProperty().removeListener(listener);

                    // Also hides the popup that moved into the freed slot. Example: with [A, B,
                    // C], hiding A at index 0 leaves [B, C], and B, now at index 0, is hidden.
                    if(popups.size() > oldIndex) {
                        popups.get(oldIndex).hide();
                    }
                }
            }
        });
        popup.boundsProperty().addListener(listener);
    }

    @Override
    public void setRootNode(Parent content, boolean smoothFonts, String... stylesheets) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if(this.content != null) {
                rootPane.getChildren().remove(this.content);
            }
            this.content = content;
            // Index 0 keeps the content below the overlay and the popups, which are appended at
            // the end.
            rootPane.getChildren().add(0, content);

            // The scene is created once. smoothFonts and the stylesheets take effect only on the
            // call that creates it.
            if(scene == null) {
                scene = JavaFXUtil.createScene(rootPane, smoothFonts);
                // Lets getWindowParentForNode resolve this window from any node in the scene.
                scene.getProperties().put("cli.prop.parent.window", this);
                stage.setScene(scene);
                for(String styleSheet : stylesheets) {
                    scene.getStylesheets().add(styleSheet);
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

    @Override
    public void pack() {
        JavaFXUtil.runLaterInJfxThread(stage::sizeToScene);
    }

    @Override
    public void show(Optional<Runnable> runWhenClosed) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // The callback runs once, on the first change of visible to false, and then detaches
            // itself.
            if(runWhenClosed.isPresent()) {
                ChangeListener<Boolean> listener = new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        if(!newValue) {
                            DefaultWindow.this.visible().removeListener(this);
                            runWhenClosed.get().run();
                        }
                    }
                };
                DefaultWindow.this.visible().addListener(listener);
            }
            // Called before showing, while the parent's current visibility can still be read.
            ensureInFrontWhenParentBecomesVisible();
            stage.show();
        });
    }

    @Override
    public void showAndWait(Optional<Runnable> runWhenClosed) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if(runWhenClosed.isPresent()) {
                ChangeListener<Boolean> listener = new ChangeListener<Boolean>() {
                    @Override
                    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                        if(!newValue) {
                            DefaultWindow.this.visible().removeListener(this);
                            runWhenClosed.get().run();
                        }
                    }
                };
                DefaultWindow.this.visible().addListener(listener);
            }
            ensureInFrontWhenParentBecomesVisible();
            stage.showAndWait();
        });
    }

    private void ensureInFrontWhenParentBecomesVisible() {
        // Acts only when a parent exists but is currently hidden.
        if(parent.isPresent() && !parent.get().visible().get()) {
            // @formatter:off
            // Brings this window to front once the hidden parent is shown; stops listening when this window closes
            final ChangeListener goToFront = (ChangeListener<Boolean>) (observable, oldValue, newValue) -> { if(newValue) stage.toFront(); };

            final ChangeListener<Boolean> cl = new ChangeListener<Boolean>() {
                @Override public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    if(!newValue) {
                        parent.get().visible().removeListener(goToFront);
                        DefaultWindow.this.visible().removeListener(this);
                    }
                }
            };
            // @formatter:on

            parent.get().visible().addListener(goToFront);
            // cl detaches both listeners when this window hides, so a later showing of the parent
            // does not raise a closed window.
            DefaultWindow.this.visible().addListener(cl);
        }
    }

    @Override
    public void hide() {
        JavaFXUtil.runLaterInJfxThread(stage::hide);
    }

    @Override
    public void toFront() {
        JavaFXUtil.runLaterInJfxThread(stage::toFront);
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
    public void addVetoableCloseListener(BooleanSupplier action) {
        vetoableCloseListeners.add(action);
    }

    @Override
    public void removeVetoableCloseListener(BooleanSupplier action) {
        vetoableCloseListeners.remove(action);
    }

    @Override
    public void dispose() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Also removes the centering listener in case setLocationRelativeToParent is still
            // waiting for a size.
            stage.hide();
            stage.widthProperty().removeListener(centeringListener);
            stage.heightProperty().removeListener(centeringListener);
        });
    }

    @Override
    public void registerDefaultActions(Optional<Runnable> enterAction, Optional<Runnable> escapeAction) {
        // Needs the scene that setRootNode creates. It replaces any earlier onKeyPressed handler,
        // and Escape and Enter are checked independently of each other.
        JavaFXUtil.runLaterInJfxThread(() -> stage.getScene().setOnKeyPressed(e -> {
            if(escapeAction.isPresent() && KeyCode.ESCAPE.equals(e.getCode())) {
                escapeAction.get().run();
            }
            if(enterAction.isPresent() && KeyCode.ENTER.equals(e.getCode())) {
                enterAction.get().run();
            }
        }));
    }

    @Override
    public void limitToScreenSize() {
        // Only shrinks the stage to the visual bounds; it never grows or moves it.
        Rectangle2D screenBounds = getCurrentScreenBounds();
        if(stage.getWidth() > screenBounds.getWidth()) {
            stage.setWidth(screenBounds.getWidth());
        }
        if(stage.getHeight() > screenBounds.getHeight()) {
            stage.setHeight(screenBounds.getHeight());
        }
    }

    @Override
    public Rectangle2D getCurrentScreenBounds() {
        return getCurrentScreen().getVisualBounds();
    }

    private Screen getCurrentScreen() {
        // When exactly one screen overlaps the stage, that screen is used. With none or several,
        // the primary screen is used.
        ObservableList<Screen> allScreens = Screen.getScreensForRectangle(new Rectangle2D(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight()));
        if(allScreens.size() == 1) {
            return allScreens.get(0);
        }
        return Screen.getPrimary();
    }

    @Override
    public void setLocationRelativeToParent() {
        // Before the first layout the size can be NaN or zero. The code waits for the width first
        // and then the height. Each wait calls this method again through centeringListener, so
        // both sizes are checked before centering.
        double w = stage.getWidth();
        if(Double.isNaN(w) || w <= 0) {
            stage.widthProperty().addListener(centeringListener);
        } else if(Double.isNaN(stage.getHeight()) || stage.getHeight() <= 0) {
            stage.heightProperty().addListener(centeringListener);
        } else {
            JavaFXUtil.runLaterInJfxThread(DefaultWindow.this::centerWindow);
        }
    }

    private void centerWindow() {
        final Rectangle2D bounds = getParentOrScreenArea();
        // The stage moves only if its top-left or bottom-right corner lies outside the area.
        // Example: for an area of 0,0,1000×800 and a stage of 400×300, the stage moves to x=300,
        // y=250.
        if(!(bounds.contains(new Point2D(stage.getX(), stage.getY())) && bounds.contains(new Point2D(stage.getX() + stage.getWidth(), stage.getY() + stage.getHeight())))) {
            double x = bounds.getMinX() + bounds.getWidth() / 2 - stage.getWidth() / 2;
            double y = bounds.getMinY() + bounds.getHeight() / 2 - stage.getHeight() / 2;
            stage.setX(x);
            stage.setY(y);
        }
    }

    private Rectangle2D getParentOrScreenArea() {
        // Uses the parent's area when the parent is visible, at least as large as this stage, and
        // wholly inside one screen's bounds.
        if(parent.isPresent() && parent.get().visible().get()) {
            final WindowContext windowContext = this.parent.get();
            Rectangle2D parentArea = new Rectangle2D(windowContext.getX(), windowContext.getY(), windowContext.getWidth(), windowContext.getHeight());
            final ObservableList<Screen> screens = Screen.getScreensForRectangle(parentArea);
            if(parentArea.getWidth() >= stage.getWidth() && parentArea.getHeight() >= stage.getHeight()) {
                for(final Screen s : screens) {
                    if(s.getBounds().contains(parentArea)) {
                        // Parent fits this window and lies fully on one screen
                        return parentArea;
                    }
                }
            }
            // Otherwise, when the parent overlaps exactly one screen, that screen's bounds are
            // used.
            if(screens.size() == 1) {
                return screens.get(0).getBounds();
            }
            return parentArea;
        } else {
            // With no visible parent, the stage centers on the primary screen.
            return Screen.getPrimary().getBounds();
        }
    }

    @Override
    public Optional<ButtonType> showAlert(Alert alert) {
        // The alert is owned by this stage only while the stage is showing.
        if(stage.isShowing()) {
            alert.initOwner(stage);
        }
        setDarkenedSelf(true);
        AtomicBoolean reopened = new AtomicBoolean(false);
        // If this window becomes visible while the alert is open, the alert is hidden and the loop
        // shows it again. The button from the last showing is returned.
        ChangeListener<Boolean> visibleListener = (javafx.beans.value.ObservableValue<? extends Boolean> ov, Boolean oldV, Boolean newV) -> {
            if(newV) {
                reopened.set(true);
                alert.hide();
            }
        };

        try {
            visible.addListener(visibleListener);
            Optional<ButtonType> buttonPressed;
            do {
                buttonPressed = alert.showAndWait();
            } while(reopened.getAndSet(false));
            return buttonPressed;
        } finally {
            visible.removeListener(visibleListener);
            setDarkenedSelf(false);
        }
    }

    @Override
    public Optional<File> showOpenDirectoryDialog(DirectoryChooser chooser) {
        setDarkenedSelf(true);
        try {
            // The dialog blocks until the user chooses or cancels. A cancel gives null, which
            // becomes an empty Optional.
            File selectedDirectory = chooser.showDialog(stage);
            return selectedDirectory == null ? Optional.empty() : Optional.of(selectedDirectory);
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
            // A cancel gives null and maps to empty; otherwise the chooser's list is returned.
            List<File> files = chooser.showOpenMultipleDialog(stage);
            return files == null ? Optional.empty() : Optional.of(files);
        } finally {
            setDarkenedSelf(false);
        }
    }

    @Override
    public Optional<File> showSaveDirectoryDialog(DirectoryChooser chooser) {
        setDarkenedSelf(true);
        try {
            File selectedDirectory = chooser.showDialog(stage);
            return selectedDirectory == null ? Optional.empty() : Optional.of(selectedDirectory);
        } finally {
            setDarkenedSelf(false);
        }
    }

    @Override
    public Optional<File> showSaveFileDialog(FileChooser chooser) {
        setDarkenedSelf(true);
        try {
            // The window stays darkened only while the save dialog is open.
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
     * Returns null when the node has no scene or the scene has no window registered under the key.
     */
    public static WindowContext getWindowParentForNode(Node node) {
        final Scene scene = node.getScene();
        if(scene != null) {
            return (WindowContext)scene.getProperties().get("cli.prop.parent.window");
        } else {
            return null;
        }
    }

    @Override
    public void disposeWhenClosed() {
        // Each call adds another listener, so dispose runs on every hide after that.
        visible.addListener((observable, oldValue, newValue) -> {
            if(!newValue) {
                dispose();
            }
        });
    }

    @Override
    public void setMaximized() {
        stage.setMaximized(true);
    }

    @Override
    public void registerSceneAsChild(Scene scene) {
        // Lets nodes of a scene in another stage resolve this window through
        // getWindowParentForNode.
        scene.getProperties().put("cli.prop.parent.window", this);
    }

    @Override
    public Scene getScene() {
        // Null until setRootNode's task has created the scene.
        return scene;
    }

    @Override
    public ReadOnlyObjectProperty<Scene> sceneProperty() {
        return stage.sceneProperty();
    }

    @Override
    public boolean focusOnKeyboardShortcutEnablingNode() {
        // True only when the window is not darkened, shortcuts are not blocked, and the focused
        // node does not disable shortcuts.
        return !grayedOut().get() && !this.keyboardShortcutsBlocked && !ShortcutKeyUtility.keyboardShortcutsDisabledBy(getScene().getFocusOwner());
    }

}
