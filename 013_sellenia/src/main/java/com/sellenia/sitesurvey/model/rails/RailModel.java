package com.sellenia.sitesurvey.model.rails;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.Iterator;

/**
 * The rails of a project (positioning): rail points, rail segments between two points, open
 * spaces, and links from a rail point to an open space.
 */
public interface RailModel {

    Iterator<RailPoint> findAllRailPoints();

    Iterator<RailSegment> findAllRailSegments();

    Iterator<RailSegment> findAllRailSegments(Specification<RailSegment> spec);

    Iterator<OpenSpace> findAllOpenSpaces();

    Iterator<OpenSpace> findAllOpenSpaces(Specification<OpenSpace> spec);

    Iterator<RailPointOpenSpaceLink> findAllLinks();

    RailPoint getRailPoint(ID id);

    OpenSpace getOpenSpace(ID id);

    void addRailPoint(RailPoint railPoint);

    void addRailSegment(RailSegment railSegment);

    void addOpenSpace(OpenSpace openSpace);

    void addLink(RailPointOpenSpaceLink link);

    void removeOnlyRailSegment(RailSegment segment);

    void removeOpenSpace(OpenSpace openSpace);

    void removeLink(RailPointOpenSpaceLink link);

    boolean containsRailPoint(RailPoint railPoint);

    boolean containsRailSegment(RailSegment segment);

    boolean containsOpenSpace(OpenSpace openSpace);

    int getRailPointCount();

    int getRailSegmentCount();

    int getOpenSpaceCount();

    Iterator<RailSegment> findRailSegmentsByRailPoint(RailPoint railPoint);

    Iterator<RailPointOpenSpaceLink> findLinksByOpenSpace(OpenSpace openSpace);

    boolean hasRailsOnMap(Map map);

    void clear();

    void addRailPointRepositoryListener(RepositoryListener<RailPoint> railPointListener);

    void addRailSegmentRepositoryListener(RepositoryListener<RailSegment> railSegmentListener);

    void addOpenSpaceRepositoryListener(RepositoryListener<OpenSpace> openSpaceListener);

    void addRailPointOpenSpaceLinkRepositoryListener(RepositoryListener<RailPointOpenSpaceLink> linkListener);

    void addUpdateListener(UpdateListener listener);

    RailPointRepository getRailPointRepository();

    RailSegmentRepository getRailSegmentRepository();

    OpenSpaceRepository getOpenSpaceRepository();

    RailPointOpenSpaceLinkRepository getRailPointOpenSpaceLinkRepository();
}
