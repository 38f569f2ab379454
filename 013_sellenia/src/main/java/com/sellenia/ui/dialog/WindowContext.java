package com.sellenia.ui.dialog;

import com.sellenia.commons.os.OS;

import java.awt.Component;
import java.awt.Point;
import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.embed.swing.SwingNode;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Window;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A window that can display and lay out Swing/JavaFX nodes.
 */
public interface WindowContext {

    /**
     * Allowances for window decorations, picked by getDefaultWindowHeightInsets and
     * getDefaultWindowWidthInsets. Every non-Windows OS uses the MAC values.
     */
    static final double WINDOW_HEIGHT_INSETS_WIN = 32;
    static final double WINDOW_HEIGHT_INSETS_MAC = 20;
    static final double WINDOW_WIDTH_INSETS_WIN = 6;
    static final double WINDOW_WIDTH_INSETS_MAC = 6;

    /**
     * Creates a new context window.
     * 
     * @param title
     *            text represented in the window's title, or empty
     * @param resizable
     *            {@code true} to make the window resizable
     * @param closable
     *            {@code true} to make the window closable
     * @return the newly created window
     */
    WindowContext createWindow(Optional<String> title, boolean resizable, boolean closable);

    /**
     * Creates a new separate context window.
     * 
     * @param title
     *            text represented in the window's title, or empty
     * @param resizable
     *            {@code true} to make the window resizable
     * @param closable
     *            {@code true} to make the window closable
     * @return the newly created window
     */
    WindowContext createSeparateWindow(Optional<String> title, boolean resizable, boolean closable);

    /**
     * Sets the Swing component for this window. If set, this should be used instead of the root node.
     */
    void setComponent(JComponent component);

    /**
     * Sets the root node for the window.
     * 
     * @param rootNode root node
     * @param resizable if the window's dimensions can be changed
     * @param styleClasses CSS classes like 'important-dialog', etc.
     */
    void setRootNode(Parent rootNode, boolean resizable, String... styleClasses);

    /**
     * @return scene
     */
    Scene getScene();

    /**
     * @return scene property
     */
    ReadOnlyObjectProperty<Scene> sceneProperty();

    /**
     * @return width property
     */
    ReadOnlyDoubleProperty widthProperty();

    /**
     * @param width
     *            window width
     */
    void setWidth(double width);

    /**
     * @return window width from JavaFX
     */
    double getWidth();

    /**
     * @return height property
     */
    ReadOnlyDoubleProperty heightProperty();

    /**
     * @param height
     *            window height
     */
    void setHeight(double height);

    /**
     * @return window height from JavaFX
     */
    double getHeight();

    /**
     * @param x
     *            window x position
     */
    void setX(double x);

    /**
     * @return x position from JavaFX
     */
    double getX();

    /**
     * @param y
     *            window y position
     */
    void setY(double y);

    /**
     * @return y position from JavaFX
     */
    double getY();

    /**
     * Resize the dialog so that all components have their default size.
     */
    void pack();

    /**
     * Displays this window. Does nothing if the window already is visible.
     */
    void show(Optional<Runnable> onVisibilityChanged);

    /**
     * Hides this window if it currently is visible. Does nothing if the window is not visible.
     */
    void hide();

    void toFront();

    void setResizable(boolean resizable);

    void setTitle(String text);

    void setAlwaysOnTop(boolean alwaysOnTop);

    /**
     * Returns an observable that holds a value that tells if this context window it self is currently visible
     * i.e. shown on the computer screen, but not a parent window.
     */
    ReadOnlyBooleanProperty visible();
    
    /**
     * Returns an observable that holds a value that tells if this context window has focus.
     */
    ReadOnlyBooleanProperty focused();

    /**
     * Adds a listener to be notified on each attempt to close this document. The listener shall return
     * <tt>true</tt> if the attempt is allowed (document can close) or <tt>false</tt> if the attempt is
     * vetoed. <br>
     * The listener should not be called if the document is shutting down. In that case, the
     * {@link #removeVetoableCloseListener(BooleanSupplier)} should have been called to clean up the listener.
     */
    void addVetoableCloseListener(BooleanSupplier listener);

    /**
     * Removes a listener previously added by
     * {@link #addVetoableCloseListener(BooleanSupplier)}.
     */
    void removeVetoableCloseListener(BooleanSupplier listener);

    void dispose();

    /**
     * Register the default actions for Escape and Enter keys.
     */
    void registerDefaultActions(Optional<Runnable> cancelAction, Optional<Runnable> okAction);

    /**
     * Limits the dialog size to that of the current screen.
     */
    void limitToScreenSize();

    /**
     * Sets a dialog location relative to a parent/owner window.
     */
    void setLocationRelativeToParent();

    /**
     * Shows the alert. Ensures that the operation is run from the FX thread (allowed to be called from the Awt
     * thread).
     */
    Optional<ButtonType> showAlert(Alert alert);

    /**
     * Shows the open directory chooser dialog. Ensures that the operation is run from the FX thread (allowed to
     * be called from the Awt thread). The dialog is placed on the dialog.
     */
    Optional<File> showOpenDirectoryDialog(DirectoryChooser directoryChooser);

    /**
     * Shows the open file chooser dialog. Ensures that the operation is run from the FX thread (allowed to be
     * called from the Awt thread). The dialog is placed on the dialog.
     */
    Optional<File> showOpenFileDialog(FileChooser fileChooser);

    /**
     * Shows the open multiple file chooser dialog. Ensures that the operation is run from the FX thread
     * (allowed to be called from the Awt thread). The dialog is placed on the dialog.
     */
    Optional<List<File>> showOpenMultipleFileDialog(FileChooser fileChooser);

    /**
     * Shows the save directory chooser dialog. Ensures that the operation is run from the FX thread (allowed to
     * be called from the Awt thread). The dialog is placed on the dialog.
     */
    Optional<File> showSaveDirectoryDialog(DirectoryChooser directoryChooser);

    /**
     * Shows the save file chooser dialog. Ensures that the operation is run from the FX thread (allowed to be
     * called from the Awt thread). The dialog is placed on the dialog.
     */
    Optional<File> showSaveFileDialog(FileChooser fileChooser);

    /**
     * Show a popup on the screen. Can be invoked from an awt thread.
     */
    void showPopup(LightweightPopup popup, boolean autoHide);

    /**
     * @return a list of icons that this window contains.
     */
    ObservableList<Image> getIcons();

    /**
     * Disposes this window when it is closed.
     */
    void disposeWhenClosed();

    void setMaximized();

    /**
     * A dialog can create JavaFX nodes to be shown as gray-out as a parent dialog and hence those dialogs need
     * to be registered when they edit anything graphical in the dialog.
     */
    void registerComponentAsChild(SwingNode swingNode, JComponent component);

    /**
     * A dialog can create JavaFX nodes to be shown as gray-out as a parent dialog and hence those dialogs need
     * to be registered when they edit anything graphical in the dialog. The method makes it possible to add
     * JavaFX children.
     */
    void registerSceneAsChild(Scene scene);

    /**
     * If another dialog has registered itself as a gray-out child (it's presented as a modal dialog), a
     * WindowContext shall gray-out itself i.e there is no way to interact it.
     *
     * @return a value indicating whether the WindowContext is grayed out.
     */
    ReadOnlyBooleanProperty grayedOut();

    /**
     * Accept pointer on the node upon which shortcuts are enabled. Does not necessarily have interactive
     * objects i.e might be just the container
     */
    boolean focusOnKeyboardShortcutEnablingNode();

    /**
     * Block or enable access to the dialog when it comes to keyboard shortcuts.
     */
    void setKeyboardShortcutsBlocked(boolean blocked);

    /**
     * Finds the dialog window when possible.
     */
    static WindowContext getWindowParentForComponent(Component component) {
        // Walks up the Swing parent chain. The first JComponent holding a WindowContext under
        // PARENT_WINDOW_PROPERTY wins; returns null for a null component or when none is found.
        Component parent = component;
        while (parent != null) {
            if (parent instanceof JComponent) {
                JComponent jComponent = (JComponent) parent;
                WindowContext windowContext = (WindowContext) jComponent.getClientProperty(PARENT_WINDOW_PROPERTY);
                if (windowContext != null) {
                    return windowContext;
                }
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Converts in two steps: from the component into the content of its enclosing SwingNode, then
     * from that SwingNode into scene coordinates. The component must sit below a JComponent that
     * carries PARENT_SWING_NODE_PROPERTY.
     */
    public static Point2D convertComponentPointToScene(JComponent component, int x, int y) {
        SwingNode swingNode = WindowContext.getSwingNodeParentForComponent(component);
        JComponent root = swingNode.getContent();
        Point point = SwingUtilities.convertPoint(component, x, y, root);
        return swingNode.localToScene(point.getX(), point.getY());
    }

    /**
     * Same upward walk as getWindowParentForComponent, but looks for a SwingNode under
     * PARENT_SWING_NODE_PROPERTY. Returns null when none is found.
     */
    public static SwingNode getSwingNodeParentForComponent(Component component) {
        Component parent = component;
        while (parent != null) {
            if (parent instanceof JComponent) {
                JComponent jComponent = (JComponent) parent;
                SwingNode swingNode = (SwingNode) jComponent.getClientProperty(PARENT_SWING_NODE_PROPERTY);
                if (swingNode != null) {
                    return swingNode;
                }
            }
            parent = parent.getParent();
        }
        return null;
    }

    public static Point2D convertComponentPointToWindow(Node node, double x, double y) {
        Scene scene = node.getScene();
        // localToScreen returns screen coordinates despite the variable name. The node must be in
        // a scene that is in a window.
        Point2D sceneCoordinates = node.localToScreen(x, y);
        Window window = scene.getWindow();
        // Subtracting the window position and the scene offset within the window gives coordinates
        // relative to the scene origin. For example, screen x 500, window x 300 and scene x 8 give
        // 192.
        return new Point2D(sceneCoordinates.getX() - window.getX() - scene.getX(),
                sceneCoordinates.getY() - window.getY() - scene.getY());
    }

    /**
     * Returns the window stored under {@link #PARENT_WINDOW_PROPERTY} in the node's scene, or null if the node
     * has no scene.
     */
    public static WindowContext getWindowParentForNode(Node node) {
        Scene scene = node.getScene();
        if (scene != null) {
            // Reads the same key from the scene's own properties map, not from Swing client
            // properties.
            return (WindowContext) scene.getProperties().get(PARENT_WINDOW_PROPERTY);
        } else {
            return null;
        }

    }

    public static WindowContext getWindowParent(Window window) {
        // Returns null when the window has no entry under PARENT_WINDOW_PROPERTY.
        return (WindowContext) window.getProperties().get(PARENT_WINDOW_PROPERTY);
    }

    /**
     * These keys are shared: they are read from Swing client properties and from JavaFX scene and
     * window property maps.
     */
    public static final String PARENT_WINDOW_PROPERTY = "cli.prop.parent.window";
    public static final String PARENT_SWING_NODE_PROPERTY = "cli.prop.parent.swing_node";

    /**
     * Windows uses the WIN constants; every other OS falls back to the MAC ones.
     */
    static double getDefaultWindowHeightInsets() {
        if (OS.isWindows()) {
            return WINDOW_HEIGHT_INSETS_WIN;
        }
        return WINDOW_HEIGHT_INSETS_MAC;
    }

    static double getDefaultWindowWidthInsets() {
        if (OS.isWindows()) {
            return WINDOW_WIDTH_INSETS_WIN;
        }
        return WINDOW_WIDTH_INSETS_MAC;
    }

    /**
     * The dialog might have been moved outside screens and hence moves it in.
     */
    void ensureDialogWithinScreen();
    
    ObservableMap<Object, Object> getProperties();

}
