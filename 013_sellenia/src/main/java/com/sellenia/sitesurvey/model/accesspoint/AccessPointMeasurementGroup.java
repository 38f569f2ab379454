/*
 * Keeps an ordered list of access point measurements with no duplicates and an ID. It offers
 * read-only views of the list, a string form and an iterator over the measurements' MAC addresses.
 * Adding checks equality against the whole list first, so repeated adds are ignored.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.wifi.MACAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AccessPointMeasurementGroup implements IAccessPointMeasurementGroup {
	
	private List<AccessPointMeasurement> measurements = new ArrayList<>();
	/**
	 * Starts as NullID until setId assigns a real one.
	 */
	private ID id = NullID.INSTANCE;
	
	public AccessPointMeasurementGroup() {
	}

	public boolean isEmpty() {
		return measurements.isEmpty();
	}

	@Override
	public void addMeasurement(AccessPointMeasurement measurement) {
		if (measurement == null) {
			throw new IllegalArgumentException("null measurement added to group");
		}
		// Duplicates are found by equals with a linear scan, so an equal measurement is dropped
		// silently and insertion order is kept.
		if (measurements.contains(measurement)) {
			return;
		}
		measurements.add(measurement);
	}
	
	@Override
	public void addMeasurement(AccessPointMeasurement measurement, boolean revalidateDefaultName) {
	    addMeasurement(measurement);
	}

	@Override
	public boolean contains(AccessPointMeasurement measurement) {
		return measurements.contains(measurement);
	}

	@Override
	public void removeMeasurement(AccessPointMeasurement measurement) {
		if (measurement == null) {
			throw new IllegalArgumentException("null measurement added to group");
		}
		measurements.remove(measurement);
	}
	
	@Override
	public List<AccessPointMeasurement> getMeasurements() {
		// A read-only view, so later adds and removes show through it.
		return Collections.unmodifiableList(measurements);
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<");
		for (Iterator<AccessPointMeasurement> iterator = measurementIterator(); iterator.hasNext();) {
			AccessPointMeasurement apm = iterator.next();
			buf.append(apm);
			if (iterator.hasNext()) {
				buf.append(", ");
			}
		}
		buf.append(">");
		return buf.toString();
	}

	private Iterator<AccessPointMeasurement> measurementIterator() {
		return measurements.iterator();
	}

	@Override
	public int measurementCount() {
		return measurements.size();
	}

	@Override
	public Iterator<MACAddress> macAddressIterator() {
		// Maps each measurement to its MAC lazily in list order. Changing the group during
		// iteration follows the rules of the underlying ArrayList iterator.
		return new Iterator<MACAddress>() {
			private Iterator<AccessPointMeasurement> measurementIterator = AccessPointMeasurementGroup.this.measurementIterator();

			@Override
			public boolean hasNext() {
				return measurementIterator.hasNext();
			}

			@Override
			public MACAddress next() {
				AccessPointMeasurement apm = measurementIterator.next();
				return apm.getMac();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("cannot remove via this iterator");
			}
		};
	}

    public void setId(ID id) {
        this.id = id;
    }

    public ID getId() {
        return this.id;
    }
}
