/*
 * Supplies the comparators that order access point tree rows by name, vendor model or SSID, each
 * ascending or descending, for the sort options in SortOrder. getComparator maps a SortOrder to
 * one of six static methods, and each descending method calls its ascending twin with the
 * arguments swapped. Model and SSID ordering first turn each row into an AccessPoint with
 * getAccessPoint. They then derive a lower-cased key that may be missing and rank rows with
 * optionalCompare, which puts rows without a key after those that have one in ascending order.
 */
package com.sellenia.sitesurvey.ui.accesspoint.aptree;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.ui.lists.ListItemSorting;
import com.sellenia.wifi.Network;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import javafx.scene.control.TreeItem;

public class AccessPointItemSorting {

    /**
     * Each constant's label is a localized column title joined with the localized ascending or
     * descending word, and toString returns it so a list control can show the constant directly.
     */
    public enum SortOrder {
        NAME_ASC(TITLE_TEXT + ASC_TEXT),
        NAME_DESC(TITLE_TEXT + DESC_TEXT),
        MODEL_ASC(MODEL_TEXT  + ASC_TEXT),
        MODEL_DESC(MODEL_TEXT  + DESC_TEXT),
        SSID_ASC(SSID_TEXT + ASC_TEXT),
        SSID_DESC(SSID_TEXT + DESC_TEXT);

        private final String description;

        SortOrder(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return getDescription();
        }
    }

    static final String ASC_TEXT = " " + Messages.getString("Sorting.Asc");
    static final String DESC_TEXT = " " + Messages.getString("Sorting.Desc");
    static final String TITLE_TEXT = Messages.getString("ReportAction.Title.Label");
    static final String MODEL_TEXT = Messages.getString("DefaultQuickSelectView.apModelLabel");
    static final String SSID_TEXT = Messages.getString("NetworkColumn.Name");
    /**
     * The switch covers every constant, so no default branch is needed; a null order throws
     * NullPointerException from the switch itself.
     */
    static Comparator<TreeItem<AccessPointTreeItem>> getComparator(SortOrder sortOrder) {
        return switch(sortOrder) {
            case NAME_ASC -> AccessPointItemSorting::naturalOrder;
            case NAME_DESC -> AccessPointItemSorting::naturalOrderDesc;
            case MODEL_ASC -> AccessPointItemSorting::modelOrder;
            case MODEL_DESC -> AccessPointItemSorting::modelOrderDesc;
            case SSID_ASC -> AccessPointItemSorting::ssidOrder;
            case SSID_DESC -> AccessPointItemSorting::ssidOrderDesc;
        };
    }

    /**
     * Rows with a blank name sort after named rows and tie with each other; for example, a blank
     * name against "AP1" returns 1. Only when both names have text is the shared list ordering
     * used.
     */
    static int naturalOrder(TreeItem<AccessPointTreeItem> ia, TreeItem<AccessPointTreeItem> ib) {
        String a = ia.getValue().getName();
        String b = ib.getValue().getName();
        if (a.isBlank()) {
            return b.isBlank() ? 0 : 1;
        } else if (b.isBlank()) {
            return -1;
        } else {
            return ListItemSorting.naturalOrder(ia.getValue(), ib.getValue());
        }
    }

    /**
     * Swapping the arguments reverses the whole order, so blank names come first here.
     */
    static int naturalOrderDesc(TreeItem<AccessPointTreeItem> ia, TreeItem<AccessPointTreeItem> ib) {
        return naturalOrder(ib, ia);
    }

    static int modelOrder(TreeItem<AccessPointTreeItem> ia, TreeItem<AccessPointTreeItem> ib) {
        Optional<String> a = getModel(getAccessPoint(ia));
        Optional<String> b = getModel(getAccessPoint(ib));
        return optionalCompare(a, b);
    }

    static int modelOrderDesc(TreeItem<AccessPointTreeItem> ia, TreeItem<AccessPointTreeItem> ib) {
        return modelOrder(ib, ia);
    }

    static int ssidOrder(TreeItem<AccessPointTreeItem> ia, TreeItem<AccessPointTreeItem> ib) {
        Optional<String> a = getSsid(getAccessPoint(ia));
        Optional<String> b = getSsid(getAccessPoint(ib));
        return optionalCompare(a, b);
    }

    static int ssidOrderDesc(TreeItem<AccessPointTreeItem> ia, TreeItem<AccessPointTreeItem> ib) {
        return ssidOrder(ib, ia);
    }

    /**
     * Lower-casing the vendor model description makes the model ordering ignore case.
     */
    private static Optional<String> getModel(AccessPoint ap) {
        if (ap.getApVendorModel().isPresent()) {
            return Optional.of(ap.getApVendorModel().get().describe().toLowerCase());
        } else {
            return Optional.empty();
        }
    }

    /**
     * Takes the alphabetically smallest lower-cased SSID among this access point's measurements
     * whose network is non-null and known; with no such network it returns empty.
     */
    private static Optional<String> getSsid(AccessPoint ap) {
        return ap.accessPointMeasurements()
            .map(AccessPointMeasurement::getNetwork)
            .filter(Objects::nonNull)
            .filter(Network::isKnown)
            .map(n -> n.getSsid().toLowerCase())
            .min(String::compareTo);
    }

    /**
     * Present values compare by String order. For example, a present "a" against an empty value
     * gives -1, so the access point that has a key sorts first in ascending order.
     */
    private static int optionalCompare(Optional<String> a, Optional<String> b) {
        if (a.isPresent() && b.isPresent()) {
            return a.get().compareTo(b.get());
        } else if (a.isEmpty() && b.isEmpty()) {
            return 0;
        } else {
            return a.isPresent() ? -1 : 1;
        }
    }

    /**
     * Map rows and other non-access-point rows get a simulated access point carrying the row's
     * name, so the model and SSID comparisons need no separate branch for them.
     */
    private static AccessPoint getAccessPoint(TreeItem<AccessPointTreeItem> item) {
        AccessPointTreeItem apItem = item.getValue();
        if (apItem.isAccessPoint()) {
            return apItem.getAccessPoint();
        } else {
            AccessPoint ap = AccessPoint.simulatedAccessPoint();
            ap.getAccessPointNote().setName(apItem.getName());
            return ap;
        }
    }
}
