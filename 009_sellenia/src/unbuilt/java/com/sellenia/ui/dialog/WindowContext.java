/*
 * Declares a window abstraction covering creation, sizing, showing, file and alert dialogs, popups
 * and property maps, plus static helpers. The helpers convert a node's local point into
 * window-content coordinates, recover the WindowContext stored in a scene's or window's property
 * map under PARENT_WINDOW_PROPERTY, and choose default window insets per operating system. Both
 * lookups return whatever is stored under that key cast to WindowContext, and the node lookup
 * returns null when no scene is attached.
 */
package com.sellenia.ui.dialog;

import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.ui.SiteSurveyUI;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Window;

public interface WindowContext {

    public static Point2D convertComponentPointToWindow(javafx.scene.Node component,
            double x,
            double y) {
        // The node must be in a scene that belongs to a window. The screen point minus the window
        // position minus the scene's offset inside the window gives content coordinates: screen
        // (500, 400), window at (100, 50) and scene at (8, 30) give (392, 320).
        Scene scene = component.getScene();
        Point2D screenPoint = component.localToScreen(x, y);
        Window window = scene.getWindow();
        return new Point2D(screenPoint.getX() - window.getX() - scene.getX(),
                screenPoint.getY() - window.getY() - scene.getY());
    }

    /**
     * Inset sizes picked by the two default-inset helpers below; only the height values differ
     * between the two groups.
     */
    public static final double WINDOW_HEIGHT_INSETS_WIN = 32.0;
    public static final double WINDOW_HEIGHT_INSETS_MAC = 20.0;
    public static final double WINDOW_WIDTH_INSETS_WIN = 6.0;
    public static final double WINDOW_WIDTH_INSETS_MAC = 6.0;

    /**
     * Key in scene and window property maps under which a WindowContext is stored; the static
     * lookups read and cast it.
     */
    static final String PARENT_WINDOW_PROPERTY = "cli.prop.parent.window";
    static final String PARENT_SWING_NODE_PROPERTY = "cli.prop.parent.swing_node";

    WindowContext createWindow(Optional<String> iconPath,
            boolean isPersistentLocation, boolean isMainWindow);

    WindowContext createSeparateWindow(Optional<String> iconPath,
            boolean isPersistentLocation, boolean isMainWindow);

    void setRootNode(Parent root,
            boolean fitToScreen,
            String... styleClasses);

    public Scene getScene();

    ReadOnlyObjectProperty<Scene> sceneProperty();

    ReadOnlyDoubleProperty widthProperty();

    void setWidth(double width);

    double getWidth();

    ReadOnlyDoubleProperty heightProperty();

    void setHeight(double height);

    double getHeight();

    void setX(double x);

    double getX();

    void setY(double y);

    double getY();

    void pack();

    void show(Optional<Runnable> onVisible);

    void showAndWait(Optional<Runnable> onVisible);

    void hide();

    void toFront();

    void setResizable(boolean resizable);

    void setTitle(String title);

    void setAlwaysOnTop(boolean alwaysOnTop);

    ReadOnlyBooleanProperty visible();

    ReadOnlyBooleanProperty focused();

    void addVetoableCloseListener(BooleanSupplier listener);

    void removeVetoableCloseListener(BooleanSupplier listener);

    void dispose();

    void registerDefaultActions(Optional<Runnable> onEnter, Optional<Runnable> onEscape);

    void limitToScreenSize();

    Rectangle2D getCurrentScreenBounds();

    void setLocationRelativeToParent();

    Optional<ButtonType> showAlert(Alert alert);

    Optional<File> showOpenDirectoryDialog(DirectoryChooser directoryChooser);

    Optional<File> showOpenFileDialog(FileChooser fileChooser);

    Optional<List<File>> showOpenMultipleFileDialog(FileChooser fileChooser);

    Optional<File> showSaveDirectoryDialog(DirectoryChooser directoryChooser);

    Optional<File> showSaveFileDialog(FileChooser fileChooser);

    void showPopup(LightweightPopup lightweightPopup, boolean closeWhenFocusLost);

    ObservableList<Image> getIcons();

    void disposeWhenClosed();

    void setMaximized();

    void registerSceneAsChild(Scene scene);

    ReadOnlyBooleanProperty grayedOut();

    static WindowContext getWindowParentForNode(Node node) {
        // A null node falls back to the application root node from SiteSurveyUI, so callers
        // without a node get the context stored on the root's scene.
        if (node == null) {
            node = SiteSurveyUI.getRootNode();
        }
        Scene scene = node.getScene();
        if (scene != null) {
            return (WindowContext) scene
                    .getProperties()
                    .get(PARENT_WINDOW_PROPERTY);
        }
        return null;
    }

    static WindowContext getWindowParent(Window node) {
        // Unlike the node lookup, no null check is made here: the window must be non-null, and the
        // result is null when nothing is stored under the key.
        return (WindowContext) node.getProperties().get(PARENT_WINDOW_PROPERTY);
    }

    ObservableMap<Object, Object> getProperties();

    static double getDefaultWindowHeightInsets() {
        // Windows and Linux share the taller inset; every other system, including macOS, gets 20.
        if (OS.isWindows() || OS.isLinux()) {
            return WINDOW_HEIGHT_INSETS_WIN;
        }
        return WINDOW_HEIGHT_INSETS_MAC;
    }

    static double getDefaultWindowWidthInsets() {
        // Both constants are 6.0, so the result is the same on every system.
        if (OS.isWindows()) {
            return WINDOW_WIDTH_INSETS_WIN;
        }
        return WINDOW_WIDTH_INSETS_MAC;
    }

    boolean focusOnKeyboardShortcutEnablingNode();

    void setKeyboardShortcutsBlocked(boolean b);

    void setFullscreen(boolean b);
}
