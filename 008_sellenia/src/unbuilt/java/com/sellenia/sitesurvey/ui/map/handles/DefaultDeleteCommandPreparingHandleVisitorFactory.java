/*
 * Builds the set of deletion visitors used when handles are deleted on the map. The rail model and
 * the zone and coverage-area repositories are handed in once through the constructor. Each call to
 * createVisitors then hands each of them to the one deletion visitor that needs it. No other state
 * is shared between calls.
 */
package com.sellenia.sitesurvey.ui.map.handles;

import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.sitesurvey.ui.accesspoint.handle.AccessPointDeletion;
import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.DeleteCommandPreparingHandleVisitorFactory;
import com.sellenia.sitesurvey.ui.infrared.InfraredTransmitterDeletion;
import com.sellenia.sitesurvey.ui.planning.CoverageAreaDeletion;
import com.sellenia.sitesurvey.ui.rails.handle.RailModelHandleDeletion;
import com.sellenia.sitesurvey.ui.wall.WallPointDeletion;
import com.sellenia.sitesurvey.ui.zone.handle.ZoneDeletion;

import java.util.LinkedList;
import java.util.List;

public class DefaultDeleteCommandPreparingHandleVisitorFactory implements DeleteCommandPreparingHandleVisitorFactory {

    private final RailModel railModel;
    private final ZoneRepository zoneRepository;
    private final CoverageAreaRepository coverageAreaRepository;

    public DefaultDeleteCommandPreparingHandleVisitorFactory(RailModel railModel, ZoneRepository zoneRepository,
            CoverageAreaRepository coverageAreaRepository) {
        this.railModel = railModel;
        this.zoneRepository = zoneRepository;
        this.coverageAreaRepository = coverageAreaRepository;
    }

    /**
     * Returns a new list on every call, so a caller may change it without affecting later calls.
     * It holds eight visitors in the order they are added. The rail, zone and coverage-area
     * visitors get the stored model or repository, and the other five are created without
     * arguments.
     */
    @Override
    public List<CommandPreparingHandleVisitor> createVisitors() {
        List<CommandPreparingHandleVisitor> visitors = new LinkedList<CommandPreparingHandleVisitor>();
        visitors.add(new RailModelHandleDeletion(this.railModel));
        visitors.add(new ZoneDeletion(this.zoneRepository));
        visitors.add(new AccessPointDeletion());
        visitors.add(new AlignmentAxisPositionDeletion());
        visitors.add(new WallPointDeletion());
        visitors.add(new ReferencePointDeletion());
        visitors.add(new InfraredTransmitterDeletion()); 
        visitors.add(new CoverageAreaDeletion(this.coverageAreaRepository));
        return visitors;
    }

}
