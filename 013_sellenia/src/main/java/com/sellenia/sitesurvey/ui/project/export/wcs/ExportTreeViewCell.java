/*
 * Supplies the tree cells for the export dialog. Each cell shows its node's name. A floor node
 * whose status is not OK also gets a warning icon and a tooltip with that status's description.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.sitesurvey.brand.IconManager;

import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.util.Callback;

final class ExportTreeViewCell implements Callback<TreeView<NodeObject>, TreeCell<NodeObject>> {
    
    final ExportView exportView;
    
    ExportTreeViewCell(ExportView exportView) {
        this.exportView = exportView;
    }
    
    @Override
    public TreeCell<NodeObject> call(TreeView<NodeObject> stringTreeView) {
        return new TreeCell<NodeObject>() {
            @Override
            public void updateItem(NodeObject nodeObject, boolean empty) {
                super.updateItem(nodeObject, empty);
                // Empty cells clear their text and graphic, so a reused cell shows nothing left
                // over from its last item.
                if (empty) {
                    setGraphic(null);
                    setText(null);
                } else {
                    setText(nodeObject.getName());
                    // The graphic and tooltip are reset for every item because cells are reused.
                    // Without this, a cell that last showed a warning floor would keep the icon
                    // when it later shows a site or an OK floor.
                    setGraphic(null);
                    setTooltip(null);
                    // Only floor nodes carry a status. Site, building and root nodes show just
                    // their name.
                    if (getTreeItem().getValue() instanceof FloorNodeObject) {
                        if (((FloorNodeObject) nodeObject).getStatus() == FloorStatus.OK) {
                            // An OK floor keeps the plain name that was already set, with no icon.
                            return;
                        }
                        setText(nodeObject.getName());
                        ImageView warnIcon = new ImageView(IconManager.getIconAsJfxImage("warning_16x16.png"));
                        setGraphic(warnIcon);
                        setTooltip(new Tooltip(((FloorNodeObject) nodeObject).getStatus().describe()));
                    }
                }
            }
        };
    }
}
