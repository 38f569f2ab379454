/*
 * Warns about open spaces on a map that no rail link reaches. The static
 * getUnconnectedOpenSpaceProblemsOnMap collects the map's open spaces from the rail model, drops
 * those that have a link, and wraps each remaining one in its own warning. Each warning keeps its
 * open space, which feeds both toString and equals.
 */
package com.sellenia.sitesurvey.model.rails.problems;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.RailSegmentByMapSpecification;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceByMapSpecification;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class OpenSpaceNotConnectedToAnyRails extends OpenSpaceWarning {

    /**
     * Kept here as well as in the superclass's set, so that equals and toString can reach the
     * single space directly.
     */
    private final OpenSpace openspace;

    public OpenSpaceNotConnectedToAnyRails(OpenSpace openspace) {
        super(
                MessageFormat.format(
                        Messages.getString("OpenSpaceNotConnectedToAnyRails.message"),
                        openspace.getMap().getName()),
                openspace);
        this.openspace = openspace;
    }

    @Override
    public String toString() {
        return "Warning: Open space on map " + openspace.getMap().getName()
                + " not connected to any rails";
    }

    public static List<OpenSpaceWarning> getUnconnectedOpenSpaceProblemsOnMap(Map map,
            RailModel railModel) {
        List<OpenSpaceWarning> openspaceWarnings = new LinkedList<>();

        // One warning per unlinked space: three spaces on a map with rails, one of them linked,
        // give two warnings.
        for (OpenSpace openspace : findOpenSpacesWithNoRailsAttached(map, railModel)) {
            openspaceWarnings.add(new OpenSpaceNotConnectedToAnyRails(openspace));
        }
        return openspaceWarnings;
    }

    private static List<OpenSpace> findOpenSpacesWithNoRailsAttached(Map map, RailModel railModel) {
        List<OpenSpace> openspaces = CollectionUtils
                .listFrom(railModel.findAllOpenSpaces(new OpenSpaceByMapSpecification(map)));
        Iterator<OpenSpace> spaceIterator = openspaces.iterator();
        while (spaceIterator.hasNext()) {
            OpenSpace space = spaceIterator.next();
            // If the map has no rail segments at all, every space is removed, so such a map yields
            // no warning of this kind.
            if (openSpaceIsLinked(space, railModel) || mapHasNoRails(map, railModel)) {
                spaceIterator.remove();
            }
        }
        return openspaces;
    }

    private static boolean mapHasNoRails(Map map, RailModel railModel) {
        return !railModel.findAllRailSegments(new RailSegmentByMapSpecification(map)).hasNext();
    }

    private static boolean openSpaceIsLinked(OpenSpace space, RailModel railModel) {
        return railModel.findLinksByOpenSpace(space).hasNext();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }

        // The inherited OpenSpaceWarning check, which compares the open-space sets, must pass
        // first; this then also compares the single stored space.
        return ((OpenSpaceNotConnectedToAnyRails) other).openspace.equals(openspace);
    }

}
