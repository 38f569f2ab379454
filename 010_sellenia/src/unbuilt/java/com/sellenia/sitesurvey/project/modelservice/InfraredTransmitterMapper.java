/*
 * Adds each infrared transmitter in the domain to an EsxModelService as a physical signal source.
 * Each one gets a position when its position is known, one context per zone whose area contains
 * it, and properties carrying its identifier parsed as hexadecimal. Transmitter ids are shifted by
 * one million to form the signal source id, and that id ties a transmitter's position, contexts
 * and properties together. The zone repository is scanned in full for every transmitter, and
 * warnings are logged when a transmitter lies in several zones or in none.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.InfraredTransmitterProperties;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.PhysicalSignalSourceContext;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.imp.esx.EsxModelService;
import com.sellenia.sitesurvey.model.infrared.InfraredTransmitter;
import com.sellenia.sitesurvey.model.infrared.InfraredTransmitterRepository;
import com.sellenia.sitesurvey.model.zone.Zone;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.physics.Length;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class InfraredTransmitterMapper {

    private static final Logger LOGGER = Logger.getLogger(InfraredTransmitterMapper.class);

    private static final int ONE_MILLION = 1_000_000;

    /**
     * Every known position gets this fixed height, taken from the value of Length.metres(2.0).
     */
    private static final double DEFAULT_HEIGHT = Length.metres(2.0).getValue();

	private final InfraredTransmitterRepository infraredTransmitterRepository;
	private final ZoneRepository zoneRepository;

    private final EsxModelService modelService;


    public InfraredTransmitterMapper(InfraredTransmitterRepository infraredTransmitterRepository,
                                     ZoneRepository zoneRepository,
                                     EsxModelService modelService) {

        this.infraredTransmitterRepository = infraredTransmitterRepository;
        this.zoneRepository = zoneRepository;
        this.modelService = modelService;
    }

    public void map(){
        for (InfraredTransmitter infraredTransmitter : infraredTransmitterRepository.listAll()) {

            long idBasis = infraredTransmitter.getId().toLong();
            long physicalSignalSourceId = exceedMillion(idBasis);

            mapPhysicalSignalSourcePosition(infraredTransmitter, physicalSignalSourceId);
            mapPhysicalSignalSourceContext(infraredTransmitter, physicalSignalSourceId);
            mapInfraredTransmitterProperties(infraredTransmitter, physicalSignalSourceId);
        }
    }

    /**
     * Offsets the id into a separate range for signal source ids: transmitter id 42 becomes
     * 1,000,042.
     */
    protected static long exceedMillion(long id) {
        return id + ONE_MILLION;
    }

    private void mapPhysicalSignalSourcePosition(InfraredTransmitter irTransmitter, long physicalSignalSourceId) {
        Position position = irTransmitter.getPosition();
        // An unknown position adds no position entry, but context and property mapping still run
        // for the transmitter.
        if (!position.isUnknown()) {
            modelService.addPhysicalSignalSourcePosition(new PhysicalSignalSourcePosition(physicalSignalSourceId,
                    mapPointFrom(position), DEFAULT_HEIGHT));
        }
	}

	private MapPoint mapPointFrom(Position position){
		Map map = position.getMap();

		Point<Double> point = position.getPoint();

		return new MapPoint(map.getId().toLong(), point.getX(), point.getY());

	}

    private void mapInfraredTransmitterProperties(InfraredTransmitter infraredTransmitter, long physicalSignalSourceId) {
        // The identifier is read as base 16, so "1A" gives 26; a null or non-hex identifier makes
        // Long.parseLong throw NumberFormatException, which ends the whole map loop.
        InfraredTransmitterProperties irProps = new InfraredTransmitterProperties(physicalSignalSourceId,
                Long.parseLong(infraredTransmitter.getIdentifier(), 16));

        modelService.addInfraredTransmitterProperty(irProps);
    }

    private void mapPhysicalSignalSourceContext(InfraredTransmitter infraredTransmitter, long physicalSignalSourceId) {
        Iterator<Zone> zones = zoneRepository.findAll();
        PhysicalSignalSourceContext physicalSignalSourceContext = null;
        while (zones.hasNext()) {
            Zone zone = zones.next();
            // Every matching zone adds its own context, so a transmitter inside two overlapping
            // zones is linked to both; the warning only reports the overlap.
            if (zone.getArea().contains(infraredTransmitter.getPosition())) {
                if (physicalSignalSourceContext != null) {
                    // physicalSignalSourceContext still holds the previous match here, so the
                    // message names the earlier zone followed by the current one.
                    LOGGER.warn(infraredTransmitter + " was mapped to more than one zone: " +
                                findZoneNamesFor(physicalSignalSourceContext) + " | " + zone.getName());
                }
                physicalSignalSourceContext = new PhysicalSignalSourceContext(physicalSignalSourceId,
                        ModelServiceContextFactory.createId(zone));
                modelService.addPhysicalSignalSourceContext(physicalSignalSourceContext);
            }
        }

        if (physicalSignalSourceContext == null) {
            LOGGER.warn(infraredTransmitter + " wasn't mapped to any zone!");
        }
    }

    /**
     * Looks up the zone by the stored context id and returns the first match's name, or an empty
     * string if no zone is found.
     */
    private String findZoneNamesFor(PhysicalSignalSourceContext pssContext) {
        StringBuffer zoneNames = new StringBuffer();
        Iterator<Zone> iterator = zoneRepository.findById(new ID(pssContext.getContextId()));
        if (iterator.hasNext()) {
            zoneNames.append(iterator.next().getName());
        }
        return zoneNames.toString();
    }
}
