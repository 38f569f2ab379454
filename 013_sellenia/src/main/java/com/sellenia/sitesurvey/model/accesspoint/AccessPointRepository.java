/*
 * Keeps access points in an undoable repository and keeps two other repositories in step with it.
 * On adds and removes that are not undo/redo, each access point's note is added to or removed from
 * the custom note repository. On every add and remove, the access point's radios are registered
 * with or dropped from the radio repository, and listeners are attached to or detached from the
 * access point so that later radio additions and removals are forwarded there too. Query methods
 * walk all access points' radios, either as lazy iterators that chain per-access-point iterators
 * and filter them with a specification, or as streams. A tag key listener reports a property
 * change on every access point that uses a changed key.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.iterator.CollatingIterator;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.iterator.FilteringIterator;
import com.sellenia.commons.iterator.SafelyCastingIterator;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.radio.RadioRepository;
import com.sellenia.sitesurvey.model.radio.SimulatedWifiRadioRepository;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.model.tag.TagKeyRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.wifi.MACAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AccessPointRepository extends UndoableBaseEntityRepository<AccessPoint> {
    private final CustomNoteRepository customNoteRepository;
    private final TagKeyRepository tagKeyRepository;
    private final RadioRepository radioRepository;
    
    /**
     * Radio listeners attached by addRadioHandlers, keyed by access point ID so that
     * removeRadioHandlers can detach the very same instances; the map holds one entry per ID, so a
     * second add under the same ID overwrites the stored entry.
     */
    private final Map<ID, Consumer<AbstractRadio>> radioAddedListenersById = new HashMap<>();
    private final Map<ID, Consumer<AbstractRadio>> radioRemovedListenersById = new HashMap<>();
    
    /**
     * Starts with a fresh note repository and radio repository, and a fresh tag key repository
     * through the chained constructor.
     */
    public AccessPointRepository() {
        this(new CustomNoteRepository(), RadioRepository.create());
    }

    public AccessPointRepository(CustomNoteRepository customNoteRepository, RadioRepository radioRepository) {
        this(customNoteRepository, radioRepository, new TagKeyRepository());
    }
    
    public AccessPointRepository(CustomNoteRepository customNoteRepository, RadioRepository radioRepository, TagKeyRepository tagKeyRepository) {
        this.customNoteRepository = customNoteRepository;
        this.radioRepository = radioRepository; 
        this.tagKeyRepository = tagKeyRepository;
        // The listener stays registered for the repository's lifetime; tag key changes then mark
        // each affected access point as changed.
        this.tagKeyRepository.addListener(createTagKeyRepositoryListener());
        // A change of a radio is reported as a change of its access point's radios.
        this.radioRepository.addListener(new BaseRepositoryListener<AbstractRadio>() {
            @Override
            public void elementUpdated(AbstractRadio radio, String propertyName) {
                // Every radio whose updates reach this listener must have its owner set, or this
                // call fails.
                radio.getOwner().updateRadios();
            }
        });
    }

    @Override
    protected void doAdd(AccessPoint e, boolean isUndoRedo) {
        // The element is stored before its note and radios are registered.
        super.doAdd(e, isUndoRedo);
        // The note is added only on ordinary adds, and only if absent, so re-adding an access
        // point never duplicates its note; radio handlers are attached in both cases.
        if (!isUndoRedo) {
            if (!this.customNoteRepository.contains(e.getAccessPointNote())) {
                this.customNoteRepository.add(e.getAccessPointNote());
            }
        }
        addRadioHandlers(e);
    }
    
    @Override
    public void doAddAll(List<AccessPoint> elements, boolean isUndoRedo) {
        super.doAddAll(elements, isUndoRedo);
        if (!isUndoRedo) {
            // Unlike doAdd, this batch path does not first check whether each note is already in
            // the note repository.
            this.customNoteRepository.addAll(elements.stream().map(n -> n.getAccessPointNote()).collect(Collectors.toList()));
        }
        elements.forEach(ap -> addRadioHandlers(ap));
    }

    @Override
    protected void doRemove(AccessPoint e, boolean isUndoRedo) {
        // Note and radio handlers are removed before the element itself, the reverse of the order
        // in doAdd.
        if (!isUndoRedo) {
            if (this.customNoteRepository.contains(e.getAccessPointNote())) {
                this.customNoteRepository.remove(e.getAccessPointNote());
            }
        }
        removeRadioHandlers(e);
        super.doRemove(e, isUndoRedo);
    }
    
    @Override
    public void doRemoveAll(List<AccessPoint> elements, boolean isUndoRedo) {
        if (!isUndoRedo) {
            List<CustomNote> notes = new ArrayList<>();
            for(AccessPoint ap : elements) {
                notes.add(ap.getAccessPointNote());
            }
            // All collected notes are passed at once, without the per-note contains check that
            // doRemove makes.
            this.customNoteRepository.removeAll(notes);
        }
        elements.forEach(ap -> removeRadioHandlers(ap));
        super.doRemoveAll(elements, isUndoRedo);
    }

    @Override
    public void clear() {
        super.clear();
        // Removes every AccessPointNote from the note repository, including notes that no element
        // of this repository owns.
        List<CustomNote> list = this.customNoteRepository.listAll(new Specification<CustomNote>() {
            @Override
            public boolean matches(CustomNote t) {
                return t instanceof AccessPointNote;
            }
        });
        this.customNoteRepository.removeAll(list);
    }

    public Iterator<IAccessPointMeasurementGroup> findAllMeasurementGroups(){
        // Casts each radio from findAllRadios to the measurement group type through
        // SafelyCastingIterator.
        return new SafelyCastingIterator<>(
                this.findAllRadios(),
                IAccessPointMeasurementGroup.class);
    }
    public Iterator<IAccessPointMeasurementGroup> findAllMeasurementGroupsWithoutFrozen(){
        return new SafelyCastingIterator<>(
                this.findAllNotFrozenRadios(),
                IAccessPointMeasurementGroup.class);
    }

    public Iterator<IAccessPointMeasurementGroup> findAllMeasurementGroups(
            Specification<IAccessPointMeasurementGroup> groupsContainingSimilarMeasurementsSpec) {
        // Radios that are not measurement groups are rejected here, so the casting iterator only
        // ever receives group instances.
        final Specification<Radio> spec = new Specification<Radio>() {
            
            @Override
            public boolean matches(Radio ap) {
                if (ap instanceof IAccessPointMeasurementGroup) {
                    IAccessPointMeasurementGroup candidate = (IAccessPointMeasurementGroup) ap;
                    return groupsContainingSimilarMeasurementsSpec.matches(candidate);
                }
                return false;
            }

        };
        return new SafelyCastingIterator<>(
                this.findAllRadios(spec),
                IAccessPointMeasurementGroup.class);
    }
    
    public Stream<AccessPoint> accessPoints() {
        return listAll().stream();
    }
    
    public Stream<Radio> radios() {
        return accessPoints().flatMap(AccessPoint::radios);
    }

    public Stream<WifiRadio> wifiRadios() {
        // The filter on isWlanRadio comes before the cast, which relies on every WLAN radio being
        // a WifiRadio.
        return accessPoints().flatMap(AccessPoint::radios).filter(r -> r.isWlanRadio()).map(radio -> (WifiRadio) radio);
    }

    public Stream<SimulatedRadio<?, ?>> enabledSimulatedRadios() {
        return simulatedRadios().filter(Radio::isRadioEnabled);
    }

    public Iterator<Radio> findAllRadios(Specification<Radio> spec) {
        // Chains each access point's own radio iterator lazily, so radios are read as the caller
        // advances, not copied up front.
        Iterator<Radio> allRadios = new CollatingIterator<Radio, AccessPoint>(findAll()) {
            @Override
            protected Iterator<Radio> iteratorFrom(AccessPoint ap) {
                return ap.iterator();
            }
        };
        // The caller's specification is wrapped in a delegating one and applied to each radio in
        // turn.
        return new FilteringIterator<>(allRadios, new Specification<Radio>() {
            @Override
            public boolean matches(Radio radio) {
                return spec.matches(radio);
            }
        });
    }

    public Iterator<WifiRadio> findAllWifiRadios(Specification<WifiRadio> spec) {
        Iterator<WifiRadio> allRadios = new CollatingIterator<WifiRadio, AccessPoint>(findAll()) {
            @Override
            protected Iterator<WifiRadio> iteratorFrom(AccessPoint ap) {
                // Only WLAN radios are cast and passed on, so the caller's specification never
                // sees other radio kinds.
                return ap.radios().filter(r -> r.isWlanRadio()).map(r -> (WifiRadio)r).iterator();
            }
        };
        return new FilteringIterator<>(allRadios, new Specification<WifiRadio>() {
            @Override
            public boolean matches(WifiRadio radio) {
                return spec.matches(radio);
            }
        });
    }
    
    public Iterator<BleRadio> findAllBleRadios(Specification<BleRadio> spec) {
        Iterator<BleRadio> allRadios = new CollatingIterator<BleRadio, AccessPoint>(findAll()) {
            @Override
            protected Iterator<BleRadio> iteratorFrom(AccessPoint ap) {
                // Only Bluetooth radios are cast and passed on; the rest follows findAllRadios.
                return ap.radios().filter(r -> r.isBluetooth()).map(r -> (BleRadio)r).iterator();
            }
        };
        return new FilteringIterator<>(allRadios, new Specification<BleRadio>() {
            @Override
            public boolean matches(BleRadio radio) {
                return spec.matches(radio);
            }
        });
    }
        
    public Iterator<Radio> findAllRadios() {
        return findAllRadios(FixedBooleanSpecification.<Radio>alwaysMatch());
    }
    
    public Iterator<WifiRadio> findAllWifiRadios() {
        return findAllWifiRadios(FixedBooleanSpecification.<WifiRadio>alwaysMatch());
    }
    
    public Iterator<BleRadio> findAllBleRadios() {
        return findAllBleRadios(FixedBooleanSpecification.<BleRadio>alwaysMatch());
    }
    
    public Stream<MeasuredRadio<?, ?>> allMeasuredRadios() {
        return accessPoints()
                .flatMap(ap -> ap.radios())
                .filter(radio -> !radio.isSimulated()).map(MeasuredRadio.class::cast);
    }
    
    public Stream<MeasuredWifiRadio> measuredWifiRadios() {
        // Read from the radio repository, not from the access points as allMeasuredRadios does.
        return radioRepository.getMeasuredWifiRadioRepository().radios().map(MeasuredWifiRadio.class::cast);
    }
    
    public Stream<MeasuredBleRadio> measuredBleRadios() {
        return radioRepository.getMeasuredBleRadioRepository().radios().map(MeasuredBleRadio.class::cast);
    }
    
    public Stream<SimulatedRadio<?, ?>> simulatedRadios() {
        return accessPoints()
        .flatMap(ap -> ap.radios())
        .filter(radio -> radio.isSimulated()).map(SimulatedRadio.class::cast);
    }

    public Iterator<Radio> findAllNotFrozenRadios() {
        return this.findAllRadios(new Specification<Radio>() {
            @Override
            public boolean matches(Radio radio) {
                return !radio.isFrozen();
            }
        });
    }
    
    /**
     * Same lookup as findRadioFor for a Wi-Fi measurement.
     */
    public WifiRadio findWifiRadioFor(final AccessPointMeasurement accessPointMeasurement) {
        return findRadioFor(accessPointMeasurement);
    }

    public WifiRadio findRadioFor(final AccessPointMeasurement accessPointMeasurement) {
        // Simulated radios never match; a measured radio matches when it reports itself as the
        // source of the measurement.
        Iterator<WifiRadio> matchingRadios = findAllWifiRadios(new Specification<WifiRadio>() {
            @Override
            public boolean matches(WifiRadio ap) {
                if (!ap.isSimulated()) {
                    return ap.isSourceOf(accessPointMeasurement);
                }
                return false;
            }
        });
        // Only the first match, in access point order, is returned; hasNext is not checked first.
        return matchingRadios.next();
    }

    public BleRadio findRadioFor(final BleDeviceMeasurement accessPointMeasurement) {
        // Bluetooth counterpart of the Wi-Fi lookup: the first measured BLE radio that is the
        // source of the measurement.
        Iterator<BleRadio> matchingRadios = findAllBleRadios(new Specification<BleRadio>() {
            @Override
            public boolean matches(BleRadio ap) {
                if (!ap.isSimulated()) {
                    return ap.isSourceOf(accessPointMeasurement);
                }
                return false;
            }
        });
        return matchingRadios.next();
    }
    
    public List<MACAddress> allMacsFromMatchingMeasuredAndSimulatedRadios(final Specification<IAccessPointMeasurementGroup> groupSpec, final Specification<AccessPointMeasurement> measurementSpec) {
        // Collects the MAC of each measurement that passes measurementSpec, from each Wi-Fi radio
        // accepted by the adapted groupSpec; duplicates are kept, in iteration order.
        List<MACAddress> results = new ArrayList<>();
        for (WifiRadio eachGroup : Elements.of(findAllWifiRadios(adaptForAllRadios(groupSpec)))) {
            // Each radio's measurements are gathered into a list before the inner loop walks them.
            for (AccessPointMeasurement eachMeasurement : eachGroup.accessPointMeasurements().collect(Collectors.toList())) {
                if (measurementSpec.matches(eachMeasurement)) {
                    results.add(eachMeasurement.getMac());
                }
            }
        }
        return results;
    }
    
    private Specification<WifiRadio> adaptForAllRadios(final Specification<IAccessPointMeasurementGroup> groupSpec) {
        // Radios that are measurement groups are tested directly; simulated Wi-Fi radios that are
        // not groups are first wrapped in an adapter so the same groupSpec can judge them; all
        // others are rejected.
        return new Specification<WifiRadio>() {
            @Override
            public boolean matches(WifiRadio radio) {
                if (radio instanceof IAccessPointMeasurementGroup) {
                    IAccessPointMeasurementGroup candidate = (IAccessPointMeasurementGroup) radio;
                    return groupSpec.matches(candidate);
                } else if (radio instanceof SimulatedWifiRadio) {
                    IAccessPointMeasurementGroup candidate = SimulatedWifiRadioRepository.createIAccessPointMeasurementGroupAdapterForSimulatedRadio((SimulatedWifiRadio)radio);
                    return groupSpec.matches(candidate);
                }
                return false;
            }
        };
    }

    /**
     * Example: base "AP" with names AP1, AP007, AP12 and Other3 matches three, gives a highest
     * number of 12 and a widest digit run of 3, and returns "AP013"; with no match the result is
     * "AP1".
     */
    public static String getUniqueAccessPointName(String baseName, Iterator<AccessPoint> accessPoints) {

        final String numberPattern = "([0-9]+)";
        // Quoting makes any regex metacharacters in the base name match literally.
        String typeNamePattern = java.util.regex.Pattern.quote(baseName);
        Pattern compiledApNamePattern = Pattern.compile(typeNamePattern + numberPattern);
        int maxOccuranceForTypeName = 0;
        int maxNumberPartLength = 1;
        for (AccessPoint each : Elements.of(accessPoints)) {
            Matcher matcher = compiledApNamePattern.matcher(each.getAccessPointNote().getName());
            // matches() requires the whole name to be the base name followed only by digits, so
            // "AP1-old" is not counted.
            if (matcher.matches()) {
                String numberPart = matcher.group(1);
                if (numberPart.length() > maxNumberPartLength) {
                    maxNumberPartLength = numberPart.length();
                }
                // A digit run beyond int range makes parseInt throw NumberFormatException.
                int count = Integer.parseInt(numberPart);
                if (count > maxOccuranceForTypeName) {
                    maxOccuranceForTypeName = count;
                }
            }
        }
        // The pad width is the widest number seen, so a width of 3 builds the format "%s%03d".
        String result = String.format("%s%0"+maxNumberPartLength+"d",baseName, Integer.valueOf(maxOccuranceForTypeName+1));
        return result;
    }

    private void addRadioHandlers(AccessPoint ap) {
        // Radios already on the access point are registered first; the listeners below cover
        // radios added or removed later.
        ap.radios().forEach(r -> radioRepository.radioAdded((AbstractRadio) r));
        
        Consumer<AbstractRadio> addedListener = r -> radioRepository.radioAdded(r);
        radioAddedListenersById.put(ap.getId(), addedListener);
        ap.addRadioAddedListener(addedListener);
        
        Consumer<AbstractRadio> removedListener = r -> radioRepository.radioRemoved(r);
        radioRemovedListenersById.put(ap.getId(), removedListener);
        ap.addRadioRemovedListener(removedListener);
    }

    private void removeRadioHandlers(AccessPoint ap) {
        // Mirror of addRadioHandlers; remove returns null when no handlers were stored for this
        // ID, hence the null checks.
        ap.radios().forEach(r -> radioRepository.radioRemoved((AbstractRadio) r));
        
        Consumer<AbstractRadio> addedListener = radioAddedListenersById.remove(ap.getId());
        if (addedListener != null) {
            ap.removeRadioAddedListener(addedListener);
        }
        Consumer<AbstractRadio> removedListener = radioRemovedListenersById.remove(ap.getId());
        if (removedListener != null) {
            ap.removeRadioRemovedListener(removedListener);
        }
    }
    
    public RadioRepository getRadioRepository() {
        return radioRepository;
    }
    
    public TagKeyRepository getTagKeyRepository() {
        return tagKeyRepository;
    }

    /**
     * For each added, removed or updated tag key, scans every access point, so a batch of k keys
     * over n access points makes k times n checks.
     */
    private RepositoryListener<TagKey> createTagKeyRepositoryListener() {
        return new RepositoryListener<TagKey>() {
            private void notifyTagKeyChanged(TagKey relatedElement) {
                AccessPointRepository.this.listAll().forEach(ap -> {
                    // Matches on the tag key's key value, which must appear among the access
                    // point's tag keys for it to be reported as changed.
                    if (ap.getTagKeys().contains(relatedElement.getKey())) {
                        ap.getContext().propertyChanged(ap);
                    }
                });
            }

            @Override
            public void elementAdded(TagKey addedElement) {
                notifyTagKeyChanged(addedElement);
            }

            @Override
            public void elementsAdded(List<TagKey> addedElements) {
                addedElements.forEach(addedElement -> notifyTagKeyChanged(addedElement));
            }

            @Override
            public void elementRemoved(TagKey removedElement) {
                notifyTagKeyChanged(removedElement);
            }

            @Override
            public void elementsRemoved(List<TagKey> removedElements) {
                removedElements.forEach(element -> notifyTagKeyChanged(element));
            }

            @Override
            public void elementUpdated(TagKey updatedElement, String propertyName) {
                notifyTagKeyChanged(updatedElement);
            }

            @Override
            public void elementsUpdated(List<TagKey> updatedElements, String propertyName) {
                updatedElements.forEach(element -> notifyTagKeyChanged(element));
            }
        };
    }

}
