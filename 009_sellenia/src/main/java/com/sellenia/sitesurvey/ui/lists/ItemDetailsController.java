/*
 * Keeps, for each enum constant, a set of named boolean toggles for showing details, each paired
 * with a check menu item. addShowDetailsProperty stores a toggle and builds a menu item whose
 * check mark follows it. Every later change to the toggle fires the shared update notification.
 * getPropertyByName registers a toggle with default true on first lookup, so callers need not
 * register names first. addShowDetailsActions copies only the menu items created so far into the
 * given menu list.
 */
package com.sellenia.sitesurvey.ui.lists;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.ui.menu.MenuActionUtil;
import com.sellenia.ui.util.BaseAction;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuItem;

import org.controlsfx.control.action.ActionUtils;

public enum ItemDetailsController {

    ACCESS_POINTS,
    SURVEYS,
    AREAS,
    NOTES;

    private final Map<String, BooleanProperty> showDetailsPropertiesByName = new LinkedHashMap<>();
    /**
     * The linked set keeps menu items in registration order, which is the order
     * addShowDetailsActions adds them.
     */
    private final Set<MenuItem> showPropertyMenuItems = new LinkedHashSet<>();
    private final UpdateSupport detailsUpdatedSupport = new UpdateSupport();

    // registers a named show-details property together with a check menu item toggling it
    public BooleanProperty addShowDetailsProperty(String name, boolean def) {
        BooleanProperty property = new SimpleBooleanProperty(def);
        showDetailsPropertiesByName.put(name, property);
        showPropertyMenuItems.add(createActionMenuItem(name, property));
        // Listeners added through addDetailsUpdatedListener hear about every value change, whether
        // it comes from the menu or from code.
        property.addListener((obs, o, newValue) -> detailsUpdatedSupport.stateUpdated());
        return property;
    }

    public BooleanProperty getPropertyByName(String name) {
        BooleanProperty property = showDetailsPropertiesByName.get(name);
        // An unknown name is registered on the spot with default true, which also creates its menu
        // item and change listener.
        return property != null ? property : addShowDetailsProperty(name, true);
    }

    public void addDetailsUpdatedListener(UpdateListener listener) {
        detailsUpdatedSupport.addUpdateListener(listener);
    }

    public void addShowDetailsActions(ObservableList<MenuItem> actions) {
        actions.addAll(showPropertyMenuItems);
    }

    private MenuItem createActionMenuItem(String name, BooleanProperty property) {
        final CheckMenuItem retVal = ActionUtils.createCheckMenuItem(new ShowPropertyAction(name, property));
        final BooleanProperty selectedProperty = MenuActionUtil.getActionCheckMenuItemSelectedProperty(retVal);
        assert selectedProperty != null;
        // The check mark is synced once now and then follows the property through the listener
        // below.
        selectedProperty.set(property.get());
        property.addListener((obs, o, newValue) -> selectedProperty.set(newValue));
        return retVal;
    }

    static class ShowPropertyAction extends BaseAction {

        private final BooleanProperty showProperty;

        public ShowPropertyAction(String name, BooleanProperty showProperty) {
            super(name);
            this.showProperty = showProperty;
        }

        @Override
        public Consumer<ActionEvent> eventHandler() {
            // The property is flipped rather than read from the menu item, and the listener from
            // createActionMenuItem then updates the check mark.
            return event -> showProperty.set(!showProperty.get());
        }
    }
}
