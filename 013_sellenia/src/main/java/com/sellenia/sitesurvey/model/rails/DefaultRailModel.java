package com.sellenia.sitesurvey.model.rails;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.DefaultActionRepositoryListener;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.Iterator;
import java.util.stream.Collectors;

/**
 * The rail model held in four repositories.
 */
public class DefaultRailModel implements RailModel {

    private final RailPointRepository railPointRepository = new RailPointRepository();
    private final RailSegmentRepository railSegmentRepository = new RailSegmentRepository();
    private final OpenSpaceRepository openSpaceRepository = new OpenSpaceRepository();
    private final RailPointOpenSpaceLinkRepository linkRepository = new RailPointOpenSpaceLinkRepository();

    @Override
    public Iterator<RailPoint> findAllRailPoints() {
        return railPointRepository.findAll();
    }

    @Override
    public Iterator<RailSegment> findAllRailSegments() {
        return railSegmentRepository.findAll();
    }

    @Override
    public Iterator<RailSegment> findAllRailSegments(Specification<RailSegment> spec) {
        return railSegmentRepository.findAll(spec);
    }

    @Override
    public Iterator<OpenSpace> findAllOpenSpaces() {
        return openSpaceRepository.findAll();
    }

    @Override
    public Iterator<OpenSpace> findAllOpenSpaces(Specification<OpenSpace> spec) {
        return openSpaceRepository.findAll(spec);
    }

    @Override
    public Iterator<RailPointOpenSpaceLink> findAllLinks() {
        return linkRepository.findAll();
    }

    @Override
    public RailPoint getRailPoint(ID id) {
        return railPointRepository.get(id);
    }

    @Override
    public OpenSpace getOpenSpace(ID id) {
        return openSpaceRepository.get(id);
    }

    @Override
    public void addRailPoint(RailPoint railPoint) {
        railPointRepository.add(railPoint);
    }

    /**
     * Adds the segment and those of its end points that are not in the model yet.
     */
    @Override
    public void addRailSegment(RailSegment railSegment) {
        if (!containsRailPoint(railSegment.getP1())) {
            addRailPoint(railSegment.getP1());
        }
        if (!containsRailPoint(railSegment.getP2())) {
            addRailPoint(railSegment.getP2());
        }
        railSegmentRepository.add(railSegment);
    }

    @Override
    public void addOpenSpace(OpenSpace openSpace) {
        openSpaceRepository.add(openSpace);
    }

    @Override
    public void addLink(RailPointOpenSpaceLink link) {
        linkRepository.add(link);
    }

    @Override
    public void removeOnlyRailSegment(RailSegment segment) {
        railSegmentRepository.remove(segment);
    }

    @Override
    public void removeOpenSpace(OpenSpace openSpace) {
        openSpaceRepository.remove(openSpace);
    }

    @Override
    public void removeLink(RailPointOpenSpaceLink link) {
        linkRepository.remove(link);
    }

    @Override
    public boolean containsRailPoint(RailPoint railPoint) {
        return railPointRepository.contains(railPoint);
    }

    @Override
    public boolean containsRailSegment(RailSegment segment) {
        return railSegmentRepository.contains(segment);
    }

    @Override
    public boolean containsOpenSpace(OpenSpace openSpace) {
        return openSpaceRepository.contains(openSpace);
    }

    @Override
    public int getRailPointCount() {
        return railPointRepository.size();
    }

    @Override
    public int getRailSegmentCount() {
        return railSegmentRepository.size();
    }

    @Override
    public int getOpenSpaceCount() {
        return openSpaceRepository.size();
    }

    @Override
    public Iterator<RailSegment> findRailSegmentsByRailPoint(RailPoint railPoint) {
        return railSegmentRepository.findAllByRailPoint(railPoint);
    }

    @Override
    public Iterator<RailPointOpenSpaceLink> findLinksByOpenSpace(OpenSpace openSpace) {
        return linkRepository.stream().filter(link -> link.getOpenSpace().equals(openSpace))
                .collect(Collectors.toList()).iterator();
    }

    @Override
    public boolean hasRailsOnMap(Map map) {
        return findAllRailSegments(new RailSegmentByMapSpecification(map)).hasNext();
    }

    @Override
    public void clear() {
        linkRepository.clear();
        openSpaceRepository.clear();
        railSegmentRepository.clear();
        railPointRepository.clear();
    }

    @Override
    public void addRailPointRepositoryListener(RepositoryListener<RailPoint> railPointListener) {
        railPointRepository.addListener(railPointListener);
    }

    @Override
    public void addRailSegmentRepositoryListener(RepositoryListener<RailSegment> railSegmentListener) {
        railSegmentRepository.addListener(railSegmentListener);
    }

    @Override
    public void addOpenSpaceRepositoryListener(RepositoryListener<OpenSpace> openSpaceListener) {
        openSpaceRepository.addListener(openSpaceListener);
    }

    @Override
    public void addRailPointOpenSpaceLinkRepositoryListener(RepositoryListener<RailPointOpenSpaceLink> linkListener) {
        linkRepository.addListener(linkListener);
    }

    /**
     * The listener is told of every change of the rail points, segments, open spaces and links.
     */
    @Override
    public void addUpdateListener(UpdateListener listener) {
        Runnable update = listener::stateUpdated;
        addRailPointRepositoryListener(DefaultActionRepositoryListener.create(update));
        addRailSegmentRepositoryListener(DefaultActionRepositoryListener.create(update));
        addOpenSpaceRepositoryListener(DefaultActionRepositoryListener.create(update));
        addRailPointOpenSpaceLinkRepositoryListener(DefaultActionRepositoryListener.create(update));
    }

    @Override
    public RailPointRepository getRailPointRepository() {
        return railPointRepository;
    }

    @Override
    public RailSegmentRepository getRailSegmentRepository() {
        return railSegmentRepository;
    }

    @Override
    public OpenSpaceRepository getOpenSpaceRepository() {
        return openSpaceRepository;
    }

    @Override
    public RailPointOpenSpaceLinkRepository getRailPointOpenSpaceLinkRepository() {
        return linkRepository;
    }
}
