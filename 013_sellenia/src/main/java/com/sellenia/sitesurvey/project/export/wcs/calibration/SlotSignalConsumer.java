package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.model.cisco.CiscoWCSSlotModel.SlotModelListener;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.physics.Power;

import java.util.Map;
import java.util.UUID;

/**
 * Pushes each signal of a slot to the sink as a measurement of the Wi-Fi radio at the slot's point on its map.
 * The map comes from the point's model map id, turned back into a domain id through the mapper's id mapper.
 */
class SlotSignalConsumer implements SlotModelListener {
    final PositioningAlgorithmMeasurementMapper mapper;
    private final DomainToModelIdMapper idMapper;
    private final RadioMeasurementSink sink;
    private final Map<com.sellenia.survey.model.map.Map, ScanningUnit> scanningUnitsPerMap;

    SlotSignalConsumer(PositioningAlgorithmMeasurementMapper mapper, DomainToModelIdMapper idMapper, RadioMeasurementSink sink,
            Map<com.sellenia.survey.model.map.Map, ScanningUnit> scanningUnitsPerMap) {
        this.mapper = mapper;
        this.idMapper = idMapper;
        this.sink = sink;
        this.scanningUnitsPerMap = scanningUnitsPerMap;
    }

    @Override
    public void perform(int mapId, MapPoint mapPoint, UUID accessPointId, double rssi) {
        com.sellenia.survey.model.map.Map map = mapper.domain.getMapRepository().get(new ID(idMapper.getDomainId(mapPoint.getMapId())));
        sink.push((MeasuredWifiRadio) mapper.domain.getAccessPointRepository().getRadioRepository().getMeasuredWifiRadioRepository().get(new ID(accessPointId)),
                map.createPosition(mapPoint.getX(), mapPoint.getY()),
                Power.dBm(rssi),
                scanningUnitsPerMap.get(map));
    }
}
