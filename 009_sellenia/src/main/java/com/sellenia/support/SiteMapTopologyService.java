/*
 * Exposes a single survey map, converted once by MapMapper with the given id mapper, as a
 * MapTopologyService. Both the original-map and map iterators yield that same converted map, while
 * reference points and projections are always empty.
 */
package com.sellenia.support;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapProjection;
import com.sellenia.modelservice.MapTopologyService;
import com.sellenia.modelservice.ReferencePoint;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.modelservice.MapMapper;

import java.util.Collections;
import java.util.Iterator;

public class SiteMapTopologyService implements MapTopologyService {
	private final Map map;

	SiteMapTopologyService(SiteSurveyDomain siteSurveyDomain,
						   com.sellenia.survey.model.map.Map map, DomainToModelIdMapper idMapper) {
		this.map = MapMapper.createMap(idMapper, map);
	}

	/**
	 * Returns a fresh one-element iterator on each call, so callers may iterate repeatedly.
	 */
	@Override
	public Iterator<Map> allOriginalMaps() {
		return Collections.singleton(this.map).iterator();
	}

	@Override
	public Iterator<Map> allMaps() {
		return Collections.singleton(this.map).iterator();
	}

	@Override
	public Iterator<ReferencePoint> allReferencePoints() {
		return Collections.emptyIterator();
	}

	@Override
	public Iterator<MapProjection> allMapProjections() {
		return Collections.emptyIterator();
	}

}
