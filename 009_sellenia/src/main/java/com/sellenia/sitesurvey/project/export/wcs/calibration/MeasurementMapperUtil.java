/*
 * Collects one passive scanning unit for each map reached by a known route point of any survey.
 * Surveys are walked in repository order, and route points with unknown positions are skipped.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.commons.iterator.FilteringIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.wifi.ScanningUnit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MeasurementMapperUtil {

    public static Map<com.sellenia.survey.model.map.Map, ScanningUnit> getScanningUnitsPerMap(final SurveyRepository repository) {
        final Map<com.sellenia.survey.model.map.Map, ScanningUnit> scanningUnitsPerMap = new HashMap<com.sellenia.survey.model.map.Map, ScanningUnit>();

        final Iterator<Survey> iterator = repository.iterator();
        while (iterator.hasNext()) {
            final Survey survey = iterator.next();

            final Iterator<RoutePoint> routePointIterator = knownRoutePointsFrom(survey);
            while (routePointIterator.hasNext()) {
                final RoutePoint routePoint = routePointIterator.next();

                final com.sellenia.survey.model.map.Map map = routePoint.getPosition().getMap();

                // Once a map has an entry, later route points and surveys leave it alone. Inside
                // the loop each unit overwrites the previous one, so the entry holds that survey's
                // last passive unit. A survey without passive units leaves the map open for later
                // surveys.
                if (!scanningUnitsPerMap.containsKey(map)) {
                    final Iterator<ScanningUnit> unitIterator = survey.getRecording().passiveScanningUnitIterator();
                    while (unitIterator.hasNext()) {
                        final ScanningUnit unit = unitIterator.next();

                        scanningUnitsPerMap.put(map, unit);
                    }
                }
            }
        }

        return scanningUnitsPerMap;
    }

    private static Iterator<RoutePoint> knownRoutePointsFrom(final Survey survey) {
        // Lazily filters the route, keeping only points whose position is known before getMap is
        // read.
        return new FilteringIterator<RoutePoint>(survey.getRecording().getRoute().routePointIterator(), new Specification<RoutePoint>() {

            @Override
            public boolean matches(final RoutePoint candidate) {
                return !candidate.getPosition().isUnknown();
            }

        });
    }

}
