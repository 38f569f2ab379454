/*
 * Base for radios whose data comes from scan measurements, held in an UndoableList created with
 * this radio. addMeasurement is the way in that skips duplicates and enforces one frozen state
 * before appending. isFrozen, bssIdValues, findMeasurementsByMac and the iterators all read that
 * list. Adding with revalidateDefaultName also updates the owning access point's default name and
 * vendor.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.iterator.ReadOnlyIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.undo.support.UndoableList;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class MeasuredRadio<ADDRESS_TYPE, APM_TYPE extends GenericDeviceMeasurement<ADDRESS_TYPE>> extends AbstractRadio implements Iterable<APM_TYPE> {

    /**
     * Holds no duplicates as long as entries arrive through addMeasurement, which returns early
     * when the list already contains the measurement.
     */
    protected UndoableList<AbstractRadio, APM_TYPE> measurements = new UndoableList<>(this);

    public MeasuredRadio() {
        this(new ID());
    }

    public MeasuredRadio(ID id) {
        super(id);
    }

    @Override
    public boolean isFrozen() {
        // addMeasurement keeps every measurement in one frozen state, so finding a single frozen
        // one is enough; an empty radio reports not frozen.
        for (APM_TYPE apm : measurements) {
            if (apm.isFrozen()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isSourceOf(APM_TYPE apm) {
        return measurements.contains(apm);
    }

    public void addMeasurement(APM_TYPE measurement) {
        addMeasurement(measurement, false);
    }

    /**
     * Adds measurement and keeps the owner's name in sync if it is the default name.
     * Also sets the owner's vendor when none is set and a vendor name is known.
     */
    public void addMeasurement(APM_TYPE measurement, boolean revalidateDefaultName) {
        // A duplicate is ignored silently, before the frozen check and before any change to the
        // owner's name or vendor.
        if (measurements.contains(measurement)) {
            return;
        }
        validateConsistencyWithFrozenness(measurement);
        // Store current state for next check after measurement has been added.
        AccessPoint owner = getOwner();
        // The name is compared with defaultName() before the add, and the comparison is repeated
        // after it. Only a name that was the default is replaced with the new default, so a
        // user-chosen name survives.
        boolean hasDefaultName = false;
        if (revalidateDefaultName && owner != null && owner.getAccessPointNote().getName() != null && owner.getAccessPointNote().getName().equals(owner.defaultName())) {
            hasDefaultName = true;
        }
        measurements.add(measurement);
        if (hasDefaultName && owner != null && owner.getAccessPointNote().getName() != null && !owner.getAccessPointNote().getName().equals(owner.defaultName())) {
            owner.getAccessPointNote().setName(owner.defaultName());
        }
        // When revalidateDefaultName is false, neither name nor vendor is touched. The vendor is
        // filled in only when the owner has no vendor model yet.
        if (revalidateDefaultName && owner != null && !owner.getApVendorModel().isPresent()) {
            Optional<String> vendorName = owner.getVendorName();
            if (vendorName.isPresent()) {
                owner.setApVendor(vendorName.get());
            }
        }
    }

    private void validateConsistencyWithFrozenness(APM_TYPE measurement) {
        // The first measurement sets the radio's frozen state, so an empty radio accepts anything.
        // After a frozen measurement, adding an unfrozen one throws, and the reverse also throws.
        if (measurements.size() == 0) {
            return;
        }
        if (!isFrozen() && measurement.isFrozen()) {
            throw new IllegalArgumentException("inconsistency between measurements");
        }
        if (isFrozen() && !measurement.isFrozen()) {
            throw new IllegalArgumentException("inconsistency between measurements");
        }
    }

    public Stream<APM_TYPE> accessPointMeasurements() {
        return measurements.stream();
    }

    public void removeMeasurement(APM_TYPE measurement) {
        measurements.remove(measurement);
    }

    public boolean contains(APM_TYPE measurement) {
        return isSourceOf(measurement);
    }

    /**
     * Collects into a new list, so changing the result does not change the radio.
     */
    public List<APM_TYPE> getMeasurements() {
        return accessPointMeasurements().collect(Collectors.toList());
    }

    public Stream<APM_TYPE> measurements() {
        return measurements.stream();
    }

    public boolean isEmpty() {
        return measurements.isEmpty();
    }

    public int measurementCount() {
        return measurements.size();
    }

    @Override
    public String toString() {
        // Uses the runtime class name, with nested brackets such as "Name<<a,b>>".
        return getClass().getSimpleName() + "<" + formatMeasurements() + ">";
    }

    private String formatMeasurements() {
        StringBuffer buf = new StringBuffer();
        buf.append("<");
        for (int i = 0; i < measurements.size(); i++) {
            buf.append(measurements.get(i).toString());
            if (i < measurements.size() - 1) {
                buf.append(",");
            }
        }
        buf.append(">");
        return buf.toString();
    }

    public final boolean hasUserDefinedPosition() {
        // Compares the exact runtime class, so a subclass of Position counts as not user-defined.
        return Position.class.equals(getPosition().getClass());
    }

    public static Specification<Radio> createMeasuredRadioSpecification() {
        return new Specification<Radio>() {

            @Override
            public boolean matches(Radio radio) {
                return radio instanceof MeasuredRadio;
            }

        };
    }

    public static Specification<Radio> createFrozenRadioSpecification() {
        return new Specification<Radio>() {

            @Override
            public boolean matches(Radio radio) {
                return radio.isFrozen();
            }
        };
    }

    @Override
    public boolean isSimulated() {
        return false;
    }

    /**
     * Stops at the first match; an empty radio returns false.
     */
    public boolean containsMatchingMeasurements(Specification<APM_TYPE> spec) {
        for (APM_TYPE each : measurements) {
            if (spec.matches(each)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator<APM_TYPE> iterator() {
        return new ReadOnlyIterator(measurements.iterator());
    }

    @Override
    public final boolean isRadioEnabled() {
        return true;
    }


    public boolean isSourceOfAnyMeasurementIn(Set<APM_TYPE> accessPointMeasurements) {
        // Returns true as soon as one of this radio's measurements is in the given set; an empty
        // set or an empty radio gives false.
        return accessPointMeasurements()
                .anyMatch(apm -> accessPointMeasurements.contains(apm));
    }

    public abstract Optional<String> getBroadcastedName();

    public Iterator<ADDRESS_TYPE> macAddressIterator() {
        return new Iterator<ADDRESS_TYPE>() {

            private Iterator<APM_TYPE> measurementIterator = measurements.iterator();

            @Override
            public boolean hasNext() {
                return measurementIterator.hasNext();
            }

            @Override
            public ADDRESS_TYPE next() {
                // Yields one address per measurement, so an address measured several times appears
                // several times; remove is refused.
                return measurementIterator.next().getMac();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("cannot remove via this iterator");
            }
        };
    }


    public Stream<ADDRESS_TYPE> bssIdValues() {
        // Maps each measurement to its address, keeping repeats, the same way macAddressIterator
        // does.
        return measurements.stream().map(apm -> apm.getMac());
    }

    /**
     * Returns a new list of every measurement whose address equals the argument; the list is empty
     * when none match.
     */
    public final List<APM_TYPE> findMeasurementsByMac(final ADDRESS_TYPE macAddress) {
        List<APM_TYPE> measurementsByMac = new ArrayList<>();
        for (final APM_TYPE accessPointMeasurement : measurements) {
            if (accessPointMeasurement.getMac().equals(macAddress)) {
                measurementsByMac.add(accessPointMeasurement);
            }
        }
        return measurementsByMac;
    }
}
