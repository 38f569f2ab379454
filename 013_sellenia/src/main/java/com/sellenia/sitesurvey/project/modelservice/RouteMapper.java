package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;
import java.util.UUID;

/**
 * Maps the route of a recording: each enabled route point becomes a position measurement of the
 * survey track, on the model id of its map (points without a map go to the given fallback map).
 */
public class RouteMapper {

    private static final float ROUTE_POINT_BELIEF = 1.0f;

    private final DomainToModelIdMapper domainToModelIdMapper;
    private final EsxModelService modelService;

    public RouteMapper(DomainToModelIdMapper domainToModelIdMapper, EsxModelService modelService) {
        this.domainToModelIdMapper = domainToModelIdMapper;
        this.modelService = modelService;
    }

    public void mapRecordingRoute(UUID surveyTrackId, Route route, long nullMapId) {
        Iterator<RoutePoint> points = route.routePointIterator();
        while (points.hasNext()) {
            RoutePoint point = points.next();
            if (!point.isEnabled()) {
                continue;
            }
            Position position = point.getPosition();
            long mapId = position.isUnknown() ? nullMapId
                    : domainToModelIdMapper.getOrCreateModelId(position.getMap().getId().toUuid());
            modelService.addMapPositionMeasurement(new MapPositionMeasurement(surveyTrackId,
                    point.getTimestamp().asJavaUtilDate(),
                    new MapPoint(mapId, position.getPoint().getX(), position.getPoint().getY()),
                    ROUTE_POINT_BELIEF));
        }
    }
}
