package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.collections.AlphanumComparator;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.ui.accesspoint.list.BoxGroup;
import com.sellenia.sitesurvey.ui.accesspoint.list.Strategy;
import com.sellenia.sitesurvey.ui.map.MapByNameComparator;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;

import java.util.Comparator;

/**
 * Grouping strategy for the list: groups are keyed by map and sorted by map name, and the access
 * points in each group are sorted by note name.
 */
public class
AccessPointsOfMap implements Strategy<Map, AccessPoint> {

    public static final Comparator<AccessPoint> AP_NAME_COMPARATOR = createAccessPointByNameComparator();
    private final RadioGroup selectedRadiosGroup;


    public
    AccessPointsOfMap(RadioGroup selectedRadiosGroup) {
        this.selectedRadiosGroup = selectedRadiosGroup;
    }

    @Override
    public Comparator<BoxGroup<Map, AccessPoint>>
    getGroupComparator() {
        return new Comparator<BoxGroup<Map, AccessPoint>>() {
            @Override
            public int
            compare(BoxGroup<Map, AccessPoint> o1, BoxGroup<Map, AccessPoint> o2) {
                Map map1 = o1.getKey();
                Map map2 = o2.getKey();
                return MapByNameComparator.INSTANCE.compare(map1, map2);
            }
        };
    }

    @Override
    public Comparator<AccessPoint>
    getValueComparator() {
        return AP_NAME_COMPARATOR;
    }

    @Override
    public Map
    groupKeyFrom(AccessPoint value) {
        // The group key is the map of the access point's position.
        return value.getPosition().getMap();
    }

    @Override
    public int
    selectionCount(AccessPoint value) {
        // Returns 0 or 1, never more. The loop stops at the first selected radio, so it counts
        // selected access points, not radios. A null value gives 0.
        int selectedCount = 0;
        if(value != null)    {
            for(Radio radio : value) {
                // Matching is by radio ID, not by identity, so the copies made in the binding
                // still count as selected.
                if(selectedRadiosGroup.containsRadioWithSameId(radio)) {
                    selectedCount++;
                    break;
                }
            }
        }

        return selectedCount;
    }

    @Override
    public String
    titleFor(BoxGroup<Map, AccessPoint> group) {
        Map map = group.getKey();
        if (map instanceof NullMap) {
            // The NullMap group gets a localized title, since it has no map name of its own.
            return Messages.getString("AccessPointsOfMap.NotOnMap");
        }
        return map.getName();
    }

    private static Comparator<AccessPoint>
    createAccessPointByNameComparator() {
        return new Comparator<AccessPoint>() {
            @Override
            public int
            compare(AccessPoint o1, AccessPoint o2) {
                String n1;
                String n2;
                if (o1.getAccessPointNote() == null || o2.getAccessPointNote() == null) {
                    // access points without a note compare as equal and sort after those with one
                    return (o1.getAccessPointNote() == null ? 1 : 0) - (o2.getAccessPointNote() == null ? 1 : 0);
                }

                n1 = o1.getAccessPointNote().getName();
                n2 = o2.getAccessPointNote().getName();
                // Alphanumeric order compares runs of digits as numbers, so "AP2" sorts before
                // "AP10".
                return AlphanumComparator.INSTANCE.compare(n1, n2);
            }
        };
    }

}
