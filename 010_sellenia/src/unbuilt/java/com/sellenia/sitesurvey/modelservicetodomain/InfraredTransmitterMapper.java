/*
 * Imports infrared transmitters from the signal-source service and places each one at the position
 * of its physical signal source. All positions are first indexed by physical signal source id.
 * Each set of transmitter properties is then joined to its position, and transmitters with no
 * position are skipped. Map points become domain positions on the map looked up by map id, so the
 * maps must already be in the map repository.
 */
package com.sellenia.sitesurvey.modelservicetodomain;

import com.sellenia.modelservice.InfraredTransmitterProperties;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.SignalSourceService;
import com.sellenia.sitesurvey.model.infrared.InfraredTransmitter;
import com.sellenia.sitesurvey.model.infrared.InfraredTransmitterRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Position;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InfraredTransmitterMapper {
    
    private InfraredTransmitterRepository infraredTransmitterRepository;
    private MapRepository mapRepository;

    public InfraredTransmitterMapper(
            InfraredTransmitterRepository infraredTransmitterRepository, MapRepository mapRepository) {
        this.infraredTransmitterRepository = infraredTransmitterRepository;
        this.mapRepository = mapRepository;
    }

    public void map(SignalSourceService signalSourceService) {
        // Building the index once avoids scanning every position for each transmitter.
        Map<Long, PhysicalSignalSourcePosition> pssPosMap = createPhysicalSignalSourcePositionByIdMap(signalSourceService);
        Iterator<InfraredTransmitterProperties> irPropIter = signalSourceService.allInfraredTransmitterProperties();
        while (irPropIter.hasNext()) {
            InfraredTransmitterProperties irProperty = irPropIter.next();
            PhysicalSignalSourcePosition pssPos = pssPosMap.get(irProperty.getPhysicalSignalSourceId());
            if (pssPos != null) {
                InfraredTransmitter ir = new InfraredTransmitter();
                // Formats the id as lowercase hexadecimal padded to eight digits, so 255 becomes
                // "000000ff".
                ir.setIdentifier(String.format("%08x", irProperty.getInfraredTransmitterId()));
                ir.setPosition(positionFrom(pssPos.getPosition()));
                infraredTransmitterRepository.add(ir);
            }
        }
    }

    private Map<Long, PhysicalSignalSourcePosition> createPhysicalSignalSourcePositionByIdMap(SignalSourceService signalSourceService) {
        Map<Long, PhysicalSignalSourcePosition> result = new HashMap<Long, PhysicalSignalSourcePosition>();
        Iterator<PhysicalSignalSourcePosition> iterator = signalSourceService.allPhysicalSignalSourcePositions();
        while (iterator.hasNext()) {
            PhysicalSignalSourcePosition next = iterator.next();
            // If two positions share a physical id, the later one replaces the earlier one.
            result.put(next.getPhysicalSignalSourceId(), next);
        }
        return result;
    }
    
    private Position positionFrom(MapPoint mapPoint) {
        // Finds the map by the point's map id and creates a position on it from x and y.
        return mapRepository.get(new ID(mapPoint.getMapId())).createPosition(mapPoint.getX(), mapPoint.getY());
    }
}
