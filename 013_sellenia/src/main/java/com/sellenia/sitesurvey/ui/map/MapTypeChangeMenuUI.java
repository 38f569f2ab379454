/*
 * Builds a JavaFX menu of check items, one per MapType, that shows and changes the type of the
 * currently selected map. The actions are created once from MapType.values() and reused. resetMenu
 * throws away the old items and builds new ones whenever the active selection changes or the
 * repository reports a map update, checking the item whose type matches the selected map. A second
 * selection listener disables the whole menu while no map is selected.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.MapType;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;

import org.controlsfx.control.action.ActionUtils;

public class MapTypeChangeMenuUI {

    final ActiveMapSelection activeMapSelection;
    final Menu menu;

    private final MapRepository mapRepository;
    private final CommandHistory commandExecutor;

    private List<MapTypeChangeAction> mapTypeActions;

    /**
     * The order of steps matters: the menu and mapTypeActions must exist before resetMenu runs,
     * because resetMenu reads both. The first resetMenu call and the first setDisable give the
     * correct state before any event arrives.
     */
    public MapTypeChangeMenuUI(ActiveMapSelection activeMapSelection, MapRepository mapRepository, CommandHistory commandExecutor) {
        this.activeMapSelection = activeMapSelection;
        this.mapRepository = mapRepository;
        this.commandExecutor = commandExecutor;
        menu = new Menu(Messages.getString("MapTypeChangeMenuUI.menuTitle"));
        this.mapTypeActions = createMapTypeActions();
        resetMenu();
        updateMenuWhenActiveMapChanges(activeMapSelection);
        updateMenuWhenMapRepositoryChanges();
        enableDisableMenuBasedOnIfMapIsSelected();

    }

    /**
     * Creates one action per MapType constant, in declaration order. Each action gets the shared
     * selection and command history, so the same action objects back every rebuilt set of menu
     * items.
     */
    private ArrayList<MapTypeChangeAction> createMapTypeActions() {
        ArrayList<MapTypeChangeAction> mapTypeActions = new ArrayList<>();
                for (MapType mapType : MapType.values()) {
                mapTypeActions.add(new MapTypeChangeAction(mapType, activeMapSelection, commandExecutor));
            }
                    return mapTypeActions;
    }

    private void updateMenuWhenMapRepositoryChanges() {
        mapRepository.addListener(new RepositoryListener<Map>() {
            @Override
            public void elementAdded(Map element) {

            }

            @Override
            public void elementsAdded(List<Map> elements) {

            }

            @Override
            public void elementRemoved(Map element) {

            }

            @Override
            public void elementsRemoved(List<Map> elements) {

            }

            // Only the two update callbacks rebuild the menu, so a changed property on a map, such
            // as its type, re-evaluates which item is checked. The add and remove callbacks leave
            // the menu as it is.
            @Override
            public void elementUpdated(Map element, String propertyName) {
                resetMenu();
            }

            @Override
            public void elementsUpdated(List<Map> elements, String propertyName) {
                resetMenu();
            }
        });
    }

    private void updateMenuWhenActiveMapChanges(ActiveMapSelection activeMapSelection) {
        activeMapSelection.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                resetMenu();
            }
        });
    }

    void resetMenu() {
        // unconfigureMenuItem detaches each old item from its action before the list is cleared,
        // so the reused actions do not stay bound to discarded items.
        menu.getItems().forEach(ActionUtils::unconfigureMenuItem);
        menu.getItems().clear();
        Map selectedMap = activeMapSelection.getSelectedObject();
        // When there is no map (null or NullMap.INSTANCE), the menu is left empty.
        if (selectedMap == null || selectedMap.equals(NullMap.INSTANCE)) {
            return;
        }
        for (MapTypeChangeAction mapTypeAction : this.mapTypeActions) {
            final CheckMenuItem menuItem = ActionUtils.createCheckMenuItem(mapTypeAction);
            // Checks only the item whose type equals the selected map's type. For example, an
            // OUTDOOR map leaves only the OUTDOOR item ticked.
            menuItem.selectedProperty().set(selectedMap.getType() == mapTypeAction.getMapType());
            menu.getItems().add(menuItem);
        }
    }

    private void enableDisableMenuBasedOnIfMapIsSelected() {
        activeMapSelection.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                menu.setDisable(!activeMapSelection.hasMapSelected());
            }
        });
        // Evaluated once here so the menu starts disabled when nothing is selected; the listener
        // above keeps it in step after that.
        menu.setDisable(!activeMapSelection.hasMapSelected());
    }


}
