/*
 * Tree row value holding either an access point or the map-based data kept by ListTreeItem; the
 * no-argument constructor holds neither and serves as the tree root. A non-null accessPoint marks
 * an access point row, and getName then returns the access point note's name.
 */
package com.sellenia.sitesurvey.ui.accesspoint.aptree;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.lists.ListTreeItem;
import com.sellenia.survey.model.map.Map;

import java.util.Objects;

public class AccessPointTreeItem extends ListTreeItem {

    private AccessPoint accessPoint = null;

    public AccessPointTreeItem() {
        // Do nothing
    }

    public AccessPointTreeItem(Map map) {
        super(map);
    }

    /**
     * Rejecting null guarantees that isAccessPoint is true for every item built by this
     * constructor.
     */
    public AccessPointTreeItem(AccessPoint accessPoint) {
        Objects.requireNonNull(accessPoint);
        this.accessPoint = accessPoint;
    }

    public boolean isAccessPoint() {
        return accessPoint != null;
    }

    public AccessPoint getAccessPoint() {
        return accessPoint;
    }

    @Override
    public String getName() {
        if (isAccessPoint()) {
            return accessPoint.getAccessPointNote().getName();
        } else {
            return super.getName();
        }
    }

}
