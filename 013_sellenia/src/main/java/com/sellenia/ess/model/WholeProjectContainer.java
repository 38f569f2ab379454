/*
 * Gathers a whole project in one object: a Project and a ProjectConfiguration plus one list per
 * entity type. The lists hold the same element types as the separate container classes such as
 * SurveyContainer and WallTypeContainer. Getters return the stored references and setters replace
 * them, with no copying, validation or cross-checking of the UUID links between entities. The
 * lists start empty and the two single objects start null, so a fresh container describes a
 * project with no entities and no project record.
 */
package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): WholeProjectContainer.
 */
public class WholeProjectContainer {
    /**
     * Has no default, unlike the lists, so code reading a container that was never given a project
     * must check for null.
     */
    private Project project;
    /**
     * Starts null, as project does.
     */
    private ProjectConfiguration projectConfiguration;
    /**
     * Each list field gets its own new ArrayList, so two containers share a list only if a setter
     * hands the same list to both.
     */
    private List<AccessPoint> accessPoints = new ArrayList<>();
    private List<AccessPointMeasurement> accessPointMeasurements = new ArrayList<>();
    private List<AntennaType> antennaTypes = new ArrayList<>();
    private List<ApplicationProfile> applicationProfiles = new ArrayList<>();
    private List<Area> areas = new ArrayList<>();
    private List<AttenuationArea> attenuationAreas = new ArrayList<>();
    private List<AttenuationAreaType> attenuationAreaTypes = new ArrayList<>();
    private List<Building> buildings = new ArrayList<>();
    private List<BuildingFloor> buildingFloors = new ArrayList<>();
    private List<CableNote> cableNotes = new ArrayList<>();
    private List<DeviceProfile> deviceProfiles = new ArrayList<>();
    private List<ExclusionArea> exclusionAreas = new ArrayList<>();
    private List<Floor> floors = new ArrayList<>();
    /**
     * Survey, SurveyLookup and Thumbnail name floor plans only by UUID. Removing an entry here
     * leaves those ids pointing at nothing, and no code in this class notices.
     */
    private List<FloorPlan> floorPlans = new ArrayList<>();
    private List<FloorType> floorTypes = new ArrayList<>();
    private List<HoleInFloor> holeInFloors = new ArrayList<>();
    private List<Image> images = new ArrayList<>();
    private List<Interferer> interferers = new ArrayList<>();
    private List<MeasuredRadio> measuredRadios = new ArrayList<>();
    private List<NetworkCapacitySetting> networkCapacitySettings = new ArrayList<>();
    private List<Note> notes = new ArrayList<>();
    private List<PictureNote> pictureNotes = new ArrayList<>();
    private List<ProjectHistory> projectHistorys = new ArrayList<>();
    private List<ReferencePoint> referencePoints = new ArrayList<>();
    private List<Requirement> requirements = new ArrayList<>();
    /**
     * SpectrumAnalyzerInformation keeps its scanDeviceInformationId as a bare UUID, and nothing
     * here checks that it names an entry in this list.
     */
    private List<ScanDeviceInformation> scanDeviceInformations = new ArrayList<>();
    private List<SimulatedRadio> simulatedRadios = new ArrayList<>();
    /**
     * SpectrumSession objects nested in surveys carry a spectrumAnalyzerInformationId UUID, which
     * is linked to this list by id alone.
     */
    private List<SpectrumAnalyzerInformation> spectrumAnalyzerInformations = new ArrayList<>();
    private List<SurveyBookmark> surveyBookmarks = new ArrayList<>();
    /**
     * These are whole Survey objects with their own nested session lists. surveyLookups and
     * surveyBookmarks, by contrast, refer to surveys only by UUID.
     */
    private List<Survey> surveys = new ArrayList<>();
    private List<SurveyLookup> surveyLookups = new ArrayList<>();
    /**
     * Tag objects refer to these keys only through their tagKeyId UUID.
     */
    private List<TagKey> tagKeys = new ArrayList<>();
    /**
     * Each UsageProfile lists application profile UUIDs that are never checked against
     * applicationProfiles.
     */
    private List<UsageProfile> usageProfiles = new ArrayList<>();
    /**
     * WallSegment entries name their two points and their wall type by UUID. Dropping a point from
     * this list leaves segments holding an id that no list contains.
     */
    private List<WallPoint> wallPoints = new ArrayList<>();
    private List<WallSegment> wallSegments = new ArrayList<>();
    private List<WallType> wallTypes = new ArrayList<>();
    private List<WifiAdapterInformation> wifiAdapterInformations = new ArrayList<>();

    /**
     * Returns null until setProject has been called.
     */
    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public ProjectConfiguration getProjectConfiguration() {
        // Returns null until setProjectConfiguration has been called.
        return projectConfiguration;
    }

    public void setProjectConfiguration(ProjectConfiguration projectConfiguration) {
        this.projectConfiguration = projectConfiguration;
    }

    /**
     * Returns the live list, so adding an access point through the result changes this container
     * directly.
     */
    public List<AccessPoint> getAccessPoints() {
        return accessPoints;
    }

    /**
     * Replaces the reference rather than copying into the existing list. Passing null makes the
     * getter return null and gives up the empty-list default, and the same holds for every list
     * setter below.
     */
    public void setAccessPoints(List<AccessPoint> accessPoints) {
        this.accessPoints = accessPoints;
    }

    public List<AccessPointMeasurement> getAccessPointMeasurements() {
        return accessPointMeasurements;
    }

    public void setAccessPointMeasurements(List<AccessPointMeasurement> accessPointMeasurements) {
        this.accessPointMeasurements = accessPointMeasurements;
    }

    public List<AntennaType> getAntennaTypes() {
        return antennaTypes;
    }

    public void setAntennaTypes(List<AntennaType> antennaTypes) {
        this.antennaTypes = antennaTypes;
    }

    public List<ApplicationProfile> getApplicationProfiles() {
        return applicationProfiles;
    }

    public void setApplicationProfiles(List<ApplicationProfile> applicationProfiles) {
        this.applicationProfiles = applicationProfiles;
    }

    public List<Area> getAreas() {
        return areas;
    }

    public void setAreas(List<Area> areas) {
        this.areas = areas;
    }

    public List<AttenuationArea> getAttenuationAreas() {
        return attenuationAreas;
    }

    public void setAttenuationAreas(List<AttenuationArea> attenuationAreas) {
        this.attenuationAreas = attenuationAreas;
    }

    public List<AttenuationAreaType> getAttenuationAreaTypes() {
        return attenuationAreaTypes;
    }

    public void setAttenuationAreaTypes(List<AttenuationAreaType> attenuationAreaTypes) {
        this.attenuationAreaTypes = attenuationAreaTypes;
    }

    public List<Building> getBuildings() {
        return buildings;
    }

    public void setBuildings(List<Building> buildings) {
        this.buildings = buildings;
    }

    public List<BuildingFloor> getBuildingFloors() {
        return buildingFloors;
    }

    public void setBuildingFloors(List<BuildingFloor> buildingFloors) {
        this.buildingFloors = buildingFloors;
    }

    public List<CableNote> getCableNotes() {
        return cableNotes;
    }

    public void setCableNotes(List<CableNote> cableNotes) {
        this.cableNotes = cableNotes;
    }

    public List<DeviceProfile> getDeviceProfiles() {
        return deviceProfiles;
    }

    public void setDeviceProfiles(List<DeviceProfile> deviceProfiles) {
        this.deviceProfiles = deviceProfiles;
    }

    public List<ExclusionArea> getExclusionAreas() {
        return exclusionAreas;
    }

    public void setExclusionAreas(List<ExclusionArea> exclusionAreas) {
        this.exclusionAreas = exclusionAreas;
    }

    public List<Floor> getFloors() {
        return floors;
    }

    public void setFloors(List<Floor> floors) {
        this.floors = floors;
    }

    public List<FloorPlan> getFloorPlans() {
        return floorPlans;
    }

    public void setFloorPlans(List<FloorPlan> floorPlans) {
        this.floorPlans = floorPlans;
    }

    public List<FloorType> getFloorTypes() {
        return floorTypes;
    }

    public void setFloorTypes(List<FloorType> floorTypes) {
        this.floorTypes = floorTypes;
    }

    public List<HoleInFloor> getHoleInFloors() {
        return holeInFloors;
    }

    public void setHoleInFloors(List<HoleInFloor> holeInFloors) {
        this.holeInFloors = holeInFloors;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public List<Interferer> getInterferers() {
        return interferers;
    }

    public void setInterferers(List<Interferer> interferers) {
        this.interferers = interferers;
    }

    public List<MeasuredRadio> getMeasuredRadios() {
        return measuredRadios;
    }

    public void setMeasuredRadios(List<MeasuredRadio> measuredRadios) {
        this.measuredRadios = measuredRadios;
    }

    public List<NetworkCapacitySetting> getNetworkCapacitySettings() {
        return networkCapacitySettings;
    }

    public void setNetworkCapacitySettings(List<NetworkCapacitySetting> networkCapacitySettings) {
        this.networkCapacitySettings = networkCapacitySettings;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    public List<PictureNote> getPictureNotes() {
        return pictureNotes;
    }

    public void setPictureNotes(List<PictureNote> pictureNotes) {
        this.pictureNotes = pictureNotes;
    }

    public List<ProjectHistory> getProjectHistorys() {
        return projectHistorys;
    }

    public void setProjectHistorys(List<ProjectHistory> projectHistorys) {
        this.projectHistorys = projectHistorys;
    }

    public List<ReferencePoint> getReferencePoints() {
        return referencePoints;
    }

    public void setReferencePoints(List<ReferencePoint> referencePoints) {
        this.referencePoints = referencePoints;
    }

    public List<Requirement> getRequirements() {
        return requirements;
    }

    public void setRequirements(List<Requirement> requirements) {
        this.requirements = requirements;
    }

    public List<ScanDeviceInformation> getScanDeviceInformations() {
        return scanDeviceInformations;
    }

    public void setScanDeviceInformations(List<ScanDeviceInformation> scanDeviceInformations) {
        this.scanDeviceInformations = scanDeviceInformations;
    }

    public List<SimulatedRadio> getSimulatedRadios() {
        return simulatedRadios;
    }

    public void setSimulatedRadios(List<SimulatedRadio> simulatedRadios) {
        this.simulatedRadios = simulatedRadios;
    }

    public List<SpectrumAnalyzerInformation> getSpectrumAnalyzerInformations() {
        return spectrumAnalyzerInformations;
    }

    public void setSpectrumAnalyzerInformations(List<SpectrumAnalyzerInformation> spectrumAnalyzerInformations) {
        this.spectrumAnalyzerInformations = spectrumAnalyzerInformations;
    }

    public List<SurveyBookmark> getSurveyBookmarks() {
        return surveyBookmarks;
    }

    public void setSurveyBookmarks(List<SurveyBookmark> surveyBookmarks) {
        this.surveyBookmarks = surveyBookmarks;
    }

    /**
     * Returns the live list, and each Survey in it is the same object the caller can modify.
     */
    public List<Survey> getSurveys() {
        return surveys;
    }

    public void setSurveys(List<Survey> surveys) {
        this.surveys = surveys;
    }

    public List<SurveyLookup> getSurveyLookups() {
        return surveyLookups;
    }

    public void setSurveyLookups(List<SurveyLookup> surveyLookups) {
        this.surveyLookups = surveyLookups;
    }

    public List<TagKey> getTagKeys() {
        return tagKeys;
    }

    public void setTagKeys(List<TagKey> tagKeys) {
        this.tagKeys = tagKeys;
    }

    public List<UsageProfile> getUsageProfiles() {
        return usageProfiles;
    }

    public void setUsageProfiles(List<UsageProfile> usageProfiles) {
        this.usageProfiles = usageProfiles;
    }

    public List<WallPoint> getWallPoints() {
        return wallPoints;
    }

    /**
     * Swapping in a new point list does not update wallSegments, whose UUIDs may then refer to
     * points no longer held.
     */
    public void setWallPoints(List<WallPoint> wallPoints) {
        this.wallPoints = wallPoints;
    }

    public List<WallSegment> getWallSegments() {
        return wallSegments;
    }

    public void setWallSegments(List<WallSegment> wallSegments) {
        this.wallSegments = wallSegments;
    }

    public List<WallType> getWallTypes() {
        return wallTypes;
    }

    public void setWallTypes(List<WallType> wallTypes) {
        this.wallTypes = wallTypes;
    }

    public List<WifiAdapterInformation> getWifiAdapterInformations() {
        return wifiAdapterInformations;
    }

    public void setWifiAdapterInformations(List<WifiAdapterInformation> wifiAdapterInformations) {
        this.wifiAdapterInformations = wifiAdapterInformations;
    }
}
