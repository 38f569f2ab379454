/*
 * Checks that converting a wall segment model against a domain reference that already holds that
 * wall re-points the existing wall instead of building a new one. The test builds a small map,
 * three corner points, a wall type and two walls joined at corner b, and registers all of them in
 * a SiteSurveyDomainReference as pre-existing objects. It then feeds in a model that moves the
 * wall's second end from b to c. The assertions use assertSame, so object identity is what is
 * tested, not equality.
 */
package com.sellenia.sitesurvey.project.json.converter;

import static org.junit.Assert.assertSame;

import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.project.json.SiteSurveyDomainReference;
import com.sellenia.sitesurvey.project.reader.AntennaTypeLookup;
import com.sellenia.survey.image.DefaultImageManager;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.wifi.physics.Length;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * A wall segment of the project already open read again from a project model (as parseWholeProject does).
 */
public class WallSegmentModelToDomainConverterTest {

    @Test
    public void aWallReconnectedToAnotherCornerJoinsItAndLeavesTheOldCornerInPlace() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 30 pixel PNG is encoded in memory, so the map has a real image and nothing
        // touches the file system.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        DefaultMap map = new DefaultMap("Ground floor", new Scale(10.0),
                new DefaultImageManager().newImageFromStream(new ByteArrayInputStream(png.toByteArray())));
        // Positions come from map.createPosition, so all three corners belong to this map.
        SegmentPoint a = new SegmentPoint(map.createPosition(1.0, 1.0));
        SegmentPoint b = new SegmentPoint(map.createPosition(5.0, 1.0));
        SegmentPoint c = new SegmentPoint(map.createPosition(5.0, 9.0));
        WallType brick = new WallType(new ID(), "Brick", Color.RED, 12.5, Length.metres(0.25));
        WallSegment wall = new WallSegment(a, b, brick);
        WallSegment next = new WallSegment(b, c, brick);
        // The reference gets a null first argument and the null antenna type lookup; the converter
        // has to find what it needs among the objects registered below.
        SiteSurveyDomainReference reference = new SiteSurveyDomainReference(null, AntennaTypeLookup.NULL_LOOKUP);
        for (SegmentPoint point : Arrays.asList(a, b, c)) {
            // Each corner is registered under its own ID, status and class, so point IDs in the
            // model resolve to these exact instances.
            reference.putPreExistingDomainObject(point.getId(), point.getStatus(), point, SegmentPoint.class);
        }
        reference.putPreExistingDomainObject(brick.getId(), brick.getStatus(), brick, WallType.class);
        // Because the wall itself is registered, the model below counts as an update of this wall
        // rather than a new one.
        reference.putPreExistingDomainObject(wall.getId(), wall.getStatus(), wall, WallSegment.class);
        reference.putPreExistingDomainObject(next.getId(), next.getStatus(), next, WallSegment.class);
        // Kept so the test can check afterwards that corner b did not move when the wall left it.
        Position corner = b.getPosition();

        // the wall now runs from a to c
        com.sellenia.ess.model.WallSegment model = new com.sellenia.ess.model.WallSegment();
        // IDs cross into the model as UUIDs; the wall's UUID ties the model back to the registered
        // wall.
        model.setId(wall.getId().toUuid());
        model.setPoint1Id(a.getId().toUuid());
        model.setPoint2Id(c.getId().toUuid());
        model.setWallTypeId(brick.getId().toUuid());
        // The converter's return value is ignored; the outcome is read back from the reference.
        new WallSegmentModelToDomainConverter().modelToDomain(model, reference);

        WallSegment reloaded = reference.getDomainObject(wall.getId(), WallSegment.class);
        // The ends must be the registered point instances, not copies with equal positions.
        assertSame(a, reloaded.getP1());
        assertSame(c, reloaded.getP2());
        // The old corner b keeps the same Position object and still starts the neighbouring wall.
        assertSame(corner, b.getPosition());
        assertSame(b, next.getP1());
    }
}
