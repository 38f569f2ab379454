/*
 * Supplies the entry names of the components stored in an ESS/ESX archive. These are fixed JSON
 * names for each kind of collection, plus names built from an entity ID for images, surveys, track
 * data, WCS mapping CSVs and spectrum chunks. ID-based names join a prefix, the ID's parseable
 * string and an extension, and getSurveyPattern recognises survey names and extracts their ID.
 * Legacy Wi-Fi track names come from the store's filename formats instead. Every member is static
 * and the class cannot be instantiated.
 */
package com.sellenia.sitesurvey.project.json;

import com.sellenia.survey.esx.store.AbstractBinaryStore;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.MACAddress;

import java.util.regex.Pattern;

/**
 * Static method factory to create filenames for the different JSON components of the ESS.
 */
public class ProjectComponent {
    /**
     * Callers such as the writer model reference test component names against this prefix to sort
     * created resources into image and non-image maps.
     */
    public static final String IMAGE_COMPONENT_PREFIX = "image-";

    private ProjectComponent() {
    }

    public static String getFloorPlansComponent() {
        return "floorPlans.json";
    }

    public static String getProjectComponent() {
        return "project.json";
    }

    public static String getProjectConfigurationComponent() {
        return "projectConfiguration.json";
    }

    /**
     * These names are used as keys to open entries in the component store, so a reader finds an
     * entry only under the exact name it was written with, spelling included.
     */
    public static String getProjectHistorysComponent() {
        return "projectHistorys.json";
    }

    public static String getImagesComponent() {
        return "images.json";
    }

    public static String getNotesComponent() {
        return "notes.json";
    }

    public static String getAccessPointMeasurementsComponent() {
        return "accessPointMeasurements.json";
    }

    public static String getBleDeviceMeasurementsComponent() {
        return "bleDeviceMeasurements.json";
    }

    /**
     * The Wi-Fi radio file names carry no "Wifi" part, unlike the BLE ones, so the method name and
     * the file name differ.
     */
    public static String getSimulatedWifiRadiosComponent() {
        return "simulatedRadios.json";
    }

    public static String getMeasuredWifiRadiosComponent() {
        return "measuredRadios.json";
    }

    public static String getSimulatedBleRadiosComponent() {
        return "simulatedBleRadios.json";
    }

    public static String getMeasuredBleRadiosComponent() {
        return "measuredBleRadios.json";
    }

    public static String getAccessPointsComponent() {
        return "accessPoints.json";
    }

    public static String getAntennaTypesComponent() {
        return "antennaTypes.json";
    }

    public static String getFloorTypesComponent() {
        return "floorTypes.json";
    }

    public static String getBuildingFloorsComponent() {
        return "buildingFloors.json";
    }

    public static String getBuildingsComponent() {
        return "buildings.json";
    }
    
    /**
     * Only used with 9.2 schema ESX/ESS files.
     * 
     * @return name of the building component used with this format.
     */
    public static String getEss92SchemaBuildingsComponent() {
        // Differs from getBuildingsComponent only by the singular file name.
        return "building.json";
    }

    public static String getReferencePointsConponent() {
        return "referencePoints.json";
    }

    public static String getRequirementsComponent() {
        return "requirements.json";
    }

    public static String getWallTypesComponent() {
        return "wallTypes.json";
    }

    public static String getWallPointsComponent() {
        return "wallPoints.json";
    }

    public static String getWallSegmentsComponent() {
        return "wallSegments.json";
    }

    public static String getApplicationProfilesComponent() {
        return "applicationProfiles.json";
    }

    public static String getDeviceProfilesComponent() {
        return "deviceProfiles.json";
    }

    public static String getUsageProfilesComponent() {
        return "usageProfiles.json";
    }

    public static String getAreasComponent() {
        return "areas.json";
    }

    public static String getExclusionAreasComponent() {
        return "exclusionAreas.json";
    }

    public static String getPictureNotesComponent() {
        return "pictureNotes.json";
    }

    public static String getCableNotesComponent() {
        return "cableNotes.json";
    }

    public static String getSurveyBookmarksComponent() {
        return "surveyBookmarks.json";
    }

    public static String getAttenuationAreaTypesComponent() {
        return "attenuationAreaTypes.json";
    }
    public static String getAttenuationAreasComponent() {
        return "attenuationAreas.json";
    }

    public static String getHoleInFloorsComponent() {
        return "holeInFloors.json";
    }

    public static String getNetworkCapacitySettingsComponent() {
        return "networkCapacitySettings.json";
    }

    public static String getWifiAdapterInformationsComponent() {
        return "wifiAdapterInformations.json";
    }

    public static String getBleAdapterInformationsComponent() {
        return "bleAdapterInformations.json";
    }

    public static String getSpectrumAnalyzerInformationsComponent() {
        return "spectrumAnalyzerInformations.json";
    }
    
    public static String getScanDeviceInformationsComponent() {
        return "scanDeviceInformations.json";
    }

    public static String getSurveyLookupsComponent() {
        return "surveyLookups.json";
    }
    
    public static String getInterferersComponent() {
        return "interferers.json";
    }

    public static String getTagKeysComponent() {
        return "tagKeys.json";
    }

    /**
     * Unlike the other ID-based names, this one has no extension: the name is the prefix followed
     * directly by the ID string.
     */
    public static String getImageDataComponent(ID imageId) {
        return IMAGE_COMPONENT_PREFIX + imageId.toParseableString();
    }

    /**
     * Produces names of the shape that getSurveyPattern matches, provided the ID string is a
     * lower-case UUID.
     */
    public static String getSurveyComponent(ID surveyId) {
        return "survey-" + surveyId.toParseableString() + ".json";
    }

    public static String getWifiTrackDataComponent(ID trackId) {
        return "track-" + trackId.toParseableString() + ".bin";
    }

    /**
     * Wi-Fi and BLE track data share the .bin extension and differ only by prefix, "track-"
     * against "ble-".
     */
    public static String getBleTrackDataComponent(ID trackId) {
        return "ble-" + trackId.toParseableString() + ".bin";
    }

    public static String getWcsRadioMappingDataComponent(ID dataid) {
        return "wcs-" + dataid.toParseableString() + ".csv";
    }

    public static Pattern getSurveyPattern() {
        // Group 1 captures the UUID; only lower-case hex digits match, and a new Pattern is
        // compiled on each call.
        return Pattern.compile("survey-([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})\\.json");
    }

    public static String getWifiTrackLegacyDataComponent(long surveyLegacyId, MACAddress trackAdapterMac) {
        // Without an adapter MAC, the name holds just the legacy survey number; with one, the MAC
        // in its file-name form is added through the track format.
        if (trackAdapterMac == null) {
            return AbstractBinaryStore.SURVEY_FILENAME_FORMAT.format(new Object[] { Long.toString(surveyLegacyId) });
        } else {
            return
                    AbstractBinaryStore.SURVEY_TRACK_FILENAME_FORMAT
                            .format(new Object[] { Long.toString(surveyLegacyId), trackAdapterMac.toFileNameFormat() });
        }
    }

    /**
     * Spectrum chunk data likewise uses a "spectrum-" prefix and the .bin extension.
     */
    public static String getSpectrumChunkDataComponent(ID chunkId) {
        return "spectrum-" + chunkId.toParseableString() + ".bin";
    }

 }
