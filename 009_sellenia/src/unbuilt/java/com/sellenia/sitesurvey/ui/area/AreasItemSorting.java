/*
 * Supplies comparators that order tree items of the areas list by title, capacity or area size,
 * each descending form being the ascending one with its arguments swapped. Title order delegates
 * to ListItemSorting. Capacity order compares bitrate and then device count of user-defined areas,
 * and size order asks a repository for sizes in the selected length unit. That repository and unit
 * setting are static state set by setupAreasSorting; until it is called, size order falls back to
 * title order. SortOrder gives each choice a localized label.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.lists.ListItemSorting;
import com.sellenia.support.LengthUnitSetting;

import java.util.Comparator;
import java.util.List;

import javafx.scene.control.TreeItem;

public class AreasItemSorting {

    /**
     * Labels are looked up once, when the class is initialized, and keep that text afterwards.
     */
    static final String ASC_TEXT = " " + Messages.getString("Sorting.Asc");
    static final String DESC_TEXT = " " + Messages.getString("Sorting.Desc");
    private static final String DATE_TEXT = Messages.getString("CardView.Date");
    static final String TITLE_TEXT = Messages.getString("ReportAction.Title.Label");
    static final Object CAPACITY_TEXT = Messages.getString("AutoPlannerView.CapacityTitle");
    static final Object AREA_TEXT = Messages.getString("AreasItemSorting.SquareArea");

    /**
     * Static, so one repository and one unit setting serve every comparator; both stay null until
     * setupAreasSorting runs.
     */
    private static CapacityRelatedAreaRepository CAPACITY_RELATED_AREA_REPOSITORY = null;
    private static LengthUnitSetting LENGTH_UNIT_SELECTION = null;

    public static void setupAreasSorting(CapacityRelatedAreaRepository repository, LengthUnitSetting lengthUnitSetting) {
        CAPACITY_RELATED_AREA_REPOSITORY = repository;
        LENGTH_UNIT_SELECTION = lengthUnitSetting;
    }

    /**
     * Exhaustive switch over all six orders; each case yields a method reference used as the
     * Comparator.
     */
    static Comparator<TreeItem<AreasTreeItem>> getComparator(SortOrder sortOrder) {
        return switch (sortOrder) {
            case TITLE_ASC -> AreasItemSorting::naturalOrder;
            case TITLE_DESC -> AreasItemSorting::naturalOrderDesc;
            case CAPACITY_ASC -> AreasItemSorting::capacityOrder;
            case CAPACITY_DESC -> AreasItemSorting::capacityOrderDesc;
            case AREA_ASC -> AreasItemSorting::areaSizeOrder;
            case AREA_DESC -> AreasItemSorting::areaSizeOrderDesc;
        };
    }

    /**
     * Items that are not areas give null here, and instanceof is false for null.
     */
    private static int capacityOrder(TreeItem<AreasTreeItem> o1, TreeItem<AreasTreeItem> o2) {
        final CapacityRelatedArea crA1 = getArea(o1);
        final CapacityRelatedArea crA2 = getArea(o2);
        if (crA1 instanceof UserDefinedArea udA1 && crA2 instanceof UserDefinedArea udA2) {
            final double bitRate1 = UserDefinedAreasBox.getBitrate(udA1);
            final double bitRate2 = UserDefinedAreasBox.getBitrate(udA2);
            // Equal bitrates fall back to device count, e.g. equal bitrates with 3 and 5 devices
            // give a negative result, so the 3-device area comes first.
            if (bitRate1 == bitRate2) {
                return Integer.compare(udA1.getNumberOfDevices(), udA2.getNumberOfDevices());
            }
            return Double.compare(bitRate1, bitRate2);
        }
        // In ascending order a user-defined area sorts after any other item; two items that are
        // not user-defined compare as equal.
        if (crA1 instanceof UserDefinedArea) {
            return 1;
        }
        if (crA2 instanceof UserDefinedArea) {
            return -1;
        }
        return 0;
    }

    private static int capacityOrderDesc(TreeItem<AreasTreeItem> o1, TreeItem<AreasTreeItem> o2) {
        return capacityOrder(o2, o1);
    }

    static int naturalOrder(TreeItem<AreasTreeItem> o1, TreeItem<AreasTreeItem> o2) {
        return ListItemSorting.naturalOrder(o1.getValue(), o2.getValue());
    }

    static int naturalOrderDesc(TreeItem<AreasTreeItem> o1, TreeItem<AreasTreeItem> o2) {
        return naturalOrder(o2, o1);
    }

    static int areaSizeOrder(TreeItem<AreasTreeItem> o1, TreeItem<AreasTreeItem> o2) {
        // Without a repository no size can be computed, so title order is used instead.
        if (CAPACITY_RELATED_AREA_REPOSITORY == null) {
            return naturalOrder(o1, o2);
        }
        // Items without a size (neither user-defined nor exclusion areas) sort before all sized
        // areas in ascending order and compare as equal among themselves.
        final CapacityRelatedArea area1 = getArea(o1);
        final CapacityRelatedArea area2 = getArea(o2);
        final boolean sized1 = area1 instanceof UserDefinedArea || area1 instanceof ExclusionArea;
        final boolean sized2 = area2 instanceof UserDefinedArea || area2 instanceof ExclusionArea;
        if (!sized1 || !sized2) {
            return Boolean.compare(sized1, sized2);
        }
        // Example: sizes 40 and 25 give a positive result, so the area of size 25 comes first in
        // ascending order.
        return Integer.compare(getAreaSize(area1), getAreaSize(area2));
    }

    private static int getAreaSize(CapacityRelatedArea capacityRelatedArea) {
        if (capacityRelatedArea instanceof UserDefinedArea userDefinedArea) {
            // A user-defined area's size is computed by the repository with exclusion areas
            // subtracted.
            return CAPACITY_RELATED_AREA_REPOSITORY.getAreaSizeMinusExclusionAreas(List.of(userDefinedArea),
                    LENGTH_UNIT_SELECTION.getLengthUnit());
        }
        if (capacityRelatedArea instanceof ExclusionArea exclusionArea) {
            return CAPACITY_RELATED_AREA_REPOSITORY.getExclusionAreaSize(exclusionArea, LENGTH_UNIT_SELECTION.getLengthUnit());
        }
        // Reached only for an unsized area; areaSizeOrder checks both items before asking for
        // sizes.
        throw new IllegalArgumentException("Area was neither user defined or an exclusion area");
    }

    static int areaSizeOrderDesc(TreeItem<AreasTreeItem> o1, TreeItem<AreasTreeItem> o2) {
        return areaSizeOrder(o2, o1);
    }

    private static CapacityRelatedArea getArea(TreeItem<AreasTreeItem> treeItem) {
        AreasTreeItem value = treeItem.getValue();
        // Returns null for tree items whose value is not an area.
        if (value.isArea()) {
            return value.getArea();
        }
        return null;
    }

    /**
     * Each label joins a field label with the localized direction word, and toString returns it so
     * a control can show the order directly.
     */
    public enum SortOrder {
        TITLE_ASC(TITLE_TEXT + ASC_TEXT),
        TITLE_DESC(TITLE_TEXT + DESC_TEXT),
        CAPACITY_ASC(CAPACITY_TEXT + ASC_TEXT),
        CAPACITY_DESC(CAPACITY_TEXT + DESC_TEXT),
        AREA_ASC(AREA_TEXT + ASC_TEXT),
        AREA_DESC(AREA_TEXT + DESC_TEXT);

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

}
