/*
 * Adds rename entries to a handle popup menu. It collects the alignment axes behind the selected
 * handles and adds one rename action per axis inside a single menu group. Choosing an entry passes
 * that axis to the rename controller supplied at construction.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.util.BaseAction;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

import org.controlsfx.control.action.Action;

final class AlignmentAxisHandlePopupMenuContributor implements HandlePopupMenuContributor {

    final AlignmentAxisRenameController alignmentAxisRenameController;

    public AlignmentAxisHandlePopupMenuContributor(AlignmentAxisRenameController alignmentAxisRenameController) {
        this.alignmentAxisRenameController = alignmentAxisRenameController;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder builder, HandleSystem handleSystem) {
        List<AlignmentAxis> alignmentAxes = findAlignmentAxes(handleSystem);
        // The stream collector never returns null, so the empty case is the one that matters. With
        // no axis handle selected nothing is added, and no empty group appears in the menu.
        if (alignmentAxes == null || alignmentAxes.isEmpty()) {
            return;
        }
        builder.beginGroup();
        for (AlignmentAxis alignmentAxis : alignmentAxes) {
            builder.add(createRenameAction(alignmentAxis));
        }
        builder.endGroup();
    }

    /**
     * Selected handles of other kinds are dropped. No duplicates are removed, so two selected
     * handles for the same axis on two maps give two rename entries.
     */
    private List<AlignmentAxis> findAlignmentAxes(HandleSystem handleSystem) {
        return handleSystem.selectedHandles()
                .filter(AlignmentAxisHandle.class::isInstance)
                .map(AlignmentAxisHandle.class::cast)
                .map(AlignmentAxisHandle::getAlignmentAxis)
                .collect(Collectors.toList());
    }

    private Action createRenameAction(AlignmentAxis alignmentAxis) {
        // Every entry gets the same label text, whichever axis it renames.
        String actionName = Messages.getString("AlignmentAxisHandlePopupMenuContributor.RenameActionName");
        return new BaseAction(actionName) {
            @Override
            public Consumer<ActionEvent> eventHandler() {
                // Each action captures its own axis, so an entry renames only the axis it was
                // built for.
                return event -> alignmentAxisRenameController.rename(alignmentAxis);
            }
        };
    }

}
