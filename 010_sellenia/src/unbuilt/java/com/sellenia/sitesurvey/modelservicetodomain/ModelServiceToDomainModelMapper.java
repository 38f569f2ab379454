/*
 * Fills a site-survey domain from a model service by running one mapper per kind of data in a
 * fixed order. The order is maps, map images, antenna types, access points, surveys, rail model,
 * zones, reference points, walls and infrared transmitters. Access point and wall import can each
 * be switched off; both are on by default. The map image and survey mappers share one binary
 * store, which is in memory unless one is supplied. The service is cast to its topology or context
 * views where a mapper needs them.
 */
package com.sellenia.sitesurvey.modelservicetodomain;

import com.sellenia.modelservice.ContextService;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.TopologyService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.requirements.QualityValue;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.InMemoryBinaryStore;

public class ModelServiceToDomainModelMapper {
    private final SiteSurveyDomain siteSurvey;
    private boolean wallImportEnabled = true;
    private boolean accessPointImportEnabled = true;
    private BinaryStore binaryStore;

    public ModelServiceToDomainModelMapper(SiteSurveyDomain siteSurvey) {
        this(siteSurvey, new InMemoryBinaryStore());
    }
    
    public ModelServiceToDomainModelMapper(SiteSurveyDomain siteSurvey, BinaryStore binaryStore) {
        this.siteSurvey = siteSurvey;
        this.binaryStore = binaryStore;
    }

    public void setWallImportEnabled(boolean wallImportEnabled) {
        this.wallImportEnabled = wallImportEnabled;
    }

    public boolean isWallImportEnabled() {
        return wallImportEnabled;
    }

    public void setAccessPointImportEnabled(boolean accessPointImportEnabled) {
        this.accessPointImportEnabled = accessPointImportEnabled;
    }

    public boolean isAccessPointImportEnabled() {
        return accessPointImportEnabled;
    }

    public void map(ModelService modelService) {
        // Maps come first because later mappers resolve map points to positions through the map
        // repository by map id.
        new MapMapper(siteSurvey.getMapRepository()).map((TopologyService) modelService);
        new MapImageMapper(siteSurvey.getMapRepository()).map((TopologyService) modelService, binaryStore);
        // The card map is built here because the survey mapper takes it as an argument.
        CardMap cardMap = new CardMapper().createCardMap(modelService);
        // Antenna types must be stored before access points are mapped, because simulated radios
        // look up their antenna by type id and use the default type when none is found.
        new AntennaTypeMapper(siteSurvey.getAntennaTypeRepository()).map(modelService);
        // When this flag is off, no access points are created and the selection group is not
        // touched.
        if (accessPointImportEnabled) {
            new SignalSourceServiceMapper(siteSurvey.getMyAccessPointsGroup(),
                siteSurvey.getCompositeAccessPointRepository(),
                siteSurvey.getAccessPointReplacementInfos(),
                siteSurvey.getMapRepository(),
                siteSurvey.getAntennaTypeRepository()).map(modelService);
        }
        new SurveyMapper(siteSurvey.getSurveyRepository(),
                siteSurvey.getMapRepository(), cardMap, binaryStore).map(modelService);
        new RailModelMapper(
            siteSurvey.getRailModel(), siteSurvey.getMapRepository()).map((TopologyService) modelService);
        new ZoneMapper(siteSurvey.getZoneRepository(), siteSurvey
            .getMapRepository()).map((ContextService) modelService);
        new ReferencePointMapper(siteSurvey.getAlignmentAxisRepository(),
            siteSurvey.getMapRepository()).map((TopologyService) modelService);
        if (wallImportEnabled) {
            new EnvironmentStructureServiceMapper(
                siteSurvey.getWallPointRepository(),
                siteSurvey.getWallSegmentRepository(),
                siteSurvey.getWallTypeRepository(),
                siteSurvey.getMapRepository()).map(modelService);
        }
        // Runs whatever the access point flag is set to; infrared transmitters are mapped on their
        // own.
        new InfraredTransmitterMapper(
                siteSurvey.getInfraredTransmitterRepository(),
                siteSurvey.getMapRepository()).map(modelService);
        // Sets the positioning quality requirement to zero after every import.
        siteSurvey.getPositioningRequirements().setQuality(new QualityValue(0));
    }

}
