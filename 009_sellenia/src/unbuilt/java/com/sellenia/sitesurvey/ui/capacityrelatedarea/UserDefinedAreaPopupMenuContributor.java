/*
 * Adds a capacity-area options entry to a handle's context menu. contribute collects the
 * user-defined areas behind the selected point handles. When there is at least one, it opens a
 * menu group that holds the options action only when exactly one area is selected. Choosing the
 * action runs the dialog listener on the AWT thread, with that area and the window that owns the
 * menu's parent node.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.Node;

public class UserDefinedAreaPopupMenuContributor implements HandlePopupMenuContributor {

    final BiConsumer<WindowContext, UserDefinedArea> openCapacityAreaOptionsDialogListener;

    public UserDefinedAreaPopupMenuContributor(BiConsumer<WindowContext, UserDefinedArea> openCapacityAreaOptionsDialogListener) {
        this.openCapacityAreaOptionsDialogListener = openCapacityAreaOptionsDialogListener;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder contextMenu, HandleSystem handleSystem) {
        List<UserDefinedArea> areas = selectedCapacityAreas(handleSystem);
        if (areas != null && !areas.isEmpty()) {
            contextMenu.beginGroup();

            // With two or more areas the group is begun and ended with nothing in it.
            if (areas.size() == 1) { //must only show dialog for a single area!
                contextMenu.add(createOpenCapacityAreaOptionsDialogAction(areas.get(0), contextMenu.getParent()));
            }

            contextMenu.endGroup();
        }
    }

    private BaseAction createOpenCapacityAreaOptionsDialogAction(UserDefinedArea area, Node parent) {
        return new BaseAction(Messages.getString("CapacityAreaPopupMenuContributor.CapacityAreaOptionsMenuItem")) { //$NON-NLS-1$

            @Override
            public Consumer<ActionEvent> eventHandler() {
                // The dialog listener is called on the AWT thread, not the JavaFX one, and parent
                // and area are captured when the menu is built, not when it is clicked.
                return e -> SwingUtilitiesSellenia.runInAwtThread(() -> {
                    openCapacityAreaOptionsDialogListener.accept(WindowContext.getWindowParentForNode(parent), area);
                });
            }
        };
    }

    private List<UserDefinedArea> selectedCapacityAreas(HandleSystem handleSystem) {
        List<UserDefinedArea> result = new ArrayList<>();

        handleSystem.selectedHandles()
                .forEach(
                        h -> {
                            if (h instanceof CapacityRelatedAreaPointHandle) {
                                CapacityRelatedAreaPointHandle p = (CapacityRelatedAreaPointHandle) h;
                                // Several selected points of one area share that area, so the
                                // contains check keeps each area once, in the order its first
                                // handle is met; handles of other area types are ignored.
                                if (!result.contains(p.getCapacityRelatedArea()) && p.getCapacityRelatedArea() instanceof UserDefinedArea) {
                                    result.add((UserDefinedArea) p.getCapacityRelatedArea());
                                }
                            }
                        }
                );
        return result;
    }
}
