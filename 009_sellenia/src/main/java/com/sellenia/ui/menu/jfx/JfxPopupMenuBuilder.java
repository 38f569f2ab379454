package com.sellenia.ui.menu.jfx;

import com.sellenia.geometry2d.Point2D;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.MenuItem;

import org.controlsfx.control.action.Action;

/**
 * Calls are expected in this order: start, then adds and groups, then show. getParent and getPoint
 * report the values passed to start.
 */
public interface JfxPopupMenuBuilder {

    /**
     * In DefaultJfxPopupMenuBuilder this is the menu's own item list, so adding to it adds menu
     * items.
     */
    public List<MenuItem> getMenuItemList();
    /**
     * Start the building process of the PopupMenu
     */
    public void start(Node parent, double x, double y);

    /**
     * Add an action to the PopupMenu
     */
    public void add(Action a);

    /**
     * Add a MenuItem to the PopupMenu
     */
    public void add(MenuItem mi);

    /**
     * Starts a group of items, separated from the previous items by a
     * separator line
     */
    public void beginGroup();

    /**
     * Ends a group started with {@link #beginGroup()}
     */
    public void endGroup();

    /**
     * Shows PopupMenu and concludes the building process
     */
    public void show();

    /*
     * Returns the parent the popup menu is displayed over
     */
    public Node getParent();

    /*
     * Returns x,y coordinate the popup menu is displayed at
     */
    public Point2D getPoint();
}
