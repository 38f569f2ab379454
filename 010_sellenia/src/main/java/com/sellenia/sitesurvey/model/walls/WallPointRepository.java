/*
 * Stores segment points in an undoable repository and finds them by position through an equality
 * specification on positions.
 */
package com.sellenia.sitesurvey.model.walls;

import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.position.EqualPositionSpecification;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.Iterator;

public class WallPointRepository extends UndoableBaseEntityRepository<SegmentPoint> {

    public WallPointRepository() {
    }

    public Iterator<SegmentPoint> findByPosition(Position position) {
        return findAll(new EqualPositionSpecification<>(position));
    }

    /**
     * Returns null when no stored point is at the position; if several match, the first one the
     * iterator yields is returned.
     */
    public SegmentPoint getWallPointAt(Position position) {
        Iterator<SegmentPoint> iter = findByPosition(position);
        if (!iter.hasNext()) {
            return null;
        }
        return iter.next();
    }

}
