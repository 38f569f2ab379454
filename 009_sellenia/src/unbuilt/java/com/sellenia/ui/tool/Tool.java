package com.sellenia.ui.tool;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.ui.event.MouseEvent;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * A map tool that receives mouse and key events from ToolContext, exposes its cursor and options,
 * and can delay or refuse its own deactivation.
 */
public interface Tool {

    String getName();
    String getUntranslatedName();
    ImageView getJavaFXIcon();
    ImageView getJavaFXIconSelected();
    String getHTMLDescription();
    
    Cursor getCursor();
    ObservableValue<Cursor> getCursorObservable();
    
    /**
     * Provide a node of options for this tool. 
     * Compact implies that the options panel is not the main view of the tool panel.
     * A comprehensive implementation would be returned by 
     * {@link Tool#getComprehensiveOptionsNode(UpdateListener)}
     */
    Optional<Node> getCompactOptionsNode(SettingsPanelController settingsPanelController);

    boolean isActive();
    void activate();
    void deactivate();

    void mousePressed(MouseEvent mouseEvent);
    void mouseReleased(MouseEvent mouseEvent);

    /**
     * Called only when the click position is accepted.
     */
    void mouseClicked(MouseEvent mouseEvent);
    
    /**
     * Called if mouse is pressed at a position the tool context does not accept.
     */
    void mouseClickedOutsideToolContext(MouseEvent mouseEvent);

    void mouseMoved(MouseEvent mouseEvent);
    void mouseDragged(MouseEvent mouseEvent);

    void mouseEntered(MouseEvent mouseEvent);
    void mouseExited(MouseEvent mouseEvent);

    /**
     * Key events reach the tool only while it is the current tool of a ToolContext.
     */
    void keyTyped(KeyEvent event);
    void keyPressed(KeyEvent event);
    /**
     * Default implementation ignores the key.
     */
    default void toolOptionKeyPressed(KeyCode keyCode) {}
    /**
     * Default implementation ignores the digit.
     */
    default void toolDigitSubOption(int subOption) {}
    void keyReleased(KeyEvent event);

    void addActivityStateListener(UpdateListener activityStateListener);
    
    /**
     * The tool answers through the consumer; a tool switch goes ahead only when it is given true,
     * and the answer may come later.
     */
    void allowsDeactivating(Consumer<Boolean> consumer);
    
    SelectToolController createSelectToolController(
            ToolContext toolContext, 
            ToolKeyboardShortcut toolKeyboardShortcut,
            String userFriendlyName);

    void setDisabled(final boolean disabled);
    
    ReadOnlyBooleanProperty disabledProperty();

    /**
     * Provide a node of options for this tool. 
     * See {@link Tool#getCompactOptionsNode(SettingsPanelController)} for a compact option.
     * Default implementation returns null;
     */
    default Node getComprehensiveOptionsNode(UpdateListener parentPanel) {
        // Callers must handle a null result.
        return null;
    }

}
