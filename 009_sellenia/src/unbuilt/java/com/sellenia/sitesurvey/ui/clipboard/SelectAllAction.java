/*
 * Select-all command that is enabled only while a map is selected, rechecking whenever the map
 * selection changes. When run and mainWindow's focusOnKeyboardShortcutEnablingNode check passes,
 * it rectangle-selects handles across the whole active map. It then passes the radios of all
 * selected access point handles to the AccessPointEditor.
 */
package com.sellenia.sitesurvey.ui.clipboard;

import static com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName.SELECT_ALL;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointHandle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class SelectAllAction extends BaseAction {

    private final HandleSystem handleSystem;
    private final ActiveMapSelection activeMapSelection;
    private final AccessPointEditor accessPointService;
    private final WindowContext mainWindow;

    public SelectAllAction(HandleSystem handleSystem,
                           ActiveMapSelection activeMapSelection,
                           AccessPointEditor accessPointService,
                           WindowContext mainWindow) {
        super(Messages.getString("SelectAllAction.Name"));
        setLongText(Messages.getString("SelectAllAction.LongDescription"));
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(SELECT_ALL));
        this.handleSystem = handleSystem;
        this.activeMapSelection = activeMapSelection;
        this.accessPointService = accessPointService;
        this.mainWindow = mainWindow;
        // Initial state is set directly; later changes go through update.
        setDisabled(!activeMapSelection.hasMapSelected());

        activeMapSelection.addSelectionUpdateListener(() -> update());
    }


    private void update() {
        // Selection updates are applied on the JavaFX thread, so the enabled state may briefly lag
        // the selection.
        JavaFXUtil.runLaterInJfxThread(() -> setDisabled(!activeMapSelection.hasMapSelected()));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (event) -> {
            // Does nothing at all when the focus check returns false.
            if (mainWindow.focusOnKeyboardShortcutEnablingNode()) {

                Map activeMap = activeMapSelection.getSelectedObject();
                // The rectangle spans from the map origin to its width and height. For example, an
                // 800 by 600 map gives corners (0, 0) and (800, 600), covering the whole map area.
                handleSystem.selectByRectangle(Point.create(0, 0),
                    Point.create(activeMap.getWidth(), activeMap.getHeight()));
                // Radios are gathered into a set, so each distinct radio is passed once. Only
                // handles that are AccessPointHandles contribute.
                accessPointService.addRadios(handleSystem.selectedHandles()
                    .filter(AccessPointHandle.class::isInstance)
                    .map(AccessPointHandle.class::cast)
                    .map(AccessPointHandle::getAccessPoint)
                    .flatMap(AccessPoint::radios)
                    .collect(Collectors.toSet()));
            }
        };
    }

}
