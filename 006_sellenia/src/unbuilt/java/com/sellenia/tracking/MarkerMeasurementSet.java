/*
 * Couples one device's measurements with its own Marker, sized by the owner's markerSize and
 * filled from the given marker's marks; update swaps in new device data and marks, and clearData
 * drops the data and empties the marker.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.Marker;
import com.sellenia.positioning.quantity.QuantityMeasurements;
import com.sellenia.positioning.target.MeasurementDeviceID;

/**
 * Holds the measurements of one device together with a copy of the given marker
 */
class MarkerMeasurementSet implements MeasurementSource {
	public MarkerMeasurementSet(MeasurementSetOwner owner, MeasurementDeviceID device, QuantityMeasurements measurements, Marker marker) {
		super();
		this.owner=owner;
		this.marker=new Marker(owner.markerSize);
		this.deviceId=device;
		this.measurements=measurements;
		this.marker.setMarks(marker);
	}

	public void update(MeasurementDeviceID device, QuantityMeasurements measurements, Marker marker) {
		this.deviceId=device;
		this.measurements=measurements;
		// Clearing before setMarks means no marks from the previous update remain.
		this.marker.clear();
		this.marker.setMarks(marker);
	}
	
	public void clearData() {
		this.deviceId=null;
		this.measurements=null;
		this.marker.clear();
	}
	
	MeasurementDeviceID deviceId;
	QuantityMeasurements measurements;
	Marker marker;
	final MeasurementSetOwner owner;
	public Marker getMarker() {
		return marker;
	}
	public QuantityMeasurements getMeasurements() {
		return measurements;
	}

	public int getCount() {
		return 0;
	}
}
