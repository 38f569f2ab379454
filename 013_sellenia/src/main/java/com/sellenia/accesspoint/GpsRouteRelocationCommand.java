/*
 * Gives subclass commands a step that reprojects GPS-based route points of every survey onto the
 * maps. One GpsProjectionist is built from the map repository per call and shared across all
 * surveys. Route points whose position is not a GpsPosition are left alone.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.gps.GpsProjectionist;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.model.map.GpsPosition;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Position;

import java.util.List;

public abstract class GpsRouteRelocationCommand extends AbstractCommand {
	private final MapRepository mapRepository;
	private final SurveyRepository surveyRepository;

	protected GpsRouteRelocationCommand(MapRepository mapRepository, SurveyRepository surveyRepository) {
	this.mapRepository = mapRepository;
	this.surveyRepository = surveyRepository;
	}

	protected void relocateGpsRoutePoints() {
		GpsProjectionist projectionist = new GpsProjectionist(mapRepository);
		List<Survey> surveys = surveyRepository.listAll();
		for (Survey survey: surveys) {
			relocateRoutePoints(projectionist, survey);
		}
	}

	private void relocateRoutePoints(GpsProjectionist projectionist, Survey survey) {
		Route route = survey.getRecording().getRoute();
		// The route is read by index, and points are relocated in place at the same index.
		for (int i = 0; i < route.getRoutePointCount(); i++) {
			Position position = route.getRoutePointAt(i).getPosition();
			if (!(position instanceof GpsPosition)) {
				continue;
			}
			Position newPosition = projectionist.positionFor(((GpsPosition) position).getGpsPoint());
			// A point is relocated only when the projected position differs from the current one,
			// so unchanged points cause no relocation.
			if (!position.equals(newPosition)) {
				route.relocateRoutePoint(i, newPosition);
			}
		}
	}
}
