/*
 * Tree cell that draws access point rows with an AccessPointBox and leaves other rows to
 * ListTreeCell.
 */
package com.sellenia.sitesurvey.ui.accesspoint.aptree;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointBoxFactory;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.lists.ListTreeCell;

import javafx.scene.Node;
import javafx.scene.control.Label;

public class AccessPointTreeCell extends ListTreeCell<AccessPointTreeItem> {

    private final AccessPointBoxFactory factory;

    /**
     * Created on first use and reused for every access point this cell shows, with setValue
     * switching it to the current one.
     */
    private AccessPointBox accessPointBox;

    public AccessPointTreeCell(AccessPointBoxFactory factory) {
        this.factory = factory;
    }

    @Override
    protected void updateItem(AccessPointTreeItem item, boolean isEmpty) {
        super.updateItem(item, isEmpty);
        // Rows that are empty, null or not an access point keep the graphic set by the parent
        // class.
        if (! isEmpty && item != null && item.isAccessPoint()) {
            setGraphic(getAccessPointNode(item.getAccessPoint()));
        }
    }

    private Node getAccessPointNode(AccessPoint ap) {
        if (accessPointBox == null) {
            accessPointBox = factory.createAccessPointBox();
        }
        accessPointBox.setValue(ap);
        return accessPointBox.getNode();
    }

    @Override
    public Node getRootNode() {
        return new Label("Floors");
    }
}
