/*
 * Loads a stored project into the SiteSurveyDomain, either from separate JSON components in a
 * ComponentStore (parse) or from an already deserialized WholeProjectContainer
 * (parseWholeProject). Both entry points run on the given Executor. Each builds a fresh
 * SiteSurveyDomainReference and passes every entity kind through its own ModelToDomainConverter in
 * a fixed order, so later steps see what earlier steps registered. The radio converters share one
 * map of radios per access point, which the post operations reconcile before the accumulated
 * result is flushed into the domain. validateProjectSchemaVersionSupported is a separate pre-check
 * that reads only the project component as a raw map and rejects files with no valid ID or schema
 * version, or with a schema newer than the supported one.
 */
package com.sellenia.sitesurvey.project.json;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.ess.model.AccessPointContainer;
import com.sellenia.ess.model.AccessPointMeasurementContainer;
import com.sellenia.ess.model.AntennaTypeContainer;
import com.sellenia.ess.model.ApplicationProfileContainer;
import com.sellenia.ess.model.AreaContainer;
import com.sellenia.ess.model.AttenuationAreaContainer;
import com.sellenia.ess.model.AttenuationAreaTypeContainer;
import com.sellenia.ess.model.Base;
import com.sellenia.ess.model.BuildingContainer;
import com.sellenia.ess.model.BuildingFloorContainer;
import com.sellenia.ess.model.CableNoteContainer;
import com.sellenia.ess.model.DeviceProfileContainer;
import com.sellenia.ess.model.ExclusionAreaContainer;
import com.sellenia.ess.model.FloorPlanContainer;
import com.sellenia.ess.model.FloorTypeContainer;
import com.sellenia.ess.model.HoleInFloorContainer;
import com.sellenia.ess.model.ImageContainer;
import com.sellenia.ess.model.InterfererContainer;
import com.sellenia.ess.model.MeasuredRadioContainer;
import com.sellenia.ess.model.NetworkCapacitySettingContainer;
import com.sellenia.ess.model.NoteContainer;
import com.sellenia.ess.model.PictureNoteContainer;
import com.sellenia.ess.model.ProjectConfigurationContainer;
import com.sellenia.ess.model.ProjectContainer;
import com.sellenia.ess.model.ProjectHistoryContainer;
import com.sellenia.ess.model.ReferencePointContainer;
import com.sellenia.ess.model.RequirementContainer;
import com.sellenia.ess.model.ScanDeviceInformationContainer;
import com.sellenia.ess.model.SimulatedRadio;
import com.sellenia.ess.model.SimulatedRadioContainer;
import com.sellenia.ess.model.SpectrumAnalyzerInformationContainer;
import com.sellenia.ess.model.SurveyBookmarkContainer;
import com.sellenia.ess.model.SurveyContainer;
import com.sellenia.ess.model.TagKeyContainer;
import com.sellenia.ess.model.UsageProfileContainer;
import com.sellenia.ess.model.WallPointContainer;
import com.sellenia.ess.model.WallSegmentContainer;
import com.sellenia.ess.model.WallTypeContainer;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.ess.model.WifiAdapterInformationContainer;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.ProjectConfiguration;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadioImpl;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettings;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.model.project.ProjectHistory;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.project.UnsupportedProjectFileException;
import com.sellenia.sitesurvey.project.UnsupportedProjectFileReason;
import com.sellenia.sitesurvey.project.json.converter.AccessPointMeasurementModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.AccessPointModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.AntennaTypeModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.ApplicationProfileModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.AreaModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.AttenuationAreaModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.AttenuationAreaTypeModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.BuildingFloorModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.BuildingModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.CableNoteModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.DeviceProfileModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.ExclusionAreaModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.FloorPlanModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.FloorTypeModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.HoleInFloorModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.ImageModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.InterfererModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.MeasuredWifiRadioModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.ModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.NetworkCapacitySettingModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.NoteModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.PictureNoteModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.ProjectConfigurationModelToDomainConveter;
import com.sellenia.sitesurvey.project.json.converter.ProjectHistoryModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.ProjectModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.ReferencePointModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.RequirementModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.ScanDeviceInformationModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.SimulatedRadioModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.SpectrumAnalyzerInformationModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.SurveyBookmarkModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.SurveyModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.TagKeyModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.UsageProfileModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.WallPointModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.WallSegmentModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.WallTypeModelToDomainConverter;
import com.sellenia.sitesurvey.project.json.converter.WifiAdapterInformationModelToDomainConverter;
import com.sellenia.sitesurvey.project.reader.AntennaTypeLookup;
import com.sellenia.survey.esx.ProjectDetails;
import com.sellenia.survey.esx.store.ComponentStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.wifi.ScanningUnit;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Holds only the collaborators given at construction and keeps no per-load state in fields. Each
 * parse call builds its own SiteSurveyDomainReference and radio map inside its runnable, so state
 * from one load is not carried into the next through this object.
 */
public class ProjectJsonParser {
    private final ImageManager imageManager;
    private final SiteSurveyDomain siteSurveyDomain;
    private final TaskService taskService;
    private final AntennaTypeLookup antennaTypeLookup;
    /**
     * Source for parseWholeProject only; parse and validateProjectSchemaVersionSupported never
     * read it. It is null when the four-argument constructor is used, so parseWholeProject needs
     * an instance built with the five-argument constructor.
     */
    private final WholeProjectContainer wholeProjectContainer;

    /**
     * Delegates with a null WholeProjectContainer, which leaves this instance usable for parse and
     * schema validation but not for parseWholeProject.
     */
    public ProjectJsonParser(SiteSurveyDomain siteSurveyDomain, ImageManager imageManager, TaskService taskService, AntennaTypeLookup antennaTypeLookup) {
        this(siteSurveyDomain, imageManager, taskService, antennaTypeLookup, null);
    }

    public ProjectJsonParser(SiteSurveyDomain siteSurveyDomain, ImageManager imageManager, TaskService taskService, AntennaTypeLookup antennaTypeLookup, WholeProjectContainer wholeProjectContainer) {
        this.siteSurveyDomain = siteSurveyDomain;
        this.imageManager = imageManager;
        this.taskService = taskService;
        this.antennaTypeLookup = antennaTypeLookup;
        this.wholeProjectContainer = wholeProjectContainer;
    }

    /**
     * Returns as soon as the runnable is handed to the executor; all reading, converting and
     * flushing happens inside it. Where a RuntimeException from a failed step ends up depends on
     * the Executor implementation, not on this method. A failure in any required step stops the
     * runnable before flushLoadedProject, so the domain is not updated.
     */
    public void parse(final ComponentStore store, Executor executor) {
        executor.execute(() -> {
            // Collects converted, deleted and cross-referenced objects while loading; nothing
            // reaches siteSurveyDomain until flushLoadedProject runs at the end.
            final SiteSurveyDomainReference domainReference = new SiteSurveyDomainReference(store, antennaTypeLookup);
            // Survey data is split over several root components that match the survey pattern;
            // their names are gathered once here and read one by one later in loadSurveys.
            final Collection<String> surveyComponents = store.findRootComponentsMatchingPattern(ProjectComponent.getSurveyPattern());

            // 0. Basic structures for everything
            loadJsonImages(store, domainReference);
            // Every step below shares domainReference, so the order of these calls decides which
            // objects each converter can already find there; parseWholeProject follows nearly the
            // same order.
            loadJsonNotes(store, domainReference);
            // Configuration and history are optional here, but a failure to read the project
            // component itself throws and ends the whole load.
            loadJsonProject(store, domainReference);
            loadNetworkCapacitySettings(store, domainReference);
            loadJsonFloorPlans(store, domainReference);

            // 1. Access points and radios

            loadAntennaTypes(store, domainReference);
            loadTagKeys(store, domainReference);
            // Antenna types and tag keys are registered before access points, and access points
            // before any radio step.
            loadAccessPoints(store, domainReference);

            // Shared by both radio converters, which receive it in their constructors, and later
            // consumed by the two post operations; all four must get this same instance for the
            // radios to be reconciled.
            Map<ID, List<Radio>> radiosByAccessPoint = new HashMap<>();
            loadSimulatedRadios(store, domainReference, radiosByAccessPoint);
            // Measurements are loaded between the simulated and the measured radio steps.
            loadAccessPointMeasurements(store, domainReference);
            loadMeasuredWifiRadios(store, domainReference, radiosByAccessPoint);

            // 2. Map elements

            loadFloorTypes(store, domainReference);
            // Reads either the 9.2 schema buildings component or the regular one, never both.
            loadBuildings(store, domainReference);
            loadBuildingFloors(store, domainReference);
            loadReferencePoints(store, domainReference);

            // 3. User defined objects

            loadRequirements(store, domainReference);
            loadWallTypes(store, domainReference);
            loadWallPoints(store, domainReference);
            loadWallSegments(store, domainReference);
            loadAttenuationAreaTypes(store, domainReference);
            loadAttenuationAreas(store, domainReference);
            loadHoleInFloors(store, domainReference);
            loadApplicationProfiles(store, domainReference);
            loadDeviceProfiles(store, domainReference);
            loadUsageProfiles(store, domainReference);
            loadAreas(store, domainReference);
            loadExclusionAreas(store, domainReference);
            loadPictureNotes(store, domainReference);
            loadCableNotes(store, domainReference);

            // 4. Surveys

            loadScanDeviceInformations(store, domainReference);
            loadSpectrumAnalyzerInformations(store, domainReference);
            loadWifiAdapterInformations(store, domainReference);
            loadInterferers(store, domainReference);
            // Surveys come after scan device, spectrum analyzer, Wi-Fi adapter and interferer
            // information, and their loading is reported through a progress task.
            loadSurveys(store, domainReference, surveyComponents);

            // 5. Survey bookmarks

            loadSurveyBookmarks(store, domainReference);

            // 6. Post operations

            SimulatedRadioModelToDomainConverter.synchApRadios(domainReference, radiosByAccessPoint);
            SimulatedRadioModelToDomainConverter.unlinkAntennasIfNeeded(domainReference, radiosByAccessPoint);

            // 7. Flush project to domain

            flushLoadedProject(domainReference);
        });
    }

    /**
     * Reads only the project component, without converters or a domain reference. The consumer is
     * called before the schema checks, so it receives the ID, name and schema version even when
     * the version is then rejected; an invalid ID throws before the consumer is called. Example: a
     * file whose project has a valid id but no schemaVersion reaches the consumer with a null
     * version and then fails as NOT_ESX_PROJECT.
     */
    public void validateProjectSchemaVersionSupported(ComponentStore componentStore, Consumer<ProjectDetails> projectDetailsConsumer) throws IOException {
        // Reads the project component as a raw map instead of going through the converters
        try (
                InputStream is = componentStore.openRootComponentDataInputStream(ProjectComponent.getProjectComponent());
                InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
        ) {
            // Both the stream and the reader are closed by the try-with-resources, in reverse
            // order of opening.
            Map<String, Object> projectContainer = JsonHelper.fromJsonToMap(isr);

            @SuppressWarnings("unchecked")
            Map<String, Object> project = (Map<String, Object>) projectContainer.get("project");
            UUID projectId;
            try {
                // UUID.fromString throws NullPointerException for a missing id and
                // IllegalArgumentException for a malformed one; both are reported as
                // NOT_ESX_PROJECT.
                projectId = project == null ? null : UUID.fromString((String) project.get("id"));
            } catch (IllegalArgumentException | NullPointerException ex) {
                throw new UnsupportedProjectFileException("Project does not have a valid ID: " + ProjectComponent.getProjectComponent(), UnsupportedProjectFileReason.NOT_ESX_PROJECT);
            }
            String projectName = project == null ? null : (String) project.get("name");
            String schemaVersion = project == null ? null : (String) project.get("schemaVersion");
            projectDetailsConsumer.accept(new ProjectDetails(projectId, projectName, schemaVersion));
            // A missing project object or a missing schemaVersion both end here, after the
            // consumer has already been called.
            if (schemaVersion == null) {
                throw new UnsupportedProjectFileException("Failed to determine the project schema version from: " + ProjectComponent.getProjectComponent(), UnsupportedProjectFileReason.NOT_ESX_PROJECT);
            }
            // Accepts any version older than or equal to EssSchemaVersion.CURRENT; only a newer
            // one is reported as UNSUPPORTED_SCHEMA_VERSION, the one reason here other than
            // NOT_ESX_PROJECT.
            if (!new EssSchemaVersion(schemaVersion).isOlderThanOrEqualTo(EssSchemaVersion.CURRENT)) {
                throw new UnsupportedProjectFileException("Cannot open project. The latest supported version is " + EssSchemaVersion.CURRENT.toString() + ", but the loaded model's version is: " + schemaVersion, UnsupportedProjectFileReason.UNSUPPORTED_SCHEMA_VERSION);
            }
        } catch (UnsupportedProjectFileException e) {
            // Passes the exceptions thrown above through unchanged, so their own reason and
            // message are kept.
            throw e;
        } catch (IOException | RecordNotFoundException | SecurityException | IllegalArgumentException e) {
            // A missing project component (RecordNotFoundException), a read failure or an
            // unparsable file are all reported as NOT_ESX_PROJECT, with the original exception
            // kept as the cause.
            throw new UnsupportedProjectFileException("Failed to validate project schema version. Could not load: " + ProjectComponent.getProjectComponent(), e, UnsupportedProjectFileReason.NOT_ESX_PROJECT);
        }
    }

    // --- LOAD PROJECT

    private void loadJsonProject(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        // The configuration is optional: a missing component, a read failure or a conversion
        // failure is skipped and loading goes on. The converter runs only when the container
        // actually holds a configuration.
        try (InputStream is = componentStore.openRootComponentDataInputStream(ProjectComponent.getProjectConfigurationComponent())) {
            ProjectConfigurationContainer containerInstance = JsonHelper.fromJson(IOUtils.readString(is, StandardCharsets.UTF_8), ProjectConfigurationContainer.class);
            if (containerInstance.getProjectConfiguration() != null) {
                new ProjectConfigurationModelToDomainConveter().modelToDomain(containerInstance.getProjectConfiguration(), domainReference);
            }
        } catch (IOException | RecordNotFoundException | InvalidProjectFormatException | SecurityException | IllegalArgumentException ignored) {
            // Ignored
        }
        // The project component is required; any listed failure is wrapped in a RuntimeException,
        // which ends the runnable in parse before anything is flushed.
        try (InputStream is = componentStore.openRootComponentDataInputStream(ProjectComponent.getProjectComponent())) {
            ProjectContainer containerInstance = JsonHelper.fromJson(IOUtils.readString(is, StandardCharsets.UTF_8), ProjectContainer.class);
            new ProjectModelToDomainConverter().modelToDomain(containerInstance.getProject(), domainReference);
        } catch (IOException | RecordNotFoundException | InvalidProjectFormatException | SecurityException | IllegalArgumentException e) {
            throw new RuntimeException("Failed to load model objects from " + ProjectComponent.getProjectComponent(), e);
        }

        // History is optional. loadJson already skips a missing component; this catch also
        // swallows the RuntimeException loadJson throws for unreadable or unconvertible history,
        // so such history is dropped instead of failing the load.
        try {
            loadJson(componentStore, domainReference, ProjectHistoryContainer.class, new ProjectHistoryModelToDomainConverter(), ProjectComponent.getProjectHistorysComponent(), "getProjectHistorys", ProjectHistory.class);
        } catch (RuntimeException ignored) {
            // Ignored
        }
    }

    private void loadJsonNotes(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        // Every loader below passes the container type, a new converter, the component name, the
        // getter that returns the container's list and the domain class. loadJson uses the domain
        // class only to record deleted IDs.
        loadJson(componentStore, domainReference, NoteContainer.class, new NoteModelToDomainConverter(), ProjectComponent.getNotesComponent(), "getNotes", Note.class);
    }

    private void loadJsonImages(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        // The image converter is the only one here built with the ImageManager.
        loadJson(componentStore, domainReference, ImageContainer.class, new ImageModelToDomainConverter(imageManager), ProjectComponent.getImagesComponent(), "getImages", Image.class);
    }

    private void loadJsonFloorPlans(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        // Floor plan entries become DefaultMap objects, and deleted floor plans are recorded under
        // that class.
        loadJson(componentStore, domainReference, FloorPlanContainer.class, new FloorPlanModelToDomainConverter(), ProjectComponent.getFloorPlansComponent(), "getFloorPlans", DefaultMap.class);
    }


    private void loadAccessPoints(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, AccessPointContainer.class, new AccessPointModelToDomainConverter(), ProjectComponent.getAccessPointsComponent(), "getAccessPoints", AccessPoint.class);
    }

    private void loadInterferers(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, InterfererContainer.class, new InterfererModelToDomainConverter(), ProjectComponent.getInterferersComponent(), "getInterferers", Interferer.class);
    }

    private void loadSimulatedRadios(ComponentStore componentStore, SiteSurveyDomainReference domainReference, Map<ID, List<Radio>> radiosByAccessPoint) {
        // Filling radiosByAccessPoint through the converter is what makes these radios visible to
        // the post operations in parse. Deleted entries are all recorded under
        // SimulatedWifiRadioImpl.
        loadJson(componentStore, domainReference, SimulatedRadioContainer.class, new SimulatedRadioModelToDomainConverter(radiosByAccessPoint), ProjectComponent.getSimulatedWifiRadiosComponent(), "getSimulatedRadios", SimulatedWifiRadioImpl.class);
    }

    private void loadMeasuredWifiRadios(ComponentStore componentStore, SiteSurveyDomainReference domainReference, Map<ID, List<Radio>> radiosByAccessPoint) {
        // Writes into the same radiosByAccessPoint map as the simulated radio step, so the post
        // operations see both kinds of radio.
        loadJson(componentStore, domainReference, MeasuredRadioContainer.class, new MeasuredWifiRadioModelToDomainConverter(radiosByAccessPoint), ProjectComponent.getMeasuredWifiRadiosComponent(), "getMeasuredRadios", MeasuredWifiRadio.class);
    }

    private void loadFloorTypes(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, FloorTypeContainer.class, new FloorTypeModelToDomainConverter(), ProjectComponent.getFloorTypesComponent(), "getFloorTypes", FloorType.class);
    }

    private void loadBuildings(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        // The 9.2 schema component wins whenever it exists, and the regular buildings component is
        // then not read at all. Both are parsed with the same container and converter.
        if (componentStore.rootComponentExists(ProjectComponent.getEss92SchemaBuildingsComponent())) {
            // Load buildings from the component written with the 9.2 schema
            loadJson(componentStore, domainReference, BuildingContainer.class, new BuildingModelToDomainConverter(), ProjectComponent.getEss92SchemaBuildingsComponent(), "getBuildings", Building.class);
        } else {
            // Otherwise load buildings from the regular buildings component
            loadJson(componentStore, domainReference, BuildingContainer.class, new BuildingModelToDomainConverter(), ProjectComponent.getBuildingsComponent(), "getBuildings", Building.class);
        }
    }

    private void loadBuildingFloors(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, BuildingFloorContainer.class, new BuildingFloorModelToDomainConverter(), ProjectComponent.getBuildingFloorsComponent(), "getBuildingFloors", Floor.class);
    }


    private void loadReferencePoints(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        // Reference point entries are recorded as AlignmentAxis objects when deleted.
        loadJson(componentStore, domainReference, ReferencePointContainer.class, new ReferencePointModelToDomainConverter(), ProjectComponent.getReferencePointsConponent(), "getReferencePoints", AlignmentAxis.class);
    }

    private void loadRequirements(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, RequirementContainer.class, new RequirementModelToDomainConverter(), ProjectComponent.getRequirementsComponent(), "getRequirements", Requirement.class);
    }

    private void loadWallTypes(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, WallTypeContainer.class, new WallTypeModelToDomainConverter(), ProjectComponent.getWallTypesComponent(), "getWallTypes", WallType.class);
    }

    private void loadWallPoints(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        // Wall points are loaded before wall segments and deleted ones are recorded as
        // SegmentPoint.
        loadJson(componentStore, domainReference, WallPointContainer.class, new WallPointModelToDomainConverter(), ProjectComponent.getWallPointsComponent(), "getWallPoints", SegmentPoint.class);
    }

    private void loadWallSegments(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, WallSegmentContainer.class, new WallSegmentModelToDomainConverter(), ProjectComponent.getWallSegmentsComponent(), "getWallSegments", WallSegment.class);
    }

    private void loadApplicationProfiles(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, ApplicationProfileContainer.class, new ApplicationProfileModelToDomainConverter(), ProjectComponent.getApplicationProfilesComponent(), "getApplicationProfiles", ApplicationProfile.class);
    }

    private void loadDeviceProfiles(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, DeviceProfileContainer.class, new DeviceProfileModelToDomainConverter(), ProjectComponent.getDeviceProfilesComponent(), "getDeviceProfiles", DeviceProfile.class);
    }

    private void loadUsageProfiles(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, UsageProfileContainer.class, new UsageProfileModelToDomainConverter(), ProjectComponent.getUsageProfilesComponent(), "getUsageProfiles", UsageProfile.class);
    }

    private void loadAreas(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, AreaContainer.class, new AreaModelToDomainConverter(), ProjectComponent.getAreasComponent(), "getAreas", UserDefinedArea.class);
    }

    private void loadExclusionAreas(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, ExclusionAreaContainer.class, new ExclusionAreaModelToDomainConverter(), ProjectComponent.getExclusionAreasComponent(), "getExclusionAreas", ExclusionArea.class);
    }

    private void loadPictureNotes(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, PictureNoteContainer.class, new PictureNoteModelToDomainConverter(), ProjectComponent.getPictureNotesComponent(), "getPictureNotes", PictureNote.class);
    }

    private void loadCableNotes(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        // Cable note entries are recorded as Cable objects when deleted.
        loadJson(componentStore, domainReference, CableNoteContainer.class, new CableNoteModelToDomainConverter(), ProjectComponent.getCableNotesComponent(), "getCableNotes", Cable.class);
    }

    private void loadAttenuationAreaTypes(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, AttenuationAreaTypeContainer.class, new AttenuationAreaTypeModelToDomainConverter(), ProjectComponent.getAttenuationAreaTypesComponent(), "getAttenuationAreaTypes", AttenuationAreaType.class);
    }

    private void loadAttenuationAreas(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, AttenuationAreaContainer.class, new AttenuationAreaModelToDomainConverter(), ProjectComponent.getAttenuationAreasComponent(), "getAttenuationAreas", AttenuationArea.class);
    }

    private void loadHoleInFloors(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, HoleInFloorContainer.class, new HoleInFloorModelToDomainConverter(), ProjectComponent.getHoleInFloorsComponent(), "getHoleInFloors", HoleInFloor.class);
    }

    private void loadNetworkCapacitySettings(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, NetworkCapacitySettingContainer.class, new NetworkCapacitySettingModelToDomainConverter(), ProjectComponent.getNetworkCapacitySettingsComponent(), "getNetworkCapacitySettings", NetworkCapacitySettings.class);
    }

    private void loadAccessPointMeasurements(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, AccessPointMeasurementContainer.class, new AccessPointMeasurementModelToDomainConverter(), ProjectComponent.getAccessPointMeasurementsComponent(), "getAccessPointMeasurements", AccessPointMeasurement.class);
    }

    private void loadAntennaTypes(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, AntennaTypeContainer.class, new AntennaTypeModelToDomainConverter(), ProjectComponent.getAntennaTypesComponent(), "getAntennaTypes", AntennaType.class);
    }

    private void loadScanDeviceInformations(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, ScanDeviceInformationContainer.class, new ScanDeviceInformationModelToDomainConverter(), ProjectComponent.getScanDeviceInformationsComponent(), "getScanDeviceInformations", ScanDeviceInformation.class);
    }

    private void loadWifiAdapterInformations(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        // Wi-Fi adapter entries are recorded as ScanningUnit objects when deleted.
        loadJson(componentStore, domainReference, WifiAdapterInformationContainer.class, new WifiAdapterInformationModelToDomainConverter(), ProjectComponent.getWifiAdapterInformationsComponent(), "getWifiAdapterInformations", ScanningUnit.class);
    }

    private void loadSpectrumAnalyzerInformations(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, SpectrumAnalyzerInformationContainer.class, new SpectrumAnalyzerInformationModelToDomainConverter(), ProjectComponent.getSpectrumAnalyzerInformationsComponent(), "getSpectrumAnalyzerInformations", SpectrumAnalyzerInformation.class);
    }

    private void loadSurveys(ComponentStore componentStore, SiteSurveyDomainReference domainReference, Collection<String> surveyComponents) {
        // Progress counter passed to the task before each survey component is read.
        int count = 0;
        // The same message key serves as the task title here and as the text of every update
        // below.
        Task task = taskService.start("PARSE_SURVEYS", Messages.getString("ProjectXmlParser.SurveyParsingProgressTitle"));
        try {
            for (String surveyComp : surveyComponents) {
                // Reports progress before each component is loaded, with a range from 0 to size
                // minus 1. Example: three survey components give updates with counts 0, 1 and 2
                // against a maximum of 2. With no survey components the task is started and
                // completed without any update.
                task.update(0, surveyComponents.size() - 1, count++, Messages.getString("ProjectXmlParser.SurveyParsingProgressTitle"));
                // Each survey component gets its own converter, built with the store, and its own
                // postConversionOperations call inside loadJson.
                loadJson(componentStore, domainReference, SurveyContainer.class, new SurveyModelToDomainConverter(componentStore), surveyComp, "getSurveys", Survey.class);
            }
        } finally {
            // Completes the task even when a survey fails to load, so the progress display does
            // not stay open after the RuntimeException leaves this method.
            task.complete();
        }
    }

    private void loadSurveyBookmarks(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, SurveyBookmarkContainer.class, new SurveyBookmarkModelToDomainConverter(), ProjectComponent.getSurveyBookmarksComponent(), "getSurveyBookmarks", SurveyBookmark.class);
    }

    private void loadTagKeys(ComponentStore componentStore, SiteSurveyDomainReference domainReference) {
        loadJson(componentStore, domainReference, TagKeyContainer.class, new TagKeyModelToDomainConverter(), ProjectComponent.getTagKeysComponent(), "getTagKeys", TagKey.class);
    }

    // --- UTILS

    private <E extends Base> void loadJson(ComponentStore componentStore, final SiteSurveyDomainReference domainReference, Class<?> container, final ModelToDomainConverter<E> converter, String jsonComponentName, String getEntriesMethodName, Class<?> domainClass) {
        // Shared reader for every component-based loader. It parses the whole component into the
        // container class, then uses reflection to call the named getter for the entry list. Each
        // entry is either recorded as deleted or handed to the converter, and
        // postConversionOperations runs once after all entries. A missing component is silently
        // skipped, and postConversionOperations is then not called. Any other failure becomes a
        // RuntimeException that names the component.
        try (final InputStream is = componentStore.openRootComponentDataInputStream(jsonComponentName)) {
            Object containerInstance = JsonHelper.fromJson(IOUtils.readString(is, StandardCharsets.UTF_8), container);
            // getMethod finds only public methods, so the getter name must match a public
            // no-argument method of the container exactly; otherwise NoSuchMethodException is
            // wrapped and thrown below.
            Method getEntriesMethod = container.getMethod(getEntriesMethodName);
            @SuppressWarnings("unchecked")
            List<E> entries = (List<E>) getEntriesMethod.invoke(containerInstance);
            for (E model : entries) {
                // Deleted entries are not converted; their ID is recorded with the domain class so
                // domainReference knows about the deletion.
                if (model.getStatus() == Base.StatusEnum.DELETED) {
                    domainReference.putDeletedObject(new ID(model.getId()), domainClass);
                    continue;
                }
                converter.modelToDomain(model, domainReference);
            }
            // Runs once per component, after every entry in it has been converted, so it can work
            // across all entries of this kind.
            converter.postConversionOperations(domainReference);
        } catch (RecordNotFoundException ignored) {
            // Ignored
        } catch (IOException | InvalidProjectFormatException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            throw new RuntimeException("Failed to load model objects from " + jsonComponentName, e);
        }
    }

    /**
     * Loads the same entity kinds as parse, but from the in-memory wholeProjectContainer instead
     * of the store. Before each kind is converted, the matching objects already in
     * siteSurveyDomain are registered in domainReference as pre-existing, with their ID and
     * status. The store is still used to build domainReference and by the survey converter.
     * Requires a non-null wholeProjectContainer.
     */
    public void parseWholeProject(final ComponentStore store, Executor executor) {
        executor.execute(() -> {
            // A fresh reference for this load, built from the store and antenna type lookup just
            // as in parse.
            final SiteSurveyDomainReference domainReference = new SiteSurveyDomainReference(store, antennaTypeLookup);

            // 0. Basic structures for everything
            loadJsonFromWholeProjectContainer(domainReference, new ImageModelToDomainConverter(imageManager), wholeProjectContainer.getImages(), wrapEntities(this.siteSurveyDomain.getImageRepository().stream()), Image.class);
            // Each call below pairs the container's list for one kind with a lazy stream over the
            // domain's current objects of that kind; the stream is consumed inside the call.
            loadJsonFromWholeProjectContainer(domainReference, new NoteModelToDomainConverter(), wholeProjectContainer.getNotes(), wrapEntities(this.siteSurveyDomain.getNoteRepository().stream()), Note.class);


            try {
                // Register the active project configuration as pre-existing so the loaded one is applied to it
                ProjectConfiguration config = this.siteSurveyDomain.getProjectInformation().getActiveProjectInformation().getProjectConfiguration();
                // The active configuration is registered as pre-existing so the loaded
                // configuration is applied to it; if the container has no configuration, only this
                // registration happens.
                domainReference.putPreExistingDomainObject(config.getId(), config.getStatus(), config, ProjectConfiguration.class);

                if (wholeProjectContainer.getProjectConfiguration() != null) {
                    // Conversion failures of the configuration are swallowed, and loading goes on
                    // with the remaining kinds.
                    new ProjectConfigurationModelToDomainConveter().modelToDomain(wholeProjectContainer.getProjectConfiguration(), domainReference);
                }
            } catch (InvalidProjectFormatException | SecurityException | IllegalArgumentException ignored) {
                // Ignored
            }
            try {
                // The project itself is required here as well; a failure ends the runnable before
                // the flush.
                new ProjectModelToDomainConverter().modelToDomain(wholeProjectContainer.getProject(), domainReference);
            } catch (InvalidProjectFormatException | SecurityException | IllegalArgumentException e) {
                throw new RuntimeException("Failed to load model objects from " + ProjectComponent.getProjectComponent(), e);
            }
            try {
                // History stays optional: the RuntimeException thrown by the loader for a bad
                // history entry is swallowed.
                loadJsonFromWholeProjectContainer(domainReference, new ProjectHistoryModelToDomainConverter(), wholeProjectContainer.getProjectHistorys(), wrapEntities(siteSurveyDomain.getProjectHistoryRepository().stream()), ProjectHistory.class);
            } catch (RuntimeException ignored) {
                // Ignored
            }

            // Unlike parse, tag keys are loaded here before network capacity settings and floor
            // plans, not after antenna types.
            loadJsonFromWholeProjectContainer(domainReference, new TagKeyModelToDomainConverter(), wholeProjectContainer.getTagKeys(), wrapEntities(this.siteSurveyDomain.getTagKeyRepository().stream()), TagKey.class);
            loadJsonFromWholeProjectContainer(domainReference, new NetworkCapacitySettingModelToDomainConverter(), wholeProjectContainer.getNetworkCapacitySettings(), wrapEntities(this.siteSurveyDomain.getNetworkCapacitySettingsRepository().stream()), NetworkCapacitySettings.class);
            // Map repository entries are cast to DefaultMap so they register under the same class
            // as the converted floor plans.
            loadJsonFromWholeProjectContainer(domainReference, new FloorPlanModelToDomainConverter(), wholeProjectContainer.getFloorPlans(), wrapEntities(this.siteSurveyDomain.getMapRepository().stream().map(DefaultMap.class::cast)), DefaultMap.class);

            // 1. Access points and radios

            loadJsonFromWholeProjectContainer(domainReference, new AntennaTypeModelToDomainConverter(), wholeProjectContainer.getAntennaTypes(), wrapEntities(this.siteSurveyDomain.getAntennaTypeRepository().stream()), AntennaType.class);
            loadJsonFromWholeProjectContainer(domainReference, new AccessPointModelToDomainConverter(), wholeProjectContainer.getAccessPoints(), wrapEntities(this.siteSurveyDomain.getAccessPointRepository().stream()), AccessPoint.class);
            // Unlike parse, interferers are loaded here right after access points and not in the
            // surveys section.
            loadJsonFromWholeProjectContainer(domainReference, new InterfererModelToDomainConverter(), wholeProjectContainer.getInterferers(), wrapEntities(this.siteSurveyDomain.getInterfererRepository().stream()), Interferer.class);

            // Same role as in parse: filled by both radio converters and consumed by the post
            // operations at the end of this runnable.
            Map<ID, List<Radio>> radiosByAccessPoint = new HashMap<>();
            // Simulated radios come from two repositories, Wi-Fi and BLE, so this kind uses a
            // dedicated loader that registers both as pre-existing.
            loadSimulatedRadiosJsonFromWholeProjectContainer(domainReference, new SimulatedRadioModelToDomainConverter(radiosByAccessPoint), wholeProjectContainer.getSimulatedRadios(), wrapEntities(this.siteSurveyDomain.getRadioRepository().getSimulatedWifiRadioRepository().stream().map(SimulatedWifiRadioImpl.class::cast)), wrapEntities(this.siteSurveyDomain.getRadioRepository().getSimulatedBleRadioRepository().stream().map(SimulatedBleRadioImpl.class::cast)));
            // Access point measurements are not Entity objects; their IDs and statuses come from
            // the domain's ID cache through wrapNonEntities.
            loadJsonFromWholeProjectContainer(domainReference, new AccessPointMeasurementModelToDomainConverter(), wholeProjectContainer.getAccessPointMeasurements(), wrapNonEntities(this.siteSurveyDomain.getAccessPointMeasurementIdCache()), AccessPointMeasurement.class);
            // Measured radios also write into radiosByAccessPoint, after the measurements have
            // been loaded.
            loadJsonFromWholeProjectContainer(domainReference, new MeasuredWifiRadioModelToDomainConverter(radiosByAccessPoint), wholeProjectContainer.getMeasuredRadios(), wrapEntities(this.siteSurveyDomain.getRadioRepository().getMeasuredWifiRadioRepository().stream().map(MeasuredWifiRadio.class::cast)), MeasuredWifiRadio.class);

            // 2. Map elements

            loadJsonFromWholeProjectContainer(domainReference, new FloorTypeModelToDomainConverter(), wholeProjectContainer.getFloorTypes(), wrapEntities(this.siteSurveyDomain.getFloorTypeRepository().stream()), FloorType.class);
            loadJsonFromWholeProjectContainer(domainReference, new BuildingModelToDomainConverter(), wholeProjectContainer.getBuildings(), wrapEntities(this.siteSurveyDomain.getBuildingRepository().stream()), Building.class);
            loadJsonFromWholeProjectContainer(domainReference, new BuildingFloorModelToDomainConverter(), wholeProjectContainer.getBuildingFloors(), wrapEntities(this.siteSurveyDomain.getFloorRepository().stream()), Floor.class);
            loadJsonFromWholeProjectContainer(domainReference, new ReferencePointModelToDomainConverter(), wholeProjectContainer.getReferencePoints(), wrapEntities(this.siteSurveyDomain.getAlignmentAxisRepository().stream()), AlignmentAxis.class);

            // 3. User defined objects

            loadJsonFromWholeProjectContainer(domainReference, new RequirementModelToDomainConverter(), wholeProjectContainer.getRequirements(), wrapEntities(this.siteSurveyDomain.getRequirementsRepository().stream()), Requirement.class);
            loadJsonFromWholeProjectContainer(domainReference, new WallTypeModelToDomainConverter(), wholeProjectContainer.getWallTypes(), wrapEntities(this.siteSurveyDomain.getWallTypeRepository().stream()), WallType.class);
            loadJsonFromWholeProjectContainer(domainReference, new WallPointModelToDomainConverter(), wholeProjectContainer.getWallPoints(), wrapEntities(this.siteSurveyDomain.getWallPointRepository().stream()), SegmentPoint.class);
            loadJsonFromWholeProjectContainer(domainReference, new WallSegmentModelToDomainConverter(), wholeProjectContainer.getWallSegments(), wrapEntities(this.siteSurveyDomain.getWallSegmentRepository().stream()), WallSegment.class);
            loadJsonFromWholeProjectContainer(domainReference, new AttenuationAreaTypeModelToDomainConverter(), wholeProjectContainer.getAttenuationAreaTypes(), wrapEntities(this.siteSurveyDomain.getAttenuationAreaTypeRepository().stream()), AttenuationAreaType.class);
            loadJsonFromWholeProjectContainer(domainReference, new AttenuationAreaModelToDomainConverter(), wholeProjectContainer.getAttenuationAreas(), wrapEntities(this.siteSurveyDomain.getAttenuationAreaRepository().stream()), AttenuationArea.class);
            loadJsonFromWholeProjectContainer(domainReference, new HoleInFloorModelToDomainConverter(), wholeProjectContainer.getHoleInFloors(), wrapEntities(this.siteSurveyDomain.getHoleInFloorRepository().stream()), HoleInFloor.class);
            loadJsonFromWholeProjectContainer(domainReference, new ApplicationProfileModelToDomainConverter(), wholeProjectContainer.getApplicationProfiles(), wrapEntities(this.siteSurveyDomain.getApplicationProfileRepository().stream()), ApplicationProfile.class);
            loadJsonFromWholeProjectContainer(domainReference, new DeviceProfileModelToDomainConverter(), wholeProjectContainer.getDeviceProfiles(), wrapEntities(this.siteSurveyDomain.getDeviceProfileRepository().stream()), DeviceProfile.class);
            loadJsonFromWholeProjectContainer(domainReference, new UsageProfileModelToDomainConverter(), wholeProjectContainer.getUsageProfiles(), wrapEntities(this.siteSurveyDomain.getUsageProfileRepository().stream()), UsageProfile.class);
            // User-defined areas and exclusion areas share one repository, which provides a
            // separate list for each.
            loadJsonFromWholeProjectContainer(domainReference, new AreaModelToDomainConverter(), wholeProjectContainer.getAreas(), wrapEntities(this.siteSurveyDomain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().stream()), UserDefinedArea.class);
            loadJsonFromWholeProjectContainer(domainReference, new ExclusionAreaModelToDomainConverter(), wholeProjectContainer.getExclusionAreas(), wrapEntities(this.siteSurveyDomain.getCapacityRelatedAreaRepository().getAllExclusionAreas().stream()), ExclusionArea.class);
            loadJsonFromWholeProjectContainer(domainReference, new PictureNoteModelToDomainConverter(), wholeProjectContainer.getPictureNotes(), wrapEntities(this.siteSurveyDomain.getCustomNoteRepository().getAllPictureNotes().stream()), PictureNote.class);
            loadJsonFromWholeProjectContainer(domainReference, new CableNoteModelToDomainConverter(), wholeProjectContainer.getCableNotes(), wrapEntities(this.siteSurveyDomain.getCustomNoteRepository().getAllCables().stream()), Cable.class);

            // 4. Surveys

            loadJsonFromWholeProjectContainer(domainReference, new ScanDeviceInformationModelToDomainConverter(), wholeProjectContainer.getScanDeviceInformations(), wrapNonEntities(this.siteSurveyDomain.getScanDeviceInformationIdCache()), ScanDeviceInformation.class);
            loadJsonFromWholeProjectContainer(domainReference, new SpectrumAnalyzerInformationModelToDomainConverter(), wholeProjectContainer.getSpectrumAnalyzerInformations(), wrapNonEntities(this.siteSurveyDomain.getSpectrumAnalyzerInformationIdCache()), SpectrumAnalyzerInformation.class);
            loadJsonFromWholeProjectContainer(domainReference, new WifiAdapterInformationModelToDomainConverter(), wholeProjectContainer.getWifiAdapterInformations(), wrapNonEntities(this.siteSurveyDomain.getScanningUnitIdCache()), ScanningUnit.class);
            // The survey converter is built with the store even in this path.
            loadJsonFromWholeProjectContainer(domainReference, new SurveyModelToDomainConverter(store), wholeProjectContainer.getSurveys(), wrapEntities(this.siteSurveyDomain.getSurveyRepository().stream()), Survey.class);

            // 5. Survey bookmarks

            loadJsonFromWholeProjectContainer(domainReference, new SurveyBookmarkModelToDomainConverter(), wholeProjectContainer.getSurveyBookmarks(), wrapEntities(this.siteSurveyDomain.getCustomNoteRepository().getAllSurveyBookmarks().stream()), SurveyBookmark.class);

            // 6. Post operations

            SimulatedRadioModelToDomainConverter.synchApRadios(domainReference, radiosByAccessPoint);
            SimulatedRadioModelToDomainConverter.unlinkAntennasIfNeeded(domainReference, radiosByAccessPoint);

            // 7. Flush project to domain

            flushLoadedProject(domainReference);
        });
    }

    /**
     * Turns the objects held in an ID cache into wrappers with a cache-assigned ID and status. The
     * stream is lazy, so getOrCreateIdFor runs for each object only when the loader consumes the
     * stream, not when this method is called.
     */
    private static <D> Stream<EntityWrapper<D>> wrapNonEntities(NonBaseEntityIdCache<D> cache) {
        return cache.getCachedObjects().stream().map(nbe -> {
            ID id = cache.getOrCreateIdFor(nbe);
            return new EntityWrapper<>(id, cache.getStatus(nbe), nbe);
        });
    }

    /**
     * Wraps objects that carry their own ID and status; like wrapNonEntities, the mapping happens
     * only when the stream is consumed.
     */
    private static <D extends Entity> Stream<EntityWrapper<D>> wrapEntities(Stream<D> entities) {
        return entities.map(o -> new EntityWrapper<>(o.getId(), o.getStatus(), o));
    }

    /**
     * Gives entity and non-entity domain objects the same shape, an ID, a status and the object,
     * so one loader can register both kinds as pre-existing. The enclosing class reads the wrapped
     * field directly.
     */
    private static class EntityWrapper<E> {
        private final ID id;
        private final EntityStatus status;
        private final E wrapped;

        EntityWrapper(ID id, EntityStatus status, E wrapped) {
            this.wrapped = wrapped;
            this.status = status;
            this.id = id;
        }

        public ID getId() {
            return id;
        }

        public EntityStatus getStatus() {
            return status;
        }
    }

    /**
     * Variant of loadJsonFromWholeProjectContainer for simulated radios: Wi-Fi and BLE
     * pre-existing radios are registered under their own classes, deleted entries are recorded
     * under SimulatedWifiRadioImpl, and postConversionOperations runs once for both kinds.
     */
    private void loadSimulatedRadiosJsonFromWholeProjectContainer(SiteSurveyDomainReference domainReference, final ModelToDomainConverter<SimulatedRadio> converter, List<SimulatedRadio> entries, Stream<EntityWrapper<SimulatedWifiRadioImpl>> preExistingDomainEntriesWifi, Stream<EntityWrapper<SimulatedBleRadioImpl>> preExistingDomainEntriesBle) {
        preExistingDomainEntriesWifi.forEach(d -> domainReference.putPreExistingDomainObject(d.getId(), d.getStatus(), d.wrapped, SimulatedWifiRadioImpl.class));
        preExistingDomainEntriesBle.forEach(d -> domainReference.putPreExistingDomainObject(d.getId(), d.getStatus(), d.wrapped, SimulatedBleRadioImpl.class));

        // A null list means the container holds no simulated radios; pre-existing radios are still
        // registered and postConversionOperations still runs.
        if (entries != null) {
            for (SimulatedRadio model : entries) {
                if (model.getStatus() == Base.StatusEnum.DELETED) {
                    domainReference.putDeletedObject(new ID(model.getId()), SimulatedWifiRadioImpl.class);
                    continue;
                }
                try {
                    converter.modelToDomain(model, domainReference);
                } catch (InvalidProjectFormatException | SecurityException | IllegalArgumentException e) {
                    // The message names the model's class rather than a component, since no
                    // component is read in this path.
                    throw new RuntimeException("Failed to load model objects from " + model.getClass(), e);
                }
            }
        }

        try {
            converter.postConversionOperations(domainReference);
        } catch (InvalidProjectFormatException e) {
            throw new RuntimeException("Failed to finalize loading of objects for " + SimulatedWifiRadioImpl.class + " and " + SimulatedBleRadioImpl.class, e);
        }
    }

    /**
     * Generic loader for the in-memory path. It first registers every current domain object of the
     * kind as pre-existing, then converts the non-deleted entries and records deleted ones by ID
     * and domain class. Finally it calls postConversionOperations once. Conversion and finalizing
     * failures become RuntimeExceptions naming the model or domain class.
     */
    private <E extends Base, D> void loadJsonFromWholeProjectContainer(SiteSurveyDomainReference domainReference, final ModelToDomainConverter<E> converter, List<E> entries, Stream<EntityWrapper<D>> preExistingDomainEntries, Class<D> domainClass) {
        // This consumes the stream; a stream can be traversed only once, so each call needs a
        // freshly built stream.
        preExistingDomainEntries.forEach(d -> domainReference.putPreExistingDomainObject(d.getId(), d.getStatus(), d.wrapped, domainClass));

        // A null list is treated as no entries. Unlike a missing component in loadJson,
        // postConversionOperations still runs below.
        if (entries != null) {
            for (E model : entries) {
                if (model.getStatus() == Base.StatusEnum.DELETED) {
                    // As in loadJson, deleted entries are recorded by ID and class and never reach
                    // the converter.
                    domainReference.putDeletedObject(new ID(model.getId()), domainClass);
                    continue;
                }
                try {
                    converter.modelToDomain(model, domainReference);
                } catch (InvalidProjectFormatException | SecurityException | IllegalArgumentException e) {
                    throw new RuntimeException("Failed to load model objects from " + model.getClass(), e);
                }
            }
        }

        try {
            // Runs after all entries of this kind are converted, even when there were none.
            converter.postConversionOperations(domainReference);
        } catch (InvalidProjectFormatException e) {
            throw new RuntimeException("Failed to finalize loading of objects for " + domainClass, e);
        }
    }

    /**
     * Final step of both parse paths and the only place where loaded objects reach
     * siteSurveyDomain.
     */
    private void flushLoadedProject(SiteSurveyDomainReference domainReference) {
        // Moves everything gathered in domainReference into the domain; the filtering below runs
        // afterwards, so it sees the loaded objects.
        domainReference.flushToDomain(siteSurveyDomain);
        // Each type repository is handed the repository of the objects that use those types:
        // antenna types with access points, wall types with wall segments, and attenuation area
        // types with attenuation areas.
        siteSurveyDomain.getAntennaTypeRepository().filterOutDuplicates(siteSurveyDomain.getAccessPointRepository());
        siteSurveyDomain.getWallTypeRepository().filterOutDuplicates(siteSurveyDomain.getWallSegmentRepository());
        siteSurveyDomain.getAttenuationAreaTypeRepository().filterOutDuplicates(siteSurveyDomain.getAttenuationAreaRepository());
    }
}
