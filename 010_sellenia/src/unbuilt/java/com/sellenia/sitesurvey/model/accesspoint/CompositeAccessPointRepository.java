/*
 * Stores access points undoably and answers queries over the radios inside them. findAllRadios
 * flattens the radios of every stored access point into one iterator through a collating iterator
 * and filters it with a specification. The other finders narrow that iterator with further
 * specifications and cast the results to the wanted radio type. deleteAccessPointMeasurements
 * removes matching measurements, then measured radios left empty, then access points left with no
 * radios. A static helper numbers new access point names per type.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.iterator.CollatingIterator;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.iterator.FilteringIterator;
import com.sellenia.commons.iterator.SafelyCastingIterator;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.repository.IdManager;
import com.sellenia.survey.repository.NullIdManager;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.wifi.MACAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompositeAccessPointRepository extends UndoableBaseEntityRepository<CompositeAccessPoint> {

    public CompositeAccessPointRepository() {
        super(NullIdManager.INSTANCE);
    }

    public CompositeAccessPointRepository(IdManager idManager) {
        super(idManager);
    }

    public Iterator<IAccessPointMeasurementGroup> findAllMeasurementGroups() {
        return new SafelyCastingIterator<>(findAllRadios(), IAccessPointMeasurementGroup.class);
    }

    /**
     * Radios that are not measurement groups are rejected before the group specification is
     * consulted, so a simulated radio matches here only if it implements
     * IAccessPointMeasurementGroup.
     */
    public Iterator<IAccessPointMeasurementGroup> findAllMeasurementGroups(
            final Specification<IAccessPointMeasurementGroup> groupsContainingSimilarMeasurementsSpec) {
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
        return new SafelyCastingIterator<>(findAllRadios(spec), IAccessPointMeasurementGroup.class);
    }

    public Iterator<SimulatedRadio> findAllSimulatedRadios() {
        return findAllSimulatedRadios(FixedBooleanSpecification.<Radio>alwaysMatch());
    }

    /**
     * Joins the factory's simulated-radio specification with the caller's through
     * AndSpecification, then casts the matches to SimulatedRadio.
     */
    public Iterator<SimulatedRadio> findAllSimulatedRadios(Specification<Radio> spec) {
        return new SafelyCastingIterator<>(findAllRadios(new AndSpecification<>(
                AccessPointSpecificationFactory.simulatedAccessPoints(), spec)), SimulatedRadio.class);

    }

    public Iterator<DefaultRadio> findAllMeasuredRadios() {
        return findAllMeasuredRadios(FixedBooleanSpecification.<Radio>alwaysMatch());
    }

    public Iterator<DefaultRadio> findAllMeasuredRadios(Specification<Radio> spec) {
        AndSpecification<Radio> jointSpecification = new AndSpecification<>(
                AccessPointSpecificationFactory.measuredAccessPoints(), spec);
        return new SafelyCastingIterator<>(findAllRadios(jointSpecification), DefaultRadio.class);
    }

    /**
     * Each access point contributes the copied list returned by getRadios, and access points come
     * in findAll order. The caller's specification is applied to every radio in that combined
     * sequence.
     */
    public Iterator<Radio> findAllRadios(final Specification<Radio> spec) {
        Iterator<CompositeAccessPoint> apIterator = findAll();
        CollatingIterator<Radio, CompositeAccessPoint> collatingIterator = new CollatingIterator<Radio, CompositeAccessPoint>(
                apIterator) {

            @Override
            protected Iterator<Radio> iteratorFrom(CompositeAccessPoint ap) {
                return ap.getRadios().iterator();
            }

        };

        return new FilteringIterator<Radio>(collatingIterator, new Specification<Radio>() {
            
            @Override
            public boolean matches(Radio radio){
                return spec.matches(radio);
            }

        });
    }

    public Iterator<Radio> findAllRadios() {
        return findAllRadios(FixedBooleanSpecification.<Radio>alwaysMatch());
    }
    
    /**
     * Returns the first radio, in findAllRadios order, whose isSourceOf accepts the measurement.
     * next is called without a hasNext check, so callers should ask only for measurements that
     * some radio is the source of.
     */
    public Radio findRadioFor(final AccessPointMeasurement accessPointMeasurement) {
        Iterator<Radio> matchingRadios = findAllRadios(new Specification<Radio>(){

            @Override
            public boolean matches(Radio ap) {
                return ap.isSourceOf(accessPointMeasurement);
            }
        });
        return matchingRadios.next();
    }
    
    /**
     * Loops over the copy returned by getRadios, which lets radios be removed inside the loop.
     * Only DefaultRadio instances lose measurements or get removed, so an access point that still
     * holds simulated radios is kept.
     */
    public void deleteAccessPointMeasurements(Specification<AccessPointMeasurement> deletedMeasurementsSpecification) {
        for (final CompositeAccessPoint accessPoint : listAll()) {
            for (final Radio radio : accessPoint.getRadios()) {
                if (radio instanceof DefaultRadio) {
                    DefaultRadio measuredRadio = (DefaultRadio) radio;
                    List<AccessPointMeasurement> oldMeasurements = measuredRadio.listAccessPointMeasurements();
                    for (AccessPointMeasurement accessPointMeasurement : oldMeasurements) {
                        if (deletedMeasurementsSpecification.matches(accessPointMeasurement)) {
                            measuredRadio.removeMeasurement(accessPointMeasurement);
                        }
                    }
                    // A measured radio left with no measurements is dropped from its access point.
                    if (measuredRadio.listAccessPointMeasurements().size() == 0)
                        accessPoint.removeRadio(radio);
                }
            }
            // Reads the radio count after removals, so an access point that held no radios to
            // begin with is removed as well.
            if (accessPoint.getRadios().size() == 0)
                remove(accessPoint);
        }
    }

    /**
     * Collects, duplicates kept, the MAC of each measurement that passes measurementSpec, taken
     * from every radio that groupSpec accepts. Simulated radios are included through
     * adaptForAllRadios.
     */
    public List<MACAddress> allMacsFromMatchingMeasuredAndSimulatedRadios(Specification<IAccessPointMeasurementGroup> groupSpec, Specification<AccessPointMeasurement> measurementSpec) { 
        List<MACAddress> results = new ArrayList<MACAddress>();
        Specification<Radio> adaptForAllRadiosSpec = adaptForAllRadios(groupSpec);
        Iterator<Radio> findAllRadiosIt = findAllRadios(adaptForAllRadiosSpec);
        Iterable<Radio> elementsIt = Elements.of(findAllRadiosIt);
        for (Radio eachGroup : elementsIt) {
            for (AccessPointMeasurement eachMeasurement : eachGroup.listAccessPointMeasurements()) {
                if(measurementSpec.matches(eachMeasurement)) {
                    results.add(eachMeasurement.getMac());
                }
            }
        }
        return results;
    }
    
    /**
     * Radios that implement IAccessPointMeasurementGroup are tested directly. Because that check
     * comes first, a simulated radio that also implements the interface is tested as itself. Other
     * simulated radios are wrapped in an adapter, and any remaining radio kind is rejected.
     */
    private Specification<Radio> adaptForAllRadios(final Specification<IAccessPointMeasurementGroup> groupSpec) {
        return new Specification<Radio>() {
            @Override
            public boolean matches(Radio ap) {
                if (ap instanceof IAccessPointMeasurementGroup) {
                    IAccessPointMeasurementGroup candidate = (IAccessPointMeasurementGroup) ap;
                    return groupSpec.matches(candidate);
                }
                if (ap instanceof SimulatedRadio) {
                    IAccessPointMeasurementGroup candidate = createIAccessPointMeasurementGroupAdapterForSimulatedRadio((SimulatedRadio) ap);
                    return groupSpec.matches(candidate);
                }
                return false;
            }
        };
    }
    
    /**
     * Presents a simulated radio as a measurement group whose contents are read from the radio;
     * both mutators throw UnsupportedOperationException.
     */
    private IAccessPointMeasurementGroup createIAccessPointMeasurementGroupAdapterForSimulatedRadio(final SimulatedRadio radio) {
        return new IAccessPointMeasurementGroup() {
            
            @Override
            public void addMeasurement(AccessPointMeasurement measurement) {
                throw new UnsupportedOperationException();
            }
            
            @Override
            public boolean contains(AccessPointMeasurement measurement) {
                // Only a measurement equal to the one the radio newly creates counts as contained.
                return radio.createAccessPointMeasurement().equals(measurement);
            }
            
            @Override
            public Iterator<MACAddress> macAddressIterator() {
                return radio.listBssIdValues().iterator();
            }

            @Override
            public int measurementCount() {
                return radio.listAccessPointMeasurements().size();
            }
            
            @Override
            public void removeMeasurement(AccessPointMeasurement measurement) {
                throw new UnsupportedOperationException();
            }

            @Override
            public List<AccessPointMeasurement> getMeasurements() {
                return radio.listAccessPointMeasurements();
            }
        };
    }

    /**
     * Finds the largest N among names of the exact form "<type> (N)" and returns "<type> (N+1)".
     * Example: for a type whose toString is T and the names "T (1)", "T (3)" and "T copy", the
     * result is "T (4)"; when no name matches, it is "T (1)".
     */
    public static String getUniqueAccessPointName(final AccessPointType accessPointType,
            Iterator<CompositeAccessPoint> accessPoints) {
        String numberPattern = Pattern.quote("(") + "([0-9]+)" + Pattern.quote(")");
        // Quoting keeps any regex characters in the type name literal.
        String typeNamePattern = Pattern.quote(accessPointType.toString());
        Pattern compiledApNamePattern = Pattern.compile(typeNamePattern + " " + numberPattern);
        int maxOccuranceForTypeName = 0;
        for (CompositeAccessPoint each : Elements.of(accessPoints)) {
            Matcher matcher = compiledApNamePattern.matcher(each.getName());

            // matches requires the whole name to fit the pattern, so a name like "T (2) old" is
            // ignored.
            if (matcher.matches()) {
                // A digit run beyond the int range makes Integer.parseInt throw
                // NumberFormatException.
                int count = Integer.parseInt(matcher.group(1));
                if (count > maxOccuranceForTypeName) {
                    maxOccuranceForTypeName = count;
                }
            }
        }
        return String.format("%s (%s)", accessPointType.toString(), maxOccuranceForTypeName + 1);
    }

}
