/*
 * Adds an entry to the handle popup menu that opens the options dialog for a user-defined area.
 * The selected point handles are reduced to their distinct user-defined areas, and the entry
 * appears only when exactly one area remains. The dialog's window context is looked up from the
 * menu's parent node when the item is clicked, then passed with the area to the listener.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.util.BaseAction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.Node;

public class UserDefinedAreaPopupMenuContributor implements HandlePopupMenuContributor {

    final BiConsumer<WindowContext, UserDefinedArea> openCapacityAreaOptionsDialogListener;

    public UserDefinedAreaPopupMenuContributor(
            BiConsumer<WindowContext,UserDefinedArea> openCapacityAreaOptionsDialogListener) {
        this.openCapacityAreaOptionsDialogListener = openCapacityAreaOptionsDialogListener;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder menuBuilder, HandleSystem handleSystem) {
        final List<UserDefinedArea> selectedAreas = selectedCapacityAreas(handleSystem);
        // With no user-defined area among the selected handles, not even an empty group is added.
        if (selectedAreas == null || selectedAreas.isEmpty()) return;

        menuBuilder.beginGroup();
        // Several selected vertices of one area count once, so the item still appears for them.
        // With two or more areas the group is opened and closed with no item.
        if (selectedAreas.size() == 1){

            menuBuilder.add(createOpenCapacityAreaOptionsDialogAction(
                    selectedAreas.get(0),
                    menuBuilder.getParent()
            ));
        }
        menuBuilder.endGroup();
    }

    private BaseAction createOpenCapacityAreaOptionsDialogAction(UserDefinedArea area, Node parent) {
        // The label is looked up from Messages by key.
        return new BaseAction(Messages.getString("CapacityAreaPopupMenuContributor.CapacityAreaOptionsMenuItem")){
            @Override
            public Consumer<ActionEvent> eventHandler() {
                return e -> {
                    // Resolved when the item is clicked, from the node the menu was built for.
                    var context = WindowContext.getWindowParentForNode(parent);
                    openCapacityAreaOptionsDialogListener.accept(context, area);
                };
            }
        };
    }

    private List<UserDefinedArea> selectedCapacityAreas(HandleSystem handleSystem) {
        final List<UserDefinedArea> result = new ArrayList<>();
        handleSystem.selectedHandles()
                .forEach(handle -> {
                    // Handles of other types are ignored.
                    if (handle instanceof CapacityRelatedAreaPointHandle) {
                        var areaHandle = (CapacityRelatedAreaPointHandle)handle;
                        // Duplicates are skipped by contains, which uses the area's equals; the
                        // list keeps first-seen order.
                        if(!result.contains(areaHandle.getCapacityRelatedArea())
                                && areaHandle.getCapacityRelatedArea() instanceof UserDefinedArea){
                            result.add((UserDefinedArea) areaHandle.getCapacityRelatedArea());
                        }


                    }
                });
        return result;
    }


}
