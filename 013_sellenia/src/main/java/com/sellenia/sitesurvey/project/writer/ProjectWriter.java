/*
 * Converts the in-memory site survey domain into the JSON project model and writes it into a
 * project folder, one component per part. writeToProjectDirectory first fills a
 * ProjectWriterModelReference through convertToInMemoryModelReference. There, one converter per
 * entity kind turns each repository entity with an included status into a model object and adds
 * markers for deleted ids. The *ToJson methods then read each model type back out, wrap it in its
 * container and serialize it through toJson. Every written file is recorded in filesToSave, along
 * with the version file and the components the model reference callback reports;
 * isAllRelatedFilesInFolder then compares that set with the folder, failing on missing files and
 * deleting stale ones. getWholeProjectContainer runs the same conversion but returns everything as
 * one WholeProjectContainer instead of writing per-type files.
 */
package com.sellenia.sitesurvey.project.writer;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.ess.model.AccessPointContainer;
import com.sellenia.ess.model.AccessPointMeasurement;
import com.sellenia.ess.model.AccessPointMeasurementContainer;
import com.sellenia.ess.model.AntennaType;
import com.sellenia.ess.model.AntennaTypeContainer;
import com.sellenia.ess.model.ApplicationProfileContainer;
import com.sellenia.ess.model.Area;
import com.sellenia.ess.model.AreaContainer;
import com.sellenia.ess.model.AttenuationAreaContainer;
import com.sellenia.ess.model.AttenuationAreaTypeContainer;
import com.sellenia.ess.model.Base;
import com.sellenia.ess.model.BuildingContainer;
import com.sellenia.ess.model.BuildingFloor;
import com.sellenia.ess.model.BuildingFloorContainer;
import com.sellenia.ess.model.CableNote;
import com.sellenia.ess.model.CableNoteContainer;
import com.sellenia.ess.model.DeviceProfileContainer;
import com.sellenia.ess.model.ExclusionArea;
import com.sellenia.ess.model.ExclusionAreaContainer;
import com.sellenia.ess.model.FloorPlan;
import com.sellenia.ess.model.FloorPlanContainer;
import com.sellenia.ess.model.FloorTypeContainer;
import com.sellenia.ess.model.HoleInFloorContainer;
import com.sellenia.ess.model.ImageContainer;
import com.sellenia.ess.model.InterfererContainer;
import com.sellenia.ess.model.MeasuredRadio;
import com.sellenia.ess.model.MeasuredRadioContainer;
import com.sellenia.ess.model.NetworkCapacitySetting;
import com.sellenia.ess.model.NetworkCapacitySettingContainer;
import com.sellenia.ess.model.NoteContainer;
import com.sellenia.ess.model.PictureNote;
import com.sellenia.ess.model.PictureNoteContainer;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.ProjectConfiguration;
import com.sellenia.ess.model.ProjectConfigurationContainer;
import com.sellenia.ess.model.ProjectContainer;
import com.sellenia.ess.model.ProjectHistoryContainer;
import com.sellenia.ess.model.ReferencePoint;
import com.sellenia.ess.model.ReferencePointContainer;
import com.sellenia.ess.model.RequirementContainer;
import com.sellenia.ess.model.ScanDeviceInformation;
import com.sellenia.ess.model.ScanDeviceInformationContainer;
import com.sellenia.ess.model.SimulatedRadio;
import com.sellenia.ess.model.SimulatedRadioContainer;
import com.sellenia.ess.model.SpectrumAnalyzerInformation;
import com.sellenia.ess.model.SpectrumAnalyzerInformationContainer;
import com.sellenia.ess.model.SurveyBookmark;
import com.sellenia.ess.model.SurveyBookmarkContainer;
import com.sellenia.ess.model.SurveyContainer;
import com.sellenia.ess.model.SurveyLookup;
import com.sellenia.ess.model.SurveyLookupContainer;
import com.sellenia.ess.model.TagKeyContainer;
import com.sellenia.ess.model.UsageProfileContainer;
import com.sellenia.ess.model.WallPoint;
import com.sellenia.ess.model.WallPointContainer;
import com.sellenia.ess.model.WallSegment;
import com.sellenia.ess.model.WallSegmentContainer;
import com.sellenia.ess.model.WallTypeContainer;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.ess.model.WifiAdapterInformation;
import com.sellenia.ess.model.WifiAdapterInformationContainer;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AbstractRadio;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadioImpl;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettings;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.project.json.DataResource;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.JsonHelper;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.sitesurvey.project.json.ProjectWriterModelReference;
import com.sellenia.sitesurvey.project.json.converter.AccessPointDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.AccessPointMeasurementDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.AntennaTypeDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.ApplicationProfileDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.AreaDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.AttenuationAreaDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.AttenuationAreaTypeDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.BuildingDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.BuildingFloorDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.CableNoteDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.ConverterUtils;
import com.sellenia.sitesurvey.project.json.converter.DeviceProfileDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.DomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.ExclusionAreaDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.FloorPlanDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.FloorTypeDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.HoleInFloorDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.ImageDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.InterfererDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.NetworkCapacitySettingDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.NoteDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.PictureNoteDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.ProjectDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.ProjectHistoryDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.RadioDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.ReferencePointDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.RequirementDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.SurveyBookmarkDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.SurveyDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.TagKeyDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.UsageProfileDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.WallPointDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.WallSegmentDomainToModelConverter;
import com.sellenia.sitesurvey.project.json.converter.WallTypeDomainToModelConverter;
import com.sellenia.survey.esx.EsxVersion;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.ComponentStore;
import com.sellenia.survey.esx.store.FileBinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareEntity;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.repository.EntityRepository;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

/**
 * Holds state for one save at a time. filesToSave and verifiedFiles are reset at the start of each
 * writeToProjectDirectory call and read by the checks at its end, so two saves running on one
 * instance would mix their expected-file sets.
 */
public class ProjectWriter {

    private static final Logger LOGGER = Logger.getLogger(ProjectWriter.class);

    /**
     * Source of every repository, id cache and the active project information read during
     * conversion; isSurveyDataFilesValid also reads its surveys directly instead of the converted
     * model.
     */
    private final SiteSurveyDomain siteSurveyDomain;
    /**
     * Files the current save expects to find in the folder, built from the folder and a component
     * name so they can be matched against the folder listing later. It is filled by toJson,
     * writeProjectVersion and the model reference callback. The Collections.synchronizedSet
     * wrapper makes single add, contains and clear calls synchronized.
     */
    private final Set<File> filesToSave = Collections.synchronizedSet(new HashSet<>());

    /**
     * Comma-separated names of files checked after writing, used only in the success log message;
     * null until the first writeToProjectDirectory call creates a fresh builder.
     */
    private StringBuilder verifiedFiles;

    public ProjectWriter(SiteSurveyDomain siteSurveyDomain) {
        this.siteSurveyDomain = siteSurveyDomain;
    }

    /**
     * Convenience overload that drops the failure cause: it passes a new AtomicReference the
     * caller never sees, so only the boolean result and the log tell whether the save worked.
     */
    public boolean writeToProjectDirectory(File folder, BinaryStore binaryStore, String productId,
                                           String productVersion, boolean validateFiles) {
        return writeToProjectDirectory(folder, binaryStore, productId, productVersion,
                validateFiles, new AtomicReference<Throwable>(null));
    }

    /**
     * Saves the whole project into an existing directory and returns true only when all of these
     * hold: conversion and every JSON write succeeded, the version file was written and is
     * non-empty, and the folder holds every expected file. When validateFiles is true, each survey
     * track with access point measurements must also have a non-empty data file. A thrown cause is
     * stored in exceptionRef; checks that simply return false leave exceptionRef untouched.
     */
    public boolean writeToProjectDirectory(File folder, BinaryStore binaryStore, String productId,
                                           String productVersion, boolean validateFiles,
                                           AtomicReference<Throwable> exceptionRef) {
        // A missing path or a regular file is rejected before any state is reset, so
        // getLastSavedFiles still returns the previous call's set in that case.
        if (!folder.isDirectory()) {
            LOGGER.error("Unable to save to directory - provided path is not a directory");
            return false;
        }
        // Both per-save collections are reset only after the directory check passes, so the
        // expected-file set and the verified list describe this call alone.
        this.filesToSave.clear();
        verifiedFiles = new StringBuilder();

        // The FileBinaryStore rooted at the folder receives every JSON component and is also given
        // to the model reference. The model reference's callback turns each component name it
        // reports into an expected file under the same folder.
        ComponentStore componentStore = new FileBinaryStore(folder);
        ProjectWriterModelReference modelReference = new ProjectWriterModelReference(componentStore,
                c -> this.filesToSave.add(new File(folder, c))
        );
        try {
            // Every status in EntityStatus.KNOWN_STATES is converted, and the model reference must
            // be complete before any JSON is written, because each ToJson call below only reads
            // object lists back out of it.
            convertToInMemoryModelReference(modelReference, EntityStatus.KNOWN_STATES);

            // projectToJson writes its two components even if nothing else exists, surveysToJson
            // writes one file per survey, and every other call skips a type that has no objects.
            // All calls read the already filled model reference, so their order only decides the
            // order in which files are created.
            projectToJson(folder, modelReference, componentStore);
            projectHistoryToJson(folder, modelReference, componentStore);
            floorPlansToJson(folder, modelReference, componentStore);
            imagesToJson(folder, modelReference, componentStore);
            notesToJson(folder, modelReference, componentStore);
            tagKeysToJson(folder, modelReference, componentStore);
            accessPointMeasurementsToJson(folder, modelReference, componentStore);
            measuredWifiRadiosToJson(folder, modelReference, componentStore);
            simulatedWifiRadiosToJson(folder, modelReference, componentStore);
            accessPointsToJson(folder, modelReference, componentStore);
            antennaTypesToJson(folder, modelReference, componentStore);
            floorTypesToJson(folder, modelReference, componentStore);
            buildingsToJson(folder, modelReference, componentStore);
            buildingFloorsToJson(folder, modelReference, componentStore);
            referencePointsToJson(folder, modelReference, componentStore);
            requirementsToJson(folder, modelReference, componentStore);
            wallTypesToJson(folder, modelReference, componentStore);
            wallPointsToJson(folder, modelReference, componentStore);
            wallSegmentsToJson(folder, modelReference, componentStore);
            applicationProfilesToJson(folder, modelReference, componentStore);
            deviceProfilesToJson(folder, modelReference, componentStore);
            usageProfilesToJson(folder, modelReference, componentStore);
            areasToJson(folder, modelReference, componentStore);
            exclusionAreasToJson(folder, modelReference, componentStore);
            pictureNotesToJson(folder, modelReference, componentStore);
            cableNotesToJson(folder, modelReference, componentStore);
            surveyBookmarksToJson(folder, modelReference, componentStore);
            attenuationAreaTypesToJson(folder, modelReference, componentStore);
            attenuationAreasToJson(folder, modelReference, componentStore);
            holeInFloorsToJson(folder, modelReference, componentStore);
            networkCapacitySettingsToJson(folder, modelReference, componentStore);
            scanDeviceInformationContainerToJson(folder, modelReference, componentStore);
            wifiAdapterInformationContainerToJson(folder, modelReference, componentStore);
            spectrumAnalyzerInformationContainerToJson(folder, modelReference, componentStore);
            // Surveys are the only type split into one component per object, each named from the
            // survey id; all other types share one component per type.
            surveysToJson(folder, modelReference, componentStore);
            surveyLookupsToJson(folder, modelReference, componentStore);
            interferersToJson(folder, modelReference, componentStore);

        } catch (InvalidProjectFormatException e) {
            exceptionRef.set(e);
            LOGGER.error("project saving failed", e);
            return false;
        }


        // Verification stage. Any Throwable raised here is caught, stored in exceptionRef and
        // turned into a false result, including unchecked exceptions from the folder listing or
        // from reading track files.
        try {
            // The version file is written last so that it is already in filesToSave when the
            // folder is compared against the expected set.
            boolean savedProjectVersion = writeProjectVersion(folder);
            // isAllRelatedFilesInFolder runs only after the version was written. Besides checking,
            // it deletes files this save did not produce whenever none of the expected files is
            // missing.
            if (savedProjectVersion &&
                    isAllRelatedFilesInFolder(folder)) {
                // Without validation, success is reported as soon as the folder matches the
                // expected set, and verifiedFiles is not logged.
                if (!validateFiles) {
                    LOGGER.info("Project has been saved to its temporary directory " + folder.getAbsolutePath());
                    return true;
                }
                // Track validation reads the surveys from the domain, not from the written JSON,
                // and checks the binary track components through the same componentStore used for
                // writing.
                if (isSurveyDataFilesValid(componentStore)) {
                    LOGGER.info("Project has been saved to its temporary directory " + folder.getAbsolutePath() +
                            ". The following files were verified to be valid: " + verifiedFiles.toString());
                    return true;
                }
            }
        } catch (Throwable ex) {
            exceptionRef.set(ex);
            LOGGER.error("File saving failed ", ex);
        }

        // Reached when writing the version file, the folder check or track validation returned
        // false, or after a Throwable was caught above.
        LOGGER.error("File saving to temporary directory failed");
        return false;
    }

    /**
     * Fills modelReference with model objects for every entity kind, converting only entities
     * whose status is in includedStatuses and adding deleted markers for ids the repositories
     * report as deleted. One image converter and one access point measurement converter are
     * created here and passed on. The floor plan converter reuses the image converter, and both
     * the radio converter and the survey converter reuse the measurement converter instance.
     */
    public void convertToInMemoryModelReference(ProjectWriterModelReference modelReference,
                                                Set<EntityStatus> includedStatuses) throws InvalidProjectFormatException {
        ImageDomainToModelConverter imageDomainToModelConverter = new ImageDomainToModelConverter();
        AccessPointMeasurementDomainToModelConverter accessPointMeasurementDomainToModelConverter = new AccessPointMeasurementDomainToModelConverter();

        // Each toModel call gets a one-entry map from domain class to model class. toModel uses it
        // only to add deleted markers of that model type for the ids the repository reports as
        // deleted.
        toModel(imageDomainToModelConverter, siteSurveyDomain.getImageRepository(), modelReference,
                includedStatuses, Collections.singletonMap(Image.class, com.sellenia.ess.model.Image.class));
        toModel(new NoteDomainToModelConverter(), siteSurveyDomain.getNoteRepository(), modelReference,
                includedStatuses, Collections.singletonMap(Note.class, com.sellenia.ess.model.Note.class));
        // The floor plan converter receives the image converter created above instead of building
        // its own.
        toModel(new FloorPlanDomainToModelConverter(imageDomainToModelConverter),
                siteSurveyDomain.getMapRepository(), modelReference,
                includedStatuses, Collections.singletonMap(DefaultMap.class, FloorPlan.class));
        toModel(new TagKeyDomainToModelConverter(), siteSurveyDomain.getTagKeyRepository(), modelReference,
                includedStatuses, Collections.singletonMap(TagKey.class, com.sellenia.ess.model.TagKey.class));
        // Radios are converted outside toModel because they come from the access point
        // repository's radios() stream, while their deleted ids come from three separate radio
        // repositories.
        radiosToModel(modelReference, accessPointMeasurementDomainToModelConverter, includedStatuses);
        // Runs right after radio conversion, whose converter is given an
        // AntennaTypeDomainToModelConverter. It sets CREATED on every AntennaType then in the
        // model reference, overriding whatever status conversion assigned.
        modelReference.getObjectsByType(AntennaType.class).forEach(a -> a.setStatus(Base.StatusEnum.CREATED));
        toModel(new AccessPointDomainToModelConverter(), siteSurveyDomain.getAccessPointRepository(),
                modelReference, includedStatuses,
                Collections.singletonMap(AccessPoint.class, com.sellenia.ess.model.AccessPoint.class));
        toModel(new FloorTypeDomainToModelConverter(), siteSurveyDomain.getFloorTypeRepository(),
                modelReference, includedStatuses, Collections.singletonMap(FloorType.class, com.sellenia.ess.model.FloorType.class));
        toModel(new BuildingDomainToModelConverter(), siteSurveyDomain.getBuildingRepository(),
                modelReference, includedStatuses, Collections.singletonMap(Building.class, com.sellenia.ess.model.Building.class));
        toModel(new BuildingFloorDomainToModelConverter(), siteSurveyDomain.getFloorRepository(),
                modelReference, includedStatuses, Collections.singletonMap(Floor.class, BuildingFloor.class));
        toModel(new ReferencePointDomainToModelConverter(), siteSurveyDomain.getAlignmentAxisRepository(),
                modelReference, includedStatuses, Collections.singletonMap(AlignmentAxis.class, ReferencePoint.class));
        toModel(new RequirementDomainToModelConverter(), siteSurveyDomain.getRequirementsRepository(),
                modelReference, includedStatuses, Collections.singletonMap(Requirement.class, com.sellenia.ess.model.Requirement.class));
        toModel(new WallTypeDomainToModelConverter(), siteSurveyDomain.getWallTypeRepository(),
                modelReference, includedStatuses, Collections.singletonMap(WallType.class, com.sellenia.ess.model.WallType.class));
        toModel(new WallPointDomainToModelConverter(), siteSurveyDomain.getWallPointRepository(),
                modelReference, includedStatuses, Collections.singletonMap(SegmentPoint.class, WallPoint.class));
        // Wall segments are walked with the repository iterator in their own helper instead of
        // through toModel.
        wallSegmentsToModel(modelReference,includedStatuses);
        toModel(new ApplicationProfileDomainToModelConverter(), siteSurveyDomain.getApplicationProfileRepository(),
                modelReference, includedStatuses, Collections.singletonMap(ApplicationProfile.class, com.sellenia.ess.model.ApplicationProfile.class));
        toModel(new DeviceProfileDomainToModelConverter(), siteSurveyDomain.getDeviceProfileRepository(),
                modelReference, includedStatuses, Collections.singletonMap(DeviceProfile.class, com.sellenia.ess.model.DeviceProfile.class));
        toModel(new UsageProfileDomainToModelConverter(), siteSurveyDomain.getUsageProfileRepository(),
                modelReference, includedStatuses, Collections.singletonMap(UsageProfile.class, com.sellenia.ess.model.UsageProfile.class));
        // Interferers are converted here with the other single-kind repositories, although
        // writeToProjectDirectory writes their component last.
        toModel(new InterfererDomainToModelConverter(), siteSurveyDomain.getInterfererRepository(),
                modelReference, includedStatuses, Collections.singletonMap(Interferer.class, com.sellenia.ess.model.Interferer.class));

        // Areas, exclusion areas and the three custom note kinds come from repositories that hold
        // several kinds of entity. Each kind is read through its own getter, so each needs its own
        // helper instead of the generic toModel.
        areasToModel(modelReference, includedStatuses);
        exclusionAreasToModel(modelReference, includedStatuses);
        pictureNotesToModel(modelReference, includedStatuses);
        cableNotesToModel(modelReference, includedStatuses);
        surveyBookmarksToModel(modelReference, includedStatuses);
        toModel(new AttenuationAreaTypeDomainToModelConverter(), siteSurveyDomain.getAttenuationAreaTypeRepository(),
                modelReference, includedStatuses, Collections.singletonMap(AttenuationAreaType.class, com.sellenia.ess.model.AttenuationAreaType.class));
        toModel(new AttenuationAreaDomainToModelConverter(), siteSurveyDomain.getAttenuationAreaRepository(),
                modelReference, includedStatuses, Collections.singletonMap(AttenuationArea.class, com.sellenia.ess.model.AttenuationArea.class));
        toModel(new HoleInFloorDomainToModelConverter(), siteSurveyDomain.getHoleInFloorRepository(),
                modelReference, includedStatuses, Collections.singletonMap(HoleInFloor.class, com.sellenia.ess.model.HoleInFloor.class));
        toModel(new NetworkCapacitySettingDomainToModelConverter(),
                siteSurveyDomain.getNetworkCapacitySettingsRepository(),
                modelReference, includedStatuses, Collections.singletonMap(NetworkCapacitySettings.class, NetworkCapacitySetting.class));

        // The survey converter gets the id caches for scanning units, BLE adapters, scan devices,
        // spectrum analyzers, access point measurements and BLE device measurements, plus the
        // measurement converter already used for radios.
        SurveyDomainToModelConverter surveyDomainToModelConverter = new SurveyDomainToModelConverter(
                siteSurveyDomain.getScanningUnitIdCache(),
                siteSurveyDomain.getBleAdapterInformationIdCache(),
                siteSurveyDomain.getScanDeviceInformationIdCache(),
                siteSurveyDomain.getSpectrumAnalyzerInformationIdCache(),
                siteSurveyDomain.getAccessPointMeasurementIdCache(),
                siteSurveyDomain.getBleDeviceMeasurementIdCache(),
                accessPointMeasurementDomainToModelConverter);
        toModel(surveyDomainToModelConverter, siteSurveyDomain.getSurveyRepository(),
                modelReference, includedStatuses, Collections.singletonMap(Survey.class, com.sellenia.ess.model.Survey.class));

        // These id-cache markers are added only when DELETED is one of includedStatuses. The
        // markers added by toModel and the *ToModel helpers are added whatever the status set
        // holds.
        if (includedStatuses.contains(EntityStatus.DELETED)) {
            // we need to add markers for deleted objects that are not in repositories
            for (ID deleted : siteSurveyDomain.getScanDeviceInformationIdCache().getAllDeleted()) {
                ConverterUtils.createDeletedObjectAndAddToModel(deleted.toUuid(),
                        ScanDeviceInformation.class, modelReference);
            }
            // Deleted ids from the scanning unit cache are recorded as WifiAdapterInformation
            // markers, so they end up in the Wi-Fi adapter information component.
            for (ID deleted : siteSurveyDomain.getScanningUnitIdCache().getAllDeleted()) {
                ConverterUtils.createDeletedObjectAndAddToModel(deleted.toUuid(),
                        WifiAdapterInformation.class, modelReference);
            }
            for (ID deleted : siteSurveyDomain.getSpectrumAnalyzerInformationIdCache().getAllDeleted()) {
                ConverterUtils.createDeletedObjectAndAddToModel(deleted.toUuid(),
                        SpectrumAnalyzerInformation.class, modelReference);
            }
            // Deleted measurement ids become AccessPointMeasurement markers, written later by
            // accessPointMeasurementsToJson together with the converted measurements.
            for (ID deleted : siteSurveyDomain.getAccessPointMeasurementIdCache().getAllDeleted()) {
                ConverterUtils.createDeletedObjectAndAddToModel(deleted.toUuid(),
                        AccessPointMeasurement.class, modelReference);
            }
        }

        // Project history is converted after every other entity kind; only the project itself
        // comes later.
        toModel(new ProjectHistoryDomainToModelConverter(), siteSurveyDomain.getProjectHistoryRepository(),
                modelReference, includedStatuses,
                Collections.singletonMap(ProjectHistory.class, com.sellenia.ess.model.ProjectHistory.class));

        // project configuration status is taken from the project information
        ProjectInformation projectInformation = siteSurveyDomain.getProjectInformation().getActiveProjectInformation();
        // The project converter receives the first non-null map from the map repository, if any,
        // and a flag telling whether the project configuration's status is included. The project
        // is converted with the active project information's own id and status, without testing
        // that status against includedStatuses. The active project information and its
        // configuration must be present, since both are dereferenced here.
        new ProjectDomainToModelConverter(getDefaultMap(),
                includedStatuses.contains(projectInformation.getProjectConfiguration().getStatus()))
                .domainToModel(projectInformation.getId(), projectInformation.getStatus(), projectInformation, modelReference);
    }

    /**
     * Builds the same model a save builds, but returns it as one WholeProjectContainer instead of
     * writing per-type JSON files. Binary and image resources created during conversion are copied
     * into the two caller-supplied maps, keyed by UUID. The model reference is still backed by a
     * FileBinaryStore on the folder, but its file callback does nothing, and filesToSave is left
     * as it was.
     */
    public WholeProjectContainer getWholeProjectContainer(File folder, Set<EntityStatus> includedStatuses,
                                                          Map<UUID, DataResource> createdBinaryResources,
                                                          Map<UUID, DataResource> createdImageResources)
            throws InvalidProjectFormatException {
        ComponentStore componentStore = new FileBinaryStore(folder);
        WholeProjectContainer wpc = new WholeProjectContainer();

        // no-op file callback, written files are not tracked here
        ProjectWriterModelReference modelReference = new ProjectWriterModelReference(componentStore, c -> {});
        convertToInMemoryModelReference(modelReference, includedStatuses);

        // putAll adds to the caller's maps. Existing entries are kept unless a UUID repeats, in
        // which case the new resource replaces the old one.
        createdBinaryResources.putAll(modelReference.getCreatedBinaryResources());
        createdImageResources.putAll(modelReference.getCreatedImageResources());

        // A Project object must exist in the model reference: iterator().next() on an empty
        // collection throws NoSuchElementException, which is not caught here. If there are
        // several, only the first in the collection's iteration order is used.
        wpc.setProject(modelReference.getObjectsByType(Project.class).iterator().next());

        // Unlike the project, a configuration is optional here; when none exists the container's
        // configuration is simply never set.
        Iterator<ProjectConfiguration> configIt = modelReference.getObjectsByType(ProjectConfiguration.class).iterator();
        if (configIt.hasNext()) {
            wpc.setProjectConfiguration(modelReference.getObjectsByType(ProjectConfiguration.class).iterator().next());
        }
        // Each list is a new ArrayList holding the objects of one model type. Later changes to a
        // container list do not add to or remove from the model reference's collections.
        wpc.setFloorPlans(new ArrayList<>(modelReference.getObjectsByType(FloorPlan.class)));
        wpc.setImages(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.Image.class)));
        wpc.setNotes(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.Note.class)));
        wpc.setAccessPointMeasurements(new ArrayList<>(modelReference.getObjectsByType(AccessPointMeasurement.class)));
        wpc.setMeasuredRadios(new ArrayList<>(modelReference.getObjectsByType(MeasuredRadio.class)));
        wpc.setSimulatedRadios(new ArrayList<>(modelReference.getObjectsByType(SimulatedRadio.class)));
        wpc.setAccessPoints(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.AccessPoint.class)));
        wpc.setAntennaTypes(new ArrayList<>(modelReference.getObjectsByType(AntennaType.class)));
        wpc.setFloorTypes(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.FloorType.class)));
        wpc.setBuildings(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.Building.class)));
        wpc.setBuildingFloors(new ArrayList<>(modelReference.getObjectsByType(BuildingFloor.class)));
        wpc.setReferencePoints(new ArrayList<>(modelReference.getObjectsByType(ReferencePoint.class)));
        wpc.setRequirements(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.Requirement.class)));
        wpc.setWallTypes(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.WallType.class)));
        wpc.setWallPoints(new ArrayList<>(modelReference.getObjectsByType(WallPoint.class)));
        wpc.setWallSegments(new ArrayList<>(modelReference.getObjectsByType(WallSegment.class)));
        wpc.setApplicationProfiles(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.ApplicationProfile.class)));
        wpc.setDeviceProfiles(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.DeviceProfile.class)));
        wpc.setUsageProfiles(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.UsageProfile.class)));
        wpc.setAreas(new ArrayList<>(modelReference.getObjectsByType(Area.class)));
        wpc.setExclusionAreas(new ArrayList<>(modelReference.getObjectsByType(ExclusionArea.class)));
        wpc.setPictureNotes(new ArrayList<>(modelReference.getObjectsByType(PictureNote.class)));
        wpc.setCableNotes(new ArrayList<>(modelReference.getObjectsByType(CableNote.class)));
        wpc.setSurveyBookmarks(new ArrayList<>(modelReference.getObjectsByType(SurveyBookmark.class)));
        wpc.setAttenuationAreaTypes(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.AttenuationAreaType.class)));
        wpc.setAttenuationAreas(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.AttenuationArea.class)));
        wpc.setHoleInFloors(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.HoleInFloor.class)));
        wpc.setNetworkCapacitySettings(new ArrayList<>(modelReference.getObjectsByType(NetworkCapacitySetting.class)));
        wpc.setInterferers(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.Interferer.class)));
        wpc.setScanDeviceInformations(new ArrayList<>(modelReference.getObjectsByType(ScanDeviceInformation.class)));
        wpc.setWifiAdapterInformations(new ArrayList<>(modelReference.getObjectsByType(WifiAdapterInformation.class)));
        wpc.setSpectrumAnalyzerInformations(new ArrayList<>(modelReference.getObjectsByType(SpectrumAnalyzerInformation.class)));
        wpc.setSurveys(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.Survey.class)));
        wpc.setTagKeys(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.TagKey.class)));
        // Histories are sorted oldest first with untimed entries last, the same order
        // projectHistoryToJson writes them in.
        List<com.sellenia.ess.model.ProjectHistory> projectHistories = new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.ProjectHistory.class));
        projectHistories.sort(getProjectHistoriesComparator());
        wpc.setProjectHistorys(projectHistories);
        return wpc;
    }

    /**
     * Orders project history entries by ascending timestamp and puts entries without a timestamp
     * after all timed ones. Two untimed entries compare equal, and List.sort is stable, so they
     * keep their relative order. Example: timestamps 10:00, null, 09:00 sort to 09:00, 10:00,
     * null.
     */
    private Comparator<? super com.sellenia.ess.model.ProjectHistory> getProjectHistoriesComparator() {
        return (item1, item2) -> {
            OffsetDateTime time1 = item1.getTimestamp();
            OffsetDateTime time2 = item2.getTimestamp();
            if (time1 == null && time2 == null) {
                return 0;
            }
            if (time1 == null) {
                return 1;
            }
            if (time2 == null) {
                return -1;
            }
            // OffsetDateTime.compareTo compares the instant first and then the local date-time, so
            // two entries at the same instant with different offsets still get a fixed order.
            return time1.compareTo(time2);
        };
    }

    /**
     * Writes the project and its configuration as two separate components, both unconditionally.
     * Both must exist in the model reference. If either is missing, iterator().next() throws
     * NoSuchElementException, which reaches the caller of writeToProjectDirectory instead of being
     * reported through exceptionRef.
     */
    private void projectToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        ProjectContainer projectContainer = new ProjectContainer();
        projectContainer.setProject(modelReference.getObjectsByType(Project.class).iterator().next());
        toJson(folder, projectContainer, componentStore, ProjectComponent.getProjectComponent());

        ProjectConfigurationContainer configurationContainer = new ProjectConfigurationContainer();
        configurationContainer.setProjectConfiguration(modelReference.getObjectsByType(ProjectConfiguration.class).iterator().next());
        toJson(folder, configurationContainer, componentStore, ProjectComponent.getProjectConfigurationComponent());
    }

    /**
     * Uses the same comparator as getWholeProjectContainer, so the component lists histories
     * oldest first. When there are none, no file is written or registered.
     */
    private void projectHistoryToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        ProjectHistoryContainer historyContainer = new ProjectHistoryContainer();
        List<com.sellenia.ess.model.ProjectHistory> projectHistories = new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.ProjectHistory.class));
        projectHistories.sort(getProjectHistoriesComparator());
        historyContainer.setProjectHistorys(projectHistories);
        if (!historyContainer.getProjectHistorys().isEmpty()) {
            toJson(folder, historyContainer, componentStore, ProjectComponent.getProjectHistorysComponent());
        }
    }

    /**
     * Returns the first non-null map the map repository's iterator yields, or empty if there is
     * none. The loop keeps iterating after a map is found but never replaces it, so with maps A
     * then B the result is A. A null element is passed over because Optional.ofNullable leaves
     * defaultMap empty until a real map arrives.
     */
    private Optional<com.sellenia.survey.model.map.Map> getDefaultMap() {
        Optional<com.sellenia.survey.model.map.Map> defaultMap = Optional.empty();
        for (Iterator<com.sellenia.survey.model.map.Map> mapIt = siteSurveyDomain.getMapRepository().findAll(); mapIt
                .hasNext();
                ) {
            com.sellenia.survey.model.map.Map candidate = mapIt.next();
            if (!defaultMap.isPresent()) {
                defaultMap = Optional.ofNullable(candidate);
            }
        }
        return defaultMap;
    }

    /**
     * Converts every radio from the access point repository whose status is included, then adds
     * deleted markers from the measured Wi-Fi, simulated Wi-Fi and simulated BLE radio
     * repositories. Deleted simulated Wi-Fi and simulated BLE radios both become SimulatedRadio
     * markers, so both kinds go into the one simulated radio component.
     */
    private void radiosToModel(ProjectWriterModelReference modelReference,
                               AccessPointMeasurementDomainToModelConverter accessPointMeasurementDomainToModelConverter,
                               Set<EntityStatus> includedStatuses) throws InvalidProjectFormatException {
        RadioDomainToModelConverter radioDomainToModelConverter = new RadioDomainToModelConverter(
                siteSurveyDomain.getAccessPointMeasurementIdCache(),
                siteSurveyDomain.getBleDeviceMeasurementIdCache(),
                new AntennaTypeDomainToModelConverter(),
                accessPointMeasurementDomainToModelConverter
        );
        // The stream is collected into a list first, so the conversion loop below can throw the
        // checked InvalidProjectFormatException. Every element must be an AbstractRadio, or the
        // cast throws ClassCastException while collecting.
        List<AbstractRadio> radios = siteSurveyDomain.getAccessPointRepository().radios()
                .map(AbstractRadio.class::cast)
                .collect(Collectors.toList());
        for (AbstractRadio r : radios) {
            if (includedStatuses.contains(r.getStatus())) {
                radioDomainToModelConverter.domainToModel(r.getId(), r.getStatus(), r, modelReference);
            }
        }
        // add markers for deleted radios
        siteSurveyDomain.getRadioRepository().getMeasuredWifiRadioRepository()
                .deleted(MeasuredWifiRadio.class).forEach(id ->
                ConverterUtils.createDeletedObjectAndAddToModel(id.toUuid(), MeasuredRadio.class, modelReference));
        siteSurveyDomain.getRadioRepository().getSimulatedWifiRadioRepository()
                .deleted(SimulatedWifiRadioImpl.class).forEach(id ->
                ConverterUtils.createDeletedObjectAndAddToModel(id.toUuid(), SimulatedRadio.class, modelReference));
        siteSurveyDomain.getRadioRepository().getSimulatedBleRadioRepository()
                .deleted(SimulatedBleRadioImpl.class).forEach(id ->
                ConverterUtils.createDeletedObjectAndAddToModel(id.toUuid(), SimulatedRadio.class, modelReference));
    }

    /**
     * Uses the same include-then-mark-deleted pattern as toModel, but walks the repository with
     * iterator() instead of stream(). Deleted ids become WallSegment model markers whatever
     * includedStatuses holds.
     */
    private void wallSegmentsToModel(ProjectWriterModelReference modelReference, Set<EntityStatus> includedStatuses)
            throws InvalidProjectFormatException {
        WallSegmentDomainToModelConverter wallSegmentDomainToModelConverter = new WallSegmentDomainToModelConverter();
        for (Iterator<com.sellenia.sitesurvey.model.walls.WallSegment> domainIt =
             siteSurveyDomain.getWallSegmentRepository().iterator(); domainIt.hasNext(); ) {
            com.sellenia.sitesurvey.model.walls.WallSegment domain = domainIt.next();
            if (includedStatuses.contains(domain.getStatus())) {
                wallSegmentDomainToModelConverter.domainToModel(domain.getId(), domain.getStatus(), domain, modelReference);
            }
        }
        siteSurveyDomain.getWallSegmentRepository().deleted(com.sellenia.sitesurvey.model.walls.WallSegment.class).forEach(
                id -> ConverterUtils.createDeletedObjectAndAddToModel(id.toUuid(), WallSegment.class, modelReference));
    }

    /**
     * Survey bookmarks, cable notes and picture notes all come from the custom note repository.
     * Each helper reads one kind through its own getter and passes that kind's class to deleted(),
     * so deletions of one kind never become markers of another.
     */
    private void surveyBookmarksToModel(ProjectWriterModelReference modelReference, Set<EntityStatus> includedStatuses)
            throws InvalidProjectFormatException {
        SurveyBookmarkDomainToModelConverter surveyBookmarkDomainToModelConverter = new SurveyBookmarkDomainToModelConverter();
        for (com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark note : siteSurveyDomain.getCustomNoteRepository().getAllSurveyBookmarks()) {
            if (includedStatuses.contains(note.getStatus())) {
                surveyBookmarkDomainToModelConverter.domainToModel(note.getId(), note.getStatus(), note, modelReference);
            }
        }
        siteSurveyDomain.getCustomNoteRepository().deleted(com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark.class).forEach(id ->
                ConverterUtils.createDeletedObjectAndAddToModel(id.toUuid(), SurveyBookmark.class, modelReference));
    }

    /**
     * Domain Cable entities become CableNote model objects; the deleted lookup uses the domain
     * Cable class, while the markers use the model CableNote class.
     */
    private void cableNotesToModel(ProjectWriterModelReference modelReference, Set<EntityStatus> includedStatuses)
            throws InvalidProjectFormatException {
        CableNoteDomainToModelConverter cableNoteDomainToModelConverter = new CableNoteDomainToModelConverter();
        for (Cable note : siteSurveyDomain.getCustomNoteRepository().getAllCables()) {
            if (includedStatuses.contains(note.getStatus())) {
                cableNoteDomainToModelConverter.domainToModel(note.getId(), note.getStatus(), note, modelReference);
            }
        }
        siteSurveyDomain.getCustomNoteRepository().deleted(Cable.class).forEach(id ->
                ConverterUtils.createDeletedObjectAndAddToModel(id.toUuid(), CableNote.class, modelReference));
    }

    /**
     * Picture notes follow the same pattern, mapping the domain PictureNote class from the
     * picturenote package to the model PictureNote.
     */
    private void pictureNotesToModel(ProjectWriterModelReference modelReference, Set<EntityStatus> includedStatuses)
            throws InvalidProjectFormatException {
        PictureNoteDomainToModelConverter pictureNoteDomainToModelConverter = new PictureNoteDomainToModelConverter();
        for (com.sellenia.sitesurvey.model.picturenote.PictureNote note : siteSurveyDomain.getCustomNoteRepository().getAllPictureNotes()) {
            if (includedStatuses.contains(note.getStatus())) {
                pictureNoteDomainToModelConverter.domainToModel(note.getId(), note.getStatus(), note, modelReference);
            }
        }
        siteSurveyDomain.getCustomNoteRepository().deleted(com.sellenia.sitesurvey.model.picturenote.PictureNote.class).forEach(id ->
                ConverterUtils.createDeletedObjectAndAddToModel(id.toUuid(), PictureNote.class, modelReference));
    }

    /**
     * User-defined areas from the capacity-related area repository become Area model objects.
     * exclusionAreasToModel reads exclusion areas from the same repository.
     */
    private void areasToModel(ProjectWriterModelReference modelReference, Set<EntityStatus> includedStatuses)
            throws InvalidProjectFormatException {
        AreaDomainToModelConverter areaDomainToModelConverter = new AreaDomainToModelConverter();
        for (UserDefinedArea uda : siteSurveyDomain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas()) {
            if (includedStatuses.contains(uda.getStatus())) {
                areaDomainToModelConverter.domainToModel(uda.getId(), uda.getStatus(), uda, modelReference);
            }
        }
        siteSurveyDomain.getCapacityRelatedAreaRepository().deleted(UserDefinedArea.class).forEach(id ->
                ConverterUtils.createDeletedObjectAndAddToModel(id.toUuid(), Area.class, modelReference));
    }

    /**
     * This helper and areasToModel use the same repository and differ only in the getter and in
     * the class passed to deleted().
     */
    private void exclusionAreasToModel(ProjectWriterModelReference modelReference, Set<EntityStatus> includedStatuses)
            throws InvalidProjectFormatException {
        ExclusionAreaDomainToModelConverter exclusionAreaDomainToModelConverter = new ExclusionAreaDomainToModelConverter();
        for (com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea ea : siteSurveyDomain.getCapacityRelatedAreaRepository().getAllExclusionAreas()) {
            if (includedStatuses.contains(ea.getStatus())) {
                exclusionAreaDomainToModelConverter.domainToModel(ea.getId(), ea.getStatus(), ea, modelReference);
            }
        }
        siteSurveyDomain.getCapacityRelatedAreaRepository().deleted(com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea.class).forEach(id ->
                ConverterUtils.createDeletedObjectAndAddToModel(id.toUuid(), ExclusionArea.class, modelReference));
    }

    /**
     * Generic conversion for repositories that hold one entity kind. It streams the repository and
     * converts each entity whose status is in includedStatuses, skipping the others entirely.
     * Then, for each domain-to-model pair in clsMap, it adds a deleted marker of the model type
     * for every id repository.deleted returns, even when includedStatuses lacks DELETED.
     */
    private <M extends Base, D extends ContextAwareEntity<D>> void toModel(
            DomainToModelConverter<D> converter, EntityRepository<D> repository,
            ModelReference modelReference, Set<EntityStatus> includedStatuses,
            Map<Class<?>,Class<M>> clsMap) throws InvalidProjectFormatException {
        // The stream is walked with an iterator instead of forEach because domainToModel throws
        // the checked InvalidProjectFormatException, which a lambda passed to forEach could not
        // throw.
        Stream<D> domainStr = repository.stream();
        for (Iterator<D> domainIt = domainStr.iterator(); domainIt.hasNext(); ) {
            D domain = domainIt.next();
            if (includedStatuses.contains(domain.getStatus())) {
                converter.domainToModel(domain.getId(), domain.getStatus(), domain, modelReference);
            }
        }
        // Every caller passes a singletonMap, so each repository produces deleted markers of
        // exactly one model type.
        clsMap.forEach((domain, model) -> repository.deleted(domain)
                .forEach(del -> ConverterUtils.createDeletedObjectAndAddToModel(del.toUuid(), model, modelReference)));
    }

    /**
     * Like most *ToJson methods, this builds the type's container from a copy of the model objects
     * and writes it only when it is non-empty. With no objects nothing is registered in
     * filesToSave, so a component of that name left in the folder by an earlier save counts as
     * obsolete and can be deleted by isAllRelatedFilesInFolder.
     */
    private void floorPlansToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        FloorPlanContainer container = new FloorPlanContainer();
        container.setFloorPlans(new ArrayList<>(modelReference.getObjectsByType(FloorPlan.class)));
        if (!container.getFloorPlans().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getFloorPlansComponent());
        }
    }

    /**
     * Only the Image model objects are serialized here. Binary components reported through the
     * model reference callback were already registered as expected files during conversion.
     */
    private void imagesToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        ImageContainer container = new ImageContainer();
        container.setImages(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.Image.class)));
        if (!container.getImages().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getImagesComponent());
        }
    }

    private void notesToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        NoteContainer container = new NoteContainer();
        container.setNotes(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.Note.class)));
        if (!container.getNotes().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getNotesComponent());
        }
    }

    private void tagKeysToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        TagKeyContainer container = new TagKeyContainer();
        container.setTagKeys(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.TagKey.class)));
        if (!container.getTagKeys().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getTagKeysComponent());
        }
    }

    /**
     * Measurements come both from the measurement converter shared by radios and surveys and from
     * the deleted-id markers, and all of them go into this single component.
     */
    private void accessPointMeasurementsToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        AccessPointMeasurementContainer container = new AccessPointMeasurementContainer();
        container.setAccessPointMeasurements(new ArrayList<>(modelReference.getObjectsByType(AccessPointMeasurement.class)));
        if (!container.getAccessPointMeasurements().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getAccessPointMeasurementsComponent());
        }
    }

    /**
     * Holds every SimulatedRadio object, including the deleted markers radiosToModel creates for
     * both simulated Wi-Fi and simulated BLE radios, and writes them under the simulated Wi-Fi
     * radios component name.
     */
    private void simulatedWifiRadiosToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        SimulatedRadioContainer container = new SimulatedRadioContainer();
        container.setSimulatedRadios(new ArrayList<>(modelReference.getObjectsByType(SimulatedRadio.class)));
        if (!container.getSimulatedRadios().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getSimulatedWifiRadiosComponent());
        }
    }

    /**
     * Measured radios get their deleted markers only from the measured Wi-Fi radio repository in
     * radiosToModel.
     */
    private void measuredWifiRadiosToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        MeasuredRadioContainer container = new MeasuredRadioContainer();
        container.setMeasuredRadios(new ArrayList<>(modelReference.getObjectsByType(MeasuredRadio.class)));
        if (!container.getMeasuredRadios().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getMeasuredWifiRadiosComponent());
        }
    }

    private void accessPointsToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        AccessPointContainer container = new AccessPointContainer();
        container.setAccessPoints(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.AccessPoint.class)));
        if (!container.getAccessPoints().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getAccessPointsComponent());
        }
    }

    private void interferersToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        InterfererContainer container = new InterfererContainer();
        container.setInterferers(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.Interferer.class)));
        if (!container.getInterferers().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getInterferersComponent());
        }
    }

    /**
     * Antenna types are written with the CREATED status that convertToInMemoryModelReference set
     * on them after radio conversion.
     */
    private void antennaTypesToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        AntennaTypeContainer container = new AntennaTypeContainer();
        container.setAntennaTypes(new ArrayList<>(modelReference.getObjectsByType(AntennaType.class)));
        if (!container.getAntennaTypes().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getAntennaTypesComponent());
        }
    }

    private void floorTypesToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        FloorTypeContainer container = new FloorTypeContainer();
        container.setFloorTypes(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.FloorType.class)));
        if (!container.getFloorTypes().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getFloorTypesComponent());
        }
    }

    private void buildingFloorsToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        BuildingFloorContainer container = new BuildingFloorContainer();
        container.setBuildingFloors(new ArrayList<>(modelReference.getObjectsByType(BuildingFloor.class)));
        if (!container.getBuildingFloors().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getBuildingFloorsComponent());
        }
    }

    private void referencePointsToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        ReferencePointContainer container = new ReferencePointContainer();
        container.setReferencePoints(new ArrayList<>(modelReference.getObjectsByType(ReferencePoint.class)));
        if (!container.getReferencePoints().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getReferencePointsConponent());
        }
    }

    private void requirementsToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        RequirementContainer container = new RequirementContainer();
        container.setRequirements(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.Requirement.class)));
        if (!container.getRequirements().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getRequirementsComponent());
        }
    }

    private void wallTypesToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        WallTypeContainer container = new WallTypeContainer();
        container.setWallTypes(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.WallType.class)));
        if (!container.getWallTypes().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getWallTypesComponent());
        }
    }

    private void wallPointsToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        WallPointContainer container = new WallPointContainer();
        container.setWallPoints(new ArrayList<>(modelReference.getObjectsByType(WallPoint.class)));
        if (!container.getWallPoints().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getWallPointsComponent());
        }
    }

    private void wallSegmentsToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        WallSegmentContainer container = new WallSegmentContainer();
        container.setWallSegments(new ArrayList<>(modelReference.getObjectsByType(WallSegment.class)));
        if (!container.getWallSegments().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getWallSegmentsComponent());
        }
    }

    private void applicationProfilesToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        ApplicationProfileContainer container = new ApplicationProfileContainer();
        container.setApplicationProfiles(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.ApplicationProfile.class)));
        if (!container.getApplicationProfiles().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getApplicationProfilesComponent());
        }
    }

    private void deviceProfilesToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        DeviceProfileContainer container = new DeviceProfileContainer();
        container.setDeviceProfiles(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.DeviceProfile.class)));
        if (!container.getDeviceProfiles().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getDeviceProfilesComponent());
        }
    }

    private void usageProfilesToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        UsageProfileContainer container = new UsageProfileContainer();
        container.setUsageProfiles(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.UsageProfile.class)));
        if (!container.getUsageProfiles().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getUsageProfilesComponent());
        }
    }

    private void areasToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        AreaContainer container = new AreaContainer();
        container.setAreas(new ArrayList<>(modelReference.getObjectsByType(Area.class)));
        if (!container.getAreas().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getAreasComponent());
        }
    }

    private void exclusionAreasToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        ExclusionAreaContainer container = new ExclusionAreaContainer();
        container.setExclusionAreas(new ArrayList<>(modelReference.getObjectsByType(ExclusionArea.class)));
        if (!container.getExclusionAreas().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getExclusionAreasComponent());
        }
    }

    private void pictureNotesToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        PictureNoteContainer container = new PictureNoteContainer();
        container.setPictureNotes(new ArrayList<>(modelReference.getObjectsByType(PictureNote.class)));
        if (!container.getPictureNotes().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getPictureNotesComponent());
        }
    }

    private void cableNotesToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        CableNoteContainer container = new CableNoteContainer();
        container.setCableNotes(new ArrayList<>(modelReference.getObjectsByType(CableNote.class)));
        if (!container.getCableNotes().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getCableNotesComponent());
        }
    }

    private void surveyBookmarksToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        SurveyBookmarkContainer container = new SurveyBookmarkContainer();
        container.setSurveyBookmarks(new ArrayList<>(modelReference.getObjectsByType(SurveyBookmark.class)));
        if (!container.getSurveyBookmarks().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getSurveyBookmarksComponent());
        }
    }

    private void attenuationAreaTypesToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        AttenuationAreaTypeContainer container = new AttenuationAreaTypeContainer();
        container.setAttenuationAreaTypes(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.AttenuationAreaType.class)));
        if (!container.getAttenuationAreaTypes().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getAttenuationAreaTypesComponent());
        }
    }

    private void attenuationAreasToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        AttenuationAreaContainer container = new AttenuationAreaContainer();
        container.setAttenuationAreas(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.AttenuationArea.class)));
        if (!container.getAttenuationAreas().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getAttenuationAreasComponent());
        }
    }

    private void holeInFloorsToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        HoleInFloorContainer container = new HoleInFloorContainer();
        container.setHoleInFloors(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.HoleInFloor.class)));
        if (!container.getHoleInFloors().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getHoleInFloorsComponent());
        }
    }

    private void networkCapacitySettingsToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        NetworkCapacitySettingContainer container = new NetworkCapacitySettingContainer();
        container.setNetworkCapacitySettings(new ArrayList<>(modelReference.getObjectsByType(NetworkCapacitySetting.class)));
        if (!container.getNetworkCapacitySettings().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getNetworkCapacitySettingsComponent());
        }
    }

    private void buildingsToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        BuildingContainer container = new BuildingContainer();
        container.setBuildings(new ArrayList<>(modelReference.getObjectsByType(com.sellenia.ess.model.Building.class)));
        if (!container.getBuildings().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getBuildingsComponent());
        }
    }

    /**
     * May include deleted markers built from the scanning unit id cache;
     * convertToInMemoryModelReference adds those only when DELETED is an included status.
     */
    private void wifiAdapterInformationContainerToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        WifiAdapterInformationContainer container = new WifiAdapterInformationContainer();
        container.setWifiAdapterInformations(new ArrayList<>(modelReference.getObjectsByType(WifiAdapterInformation.class)));
        if (!container.getWifiAdapterInformations().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getWifiAdapterInformationsComponent());
        }
    }

    /**
     * Deleted spectrum analyzer markers come from the spectrum analyzer id cache and, like the
     * other cache markers, exist only when DELETED was included.
     */
    private void spectrumAnalyzerInformationContainerToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        SpectrumAnalyzerInformationContainer container = new SpectrumAnalyzerInformationContainer();
        container.setSpectrumAnalyzerInformations(new ArrayList<>(modelReference.getObjectsByType(SpectrumAnalyzerInformation.class)));
        if (!container.getSpectrumAnalyzerInformations().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getSpectrumAnalyzerInformationsComponent());
        }
    }

    /**
     * Deleted scan device markers come from the scan device information id cache under the same
     * DELETED-only rule.
     */
    private void scanDeviceInformationContainerToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        ScanDeviceInformationContainer container = new ScanDeviceInformationContainer();
        container.setScanDeviceInformations(new ArrayList<>(modelReference.getObjectsByType(ScanDeviceInformation.class)));
        if (!container.getScanDeviceInformations().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getScanDeviceInformationsComponent());
        }
    }

    /**
     * Writes whatever SurveyLookup objects the model reference holds. No conversion call in this
     * class names SurveyLookup, and getWholeProjectContainer does not read this type.
     */
    private void surveyLookupsToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        SurveyLookupContainer container = new SurveyLookupContainer();
        container.setSurveyLookups(new ArrayList<>(modelReference.getObjectsByType(SurveyLookup.class)));
        if (!container.getSurveyLookups().isEmpty()) {
            toJson(folder, container, componentStore, ProjectComponent.getSurveyLookupsComponent());
        }
    }

    /**
     * Writes one component per survey, named by ProjectComponent.getSurveyComponent from the
     * survey's id wrapped in an ID. Each container holds a singleton list, so one survey file
     * never holds two surveys. With no surveys nothing is written or registered.
     */
    private void surveysToJson(File folder, ProjectWriterModelReference modelReference, ComponentStore componentStore) throws InvalidProjectFormatException {
        Collection<com.sellenia.ess.model.Survey> surveys = modelReference.getObjectsByType(com.sellenia.ess.model.Survey.class);
        for (com.sellenia.ess.model.Survey survey : surveys) {
            SurveyContainer container = new SurveyContainer();
            container.setSurveys(Collections.singletonList(survey));
            toJson(folder, container, componentStore, ProjectComponent.getSurveyComponent(new ID(survey.getId())));
        }
    }

    /**
     * Serializes a container with JsonHelper, encodes the text as UTF-8 and copies the bytes into
     * the root component stream the store opens for the name. The target file is registered before
     * writing, so filesToSave already lists it if the write fails. An IOException is wrapped in
     * InvalidProjectFormatException, which stops the rest of writeToProjectDirectory.
     */
    private <M extends Base> void toJson(File folder, Object container, ComponentStore componentStore, String componentNamme) throws InvalidProjectFormatException {
        filesToSave.add(new File(folder, componentNamme));
        // Try-with-resources closes the stream even when copying fails, and an IOException thrown
        // on close is wrapped the same way.
        try (OutputStream os = componentStore.openRootComponentDataOutputStream(componentNamme)) {
            IOUtils.copy(new ByteArrayInputStream(JsonHelper.toJson(container).getBytes(StandardCharsets.UTF_8)), os);
        } catch (IOException ex) {
            throw new InvalidProjectFormatException("I/O error when writing JSON objects to project store", ex);
        }
    }

    /**
     * verify that the track files exist and they aren't empty, if there are access point measurements
     */
    private boolean isSurveyDataFilesValid(ComponentStore componentStore) {
        // Checks the surveys held by the domain repository, whatever statuses were chosen for
        // conversion.
        List<Survey> surveys = siteSurveyDomain.getSurveyRepository().listAll();
        for (Survey survey : surveys) {
            Iterator<Track> trackIterator = survey.getRecording().trackIterator();
            while (trackIterator.hasNext()) {
                Track track = trackIterator.next();
                // Only tracks whose scanning unit has at least one access point measurement in the
                // recording are checked. A track with none may have a missing or empty data file
                // without failing validation.
                Iterator<com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement> apmIt = survey.getRecording().findAccessPointMeasurements(track.getScanningUnit());

                if (apmIt.hasNext()) {
                    // The component name comes from the track's binary file id. Existence is
                    // tested first so that a missing file and an empty file log different errors.
                    String trackComponentName = ProjectComponent.getWifiTrackDataComponent(track.getBinaryFileId());
                    if (componentStore.rootComponentExists(trackComponentName) == false) {
                        LOGGER.error("Survey track file does not exist even though there are access point measurements: " + trackComponentName);
                        return false;
                    }

                    try (InputStream is = componentStore.openRootComponentDataInputStream(trackComponentName)) {
                        // Reading one byte is enough to tell an empty file from a non-empty one,
                        // because read() returns -1 at end of stream; a file holding a single byte
                        // passes.
                        int b = is.read();
                        if (b < 0) {
                            LOGGER.error("Survey track file is empty even though there are access point measurements: " + trackComponentName);
                            return false;
                        }
                    } catch (IOException | RecordNotFoundException e) {
                        LOGGER.error("Could not determine size of file: " + trackComponentName, e);
                        return false;
                    }
                }
            }
        }
        // Also returned when there are no surveys or when no track has access point measurements.
        return true;
    }

    /**
     * Writes EsxVersion.LATEST's version string into a file named "version" at the top of the
     * folder, replacing any earlier content. Returns false if writing fails or the file ends up
     * empty. The path is registered in filesToSave before writing, so the folder check expects it
     * even after a failed write.
     */
    private boolean writeProjectVersion(File folder) {
        LOGGER.info("Writing project version..");

        Path outputFile = Paths.get(folder.getAbsolutePath(), "version");
        filesToSave.add(outputFile.toFile());

        // Files.newBufferedWriter with no options creates the file or truncates an existing one,
        // and writes UTF-8.
        try (BufferedWriter writer = Files.newBufferedWriter(outputFile)) {
            writer.write(EsxVersion.LATEST.getVersionString());
        } catch (IOException e) {
            LOGGER.error("Unable to write version file", e);
            return false;
        }

        // The file is checked again after the writer has closed, so an empty result counts as
        // failure even though no exception occurred.
        if (FilePathsUtil.isEmptyFile(outputFile)) {
            LOGGER.error("Written version file contains no valid characters: " + outputFile.toString());
            return false;
        }

        // The version file is the only entry ever added to verifiedFiles, so the success log lists
        // just its name.
        appendFileToVerifiedFiles(outputFile);

        return true;
    }

    /**
     * Appends a file name to verifiedFiles, separating entries with ", ". Adding "version" to an
     * empty builder gives "version"; adding "a" next gives "version, a". verifiedFiles must
     * already have been created by writeToProjectDirectory.
     */
    private void appendFileToVerifiedFiles(Path file) {
        if (verifiedFiles.length() > 0) {
            verifiedFiles.append(", ");
        }

        verifiedFiles.append(file.getFileName());
    }

    /**
     * Compares the recursive listing of the folder with filesToSave. If any expected file is
     * absent, it logs their names and returns false without deleting anything. Otherwise it
     * deletes listed files that are not expected, then tries to delete the listed directories, and
     * returns true. A failed file deletion is only noted in the log and does not change the
     * result.
     */
    private boolean isAllRelatedFilesInFolder(File folder) {
        if (!folder.isDirectory()) {
            LOGGER.error("Unable to validate output directory - it's not a directory");
            return false;
        }

        // Matching uses File.equals, which compares path names rather than the files on disk, so
        // the expected entries must be built from the same folder path as this listing.
        List<File> filesInFolder = FileUtils.listFilesDeep(folder);
        if (!filesInFolder.containsAll(this.filesToSave)) {
            // Check which file(s) are missing:
            Set<File> copy = new HashSet<>(this.filesToSave);
            // Example: if a and version are expected and the folder holds only version, the copy
            // keeps a and the log names a.
            copy.removeAll(filesInFolder);

            StringBuilder sb = new StringBuilder();
            copy.forEach(f -> {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(f.getName());
            });

            LOGGER.error("Output directory is missing expected files: " + sb.toString());
            return false;
        } else if (filesInFolder.size() > this.filesToSave.size()) {
            // Remove obsolete files:
            StringBuilder sb = new StringBuilder();
            // Reached when every expected file is present and the listing holds more entries than
            // the expected set, meaning some listed entries were not produced by this save.
            filesInFolder.stream()
                    .filter(file -> !this.filesToSave.contains(file))
                    .forEach(file -> {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(file.getName());
                        // Only regular files are deleted here; a directory entry is named in the
                        // log but left to the loop below.
                        if (file.isFile() && file.delete() == false) {
                            sb.append(" [FAILED TO DELETE]");
                        }
                    });

            LOGGER.info("The following obsolete files were deleted from output directory: " + sb.toString());
        }

        // Remove the empty sub-directories (if any left)
        for (File f : filesInFolder) {
            // Runs whenever no expected file was missing. File.delete removes a directory only
            // when it is empty, so directories that still hold expected files stay in place.
            if (f.isDirectory()) {
                f.delete();
                LOGGER.info("The following obsolete directory " + f.getName() + " was deleted from output directory");
            }
        }

        return true;
    }

    /**
     * Returns the live synchronized set, not a copy, so its contents change when the next save
     * clears and refills it. Iterating it while another thread saves requires synchronizing on the
     * returned set, as Collections.synchronizedSet specifies. After a failed save it holds
     * whatever had been registered before the failure.
     */
    public Set<File> getLastSavedFiles() {
        return this.filesToSave;
    }
}
