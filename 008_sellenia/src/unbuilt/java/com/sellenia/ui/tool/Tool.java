/*
 * Contract for an editing tool: its presentation (name, icon, HTML description, cursor, options
 * component), an active state switched by activate and deactivate, key and mouse handlers, and
 * factories for its select action and an optional side-button action.
 */
package com.sellenia.ui.tool;

import com.sellenia.ui.event.MouseEvent;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyListener;

import javax.swing.Action;
import javax.swing.Icon;

public interface Tool extends KeyListener {

    String getName();

    Icon getIcon();

    String getHTMLDescription();

    Cursor getCursor();

    Component getOptionsComponent();

    boolean isActive();

    void activate();

    void deactivate();

    void mousePressed(MouseEvent mouseEvent);

    void mouseReleased(MouseEvent mouseEvent);

    void mouseClicked(MouseEvent mouseEvent);

    void mouseMoved(MouseEvent mouseEvent);

    void mouseDragged(MouseEvent mouseEvent);

    SelectToolAction createSelectAction(ToolContext toolContext);

    Action getSideButtonAction();

    /**
     * Tells callers whether getOptionsComponent returns something worth showing.
     */
    boolean hasOptionsComponent();
}
