/*
 * Builds lookup tables for surveys from a model service and attaches each survey's measured route.
 * initialize fills a track-id map through SurveyIndexer, derives an array indexed by local id and
 * a name map from it, and only then groups all map position measurements by survey track id into a
 * MapPositionTimeseries per survey. The getters read these tables, so initialize must run first.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.model.survey.SurveyModel;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.util.collections.ExpandingCloneMap;
import com.sellenia.util.collections.ExpandingMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Indexes surveys by global id, local id and name, and assigns their routes.
 */
public class SurveyModelRegistry implements SurveyModelService {
	public void initialize(ModelService modelService) {
		System.currentTimeMillis();
		SurveyIndexer indexer = new SurveyIndexer();
		indexer.buildSurveyInfos(modelService);
		surveysByTrackId = indexer.surveyInfos;
		// Local ids must lie in 0..count-1 and be distinct: one outside that range throws, and a
		// repeated one overwrites its array slot. For duplicate names, the survey that comes later
		// in map iteration wins.
		surveysByLocalId = new SurveyRecord[surveysByTrackId.size()];
		surveysByName = new HashMap();
		for (Iterator j = surveysByTrackId.values().iterator(); j.hasNext(); ) {
			SurveyModel si = (SurveyModel) j.next();
			surveysByName.put(si.getName(), si);
			surveysByLocalId[si.getLocalId()] = si;
		}

		System.currentTimeMillis();
		// Runs after indexing, because routes are matched through surveysByTrackId.
		assignRoutes(modelService.allMapPositionMeasurements());
	}
	
	private void assignRoutes(Iterator i) {
		// The code relies on get yielding a list for every track id, so grouping needs no null
		// check.
		ExpandingMap surveyIdToPoints = new ExpandingCloneMap(new LinkedList());
		for (MapPositionMeasurement meas; i.hasNext(); ) {
			meas = (MapPositionMeasurement) i.next();
 			((LinkedList) surveyIdToPoints.get(meas.getSurveyTrackId()))
				.add(meas);
		}
		for (Iterator j = surveyIdToPoints.entrySet().iterator(); j.hasNext(); ) {
			Map.Entry entry = (Map.Entry) j.next();
			SurveyModel model = (SurveyModel) surveysByTrackId.get(entry.getKey());
			// Measurements whose track id matches no indexed survey are dropped.
			if (model != null) {
				model.setRoute(
					new MapPositionTimeseries(model.getLocalId(), (List)entry.getValue()));
			}
		}
	}

 	public short getSurveyCount() {
 		return (short) surveysByLocalId.length;
	}
	
	public Iterator<SurveyModel> surveyIterator() {
		return Arrays.asList(surveysByLocalId).iterator();
	}

	/**
	 * Surveys have no long id of their own in the model service; their local id stands for it.
	 */
	public SurveyModel getSurveyByGlobalId(long surveyId) {
		// Out-of-range ids give null here, while getSurveyByLocalId throws on them.
		return surveyId >= 0 && surveyId < surveysByLocalId.length ? surveysByLocalId[(int) surveyId] : null;
	}
	public SurveyModel getSurveyByLocalId(short surveyId) {
		return surveysByLocalId[surveyId];
	}
	public SurveyModel getSurveyByName(String name) {
		return (SurveyModel) surveysByName.get(name);
	}
	public SurveyModel getSurveyBySurveyTrackId(UUID surveyTrackId) {
		// Scans the local-id array in order; a null argument throws, and no match gives null.
		for (SurveyModel survey : surveysByLocalId) {
			if (surveyTrackId.equals(survey.getSurveyTrackId())) {
				return survey;
			}
		}
		return null;
	}

	private HashMap surveysByTrackId;
	private SurveyModel[] surveysByLocalId;
	private HashMap surveysByName;
}
