/*
 * Supplies map tooltips through a CompositeTooltipModel that holds two models: one for the nearest
 * access point and one for the heatmap. The access-point model converts the cursor from
 * presentation to map coordinates to find the nearest composite access point. It then measures the
 * distance back in presentation coordinates and answers only within 10 units. Its text is HTML,
 * one line per measurement of every radio.
 */
package com.sellenia.stimpy.app;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.heatmap.HeatmapPublisher;
import com.sellenia.sitesurvey.heatmap.HeatmapTooltipModel;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.stimpy.app.map.NearestAccessPointFinder;
import com.sellenia.stimpy.app.map.PointDistanceConverter;
import com.sellenia.ui.tooltip.CompositeTooltipModel;
import com.sellenia.ui.tooltip.TooltipModel;

public class MapViewTooltipModel implements TooltipModel {
    private final TooltipModel delegate;
    private final CompositeAccessPointRepository accessPointRepository;
    private final MapPresentationModel mapPresentationModel;

    public MapViewTooltipModel(CompositeAccessPointRepository accessPointRepository, MapPresentationModel mapPresentationModel, HeatmapPublisher heatmapPublisher) {
        this.accessPointRepository = accessPointRepository;
        this.mapPresentationModel = mapPresentationModel;
        // The access-point model is listed before the heatmap model in the composite.
        this.delegate = new CompositeTooltipModel(new TooltipModel[]{createAccessPointTooltipModel(), new HeatmapTooltipModel(heatmapPublisher, mapPresentationModel)});
    }


    private TooltipModel createAccessPointTooltipModel() {
        return new TooltipModel() {
            @Override
            public String getTooltip(double x, double y) {
                Point<Double> point = new Point<Double>(x, y);
                CompositeAccessPoint accessPoint = findNearestAccessPoint(convertFromPresentation(point));
                // Null when no access point is found. Beyond 10 presentation units it is also
                // null, e.g. 12 units away gives null and 9 units gives the tooltip.
                if (accessPoint == null) return null;
                else if (distanceToAccessPointInPresentationCoordinates(point, accessPoint) < 10)
                    return tooltipFor(accessPoint);
                else return null;
            }
        };
    }

    /**
     * A new finder, or converter below, is made on each call; this class caches none of them.
     */
    private CompositeAccessPoint findNearestAccessPoint(Point<Double> point) {
        return new NearestAccessPointFinder(accessPointRepository).find(point);
    }

    private double distanceToAccessPointInPresentationCoordinates(Point<Double> point, CompositeAccessPoint accessPoint) {
        return new PointDistanceConverter(mapPresentationModel).distanceToAccessPointInPresentationCoordinates(point, accessPoint);
    }

    private Point<Double> convertFromPresentation(Point<Double> point) {
        return new PointDistanceConverter(mapPresentationModel).convertFromPresentation(point);
    }

    private String tooltipFor(CompositeAccessPoint accessPoint) {
        StringBuilder sb = new StringBuilder();
        // Each radio is cast to DefaultRadio, so any other Radio implementation throws
        // ClassCastException here.
        for (Radio each : accessPoint.getRadios()) {
            append(sb, (DefaultRadio) each);
        }
        return sb.toString();
    }

    private void append(StringBuilder sb, DefaultRadio accessPoint) {
        for (AccessPointMeasurement each : accessPoint.getMeasurements()) {
            append(sb, each);
        }
    }

    /**
     * Each measurement adds "band&nbsp;channel&nbsp;mac&nbsp;network<br/>", e.g. a radio with two
     * measurements adds two lines.
     */
    private void append(StringBuilder sb, AccessPointMeasurement measurement) {
        sb.append(measurement.getWlanBand());
        sb.append("&nbsp;");

        sb.append(measurement.getChannel());
        sb.append("&nbsp;");

        sb.append(measurement.getMac());
        sb.append("&nbsp;");

        sb.append(measurement.getNetwork());
        sb.append("<br/>");
    }


    @Override
    public String getTooltip(double x, double y) {
        return delegate.getTooltip(x, y);
    }
}
