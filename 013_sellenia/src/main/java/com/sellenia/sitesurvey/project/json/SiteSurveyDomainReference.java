/*
 * Stages domain objects by class and ID while a project is read, then moves them into a
 * SiteSurveyDomain. It keeps three stores: staged objects, pre-existing objects consulted only as
 * a lookup fallback, and IDs marked deleted. flushToDomain needs exactly one staged
 * ProjectInformation. It fills the ID caches first, then merges each entity type into its domain
 * repository in a fixed order, with its own handling for antenna types and cables, and finally
 * applies deletions for types that are only deleted. When the project has no version, the status
 * of each staged entity it flushes is replaced by UNDEFINED.
 */
package com.sellenia.sitesurvey.project.json;

import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadioImpl;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettings;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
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
import com.sellenia.sitesurvey.project.reader.AntennaTypeLookup;
import com.sellenia.survey.esx.store.ComponentStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareEntity;
import com.sellenia.survey.model.entity.context.NullEntityContext;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class SiteSurveyDomainReference implements DomainReference {
    /**
     * Staged objects, one TransientRepo per class, created lazily. They are keyed by the exact
     * Class given when putting, so a subclass instance is found only under the class it was put
     * with.
     */
    private final Map<Class<?>, TransientRepo<?>> repositoryByType = new HashMap<>();
    /**
     * Pre-existing objects are read only by getDomainObject as a fallback when the staged store
     * has no match. They are never flushed into the domain nor returned by getAllObjectsByType.
     */
    private final Map<Class<?>, TransientRepo<?>> preExistingRepositoryByType = new HashMap<>();

    /**
     * IDs marked deleted, per class. Being a set, marking the same ID twice records it once.
     */
    private final Map<Class<?>, Set<ID>> deletedObjectsByType = new HashMap<>();

    /**
     * Used when flushing antenna types to replace a type lacking alignment data with a known
     * similar one.
     */
    private final AntennaTypeLookup antennaTypeLookup;
    /**
     * Source of named binary components, which are read through getBinaryComponentAsStream.
     */
    private final ComponentStore componentStore;

    public SiteSurveyDomainReference(ComponentStore componentStore, AntennaTypeLookup antennaTypeLookup) {
        this.componentStore = componentStore;
        this.antennaTypeLookup = antennaTypeLookup;
    }

    /**
     * Checks the staged store first and falls back to the pre-existing store, returning null when
     * neither holds the ID. As a side effect, computeIfAbsent leaves an empty repository for the
     * type in both maps.
     */
    @Override
    public <E> E getDomainObject(ID id, Class<E> type) {
        TransientRepo<E> repo = (TransientRepo<E>) repositoryByType.computeIfAbsent(type, t -> new TransientRepo<>());
        E retVal = null;
        if (repo != null) {
            retVal = repo.get(id);
        }
        if (retVal == null) {
            repo = (TransientRepo<E>) preExistingRepositoryByType.computeIfAbsent(type, t -> new TransientRepo<>());
            if (repo != null) {
                retVal = repo.get(id);
            }
        }
        return retVal;
    }

    /**
     * Returns only staged objects as a new list, so callers may change it without touching the
     * store. The order follows HashMap iteration and is unspecified.
     */
    @Override
    public <E> Collection<E> getAllObjectsByType(Class<E> type) {
        TransientRepo<E> repo = (TransientRepo<E>) repositoryByType.computeIfAbsent(type, t -> new TransientRepo<>());
        if (repo != null) {
            return new ArrayList<>(repo.repository.values());
        }
        else {
            return Collections.emptyList();
        }
    }

    /**
     * Putting an ID that is already staged for the same class replaces both its object and its
     * status.
     */
    @Override
    public <E> void putDomainObject(ID id, EntityStatus status, E object, Class<E> type) {
        ((TransientRepo<E>) this.repositoryByType.computeIfAbsent(type, t -> new TransientRepo<>()))
                .add(id, object, status);
    }

    /**
     * Same replace-on-repeat behaviour as putDomainObject, but into the fallback store that is
     * never flushed.
     */
    @Override
    public <E> void putPreExistingDomainObject(ID id, EntityStatus status, E object, Class<E> type) {
        ((TransientRepo<E>) this.preExistingRepositoryByType.computeIfAbsent(type, t -> new TransientRepo<>()))
                .add(id, object, status);
    }

    /**
     * The ID need not have been staged. Deletions are applied to the domain repositories during
     * flushToDomain.
     */
    @Override
    public <E> void putDeletedObject(ID id, Class<E> type) {
        this.deletedObjectsByType.computeIfAbsent(type, t -> new HashSet<>())
                                 .add(id);
    }

    /**
     * Opens the named root component from the component store, passing on its lookup and I/O
     * exceptions.
     */
    @Override
    public InputStream getBinaryComponentAsStream(String componentName) throws RecordNotFoundException, IOException {
        return componentStore.openRootComponentDataInputStream(componentName);
    }

    /**
     * Must run after reading has staged everything, because each step reads the staged maps as
     * they stand at that moment.
     */
    public void flushToDomain(SiteSurveyDomain domain) {
        // Takes the first staged ProjectInformation. With none staged, the map lookup yields null
        // and this line throws; an empty repository throws from next(). With several staged,
        // HashMap order decides which one is used.
        ProjectInformation projectInfo = ((TransientRepo<ProjectInformation>) this.repositoryByType.get(ProjectInformation.class)).repository.values().iterator().next();
        Optional<EntityStatus> forceStatus = Optional.empty();
        // Projects without a version get all their entities marked as UNDEFINED
        if (projectInfo.getProjectVersion() == null) {
            forceStatus = Optional.ofNullable(EntityStatus.UNDEFINED);
        }
        // ID caches for these non-repository types are filled before any repository is merged.
        // They use the same forced status as everything else.
        populateIdCache(domain.getAccessPointMeasurementIdCache(), AccessPointMeasurement.class, forceStatus);
        populateIdCache(domain.getBleDeviceMeasurementIdCache(), BleDeviceMeasurement.class, forceStatus);
        populateIdCache(domain.getScanningUnitIdCache(), ScanningUnit.class, forceStatus);
        populateIdCache(domain.getBleAdapterInformationIdCache(), BleAdapterInformation.class, forceStatus);
        populateIdCache(domain.getSpectrumAnalyzerInformationIdCache(), SpectrumAnalyzerInformation.class, forceStatus);
        populateIdCache(domain.getScanDeviceInformationIdCache(), ScanDeviceInformation.class, forceStatus);

        domain.getProjectInformation().setActiveProjectInformation(projectInfo);

        // Antenna types are flushed before access points, so radios of staged access points
        // already point at the repository's antenna instance when the access points are added.
        flushTransientRepoToDomain(domain.getMapRepository(), DefaultMap.class, forceStatus);
        flushAntennaTypesToDomain(domain.getAntennaTypeRepository(), forceStatus);
        flushTransientRepoToDomain(domain.getTagKeyRepository(), TagKey.class, forceStatus);
        flushTransientRepoToDomain(domain.getAccessPointRepository(), AccessPoint.class, forceStatus);
        flushTransientRepoToDomain(domain.getInterfererRepository(), Interferer.class, forceStatus);
        flushTransientRepoToDomain(domain.getSurveyRepository(), Survey.class, forceStatus);
        flushTransientRepoToDomain(domain.getFloorTypeRepository(), FloorType.class, forceStatus);
        flushTransientRepoToDomain(domain.getFloorRepository(), Floor.class, forceStatus);
        flushTransientRepoToDomain(domain.getBuildingRepository(), Building.class, forceStatus);
        flushTransientRepoToDomain(domain.getRequirementsRepository(), Requirement.class, forceStatus);
        flushTransientRepoToDomain(domain.getAlignmentAxisRepository(), AlignmentAxis.class, forceStatus);
        flushTransientRepoToDomain(domain.getWallTypeRepository(), WallType.class, forceStatus);
        flushTransientRepoToDomain(domain.getWallPointRepository(), SegmentPoint.class, forceStatus);
        flushTransientRepoToDomain(domain.getWallSegmentRepository(), WallSegment.class, forceStatus);
        flushTransientRepoToDomain(domain.getDeviceProfileRepository(), DeviceProfile.class, forceStatus);
        flushTransientRepoToDomain(domain.getApplicationProfileRepository(), ApplicationProfile.class, forceStatus);
        flushTransientRepoToDomain(domain.getUsageProfileRepository(), UsageProfile.class, forceStatus);
        flushTransientRepoToDomain(domain.getUserDefinedAreaItemRepository(), UserDefinedAreaItem.class, forceStatus);
        // UserDefinedArea and ExclusionArea share the capacity-related area repository.
        // PictureNote, Cable and SurveyBookmark likewise share the custom note repository.
        flushTransientRepoToDomain(domain.getCapacityRelatedAreaRepository(), UserDefinedArea.class, forceStatus);
        flushTransientRepoToDomain(domain.getCapacityRelatedAreaRepository(), ExclusionArea.class, forceStatus);
        flushTransientRepoToDomain(domain.getCustomNoteRepository(), PictureNote.class, forceStatus);
        // Cables take a separate path because their segments and segment points live in their own
        // repositories beside the custom note repository.
        flushCablesToDomain(domain, forceStatus);
        flushTransientRepoToDomain(domain.getCustomNoteRepository(), SurveyBookmark.class, forceStatus);
        flushTransientRepoToDomain(domain.getAttenuationAreaTypeRepository(), AttenuationAreaType.class, forceStatus);
        flushTransientRepoToDomain(domain.getAttenuationAreaRepository(), AttenuationArea.class, forceStatus);
        flushTransientRepoToDomain(domain.getHoleInFloorRepository(), HoleInFloor.class, forceStatus);
        flushTransientRepoToDomain(domain.getNetworkCapacitySettingsRepository(), NetworkCapacitySettings.class, forceStatus);
        flushTransientRepoToDomain(domain.getProjectHistoryRepository(), ProjectHistory.class, forceStatus);

        // For these five types only deletions are applied here; staged objects of these classes
        // are not merged by this method.
        flushDeletedEntitiesFromTransientRepoToDomain(domain.getImageRepository(), Image.class);
        flushDeletedEntitiesFromTransientRepoToDomain(domain.getNoteRepository(), Note.class);
        flushDeletedEntitiesFromTransientRepoToDomain(domain.getRadioRepository().getMeasuredWifiRadioRepository(), MeasuredWifiRadio.class);
        flushDeletedEntitiesFromTransientRepoToDomain(domain.getRadioRepository().getSimulatedWifiRadioRepository(), SimulatedWifiRadioImpl.class);
        flushDeletedEntitiesFromTransientRepoToDomain(domain.getRadioRepository().getSimulatedBleRadioRepository(), SimulatedBleRadioImpl.class);
    }

    /**
     * Records each staged object with its ID and status, using the forced status when present. For
     * example, with UNDEFINED forced, an object staged as any other status is cached as UNDEFINED.
     * Deleted IDs for the type are then added to the cache.
     */
    private <E> void populateIdCache(NonBaseEntityIdCache<E> idCache, Class<E> type, Optional<EntityStatus> forceStatus) {
        TransientRepo<E> transientRepo = (TransientRepo<E>) this.repositoryByType.get(type);
        if (transientRepo != null) {
            for (ID id : transientRepo.repository.keySet()) {
                idCache.saveIdAndStatusFor(transientRepo.get(id), id, forceStatus.isPresent() ? forceStatus.get() : transientRepo.getStatus(id));
            }
        }
        Set<ID> deleted = this.deletedObjectsByType.get(type);
        if (deleted != null) {
            deleted.forEach(id -> idCache.addDeleted(id));
        }
    }

    /**
     * Merges staged objects first and applies deletions after. An ID both staged and deleted
     * therefore ends up removed, since the lookup below finds the just-added object. Each deleted
     * ID is recorded with addDeleted even when the repository holds no object for it.
     */
    private <E extends ContextAwareEntity<? super E>> void flushTransientRepoToDomain(EntityRepository<E> domainRepo,
                                                                              Class<? extends E> cls,
                                                                              Optional<EntityStatus> forceStatus) {
        TransientRepo<E> transientRepo = (TransientRepo<E>) this.repositoryByType.get(cls);
        if (transientRepo != null) {
            flushTransientRepoToDomain(domainRepo, cls, transientRepo, forceStatus);
        }
        Set<ID> deleted = this.deletedObjectsByType.get(cls);
        if (deleted != null) {
            List<E> deletedObjects = new ArrayList<>();
            deleted.forEach(id -> {
                E del = domainRepo.get(id);
                if (del != null) {
                    deletedObjects.add(del);
                }
                domainRepo.addDeleted(cls,id);
            });
            if (deletedObjects != null) {
                domainRepo.removeAll(deletedObjects);
            }
        }
    }

    /**
     * Handles three cases per staged entity. If the domain holds a different instance with the
     * same ID, that instance is replaced. If the ID is absent, the entity is added. If the domain
     * already holds this very instance, nothing is added, though its status may still be forced.
     * Each entity is given the NullEntityContext before being queued for adding.
     */
    private <E extends ContextAwareEntity<? super E>> void flushTransientRepoToDomain(EntityRepository<E> domainRepo, Class<? extends E> cls, TransientRepo<E> transientRepo, Optional<EntityStatus> forceStatus) {
        ArrayList<E> toAdd = new ArrayList<>();
        ArrayList<E> toRemove = new ArrayList<>();
        transientRepo.repository.values().forEach(e -> {
            E inRepo = domainRepo.get(e.getId());
            // Example: the domain holds object X with ID 7 and the staged entity is Y with ID 7,
            // so X is queued for removal here and Y for addition below.
            if (inRepo != null && inRepo != e) {
                e.setContext(NullEntityContext.getInstance());
                toRemove.add(inRepo);
            }
            if (inRepo == null || inRepo != e) {
                e.setContext(NullEntityContext.getInstance());
                toAdd.add(e);
            }
            if (forceStatus.isPresent()) {
                e.setStatus(forceStatus.get());
            }
        });
        // Removals run before additions, so replaced instances are gone before their successors
        // with the same IDs are added.
        if (!toRemove.isEmpty()) {
            domainRepo.removeAll(toRemove);
        }
        if (!toAdd.isEmpty()) {
            domainRepo.addAll(toAdd);
        }
    }

    /**
     * Applies only the deletion half of the generic flush: each deleted ID is recorded on the
     * repository, and objects found for those IDs are removed in one call.
     */
    private <E extends ContextAwareEntity<? super E>> void flushDeletedEntitiesFromTransientRepoToDomain(EntityRepository<E> domainRepo,
                                                                                          Class<? extends E> cls) {
        Set<ID> deleted = this.deletedObjectsByType.get(cls);
        if (deleted != null) {
            List<E> toDeleteList = new ArrayList<>();
            deleted.forEach(id -> {
                E toDelete = domainRepo.get(id);
                if (toDelete != null) {
                    toDeleteList.add(toDelete);
                }
                domainRepo.addDeleted(cls,id);
            });
            if (!toDeleteList.isEmpty()) {
                domainRepo.removeAll(toDeleteList);
            }
        }
    }

    /**
     * For each staged cable, a cable already in the custom note repository under the same ID first
     * has its segment endpoints taken out of the cable point repository. The new cable's points
     * and segments are then added. The cable entities themselves are merged last through the
     * generic path.
     */
    public void flushCablesToDomain(SiteSurveyDomain domain, Optional<EntityStatus> forceStatus) {
        TransientRepo<Cable> cableRepo = (TransientRepo<Cable>) this.repositoryByType.get(Cable.class);
        if (cableRepo != null) {
            for(CustomNote cn : cableRepo.repository.values()) {
                // The staged repository holds Cable values; the loop variable is typed as
                // CustomNote, so it is cast back.
                Cable cbl = (Cable) cn;
                // Assumes the custom note with this ID, if any, is a Cable; any other kind would
                // make this cast throw ClassCastException.
                Cable inRepo = (Cable) domain.getCustomNoteRepository().get(cn.getId());
                if (inRepo != null) {
                    // Iterates a snapshot of the old cable's segment list rather than the list
                    // itself. Only the endpoint points are removed; the old segments are left in
                    // the segment repository.
                    List<CableSegment> copy = new ArrayList<>();
                    inRepo.getCableSegments().forEach(seg -> copy.add(seg));
                    copy.forEach(seg -> {
                        if (domain.getCablePointRepository().contains(seg.getP1())) {
                            domain.getCablePointRepository().remove(seg.getP1());
                        }
                        if (domain.getCablePointRepository().contains(seg.getP2())) {
                            domain.getCablePointRepository().remove(seg.getP2());
                        }
                    });
                }
                // The contains checks keep each point and segment from being added twice, for
                // example when two segments share an endpoint. The forced status is set on
                // segments and their points before they are added.
                cbl.getCableSegments().forEach(seg -> {
                    if (forceStatus.isPresent()) {
                        seg.setStatus(forceStatus.get());
                        seg.getP1().setStatus(forceStatus.get());
                        seg.getP2().setStatus(forceStatus.get());
                    }
                    if (!domain.getCablePointRepository().contains(seg.getP1())) {
                        domain.getCablePointRepository().add(seg.getP1());
                    }
                    if (!domain.getCablePointRepository().contains(seg.getP2())) {
                        domain.getCablePointRepository().add(seg.getP2());
                    }
                    if (!domain.getCableSegmentRepository().contains(seg)) {
                        domain.getCableSegmentRepository().add(seg);
                    }
                });
            }
        }
        // Merges the Cable entities and applies Cable deletions, after their points and segments
        // are in place.
        flushTransientRepoToDomain(domain.getCustomNoteRepository(), Cable.class, forceStatus);
    }

    /**
     * Antenna types with alignment angles and a known default tilt go straight into the
     * repository's similarity-checked add. Any other type is kept out when the domain already has
     * a known type with its ID. Otherwise it is swapped for a known similar type from the lookup,
     * or added with the similarity check when no known match exists.
     */
    public void flushAntennaTypesToDomain(AntennaTypeRepository domainRepo, Optional<EntityStatus> forceStatus) {
        TransientRepo<AntennaType> antennaTypeRepo = (TransientRepo<AntennaType>) this.repositoryByType.get(AntennaType.class);
        if (antennaTypeRepo != null) {
            for (AntennaType antennaType : antennaTypeRepo.repository.values()) {
                if (forceStatus.isPresent()) {
                    antennaType.setStatus(forceStatus.get());
                }
                // Only a type with both alignment angles and a known default tilt bypasses the
                // lookup.
                if (antennaType.hasAlignmentAngles() && antennaType.getDefaultTiltAngle().isKnown()) {
                    addAntennatypeWithSimilarityCheck(domainRepo, antennaType);
                }
                else {
                    AntennaType existing = domainRepo.get(antennaType.getId());
                    if (existing == null || !existing.isKnown()) {
                        // The lookup result is used only when it is known.
                        AntennaType similar = antennaTypeLookup.findSimilar(antennaType);
                        if (similar.isKnown()) {
                            // The copy keeps the staged ID and legacy ID, so references to that ID
                            // resolve to the similar type's data.
                            AntennaType copy = similar.copyWithId(antennaType.getId());
                            copy.setLegacyId(antennaType.getLegacyId());
                            domainRepo.add(copy);
                        }
                        else {
                            addAntennatypeWithSimilarityCheck(domainRepo, antennaType);
                        }
                    }
                    else {
                        // The known type already in the domain is kept and this staged type is
                        // skipped; later antenna types and the deleted IDs below are still processed.
                        continue;
                    }
                }
            }
        }
        // Deleted antenna type IDs are only recorded on the repository. Unlike the generic path,
        // no antenna type object is removed here.
        Set<ID> deleted = this.deletedObjectsByType.get(AntennaType.class);
        if (deleted != null) {
            deleted.forEach(id -> domainRepo.addDeleted(AntennaType.class, id));
        }
    }

    /**
     * addWithSimilarityCheck returns the type the repository keeps. A different ID means the
     * staged type was matched to an existing one, so staged access point radios referring to the
     * staged ID are rewired. Example: the staged type has ID A and the repository returns type B.
     * A radio whose antenna is A is set to B, and each technology and band default that is a known
     * type with ID A becomes B. This reads the staged AccessPoint repository, so access points
     * must have been staged.
     */
    private void addAntennatypeWithSimilarityCheck(AntennaTypeRepository domainRepo, AntennaType antennaType) {
        AntennaType inRepo = domainRepo.addWithSimilarityCheck(antennaType);
        if (!antennaType.getId().equals(inRepo.getId())) {
            TransientRepo<AccessPoint> accessPointRepo = (TransientRepo<AccessPoint>) this.repositoryByType.get(AccessPoint.class);
            accessPointRepo.repository.values().forEach(ap -> ap.getSimulatedRadios().forEach(sr -> {
                if (sr.getAntennaType().getId().equals(antennaType.getId())) {
                    sr.setAntenna(inRepo);
                }
                // Walks every RadioTechnology value and every known frequency band, since each
                // pair can hold its own default antenna type.
                for (RadioTechnology technology : RadioTechnology.values()) {
                    for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
                        AntennaType forTechBand = sr.getAllDefaultAntennaTypes().get(technology, band);
                        if (forTechBand != null && forTechBand.isKnown() && forTechBand.getId().equals(antennaType.getId())) {
                            sr.getAllDefaultAntennaTypes().set(technology, band, inRepo);
                        }
                    }
                }
            }));
        }
    }

    /**
     * Per-class store holding the objects and their statuses in two maps keyed by the same ID. add
     * keeps the two maps in step. get and getStatus return null for an ID that was never added.
     */
    private class TransientRepo<E> {
        private final Map<ID, E> repository = new HashMap<>();
        private final Map<ID, EntityStatus> status = new HashMap<>();

        public void add(ID id, E entity, EntityStatus status) {
            repository.put(id, entity);
            this.status.put(id, status);
        }

        public E get(ID entityId) {
            return repository.get(entityId);
        }

        public EntityStatus getStatus(ID entityId) {
            return this.status.get(entityId);
        }
    }
}
