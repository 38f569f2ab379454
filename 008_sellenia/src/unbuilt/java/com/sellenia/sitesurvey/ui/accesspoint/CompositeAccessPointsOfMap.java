/*
 * Tells a BoxGroupModel how to group composite access points by the map of their position. Groups
 * are ordered by map name and elements by access point name. Elements on a NullMap get a localized
 * title instead of a map name. For each group the model can ask how many of an element's radios
 * are in the selected radio group, and how many access points the repository holds on a given map.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.ui.accesspoint.list.BoxGroup;
import com.sellenia.sitesurvey.ui.accesspoint.list.Strategy;
import com.sellenia.sitesurvey.ui.map.MapByNameComparator;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;

import java.util.Comparator;
import java.util.Iterator;

public class CompositeAccessPointsOfMap implements Strategy<Map,CompositeAccessPoint> {
    /**
     * A single comparator is shared by all instances. It compares names with String.compareTo,
     * which is case-sensitive and not numeric: "AP-10" sorts before "AP-2", and "Z" sorts before
     * "a".
     */
    private static final Comparator<CompositeAccessPoint> VALUE_COMPARATOR = createAccessPointComparator();

    private final RadioGroup selectedRadiosGroup;
    private final CompositeAccessPointRepository compositeAccessPointRepository;

    public CompositeAccessPointsOfMap(
            RadioGroup selectedRadiosGroup,
            CompositeAccessPointRepository compositeAccessPointRepository) {

        this.selectedRadiosGroup = selectedRadiosGroup;
        this.compositeAccessPointRepository = compositeAccessPointRepository;
    }

    @Override
    public Comparator<BoxGroup<Map,CompositeAccessPoint>> getGroupComparator() {
        return new Comparator<BoxGroup<Map,CompositeAccessPoint>>() {
            @Override
            public int compare(BoxGroup<Map,CompositeAccessPoint> o1, BoxGroup<Map, CompositeAccessPoint> o2) {
                Map map1 = o1.getKey();
                Map map2 = o2.getKey();
                return MapByNameComparator.INSTANCE.compare(map1, map2);
            }
        };
    }

    @Override
    public Comparator<CompositeAccessPoint> getValueComparator() { return VALUE_COMPARATOR; }

    @Override
    public Map groupKeyFrom(CompositeAccessPoint element) { return element.getPosition().getMap(); }

    @Override
    public int selectionCount(CompositeAccessPoint element) {
        int count = 0;
        // Counts membership per radio, so an access point with three radios, two of them in the
        // selected group, yields 2.
        for (Radio each : element.getRadios()) {
            if(selectedRadiosGroup.contains(each)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public String titleFor(final BoxGroup<Map, CompositeAccessPoint> group) {
        Map map = group.getKey();
        if(map instanceof NullMap) {
            return Messages.getString("CompositeAccessPointsOfMap.NotOnMap"); //$NON-NLS-1$
        }
        return map.getName();
    }

    private static Comparator<CompositeAccessPoint> createAccessPointComparator() {
        return new Comparator<CompositeAccessPoint>() {
            @Override
            public int compare(CompositeAccessPoint o1, CompositeAccessPoint o2) {
                return o1.getName().compareTo(o2.getName());
            }
        };
    }

    @Override
    public int totalCount(final Map key) {
        // The repository is queried on every call and each access point's map is tested with
        // equals, so the cost grows with the whole repository, not with the size of the group.
        Iterator<CompositeAccessPoint> accessPointsOnMapIterator = compositeAccessPointRepository.findAll(new Specification<CompositeAccessPoint>() {
            @Override
            public boolean matches(CompositeAccessPoint t) {
                return t.getPosition().getMap().equals(key);
            }
        });

        int counter = 0;
        // Elements are only stepped over and discarded, since only their number is needed; a map
        // with no access points returns 0.
        while(accessPointsOnMapIterator.hasNext()) {
            accessPointsOnMapIterator.next();
            counter++;
        }
        return counter;
    }

}
