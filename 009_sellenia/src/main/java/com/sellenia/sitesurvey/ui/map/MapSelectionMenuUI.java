/*
 * Keeps a JavaFX menu of all maps, sorted by name, in step with the map repository and the active
 * map selection. Every repository change and every selection change calls reset, which reads the
 * maps on the AWT thread and then rebuilds the menu items on the JavaFX thread. Each map gets a
 * check item that is ticked when that map is the active one. An empty repository yields one
 * disabled placeholder item instead.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;

import org.controlsfx.control.action.ActionUtils;

public class MapSelectionMenuUI {

    private final MapRepository mapRepository;
    private final ActiveMapSelection activeMapSelection;
    private final MapByNameComparator comparator;
    
    private final Menu menu;

    public MapSelectionMenuUI(
            MapRepository mapRepository,
            ActiveMapSelection activeMapSelection,
            DisableableActionHelper disableableAction) {
        
        this.comparator = new MapByNameComparator();
        this.mapRepository = mapRepository;
        this.activeMapSelection = activeMapSelection;
        this.menu = ActionUtils.createMenu( 
                new MapSelectionMenuAction(disableableAction));
        
        // Rebuilding on each selection change is what moves the check mark to the newly selected
        // map.
        this.activeMapSelection.addSelectionUpdateListener( new UpdateListener() {
            
            @Override
            public void stateUpdated() {
                reset();
            }
        });
        
        // Any addition, removal or update, single or batch, triggers a full rebuild, so updated
        // maps are also sorted again.
        this.mapRepository.addListener(new RepositoryListener<Map>() {
            
            @Override
            public void elementAdded(Map element) {
                reset();
            }
            
            public void elementsAdded(List<Map> elements) {
                reset();
            }
            
            @Override
            public void elementRemoved(Map element) {
                reset();
            }
            
            public void elementsRemoved(List<Map> elements) {
                reset();
            }
            
            @Override
            public void elementUpdated(Map element, String arg) {
                reset();
            }
            
            @Override
            public void elementsUpdated(List<Map> elements, String arg) {
                reset();
            }
        });
        
        // First build, so the menu is filled before any event arrives.
        reset();
    }

    void reset() {
        // The repository is read on the AWT thread, but JavaFX controls must be changed on the
        // JavaFX thread, so the work makes two hops. The sorted list's iterator is captured for
        // the second step.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            List<Map> maps = CollectionUtils.listFrom(mapRepository.findAll());
            Collections.sort(maps, comparator);
            
            Iterator<Map> mapIterator = maps.iterator();
            JavaFXUtil.runLaterInJfxThread(() -> {
                // Old items are unconfigured before clearing so they drop their bindings to the
                // previous actions.
                menu.getItems().forEach(menuItem -> ActionUtils.unconfigureMenuItem(menuItem));

                menu.getItems().clear();
                
                if (mapIterator.hasNext()) {
                    Elements.of(mapIterator).forEach(map -> {
                        buildMenuItem(map);
                    });
                } else {
                    menu.getItems().add( ActionUtils.createMenuItem( 
                            new MapSelectionNoMapsAction()));
                }
            });
        });
        
    }

    private void buildMenuItem(Map map) {
        
        CheckMenuItem mapMenuItem = ActionUtils.createCheckMenuItem( 
                new MapSelectAction(activeMapSelection, map));
        
        // The check state is set only here, so it changes only on the next reset.
        mapMenuItem.selectedProperty().set( activeMapSelection.isSelected(map));

        menu.getItems().add(mapMenuItem);
    }

    
    public Menu getMenu() {
        return menu;
    }
    
}
