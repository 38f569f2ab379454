/*
 * Passes calls to a wrapped rail model, except that rail points, segments, open spaces and their
 * links all come back empty. A domain that exposes this model therefore shows no rail geometry to
 * later processing. Other rail model calls go to the proxy base class.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.commons.iterator.EmptyIterator;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;

import java.util.Iterator;

class NoRailsProxyRailModel extends ProxyRailModel {
    final PositioningAlgorithmMeasurementMapper mapper;

    NoRailsProxyRailModel(PositioningAlgorithmMeasurementMapper mapper, RailModel railModel) {
        super(railModel);
        this.mapper = mapper;
    }

    @Override
    public Iterator<RailPoint> findAllRailPoints() {
       // Each finder returns the shared empty iterator, so hasNext is false at once and callers
       // loop zero times.
       return EmptyIterator.getInstance();
    }
    @Override
    public Iterator<RailSegment> findAllRailSegments() {
        return EmptyIterator.getInstance();
    }
    @Override
    public Iterator<OpenSpace> findAllOpenSpaces() {
        return EmptyIterator.getInstance();
    }
    @Override
    public Iterator<RailPointOpenSpaceLink> findAllLinks() {
        return EmptyIterator.getInstance();
    }
    
}
