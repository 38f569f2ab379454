/*
 * Builds menu items from actions and reads back the checked state of check-style items. On Windows
 * and Linux a check item is a StayOpenCustomMenuItem and elsewhere a ControlsFX CheckMenuItem, so
 * callers should read its state through getActionCheckMenuItemSelectedProperty, which handles both
 * kinds.
 */
package com.sellenia.sitesurvey.ui.menu;

import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.ui.view.StayOpenCustomMenuItem;

import javafx.beans.property.BooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuItem;

import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;

public class MenuActionUtil {
    public static MenuItem createActionMenuItem(String text, EventHandler<ActionEvent> action) {
        MenuItem menuItem = new MenuItem(text);
        menuItem.setOnAction(action);
        return menuItem;
    }
    
    public static MenuItem createActionMenuItem(Action action) {
        // Only the action's text at this moment is copied into the item; the action itself serves
        // as the click handler.
        MenuItem menuItem = new MenuItem(action.getText());
        menuItem.setOnAction(action);
        return menuItem;
    }
    
    public static MenuItem createActionCheckMenuItem(Action action) {
        MenuItem menuItem;
        
        // The operating system is checked on every call; other systems get a CheckMenuItem built
        // by ActionUtils from the action.
        if (OS.isWindows() || OS.isLinux()) {
            menuItem = new StayOpenCustomMenuItem(action);
        } else {
            menuItem = ActionUtils.createCheckMenuItem(action);
        }
        return menuItem;
    }
    
    public static BooleanProperty getActionCheckMenuItemSelectedProperty(MenuItem menuItem) {
        if (menuItem instanceof StayOpenCustomMenuItem) {
            StayOpenCustomMenuItem stayOpenCustomMenuItem = (StayOpenCustomMenuItem) menuItem;
            return stayOpenCustomMenuItem.selectedProperty();
        } else if (menuItem instanceof CheckMenuItem) {
            CheckMenuItem checkMenuItem = (CheckMenuItem) menuItem;
            return checkMenuItem.selectedProperty();
        }
        // Any other MenuItem type, including a plain item from createActionMenuItem, yields null,
        // so callers must check before binding.
        return null;
    }
}
