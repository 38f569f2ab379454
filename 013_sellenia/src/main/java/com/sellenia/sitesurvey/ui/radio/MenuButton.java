/*
 * Button that shows a small drop-down arrow while its observable list of menu items is non-empty
 * and removes it when the list empties. It keeps that list and, once setPopup has been called, a
 * popup window that hidePopup closes.
 */
package com.sellenia.sitesurvey.ui.radio;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.shape.SVGPath;
import javafx.stage.Window;

/**
 * Every instance is given the same ID, so an ID lookup or ID-based style matches all such buttons.
 */
public class MenuButton extends Button {

    public static final String ID = "bandwidth-selection-button";

    private final ObservableList<MenuItem> menuItems;

    /**
     * Stays null until setPopup is called, so hidePopup does nothing before then.
     */
    private Window popup;

    public MenuButton(String title, ObservableList<MenuItem> menuItems) {
        super(title);
        Node node = createArrow();
        setGraphic(node);
        // Hide the arrow while there are no items to show
        menuItems.addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {
                if (menuItems.isEmpty()) {
                    setGraphic(null);
                } else {
                    setGraphic(node);
                }
            }
        });
        this.menuItems = menuItems;
        setId(ID);
    }

    private static Node createArrow() {
        SVGPath arrow = new SVGPath();
        // Three points joined into a filled triangle 7 units wide and 4 tall, pointing downwards.
        arrow.setContent("M 0 0 h 7 l -3.5 4 z");
        return arrow;
    }

    public void hidePopup() {
        if (popup != null) {
            popup.hide();
        }
    }

    public void setPopup(Window popup) {
        this.popup = popup;
    }

    /**
     * Returns the list given to the constructor, so changes made through it also drive the arrow
     * listener.
     */
    public List<MenuItem> getMenuItems() {
        return menuItems;
    }
}
