/*
 * Warns when open spaces on one map intersect. getOverlappingOpenSpaceProblemsOnMap loads the
 * map's open spaces from the rail model and compares the polygons of every pair. If any pair
 * intersects, it reports all spaces involved in a single OpenSpacesOverlap warning.
 */
package com.sellenia.sitesurvey.model.rails.problems;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpaceByMapSpecification;
import com.sellenia.survey.model.map.Map;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OpenSpacesOverlap extends OpenSpaceWarning {

    public OpenSpacesOverlap(Set<OpenSpace> openSpaces) {
        // The map name for the message is resolved before the superclass constructor runs, so an
        // empty or mixed-map set fails here with IllegalArgumentException.
        super(MessageFormat.format(Messages.getString("OpenSpacesOverlap.message"),
                mapForSpaces(openSpaces).getName()), openSpaces);
    }

    @Override
    public String toString() {
        return "Warning: Overlapping Open Spaces on Map " + getMap().getName();
    }

    public static List<OpenSpaceWarning> getOverlappingOpenSpaceProblemsOnMap(Map map,
            RailModel railModel) {
        List<OpenSpaceWarning> openspaceWarnings = new ArrayList<>();

        Set<OpenSpace> overlappingOpenSpaces = anyOpenSpacesOverLap(
                CollectionUtils.listFrom(railModel
                        .findAllOpenSpaces(new OpenSpaceByMapSpecification(map))));

        // Fewer than two spaces, or no intersecting pair, leave the set empty and the list without
        // a warning.
        if (overlappingOpenSpaces.size() > 0) {
            openspaceWarnings.add(new OpenSpacesOverlap(overlappingOpenSpaces));
        }
        return openspaceWarnings;
    }

    private static Set<OpenSpace> anyOpenSpacesOverLap(List<OpenSpace> openspaces) {
        Set<OpenSpace> overlapped = new HashSet<>();
        OpenSpace[] spaces = openspaces.toArray(new OpenSpace[] {});
        for (int a = 0; a < spaces.length; a++) {
            // Starting b after a checks each unordered pair once: with spaces A, B and C where
            // only A and C intersect, the set ends as {A, C}.
            for (int b = a + 1; b < spaces.length; b++) {
                OpenSpace spaceA = spaces[a];
                OpenSpace spaceB = spaces[b];
                if (spaceA.getArea().asPolygon().intersects(spaceB.getArea().asPolygon())) {
                    overlapped.add(spaceA);
                    overlapped.add(spaceB);
                }
            }
        }
        return overlapped;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other);
    }

}
