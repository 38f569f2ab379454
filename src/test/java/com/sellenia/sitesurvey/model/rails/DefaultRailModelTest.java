package com.sellenia.sitesurvey.model.rails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Polygon;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.problems.OpenSpacesOverlap;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.survey.model.map.DefaultMap;

import java.util.Arrays;

import org.junit.Test;

public class DefaultRailModelTest {

    /**
     * The rail tool splits a rail where the user clicks beside it: the rail becomes two rails that meet at the point
     * of the rail nearest to the click.
     */
    @Test
    public void splitReplacesTheRailByTwoRailsMeetingAtTheNearestPointOnIt() {
        DefaultMap map = new DefaultMap("Floor");
        DefaultRailModel model = new DefaultRailModel();
        RailPoint start = new RailPoint(map.createPosition(0.0, 0.0));
        RailPoint end = new RailPoint(map.createPosition(10.0, 0.0));
        model.addRailPoint(start);
        model.addRailPoint(end);
        RailSegment rail = new RailSegment(start, end);
        model.addRailSegment(rail);

        RailPoint split = model.split(rail, map.createPosition(4.0, 3.0));

        assertEquals(4.0, split.getPosition().getPoint().getX(), 1e-9);
        assertEquals(0.0, split.getPosition().getPoint().getY(), 1e-9);
        assertFalse(model.containsRailSegment(start, end));
        assertTrue(model.containsRailSegment(start, split));
        assertTrue(model.containsRailSegment(split, end));
        assertEquals(3, model.getRailPointCount());
        assertFalse(model.isOrphan(split));
    }

    /** Two open spaces drawn over the same square overlap, so the map gets the overlap warning. */
    @Test
    public void twoOpenSpacesOnTheSameSquareAreReportedAsOverlapping() {
        DefaultMap map = new DefaultMap("Floor");
        DefaultRailModel model = new DefaultRailModel();
        for (int i = 0; i < 2; i++) {
            model.addOpenSpace(new OpenSpace(map.createArea(new Polygon(Arrays.asList(Point.create(0, 0),
                    Point.create(10, 0), Point.create(10, 10), Point.create(0, 10))))));
        }

        assertEquals(1, OpenSpacesOverlap.getOverlappingOpenSpaceProblemsOnMap(map, model).size());
    }
}
