/*
 * Wraps the active map, converted once in the constructor, as a topology that holds a single map
 * and no reference points or projections.
 */
package com.sellenia.accesspoint;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapProjection;
import com.sellenia.modelservice.MapTopologyService;
import com.sellenia.modelservice.ReferencePoint;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.modelservice.MapMapper;

import java.util.Collections;
import java.util.Iterator;

/**
 * Exposes the active map as the only map of a {@link MapTopologyService}.
 */
public class SingleMapTopologyService implements MapTopologyService {

  private final Map map;

  SingleMapTopologyService(SiteSurveyDomain domain, com.sellenia.survey.model.map.Map activeMap, DomainToModelIdMapper domainToModelIdMapper) {
    this.map = MapMapper.createMap(domainToModelIdMapper, activeMap);
  }

  /**
   * allOriginalMaps and allMaps yield the same converted map; each call returns a new one-element
   * iterator, so callers may iterate more than once.
   */
  public Iterator<Map> allOriginalMaps() {
    return Collections.singleton(map).iterator();
  }

  @Override
  public Iterator<Map> allMaps() {
    return Collections.singleton(map).iterator();
  }

  /**
   * Always empty, because only one map is exposed.
   */
  public Iterator<ReferencePoint> allReferencePoints() {
    return Collections.emptyIterator();
  }

  public Iterator<MapProjection> allMapProjections() {
    return Collections.emptyIterator();
  }
}
