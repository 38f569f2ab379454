package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.support.AccessPointEditor;

import java.util.Set;

import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Context menu for the selected access point(s).
 */
public class SelectedAccessPointsContextMenu extends ContextMenu {

    private final AccessPointEditor accessPointService;

    public SelectedAccessPointsContextMenu(final AccessPointEditor accessPointService) {
        this.accessPointService = accessPointService;
        // The filter consumes Enter before the menu items see it, so Enter never activates an
        // item.
        this.addEventFilter(KeyEvent.KEY_PRESSED, keyEvent -> {
            if (keyEvent.getCode().equals(KeyCode.ENTER)) {
                keyEvent.consume();
            }
        });
    }

    /**
     * Update contents of context menu based on the currently selected access point(s).
     *
     * @param invoker  Node that invoked the context menu.
     * @param invokeContextMenu Passed on to the actions manager when adding the menu items.
     */
    public void updateContents(final Node invoker, boolean invokeContextMenu) {
        // Items are rebuilt from the APs in the current radio group. The old items are cleared
        // first so they don't pile up across openings.
        final Set<AccessPoint> changedAccessPoints = accessPointService.getRadioGroup().getAccessPoints();
        this.getItems().clear();
        accessPointService.getActionsManager().addApRelatedContextMenuItems(this.getItems(), invoker, changedAccessPoints, invokeContextMenu);
    }

}
