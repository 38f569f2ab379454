/*
 * Stores coverage areas and offers two operations over a whole map. One deletes every area drawn
 * on a map. The other copies every area from one map to another of the same width and height by
 * recreating each polygon on the target map.
 */
package com.sellenia.sitesurvey.model.coverage;

import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.IdManager;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.awt.Dimension;

public class CoverageAreaRepository extends UndoableBaseEntityRepository<CoverageArea> {

    public CoverageAreaRepository(IdManager idManager) {
        super(idManager);
    }

    public void removeCoverageAreasOn(Map map) {
        for (CoverageArea each : listAll()) {
            // A map is matched with equals, not identity.
            if (each.getArea().getMap().equals(map)) {
                remove(each);
            }
        }
    }

    public void copyCoverageAreasBetweenMaps(Map from, Map to) {
        // Dimension equality needs both width and height to match, so copying from an 800x600 map
        // to a 600x800 map throws.
        if (!dimensions(from).equals(dimensions(to))) {
            throw new IllegalArgumentException("Can't copy between maps of different dimensions");
        }

        for (CoverageArea each : listAll(onMap(from))) {
            // Each copy gets a new ID and is marked completed, whatever the source area's flag
            // was.
            add(new CoverageArea(to.createArea(each.getArea().asPolygon())));
        }
    }

    private Dimension dimensions(Map map) {
        return new Dimension(map.getWidth(), map.getHeight());
    }

    /**
     * Matches areas whose map equals the given one, using the same test as removeCoverageAreasOn.
     */
    private Specification<CoverageArea> onMap(final Map from) {
        return new Specification<CoverageArea>() {
            @Override
            public boolean matches(CoverageArea t) {
                return t.getArea().getMap().equals(from);
            }
        };
    }
}
