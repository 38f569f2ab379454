/*
 * Declares one point of access to every part of a site survey project's model. It covers
 * repositories for access points, maps, zones, buildings, floors, floor types, walls, antennas,
 * infrared transmitters, coverage areas, surveys, requirements, granularity configurations and
 * alignment axes. It also covers settings, project notes, the rail model, positioning
 * requirements, the root id manager and a normalization reference card. Besides these getters, it
 * carries a dirty flag with its own listener registration and a clear operation for the whole
 * domain.
 */
package com.sellenia.sitesurvey.model;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.event.ObservableList;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointReplacementInfo;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.model.building.FloorRepository;
import com.sellenia.sitesurvey.model.building.FloorTypeRepository;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.granularity.GranularityConfigurationRepository;
import com.sellenia.sitesurvey.model.infrared.InfraredTransmitterRepository;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.requirements.PositioningRequirementsModel;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.model.settings.Settings;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.repository.RootIdManager;
import com.sellenia.wifi.Card;

public interface SiteSurveyDomain {

    public CompositeAccessPointRepository getCompositeAccessPointRepository();

    public MapRepository getMapRepository();

    public ZoneRepository getZoneRepository();

    public RailModel getRailModel();

    public RootIdManager getRootIdManager();

    public SurveyRepository getSurveyRepository();

    public PositioningRequirementsModel getPositioningRequirements();

    public GranularityConfigurationRepository getGranularityConfigurationRepository();

    public RequirementRepository getRequirementsRepository();

    /**
     * Returns a Card from the wifi package rather than a repository, unlike most getters here.
     */
    public Card getNormalizationReferenceCard();

    /**
     * Declared with no arguments or result; what is reset, and whether the dirty flag changes, is
     * left to implementations.
     */
    public void clear();

    /**
     * The dirty flag is read here and set explicitly by setDirty and setNotDirty, and
     * addDirtynessListener takes the same UpdateListener type that the radio groups use for their
     * update and remove channels.
     */
    public boolean isDirty();

    public void setNotDirty();

    public void setDirty();

    public void addDirtynessListener(UpdateListener listener);

    public Settings getSettings();

    public AlignmentAxisRepository getAlignmentAxisRepository();

    public BuildingRepository getBuildingRepository();

    /**
     * Unlike the repository getters, replacement infos come as an ObservableList of
     * AccessPointReplacementInfo rather than a dedicated repository type.
     */
    public ObservableList<AccessPointReplacementInfo> getAccessPointReplacementInfos();

    public FloorTypeRepository getFloorTypeRepository();

    public FloorRepository getFloorRepository();

    public WallPointRepository getWallPointRepository();

    public WallTypeRepository getWallTypeRepository();

    public WallSegmentRepository getWallSegmentRepository();

    /**
     * Returns an AccessPointsGroup directly rather than a repository.
     */
    public AccessPointsGroup getMyAccessPointsGroup();

    public AntennaTypeRepository getAntennaTypeRepository();

    public ProjectNotes getProjectNotes();

    public InfraredTransmitterRepository getInfraredTransmitterRepository();

    public CoverageAreaRepository getCoverageAreaRepository();
}
