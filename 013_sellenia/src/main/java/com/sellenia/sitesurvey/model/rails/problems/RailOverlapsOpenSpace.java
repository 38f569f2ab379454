package com.sellenia.sitesurvey.model.rails.problems;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.RailSegmentByMapSpecification;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceByMapSpecification;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Warning for an Open Space that at least one Rail Segment on the same Map crosses. The message
 * names the Open Space's Map.
 */
public class RailOverlapsOpenSpace extends OpenSpaceWarning {

    public RailOverlapsOpenSpace(OpenSpace openSpace) {
        super(MessageFormat.format(Messages.getString("RailOverlapsOpenSpace.message"),
                openSpace.getMap().getName()),
                openSpace);
    }

    @Override
    public String toString() {
        return "Warning: Rail overlaps an Open Space on Map "
                + getMap().getName();
    }

    /**
     * Returns one warning per overlapping Open Space on the map, or an empty list when none
     * overlap.
     */
    public static List<OpenSpaceWarning> getRailsOverlappingOpenSpacesProblemsOnMap(Map map, RailModel model) {
        List<OpenSpaceWarning> problems = new LinkedList<>();

        for (OpenSpace openSpace : findOpenSpacesWithOverlappingRails(map, model)) {
            problems.add(new RailOverlapsOpenSpace(openSpace));
        }

        return problems;
    }

    /**
     * Find all Open Spaces on the given Map that have some of their area
     * overlapping with a Rail Segment on the same Map.
     *
     * @param map the Map whose Open Spaces will be checked.
     * @param model the RailModel from which the Open Spaces and the Rail Segments
     * will be found.
     */
    private static List<OpenSpace> findOpenSpacesWithOverlappingRails(Map map, RailModel model) {
        // Must copy the List of Open Spaces since it may be modified.
        List<OpenSpace> openSpaces = CollectionUtils.listFrom(model.findAllOpenSpaces(
                new OpenSpaceByMapSpecification(map)));

        // Removal goes through the iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<OpenSpace> openSpaceIt = openSpaces.iterator();
        while (openSpaceIt.hasNext()) {
            OpenSpace openSpace = openSpaceIt.next();
            // Rail segments are looked up by the Open Space's own Map, so only rails on that Map
            // are tested.
            List<RailSegment> railSegments = CollectionUtils.listFrom(
                    model.findAllRailSegments(new RailSegmentByMapSpecification(openSpace.getMap())));
            if (!hasOverlappingRails(openSpace, railSegments)) {
                openSpaceIt.remove();
            }
        }

        return openSpaces;
    }

    private static boolean hasOverlappingRails(OpenSpace openSpace, List<RailSegment> railSegments) {
        for (RailSegment railSegment : railSegments) {
            LineSegment tmpSegment = railSegment.asLineSegment().inset(2); // Shrink the segment slightly before checking it against the open space.
            if (openSpace.getArea().asPolygon().intersects(tmpSegment)) {
                // A RailSegment with LineSegment partly or fully inside the
                // Open Space.
                return true;
            }
        }
        return false;
    }

    /**
     * Equality and hashing defer to OpenSpaceWarning, so this subclass adds no fields to the
     * comparison.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
