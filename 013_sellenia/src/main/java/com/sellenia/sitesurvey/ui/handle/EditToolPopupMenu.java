/*
 * Fills the edit tool's context menu for a clicked map position in a fixed order. Items from the
 * point-based contributor come first, then items from the handle contributor, and last a delete
 * action for the current handle selection in its own group. Either contributor may be null and is
 * then skipped.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

/**
 * The popup menu for the {@link EditTool}.
 *
 */
public class EditToolPopupMenu implements PopupMenu 
{

    private final HandleSystem handleSystem;
    private final HandlePopupMenuContributor popupMenuContributor;
    private final PointBasedPopupMenuContributor surveyPopupMenuContributor;

    public EditToolPopupMenu(HandleSystem handleSystem,
            HandlePopupMenuContributor popupMenuContributor,
            PointBasedPopupMenuContributor surveyPopupMenuContributor)
    {
        this.handleSystem = handleSystem;
        this.popupMenuContributor = popupMenuContributor;
        this.surveyPopupMenuContributor = surveyPopupMenuContributor;
    }

    @Override
    public void activate(
            JfxPopupMenuBuilder menuBuilder, Point<Double> xyMeters)
    {
        if (surveyPopupMenuContributor != null) {
            surveyPopupMenuContributor.contribute(menuBuilder, xyMeters);
        }
        if (popupMenuContributor != null) {
            popupMenuContributor.contribute(menuBuilder, handleSystem);
        }

        // A new delete action is built against the current selection on each activation and added
        // only when enabled, so a selection that cannot be deleted adds no empty group.
        HandleSelectionDeleteAction deleteAction = new HandleSelectionDeleteAction(handleSystem);
        if (!deleteAction.isDisabled()) {
            menuBuilder.beginGroup();
            menuBuilder.add(deleteAction);
            menuBuilder.endGroup();
        }
    }

}
