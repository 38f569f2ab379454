/*
 * Contract between a map tool and the tool system. It covers identity and presentation (name,
 * icon, HTML description, cursor, optional options node, side buttons, disabled flag) and the
 * activation lifecycle, with listeners for active-state changes. It also covers mouse and key
 * callbacks and the factory for the tool's selection button.
 */
package com.sellenia.ui.tool;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.ui.event.MouseEvent;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;

public interface Tool {

    public String getName();

    public ImageView getJavaFXIcon();

    public String getHTMLDescription();

    public Cursor getCursor();

    public ObservableValue<Cursor> getCursorObservable();

    public Optional<Node> getOptionsNode();

    public boolean isActive();

    public void activate();

    /**
     * Plugin should dispose listeners, prepare for being deselected
     */
    public void deactivate();

    public void mousePressed(MouseEvent event);

    public void mouseReleased(MouseEvent event);

    public void mouseClicked(MouseEvent event);

    public void mouseClickedOutsideToolContext(MouseEvent event);

    public void mouseMoved(MouseEvent event);

    public void mouseDragged(MouseEvent event);

    public void mouseEntered(MouseEvent event);

    public void mouseExited(MouseEvent event);

    public void keyTyped(KeyEvent event);

    public void keyPressed(KeyEvent event);

    public void keyReleased(KeyEvent event);

    public SelectToolController createSelectToolController(ToolContext toolContext);

    /**
     * Returns the buttons shown in the tool toolbar.
     * @apiNote Return value should not be modifiable.  */
    public List<Button> getSideButtons();

    public void addActivityStateListener(UpdateListener activityListener);

    public void removeActivityStateListener(UpdateListener activityListener);

    /**
     * The answer is delivered through the consumer rather than returned, so an implementation can
     * reply after the call ends; true permits deactivation.
     */
    public void allowsDeactivating(Consumer<Boolean> returnValueConsumer);

    /**
     * Read-only view of the flag; SelectToolController binds its button's disabled state to it.
     */
    public ReadOnlyBooleanProperty disabledProperty();
}
