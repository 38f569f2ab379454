/*
 * Stand-in for the positioning engine's Cisco WCS slot model (in no part; registered as "CiscoWCSSlotModel" by the
 * x.xq stand-in plugin). The engine's slots are not rebuilt: each Wi-Fi signal strength measurement of the model
 * service is one slot, at the point of its survey route at the measurement's time (route positions interpolated by
 * 006's MapPositionTimeseries), reported under the physical signal source (radio) its logical source is associated
 * with. Measurements off their route or of a source with no association are left out.
 */
package com.sellenia.positioning.model.cisco;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapPositionMeasurement;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.positioning.model.survey.SurveyRouteBrowser;
import com.sellenia.tracking.MapPositionTimeseries;
import com.sellenia.visualization.RadioTechnology;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CiscoWCSSlotModelStandIn implements CiscoWCSSlotModel {

    private ModelService modelService;

    @Override
    public void initialize(ModelService modelService) {
        this.modelService = modelService;
    }

    @Override
    public void forEachSlotWithSignals(SlotModelListener listener) {
        Map<UUID, UUID> physicalIds = new HashMap<>();
        modelService.allSignalSourceAssociations(RadioTechnology.IEEE802_11)
                .forEachRemaining(association -> physicalIds.put(association.getLogicalSignalSourceId(), association.getPhysicalSignalSourceId()));
        Map<UUID, List<MapPositionMeasurement>> routes = new HashMap<>();
        modelService.allMapPositionMeasurements()
                .forEachRemaining(position -> routes.computeIfAbsent(position.getSurveyTrackId(), track -> new ArrayList<>()).add(position));
        for (Iterator<com.sellenia.modelservice.Survey> surveys = modelService.allSurveys(RadioTechnology.IEEE802_11); surveys.hasNext();) {
            UUID surveyTrackId = surveys.next().getSurveyTrackId();
            List<MapPositionMeasurement> route = routes.get(surveyTrackId);
            if (route == null) {
                continue;
            }
            SurveyRouteBrowser browser = new MapPositionTimeseries(0, route).createBrowser();
            for (Iterator<SignalStrengthMeasurement> signals = modelService.allWifiSignalStrengthMeasurements(surveyTrackId); signals.hasNext();) {
                SignalStrengthMeasurement signal = signals.next();
                UUID physicalId = physicalIds.get(signal.getLogicalSignalSourceId());
                if (physicalId != null && browser.moveTo(signal.getTimestamp().getTime()) && browser.getCurrentMapPoint() != null) {
                    MapPoint point = browser.getCurrentMapPoint();
                    listener.perform((int) point.getMapId(), point, physicalId, signal.getSignalStrength());
                }
            }
        }
    }
}
